package de.galberex.xzwo.smtp.message;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCharset;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.smtp.SmtpAddressOptions;
import de.galberex.xzwo.smtp.SmtpAddressTable;
import de.galberex.xzwo.smtp.SmtpPriorityType;

/**
 * Includes all options needed to generate an SMTP message.
 */
public class SmtpMessageOptions {

    // default values
    private static final PbCharset DEFAULT_HEADER_ENCODING = PbCharset.ISO_8859_1;
    /**
     * Each default below is what store() writes, via orDefault, for a field still marked as
     * default, so changing one changes what such a message resolves to.
     */
    private static final PbCharset DEFAULT_SUBJECT_ENCODING = PbCharset.ISO_8859_1;
    private static final PbCharset DEFAULT_BODY_ENCODING = PbCharset.ISO_8859_1;
    private static final SmtpTransferEncodingType DEFAULT_BODY_TRANSFER_ENCODING = SmtpTransferEncodingType.QUOTED_PRINTABLE;
    private static final SmtpPriorityType DEFAULT_PRIORITY = SmtpPriorityType.NORMAL;

    /**
     * Returns the default header encoding option.
     *
     * @return The default header encoding option.
     */
    public static PbCharset getDefaultHeaderEncoding() {
        return DEFAULT_HEADER_ENCODING;
    }

    /**
     * Returns the default subject encoding option.
     *
     * @return The default subject encoding option.
     */
    public static PbCharset getDefaultSubjectEncoding() {
        return DEFAULT_SUBJECT_ENCODING;
    }

    /**
     * Returns the default body encoding option.
     *
     * @return The default body encoding option.
     */
    public static PbCharset getDefaultBodyEncoding() {
        return DEFAULT_BODY_ENCODING;
    }

    /**
     * Returns the default body transfer encoding option.
     *
     * @return The default body transfer encoding option.
     */
    public static SmtpTransferEncodingType getDefaultBodyTransferEncoding() {
        return DEFAULT_BODY_TRANSFER_ENCODING;
    }

    /**
     * Returns the default priority option.
     *
     * @return The default priority option.
     */
    public static SmtpPriorityType getDefaultPriority() {
        return DEFAULT_PRIORITY;
    }

    /**
     * Shared instance built with explicit values; fields not set here keep the Builder
     * constructor's defaults.
     */
    private static final SmtpMessageOptions DEFAULT_INSTANCE = new SmtpMessageOptions(SmtpMessageOptions.Builder.newInstance()
        .setHeaderEncoding(DEFAULT_HEADER_ENCODING)
        .setSubjectEncoding(DEFAULT_SUBJECT_ENCODING)
        .setBodyEncoding(DEFAULT_BODY_ENCODING)
        .setPriority(DEFAULT_PRIORITY));

    /**
     * Returns the default {@link SmtpMessageOptions} instance.
     *
     * @return The default {@link SmtpMessageOptions} instance.
     */
    public static SmtpMessageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores instance data from the given store.
     *
     * @param store The store to use.
     *
     * @return The new instance.
     */
    public static SmtpMessageOptions restore(PbStore store) {
        // Keys missing from the store keep the Builder defaults, so a partial store still yields a
        // complete instance.
        return SmtpMessageOptions.Builder.restore(store).build();
    }

    private final SmtpAddressOptions fromAddress;
    private final SmtpAddressTable toAddressTable;
    private final SmtpAddressTable ccAddressTable;
    private final SmtpAddressTable bccAddressTable;
    private final SmtpHeaderTable headers;
    private final PbDefaultable<PbCharset> headerEncoding;
    private final PbOptional<String> subject;
    private final PbDefaultable<PbCharset> subjectEncoding;
    private final String body;
    private final PbDefaultable<PbCharset> bodyEncoding;
    private final PbOptional<Boolean> bodyIsHtml;
    private final PbDefaultable<SmtpTransferEncodingType> bodyTransferEncoding;
    private final PbDefaultable<SmtpPriorityType> priority;
    private final SmtpAttachmentSet attachments;

