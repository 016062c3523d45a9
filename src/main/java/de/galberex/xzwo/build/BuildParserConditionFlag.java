/*
 * Maps a fixed set of condition flag names such as "linux" or "big-endian" to enum constants,
 * printing each constant as that name and converting text back through Enums.
 */
package de.galberex.xzwo.build;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum BuildParserConditionFlag {
	
	UNIX("unix"),
	LINUX("linux"),
	DEBIAN("debian"),
	RHEL("rhel"),
	
	INTEL("intel"),
	ARM("arm"),
	
	LITTLE_ENDIAN("little-endian"),
	BIG_ENDIAN("big-endian");
	
	
	private final String name;
	
	private BuildParserConditionFlag(String name) {
		this.name = name;
	}

	
	@Override
	public String toString() {
		return name;
	}
	
	
	
	/**
	 * Lookup is delegated to Enums with every constant; the overload taking an optional hands that
	 * optional to Enums as it is.
	 */
	public static PbOptional<BuildParserConditionFlag> fromString(String value) {
		return Enums.fromString(value, BuildParserConditionFlag.values());
	}
	
	public static PbOptional<BuildParserConditionFlag> fromString(PbOptional<String> value) {
		return Enums.fromString(value, BuildParserConditionFlag.values());
	}
	
	
	/**
	 * The OrFail variants give Enums a constructor reference, so a rejected value surfaces as
	 * BuildParserConditionFlagInvalidException carrying that value.
	 */
	public static BuildParserConditionFlag fromStringOrFail(String value) throws BuildParserConditionFlagInvalidException {
		return Enums.fromStringOrFail(value, BuildParserConditionFlag.values(), BuildParserConditionFlagInvalidException::new);
	}
	
	public static PbOptional<BuildParserConditionFlag> fromStringOrFail(PbOptional<String> value) throws BuildParserConditionFlagInvalidException {
		return Enums.fromStringOrFail(value, BuildParserConditionFlag.values(), BuildParserConditionFlagInvalidException::new);
	}
	
	
}
