/*
 * Three link states of a standby slave, each with a prefixed string name and id 0, 1 or 2 in
 * declaration order. toString returns the prefixed name, and the fromString overloads look it up
 * through PbIdEnums over values().
 */
package de.galberex.xzwo.an_standby.slave;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnStandbySlaveLinkStatus implements PbIdEnum {

	DISABLED("AN_STANDBY_SLAVE_LINK_STATUS_DISABLED", 0L),

	INACTIVE("AN_STANDBY_SLAVE_LINK_STATUS_INACTIVE", 1L),

	/**
	 * ACTIVE has the highest id, 2; the ids follow declaration order.
	 */
	ACTIVE("AN_STANDBY_SLAVE_LINK_STATUS_ACTIVE", 2L);

	private final String name;

	private final long id;

	private AnStandbySlaveLinkStatus(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Returns the prefixed name, not the constant name that Enum.name() gives.
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<AnStandbySlaveLinkStatus> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnStandbySlaveLinkStatus> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
