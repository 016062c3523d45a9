/*
 * Lists the routing types; each constant carries a camel-case string that toString returns, and
 * both fromString overloads hand all constants to Enums.fromString, which gives back a PbOptional.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum RestrtRoutingType
{
    REQUEST_ROUTE("requestRoute"),
    NOTIFY_ACCEPT("notifyAccept"),
    NOTIFY_IGNORE("notifyIgnore");

    private final String name;

    private RestrtRoutingType(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public static PbOptional<RestrtRoutingType> fromString(String value)
    {
        return Enums.fromString(value, values());
    }

    public static PbOptional<RestrtRoutingType> fromString(PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }
};
