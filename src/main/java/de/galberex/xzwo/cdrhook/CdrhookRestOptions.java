package de.galberex.xzwo.cdrhook;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of the REST transport of a CDR hook: the HTTP client the call detail
 * records are posted through.
 */
public final class CdrhookRestOptions {

    /**
     * Built from an empty builder: no HTTP client name and no unknown options.
     */
    private static final CdrhookRestOptions DEFAULT_INSTANCE = new CdrhookRestOptions(Builder.newInstance());

    public static CdrhookRestOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CdrhookRestOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The addresses of the scalar settings; restore() removes each of them from the unknown
     * options, so a new setting must be added here or it will also be kept as an unknown option.
     */
    public enum Values implements PbStoreField {
        HTTP_CLIENT_NAME("httpClientName");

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
         * No nested stores yet; the removal loop in restore() does nothing until a constant is
         * added here.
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

        public static Builder copyOf(final CdrhookRestOptions source) {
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

            // Starts as a copy of the whole store; the known addresses are removed below, while
            // the name is read from the original store.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A present but unparseable name is dropped: its address was already removed from the
            // unknown options, so store() writes no name.
            final PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if ( httpClientName.isPresent() ) {
                builder.setHttpClientName(httpClientName.get());
            }

            // Set only after every known address was removed from the copy.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * References are copied; setters replace fields, so the source is unchanged by later
         * builder calls.
         */
        private Builder(final CdrhookRestOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.httpClientName = source.httpClientName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return this.httpClientName;
        }

        public Builder setHttpClientName(final PbOptional<CsObjectRecordName> httpClientName) {
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(final CsObjectRecordName httpClientName) {
            return setHttpClientName(PbOptional.of(httpClientName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public CdrhookRestOptions build() {
            return new CdrhookRestOptions(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            // Changes with every setter call; a builder kept as a hash key or set element is lost
            // once it is changed.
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

    private final PbOptional<CsObjectRecordName> httpClientName;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    private CdrhookRestOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.httpClientName = builder.httpClientName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
        return this.httpClientName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // With no name set and no unknown options the result is an empty store.
        if ( this.httpClientName.isPresent() ) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        return store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData());
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The cache is not volatile: a thread that misses another's write recomputes the same
        // value; a computed hash of 0 is recomputed on every call.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.httpClientName.hashCode();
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
        if ( !(obj instanceof CdrhookRestOptions) ) {
            return false;
        }
        final CdrhookRestOptions other = (CdrhookRestOptions) obj;
        // Equal objects always have equal hashes, so differing cached hashes prove inequality;
        // hashCode must never cover a field that equals ignores.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.httpClientName.equals(other.httpClientName) ) {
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
        return store(false, false).toString();
    }
}
