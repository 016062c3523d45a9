/*
 * Models an ACME challenge as an immutable value with a type string, URL, status, and an optional
 * validation time and error details, and converts it to and from a PbStore and a JSON object.
 * Concrete kinds extend it, and the static restore and fromJson entry points read the "type" field
 * first and hand off to the matching subclass builder, falling back to an unknown-type builder.
 * Subclasses call storeImpl, toJsonImpl, hashCodeImpl and equalsImpl to cover the shared fields.
 * They call restoreImpl or fromJsonImpl to fill the optional fields of a builder already made with
 * a URL and status.
 */
package de.galberex.acme.protocol;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

public abstract class AcmeChallenge {

    /**
     * Delegates to Builder.restore, which picks the builder from the stored type, and builds at
     * once; a store without a type throws PbRestorationException.
     */
    public static AcmeChallenge restore(PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    @GwtIncompatible
    public static AcmeChallenge fromJson(JsonObject jsonObject)
            throws PbConversionException {
        return Builder.fromJson(jsonObject).build();
    }

    /**
     * Set only from a Builder, whose constructors and setters reject null, so url and status are
     * non-null and the two optionals are never null themselves, only possibly empty.
     */
    private final Iri url;
    private final AcmeChallengeStatus status;
    private final PbOptional<DateTime> validated;
    private final PbOptional<AcmeMainProblemDetails> error;

    /**
     * Takes a snapshot of the builder's current field references, so reassigning the builder's
     * fields later does not change this instance.
     */
    protected AcmeChallenge(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.url = builder.url;
        this.status = builder.status;
        this.validated = builder.validated;
        this.error = builder.error;
    }

    /**
     * The type string is written under "type" and is also compared by equalsImpl and folded in by
     * hashCodeImpl.
     */
    public abstract String getType();

    public final Iri getUrl() {
        return url;
    }

    public final AcmeChallengeStatus getStatus() {
        return status;
    }

    public final PbOptional<DateTime> getValidated() {
        return validated;
    }

    public final PbOptional<AcmeMainProblemDetails> getError() {
        return error;
    }

    public abstract PbStore store(boolean includeDefaults);

    public abstract JsonObject toJson(boolean includeDefaults);

    public abstract Builder newBuilder();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(final Object obj);

    @Override
    public abstract String toString();

    /**
     * Writes the shared fields into a subclass's store builder. Absent optionals are left out
     * rather than stored as empty, and restoreImpl treats a missing entry the same as one never
     * set. includeDefaults is passed on only to the nested error store.
     */
    protected void storeImpl(final PbStore.Builder storeBuilder,
            final boolean includeDefaults) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

        // The type is written so that Builder.restore can choose the right builder when reading
        // the store back.
        storeBuilder.setValue(Values.TYPE.getAddress(), getType());
        storeBuilder.setValue(Values.URL.getAddress(), url);
        storeBuilder.setValue(Values.STATUS.getAddress(), status);

        if (validated.isPresent()) {
            storeBuilder.setValue(Values.VALIDATED.getAddress(), validated.get());
        }

        if (error.isPresent()) {
            storeBuilder.setStore(Stores.ERROR.getAddress(), error.get().store(includeDefaults));
        }
    }

    /**
     * Like storeImpl, this writes "validated" and "error" only when present; "validated" goes out
     * as the RFC 3339 timestamp that fromJsonImpl reads.
     */
    protected void toJsonImpl(final JsonObject.Builder builder,
            final boolean includeDefaults) {
        PbArguments.checkNotNull(builder, "storeBuilder");

        builder.putString(Json.TYPE.getKey(), getType());
        builder.putString(Json.URL.getKey(), url.toString());
        builder.putString(Json.STATUS.getKey(), status.toString());

        if (validated.isPresent()) {
            builder.putString(Json.VALIDATED.getKey(), AcmeUtils.encodeRfc3339Timestamp(validated.get()));
        }

        if (error.isPresent()) {
            builder.putObject(Json.ERROR.getKey(), error.get().toJson(includeDefaults));
        }
    }

