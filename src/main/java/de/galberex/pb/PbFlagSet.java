/*
 * Holds an immutable set of flags for an enum whose constants carry numeric ids, keeping
 * recognised constants apart from sorted text tokens that matched nothing. Parsing splits text on
 * "|", resolves each token by name or id, and otherwise reads a fully numeric token as a bit mask,
 * gathering its leftover bits into one numeric unknown token. Every modifier returns a new
 * instance, or this instance when nothing would change. Equality, hashing and ordering use both
 * parts, while toBits and the strict-set views see only the known flags.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.TreeSet;

public final class PbFlagSet<E extends Enum<E> & PbIdEnum> implements Comparable<PbFlagSet<E>> {

    // == Constants

    private static final PbFlagSet EMPTY_INSTANCE =
            new PbFlagSet(PbStrictFlagSet.getEmptyInstance(), ImmutableSortedSet.of());

    // == Static Methods

    public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> getEmptyInstance() {
        return (PbFlagSet<E>) EMPTY_INSTANCE;
    }

    public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> allOf(Class<E> enumClass) {
        PbArguments.checkNotNull(enumClass, "enumClass");
        // A set built from constants never has unknown tokens, and the same holds for both of
        // methods and parseBits.
        return new PbFlagSet<>(PbStrictFlagSet.of(EnumSet.allOf(enumClass)), ImmutableSortedSet.of());
    }

    public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> of(Iterable<E> flags) {
        PbArguments.checkNotNull(flags, "flags");
        return new PbFlagSet<>(PbStrictFlagSet.of(flags), ImmutableSortedSet.of());
    }

    @SafeVarargs
    public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> of(E flag0, E... flags) {
        PbArguments.checkNotNull(flag0, "flag0");
        PbArguments.checkNotNull(flags, "flags");
        return new PbFlagSet<>(PbStrictFlagSet.of(flag0, flags), ImmutableSortedSet.of());
    }

    /**
     * The regex escapes the pipe, so "A| B||7" splits into "A", " B", "" and "7"; the Iterable
     * overload trims each token and skips empty ones.
     */
    public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> parse(String flagSet, E[] enumValues,
            Class<E> enumClass) {
        PbArguments.checkNotNull(flagSet, "flagSet");
        String[] splittedValues = flagSet.split("\\|");
        return parse(Arrays.asList(splittedValues), enumValues, enumClass);
    }

    /**
     * An absent string gives an empty optional here, whereas parseDefaultable gives
     * PbDefaultable.getDefault() for the same input.
     */
    public static <E extends Enum<E> & PbIdEnum> PbOptional<PbFlagSet<E>> parseOptional(PbOptional<String> flagSet,
            E[] enumValues, Class<E> enumClass) {
        PbArguments.checkNotNull(flagSet, "flagSet");
        if (flagSet.isPresent()) {
            return PbOptional.of(parse(flagSet.get(), enumValues, enumClass));
        }
        return PbOptional.empty();
    }

    public static <E extends Enum<E> & PbIdEnum> PbDefaultable<PbFlagSet<E>> parseDefaultable(PbOptional<String> flagSet,
            E[] enumValues, Class<E> enumClass) {
        PbArguments.checkNotNull(flagSet, "flagSet");
        if (flagSet.isPresent()) {
            return PbDefaultable.of(parse(flagSet.get(), enumValues, enumClass));
        }
        return PbDefaultable.getDefault();
    }

    public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> parse(Iterable<String> flagSet, E[] enumValues,
            Class<E> enumClass) {
        PbArguments.checkNotNull(flagSet, "flagSet");
        PbArguments.checkNotNull(enumValues, "enumValues");
        PbArguments.checkNotNull(enumClass, "enumClass");
        // Known constants go into an EnumSet. Unmatched text goes into a sorted set that is
        // created only when needed. Leftover mask bits from every numeric token are ORed into a
        // single long.
        EnumSet<E> knownFlags = EnumSet.noneOf(enumClass);
        TreeSet<String> unknownFlags = null;
        long unknownIds = 0;
        for (String value : flagSet) {
            value = value.trim();
            if (value.isEmpty()) {
                continue;
            }
            // A token is first resolved as a constant name or as one constant's exact id; the
            // bit-mask reading below is only a fallback.
            PbOptional<E> enumValue = PbIdEnums.fromString(value, enumValues);
            if (enumValue.isPresent()) {
                knownFlags.add(enumValue.get());
            } else {
                // The numeric reading counts only when the parse consumed the whole token, so a
                // token with trailing characters ends up as unknown text.
                PbOptional<PbLongs.ParseResult> parseResult = PbLongs.parse(value, -1);
                if (parseResult.isPresent() && (parseResult.get().getCharsRead() == value.length())) {
                    long ids = parseResult.get().longValue();
                    // Any overlap with a constant's id adds that constant and clears all of that
                    // id's bits. With ids 1 and 2 and token "7", ids goes 7 to 6 to 4, which
                    // leaves 4 as a leftover.
                    for (E v : enumValues) {
                        PbIdEnum idEnum = v;
                        if ((ids & idEnum.id()) != 0) {
                            knownFlags.add(v);
                            ids &= ~idEnum.id();
                        }
                    }
                    // Leftovers from several numeric tokens merge, so tokens whose leftover bits
                    // are 8 and 16 produce a single unknown token "24" rather than two.
                    unknownIds |= ids;
                } else {
                    if (unknownFlags == null) {
                        unknownFlags = new TreeSet<>();
                    }
                    // Unmatched text is kept verbatim after trimming; the TreeSet sorts it and
                    // collapses duplicates.
                    unknownFlags.add(value);
                }
            }
        }
        if (unknownIds != 0) {
            if (unknownFlags == null) {
                unknownFlags = new TreeSet<>();
            }
            unknownFlags.add(Long.toString(unknownIds));
        }
        return new PbFlagSet<>(PbStrictFlagSet.of(knownFlags),
                unknownFlags != null ? ImmutableSortedSet.copyOf(unknownFlags) : ImmutableSortedSet.of());
    }

    public static <E extends Enum<E> & PbIdEnum> PbFlagSet<E> parseBits(long flagSet, E[] enumValues,
            Class<E> enumClass) {
        return of(PbIdEnumSets.parseBits(flagSet, enumValues, enumClass));
    }

    // == Variables

    private final PbStrictFlagSet<E> knownFlags;
    private final ImmutableSortedSet<String> unknownFlags;

    /**
     * Caches hashCode, where 0 means not yet computed; it is non-final so hashCode can fill it
     * lazily on this otherwise immutable object.
     */
    private int hash;

    // == Constructors

    private PbFlagSet(PbStrictFlagSet<E> knownFlags, ImmutableSortedSet<String> unknownFlags) {
        PbArguments.checkNotNull(knownFlags, "knownFlags");
        PbArguments.checkNotNull(unknownFlags, "unknownFlags");
        this.knownFlags = knownFlags;
        this.unknownFlags = unknownFlags;
    }

    // == Public Methods

    public boolean isEmpty() {
        return this.knownFlags.isEmpty() && this.unknownFlags.isEmpty();
    }

    /**
     * Returns the same object as getKnownFlags, so any unknown tokens are dropped from this view.
     */
    public PbStrictFlagSet<E> asStrictFlagSet() {
        return this.knownFlags;
    }

    public PbStrictFlagSet<E> getKnownFlags() {
        return this.knownFlags;
    }

    /**
     * Replaces only the known part; the unknown tokens carry over unchanged.
     */
    public PbFlagSet<E> setKnownFlags(Iterable<E> flags) {
        return new PbFlagSet<>(PbStrictFlagSet.of(flags), this.unknownFlags);
    }

    public PbFlagSet<E> addKnownFlags(Iterable<E> flags) {
        PbArguments.checkNotNull(flags, "flags");
        EnumSet<E> newFlags;
        // EnumSet.copyOf(Collection) throws on an empty collection that is not an EnumSet, so the
        // empty case must return before the copy.
        if (flags instanceof Collection) {
            Collection<E> flagsCollection = (Collection<E>) flags;
            if (flagsCollection.isEmpty()) {
                return this;
            }
            newFlags = EnumSet.copyOf(flagsCollection);
        } else {
            Iterator<E> flagsIterator = flags.iterator();
            if (!flagsIterator.hasNext()) {
                return this;
            }
            // Without an enum class, EnumSet.of needs the first element to learn the element type,
            // which is why emptiness is checked through the iterator first.
            newFlags = EnumSet.of(flagsIterator.next());
            while (flagsIterator.hasNext()) {
                newFlags.add(flagsIterator.next());
            }
        }
        // When every new flag is already present, this instance is returned and no new set is
        // allocated.
        if (this.knownFlags.containsAll(newFlags)) {
            return this;
        }
        newFlags.addAll(this.knownFlags.asSet());
        return new PbFlagSet<>(PbStrictFlagSet.of(newFlags), this.unknownFlags);
    }

    @SafeVarargs
    public final PbFlagSet<E> addKnownFlags(E flag0, E... flags) {
        return this.addKnownFlags(Sets.immutableEnumSet(flag0, flags));
    }

    public PbFlagSet<E> removeKnownFlags(Iterable<E> flags) {
        PbArguments.checkNotNull(flags, "flags");
        // An empty known set returns early, before the EnumSet copy, since there is nothing to
        // remove.
        if (this.knownFlags.isEmpty()) {
            return this;
        }
        EnumSet<E> newFlags = EnumSet.copyOf(this.knownFlags.asSet());
        if (flags instanceof Collection) {
            Collection<E> flagsCollection = (Collection<E>) flags;
            // removeAll reports whether anything changed, and an unchanged result returns this
            // instance.
            if (!newFlags.removeAll(flagsCollection)) {
                return this;
            }
        } else {
            boolean modified = false;
            Iterator<E> flagsIterator = flags.iterator();
            while (flagsIterator.hasNext()) {
                if (newFlags.remove(flagsIterator.next())) {
                    modified = true;
                }
            }
            if (!modified) {
                return this;
            }
        }
        return new PbFlagSet<>(PbStrictFlagSet.of(newFlags), this.unknownFlags);
    }

    @SafeVarargs
    public final PbFlagSet<E> removeKnownFlags(E flag0, E... flags) {
        return this.removeKnownFlags(Sets.immutableEnumSet(flag0, flags));
    }

    /**
     * When the unknown part is also empty, the shared empty instance is returned.
     */
    public PbFlagSet<E> delKnownFlags() {
        if (this.unknownFlags.isEmpty()) {
            return getEmptyInstance();
        }
        return new PbFlagSet<>(PbStrictFlagSet.<E>getEmptyInstance(), this.unknownFlags);
    }

    public ImmutableSortedSet<String> getUnknownFlags() {
        return this.unknownFlags;
    }

    /**
     * Tokens that name constants move into the known flags and are added to the existing ones,
     * while the remaining tokens replace the old unknown set. For example, known {A} with tokens
     * "B" and "x" gives known {A, B} and unknown {"x"}.
     */
    public PbFlagSet<E> setUnknownFlags(Iterable<String> unknownFlags, E[] enumValues, Class<E> enumClass) {
        PbFlagSet<E> temp = parse(unknownFlags, enumValues, enumClass);
        EnumSet<E> flags = PbEnumSets.copyOf(this.knownFlags, enumClass);
        flags.addAll(temp.getKnownFlags().asSet());
        return new PbFlagSet<>(PbStrictFlagSet.of(flags), temp.getUnknownFlags());
    }

    public PbFlagSet<E> setUnknownFlags(String unknownFlags, E[] enumValues, Class<E> enumClass) {
        PbFlagSet<E> temp = parse(unknownFlags, enumValues, enumClass);
        EnumSet<E> flags = PbEnumSets.copyOf(this.knownFlags, enumClass);
        flags.addAll(temp.getKnownFlags().asSet());
        return new PbFlagSet<>(PbStrictFlagSet.of(flags), temp.getUnknownFlags());
    }

    @SafeVarargs
    public final PbFlagSet<E> addUnknownFlags(E[] enumValues, Class<E> enumClass, String flag0, String... flags) {
        // With a single new token and no existing unknown tokens, only that one token needs to be
        // parsed.
        if ((flags.length == 0) && this.unknownFlags.isEmpty()) {
            return this.setUnknownFlags(ImmutableSet.of(flag0), enumValues, enumClass);
        }
        // Existing unknown tokens are parsed again together with the new ones. The ImmutableSet
        // drops duplicate strings, and any numeric leftovers are recombined into one token.
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        builder.addAll(this.unknownFlags);
        builder.add(flag0);
        builder.addAll(Arrays.asList(flags));
        return this.setUnknownFlags(builder.build(), enumValues, enumClass);
    }

    public PbFlagSet<E> delUnknownFlags() {
        if (this.knownFlags.isEmpty()) {
            return getEmptyInstance();
        }
        return new PbFlagSet<>(this.knownFlags, ImmutableSortedSet.of());
    }

    /**
     * An empty constant set is passed so that only the unknown tokens are formatted.
     */
    public String unknownFlagsToString() {
        return PbIdEnumSets.<E>toString(ImmutableSet.<E>of(), this.unknownFlags);
    }

    @Override
    public int hashCode() {
        // The hash is computed on the first call and stored; a combination that truly hashes to 0
        // is recomputed on every call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.knownFlags.hashCode();
            result = (prime * result) + this.unknownFlags.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbFlagSet)) {
            return false;
        }
        PbFlagSet<?> other = (PbFlagSet<?>) obj;
        // Cached hashes can rule out equality cheaply, but only when both objects have already
        // computed theirs.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.knownFlags.equals(other.knownFlags)) {
            return false;
        }
        if (!this.unknownFlags.equals(other.unknownFlags)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(PbFlagSet<E> other) {
        PbArguments.checkNotNull(other, "other");
        int result;
        // Orders first by the known flags and only on a tie by the unknown tokens.
        result = PbIterables.compare(this.knownFlags, other.knownFlags);
        if (result != 0) {
            return result;
        }
        result = PbIterables.compare(this.unknownFlags, other.unknownFlags);
        if (result != 0) {
            return result;
        }
        return 0;
    }

    public long toBits() {
        // Only known constants contribute bits, so leftover mask bits kept as an unknown token are
        // lost here.
        return PbIdEnumSets.generateBits(this.knownFlags.asSet());
    }

    @Override
    public String toString() {
        return PbIdEnumSets.toString(this.knownFlags.asSet(), this.unknownFlags);
    }

}
