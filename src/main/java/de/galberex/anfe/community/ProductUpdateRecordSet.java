/*
 * Holds an immutable, hash-based set of update records backed by an ImmutableSet, with a Builder
 * whose contents reach copyOfImpl as a HashSet. store writes each record under an index address in
 * iteration order, and restore adds every child store back through a builder, so a round trip
 * keeps which records are present. The base class moves between set and builder through copyOfImpl
 * and copyToBuilderImpl. The builder's copyOfImpl goes through copyOf, so an empty builder yields
 * the shared empty set.
 */
package de.galberex.anfe.community;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.sets.BaseHashSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Immutable set of update records; duplicates collapse by record equality before a bundle checks
 * sub products.
 */
public final class ProductUpdateRecordSet
        extends BaseHashSet<ProductUpdateRecord, ProductUpdateRecordSet.Builder, ProductUpdateRecordSet> {

    /**
     * Shared empty set returned by copyOf and builders whenever there are no elements.
     */
    private static final ProductUpdateRecordSet EMPTY_INSTANCE = new ProductUpdateRecordSet(
        ImmutableSet.<ProductUpdateRecord> of());

    public static ProductUpdateRecordSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static ProductUpdateRecordSet copyOf(final Collection<ProductUpdateRecord> collection) {
        // A null collection is rejected before the emptiness test runs.
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            // Empty input returns the shared instance, so every empty set made through copyOf is
            // the same object.
            return getEmptyInstance();
        }
        // ImmutableSet.copyOf keeps one element per equal group; for example three records where
        // two are equal give a set of size 2.
        return new ProductUpdateRecordSet(ImmutableSet.copyOf(collection));
    }

    public static ProductUpdateRecordSet restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private ProductUpdateRecordSet(final ImmutableSet<ProductUpdateRecord> set) {
        super(set);
    }

    /**
     * Index addresses follow the set's iteration order, so stored positions carry no meaning
     * beyond distinguishing entries.
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        int index = 0;
        for (final ProductUpdateRecord record : set) {
            // The element count goes along with each index, so all entries of one set are
            // addressed against the same size.
            builder.setStore(PbStoreAddress.fromIndex(index++, size()), record.store());
        }
        return builder.build();
    }

    @Override
    public ProductUpdateRecord[] toArray() {
        // The array is sized to exactly size(), so Set.toArray fills it in place.
        return set.toArray(new ProductUpdateRecord[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected ProductUpdateRecordSet copyOfImpl(final ImmutableSet<ProductUpdateRecord> set) {
        // The given set is already immutable, so it is passed straight to the constructor without
        // the empty check in copyOf.
        return new ProductUpdateRecordSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSet<ProductUpdateRecord> set) {
        return new Builder(set);
    }

    public static final class Builder
            extends BaseHashSet.Builder<ProductUpdateRecord, ProductUpdateRecordSet, ProductUpdateRecordSet.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final Set<ProductUpdateRecord> set) {
            return new Builder(set);
        }

        public static Builder copyOf(final Collection<ProductUpdateRecord> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final ProductUpdateRecordSet source) {
            return new Builder(source);
        }

        /**
         * Records equal to one already restored are dropped by the set.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Unlike the list builder, this one is not presized, since equal records may collapse
            // and leave fewer elements than stores.
            final Builder builder = newInstance();
            for (final PbStore entryStore : store.stores()) {
                // An entry equal to an earlier one does not grow the set.
                builder.add(ProductUpdateRecord.restore(entryStore));
            }
            return builder;
        }

        private Builder() {  }

        private Builder(final Set<ProductUpdateRecord> set) {
            super(set);
        }

        private Builder(final Collection<ProductUpdateRecord> collection) {
            super(collection);
        }

        private Builder(final ProductUpdateRecordSet source) {
            super(source);
        }

        @Override
        public ProductUpdateRecord[] toArray() {
            return set.toArray(new ProductUpdateRecord[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected ProductUpdateRecordSet copyOfImpl(final HashSet<ProductUpdateRecord> set) {
            // Routing through copyOf turns an empty builder into the shared empty set.
            return ProductUpdateRecordSet.copyOf(set);
        }

    }

}
