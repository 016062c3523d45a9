/*
 * Enumerates three routing types, each with a prefixed text name and a numeric id from 0x0 to 0x2,
 * and converts text back to a constant through PbIdEnums.
 */
package de.galberex.xzwo.restrt;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RestrtRoutingType implements PbIdEnum
{
    REQUEST_ROUTE("RESTRT_ROUTING_TYPE_REQUEST_ROUTE", 0x0),
    NOTIFY_ONLY("RESTRT_ROUTING_TYPE_NOTIFY_ONLY", 0x1),
    NOTIFY_ONLY_IGNORE_ROUTE("RESTRT_ROUTING_TYPE_NOTIFY_ONLY_IGNORE_ROUTE", 0x2),
    ;

    private final String name;
    private final long id;

    private RestrtRoutingType(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString()
    {
        // Returns the prefixed text, so NOTIFY_ONLY prints as RESTRT_ROUTING_TYPE_NOTIFY_ONLY.
        return this.name;
    }

    public long id()
    {
        // The id is a fixed literal per constant rather than the ordinal, though the two coincide
        // for all three constants here.
        return this.id;
    }

    public static PbOptional<RestrtRoutingType> fromString(final String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<RestrtRoutingType> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }
}
