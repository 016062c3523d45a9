/*
 * Enumerates four load levels of a SIP proxy transport connection, each carrying a lowercase text
 * name that toString and getName return. Both fromString overloads look up that text through
 * Enums.fromString over all constants and return a PbOptional, one taking a plain string and one
 * an optional string.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum SipProxyTransportConnectionLoad {
    UNKNOWN("unknown"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

    private final String name;

    private SipProxyTransportConnectionLoad(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<SipProxyTransportConnectionLoad> fromString(final String value) {
        return Enums.fromString(value, SipProxyTransportConnectionLoad.values());
    }

    public static PbOptional<SipProxyTransportConnectionLoad> fromString(final PbOptional<String> optionalValue) {
        return Enums.fromString(optionalValue, SipProxyTransportConnectionLoad.values());
    }
}
