/*
 * Immutable list of certificate control search data entries built on PbBaseArrayList, with
 * conversion to and from a PbStore and a mutable Builder. store writes each element under an
 * address built from its index and the list size. restore reads the sub-stores back in their
 * iteration order through the Builder, which skips entries that fail to restore. Empty input
 * through copyOf, and builds from the Builder, return one shared empty instance.
 */
package de.galberex.anfe.search;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CertificateControlSearchDataList
        extends PbBaseArrayList<CertificateControlSearchData, CertificateControlSearchDataList.Builder, CertificateControlSearchDataList> {
    /**
     * Shared result for every empty copyOf and every empty build from the Builder.
     */
    private static final CertificateControlSearchDataList EMPTY_INSTANCE =
            new CertificateControlSearchDataList(ImmutableList.of());

    public static CertificateControlSearchDataList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Guava's ImmutableList.copyOf rejects null elements, so a collection containing null throws
     * here.
     */
    public static CertificateControlSearchDataList copyOf(final Collection<CertificateControlSearchData> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if(collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new CertificateControlSearchDataList(ImmutableList.copyOf(collection));
    }

    /**
     * Goes through Builder.restore, so a store with unreadable entries still yields a list of the
     * entries that did restore.
     */
    public static CertificateControlSearchDataList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private CertificateControlSearchDataList(final ImmutableList<CertificateControlSearchData> list) {
        super(list);
    }

    /**
     * Example: a list of three elements writes them at PbStoreAddress.fromIndex(0, 3),
     * fromIndex(1, 3) and fromIndex(2, 3), in list order.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for(CertificateControlSearchData address : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), address.store());
        }
        return storeBuilder.build();
    }

    @Override
    public CertificateControlSearchData[] toArray() { return list.toArray(new CertificateControlSearchData[size()]); }

    /**
     * The text form is the store's text form, so it shows the same indexed layout that store
     * writes.
     */
    @Override
    public String toString() { return store().toString(); }

    @Override
    protected CertificateControlSearchDataList copyOfImpl(final List<CertificateControlSearchData> list) {
        return new CertificateControlSearchDataList(ImmutableList.copyOf(list));
    }

    @Override
    protected CertificateControlSearchDataList.Builder copyToBuilderImpl(final ImmutableList<CertificateControlSearchData> list) {
        return new CertificateControlSearchDataList.Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<CertificateControlSearchData, CertificateControlSearchDataList, Builder> {
        public static CertificateControlSearchDataList.Builder newInstance() {
            return new CertificateControlSearchDataList.Builder();
        }

        public static CertificateControlSearchDataList.Builder newInstance(final int initialCapacity) {
            return new CertificateControlSearchDataList.Builder(initialCapacity);
        }

        public static CertificateControlSearchDataList.Builder copyOf(
                final Collection<CertificateControlSearchData> collection) {
            return new CertificateControlSearchDataList.Builder(collection);
        }

        public static CertificateControlSearchDataList.Builder copyOf(final CertificateControlSearchDataList source) {
            return new CertificateControlSearchDataList.Builder(source);
        }

        public static CertificateControlSearchDataList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Capacity is sized to the number of sub-stores, which is an upper bound because
            // failed entries are skipped.
            final CertificateControlSearchDataList.Builder builder = newInstance(store.stores().size());
            // Entries are appended in the order stores() returns them, and their addresses are not
            // read. Example: three sub-stores where the second fails to restore give a two-element
            // builder, with no error reported.
            for(PbStore addressStore : store.stores()) {
                try {
                    builder.add(CertificateControlSearchData.restore(addressStore));
                }
                catch(PbRestorationException e) {
                    // Entries that cannot be restored are skipped
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<CertificateControlSearchData> collection) {
            super(collection);
        }

        private Builder(final CertificateControlSearchDataList source) {
            super(source);
        }

        @Override
        public CertificateControlSearchData[] toArray() { return list.toArray(new CertificateControlSearchData[size()]); }

        /**
         * Builds an immutable list first, so the stored form matches what build() would produce.
         */
        public PbStore store() { return build().store(); }

        @Override
        protected CertificateControlSearchDataList.Builder copyOfImpl(final List<CertificateControlSearchData> list) {
            // Delegates to the collection copy, so the result is a new builder independent of the
            // given list.
            return copyOf(list);
        }

        @Override
        protected CertificateControlSearchDataList copyToListImpl(final ArrayList<CertificateControlSearchData> list) {
            // Going through the list's copyOf means an empty builder builds the shared empty
            // instance.
            return CertificateControlSearchDataList.copyOf(list);
        }
    }
}
