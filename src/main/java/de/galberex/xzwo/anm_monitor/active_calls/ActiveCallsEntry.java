/*
 * Groups the calls of one session under a required session id: an optional master, slave and
 * incoming call plus a list of outgoing calls. Entries are immutable and made through the Builder,
 * which also restores them from a PbStore; store writes the matching layout, with each call nested
 * under a fixed address. The getSignificant methods pick one call per direction, master before
 * incoming and slave before the first outgoing, and getSignificantRoute combines their routes.
 * Hash codes are cached lazily and used by equals as a quick mismatch test.
 */
package de.galberex.xzwo.anm_monitor.active_calls;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.PbStoreField;

public final class ActiveCallsEntry {

    /**
     * Address of the single scalar field, the session id, in stored form.
     */
    private enum Values implements PbStoreField {

        SESSION_IDENTIFIER("sessionIdentifier");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of the nested call stores; OUTGOING also serves as the prefix for the second and
     * later outgoing calls.
     */
    private enum Stores implements PbStoreField {

        MASTER("master"),

        SLAVE("slave"),

        INCOMING("incoming"),

        OUTGOING("outgoing");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Never null: setSessionId rejects null, and restore fails without it.
     */
    private final String sessionId;
    private final PbOptional<ActiveCall> master;
    private final PbOptional<ActiveCall> slave;
    private final PbOptional<ActiveCall> incoming;
    private final ActiveCallList outgoings;
    private int hash;

    /**
     * Throws PbRestorationException when the session id is missing; calls that fail to restore are
     * dropped instead of failing the whole entry.
     */
    public static ActiveCallsEntry restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's references; builder fields are reassigned rather than changed in place,
     * and ActiveCallList is immutable, so later builder edits do not reach a built entry.
     */
    private ActiveCallsEntry(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.sessionId = builder.sessionId;
        this.master = builder.master;
        this.slave = builder.slave;
        this.incoming = builder.incoming;
        this.outgoings = builder.outgoings;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public PbOptional<ActiveCall> getMaster() {
        return this.master;
    }

    public PbOptional<ActiveCall> getSlave() {
        return this.slave;
    }

    public PbOptional<ActiveCall> getIncoming() {
        return this.incoming;
    }

    public ActiveCallList getOutgoings() {
        return this.outgoings;
    }

    /**
     * Returns the master call, or the incoming call when there is no master; empty only when both
     * are absent.
     */
    public PbOptional<ActiveCall> getSignificantIncoming() {
        PbOptional<ActiveCall> significantIcoming = this.getMaster();

        if (!significantIcoming.isPresent()) {
            significantIcoming = this.getIncoming();
        }

        return significantIcoming;
    }

    /**
     * Returns the slave call, or else the first outgoing call, since the loop exits in its first
     * pass: with outgoings [A, B] and no slave the result is A, and with neither the result is
     * empty.
     */
    public PbOptional<ActiveCall> getSignificantOutgoing() {
        PbOptional<ActiveCall> significantOutgoing = this.getSlave();

        if (!significantOutgoing.isPresent()) {
            for (final ActiveCall outgoingCall : this.getOutgoings()) {
                significantOutgoing = PbOptional.of(outgoingCall);

                // Use first outgoing as significant outgoing
                break;
            }
        }

        return significantOutgoing;
    }

    /**
     * The outgoing route wins when present; otherwise the incoming route stays. With incoming
     * route "in" and outgoing route "out" the result is "out"; if the outgoing call has no route
     * it stays "in"; with neither call it is empty.
     */
    public PbOptional<PbNotEmptyString> getSignificantRoute() {
        PbOptional<PbNotEmptyString> significantRoute = PbOptional.empty();

        final PbOptional<ActiveCall> significantIncoming = this.getSignificantIncoming();
        final PbOptional<ActiveCall> significantOutgoing = this.getSignificantOutgoing();

        if (significantIncoming.isPresent()) {
            significantRoute = significantIncoming.get().getRoute();
        }

        // Testing the route, not just the call, stops an outgoing call without a route from
        // clearing a route already taken from the incoming side.
        if (significantOutgoing.isPresent() && significantOutgoing.get().getRoute().isPresent()) {
            significantRoute = significantOutgoing.get().getRoute();
        }

        return significantRoute;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Always written, which is what allows restore to require it.
        storeBuilder.setValue(Values.SESSION_IDENTIFIER.getAddress(), this.sessionId);

        if (this.master.isPresent()) {
            storeBuilder.setStore(Stores.MASTER.getAddress(), this.master.get().store());
        }

        if (this.slave.isPresent()) {
            storeBuilder.setStore(Stores.SLAVE.getAddress(), this.slave.get().store());
        }

        if (this.incoming.isPresent()) {
            storeBuilder.setStore(Stores.INCOMING.getAddress(), this.incoming.get().store());
        }

        // The first outgoing call goes to the plain OUTGOING address, and each later one to
        // OUTGOING's text followed by PbStoreAddress.fromIndex(index, size). Restore collects all
        // of them back by matching that prefix.
        if (!this.outgoings.isEmpty()) {
            int index = 0;
            for (final ActiveCall outgoing : this.outgoings) {
                if (index == 0) {
                    storeBuilder.setStore(Stores.OUTGOING.getAddress(), outgoing.store());
                }
                else {
                    storeBuilder.setStore(PbStoreAddress.newInstance(Stores.OUTGOING.getAddress().toString()
                            + PbStoreAddress.fromIndex(index, this.outgoings.size())), outgoing.store());
                }

                index++;
            }
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the five fields with the multiply-by-31 scheme and caches the result; the
        // fields are never null, so no null checks are needed.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + this.sessionId.hashCode();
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
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ActiveCallsEntry)) {
            return false;
        }

        final ActiveCallsEntry other = (ActiveCallsEntry)obj;

        // Differing cached hashes prove inequality; a zero on either side skips this shortcut.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.sessionId.equals(other.sessionId)) {
            return false;
        }

