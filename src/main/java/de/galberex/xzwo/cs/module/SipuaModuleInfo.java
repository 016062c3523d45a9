/*
 * Holds an immutable value for the info part of the SIPUA module, consisting only of a PbStore
 * with every entry not claimed by a declared field. Instances come from the nested Builder.
 * newInstance starts empty, copyOf reuses another instance's store, and restore first deletes the
 * addresses named by the Values and Stores enums from the input store. store returns a new PbStore
 * containing the held entries, toString prints it, and equals and hashCode compare that held
 * store, using a lazily cached hash as a shortcut.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Module info for the SIPUA module.
 */
public final class SipuaModuleInfo {

    /**
     * Built during class initialisation from a builder with no setters called, so its store is
     * PbStore.getEmptyInstance.
     */
    private static final SipuaModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();


    public static SipuaModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected inside Builder.restore by PbArguments.checkNotNull before any
     * instance exists.
     */
    public static SipuaModuleInfo restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Assigned from the builder at build time; the setter refuses null, and copyOf passes the
     * source's store object on without copying it.
     */
    private final PbStore unknownOptions;
    /**
     * Hash cache written by hashCode; zero means it has not been filled.
     */
    private int hash;


    private SipuaModuleInfo(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.unknownOptions = builder.unknownOptions;
    }


    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Returns a new store built by merging unknownOptions into an empty builder, rather than the
     * held object.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode() {
        // A sum of zero is never cached: unknownOptions.hashCode() of -31 gives 31 * 1 + (-31) =
        // 0, so the field stays zero and every later call recomputes.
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
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipuaModuleInfo)) {
            return false;
        }
        final SipuaModuleInfo other = (SipuaModuleInfo) obj;
        // A difference between two non-zero cached hashes ends the check early as unequal; if
        // either hash is zero, the stores are compared in full.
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
        return store().toString();
    }


    /**
     * Builder for the module info.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipuaModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Removes each declared value address so that only undeclared entries remain as
            // unknown options; Values has no constants, so nothing is removed and the input store
            // is kept whole.
            for (final Values field: Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Same removal for declared sub-store addresses, again a no-op since Stores has no
            // constants.
            for (final Stores field: Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }


        private PbStore unknownOptions;


        private Builder() {
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's store reference, so building without changes gives an equal instance
         * backed by the same store object.
         */
        private Builder(final SipuaModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            this.unknownOptions = source.unknownOptions;
        }


        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }


        public SipuaModuleInfo build() {
            return new SipuaModuleInfo(this);
        }

        public PbStore store() {
            return build().store();
        }


        /**
         * Delegates to a newly built instance so the builder hashes, compares and prints like its
         * built value; each call allocates, and the new instance's hash cache starts empty.
         */
        @Override
        public int hashCode() {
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

    public enum Values implements PbStoreField {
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
}
