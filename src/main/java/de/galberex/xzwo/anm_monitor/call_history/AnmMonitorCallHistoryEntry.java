/*
 * Holds one call-history record: a required session, optional master, slave and incoming calls,
 * and a list of outgoing calls, fixed once built through its Builder. Restoring reads a PbStore by
 * field address; the session must be there, while an optional call that fails to restore is left
 * out. store() writes to the same addresses that restore reads. The "significant" getters prefer
 * the master over the incoming call and the slave over the first outgoing call, and the route is
 * derived from those two. Equality and the lazily cached hash cover all five parts.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.util.Iterator;

public final class AnmMonitorCallHistoryEntry {
    private final AnmMonitorCallHistorySession session;
    private final PbOptional<AnmMonitorCallHistoryCall> master;
    private final PbOptional<AnmMonitorCallHistoryCall> slave;
    private final PbOptional<AnmMonitorCallHistoryCall> incoming;
    private final AnmMonitorCallHistoryCallList outgoings;
    /**
     * Lazily cached result of hashCode; 0 means not computed yet, so an entry whose real hash is 0
     * recomputes it on every call.
     */
    private int hash;

    /**
     * Delegates to Builder.restore, so a missing or unrestorable session throws, while optional
     * calls that fail to restore are left out without an error.
     */
    public static AnmMonitorCallHistoryEntry restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Only the Builder calls this; its setters have already rejected nulls, so none of the five
     * parts is ever null.
     */
    private AnmMonitorCallHistoryEntry(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.session = builder.session;
        this.master = builder.master;
        this.slave = builder.slave;
        this.incoming = builder.incoming;
        this.outgoings = builder.outgoings;
    }

    public AnmMonitorCallHistorySession getSession() {
        return this.session;
    }

    public PbOptional<AnmMonitorCallHistoryCall> getMaster() {
        return this.master;
    }

    public PbOptional<AnmMonitorCallHistoryCall> getSlave() {
        return this.slave;
    }

    public PbOptional<AnmMonitorCallHistoryCall> getIncoming() {
        return this.incoming;
    }

    public AnmMonitorCallHistoryCallList getOutgoings() {
        return this.outgoings;
    }

    /**
     * Result is empty only when both the master and the incoming call are empty.
     */
    public PbOptional<AnmMonitorCallHistoryCall> getSignificantIncoming() {
        PbOptional<AnmMonitorCallHistoryCall> significantIncoming = this.getMaster();
        if (!significantIncoming.isPresent()) {
            significantIncoming = this.getIncoming();
        }

        return significantIncoming;
    }

    /**
     * Falls back to the first outgoing call in list order, so the result is empty only when there
     * is no slave and the outgoing list is empty.
     */
    public PbOptional<AnmMonitorCallHistoryCall> getSignificantOutgoing() {
        PbOptional<AnmMonitorCallHistoryCall> significantOutgoing = this.getSlave();
        if (!significantOutgoing.isPresent()) {
            final Iterator<AnmMonitorCallHistoryCall> outgoingCallIterator = this.getOutgoings().iterator();
            if (outgoingCallIterator.hasNext()) {
                significantOutgoing = PbOptional.of(outgoingCallIterator.next());
            }
        }

        return significantOutgoing;
    }

    /**
     * Example: incoming route X and an outgoing call without a route gives X; an outgoing route Y
     * gives Y; with neither call present the result stays empty.
     */
    public PbOptional<PbNotEmptyString> getSignificantRoute() {
        PbOptional<PbNotEmptyString> significantRoute = PbOptional.empty();
        final PbOptional<AnmMonitorCallHistoryCall> significantIncoming = this.getSignificantIncoming();
        final PbOptional<AnmMonitorCallHistoryCall> significantOutgoing = this.getSignificantOutgoing();

        if (significantIncoming.isPresent())
            significantRoute = significantIncoming.get().getRoute();

        // an outgoing route takes precedence over the incoming one
        if (significantOutgoing.isPresent() && significantOutgoing.get().getRoute().isPresent())
            significantRoute = significantOutgoing.get().getRoute();

        return significantRoute;
    }

    /**
     * The session is always written, and each optional call only when present, so restore finds no
     * address for an absent part and keeps its empty default.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.SESSION.getAddress(), session.store());

        if (master.isPresent())
            storeBuilder.setStore(Stores.MASTER.getAddress(), master.get().store());

        if (slave.isPresent())
            storeBuilder.setStore(Stores.SLAVE.getAddress(), slave.get().store());

        if (incoming.isPresent())
            storeBuilder.setStore(Stores.INCOMING.getAddress(), incoming.get().store());

        // Example with three outgoing calls: the first goes to the plain address, the second and
        // third to that address text followed by fromIndex(1, 3) and fromIndex(2, 3); restore
        // matches all of them by prefix.
        if (!outgoings.isEmpty()) {
            int index = 0;
            for (final AnmMonitorCallHistoryCall outgoing : outgoings) {
                // the first outgoing call uses the plain address, the others get an index suffix
                if (index == 0)
                    storeBuilder.setStore(Stores.OUTGOING.getAddress(), outgoing.store());
                else
                    storeBuilder.setStore(PbStoreAddress.newInstance(Stores.OUTGOING.getAddress().toString() + PbStoreAddress.fromIndex(index, outgoings.size())), outgoing.store());

                // The counter must advance on every pass so that only the first call uses the
                // plain address.
                ++index;
            }
        }

        return storeBuilder.build();
    }

    /**
     * The builder starts with this entry's parts, so changing it and building again leaves this
     * entry untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.session.hashCode();
            result = prime * result + this.master.hashCode();
            result = prime * result + this.slave.hashCode();
            result = prime * result + this.incoming.hashCode();
            result = prime * result + this.outgoings.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof AnmMonitorCallHistoryEntry))
            return false;

        final AnmMonitorCallHistoryEntry other = (AnmMonitorCallHistoryEntry) obj;
        // differing cached hashes mean the entries cannot be equal
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
            return false;

        if (!this.session.equals(other.session))
            return false;

        if (!this.master.equals(other.master))
            return false;

        if (!this.slave.equals(other.slave))
            return false;

        if (!this.incoming.equals(other.incoming))
            return false;

        if (!this.outgoings.equals(other.outgoings))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so absent optional calls do not appear in it.
        return this.store().toString();
    }

    /**
     * Mutable builder whose defaults are empty optionals and the shared empty outgoing list; the
     * session must be given through newInstance, copyOf or restore.
     */
    public static final class Builder {
        public static Builder newInstance(final AnmMonitorCallHistorySession session) {
            return new Builder(session);
        }

        public static Builder copyOf(final AnmMonitorCallHistoryEntry source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The session is the only required field, so its absence fails the whole restore.
            final PbOptional<PbStore> sessionStore = store.getStore(Stores.SESSION.getAddress());
            if (!sessionStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.SESSION.getAddress());
            }

            final Builder builder;
            try {
                builder = Builder.newInstance(AnmMonitorCallHistorySession.restore(sessionStore.get()));
            } catch (PbRestorationException e) {
                // Rewrapping attaches the session address to the failure, so the caller can see
                // which field could not be restored.
                throw PbRestorationException.newRestorationFailedInstance(Stores.SESSION.getAddress(), e);
            }

            // For each optional call, a failed restore is caught and the field keeps its empty
            // default instead of failing the entry.
            final PbOptional<PbStore> master = store.getStore(Stores.MASTER.getAddress());
            if (master.isPresent()) {
                try {
                    builder.setMaster(PbOptional.of(AnmMonitorCallHistoryCall.restore(master.get())));
                } catch (PbRestorationException ignored) {
                }
            }

            final PbOptional<PbStore> slave = store.getStore(Stores.SLAVE.getAddress());
            if (slave.isPresent()) {
                try {
                    builder.setSlave(PbOptional.of(AnmMonitorCallHistoryCall.restore(slave.get())));
                } catch (PbRestorationException ignored) {
                }
            }

            final PbOptional<PbStore> incoming = store.getStore(Stores.INCOMING.getAddress());
            if (incoming.isPresent()) {
                try {
                    builder.setIncoming(PbOptional.of(AnmMonitorCallHistoryCall.restore(incoming.get())));
                } catch (PbRestorationException ignored) {
                }
            }

            // The capacity is the total number of entries, an upper bound on how many of them can
            // be outgoing calls.
            final AnmMonitorCallHistoryCallList.Builder outgoingsBuilder = AnmMonitorCallHistoryCallList.Builder.newInstance(store.entries().size());
            for (PbStore.Entry entry : store.entries()) {
                // A prefix match accepts both the plain outgoing address and the index-suffixed
                // ones written by store().
                if (entry.getAddress().toString().startsWith(Stores.OUTGOING.getAddress().toString())) {
                    try {
                        outgoingsBuilder.add(AnmMonitorCallHistoryCall.restore(entry.getStore()));
                    } catch (PbRestorationException ignored) {
                    }
                }
            }
            builder.setOutgoings(outgoingsBuilder.build());

            return builder;
        }

        private AnmMonitorCallHistorySession session;
        private PbOptional<AnmMonitorCallHistoryCall> master = PbOptional.empty();
        private PbOptional<AnmMonitorCallHistoryCall> slave = PbOptional.empty();
        private PbOptional<AnmMonitorCallHistoryCall> incoming = PbOptional.empty();
        private AnmMonitorCallHistoryCallList outgoings = AnmMonitorCallHistoryCallList.getEmptyInstance();

        private Builder(final AnmMonitorCallHistorySession session) {
            this.setSession(session);
        }

        /**
         * Shares the source's parts directly; no per-field checks are needed because the source
         * entry was built from checked values.
         */
        private Builder(final AnmMonitorCallHistoryEntry source) {
            PbArguments.checkNotNull(source, "source");

            this.session = source.session;
            this.master = source.master;
            this.slave = source.slave;
            this.incoming = source.incoming;
            this.outgoings = source.outgoings;
        }

        public AnmMonitorCallHistorySession getSession() {
            return this.session;
        }

        public Builder setSession(final AnmMonitorCallHistorySession session) {
            PbArguments.checkNotNull(session, "session");
            this.session = session;

            return this;
        }

        public PbOptional<AnmMonitorCallHistoryCall> getMaster() {
            return this.master;
        }

        public Builder setMaster(final PbOptional<AnmMonitorCallHistoryCall> master) {
            PbArguments.checkNotNull(master, "master");
            this.master = master;

            return this;
        }

        /**
         * Convenience overload that wraps the call with PbOptional.of before storing it.
         */
        public Builder setMaster(final AnmMonitorCallHistoryCall master) {
            return this.setMaster(PbOptional.of(master));
        }

        public PbOptional<AnmMonitorCallHistoryCall> getSlave() {
            return this.slave;
        }

        public Builder setSlave(final PbOptional<AnmMonitorCallHistoryCall> slave) {
            PbArguments.checkNotNull(slave, "slave");
            this.slave = slave;

            return this;
        }

        public Builder setSlave(final AnmMonitorCallHistoryCall slave) {
            return this.setSlave(PbOptional.of(slave));
        }

        public PbOptional<AnmMonitorCallHistoryCall> getIncoming() {
            return this.incoming;
        }

        public Builder setIncoming(final PbOptional<AnmMonitorCallHistoryCall> incoming) {
            PbArguments.checkNotNull(incoming, "incoming");
            this.incoming = incoming;

            return this;
        }

        public Builder setIncoming(final AnmMonitorCallHistoryCall incoming) {
            return this.setIncoming(PbOptional.of(incoming));
        }

        public AnmMonitorCallHistoryCallList getOutgoings() {
            return this.outgoings;
        }

        public Builder setOutgoings(final AnmMonitorCallHistoryCallList outgoings) {
            PbArguments.checkNotNull(outgoings, "outgoings");
            this.outgoings = outgoings;

            return this;
        }

        public AnmMonitorCallHistoryEntry build() {
            return new AnmMonitorCallHistoryEntry(this);
        }

        /**
         * Builds a fresh entry on each call, so the result reflects the builder's current fields.
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builder hash and equality are defined through the entries they would build, at the
            // cost of building one per call.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Addresses of the nested stores that store() writes and restore reads; renaming one means
     * restore no longer finds data stored under the old name.
     */
    private enum Stores implements PbStoreField {
        SESSION("session"),
        MASTER("master"),
        SLAVE("slave"),
        INCOMING("incoming"),
        OUTGOING("outgoing");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