        if (!this.master.equals(other.master)) {
            return false;
        }

        if (!this.slave.equals(other.slave)) {
            return false;
        }

        if (!this.incoming.equals(other.incoming)) {
            return false;
        }

        if (!this.outgoings.equals(other.outgoings)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the store's text, so each call serializes every nested call.
        return this.store().toString();
    }

    /**
     * Mutable builder; the call slots default to empty and the outgoing list to the shared empty
     * list.
     */
    public static final class Builder {

        public static Builder newInstance(final String sessionId) {
            return new Builder(sessionId);
        }

        public static Builder copyOf(final ActiveCallsEntry source) {
            return new Builder(source);
        }

        /**
         * Fails with PbRestorationException when the session id is absent. Each call slot is then
         * restored on its own, and a call that fails to restore leaves its slot empty instead of
         * aborting.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> sessionId = store.getValue(Values.SESSION_IDENTIFIER.getAddress());

            if (!sessionId.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SESSION_IDENTIFIER.getAddress());
            }

            final Builder builder = newInstance(sessionId.get());

            // master
            final PbOptional<PbStore> master = store.getStore(Stores.MASTER.getAddress());
            if (master.isPresent()) {
                try {
                    builder.setMaster(PbOptional.of(ActiveCall.restore(master.get())));
                }
                catch (final PbRestorationException ex) {
                    // build without master data
                }
            }

            // slave
            final PbOptional<PbStore> slave = store.getStore(Stores.SLAVE.getAddress());
            if (slave.isPresent()) {
                try {
                    builder.setSlave(PbOptional.of(ActiveCall.restore(slave.get())));
                }
                catch (final PbRestorationException ex) {
                    // build without slave data
                }
            }

            // incoming
            final PbOptional<PbStore> incoming = store.getStore(Stores.INCOMING.getAddress());
            if (incoming.isPresent()) {
                try {
                    builder.setIncoming(PbOptional.of(ActiveCall.restore(incoming.get())));
                }
                catch (final PbRestorationException ex) {
                    // build without incoming data
                }
            }

            // outgoings
            final ActiveCallList.Builder outgoingsBuilder = ActiveCallList.Builder.newInstance(store.length());
            // Scans every entry, taking each nested store whose address text starts with
            // OUTGOING's text, so both the plain and the indexed forms written by store are found.
            // The list is presized to store.length() as an upper bound.
            for (final PbStore.Entry entry : store.entries()) {
                final PbOptional<PbStore> subStore = entry.getOptionalStore();

                if ((subStore.isPresent()) && (entry.getAddress().toString().startsWith(Stores.OUTGOING.getAddress().toString()))) {
                    try {
                        outgoingsBuilder.add(ActiveCall.restore(subStore.get()));
                    }
                    catch (final PbRestorationException ex) {
                        // build without this outgoing
                    }
                }
            }

            builder.setOutgoings(outgoingsBuilder.build());

            return builder;
        }

        /**
         * With these defaults a new builder builds an entry that holds no calls.
         */
        private PbOptional<ActiveCall> master = PbOptional.empty();
        private PbOptional<ActiveCall> slave = PbOptional.empty();
        private PbOptional<ActiveCall> incoming = PbOptional.empty();
        private ActiveCallList outgoings = ActiveCallList.getEmptyInstance();
        /**
         * Set by both constructors, never null.
         */
        private String sessionId;

