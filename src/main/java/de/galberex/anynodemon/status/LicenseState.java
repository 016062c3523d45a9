/*
 * Enumerates nine license states, each carrying a camel-case name that toString and getName
 * return; INVALID_HARDWARE_ID, for example, prints as "invalidHardwareId". Because toString is
 * overridden, string concatenation and logging show that name rather than the constant name. Both
 * fromString overloads hand the lookup to Enums.fromString with all constants.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum LicenseState {

    INACTIVE("inactive"),
    ACTIVE("active"),
    EXPIRED("expired"),
    INVALID("invalid"),
    INVALID_SIGNATURE("invalidSignature"),
    INVALID_HARDWARE_ID("invalidHardwareId"),
    INVALID_PRODUCT("invalidProduct"),
    SUS_EXPIRED("susExpired"),
    ALREADY_IN_USE("alreadyInUse");

    private final String name;

    LicenseState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<LicenseState> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<LicenseState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
