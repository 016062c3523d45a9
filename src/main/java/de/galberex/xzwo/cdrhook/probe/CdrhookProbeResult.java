/*
 * Holds the outcome of a CDR hook probe as an immutable value with a mutable Builder, and converts
 * it to and from a PbStore. Builder.restore() reads the known fields from a store and keeps every
 * other entry as unknown options. store() writes the known fields first and then merges the
 * unknown options back in, so entries this class does not understand survive a read-write cycle.
 * newBuilder() and Builder.copyOf() start from an existing value, and build() freezes the
 * builder's current fields into a new instance. Equality and hashing cover all three fields, and
 * the hash is cached after its first computation.
 */
package de.galberex.xzwo.cdrhook.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.xzwo.http.client.HttpClientRequestInState;

/**
 * Immutable result of a CDR hook probe: the state the test request ended in and the HTTP status
 * code the server answered with, if any.
 */
public final class CdrhookProbeResult {

    /**
     * Built from an untouched builder, so it holds the NULL state, no status code and empty
     * unknown options.
     */
    private static final CdrhookProbeResult DEFAULT_INSTANCE = new CdrhookProbeResult(Builder.newInstance());

    public static CdrhookProbeResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CdrhookProbeResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Addresses of the plain values this class reads and writes; restore() also deletes each of
     * them from the unknown options.
     */
    public enum Values implements PbStoreField {
        HTTP_CLIENT_STATE("httpClientState"),
        HTTP_STATUS_CODE("httpStatusCode");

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
         * No nested stores are declared, so the loop over Stores in restore() deletes nothing.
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

        public static Builder copyOf(final CdrhookProbeResult source) {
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

            // Starts from a builder over the whole input store, so deleting the known addresses
            // below leaves only what this class does not read.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Known fields are read from the original store, not from unknownOptionsBuilder, so
            // the deletions above do not hide them.
            final PbOptional<HttpClientRequestInState> httpClientState = HttpClientRequestInState.fromString(store.getValue(Values.HTTP_CLIENT_STATE.getAddress()));
            if ( httpClientState.isPresent() ) {
                builder.setHttpClientState(httpClientState.get());
            }

            // The status is read as an integer and kept only when HttpStatusCode.fromInt returns a
            // present value, so an unrecognised code leaves the builder's empty status in place.
            final PbOptional<HttpStatusCode> httpStatusCode = HttpStatusCode.fromInt(store.getValueInt(Values.HTTP_STATUS_CODE.getAddress()));
            if ( httpStatusCode.isPresent() ) {
                builder.setHttpStatusCode(httpStatusCode.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * The NULL state and an empty status are the defaults that restore() leaves in place for
         * missing or unparseable fields.
         */
        private HttpClientRequestInState httpClientState = HttpClientRequestInState.NULL;
        private PbOptional<HttpStatusCode> httpStatusCode = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes the source's three fields as they are, so a builder from newBuilder() starts equal
         * to its source.
         */
        private Builder(final CdrhookProbeResult source) {
            PbArguments.checkNotNull(source, "source");
            this.httpClientState = source.httpClientState;
            this.httpStatusCode = source.httpStatusCode;
            this.unknownOptions = source.unknownOptions;
        }

        public HttpClientRequestInState getHttpClientState() {
            return this.httpClientState;
        }

        public Builder setHttpClientState(final HttpClientRequestInState httpClientState) {
            PbArguments.checkNotNull(httpClientState, "httpClientState");
            this.httpClientState = httpClientState;
            return this;
        }

        public PbOptional<HttpStatusCode> getHttpStatusCode() {
            return this.httpStatusCode;
        }

        public Builder setHttpStatusCode(final PbOptional<HttpStatusCode> httpStatusCode) {
            PbArguments.checkNotNull(httpStatusCode, "httpStatusCode");
            this.httpStatusCode = httpStatusCode;
            return this;
        }

        /**
         * Wraps a known code; to clear the status, pass PbOptional.empty() to the other overload.
         */
        public Builder setHttpStatusCode(final HttpStatusCode httpStatusCode) {
            return setHttpStatusCode(PbOptional.of(httpStatusCode));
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
         * Each call makes a new instance from the current fields, so later setter calls do not
         * change results that were already built.
         */
        public CdrhookProbeResult build() {
            return new CdrhookProbeResult(this);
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
            // Two distinct builders are equal when they would build equal results. Because this
            // follows mutable state, a builder that is changed after being put in a hash-based
            // collection can no longer be found there.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final HttpClientRequestInState httpClientState;
    private final PbOptional<HttpStatusCode> httpStatusCode;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    private CdrhookProbeResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.httpClientState = builder.httpClientState;
        this.httpStatusCode = builder.httpStatusCode;
        this.unknownOptions = builder.unknownOptions;
    }

    public HttpClientRequestInState getHttpClientState() {
        return this.httpClientState;
    }

    public PbOptional<HttpStatusCode> getHttpStatusCode() {
        return this.httpStatusCode;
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

        // The client state is always written as its toString() text, and restore() parses that
        // text with HttpClientRequestInState.fromString. The two forms have to match for the state
        // to survive a round trip.
        storeBuilder.setValue(Values.HTTP_CLIENT_STATE.getAddress(), this.httpClientState.toString());

        // An empty status writes nothing at its address, and restore() reads that back as an empty
        // status.
        if ( this.httpStatusCode.isPresent() ) {
            storeBuilder.setValueInt(Values.HTTP_STATUS_CODE.getAddress(), this.httpStatusCode.get().intValue());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store() {
        return store(false);
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // A computed hash of 0 looks the same as "not yet computed", so in that case the hash is
        // recomputed on every call.
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.httpClientState.hashCode();
            result = prime * result + this.httpStatusCode.hashCode();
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
        if ( !(obj instanceof CdrhookProbeResult) ) {
            return false;
        }
        final CdrhookProbeResult other = (CdrhookProbeResult) obj;
        // Equal objects always have equal hashes, so two cached hashes that differ prove
        // inequality without comparing the fields. A 0 on either side means the hash is not cached
        // and skips this shortcut.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.httpClientState.equals(other.httpClientState) ) {
            return false;
        }
        if ( !this.httpStatusCode.equals(other.httpStatusCode) ) {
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