        private Builder(final String sessionId) {
            this.setSessionId(sessionId);
        }

        private Builder(final ActiveCallsEntry source) {
            PbArguments.checkNotNull(source, "source");

            this.sessionId = source.sessionId;
            this.master = source.master;
            this.slave = source.slave;
            this.incoming = source.incoming;
            this.outgoings = source.outgoings;
        }

        public String getSessionId() {
            return this.sessionId;
        }

        public Builder setSessionId(final String sessionId) {
            PbArguments.checkNotNull(sessionId, "sessionId");

            this.sessionId = sessionId;

            return this;
        }

        public PbOptional<ActiveCall> getMaster() {
            return this.master;
        }

        public Builder setMaster(final PbOptional<ActiveCall> master) {
            PbArguments.checkNotNull(master, "master");

            this.master = master;

            return this;
        }

        /**
         * Wraps the call with PbOptional.of; to clear the slot, pass PbOptional.empty() to the
         * other overload.
         */
        public Builder setMaster(final ActiveCall master) {
            return this.setMaster(PbOptional.of(master));
        }

        public PbOptional<ActiveCall> getSlave() {
            return this.slave;
        }

        public Builder setSlave(final PbOptional<ActiveCall> slave) {
            PbArguments.checkNotNull(slave, "slave");

            this.slave = slave;

            return this;
        }

        public Builder setSlave(final ActiveCall slave) {
            return this.setSlave(PbOptional.of(slave));
        }

        public PbOptional<ActiveCall> getIncoming() {
            return this.incoming;
        }

        public Builder setIncoming(final PbOptional<ActiveCall> incoming) {
            PbArguments.checkNotNull(incoming, "incoming");

            this.incoming = incoming;

            return this;
        }

        public Builder setIncoming(final ActiveCall incoming) {
            return this.setIncoming(PbOptional.of(incoming));
        }

        public ActiveCallList getOutgoings() {
            return this.outgoings;
        }

        public Builder setOutgoings(final ActiveCallList outgoings) {
            PbArguments.checkNotNull(outgoings, "outgoings");

            this.outgoings = outgoings;

            return this;
        }

        /**
         * Creates a new immutable entry from the current fields each time, so the builder can be
         * edited and built again.
         */
        public ActiveCallsEntry build() {
            return new ActiveCallsEntry(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh entry on each call, so the value follows the builder's current
            // contents; avoid using a builder as a hash key while editing it.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder)obj;

            // Equal when the entries the two builders would produce are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