    /**
     * Only the Builder calls this; each field is copied as is, so the instance holds the same
     * references the builder held.
     */
    private SmtpMessageOptions(SmtpMessageOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.fromAddress = builder.fromAddress;
        this.toAddressTable = builder.toAddressTable;
        this.ccAddressTable = builder.ccAddressTable;
        this.bccAddressTable = builder.bccAddressTable;
        this.headers = builder.headers;
        this.headerEncoding = builder.headerEncoding;
        this.subject = builder.subject;
        this.subjectEncoding = builder.subjectEncoding;
        this.body = builder.body;
        this.bodyEncoding = builder.bodyEncoding;
        this.bodyIsHtml = builder.bodyIsHtml;
        this.bodyTransferEncoding = builder.bodyTransferEncoding;
        this.priority = builder.priority;
        this.attachments = builder.attachments;
    }

    /**
     * Returns a new store containing instance data.
     *
     * @param includeDefaults    {@code true} to include default values; {@code false} otherwise.
     * @param includePrivateData {@code true} to include private data as sender, recipients and other
     *                           details; {@code false} to hide private/personal data.
     *
     * @return The new store.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        // Sender and recipients are written only when includePrivateData is true. Headers,
        // subject, body and attachments are written either way.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (includePrivateData) {
            // The four address blocks are guarded separately, so each can be gated on its own.
            storeBuilder.setStore(Stores.FROM.getAddress(), this.fromAddress.store());
        }
        if (includePrivateData) {
            storeBuilder.setStore(Stores.TO.getAddress(), this.toAddressTable.store());
        }
        if (includePrivateData) {
            storeBuilder.setStore(Stores.CC.getAddress(), this.ccAddressTable.store());
        }
        if (includePrivateData) {
            storeBuilder.setStore(Stores.BCC.getAddress(), this.bccAddressTable.store());
        }
        // Headers and attachments are always stored, even when empty, so restore() always finds
        // these keys in output from this method.
        storeBuilder.setStore(Stores.HEADERS.getAddress(), this.headers.store());
        // A defaultable field is written when it was set explicitly, or when includeDefaults asks
        // for the resolved default as well. For example, with headerEncoding still default,
        // store(false, true) omits the key and store(true, true) writes the ISO_8859_1 default.
        if (!this.headerEncoding.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.HEADER_ENCODING.getAddress(), this.headerEncoding.orDefault(getDefaultHeaderEncoding()));
        }
        // The subject is written only when present; an absent subject leaves no key, and restore()
        // reads that back as absent.
        if (this.subject.isPresent()) {
            storeBuilder.setValue(Values.SUBJECT.getAddress(), this.subject.get());
        }
        if (!this.subjectEncoding.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.SUBJECT_ENCODING.getAddress(), this.subjectEncoding.orDefault(getDefaultSubjectEncoding()));
        }
        // The body is always written, so an empty body is stored as an empty string rather than
        // left out.
        storeBuilder.setValue(Values.BODY.getAddress(), this.body.toString());
        if (!this.bodyEncoding.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.BODY_ENCODING.getAddress(), this.bodyEncoding.orDefault(getDefaultBodyEncoding()));
        }
        // The HTML flag is tri-state: absent, true or false. Only a present value is written.
        if (this.bodyIsHtml.isPresent()) {
            storeBuilder.setValueBool(Values.BODY_IS_HTML.getAddress(), this.bodyIsHtml.get());
        }
        if (!this.bodyTransferEncoding.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.BODY_TRANSFER_ENCODING.getAddress(), this.bodyTransferEncoding.orDefault(getDefaultBodyTransferEncoding()));
        }
        if (!this.priority.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.PRIORITY.getAddress(), this.priority.orDefault(getDefaultPriority()));
        }
        // The key order here does not matter to restore(), which looks up each key by its address.
        storeBuilder.setStore(Stores.ATTACHMENTS.getAddress(), this.attachments.store());
        return storeBuilder.build();
    }

    /**
     * Returns a new {@link SmtpMessageOptions.Builder} instance with all values set from this instance.
     *
     * @return The new {@link SmtpMessageOptions.Builder} instance.
     */
    public SmtpMessageOptions.Builder newBuilder() {
        // The builder starts from this instance's fields, so setters change only what they touch.
        return SmtpMessageOptions.Builder.copyOf(this);
    }

