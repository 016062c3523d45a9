/*
 * Lists the SIP transport states, each with a prefixed string name that both toString and getName
 * return. Both fromString overloads hand all constants to Enums.fromString, which returns a
 * PbOptional.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum SipTransportState
{
    UP("sipTransportStateUp"),
    DOWN("sipTransportStateDown"),
    DOWN_CONDITION("sipTransportStateDownCondition"),
    UDP_DOWN("sipTransportStateUdpDown"),
    TCP_DOWN("sipTransportStateTcpDown");

    private final String name;

    private SipTransportState(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Gives the same string as toString, so callers can depend on it even if toString changes.
     */
    public String getName()
    {
        return this.name;
    }

    public static PbOptional<SipTransportState> fromString(String value)
    {
        return Enums.fromString(value, values());
    }

    public static PbOptional<SipTransportState> fromString(PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }
}
