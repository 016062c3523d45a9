/*
 * Lists rewrite tag sources as enum constants, each carrying a string name that toString returns
 * and a numeric id that id() returns. String lookup goes through PbIdEnums.fromString with all
 * constants from values(), for either a plain string or an optional one. normalize turns any
 * iterable of constants into an immutable enum set.
 */
package de.galberex.xzwo.telrt.rewrite;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Rewrite tag source.
 */
public enum TelrtRewriteTagSource
    implements PbIdEnum
{

    /**
     * Each constant needs both a name and an id. Neither is checked for uniqueness here, and the
     * name is what toString returns.
     */
    DEFAULT                     ("TELRT_REWRITE_TAG_SOURCE_DEFAULT"                     , 0x00),
    SOURCE                      ("TELRT_REWRITE_TAG_SOURCE_SOURCE"                      , 0x01),
    ASSERTED                    ("TELRT_REWRITE_TAG_SOURCE_ASSERTED"                    , 0x02),
    DESTINATION                 ("TELRT_REWRITE_TAG_SOURCE_DESTINATION"                 , 0x03),
    FIRST_REDIRECT              ("TELRT_REWRITE_TAG_SOURCE_FIRST_REDIRECT"              , 0x04),
    LAST_REDIRECT               ("TELRT_REWRITE_TAG_SOURCE_LAST_REDIRECT"               , 0x05),
    TRANSFERRER                 ("TELRT_REWRITE_TAG_SOURCE_TRANSFERRER"                 , 0x06),
    ELIN                        ("TELRT_REWRITE_TAG_SOURCE_ELIN"                        , 0x07),
    NONE                        ("TELRT_REWRITE_TAG_SOURCE_NONE"                        , 0x09),

    ;

    // ================================================================================================================

    private final String name;
    private final long id;

    /**
     * Stores both values as given; an enum constructor runs once per constant when the class is
     * initialised.
     */
    TelrtRewriteTagSource(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    // ================================================================================================================
    // Stringable
    // ================================================================================================================

    @Override
    public String toString()
    {
        return name;
    }

    // ================================================================================================================
    // Numerable
    // ================================================================================================================

    public long id()
    {
        return id;
    }

    // ================================================================================================================
    // Conversion
    // ================================================================================================================

    /**
     * Returns the value obtained from the given string, if any.
     *
     * @param value the string.
     */
    public static PbOptional<TelrtRewriteTagSource> fromString(final String value)
    {
        // values() returns a fresh array on each call, so each lookup copies the constant list
        // before PbIdEnums receives it.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the value obtained from the given optional string, if any.
     * If the optional is absent, an absent optional is returned.
     *
     * @param value the optional string.
     */
    public static PbOptional<TelrtRewriteTagSource> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }

    // ================================================================================================================
    // Data structure normalization
    // ================================================================================================================

    /**
     * Returns a normalized data structure.
     *
     * @param values the values.
     */
    public static ImmutableSet<TelrtRewriteTagSource> normalize(
            final Iterable<TelrtRewriteTagSource> values)
    {
        // Null is rejected here before Guava sees the iterable.
        PbArguments.checkNotNull(values, "values");

        // Guava's immutableEnumSet drops duplicates, iterates in enum declaration order rather
        // than input order, and returns an empty set for empty input. A null element makes it
        // throw.
        return Sets.immutableEnumSet(values);
    }

}