    /**
     * Returns the from email address.
     *
     * @return The from email address.
     */
    public SmtpAddressOptions getFromAddress() {
        return this.fromAddress;
    }

    /**
     * Returns the to email address table.
     *
     * @return The to email address table.
     */
    public SmtpAddressTable getToAddressTable() {
        return this.toAddressTable;
    }

    /**
     * Returns the cc email address table.
     *
     * @return The cc email address table.
     */
    public SmtpAddressTable getCcAddressTable() {
        return this.ccAddressTable;
    }

    /**
     * Returns the bcc email address table.
     *
     * @return The bcc email address table.
     */
    public SmtpAddressTable getBccAddressTable() {
        return this.bccAddressTable;
    }

    /**
     * Returns the additional message headers.
     *
     * @return The additional message headers.
     */
    public SmtpHeaderTable getHeaders() {
        return this.headers;
    }

    /**
     * Returns the header encoding.
     *
     * @return The header encoding.
     */
    public PbDefaultable<PbCharset> getHeaderEncoding() {
        return this.headerEncoding;
    }

    /**
     * Returns the message subject.
     *
     * @return The message subject.
     */
    public PbOptional<String> getSubject() {
        return this.subject;
    }

    /**
     * Returns the subject encoding.
     *
     * @return The subject encoding.
     */
    public PbDefaultable<PbCharset> getSubjectEncoding() {
        return this.subjectEncoding;
    }

    /**
     * Returns the message body.
     *
     * @return The message body.
     */
    public String getBody() {
        return this.body;
    }

    /**
     * Returns the body encoding.
     *
     * @return The body encoding.
     */
    public PbDefaultable<PbCharset> getBodyEncoding() {
        return this.bodyEncoding;
    }

    /**
     * Returns the body html flag.
     *
     * @return The body html flag.
     */
    public PbOptional<Boolean> getBodyIsHtml() {
        return this.bodyIsHtml;
    }

    /**
     * Returns the body transfer encoding.
     *
     * @return The body transfer encoding.
     */
    public PbDefaultable<SmtpTransferEncodingType> getBodyTransferEncoding() {
        return this.bodyTransferEncoding;
    }

    /**
     * Returns the priority.
     *
     * @return The priority.
     */
    public PbDefaultable<SmtpPriorityType> getPriority() {
        return this.priority;
    }

    /**
     * Returns the attachments.
     *
     * @return The attachments.
     */
    public SmtpAttachmentSet getAttachments() {
        return this.attachments;
    }

