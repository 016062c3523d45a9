/*
 * Holds one store of configuration options as an immutable value, built, copied and restored
 * through a mutable Builder. Restore removes the addresses named in the Values and Stores enums
 * from a builder made from the input and keeps the rest as unknown options; neither enum declares
 * a constant, so the full input is kept. store() merges the unknown options into a new store, and
 * equality, hashing and text all rest on that one field. Builder methods for hashing, equality,
 * text and store() build a fresh instance each time and defer to it.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SiprtModuleConfig {

    /**
     * Cannot be null: the Builder supplies the empty store by default, copies a non-null source,
     * or checks the value in its setter.
     */
    private final PbStore unknownOptions;

    /**
     * Comes from a builder with no setters called, so its unknown options are the empty store;
     * equality with another instance depends only on that store.
     */
    private static final de.galberex.xzwo.cs.module.SiprtModuleConfig DEFAULT_INSTANCE = de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder.newInstance().build();

    public static de.galberex.xzwo.cs.module.SiprtModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builder.restore rejects a null store before reading it.
     */
    public static de.galberex.xzwo.cs.module.SiprtModuleConfig restore(PbStore store) {
        return de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder.restore(store).build();
    }

    private SiprtModuleConfig(final de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Copies the builder's current reference, so replacing the builder's options afterwards
        // does not change this instance.
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Merges the unknown options into a freshly created empty store, returning a new store per
     * call instead of the field.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Starts the builder from this instance's unknown-options reference; setting new options on it
     * leaves this instance as it is.
     */
    public de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder newBuilder() {
        return de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder.copyOf(this);
    }

    // cached hash code, 0 until first computed
    private int hash;

    @Override
    public int hashCode() {
        // Example: with an options hash of 7, result is 31 * 1 + 7 = 38 and that is stored. A sum
        // of 0, which an options hash of -31 gives, leaves the cache looking empty, so the work is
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
        if (!(obj instanceof de.galberex.xzwo.cs.module.SiprtModuleConfig)) {
            return false;
        }
        final de.galberex.xzwo.cs.module.SiprtModuleConfig other = (de.galberex.xzwo.cs.module.SiprtModuleConfig) obj;
        // Skips the store comparison when both hashes are already cached, nonzero and different,
        // since equal objects share a hash; 0 means not yet computed, so no shortcut is taken
        // then.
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
        // The text is that of a store rebuilt by store() on each call.
        return store().toString();
    }

    /**
     * Addresses of single values removed from the input on restore; no constants are declared, so
     * the restore loop over them does nothing. A null address string is rejected.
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
     * Addresses of nested stores removed with delStore on restore; also declares no constants.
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

        public static de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder newInstance() {
            return new de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder();
        }

        public static de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder copyOf(de.galberex.xzwo.cs.module.SiprtModuleConfig source) {
            return new de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder(source);
        }

        /**
         * Builds a builder from the input, deletes each declared value and store address, and
         * keeps the rest as unknown options; since both enums are empty, both loops run zero times
         * and every entry remains.
         */
        public static de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final de.galberex.xzwo.cs.module.SiprtModuleConfig.Values field : de.galberex.xzwo.cs.module.SiprtModuleConfig.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final de.galberex.xzwo.cs.module.SiprtModuleConfig.Stores field : de.galberex.xzwo.cs.module.SiprtModuleConfig.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Starting with the empty store keeps build() from ever copying a null field.
         */
        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(de.galberex.xzwo.cs.module.SiprtModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }

        private PbStore unknownOptions;

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * The null check guards hashCode, equals and store(), which use the field without checking
         * it.
         */
        public de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public de.galberex.xzwo.cs.module.SiprtModuleConfig build() {
            return new de.galberex.xzwo.cs.module.SiprtModuleConfig(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a new instance per call, so the hash tracks the current options and changes after
         * setUnknownOptions; a builder kept in a hash-based collection must not be changed while
         * it is there.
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
            if (!(obj instanceof de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder)) {
                return false;
            }
            final de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder other = (de.galberex.xzwo.cs.module.SiprtModuleConfig.Builder) obj;
            // Equality is that of instances built from both builders right now, so it compares
            // their current unknown options.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

}
