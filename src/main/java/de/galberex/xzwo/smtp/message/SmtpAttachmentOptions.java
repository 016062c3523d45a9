/*
 * Holds the settings of one mail attachment and converts them to and from a PbStore. Instances are
 * made only through the nested Builder, and the private constructor takes over the builder's
 * fields one by one. newBuilder and Builder.copyOf go the other way, so a change is made by
 * copying into a builder, setting fields and building again. store writes each field under an
 * address from the Values or Stores enum, and Builder.restore reads the same addresses back.
 * Ordering and toString use the text of store(false), while equals and hashCode compare the field
 * objects.
 */
package de.galberex.xzwo.smtp.message;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbCharset;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * All fields are final apart from the lazily filled hash. Optional fields use PbOptional, and the
 * three fields with a library default use PbDefaultable, whose default marker stands for the
 * constants below.
 */
public class SmtpAttachmentOptions implements Comparable<SmtpAttachmentOptions> {

    /**
     * Used only when store resolves a default marker, so ISO_8859_1 is written for an absent or
     * default encoding only when includeDefaults is true.
     */
    private static final PbCharset DEFAULT_ENCODING = PbCharset.ISO_8859_1;
    private static final SmtpTransferEncodingType DEFAULT_TRANSFER_ENCODING_TYPE = SmtpTransferEncodingType.BASE64;
    private static final SmtpContentType DEFAULT_CONTENT_TYPE = SmtpContentType.APPLICATION_OCTET_STREAM;

    public static PbCharset getDefaultEncoding() {
        return DEFAULT_ENCODING;
    }

    public static SmtpTransferEncodingType getDefaultTransferEncodingType() {
        return DEFAULT_TRANSFER_ENCODING_TYPE;
    }

    public static SmtpContentType getDefaultContentType() {
        return DEFAULT_CONTENT_TYPE;
    }

    /**
     * Store addresses of the plain values. The string given to each constant is the key written by
     * store and read by Builder.restore, so a field in a store written with a different key is not
     * found on restore.
     */
    private static enum Values implements PbStoreField {
        FILENAME("filename"),
        CONTENT_FILENAME("contentFilename"),
        ENCODING("encoding"),
        TRANSFER_ENCODING("transferEncoding"),
        CONTENT_TYPE("contentType"),
        OPTIONAL_CONTENT_SUBTYPE("optionalContentSubType"),
        OPTIONAL_XTOKEN_CONTENT_TYPE("optionalXTokenContentType");

        private final PbStoreAddress address;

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
     * Addresses of nested stores. These are kept apart from Values because the buffer is written
     * with setStore and read with getStore rather than as a single value.
     */
    private static enum Stores implements PbStoreField {
        BUFFER_BASE_64("bufferBase64");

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

    /**
     * Built from a fresh Builder, so every optional field is empty and both defaultable fields
     * hold the default marker.
     */
    private static final SmtpAttachmentOptions DEFAULT_INSTANCE = new SmtpAttachmentOptions(Builder.newInstance());

    public static SmtpAttachmentOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Passes on PbRestorationException from Builder.restore. Keys missing from the store leave the
     * builder's empty or default values in place.
     */
    public static SmtpAttachmentOptions restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final PbOptional<String> fileName;
    private final PbOptional<PbBuffer> bufferBase64;
    private final PbOptional<String> contentFileName;
    /**
     * Encoding has three distinct states for equals: absent, present with the default marker, and
     * present with an explicit charset. store(false) writes nothing for the first two.
     */
    private final PbOptional<PbDefaultable<PbCharset>> encoding;
    private final PbDefaultable<SmtpTransferEncodingType> transferEncoding;
    private final PbDefaultable<SmtpContentType> contentType;
    private final PbOptional<String> contentSubType;
    private final PbOptional<String> xTokenContentType;
    /**
     * Cached hashCode, where 0 means not yet computed, so a combination that hashes to 0 is
     * recomputed on every call. It is written without synchronisation, but every recomputation
     * yields the same value.
     */
    private int hash;

    /**
     * Copies references only. Later builder setters replace field objects instead of changing
     * them, so rebuilding the builder leaves this instance unchanged.
     */
    private SmtpAttachmentOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.fileName = builder.fileName;
        this.bufferBase64 = builder.bufferBase64;
        this.contentFileName = builder.contentFileName;
        this.encoding = builder.encoding;
        this.transferEncoding = builder.transferEncoding;
        this.contentType = builder.contentType;
        this.contentSubType = builder.contentSubType;
        this.xTokenContentType = builder.xTokenContentType;
    }

