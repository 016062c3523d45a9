package de.galberex.anynodemon.base;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * This enumeration specifies the different CAPI signaling protocols supported by anynodemon.
 */
public enum CapiSignalingProtocol {

    /**
     * SIP protocol.
     */
    SIP("SIP"),

    /**
     * H.323 protocol.
     */
    H323("H.323"),

    /**
     * Q.931 protocol.
     */
    Q931("Q.931");

    /**
     * Name.
     */
    private final String name;

    /**
     * The constructor.
     *
     * @param name Name
     */
    private CapiSignalingProtocol(final String name) {
        // The stored name is the text form used by toString and by fromString, so renaming a value
        // changes what text is accepted.
        this.name = name;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns convenient name.
     *
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Converts string to enumeration value.
     *
     * @param str String to be converted
     * @return Enumeration value optional
     */
    public static PbOptional<CapiSignalingProtocol> fromString(final String str) {
        // Parsing goes through Enums.fromString with all constants, so a text without a match
        // yields an empty optional rather than an exception.
        return Enums.fromString(str, CapiSignalingProtocol.values());
    }

    /**
     * Converts string to enumeration value.
     *
     * @param str Optional string to be converted
     * @return Enumeration value optional
     */
    public static PbOptional<CapiSignalingProtocol> fromString(final PbOptional<String> str) {
        // An absent input string is passed on to Enums.fromString as is.
        return Enums.fromString(str, CapiSignalingProtocol.values());
    }
}
