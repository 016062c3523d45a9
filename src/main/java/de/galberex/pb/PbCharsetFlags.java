package de.galberex.pb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import de.galberex.base.Enums;

/**
 * Flags for character set methods.
 *
 * @see PbCharset
 */
public enum PbCharsetFlags implements PbIdEnum
{
    /**
     * Abort on invalid character during decoding and encoding.
     */
    ABORT_ON_INVALID_CHARACTER("PB_CHARSET_FLAG_ABORT_ON_INVALID_CHARACTER", 0L),

    /**
     * Ignore invalid characters during decoding and encoding.
     */
    IGNORE_INVALID_CHARACTERS("PB_CHARSET_FLAG_IGNORE_INVALID_CHARACTERS", 1L),

    /**
     * Ignore leading Byte Order Marks (BOM) during decoding.
     */
    IGNORE_BYTE_ORDER_MARK("PB_CHARSET_FLAG_IGNORE_BYTE_ORDER_MARK", 2L),

    /**
     * Insert leading Byte Order Marks (BOM) during encoding.
     */
    INSERT_BYTE_ORDER_MARK("PB_CHARSET_FLAG_INSERT_BYTE_ORDER_MARK", 3L);

    /**
     * External string form used by toString and fromString; must stay unique among the flags.
     */
    private final String name;

    /**
     * Ids run 0 to 3 in declaration order and are set explicitly, so they do not follow ordinal()
     * if constants are reordered.
     */
    private final long id;

    private PbCharsetFlags(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    @Override
    public long id()
    {
        return this.id;
    }

    /**
     * Converts {@code value} into the corresponding enum value.
     *
     * @param value the enum as string. Must not be {@code null}.
     * @return the resulting enum value, or empty if {@code value} is not valid. Never {@code null}.
     */
    public static PbOptional<PbCharsetFlags> fromString(final String value)
    {
        // Unlike PbCharset this goes through PbEnums rather than PbIdEnums; an unknown string
        // still yields an empty optional.
        return Enums.fromString(value, PbCharsetFlags.values());
    }

    /**
     * Converts {@code value} into the corresponding enum value.
     *
     * @param value the enum as string. Must not be {@code null}.
     * @return the resulting enum value, or empty if {@code value} is not valid. Never {@code null}.
     */
    public static PbOptional<PbCharsetFlags> fromString(final PbOptional<String> value)
    {
        return Enums.fromString(value, PbCharsetFlags.values());
    }

    /**
     * Normalizes and checks {@code values}.
     *
     * @param values the values to normalize. Must not be {@code null}.
     * @return the normalized values. Never {@code null}.
     * @throws NullPointerException Thrown if {@code values} is {@code null}.
     */
    public static ImmutableSet<PbCharsetFlags> normalize(final Iterable<PbCharsetFlags> values)
    {
        // Checked first so a null argument fails with the argument name instead of deep inside
        // Guava.
        PbArguments.checkNotNull(values, "values");

        // Duplicates collapse and iteration follows declaration order, so callers can compare
        // normalized sets with equals regardless of input order or repeats.
        return Sets.immutableEnumSet(values);
    }
}
