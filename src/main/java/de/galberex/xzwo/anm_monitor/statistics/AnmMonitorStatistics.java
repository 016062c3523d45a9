/*
 * Holds one immutable statistics snapshot and converts it to and from a PbStore. Builder gathers
 * the six values, starting from empty optionals and default or empty sections, and checks every
 * setter argument for null. build copies those references into the final fields of a new instance.
 * store writes present scalars and all three sections under fixed addresses, and Builder.restore
 * reads the same addresses back into a fresh builder. Equality, hashing and toString all cover the
 * same six fields, and the hash is cached after its first computation.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

/**
 * Immutable statistics snapshot: an optional time range and removed-session count plus global,
 * per-node and per-route sections that always hold a value.
 */
public final class AnmMonitorStatistics {

    /**
     * Shared instance with all optionals empty and the three sections set to their default or
     * empty instances.
     */
    private static final AnmMonitorStatistics DEFAULT_INSTANCE = new AnmMonitorStatistics(Builder.newInstance());

    /**
     * Returns the same shared object on every call; it equals Builder.newInstance().build()
     * because both come from the same builder defaults.
     */
    public static AnmMonitorStatistics getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing entries fall back to builder defaults instead of failing, so the only argument
     * rejection here is the null check on store inside Builder.restore.
     */
    public static AnmMonitorStatistics restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The address strings are the keys that store writes and restore reads. Renaming one means
     * stores written under the old name no longer restore that value.
     */
    private static enum Values implements PbStoreField {
        DATE_TIME_FROM("dateTimeFrom"),
        DATE_TIME_UNTIL("dateTimeUntil"),
        SESSIONS_REMOVED("sessionsRemoved");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys for the nested section stores; NODE is used both when writing the nodes section and
     * when restoring it, so the two sides stay matched.
     */
    private static enum Stores implements PbStoreField {
        GLOBAL("global"),
        NODE("node"),
        ROUTE("route");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Mutable collector for the snapshot's values; every setter returns this so calls can be
     * chained, and each setter rejects a null argument.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnmMonitorStatistics source) {
            return new Builder(source);
        }

        /**
         * Every entry is optional; anything missing keeps the builder default, so an empty store
         * restores to a value equal to the default instance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Starting from newInstance means any entry skipped below keeps its default, not null.
            final Builder builder = newInstance();
            // Date-times are kept as strings in the store and converted here; store writes them
            // back through AnmMonitorDateTimeUtils.toString, so both sides must use matching
            // formats.
            final PbOptional<DateTime> from = AnmMonitorDateTimeUtils
                    .fromString(store.getValue(Values.DATE_TIME_FROM.getAddress()));
            if (from.isPresent()) {
                // The optional overload is used because from is already a PbOptional; the DateTime
                // overload would wrap it a second time.
                builder.setFrom(from);
            }
            final PbOptional<DateTime> until = AnmMonitorDateTimeUtils
                    .fromString(store.getValue(Values.DATE_TIME_UNTIL.getAddress()));
            if (until.isPresent()) {
                builder.setUntil(until);
            }
            // The stored int is turned into an unsigned value; when fromInt yields empty, the
            // count stays absent.
            final PbOptional<PbIntUnsigned> sessionsRemoved = PbIntUnsigned
                    .fromInt(store.getValueInt(Values.SESSIONS_REMOVED.getAddress()));
            if (sessionsRemoved.isPresent()) {
                builder.setSessionsRemoved(sessionsRemoved);
            }
            // Each section is rebuilt by its own restore from the nested store. For example, a
            // store holding only "global" yields the restored global section plus empty node and
            // route maps.
            final PbOptional<PbStore> globalStore = store.getStore(Stores.GLOBAL.getAddress());
            if (globalStore.isPresent()) {
                builder.setGlobal(AnmMonitorStatisticsGlobal.restore(globalStore.get()));
            }
            final PbOptional<PbStore> nodesStore = store.getStore(Stores.NODE.getAddress());
            if (nodesStore.isPresent()) {
                builder.setNodes(AnmMonitorStatisticsNodeMap.restore(nodesStore.get()));
            }
            final PbOptional<PbStore> routesStore = store.getStore(Stores.ROUTE.getAddress());
            if (routesStore.isPresent()) {
                builder.setRoutes(AnmMonitorStatisticsRouteMap.restore(routesStore.get()));
            }
            return builder;
        }

        /**
         * None of these is ever null: the constructors set every one of them, and each setter
         * checks its argument before assigning it.
         */
        private PbOptional<DateTime> from;
        private PbOptional<DateTime> until;
        private PbOptional<PbIntUnsigned> sessionsRemoved;
        private AnmMonitorStatisticsGlobal global;
        private AnmMonitorStatisticsNodeMap nodes;
        private AnmMonitorStatisticsRouteMap routes;

