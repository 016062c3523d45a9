package de.galberex.xzwo.tr;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * xz(w)o: Anchor flag.
 *
 */
public enum TrAnchorFlag implements PbIdEnum {
    /**
     * xz(w)o: Anchor flag 'use'.
     */
    USE("TR_ANCHOR_FLAG_USE", 0),
    /**
     * xz(w)o: Anchor flag 'manage'.
     */
    MANAGE("TR_ANCHOR_FLAG_MANAGE", 1),
    /**
     * xz(w)o: Anchor flag 'wrap'.
     */
    WRAP("TR_ANCHOR_FLAG_WRAP", 2),
    /**
     * xz(w)o: Anchor flag 'parent'.
     */
    PARENT("TR_ANCHOR_FLAG_PARENT", 3),
    /**
     * xz(w)o: Anchor flag 'child'.
     */
    CHILD("TR_ANCHOR_FLAG_CHILD", 4),;

    /**
     * The three sets hold a role flag together with PARENT. They describe the anchor on the side
     * that uses, manages or wraps another one.
     */
    public static final ImmutableSet<TrAnchorFlag> USES = Sets.immutableEnumSet(USE, PARENT);
    public static final ImmutableSet<TrAnchorFlag> MANAGES = Sets.immutableEnumSet(MANAGE, PARENT);
    public static final ImmutableSet<TrAnchorFlag> WRAPS = Sets.immutableEnumSet(WRAP, PARENT);

    /**
     * These sets are the counterparts of the ones above, pairing each role flag with CHILD for the
     * anchor on the receiving side.
     */
    public static final ImmutableSet<TrAnchorFlag> USED = Sets.immutableEnumSet(USE, CHILD);
    public static final ImmutableSet<TrAnchorFlag> MANAGED = Sets.immutableEnumSet(MANAGE, CHILD);
    public static final ImmutableSet<TrAnchorFlag> WRAPPED = Sets.immutableEnumSet(WRAP, CHILD);

    /**
     * The same six combinations are also kept as ready-made flag sets, so callers don't rebuild
     * them from the enum sets on each use.
     */
    public static final PbFlagSet<TrAnchorFlag> USES_FLAG_SET = PbFlagSet.of(USES);
    public static final PbFlagSet<TrAnchorFlag> MANAGES_FLAG_SET = PbFlagSet.of(MANAGES);
    public static final PbFlagSet<TrAnchorFlag> WRAPS_FLAG_SET = PbFlagSet.of(WRAPS);

    public static final PbFlagSet<TrAnchorFlag> USED_FLAG_SET = PbFlagSet.of(USED);
    public static final PbFlagSet<TrAnchorFlag> MANAGED_FLAG_SET = PbFlagSet.of(MANAGED);
    public static final PbFlagSet<TrAnchorFlag> WRAPPED_FLAG_SET = PbFlagSet.of(WRAPPED);

    private final String name;
    private final long id;

    /**
     * The constructor takes a bit position, not an id. PbIdEnumSets.id turns each position into
     * the stored id, so the positions 0 to 4 must stay distinct.
     */
    private TrAnchorFlag(final String name, final int bit) {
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
     * Returns the {@link TrAnchorFlag} object denoted by the specified {@code String}.
     *
     * @param value the string to parse
     * @return the acquired {@link TrAnchorFlag} object if any, never {@code null}
     * @see #toString()
     */
    public static PbOptional<TrAnchorFlag> fromString(final String value) {
        // The lookup goes through values(), so every constant declared here can be parsed, and an
        // unknown string gives an empty result.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the {@link TrAnchorFlag} object denoted by the specified {@code String}.
     *
     * @param value the string to parse
     * @return the acquired {@link TrAnchorFlag} object if any, never {@code null}
     * @see #toString()
     */
    public static PbOptional<TrAnchorFlag> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Turns any iterable of flags into an immutable enum set, which drops duplicates. A null
     * argument is rejected before the set is built.
     */
    public static ImmutableSet<TrAnchorFlag> normalize(final Iterable<TrAnchorFlag> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }
}
