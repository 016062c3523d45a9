/*
 * Holds the settings for a file-upload info transmitter: three RPC event names (total bytes,
 * uploaded bytes, upload finished) and a positive updateUploadProgressMilliseconds value.
 * Instances come only from the nested Builder, which either starts from defaults ("TOTAL_BYTES",
 * "UPLOADED_BYTES", "UPLOAD_SUCCESSFUL", 1000) or copies an existing instance. Options round-trip
 * through a PbStore: store() writes each field under the address held by the private Values enum,
 * and restore reads those addresses back, keeping the Builder default for any field it cannot
 * read. Equality and hashing compare all four fields, with the hash cached lazily.
 */
package de.galberex.anfe.web_backend.file_upload;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rpc.RpcEventName;

public final class FileUploadInfoTransmitterOptions {
    /**
     * These defaults seed every fresh Builder, so they are also what restore falls back to for
     * fields missing from a store.
     */
    private static final RpcEventName TOTAL_BYTES_EVENT_NAME_DEFAULT = RpcEventName.newInstance("TOTAL_BYTES");
    private static final RpcEventName UPLOADED_BYTES_EVENT_NAME_DEFAULT = RpcEventName.newInstance("UPLOADED_BYTES");
    private static final RpcEventName UPLOAD_SUCCESSFUL_EVENT_NAME_DEFAULT = RpcEventName.newInstance("UPLOAD_SUCCESSFUL");

    /**
     * Built from an untouched Builder, so it holds all four defaults; it must stay declared after
     * the three constants above, because static initialisers run in textual order and the
     * Builder's field initialisers would otherwise read null.
     */
    private static final FileUploadInfoTransmitterOptions DEFAULT_INSTANCE
            = new FileUploadInfoTransmitterOptions(Builder.newInstance());

    public static FileUploadInfoTransmitterOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields absent from the store take their defaults instead of failing, since this delegates to
     * Builder.restore.
     */
    public static FileUploadInfoTransmitterOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final RpcEventName totalBytesEventName;
    private final RpcEventName uploadedBytesEventName;
    private final RpcEventName uploadFinishedEventName;
    private final PbIntPositive updateUploadProgressMilliseconds;

    /**
     * Lazily filled hash cache where 0 means not yet computed; a thread that still sees 0 just
     * recomputes the same value.
     */
    private int hash;

    /**
     * Fields are copied without their own null checks: the Builder's setters reject null and its
     * defaults are non-null, so every built instance has four non-null fields.
     */
    private FileUploadInfoTransmitterOptions(Builder builder) {
        checkNotNull(builder, "builder");

        this.totalBytesEventName = builder.totalBytesEventName;
        this.uploadedBytesEventName = builder.uploadedBytesEventName;
        this.uploadFinishedEventName = builder.uploadFinishedEventName;
        this.updateUploadProgressMilliseconds = builder.updateUploadProgressMilliseconds;
    }

    public RpcEventName getTotalBytesEventName() {
        return totalBytesEventName;
    }

    public RpcEventName getUploadedBytesEventName() {
        return uploadedBytesEventName;
    }

    public RpcEventName getUploadFinishedEventName() {
        return uploadFinishedEventName;
    }

    public PbIntPositive getUpdateUploadProgressMilliseconds() {
        return updateUploadProgressMilliseconds;
    }