        /**
         * Optionals start empty, and the sections start as shared default instances rather than
         * null, so every getter returns a usable object.
         */
        private Builder() {
            from = PbOptional.empty();
            until = PbOptional.empty();
            sessionsRemoved = PbOptional.empty();
            global = AnmMonitorStatisticsGlobal.getDefaultInstance();
            nodes = AnmMonitorStatisticsNodeMap.getEmptyInstance();
            routes = AnmMonitorStatisticsRouteMap.getEmptyInstance();
        }

        /**
         * Copies references only; this is enough while the section types are immutable.
         */
        private Builder(final AnmMonitorStatistics source) {
            PbArguments.checkNotNull(source, "source");
            this.from = source.from;
            this.until = source.until;
            this.sessionsRemoved = source.sessionsRemoved;
            this.global = source.global;
            this.nodes = source.nodes;
            this.routes = source.routes;
        }

        public PbOptional<DateTime> getFrom() {
            return from;
        }

        public Builder setFrom(final PbOptional<DateTime> from) {
            PbArguments.checkNotNull(from, "from");
            this.from = from;
            return this;
        }

        /**
         * Always yields a present value; to clear the start time, call the optional overload with
         * PbOptional.empty().
         */
        public Builder setFrom(final DateTime from) {
            return setFrom(PbOptional.of(from));
        }

        public PbOptional<DateTime> getUntil() {
            return until;
        }

        public Builder setUntil(final PbOptional<DateTime> until) {
            PbArguments.checkNotNull(until, "until");
            this.until = until;
            return this;
        }

        /**
         * Like setFrom, this always sets a present value; clearing needs the optional overload.
         */
        public Builder setUntil(final DateTime until) {
            return setUntil(PbOptional.of(until));
        }

        public PbOptional<PbIntUnsigned> getSessionsRemoved() {
            return sessionsRemoved;
        }

        public Builder setSessionsRemoved(final PbOptional<PbIntUnsigned> sessionsRemoved) {
            PbArguments.checkNotNull(sessionsRemoved, "sessionsRemoved");
            this.sessionsRemoved = sessionsRemoved;
            return this;
        }

        /**
         * Wraps the unsigned count as present; passing PbOptional.empty() to the optional overload
         * removes it again.
         */
        public Builder setSessionsRemoved(final PbIntUnsigned sessionsRemoved) {
            return setSessionsRemoved(PbOptional.of(sessionsRemoved));
        }

        /**
         * Convenience overload; whether negative input is rejected is decided by
         * PbIntUnsigned.valueOf.
         */
        public Builder setSessionsRemoved(final int sessionsRemoved) {
            return setSessionsRemoved(PbIntUnsigned.valueOf(sessionsRemoved));
        }

        public AnmMonitorStatisticsGlobal getGlobal() {
            return global;
        }

        /**
         * Replaces the whole global section; there is no way to set it back to null, only to
         * another instance such as the default.
         */
        public Builder setGlobal(final AnmMonitorStatisticsGlobal global) {
            PbArguments.checkNotNull(global, "global");
            this.global = global;
            return this;
        }

        public AnmMonitorStatisticsNodeMap getNode() {
            return nodes;
        }

        public Builder setNodes(final AnmMonitorStatisticsNodeMap nodes) {
            PbArguments.checkNotNull(nodes, "nodes");
            this.nodes = nodes;
            return this;
        }

        public AnmMonitorStatisticsRouteMap getRoutes() {
            return routes;
        }

        public Builder setRoutes(final AnmMonitorStatisticsRouteMap routes) {
            PbArguments.checkNotNull(routes, "routes");
            this.routes = routes;
            return this;
        }

