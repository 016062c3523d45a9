package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;

/**
 * The order of importance used by combine is SECURITY_UPDATE, then NEW_FEATURE, then BUG_FIX; the
 * order of the constants here is not used for this.
 */
public enum ProductUpdateRecordType {

    SECURITY_UPDATE("SECURITY_UPDATE"),
    NEW_FEATURE("NEW_FEATURE"),
    BUG_FIX("BUG_FIX");

    // ---- Attributes ------------------------------------------------------------------------------------------------

    private final String name;

    // ---- Object life circle ---------------------------------------------------------------------------------------

    private ProductUpdateRecordType(String name) {
        this.name = name;
    }

    // ---- Business methods -----------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // The stored name is what fromString matches against, so changing it would stop previously
        // written values from being read back.
        return name;
    }

    /**
     * Returns a {@link ProductUpdateRecordType} from a {@link String} object.
     *
     * @param value {@link String} object
     *
     * @return {@link Optional}
     */
    public static PbOptional<ProductUpdateRecordType> fromString(String value) {
        return Enums.fromString(value, ProductUpdateRecordType.values());
    }

    /**
     * Returns a {@link ProductUpdateRecordType} from a {@link String} object.
     *
     * @param value {@link Optional} object
     *
     * @return {@link Optional}
     */
    public static PbOptional<ProductUpdateRecordType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, ProductUpdateRecordType.values());
    }

    /**
     * Returns the most important of the records type of this object and the records type of the other object.
     *
     * @param other {@link ProductUpdateRecordType} object
     *
     * @return {@link ProductUpdateRecordType}
     */
    public ProductUpdateRecordType combine(ProductUpdateRecordType other) {
        // A null argument is rejected even for BUG_FIX, which would otherwise return it unchanged.
        PbArguments.checkNotNull(other, "other");

        // Combining is symmetric and always keeps the more important type; for example,
        // NEW_FEATURE with BUG_FIX gives NEW_FEATURE.
        switch (this) {
            case BUG_FIX:
                return other;
            case NEW_FEATURE:
                return other.equals(SECURITY_UPDATE) ? other : this;
            case SECURITY_UPDATE:
                return this;
        }

        // This is reached only when a constant is added to the enum but not handled by the switch
        // above.
        throw new UnimplementedEnumError(this);
    }
}
