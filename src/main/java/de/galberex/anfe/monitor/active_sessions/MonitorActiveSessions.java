package de.galberex.anfe.monitor.active_sessions;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.DateTime;
import de.galberex.pb.PbNotEmptyStringList;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntryList;

/**
 * List of active sessions.
 */
public class MonitorActiveSessions {

    /**
     * Built with the default timestamp and empty lists; the static field holds one shared
     * instance, which is only safe because the object has no setters.
     */
    private final static MonitorActiveSessions EMPTY_INSTANCE = Builder.newInstance(DateTime.getDefaultInstance()).build();

    /**
     * Get empty instance of this class.
     * @return  default instance
     */
    public static MonitorActiveSessions getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Restore a MonitorActiveSessions object from a store.
     * @param store data store
     * @return  created MonitorActiveSessions object
     * @throws PbRestorationException in case of an invalid store
     */
    public static MonitorActiveSessions restore(final PbStore store) throws PbRestorationException {
        // Fails with PbRestorationException only when lastUpdated is missing or unparsable; absent
        // lists fall back to empty ones.
        return Builder.restore(store).build();
    }

    private final DateTime lastUpdated;
    private final PbNotEmptyStringList nodeList;
    private final PbNotEmptyStringList routeList;
    private final ActiveCallsEntryList activeSessions;

    /**
     * Copies references without checking them; builder setters have already rejected null, so
     * every field here is non-null.
     */
    private MonitorActiveSessions(final Builder builder) {
        checkNotNull(builder, "builder");
        this.lastUpdated = builder.lastUpdated;
        this.nodeList = builder.nodeList;
        this.routeList = builder.routeList;
        this.activeSessions = builder.activeSessions;
    }

    /**
     * Get time of last update.
     * @return  timestamp of last update
     */
    public DateTime getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Get list of nodes.
     * @return  node list
     */
    public PbNotEmptyStringList getNodeList() {
        return nodeList;
    }

    /**
     * Get list of routes.
     * @return  route list
     */
    public PbNotEmptyStringList getRouteList() {
        return routeList;
    }

    /**
     * Get list of active sessions.
     * @return  entry list
     */
    public ActiveCallsEntryList getActiveSessions() {
        return activeSessions;
    }

    /**
     * Serialize this message.
     * @return  data store
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The timestamp is written as text and read back with PbDateTime.fromString, so toString
        // and fromString must stay inverse to each other.
        storeBuilder.setValue(Values.LAST_UPDATED.getAddress(), lastUpdated.toString());
        storeBuilder.setStore(Stores.NODE_LIST.getAddress(), nodeList.store());
        storeBuilder.setStore(Stores.ROUTE_LIST.getAddress(), routeList.store());
        storeBuilder.setStore(Stores.ACTIVE_SESSIONS.getAddress(), activeSessions.store());
        return storeBuilder.build();
    }

    /**
     * Get builder initialized with this objects values.
     * @return  builder instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines all four fields with the usual 31 multiplier, matching the fields compared in
     * equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + lastUpdated.hashCode();
        result = prime * result + nodeList.hashCode();
        result = prime * result + routeList.hashCode();
        result = prime * result + activeSessions.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorActiveSessions)) {
            return false;
        }
        final MonitorActiveSessions other = (MonitorActiveSessions) obj;
        if (!lastUpdated.equals(other.lastUpdated)) {
            return false;
        }
        if (!nodeList.equals(other.nodeList)) {
            return false;
        }
        if (!routeList.equals(other.routeList)) {
            return false;
        }
        if (!activeSessions.equals(other.activeSessions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text form is the serialized store, so two equal objects print the same.
        return store().toString();
    }

    /**
     * Builder to create {@link MonitorActiveSessions} instances.
     */
    public static final class Builder {

        /**
         * Create a new instance of this builder.
         * @param lastUpdated   timestamp for last update
         * @return  builder instance
         */
        public static Builder newInstance(final DateTime lastUpdated) {
            return new Builder(lastUpdated);
        }

        /**
         * Create a copy of an existing Builder object.
         * @param source    source object to be copied
         * @return  builder instance
         */
        public static Builder copyOf(final MonitorActiveSessions source) {
            return new Builder(source);
        }

