/*
 * Holds the settings of a CDR hook probe as five optional nested option objects plus a store of
 * unrecognized entries, and converts them to and from a PbStore. Builder.restore looks up each
 * nested store by its Stores address, passes it to that type's own restore, and keeps whatever
 * remains as unknown options. store writes each present nested object back under the same address
 * and then merges the unknown options in. Instances are made only through Builder, whose build
 * copies its fields into final fields. equals and hashCode cover all six fields, and the hash is
 * cached on first use.
 */
package de.galberex.xzwo.cdrhook.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cdrhook.CdrhookOptions;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;

/**
 * Immutable options of a CDR hook probe: the CDR hook options to test and the options of the
 * HTTP client, network, TLS and X.509 stacks the test request is sent with.
 */
public final class CdrhookProbeOptions {

    /**
     * Built from an empty builder, so all five nested options are empty and unknown options is the
     * empty store; store() on it writes no nested stores.
     */
    private static final CdrhookProbeOptions DEFAULT_INSTANCE = new CdrhookProbeOptions(Builder.newInstance());

    public static CdrhookProbeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for restoring into a builder and building at once; neither this method nor
     * Builder.restore catches anything, so a failure of a nested restore reaches the caller.
     */
    public static CdrhookProbeOptions restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public enum Values implements PbStoreField {
        /**
         * The constant list is empty, so this level has no plain values and the delValue loop in
         * restore runs zero times.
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
        /**
         * Each address is the key that store writes a nested option store under and that restore
         * reads it from. Renaming one changes the stored format, and a store with the old key
         * would end up in unknown options.
         */
        CDRHOOK_OPTIONS("cdrhookOptions"),
        HTTP_CLIENT_OPTIONS("httpClientOptions"),
        IN_OPTIONS("inOptions"),
        INS_STACK_OPTIONS("insStackOptions"),
        CRY_X509_STACK_OPTIONS("cryX509StackOptions");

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

        /**
         * Starts from all six fields of an existing instance, as newBuilder does.
         */
        public static Builder copyOf(final CdrhookProbeOptions source) {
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

            // Begins from the input store; once the known addresses are removed below, only
            // entries this class does not read remain, and they become the unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                // Nested stores are removed as well, so they are not kept a second time among the
                // unknown options, which store merges in after writing the nested stores.
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Lookups use the original store, not the pruned builder, because the known addresses
            // were just deleted from the latter. Example: a store holding cdrhookOptions and an
            // entry named extra gives cdrhookOptions present, the other four empty, and unknown
            // options holding only extra.
            final PbOptional<PbStore> cdrhookOptionsStore = store.getStore(Stores.CDRHOOK_OPTIONS.getAddress());
            if ( cdrhookOptionsStore.isPresent() ) {
                // An absent nested store leaves the field empty rather than filled with a default
                // instance, and store then writes nothing for it.
                builder.setCdrhookOptions(CdrhookOptions.restore(cdrhookOptionsStore.get()));
            }

            final PbOptional<PbStore> httpClientOptionsStore = store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
            if ( httpClientOptionsStore.isPresent() ) {
                builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
            }

            final PbOptional<PbStore> inOptionsStore = store.getStore(Stores.IN_OPTIONS.getAddress());
            if ( inOptionsStore.isPresent() ) {
                builder.setInOptions(InOptions.restore(inOptionsStore.get()));
            }

            final PbOptional<PbStore> insStackOptionsStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
            if ( insStackOptionsStore.isPresent() ) {
                builder.setInsStackOptions(InsStackOptions.restore(insStackOptionsStore.get()));
            }

            final PbOptional<PbStore> cryX509StackOptionsStore = store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
            if ( cryX509StackOptionsStore.isPresent() ) {
                builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
            }

            // Set after all nested restores, so if one of them throws, no builder is returned at
            // all.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Empty means not set: store writes no nested store for an empty field.
         */
        private PbOptional<CdrhookOptions> cdrhookOptions = PbOptional.empty();
        private PbOptional<HttpClientOptions> httpClientOptions = PbOptional.empty();
        private PbOptional<InOptions> inOptions = PbOptional.empty();
        private PbOptional<InsStackOptions> insStackOptions = PbOptional.empty();
        private PbOptional<CryX509StackOptions> cryX509StackOptions = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Shares the source's field values; the setters replace fields rather than change the
         * objects they hold, so editing the copy leaves the source unchanged.
         */
        private Builder(final CdrhookProbeOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.cdrhookOptions = source.cdrhookOptions;
            this.httpClientOptions = source.httpClientOptions;
            this.inOptions = source.inOptions;
            this.insStackOptions = source.insStackOptions;
            this.cryX509StackOptions = source.cryX509StackOptions;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CdrhookOptions> getCdrhookOptions() {
            return this.cdrhookOptions;
        }

        /**
         * Passing PbOptional.empty() clears the field, which is the only way to unset it after
         * restore or copyOf.
         */
        public Builder setCdrhookOptions(final PbOptional<CdrhookOptions> cdrhookOptions) {
            PbArguments.checkNotNull(cdrhookOptions, "cdrhookOptions");
            this.cdrhookOptions = cdrhookOptions;
            return this;
        }

        public Builder setCdrhookOptions(final CdrhookOptions cdrhookOptions) {
            return setCdrhookOptions(PbOptional.of(cdrhookOptions));
        }

        public PbOptional<HttpClientOptions> getHttpClientOptions() {
            return this.httpClientOptions;
        }

        public Builder setHttpClientOptions(final PbOptional<HttpClientOptions> httpClientOptions) {
            PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");
            this.httpClientOptions = httpClientOptions;
            return this;
        }

        public Builder setHttpClientOptions(final HttpClientOptions httpClientOptions) {
            return setHttpClientOptions(PbOptional.of(httpClientOptions));
        }

        public PbOptional<InOptions> getInOptions() {
            return this.inOptions;
        }

        public Builder setInOptions(final PbOptional<InOptions> inOptions) {
            PbArguments.checkNotNull(inOptions, "inOptions");
            this.inOptions = inOptions;
            return this;
        }

        public Builder setInOptions(final InOptions inOptions) {
            return setInOptions(PbOptional.of(inOptions));
        }

        public PbOptional<InsStackOptions> getInsStackOptions() {
            return this.insStackOptions;
        }

        public Builder setInsStackOptions(final PbOptional<InsStackOptions> insStackOptions) {
            PbArguments.checkNotNull(insStackOptions, "insStackOptions");
            this.insStackOptions = insStackOptions;
            return this;
        }

        public Builder setInsStackOptions(final InsStackOptions insStackOptions) {
            return setInsStackOptions(PbOptional.of(insStackOptions));
        }

        public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
            return this.cryX509StackOptions;
        }

        public Builder setCryX509StackOptions(final PbOptional<CryX509StackOptions> cryX509StackOptions) {
            PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
            this.cryX509StackOptions = cryX509StackOptions;
            return this;
        }

        public Builder setCryX509StackOptions(final CryX509StackOptions cryX509StackOptions) {
            return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Copies the current field references into a new immutable instance; later setter calls on
         * this builder do not affect options already built.
         */
        public CdrhookProbeOptions build() {
            return new CdrhookProbeOptions(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a fresh instance first, so the stored form reflects the builder's fields at the
         * time of the call.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            // The freshly built object has no cached hash, so the full hash is computed on each
            // call. Changing a builder kept in a hash-based collection changes its hash there.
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
            // Two builders are equal exactly when the options they currently build are equal, so
            // setting the same fields in any order gives equal builders.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<CdrhookOptions> cdrhookOptions;
    private final PbOptional<HttpClientOptions> httpClientOptions;
    private final PbOptional<InOptions> inOptions;
    private final PbOptional<InsStackOptions> insStackOptions;
    private final PbOptional<CryX509StackOptions> cryX509StackOptions;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Takes all six fields straight from the builder; the hash field stays 0 until hashCode first
     * runs.
     */
    private CdrhookProbeOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.cdrhookOptions = builder.cdrhookOptions;
        this.httpClientOptions = builder.httpClientOptions;
        this.inOptions = builder.inOptions;
        this.insStackOptions = builder.insStackOptions;
        this.cryX509StackOptions = builder.cryX509StackOptions;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CdrhookOptions> getCdrhookOptions() {
        return this.cdrhookOptions;
    }

    public PbOptional<HttpClientOptions> getHttpClientOptions() {
        return this.httpClientOptions;
    }

    public PbOptional<InOptions> getInOptions() {
        return this.inOptions;
    }

    public PbOptional<InsStackOptions> getInsStackOptions() {
        return this.insStackOptions;
    }

    public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
        return this.cryX509StackOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        // Starts from an empty store builder, so only present nested options and the unknown
        // options appear in the result.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.cdrhookOptions.isPresent() ) {
            // The CDR hook and X.509 stack options receive both flags, while the HTTP client, in
            // and ins stack options receive only includeDefaults, so includePrivateData does not
            // reach those three.
            storeBuilder.setStore(Stores.CDRHOOK_OPTIONS.getAddress(), this.cdrhookOptions.get().store(includeDefaults, includePrivateData));
        }

        if ( this.httpClientOptions.isPresent() ) {
            storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(), this.httpClientOptions.get().store(includeDefaults));
        }

        if ( this.inOptions.isPresent() ) {
            storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(), this.inOptions.get().store(includeDefaults));
        }

        if ( this.insStackOptions.isPresent() ) {
            storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), this.insStackOptions.get().store(includeDefaults));
        }

