/*
 * Holds one store of configuration options as an immutable value, with a mutable Builder that
 * creates, copies and restores it. Restore deletes the addresses listed by the Values and Stores
 * enums from a builder made from the input and keeps what is left as unknown options; neither enum
 * has constants, so the input is kept whole. store() rebuilds a store from those options, and
 * hashCode, equals and toString all come from that single field. The Builder's hashCode, equals,
 * toString and store() build a new instance per call and delegate to it.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipsnModuleConfig {

    /**
     * Always non-null, since the Builder either supplies the empty store, copies a non-null
     * source, or checks the value in its setter.
     */
    private final PbStore unknownOptions;

    /**
     * Built with no setters called, so its unknown options are the empty store.
     */
    private static final de.galberex.xzwo.cs.module.SipsnModuleConfig DEFAULT_INSTANCE = de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder.newInstance().build();

    public static de.galberex.xzwo.cs.module.SipsnModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected by Builder.restore before it is read.
     */
    public static de.galberex.xzwo.cs.module.SipsnModuleConfig restore(PbStore store) {
        return de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder.restore(store).build();
    }

    private SipsnModuleConfig(final de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Copies the builder's reference at construction, so later setUnknownOptions calls on the
        // builder leave this instance unchanged.
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Creates an empty store and merges the unknown options into it, returning a separately built
     * store on each call.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The builder begins with this instance's options reference; giving it other options does not
     * alter this instance.
     */
    public de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder newBuilder() {
        return de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder.copyOf(this);
    }

    // cached hash code, 0 until first computed
    private int hash;

    @Override
    public int hashCode() {
        // Example: an options hash of 2 yields 31 * 1 + 2 = 33, stored for later calls. If the sum
        // is 0, from an options hash of -31, the cache still reads as empty and the sum is
        // repeated each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof de.galberex.xzwo.cs.module.SipsnModuleConfig)) {
            return false;
        }
        final de.galberex.xzwo.cs.module.SipsnModuleConfig other = (de.galberex.xzwo.cs.module.SipsnModuleConfig) obj;
        // Because equal objects have equal hashes, two cached, nonzero, different values settle
        // the answer as false without comparing stores; a 0 means uncached and forces the full
        // check.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Text of the store rebuilt by store(), created afresh on each call.
        return store().toString();
    }

    /**
     * Addresses of single values that restore would delete from the input; with no constants
     * declared, Values.values() is empty. A null address string is rejected.
     */
    public static enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Counterpart of Values for nested stores, removed by delStore; also declares no constants.
     */
    public static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    public static final class Builder {

        public static de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder newInstance() {
            return new de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder();
        }

        public static de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder copyOf(de.galberex.xzwo.cs.module.SipsnModuleConfig source) {
            return new de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder(source);
        }

        /**
         * Builds a builder from the input, deletes every declared value and store address, and
         * keeps the remainder as unknown options; as both enums are empty, neither loop runs and
         * all entries remain.
         */
        public static de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final de.galberex.xzwo.cs.module.SipsnModuleConfig.Values field : de.galberex.xzwo.cs.module.SipsnModuleConfig.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final de.galberex.xzwo.cs.module.SipsnModuleConfig.Stores field : de.galberex.xzwo.cs.module.SipsnModuleConfig.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Defaulting to the empty store ensures build() never copies a null field.
         */
        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(de.galberex.xzwo.cs.module.SipsnModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }

        private PbStore unknownOptions;

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * The null check guards hashCode, equals and store(), which dereference the field without
         * further checks.
         */
        public de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public de.galberex.xzwo.cs.module.SipsnModuleConfig build() {
            return new de.galberex.xzwo.cs.module.SipsnModuleConfig(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * A throwaway instance is built per call, so the result follows the current options and
         * changes after setUnknownOptions; a builder held in a hash-based collection must not be
         * changed there.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder)) {
                return false;
            }
            final de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder other = (de.galberex.xzwo.cs.module.SipsnModuleConfig.Builder) obj;
            // Builders are equal when the instances built from them right now are equal, which
            // means their current unknown options are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

}
