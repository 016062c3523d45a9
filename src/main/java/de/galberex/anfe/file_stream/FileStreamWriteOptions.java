/*
 * Holds the settings for the file writer: the target file path and the maximum number of queued
 * buffers. Both values are fixed after construction. store writes them under the addresses of the
 * Values enum, and restore reads them back from those addresses. restore requires the path and
 * falls back to a queue size of 2 when fromInt yields no value. Equality and hashing use both
 * fields, and toString shows the stored form.
 */
package de.galberex.anfe.file_stream;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Contains options for writing files
 */
public final class FileStreamWriteOptions {
    /**
     * The default allows two queued buffers when the store or the caller gives no queue size.
     */
    private static PbIntPositive MAX_QUEUE_SIZE_DEFAULT = PbIntPositive.valueOf(2);

    /**
     * Each constant binds one store address, so store and restore always use the same key names;
     * renaming a key would keep stores written under the old name from restoring.
     */
    private enum Values implements PbStoreField {
        PATH("path"), MAX_QUEUE_SIZE("maxQueueSize");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // - construction ------------------------------------------------------------

    public static FileStreamWriteOptions newInstance(final String path) {
        // Uses the default of 2, so newInstance(p) equals newInstance(p, PbIntPositive.valueOf(2))
        // and also equals restore of a store for p without a maxQueueSize entry.
        return FileStreamWriteOptions.newInstance(path, FileStreamWriteOptions.MAX_QUEUE_SIZE_DEFAULT);
    }

    public static FileStreamWriteOptions newInstance(final String path, final PbIntPositive maxQueueSize) {
        return new FileStreamWriteOptions(path, maxQueueSize);
    }

    public static FileStreamWriteOptions restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // path
        final PbOptional<String> path = store.getValue(Values.PATH.getAddress());
        // A missing path fails the restore, because there is no default file to fall back on; a
        // missing queue size does not fail.
        if (!path.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.PATH.getAddress());
        }

        // max queue size
        final PbOptional<PbIntPositive> maxQueueSize = PbIntPositive.fromInt(store.getValueInt(Values.MAX_QUEUE_SIZE.getAddress()));

        // The queue size falls back to the default when PbIntPositive.fromInt yields no value for
        // what the store holds.
        return FileStreamWriteOptions.newInstance(path.get(),
                maxQueueSize.orElse(FileStreamWriteOptions.MAX_QUEUE_SIZE_DEFAULT));
    }
    // - fix ---------------------------------------------------------------------

    private final String path;
    private final PbIntPositive maxQueueSize;

    // - ext ---------------------------------------------------------------------

    private int hash;

    // - construction ------------------------------------------------------------

    private FileStreamWriteOptions(final String path, final PbIntPositive maxQueueSize) {
        // Each factory ends here, so these two checks guard every instance; restore has already
        // checked the path, but direct callers have not.
        PbArguments.checkNotNull(path, "path");
        PbArguments.checkNotNull(maxQueueSize, "maxQueueSize");

        this.path = path;
        this.maxQueueSize = maxQueueSize;
    }

    // - import ------------------------------------------------------------------

    public String getPath() {
        return this.path;
    }

    public PbIntPositive getMaxQueueSize() {
        return this.maxQueueSize;
    }

    /**
     * The store holds both fields, so restore gives back an equal instance.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.PATH.getAddress(), this.path);
        // The size is stored as a plain int and is wrapped again through PbIntPositive.fromInt on
        // restore, which keeps the round trip to equal options.
        storeBuilder.setValueInt(Values.MAX_QUEUE_SIZE.getAddress(), this.maxQueueSize.intValue());

        return storeBuilder.build();
    }

    // -- miscellaneous --------------------------------------------------------------

    @Override
    public int hashCode() {
        // The hash is cached lazily, and 0 means not yet computed; a real hash of 0 is simply
        // recomputed each call.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The combination is (31 * 1 + pathHash) * 31 + sizeHash, so two options that differ
            // only in queue size usually hash differently.
            result = prime * result + this.path.hashCode();
            result = prime * result + this.maxQueueSize.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FileStreamWriteOptions)) {
            return false;
        }

        final FileStreamWriteOptions other = (FileStreamWriteOptions) obj;
        // Cached hashes are compared only when both have been computed, which gives a quick
        // rejection without forcing a computation.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        // Paths compare as exact strings, so "out.bin" and "./out.bin" give unequal options even
        // when they name the same file.
        if (!this.path.equals(other.path)) {
            return false;
        }
        if (!this.maxQueueSize.equals(other.maxQueueSize)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Builds a new store on each call and shows the same fields that restore reads back.
        return this.store().toString();
    }

}
