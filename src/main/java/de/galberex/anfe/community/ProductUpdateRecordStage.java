/*
 * Lists the release stages a product update record can have, each printed as its constant name;
 * fromString maps a string, or an optional string, to the matching constant through
 * Enums.fromString and returns an optional.
 */
package de.galberex.anfe.community;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ProductUpdateRecordStage {
    
    RELEASE("RELEASE"),
    BETA("BETA"),
    ALPHA("ALPHA"),
    INTERN("INTERN");

    private final String name;

    private ProductUpdateRecordStage(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<ProductUpdateRecordStage> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<ProductUpdateRecordStage> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
