/*
 * Lists the LDAP default profiles, each with a prefixed text name and a numeric id from 0 to 3.
 * toString returns the text, and fromString resolves text through PbIdEnums over all the
 * constants.
 */
package de.galberex.xzwo.usrldap;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum UsrldapDefaults implements PbIdEnum {
    STANDARD("USRLDAP_DEFAULTS_STANDARD", 0L),
    MICROSOFT_ACTIVE_DIRECTORY("USRLDAP_DEFAULTS_MICROSOFT_ACTIVE_DIRECTORY", 1L),
    MICROSOFT_ACTIVE_DIRECTORY_LYNC("USRLDAP_DEFAULTS_MICROSOFT_ACTIVE_DIRECTORY_LYNC", 2L),
    INNOVAPHONE("USRLDAP_DEFAULTS_INNOVAPHONE", 3L);

    /**
     * toString returns this field, not Enum.name(); for example, STANDARD prints as
     * USRLDAP_DEFAULTS_STANDARD.
     */
    private final String name;
    private final long id;

    UsrldapDefaults(String name, long id) {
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

    public static PbOptional<UsrldapDefaults> fromString(String string) {
        return PbIdEnums.fromString(string, values());
    }

    public static PbOptional<UsrldapDefaults> fromString(PbOptional<String> string) {
        return PbIdEnums.fromString(string, values());
    }
}
