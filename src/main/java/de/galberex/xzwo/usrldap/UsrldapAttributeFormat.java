/*
 * Lists the LDAP attribute formats, each with a prefixed text name and a numeric id. toString
 * returns that text, and fromString resolves text through PbIdEnums over all the constants.
 */
package de.galberex.xzwo.usrldap;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum UsrldapAttributeFormat implements PbIdEnum {
    NONE("USRLDAP_ATTRIBUTE_FORMAT_NONE", 0L),
    NAME_VALUE_PAIR("USRLDAP_ATTRIBUTE_FORMAT_NAME_VALUE_PAIR", 1L),
    JSON("USRLDAP_ATTRIBUTE_FORMAT_JSON", 2L);

    /**
     * toString returns this prefixed text, while the final Enum.name() still returns the constant
     * name, such as JSON; the two differ for every constant.
     */
    private final String name;
    private final long id;

    UsrldapAttributeFormat(String name, long id) {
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

    public static PbOptional<UsrldapAttributeFormat> fromString(String string) {
        return PbIdEnums.fromString(string, values());
    }

    public static PbOptional<UsrldapAttributeFormat> fromString(PbOptional<String> string) {
        return PbIdEnums.fromString(string, values());
    }
}
