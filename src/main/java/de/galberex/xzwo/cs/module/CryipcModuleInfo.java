/*
 * Holds module information as an immutable value whose entire content is one PbStore of options
 * that are not interpreted. Builder.restore copies the entries of an input store, after deleting
 * the addresses that the Values and Stores enums list, into unknownOptions. store() merges those
 * entries into a newly built PbStore for output. Equality, hashing and the text form all depend on
 * that single field only. Changes go through newBuilder or Builder.copyOf, which seed a builder
 * from an instance, followed by build().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CryipcModuleInfo {
    /**
     * Known nested-store addresses. The enum has no constants, so the deletion loop in
     * Builder.restore never runs.
     */
    public enum Stores implements PbStoreField {;

        private final PbStoreAddress address;

        Stores(final String address) {
            // A null address is rejected before conversion to a PbStoreAddress.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public final PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Known single-value addresses. None are declared, so every entry of a restored store is kept
     * as an unknown option.
     */
    public enum Values implements PbStoreField {;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public final PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Returned by getDefaultInstance; it is built from a fresh Builder and so carries the empty
     * PbStore.
     */
    private static final CryipcModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static CryipcModuleInfo getDefaultInstance() {
        return CryipcModuleInfo.DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, which throws through its null check when store is null.
     */
    public static CryipcModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    /**
     * Memoised hash code, where 0 stands for not computed yet; an actual hash of 0 is recalculated
     * on each call.
     */
    private int hash;

    private CryipcModuleInfo(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        // Reads the options through the builder's getter. Because the builder's fields never hold
        // null, the field here is never null.
        this.unknownOptions = builder.getUnknownOptions();
    }

    public final PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Returns a different PbStore object on each call, built by merging unknownOptions into an
     * empty builder.
     */
    public final PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public final Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public final int hashCode() {
        // Worked case: unknownOptions.hashCode() equal to 7 gives 31 * 1 + 7 = 38, which is then
        // cached in hash.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CryipcModuleInfo)) {
            return false;
        }
        final CryipcModuleInfo other = (CryipcModuleInfo) obj;
        // The cached values act as a shortcut only if both instances have already hashed; a
        // mismatch returns false early, while a match still needs the store comparison below.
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
    public final String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CryipcModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // Starts a PbStore.Builder from the input and removes every known address, leaving
            // only the entries this class does not recognise.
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
            super();
            // Uses the empty store as the starting value, so build() never passes null on.
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final CryipcModuleInfo source) {
            super();
            PbArguments.checkNotNull(source, "source");
            // Keeps the same PbStore reference as the source instance rather than a copy.
            this.unknownOptions = source.getUnknownOptions();
        }

        public final PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public final Builder setUnknownOptions(final PbStore unknownOptions) {
            // A null store is refused, which keeps the non-null invariant for the options field.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public final CryipcModuleInfo build() {
            return new CryipcModuleInfo(this);
        }

        public final PbStore store() {
            return build().store();
        }

        @Override
        public final int hashCode() {
            // Each call builds a new CryipcModuleInfo, so no hash is cached and the result follows
            // the current options.
            return build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CryipcModuleInfo.Builder)) {
                return false;
            }
            final CryipcModuleInfo.Builder other = (CryipcModuleInfo.Builder) obj;
            // Builders compare by the infos they would produce at this moment, which reduces to
            // comparing their unknownOptions.
            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }
}