    /**
     * The positive wrapper is written as a plain int, which Builder.restore converts back through
     * PbIntPositive.fromInt.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.TOTAL_BYTES_EVENT_NAME.getAddress(), this.totalBytesEventName);
        storeBuilder.setValue(Values.UPLOADED_BYTES_EVENT_NAME.getAddress(), this.uploadedBytesEventName);
        storeBuilder.setValue(Values.UPLOAD_FINISHED_EVENT_NAME.getAddress(), this.uploadFinishedEventName);
        storeBuilder.setValueInt(Values.UPDATE_UPLOAD_PROGRESS_MILLISECONDS.getAddress(),
                this.updateUploadProgressMilliseconds.intValue());

        return storeBuilder.build();
    }

    /**
     * The returned Builder is preloaded with this instance's values, so one field can be changed
     * without restating the others.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        // An instance whose real hash is 0 can't be told apart from an uncomputed one and
        // recomputes on every call; the returned value is still correct.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.totalBytesEventName.hashCode();
            result = prime * result + this.uploadedBytesEventName.hashCode();
            result = prime * result + this.uploadFinishedEventName.hashCode();
            result = prime * result + this.updateUploadProgressMilliseconds.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FileUploadInfoTransmitterOptions)) {
            return false;
        }

        final FileUploadInfoTransmitterOptions other = (FileUploadInfoTransmitterOptions) obj;

        // Cached hashes are compared only when both sides have computed one; differing values
        // prove inequality early, while a 0 on either side falls through to the field comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.totalBytesEventName.equals(other.totalBytesEventName)) {
            return false;
        }

        if (!this.uploadedBytesEventName.equals(other.uploadedBytesEventName)) {
            return false;
        }

        if (!this.uploadFinishedEventName.equals(other.uploadFinishedEventName)) {
            return false;
        }

        if (!this.updateUploadProgressMilliseconds.equals(other.updateUploadProgressMilliseconds)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the PbStore's text form, so it shows the same keys that store() writes.
        return store().toString();
    }

    /**
     * Mutable builder with no synchronisation; each setter rejects null and returns this for
     * chaining.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(FileUploadInfoTransmitterOptions source) {
            return new Builder(source);
        }

        /**
         * Starting from defaults, it overwrites only the fields whose stored value converts to a
         * present optional, so a partial or empty store still yields a complete builder. For
         * example, a store holding only uploadFinishedEventName gives TOTAL_BYTES, UPLOADED_BYTES
         * and 1000 for the other three fields.
         */
        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<RpcEventName> totalBytesEventName = RpcEventName
                    .fromString(store.getValue(Values.TOTAL_BYTES_EVENT_NAME.getAddress()));

            if (totalBytesEventName.isPresent()) {
                builder.setTotalBytesEventName(totalBytesEventName.get());
            }

            final PbOptional<RpcEventName> uploadedBytesEventName = RpcEventName
                    .fromString(store.getValue(Values.UPLOADED_BYTES_EVENT_NAME.getAddress()));

            if (uploadedBytesEventName.isPresent()) {
                builder.setUploadedBytesEventName(uploadedBytesEventName.get());
            }

            final PbOptional<RpcEventName> uploadFinishedEventName = RpcEventName
                    .fromString(store.getValue(Values.UPLOAD_FINISHED_EVENT_NAME.getAddress()));

            if (uploadFinishedEventName.isPresent()) {
                builder.setUploadFinishedEventName(uploadFinishedEventName.get());
            }

            // When PbIntPositive.fromInt returns an empty optional for the read int, the 1000
            // default stays in place.
            final PbOptional<PbIntPositive> updateUploadProgressMilliseconds
                    = PbIntPositive.fromInt(store.getValueInt(Values.UPDATE_UPLOAD_PROGRESS_MILLISECONDS.getAddress()));

            if (updateUploadProgressMilliseconds.isPresent()) {
                builder.setUpdateUploadProgressMilliseconds(updateUploadProgressMilliseconds.get());
            }

