package de.galberex.anfe_ipcx.routing_forward_profiles;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;

/**
 * Represents <i>MnsForwarderMode</i> from ANFE/IPCx.
 */
public enum AnfeIpcxMnsForwarderMode
 implements PbIdEnum {
	/**
	 * The string is the external name used by toString and fromString; the number is the id
	 * returned by id(). Both are persisted or exchanged, so neither may be changed for an existing
	 * constant.
	 */
	PASSTHROUGH("MNS_FORWARDER_MODE_PASSTHROUGH", 0L),
	TERMINATE_PASSTHROUGH("MNS_FORWARDER_MODE_TERMINATE_PASSTHROUGH", 1L),
	TERMINATE("MNS_FORWARDER_MODE_TERMINATE", 2L),
	MEDIA("MNS_FORWARDER_MODE_MEDIA", 3L);

	private final String name;
	private final long id;

	private AnfeIpcxMnsForwarderMode(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Returns the external name, not the constant name, so store and fromString agree.
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	/**
	 * Creates enum value from given string representation.
	 *
	 * @param value
	 *            string representation
	 * @return enum value
	 */
	public static PbOptional<AnfeIpcxMnsForwarderMode> fromString(
	 final String value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Creates enum value from given optional string representation.
	 *
	 * @param value
	 *            string representation
	 * @return enum value
	 */
	public static PbOptional<AnfeIpcxMnsForwarderMode> fromString(
	 final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Maps XZWO {@link MnsForwarderMode} to {@link AnfeIpcxMnsForwarderMode}.
	 *
	 * @param value
	 *            value of XZWO enum
	 * @return value of ANFE/IPCx enum
	 */
	public static AnfeIpcxMnsForwarderMode fromXzwo(
	 final MnsForwarderMode value) {
		checkNotNull(value, "value");
		// Matched by constant rather than by ordinal, so order changes in either enum are
		// harmless; a constant added to MnsForwarderMode without a case here throws
		// PbUnimplementedEnumError.
		switch (value) {
			case MEDIA:
				return MEDIA;
			case PASSTHROUGH:
				return PASSTHROUGH;
			case TERMINATE:
				return TERMINATE;
			case TERMINATE_PASSTHROUGH:
				return TERMINATE_PASSTHROUGH;
			default:
				throw new UnimplementedEnumError(value);
		}
	}
}
