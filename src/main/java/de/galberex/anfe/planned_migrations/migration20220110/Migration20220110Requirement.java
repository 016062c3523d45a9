/*
 * Holds the three migration states kept as text in a filter's metadata. toString returns that
 * text, which equals the constant's name, and both fromString overloads pass the input and
 * values() to Enums.fromString to map it back to a constant.
 */
package de.galberex.anfe.planned_migrations.migration20220110;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum Migration20220110Requirement {
    IGNORE("IGNORE"),
    NEED_ADJUSTMENT("NEED_ADJUSTMENT"),
    DONE("DONE");

    private final String name;

    private Migration20220110Requirement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<Migration20220110Requirement> fromString(String value) {
         return Enums.fromString(value, values());
    }

    /**
     * Takes an optional string, so a metadata lookup that may be absent can be passed in directly.
     */
    public static PbOptional<Migration20220110Requirement> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
