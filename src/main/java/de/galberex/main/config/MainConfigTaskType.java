/*
 * Defines the configuration task types, each with a string name and an explicit id from 0 to 4
 * that is passed in directly rather than derived from a bit position. It offers lookups by id,
 * either as an optional or by throwing, and by name through PbIdEnums.
 */
package de.galberex.main.config;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MainConfigTaskType implements PbIdEnum {
	CONFIG("MAIN_CONFIG_TASK_TYPE_CONFIG", 0), //$NON-NLS-1$
	GATHER_CONFIG("MAIN_CONFIG_TASK_TYPE_GATHER_CONFIG", 1), //$NON-NLS-1$
	SET_CONFIG("MAIN_CONFIG_TASK_TYPE_SET_CONFIG", 2), //$NON-NLS-1$
	LOAD_CONFIG("MAIN_CONFIG_TASK_TYPE_LOAD_CONFIG", 3), //$NON-NLS-1$
	SAVE_CONFIG("MAIN_CONFIG_TASK_TYPE_SAVE_CONFIG", 4); //$NON-NLS-1$

	private final String name;
	private final long id;

	/**
	 * The id is stored as given, so CONFIG has id 0 and SAVE_CONFIG has id 4.
	 */
	private MainConfigTaskType(String name, long id) {

		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<MainConfigTaskType> fromId(long id) {
		return PbIdEnums.fromId(id, values());
	}

	public static MainConfigTaskType fromIdOrThrow(long id) {
		return PbIdEnums.fromIdOrThrow(id, values());
	}

	public static PbOptional<MainConfigTaskType> fromString(String s) {
		return PbIdEnums.fromString(s, values());
	}

	public static PbOptional<MainConfigTaskType> fromString(PbOptional<String> s) {
		return PbIdEnums.fromString(s, values());
	}
}
