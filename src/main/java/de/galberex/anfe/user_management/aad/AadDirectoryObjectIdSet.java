/*
 * An immutable, sorted set of AadDirectoryObjectId values with a mutable Builder, built on
 * PbBaseTreeSet. Factories send empty input to one shared empty instance and otherwise copy into a
 * Guava ImmutableSortedSet. The Builder's copyOfImpl goes back through copyOf, so built sets
 * follow the same rule. Both classes add case-insensitive membership tests that compare toString
 * forms. A set can be written to a PbStore by index and read back through restore, which parses
 * each stored string.
 */
package de.galberex.anfe.user_management.aad;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class AadDirectoryObjectIdSet extends PbBaseTreeSet<AadDirectoryObjectId, AadDirectoryObjectIdSet.Builder, AadDirectoryObjectIdSet> {

    /**
     * Shared by every factory that receives no elements, so an empty set needs no new allocation.
     */
    private static final AadDirectoryObjectIdSet EMPTY_INSTANCE = new AadDirectoryObjectIdSet(ImmutableSortedSet.of());

    public static AadDirectoryObjectIdSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Guava copyOf sorts the values by natural order and drops duplicates, so passing the same id
     * twice gives a one-element set; a null element makes Guava throw.
     */
    public static AadDirectoryObjectIdSet newInstance(final AadDirectoryObjectId... values) {
        checkNotNull(values, "values");

        if (values.length == 0) {
            return getEmptyInstance();
        }
        return new AadDirectoryObjectIdSet(ImmutableSortedSet.copyOf(values));
    }

    public static AadDirectoryObjectIdSet copyOf(final Collection<AadDirectoryObjectId> collection) {
        checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AadDirectoryObjectIdSet(ImmutableSortedSet.copyOf(collection));
    }

    /**
     * Overload for sorted input: copyOfSorted keeps the source set's comparator instead of sorting
     * again by natural order.
     */
    public static AadDirectoryObjectIdSet copyOf(final SortedSet<AadDirectoryObjectId> collection) {
        checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AadDirectoryObjectIdSet(ImmutableSortedSet.copyOfSorted(collection));
    }

    /**
     * Parsing is left to Builder.restore, so store entries that do not parse are dropped rather
     * than causing a failure.
     */
    public static AadDirectoryObjectIdSet restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private AadDirectoryObjectIdSet(final ImmutableSortedSet<AadDirectoryObjectId> set) {
        super(set);
    }

    /**
     * Linear scan comparing toString forms case-insensitively, so it costs O(n), unlike contains;
     * on an empty set it returns false without touching id.
     */
    public boolean containsIgnoreCase(final AadDirectoryObjectId id) {
        for (AadDirectoryObjectId element : this.set) {
            if (element.toString().equalsIgnoreCase(id.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every element of the argument has a case-insensitive match here; an empty argument
     * gives true.
     */
    public boolean containsAllIgnoreCase(final AadDirectoryObjectIdSet set) {
        checkNotNull(set, "set");

        for (AadDirectoryObjectId id : set) {
            if (!this.containsIgnoreCase(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the elements in the set's iteration order at indices 0 to size-1, passing the size
     * along to each address; restore later reads these values back through store.values().
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (AadDirectoryObjectId id : this.set) {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, this.size()), id);
        }
        return storeBuilder.build();
    }

    @Override
    public AadDirectoryObjectId[] toArray() {
        return this.set.toArray(new AadDirectoryObjectId[this.set.size()]);
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    @Override
    protected AadDirectoryObjectIdSet copyOfImpl(ImmutableSortedSet<AadDirectoryObjectId> set) {
        return new AadDirectoryObjectIdSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedSet<AadDirectoryObjectId> set) {
        return new Builder(set);
    }

    //
    // class Builder
    // -------------
    //

    public static final class Builder extends PbBaseTreeSet.Builder<AadDirectoryObjectId, AadDirectoryObjectIdSet, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<AadDirectoryObjectId> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final SortedSet<AadDirectoryObjectId> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AadDirectoryObjectIdSet set) {
            return new Builder(set);
        }

        /**
         * Reads every stored value as a string and keeps only those that
         * AadDirectoryObjectId.fromString accepts; the others are skipped silently, so a store
         * with no parseable entries gives an empty builder.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            for (String id : store.values()) {
                final PbOptional<AadDirectoryObjectId> roleName = AadDirectoryObjectId.fromString(id);
                if (roleName.isPresent()) {
                    builder.add(roleName.get());
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final Collection<AadDirectoryObjectId> collection) {
            super(collection);
        }

        private Builder(final SortedSet<AadDirectoryObjectId> collection) {
            super(collection);
        }

        private Builder(final AadDirectoryObjectIdSet set) {
            super(set);
        }

        /**
         * Same case-insensitive scan as the set's version, run over the builder's current
         * contents.
         */
        public boolean containsIgnoreCase(final AadDirectoryObjectId id) {
            for (AadDirectoryObjectId element : this.set) {
                if (element.toString().equalsIgnoreCase(id.toString())) {
                    return true;
                }
            }
            return false;
        }

        public boolean containsAllIgnoreCase(final AadDirectoryObjectIdSet set) {
            checkNotNull(set, "set");

            for (AadDirectoryObjectId id : set) {
                if (!this.containsIgnoreCase(id)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Builds a snapshot first, so the stored form matches what build would return at this
         * moment.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public AadDirectoryObjectId[] toArray() {
            return set.toArray(new AadDirectoryObjectId[this.size()]);
        }

        /**
         * The TreeSet argument resolves to the SortedSet overload of copyOf, so an empty builder
         * builds the shared empty instance.
         */
        @Override
        protected AadDirectoryObjectIdSet copyOfImpl(TreeSet<AadDirectoryObjectId> set) {
            return AadDirectoryObjectIdSet.copyOf(set);
        }
    }
}
