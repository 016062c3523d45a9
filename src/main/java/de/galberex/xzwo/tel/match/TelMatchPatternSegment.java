/*
 * Models one segment of a match pattern: an optional comment, a type, a payload that depends on
 * the type (a set of digit values or a text), a minimum count, an optional maximum count and a
 * greedy flag. Segments are assembled in the mutable Builder, whose type setters fix the type and
 * clear the other payload, and are immutable once built. store() writes the fields into a PbStore
 * under the addresses held by Values, and Builder.restore reads them back, keeping builder
 * defaults for absent or invalid entries. Equality and hashing skip any payload that does not
 * belong to the current type, and the hash is cached in a field on first use.
 */
package de.galberex.xzwo.tel.match;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;

/**
 * Immutable pattern segment whose type decides which payload is meaningful: DIGITS uses digits,
 * STRING uses string, ANY and DISCARD carry neither. The builder's type setters keep the unused
 * payload empty.
 */
public final class TelMatchPatternSegment
{
    /**
     * Returns one shared instance on every call; its fields are final, so callers can share it
     * without copying.
     */
    public static TelMatchPatternSegment getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Declared after getDefaultInstance but initialised during class loading; it relies on
     * Builder.newInstance defaults (type ANY, minCount 1, unbounded maxCount, greedy).
     */
    private static final TelMatchPatternSegment DEFAULT_INSTANCE = new TelMatchPatternSegment(Builder.newInstance());

    /**
     * Each constant pairs a field with a store address built from its name string, and both
     * store() and Builder.restore look fields up through these constants. Renaming a string
     * changes the stored format: stores written under the old name would restore that field with
     * its builder default.
     */
    private enum Values implements PbStoreField
    {
        COMMENT("comment"),
        TYPE("type"),
        DIGITS("digits"),
        STRING("string"),
        MIN_COUNT("minCount"),
        MAX_COUNT("maxCount"),
        GREEDY("greedy");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            // The address is created once per constant, when the enum is initialised, and reused
            // by every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Missing or unparsable fields fall back to the builder defaults rather than failing.
     */
    public static TelMatchPatternSegment restore(final PbStore store)
    {
        return TelMatchPatternSegment.Builder.restore(store).build();
    }

    /**
     * Copies the builder's current field references; every builder setter replaces a field instead
     * of modifying it, so later builder changes never reach the built segment.
     */
    private TelMatchPatternSegment(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.comment = builder.comment;
        this.type = builder.type;
        this.digits = builder.digits;
        this.string = builder.string;
        this.minCount = builder.minCount;
        this.maxCount = builder.maxCount;
        this.greedy = builder.greedy;
    }

    private final PbOptional<String> comment;

    public PbOptional<String> getComment()
    {
        return this.comment;
    }

    private final TelMatchPatternSegmentType type;

    public TelMatchPatternSegmentType getType()
    {
        return this.type;
    }

    private final PbOptional<ImmutableSet<TelMatchPatternDigits>> digits;

    public PbOptional<ImmutableSet<TelMatchPatternDigits>> getDigits()
    {
        return this.digits;
    }

    private final PbOptional<String> string;

    public PbOptional<String> getString()
    {
        return this.string;
    }

    private final PbIntUnsigned minCount;

    public PbIntUnsigned getMinCount()
    {
        return this.minCount;
    }

    /**
     * Empty means the maximum count has no upper bound; store() writes that case as -1 and restore
     * maps -1 back to empty.
     */
    private final PbOptional<PbIntUnsigned> maxCount;

    public PbOptional<PbIntUnsigned> getMaxCount()
    {
        return this.maxCount;
    }

    private final boolean greedy;

    public boolean isGreedy()
    {
        return this.greedy;
    }

