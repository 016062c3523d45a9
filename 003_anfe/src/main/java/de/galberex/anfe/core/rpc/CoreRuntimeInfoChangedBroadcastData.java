package de.galberex.anfe.core.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.pb.PbRuntimeInfo;

/**
 * Immutable broadcast payload with optional runtime info, stored under the single field
 * "runtimeInfo".
 */
@SuppressWarnings("unused")
public final class CoreRuntimeInfoChangedBroadcastData {

    /**
     * The default instance has no runtime info.
     */
    private static final CoreRuntimeInfoChangedBroadcastData DEFAULT_INSTANCE = new CoreRuntimeInfoChangedBroadcastData(Builder.newInstance());

    public static CoreRuntimeInfoChangedBroadcastData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CoreRuntimeInfoChangedBroadcastData restore(final Store store) {
        // A store without the field restores to empty runtime info.
        return Builder.restore(store).build();
    }

    private final Optional<PbRuntimeInfo> runtimeInfo;

    // @formatter:off
    @SuppressWarnings("synthetic-access")
    private CoreRuntimeInfoChangedBroadcastData(final Builder builder) {          Arguments.checkNotNull(builder, "builder");
        runtimeInfo = builder.runtimeInfo;
    }                   // @formatter:on

    public Optional<PbRuntimeInfo> getRuntimeInfo() {
        return runtimeInfo;
    }

    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        // Absent runtime info writes no field at all, so store and restore keep the empty state as
        // empty.
        if (runtimeInfo.isPresent()) {
            storeBuilder.setStore(Stores.RUNTIME_INFO.getAddress(), runtimeInfo.get().store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // @formatter:off
    private int hash;
    @SuppressWarnings("boxing")
    @Override public int hashCode() {
        int result = hash;
        // Zero marks a hash not yet computed; a real hash of zero is recomputed on each call but
        // stays correct.
        if (result == 0) {              final int prime = 31;           result = 1;
            result = prime * result + runtimeInfo.hashCode();
            hash = result;
        }
        return result;
    }
                                @Override public boolean equals(final Object obj) {
        if (this == obj)                        { return true; }
        if (!(obj instanceof CoreRuntimeInfoChangedBroadcastData))  { return false; }
        final CoreRuntimeInfoChangedBroadcastData other = (CoreRuntimeInfoChangedBroadcastData)obj;
        // Hashes are compared only when both are already cached, as a quick mismatch test before
        // the full comparison.
        if (hash != 0)  { if (other.hash != 0)          { if (hash != other.hash) { return false; } } }
                            if (!runtimeInfo.equals(other.runtimeInfo)) { return false; }
        return true;
    }
                                @Override public String toString() {
        return store().toString();
    }                   // @formatter:on

    /**
     * Mutable builder whose runtime info starts empty; the Optional itself is never null.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CoreRuntimeInfoChangedBroadcastData source) {
            return new Builder(source);
        }

        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            final Optional<Store> runtimeInfoStore = store.getStore(Stores.RUNTIME_INFO.getAddress());
            // A missing field keeps the empty default.
            if (runtimeInfoStore.isPresent()) {
                // @formatter:off
                @SuppressWarnings("boxing")
                final Store value = runtimeInfoStore.get();
                builder.setRuntimeInfo(PbRuntimeInfo.restore(value));
            }                                       // @formatter:on
            return builder;
        }

        private Optional<PbRuntimeInfo> runtimeInfo;

        // @formatter:off
        @SuppressWarnings("boxing")
        private Builder() {
            runtimeInfo = Optional.empty();
        }
                                                                                @SuppressWarnings("synthetic-access")
        private Builder(final CoreRuntimeInfoChangedBroadcastData source) {            Arguments.checkNotNull(source, "source");
            runtimeInfo = source.runtimeInfo;
        }                                                                               // @formatter:on

        public Optional<PbRuntimeInfo> getRuntimeInfo() {
            return runtimeInfo;
        }

        public Builder setRuntimeInfo(final Optional<PbRuntimeInfo> runtimeInfo) {
            // The Optional must not be null; pass an empty one to clear the value.
            Arguments.checkNotNull(runtimeInfo, "runtimeInfo");

            this.runtimeInfo = runtimeInfo;
            return this;
        }

        /**
         * Convenience overload that wraps the value in Optional.of.
         */
        public Builder setRuntimeInfo(final PbRuntimeInfo runtimeInfo) {
            return setRuntimeInfo(Optional.of(runtimeInfo));
        }

        // @formatter:off
        public CoreRuntimeInfoChangedBroadcastData build() {
            return new CoreRuntimeInfoChangedBroadcastData(this);
        }
        public final Store store() {
            return build().store();
        }
        /**
         * Builder hashing, equality and text go through build(), so two builders with equal
         * contents are equal.
         */
        @Override public final int hashCode() {
            return build().hashCode();
        }
                                                @Override public final boolean equals(final Object obj) {
            if (this == obj)                            { return true; }
            if (!(obj instanceof Builder))          { return false; }
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }
                                                @Override public final String toString() {
            return build().toString();
        }                                               // @formatter:on

    }

    private static enum Stores implements StoreField {
        // @formatter:off
        RUNTIME_INFO("runtimeInfo");                    private final StoreAddress address;

                                                                private Stores(final String address) {          Arguments.checkNotNull(address, "address");
                                                                    this.address = StoreAddress.newInstance(address);
                                                                }
        @Override
        public StoreAddress getAddress() {
            return address;
        }                   // @formatter:on

    }

}
