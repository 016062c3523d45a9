/*
 * Defines the probe modes, each pairing a prefixed string name with a numeric id; toString and id
 * expose these, and both fromString overloads hand parsing to PbIdEnums with every constant.
 */
package de.galberex.xzwo.usrldap.probe;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum UsrldapProbeLdapMode implements PbIdEnum {

    /**
     * Ids run from 0 to 5 in declaration order, one per constant.
     */
    TEL_ADDRESS("USRLDAP_PROBE_LDAP_MODE_TEL_ADDRESS", 0),
    WEBRTC_TEL_ADDRESS("USRLDAP_PROBE_LDAP_MODE_WEBRTC_TEL_ADDRESS", 1),
    SIPAUTH_CREDENTIALS("USRLDAP_PROBE_LDAP_MODE_SIPAUTH_CREDENTIALS", 2),
    WEBRTCAUTH_CREDENTIALS("USRLDAP_PROBE_LDAP_MODE_WEBRTCAUTH_CREDENTIALS", 3),
    TELSIPREG("USRLDAP_PROBE_LDAP_MODE_TELSIPREG", 4),
    ASSOCIATED_DEVICES("USRLDAP_PROBE_LDAP_MODE_ASSOCIATED_DEVICES", 5);

    private final String name;

    private final long id;

    UsrldapProbeLdapMode(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<UsrldapProbeLdapMode> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<UsrldapProbeLdapMode> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