    /**
     * Lazily computed hash cache; 0 means not computed yet. If the real hash is 0, it is computed
     * again on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        // The instance is immutable, so the cached value stays valid once set. A race only repeats
        // the same computation.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Every field takes part, in declaration order, matching the fields compared in
            // equals().
            result = prime * result + this.fromAddress.hashCode();
            result = prime * result + this.toAddressTable.hashCode();
            result = prime * result + this.ccAddressTable.hashCode();
            result = prime * result + this.bccAddressTable.hashCode();
            result = prime * result + this.headers.hashCode();
            result = prime * result + this.headerEncoding.hashCode();
            result = prime * result + this.subject.hashCode();
            result = prime * result + this.subjectEncoding.hashCode();
            result = prime * result + this.body.hashCode();
            result = prime * result + this.bodyEncoding.hashCode();
            result = prime * result + this.bodyIsHtml.hashCode();
            result = prime * result + this.bodyTransferEncoding.hashCode();
            result = prime * result + this.priority.hashCode();
            result = prime * result + this.attachments.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SmtpMessageOptions)) {
            return false;
        }
        SmtpMessageOptions other = ((SmtpMessageOptions) obj);
        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal. An
        // uncached hash of 0 skips this check.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Field order matches hashCode(); default and explicit values compare through the
        // wrappers' own equals().
        if (!this.fromAddress.equals(other.fromAddress)) {
            return false;
        }
        if (!this.toAddressTable.equals(other.toAddressTable)) {
            return false;
        }
        if (!this.ccAddressTable.equals(other.ccAddressTable)) {
            return false;
        }
        if (!this.bccAddressTable.equals(other.bccAddressTable)) {
            return false;
        }
        if (!this.headers.equals(other.headers)) {
            return false;
        }
        if (!this.headerEncoding.equals(other.headerEncoding)) {
            return false;
        }
        if (!this.subject.equals(other.subject)) {
            return false;
        }
        if (!this.subjectEncoding.equals(other.subjectEncoding)) {
            return false;
        }
        if (!this.body.equals(other.body)) {
            return false;
        }
        if (!this.bodyEncoding.equals(other.bodyEncoding)) {
            return false;
        }
        if (!this.bodyIsHtml.equals(other.bodyIsHtml)) {
            return false;
        }
        if (!this.bodyTransferEncoding.equals(other.bodyTransferEncoding)) {
            return false;
        }
        if (!this.priority.equals(other.priority)) {
            return false;
        }
        if (!this.attachments.equals(other.attachments)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false, false), so the text holds no sender or recipients and no default-only
        // values.
        return this.store(false, false).toString();
    }

    /**
     * Stores for {@link SmtpMessageOptions}.
     */
    private static enum Stores implements PbStoreField {

        FROM("from"),
        TO("to"),
        CC("cc"),
        BCC("bcc"),
        HEADERS("headers"),
        ATTACHMENTS("attachments");

        private final PbStoreAddress address;

        /**
         * The address is built once per constant and shared by store() and restore().
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Values for {@link SmtpMessageOptions}.
     */
    private static enum Values implements PbStoreField {

        HEADER_ENCODING("headerEncoding"),
        SUBJECT("subject"),
        SUBJECT_ENCODING("subjectEncoding"),
        BODY("body"),
        BODY_IS_HTML("bodyIsHtml"),
        BODY_ENCODING("bodyEncoding"),
        BODY_TRANSFER_ENCODING("bodyTransferEncoding"),
        PRIORITY("priority");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Builder to create immutable {@link SmtpMessageOptions} instances.
     */
    public final static class Builder {

        /**
         * Returns a new instance of this Builder class.
         *
         * @return A new instance of this Builder class.
         */
        public static SmtpMessageOptions.Builder newInstance() {
            return new SmtpMessageOptions.Builder();
        }

        /**
         * Returns a new instance of this Builder class with all values set to those of the given
         * {@link SmtpMessageOptions} instance.
         *
         * @param source The {@link SmtpMessageOptions} instance to be copied.
         *
         * @return A new instance of this Builder class.
         */
        public static SmtpMessageOptions.Builder copyOf(SmtpMessageOptions source) {
            return new SmtpMessageOptions.Builder(source);
        }

