/*
 * Immutable settings for a resource stream read: the resource name, the shared budget of read
 * requests and unread buffers, and the buffer size passed with each read request. Factories fill
 * in defaults of 10 concurrent reads and 65536 bytes. store and restore map the three values to
 * and from a PbStore under fixed addresses, and toString prints that stored form. Equality
 * compares all three fields and uses the lazily cached hash as a quick mismatch test.
 */
package de.galberex.anfe.file_stream;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

public final class ResourceFileStreamReadIpcOptions {
	// Creation
	public static ResourceFileStreamReadIpcOptions newInstance(final ResName resName) {
		// Defaults to at most 10 outstanding reads and unread buffers combined.
		return ResourceFileStreamReadIpcOptions.newInstance(resName, PbIntPositive.valueOf(10));
	}

	public static ResourceFileStreamReadIpcOptions newInstance(final ResName resName, final PbIntPositive maxConcurrentReads) {
		// Each read request then asks for DEFAULT_BUFFER_SIZE_AS_LONG, 65536 bytes.
		return ResourceFileStreamReadIpcOptions.newInstance(resName, maxConcurrentReads, PbLongUnsigned.valueOf(DEFAULT_BUFFER_SIZE_AS_LONG));
	}

	public static ResourceFileStreamReadIpcOptions newInstance(final ResName resName, final PbIntPositive maxConcurrentReads, final PbLongUnsigned bufferSize) {
		return new ResourceFileStreamReadIpcOptions(resName, maxConcurrentReads, bufferSize);
	}

	/**
	 * Values are checked in the order name, concurrency, buffer size; the first that yields an
	 * empty optional raises a missing-address error naming its address.
	 */
	public static ResourceFileStreamReadIpcOptions restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		final var resName = ResName.fromString(store.getValue(Values.RES_NAME.getAddress()));
		if (!resName.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.RES_NAME.getAddress());
		}

		final var maxConcurrentReads = PbIntPositive.fromInt(store.getValueInt(Values.MAX_CONCURRENT_READS.getAddress()));
		if (!maxConcurrentReads.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.MAX_CONCURRENT_READS.getAddress());
		}

		final var bufferSize = PbLongUnsigned.fromLong(store.getValueLong(Values.BUFFER_SIZE.getAddress()));
		if (!bufferSize.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.BUFFER_SIZE.getAddress());
		}

		return ResourceFileStreamReadIpcOptions.newInstance(resName.get(), maxConcurrentReads.get(), bufferSize.get());
	}

	// Constants
	public static final long DEFAULT_BUFFER_SIZE_AS_LONG = 65536L;

	// Private Members
	private final ResName resName;
	private final PbIntPositive maxConcurrentReads;
	private final PbLongUnsigned bufferSize;
	/**
	 * Cached hashCode where zero means not yet computed, so a combination that hashes to zero is
	 * recomputed on each call; threads racing here store the same value, computed from the final
	 * fields.
	 */
	private int hash;

	// Construction
	private ResourceFileStreamReadIpcOptions(final ResName resName, final PbIntPositive maxConcurrentReads, final PbLongUnsigned bufferSize) {
		PbArguments.checkNotNull(resName, "resName");
		PbArguments.checkNotNull(maxConcurrentReads, "maxConcurrentReads");
		PbArguments.checkNotNull(bufferSize, "bufferSize");

		this.resName = resName;
		this.maxConcurrentReads = maxConcurrentReads;
		this.bufferSize = bufferSize;
	}

	// Public Methods
	public ResName getResName() {
		return this.resName;
	}

	public PbIntPositive getMaxConcurrentReads() {
		return this.maxConcurrentReads;
	}

	public PbLongUnsigned getBufferSize() {
		return this.bufferSize;
	}

	public PbStore store() {
		final var storeBuilder = PbStore.Builder.newInstance();
		// Uses the same addresses that restore reads.
		storeBuilder.setValue(Values.RES_NAME.getAddress(), this.resName.encode());
		storeBuilder.setValueInt(Values.MAX_CONCURRENT_READS.getAddress(), this.maxConcurrentReads.intValue());
		storeBuilder.setValueLong(Values.BUFFER_SIZE.getAddress(), this.bufferSize.longValue());

		return storeBuilder.build();
	}

	// Public Overrides
	@Override
	public int hashCode() {
		var result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.resName.hashCode();
			result = prime * result + this.maxConcurrentReads.hashCode();
			result = prime * result + this.bufferSize.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj instanceof ResourceFileStreamReadIpcOptions) == false) {
			return false;
		}

		final var other = (ResourceFileStreamReadIpcOptions) obj;

		// A mismatch decides the answer only when both hashes are already cached; equal or
		// uncached hashes fall through to the field comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.resName.equals(other.resName)) {
			return false;
		}
		if (!this.maxConcurrentReads.equals(other.maxConcurrentReads)) {
			return false;
		}
		if (!this.bufferSize.equals(other.bufferSize)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	// Inner Classes
	private static enum Values implements PbStoreField {
		/**
		 * These strings are the keys in stored data; changing one changes where store writes and
		 * where restore looks.
		 */
		RES_NAME("resName"),
		MAX_CONCURRENT_READS("maxConcurrentReads"),
		BUFFER_SIZE("bufferSize");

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
}
