package de.galberex.xzwo.an_standby.main;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Outcome of a role-change request; each constant carries a fixed id that is passed in directly,
 * so the ids are independent of declaration order.
 */
public enum AnStandbyMainChangeRoleResult
		implements PbIdEnum {

	/**
	 * The role-change was performed successfully
	 */
	SUCCESS("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_SUCCESS", 0),

	/**
	 * Id 1; the name is the only indication of what this outcome denotes.
	 */
	LINK("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_LINK", 1),

	/**
	 * The role-change was not performed because the main point of switching was
	 * up.
	 */
	MAIN_UP("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_MAIN_UP", 2),

	/**
	 * The role-change was not performed because the main point of switching was
	 * set to disabled.
	 */
	MAIN_DISABLED("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_MAIN_DISABLED", 3),

	/**
	 * The role-change was not performed because the main point of switching was
	 * in maintenance mode.
	 */
	MAIN_MAINTENANCE("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_MAIN_MAINTENANCE", 4),

	/**
	 * Id 5; reported on the main side, next to the disabled and maintenance outcomes.
	 */
	MAIN_CONDITION("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_MAIN_CONDITION", 5),

	/**
	 * Id 6; reported on the main side, next to the other main outcomes.
	 */
	MAIN_RECOVERY("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_MAIN_RECOVERY", 6),

	/**
	 * The role-change was not performed because the stand-by point of switching
	 * was set to disabled.
	 */
	STANDBY_DISABLED("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_STANDBY_DISABLED", 7),

	/**
	 * The role-change was not performed because the stand-by point of switching
	 * was in maintenance mode.
	 */
	STANDBY_MAINTENANCE("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_STANDBY_MAINTENANCE", 8),

	/**
	 * Id 9; the stand-by counterpart of MAIN_CONDITION.
	 */
	STANDBY_CONDITION("AN_STANDBY_MAIN_CHANGE_ROLE_RESULT_STANDBY_CONDITION", 9),

	;

	private final String name;
	private final long id;

	/**
	 * The id is stored as given, so ids must be kept unique by hand when adding constants.
	 */
	private AnStandbyMainChangeRoleResult(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override public String toString() { return name; }

	public long id() { return id; }

	/**
	 * Looks up a constant by the string name it was declared with, not by the Java constant name.
	 */
	public static PbOptional<AnStandbyMainChangeRoleResult> fromString(final String name) {
		return PbIdEnums.fromString(name, values());
	}

	public static PbOptional<AnStandbyMainChangeRoleResult> fromString(final PbOptional<String> name) {
		return PbIdEnums.fromString(name, values());
	}

}
