/*
 * Enumerates three identity modes, each carrying a prefixed display name returned by toString and
 * a numeric id of 0, 1 or 2. Both fromString overloads hand the lookup across all constants to
 * PbIdEnums and return the outcome as a PbOptional.
 */
package de.galberex.cry.x509;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CryX509StackIdentityMode implements PbIdEnum {

    FIXED(
            "CRY_X509_STACK_IDENTITY_MODE_FIXED",
            0),
    GENERATE(
            "CRY_X509_STACK_IDENTITY_MODE_GENERATE",
            1),
    VAULT(
            "CRY_X509_STACK_IDENTITY_MODE_VAULT",
            2),
    ;

    /**
     * Returned by toString in place of the bare constant name, so printed values carry the full
     * prefix.
     */
    private final String name;
    /**
     * Fixed per constant and exposed through id(), so reordering the constants does not change it.
     */
    private final long id;

    private CryX509StackIdentityMode(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<CryX509StackIdentityMode> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<CryX509StackIdentityMode> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

}
