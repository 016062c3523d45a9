/*
 * Enumerates three resource roots, each pairing a string name with a numeric id for PbIdEnum.
 * Lookups from text go through PbIdEnums over values().
 */
package de.galberex.res;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ResRoot implements PbIdEnum {

	RES("RES_ROOT_RES", 0L), //
	STORAGE("RES_ROOT_STORAGE", 1L), //
	TRACE("RES_ROOT_TRACE", 2L); //

	// ---------------------------------------------------------------------------
	// Methods

	@Override
	public String toString() {
		// Returns the stored name, for example RES_ROOT_STORAGE for STORAGE, not the constant's
		// Java name.
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	// ---------------------------------------------------------------------------
	// Static

	public static PbOptional<ResRoot> fromString(final String value) {
		return PbIdEnums.fromString(value, ResRoot.values());
	}

	public static PbOptional<ResRoot> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, ResRoot.values());
	}

	// ---------------------------------------------------------------------------
	// IMPLEMENTATION

	private ResRoot(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	private final String name;
	private final long id;
}
