package de.galberex.xzwo.turn;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Each constant has a string name used in stores and toString, and a numeric id. Both are looked
 * up by fromString.
 */
public enum TurnProtocol implements PbIdEnum
{
    /*
     * constants
     */

    TURN("TURN_PROTOCOL_TURN", 0L),
    MSTURN("TURN_PROTOCOL_MSTURN", 1L);

    /*
     * static utilities
     */

    /**
     * <p>
     * Parses from a {@code String}.
     * 
     * @param value
     *            The name or ID.
     * @return A parsing result.
     */

    public static PbOptional<TurnProtocol> fromString(final String value)
    {
        // Accepts either the name or the ID. The result is empty when nothing matches.
        return PbIdEnums.fromString(value, TurnProtocol.values());
    }

    /**
     * <p>
     * See {@code PbOptional<TurnProtocol> fromString(String value)}.
     */

    public static PbOptional<TurnProtocol> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, TurnProtocol.values());
    }

    /*
     * fields
     */

    private final String name;
    private final long id;

    /*
     * constructor
     */

    private TurnProtocol(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    /*
     * single accessors
     */

    @Override
    public String toString()
    {
        // Returns the prefixed name, e.g. "TURN_PROTOCOL_MSTURN", not the Java constant name. This
        // is the form store writes for a protocol.
        return this.name;
    }

    public long id()
    {
        return this.id;
    }
}
