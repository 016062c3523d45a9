/*
 * Lists the two IP address versions, each pairing a display name (returned by toString) with a
 * numeric id (returned by id()).
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxIpAddressVersion implements PbIdEnum
{
    V4("IPv4", 0),
    V6("IPv6", 1);


    private final String name;
    private final long id;

    private AnfeIpcxIpAddressVersion(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public long id()
    {
        return id;
    }


    public static PbOptional<AnfeIpcxIpAddressVersion> fromString(final String string)
    {
        // Both lookups hand the input and the full array of constants to PbIdEnums.fromString,
        // which decides the match; the result is a PbOptional rather than null.
        return PbIdEnums.fromString(string, AnfeIpcxIpAddressVersion.values());
    }

    public static PbOptional<AnfeIpcxIpAddressVersion> fromString(final PbOptional<String> string)
    {
        return PbIdEnums.fromString(string, AnfeIpcxIpAddressVersion.values());
    }
}
