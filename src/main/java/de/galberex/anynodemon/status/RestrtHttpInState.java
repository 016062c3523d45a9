/*
 * Lists the possible HTTP-in states; each constant carries a camel-case string that toString
 * returns, and both fromString overloads hand all constants to Enums.fromString, which gives back
 * a PbOptional.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum RestrtHttpInState
{
    AVAILABLE("available"),
    DNS_FAILED("dnsFailed"),
    TCP_CHANNEL_FAILED("tcpChannelFailed"),
    TLS_CHANNEL_FAILED("tlsChannelFailed");

    private final String name;

    private RestrtHttpInState(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public static PbOptional<RestrtHttpInState> fromString(String value)
    {
        return Enums.fromString(value, values());
    }

    public static PbOptional<RestrtHttpInState> fromString(PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }
};