    /**
     * Writes the comment only when present, the type always, then the payload of the current type,
     * minCount, maxCount or -1, and greedy. Example: a STRING segment with text "0", minCount 1,
     * no maxCount and greedy true yields entries for type, string "0", minCount 1, maxCount -1 and
     * greedy true, but none for comment or digits.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.comment.isPresent())
        {
            storeBuilder.setValue(TelMatchPatternSegment.Values.COMMENT.getAddress(), this.comment.get());
        }

        // Builder.restore reads this entry back through TelMatchPatternSegmentType.fromString.
        storeBuilder.setValue(TelMatchPatternSegment.Values.TYPE.getAddress(), this.type);

        // Only the payload belonging to the current type is written. A DIGITS or STRING segment
        // whose optional payload is empty throws from get() here.
        switch (this.type)
        {
        case ANY:
            break;
        case DISCARD:
            break;
        case DIGITS:
        {
            // The digit set is turned into one string by PbIdEnumSets.toString; Builder.restore
            // parses it back with PbIdEnumSets.parseEnums.
            storeBuilder.setValue(TelMatchPatternSegment.Values.DIGITS.getAddress(), PbIdEnumSets.toString(this.digits.get()));
            break;
        }
        case STRING:
        {
            storeBuilder.setValue(TelMatchPatternSegment.Values.STRING.getAddress(), this.string.get());
            break;
        }
        // Reached only if a new enum constant is added without extending this switch; hashCode and
        // equals have the same guard.
        default:
            throw new UnimplementedEnumError(this.type);
        }

        // PbIntUnsigned is written as a plain int, so restore must reject negatives via fromInt.
        storeBuilder.setValueInt(TelMatchPatternSegment.Values.MIN_COUNT.getAddress(), this.minCount.intValue());

        if (this.maxCount.isPresent())
        {
            storeBuilder.setValueInt(TelMatchPatternSegment.Values.MAX_COUNT.getAddress(), this.maxCount.get().intValue());
        }
        else
        {
            // -1 marks an unbounded maximum count
            storeBuilder.setValueInt(TelMatchPatternSegment.Values.MAX_COUNT.getAddress(), -1);
        }

        storeBuilder.setValueBool(TelMatchPatternSegment.Values.GREEDY.getAddress(), this.greedy);

        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this segment's values, so building it without changes gives
     * a segment equal to this one.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash; 0 means "not computed yet", so a segment whose real hash is 0 recomputes
     * on every call. Unsynchronised writes are harmless because every thread computes the same
     * value.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        // Reads the cache into a local once, so the check and the returned value use the same
        // number even if another thread writes the field in between.
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;

            result = 1;
            // The comment takes part in hashing and equality, so two segments that differ only in
            // their comment are unequal.
            result = prime * result + this.comment.hashCode();
            result = prime * result + this.type.hashCode();

            // Payload fields are hashed only for the type that uses them, matching equals so equal
            // segments hash equally.
            switch (this.type)
            {
            case ANY:
                break;
            case DISCARD:
                break;
            case DIGITS:
            {
                result = prime * result + this.digits.hashCode();
                break;
            }
            case STRING:
            {
                result = prime * result + this.string.hashCode();
                break;
            }
            default:
                throw new UnimplementedEnumError(this.type);
            }

            result = prime * result + this.minCount.hashCode();
            result = prime * result + this.maxCount.hashCode();
            // Booleans.hashCode gives 1231 for true and 1237 for false, the same values as
            // Boolean.hashCode.
            result = prime * result + Booleans.hashCode(this.greedy);

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Identity shortcut; a segment always equals itself without any field comparison.
        if (this == obj)
        {
            return true;
        }
        else if ((obj instanceof TelMatchPatternSegment) == false)
        {
            // Also reached for null, because instanceof yields false for a null reference.
            return false;
        }

        final TelMatchPatternSegment other = (TelMatchPatternSegment) obj;

        // Shortcut: two already-cached hashes that differ prove inequality without comparing
        // fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        else if (this.comment.equals(other.comment) == false)
        {
            return false;
        }
        else if (this.type.equals(other.type) == false)
        {
            return false;
        }

        // The switch is on this.type, which equals other.type at this point, so both sides use the
        // same payload.
        switch (this.type)
        {
        case ANY:
            break;
        case DISCARD:
            break;
        case DIGITS:
        {
            if (this.digits.equals(other.digits) == false)
            {
                return false;
            }
            break;
        }
        case STRING:
        {
            if (this.string.equals(other.string) == false)
            {
                return false;
            }
            break;
        }
        default:
            throw new UnimplementedEnumError(this.type);
        }

        // The counts and the greedy flag are compared last and apply to every type, including ANY
        // and DISCARD.
        if (this.minCount.equals(other.minCount) == false)
        {
            return false;
        }
        else if (this.maxCount.equals(other.maxCount) == false)
        {
            return false;
        }
        else if (this.greedy != other.greedy)
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Renders the stored form, so toString throws in the same cases as store().
        return store().toString();
    }

    /**
     * Mutable builder with chained setters. The four type setters (setAny, setDiscard, setDigits,
     * setString) set the type and empty the payload of the other type, so at most one payload is
     * present after any setter call. restore, setType and the copy constructor all go through
     * these setters or copy a built segment, so they keep that rule.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * A null source is rejected by the check in the private copy constructor.
         */
        public static Builder copyOf(final TelMatchPatternSegment source)
        {
            return new Builder(source);
        }

