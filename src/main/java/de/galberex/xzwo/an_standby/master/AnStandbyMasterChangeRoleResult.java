package de.galberex.xzwo.an_standby.master;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Outcome of a role change: SUCCESS or the reason it was canceled.
 */
public enum AnStandbyMasterChangeRoleResult implements PbIdEnum {

	/** Successfully switched roles. */
	SUCCESS("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_SUCCESS", 0),

	/** Canceled: Link down. */
	LINK("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_LINK", 1),

	/** Canceled: The current master is up. */
	MASTER_UP("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_MASTER_UP", 2),

	/** Canceled: The current master is disabled. */
	MASTER_DISABLED("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_MASTER_DISABLED", 3),

	/** Canceled: The current master is in maintenance. */
	MASTER_MAINTENANCE("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_MASTER_MAINTENANCE", 4),

	/** Canceled: The current master's condition is active. */
	MASTER_CONDITION("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_MASTER_CONDITION", 5),

	/** Canceled: The current master is in recovery. */
	MASTER_RECOVERY("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_MASTER_RECOVERY", 6),

	/** Canceled: The current slave is disabled. */
	SLAVE_DISABLED("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_SLAVE_DISABLED", 7),

	/** Canceled: The current slave is in maintenance. */
	SLAVE_MAINTENANCE("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_SLAVE_MAINTENANCE", 8),

	/** Canceled: The current slave's condition is active. */
	SLAVE_CONDITION("AN_STANDBY_MASTER_CHANGE_ROLE_RESULT_SLAVE_CONDITION", 9),
	;

	private final String name;
	private final long id;

	/**
	 * Unlike the flags, the id here is the plain ordinal number and not a bit. Existing ids must
	 * keep their values, because they identify each result.
	 */
	private AnStandbyMasterChangeRoleResult(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public long id() {
		return this.id;
	}

	public static PbOptional<AnStandbyMasterChangeRoleResult> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnStandbyMasterChangeRoleResult> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
