package de.galberex.xzwo.maint.proxy_ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable result of an IPC call the maintenance daemon made on behalf of the frontend: whether
 * the call failed and, if it answered, the encoded reply of the called function.
 */
public final class MaintProxyIpcResult {

    /**
     * Built from an empty builder: error is false, there is no payload and there are no unknown
     * options.
     */
    private static final MaintProxyIpcResult DEFAULT_INSTANCE = new MaintProxyIpcResult(Builder.newInstance());

    public static MaintProxyIpcResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MaintProxyIpcResult restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * The addresses of the scalar settings; restore() removes each of them from the unknown
     * options, so a new setting must be added here or it will also be kept as an unknown option.
     */
    public enum Values implements PbStoreField {
        ERROR("error");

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
        PAYLOAD("payload");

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

        public static Builder copyOf(final MaintProxyIpcResult source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // An absent error entry leaves the default false, so a store without it reads back as
            // a call that did not fail.
            final PbOptional<Boolean> error = store.getValueBool(Values.ERROR.getAddress());
            if ( error.isPresent() ) {
                builder.setError(error.get());
            }

            final PbOptional<PbStore> payloadStore = store.getStore(Stores.PAYLOAD.getAddress());
            if ( payloadStore.isPresent() ) {
                // An exception from PbBuffer.restore is not caught here, so it ends the whole
                // restore.
                builder.setPayload(PbBuffer.restore(payloadStore.get()));
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * A primitive, so error is always true or false and never absent, unlike the optional
         * payload.
         */
        private boolean error = false;
        private PbOptional<PbBuffer> payload = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final MaintProxyIpcResult source) {
            PbArguments.checkNotNull(source, "source");
            this.error = source.error;
            this.payload = source.payload;
            this.unknownOptions = source.unknownOptions;
        }

        public boolean isError() {
            return this.error;
        }

        public Builder setError(final boolean error) {
            this.error = error;
            return this;
        }

        public PbOptional<PbBuffer> getPayload() {
            return this.payload;
        }

        public Builder setPayload(final PbOptional<PbBuffer> payload) {
            PbArguments.checkNotNull(payload, "payload");
            this.payload = payload;
            return this;
        }

        public Builder setPayload(final PbBuffer payload) {
            return setPayload(PbOptional.of(payload));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public MaintProxyIpcResult build() {
            return new MaintProxyIpcResult(this);
        }

        public PbStore store() {
            return build().store();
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

    private final boolean error;
    private final PbOptional<PbBuffer> payload;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Takes the builder's current values. The hash cache starts at 0 and is filled on first use.
     */
    private MaintProxyIpcResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.error = builder.error;
        this.payload = builder.payload;
        this.unknownOptions = builder.unknownOptions;
    }

    public boolean isError() {
        return this.error;
    }

    public PbOptional<PbBuffer> getPayload() {
        return this.payload;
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

        // Written on every call, also when false, so a stored result always carries the error
        // entry.
        storeBuilder.setValueBool(Values.ERROR.getAddress(), this.error);

        if ( this.payload.isPresent() ) {
            storeBuilder.setStore(Stores.PAYLOAD.getAddress(), this.payload.get().store());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Short form for store(false).
     */
    public PbStore store() {
        return store(false);
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Boolean.hashCode gives 1231 for true and 1237 for false. The first step therefore
            // yields 31 * 1 + 1231 = 1262 for a failed call and 1268 otherwise.
            result = prime * result + Boolean.hashCode(this.error);
            result = prime * result + this.payload.hashCode();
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
        if ( !(obj instanceof MaintProxyIpcResult) ) {
            return false;
        }
        final MaintProxyIpcResult other = (MaintProxyIpcResult) obj;
        // Equal objects always have equal hash codes, so two cached values that differ prove
        // inequality. A zero on either side means not computed, and the shortcut is skipped.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( this.error != other.error ) {
            return false;
        }
        if ( !this.payload.equals(other.payload) ) {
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
