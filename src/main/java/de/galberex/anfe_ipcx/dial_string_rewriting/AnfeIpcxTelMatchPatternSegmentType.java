/*
 * Lists the four kinds of match-pattern segment, each with an external name used in stored text
 * and a numeric id, and converts to them from TelMatchPatternSegmentType in another package.
 * toString returns the external name, and fromString resolves names through PbIdEnums against
 * values(). Stored segments read their type back this way.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.match.TelMatchPatternSegmentType;

public enum AnfeIpcxTelMatchPatternSegmentType implements PbIdEnum {
    /**
     * The first argument is the stored name and differs from the constant name, for example STRING
     * becomes "text". Changing a name means types stored earlier under that name can no longer be
     * read.
     */
    ANY("anything", 0),
    DISCARD("discard", 1),
    DIGITS("digits", 2),
    STRING("text", 3);

    AnfeIpcxTelMatchPatternSegmentType(
            final String name,
            final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<AnfeIpcxTelMatchPatternSegmentType> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxTelMatchPatternSegmentType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Maps each source constant to the one of the same name and rejects null. Any other source
     * constant throws UnimplementedEnumError, so a constant added to the source enum needs its own
     * case here.
     */
    public static AnfeIpcxTelMatchPatternSegmentType fromTelMatchPatternSegmentType(
            final TelMatchPatternSegmentType telMatchPatternSegmentType) {
        PbArguments.checkNotNull(telMatchPatternSegmentType, "telMatchPatternSegmentType");

        switch (telMatchPatternSegmentType) {
            case ANY:
                return ANY;
            case DIGITS:
                return DIGITS;
            case DISCARD:
                return DISCARD;
            case STRING:
                return STRING;
            default:
                throw new UnimplementedEnumError(telMatchPatternSegmentType);
        }
    }

    /**
     * Guava's immutableEnumSet drops duplicates and iterates in declaration order, for example
     * [STRING, ANY, STRING] gives {ANY, STRING}; a null element throws NullPointerException.
     */
    public static ImmutableSet<AnfeIpcxTelMatchPatternSegmentType> normalize(
            final Iterable<AnfeIpcxTelMatchPatternSegmentType> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }

    /**
     * This private field does not change Enum.name(), which still returns the constant name such
     * as "STRING", while toString returns this value such as "text".
     */
    private final String name;
    private final long id;
}