        /**
         * Restores instance data from the given store.
         *
         * @param store The store to use.
         *
         * @return The new instance.
         */
        public static SmtpMessageOptions.Builder restore(PbStore store) {
            // A null store is rejected; an empty one yields a builder with all defaults.
            PbArguments.checkNotNull(store, "store");
            SmtpMessageOptions.Builder builder = SmtpMessageOptions.Builder.newInstance();
            PbOptional<PbStore> fromAddress = store.getStore(Stores.FROM.getAddress());
            if (fromAddress.isPresent()) {
                builder.setFromAddress(SmtpAddressOptions.restore(fromAddress.get()));
            }
            PbOptional<PbStore> toAddresses = store.getStore(Stores.TO.getAddress());
            if (toAddresses.isPresent()) {
                builder.setToAddressTable(SmtpAddressTable.restore(toAddresses.get()));
            }
            PbOptional<PbStore> ccAddresses = store.getStore(Stores.CC.getAddress());
            if (ccAddresses.isPresent()) {
                builder.setCcAddressTable(SmtpAddressTable.restore(ccAddresses.get()));
            }
            PbOptional<PbStore> bccAddresses = store.getStore(Stores.BCC.getAddress());
            if (bccAddresses.isPresent()) {
                builder.setBccAddressTable(SmtpAddressTable.restore(bccAddresses.get()));
            }
            PbOptional<PbStore> headers = store.getStore(Stores.HEADERS.getAddress());
            if (headers.isPresent()) {
                builder.setHeaders(SmtpHeaderTable.restore(headers.get()));
            }
            // Encoding, transfer encoding and priority are parsed from their stored text. An empty
            // lookup leaves the field at its default rather than failing.
            PbOptional<PbCharset> headerEncoding = PbCharset.fromString(store.getValue(Values.HEADER_ENCODING.getAddress()));
            if (headerEncoding.isPresent()) {
                builder.setHeaderEncoding(headerEncoding.get());
            }
            PbOptional<String> subject = store.getValue(Values.SUBJECT.getAddress());
            if (subject.isPresent()) {
                builder.setSubject(subject.get());
            }
            PbOptional<PbCharset> subjectEncoding = PbCharset.fromString(store.getValue(Values.SUBJECT_ENCODING.getAddress()));
            if (subjectEncoding.isPresent()) {
                builder.setSubjectEncoding(subjectEncoding.get());
            }
            PbOptional<String> body = store.getValue(Values.BODY.getAddress());
            if (body.isPresent()) {
                builder.setBody(body.get());
            }
            PbOptional<PbCharset> bodyEncoding = PbCharset.fromString(store.getValue(Values.BODY_ENCODING.getAddress()));
            if (bodyEncoding.isPresent()) {
                builder.setBodyEncoding(bodyEncoding.get());
            }
            PbOptional<Boolean> bodyIsHtml = store.getValueBool(Values.BODY_IS_HTML.getAddress());
            if (bodyIsHtml.isPresent()) {
                // The PbOptional itself is passed on, which selects the PbOptional overload of the
                // setter.
                builder.setBodyIsHtml(bodyIsHtml);
            }
            PbOptional<SmtpTransferEncodingType> bodyTransferEncoding = SmtpTransferEncodingType.fromString(store.getValue(Values.BODY_TRANSFER_ENCODING.getAddress()));
            if (bodyTransferEncoding.isPresent()) {
                builder.setBodyTransferEncoding(bodyTransferEncoding.get());
            }
            PbOptional<SmtpPriorityType> priority = SmtpPriorityType.fromString(store.getValue(Values.PRIORITY.getAddress()));
            if (priority.isPresent()) {
                builder.setPriority(priority.get());
            }
            PbOptional<PbStore> attachments = store.getStore(Stores.ATTACHMENTS.getAddress());
            if (attachments.isPresent()) {
                builder.setAttachments(SmtpAttachmentSet.restore(attachments.get()));
            }
            return builder;
        }

        /**
         * Builder state mirrors the instance fields one for one; keep both lists, both
         * constructors, store(), restore(), hashCode() and equals() in step when adding a field.
         */
        private SmtpAddressOptions fromAddress;
        private SmtpAddressTable toAddressTable;
        private SmtpAddressTable ccAddressTable;
        private SmtpAddressTable bccAddressTable;
        private SmtpHeaderTable headers;
        private PbDefaultable<PbCharset> headerEncoding;
        private PbOptional<String> subject;
        private PbDefaultable<PbCharset> subjectEncoding;
        private String body;
        private PbDefaultable<PbCharset> bodyEncoding;
        private PbOptional<Boolean> bodyIsHtml;
        private PbDefaultable<SmtpTransferEncodingType> bodyTransferEncoding;
        private PbDefaultable<SmtpPriorityType> priority;
        private SmtpAttachmentSet attachments;

