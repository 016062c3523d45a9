/*
 * Holds one store of module info options as an immutable value, with a mutable Builder for
 * creating, copying and restoring it. On restore, the addresses listed in the Values and Stores
 * enums are deleted from a builder made from the input and the remainder becomes the unknown
 * options; both enums are empty, so nothing is deleted. store() merges those options into a new
 * store, and hashCode, equals and toString all derive from that single field. The Builder answers
 * hashCode, equals, toString and store() by building a new instance each time.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SiprtModuleInfo {

    /**
     * Never null, since the Builder only holds the empty store, a copied non-null store, or a
     * value its setter has checked.
     */
    private final PbStore unknownOptions;

    /**
     * Created from a builder with no setters called, so it carries the empty store as unknown
     * options.
     */
    private static final de.galberex.xzwo.cs.module.SiprtModuleInfo DEFAULT_INSTANCE = de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder.newInstance().build();

    public static de.galberex.xzwo.cs.module.SiprtModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store fails the check in Builder.restore before use.
     */
    public static de.galberex.xzwo.cs.module.SiprtModuleInfo restore(PbStore store) {
        return de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder.restore(store).build();
    }

    private SiprtModuleInfo(final de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Takes the builder's reference at build time; a later setUnknownOptions on that builder
        // does not reach this instance.
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Each call creates an empty store and merges the unknown options into it, so callers get a
     * separately built store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The copy builder shares this instance's options reference at first; giving it new options
     * does not change this instance.
     */
    public de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder newBuilder() {
        return de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder.copyOf(this);
    }

    // cached hash code, 0 until first computed
    private int hash;

    @Override
    public int hashCode() {
        // Example: an options hash of 12 gives 31 * 1 + 12 = 43, which is cached. When the sum is
        // 0, from an options hash of -31, the cache stays at its "not computed" value and the sum
        // is recomputed every time.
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
        if (!(obj instanceof de.galberex.xzwo.cs.module.SiprtModuleInfo)) {
            return false;
        }
        final de.galberex.xzwo.cs.module.SiprtModuleInfo other = (de.galberex.xzwo.cs.module.SiprtModuleInfo) obj;
        // Two nonzero cached hashes that differ already prove inequality, because equal objects
        // must share a hash; a 0 on either side means uncached, and the full comparison runs.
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
        // Produced from store(), so a new store is built for every call.
        return store().toString();
    }

    /**
     * Addresses of single values that restore deletes from the input; with no constants declared,
     * nothing is deleted. The constructor rejects a null address string.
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
     * Counterpart of Values for nested stores, deleted with delStore; also has no constants.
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

        public static de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder newInstance() {
            return new de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder();
        }

        public static de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder copyOf(de.galberex.xzwo.cs.module.SiprtModuleInfo source) {
            return new de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder(source);
        }

        /**
         * Strips each declared value and store address from a builder made from the input and
         * keeps the rest as unknown options; both enums are empty, so both loops run zero times
         * and all entries stay.
         */
        public static de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final de.galberex.xzwo.cs.module.SiprtModuleInfo.Values field : de.galberex.xzwo.cs.module.SiprtModuleInfo.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final de.galberex.xzwo.cs.module.SiprtModuleInfo.Stores field : de.galberex.xzwo.cs.module.SiprtModuleInfo.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * The empty store as default means build() always finds a non-null field.
         */
        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(de.galberex.xzwo.cs.module.SiprtModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }

        private PbStore unknownOptions;

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Rejecting null here protects store(), hashCode and equals, which dereference the field
         * directly.
         */
        public de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public de.galberex.xzwo.cs.module.SiprtModuleInfo build() {
            return new de.galberex.xzwo.cs.module.SiprtModuleInfo(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * A new instance is built for each call, so the hash follows the current options and
         * shifts after setUnknownOptions; do not change a builder while it sits in a hash-based
         * collection.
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
            if (!(obj instanceof de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder)) {
                return false;
            }
            final de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder other = (de.galberex.xzwo.cs.module.SiprtModuleInfo.Builder) obj;
            // Compares the instances both builders build at this moment, so equality follows their
            // current unknown options.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

}
