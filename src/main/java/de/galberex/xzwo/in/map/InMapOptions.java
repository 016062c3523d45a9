/*
 * Holds immutable map options, namely an optional backend stack name plus a store of unrecognised
 * keys, with a Builder that can restore them from a PbStore. Builder.restore reads the known key
 * and keeps a copy of the store without it as the unknown options. build copies the builder's two
 * fields into a new instance. store writes the name, if present, and then merges the unknown
 * options back, so unread keys survive a restore-and-store round trip. Instances cache their hash
 * code, while the builder's equality, hash and text go through a freshly built instance.
 */
package de.galberex.xzwo.in.map;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class InMapOptions {

    /**
     * Built from an empty Builder, so it has no backend stack name and empty unknown options;
     * InMapStack.Builder.restoreConfig returns it when a record has no config store.
     */
    private static final InMapOptions DEFAULT_INSTANCE = new InMapOptions(Builder.newInstance());

    public static InMapOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static InMapOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Maps the single known value to its store key; unlike the filter options, the enum is
     * private.
     */
    private enum Values implements PbStoreField {

        BACKEND_STACK_NAME("backendStackName");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Declares no constants, so the nested-store loop in restore has nothing to delete.
     */
    private enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(
                final String address
        ) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final InMapOptions source) {
            return new Builder(source);
        }

        /**
         * Fills only what the store provides. Without a readable backendStackName the builder
         * keeps an empty name, and every other key ends up in the unknown options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Copy of the input; deleting the known key from it leaves only unrecognised keys.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Read from the original store, because the stripped copy no longer holds this key.
            final PbOptional<CsObjectRecordName> backendStackName =
                    CsObjectRecordName.fromString(store.getValue(Values.BACKEND_STACK_NAME.getAddress()));
            if ( backendStackName.isPresent() ) {
                builder.setBackendStackName(backendStackName);
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<CsObjectRecordName> backendStackName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final InMapOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.backendStackName = source.backendStackName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getBackendStackName() {
            return this.backendStackName;
        }

        public Builder setBackendStackName(
                final PbOptional<CsObjectRecordName> backendStackName
        ) {
            PbArguments.checkNotNull(backendStackName, "backendStackName");
            this.backendStackName = backendStackName;
            return this;
        }

        /**
         * Wraps the name as present; pass PbOptional.empty to the optional overload to clear it.
         */
        public Builder setBackendStackName(
                final CsObjectRecordName backendStackName
        ) {
            return setBackendStackName(PbOptional.of(backendStackName));
        }

        /**
         * Converts the string with CsObjectRecordName.newInstance before storing it as a present
         * name.
         */
        public Builder setBackendStackName(
                final String backendStackName
        ) {
            return setBackendStackName(CsObjectRecordName.newInstance(backendStackName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public InMapOptions build() {
            return new InMapOptions(this);
        }

        /**
         * Builds a temporary instance and stores it; there is no includeDefaults flag here because
         * no field has a default.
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
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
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

    private final PbOptional<CsObjectRecordName> backendStackName;
    private final PbStore unknownOptions;
    /**
     * Lazily computed hash, where zero means not yet computed, so a hash that is exactly zero is
     * recomputed on every call.
     */
    private int hash;

    private InMapOptions(
            final Builder builder
    ) {
        PbArguments.checkNotNull(builder, "builder");
        this.backendStackName = builder.backendStackName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getBackendStackName() {
        return this.backendStackName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An absent name writes no key.
        if ( this.backendStackName.isPresent() ) {
            storeBuilder.setValue(
                    Values.BACKEND_STACK_NAME.getAddress(),
                    this.backendStackName.get()
            );
        }

        // Put back after the known value so that keys set aside by restore are written out again.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the two fields with multiplier 31, in the same order equals compares them, and
        // caches the result.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.backendStackName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof InMapOptions) ) {
            return false;
        }
        final InMapOptions other = (InMapOptions) obj;
        // Differing cached hashes on both sides prove inequality without comparing fields.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.backendStackName.equals(other.backendStackName) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is the stored form, so two options print alike when they would store alike.
        return store().toString();
    }
}
