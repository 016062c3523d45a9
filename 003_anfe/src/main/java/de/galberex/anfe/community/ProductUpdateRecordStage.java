package de.galberex.anfe.community;

import de.galberex.base.Enums;
import de.galberex.base.Optional;

/**
 * Release stage of a record; toString gives the name used for parsing.
 */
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

    /**
     * Parsing is delegated to Enums.fromString over all constants.
     */
    public static Optional<ProductUpdateRecordStage> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static Optional<ProductUpdateRecordStage> fromString(final Optional<String> value) {
        return Enums.fromString(value, values());
    }

}
