/*
 * Names the three outcomes ABORT, IGNORE and CONTINUE, each with a prefixed text name and a
 * numeric id from 0x0 to 0x2; text is resolved back to a constant through PbIdEnums.
 */
package de.galberex.xzwo.restrt;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RestrtNoServerRouteResult implements PbIdEnum
{
    ABORT("RESTRT_NO_SERVER_ROUTE_RESULT_ABORT", 0x0),
    IGNORE("RESTRT_NO_SERVER_ROUTE_RESULT_IGNORE", 0x1),
    CONTINUE("RESTRT_NO_SERVER_ROUTE_RESULT_CONTINUE", 0x2),
    ;

    private final String name;
    private final long id;

    private RestrtNoServerRouteResult(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString()
    {
        // Gives the prefixed text, so IGNORE prints as RESTRT_NO_SERVER_ROUTE_RESULT_IGNORE rather
        // than IGNORE.
        return this.name;
    }

    public long id()
    {
        return this.id;
    }

    public static PbOptional<RestrtNoServerRouteResult> fromString(final String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * This overload accepts text already wrapped in a PbOptional.
     */
    public static PbOptional<RestrtNoServerRouteResult> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }
}