    /**
     * Writes only fields that are present or not at the default marker, unless includeDefaults is
     * true; in that case the defaultable fields are written with their resolved value. Example:
     * the default instance gives an empty store for false. For true it gives a store holding
     * ISO_8859_1, BASE64 and APPLICATION_OCTET_STREAM.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (fileName.isPresent()) {
            storeBuilder.setValue(Values.FILENAME.getAddress(), fileName.get());
        }
        if (bufferBase64.isPresent()) {
            // The buffer goes in as a nested store from PbBuffer.store, matching the getStore and
            // PbBuffer.restore pair in Builder.restore.
            storeBuilder.setStore(Stores.BUFFER_BASE_64.getAddress(), bufferBase64.get().store());
        }
        if (contentFileName.isPresent()) {
            storeBuilder.setValue(Values.CONTENT_FILENAME.getAddress(), contentFileName.get());
        }
        // The outer test skips the block when encoding is absent and defaults are not wanted.
        // Example: an encoding that is present but holds the marker passes the outer test when
        // includeDefaults is false, then fails the inner one and writes nothing. With
        // includeDefaults true, the same case writes ISO_8859_1.
        if (encoding.isPresent() || includeDefaults) {
            // an absent encoding is treated as the default one
            PbDefaultable<PbCharset> encodingValue = encoding.isPresent() ? encoding.get() : PbDefaultable.<PbCharset>getDefault();
            if (!encodingValue.isDefault() || includeDefaults) {
                storeBuilder.setValue(Values.ENCODING.getAddress(), encodingValue.orDefault(getDefaultEncoding()));
            }
        }
        // orDefault resolves the marker to the class constant, so with includeDefaults true a
        // default field is written as BASE64 rather than left out.
        if (!transferEncoding.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.TRANSFER_ENCODING.getAddress(), transferEncoding.orDefault(getDefaultTransferEncodingType()));
        }
        if (!contentType.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.CONTENT_TYPE.getAddress(), contentType.orDefault(getDefaultContentType()));
        }
        if (contentSubType.isPresent()) {
            storeBuilder.setValue(Values.OPTIONAL_CONTENT_SUBTYPE.getAddress(), contentSubType.get());
        }
        if (xTokenContentType.isPresent()) {
            storeBuilder.setValue(Values.OPTIONAL_XTOKEN_CONTENT_TYPE.getAddress(), xTokenContentType.get());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder that shares this instance's field objects. Setting a field on the builder
     * does not touch this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public PbOptional<String> getFileName() {
        return fileName;
    }

    public PbOptional<PbBuffer> getBufferBase64() {
        return bufferBase64;
    }

    public PbOptional<String> getContentFileName() {
        return contentFileName;
    }

    /**
     * Empty means no encoding was set at all, which is distinct from a present default marker,
     * although store writes both cases alike.
     */
    public PbOptional<PbDefaultable<PbCharset>> getEncoding() {
        return encoding;
    }

    public PbDefaultable<SmtpTransferEncodingType> getTransferEncoding() {
        return transferEncoding;
    }

    public PbDefaultable<SmtpContentType> getContentType() {
        return contentType;
    }

    public PbOptional<String> getContentSubType() {
        return contentSubType;
    }

