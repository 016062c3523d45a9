/*
 * Holds an ordered, unmodifiable list of MonitorCertificateStatus values backed by a Guava
 * ImmutableList, together with a nested Builder that collects them. Statuses come in three ways:
 * converted one by one from a CertificateStatusList, copied from a collection, or read back from a
 * PbStore. The list writes each status as an indexed sub-store, and restore reads those sub-stores
 * back in the order the store yields them. The builder produces its list through copyOf, so an
 * empty builder yields the shared empty instance.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.CertificateStatus;
import de.galberex.anynodemon.status.CertificateStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of certificate statuses, kept in insertion order.
 */
public final class MonitorCertificateStatusList
    extends PbBaseArrayList<MonitorCertificateStatus, MonitorCertificateStatusList.Builder, MonitorCertificateStatusList> {
    // ===========================================================
    // Constants
    // ===========================================================
    private static final MonitorCertificateStatusList EMPTY_INSTANCE = new MonitorCertificateStatusList(ImmutableList.<MonitorCertificateStatus> of());

    // ===========================================================
    // Constructors
    // ===========================================================
    public static MonitorCertificateStatusList getEmptyInstance() {
        // Every call returns the same instance, created once when the class loads.
        return EMPTY_INSTANCE;
    }

    /**
     * Converts each CertificateStatus in the given list into a MonitorCertificateStatus, keeping
     * its order.
     */
    public static MonitorCertificateStatusList newInstance(final CertificateStatusList statusList) {
        // A null statusList fails in the builder's argument check before any conversion happens.
        return MonitorCertificateStatusList.Builder.newInstance(statusList).build();
    }

    public static MonitorCertificateStatusList copyOf(final Collection<MonitorCertificateStatus> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // An empty collection returns the shared empty instance rather than a new list.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // Guava's ImmutableList.copyOf throws NullPointerException on a null element, so the list
        // never holds null.
        return new MonitorCertificateStatusList(ImmutableList.copyOf(collection));
    }

    public static MonitorCertificateStatusList restore(final PbStore store) {
        // The resulting order follows the order of store.stores(), which matches the indexes
        // written by store.
        return MonitorCertificateStatusList.Builder.restore(store).build();
    }

    private MonitorCertificateStatusList(final ImmutableList<MonitorCertificateStatus> list) {
        super(list);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Example: three statuses are written at fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2,
        // 3).
        int index = 0;
        for (final MonitorCertificateStatus status : list) {
            // Each status is stored under an index address sized by the list length, in list
            // order, so restore rebuilds the same order.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
        }
        return storeBuilder.build();
    }

    @Override
    public MonitorCertificateStatus[] toArray() {
        // The array is sized exactly to the list, so List.toArray fills and returns this same
        // array.
        return list.toArray(new MonitorCertificateStatus[size()]);
    }

    @Override
    public String toString() {
        // Builds a full store on each call, so the cost grows with the list size.
        return store().toString();
    }

    @Override
    protected MonitorCertificateStatusList copyOfImpl(final List<MonitorCertificateStatus> list) {
        // Unlike copyOf, this always creates a new instance, even for an empty list.
        return new MonitorCertificateStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<MonitorCertificateStatus> list) {
        return new Builder(list);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public static final class Builder
        extends PbBaseArrayList.Builder<MonitorCertificateStatus, MonitorCertificateStatusList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder newInstance(final CertificateStatusList statusList) {
            // Checked before size() is called, so a null source fails with the argument check.
            PbArguments.checkNotNull(statusList, "statusList");
            // Capacity is sized to the source list, so no growth happens while converting.
            final Builder builder = newInstance(statusList.size());
            for (final CertificateStatus status : statusList) {
                builder.add(MonitorCertificateStatus.newInstance(status));
            }
            return builder;
        }

        public static Builder copyOf(final Collection<MonitorCertificateStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final MonitorCertificateStatusList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            // The capacity is taken from the number of sub-stores, so the builder never grows
            // while restoring.
            PbArguments.checkNotNull(store, "store");
            // Unlike the session count table, a status that fails to restore is not skipped;
            // whatever restore throws stops the whole restore.
            final Builder builder = newInstance(store.stores().size());
            for (final PbStore statusStore : store.stores()) {
                builder.add(MonitorCertificateStatus.restore(statusStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<MonitorCertificateStatus> collection) {
            super(collection);
        }

        private Builder(final MonitorCertificateStatusList source) {
            super(source);
        }

        @Override
        public MonitorCertificateStatus[] toArray() {
            return list.toArray(new MonitorCertificateStatus[size()]);
        }

        public PbStore store() {
            // Builds a fresh list on each call, so the output matches what the built list itself
            // would store.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<MonitorCertificateStatus> list) {
            // Returns a new Builder holding a copy of the given elements.
            return copyOf(list);
        }

        @Override
        protected MonitorCertificateStatusList copyToListImpl(final ArrayList<MonitorCertificateStatus> list) {
            // Goes through copyOf so an empty builder builds the shared empty instance.
            return MonitorCertificateStatusList.copyOf(list);
        }
    }
}
