/*
 * Immutable info value for the standby module that treats everything it holds as unknown options.
 * To restore, the builder copies the given store, deletes each address in Values and Stores, and
 * keeps the remainder. With both enums empty, that remainder is the full store. store() merges the
 * kept options into a new store, which AnStandbyModule uses to write the info. Hash, equality and
 * text are derived from the options alone, and the builder obtains them by building an instance.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnStandbyModuleInfo {

    /**
     * Single shared default, built at class load from an untouched builder, so it holds the empty
     * store.
     */
    private final static AnStandbyModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static AnStandbyModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(). The builder throws on a null store through its null
     * check.
     */
    public static AnStandbyModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Only the builder's build method calls this. The instance copies the builder's store
     * reference at that moment, so later setter calls do not change it.
     */
    private AnStandbyModuleInfo(final Builder builder) {
        checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    private final PbStore unknownOptions;

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Each call produces a new store by merging in the unknown options. toString prints exactly
     * this.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Memoized hash code, where 0 means none has been computed yet.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        // Because 0 marks "not computed", a real hash of 0 is recomputed on every call. Here 31 *
        // 1 + h is 0 only when the options' hash h is -31.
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
        if (this ==
                obj) return true;
        if (!(obj instanceof AnStandbyModuleInfo)) return false;
        final AnStandbyModuleInfo other = (AnStandbyModuleInfo) obj;

        // Used as a quick reject only when both hashes are already cached. Equal options always
        // give equal hashes, so a mismatch means not equal, and a 0 means the check cannot be
        // trusted.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) return false;

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable builder that starts from the empty store. The setter returns the builder so calls
     * can be chained.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnStandbyModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Deletes every address the class knows by name, leaving only entries it does not
            // understand. The enums have no constants, so nothing is deleted.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private Builder() {
        }

        private Builder(final AnStandbyModuleInfo source) {
            checkNotNull(source, "source");
            unknownOptions = source.unknownOptions;
        }

        /**
         * Never null, because it is initialized to the empty store and the setter checks for null.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public AnStandbyModuleInfo build() {
            return new AnStandbyModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builders hash and compare by the value they would build at that moment, so the result
         * changes after any setter call. A new instance is built on each call, so its hash cache
         * is not reused.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Value-field addresses that restore removes before keeping the rest. There are none.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Nested-store addresses that restore removes, and the enum likewise has none.
     */
    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