        /**
         * Restore a builder object from a store.
         * @param store data store
         * @return  created builder object
         * @throws PbRestorationException in case of an invalid store
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            checkNotNull(store, "store");
            // lastUpdated is the only required entry; an unparsable value is treated the same as a
            // missing address.
            final PbOptional<DateTime> lastUpdated = DateTime.fromString(store.getValue(Values.LAST_UPDATED.getAddress()));
            if (!lastUpdated.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.LAST_UPDATED.getAddress());
            }
            // The builder is created only after the timestamp is valid, because its constructor
            // rejects null.
            final Builder builder = Builder.newInstance(lastUpdated.get());
            // Each list entry is optional; when absent, the builder keeps its empty default, so an
            // old or partial store still restores.
            final PbOptional<PbStore> nodeListStore = store.getStore(Stores.NODE_LIST.getAddress());
            if (nodeListStore.isPresent()) {
                builder.setNodeList(PbNotEmptyStringList.restore(nodeListStore.get()));
            }
            final PbOptional<PbStore> routeListStore = store.getStore(Stores.ROUTE_LIST.getAddress());
            if (routeListStore.isPresent()) {
                builder.setRouteList(PbNotEmptyStringList.restore(routeListStore.get()));
            }
            final PbOptional<PbStore> activeSessionsStore = store.getStore(Stores.ACTIVE_SESSIONS.getAddress());
            if (activeSessionsStore.isPresent()) {
                builder.setActiveSessions(ActiveCallsEntryList.restore(activeSessionsStore.get()));
            }
            return builder;
        }

        private DateTime lastUpdated;
        /**
         * Lists default to empty instances, never null, so store, equals and hashCode can
         * dereference them without checks.
         */
        private PbNotEmptyStringList nodeList = PbNotEmptyStringList.getEmptyInstance();
        private PbNotEmptyStringList routeList = PbNotEmptyStringList.getEmptyInstance();
        private ActiveCallsEntryList activeSessions = ActiveCallsEntryList.getEmptyInstance();

        private Builder(final DateTime lastUpdated) {
            setLastUpdated(lastUpdated);
        }

        /**
         * Field references are shared with the source; this relies on the list types not being
         * changed after creation.
         */
        private Builder(final MonitorActiveSessions source) {
            checkNotNull(source, "source");
            this.lastUpdated = source.lastUpdated;
            this.nodeList = source.nodeList;
            this.routeList = source.routeList;
            this.activeSessions = source.activeSessions;
        }

        /**
         * Get timestamp of last update.
         * @return  last update
         */
        public DateTime getLastUpdated() {
            return lastUpdated;
        }

        /**
         * Set timestamp of last update.
         * @param lastUpdated   last update
         * @return  builder instance
         */
        public Builder setLastUpdated(final DateTime lastUpdated) {
            checkNotNull(lastUpdated, "lastUpdated");
            this.lastUpdated = lastUpdated;
            return this;
        }

        /**
         * Get list of node.
         * @return  node list
         */
        public PbNotEmptyStringList getNodeList() {
            return nodeList;
        }

        /**
         * Set list of node.
         * @param nodeList  node list
         * @return  builder instance
         */
        public Builder setNodeList(final PbNotEmptyStringList nodeList) {
            checkNotNull(nodeList, "nodeList");
            this.nodeList = nodeList;
            return this;
        }

        /**
         * Get list of routes.
         * @return  route list
         */
        public PbNotEmptyStringList getRouteList() {
            return routeList;
        }

        /**
         * Set list of routes.
         * @param routeList route list
         * @return  builder instance
         */
        public Builder setRouteList(final PbNotEmptyStringList routeList) {
            checkNotNull(routeList, "routeList");
            this.routeList = routeList;
            return this;
        }

        /**
         * Get list of active sessions.
         * @return  active sessions
         */
        public ActiveCallsEntryList getActiveSessions() {
            return activeSessions;
        }

        /**
         * Set list of active sessions.
         * @param activeSessions    active sessions
         * @return  builder instance
         */
        public Builder setActiveSessions(final ActiveCallsEntryList activeSessions) {
            checkNotNull(activeSessions, "activeSessions");
            this.activeSessions = activeSessions;
            return this;
        }

        /**
         * Build object.
         * @return  built object
         */
        public MonitorActiveSessions build() {
            return new MonitorActiveSessions(this);
        }

        /**
         * Builds a new object on every call just to produce text; has no effect on the builder.
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Scalar entries are kept apart from nested stores because they are written with setValue and
     * read with getValue rather than setStore/getStore.
     */
    private enum Values implements PbStoreField {
        LAST_UPDATED("lastUpdated");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        NODE_LIST("nodeList"),
        ROUTE_LIST("routeList"),
        ACTIVE_SESSIONS("activeSessions");

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