        /**
         * Every field starts non-null: empty tables and sets, an empty body, and unset optionals
         * and defaultables. build() therefore never needs null checks.
         */
        private Builder() {
            this.fromAddress = SmtpAddressOptions.getDefaultInstance();
            this.toAddressTable = SmtpAddressTable.getEmptyInstance();
            this.ccAddressTable = SmtpAddressTable.getEmptyInstance();
            this.bccAddressTable = SmtpAddressTable.getEmptyInstance();
            this.headers = SmtpHeaderTable.getEmptyInstance();
            this.headerEncoding = PbDefaultable.getDefault();
            this.subject = PbOptional.empty();
            this.subjectEncoding = PbDefaultable.getDefault();
            this.body = "";
            this.bodyEncoding = PbDefaultable.getDefault();
            this.bodyIsHtml = PbOptional.empty();
            this.bodyTransferEncoding = PbDefaultable.getDefault();
            this.priority = PbDefaultable.getDefault();
            this.attachments = SmtpAttachmentSet.getEmptyInstance();
        }

        /**
         * Copies references from an existing instance; the setters replace fields and never mutate
         * the shared objects.
         */
        private Builder(SmtpMessageOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.fromAddress = source.fromAddress;
            this.toAddressTable = source.toAddressTable;
            this.ccAddressTable = source.ccAddressTable;
            this.bccAddressTable = source.bccAddressTable;
            this.headers = source.headers;
            this.headerEncoding = source.headerEncoding;
            this.subject = source.subject;
            this.subjectEncoding = source.subjectEncoding;
            this.body = source.body;
            this.bodyEncoding = source.bodyEncoding;
            this.bodyIsHtml = source.bodyIsHtml;
            this.bodyTransferEncoding = source.bodyTransferEncoding;
            this.priority = source.priority;
            this.attachments = source.attachments;
        }

        /**
         * Builds and returns a new immutable instance of {@link SmtpMessageOptions}.
         *
         * @return The new immutable instance.
         */
        public SmtpMessageOptions build() {
            // Each call creates a new instance, so later builder changes do not affect instances
            // already built.
            return new SmtpMessageOptions(this);
        }

        /**
         * Returns a new store containing instance data.
         *
         * @param includeDefaults    {@code true} to include default values; {@code false} otherwise.
         * @param includePrivateData {@code true} to include private data as sender, recipients and
         *                           other details; {@code false} to hide private/personal data.
         *
         * @return The new store.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData) {
            // Convenience that builds a temporary instance to serialise the current builder state.
            return this.build().store(includeDefaults, includePrivateData);
        }

        /**
         * Returns the from email address.
         *
         * @return The from email address.
         */
        public SmtpAddressOptions getFromAddress() {
            return this.fromAddress;
        }

        /**
         * Sets the from email address.
         *
         * @param fromAddress The from email address.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setFromAddress(SmtpAddressOptions fromAddress) {
            // Nulls are rejected in every setter, which keeps the non-null rule of the
            // constructor.
            PbArguments.checkNotNull(fromAddress, "fromAddress");
            this.fromAddress = fromAddress;
            return this;
        }

        /**
         * Returns the to email address table.
         *
         * @return The to email address table.
         */
        public SmtpAddressTable getToAddressTable() {
            return this.toAddressTable;
        }

        /**
         * Sets the to email address table.
         *
         * @param toAddressTable The to email address table.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setToAddressTable(SmtpAddressTable toAddressTable) {
            PbArguments.checkNotNull(toAddressTable, "toAddressTable");
            this.toAddressTable = toAddressTable;
            return this;
        }

        /**
         * Returns the cc email address table.
         *
         * @return The cc email address table.
         */
        public SmtpAddressTable getCcAddressTable() {
            return this.ccAddressTable;
        }

