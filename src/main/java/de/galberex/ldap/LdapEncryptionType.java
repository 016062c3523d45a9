/*
 * Lists the encryption modes for an LDAP connection; fromString maps a stored name to a constant
 * through Enums.fromString and returns an optional.
 */
package de.galberex.ldap;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum LdapEncryptionType {
    NONE,
    SSL,
    START_TLS;

    public static PbOptional<LdapEncryptionType> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<LdapEncryptionType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
