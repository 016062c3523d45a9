/*
 * Enumerates seven LDAP connection states: idle, connecting, connected and four error kinds. Each
 * carries a camel-case text name that toString and getName return, so ERROR_SERVER_DOWN prints as
 * "errorServerDown". The fromString overloads hand the lookup to Enums.fromString over all
 * constants.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum LdapState {

    IDLE("idle"),
    CONNECTING("connecting"),
    CONNECTED("connected"),
    ERROR_CONFIGURATION("errorConfiguration"),
    ERROR_AUTHENTICATION("errorAuthentication"),
    ERROR_SERVER_DOWN("errorServerDown"),
    ERROR("error");

    private final String name;

    LdapState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<LdapState> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<LdapState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
