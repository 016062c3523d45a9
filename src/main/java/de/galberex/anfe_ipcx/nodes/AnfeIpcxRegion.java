/*
 * Maps each region constant to a fixed display label and turns text, plain or optional, into a
 * constant through the shared Enums helper. The label is set once per constant and read back with
 * getRegion.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Region.
 */
public enum AnfeIpcxRegion
{
    /**
     * Each constant carries a display label that can differ from the constant name, for example US
     * maps to "USA" and AT to "sipcall AT".
     */
    US("USA"),
    EU("EU"),
    ANZ("Australia"),
    APAC("APAC"),
    SCHWEIZ("Schweiz"),
    LIECHTENSTEIN("Liechtenstein"),
    LATAM("LATAM"),
    CHINA("China"),
    JAPAN("Japan"),
    AT("sipcall AT"),
    CH("sipcall CH"),
    OTHER("Other");

    // -------------------------------------------------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------------------------------------------------

    private final String region;

    // -------------------------------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------------------------------

    private AnfeIpcxRegion(final String type)
    {
        // The parameter holds the display label, not a type; it is kept unchanged for the life of
        // the constant.
        this.region = type;
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------------------------------------------------

    public String getRegion()
    {
        // Returns the label rather than name(); for AT this gives "sipcall AT" while name() gives
        // "AT".
        return region;
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Utilities
    // -------------------------------------------------------------------------------------------------------------------

    public static PbOptional<AnfeIpcxRegion> fromString(final String s)
    {
        // Hands every constant from values() to the shared helper, so a constant added above
        // becomes convertible without changing this method; how text is matched is decided by
        // Enums.fromString.
        return Enums.fromString(s, values());
    }

    /**
     * Same as the plain overload but accepts optional input, passing the same full set of
     * constants.
     */
    public static PbOptional<AnfeIpcxRegion> fromString(final PbOptional<String> s)
    {
        return Enums.fromString(s, values());
    }

}
