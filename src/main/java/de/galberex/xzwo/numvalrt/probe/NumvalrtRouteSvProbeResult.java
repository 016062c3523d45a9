/*
 * Holds the outcome of one route probe as an immutable value: the HTTP client state plus six
 * optional fields such as status code, query result type, diagnostic text, carrier, line type and
 * line type flag. Instances are made only through the nested Builder, either field by field, by
 * copying an existing result, or by restoring from a PbStore. The store method and Builder.restore
 * use the same Values addresses, so a stored result can be read back into an equal value. Hashing,
 * equality and text form all derive from the same seven fields.
 */
package de.galberex.xzwo.numvalrt.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.xzwo.http.client.HttpClientRequestInState;
import de.galberex.xzwo.numvalrt.NumvalrtLineTypeFlags;
import de.galberex.xzwo.telrt.route.TelrtRouteSvQueryResultType;

public class NumvalrtRouteSvProbeResult {

    /**
     * Built from a fresh builder, so it has httpClientState set to HttpClientRequestInState.NULL
     * and every optional field empty; storing it writes only the client state entry.
     */
    private static final NumvalrtRouteSvProbeResult DEFAULT_INSTANCE = new NumvalrtRouteSvProbeResult(Builder.newInstance());

    public static NumvalrtRouteSvProbeResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, so any field missing from the store keeps the builder default.
     */
    public static NumvalrtRouteSvProbeResult restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final HttpClientRequestInState httpClientState;
    private final PbOptional<HttpStatusCode> httpStatusCode;
    private final PbOptional<TelrtRouteSvQueryResultType> queryResultType;
    private final PbOptional<String> diagnosticText;
    private final PbOptional<String> carrier;
    private final PbOptional<String> lineType;
    private final PbOptional<NumvalrtLineTypeFlags> lineTypeFlag;
    /**
     * Lazily filled cache for hashCode; zero means not yet computed.
     */
    private int hash;

    /**
     * Copies references only; the builder's setters reject null, so none of these fields can be
     * null here.
     */
    private NumvalrtRouteSvProbeResult(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.httpClientState = builder.httpClientState;
        this.httpStatusCode = builder.httpStatusCode;
        this.queryResultType = builder.queryResultType;
        this.diagnosticText = builder.diagnosticText;
        this.carrier = builder.carrier;
        this.lineType = builder.lineType;
        this.lineTypeFlag = builder.lineTypeFlag;
    }

    public HttpClientRequestInState getHttpClientState() {
        return httpClientState;
    }

    public PbOptional<HttpStatusCode> getHttpStatusCode() {
        return httpStatusCode;
    }

    public PbOptional<TelrtRouteSvQueryResultType> getQueryResultType() {
        return queryResultType;
    }

    public PbOptional<String> getDiagnosticText() {
        return diagnosticText;
    }

    public PbOptional<String> getCarrier() {
        return carrier;
    }

    public PbOptional<String> getLineType() {
        return lineType;
    }

    public PbOptional<NumvalrtLineTypeFlags> getLineTypeFlag() {
        return lineTypeFlag;
    }

