package de.galberex.trio;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TrioFlag implements PbIdEnum {
    /**
     * The ids come from bit positions, and position 1 is left unused. Reusing it for a new flag
     * would give that flag a bit of its own.
     */
    MARKED("TRIO_FLAG_MARKED", 0),
    IGNORE_HIGH_VOLUME_MESSAGES("TRIO_FLAG_IGNORE_HIGH_VOLUME_MESSAGES", 2),;

    private final String name;
    private final long id;

    /**
     * Converts the bit position into the stored id through PbIdEnumSets.id.
     */
    private TrioFlag(final String name, final int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }


    /**
     * Returns the {@link TrioFlag} object denoted by the specified {@code String}.
     *
     * @param value the string to parse
     * @return the acquired {@link TrioFlag} object if any, never {@code null}
     * @see #toString()
     */
    public static PbOptional<TrioFlag> fromString(final String value) {
        // Parses the name string returned by toString into a flag.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the {@link TrioFlag} object denoted by the specified {@code String}.
     *
     * @param value the string to parse
     * @return the acquired {@link TrioFlag} object if any, never {@code null}
     * @see #toString()
     */
    public static PbOptional<TrioFlag> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Turns an iterable of flags into an immutable enum set, dropping duplicates. Null is
     * rejected.
     */
    public static ImmutableSet<TrioFlag> normalize(final Iterable<TrioFlag> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }
}