        /**
         * Returns a builder so callers can adjust the restored values before building.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Starts from the defaults; only entries that are present and valid overwrite them.
            final Builder builder = newInstance();

            final PbOptional<String> comment = store.getValue(TelMatchPatternSegment.Values.COMMENT.getAddress());

            // The present optional itself is passed on, not unwrapped and wrapped again.
            if (comment.isPresent())
            {
                builder.setComment(comment);
            }

            // An absent or unrecognised type name restores as ANY.
            final TelMatchPatternSegmentType type = TelMatchPatternSegmentType.fromString(store.getValue(TelMatchPatternSegment.Values.TYPE.getAddress())).orElse(TelMatchPatternSegmentType.ANY);

            // Each case calls the matching type setter, which also clears the payload of the other
            // type.
            switch (type)
            {
            case ANY:
            {
                builder.setAny();
                break;
            }
            case DIGITS:
            {
                final PbOptional<String> digitsStr = store.getValue(TelMatchPatternSegment.Values.DIGITS.getAddress());

                // A DIGITS segment without a stored digit list restores with an empty set, so
                // store() can later call get() on it.
                if (digitsStr.isPresent())
                {
                    // Parses the string written by PbIdEnumSets.toString in store(), using the
                    // enum's values and class to map names back to constants.
                    builder.setDigits(PbIdEnumSets.parseEnums(digitsStr.get(), TelMatchPatternDigits.values(), TelMatchPatternDigits.class));
                }
                else
                {
                    builder.setDigits(ImmutableSet.<TelMatchPatternDigits> of());
                }
                break;
            }
            case DISCARD:
            {
                builder.setDiscard();
                break;
            }
            case STRING:
            {
                final PbOptional<String> string = store.getValue(TelMatchPatternSegment.Values.STRING.getAddress());

                // A STRING segment without stored text restores as the empty string for the same
                // reason.
                builder.setString(string.orElse(""));
                break;
            }
            default:
                throw new UnimplementedEnumError(type);
            }

            // A missing or negative minCount leaves the default of 1.
            final PbOptional<PbIntUnsigned> minCount = PbIntUnsigned.fromInt(store.getValueInt(TelMatchPatternSegment.Values.MIN_COUNT.getAddress()));

            if (minCount.isPresent())
            {
                builder.setMinCount(minCount.get());
            }

            // An absent maxCount leaves the builder's unbounded default; -1 restores as unbounded
            // explicitly, and other negative values are ignored.
            final PbOptional<Integer> maxCountInt = store.getValueInt(TelMatchPatternSegment.Values.MAX_COUNT.getAddress());

            if (maxCountInt.isPresent())
            {
                // -1 marks an unbounded maximum count
                if (maxCountInt.get().intValue() == -1)
                {
                    builder.setMaxCount(PbOptional.<PbIntUnsigned> empty());
                }
                else
                {
                    // Worked cases: a stored 5 converts to 5 and is set; a stored -2 converts to
                    // empty, so the builder keeps its default, which is no upper bound.
                    final PbOptional<PbIntUnsigned> maxCount = PbIntUnsigned.fromInt(maxCountInt.get().intValue());

                    if (maxCount.isPresent())
                    {
                        builder.setMaxCount(maxCount);
                    }
                }
            }

            // An absent greedy flag keeps the default true.
            final PbOptional<Boolean> greedy = store.getValueBool(TelMatchPatternSegment.Values.GREEDY.getAddress());

            // The stored Boolean is unboxed only after the presence check, so an absent entry
            // never reaches booleanValue().
            if (greedy.isPresent())
            {
                builder.setGreedy(greedy.get().booleanValue());
            }

            return builder;
        }

        private PbOptional<String> comment;
        private TelMatchPatternSegmentType type;
        private PbOptional<ImmutableSet<TelMatchPatternDigits>> digits;
        private PbOptional<String> string;
        private PbIntUnsigned minCount;
        private PbOptional<PbIntUnsigned> maxCount;
        private boolean greedy;

        /**
         * Both payloads start empty, which matches the starting type ANY.
         */
        private Builder()
        {
            this.comment = PbOptional.empty();
            this.type = TelMatchPatternSegmentType.ANY;
            this.digits = PbOptional.empty();
            this.string = PbOptional.empty();
            this.minCount = PbIntUnsigned.valueOf(1);
            this.maxCount = PbOptional.empty();
            this.greedy = true;
        }

        /**
         * Starts from the source's field values; because setters replace fields, changes to this
         * builder never reach the source segment.
         */
        private Builder(final TelMatchPatternSegment source)
        {
            PbArguments.checkNotNull(source, "source");

            this.comment = source.comment;
            this.type = source.type;
            this.digits = source.digits;
            this.string = source.string;
            this.minCount = source.minCount;
            this.maxCount = source.maxCount;
            this.greedy = source.greedy;
        }

        public PbOptional<String> getComment()
        {
            return this.comment;
        }

        public Builder setComment(final PbOptional<String> comment)
        {
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;
            return this;
        }

        public Builder setComment(final String comment)
        {
            return this.setComment(PbOptional.of(comment));
        }

        public TelMatchPatternSegmentType getType()
        {
            return this.type;
        }

