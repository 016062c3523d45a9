/*
 * Holds one store of options as an immutable value, with a mutable Builder to create, copy and
 * restore it. Restoring from a PbStore strips the addresses named by the Values and Stores enums
 * and keeps everything else as unknown options; both enums declare no constants, so all of the
 * input is kept. store() rebuilds a store from those unknown options, and hashCode, equals and
 * toString all derive from that single field. The Builder's hashCode, equals, toString and store()
 * each build a fresh instance and delegate to it.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipregModuleInfo {

    /**
     * Never null: the empty-store default, the copy constructor and the checked setter are the
     * only ways the Builder fills the field this is copied from.
     */
    private final PbStore unknownOptions;

    /**
     * Built by a builder with no setters called, so it holds the empty store and equals any
     * instance whose unknown options equal that empty store.
     */
    private static final de.galberex.xzwo.cs.module.SipregModuleInfo DEFAULT_INSTANCE = de.galberex.xzwo.cs.module.SipregModuleInfo.Builder.newInstance().build();

    public static de.galberex.xzwo.cs.module.SipregModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected inside Builder.restore before anything is read from it.
     */
    public static de.galberex.xzwo.cs.module.SipregModuleInfo restore(PbStore store) {
        return de.galberex.xzwo.cs.module.SipregModuleInfo.Builder.restore(store).build();
    }

    private SipregModuleInfo(final de.galberex.xzwo.cs.module.SipregModuleInfo.Builder builder) {
        // Only the Builder reaches this constructor, and it copies the builder's reference, so a
        // later setUnknownOptions on that builder leaves this instance unchanged.
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Starts from a new empty store and merges the unknown options into it, so every call returns
     * a separately built store rather than the field itself.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The new builder starts with the same unknown-options reference as this instance; replacing
     * it in the builder does not affect this instance.
     */
    public de.galberex.xzwo.cs.module.SipregModuleInfo.Builder newBuilder() {
        return de.galberex.xzwo.cs.module.SipregModuleInfo.Builder.copyOf(this);
    }

    // cached hash code, 0 until first computed
    private int hash;

    @Override
    public int hashCode() {
        // Example: if unknownOptions.hashCode() is 5, result is 31 * 1 + 5 = 36 and is cached. If
        // the sum is 0 (an options hash of -31), nothing useful is cached and the sum is redone on
        // each call.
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
        if (!(obj instanceof de.galberex.xzwo.cs.module.SipregModuleInfo)) {
            return false;
        }
        final de.galberex.xzwo.cs.module.SipregModuleInfo other = (de.galberex.xzwo.cs.module.SipregModuleInfo) obj;
        // Equal objects must have equal hash codes, so two cached, nonzero, different hashes prove
        // inequality without comparing stores; a 0 on either side means not yet computed, and the
        // check is skipped.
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
        // Rebuilds the store through store() on every call, so the text always matches the current
        // unknown options.
        return store().toString();
    }

    /**
     * Addresses of known single values, deleted from the unknown options on restore; with no
     * constants declared, Values.values() is empty and nothing is deleted. The constructor rejects
     * a null address string.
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
     * Like Values but for nested stores, which restore removes with delStore instead of delValue;
     * it also declares no constants.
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

        public static de.galberex.xzwo.cs.module.SipregModuleInfo.Builder newInstance() {
            return new de.galberex.xzwo.cs.module.SipregModuleInfo.Builder();
        }

        public static de.galberex.xzwo.cs.module.SipregModuleInfo.Builder copyOf(de.galberex.xzwo.cs.module.SipregModuleInfo source) {
            return new de.galberex.xzwo.cs.module.SipregModuleInfo.Builder(source);
        }

        /**
         * Deletes each declared Values and Stores address from a builder made from the input and
         * keeps what remains as unknown options; with both enums empty, both loops run zero times
         * and every entry of the input survives.
         */
        public static de.galberex.xzwo.cs.module.SipregModuleInfo.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final de.galberex.xzwo.cs.module.SipregModuleInfo.Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final de.galberex.xzwo.cs.module.SipregModuleInfo.Values field : de.galberex.xzwo.cs.module.SipregModuleInfo.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final de.galberex.xzwo.cs.module.SipregModuleInfo.Stores field : de.galberex.xzwo.cs.module.SipregModuleInfo.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * A new builder holds the empty store, so build() never receives a null field.
         */
        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(de.galberex.xzwo.cs.module.SipregModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }

        private PbStore unknownOptions;

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Rejecting null keeps the built instance's field non-null, which hashCode, equals and
         * store() dereference without further checks.
         */
        public de.galberex.xzwo.cs.module.SipregModuleInfo.Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public de.galberex.xzwo.cs.module.SipregModuleInfo build() {
            return new de.galberex.xzwo.cs.module.SipregModuleInfo(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a throwaway instance per call, so the value follows the current unknown options
         * and changes after setUnknownOptions; a builder changed while held in a hash-based
         * collection is no longer found there.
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
            if (!(obj instanceof de.galberex.xzwo.cs.module.SipregModuleInfo.Builder)) {
                return false;
            }
            final de.galberex.xzwo.cs.module.SipregModuleInfo.Builder other = (de.galberex.xzwo.cs.module.SipregModuleInfo.Builder) obj;
            // Two builders are equal when the instances they build at this moment are equal, that
            // is, when their unknown options are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

}