            return builder;
        }

        private RpcEventName totalBytesEventName = TOTAL_BYTES_EVENT_NAME_DEFAULT;
        private RpcEventName uploadedBytesEventName = UPLOADED_BYTES_EVENT_NAME_DEFAULT;
        private RpcEventName uploadFinishedEventName = UPLOAD_SUCCESSFUL_EVENT_NAME_DEFAULT;
        /**
         * Default progress setting of 1000 milliseconds.
         */
        private PbIntPositive updateUploadProgressMilliseconds = PbIntPositive.valueOf(1_000);

        private Builder() {
            super();
        }

        private Builder(FileUploadInfoTransmitterOptions source) {
            checkNotNull(source, "source");

            this.totalBytesEventName = source.totalBytesEventName;
            this.uploadedBytesEventName = source.uploadedBytesEventName;
            this.uploadFinishedEventName = source.uploadFinishedEventName;
            this.updateUploadProgressMilliseconds = source.updateUploadProgressMilliseconds;
        }

        public RpcEventName getTotalBytesEventName() {
            return this.totalBytesEventName;
        }

        public Builder setTotalBytesEventName(RpcEventName totalBytesEventName) {
            checkNotNull(totalBytesEventName, "totalBytesEventName");

            this.totalBytesEventName = totalBytesEventName;
            return this;
        }

        /**
         * The text is wrapped by RpcEventName.newInstance before the null-checked setter runs, so
         * whatever that factory checks applies here first.
         */
        public Builder setTotalBytesEventName(String totalBytesEventName) {
            return setTotalBytesEventName(RpcEventName.newInstance(totalBytesEventName));
        }

        public RpcEventName getUploadedBytesEventName() {
            return this.uploadedBytesEventName;
        }

        public Builder setUploadedBytesEventName(RpcEventName uploadedBytesEventName) {
            checkNotNull(uploadedBytesEventName, "uploadedBytesEventName");

            this.uploadedBytesEventName = uploadedBytesEventName;
            return this;
        }

        public Builder setUploadedBytesEventName(String uploadedBytesEventName) {
            return setUploadedBytesEventName(RpcEventName.newInstance(uploadedBytesEventName));
        }

        public RpcEventName getUploadFinishedEventName() {
            return this.uploadFinishedEventName;
        }

        public Builder setUploadFinishedEventName(RpcEventName uploadFinishedEventName) {
            checkNotNull(uploadFinishedEventName, "uploadFinishedEventName");

            this.uploadFinishedEventName = uploadFinishedEventName;
            return this;
        }

        public Builder setUploadFinishedEventName(String uploadFinishedEventName) {
            return setUploadFinishedEventName(RpcEventName.newInstance(uploadFinishedEventName));
        }

        public PbIntPositive getUpdateUploadProgressMilliseconds() {
            return updateUploadProgressMilliseconds;
        }

        public Builder setUpdateUploadProgressMilliseconds(PbIntPositive updateUploadProgressMilliseconds) {
            checkNotNull(updateUploadProgressMilliseconds, "updateUploadProgressMilliseconds");

            this.updateUploadProgressMilliseconds = updateUploadProgressMilliseconds;
            return this;
        }

        /**
         * The int passes through PbIntPositive.valueOf, which decides how zero or negative values
         * are handled.
         */
        public Builder setUpdateUploadProgressMilliseconds(int updateUploadProgressMilliseconds) {
            return setUpdateUploadProgressMilliseconds(PbIntPositive.valueOf(updateUploadProgressMilliseconds));
        }

        /**
         * Each call creates a new options instance from the current values; later setter calls do
         * not change instances already built.
         */
        public FileUploadInfoTransmitterOptions build() {
            return new FileUploadInfoTransmitterOptions(this);
        }

        /**
         * Building first makes the store identical to what the built options would write.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builder hashing and equality build a fresh options instance on each call and compare by
         * value, so the result changes after any setter call and nothing is cached.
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

            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each field to its PbStore address; these strings are the store keys, so renaming one
     * stops restore from finding values stored under the old key.
     */
    private enum Values implements PbStoreField {
        TOTAL_BYTES_EVENT_NAME("totalBytesEventName"),
        UPLOADED_BYTES_EVENT_NAME("uploadedBytesEventName"),
        UPLOAD_FINISHED_EVENT_NAME("uploadFinishedEventName"),
        UPDATE_UPLOAD_PROGRESS_MILLISECONDS("updateUploadProgressMilliseconds");

        private final PbStoreAddress address;

        Values(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
