/*
 * Holds the outcome of an operation as an immutable value: a result code plus an optional
 * description, HTTP request state, HTTP status code, SMTP status and SMTP server response. Values
 * are put together in the mutable Builder, which starts from defaults, from an existing result via
 * newBuilder, or from a PbStore via restore, and build freezes them. store writes the fields to a
 * PbStore under the addresses in Values, and restore reads them back from those same addresses, so
 * the two must stay in step. Equality, hashing and toString all work on field values, and the
 * builder delegates each of them to a freshly built result.
 */
package de.galberex.xzwo.ev;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.xzwo.http.client.HttpClientRequestInState;
import de.galberex.xzwo.smtp.SmtpClientStatus;

public class EvResult {

    /**
     * Shared result built from an untouched builder, so it carries BACKEND_ERROR and no optional
     * fields. The static block below assigns it once, when the class loads.
     */
    private static final EvResult DEFAULT_INSTANCE;

    public static EvResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new EvResult(Builder.newInstance());
    }

    /**
     * Same as Builder.restore(store).build(); see that method for how fields missing from the
     * store are handled.
     */
    public static EvResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final EvResultCode resultCode;
    private final PbOptional<String> description;
    private final PbOptional<HttpClientRequestInState> httpInState;
    private final PbOptional<HttpStatusCode> httpStatusCode;
    private final PbOptional<SmtpClientStatus> smtpStatus;
    private final PbOptional<String> smtpServerResponse;
    /**
     * Cached hashCode, where 0 means not yet computed. It is not final and takes no part in the
     * field comparison in equals.
     */
    private int hash;

    private EvResult(final Builder builder) {
        checkNotNull(builder, "builder");
        this.resultCode = builder.resultCode;
        this.description = builder.description;
        this.httpInState = builder.httpInState;
        this.httpStatusCode = builder.httpStatusCode;
        this.smtpStatus = builder.smtpStatus;
        this.smtpServerResponse = builder.smtpServerResponse;
    }

    /**
     * Builds a fresh PbStore on each call. The result code is always written, but each optional
     * field is written only when present, so an absent field appears as a missing address rather
     * than as an empty entry.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.RESULT_CODE.getAddress(), this.resultCode);
        if (this.description.isPresent()) {
            storeBuilder.setValue(Values.DESCRIPTION.getAddress(), this.description.get());
        }
        if (this.httpInState.isPresent()) {
            storeBuilder.setValue(Values.HTTP_IN_STATE.getAddress(), this.httpInState.get());
        }
        if (this.httpStatusCode.isPresent()) {
            // The status code is stored as a plain int through setValueInt, and restore turns it
            // back with HttpStatusCode.fromInt, so both sides must keep using the int form.
            storeBuilder.setValueInt(Values.HTTP_STATUS_CODE.getAddress(), this.httpStatusCode.get().intValue());
        }
        if (this.smtpStatus.isPresent()) {
            storeBuilder.setValue(Values.SMTP_STATUS.getAddress(), this.smtpStatus.get());
        }
        if (this.smtpServerResponse.isPresent()) {
            storeBuilder.setValue(Values.SMTP_SERVER_RESPONSE.getAddress(), this.smtpServerResponse.get());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this result's fields, so a caller can change one field and
     * build a new result while this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public EvResultCode getResultCode() {
        return this.resultCode;
    }

    public PbOptional<String> getDescription() {
        return this.description;
    }

    public PbOptional<HttpClientRequestInState> getHttpInState() {
        return this.httpInState;
    }

    public PbOptional<HttpStatusCode> getHttpStatusCode() {
        return this.httpStatusCode;
    }

    public PbOptional<SmtpClientStatus> getSmtpStatus() {
        return this.smtpStatus;
    }

    public PbOptional<String> getSmtpServerResponse() {
        return this.smtpServerResponse;
    }

    @Override
    public int hashCode() {
        // Computes the hash lazily with the usual 31-multiplier scheme over all six fields in a
        // fixed order. A computed value of exactly 0 cannot be told apart from "not cached", so in
        // that case it is recomputed on every call. Every field is final, so repeated computation
        // gives the same value.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.resultCode.hashCode();
            result = prime * result + this.description.hashCode();
            result = prime * result + this.httpInState.hashCode();
            result = prime * result + this.httpStatusCode.hashCode();
            result = prime * result + this.smtpStatus.hashCode();
            result = prime * result + this.smtpServerResponse.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EvResult)) {
            return false;
        }
        final EvResult other = (EvResult) obj;
        // Shortcut: differing hashes prove inequality only when both are already cached and
        // nonzero. In every other case the method falls through to the field-by-field comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.resultCode.equals(other.resultCode)) {
            return false;
        }
        if (!this.description.equals(other.description)) {
            return false;
        }
        if (!this.httpInState.equals(other.httpInState)) {
            return false;
        }
        if (!this.httpStatusCode.equals(other.httpStatusCode)) {
            return false;
        }
        if (!this.smtpStatus.equals(other.smtpStatus)) {
            return false;
        }
        if (!this.smtpServerResponse.equals(other.smtpServerResponse)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text comes from the stored form, so it shows the result code and only those optional
        // fields that are present.
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final EvResult source) {
            return new Builder(source);
        }

        /**
         * Starts from a new builder and copies in each field found in the store. When a lookup or
         * its parse yields empty, the matching setter is skipped and that field keeps its builder
         * default: BACKEND_ERROR for the result code and empty for the rest.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<EvResultCode> resultCode = EvResultCode.fromString(store.getValue(Values.RESULT_CODE
                    .getAddress()));
            if (resultCode.isPresent()) {
                builder.setResultCode(resultCode.get());
            }
            final PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
            if (description.isPresent()) {
                builder.setDescription(description);
            }
            final PbOptional<HttpClientRequestInState> httpInState =
                    HttpClientRequestInState.fromString(store.getValue(Values.HTTP_IN_STATE.getAddress()));
            if (httpInState.isPresent()) {
                builder.setHttpInState(httpInState);
            }
            final PbOptional<HttpStatusCode> httpStatusCode =
                    HttpStatusCode.fromInt(store.getValueInt(Values.HTTP_STATUS_CODE.getAddress()));
            if (httpStatusCode.isPresent()) {
                builder.setHttpStatusCode(httpStatusCode);
            }
            final PbOptional<SmtpClientStatus> smtpStatus =
                    SmtpClientStatus.fromString(store.getValue(Values.SMTP_STATUS.getAddress()));
            if (smtpStatus.isPresent()) {
                builder.setSmtpStatus(smtpStatus.get());
            }
            final PbOptional<String> smtpServerResponse = store.getValue(Values.SMTP_SERVER_RESPONSE.getAddress());
            if (smtpServerResponse.isPresent()) {
                builder.setSmtpServerResponse(smtpServerResponse);
            }
            return builder;
        }

        /**
         * Mutable working copies of the EvResult fields. Both constructors give each field a
         * value, and every setter passes its argument through checkNotNull before assigning it.
         */
        private EvResultCode resultCode;
        private PbOptional<String> description;
        private PbOptional<HttpClientRequestInState> httpInState;
        private PbOptional<HttpStatusCode> httpStatusCode;
        private PbOptional<SmtpClientStatus> smtpStatus;
        private PbOptional<String> smtpServerResponse;

        private Builder() {
            // Defaults to BACKEND_ERROR, not SUCCESS, so a result built without an explicit code
            // reports an error.
            this.resultCode = EvResultCode.BACKEND_ERROR;
            this.description = PbOptional.empty();
            this.httpInState = PbOptional.empty();
            this.httpStatusCode = PbOptional.empty();
            this.smtpStatus = PbOptional.empty();
            this.smtpServerResponse = PbOptional.empty();
        }

        /**
         * Copies the source's PbOptional references as they are. The setters replace these
         * references rather than altering them, so later calls on this builder leave the source
         * result unchanged.
         */
        private Builder(final EvResult source) {
            checkNotNull(source, "source");
            this.resultCode = source.resultCode;
            this.description = source.description;
            this.httpInState = source.httpInState;
            this.httpStatusCode = source.httpStatusCode;
            this.smtpStatus = source.smtpStatus;
            this.smtpServerResponse = source.smtpServerResponse;
        }

        public EvResult build() {
            return new EvResult(this);
        }

        /**
         * Builds a throwaway EvResult and stores it. The builder's own fields are left untouched.
         */
        public PbStore store() {
            return this.build().store();
        }

        public EvResultCode getResultCode() {
            return this.resultCode;
        }

        /**
         * Set the result code {@link EvResultCode} detailing the current
         * status, success and/or error.
         *
         * @param resultCode
         * @return builder
         */
        public Builder setResultCode(final EvResultCode resultCode) {
            checkNotNull(resultCode, "resultCode");
            this.resultCode = resultCode;
            return this;
        }

        public PbOptional<String> getDescription() {
            return this.description;
        }

        /**
         * Set additional information regarding the error status on a human
         * readable level.
         *
         * @param description
         * @return builder
         */
        public Builder setDescription(final PbOptional<String> description) {
            checkNotNull(description, "description");
            this.description = description;
            return this;
        }

        /**
         * Set additional information regarding the error status on a human
         * readable level.
         *
         * @param description
         * @return builder
         */
        public Builder setDescription(final String description) {
            // Wraps the text with PbOptional.of and delegates to the PbOptional overload. To clear
            // the description, call that overload with PbOptional.empty().
            return this.setDescription(PbOptional.of(description));
        }

        public PbOptional<HttpClientRequestInState> getHttpInState() {
            return this.httpInState;
        }

        /**
         * Set the http state reached when the operation completed or
         * terminated.
         *
         * @param httpInState
         * @return builder
         */
        public Builder setHttpInState(final PbOptional<HttpClientRequestInState> httpInState) {
            checkNotNull(httpInState, "httpInState");
            this.httpInState = httpInState;
            return this;
        }

        /**
         * Set the http state reached when the operation completed or
         * terminated.
         *
         * @param httpInState
         * @return builder
         */
        public Builder setHttpInState(final HttpClientRequestInState httpInState) {
            // Wraps the state and delegates to the PbOptional overload; pass PbOptional.empty() to
            // that overload to clear it.
            return this.setHttpInState(PbOptional.of(httpInState));
        }

        public PbOptional<HttpStatusCode> getHttpStatusCode() {
            return this.httpStatusCode;
        }

        /**
         * Set the http status code in case of http operations.
         *
         * @param httpStatusCode
         * @return builder
         */
        public Builder setHttpStatusCode(final PbOptional<HttpStatusCode> httpStatusCode) {
            checkNotNull(httpStatusCode, "httpStatusCode");
            this.httpStatusCode = httpStatusCode;
            return this;
        }

        /**
         * Set the http status code in case of http operations.
         *
         * @param httpStatusCode
         * @return builder
         */
        public Builder setHttpStatusCode(final HttpStatusCode httpStatusCode) {
            // Same wrap-and-delegate pattern as setDescription(String).
            return this.setHttpStatusCode(PbOptional.of(httpStatusCode));
        }

        public PbOptional<SmtpClientStatus> getSmtpStatus() {
            return this.smtpStatus;
        }

        /**
         * Set the smtp status in case of smtp operations.
         *
         * @param smtpStatus
         * @return builder
         */
        public Builder setSmtpStatus(final PbOptional<SmtpClientStatus> smtpStatus) {
            checkNotNull(smtpStatus, "smtpStatus");
            this.smtpStatus = smtpStatus;
            return this;
        }

        /**
         * Set the smtp status in case of smtp operations.
         *
         * @param smtpStatus
         * @return builder
         */
        public Builder setSmtpStatus(final SmtpClientStatus smtpStatus) {
            // Same wrap-and-delegate pattern as setDescription(String).
            return this.setSmtpStatus(PbOptional.of(smtpStatus));
        }

        public PbOptional<String> getSmtpServerResponse() {
            return this.smtpServerResponse;
        }

        /**
         * Set the SMTP server response in case of smtp operations.
         *
         * @param smtpServerResponse the SMTP server response
         * @return builder
         */
        public Builder setSmtpServerResponse(final PbOptional<String> smtpServerResponse) {
            checkNotNull(smtpServerResponse, "smtpServerResponse");
            this.smtpServerResponse = smtpServerResponse;
            return this;
        }

        /**
         * Set the SMTP server response in case of smtp operations.
         *
         * @param smtpServerResponse the SMTP server response
         * @return builder
         */
        public Builder setSmtpServerResponse(final String smtpServerResponse) {
            // Same wrap-and-delegate pattern as setDescription(String).
            return this.setSmtpServerResponse(PbOptional.of(smtpServerResponse));
        }

        @Override
        public int hashCode() {
            // Builds a new EvResult on every call and hashes it. The value therefore follows the
            // current fields and changes after any setter runs.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the results they would build are equal, regardless of
            // whether they are the same object.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    /**
     * Store keys, one per field. store and restore both take their addresses from here, so
     * renaming a key string makes restore miss values written under the old key.
     */
    private enum Values implements PbStoreField {

        RESULT_CODE("resultCode"),
        DESCRIPTION("description"),
        HTTP_IN_STATE("httpInState"),
        HTTP_STATUS_CODE("httpStatusCode"),
        SMTP_STATUS("smtpStatus"),
        SMTP_SERVER_RESPONSE("smtpServerResponse");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            // Each constant turns its key string into a PbStoreAddress once, when the enum is
            // initialized.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
