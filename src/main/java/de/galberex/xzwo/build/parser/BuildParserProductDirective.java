/*
 * Lists the directives a product file may use, each with its text and a numeric id from 0 for
 * product to 8 for require-build in declaration order. The texts part, info and error also appear
 * among the part directives but carry different ids here, such as 5 for part. fromString maps text
 * to a directive and returns an optional.
 */
package de.galberex.xzwo.build.parser;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum BuildParserProductDirective
        implements PbIdEnum {

    PRODUCT("product", 0),

    FRIENDLY("friendly", 1),

    VERSION("version", 2),

    VENDOR("vendor", 3),

    COPYRIGHT("copyright", 4),

    PART("part", 5),

    INFO("info", 6),

    ERROR("error", 7),

    REQUIRE_BUILD("require-build", 8),;

    private final String name;

    private final long id;

    private BuildParserProductDirective(String name, long id) {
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

    public static PbOptional<BuildParserProductDirective>
    fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<BuildParserProductDirective>
    fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
