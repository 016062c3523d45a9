/*
 * Carries the optional total size of an upload as the payload of a total-bytes event, and converts
 * it to and from a PbStore under the key totalBytes. store writes that key only when the size is
 * present. restore reads it back as a long and passes it through PbLongUnsigned.fromLong, so
 * whether the restored size is present depends on that conversion. Equality compares the optional
 * size, with the hash cached on first use.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class FileUploadInfoTotalBytesEventData {
	public static FileUploadInfoTotalBytesEventData newInstance(PbOptional<PbLongUnsigned> totalBytes) {
		return new FileUploadInfoTotalBytesEventData(totalBytes);
	}

	/**
	 * The optional returned by fromLong becomes the payload unchanged, present or empty.
	 */
	public static FileUploadInfoTotalBytesEventData restore(PbStore store) {
		PbArguments.checkNotNull(store, "store");

		PbOptional<PbLongUnsigned> totalBytes =
			PbLongUnsigned.fromLong(store.getValueLong(VALUES.TOTAL_BYTES.getAddress()));

		return newInstance(totalBytes);
	}

	public PbOptional<PbLongUnsigned> getTotalBytes() {
		return totalBytes;
	}

	/**
	 * An empty size leaves the store without a totalBytes key; no placeholder value is written.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (totalBytes.isPresent()) {
			storeBuilder.setValueLong(VALUES.TOTAL_BYTES.getAddress(), totalBytes.get().longValue());
		}

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + totalBytes.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof FileUploadInfoTotalBytesEventData)) {
			return false;
		}

		FileUploadInfoTotalBytesEventData other = (FileUploadInfoTotalBytesEventData) obj;

		// Skip the value comparison only when both cached hashes exist and differ; a 0 hash means
		// it has not been computed yet.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!totalBytes.equals(other.totalBytes)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	private final PbOptional<PbLongUnsigned> totalBytes;

	private int hash;

	/**
	 * An unknown size must be passed as an empty PbOptional; null is rejected here.
	 */
	private FileUploadInfoTotalBytesEventData(PbOptional<PbLongUnsigned> totalBytes) {
		PbArguments.checkNotNull(totalBytes, "totalBytes");

		this.totalBytes = totalBytes;
	}

	private static enum VALUES implements PbStoreField {
		TOTAL_BYTES("totalBytes");

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private VALUES(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}
}