    /**
     * Folds the shared fields into a running hash supplied by the subclass, each step being result
     * = prime * result + fieldHash. With prime 31 and result 1, the type contributes 31 +
     * type.hashCode() before url is folded in, so the field order changes the value.
     */
    protected int hashCodeImpl(final int prime,
            int result) {
        result = prime * result + getType().hashCode();
        result = prime * result + url.hashCode();
        result = prime * result + status.hashCode();
        result = prime * result + validated.hashCode();
        result = prime * result + error.hashCode();

        return result;
    }

    /**
     * Compares the same fields in the same order as hashCodeImpl, so challenges equal here also
     * agree on that part of the hash; the type check keeps challenges with identical fields but
     * different types apart.
     */
    protected boolean equalsImpl(final AcmeChallenge other) {
        PbArguments.checkNotNull(other, "other");

        if (!getType().equals(other.getType())) {
            return false;
        }

        if (!url.equals(other.url)) {
            return false;
        }

        if (!status.equals(other.status)) {
            return false;
        }

        if (!validated.equals(other.validated)) {
            return false;
        }

        if (!error.equals(other.error)) {
            return false;
        }

        return true;
    }

    /**
     * Mutable counterpart of AcmeChallenge: url and status are required at construction, while
     * validated and error start empty.
     */
    public static abstract class Builder {

        /**
         * An unknown type does not fail; the type string is handed to the fallback builder so the
         * challenge is still restored.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final String type = restoreTypeImpl(store);

            switch (type) {
                case "http-01":
                    return AcmeHttpChallenge.Builder.restore(store);
                case "dns-01":
                    return AcmeDnsChallenge.Builder.restore(store);
                default:
                    return AcmeUnknownChallenge.Builder.restore(type, store);
            }
        }

        /**
         * Same three-way dispatch as restore, keyed on the JSON "type" string.
         */
        @GwtIncompatible
        public static Builder fromJson(final JsonObject jsonObject) throws PbConversionException {
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            final String type = typeFromJsonImpl(jsonObject);

            switch (type) {
                case "http-01":
                    return AcmeHttpChallenge.Builder.fromJson(jsonObject);
                case "dns-01":
                    return AcmeDnsChallenge.Builder.fromJson(jsonObject);
                default:
                    return AcmeUnknownChallenge.Builder.fromJson(type, jsonObject);
            }
        }

        private static String restoreTypeImpl(final PbStore store) throws PbRestorationException {
            final PbOptional<String> type = store.getValue(Values.TYPE.getAddress());

            if (!type.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            }

            return type.get();
        }

        protected static Iri restoreUrlImpl(final PbStore store) throws PbRestorationException {
            // An empty result from Iri.fromString is reported as a missing address.
            final PbOptional<Iri> url = Iri.fromString(store.getValue(Values.URL.getAddress()));

            if (!url.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.URL.getAddress());
            }

            return url.get();
        }

        protected static AcmeChallengeStatus restoreStatusImpl(final PbStore store) throws PbRestorationException {
            // As with the URL, an empty parse result is reported as a missing address.
            final PbOptional<AcmeChallengeStatus> status = AcmeChallengeStatus.fromString(store.getValue(Values.STATUS.getAddress()));

            if (!status.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
            }

            return status.get();
        }

        /**
         * Fills only validated and error, since url and status come in through the Builder
         * constructor. Absent entries leave the builder's current values untouched instead of
         * clearing them.
         */
        protected static void restoreImpl(final Builder builder,
                final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");

            final PbOptional<DateTime> validated = DateTime.fromString(store.getValue(Values.VALIDATED.getAddress()));

            if (validated.isPresent()) {
                builder.setValidated(validated);
            }

            final PbOptional<PbStore> errorStore = store.getStore(Stores.ERROR.getAddress());

            if (errorStore.isPresent()) {
                builder.setError(AcmeMainProblemDetails.restore(errorStore.get()));
            }
        }

        protected static String typeFromJsonImpl(final JsonObject jsonObject) throws PbConversionException {
            return jsonObject.getString2(Json.TYPE.getKey());
        }

        protected static Iri urlFromJsonImpl(final JsonObject jsonObject) throws PbConversionException {
            return Iri.fromStringOrFail(jsonObject.getString2(Json.URL.getKey()));
        }

