/*
 * Immutable payload for the uploaded-bytes event, holding a single unsigned long byte count. It
 * round-trips through a PbStore under the one "uploadedBytes" address: store() writes the count as
 * a long and restore reads it back, throwing when no count can be obtained. Equality and hashing
 * go by the count alone, with the hash cached lazily.
 */
package de.galberex.anfe.web_backend.file_upload;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class FileUploadInfoUploadedBytesEventData {
    public static FileUploadInfoUploadedBytesEventData newInstance(PbLongUnsigned uploadedBytes) {
        return new FileUploadInfoUploadedBytesEventData(uploadedBytes);
    }

    /**
     * Unlike the options class, there is no default here: an empty optional from
     * PbLongUnsigned.fromLong raises a missing-address PbRestorationException naming the
     * uploadedBytes address.
     */
    public static FileUploadInfoUploadedBytesEventData restore(PbStore store) throws PbRestorationException {
        checkNotNull(store, "store");

        final PbOptional<PbLongUnsigned> uploadedBytes = PbLongUnsigned.fromLong(store.getValueLong(Values.UPLOADED_BYTES.getAddress()));

        if (!uploadedBytes.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.UPLOADED_BYTES.getAddress());
        }

        return newInstance(uploadedBytes.get());
    }

    private final PbLongUnsigned uploadedBytes;

    /**
     * Lazily filled hash cache where 0 means not yet computed; a count whose hash is 0 is
     * recomputed on every call.
     */
    private int hash;

    private FileUploadInfoUploadedBytesEventData(PbLongUnsigned uploadedBytes) {
        checkNotNull(uploadedBytes, "uploadedBytes");

        this.uploadedBytes = uploadedBytes;
    }

    public PbLongUnsigned getUploadedBytes() {
        return uploadedBytes;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The count is written as a raw long, which restore turns back into PbLongUnsigned through
        // fromLong.
        storeBuilder.setValueLong(Values.UPLOADED_BYTES.getAddress(), this.uploadedBytes.longValue());

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.uploadedBytes.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FileUploadInfoUploadedBytesEventData)) {
            return false;
        }

        final FileUploadInfoUploadedBytesEventData other = (FileUploadInfoUploadedBytesEventData) obj;

        // Only when both cached hashes exist and differ does this return false early; otherwise
        // the count itself decides.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.uploadedBytes.equals(other.uploadedBytes)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    private enum Values implements PbStoreField {
        /**
         * The "uploadedBytes" string is the store key, so changing it stops restore from reading
         * values written under the old key.
         */
        UPLOADED_BYTES("uploadedBytes");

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
