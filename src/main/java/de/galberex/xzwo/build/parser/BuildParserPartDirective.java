/*
 * Lists the directives a part file may use, each with its lower-case text and a numeric id. The
 * ids run from 0 for part to 7 for error in declaration order. fromString maps text to a directive
 * through PbIdEnums and returns an optional.
 */
package de.galberex.xzwo.build.parser;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum BuildParserPartDirective
        implements PbIdEnum {

    PART("part", 0),

    DESCRIPTION("description", 1),

    DEP("dep", 2),

    DIRECTORY("directory", 3),

    SOURCE("source", 4),

    BIN("bin", 5),

    INFO("info", 6),

    ERROR("error", 7),;

    private final String name;

    private final long id;

    private BuildParserPartDirective(String name, long id) {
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

    public static PbOptional<BuildParserPartDirective>
    fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<BuildParserPartDirective>
    fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
