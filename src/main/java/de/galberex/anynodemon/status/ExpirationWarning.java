package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Warning level used in status data. Each constant carries the lowercase name returned by toString
 * and getName.
 */
public enum ExpirationWarning {
    NONE("none"),
    WARNING("warning"),
    CRITICAL("critical");

    private final String name;

    private ExpirationWarning(final String name) {
        this.name = name;
    }

    /**
     * Returns the enumeration value as string.
     *
     * @return the enumeration value as string
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the enumeration value as string.
     *
     * @return the enumeration value as string
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the enumeration value corresponding to the given string or {@link Optional#empty()} if no such
     * exists.
     *
     * @param value the string
     * @return the enumeration value corresponding to the given string
     */
    public static PbOptional<ExpirationWarning> fromString(String value) {
        // Lookup goes through Enums.fromString against values(), so a string matching no constant
        // yields empty rather than an exception.
        return Enums.fromString(value, values());
    }

    /**
     * Returns the enumeration value corresponding to the given string or {@link Optional#empty()} if no such
     * exists.
     *
     * @param value the string
     * @return the enumeration value corresponding to the given string
     */
    public static PbOptional<ExpirationWarning> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
