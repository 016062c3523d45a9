package de.galberex.xzwo.msgraph;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Specifies various states of a Microsoft Graph client configuration.
 */
public enum MsgraphClientState
    implements PbIdEnum
{

    /**
     * The client configuration is marked as idle.
     */
    IDLE("MSGRAPH_CLIENT_STATE_IDLE", 0),

    /**
     * The client configuration is authenticating.
     */
    AUTHENTICATING("MSGRAPH_CLIENT_STATE_AUTHENTICATING", 1),

    /**
     * The client configuration is authenticated.
     */
    AUTHENTICATED("MSGRAPH_CLIENT_STATE_AUTHENTICATED", 2),

    /**
     * The client configuration is marked erroneous.
     */
    ERROR("MSGRAPH_CLIENT_STATE_ERROR", 3);

    /**
     * Wire name returned by toString and matched by fromString; it differs from the Java constant
     * name.
     */
    private final String name;
    private final long id;

    MsgraphClientState(
        String name,
        int idBit)
    {
        this.name = name;
        // The id is derived from the bit index, so each constant's index must stay unique and
        // unchanged once ids are persisted or combined into sets.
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
     * Converts a given {@link String} into a {@link MsgraphClientState}.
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
    public static PbOptional<MsgraphClientState> fromString(
            String value)
    {
        // Matching is against the names passed to the constructor, not the Java constant names, so
        // "IDLE" alone finds nothing.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Converts a given {@link String} into a {@link MsgraphClientState}.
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
    public static PbOptional<MsgraphClientState> fromString(
            PbOptional<String> value)
    {
        // An empty optional yields an empty result rather than a lookup failure.
        return PbIdEnums.fromString(value, values());
    }


    /**
     * Creates and returns a unique immutable set of {@link MsgraphClientState}.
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
    public static ImmutableSet<MsgraphClientState> normalize(
            Iterable<MsgraphClientState> values)
    {
        // Checked before the copy so a null argument fails with the argument name in the message.
        PbArguments.checkNotNull(values, "values");

        // The result is an EnumSet-backed immutable set, so duplicates collapse and iteration
        // follows declaration order.
        return Sets.immutableEnumSet(values);
    }
}
