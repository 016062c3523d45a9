package de.galberex.xzwo.ana_admin;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable proxy settings the administration daemon uses to reach the repository, one proxy
 * for HTTP and one for HTTPS; no proxy is used for a protocol without an entry.
 */
public final class AnaAdminRepositoryProxyData {

    /**
     * The default has neither proxy nor unknown options, so it stores to an empty store.
     */
    private static final AnaAdminRepositoryProxyData DEFAULT_INSTANCE = new AnaAdminRepositoryProxyData(Builder.newInstance());

    public static AnaAdminRepositoryProxyData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Entries this class does not read are kept and written back by store(), so a restore followed
     * by a store keeps them.
     */
    public static AnaAdminRepositoryProxyData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The flag decides whether private data (the proxy password) is written; defaults are never
     * written.
     */
    public PbStore store(final boolean includePrivateData) {
        return store(false, includePrivateData);
    }

    /**
     * The addresses of the scalar settings; restore() removes each of them from the unknown
     * options, so a new setting must be added here or it will also be kept as an unknown option.
     */
    public enum Values implements PbStoreField {
        /**
         * There are no scalar settings yet. The lone semicolon is required because this enum has
         * fields and a constructor, and its empty constant list must still be ended.
         */
        ;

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
        HTTP("http"),
        HTTPS("https");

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

        public static Builder copyOf(final AnaAdminRepositoryProxyData source) {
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

            // The unknown options start as a copy of the whole input store. The loops below remove
            // every known address, so only unread entries remain.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // An absent nested store leaves the builder's empty value, which means no proxy for
            // that protocol.
            final PbOptional<PbStore> httpStore = store.getStore(Stores.HTTP.getAddress());
            if ( httpStore.isPresent() ) {
                builder.setHttp(AnaAdminProxyData.restore(httpStore.get()));
            }

            final PbOptional<PbStore> httpsStore = store.getStore(Stores.HTTPS.getAddress());
            if ( httpsStore.isPresent() ) {
                builder.setHttps(AnaAdminProxyData.restore(httpsStore.get()));
            }

            // This is built only after the deletions above, so the known stores are not kept a
            // second time as unknown options.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<AnaAdminProxyData> http = PbOptional.empty();
        private PbOptional<AnaAdminProxyData> https = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final AnaAdminRepositoryProxyData source) {
            PbArguments.checkNotNull(source, "source");
            // Only the references are copied. The new builder starts from the same values as the
            // source.
            this.http = source.http;
            this.https = source.https;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<AnaAdminProxyData> getHttp() {
            return this.http;
        }

        public Builder setHttp(final PbOptional<AnaAdminProxyData> http) {
            PbArguments.checkNotNull(http, "http");
            this.http = http;
            return this;
        }

        /**
         * This overload always sets a proxy. To remove one, pass PbOptional.empty() to the
         * overload above.
         */
        public Builder setHttp(final AnaAdminProxyData http) {
            return setHttp(PbOptional.of(http));
        }

        public PbOptional<AnaAdminProxyData> getHttps() {
            return this.https;
        }

        public Builder setHttps(final PbOptional<AnaAdminProxyData> https) {
            PbArguments.checkNotNull(https, "https");
            this.https = https;
            return this;
        }

        public Builder setHttps(final AnaAdminProxyData https) {
            return setHttps(PbOptional.of(https));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public AnaAdminRepositoryProxyData build() {
            return new AnaAdminRepositoryProxyData(this);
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

    private final PbOptional<AnaAdminProxyData> http;
    private final PbOptional<AnaAdminProxyData> https;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    private AnaAdminRepositoryProxyData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.http = builder.http;
        this.https = builder.https;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<AnaAdminProxyData> getHttp() {
        return this.http;
    }

    public PbOptional<AnaAdminProxyData> getHttps() {
        return this.https;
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

        if ( this.http.isPresent() ) {
            // Each proxy is written as a nested store under "http" or "https", the same addresses
            // restore() reads.
            storeBuilder.setStore(Stores.HTTP.getAddress(), this.http.get().store(includeDefaults, includePrivateData));
        }

        if ( this.https.isPresent() ) {
            storeBuilder.setStore(Stores.HTTPS.getAddress(), this.https.get().store(includeDefaults, includePrivateData));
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
        // A hash that works out to exactly 0 is recomputed on every call. The field is not
        // volatile, but a thread that still sees 0 only computes the same value again, so no lock
        // is needed.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.http.hashCode();
            result = prime * result + this.https.hashCode();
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
        if ( !(obj instanceof AnaAdminRepositoryProxyData) ) {
            return false;
        }
        final AnaAdminRepositoryProxyData other = (AnaAdminRepositoryProxyData) obj;
        // Equal objects have equal hash codes, so two cached hashes that differ prove inequality
        // without comparing fields. A 0 on either side means "not computed" and skips this
        // shortcut.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.http.equals(other.http) ) {
            return false;
        }
        if ( !this.https.equals(other.https) ) {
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
