/*
 * Holds an ACME order as an immutable value and converts it between three forms: JSON received
 * from the server, a PbStore used for persistence, and the object itself. Both restore and
 * fromJson read status and finalize first, because the Builder constructor requires them. They
 * then set each remaining field on the builder, and build() copies the builder's fields into a new
 * order. store writes the fields under the addresses in Values and Stores, and restore reads them
 * back from the same addresses, so the two must stay in step. newBuilder copies an order into a
 * builder so single fields can be changed; the builder's hashCode, equals and toString each build
 * a fresh order.
 */
package de.galberex.acme.protocol;

/**
 * Immutable ACME order; status and finalize are required, and every other field defaults to empty
 * or to an empty list.
 */
public final class AcmeOrder {

    /**
     * Leaves all parsing to Builder.restore, so a store without status or finalize fails there
     * before build() runs.
     */
    public static AcmeOrder restore(final de.galberex.pb.PbStore store) throws de.galberex.pb.PbRestorationException {
        return AcmeOrder.Builder.restore(store).build();
    }


    /**
     * Not available under GWT, because JSON parsing goes through the builder's fromJson.
     */
    @com.google.common.annotations.GwtIncompatible
    public static AcmeOrder fromJson(final de.galberex.base.JsonObject jsonObject) throws de.galberex.pb.PbConversionException {
        // A PbConversionException from any field propagates unchanged, and no partly filled order
        // is returned.
        return AcmeOrder.Builder.fromJson(jsonObject).build();
    }


    /**
     * No field of an order is null. The builder starts every optional field at empty or an empty
     * list, and each setter checks its argument for null, so callers can use the getters without
     * null checks.
     */
    private final AcmeOrderStatus status;
    private final de.galberex.pb.PbOptional<de.galberex.base.DateTime> expires;
    private final AcmeIdentifierList identifiers;
    private final de.galberex.pb.PbOptional<de.galberex.base.DateTime> notBefore;
    private final de.galberex.pb.PbOptional<de.galberex.base.DateTime> notAfter;
    private final de.galberex.pb.PbOptional<AcmeMainProblemDetails> error;
    private final de.galberex.xzwo.iri.IriList authorizations;
    private final de.galberex.xzwo.iri.Iri finalize;
    private final de.galberex.pb.PbOptional<de.galberex.xzwo.iri.Iri> certificate;

    // Cached hash code; 0 means not computed yet.
    private int hash;


    /**
     * Do never call. Use {@code Builder.build()} or {@code newBuilder()} instead.
     */
    private AcmeOrder(final Builder builder) {
        // Takes the builder's field values as they are at this moment, so later setter calls on
        // the same builder do not reach this order.
        de.galberex.pb.PbArguments.checkNotNull(builder, "builder");

        this.status = builder.status;
        this.expires = builder.expires;
        this.identifiers = builder.identifiers;
        this.notBefore = builder.notBefore;
        this.notAfter = builder.notAfter;
        this.error = builder.error;
        this.authorizations = builder.authorizations;
        this.finalize = builder.finalize;
        this.certificate = builder.certificate;
    }


    public AcmeOrderStatus getStatus() {
        return this.status;
    }


    public de.galberex.pb.PbOptional<de.galberex.base.DateTime> getExpires() {
        return this.expires;
    }


    public AcmeIdentifierList getIdentifiers() {
        return this.identifiers;
    }


    public de.galberex.pb.PbOptional<de.galberex.base.DateTime> getNotBefore() {
        return this.notBefore;
    }


    public de.galberex.pb.PbOptional<de.galberex.base.DateTime> getNotAfter() {
        return this.notAfter;
    }


    public de.galberex.pb.PbOptional<AcmeMainProblemDetails> getError() {
        return this.error;
    }


    public de.galberex.xzwo.iri.IriList getAuthorizations() {
        return this.authorizations;
    }


    public de.galberex.xzwo.iri.Iri getFinalize() {
        return this.finalize;
    }


    public de.galberex.pb.PbOptional<de.galberex.xzwo.iri.Iri> getCertificate() {
        return this.certificate;
    }