    /**
     * Writes the client state unconditionally but each optional field only when present, so an
     * empty field leaves no entry at all rather than a blank one. The status code is stored as its
     * int value, matching the getValueInt read in Builder.restore.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.HTTP_CLIENT_STATE.getAddress(), httpClientState);
        if (httpStatusCode.isPresent()) {
            storeBuilder.setValueInt(Values.HTTP_STATUS_CODE.getAddress(), httpStatusCode.get().intValue());
        }
        if (queryResultType.isPresent()) {
            storeBuilder.setValue(Values.QUERY_RESULT_TYPE.getAddress(), queryResultType.get());
        }
        if (diagnosticText.isPresent()) {
            storeBuilder.setValue(Values.DIAGNOSTIC_TEXT.getAddress(), diagnosticText.get());
        }
        if (carrier.isPresent()) {
            storeBuilder.setValue(Values.CARRIER.getAddress(), carrier.get());
        }
        if (lineType.isPresent()) {
            storeBuilder.setValue(Values.LINE_TYPE.getAddress(), lineType.get());
        }
        if (lineTypeFlag.isPresent()) {
            storeBuilder.setValue(Values.LINE_TYPE_FLAG.getAddress(), lineTypeFlag.get());
        }
        return storeBuilder.build();
    }

    /**
     * The copy shares field references with this instance, but since every field here is final and
     * setters replace rather than mutate, changes to the builder never reach this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // If the computed hash is itself 0 the cache never sticks and the value is recomputed on
        // every call; the result is still correct. For example, result begins at 1 and after the
        // first field is 31 * 1 + h, where h is the client state hash.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + httpClientState.hashCode();
            result = prime * result + httpStatusCode.hashCode();
            result = prime * result + queryResultType.hashCode();
            result = prime * result + diagnosticText.hashCode();
            result = prime * result + carrier.hashCode();
            result = prime * result + lineType.hashCode();
            result = prime * result + lineTypeFlag.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NumvalrtRouteSvProbeResult)) {
            return false;
        }
        NumvalrtRouteSvProbeResult other = (NumvalrtRouteSvProbeResult) obj;
        // Cached hashes are compared only when both sides have already computed them; differing
        // hashes prove inequality, but matching ones still fall through to the full field
        // comparison.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!httpClientState.equals(other.httpClientState)) {
            return false;
        }
        if (!httpStatusCode.equals(other.httpStatusCode)) {
            return false;
        }
        if (!queryResultType.equals(other.queryResultType)) {
            return false;
        }
        if (!diagnosticText.equals(other.diagnosticText)) {
            return false;
        }
        if (!carrier.equals(other.carrier)) {
            return false;
        }
        if (!lineType.equals(other.lineType)) {
            return false;
        }
        if (!lineTypeFlag.equals(other.lineTypeFlag)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the store form as text, so absent optional fields do not appear in the output.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(NumvalrtRouteSvProbeResult source) {
            return new Builder(source);
        }

        /**
         * Reads each field from its Values address and parses it; when parsing yields empty, the
         * corresponding setter is skipped and the constructor default stays. The status code is
         * read as an int and mapped through HttpStatusCode.fromInt before being set.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The stored text for the client state is turned back into the enum-like value; only a
            // present result replaces the NULL default.
            PbOptional<HttpClientRequestInState> httpClientState = HttpClientRequestInState.fromString(store.getValue(Values.HTTP_CLIENT_STATE.getAddress()));
            if (httpClientState.isPresent()) {
                builder.setHttpClientState(httpClientState.get());
            }
            PbOptional<HttpStatusCode> httpStatusCode = HttpStatusCode.fromInt(store.getValueInt(Values.HTTP_STATUS_CODE.getAddress()));
            if (httpStatusCode.isPresent()) {
                builder.setHttpStatusCode(httpStatusCode);
            }
            PbOptional<TelrtRouteSvQueryResultType> queryResultType = TelrtRouteSvQueryResultType.fromString(store.getValue(Values.QUERY_RESULT_TYPE.getAddress()));
            if (queryResultType.isPresent()) {
                builder.setQueryResultType(queryResultType);
            }
            PbOptional<String> diagnosticText = store.getValue(Values.DIAGNOSTIC_TEXT.getAddress());
            if (diagnosticText.isPresent()) {
                builder.setDiagnosticText(diagnosticText);
            }
            PbOptional<String> carrier = store.getValue(Values.CARRIER.getAddress());
            if (carrier.isPresent()) {
                builder.setCarrier(carrier);
            }
            PbOptional<String> lineType = store.getValue(Values.LINE_TYPE.getAddress());
            if (lineType.isPresent()) {
                builder.setLineType(lineType);
            }
            // Mirrors the query result type handling: the flag is parsed from its stored text
            // rather than kept as a raw string.
            PbOptional<NumvalrtLineTypeFlags> lineTypeFlag = NumvalrtLineTypeFlags.fromString(store.getValue(Values.LINE_TYPE_FLAG.getAddress()));
            if (lineTypeFlag.isPresent()) {
                builder.setLineTypeFlag(lineTypeFlag);
            }
            return builder;
        }

        /**
         * Mutable working copy of the result's fields; every setter keeps each of them non-null.
         */
        private HttpClientRequestInState httpClientState;
        private PbOptional<HttpStatusCode> httpStatusCode;
        private PbOptional<TelrtRouteSvQueryResultType> queryResultType;
        private PbOptional<String> diagnosticText;
        private PbOptional<String> carrier;
        private PbOptional<String> lineType;
        private PbOptional<NumvalrtLineTypeFlags> lineTypeFlag;

        /**
         * Defaults give a result with a NULL client state and all optional fields empty, the same
         * values as the default instance.
         */
        private Builder() {
            super();
            httpClientState = HttpClientRequestInState.NULL;
            httpStatusCode = PbOptional.empty();
            queryResultType = PbOptional.empty();
            diagnosticText = PbOptional.empty();
            carrier = PbOptional.empty();
            lineType = PbOptional.empty();
            lineTypeFlag = PbOptional.empty();
        }

