/*
 * Enumerates three server access types, BEST_ADDRESS, START_FIRST and ROUND_ROBIN, each with a
 * prefixed text name and a numeric id from 0x0 to 0x2, and resolves text to a constant through
 * PbIdEnums.
 */
package de.galberex.xzwo.restrt;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RestrtServerAccessType implements PbIdEnum
{
    BEST_ADDRESS("RESTRT_SERVER_ACCESS_TYPE_BEST_ADDRESS", 0x0),
    START_FIRST("RESTRT_SERVER_ACCESS_TYPE_START_FIRST", 0x1),
    ROUND_ROBIN("RESTRT_SERVER_ACCESS_TYPE_ROUND_ROBIN", 0x2),
    ;

    private final String name;
    private final long id;

    private RestrtServerAccessType(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public long id()
    {
        return this.id;
    }

    public static PbOptional<RestrtServerAccessType> fromString(final String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Overload for text already held in a PbOptional; both overloads pass all constants from
     * values() to PbIdEnums.
     */
    public static PbOptional<RestrtServerAccessType> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }
}
