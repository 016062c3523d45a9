/*
 * Holds the two settings of a number validation route supervision, both optional record names,
 * plus every store entry the class does not recognise. Builder.restore turns a PbStore into a
 * Builder, and store() writes an options object back. Unrecognised entries travel through
 * unknownOptions, so a restore followed by store keeps them. Options objects are made only through
 * Builder.build; copyOf and newBuilder let a caller change one field and build a new object.
 * Equality, hashing and the text form all derive from the three fields, and the Builder's versions
 * build an object first.
 */
package de.galberex.xzwo.numvalrt;

import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of a number validation route supervision: the HTTP client the validation
 * service is queried through and the rewrite domain applied to the queried number.
 */
public final class NumvalrtOptions {

    /**
     * Built from an empty builder, so both names are absent and unknownOptions is the empty store.
     */
    private static final NumvalrtOptions DEFAULT_INSTANCE = new NumvalrtOptions(Builder.newInstance());

    public static NumvalrtOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(); absent or unparsable fields and foreign entries
     * are handled as described there.
     */
    public static NumvalrtOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The service endpoint each number validation profile queries when the route supervision
     * names no request URI of its own.
     */
    public static String getRequestUriDefault(final NumvalrtProfile profile) {
        PbArguments.checkNotNull(profile, "profile");
        // BULK_CNAM and BULK_CNAM_REWRITE fall through to one shared endpoint. Any profile without
        // a case here reaches default and throws UnimplementedEnumError rather than returning
        // null.
        switch (profile) {
            case NUM_VERIFY:
                return "http://apilayer.net/api/validate";
            case RPV_TURBO:
                return "https://api.realvalidation.com/rpvWebService/TurboV3.php";
            case RPV_SCRUB:
                return "https://api.realvalidation.com/rpvWebService/RealPhoneValidationScrub.php";
            case RPV_PREMIUM:
                return "https://api.realvalidation.com/rpvWebService/Premium.php";
            case RPV_ACTIVE:
                return "https://api.realvalidation.com/rpvWebService/Active.php";
            case RPV_WIRELESS_ID:
                return "https://api.realvalidation.com/rpvWebService/WirelessID.php";
            case RPV_DNC_LOOKUP:
                return "https://api.realvalidation.com/rpvWebService/DNCLookup.php";
            case RPV_DNC_PLUS:
                return "https://api.realvalidation.com/rpvWebService/DNCPlus.php";
            case BULK_CNAM:
            case BULK_CNAM_REWRITE:
                return "https://cnam.bulkcnam.com/";
            default:
                throw new UnimplementedEnumError(profile);
        }
    }

    /**
     * These are the addresses of the scalar values this class reads and writes, and restore()
     * deletes each of them from the copy it keeps as unknown options. A new setting therefore
     * needs a constant here as well as code in restore() and store().
     */
    public enum Values implements PbStoreField {
        HTTP_CLIENT_NAME("httpClientName"),
        REWRITE_DOMAIN_QUERY_NAME("rewriteDomainQueryName");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is built once per constant when the enum initialises, so getAddress
            // returns the same instance on every call.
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
         * The constant list is empty, so the delStore loop in restore() runs zero times.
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

        public static Builder copyOf(final NumvalrtOptions source) {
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

            // Starts from a builder holding the whole input store and strips the known addresses
            // below, so what remains are the entries this class does not interpret.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The raw text is read from the original store, not from unknownOptionsBuilder,
            // because the known address has already been deleted from the latter.
            final PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if ( httpClientName.isPresent() ) {
                builder.setHttpClientName(httpClientName.get());
            }

            final PbOptional<CsObjectRecordName> rewriteDomainQueryName = CsObjectRecordName.fromString(store.getValue(Values.REWRITE_DOMAIN_QUERY_NAME.getAddress()));
            if ( rewriteDomainQueryName.isPresent() ) {
                builder.setRewriteDomainQueryName(rewriteDomainQueryName.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * All three fields start empty, which is also the state DEFAULT_INSTANCE is built from.
         * restore overwrites only the fields it finds.
         */
        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> rewriteDomainQueryName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies the references to source's fields. Later setters on this builder replace fields
         * rather than change them, so source is never affected.
         */
        private Builder(final NumvalrtOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.httpClientName = source.httpClientName;
            this.rewriteDomainQueryName = source.rewriteDomainQueryName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return this.httpClientName;
        }

        public Builder setHttpClientName(final PbOptional<CsObjectRecordName> httpClientName) {
            // Passing PbOptional.empty() clears the name; a null optional is refused by the check.
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(final CsObjectRecordName httpClientName) {
            // Wraps a present value; use the PbOptional overload to clear the field.
            return setHttpClientName(PbOptional.of(httpClientName));
        }

        public PbOptional<CsObjectRecordName> getRewriteDomainQueryName() {
            return this.rewriteDomainQueryName;
        }

        public Builder setRewriteDomainQueryName(final PbOptional<CsObjectRecordName> rewriteDomainQueryName) {
            PbArguments.checkNotNull(rewriteDomainQueryName, "rewriteDomainQueryName");
            this.rewriteDomainQueryName = rewriteDomainQueryName;
            return this;
        }

        public Builder setRewriteDomainQueryName(final CsObjectRecordName rewriteDomainQueryName) {
            return setRewriteDomainQueryName(PbOptional.of(rewriteDomainQueryName));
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
         * Each call makes a new options object from the current fields. The builder stays usable,
         * and later setters do not affect objects already built, because they reassign fields
         * instead of mutating them.
         */
        public NumvalrtOptions build() {
            return new NumvalrtOptions(this);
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
            // Two builders are equal when the options they would build are equal. A builder never
            // equals a NumvalrtOptions with the same fields, because the instanceof check above
            // rejects it.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * These are final and set only by the constructor, which is what lets hashCode cache its
     * result in hash.
     */
    private final PbOptional<CsObjectRecordName> httpClientName;
    private final PbOptional<CsObjectRecordName> rewriteDomainQueryName;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    private NumvalrtOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.httpClientName = builder.httpClientName;
        this.rewriteDomainQueryName = builder.rewriteDomainQueryName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
        return this.httpClientName;
    }

    public PbOptional<CsObjectRecordName> getRewriteDomainQueryName() {
        return this.rewriteDomainQueryName;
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

        // An absent name writes no entry at all. A present name is written through its toString,
        // the text form restore reads back with CsObjectRecordName.fromString.
        if ( this.httpClientName.isPresent() ) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get().toString());
        }

        if ( this.rewriteDomainQueryName.isPresent() ) {
            storeBuilder.setValue(Values.REWRITE_DOMAIN_QUERY_NAME.getAddress(), this.rewriteDomainQueryName.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this object's fields; this is how a changed copy is made,
     * since the object itself has no setters.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Zero marks an uncomputed hash, so a result that happens to be 0 is recomputed on every
        // call. Concurrent callers may both compute it, but they store the same value.
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // With field hashes a, b and c the result is ((31 + a) * 31 + b) * 31 + c in int
            // arithmetic, where overflow wraps around.
            result = prime * result + this.httpClientName.hashCode();
            result = prime * result + this.rewriteDomainQueryName.hashCode();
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
        if ( !(obj instanceof NumvalrtOptions) ) {
            return false;
        }
        final NumvalrtOptions other = (NumvalrtOptions) obj;
        // Cached hashes are compared only when both objects have computed theirs. Unequal hashes
        // prove inequality, and equal ones still fall through to the field checks.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.httpClientName.equals(other.httpClientName) ) {
            return false;
        }
        if ( !this.rewriteDomainQueryName.equals(other.rewriteDomainQueryName) ) {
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
