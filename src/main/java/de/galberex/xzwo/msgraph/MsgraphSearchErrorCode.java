package de.galberex.xzwo.msgraph;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Specification of various search error codes.
 */
public enum MsgraphSearchErrorCode
    implements PbIdEnum
{

    /**
     * Unable to resolve DNS.
     */
    DNS_FAILED("MSGRAPH_SEARCH_ERROR_CODE_DNS_FAILED", 0),

    /**
     * Unable to create TCP channel.
     */
    TCP_CHANNEL_FAILED("MSGRAPH_SEARCH_ERROR_CODE_TCP_CHANNEL_FAILED", 1),

    /**
     * Unable to create TLS channel.
     */
    TLS_CHANNEL_FAILED("MSGRAPH_SEARCH_ERROR_CODE_TLS_CHANNEL_FAILED", 2),

    /**
     * HTTP failure.
     */
    HTTP_FAILED("MSGRAPH_SEARCH_ERROR_CODE_HTTP_FAILED", 3),

    /**
     * Invalid tenant ID.
     */
    INVALID_TENANT_ID("MSGRAPH_SEARCH_ERROR_CODE_INVALID_TENANT_ID", 4),

    /**
     * Missing privileges.
     */
    MISSING_PRIVILEGES("MSGRAPH_SEARCH_ERROR_CODE_MISSING_PRIVILEGES", 5),

    /**
     * Unspecified error.
     */
    UNSPECIFIED_ERROR("MSGRAPH_SEARCH_ERROR_CODE_UNSPECIFIED_ERROR", 6);

    /**
     * The prefixed wire name is what toString reports and what fromString accepts.
     */
    private final String name;
    private final long id;

    MsgraphSearchErrorCode(
        String name,
        int idBit)
    {
        this.name = name;
        // The id comes from the bit index; reordering constants is harmless, but changing an index
        // changes stored ids and set encodings.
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
     * Converts a given {@link String} into a {@link MsgraphSearchErrorCode}.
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
    public static PbOptional<MsgraphSearchErrorCode> fromString(
            String value)
    {
        // Lookup is by the prefixed wire name, so a bare constant name such as "DNS_FAILED"
        // returns empty.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Converts a given {@link String} into a {@link MsgraphSearchErrorCode}.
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
    public static PbOptional<MsgraphSearchErrorCode> fromString(
            PbOptional<String> value)
    {
        // An empty input passes through as an empty result instead of failing.
        return PbIdEnums.fromString(value, values());
    }


    /**
     * Creates and returns a unique immutable set of {@link MsgraphSearchErrorCode}.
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
    public static ImmutableSet<MsgraphSearchErrorCode> normalize(
            Iterable<MsgraphSearchErrorCode> values)
    {
        // Fails early with the argument name when the whole iterable is null.
        PbArguments.checkNotNull(values, "values");

        // Duplicates in the input collapse; iteration follows declaration order, which matches
        // ascending id while bit indexes stay ascending.
        return Sets.immutableEnumSet(values);
    }
}
