/*
 * Lists the two configuration scopes, each with a fixed string name and a numeric id that
 * PbIdEnums uses to turn strings back into constants.
 */
package de.galberex.cs;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CsConfigDomain
    implements PbIdEnum {
    SYSTEM("CS_CONFIG_DOMAIN_SYSTEM",0),
    USER("CS_CONFIG_DOMAIN_USER",1);

    private final String name;
    private final long id;

    private CsConfigDomain(String name,
                           long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the prefixed name rather than the constant name, so USER prints as
     * CS_CONFIG_DOMAIN_USER.
     */
    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<CsConfigDomain> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value,values());
    }

    public static PbOptional<CsConfigDomain> fromString(String value) {
        return PbIdEnums.fromString(value,values());
    }
}
