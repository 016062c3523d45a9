package de.galberex.xzwo.cs;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Modes that can be assigned to a wrapped resource.
 */
public enum CsWrappedMode implements PbIdEnum {

    /** Fallback mode. */
    FALLBACK("CS_WRAPPED_MODE_FALLBACK", 0L),

    /** Disabled mode. */
    DISABLED("CS_WRAPPED_MODE_DISABLED", 1L),

    /** Disabled here mode. */
    DISABLED_HERE("CS_WRAPPED_MODE_DISABLED_HERE", 2L);

    /** The string representation of the enumeration type. */
    private final String name;

    /** The integer representation of the enumeration type. */
    private final long id;

    /**
     * Creates a wrapped mode.
     *
     * @param name the string representation of the enumeration type.
     * @param id the integer representation of the enumeration type.
     */
    private CsWrappedMode(String name, long id) {
        // name is the external string form and id the numeric form; both are used through
        // PbIdEnum.
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns the prefixed name such as CS_WRAPPED_MODE_FALLBACK, not the constant name
        // FALLBACK.
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    /**
     * Returns the wrapped mode denoted by the specified string.
     *
     * @param value the string to be parsed.
     * @return the wrapped mode, if any.
     */
    public static PbOptional<CsWrappedMode> fromString(PbOptional<String> value) {
        // Matching against the constants is left to PbIdEnums; an empty result means no match.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the wrapped mode denoted by the specified string.
     *
     * @param value the string to be parsed.
     * @return the wrapped mode, if any.
     */
    public static PbOptional<CsWrappedMode> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }
}
