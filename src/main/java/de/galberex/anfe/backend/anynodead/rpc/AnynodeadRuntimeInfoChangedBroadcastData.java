/*
 * Value object for a runtime-info-changed broadcast, holding an optional PbRuntimeInfo that is
 * kept as a nested store under the address "runtimeInfo". Serializing delegates to
 * PbRuntimeInfo.store() and nests the result with setStore. Restoring reads the nested store with
 * getStore and rebuilds the value with PbRuntimeInfo.restore. Builder gathers the value and
 * build() hands it to the private constructor. The hash is cached lazily and reused as an early
 * reject in equals. Builder's equals, hashCode and toString build a new instance each time and
 * delegate to it.
 */
package de.galberex.anfe.backend.anynodead.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public final class AnynodeadRuntimeInfoChangedBroadcastData {

    public static AnynodeadRuntimeInfoChangedBroadcastData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * With no runtime info set, this instance's store() returns an empty store.
     */
    private static final AnynodeadRuntimeInfoChangedBroadcastData DEFAULT_INSTANCE = new AnynodeadRuntimeInfoChangedBroadcastData(
        Builder.newInstance());

    /**
     * A null store is rejected by Builder.restore. A store without a nested "runtimeInfo" store
     * yields empty runtime info.
     */
    public static AnynodeadRuntimeInfoChangedBroadcastData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<PbRuntimeInfo> runtimeInfo;

    private AnynodeadRuntimeInfoChangedBroadcastData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.runtimeInfo = builder.runtimeInfo;
    }

    public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
        return this.runtimeInfo;
    }

    /**
     * The runtime info is serialized on every call, because only the PbRuntimeInfo object is held
     * and not its store. It is nested only when present; otherwise the address is absent.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.runtimeInfo.isPresent()) {
            storeBuilder.setStore(Stores.RUNTIME_INFO.getAddress(), this.runtimeInfo.get().store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A zero value means "not cached yet". The first call computes 31 * 1 +
        // runtimeInfo.hashCode(), with int wrapping, and keeps it. A computed 0 is harmlessly
        // recomputed each time.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.runtimeInfo.hashCode();
            this.hash = result;
        }
        return result;
    }

    private int hash;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeadRuntimeInfoChangedBroadcastData)) {
            return false;
        }
        final AnynodeadRuntimeInfoChangedBroadcastData other = (AnynodeadRuntimeInfoChangedBroadcastData) obj;
        // The shortcut applies only when both hashes are already cached and non-zero. Unequal
        // hashes imply unequal objects, so the runtimeInfo comparison is skipped.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.runtimeInfo.equals(other.runtimeInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Because this goes through store(), it serializes the runtime info each time it is
        // called.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeadRuntimeInfoChangedBroadcastData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // The value is read as a nested store rather than a plain value, matching how store()
            // writes it with setStore.
            PbOptional<PbStore> runtimeInfoStore = store.getStore(Stores.RUNTIME_INFO.getAddress());
            if (runtimeInfoStore.isPresent()) {
                // Restoring is delegated to PbRuntimeInfo. Any failure it raises propagates out of
                // this method and out of the outer restore.
                builder.setRuntimeInfo(PbRuntimeInfo.restore(runtimeInfoStore.get()));
            }

            return builder;
        }

        /**
         * Starts empty, so a fresh builder builds something equal to the default instance.
         */
        private PbOptional<PbRuntimeInfo> runtimeInfo = PbOptional.empty();

        private Builder() {
            super();
        }

        private Builder(final AnynodeadRuntimeInfoChangedBroadcastData source) {
            PbArguments.checkNotNull(source, "source");
            // The same optional reference is shared with the source. Setters only reassign it, so
            // the source stays unchanged.
            this.runtimeInfo = source.runtimeInfo;
        }

        public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
            return this.runtimeInfo;
        }

        /**
         * Null is refused. Pass PbOptional.empty() to clear the value.
         */
        public Builder setRuntimeInfo(final PbOptional<PbRuntimeInfo> runtimeInfo) {
            PbArguments.checkNotNull(runtimeInfo, "runtimeInfo");
            this.runtimeInfo = runtimeInfo;
            return this;
        }

        public Builder setRuntimeInfo(final PbRuntimeInfo runtimeInfo) {
            return setRuntimeInfo(PbOptional.of(runtimeInfo));
        }

        public AnynodeadRuntimeInfoChangedBroadcastData build() {
            return new AnynodeadRuntimeInfoChangedBroadcastData(this);
        }

        public final PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance, and serializes nothing, on every call, with no caching. Mutating
         * the builder changes the result, so it is unsafe as a key in a hashed collection while it
         * is being modified.
         */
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }

    /**
     * Unlike a plain value field, this address names a nested store. The address object is created
     * once per constant.
     */
    private enum Stores implements PbStoreField {

        RUNTIME_INFO("runtimeInfo");

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
    }
}
