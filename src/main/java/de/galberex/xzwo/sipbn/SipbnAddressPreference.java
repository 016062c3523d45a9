/*
 * Lists the address preferences (none, SIP or TEL), each with a stored name and an id from 0 to 2.
 * toString returns the stored name, and both fromString overloads pass the lookup to PbIdEnums.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipbnAddressPreference implements PbIdEnum {

    NONE("SIPBN_ADDRESS_PREFERENCE_NONE", 0),
    SIP("SIPBN_ADDRESS_PREFERENCE_SIP", 1),
    TEL("SIPBN_ADDRESS_PREFERENCE_TEL", 2);

    /**
     * These are the stored names that toString gives back, not the constant identifiers, e.g.
     * "SIPBN_ADDRESS_PREFERENCE_TEL".
     */
    private final String name;
    private final long id;

    private SipbnAddressPreference(String name, long id) {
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

    public static PbOptional<SipbnAddressPreference> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SipbnAddressPreference> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