        /**
         * Delegates to the per-type setters so the payload-clearing rule lives in one place.
         */
        public Builder setType(final TelMatchPatternSegmentType type)
        {
            PbArguments.checkNotNull(type, "type");

            // Switching type resets the payload to empty; set it afterwards with setDigits or
            // setString before calling store().
            switch (type)
            {
            case ANY:
                return this.setAny();
            case DIGITS:
                // Leaves the digits optional itself empty, unlike restore, which sets a present
                // but empty set.
                return this.setDigits(PbOptional.<ImmutableSet<TelMatchPatternDigits>> empty());
            case DISCARD:
                return this.setDiscard();
            case STRING:
                return this.setString(PbOptional.<String> empty());
            default:
                throw new UnimplementedEnumError(type);
            }
        }

        public PbOptional<ImmutableSet<TelMatchPatternDigits>> getDigits()
        {
            return this.digits;
        }

        public PbOptional<String> getString()
        {
            return this.string;
        }

        public Builder setAny()
        {
            this.type = TelMatchPatternSegmentType.ANY;
            this.digits = PbOptional.empty();
            this.string = PbOptional.empty();
            return this;
        }

        public Builder setDiscard()
        {
            this.type = TelMatchPatternSegmentType.DISCARD;
            this.digits = PbOptional.empty();
            this.string = PbOptional.empty();
            return this;
        }

        public Builder setDigits(final PbOptional<ImmutableSet<TelMatchPatternDigits>> digits)
        {
            PbArguments.checkNotNull(digits, "digits");

            this.type = TelMatchPatternSegmentType.DIGITS;
            this.digits = digits;
            this.string = PbOptional.empty();
            return this;
        }

        /**
         * Wraps the set in a present optional, so an empty set still counts as a present payload.
         */
        public Builder setDigits(final ImmutableSet<TelMatchPatternDigits> digits)
        {
            return this.setDigits(PbOptional.of(digits));
        }

        public Builder setDigits(final Iterable<TelMatchPatternDigits> digits)
        {
            PbArguments.checkNotNull(digits, "digits");

            // immutableEnumSet rejects null elements and drops duplicates.
            return this.setDigits(Sets.<TelMatchPatternDigits> immutableEnumSet(digits));
        }

        public Builder setDigits(final TelMatchPatternDigits digit0, final TelMatchPatternDigits... otherDigits)
        {
            PbArguments.checkNotNull(digit0, "digit0");
            PbArguments.checkNotNull(otherDigits, "otherDigits");

            // Duplicate arguments collapse: passing the same digit twice gives a set with one
            // element.
            return this.setDigits(Sets.<TelMatchPatternDigits> immutableEnumSet(digit0, otherDigits));
        }

        public Builder setString(final PbOptional<String> string)
        {
            PbArguments.checkNotNull(string, "string");

            this.type = TelMatchPatternSegmentType.STRING;
            this.digits = PbOptional.empty();
            this.string = string;
            return this;
        }

        public Builder setString(final String string)
        {
            return this.setString(PbOptional.of(string));
        }

        public PbIntUnsigned getMinCount()
        {
            return this.minCount;
        }

        public Builder setMinCount(final PbIntUnsigned minCount)
        {
            PbArguments.checkNotNull(minCount, "minCount");

            this.minCount = minCount;
            return this;
        }

        public Builder setMinCount(final int minCount)
        {
            return this.setMinCount(PbIntUnsigned.valueOf(minCount));
        }

        public PbOptional<PbIntUnsigned> getMaxCount()
        {
            return this.maxCount;
        }

        public Builder setMaxCount(final PbOptional<PbIntUnsigned> maxCount)
        {
            PbArguments.checkNotNull(maxCount, "maxCount");

            this.maxCount = maxCount;
            return this;
        }

        public Builder setMaxCount(final PbIntUnsigned maxCount)
        {
            return this.setMaxCount(PbOptional.of(maxCount));
        }

        public Builder setMaxCount(final int maxCount)
        {
            return this.setMaxCount(PbIntUnsigned.valueOf(maxCount));
        }

        public boolean isGreedy()
        {
            return this.greedy;
        }

        public Builder setGreedy(final boolean greedy)
        {
            this.greedy = greedy;
            return this;
        }

        /**
         * Creates a new segment on each call; the builder stays usable and later changes do not
         * affect segments already built.
         */
        public TelMatchPatternSegment build()
        {
            return new TelMatchPatternSegment(this);
        }

        /**
         * Builds a snapshot first, so it writes exactly what build() would produce now.
         */
        public PbStore store()
        {
            return build().store();
        }

        /**
         * Builder equality and hashing build a snapshot each call, so they follow the builder's
         * current mutable state; avoid using builders as hash keys.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            else if ((obj instanceof Builder) == false)
            {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal exactly when the segments they would build now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
