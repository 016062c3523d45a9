/*
 * Immutable, ordered list of MonitorRequestRouterStatus on top of PbBaseArrayList, with a matching
 * Builder. Lists come from a SipProxyStatusList (each proxy status converted in order), from a
 * collection, or from an array-shaped PbStore whose element stores are restored one by one.
 * store() writes that same array shape back. The base class calls copyOfImpl, copyToBuilderImpl
 * and copyToListImpl to move between list and builder, and both types read the inherited list
 * field.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.SipProxyStatus;
import de.galberex.anynodemon.status.SipProxyStatusList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MonitorRequestRouterStatusList
        extends
        PbBaseArrayList<MonitorRequestRouterStatus,
                MonitorRequestRouterStatusList.Builder,
                MonitorRequestRouterStatusList> {

    /**
     * Shared result for every empty collection passed to copyOf, including collections that arrive
     * through the builder's copyToListImpl.
     */
    private static final MonitorRequestRouterStatusList EMPTY_INSTANCE = new MonitorRequestRouterStatusList(
            ImmutableList.<MonitorRequestRouterStatus>of());

    //**********************************************************************************************
    // Static Methods
    //**********************************************************************************************

    public static MonitorRequestRouterStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static MonitorRequestRouterStatusList copyOf(
            final Collection<MonitorRequestRouterStatus> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // Empty input returns the shared instance. Non-empty input is copied into an
        // ImmutableList, so later changes to the caller's collection do not reach the list.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new MonitorRequestRouterStatusList(ImmutableList.copyOf(collection));
    }

    public static MonitorRequestRouterStatusList newInstance(final SipProxyStatusList statusList) {
        return Builder.newInstance(statusList).build();
    }

    public static MonitorRequestRouterStatusList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    //==============================================================================================
    // Constructors
    //==============================================================================================

    private MonitorRequestRouterStatusList(final ImmutableList<MonitorRequestRouterStatus> monitorRequestRouterStatus) {
        super(monitorRequestRouterStatus);
    }

    //==============================================================================================
    // Methods
    //==============================================================================================

    public MonitorRequestRouterStatusList sortByComment() {
        // Sorts a builder copy by comment using String.compareTo, which is case-sensitive and
        // orders by UTF-16 code unit, so "Beta" comes before "alpha". The original list is not
        // changed.
        return newBuilder()
                .sort((monitorRequestRouterStatus0, monitorRequestRouterStatus1) ->
                        monitorRequestRouterStatus0.getComment().compareTo(monitorRequestRouterStatus1.getComment()))
                .build();
    }

    /**
     * Linear scan that returns the first entry whose record name equals the argument. The
     * PbOptional wrappers are compared with equals, not the names inside them.
     */
    public PbOptional<MonitorRequestRouterStatus> get(final PbOptional<CsObjectRecordName> csObjectRecordName) {
        PbArguments.checkNotNull(csObjectRecordName, "csObjectRecordName");

        for (final MonitorRequestRouterStatus monitorRequestRouterStatus : list) {
            // Entries without a record name are skipped, so they never match, not even an empty
            // argument.
            if (monitorRequestRouterStatus.getObjectRecordName().isPresent()) {
                if (monitorRequestRouterStatus.getObjectRecordName().equals(csObjectRecordName)) {
                    return PbOptional.of(monitorRequestRouterStatus);
                }
            }
        }

        return PbOptional.empty();
    }

    public PbStore store() {
        // Starts an array-shaped store and appends each element's own store in list order;
        // Builder.restore reads them back in that same order.
        final PbStore.Builder builder = PbStore.Builder.newArrayInstance();

        for (final MonitorRequestRouterStatus monitorRequestRouterStatus : list) {
            builder.appendStore(monitorRequestRouterStatus.store());
        }

        return builder.build();
    }

    @Override
    public MonitorRequestRouterStatus[] toArray() {
        // Passing an array of exactly size() lets toArray fill it rather than allocate another.
        return list.toArray(new MonitorRequestRouterStatus[size()]);
    }

    //**********************************************************************************************
    // Object
    //**********************************************************************************************

    @Override
    public String toString() {
        return store().toString();
    }

    //**********************************************************************************************
    // PbBaseArrayList
    //**********************************************************************************************

    @Override
    protected MonitorRequestRouterStatusList copyOfImpl(final List<MonitorRequestRouterStatus> list) {
        // Copies the given list into an ImmutableList. Unlike the static copyOf, it does not
        // substitute the shared empty instance.
        return new MonitorRequestRouterStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<MonitorRequestRouterStatus> list) {
        // Hands the backing list to a new builder, which is where edits such as the sort in
        // sortByComment take place.
        return new Builder(list);
    }

    //**********************************************************************************************
    // Inner Types
    //**********************************************************************************************

    public static final class Builder
            extends
            PbBaseArrayList.Builder<MonitorRequestRouterStatus, MonitorRequestRouterStatusList, Builder> {

        //==============================================================================================
        // Static Methods
        //==============================================================================================

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Preallocates one slot per proxy status and converts each one in the list's iteration
         * order.
         */
        public static Builder newInstance(final SipProxyStatusList statusList) {
            PbArguments.checkNotNull(statusList, "statusList");

            final Builder builder = Builder.newInstance(statusList.size());

            for (final SipProxyStatus sipProxyStatus : statusList) {
                builder.add(MonitorRequestRouterStatus.newInstance(sipProxyStatus));
            }

            return builder;
        }

        public static Builder copyOf(final Collection<MonitorRequestRouterStatus> monitorRequestRouterStatus) {
            return new Builder(monitorRequestRouterStatus);
        }

        public static Builder copyOf(final MonitorRequestRouterStatusList monitorRequestRouterStatusList) {
            return new Builder(monitorRequestRouterStatusList);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Capacity comes from store.length(). Elements come from store.stores(), and each
            // element store is restored as one status, in order.
            final Builder builder = Builder.newInstance(store.length());

            for (final PbStore monitorRequestRouterStatusStore : store.stores()) {
                builder.add(MonitorRequestRouterStatus.restore(monitorRequestRouterStatusStore));
            }

            return builder;
        }

        //==============================================================================================
        // Constructors
        //==============================================================================================

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(
                final Collection<MonitorRequestRouterStatus> monitorRequestRouterStatus) {
            super(monitorRequestRouterStatus);
        }

        private Builder(final MonitorRequestRouterStatusList monitorRequestRouterStatusList) {
            super(monitorRequestRouterStatusList);
        }

        //==============================================================================================
        // Methods
        //==============================================================================================

        @Override
        public MonitorRequestRouterStatus[] toArray() {
            return list.toArray(new MonitorRequestRouterStatus[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        //**********************************************************************************************
        // PbBaseArrayList
        //**********************************************************************************************

        @Override
        protected Builder copyOfImpl(final List<MonitorRequestRouterStatus> list) {
            return Builder.copyOf(list);
        }

        @Override
        protected MonitorRequestRouterStatusList copyToListImpl(final ArrayList<MonitorRequestRouterStatus> list) {
            // Goes through the static copyOf, so building from an empty builder returns the shared
            // empty instance.
            return MonitorRequestRouterStatusList.copyOf(list);
        }

    }

}