    public PbOptional<String> getxTokenContentType() {
        return xTokenContentType;
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + fileName.hashCode();
            result = prime * result + bufferBase64.hashCode();
            result = prime * result + contentFileName.hashCode();
            result = prime * result + encoding.hashCode();
            result = prime * result + transferEncoding.hashCode();
            result = prime * result + contentType.hashCode();
            result = prime * result + contentSubType.hashCode();
            result = prime * result + xTokenContentType.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SmtpAttachmentOptions)) {
            return false;
        }
        final SmtpAttachmentOptions other = (SmtpAttachmentOptions) obj;
        // This shortcut applies only when both hashes are already cached, since differing hashes
        // prove the instances differ. A 0 on either side falls through to the field comparisons.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!fileName.equals(other.fileName)) {
            return false;
        }
        if (!bufferBase64.equals(other.bufferBase64)) {
            return false;
        }
        if (!contentFileName.equals(other.contentFileName)) {
            return false;
        }
        if (!encoding.equals(other.encoding)) {
            return false;
        }
        if (!transferEncoding.equals(other.transferEncoding)) {
            return false;
        }
        if (!contentType.equals(other.contentType)) {
            return false;
        }
        if (!contentSubType.equals(other.contentSubType)) {
            return false;
        }
        if (!xTokenContentType.equals(other.xTokenContentType)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // This text is also the sort key for compareTo, so changing key names or the store layout
        // changes the order of attachments in SmtpAttachmentSet.
        return this.store(false).toString();
    }

    /**
     * Orders by the text of store(false), so that attachments can be held in a sorted set.
     */
    @Override
    public int compareTo(SmtpAttachmentOptions other) {
        // Builds the store text for both sides on every call; unlike hash, nothing here is cached.
        return toString().compareTo(other.toString());
    }

    /**
     * Mutable counterpart of the options. Each setter replaces one field after a null check on the
     * wrapper and returns the builder for chaining. build can be called repeatedly, and each call
     * gives a new instance.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SmtpAttachmentOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key independently, so a store missing some keys still restores the rest.
         * Values that are found are set through PbDefaultable.of rather than left as the marker.
         * As a result, a store written with includeDefaults true restores explicitly set fields.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<String> fileName = store.getValue(Values.FILENAME.getAddress());
            if (fileName.isPresent()) {
                builder.setFileName(fileName);
            }
            PbOptional<PbStore> bufferBase64 = store.getStore(Stores.BUFFER_BASE_64.getAddress());
            if (bufferBase64.isPresent()) {
                builder.setBufferBase64(PbBuffer.restore(bufferBase64.get()));
            }
            PbOptional<String> contentFileName = store.getValue(Values.CONTENT_FILENAME.getAddress());
            if (contentFileName.isPresent()) {
                builder.setContentFileName(contentFileName);
            }
            // When the parsed optional is empty, encoding stays absent rather than becoming the
            // default marker.
            PbOptional<PbCharset> encoding = PbCharset.fromString(store.getValue(Values.ENCODING.getAddress()));
            if (encoding.isPresent()) {
                builder.setEncoding(encoding.get());
            }
            // Parsing goes through the enum's fromString, and an empty result keeps the builder's
            // default marker.
            PbOptional<SmtpTransferEncodingType> transferEncoding = SmtpTransferEncodingType.fromString(store.getValue(Values.TRANSFER_ENCODING.getAddress()));
            if (transferEncoding.isPresent()) {
                builder.setTransferEncoding(transferEncoding.get());
            }
            PbOptional<SmtpContentType> contentType = SmtpContentType.fromString(store.getValue(Values.CONTENT_TYPE.getAddress()));
            if (contentType.isPresent()) {
                builder.setContentType(contentType.get());
            }
            PbOptional<String> contentSubType = store.getValue(Values.OPTIONAL_CONTENT_SUBTYPE.getAddress());
            if (contentSubType.isPresent()) {
                builder.setContentSubType(contentSubType);
            }
            PbOptional<String> xTokenContentType = store.getValue(Values.OPTIONAL_XTOKEN_CONTENT_TYPE.getAddress());
            if (xTokenContentType.isPresent()) {
                builder.setxTokenContentType(xTokenContentType);
            }
            return builder;
        }

        private PbOptional<String> fileName;
        private PbOptional<PbBuffer> bufferBase64;
        private PbOptional<String> contentFileName;
        private PbOptional<PbDefaultable<PbCharset>> encoding;
        private PbDefaultable<SmtpTransferEncodingType> transferEncoding;
        private PbDefaultable<SmtpContentType> contentType;
        private PbOptional<String> contentSubType;
        private PbOptional<String> xTokenContentType;

        /**
         * Starting state, which store(false) writes as an empty store: all optionals are empty and
         * both defaultable fields hold the default marker.
         */
        private Builder() {
            fileName = PbOptional.empty();
            bufferBase64 = PbOptional.empty();
            contentFileName = PbOptional.empty();
            encoding = PbOptional.empty();
            transferEncoding = PbDefaultable.getDefault();
            contentType = PbDefaultable.getDefault();
            contentSubType = PbOptional.empty();
            xTokenContentType = PbOptional.empty();
        }

        /**
         * Takes over the source's field objects by reference. Later setters replace them and so
         * leave the source as it was.
         */
        private Builder(SmtpAttachmentOptions source) {
            PbArguments.checkNotNull(source, "source");
            fileName = source.fileName;
            bufferBase64 = source.bufferBase64;
            contentFileName = source.contentFileName;
            encoding = source.encoding;
            transferEncoding = source.transferEncoding;
            contentType = source.contentType;
            contentSubType = source.contentSubType;
            xTokenContentType = source.xTokenContentType;
        }

        /**
         * Each call makes a new instance whose hash starts uncomputed.
         */
        public SmtpAttachmentOptions build() {
            return new SmtpAttachmentOptions(this);
        }

        /**
         * Builds first, so it writes exactly what the built instance would.
         */
        public PbStore store(boolean includeDefautls) {
            return build().store(includeDefautls);
        }

        public PbOptional<String> getFileName() {
            return fileName;
        }

        public Builder setFileName(PbOptional<String> fileName) {
            PbArguments.checkNotNull(fileName, "fileName");
            this.fileName = fileName;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of. To clear the field, pass
         * PbOptional.empty() to the other overload.
         */
        public Builder setFileName(String fileName) {
            return setFileName(PbOptional.of(fileName));
        }

        public PbOptional<PbBuffer> getBufferBase64() {
            return bufferBase64;
        }

        public Builder setBufferBase64(PbOptional<PbBuffer> bufferBase64) {
            PbArguments.checkNotNull(bufferBase64, "bufferBase64");
            this.bufferBase64 = bufferBase64;
            return this;
        }

        public Builder setBufferBase64(PbBuffer bufferBase64) {
            return setBufferBase64(PbOptional.of(bufferBase64));
        }

        public PbOptional<String> getContentFileName() {
            return contentFileName;
        }

        public Builder setContentFileName(PbOptional<String> contentFileName) {
            PbArguments.checkNotNull(contentFileName, "contentFileName");
            this.contentFileName = contentFileName;
            return this;
        }

        public Builder setContentFileName(String contentFileName) {
            return setContentFileName(PbOptional.of(contentFileName));
        }

        public PbOptional<PbDefaultable<PbCharset>> getEncoding() {
            return encoding;
        }

        public Builder setEncoding(PbOptional<PbDefaultable<PbCharset>> encoding) {
            PbArguments.checkNotNull(encoding, "encoding");
            this.encoding = encoding;
            return this;
        }

        /**
         * Makes encoding present. To store the default marker, pass PbDefaultable.getDefault()
         * here; to remove encoding, pass PbOptional.empty() to the overload above.
         */
        public Builder setEncoding(PbDefaultable<PbCharset> encoding) {
            return setEncoding(PbOptional.of(encoding));
        }

        /**
         * Wraps with PbDefaultable.of and then PbOptional.of, so the encoding becomes present with
         * an explicit charset.
         */
        public Builder setEncoding(PbCharset encoding) {
            return setEncoding(PbDefaultable.of(encoding));
        }

        public PbDefaultable<SmtpTransferEncodingType> getTransferEncoding() {
            return transferEncoding;
        }

        public Builder setTransferEncoding(PbDefaultable<SmtpTransferEncodingType> transferEncoding) {
            PbArguments.checkNotNull(transferEncoding, "transferEncoding");
            this.transferEncoding = transferEncoding;
            return this;
        }

        /**
         * Sets an explicit value. To return to the marker, pass PbDefaultable.getDefault() to the
         * other overload.
         */
        public Builder setTransferEncoding(SmtpTransferEncodingType transferEncoding) {
            return setTransferEncoding(PbDefaultable.of(transferEncoding));
        }

        public PbDefaultable<SmtpContentType> getContentType() {
            return contentType;
        }

        public Builder setContentType(PbDefaultable<SmtpContentType> contentType) {
            PbArguments.checkNotNull(contentType, "contentType");
            this.contentType = contentType;
            return this;
        }

        public Builder setContentType(SmtpContentType contentType) {
            return setContentType(PbDefaultable.of(contentType));
        }

        public PbOptional<String> getContentSubType() {
            return contentSubType;
        }

        public Builder setContentSubType(PbOptional<String> contentSubType) {
            PbArguments.checkNotNull(contentSubType, "contentSubType");
            this.contentSubType = contentSubType;
            return this;
        }

        public Builder setContentSubType(String contentSubType) {
            return setContentSubType(PbOptional.of(contentSubType));
        }

        public PbOptional<String> getxTokenContentType() {
            return xTokenContentType;
        }

        public Builder setxTokenContentType(PbOptional<String> xTokenContentType) {
            PbArguments.checkNotNull(xTokenContentType, "xTokenContentType");
            this.xTokenContentType = xTokenContentType;
            return this;
        }

        public Builder setxTokenContentType(String xTokenContentType) {
            return setxTokenContentType(PbOptional.of(xTokenContentType));
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on every call, so the builder keeps no cached hash and the
            // result follows each setter.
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
