/*
 * Holds the request parameter, request body and response body mappings for one HTTP version, plus
 * a content type check flag and nested file upload and download options, and converts them to and
 * from a PbStore. Values are collected in the mutable Builder, frozen by build into the final
 * class, and changed later through newBuilder, which copies every field back into a Builder. store
 * writes each scalar under a key from Values and each nested option under a key from Stores.
 * restore reads those same keys through Builder.restore, so the key strings and the enum strings
 * together make up the persisted format.
 */
package de.galberex.ipcx_rest;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Immutable per-version mapping settings, built only through Builder. Every field is non-null
 * because the builder starts from defaults and its setters reject null.
 */
public final class IpcxRestHttpVersionMappingOptions implements PbToStoreConvertible {
    /**
     * Built from a fresh builder, so it holds exactly the builder defaults: nothing mapped,
     * content type check on, default upload and download options.
     */
    private final static IpcxRestHttpVersionMappingOptions DEFAULT_INSTANCE =
            new IpcxRestHttpVersionMappingOptions(Builder.newInstance());

    /**
     * Returns the one shared instance, so callers comparing it with a freshly built default should
     * use equals, not identity.
     */
    public static IpcxRestHttpVersionMappingOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates the parsing to Builder.restore and then builds, so the result gets the same
     * null-free guarantee as any built instance.
     */
    public static IpcxRestHttpVersionMappingOptions restore(PbStore store, PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }


    private final IpcxRestHttpRequestParamMapping reqParamsMapping;
    private final IpcxRestHttpRequestBodyMapping reqBodyMapping;
    private final IpcxRestHttpResponseBodyMapping respBodyMapping;
    private final boolean contentTypeCheck;
    private final IpcxRestFileUploadMappingOptions fileUploadMapping;
    private final IpcxRestFileDownloadMappingOptions fileDownloadMapping;