        /**
         * Sets the cc email address table.
         *
         * @param ccAddressTable The cc email address table.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setCcAddressTable(SmtpAddressTable ccAddressTable) {
            PbArguments.checkNotNull(ccAddressTable, "ccAddressTable");
            this.ccAddressTable = ccAddressTable;
            return this;
        }

        /**
         * Returns the bcc email address table.
         *
         * @return The bcc email address table.
         */
        public SmtpAddressTable getBccAddressTable() {
            return this.bccAddressTable;
        }

        /**
         * Sets the bcc email address table.
         *
         * @param bccAddressTable The bcc email address table.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setBccAddressTable(SmtpAddressTable bccAddressTable) {
            PbArguments.checkNotNull(bccAddressTable, "bccAddressTable");
            this.bccAddressTable = bccAddressTable;
            return this;
        }

        /**
         * Returns the additional message headers.
         *
         * @return The additional message headers.
         */
        public SmtpHeaderTable getHeaders() {
            return this.headers;
        }

        /**
         * Sets the additional message headers.
         *
         * @param headers The additional message headers.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setHeaders(SmtpHeaderTable headers) {
            PbArguments.checkNotNull(headers, "headers");
            this.headers = headers;
            return this;
        }

        /**
         * Returns the header encoding.
         *
         * @return The header encoding.
         */
        public PbDefaultable<PbCharset> getHeaderEncoding() {
            return this.headerEncoding;
        }

        /**
         * Sets the header encoding.
         *
         * @param headerEncoding The header encoding.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setHeaderEncoding(PbDefaultable<PbCharset> headerEncoding) {
            PbArguments.checkNotNull(headerEncoding, "headerEncoding");
            this.headerEncoding = headerEncoding;
            return this;
        }

        /**
         * Sets the header encoding.
         *
         * @param headerEncoding The header encoding.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setHeaderEncoding(PbCharset headerEncoding) {
            // Wrapping in PbDefaultable.of marks the value as set even when it equals the default,
            // so store() writes it without includeDefaults.
            return setHeaderEncoding(PbDefaultable.of(headerEncoding));
        }

        /**
         * Returns the message subject.
         *
         * @return The message subject.
         */
        public PbOptional<String> getSubject() {
            return this.subject;
        }

        /**
         * Sets the message subject.
         *
         * @param subject The message subject.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setSubject(PbOptional<String> subject) {
            PbArguments.checkNotNull(subject, "subject");
            this.subject = subject;
            return this;
        }

        /**
         * Sets the message subject.
         *
         * @param subject The message subject.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setSubject(String subject) {
            // A subject set here becomes present, so store() writes it. To clear it again, pass an
            // empty PbOptional to the other overload.
            return setSubject(PbOptional.of(subject));
        }

        /**
         * Returns the subject encoding.
         *
         * @return The subject encoding.
         */
        public PbDefaultable<PbCharset> getSubjectEncoding() {
            return this.subjectEncoding;
        }

        /**
         * Sets the subject encoding.
         *
         * @param subjectEncoding The subject encoding.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setSubjectEncoding(PbDefaultable<PbCharset> subjectEncoding) {
            PbArguments.checkNotNull(subjectEncoding, "subjectEncoding");
            this.subjectEncoding = subjectEncoding;
            return this;
        }

        /**
         * Sets the subject encoding.
         *
         * @param subjectEncoding The subject encoding.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setSubjectEncoding(PbCharset subjectEncoding) {
            return setSubjectEncoding(PbDefaultable.of(subjectEncoding));
        }

        /**
         * Returns the message body.
         *
         * @return The message body.
         */
        public String getBody() {
            return this.body;
        }

        /**
         * Sets the message body.
         *
         * @param body The message body.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setBody(String body) {
            PbArguments.checkNotNull(body, "body");
            this.body = body;
            return this;
        }

        /**
         * Returns the body encoding.
         *
         * @return The body encoding.
         */
        public PbDefaultable<PbCharset> getBodyEncoding() {
            return this.bodyEncoding;
        }

