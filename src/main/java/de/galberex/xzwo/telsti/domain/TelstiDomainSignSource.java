/*
 * Lists the two choices for the signSource option. Each constant carries the text name that
 * toString returns and TelstiDomainOptions stores, plus a numeric id. Both fromString overloads
 * leave the matching to PbIdEnums, checked against all constants.
 */
package de.galberex.xzwo.telsti.domain;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelstiDomainSignSource implements PbIdEnum {
    
    SOURCE_TEL("TELSTI_DOMAIN_SIGN_SOURCE_TEL", 0),
    SOURCE_SIPBN("TELSTI_DOMAIN_SIGN_SOURCE_SIPBN", 1);

    private final String name;
    private final long id;

    TelstiDomainSignSource(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the prefixed name; changing this text changes the stored form that restore must read
     * back.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    public static PbOptional<TelstiDomainSignSource> fromString(final String value) {
        return PbIdEnums.fromString(value, TelstiDomainSignSource.values());
    }

    public static PbOptional<TelstiDomainSignSource> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, TelstiDomainSignSource.values());
    }
    
}
