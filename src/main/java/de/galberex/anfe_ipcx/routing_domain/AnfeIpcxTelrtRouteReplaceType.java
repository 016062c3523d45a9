/*
 * Names the two replace outcomes for a route and gives each a text form. toString returns the
 * stored string, not the constant name, so ACCEPT prints as "REPLACE". Both fromString overloads
 * pass matching to Enums.fromString over values().
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxTelrtRouteReplaceType
{
    //
    // Enum Values
    ACCEPT("REPLACE"),
    REJECT("REJECT");

    //
    // Fields
    private final String name;

    //
    // Constructor
    AnfeIpcxTelrtRouteReplaceType(String name)
    {
        this.name = name;
    }

    //
    // Methods
    @Override
    public String
    toString()
    {
        return name;
    }

    //
    // Static Methods
    public static PbOptional<AnfeIpcxTelrtRouteReplaceType>
    fromString(String value)
    {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxTelrtRouteReplaceType>
    fromString(PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }
}
