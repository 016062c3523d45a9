/*
 * Holds an ordered, immutable sequence of bundles backed by an ImmutableList, with a Builder that
 * collects bundles and builds a list from them. Writing goes through store, which saves each
 * bundle under an index address, and reading goes through restore, which fills a builder presized
 * to the number of child stores and then builds it. The base class moves between list and builder
 * through copyOfImpl and copyToBuilderImpl. The builder's copyToListImpl routes through copyOf, so
 * a builder with no elements builds the shared empty list.
 */
package de.galberex.anfe.community;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Ordered, immutable list of bundles; entries keep their index when stored and restored.
 */
public final class ProductUpdateRecordBundleList
        extends PbBaseArrayList<ProductUpdateRecordBundle, ProductUpdateRecordBundleList.Builder, ProductUpdateRecordBundleList> {

    /**
     * Shared empty list returned by copyOf and builders whenever there are no elements.
     */
    private static final ProductUpdateRecordBundleList EMPTY_INSTANCE = new ProductUpdateRecordBundleList(
        ImmutableList.<ProductUpdateRecordBundle> of());

    public static ProductUpdateRecordBundleList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * The collection is copied, so later changes to it do not reach the list.
     */
    public static ProductUpdateRecordBundleList copyOf(final Collection<ProductUpdateRecordBundle> collection) {
        // The null check comes before the emptiness test, so a null collection is rejected instead
        // of being treated as empty.
        PbArguments.checkNotNull(collection, "collection");
        // Every empty input maps to the one shared instance, so empty lists built through copyOf
        // are the same object.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new ProductUpdateRecordBundleList(ImmutableList.copyOf(collection));
    }

    public static ProductUpdateRecordBundleList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private ProductUpdateRecordBundleList(final ImmutableList<ProductUpdateRecordBundle> list) {
        super(list);
    }

    /**
     * Each bundle goes under an index address; size is passed along with the index, which lets the
     * address form depend on the element count.
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        int index = 0;
        for (final ProductUpdateRecordBundle bundle : list) {
            // The post-increment gives the first bundle index 0; for example three bundles go to
            // indexes 0, 1 and 2, each with size 3.
            builder.setStore(PbStoreAddress.fromIndex(index++, size()), bundle.store());
        }
        return builder.build();
    }

    @Override
    public ProductUpdateRecordBundle[] toArray() {
        // The array is sized to exactly size(), so List.toArray fills it rather than allocating a
        // second array.
        return list.toArray(new ProductUpdateRecordBundle[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected ProductUpdateRecordBundleList copyOfImpl(final List<ProductUpdateRecordBundle> list) {
        // This builds a new instance directly, without the empty-instance check that copyOf
        // applies.
        return new ProductUpdateRecordBundleList(ImmutableList.copyOf(list));
    }
    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<ProductUpdateRecordBundle> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<ProductUpdateRecordBundle, ProductUpdateRecordBundleList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<ProductUpdateRecordBundle> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final ProductUpdateRecordBundleList source) {
            return new Builder(source);
        }

        /**
         * Entries are added in the order the store yields them, and capacity is presized to their
         * count.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The capacity equals the number of child stores, which is also the number of bundles
            // added below.
            final Builder builder = newInstance(store.stores().size());
            for (final PbStore entryStore : store.stores()) {
                // Each child store is read back as a bundle from its records alone, so its derived
                // fields are recomputed here.
                builder.add(ProductUpdateRecordBundle.restore(entryStore));
            }
            return builder;
        }

        private Builder() { }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<ProductUpdateRecordBundle> collection) {
            super(collection);
        }

        private Builder(final ProductUpdateRecordBundleList source) {
            super(source);
        }

        @Override
        public ProductUpdateRecordBundle[] toArray() {
            return list.toArray(new ProductUpdateRecordBundle[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<ProductUpdateRecordBundle> list) {
            return copyOf(list);
        }

        @Override
        protected ProductUpdateRecordBundleList copyToListImpl(final ArrayList<ProductUpdateRecordBundle> list) {
            // Going through copyOf makes an empty builder yield the shared empty list.
            return ProductUpdateRecordBundleList.copyOf(list);
        }

    }

}