        /**
         * Sets the body encoding.
         *
         * @param bodyEncoding The body encoding.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setBodyEncoding(PbDefaultable<PbCharset> bodyEncoding) {
            PbArguments.checkNotNull(bodyEncoding, "bodyEncoding");
            this.bodyEncoding = bodyEncoding;
            return this;
        }

        /**
         * Sets the body encoding.
         *
         * @param bodyEncoding The body encoding.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setBodyEncoding(PbCharset bodyEncoding) {
            return setBodyEncoding(PbDefaultable.of(bodyEncoding));
        }

        /**
         * Returns the body html flag.
         *
         * @return The body html flag.
         */
        public PbOptional<Boolean> getBodyIsHtml() {
            return this.bodyIsHtml;
        }

        /**
         * Sets the body html flag.
         *
         * @param bodyIsHtml The body html flag.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setBodyIsHtml(PbOptional<Boolean> bodyIsHtml) {
            PbArguments.checkNotNull(bodyIsHtml, "bodyIsHtml");
            this.bodyIsHtml = bodyIsHtml;
            return this;
        }

        /**
         * Sets the body html flag.
         *
         * @param bodyIsHtml The body html flag.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setBodyIsHtml(Boolean bodyIsHtml) {
            return setBodyIsHtml(PbOptional.of(bodyIsHtml));
        }

        /**
         * Returns the body transfer encoding.
         *
         * @return The body transfer encoding.
         */
        public PbDefaultable<SmtpTransferEncodingType> getBodyTransferEncoding() {
            return this.bodyTransferEncoding;
        }

        /**
         * Sets the body transfer encoding.
         *
         * @param bodyTransferEncoding The body transfer encoding.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setBodyTransferEncoding(PbDefaultable<SmtpTransferEncodingType> bodyTransferEncoding) {
            PbArguments.checkNotNull(bodyTransferEncoding, "bodyTransferEncoding");
            this.bodyTransferEncoding = bodyTransferEncoding;
            return this;
        }

        /**
         * Sets the body transfer encoding.
         *
         * @param bodyTransferEncoding The body transfer encoding.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setBodyTransferEncoding(SmtpTransferEncodingType bodyTransferEncoding) {
            return setBodyTransferEncoding(PbDefaultable.of(bodyTransferEncoding));
        }

        /**
         * Returns the priority.
         *
         * @return The priority.
         */
        public PbDefaultable<SmtpPriorityType> getPriority() {
            return this.priority;
        }

        /**
         * Sets the priority.
         *
         * @param priority The priority.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setPriority(PbDefaultable<SmtpPriorityType> priority) {
            PbArguments.checkNotNull(priority, "priority");
            this.priority = priority;
            return this;
        }

        /**
         * Sets the priority.
         *
         * @param priority The priority.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setPriority(SmtpPriorityType priority) {
            return setPriority(PbDefaultable.of(priority));
        }

        /**
         * Returns the attachments.
         *
         * @return The attachments.
         */
        public SmtpAttachmentSet getAttachments() {
            return this.attachments;
        }

        /**
         * Sets the attachments.
         *
         * @param attachments The attachments.
         *
         * @return This Builder instance.
         */
        public SmtpMessageOptions.Builder setAttachments(SmtpAttachmentSet attachments) {
            PbArguments.checkNotNull(attachments, "attachments");
            this.attachments = attachments;
            return this;
        }

        @Override
        public int hashCode() {
            // Builds a full instance on each call. The hash depends on mutable builder state, so a
            // builder used as a hash key breaks once it is changed.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SmtpMessageOptions.Builder)) {
                return false;
            }
            SmtpMessageOptions.Builder other = ((SmtpMessageOptions.Builder) obj);
            // Two builders are equal when their current settings would build equal instances.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Same text as the built instance, so it hides private data in the same way.
            return this.build().toString();
        }

    }

}
