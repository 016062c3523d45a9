/*
 * Holds the options of a client node: an optional base client name, a nested map address, and a
 * PbStore of entries that restore did not recognise. restore takes the known keys out of a store
 * and keeps the rest in unknownOptions, including unknown keys that sit inside the mapAddress
 * store. store writes the known fields and then merges unknownOptions back, so entries this code
 * does not know about come back out when the options are saved. Like CapiClientNodeMapAddress, it
 * is an immutable value built through Builder, and its hash is cached lazily.
 */
package de.galberex.anfe.config.capi_client_node;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class CapiClientNodeOptions {
    public static enum Values implements PbStoreField {
        /**
         * Name of the base CAPI client.
         * Type: CsObjectRecordName.
         */
        BASE_CAPI_CLIENT_NAME("baseCapiClientName");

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
     * Listing MAP_ADDRESS here makes restore delete the whole nested mapAddress store from the
     * unknown copy. Only the unknown part of that store is then added back.
     */
    public static enum Stores implements PbStoreField {
        /**
         * Map address.
         */
        MAP_ADDRESS("mapAddress");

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
     * Empty name, the default map address and an empty unknown store.
     */
    private static final CapiClientNodeOptions DEFAULT_INSTANCE =
            new CapiClientNodeOptions(Builder.newInstance());

    public static CapiClientNodeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CapiClientNodeOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<CsObjectRecordName> baseCapiClientName;
    private final CapiClientNodeMapAddress mapAddress;
    /**
     * Holds the entries that Builder.restore did not read, with unknown mapAddress entries nested
     * under the mapAddress key. It is the empty store unless it is set.
     */
    private final PbStore unknownOptions;

    private int hash; // lazy initialized

    private CapiClientNodeOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        baseCapiClientName = builder.baseCapiClientName;
        mapAddress = builder.mapAddress;
        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getBaseCapiClientName() {
        return baseCapiClientName;
    }

    public CapiClientNodeMapAddress getMapAddress() {
        return mapAddress;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (baseCapiClientName.isPresent()) {
            storeBuilder.setValue(Values.BASE_CAPI_CLIENT_NAME.getAddress(),
                    baseCapiClientName.get());
        }

        // The mapAddress store is always written, even for the default map address, so the output
        // always contains a mapAddress entry, possibly an empty one.
        storeBuilder.setStore(Stores.MAP_ADDRESS.getAddress(), mapAddress.store(includeDefaults));
        // Merged after the known fields, so the recognised data is already in place when the
        // preserved unknown entries are added back.
        storeBuilder.merge(unknownOptions, true);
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
            result = prime * result + baseCapiClientName.hashCode();
            result = prime * result + mapAddress.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result; // write back to populate cache
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CapiClientNodeOptions)) {
            return false;
        }

        final CapiClientNodeOptions other = (CapiClientNodeOptions) obj;

        // Different cached hashes prove inequality only when both have been computed. Otherwise
        // the field comparisons below decide.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!baseCapiClientName.equals(other.baseCapiClientName)) {
            return false;
        }

        if (!mapAddress.equals(other.mapAddress)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store(false).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CapiClientNodeOptions source) {
            return new Builder(source);
        }

        /**
         * Splits the store into known fields and leftovers. For example, {baseCapiClientName: x,
         * mapAddress: {rewriteTableIncoming: a, foo: 1}, bar: 2} gives the name x, a map address
         * with incoming a, and unknownOptions {bar: 2, mapAddress: {foo: 1}}.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // A working copy, so that deleting the known keys leaves the caller's store unchanged.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (PbStoreField value : Values.values()) {
                unknownOptionsBuilder.delValue(value.getAddress());
            }

            for (PbStoreField store_ : Stores.values()) {
                unknownOptionsBuilder.delStore(store_.getAddress());
            }

            final PbOptional<CsObjectRecordName> baseCapiClientName =
                    CsObjectRecordName.fromString(store.getValue(Values.BASE_CAPI_CLIENT_NAME.getAddress()));

            if (baseCapiClientName.isPresent()) {
                builder.setBaseCapiClientName(baseCapiClientName);
            }

            final PbOptional<PbStore> mapAddressStore = store.getStore(Stores.MAP_ADDRESS.getAddress());

            if (mapAddressStore.isPresent()) {
                final CapiClientNodeMapAddress mapAddress = CapiClientNodeMapAddress.restore(mapAddressStore.get());
                builder.setMapAddress(mapAddress);

                // find unknown entries
                final PbStore mapAddressUnknownOptionsStore =
                        CapiClientNodeMapAddress.restoreUnknownOptions(mapAddressStore.get());

                // Added only when the nested leftovers are non-empty, so a fully recognised
                // mapAddress leaves no empty store in unknownOptions.
                if (!mapAddressUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.MAP_ADDRESS.getAddress(),
                            mapAddressUnknownOptionsStore);
                }
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbOptional<CsObjectRecordName> baseCapiClientName = PbOptional.empty();
        /**
         * Starts as the shared default instance rather than null, so store can always serialise
         * mapAddress.
         */
        private CapiClientNodeMapAddress mapAddress = CapiClientNodeMapAddress.getDefaultInstance();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() { }

        private Builder(final CapiClientNodeOptions source) {
            PbArguments.checkNotNull(source, "source");
            baseCapiClientName = source.baseCapiClientName;
            mapAddress = source.mapAddress;
            unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getBaseCapiClientName() {
            return baseCapiClientName;
        }

        public Builder setBaseCapiClientName(final PbOptional<CsObjectRecordName> baseCapiClientName) {
            PbArguments.checkNotNull(baseCapiClientName, "baseCapiClientName");
            this.baseCapiClientName = baseCapiClientName;
            return this;
        }

        public Builder setBaseCapiClientName(final CsObjectRecordName baseCapiClientName) {
            return setBaseCapiClientName(PbOptional.of(baseCapiClientName));
        }

        /**
         * Goes through CsObjectRecordName.newInstance and then PbOptional.of, so the string
         * overload always marks the name as present.
         */
        public Builder setBaseCapiClientName(final String baseCapiClientName) {
            return setBaseCapiClientName(CsObjectRecordName.newInstance(baseCapiClientName));
        }

        public CapiClientNodeMapAddress getMapAddress() {
            return mapAddress;
        }

        public Builder setMapAddress(final CapiClientNodeMapAddress mapAddress) {
            PbArguments.checkNotNull(mapAddress, "mapAddress");
            this.mapAddress = mapAddress;
            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public CapiClientNodeOptions build() {
            return new CapiClientNodeOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Builds a new instance for each call, so the hash follows the builder's current
            // fields and changes after any setter.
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
}
