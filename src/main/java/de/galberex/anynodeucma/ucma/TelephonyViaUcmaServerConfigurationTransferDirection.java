/*
 * Lists the transfer directions. Each constant carries a prefixed name that toString returns
 * instead of the constant's Java name. Both fromString overloads hand the input and all constants
 * to Enums.fromString, and return its optional result.
 */
package de.galberex.anynodeucma.ucma;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TelephonyViaUcmaServerConfigurationTransferDirection
{
    TO_SKYPE_FOR_BUSINESS("TRANSFER_DIRECTION_TO_SKYPE_FOR_BUSINESS"),
    TO_ANYNODE("TRANSFER_DIRECTION_TO_ANYNODE");

    private final String name;

    /**
     * The name is stored once and returned unchanged by toString.
     */
    private TelephonyViaUcmaServerConfigurationTransferDirection(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public static PbOptional<TelephonyViaUcmaServerConfigurationTransferDirection> fromString(String name)
    {
        return Enums.fromString(name, TelephonyViaUcmaServerConfigurationTransferDirection.values());
    }

    public static PbOptional<TelephonyViaUcmaServerConfigurationTransferDirection> fromString(PbOptional<String> name)
    {
        return Enums.fromString(name, TelephonyViaUcmaServerConfigurationTransferDirection.values());
    }
}
