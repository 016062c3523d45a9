package de.galberex.xzwo.tr;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * xz(w)o: Stream flag.
 */
public enum TrStreamFlag implements PbIdEnum {
    /**
     * These ids are plain sequential numbers, not bit values. Each constant must keep its id and
     * name, since both identify the colour outside this enum.
     */
    GREEN("TR_STREAM_FLAG_GREEN", 0L),
    YELLOW("TR_STREAM_FLAG_YELLOW", 1L),
    RED("TR_STREAM_FLAG_RED", 2L),
    ORANGE("TR_STREAM_FLAG_ORANGE", 3L),
    PINK("TR_STREAM_FLAG_PINK", 4L),
    PURPLE("TR_STREAM_FLAG_PURPLE", 5L),
    BLUE("TR_STREAM_FLAG_BLUE", 6L),
    BLACK("TR_STREAM_FLAG_BLACK", 7L),;

    private final String name;
    private final long id;

    /**
     * The id is stored exactly as given, with no bit conversion, unlike the flag enums that take a
     * bit position.
     */
    private TrStreamFlag(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    /**
     * Returns the {@link TrStreamFlag} object denoted by the specified {@code String}.
     *
     * @param value the string to parse
     * @return the acquired {@link TrStreamFlag} object if any, never {@code null}
     * @see #toString()
     */
    public static PbOptional<TrStreamFlag> fromString(final String value) {
        // Only the strings returned by toString match here. Any other input gives an empty result.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the {@link TrStreamFlag} object denoted by the specified {@code String}.
     *
     * @param value the string to parse
     * @return the acquired {@link TrStreamFlag} object if any, never {@code null}
     * @see #toString()
     */
    public static PbOptional<TrStreamFlag> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
