/*
 * Holds optional received and sent packet statistics, with a Builder used both for direct
 * construction and by restore(). restore() looks up the received and sent sub-stores and restores
 * each one that is present, store() writes back only the present entries under the same keys, and
 * newBuilder() seeds a builder with the current pair for making a changed copy. Equality compares
 * the two entries and uses the cached hash only as an early reject.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboardOptionsPackets implements PbToStoreConvertible {

    /**
     * Both entries empty; returned by getDefaultInstance and stored as a store with no fields.
     */
    private static final AnfeIpcxDashboardOptionsPackets DEFAULT_INSTANCE = new AnfeIpcxDashboardOptionsPackets(Builder.newInstance());

    public static AnfeIpcxDashboardOptionsPackets getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxDashboardOptionsPackets restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<AnfeIpcxDashboardOptionsPacketsStats> received;
    private final PbOptional<AnfeIpcxDashboardOptionsPacketsStats> sent;

    /**
     * Filled lazily by hashCode; stays 0 until the first call, and a real hash of 0 is recomputed
     * each time.
     */
    private int hash;

    /**
     * Reads the builder's fields once; the builder setters replace their references, so later
     * builder changes leave this object unchanged.
     */
    public AnfeIpcxDashboardOptionsPackets(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.received = builder.received;
        this.sent = builder.sent;
    }

    public PbOptional<AnfeIpcxDashboardOptionsPacketsStats> getReceived() {
        return this.received;
    }

    public PbOptional<AnfeIpcxDashboardOptionsPacketsStats> getSent() {
        return this.sent;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder builder = PbStore.Builder.newInstance();

        // Omitting absent entries keeps the store minimal, and restore() then leaves them empty.
        if (this.received.isPresent())
            builder.setStore(Stores.RECEIVED.getAddress(), this.received.get().store(options));

        if (this.sent.isPresent())
            builder.setStore(Stores.SENT.getAddress(), this.sent.get().store(options));

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computes 31*(31*1+r)+s = 961 + 31r + s in int arithmetic; for example entry hashes r=10
        // and s=5 give 961+310+5 = 1276.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + this.received.hashCode();
            result = prime * result + this.sent.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (!(obj instanceof AnfeIpcxDashboardOptionsPackets))
            return false;

        AnfeIpcxDashboardOptionsPackets other = (AnfeIpcxDashboardOptionsPackets) obj;

        // The shortcut applies only when both hashes are already cached; differing cached values
        // end the comparison early, otherwise the fields decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
            return false;

        if (!this.received.equals(other.received))
            return false;

        if (!this.sent.equals(other.sent))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Store keys for the two entries; store() and restore() both use these, so they must stay in
     * step with stores already written.
     */
    private static enum Stores implements PbStoreField {
        RECEIVED("received"),
        SENT("sent");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxDashboardOptionsPackets source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // Each key is read independently: a missing key leaves that field empty, and an
            // exception from restoring the nested statistics is not caught here.
            final PbOptional<PbStore> receivedStore = store.getStore(Stores.RECEIVED.getAddress());
            if (receivedStore.isPresent()) {
                builder.setReceived(AnfeIpcxDashboardOptionsPacketsStats.restore(receivedStore.get()));
            }

            final PbOptional<PbStore> sentStore = store.getStore(Stores.SENT.getAddress());
            if (sentStore.isPresent()) {
                builder.setSent(AnfeIpcxDashboardOptionsPacketsStats.restore(sentStore.get()));
            }

            return builder;
        }

        private PbOptional<AnfeIpcxDashboardOptionsPacketsStats> received;
        private PbOptional<AnfeIpcxDashboardOptionsPacketsStats> sent;

        private Builder() {
            this.received = PbOptional.empty();
            this.sent = PbOptional.empty();
        }

        /**
         * Starts from the source's PbOptional references, so building without changes yields a
         * value equal to the source.
         */
        private Builder(AnfeIpcxDashboardOptionsPackets source) {
            PbArguments.checkNotNull(source, "source");

            this.received = source.received;
            this.sent = source.sent;
        }

        public PbOptional<AnfeIpcxDashboardOptionsPacketsStats> getReceived() {
            return this.received;
        }

        public Builder setReceived(PbOptional<AnfeIpcxDashboardOptionsPacketsStats> received) {
            PbArguments.checkNotNull(received, "received");
            this.received = received;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of before calling the
         * null-checked setter.
         */
        public Builder setReceived(AnfeIpcxDashboardOptionsPacketsStats received) {
            return setReceived(PbOptional.of(received));
        }

        public PbOptional<AnfeIpcxDashboardOptionsPacketsStats> getSent() {
            return this.sent;
        }

        public Builder setSent(PbOptional<AnfeIpcxDashboardOptionsPacketsStats> sent) {
            PbArguments.checkNotNull(sent, "sent");
            this.sent = sent;
            return this;
        }

        public Builder setSent(AnfeIpcxDashboardOptionsPacketsStats sent) {
            return setSent(PbOptional.of(sent));
        }

        public AnfeIpcxDashboardOptionsPackets build() {
            return new AnfeIpcxDashboardOptionsPackets(this);
        }

        /**
         * Builds a fresh value on each call, as do hashCode, equals and toString below, so results
         * follow the current builder fields and nothing is cached.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
