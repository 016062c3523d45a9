package de.galberex.xzwo.inws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of a WebSocket network stack: the network stack it runs over.
 */
public final class InwsOptions {

    /**
     * Built from a fresh Builder, so it has no backend stack name and an empty unknown-options
     * store.
     */
    private static final InwsOptions DEFAULT_INSTANCE = new InwsOptions(Builder.newInstance());

    public static InwsOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static InwsOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The addresses of the scalar settings; restore() removes each of them from the unknown
     * options, so a new setting must be added here or it will also be kept as an unknown option.
     */
    public enum Values implements PbStoreField {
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
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * No constants, so restore() deletes no nested store and every nested store in the data is
         * kept as an unknown option.
         */
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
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

        public static Builder copyOf(final InwsOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts as a full copy of the input. Deleting every known address below leaves
            // exactly the unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Reads from the original store, not the copy. A present value that fromString rejects
            // was already deleted from the unknown options, so it is dropped and store() does not
            // write it back.
            final PbOptional<CsObjectRecordName> backendStackName = CsObjectRecordName.fromString(store.getValue(Values.BACKEND_STACK_NAME.getAddress()));
            if ( backendStackName.isPresent() ) {
                builder.setBackendStackName(backendStackName.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<CsObjectRecordName> backendStackName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final InwsOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.backendStackName = source.backendStackName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getBackendStackName() {
            return this.backendStackName;
        }

        public Builder setBackendStackName(final PbOptional<CsObjectRecordName> backendStackName) {
            PbArguments.checkNotNull(backendStackName, "backendStackName");
            this.backendStackName = backendStackName;
            return this;
        }

        public Builder setBackendStackName(final CsObjectRecordName backendStackName) {
            return setBackendStackName(PbOptional.of(backendStackName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store, which store() merges after the known settings.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public InwsOptions build() {
            return new InwsOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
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
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Both builder setters reject null, so both fields are non-null here.
     */
    private InwsOptions(final Builder builder) {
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

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The backend stack name has no default, so it is written only when present.
        if ( this.backendStackName.isPresent() ) {
            storeBuilder.setValue(Values.BACKEND_STACK_NAME.getAddress(), this.backendStackName.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Racing threads compute the same value from final fields, so the unsynchronized cache is
        // consistent. A real hash of 0 is recomputed on every call.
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
        if ( !(obj instanceof InwsOptions) ) {
            return false;
        }
        final InwsOptions other = (InwsOptions) obj;
        // Differing cached hashes prove inequality only when both are computed, since 0 means not
        // yet known.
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
        // The text form is the compact store without defaults and without private data.
        return store(false).toString();
    }
}
