package de.galberex.anfe.rest.objects.telephony_rewrites;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.pb.tag.PbTagMatchType;

/**
 * REST representation of a {@link PbTagMatchType} enum.
 */
public enum PbTagMatchTypeRest implements PbIdEnum
{
    OR("or", PbTagMatchType.OR, 0),
    XOR("xor", PbTagMatchType.XOR, 1),
    AND("and", PbTagMatchType.AND, 2),
    NOT("not", PbTagMatchType.NOT, 3);

    /**
     * @return the {@link #name} of this {@link PbTagMatchTypeRest} enum.
     */
    @Override
    public String toString()
    {
        return (name);
    }

    /**
     * @return the {@link PbTagMatchType} of this {@link PbTagMatchTypeRest} enum.
     */
    public PbTagMatchType getPbType()
    {
        return (pbType);
    }

    @Override
    public long id()
    {
        return (id);
    }

    /**
     * Parses from the specified {@code value} the {@link PbTagMatchTypeRest} enum.
     * 
     * @param value
     *            the name of the {@link PbTagMatchTypeRest} enum.
     * @return the {@link PbTagMatchTypeRest} enum or {@link Optional#empty()} if no {@link PbTagMatchTypeRest} matches
     *         the {@code value}.
     */
    public static PbOptional<PbTagMatchTypeRest> fromString(final String value)
    {
        // Matching follows IdEnums against the names returned by toString, such as "xor", not the
        // Java constant names.
        return (PbIdEnums.fromString(value, values()));
    }

    public static PbOptional<PbTagMatchTypeRest> fromString(final PbOptional<String> value)
    {
        return (PbIdEnums.fromString(value, values()));
    }

    /**
     * Converts a {@link PbTagMatchType} to a {@link PbTagMatchTypeRest} enum.
     * 
     * @param type
     *            the {@link PbTagMatchType} to convert.
     * @return the {@link PbTagMatchTypeRest} enum.
     */
    public static PbTagMatchTypeRest fromPbTagMatchType(final PbTagMatchType type)
    {
        // Written as a chain of comparisons rather than by ordinal, so the order of the constants
        // may differ between the two enums.
        if (type == PbTagMatchType.AND)
        {
            return (AND);
        }
        else if (type == PbTagMatchType.OR)
        {
            return (OR);
        }
        else if (type == PbTagMatchType.NOT)
        {
            return (NOT);
        }
        else if (type == PbTagMatchType.XOR)
        {
            return (XOR);
        }
        else
        {
            // Reached when PbTagMatchType holds a value that has no mapping here, or when type is
            // null.
            throw (new UnimplementedEnumError(type));
        }
    }

    /**
     * Normalizes the specified {@code values} to an immutable enum set.
     * 
     * @param values
     *            the values to normalize.
     * @return the immutable enum set.
     */
    public static ImmutableSet<PbTagMatchTypeRest> normalize(final Iterable<PbTagMatchTypeRest> values)
    {
        checkNotNull(values, "values");

        // Duplicates collapse into one entry, and the resulting set iterates in declaration order.
        return (Sets.immutableEnumSet(values));
    }

    private PbTagMatchTypeRest(final String name, final PbTagMatchType pbType, final long id)
    {
        this.name = name;
        this.pbType = pbType;
        this.id = id;
    }

    private final PbTagMatchType pbType;

    private final String name;
    private final long id;
}