    /**
     * Optional fields are written only when present, while identifiers and authorizations are
     * always written, even when empty; includeDefaults only affects the nested error store.
     */
    public de.galberex.pb.PbStore store(final boolean includeDefaults) {
        final de.galberex.pb.PbStore.Builder storeBuilder = de.galberex.pb.PbStore.Builder.newInstance();

        // Status and finalize are written whatever their values, because restore treats a store
        // without either one as missing that address.
        storeBuilder.setValue(Values.STATUS.getAddress(), this.status);

        // An empty timestamp writes nothing, and restore then leaves the builder's empty default
        // in place, so empty fields survive a store and restore round trip.
        if (this.expires.isPresent()) {
            storeBuilder.setValue(Values.EXPIRES.getAddress(), this.expires.get());
        }

        storeBuilder.setStore(Stores.IDENTIFIERS.getAddress(), this.identifiers.store());

        if (this.notBefore.isPresent()) {
            storeBuilder.setValue(Values.NOT_BEFORE.getAddress(), this.notBefore.get());
        }

        if (this.notAfter.isPresent()) {
            storeBuilder.setValue(Values.NOT_AFTER.getAddress(), this.notAfter.get());
        }

        if (this.error.isPresent()) {
            storeBuilder.setStore(Stores.ERROR.getAddress(), this.error.get().store(includeDefaults));
        }

        storeBuilder.setStore(Stores.AUTHORIZATIONS.getAddress(), this.authorizations.store());

        storeBuilder.setValue(Values.FINALIZE.getAddress(), this.finalize);

        if (this.certificate.isPresent()) {
            storeBuilder.setValue(Values.CERTIFICATE.getAddress(), this.certificate.get());
        }

        return storeBuilder.build();
    }


    public AcmeOrder.Builder newBuilder() {
        // The builder starts from this order's field values, so calling build() on it without
        // changes gives an order equal to this one.
        return AcmeOrder.Builder.copyOf(this);
    }


    /**
     * Lazily cached; a hash that really computes to 0 is recomputed on every call, which is
     * harmless because all fields are final.
     */
    @Override
    public int hashCode() {
        // Reads the cache into a local once, so the value returned comes from that single read
        // even if another thread writes the field meanwhile.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            // Uses the usual 31-multiplier combination in int arithmetic, which wraps on overflow.
            // For example, if status hashed to 5 and expires to 2, the first two steps give 31*1+5
            // = 36 and then 31*36+2 = 1118.
            result = 1;
            result = prime * result + this.status.hashCode();
            result = prime * result + this.expires.hashCode();
            result = prime * result + this.identifiers.hashCode();
            result = prime * result + this.notBefore.hashCode();
            result = prime * result + this.notAfter.hashCode();
            result = prime * result + this.error.hashCode();
            result = prime * result + this.authorizations.hashCode();
            result = prime * result + this.finalize.hashCode();
            result = prime * result + this.certificate.hashCode();

            // Writing this unsynchronized is safe enough, since every thread computes the same
            // value from immutable fields.
            this.hash = result;
        }

