/*
 * Models a module's info section as an immutable object whose whole state is a PbStore of unknown
 * options. Instances come only from the nested Builder: empty, copied from another instance, or
 * restored from a store after the addresses in the Values and Stores enums are deleted. store()
 * and toString serialize that state. hashCode caches its result in a non-final field, and equals
 * uses the cache to reject mismatches early; builder equality, hashing and text all delegate to a
 * freshly built instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelmnsModuleInfo {

    // -------------------------------------------------------------------------

    public enum Values implements PbStoreField {
        /**
         * Lists value addresses this type would handle itself; none are declared, so
         * Builder.restore removes nothing via delValue.
         */
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    // -------------------------------------------------------------------------

    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    // -------------------------------------------------------------------------

    private static final TelmnsModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TelmnsModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(), with the same null check on store.
     */
    public static TelmnsModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // -------------------------------------------------------------------------

    private final PbStore unknownOptions;

    private TelmnsModuleInfo(final Builder builder) {
        super();
        // The guard runs before the field read below; without it, a null builder would fail with a
        // plain NullPointerException.
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // -------------------------------------------------------------------------

    private int hash;

    @Override
    public int hashCode() {
        // Reads the cache first; a non-zero value was computed earlier and is returned without
        // touching the store.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result
                  + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // Exact type test through instanceof; as the class is final, no subclass can be passed
        // here.
        if (!(obj instanceof TelmnsModuleInfo))
            return false;
        final TelmnsModuleInfo other = (TelmnsModuleInfo) obj;
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;
        // The store decides equality, so two infos with equal option stores are equal regardless
        // of how they were created.
        if (!this.unknownOptions.equals(other.unknownOptions))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    // -------------------------------------------------------------------------

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelmnsModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Works in order: null check, empty builder, builder over the input store, deletions, then
         * the built store replaces the empty default.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field: Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field: Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // The built store, not the working builder, is handed over, so later edits need
            // setUnknownOptions again.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbStore unknownOptions;

        private Builder() {
            super();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final TelmnsModuleInfo source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Returns this builder so setters can be chained before build().
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelmnsModuleInfo build() {
            return new TelmnsModuleInfo(this);
        }

        /**
         * Goes through build(), so it returns the same store that an instance from this builder
         * would write.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
