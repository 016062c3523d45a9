/*
 * Lists the possible outcomes of a hot-standby recover step, each carrying a string name and a
 * numeric id. toString returns that name, which for the MASTER_ constants begins with MAIN_ rather
 * than the constant's own name. Parsing from text is handed to PbIdEnums over all constants.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxHotStandbyRecoverResult implements PbIdEnum {
	SUCCESS("SUCCESS", 0), LINK("LINK", 1), MASTER_UP("MAIN_UP", 2), MASTER_DISABLED("MAIN_DISABLED",
			3), MASTER_MAINTENANCE("MAIN_MAINTENANCE", 4), MASTER_CONDITION("MAIN_CONDITION", 5);

	AnfeIpcxHotStandbyRecoverResult(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public long id() {
		return this.id;
	}

	public static PbOptional<AnfeIpcxHotStandbyRecoverResult> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnfeIpcxHotStandbyRecoverResult> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	private final String name;
	private final long id;
}
