/*
 * Immutable value that carries a PbStore of options it does not interpret, plus a Builder for
 * creating and changing it. restore sends a store through Builder.restore, which strips the
 * addresses named by the Values and Stores enums. Both enums declare no constants, so every entry
 * ends up in unknownOptions. store() writes those options back into a new PbStore, and toString,
 * equals and hashCode all derive from that one field. Values are created only by Builder.build,
 * and newBuilder or Builder.copyOf start a builder from an existing value.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipstModuleInfo {

    /**
     * Built once at class load from an empty builder, so it holds the empty store set by the
     * private Builder constructor.
     */
    private static final SipstModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipstModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipstModuleInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Addresses of single values this type would read itself. Builder.restore deletes each one
     * from the incoming store so it is not also kept among the unknown options.
     */
    public static enum Values implements PbStoreField {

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
     * Addresses of nested stores, treated like Values but removed with delStore instead of
     * delValue.
     */
    public static enum Stores implements PbStoreField {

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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipstModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Deletes each known address from store.newBuilder(). With no enum constants both loops
         * run zero times, and the whole store becomes the unknown options. A null store fails in
         * checkNotNull before any work is done.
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

        /**
         * Never null: both constructors set it to the empty store or to the source's store, and
         * setUnknownOptions rejects null.
         */
        private PbStore unknownOptions;

        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();

        }

        private Builder(final SipstModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            // Shares the source's PbStore reference rather than copying it.
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SipstModuleInfo build() {
            return new SipstModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance on every call, so the hash follows the builder's current state and
         * changes after setUnknownOptions. A builder changed while it sits in a hash set will be
         * looked for in the wrong bucket.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the values they would build are equal, even if they are
         * different objects.
         */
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

    private final PbStore unknownOptions;
    /**
     * Lazily cached result of hashCode; 0 means it has not been computed yet.
     */
    private int hash;

    private SipstModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Merges the unknown options into a fresh PbStore builder. Because no known fields exist, the
     * output holds only what restore kept.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // With h as unknownOptions.hashCode(), the result is 31 * 1 + h, so h = 5 gives 36. If h
        // is -31 the result is 0, which reads as not computed, so it is recalculated on every
        // call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipstModuleInfo)) {
            return false;
        }
        final SipstModuleInfo other = (SipstModuleInfo) obj;
        // Cached hashes are compared only when both sides have already computed them. Different
        // hashes prove the values differ, while equal hashes still go on to the full comparison.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Goes through store(), so each call builds a new PbStore.
        return store().toString();
    }

}
