/*
 * Builds and holds an immutable table of CertificateControlsSearchData sorted by the record name
 * each entry returns from getObject, and turns it to and from a PbStore. Tables are made through
 * the nested Builder: copyOf and restore fill a builder, and build ends in copyToTableImpl, which
 * hands back the shared empty instance when nothing was added. store writes the entries in key
 * order under index-based addresses, and restore reads sub-stores back, skipping any that fail to
 * restore.
 */
package de.galberex.anfe.search;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A sorted table of {@link CertificateControlsSearchData}, keyed by their object record names.
 */
public final class CertificateControlsSearchDataTable extends
    PbBaseTreeTable<CsObjectRecordName, CertificateControlsSearchData, CertificateControlsSearchDataTable.Builder, CertificateControlsSearchDataTable> {
    /**
     * Shared empty table; copyToTableImpl returns it for every empty build instead of allocating a
     * new table.
     */
    private static final CertificateControlsSearchDataTable EMPTY_INSTANCE = new CertificateControlsSearchDataTable(
        ImmutableSortedMap.<CsObjectRecordName, CertificateControlsSearchData> of());


    public static CertificateControlsSearchDataTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }


    public static CertificateControlsSearchDataTable copyOf(Collection<CertificateControlsSearchData> cachedCertificateInfosCollection) {
        return Builder.copyOf(cachedCertificateInfosCollection).build();
    }


    public static CertificateControlsSearchDataTable restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    private CertificateControlsSearchDataTable(
        final ImmutableSortedMap<CsObjectRecordName, CertificateControlsSearchData> table) {
        super(table);

    }


    /**
     * Walks the values in key order and gives the n-th one the address built from index n and the
     * table size, so a table of three entries is written at indices 0, 1 and 2, each paired with
     * size 3.
     */
    public PbStore store() {
        PbStore.Builder builder = PbStore.Builder.newInstance();
        int index = 0;
        for (CertificateControlsSearchData value : table.values()) {
            builder.setStore(PbStoreAddress.fromIndex(index++, table.size()), value.store());
        }
        return builder.build();


    }


    @Override
    public String toString() {
        // Renders the stored form, so the text follows whatever store writes.
        return store().toString();
    }


    @Override
    protected CertificateControlsSearchDataTable copyOfImpl(
        final ImmutableSortedMap<CsObjectRecordName, CertificateControlsSearchData> table) {
        return new CertificateControlsSearchDataTable(table);
    }


    @Override
    protected Builder copyToBuilderImpl(
        final ImmutableSortedMap<CsObjectRecordName, CertificateControlsSearchData> table) {
        return new Builder(table);
    }

    public static final class Builder extends
        PbBaseTreeTable.Builder<CsObjectRecordName, CertificateControlsSearchData, CertificateControlsSearchDataTable, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }


        public static Builder copyOf(Collection<CertificateControlsSearchData> cachedCertificateInfosCollection) {
            return new Builder(cachedCertificateInfosCollection);
        }


        public static Builder copyOf(CertificateControlsSearchDataTable value) {
            return new Builder(value);
        }


        /**
         * Restores tolerantly: a sub-store whose restore throws PbRestorationException is dropped
         * and the rest still go in, so a store with one bad entry out of five yields a builder
         * holding four. Only a null store is rejected outright.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            for (PbStore subStore : store.stores()) {
                CertificateControlsSearchData result;
                try {
                    result = CertificateControlsSearchData.restore(subStore);
                } catch (PbRestorationException e) {
                    continue;
                }

                builder.add(result);

            }
            return builder;

        }


        private Builder() {
            super();
        }


        private Builder(Collection<CertificateControlsSearchData> cachedCertificateInfosCollection) {
            super(cachedCertificateInfosCollection);
        }


        private Builder(CertificateControlsSearchDataTable cachedCertificateControlsResultTable) {
            super(cachedCertificateControlsResultTable);
        }


        private Builder(
            ImmutableSortedMap<CsObjectRecordName, CertificateControlsSearchData> cachedCertificateInfosTable) {
            super(cachedCertificateInfosTable);
        }


        /**
         * Supplies the key under which the base builder files each added value: the value's
         * getObject result; null values are rejected here.
         */
        @Override
        protected CsObjectRecordName extractKey(CertificateControlsSearchData value) {
            PbArguments.checkNotNull(value, "value");
            return value.getObject();
        }


        /**
         * Copies the given sorted map into an immutable one, keeping its order, before wrapping it
         * in a new builder.
         */
        @Override
        protected Builder copyOfImpl(SortedMap<CsObjectRecordName, CertificateControlsSearchData> table) {
            return new Builder(ImmutableSortedMap.<CsObjectRecordName, CertificateControlsSearchData> copyOfSorted(table));
        }


        /**
         * An empty map gives the shared EMPTY_INSTANCE; otherwise the builder's TreeMap is copied
         * into an immutable sorted map, so later changes to the builder do not reach the built
         * table.
         */
        @Override
        protected CertificateControlsSearchDataTable copyToTableImpl(
            final TreeMap<CsObjectRecordName, CertificateControlsSearchData> table) {
            PbArguments.checkNotNull(table, "table");
            if (table.isEmpty()) {
                return getEmptyInstance();
            }
            return new CertificateControlsSearchDataTable(ImmutableSortedMap.copyOfSorted(table));
        }


    }
}
