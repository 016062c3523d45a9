/*
 * Lists the possible results of a hot-standby recovery, each with an external text name and a
 * numeric id from 0 to 5. Parsing from text goes through PbIdEnums over values().
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HotStandbyRecoverResult implements PbIdEnum {

	SUCCESS("HOT_STANDBY_HAND_OVER_RESULT_SUCCESS", 0L),

	LINK("HOT_STANDBY_HAND_OVER_RESULT_LINK", 1L),

	MASTER_UP("HOT_STANDBY_HAND_OVER_RESULT_MASTER_UP", 2L),

	MASTER_DISABLED("HOT_STANDBY_HAND_OVER_RESULT_MASTER_DISABLED", 3L),

	MASTER_MAINTENANCE("HOT_STANDBY_HAND_OVER_RESULT_MASTER_MAINTENANCE", 4L),

	MASTER_CONDITION("HOT_STANDBY_HAND_OVER_RESULT_MASTER_CONDITION", 5L);

	@Override
	public String toString() {

		// Returns the external name, for example "HOT_STANDBY_HAND_OVER_RESULT_LINK" for LINK, so
		// toString() differs from name().
		return name;
	}

	public long id() {

		return id;
	}

	public static PbOptional<HotStandbyRecoverResult> fromString(String value) {

		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Takes the text as a PbOptional, so an absent value can be passed straight through.
	 */
	public static PbOptional<HotStandbyRecoverResult> fromString(PbOptional<String> value) {

		return PbIdEnums.fromString(value, values());
	}

	private HotStandbyRecoverResult(String name, long id) {

		this.name = name;
		this.id = id;
	}

	private final String name;

	private final long id;
}
