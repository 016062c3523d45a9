package de.galberex.pb.tag;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Immutable sorted set of PbTag values; every factory goes through an ImmutableSortedSet, so
 * iteration order (and so encode() and store() output) follows the PbTag ordering, and duplicates
 * collapse to one entry.
 */
public final class PbTagSet extends PbBaseTreeSet<PbTag, PbTagSet.Builder, PbTagSet> {
    public final static PbTagSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Shared instance returned by both copyOf overloads for an empty input, so empty results are
     * not allocated again.
     */
    private final static PbTagSet EMPTY_INSTANCE = new PbTagSet(ImmutableSortedSet.<PbTag>of());

    /**
     * Note: split at single spaces, forget about anything else
     * 
     * @param input
     *            string to parse (with PbTags separated by space)
     * @return the parsed PbTagSet
     */
    public static final PbOptional<PbTagSet> fromString(final PbOptional<String> input) {
        // A null wrapper is rejected, while an empty wrapper is a valid "no value" and yields an
        // empty result rather than an empty set.
        PbArguments.checkNotNull(input, "input");

        if (!input.isPresent()) {
            return PbOptional.empty();
        }

        return PbOptional.of(decode(input.get()));
    }

    /**
     * Note: split at single spaces, forget about anything else
     * <p>
     * This method does not create an intermediate PbTagSet
     * </p>
     * 
     * @param input
     *            string that represents the encoded PbTagSet (fields separated by space)
     * @return the parsed PbTagSet
     */
    public static final PbTagSet decode(final String input) {
        final Builder builder = Builder.newInstance();

        // Only single spaces separate tags: "a  b" yields an empty token between them, and leading
        // or trailing spaces do too; such tokens and any other token failing PbTag.isOk are
        // dropped silently, not reported.
        for (final String tagStr : input.split(" ")) {
            if (PbTag.isOk(tagStr)) {
                builder.add(PbTag.newInstance(tagStr));
            }
        }

        return builder.build();
    }

    public final static PbTagSet copyOf(final Collection<PbTag> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // An empty collection returns the shared empty instance instead of a new set.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new PbTagSet(ImmutableSortedSet.copyOf(collection));
    }

    public final static PbTagSet copyOf(final SortedSet<PbTag> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // copyOfSorted keeps the comparator of the given sorted set, unlike the Collection
        // overload, which sorts by natural order.
        return new PbTagSet(ImmutableSortedSet.copyOfSorted(collection));
    }

    public final static PbTagSet restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private PbTagSet(final ImmutableSortedSet<PbTag> set) {
        super(set);
    }

    //
    //// PbStorable
    //
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        // Each tag becomes one array value, in set order; Builder.restore reads these back and
        // skips any value that fails PbTag.isOk.
        for (final PbTag tag : set) {
            storeBuilder.appendValue(tag.toString());
        }

        return storeBuilder.build();
    }

    //
    //// PbArrayLike
    //
    @Override
    public PbTag[] toArray() {
        // The array is sized to the set, so toArray fills it and returns that same array.
        return set.toArray(new PbTag[size()]);
    }

    //
    //// Object
    //
    /**
     * 
     * @return space separated list of {@code tag.toString()} for all {@code tag} in this set
     */
    @Override
    public String toString() {
        return encode().toString();
    }

    //
    //// PbBaseSortedSet
    //
    @Override
    protected PbTagSet copyOfImpl(final ImmutableSortedSet<PbTag> set) {
        return new PbTagSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedSet<PbTag> set) {
        return new Builder(set);
    }

    /**
     * 
     * @see #toString()
     * @return {@link #toString()}
     */
    public String encode() {
        // Each tag is followed by one space, so a non-empty result always ends with a trailing
        // space and an empty set gives "". decode tolerates this because the trailing empty token
        // fails PbTag.isOk, if it does.
        final StringBuilder output = new StringBuilder();

        for (final PbTag tag : set) {
            output.append(tag.toString());
            output.append(" ");
        }

        return output.toString();
    }

    //
    //// Builder
    //
    public final static class Builder extends PbBaseTreeSet.Builder<PbTag, PbTagSet, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<PbTag> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final PbTagSet source) {
            return new Builder(source);
        }

        /**
         * Adds every stored value that is a valid PbTag, skipping the others.
         * 
         * @param store
         *            ValuesList
         * @return the filled builder
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Invalid stored values are skipped rather than rejected, so a partly bad store still
            // restores the valid tags.
            for (final String value : store.valueStrings()) {
                if (PbTag.isOk(value)) {
                    builder.add(PbTag.newInstance(value));
                }
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<PbTag> collection) {
            super(collection);
        }

        private Builder(final SortedSet<PbTag> source) {
            super(source);
        }

        private Builder(final PbTagSet source) {
            super(source);
        }

        /**
         * Builds an immutable set first, so the store has the same order and format as
         * PbTagSet.store().
         */
        public PbStore store() {
            return build().store();
        }

        //
        //// AbstractSet
        //
        @Override
        public PbTag[] toArray() {
            return set.toArray(new PbTag[size()]);
        }

        //
        //// PbBaseSortedSet.Builder
        //
        @Override
        protected PbTagSet copyOfImpl(final TreeSet<PbTag> set) {
            // Delegates to PbTagSet.copyOf, so an empty builder yields the shared empty instance.
            return PbTagSet.copyOf(set);
        }
    }
}
