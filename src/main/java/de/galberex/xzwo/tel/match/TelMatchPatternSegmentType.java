/*
 * Defines the four kinds a match pattern segment can have, each pairing an external name string
 * with a numeric id. toString returns that name, and both fromString overloads find a constant by
 * passing the input and all constants to PbIdEnums, which returns the result wrapped in a
 * PbOptional.
 */
package de.galberex.xzwo.tel.match;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelMatchPatternSegmentType implements PbIdEnum
{
    ANY("TEL_MATCH_PATTERN_SEGMENT_TYPE_ANY", 0),
    DISCARD("TEL_MATCH_PATTERN_SEGMENT_TYPE_DISCARD", 1),
    DIGITS("TEL_MATCH_PATTERN_SEGMENT_TYPE_DIGITS", 2),
    STRING("TEL_MATCH_PATTERN_SEGMENT_TYPE_STRING", 3);

    private final String name;
    /**
     * Numeric id, 0 to 3 in declaration order, returned by id().
     */
    private final long id;

    private TelMatchPatternSegmentType(final String name, final long id)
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

    public static PbOptional<TelMatchPatternSegmentType> fromString(final String value)
    {
        return PbIdEnums.fromString(value, TelMatchPatternSegmentType.values());
    }

    public static PbOptional<TelMatchPatternSegmentType> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, TelMatchPatternSegmentType.values());
    }
}
