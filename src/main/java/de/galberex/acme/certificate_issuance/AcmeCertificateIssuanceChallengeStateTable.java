/*
 * Keeps AcmeCertificateIssuanceChallengeState records in an immutable map sorted by IRI and moves
 * them to and from a PbStore. The nested Builder gathers records keyed by the IRI each record
 * reports, and its copyToTableImpl turns a TreeMap of records into the table, reusing one empty
 * instance when there are none. Storing lists the records as indexed sub-stores in key order;
 * restoring reads every sub-store and leaves out any record whose restore throws
 * PbRestorationException.
 */
package de.galberex.acme.certificate_issuance;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.iri.Iri;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AcmeCertificateIssuanceChallengeStateTable extends PbBaseTreeTable<Iri, AcmeCertificateIssuanceChallengeState, AcmeCertificateIssuanceChallengeStateTable.Builder, AcmeCertificateIssuanceChallengeStateTable> implements Storable {

    /**
     * The non-throwing factory fits here because Builder.restore catches each record's
     * PbRestorationException.
     */
    public static final PbRestoreFactory <AcmeCertificateIssuanceChallengeStateTable> RESTORE_FACTORY = (store, options) -> restore(store, options);

    /**
     * Returned by getEmptyInstance and by copyToTableImpl for an empty map.
     */
    private static final AcmeCertificateIssuanceChallengeStateTable EMPTY_INSTANCE = new AcmeCertificateIssuanceChallengeStateTable(ImmutableSortedMap.of());

    public static AcmeCertificateIssuanceChallengeStateTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AcmeCertificateIssuanceChallengeStateTable copyOf(final Collection<AcmeCertificateIssuanceChallengeState> collection) {
        return Builder.copyOf(collection).build();
    }

    public static AcmeCertificateIssuanceChallengeStateTable restore(final PbStore store, final PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private AcmeCertificateIssuanceChallengeStateTable(final ImmutableSortedMap<Iri, AcmeCertificateIssuanceChallengeState> table) {
        super(table);
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        // Unlike the record's own store, this checks options up front before anything is written.
        PbArguments.checkNotNull(options, "options");
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        // Sub-stores are numbered from 0 in ascending IRI order, each address built from that
        // index together with the total count, so with two records the addresses come from (0, 2)
        // and (1, 2).
        for (final AcmeCertificateIssuanceChallengeState record : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AcmeCertificateIssuanceChallengeStateTable copyOfImpl(final ImmutableSortedMap<Iri, AcmeCertificateIssuanceChallengeState> table) {
        return new AcmeCertificateIssuanceChallengeStateTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<Iri, AcmeCertificateIssuanceChallengeState> table) {
        return new Builder(table);
    }

    public static final class Builder extends PbBaseTreeTable.Builder<Iri, AcmeCertificateIssuanceChallengeState, AcmeCertificateIssuanceChallengeStateTable, Builder> implements Storable {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<AcmeCertificateIssuanceChallengeState> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AcmeCertificateIssuanceChallengeStateTable table) {
            return new Builder(table);
        }

        /**
         * Creates an empty builder and adds the record from each sub-store that restores; options
         * are handed to every record's restore without a check here.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (final PbStore subStore : store.stores()) {
                // Skip incompatible records
                final AcmeCertificateIssuanceChallengeState state;
                try {
                    state = AcmeCertificateIssuanceChallengeState.restore(subStore, options);
                } catch (final PbRestorationException e) {
                    // Dropping only the failed record keeps the others, so the restored table can
                    // be smaller than the number of sub-stores.
                    continue;
                }
                builder.add(state);
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<AcmeCertificateIssuanceChallengeState> collection) {
            super(collection);
        }

        private Builder(final AcmeCertificateIssuanceChallengeStateTable table) {
            super(table);
        }

        private Builder(final ImmutableSortedMap<Iri, AcmeCertificateIssuanceChallengeState> table) {
            super(table);
        }

        /**
         * Serializes by building a table first, so the output matches what build would return at
         * that moment.
         */
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        protected Iri extractKey(final AcmeCertificateIssuanceChallengeState value) {
            // Null records are rejected; otherwise the record's IRI is used as its key.
            PbArguments.checkNotNull(value, "value");
            return value.getIri();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<Iri, AcmeCertificateIssuanceChallengeState> table) {
            // The sorted input is copied into an immutable map before wrapping, so later changes
            // to the caller's map do not reach the new builder.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected AcmeCertificateIssuanceChallengeStateTable copyToTableImpl(final TreeMap<Iri, AcmeCertificateIssuanceChallengeState> table) {
            PbArguments.checkNotNull(table, "table");
            if (table.isEmpty()) {
                return getEmptyInstance();
            }
            // Non-empty maps are copied into an immutable sorted map, so the table stays
            // unaffected if the given TreeMap is changed afterwards.
            return new AcmeCertificateIssuanceChallengeStateTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