    /**
     * Private, so Builder.build is the only way in; the fields are read once here, so later setter
     * calls on the same builder do not reach an instance already built.
     */
    private IpcxRestHttpVersionMappingOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        reqParamsMapping = builder.reqParamsMapping;
        reqBodyMapping = builder.reqBodyMapping;
        respBodyMapping = builder.respBodyMapping;
        contentTypeCheck = builder.contentTypeCheck;
        fileUploadMapping = builder.fileUploadMapping;
        fileDownloadMapping = builder.fileDownloadMapping;
    }

    public IpcxRestHttpRequestParamMapping getReqParamsMapping() {
        return reqParamsMapping;
    }

    public IpcxRestHttpRequestBodyMapping getReqBodyMapping() {
        return reqBodyMapping;
    }

    public IpcxRestHttpResponseBodyMapping getRespBodyMapping() {
        return respBodyMapping;
    }

    public boolean isContentTypeCheck() {
        return contentTypeCheck;
    }

    public IpcxRestFileUploadMappingOptions getFileUploadMapping() {
        return fileUploadMapping;
    }

    public IpcxRestFileDownloadMappingOptions getFileDownloadMapping() {
        return fileDownloadMapping;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        // Enum fields are written as their toString text, the same text that restore passes to
        // each enum's fromString. For the response body mapping that text is the constant's own
        // name, e.g. MAP_TO_JSON.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.REQ_PARAMS_MAPPING.getAddress(), reqParamsMapping.toString());
        storeBuilder.setValue(Values.REQ_BODY_MAPPING.getAddress(), reqBodyMapping.toString());
        storeBuilder.setValue(Values.RESP_BODY_MAPPING.getAddress(), respBodyMapping.toString());
        // The boolean uses the dedicated bool setter, matching the getValueBool read in restore.
        storeBuilder.setValueBool(Values.CONTENT_TYPE_CHECK.getAddress(), contentTypeCheck);
        // Nested options are stored as sub-stores produced by their own store method, with the
        // options passed in here forwarded unchanged.
        storeBuilder.setStore(Stores.FILE_UPLOAD_MAPPING.getAddress(), fileUploadMapping.store(options));
        storeBuilder.setStore(Stores.FILE_DOWNLOAD_MAPPING.getAddress(), fileDownloadMapping.store(options));
        return storeBuilder.build();
    }

    /**
     * Starts a modified copy; this instance is not changed by anything done to the returned
     * builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash; 0 means not yet computed. If the real hash is 0 it is simply recomputed
     * on each call, which is harmless because the object is immutable.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Reading into a local first means a racing thread sees either 0 or the final value, never
        // a partial one.
        int result = hash;
        // Standard 31-multiplier fold: after the first field the result is 31 + reqParamsMapping's
        // hash, and each later field multiplies by 31 and adds its own hash. Overflow just wraps,
        // which is fine for a hash.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + reqParamsMapping.hashCode();
            result = prime * result + reqBodyMapping.hashCode();
            result = prime * result + respBodyMapping.hashCode();
            // A primitive boolean has no hashCode method, so the helper turns it into an int.
            result = prime * result + Booleans.hashCode(contentTypeCheck);
            result = prime * result + fileUploadMapping.hashCode();
            result = prime * result + fileDownloadMapping.hashCode();

            // Two threads may both compute and write here, but they write the same value, so the
            // cache stays consistent.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also makes a null argument return false; the class is final, so no subclass
        // can break symmetry.
        if (!(obj instanceof IpcxRestHttpVersionMappingOptions)) {
            return false;
        }
        final IpcxRestHttpVersionMappingOptions other = (IpcxRestHttpVersionMappingOptions) obj;
        // Shortcut only when both cached hashes exist: differing hashes prove inequality, equal
        // hashes still fall through to the field comparison.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!reqParamsMapping.equals(other.reqParamsMapping)) {
            return false;
        }
        if (!reqBodyMapping.equals(other.reqBodyMapping)) {
            return false;
        }
        if (!respBodyMapping.equals(other.respBodyMapping)) {
            return false;
        }
        // The primitive flag is compared directly with != rather than through equals.
        if (contentTypeCheck != other.contentTypeCheck) {
            return false;
        }
        // Download is compared before upload, the reverse of hashCode; the order does not change
        // the result.
        if (!fileDownloadMapping.equals(other.fileDownloadMapping)) {
            return false;
        }
        if (!fileUploadMapping.equals(other.fileUploadMapping)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store rendered with TO_STRING_INSTANCE options, so it shows the
        // persisted keys and values instead of Java field names.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart of the options. Setters return this for chaining, and the fields have no
     * synchronization, so one builder should not be shared across threads while it is being
     * changed.
     */
    public static final class Builder implements PbToStoreConvertible {
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the copying constructor.
         */
        public static Builder copyOf(IpcxRestHttpVersionMappingOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from defaults and overrides only the entries present and parseable, so missing or
         * unknown values in the store silently keep the defaults instead of failing.
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) {
            // Only the store is null-checked here; options is passed through untouched to the
            // nested restore calls.
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // Each scalar follows the same pattern: read the raw string at its key, parse it with
            // the enum's fromString, and call the setter only if a constant matched.
            PbOptional<IpcxRestHttpRequestParamMapping> reqParamsMapping = IpcxRestHttpRequestParamMapping
                    .fromString(store.getValue(Values.REQ_PARAMS_MAPPING.getAddress()));
            if (reqParamsMapping.isPresent()) {
                builder.setReqParamsMapping(reqParamsMapping.get());
            }

            PbOptional<IpcxRestHttpRequestBodyMapping> reqBodyMapping = IpcxRestHttpRequestBodyMapping
                    .fromString(store.getValue(Values.REQ_BODY_MAPPING.getAddress()));
            if (reqBodyMapping.isPresent()) {
                builder.setReqBodyMapping(reqBodyMapping.get());
            }

            PbOptional<IpcxRestHttpResponseBodyMapping> respBodyMapping = IpcxRestHttpResponseBodyMapping
                    .fromString(store.getValue(Values.RESP_BODY_MAPPING.getAddress()));
            if (respBodyMapping.isPresent()) {
                builder.setRespBodyMapping(respBodyMapping.get());
            }

            // The flag is read through getValueBool, so it is only applied when the store yields a
            // Boolean there.
            PbOptional<Boolean> contentTypeCheck = store.getValueBool(Values.CONTENT_TYPE_CHECK.getAddress());
            if (contentTypeCheck.isPresent()) {
                builder.setContentTypeCheck(contentTypeCheck.get());
            }

            // Nested stores are restored with the same options that were passed in here.
            PbOptional<PbStore> fileDownloadMappingStore = store.getStore(Stores.FILE_DOWNLOAD_MAPPING.getAddress());
            // A nested store is restored as a whole and replaces the default; when it is absent,
            // the default instance from the constructor stays.
            if (fileDownloadMappingStore.isPresent()) {
                builder.setFileDownloadMapping(
                        IpcxRestFileDownloadMappingOptions.restore(fileDownloadMappingStore.get(), options));
            }

            PbOptional<PbStore> fileUploadMappingStore = store.getStore(Stores.FILE_UPLOAD_MAPPING.getAddress());
            if (fileUploadMappingStore.isPresent()) {
                builder.setFileUploadMapping(
                        IpcxRestFileUploadMappingOptions.restore(fileUploadMappingStore.get(), options));
            }

            // The builder is returned unbuilt, so callers can adjust the restored values before
            // calling build.
            return builder;
        }


        private IpcxRestHttpRequestParamMapping reqParamsMapping;
        private IpcxRestHttpRequestBodyMapping reqBodyMapping;
        private IpcxRestHttpResponseBodyMapping respBodyMapping;
        private boolean contentTypeCheck;
        private IpcxRestFileUploadMappingOptions fileUploadMapping;
        private IpcxRestFileDownloadMappingOptions fileDownloadMapping;


        /**
         * These defaults define getDefaultInstance and fill in every field that restore cannot
         * find.
         */
        private Builder() {
            reqParamsMapping = IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING;
            reqBodyMapping = IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING;
            respBodyMapping = IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING;
            contentTypeCheck = true;
            fileUploadMapping = IpcxRestFileUploadMappingOptions.getDefaultInstance();
            fileDownloadMapping = IpcxRestFileDownloadMappingOptions.getDefaultInstance();
        }

        /**
         * Copies references only; the copied values are immutable enums, booleans and option
         * objects.
         */
        private Builder(IpcxRestHttpVersionMappingOptions source) {
            PbArguments.checkNotNull(source, "source");
            reqParamsMapping = source.reqParamsMapping;
            reqBodyMapping = source.reqBodyMapping;
            respBodyMapping = source.respBodyMapping;
            contentTypeCheck = source.contentTypeCheck;
            fileUploadMapping = source.fileUploadMapping;
            fileDownloadMapping = source.fileDownloadMapping;
        }


        public IpcxRestHttpRequestParamMapping getReqParamsMapping() {
            return reqParamsMapping;
        }

        /**
         * Rejecting null before assignment keeps the invariant that a builder never holds null,
         * which is what lets store, hashCode and equals in the built class call methods on every
         * field without checks.
         */
        public Builder setReqParamsMapping(IpcxRestHttpRequestParamMapping reqParamsMapping) {
            PbArguments.checkNotNull(reqParamsMapping, "reqParamsMapping");
            this.reqParamsMapping = reqParamsMapping;
            return this;
        }

        public IpcxRestHttpRequestBodyMapping getReqBodyMapping() {
            return reqBodyMapping;
        }

        public Builder setReqBodyMapping(IpcxRestHttpRequestBodyMapping reqBodyMapping) {
            PbArguments.checkNotNull(reqBodyMapping, "reqBodyMapping");
            this.reqBodyMapping = reqBodyMapping;
            return this;
        }

        public IpcxRestHttpResponseBodyMapping getRespBodyMapping() {
            return respBodyMapping;
        }

        public Builder setRespBodyMapping(IpcxRestHttpResponseBodyMapping respBodyMapping) {
            PbArguments.checkNotNull(respBodyMapping, "respBodyMapping");
            this.respBodyMapping = respBodyMapping;
            return this;
        }

        public boolean isContentTypeCheck() {
            return contentTypeCheck;
        }

        /**
         * No null check is needed because the parameter is a primitive.
         */
        public Builder setContentTypeCheck(boolean contentTypeCheck) {
            this.contentTypeCheck = contentTypeCheck;
            return this;
        }

        public IpcxRestFileDownloadMappingOptions getFileDownloadMapping() {
            return fileDownloadMapping;
        }

        /**
         * Same null rule as the other object setters; the whole nested options object is replaced,
         * not merged.
         */
        public Builder setFileDownloadMapping(IpcxRestFileDownloadMappingOptions fileDownloadMapping) {
            PbArguments.checkNotNull(fileDownloadMapping, "fileDownloadMapping");
            this.fileDownloadMapping = fileDownloadMapping;
            return this;
        }

        public IpcxRestFileUploadMappingOptions getFileUploadMapping() {
            return fileUploadMapping;
        }

        public Builder setFileUploadMapping(IpcxRestFileUploadMappingOptions fileUploadMapping) {
            PbArguments.checkNotNull(fileUploadMapping, "fileUploadMapping");
            this.fileUploadMapping = fileUploadMapping;
            return this;
        }

        /**
         * Each call creates a new instance from the current fields, so the builder can keep being
         * used and built again.
         */
        public IpcxRestHttpVersionMappingOptions build() {
            return new IpcxRestHttpVersionMappingOptions(this);
        }

        @Override
        public PbStore store(PbStoreOptions options) {
            // Builds a snapshot on each call, so store, hashCode, equals and toString follow the
            // builder's current state; hashing a builder inside a hash set is unsafe if it is
            // changed afterwards.
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Unlike the built class, nothing is cached here; every call builds a fresh instance
            // and hashes it.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // A Builder is never equal to a built IpcxRestHttpVersionMappingOptions, even when
            // they hold the same fields.
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Equality means both builders would currently build equal instances, field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store keys for scalar fields; changing these strings makes previously stored data
     * unreadable.
     */
    private enum Values implements PbStoreField {
        /**
         * These strings become the keys in the store, e.g. the response body mapping is written
         * under respBodyMapping.
         */
        REQ_PARAMS_MAPPING("reqParamsMapping"),
        REQ_BODY_MAPPING("reqBodyMapping"),
        RESP_BODY_MAPPING("respBodyMapping"),
        CONTENT_TYPE_CHECK("contentTypeCheck");

        private final PbStoreAddress address;

        /**
         * The key string is wrapped into a PbStoreAddress once, when the enum is initialized, and
         * the same address object is reused by every store and restore call.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Store keys for nested option stores, persisted like the Values keys.
     */
    private enum Stores implements PbStoreField {
        /**
         * Nested stores sit under these keys, one level below the scalar values.
         */
        FILE_UPLOAD_MAPPING("fileUploadMapping"),
        FILE_DOWNLOAD_MAPPING("fileDownloadMapping");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
