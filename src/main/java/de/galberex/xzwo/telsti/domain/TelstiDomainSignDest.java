/*
 * Lists the three choices for the signDest option. Each constant carries a text name, which
 * toString returns and TelstiDomainOptions stores, and a numeric id. Both fromString overloads
 * leave the matching to PbIdEnums, checked against all constants.
 */
package de.galberex.xzwo.telsti.domain;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelstiDomainSignDest implements PbIdEnum {
    
    DEST_TEL("TELSTI_DOMAIN_SIGN_DEST_TEL", 0),
    DEST_SIPBN("TELSTI_DOMAIN_SIGN_DEST_SIPBN", 1),
    DEST_TEL_SIPBN("TELSTI_DOMAIN_SIGN_DEST_TEL_SIPBN", 2);

    private final String name;
    private final long id;

    TelstiDomainSignDest(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * The stored text is this prefixed name, for example "TELSTI_DOMAIN_SIGN_DEST_TEL", not the
     * constant name DEST_TEL.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    public static PbOptional<TelstiDomainSignDest> fromString(final String value) {
        return PbIdEnums.fromString(value, TelstiDomainSignDest.values());
    }

    public static PbOptional<TelstiDomainSignDest> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, TelstiDomainSignDest.values());
    }
    
}
