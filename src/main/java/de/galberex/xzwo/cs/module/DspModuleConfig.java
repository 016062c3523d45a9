package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Configuration data.
 * <br><br>
 * <b>Preconditions</b>
 * <ul>
 * <li><code>unknownOptions</code> must be set</li>
 * </ul>
 */
public final class DspModuleConfig {

    /**
     * The default instance of {@link DspModuleConfig}.
     */
    private static final DspModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();


    /**
     * Returns the default instance of {@link DspModuleConfig}.
     */
    public static DspModuleConfig getDefaultInstance() {
        // Shared by every caller; safe to share because the only field is final and the hash cache
        // is recomputed to the same value.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance of {@link DspModuleConfig} by the data in the given <code>store</code>.
     */

    public static DspModuleConfig restore(PbStore store) {
        // A null store is rejected by Builder.restore before any instance is built.
        return Builder.restore(store).build();
    }


    /**
     * Never null: the builder starts with the empty store and its setter rejects null.
     */
    private final PbStore unknownOptions;

    /**
     * Hash of the instance, 0 if not calculated yet.
     */
    private int hash;

    /**
     * Constructs a new instance.
     */
    private DspModuleConfig(Builder builder) {
        // The builder's store is taken by reference, so the instance holds whatever store object
        // the builder held.
        PbArguments.checkNotNull(builder, "builder");

        unknownOptions = builder.unknownOptions;
    }


    /**
     * Reads and returns the value of the <code>unknownOptions</code> configuration.
     *
     * @return the value, is never null
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    /**
     * Stores this instance.
     *
     * @return the store, is never null
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Unknown options are the whole content here, so the output store has the same entries as
        // unknownOptions.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a builder to construct a new instance of {@link DspModuleConfig} based on this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Racy single-check caching: the int write is atomic and every thread computes the same
        // value from the final field, so a race only repeats work.
        int result = hash;

        // A real hash of 0 cannot be told apart from "not yet computed", so such an instance
        // recomputes on every call.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            // Example: a store hashing to 5 gives 31 * 1 + 5 = 36.
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DspModuleConfig)) {
            return false;
        }
        DspModuleConfig other = (DspModuleConfig) obj;

        // here the hash codes are used for a fast out/no-match test
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        // Equality depends only on the unknown options, matching hashCode.
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }


    /**
     * A builder used to construct instances of {@link DspModuleConfig}.
     */
    public static final class Builder {

        /**
         * Returns a new module configuration builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new module configuration builder using the given <code>source</code> as initialization.
         */
        public static Builder copyOf(DspModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Returns a new configuration builder using the given <code>store</code> to initialize the builder.
         * After initialization all field names are deleted from the unknown options.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // The enum has no constants, so nothing is deleted and every entry of the store stays
            // in the unknown options.
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Goes through the setter so the result gets the same null check as any caller value.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }


        /**
         * Starts empty rather than null, so build() without setters yields a valid instance.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Constructs a new builder with default settings.
         */
        private Builder() {
        }

        /**
         * Constructs a new builder based on the given <code>source</code>.
         */
        private Builder(DspModuleConfig source) {
            PbArguments.checkNotNull(source, "source");

            // The source's store reference is shared; the builder does not copy it.
            unknownOptions = source.unknownOptions;
        }


        /**
         * Reads and returns the value of the <code>unknownOptions</code> configuration.
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Sets the value of the <code>unknownOptions</code> configuration.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            // Null is rejected here, which keeps the instance's field non-null.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;

            return this;
        }


        /**
         * Constructs a new instance of {@link DspModuleConfig}.
         */
        public DspModuleConfig build() {
            return new DspModuleConfig(this);
        }

        /**
         * Stores the field values of this builder into a new <code>store</code> and returns it.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on each call, so the hash is not cached between calls and
            // follows later setter changes.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            // Two builders are equal exactly when the instances they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Available field names of store field values that are defined in the default object wrapper.
     */
    public enum Values implements PbStoreField {

        /**
         * No constants: restore keeps every store entry as an unknown option.
         */
        ;

        /**
         * The address of the field value.
         */
        private final PbStoreAddress address;

        /**
         * Constructs a new value field name based on an <code>address</code>.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the address of this value field name.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Available field names of store field stores that are defined in the default object wrapper.
     */
    public enum Stores implements PbStoreField {

        /**
         * No constants: restore deletes no sub-store.
         */
        ;

        /**
         * The address of the field store.
         */
        private final PbStoreAddress address;

        /**
         * Constructs a new store field name based on an <code>address</code>.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the address of this store field name.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