        /**
         * The new instance takes the builder's current references. Later setter calls replace the
         * builder's references and leave an already built instance unchanged.
         */
        public AnmMonitorStatistics build() {
            return new AnmMonitorStatistics(this);
        }

        /**
         * Shortcut for build().store(); it allocates an intermediate instance on each call.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builder equality and hashing go through build(), so they follow the current field values
         * and build a fresh instance on each call.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            // Builders compare only with builders, so a Builder is never equal to an
            // AnmMonitorStatistics, even when the fields match.
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<DateTime> from;
    private final PbOptional<DateTime> until;
    private final PbOptional<PbIntUnsigned> sessionsRemoved;
    private final AnmMonitorStatisticsGlobal global;
    private final AnmMonitorStatisticsNodeMap nodes;
    private final AnmMonitorStatisticsRouteMap routes;
    // cached hash code, 0 until first computed
    private int hash;

    /**
     * Fields are copied without further checks because the builder already guarantees that none is
     * null.
     */
    private AnmMonitorStatistics(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.from = builder.from;
        this.until = builder.until;
        this.sessionsRemoved = builder.sessionsRemoved;
        this.global = builder.global;
        this.nodes = builder.nodes;
        this.routes = builder.routes;
    }

    public PbOptional<DateTime> getFrom() {
        return from;
    }

    public PbOptional<DateTime> getUntil() {
        return until;
    }

    public PbOptional<PbIntUnsigned> getSessionsRemoved() {
        return sessionsRemoved;
    }

    public AnmMonitorStatisticsGlobal getGlobal() {
        return global;
    }

    public AnmMonitorStatisticsNodeMap getNodes() {
        return nodes;
    }

    public AnmMonitorStatisticsRouteMap getRoutes() {
        return routes;
    }

    /**
     * Optional values are written only when present, while the three sections are always written,
     * even when empty, so a restored store always finds them.
     */
    public PbStore store() {
        // For the default instance, only the global, node and route stores are written, with no
        // date or count entries.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (from.isPresent()) {
            storeBuilder.setValue(Values.DATE_TIME_FROM.getAddress(), AnmMonitorDateTimeUtils.toString(from.get()));
        }
        if (until.isPresent()) {
            storeBuilder.setValue(Values.DATE_TIME_UNTIL.getAddress(), AnmMonitorDateTimeUtils.toString(until.get()));
        }
        if (sessionsRemoved.isPresent()) {
            // Written as a plain int; restore reverses this with PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.SESSIONS_REMOVED.getAddress(), sessionsRemoved.get().intValue());
        }
        // Sections are written through their own store methods and nested under their addresses,
        // mirroring the getStore calls in Builder.restore.
        storeBuilder.setStore(Stores.GLOBAL.getAddress(), global.store());
        storeBuilder.setStore(Stores.NODE.getAddress(), nodes.store());
        storeBuilder.setStore(Stores.ROUTE.getAddress(), routes.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero marks "not computed"; a true hash of 0 just means recomputing each time.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each field hash is folded in as 31 times the running result plus that hash. With
            // from and until both hashing to 0, the result is 31 after from and 961 after until,
            // so field order changes the value.
            result = prime * result + from.hashCode();
            result = prime * result + until.hashCode();
            result = prime * result + sessionsRemoved.hashCode();
            result = prime * result + global.hashCode();
            result = prime * result + nodes.hashCode();
            result = prime * result + routes.hashCode();
            // Only a non-zero result actually saves work on later calls, because a cached 0 is
            // taken as not yet computed.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorStatistics)) {
            return false;
        }
        final AnmMonitorStatistics other = (AnmMonitorStatistics) obj;
        // Two computed hashes that differ prove inequality without comparing fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Fields are compared in the same set as hashCode uses, so equal objects always produce
        // equal hashes.
        if (!from.equals(other.from)) {
            return false;
        }
        if (!until.equals(other.until)) {
            return false;
        }
        if (!sessionsRemoved.equals(other.sessionsRemoved)) {
            return false;
        }
        if (!global.equals(other.global)) {
            return false;
        }
        if (!nodes.equals(other.nodes)) {
            return false;
        }
        if (!routes.equals(other.routes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the store form, so absent optionals do not appear at all, while the three
        // sections always appear, even when empty.
        return store().toString();
    }
}
