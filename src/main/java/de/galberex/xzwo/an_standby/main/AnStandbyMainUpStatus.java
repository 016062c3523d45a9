/*
 * Lists nine main up states, each with an external name and an id from 0 to 8 in declaration
 * order. toString gives the external name, not the Java constant name. Both fromString overloads
 * hand the lookup to PbIdEnums over all constants and return an optional result.
 */
package de.galberex.xzwo.an_standby.main;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnStandbyMainUpStatus implements PbIdEnum {
	DISABLED("AN_STANDBY_MAIN_UP_STATUS_DISABLED", 0),
	MAINTENANCE("AN_STANDBY_MAIN_UP_STATUS_MAINTENANCE", 1), 
	CONDITION("AN_STANDBY_MAIN_UP_STATUS_CONDITION", 2), 
	ACTIVE("AN_STANDBY_MAIN_UP_STATUS_ACTIVE", 3), 
	HANDOVER_HOLD("AN_STANDBY_MAIN_UP_STATUS_HANDOVER_HOLD", 4), 
	HANDOVER_CONDITION("AN_STANDBY_MAIN_UP_STATUS_HANDOVER_CONDITION", 5), 
	INACTIVE("AN_STANDBY_MAIN_UP_STATUS_INACTIVE", 6), 
	RECOVERY_HOLD("AN_STANDBY_MAIN_UP_STATUS_RECOVERY_HOLD", 7), 
	RECOVERING("AN_STANDBY_MAIN_UP_STATUS_RECOVERING", 8);

	private final String name;
	private final long id;

	private AnStandbyMainUpStatus(String name, long id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Returns the prefixed name, such as "AN_STANDBY_MAIN_UP_STATUS_ACTIVE", whereas name()
	 * returns "ACTIVE".
	 */
	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<AnStandbyMainUpStatus> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnStandbyMainUpStatus> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

}
