/*
 * Holds an immutable status of a resource explorer session: its file tree, an optional exception,
 * error and busy flags, and the set of uploaded zip files. Instances are made through the nested
 * Builder, starting from a file tree, from a copy of an existing status, or from a PbStore via
 * restore. store writes the matching stored form. The file tree is the only required part, and the
 * other fields fall back to the builder defaults when missing from the store. Hash codes are
 * cached lazily, and the Builder compares and hashes by building instances.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResNameSet;

public class ResourceExplorerSessionStatus {

    /**
     * Addresses of the boolean values; the strings are the keys in the stored form.
     */
    private enum Values implements PbStoreField {
        ERROR("error"),
        BUSY("busy")
        ;

        private final PbStoreAddress address;

        private Values(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);

        }

        @Override
        public PbStoreAddress getAddress() {

            return address;

        }

    }

    /**
     * Addresses of the nested stores, written with setStore and read back with getStore.
     */
    private enum Stores implements PbStoreField {
        EXCEPTION(
                "exception"
        ),
        FILE_TREE(
                "fileTree"
        ),

        UPLOADED_ZIP_FILES(
                "uploadedZipFiles"
        );

        private final PbStoreAddress address;

        private Stores(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);

        }

        @Override
        public PbStoreAddress getAddress() {

            return address;

        }

    }

    private final ResourceExplorerFileTreeNode fileTree;
    private final PbOptional<PbException> exception;
    private final boolean error;
    private final boolean busy;
    private final ResNameSet uploadedZipFiles;
    /**
     * Cached hash code, where 0 means not computed yet. A status whose hash is truly 0 recomputes
     * it on each call.
     */
    private int hash;

    public static ResourceExplorerSessionStatus restore(final PbStore store) throws PbRestorationException {

        return Builder.restore(store).build();

    }

    private ResourceExplorerSessionStatus(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.fileTree = builder.fileTree;
        this.exception = builder.exception;
        this.error = builder.error;
        this.busy = builder.busy;
        this.uploadedZipFiles = builder.uploadedZipFiles;

    }

    public ResourceExplorerFileTreeNode getFileTree() {
        return fileTree;
    }

    public PbOptional<PbException> getException() {
        return exception;
    }

    public boolean isError() {
        return error;
    }

    public boolean isBusy() {
        return busy;
    }

    public ResNameSet getUploadedZipFiles() {
        return uploadedZipFiles;
    }

    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The file tree is written unconditionally, which matches restore throwing when it is
        // missing.
        storeBuilder.setStore(Stores.FILE_TREE.getAddress(), fileTree.store());

        if (exception.isPresent()) {

            // The exception is stored with default store options, and restore reads it back with
            // default restore options.
            storeBuilder.setStore(Stores.EXCEPTION.getAddress(), exception.get().store(PbStoreOptions.getDefaultInstance()));

        }

        // Error is written only when true. A missing value restores to the builder default of
        // false, so both states come back as they were. Busy, by contrast, is always written.
        if (error) {
            storeBuilder.setValueBool(Values.ERROR.getAddress(), error);
        }

        storeBuilder.setValueBool(Values.BUSY.getAddress(), busy);

        // Empty sets are left out. When the store is absent, restore keeps the builder default,
        // the empty ResNameSet.
        if (!uploadedZipFiles.isEmpty()) {

            storeBuilder.setStore(Stores.UPLOADED_ZIP_FILES.getAddress(), uploadedZipFiles.store());

        }

        return storeBuilder.build();

    }

    /**
     * Returns a builder holding this status's values so one field can be changed alone, for
     * example setting busy to true while keeping the tree.
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);

    }

    @Override
    public int hashCode() {

        int result = hash;

        if (result == 0) {

            final int prime = 31;
            result = 1;

            result = prime * result + fileTree.hashCode();
            result = prime * result + exception.hashCode();
            result = prime * result + Booleans.hashCode(error);
            result = prime * result + Booleans.hashCode(busy);
            result = prime * result + uploadedZipFiles.hashCode();

            hash = result;

        }

        return result;

    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) return true;

        if (obj == null) return false;

        if (!(obj instanceof ResourceExplorerSessionStatus)) return false;

        final ResourceExplorerSessionStatus other = (ResourceExplorerSessionStatus) obj;

        // If both hashes are already cached and differ, the statuses cannot be equal. If either
        // hash is still 0, the fields are compared in full.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;

        if (!fileTree.equals(other.fileTree)) return false;

        if (!exception.equals(other.exception)) return false;

        if (error != other.error) return false;
        if (busy != other.busy) return false;

        if (!uploadedZipFiles.equals(other.uploadedZipFiles)) return false;

        return true;

    }

    @Override
    public String toString() {

        return store().toString();

    }

    public static final class Builder {

        public static Builder newInstance(final ResourceExplorerFileTreeNode fileTree) {

            return new Builder(fileTree);

        }

        public static Builder copyOf(final ResourceExplorerSessionStatus source) {

            return new Builder(source);

        }

        public static Builder restore(final PbStore store) throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            // A status cannot be built without a file tree, so a missing file-tree store fails the
            // whole restore instead of falling back to a default.
            final PbOptional<PbStore> fileTree = store.getStore(Stores.FILE_TREE.getAddress());

            if (!fileTree.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Stores.FILE_TREE.getAddress());

            }

            // The builder needs the restored tree to be created, so the tree is restored first and
            // the optional fields are then applied over the defaults.
            final Builder builder = Builder.newInstance(ResourceExplorerFileTreeNode.restore(fileTree.get()));

            final PbOptional<PbStore> exception = store.getStore(Stores.EXCEPTION.getAddress());

            if (exception.isPresent()) {

                builder.setException(PbException.restore(exception.get(), PbRestoreOptions.getDefaultInstance()));

            }

            // Absent flags leave the builder's false defaults in place.
            final PbOptional<Boolean> error = store.getValueBool(Values.ERROR.getAddress());

            if (error.isPresent()) {

                builder.setError(error.get());

            }

            final PbOptional<Boolean> busy = store.getValueBool(Values.BUSY.getAddress());

            if (busy.isPresent()) {

                builder.setBusy(busy.get());

            }

            final PbOptional<PbStore> uploadedZipFiles = store.getStore(Stores.UPLOADED_ZIP_FILES.getAddress());

            if (uploadedZipFiles.isPresent()) {

                builder.setUploadedZipFiles(ResNameSet.restore(uploadedZipFiles.get()));

            }

            return builder;

        }

        /**
         * Defaults used for fields that the caller does not set or the store does not hold; only
         * fileTree must be given.
         */
        private ResourceExplorerFileTreeNode fileTree;
        private PbOptional<PbException> exception = PbOptional.empty();
        private boolean error = false;
        private boolean busy = false;
        private ResNameSet uploadedZipFiles = ResNameSet.getEmptyInstance();

        private Builder(final ResourceExplorerFileTreeNode fileTree) {

            PbArguments.checkNotNull(fileTree, "fileTree");

            this.fileTree = fileTree;

        }

        /**
         * Starts from all of the source's field values, so calling build without changes gives a
         * status equal to the source.
         */
        private Builder(final ResourceExplorerSessionStatus source) {

            PbArguments.checkNotNull(source, "source");

            this.fileTree = source.fileTree;
            this.exception = source.exception;
            this.error = source.error;
            this.busy = source.busy;
            this.uploadedZipFiles = source.uploadedZipFiles;

        }

        public ResourceExplorerFileTreeNode getFileTree() {
            return fileTree;
        }

        public Builder setFileTree(final ResourceExplorerFileTreeNode fileTree) {

            PbArguments.checkNotNull(fileTree, "fileTree");

            this.fileTree = fileTree;

            return this;

        }

        public PbOptional<PbException> getException() {
            return exception;
        }

        public Builder setException(final PbOptional<PbException> exception) {

            PbArguments.checkNotNull(exception, "exception");

            this.exception = exception;

            return this;

        }

        /**
         * Wraps a single exception in a present optional. To clear it, pass PbOptional.empty() to
         * the other overload.
         */
        public Builder setException(final PbException exception) {

            return setException(PbOptional.of(exception));

        }

        public boolean isError() {
            return error;
        }

        public Builder setError(final boolean error) {

            PbArguments.checkNotNull(error, "error");

            this.error = error;

            return this;

        }

        public boolean isBusy() {
            return busy;
        }

        public Builder setBusy(final boolean busy) {

            PbArguments.checkNotNull(busy, "busy");

            this.busy = busy;

            return this;

        }

        public ResNameSet getUploadedZipFiles() {
            return uploadedZipFiles;
        }

        public Builder setUploadedZipFiles(final ResNameSet uploadedZipFiles) {

            PbArguments.checkNotNull(uploadedZipFiles, "uploadedZipFiles");

            this.uploadedZipFiles = uploadedZipFiles;

            return this;

        }

        public ResourceExplorerSessionStatus build() {

            return new ResourceExplorerSessionStatus(this);

        }

        public PbStore store() {

            return build().store();

        }

        /**
         * Builds a new status on each call, so nothing is cached across calls; equals and toString
         * do the same.
         */
        @Override
        public int hashCode() {

            return build().hashCode();

        }

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) return true;

            if (!(obj instanceof Builder)) return false;

            final Builder other = (Builder) obj;

            return build().equals(other.build());

        }

        @Override
        public String toString() {

            return build().toString();

        }

    }


}
