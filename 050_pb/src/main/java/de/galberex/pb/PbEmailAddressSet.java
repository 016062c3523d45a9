/*
 * Keeps an immutable, naturally ordered set of PbEmailAddress values, plus a mutable Builder that
 * collects and edits them and then freezes the result. Every factory passes its input into a Guava
 * ImmutableSortedSet and returns the one shared empty instance when no elements remain. Ordinary
 * lookups follow the elements' ordering; the set and its Builder also offer case-insensitive
 * lookups that scan every element and compare their text forms. store() writes each address's text
 * as a value in an array-shaped PbStore, and restore() parses those strings back, skipping any
 * that PbEmailAddress.fromString rejects.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbEmailAddressSet
        implements Iterable<PbEmailAddress> {

    /**
     * Shared result for every empty outcome, including build() on a Builder that holds nothing.
     */
    private static final PbEmailAddressSet EMPTY_INSTANCE = new PbEmailAddressSet(
            ImmutableSortedSet.of()
    );

    public static PbEmailAddressSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty array maps straight to the shared empty instance without calling Guava; otherwise
     * the addresses are sorted and duplicates collapse to one.
     */
    public static PbEmailAddressSet newInstance(
            final PbEmailAddress... names) {

        PbArguments.checkNotNull(names, "names");
        if (names.length == 0) {
            return getEmptyInstance();
        }

        return new PbEmailAddressSet(
                ImmutableSortedSet.copyOf(names)
        );
    }

    public static PbEmailAddressSet copyOf(
            final Iterable<PbEmailAddress> names) {

        PbArguments.checkNotNull(names, "names");
        // The copy is made before the emptiness test, since an Iterable cannot report its size.
        final ImmutableSortedSet<PbEmailAddress> immutableSortedSet = ImmutableSortedSet.copyOf(
                names
        );

        if (immutableSortedSet.isEmpty()) {
            return getEmptyInstance();
        }

        return new PbEmailAddressSet(
                immutableSortedSet
        );
    }

    /**
     * Java selects this overload instead of the Iterable one for any argument whose static type is
     * a Collection, including the TreeSet in Builder.build().
     */
    public static PbEmailAddressSet copyOf(
            final Collection<PbEmailAddress> names) {

        PbArguments.checkNotNull(names, "names");
        if (names.isEmpty()) {
            return getEmptyInstance();
        }

        return new PbEmailAddressSet(
                ImmutableSortedSet.copyOf(names)
        );
    }

    /**
     * Delegates to Builder.restore, so strings that do not parse as addresses are dropped and the
     * result can be smaller than the store.
     */
    public static PbEmailAddressSet restore(
            final PbStore store) {

        return Builder.restore(store).build();
    }

    /**
     * Sorted by the addresses' natural order; this ordering, not equalsIgnoreCase, decides
     * contains, containsAll, equals and hashCode.
     */
    private final ImmutableSortedSet<PbEmailAddress> names;

    private PbEmailAddressSet(
            final ImmutableSortedSet<PbEmailAddress> names) {

        PbArguments.checkNotNull(names, "names");
        this.names = names;
    }

    public boolean isEmpty() {
        return names.isEmpty();
    }

    public int size() {
        return names.size();
    }

    public boolean contains(
            final PbEmailAddress name) {

        return names.contains(name);
    }

    /**
     * Linear scan that compares toString() values with equalsIgnoreCase, so it costs one string
     * comparison per element instead of a sorted lookup, and it returns as soon as the first match
     * is found.
     */
    public boolean containsIgnoreCase(
            final PbEmailAddress name) {

        for (PbEmailAddress element : names) {
            if (element.toString().equalsIgnoreCase(name.toString())) {
                return true;
            }
        }
        return false;
    }

    public boolean containsAll(
            final PbEmailAddressSet set) {

        PbArguments.checkNotNull(set, "set");
        return names.containsAll(set.names);
    }

    /**
     * True when every address of set has a case-insensitive match here; an empty argument gives
     * true. Each element of the argument triggers a full scan, so the cost grows with the product
     * of the two sizes.
     */
    public boolean containsAllIgnoreCase(
            final PbEmailAddressSet set) {

        PbArguments.checkNotNull(set, "set");
        for (final PbEmailAddress name : set) {
            if (!containsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }

    public PbEmailAddress first() {
        return names
                .first();
    }

    public PbEmailAddress last() {
        return names
                .last();
    }

    @Override
    public Iterator<PbEmailAddress> iterator() {
        return names
                .iterator();
    }

    /**
     * Covers elements from fromElement inclusive up to toElement exclusive and re-wraps them
     * through copyOf, so an empty range yields the shared empty instance; e.g. on [a1, a2, a3],
     * subSet(a1, a3) gives [a1, a2].
     */
    public PbEmailAddressSet subSet(
            final PbEmailAddress fromElement,
            final PbEmailAddress toElement) {

        return copyOf(
                names
                        .subSet(
                                fromElement,
                                toElement
                        )
        );
    }

    /**
     * Fills a freshly allocated array in ascending order, so writing to the array leaves the set
     * unchanged.
     */
    public PbEmailAddress[] toArray() {
        return names
                .toArray(new PbEmailAddress[size()]);
    }

    /**
     * Appends each address's toString() as a plain value, in ascending order; Builder.restore
     * reads the same strings back through valueStrings().
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final PbEmailAddress name : names) {
            storeBuilder
                    .appendValue(
                            name.toString()
                    );
        }

        return storeBuilder
                .build();
    }

    /**
     * Returns a Builder that starts with a copy of these addresses; edits made through it do not
     * reach this set.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        return names.hashCode();
    }

    /**
     * Delegates to the wrapped sets, so equality follows the ordering-based contents and not the
     * case-insensitive checks.
     */
    @Override
    public boolean equals(
            final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PbEmailAddressSet)) {
            return false;
        }

        final PbEmailAddressSet other = (PbEmailAddressSet) obj;
        if (!names.equals(other.names)) {
            return false;
        }

        return true;
    }

    /**
     * Text form of the PbStore that store() produces.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable accumulator backed by a TreeSet; every build() takes an independent snapshot.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final Iterable<? extends PbEmailAddress> names) {

            return new Builder(names);
        }

        public static Builder copyOf(
                final Collection<? extends PbEmailAddress> names) {

            return new Builder(names);
        }

        public static Builder copyOf(
                final PbEmailAddressSet source) {

            return new Builder(source);
        }

        /**
         * Parses each stored string with PbEmailAddress.fromString and adds only the successful
         * results; an unparsable string is skipped without an error.
         */
        public static Builder restore(
                final PbStore store) {

            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (final String name : store.valueStrings()) {
                final PbOptional<PbEmailAddress> userName = PbEmailAddress.fromString(
                        name
                );

                if (userName.isPresent()) {
                    builder
                            .add(userName.get());
                }
            }

            return builder;
        }

        private final SortedSet<PbEmailAddress> names;

        private Builder() {
            names = new TreeSet<>();
        }

        /**
         * Walks the Iterable itself so that a null element is reported with its index, e.g.
         * names[0] for a null first element.
         */
        private Builder(
                final Iterable<? extends PbEmailAddress> names) {

            PbArguments.checkNotNull(names, "names");
            this.names = new TreeSet<>();

            int i = 0;
            for (final PbEmailAddress name : names) {
                PbArguments.checkNotNull(name, "names[" + i + "]");
                this.names.add(name);
                ++i;
            }
        }

        /**
         * TreeSet's copy constructor sorts and de-duplicates the whole collection at once.
         */
        private Builder(
                final Collection<? extends PbEmailAddress> names) {

            PbArguments.checkNotNull(names, "names");
            this.names = new TreeSet<>(names);
        }

        /**
         * Copies the source's elements, so the new builder and the source set never share storage.
         */
        private Builder(
                final PbEmailAddressSet source) {

            PbArguments.checkNotNull(source, "source");
            this.names = new TreeSet<>(source.names);
        }

        public int size() {
            return names.size();
        }

        public boolean isEmpty() {
            return names.isEmpty();
        }

        public boolean contains(
                final PbEmailAddress name) {

            PbArguments.checkNotNull(name, "name");
            return names
                    .contains(name);
        }

        /**
         * Same linear, case-insensitive scan as the set's method, run over the builder's current
         * contents.
         */
        public boolean containsIgnoreCase(
                final PbEmailAddress name) {

            for (PbEmailAddress element : names) {
                if (element.toString().equalsIgnoreCase(name.toString())) {
                    return true;
                }
            }
            return false;
        }

        public boolean containsAll(
                final PbEmailAddressSet set) {

            PbArguments.checkNotNull(set, "set");
            return names
                    .containsAll(set.names);
        }

        /**
         * Iterates the argument set and scans this builder once for each of its elements; an empty
         * argument gives true immediately.
         */
        public boolean containsAllIgnoreCase(
                final PbEmailAddressSet set) {

            PbArguments.checkNotNull(set, "set");
            for (PbEmailAddress name : set) {
                if (!containsIgnoreCase(name)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns false, leaving the builder unchanged, when an address that compares equal is
         * already present.
         */
        public boolean add(
                final PbEmailAddress name) {

            PbArguments.checkNotNull(name, "name");
            return names
                    .add(name);
        }

        public boolean addAll(
                final PbEmailAddressSet set) {

            PbArguments.checkNotNull(set, "set");
            return names
                    .addAll(set.names);
        }

        public boolean remove(
                final PbEmailAddress name) {

            PbArguments.checkNotNull(name, "name");
            return names
                    .remove(name);
        }

        public boolean removeAll(
                final PbEmailAddressSet set) {

            PbArguments.checkNotNull(set, "set");
            return names
                    .removeAll(set.names);
        }

        /**
         * Keeps only the addresses that the given set also holds, and returns whether anything was
         * removed.
         */
        public boolean retainAll(
                final PbEmailAddressSet set) {

            PbArguments.checkNotNull(set, "set");
            return names
                    .retainAll(set.names);
        }

        public void clear() {
            names.clear();
        }

        /**
         * Throws NoSuchElementException while the builder is empty; the same holds for last().
         */
        public PbEmailAddress first() {
            return names.first();
        }

        public PbEmailAddress last() {
            return names.last();
        }

        /**
         * Iterator over the live TreeSet: removing through it changes the builder, and changing
         * the builder during iteration makes the iterator fail.
         */
        public Iterator<PbEmailAddress> iterator() {
            return names.iterator();
        }

        public PbEmailAddress[] toArray() {
            return names
                    .toArray(new PbEmailAddress[size()]);
        }

        /**
         * Copies the current contents into a new immutable set, or returns the shared empty
         * instance when the builder holds nothing.
         */
        public PbEmailAddressSet build() {
            return PbEmailAddressSet.copyOf(names);
        }

        /**
         * Builds a snapshot first, so each call copies every address.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
