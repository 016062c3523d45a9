/*
 * Immutable broadcast value carrying an optional PbRuntimeInfo, built through its Builder and
 * converted to and from a PbStore. When present, the info is kept as a nested store under
 * "runtimeInfo". When absent, store leaves the key out and restore leaves the value empty, so the
 * round trip keeps absence. The Builder's equals, hashCode and toString work on a freshly built
 * instance. Instances cache their hash lazily, and equals uses a cached mismatch as a shortcut.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public final class MonitorRuntimeInfoChangedBroadcastData {

    /**
     * Maps each field to its store address, and RUNTIME_INFO's address is the nested store's key.
     */
    private static enum Stores implements PbStoreField {

        RUNTIME_INFO("runtimeInfo");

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MonitorRuntimeInfoChangedBroadcastData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // Reads a nested store and not a plain value, and then rebuilds the info through
            // PbRuntimeInfo.restore.
            final PbOptional<PbStore> runtimeInfoStore = store.getStore(Stores.RUNTIME_INFO.getAddress());
            if (runtimeInfoStore.isPresent()) {
                builder.setRuntimeInfo(PbRuntimeInfo.restore(runtimeInfoStore.get()));
            }
            return builder;
        }

        /**
         * Empty by default, so DEFAULT_INSTANCE and a store without the key both carry no runtime
         * info.
         */
        private PbOptional<PbRuntimeInfo> runtimeInfo = PbOptional.empty();

        private Builder() {
            // Nothing to do.
        }

        private Builder(final MonitorRuntimeInfoChangedBroadcastData source) {
            PbArguments.checkNotNull(source, "source");

            // Takes the same optional reference as the source, which is enough because the
            // source's field is final.
            runtimeInfo = source.runtimeInfo;
        }

        public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
            return runtimeInfo;
        }

        /**
         * Null is rejected, so to clear the value a caller must pass PbOptional.empty().
         */
        public Builder setRuntimeInfo(final PbOptional<PbRuntimeInfo> runtimeInfo) {
            PbArguments.checkNotNull(runtimeInfo, "runtimeInfo");
            this.runtimeInfo = runtimeInfo;
            return this;
        }

        /**
         * Wraps the value in PbOptional.of and then goes through the checked setter above.
         */
        public Builder setRuntimeInfo(final PbRuntimeInfo runtimeInfo) {
            return setRuntimeInfo(PbOptional.of(runtimeInfo));
        }

        public MonitorRuntimeInfoChangedBroadcastData build() {
            return new MonitorRuntimeInfoChangedBroadcastData(this);
        }

        /**
         * Builds a new snapshot on every call, so later setter calls leave stores that were
         * already returned unchanged.
         */
        public final PbStore store() {
            return build().store();
        }

        @Override
        public final int hashCode() {
            return build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj) {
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
        public final String toString() {
            return build().toString();
        }
    }

    private static final MonitorRuntimeInfoChangedBroadcastData DEFAULT_INSTANCE = new MonitorRuntimeInfoChangedBroadcastData(Builder
        .newInstance());

    public static MonitorRuntimeInfoChangedBroadcastData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MonitorRuntimeInfoChangedBroadcastData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<PbRuntimeInfo> runtimeInfo;

    /**
     * Lazily cached hash, where 0 means not computed yet.
     */
    private int hash;

    private MonitorRuntimeInfoChangedBroadcastData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        runtimeInfo = builder.runtimeInfo;
    }

    public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
        return runtimeInfo;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (runtimeInfo.isPresent()) {
            // The key is written only when info is present, so restoring the output gives back an
            // empty optional for an absent value.
            storeBuilder.setStore(Stores.RUNTIME_INFO.getAddress(), runtimeInfo.get().store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The hash depends only on the optional's own hashCode, so equal optionals give equal
            // hashes, which is what equals relies on.
            result = prime * result + runtimeInfo.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorRuntimeInfoChangedBroadcastData)) {
            return false;
        }
        final MonitorRuntimeInfoChangedBroadcastData other = (MonitorRuntimeInfoChangedBroadcastData) obj;
        // Different cached hashes prove that the values differ. The shortcut is skipped while
        // either hash is still 0.
        if (hash != 0 &&
            other.hash != 0 &&
            hash != other.hash) {
            return false;
        }
        if (!runtimeInfo.equals(other.runtimeInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the stored form, so an absent runtime info shows up as an empty store.
        return store().toString();
    }
}
