/*
 * Holds a websocket module's info as an immutable value that wraps one PbStore of options no
 * declared field claims. Because Values and Stores declare no constants, restore removes nothing,
 * so every entry of the given store ends up in those options. A Builder collects the store, build
 * freezes it into an instance, and store() writes it back out. newBuilder and Builder.copyOf carry
 * the store into a new builder so an instance can be changed and rebuilt. Equality and hashing
 * depend only on that store, and the hash is cached after its first use.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebsocketModuleInfo {

    /**
     * Built from a fresh Builder, so its options are PbStore.getEmptyInstance() and it equals any
     * instance restored from an empty store.
     */
    private static final WebsocketModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static WebsocketModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WebsocketModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    /**
     * Zero means not yet computed, so a hash that truly works out to 0 is recomputed on every
     * call. For example, an options hash of -31 gives 31 * 1 + (-31) = 0.
     */
    private int hash;

    private WebsocketModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The held options are merged into a newly created builder; with Values and Stores empty,
        // no known fields are written before or after them.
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
            result = (prime * result) + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebsocketModuleInfo)) {
            return false;
        }
        final WebsocketModuleInfo other = (WebsocketModuleInfo) obj;
        // Unequal cached hashes prove the two instances differ without comparing the stores; a
        // zero hash means not computed, so the shortcut is skipped.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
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

        public static Builder copyOf(final WebsocketModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Copies the store and deletes the address of each declared value and nested store,
         * leaving only entries this type does not own. Both loops are empty today, so the whole
         * store is kept; a null store is rejected before anything else.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbStore unknownOptions;

        private Builder() {
            unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final WebsocketModuleInfo source) {
            PbArguments.checkNotNull(source, "source");
            // The new builder holds the same store reference as the source instance; nothing is
            // copied here.
            unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Rejecting null keeps unknownOptions non-null, which hashCode, equals and store()
            // dereference without checks.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public WebsocketModuleInfo build() {
            return new WebsocketModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A new instance is built on each call, so the result follows the builder's current
            // state and is not cached.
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
     * Addresses of plain values this type claims; restore strips them from the unknown options. It
     * declares no constants, so no address is stripped.
     */
    public enum Values implements PbStoreField {

        ;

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
     * Addresses of nested stores this type claims; restore strips them with delStore. It declares
     * no constants, so no nested store is stripped.
     */
    public enum Stores implements PbStoreField {

        ;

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

}
