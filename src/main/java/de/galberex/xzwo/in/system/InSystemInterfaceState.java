package de.galberex.xzwo.in.system;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The state of the system interface
 */
public enum InSystemInterfaceState implements PbIdEnum
{
    /** Unknown state */
    UNKNOWN("IN_SYSTEM_INTERFACE_STATE_UNKNOWN", 0L),
    /** Up state */
    UP("IN_SYSTEM_INTERFACE_STATE_UP", 1L),
    /** Down state */
    DOWN("IN_SYSTEM_INTERFACE_STATE_DOWN", 2L),
    /**
     * New states go above the semicolon with a distinct name and id; UNKNOWN is the builder
     * default and the fallback for unmatched stored values.
     */
    ;



    /**
     * Constructor
     *
     * @param name
     *            The name
     * @param id
     *            The id
     */
    private InSystemInterfaceState(final String name, final long id)
    {
        // The name is both the toString text and the key fromString matches, so it is what gets
        // stored.
        this.name = name;
        this.id = id;
    }



    /**
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString()
    {
        // Returns the prefixed name, so UP prints as IN_SYSTEM_INTERFACE_STATE_UP.
        return this.name;
    }


    /**
     * Gets the id
     *
     * @return The id
     */
    public long id()
    {
        return this.id;
    }


    /**
     * Gets the enum value for a string
     *
     * @param value
     *            The string value or <code>null</code>
     * @return The detected enum value or {@link PbOptional#empty()} if the
     *         string value does not identify any available enums value of
     *         <code>null</code>
     */
    public static PbOptional<InSystemInterfaceState> fromString(
            final String value)
    {
        // An unmatched or null value gives an empty result, which restore treats as keeping
        // UNKNOWN.
        return PbIdEnums.fromString(value, InSystemInterfaceState.values());
    }


    /**
     * Gets the enum value for a string
     *
     * @param value
     *            The string value or {@link PbOptional#empty()}
     * @return The detected enum value or {@link PbOptional#empty()} if the
     *         string value does not identify any available enums value of
     *         {@link PbOptional#empty()}
     */
    public static PbOptional<InSystemInterfaceState> fromString(
            final PbOptional<String> value)
    {
        // Same lookup for an optional input; an empty input gives an empty result.
        return PbIdEnums.fromString(value, InSystemInterfaceState.values());
    }


    private final String name;
    private final long id;
}
