/*
 * Enumerates the SIP interconnection types, each pairing a display name with a numeric id, and
 * looks them up from text through PbIdEnums.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * SIP interconnection type.
 */
public enum AnfeIpcxSipInterconnectionType implements PbIdEnum
{
    REGISTRAR("REGISTRAR", 1),
    REGISTRATION("REGISTRATION", 2),
    TRUNK("TRUNK", 4);

    // -------------------------------------------------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------------------------------------------------

    private final String name;
    /**
     * Numeric identifier exposed by id(); the three constants use 1, 2 and 4.
     */
    private final long id;

    // -------------------------------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------------------------------

    private AnfeIpcxSipInterconnectionType(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString()
    {
        // Returns the stored name, which for each constant equals its Java constant name.
        return name;
    }

    public long id()
    {
        return id;
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Utilities
    // -------------------------------------------------------------------------------------------------------------------

    public static PbOptional<AnfeIpcxSipInterconnectionType> fromString(final String s)
    {
        // Passes a fresh values() array to PbIdEnums, which does the matching and wraps the result
        // in a PbOptional.
        return PbIdEnums.fromString(s, values());
    }

    public static PbOptional<AnfeIpcxSipInterconnectionType> fromString(final PbOptional<String> s)
    {
        // Same lookup for an input that may itself be absent, again delegated to PbIdEnums.
        return PbIdEnums.fromString(s, values());
    }

}
