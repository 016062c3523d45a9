/*
 * Lists the two ways a digital identity can be set up, each with the string name that toString
 * returns.
 */
package de.galberex.crypt.digital_identity;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum DigitalIdentityMode {


    FIXED("FIXED"),
    CERTIFICATE_ISSUANCE("CERTIFICATE_ISSUANCE");


    private final String name;

    DigitalIdentityMode(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Both lookups pass every constant to Enums.fromString and return its result as a PbOptional;
     * the second accepts an optional identifier.
     */
    public static PbOptional<DigitalIdentityMode> fromString(final String identifier) {
        return Enums.fromString(identifier, DigitalIdentityMode.values());
    }

    public static PbOptional<DigitalIdentityMode> fromString(final PbOptional<String> identifier) {
        return Enums.fromString(identifier, DigitalIdentityMode.values());
    }


}
