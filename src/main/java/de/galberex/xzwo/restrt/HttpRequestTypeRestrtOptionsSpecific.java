/*
 * Maps the request types GET, POST and PUT to a prefixed text name and a numeric id, and resolves
 * constants from text through PbIdEnums.
 */
package de.galberex.xzwo.restrt;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum HttpRequestTypeRestrtOptionsSpecific implements PbIdEnum
{
    /**
     * Ids are 0x1, 0x3 and 0x4, so no constant carries 0x0 or 0x2.
     */
    GET("HTTP_REQUEST_TYPE_GET", 0x1),
    POST("HTTP_REQUEST_TYPE_POST", 0x3),
    PUT("HTTP_REQUEST_TYPE_PUT", 0x4),
    ;

    private final String name;
    private final long id;

    private HttpRequestTypeRestrtOptionsSpecific(final String name, final long id)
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

    public static PbOptional<HttpRequestTypeRestrtOptionsSpecific> fromString(final String value)
    {
        // Passes the text and all constants from values() to PbIdEnums and returns its PbOptional
        // result.
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<HttpRequestTypeRestrtOptionsSpecific> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }
}