        return result;
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof AcmeOrder)) {
            return false;
        }
        else {
            final AcmeOrder other = (AcmeOrder) obj;

            // Differing cached hashes prove inequality cheaply; the check is skipped while either
            // hash is still 0, meaning not computed.
            if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
                return false;
            }

            // Fields are compared in the same order in which hashCode combines them, and the first
            // mismatch returns false.
            if (!this.status.equals(other.status))
                return false;

            if (!this.expires.equals(other.expires))
                return false;

            if (!this.identifiers.equals(other.identifiers))
                return false;

            if (!this.notBefore.equals(other.notBefore))
                return false;

            if (!this.notAfter.equals(other.notAfter))
                return false;

            if (!this.error.equals(other.error))
                return false;

            if (!this.authorizations.equals(other.authorizations))
                return false;

            if (!this.finalize.equals(other.finalize))
                return false;

            if (!this.certificate.equals(other.certificate))
                return false;

            return true;
        }
    }


    /**
     * The text form is the store form without defaults, so it changes whenever store() changes.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }


    public static final class Builder {

        /**
         * Status and finalize are the only arguments because they have no default; every other
         * field starts empty.
         */
        public static AcmeOrder.Builder newInstance(final AcmeOrderStatus status, final de.galberex.xzwo.iri.Iri finalize) {
            return new AcmeOrder.Builder(status, finalize);
        }


        /**
         * Copies only field values; the source's cached hash is not part of a builder.
         */
        public static AcmeOrder.Builder copyOf(final AcmeOrder source) {
            return new AcmeOrder.Builder(source);
        }


        /**
         * Status and finalize must be present and parseable, or the store counts as missing that
         * address; other entries are copied only when present and otherwise keep the builder
         * defaults.
         */
        public static AcmeOrder.Builder restore(final de.galberex.pb.PbStore store) throws de.galberex.pb.PbRestorationException {
            de.galberex.pb.PbArguments.checkNotNull(store, "store");

            // Status is read before finalize, so a store that lacks both reports the status
            // address.
            final de.galberex.pb.PbOptional<AcmeOrderStatus> status = AcmeOrderStatus.fromString(store.getValue(Values.STATUS.getAddress()));

            if (!status.isPresent()) {
                throw de.galberex.pb.PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
            }

            final de.galberex.pb.PbOptional<de.galberex.xzwo.iri.Iri> finalize = de.galberex.xzwo.iri.Iri.fromString(store.getValue(Values.FINALIZE.getAddress()));

            if (!finalize.isPresent()) {
                throw de.galberex.pb.PbRestorationException.newMissingAddressInstance(Values.FINALIZE.getAddress());
            }

            // The builder is created only after both required values are known, so the later
            // optional steps always work on a complete builder.
            final AcmeOrder.Builder builder = AcmeOrder.Builder.newInstance(status.get(), finalize.get());

            // A timestamp is set only when parsing gives a value; otherwise the builder keeps the
            // empty default from its constructor.
            final de.galberex.pb.PbOptional<de.galberex.base.DateTime> expires = de.galberex.base.DateTime.fromString(store.getValue(Values.EXPIRES.getAddress()));

            if (expires.isPresent()) {
                builder.setExpires(expires);
            }

            // Identifier lists come back as child stores. A child that fails to restore ends the
            // whole restore, since its exception is not caught here.
            final de.galberex.pb.PbOptional<de.galberex.pb.PbStore> identifiersStore = store.getStore(Stores.IDENTIFIERS.getAddress());

            if (identifiersStore.isPresent()) {
                builder.setIdentifiers(AcmeIdentifierList.restore(identifiersStore.get()));
            }

            final de.galberex.pb.PbOptional<de.galberex.base.DateTime> notBefore = de.galberex.base.DateTime.fromString(store.getValue(Values.NOT_BEFORE.getAddress()));

            if (notBefore.isPresent()) {
                builder.setNotBefore(notBefore);
            }

            final de.galberex.pb.PbOptional<de.galberex.base.DateTime> notAfter = de.galberex.base.DateTime.fromString(store.getValue(Values.NOT_AFTER.getAddress()));

            if (notAfter.isPresent()) {
                builder.setNotAfter(notAfter);
            }

            final de.galberex.pb.PbOptional<de.galberex.pb.PbStore> errorStore = store.getStore(Stores.ERROR.getAddress());

            if (errorStore.isPresent()) {
                // The error is restored from its own child store, matching the setStore call for
                // it in store().
                builder.setError(AcmeMainProblemDetails.restore(errorStore.get()));
            }

            final de.galberex.pb.PbOptional<de.galberex.pb.PbStore> authorizationsStore = store.getStore(Stores.AUTHORIZATIONS.getAddress());

            // A missing authorizations store leaves the empty list, so an order restored without
            // one still builds.
            if (authorizationsStore.isPresent()) {
                builder.setAuthorizations(de.galberex.xzwo.iri.IriList.restore(authorizationsStore.get()));
            }


            // The certificate follows the same pattern as the timestamps: it is set only when a
            // parsed value is present.
            final de.galberex.pb.PbOptional<de.galberex.xzwo.iri.Iri> certificate = de.galberex.xzwo.iri.Iri.fromString(store.getValue(Values.CERTIFICATE.getAddress()));

            if (certificate.isPresent()) {
                builder.setCertificate(certificate);
            }

            // Returns the builder without building it, so callers can adjust fields before calling
            // build().
            return builder;
        }


        @com.google.common.annotations.GwtIncompatible
        public static AcmeOrder.Builder fromJson(final de.galberex.base.JsonObject jsonObject) throws de.galberex.pb.PbConversionException {
            de.galberex.pb.PbArguments.checkNotNull(jsonObject, "jsonObject");

            // Status and finalize use the failing parsers. An unknown status text therefore throws
            // AcmeOrderStatusInvalidException, which is a PbConversionException, rather than
            // leaving the order without a status.
            final AcmeOrderStatus status = AcmeOrderStatus.fromStringOrFail(jsonObject.getString2(Json.STATUS.getKey()));
            final de.galberex.xzwo.iri.Iri finalize = de.galberex.xzwo.iri.Iri.fromStringOrFail(jsonObject.getString2(Json.FINALIZE.getKey()));

            final AcmeOrder.Builder builder = AcmeOrder.Builder.newInstance(status, finalize);

            // Expires, notBefore and notAfter are parsed as RFC 3339 timestamps; an absent key
            // stays empty.
            builder.setExpires(AcmeUtils.decodeRfc3339Timestamp(jsonObject.getOptionalString2(Json.EXPIRES.getKey(), false)));

            // Identifiers and authorizations are read with getArray2 rather than an optional
            // getter, and each list's fromJson converts the array elements.
            builder.setIdentifiers(AcmeIdentifierList.fromJson(jsonObject.getArray2(Json.IDENTIFIERS.getKey())));

            builder.setNotBefore(AcmeUtils.decodeRfc3339Timestamp(jsonObject.getOptionalString2(Json.NOT_BEFORE.getKey(), false)));
            builder.setNotAfter(AcmeUtils.decodeRfc3339Timestamp(jsonObject.getOptionalString2(Json.NOT_AFTER.getKey(), false)));

            // The error is converted only when the optional lookup yields an object; otherwise the
            // builder keeps its empty default.
            final de.galberex.pb.PbOptional<de.galberex.base.JsonObject> error = jsonObject.getOptionalObject2(Json.ERROR.getKey(), false);

            if (error.isPresent()) {
                builder.setError(AcmeMainProblemDetails.fromJson(error.get()));
            }

            builder.setAuthorizations(de.galberex.xzwo.iri.IriList.fromJson(jsonObject.getArray2(Json.AUTHORIZATIONS.getKey())));

            // An absent certificate gives empty, while a malformed one throws.
            builder.setCertificate(de.galberex.xzwo.iri.Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.CERTIFICATE.getKey(), false)));

            return builder;
        }


        /**
         * These fields mirror the order's but can be changed. Each setter checks for null before
         * assigning, so build() never copies a null.
         */
        private AcmeOrderStatus status;
        private de.galberex.pb.PbOptional<de.galberex.base.DateTime> expires;
        private AcmeIdentifierList identifiers;
        private de.galberex.pb.PbOptional<de.galberex.base.DateTime> notBefore;
        private de.galberex.pb.PbOptional<de.galberex.base.DateTime> notAfter;
        private de.galberex.pb.PbOptional<AcmeMainProblemDetails> error;
        private de.galberex.xzwo.iri.IriList authorizations;
        private de.galberex.xzwo.iri.Iri finalize;
        private de.galberex.pb.PbOptional<de.galberex.xzwo.iri.Iri> certificate;


        /**
         * Do never call. Use {@code newInstance(...)} instead.
         */
        private Builder(final AcmeOrderStatus status, final de.galberex.xzwo.iri.Iri finalize) {
            // Optional fields start empty and the lists start as the empty instances. Status and
            // finalize then go through their setters, so the setters' null checks also apply at
            // construction.
            this.expires = de.galberex.pb.PbOptional.empty();
            this.identifiers = AcmeIdentifierList.getEmptyInstance();
            this.notBefore = de.galberex.pb.PbOptional.empty();
            this.notAfter = de.galberex.pb.PbOptional.empty();
            this.error = de.galberex.pb.PbOptional.empty();
            this.authorizations = de.galberex.xzwo.iri.IriList.getEmptyInstance();
            this.certificate = de.galberex.pb.PbOptional.empty();

            setStatus(status);
            setFinalize(finalize);
        }


        /**
         * Do never call. Use {@code copyOf(...)} instead.
         */
        private Builder(final AcmeOrder source) {
            // Takes the source's field references directly; they already passed the setters' null
            // checks when the source was built.
            de.galberex.pb.PbArguments.checkNotNull(source, "source");

            this.status = source.status;
            this.expires = source.expires;
            this.identifiers = source.identifiers;
            this.notBefore = source.notBefore;
            this.notAfter = source.notAfter;
            this.error = source.error;
            this.authorizations = source.authorizations;
            this.finalize = source.finalize;
            this.certificate = source.certificate;
        }


        public AcmeOrderStatus getStatus() {
            return this.status;
        }


        /**
         * Returns this so calls can be chained, as every setter here does.
         */
        public AcmeOrder.Builder setStatus(final AcmeOrderStatus status) {
            de.galberex.pb.PbArguments.checkNotNull(status, "status");

            this.status = status;

            return this;
        }


        public de.galberex.pb.PbOptional<de.galberex.base.DateTime> getExpires() {
            return this.expires;
        }


        public AcmeOrder.Builder setExpires(final de.galberex.pb.PbOptional<de.galberex.base.DateTime> expires) {
            de.galberex.pb.PbArguments.checkNotNull(expires, "expires");

            this.expires = expires;

            return this;
        }


        /**
         * Convenience overload; it wraps the value with Optional.of.
         */
        public AcmeOrder.Builder setExpires(final de.galberex.base.DateTime expires) {
            // This overload always wraps its argument as present; to clear the field, pass
            // PbOptional.empty() to the other overload.
            return setExpires(de.galberex.pb.PbOptional.of(expires));
        }


        public AcmeIdentifierList getIdentifiers() {
            return this.identifiers;
        }


        public AcmeOrder.Builder setIdentifiers(final AcmeIdentifierList identifiers) {
            de.galberex.pb.PbArguments.checkNotNull(identifiers, "identifiers");

            this.identifiers = identifiers;

            return this;
        }


        public de.galberex.pb.PbOptional<de.galberex.base.DateTime> getNotBefore() {
            return this.notBefore;
        }


        public AcmeOrder.Builder setNotBefore(final de.galberex.pb.PbOptional<de.galberex.base.DateTime> notBefore) {
            de.galberex.pb.PbArguments.checkNotNull(notBefore, "notBefore");

            this.notBefore = notBefore;

            return this;
        }


        public AcmeOrder.Builder setNotBefore(final de.galberex.base.DateTime notBefore) {
            // Wraps the value as present, like setExpires; pass PbOptional.empty() to the other
            // overload to clear the field.
            return setNotBefore(de.galberex.pb.PbOptional.of(notBefore));
        }


        public de.galberex.pb.PbOptional<de.galberex.base.DateTime> getNotAfter() {
            return this.notAfter;
        }


        public AcmeOrder.Builder setNotAfter(final de.galberex.pb.PbOptional<de.galberex.base.DateTime> notAfter) {
            de.galberex.pb.PbArguments.checkNotNull(notAfter, "notAfter");

            this.notAfter = notAfter;

            return this;
        }


        public AcmeOrder.Builder setNotAfter(final de.galberex.base.DateTime notAfter) {
            // Wraps the value as present; pass PbOptional.empty() to the other overload to clear
            // the field.
            return setNotAfter(de.galberex.pb.PbOptional.of(notAfter));
        }


        public de.galberex.pb.PbOptional<AcmeMainProblemDetails> getError() {
            return this.error;
        }


        public AcmeOrder.Builder setError(final de.galberex.pb.PbOptional<AcmeMainProblemDetails> error) {
            de.galberex.pb.PbArguments.checkNotNull(error, "error");

            this.error = error;

            return this;
        }


        public AcmeOrder.Builder setError(final AcmeMainProblemDetails error) {
            // Wraps the details as present; pass PbOptional.empty() to the other overload to
            // remove the error.
            return setError(de.galberex.pb.PbOptional.of(error));
        }


        public de.galberex.xzwo.iri.IriList getAuthorizations() {
            return this.authorizations;
        }


        /**
         * There is no empty form for lists; to clear them, pass IriList.getEmptyInstance(), the
         * value the constructor starts with.
         */
        public AcmeOrder.Builder setAuthorizations(final de.galberex.xzwo.iri.IriList authorizations) {
            de.galberex.pb.PbArguments.checkNotNull(authorizations, "authorizations");

            this.authorizations = authorizations;

            return this;
        }


        public de.galberex.xzwo.iri.Iri getFinalize() {
            return this.finalize;
        }


        public AcmeOrder.Builder setFinalize(final de.galberex.xzwo.iri.Iri finalize) {
            de.galberex.pb.PbArguments.checkNotNull(finalize, "finalize");

            this.finalize = finalize;

            return this;
        }


        public de.galberex.pb.PbOptional<de.galberex.xzwo.iri.Iri> getCertificate() {
            return this.certificate;
        }


        public AcmeOrder.Builder setCertificate(final de.galberex.pb.PbOptional<de.galberex.xzwo.iri.Iri> certificate) {
            de.galberex.pb.PbArguments.checkNotNull(certificate, "certificate");

            this.certificate = certificate;

            return this;
        }


        public AcmeOrder.Builder setCertificate(final de.galberex.xzwo.iri.Iri certificate) {
            // Wraps the IRI as present; pass PbOptional.empty() to the other overload to clear the
            // certificate.
            return setCertificate(de.galberex.pb.PbOptional.of(certificate));
        }


        public AcmeOrder build() {
            // Each call makes a new order, so repeated build() calls give equal but distinct
            // objects, each with its own hash cache.
            return new AcmeOrder(this);
        }


        /**
         * Builds a throwaway order, so the result reflects the builder's current state.
         */
        public de.galberex.pb.PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }


        /**
         * Hashing and equality go through build(), so two builders are equal when they would
         * produce equal orders; a builder used as a map key must not be changed afterwards.
         */
        @Override
        public int hashCode() {
            // Builds a new order on every call, so the order's cache never carries over and every
            // call computes the hash again.
            return build().hashCode();
        }


        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            else if (!(obj instanceof AcmeOrder.Builder)) {
                return false;
            }
            else {
                final AcmeOrder.Builder other = (AcmeOrder.Builder) obj;

                // Both sides are newly built with their hash still 0, so the cached-hash shortcut
                // in AcmeOrder.equals never applies and every field is compared.
                return build().equals(other.build());
            }
        }


        @Override
        public String toString() {
            // Gives the same text as the built order, which is its store form without defaults.
            return build().toString();
        }
    }


    /**
     * Store addresses for scalar values; renaming one breaks restoring stores that were already
     * written.
     */
    private enum Values implements de.galberex.pb.PbStoreField {
        STATUS("status"),
        EXPIRES("expires"),
        NOT_BEFORE("notBefore"),
        NOT_AFTER("notAfter"),
        FINALIZE("finalize"),
        CERTIFICATE("certificate"),
        ;

        /**
         * Created once per constant when the enum is initialised, so getAddress returns the same
         * object on every call.
         */
        private final de.galberex.pb.PbStoreAddress address;


        private Values(final String address) {
            de.galberex.pb.PbArguments.checkNotNull(address, "address");

            this.address = de.galberex.pb.PbStoreAddress.newInstance(address);
        }


        @Override
        public de.galberex.pb.PbStoreAddress getAddress() {
            return this.address;
        }
    }


    /**
     * Addresses of nested stores, kept apart from Values because they are written with setStore
     * instead of setValue.
     */
    private enum Stores implements de.galberex.pb.PbStoreField {
        IDENTIFIERS("identifiers"),
        ERROR("error"),
        AUTHORIZATIONS("authorizations"),
        ;

        /**
         * Built once per constant, like the addresses in Values.
         */
        private final de.galberex.pb.PbStoreAddress address;


        private Stores(final String address) {
            de.galberex.pb.PbArguments.checkNotNull(address, "address");

            this.address = de.galberex.pb.PbStoreAddress.newInstance(address);
        }


        @Override
        public de.galberex.pb.PbStoreAddress getAddress() {
            return this.address;
        }
    }


    /**
     * JSON member names, which the server must send exactly as written here.
     */
    private enum Json {
        STATUS("status"),
        EXPIRES("expires"),
        IDENTIFIERS("identifiers"),
        NOT_BEFORE("notBefore"),
        NOT_AFTER("notAfter"),
        ERROR("error"),
        AUTHORIZATIONS("authorizations"),
        FINALIZE("finalize"),
        CERTIFICATE("certificate"),
        ;

        /**
         * Kept as a plain string because the JsonObject getters are called with strings, not with
         * store addresses.
         */
        private final String key;


        private Json(final String key) {
            de.galberex.pb.PbArguments.checkNotNull(key, "key");

            this.key = key;
        }


        public String getKey() {
            return this.key;
        }
    }
}
