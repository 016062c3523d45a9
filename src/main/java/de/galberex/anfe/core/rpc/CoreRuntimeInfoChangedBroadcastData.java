/*
 * Immutable payload for a broadcast that runtime information changed, carrying an optional
 * PbRuntimeInfo and converting to and from a PbStore under the key defined in Stores. Unlike the
 * other payload types here, the field may be empty: store leaves the key out when it is, and
 * restore leaves it empty when the key is missing, so both states round-trip. Builder starts empty
 * and offers setters for both a plain value and an optional. Hashing is lazy and cached, and
 * equals compares the optionals after an early cached-hash mismatch test.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.pb.PbRuntimeInfo;

@SuppressWarnings("unused")
public final class CoreRuntimeInfoChangedBroadcastData {

    /**
     * Built from a fresh Builder, so the runtime info is empty.
     */
    private static final CoreRuntimeInfoChangedBroadcastData DEFAULT_INSTANCE = new CoreRuntimeInfoChangedBroadcastData(Builder.newInstance());

    public static CoreRuntimeInfoChangedBroadcastData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store without the runtimeInfo key restores to the empty optional rather than failing.
     */
    public static CoreRuntimeInfoChangedBroadcastData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The optional itself is never null; emptiness is expressed by the optional, not by a null
     * field.
     */
    private final PbOptional<PbRuntimeInfo> runtimeInfo;

    // @formatter:off
    @SuppressWarnings("synthetic-access")
    private CoreRuntimeInfoChangedBroadcastData(final Builder builder) {          PbArguments.checkNotNull(builder, "builder");
        // Copies the builder's optional reference; the final field keeps later builder edits out.
        runtimeInfo = builder.runtimeInfo;
    }                   // @formatter:on

    public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
        return runtimeInfo;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Empty runtime info writes no key at all, which restore reads back as empty.
        if (runtimeInfo.isPresent()) {
            storeBuilder.setStore(Stores.RUNTIME_INFO.getAddress(), runtimeInfo.get().store());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a separate builder seeded with this optional, so edits there leave this instance
     * unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // @formatter:off
    private int hash;
    /**
     * Hashes the optional, not the runtime info directly. A cached 0 means not yet computed;
     * example: an optional hashing to 3 gives 31 * 1 + 3 = 34, cached afterwards, while a result
     * of 0 is recomputed on each call.
     */
    @SuppressWarnings("boxing")
    @Override public int hashCode() {
        int result = hash;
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
        // Cached hashes are compared only when both are set; a mismatch proves inequality, a match
        // falls through to comparing the optionals.
        if (hash != 0)  { if (other.hash != 0)          { if (hash != other.hash) { return false; } } }
                            if (!runtimeInfo.equals(other.runtimeInfo)) { return false; }
        return true;
    }
                                @Override public String toString() {
        // Text form is the stored form, so empty runtime info shows no entry.
        return store().toString();
    }                   // @formatter:on

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CoreRuntimeInfoChangedBroadcastData source) {
            return new Builder(source);
        }

        /**
         * A present key is restored and wrapped in an optional; a missing key keeps the empty
         * default.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            final PbOptional<PbStore> runtimeInfoStore = store.getStore(Stores.RUNTIME_INFO.getAddress());
            if (runtimeInfoStore.isPresent()) {
                // @formatter:off
                @SuppressWarnings("boxing")
                final PbStore value = runtimeInfoStore.get();
                builder.setRuntimeInfo(PbRuntimeInfo.restore(value));
            }                                       // @formatter:on
            return builder;
        }

        /**
         * Starts empty and can be cleared again by passing PbOptional.empty() to the optional
         * setter.
         */
        private PbOptional<PbRuntimeInfo> runtimeInfo;

        // @formatter:off
        @SuppressWarnings("boxing")
        private Builder() {
            runtimeInfo = PbOptional.empty();
        }
                                                                                @SuppressWarnings("synthetic-access")
        private Builder(final CoreRuntimeInfoChangedBroadcastData source) {            PbArguments.checkNotNull(source, "source");
            // Shares the source's optional reference instead of copying through a store.
            runtimeInfo = source.runtimeInfo;
        }                                                                               // @formatter:on

        public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
            return runtimeInfo;
        }

        public Builder setRuntimeInfo(final PbOptional<PbRuntimeInfo> runtimeInfo) {
            // Null is rejected; an absent value has to be passed as an empty optional.
            PbArguments.checkNotNull(runtimeInfo, "runtimeInfo");

            this.runtimeInfo = runtimeInfo;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of and delegates to the
         * optional setter.
         */
        public Builder setRuntimeInfo(final PbRuntimeInfo runtimeInfo) {
            return setRuntimeInfo(PbOptional.of(runtimeInfo));
        }

        // @formatter:off
        public CoreRuntimeInfoChangedBroadcastData build() {
            // Each call makes a new instance from the current optional; earlier instances keep
            // their value.
            return new CoreRuntimeInfoChangedBroadcastData(this);
        }
        public final PbStore store() {
            return build().store();
        }
        /**
         * Rebuilds on every call, so the hash follows later setter calls; a builder changed while
         * used as a map key would be lost.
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

    /**
     * Store keys for each field; renaming the key string stops stores written under the old name
     * from restoring runtime info.
     */
    private static enum Stores implements PbStoreField {
        // @formatter:off
        RUNTIME_INFO("runtimeInfo");                    private final PbStoreAddress address;

                                                                private Stores(final String address) {          PbArguments.checkNotNull(address, "address");
                                                                    // Created once per constant at enum initialization
                                                                    // and reused by store and restore.
                                                                    this.address = PbStoreAddress.newInstance(address);
                                                                }
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }                   // @formatter:on

    }

}
