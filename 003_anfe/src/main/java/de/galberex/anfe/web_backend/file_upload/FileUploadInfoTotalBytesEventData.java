package de.galberex.anfe.web_backend.file_upload;

import de.galberex.base.Arguments;
import de.galberex.base.Count64;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable payload of the total-bytes event; an empty total is allowed and is stored by leaving
 * the key out.
 */
public final class FileUploadInfoTotalBytesEventData {
	public static FileUploadInfoTotalBytesEventData newInstance(Optional<Count64> totalBytes) {
		return new FileUploadInfoTotalBytesEventData(totalBytes);
	}

	public static FileUploadInfoTotalBytesEventData restore(Store store) {
		Arguments.checkNotNull(store, "store");

		// A missing key or a value that Count64.fromLong rejects yields an empty total rather than
		// an error.
		Optional<Count64> totalBytes =
			Count64.fromLong(store.getValueLong(VALUES.TOTAL_BYTES.getAddress()));

		return newInstance(totalBytes);
	}

	public Optional<Count64> getTotalBytes() {
		return totalBytes;
	}

	public Store store() {
		Store.Builder storeBuilder = Store.Builder.newInstance();
		// Writing nothing for an empty total keeps restore symmetric: an absent key restores as
		// empty.
		if (totalBytes.isPresent()) {
			storeBuilder.setValueLong(VALUES.TOTAL_BYTES.getAddress(), totalBytes.get().longValue());
		}

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;

		// Lazily cached hash, same pattern as the options class; a computed value of 0 is simply
		// recomputed each time.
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

	private final Optional<Count64> totalBytes;

	private int hash;

	private FileUploadInfoTotalBytesEventData(Optional<Count64> totalBytes) {
		Arguments.checkNotNull(totalBytes, "totalBytes");

		this.totalBytes = totalBytes;
	}

	private static enum VALUES implements StoreField {
		TOTAL_BYTES("totalBytes");

		@Override
		public StoreAddress getAddress() {
			return address;
		}

		private VALUES(String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		private final StoreAddress address;
	}
}