        if ( this.cryX509StackOptions.isPresent() ) {
            storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(), this.cryX509StackOptions.get().store(includeDefaults, includePrivateData));
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        // Unpacks the two flags so both overloads write the same store.
        return store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData());
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed once and cached; if the computed value itself is 0, the cache never
        // holds it and the hash is recomputed on each call.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Combines the six fields in the order equals compares them, starting from 1 and
            // multiplying by 31 before each addition, with int overflow wrapping silently.
            result = prime * result + this.cdrhookOptions.hashCode();
            result = prime * result + this.httpClientOptions.hashCode();
            result = prime * result + this.inOptions.hashCode();
            result = prime * result + this.insStackOptions.hashCode();
            result = prime * result + this.cryX509StackOptions.hashCode();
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
        if ( !(obj instanceof CdrhookProbeOptions) ) {
            return false;
        }
        final CdrhookProbeOptions other = (CdrhookProbeOptions) obj;
        // A shortcut only when both hashes are already cached and differ; if either is still 0,
        // the method goes on to compare the fields one by one.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // Fields are compared in declaration order and the first mismatch returns false; the
        // nested options decide equality through their own equals.
        if ( !this.cdrhookOptions.equals(other.cdrhookOptions) ) {
            return false;
        }
        if ( !this.httpClientOptions.equals(other.httpClientOptions) ) {
            return false;
        }
        if ( !this.inOptions.equals(other.inOptions) ) {
            return false;
        }
        if ( !this.insStackOptions.equals(other.insStackOptions) ) {
            return false;
        }
        if ( !this.cryX509StackOptions.equals(other.cryX509StackOptions) ) {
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
