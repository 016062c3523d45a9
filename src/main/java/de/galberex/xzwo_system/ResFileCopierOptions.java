/*
 * Immutable set of three file-copy options: whether to create directories, whether a missing file
 * counts as an error, and a positive buffer size. A mutable Builder creates, edits and compares
 * them. Options round-trip through a PbStore: store writes each field under the address from the
 * private Values enum, and restore reads them back, keeping the builder default for any absent
 * field. Defaults are true, true and 128 * 1024; equality and hashing cover all three fields, and
 * the hash is cached.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ResFileCopierOptions {

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(ResFileCopierOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and replaces only the fields present in the store; for example
         * a store holding only bufferSize 4096 restores as true, true, 4096.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // createDirectories
            PbOptional<Boolean> createDirectories = store.getValueBool(Values.CREATE_DIRECTORIES.getAddress());
            if (createDirectories.isPresent()) {
                builder.setCreateDirectories(createDirectories.get());
            }
            // fileNotFoundMeansError
            PbOptional<Boolean> fileNotFoundMeansError = store.getValueBool(Values.FILE_NOT_FOUND_MEANS_ERROR.getAddress());
            if (fileNotFoundMeansError.isPresent()) {
                builder.setFileNotFoundMeansError(fileNotFoundMeansError.get());
            }
            // bufferSize
            PbOptional<PbIntPositive> bufferSize = PbIntPositive.fromInt(store.getValueInt(Values.BUFFER_SIZE.getAddress()));
            if (bufferSize.isPresent()) {
                builder.setBufferSize(bufferSize.get());
            }
            return builder;
        }

        private boolean createDirectories;
        private boolean fileNotFoundMeansError;
        private PbIntPositive bufferSize;

        private Builder() {

            // Default
            createDirectories = true;
            fileNotFoundMeansError = true;
            // 128 * 1024 = 131072; these same defaults make up DEFAULT_INSTANCE.
            bufferSize = PbIntPositive.valueOf(128 * 1024);
        }

        private Builder(ResFileCopierOptions source) {

            PbArguments.checkNotNull(source, "source");
            createDirectories = source.createDirectories;
            fileNotFoundMeansError = source.fileNotFoundMeansError;
            bufferSize = source.bufferSize;
        }

        public boolean isCreateDirectories() {
            return createDirectories;
        }

        public Builder setCreateDirectories(boolean createDirectories) {
            this.createDirectories = createDirectories;
            return this;
        }

        public boolean isFileNotFoundMeansError() {
            return fileNotFoundMeansError;
        }

        public Builder setFileNotFoundMeansError(boolean fileNotFoundMeansError) {
            this.fileNotFoundMeansError = fileNotFoundMeansError;
            return this;
        }

        public PbIntPositive getBufferSize() {
            return bufferSize;
        }

        public Builder setBufferSize(PbIntPositive bufferSize) {

            // Null is rejected, so a builder, and every options object built from it, always has a
            // buffer size.
            PbArguments.checkNotNull(bufferSize, "bufferSize");
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            return setBufferSize(PbIntPositive.valueOf(bufferSize));
        }

        public ResFileCopierOptions build() {
            return new ResFileCopierOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString build a fresh options object on each call and use its
         * result, so two builders are equal exactly when their current settings are.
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
     * Each constant gives the store address under which store writes and restore reads one option.
     */
    private enum Values implements PbStoreField {

        CREATE_DIRECTORIES("createDirectories"),
        FILE_NOT_FOUND_MEANS_ERROR("fileNotFoundMeansError"),
        BUFFER_SIZE("bufferSize");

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
     * Built from a fresh Builder, so it carries the defaults set in the Builder constructor.
     */
    private static final ResFileCopierOptions DEFAULT_INSTANCE = new ResFileCopierOptions(Builder.newInstance());

    public static ResFileCopierOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ResFileCopierOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean createDirectories;
    private final boolean fileNotFoundMeansError;
    private final PbIntPositive bufferSize;

    /*
     * cache
     */
    private int hash;

    private ResFileCopierOptions(Builder builder) {

        PbArguments.checkNotNull(builder, "builder");
        createDirectories = builder.createDirectories;
        fileNotFoundMeansError = builder.fileNotFoundMeansError;
        bufferSize = builder.bufferSize;
    }

    public boolean isCreateDirectories() {
        return createDirectories;
    }

    public boolean isFileNotFoundMeansError() {
        return fileNotFoundMeansError;
    }

    public PbIntPositive getBufferSize() {
        return bufferSize;
    }

    public PbStore store() {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.CREATE_DIRECTORIES.getAddress(), this.createDirectories);
        storeBuilder.setValueBool(Values.FILE_NOT_FOUND_MEANS_ERROR.getAddress(), this.fileNotFoundMeansError);
        // The buffer size is stored as a plain int, which restore turns back into a PbIntPositive.
        storeBuilder.setValueInt(Values.BUFFER_SIZE.getAddress(), this.bufferSize.intValue());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // Copies all three fields into a new builder; changing it does not affect this instance.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // Zero means not yet computed; the value is derived from the three fields with the
        // 31-based formula and cached, so a hash that really is zero is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(createDirectories);
            result = prime * result + Booleans.hashCode(fileNotFoundMeansError);
            result = prime * result + bufferSize.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ResFileCopierOptions)) {
            return false;
        }

        ResFileCopierOptions other = (ResFileCopierOptions) obj;
        // When both hashes are cached and differ, the objects cannot be equal and the field
        // comparison is skipped; an uncached hash of zero never decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (createDirectories != other.createDirectories) {
            return false;
        }
        if (fileNotFoundMeansError != other.fileNotFoundMeansError) {
            return false;
        }
        if (!bufferSize.equals(other.bufferSize)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is that of the PbStore built by store.
        return store().toString();
    }
}
