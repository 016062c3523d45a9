package de.galberex.xzwo.msgraph;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Specifies various versions of the Microsoft Graph API.
 */
public enum MsgraphVersion
    implements PbIdEnum
{

    /**
     * The version V1.0 of the Microsoft Graph API.
     */
    V_1_0("MSGRAPH_VERSION_V_1_0", 0),

    /**
     * The beta (preview) version of the Microsoft Graph API.
     */
    BETA("MSGRAPH_VERSION_BETA", 1);

    /**
     * toString returns this prefixed name, not the Java constant name.
     */
    private final String name;
    private final long id;

    MsgraphVersion(
        String name,
        int idBit)
    {
        this.name = name;
        // The id depends only on the bit index, so indexes must stay unique and stable across
        // releases.
        id = PbIdEnumSets.id(idBit);
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public long id()
    {
        return id;
    }

    /**
     * Converts a given {@link String} into a {@link MsgraphVersion}.
     * <p>
     * The given string must exactly match a value returned by {@link #toString()}.
     * The conversion is case sensitive.
     * 
     * @param value the string to convert
     * 
     * @return the optional return value or empty if not found
     * 
     * @throws NullPointerException if the {@code value} is {@code null}
     */
    public static PbOptional<MsgraphVersion> fromString(
            String value)
    {
        // Only the prefixed name matches; "V_1_0" alone gives an empty result.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Converts a given {@link String} into a {@link MsgraphVersion}.
     * <p>
     * The given string must exactly match a value returned by {@link #toString()}.
     * The conversion is case sensitive.
     * 
     * @param value the optional value
     * 
     * @return the optional result or empty if the {@code value} is empty
     * 
     * @throws NullPointerException if the {@code value} is {@code null}
     */
    public static PbOptional<MsgraphVersion> fromString(
            PbOptional<String> value)
    {
        // An empty optional gives an empty result without a lookup.
        return PbIdEnums.fromString(value, values());
    }


    /**
     * Creates and returns a unique immutable set of {@link MsgraphVersion}.
     * <p>
     * The returned set contains no duplicates and cannot be modified. If {@code values} is already an
     * immutable set, then normalize will return {@code values}.
     * <p>
     * The order of the elements in the set is given by the {@link #id()} values in ascending order.
     * 
     * @param values the unsorted set of enums
     * 
     * @return the set of enums
     * 
     * @throws NullPointerException if {@code values} is {@code null}, or if it contains any
     *         {@code null} elements
     */
    public static ImmutableSet<MsgraphVersion> normalize(
            Iterable<MsgraphVersion> values)
    {
        PbArguments.checkNotNull(values, "values");

        // Duplicate entries collapse and the set iterates in declaration order.
        return Sets.immutableEnumSet(values);
    }
}