        /**
         * Starts from an existing result so callers can change a few fields and build a new value.
         */
        private Builder(NumvalrtRouteSvProbeResult source) {
            PbArguments.checkNotNull(source, "source");
            httpClientState = source.httpClientState;
            httpStatusCode = source.httpStatusCode;
            queryResultType = source.queryResultType;
            diagnosticText = source.diagnosticText;
            carrier = source.carrier;
            lineType = source.lineType;
            lineTypeFlag = source.lineTypeFlag;
        }

        public HttpClientRequestInState getHttpClientState() {
            return httpClientState;
        }

        public Builder setHttpClientState(HttpClientRequestInState httpClientState) {
            PbArguments.checkNotNull(httpClientState, "httpClientState");
            this.httpClientState = httpClientState;
            return this;
        }

        public PbOptional<HttpStatusCode> getHttpStatusCode() {
            return httpStatusCode;
        }

        /**
         * Accepts an optional so callers can clear the field by passing PbOptional.empty(); null
         * is rejected.
         */
        public Builder setHttpStatusCode(PbOptional<HttpStatusCode> httpStatusCode) {
            PbArguments.checkNotNull(httpStatusCode, "httpStatusCode");
            this.httpStatusCode = httpStatusCode;
            return this;
        }

        public PbOptional<TelrtRouteSvQueryResultType> getQueryResultType() {
            return queryResultType;
        }

        public Builder setQueryResultType(PbOptional<TelrtRouteSvQueryResultType> queryResultType) {
            PbArguments.checkNotNull(queryResultType, "queryResultType");
            this.queryResultType = queryResultType;
            return this;
        }

        public PbOptional<String> getDiagnosticText() {
            return diagnosticText;
        }

        public Builder setDiagnosticText(PbOptional<String> diagnosticText) {
            PbArguments.checkNotNull(diagnosticText, "diagnosticText");
            this.diagnosticText = diagnosticText;
            return this;
        }

        /**
         * Convenience overload that wraps a plain value; to clear the field use the optional
         * overload with an empty value.
         */
        public Builder setDiagnosticText(String diagnosticText) {
            return setDiagnosticText(PbOptional.of(diagnosticText));
        }

        public PbOptional<String> getCarrier() {
            return carrier;
        }

        public Builder setCarrier(PbOptional<String> carrier) {
            PbArguments.checkNotNull(carrier, "carrier");
            this.carrier = carrier;
            return this;
        }

        public Builder setCarrier(String carrier) {
            return setCarrier(PbOptional.of(carrier));
        }

        public PbOptional<String> getLineType() {
            return lineType;
        }

        public Builder setLineType(PbOptional<String> lineType) {
            PbArguments.checkNotNull(lineType, "lineType");
            this.lineType = lineType;
            return this;
        }

        public Builder setLineType(String lineType) {
            return setLineType(PbOptional.of(lineType));
        }

        public PbOptional<NumvalrtLineTypeFlags> getLineTypeFlag() {
            return lineTypeFlag;
        }

        public Builder setLineTypeFlag(PbOptional<NumvalrtLineTypeFlags> lineTypeFlag) {
            PbArguments.checkNotNull(lineTypeFlag, "lineTypeFlag");
            this.lineTypeFlag = lineTypeFlag;
            return this;
        }

        public Builder setLineTypeFlag(NumvalrtLineTypeFlags lineTypeFlag) {
            return setLineTypeFlag(PbOptional.of(lineTypeFlag));
        }

        /**
         * Each call produces a new immutable instance; later changes to the builder do not affect
         * results already built.
         */
        public NumvalrtRouteSvProbeResult build() {
            return new NumvalrtRouteSvProbeResult(this);
        }

        /**
         * Builds a throwaway result and stores that, so the stored form matches what build would
         * produce at this moment.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Delegates to a freshly built result, so the hash follows the builder's current fields
         * and changes when a setter is called.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Each constant names the store address of one field; store and Builder.restore both use
     * these, so renaming an address string would stop previously stored data from being read back
     * into that field.
     */
    private enum Values implements PbStoreField {

        HTTP_CLIENT_STATE("httpClientState"),
        HTTP_STATUS_CODE("httpStatusCode"),
        QUERY_RESULT_TYPE("queryResultType"),
        DIAGNOSTIC_TEXT("diagnosticText"),
        CARRIER("carrier"),
        LINE_TYPE("lineType"),
        LINE_TYPE_FLAG("lineTypeFlag");

        private final PbStoreAddress address;

        /**
         * Address text is checked and wrapped once per constant when the enum initialises.
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
