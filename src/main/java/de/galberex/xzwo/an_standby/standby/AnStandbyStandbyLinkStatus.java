/*
 * Lists the three link states of a standby record, with ids 0 to 2 in declaration order. toString
 * gives the prefixed external name, and both fromString overloads look the value up through
 * PbIdEnums and return an optional.
 */
package de.galberex.xzwo.an_standby.standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnStandbyStandbyLinkStatus implements PbIdEnum {
	DISABLED("AN_STANDBY_STANDBY_LINK_STATUS_DISABLED", 0),
	INACTIVE("AN_STANDBY_STANDBY_LINK_STATUS_INACTIVE", 1), 
	ACTIVE("AN_STANDBY_STANDBY_LINK_STATUS_ACTIVE", 2);

	private final String name;
	private final long id;

	private AnStandbyStandbyLinkStatus(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	/**
	 * An unmatched value gives an empty optional rather than an exception.
	 */
	public static PbOptional<AnStandbyStandbyLinkStatus> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnStandbyStandbyLinkStatus> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

}