        protected static AcmeChallengeStatus statusFromJsonImpl(final JsonObject jsonObject) throws PbConversionException {
            return AcmeChallengeStatus.fromStringOrFail(jsonObject.getString2(Json.STATUS.getKey()));
        }

        @GwtIncompatible
        protected static void fromJsonImpl(final Builder builder,
                final JsonObject jsonObject) throws PbConversionException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            // setValidated runs unconditionally here, so the decoded optional replaces any earlier
            // value, unlike restoreImpl, which sets only a present value.
            builder.setValidated(
                    AcmeUtils.decodeRfc3339Timestamp(
                            jsonObject.getOptionalString2(Json.VALIDATED.getKey(), false)));

            final PbOptional<JsonObject> error = jsonObject.getOptionalObject2(Json.ERROR.getKey(), false);

            if (error.isPresent()) {
                builder.setError(AcmeMainProblemDetails.fromJson(error.get()));
            }
        }

        private Iri url;
        private AcmeChallengeStatus status;
        private PbOptional<DateTime> validated = PbOptional.empty();
        private PbOptional<AcmeMainProblemDetails> error = PbOptional.empty();

        /**
         * Goes through the setters so that a null url or status is rejected, keeping both non-null
         * from the start.
         */
        protected Builder(final Iri url,
                final AcmeChallengeStatus status) {
            setUrl(url);
            setStatus(status);
        }

        /**
         * Copies the fields without checks; they come from a built challenge whose values already
         * passed the Builder setters.
         */
        protected Builder(final AcmeChallenge source) {
            PbArguments.checkNotNull(source, "source");

            url = source.url;
            status = source.status;
            validated = source.validated;
            error = source.error;
        }

        public abstract String getType();

        public Iri getUrl() {
            return url;
        }

        public Builder setUrl(final Iri url) {
            PbArguments.checkNotNull(url, "url");

            this.url = url;
            return this;
        }

        public AcmeChallengeStatus getStatus() {
            return status;
        }

        public Builder setStatus(final AcmeChallengeStatus status) {
            PbArguments.checkNotNull(status, "status");

            this.status = status;
            return this;
        }

        public PbOptional<DateTime> getValidated() {
            return validated;
        }

        public Builder setValidated(final PbOptional<DateTime> validated) {
            PbArguments.checkNotNull(validated, "validated");

            this.validated = validated;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of; to clear it, pass PbOptional.empty() to the optional
         * overload.
         */
        public Builder setValidated(final DateTime validated) {
            return setValidated(PbOptional.of(validated));
        }

        public PbOptional<AcmeMainProblemDetails> getError() {
            return error;
        }

        public Builder setError(final PbOptional<AcmeMainProblemDetails> error) {
            PbArguments.checkNotNull(error, "error");

            this.error = error;
            return this;
        }

        public Builder setError(final AcmeMainProblemDetails error) {
            return setError(PbOptional.of(error));
        }

        public abstract AcmeChallenge build();

        /**
         * Builds a fresh challenge on every call, as do hashCode, equals and toString below, so
         * each reflects the builder's current state and costs a full build.
         */
        public final PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public final int hashCode() {
            return build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            // Any Builder subclass passes this check, and equality is then decided by comparing
            // the built challenges.
            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }

    /**
     * Store addresses for the scalar shared fields. The nested error object uses its own Stores
     * enum because it is written with setStore rather than setValue.
     */
    private enum Values implements PbStoreField {
        //@formatter:off
        TYPE("type"),
        URL("url"),
        STATUS("status"),
        VALIDATED("validated");
        //@formatter:on

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        //@formatter:off
        ERROR("error");
        //@formatter:on

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * JSON keys for the shared fields; they spell the same names as the store addresses but are
     * kept as plain strings because JsonObject takes string keys.
     */
    private enum Json {
        //@formatter:off
        TYPE("type"),
        URL("url"),
        STATUS("status"),
        VALIDATED("validated"),
        ERROR("error");
        //@formatter:on

        private final String key;

        private Json(final String key) {
            PbArguments.checkNotNull(key, "key");

            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
