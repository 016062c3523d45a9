package de.galberex.xzwo.mns.forwarder;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 *
 * MNS forwarder mode.
 *
 */
public enum MnsForwarderMode implements PbIdEnum {

	/**
	 * Names and IDs are the values lookups and callers use; renaming or renumbering a constant
	 * changes how existing data is read.
	 */
	PASSTHROUGH					("MNS_FORWARDER_MODE_PASSTHROUGH",				0L),

	TERMINATE_PASSTHROUGH				("MNS_FORWARDER_MODE_TERMINATE_PASSTHROUGH",	1L),

	TERMINATE				("MNS_FORWARDER_MODE_TERMINATE",		2L),

	MEDIA							("MNS_FORWARDER_MODE_MEDIA",					3L);

	private final String name;
	private final long id;



	/**
	 *
	 * @param name
	 *				the name of this mode
	 * @param id
	 *				the ID of this mode
	 *
	 */
	MnsForwarderMode(final String name, final long id) {
		this.name = name;
		this.id = id;
	}



	@Override
	public String toString() {
		// Returns the prefixed name string rather than the constant name, so fromString matches on
		// this form.
		return name;
	}



	public long id() {
		return id;
	}



	/**
	 *
	 * Returns the MnsForwarderMode with the given name, if any.
	 *
	 * @param name
	 *				the name of the mode
	 *
	 * @return	the MnsForwarderMode, if found.
	 *
	 */
	public static PbOptional<MnsForwarderMode> fromString(final String name) {
		// Matches on the string given to each constant; an unknown name gives an empty result
		// instead of an exception.
		return PbIdEnums.fromString(name, values());
	}



	/**
	 *
	 * Returns the MnsForwarderMode with the given name, if any.
	 *
	 * @param name
	 *				the name of the mode.
	 *
	 * @return	the MnsForwarderMode, if found.
	 *
	 */
	public static PbOptional<MnsForwarderMode> fromString(final PbOptional<String> name) {
		// Accepts a name that may itself be absent, so a caller can pass an optional through
		// without checking it first.
		return PbIdEnums.fromString(name, values());
	}
}
