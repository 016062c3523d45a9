/*
 * Lists five security settings, from REJECT through ACCEPT, OFFER and REQUIRE_SUPPORTED to
 * REQUIRE, with ids 0 to 4 in that order. toString gives each constant's external name, id()
 * serves PbIdEnum, and both fromString overloads resolve text against every constant through
 * PbIdEnums.fromString.
 */
package de.galberex.xzwo.mns;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MnsSecurity implements PbIdEnum {
    REJECT("MNS_SECURITY_REJECT", 0),
    ACCEPT("MNS_SECURITY_ACCEPT", 1),
    OFFER("MNS_SECURITY_OFFER", 2),
    REQUIRE_SUPPORTED("MNS_SECURITY_REQUIRE_SUPPORTED", 3),
    REQUIRE("MNS_SECURITY_REQUIRE", 4);

    private final String name;
    private final long id;

    private MnsSecurity(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return this.id;
    }

    public static PbOptional<MnsSecurity> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<MnsSecurity> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
