/*
 * Lists the build parser's condition flags, each tied to the lower-case text used for it. It
 * converts text into a flag either as an optional result or by throwing
 * BuildParserConditionFlagInvalidException.
 */
package de.galberex.xzwo.build.parser;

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

    BIG_ENDIAN("big-endian"),;

    private final String name;

    private BuildParserConditionFlag(String name) {
        this.name = name;
    }

    /**
     * Returns the lower-case text, such as little-endian for LITTLE_ENDIAN, not the constant name.
     */
    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<BuildParserConditionFlag>
    fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<BuildParserConditionFlag>
    fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    public static BuildParserConditionFlag
    fromStringOrFail(String value)
            throws BuildParserConditionFlagInvalidException {
        // Delegates to the shared Enums helper over all constants; the lambda builds the exception
        // from the rejected text.
        return Enums.fromStringOrFail(value, values(),
                valueStr -> new BuildParserConditionFlagInvalidException(valueStr));
    }

    public static PbOptional<BuildParserConditionFlag>
    fromStringOrFail(PbOptional<String> value)
            throws BuildParserConditionFlagInvalidException {
        return Enums.fromStringOrFail(value, values(),
                valueStr -> new BuildParserConditionFlagInvalidException(valueStr));
    }
}
