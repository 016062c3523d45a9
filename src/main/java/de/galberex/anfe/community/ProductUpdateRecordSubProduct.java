/*
 * Lists the sub products a product update record can name, each printed as its constant name;
 * fromString converts a string or an optional string to the matching constant through
 * Enums.fromString. The bundle uses these values to reject two records with the same sub product.
 */
package de.galberex.anfe.community;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ProductUpdateRecordSubProduct {
    
    ANYNODE("ANYNODE"),
    ANYNODEAD("ANYNODEAD"),
    ANYNODEFE("ANYNODEFE"),
    ANYNODEMON("ANYNODEMON"),
    ANYNODETR("ANYNODETR"),
    ANYNODEUCMA("ANYNODEUCMA");

    private final String name;

    private ProductUpdateRecordSubProduct(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<ProductUpdateRecordSubProduct> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<ProductUpdateRecordSubProduct> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
