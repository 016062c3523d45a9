/*
 * Holds an immutable, naturally ordered set of PbDuration values and a mutable Builder that
 * produces it. Each factory copies its input into a Guava ImmutableSortedSet, which collapses
 * duplicates, and returns the one shared empty instance whenever the result has no elements.
 * store() writes each element in ascending order as a long into an array-shaped PbStore, and
 * restore() reads such a store back through the Builder. Changes happen only on a Builder, and
 * build() copies its TreeSet, so changes made after building never reach a set that was already
 * built.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbDurationSet
        implements Iterable<PbDuration> {

    /**
     * Shared result for every empty outcome of the factories, including build() on a Builder that
     * holds nothing.
     */
    private static final PbDurationSet EMPTY_INSTANCE = new PbDurationSet(
            ImmutableSortedSet.of()
    );

    public static PbDurationSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty array goes straight to the shared instance. Otherwise ImmutableSortedSet.copyOf
     * sorts by natural order and keeps one element for each group that compares equal, e.g. (d2,
     * d1, d2) with d1 < d2 gives [d1, d2].
     */
    public static PbDurationSet copyOf(
            final PbDuration... durations) {

        PbArguments.checkNotNull(durations, "durations");
        if (durations.length == 0) {
            return getEmptyInstance();
        }

        return new PbDurationSet(
                ImmutableSortedSet.copyOf(durations)
        );
    }

    public static PbDurationSet copyOf(
            final Iterable<PbDuration> durations) {

        PbArguments.checkNotNull(durations, "durations");
        // An Iterable cannot report its size, so the copy is made first and the emptiness test
        // runs on the result.
        final ImmutableSortedSet<PbDuration> immutableSortedSet = ImmutableSortedSet.copyOf(
                durations
        );
        if (immutableSortedSet.isEmpty()) {
            return getEmptyInstance();
        }

        return new PbDurationSet(
                immutableSortedSet
        );
    }

    /**
     * Java picks this overload over the Iterable one whenever the argument's static type is a
     * Collection, including the TreeSet passed by Builder.build(), so emptiness is checked before
     * any copying.
     */
    public static PbDurationSet copyOf(
            final Collection<PbDuration> durations) {

        PbArguments.checkNotNull(durations, "durations");
        if (durations.isEmpty()) {
            return getEmptyInstance();
        }

        return new PbDurationSet(
                ImmutableSortedSet.copyOf(durations)
        );
    }

    /**
     * Delegates to Builder.restore, which skips entries that PbDuration.fromInt does not accept,
     * so the result can hold fewer elements than the store has entries.
     */
    public static PbDurationSet restore(
            final PbStore store) {

        return Builder.restore(store).build();
    }

    private final ImmutableSortedSet<PbDuration> durations;

    /**
     * Private so that only the factories, which have already sorted and de-duplicated the input,
     * can wrap a set.
     */
    private PbDurationSet(
            final ImmutableSortedSet<PbDuration> durations) {

        PbArguments.checkNotNull(durations, "durations");
        this.durations = durations;
    }

    public boolean isEmpty() {
        return durations.isEmpty();
    }

    public int size() {
        return durations.size();
    }

    public boolean contains(
            final PbDuration duration) {

        return durations.contains(duration);
    }

    public boolean containsAll(
            final PbDurationSet set) {

        PbArguments.checkNotNull(set, "set");
        return durations.containsAll(set.durations);
    }

    /**
     * Smallest element; like last(), it throws NoSuchElementException when the set is empty, so
     * callers test isEmpty() first.
     */
    public PbDuration first() {
        return durations
                .first();
    }

    public PbDuration last() {
        return durations
                .last();
    }

    @Override
    public Iterator<PbDuration> iterator() {
        return durations
                .iterator();
    }

    /**
     * Covers elements from fromElement inclusive up to toElement exclusive and re-wraps them
     * through copyOf, so an empty range yields the shared empty instance; e.g. on [d1, d2, d3],
     * subSet(d1, d3) gives [d1, d2].
     */
    public PbDurationSet subSet(
            final PbDuration fromElement,
            final PbDuration toElement) {

        return copyOf(
                durations
                        .subSet(
                                fromElement,
                                toElement
                        )
        );
    }

    /**
     * Fills a freshly allocated array in ascending order, so writing to the array does not affect
     * the set.
     */
    public PbDuration[] toArray() {
        return durations
                .toArray(new PbDuration[size()]);
    }

    /**
     * Writes one long per element, taken from intValue(), in ascending order; Builder.restore
     * reads the same entries back as ints.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final PbDuration duration : durations) {
            storeBuilder
                    .appendLong(duration.intValue());
        }

        return storeBuilder
                .build();
    }

    /**
     * Returns a Builder that starts with a copy of this set's elements, so edits made through it
     * leave this set unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        return durations.hashCode();
    }

    /**
     * Equality and hashCode both delegate to the wrapped set, so two instances with the same
     * elements are equal no matter which factory built them.
     */
    @Override
    public boolean equals(
            final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PbDurationSet)) {
            return false;
        }

        final PbDurationSet other = (PbDurationSet) obj;
        if (!durations.equals(other.durations)) {
            return false;
        }

        return true;
    }

    /**
     * Text form of the PbStore that store() produces, so it shows exactly the values that would be
     * written.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable accumulator backed by a TreeSet; each build() takes a separate snapshot, so one
     * builder can produce several independent sets.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final Iterable<? extends PbDuration> durations) {

            return new Builder(durations);
        }

        public static Builder copyOf(
                final Collection<? extends PbDuration> durations) {

            return new Builder(durations);
        }

        public static Builder copyOf(
                final PbDurationSet source) {

            return new Builder(source);
        }

        /**
         * Reads every entry's int value and keeps only those that PbDuration.fromInt accepts; a
         * rejected value is skipped rather than failing the whole restore.
         */
        public static Builder restore(
                final PbStore store) {

            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (final PbStoreEntry entry : store.entries()) {
                final PbOptional<PbDuration> duration = PbDuration.fromInt(
                        entry.getValueInt()
                );

                if (duration.isPresent()) {
                    builder
                            .add(duration.get());
                }
            }

            return builder;
        }

        private final SortedSet<PbDuration> durations;

        private Builder() {
            durations = new TreeSet<>();
        }

        /**
         * Walks the Iterable itself so that a null element is reported with its position, e.g. a
         * null third element is named durations[2].
         */
        private Builder(
                final Iterable<? extends PbDuration> durations) {

            PbArguments.checkNotNull(durations, "durations");
            this.durations = new TreeSet<>();

            int i = 0;
            for (final PbDuration duration : durations) {
                PbArguments.checkNotNull(duration, "durations[" + i + "]");
                this.durations.add(duration);
                ++i;
            }
        }

        /**
         * TreeSet's copy constructor sorts and de-duplicates the whole collection in one step.
         */
        private Builder(
                final Collection<? extends PbDuration> durations) {

            PbArguments.checkNotNull(durations, "durations");
            this.durations = new TreeSet<>(durations);
        }

        /**
         * Copies the source's elements, so the new builder and the source set never share storage.
         */
        private Builder(
                final PbDurationSet source) {

            PbArguments.checkNotNull(source, "source");
            this.durations = new TreeSet<>(source.durations);
        }

        public int size() {
            return durations.size();
        }

        public boolean isEmpty() {
            return durations.isEmpty();
        }

        public boolean contains(
                final PbDuration duration) {

            PbArguments.checkNotNull(duration, "duration");
            return durations
                    .contains(duration);
        }

        public boolean containsAll(
                final PbDurationSet set) {

            PbArguments.checkNotNull(set, "set");
            return durations
                    .containsAll(set.durations);
        }

        /**
         * Returns false, leaving the builder unchanged, when an element that compares equal is
         * already present.
         */
        public boolean add(
                final PbDuration duration) {

            PbArguments.checkNotNull(duration, "duration");
            return durations.add(duration);
        }

        public boolean addAll(
                final PbDurationSet set) {

            PbArguments.checkNotNull(set, "set");
            return durations
                    .addAll(set.durations);
        }

        public boolean remove(
                final PbDuration duration) {

            PbArguments.checkNotNull(duration, "duration");
            return durations
                    .remove(duration);
        }

        public boolean removeAll(
                final PbDurationSet set) {

            PbArguments.checkNotNull(set, "set");
            return durations
                    .removeAll(set.durations);
        }

        /**
         * Keeps only the elements that the given set also holds, and returns whether anything was
         * removed.
         */
        public boolean retainAll(
                final PbDurationSet set) {

            PbArguments.checkNotNull(set, "set");
            return durations
                    .retainAll(set.durations);
        }

        public void clear() {
            durations.clear();
        }

        /**
         * Throws NoSuchElementException while the builder is empty; the same holds for last().
         */
        public PbDuration first() {
            return durations.first();
        }

        public PbDuration last() {
            return durations.last();
        }

        /**
         * Iterator over the live TreeSet: removing through it changes the builder, and changing
         * the builder during iteration makes the iterator fail.
         */
        public Iterator<PbDuration> iterator() {
            return durations.iterator();
        }

        public PbDuration[] toArray() {
            return durations
                    .toArray(new PbDuration[size()]);
        }

        /**
         * Copies the current contents into a new immutable set, or returns the shared empty
         * instance when the builder holds nothing.
         */
        public PbDurationSet build() {
            return PbDurationSet.copyOf(durations);
        }

        /**
         * Builds a snapshot first, so each call copies the whole set.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
