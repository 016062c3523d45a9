/*
 * Carries an optional backend name and an optional SystemResourceStatusHistory as an immutable
 * value, with a mutable Builder for construction. store() writes only the fields that are present:
 * the name as a value under "backendName" and the history as a nested store under "history".
 * restore() reads the same addresses back and leaves missing fields empty. Equality and hashing
 * compare both optionals, and the hash is computed lazily and cached in the instance. The
 * Builder's equals, hashCode and toString each build a fresh instance, so they follow its current
 * state.
 */
package de.galberex.anfe.system_resource_status_history;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RpcSystemResourceStatusHistory {

    /**
     * The default instance has both fields empty and stores as an empty PbStore.
     */
    private static final RpcSystemResourceStatusHistory DEFAULT_INSTANCE = new RpcSystemResourceStatusHistory(
            Builder.newInstance());

    public static RpcSystemResourceStatusHistory getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static RpcSystemResourceStatusHistory restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<AnynodefeBackendName> backendName;
    private final PbOptional<SystemResourceStatusHistory> history;

    /**
     * Copies the builder's optional references, so setters called on the builder later do not
     * change an instance already built.
     */
    private RpcSystemResourceStatusHistory(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        backendName = builder.backendName;
        history = builder.history;
    }

    public PbOptional<AnynodefeBackendName> getBackendName() {
        return backendName;
    }

    public PbOptional<SystemResourceStatusHistory> getHistory() {
        return history;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Absent fields are omitted entirely rather than written as empty entries, so restore sees
        // them as missing and keeps them empty.
        if (backendName.isPresent()) {
            storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), backendName.get());
        }
        if (history.isPresent()) {
            storeBuilder.setStore(Stores.HISTORY.getAddress(), history.get().store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cache for hashCode, where 0 means not yet computed; a hash that really computes to 0 is
     * recomputed on each call but stays correct.
     */
    private int hash = 0;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + backendName.hashCode();
            result = prime * result + history.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RpcSystemResourceStatusHistory)) {
            return false;
        }
        final RpcSystemResourceStatusHistory other = (RpcSystemResourceStatusHistory) obj;
        // Two instances whose cached hashes are both computed and differ cannot be equal; a 0 on
        // either side means unknown, so the field comparison decides.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!backendName.equals(other.backendName)) {
            return false;
        }
        if (!history.equals(other.history)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final RpcSystemResourceStatusHistory source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // The name is parsed from its stored string; if fromString gives an empty optional,
            // the builder keeps its empty default.
            final PbOptional<AnynodefeBackendName> backendName = AnynodefeBackendName.fromString(store
                    .getValue(Values.BACKEND_NAME.getAddress()));
            if (backendName.isPresent()) {
                builder.setBackendName(backendName);
            }

            // History is restored only when a nested store exists at "history"; otherwise it stays
            // empty.
            final PbOptional<PbStore> historyStore = store.getStore(Stores.HISTORY.getAddress());
            if (historyStore.isPresent()) {
                builder.setHistory(SystemResourceStatusHistory.restore(historyStore.get()));
            }

            return builder;
        }

        private PbOptional<AnynodefeBackendName> backendName;
        private PbOptional<SystemResourceStatusHistory> history;

        private Builder() {
            backendName = PbOptional.empty();
            history = PbOptional.empty();
        }

        /**
         * Takes the source's optional references; setters replace these references and leave the
         * source's own fields unchanged.
         */
        private Builder(final RpcSystemResourceStatusHistory source) {
            PbArguments.checkNotNull(source, "source");
            backendName = source.backendName;
            history = source.history;
        }

        public PbOptional<AnynodefeBackendName> getBackendName() {
            return backendName;
        }

        /**
         * Accepts an explicit empty optional, which clears the field; a null optional is rejected
         * by the check.
         */
        public Builder setBackendName(final PbOptional<AnynodefeBackendName> backendName) {
            PbArguments.checkNotNull(backendName, "backendName");
            this.backendName = backendName;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of and delegates to the
         * optional setter.
         */
        public Builder setBackendName(final AnynodefeBackendName backendName) {
            return setBackendName(PbOptional.of(backendName));
        }

        public PbOptional<SystemResourceStatusHistory> getHistory() {
            return history;
        }

        public Builder setHistory(final PbOptional<SystemResourceStatusHistory> history) {
            PbArguments.checkNotNull(history, "history");
            this.history = history;
            return this;
        }

        public Builder setHistory(final SystemResourceStatusHistory history) {
            return setHistory(PbOptional.of(history));
        }

        public RpcSystemResourceStatusHistory build() {
            return new RpcSystemResourceStatusHistory(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds an instance on each call, so the hash follows the builder's current fields
            // and changes after any setter; equal builders hash like the instances they build.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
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

    /**
     * Address keys for plain values in the store; each constant turns its string into a
     * PbStoreAddress once, when the enum is initialised.
     */
    private static enum Values implements PbStoreField {

        BACKEND_NAME("backendName");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Address keys for nested stores, kept apart from Values; HISTORY names where the history's
     * own store is placed.
     */
    private static enum Stores implements PbStoreField {

        HISTORY("history");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
