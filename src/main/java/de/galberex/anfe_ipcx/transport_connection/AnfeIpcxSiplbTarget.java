/*
 * Immutable value holding three optional settings (a route id, a default load and a set of target
 * IRI flags), with a Builder to create and change them and a PbStore form for persistence. store
 * writes only the fields that are present: the first two as strings and the flag set as a nested
 * store. Builder.restore reads them back and leaves a field empty when its entry is missing.
 * Instances are made from a Builder, and newBuilder copies an instance back into one for edits.
 * The hash code is computed lazily and cached, and equals uses the cached hashes as an early
 * mismatch test.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxSiplbTarget
{

    /**
     * A fresh Builder starts with all three optionals empty, so every field here is empty.
     */
    private static final AnfeIpcxSiplbTarget DEFAULT_INSTANCE = new AnfeIpcxSiplbTarget(
            Builder.newInstance());

    public static AnfeIpcxSiplbTarget getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxSiplbTarget restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Addresses of the fields stored as plain string values.
     */
    private enum Values
            implements
                PbStoreField
    {

        ROUTE_ID("routeId"), DEFAULT_LOAD("defaultLoad");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of the fields stored as nested stores.
     */
    private enum Stores
            implements
                PbStoreField
    {

        TARGET_IRI_FLAGS("targetIriFlags");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final PbOptional<CsObjectRecordName> routeId;
    private final PbOptional<AnfeIpcxSipstLoad> defaultLoad;
    private final PbOptional<AnfeIpcxSiplbTargetIriFlagSet> targetIriFlags;

    /**
     * Cached hash code, where zero means not yet computed; a hash that really equals zero is
     * therefore recomputed on every call.
     */
    private int hash;

    /**
     * Copies the builder's current optionals; later setter calls replace the builder's own fields
     * and leave this instance unchanged.
     */
    public AnfeIpcxSiplbTarget(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        routeId = builder.routeId;
        defaultLoad = builder.defaultLoad;
        targetIriFlags = builder.targetIriFlags;
    }

    public PbOptional<CsObjectRecordName> getRouteId() {
        return routeId;
    }

    public PbOptional<AnfeIpcxSipstLoad> getDefaultLoad() {
        return defaultLoad;
    }

    public PbOptional<AnfeIpcxSiplbTargetIriFlagSet> getTargetIriFlags() {
        return targetIriFlags;
    }

    /**
     * Absent fields produce no entry, so the default instance stores as an empty store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (routeId.isPresent()) {
            storeBuilder.setValue(Values.ROUTE_ID.getAddress(), routeId.get().toString());
        }
        if (defaultLoad.isPresent()) {
            storeBuilder.setValue(Values.DEFAULT_LOAD.getAddress(), defaultLoad.get()
                    .toString());
        }
        if (targetIriFlags.isPresent()) {
            storeBuilder.setStore(Stores.TARGET_IRI_FLAGS.getAddress(), targetIriFlags.get()
                    .store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // With a, b and c the hash codes of routeId, defaultLoad and targetIriFlags, the result is
        // 29791 + 961a + 31b + c, wrapping on int overflow.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + routeId.hashCode();
            result = prime * result + defaultLoad.hashCode();
            result = prime * result + targetIriFlags.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxSiplbTarget)) {
            return false;
        }
        final AnfeIpcxSiplbTarget other = (AnfeIpcxSiplbTarget) obj;
        // Differing cached hashes prove the two are unequal; if either side has not cached its
        // hash yet, the field comparisons below decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!routeId.equals(other.routeId)) {
            return false;
        }
        if (!defaultLoad.equals(other.defaultLoad)) {
            return false;
        }
        if (!targetIriFlags.equals(other.targetIriFlags)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder
    {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxSiplbTarget source) {
            return new Builder(source);
        }

        /**
         * Each field is restored on its own. A route id or default load that is missing or
         * rejected by its fromString stays empty, and the flag set is set only when its nested
         * store exists.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbOptional<CsObjectRecordName> routeId = CsObjectRecordName.fromString(store
                    .getValue(Values.ROUTE_ID.getAddress()));
            if (routeId.isPresent()) {
                builder.setRouteId(routeId.get());
            }
            final PbOptional<AnfeIpcxSipstLoad> defaultLoad = AnfeIpcxSipstLoad.fromString(store
                    .getValue(Values.DEFAULT_LOAD.getAddress()));
            if (defaultLoad.isPresent()) {
                builder.setDefaultLoad(defaultLoad.get());
            }

            final PbOptional<PbStore> targetIriFlagsStore = store.getStore(Stores.TARGET_IRI_FLAGS
                    .getAddress());
            if (targetIriFlagsStore.isPresent()) {
                builder.setTargetIriFlags(AnfeIpcxSiplbTargetIriFlagSet
                        .restore(targetIriFlagsStore.get()));
            }
            return builder;
        }

        /**
         * Every field starts empty, and the setters replace the whole optional.
         */
        private PbOptional<CsObjectRecordName> routeId = PbOptional.empty();
        private PbOptional<AnfeIpcxSipstLoad> defaultLoad = PbOptional.empty();
        private PbOptional<AnfeIpcxSiplbTargetIriFlagSet> targetIriFlags = PbOptional.empty();

        private Builder() {
            super();
        }

        private Builder(AnfeIpcxSiplbTarget source) {
            PbArguments.checkNotNull(source, "source");
            routeId = source.routeId;
            defaultLoad = source.defaultLoad;
            targetIriFlags = source.targetIriFlags;
        }

        public PbOptional<CsObjectRecordName> getRouteId() {
            return routeId;
        }

        /**
         * Passing PbOptional.empty() clears the field; null is rejected by checkNotNull.
         */
        public Builder setRouteId(PbOptional<CsObjectRecordName> routeId) {
            PbArguments.checkNotNull(routeId, "routeId");
            this.routeId = routeId;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of, so clearing the field needs the optional overload.
         */
        public Builder setRouteId(CsObjectRecordName routeId) {
            return setRouteId(PbOptional.of(routeId));
        }

        public PbOptional<AnfeIpcxSipstLoad> getDefaultLoad() {
            return defaultLoad;
        }

        public Builder setDefaultLoad(PbOptional<AnfeIpcxSipstLoad> defaultLoad) {
            PbArguments.checkNotNull(defaultLoad, "defaultLoad");
            this.defaultLoad = defaultLoad;
            return this;
        }

        public Builder setDefaultLoad(AnfeIpcxSipstLoad defaultLoad) {
            return setDefaultLoad(PbOptional.of(defaultLoad));
        }

        public PbOptional<AnfeIpcxSiplbTargetIriFlagSet> getTargetIriFlags() {
            return targetIriFlags;
        }

        public Builder setTargetIriFlags(
                PbOptional<AnfeIpcxSiplbTargetIriFlagSet> targetIriFlags) {
            PbArguments.checkNotNull(targetIriFlags, "targetIriFlags");
            this.targetIriFlags = targetIriFlags;
            return this;
        }

        public Builder setTargetIriFlags(AnfeIpcxSiplbTargetIriFlagSet targetIriFlags) {
            return setTargetIriFlags(PbOptional.of(targetIriFlags));
        }

        public AnfeIpcxSiplbTarget build() {
            return new AnfeIpcxSiplbTarget(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new target on each call, so the hash follows the builder's current contents
            // and changes when a setter is called.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the targets they would build now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

}
