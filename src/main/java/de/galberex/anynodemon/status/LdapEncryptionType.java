/*
 * Enumerates three LDAP encryption choices, each with a text name that toString and getName both
 * return; START_TLS, for example, gives "startTls". Parsing from a plain or an optional string is
 * handed to Enums.fromString along with all constants.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum LdapEncryptionType {

    NONE("none"),
    SSL("ssl"),
    START_TLS("startTls");

    private final String name;

    LdapEncryptionType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<LdapEncryptionType> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<LdapEncryptionType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
