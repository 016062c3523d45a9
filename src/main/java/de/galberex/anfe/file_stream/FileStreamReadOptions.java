/*
 * Immutable settings for FileStreamReadClient: the file path, the maximum number of queued buffers
 * and the chunk size in bytes. store() writes the three values to a PbStore under the addresses
 * held by Values, and restore() reads them back. Path and buffer size are required, but an empty
 * queue size falls back to the default of one buffer. Equality compares all three fields, and the
 * hash is computed on first use and cached.
 */
package de.galberex.anfe.file_stream;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class FileStreamReadOptions {
	
	private static final PbIntPositive MAX_QUEUE_SIZE_DEFAULT = PbIntPositive.valueOf(1);

	/* ============================================================ */
	/* Object Construction */
	
	public static FileStreamReadOptions newInstance(String path) {
		// Defaults: a queue of one buffer and chunks of 1048576 bytes (1 MiB).
		return newInstance(path, MAX_QUEUE_SIZE_DEFAULT, PbIntUnsigned.valueOf(1048576));
	}

	public static FileStreamReadOptions newInstance(String path, PbIntPositive maxQueueSize, PbIntUnsigned bufferSize) {
		return new FileStreamReadOptions(path, maxQueueSize, bufferSize);
	}
	
	public static FileStreamReadOptions restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		// A missing path is an error because the reader cannot open a file without one.
		PbOptional<String> path = store.getValue(Values.PATH.getAddress());
		if (!path.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.PATH.getAddress());
		}
		// Unlike path and buffer size, an empty queue size does not fail restoration but falls
		// back to MAX_QUEUE_SIZE_DEFAULT.
		PbOptional<PbIntPositive> maxQueueSize = PbIntPositive.fromInt(store.getValueInt(Values.MAX_QUEUE_SIZE.getAddress()));
		PbOptional<PbIntUnsigned> bufferSize = PbIntUnsigned.fromInt(store.getValueInt(Values.BUFFER_SIZE.getAddress()));
		if (!bufferSize.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.BUFFER_SIZE.getAddress());
		}
		
		return newInstance(path.get(), maxQueueSize.orElse(MAX_QUEUE_SIZE_DEFAULT), bufferSize.get());
	}

	/* ============================================================ */
	
	private final String path;
	private final PbIntPositive maxQueueSize;
	private final PbIntUnsigned bufferSize;
	private int hash;

	/* ============================================================ */
	/* Object Construction */
	
	private FileStreamReadOptions(String path, PbIntPositive maxQueueSize, PbIntUnsigned bufferSize) {
		PbArguments.checkNotNull(path, "path");
		PbArguments.checkNotNull(bufferSize, "bufferSize");

		this.path = path;
		this.maxQueueSize = maxQueueSize;
		this.bufferSize = bufferSize;
	}

	/* ============================================================ */
	/* Interface */
	
	public String getPath() {
		return this.path;
	}

	public PbIntPositive getMaxQueueSize() {
		return this.maxQueueSize;
	}
	
	public PbIntUnsigned getBufferSize() {
		return this.bufferSize;
	}

	/* ============================================================ */
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.PATH.getAddress(), this.path);
		// Queue size and buffer size are written as plain ints, which restore() converts back
		// through fromInt.
		storeBuilder.setValueInt(Values.MAX_QUEUE_SIZE.getAddress(), this.maxQueueSize.intValue());
		storeBuilder.setValueInt(Values.BUFFER_SIZE.getAddress(), this.bufferSize.intValue());
		return storeBuilder.build();
	}

	/* ============================================================ */
	
	@Override
	public int hashCode() {
		// A hash of 0 means "not computed yet"; if the fields really hash to 0, the value is
		// recomputed on every call, with the same result.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.path.hashCode();
			result = prime * result + this.maxQueueSize.hashCode();
			result = prime * result + this.bufferSize.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FileStreamReadOptions))
			return false;
		
		FileStreamReadOptions other = (FileStreamReadOptions)obj;
		// Equal options always produce equal hashes, so two differing cached hashes prove
		// inequality without comparing fields; the shortcut applies only when both hashes are
		// cached.
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		
		if (!this.path.equals(other.path))
			return false;
		if (!this.maxQueueSize.equals(other.maxQueueSize))
			return false;
		if (!this.bufferSize.equals(other.bufferSize))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// Shows the stored form, the same values store() and restore() use.
		return store().toString();
	}

	/* ============================================================ */

	private static enum Values implements PbStoreField {
		
		/**
		 * The constructor argument of each constant becomes its store address, so changing one
		 * breaks restoring stores written earlier.
		 */
		PATH("path"),
		MAX_QUEUE_SIZE("maxQueueSize"),
		BUFFER_SIZE("bufferSize");

		/* ============================================================ */
		
		private final PbStoreAddress address;
		
		/* ============================================================ */	
		/* Values Construction */
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}

		/* ============================================================ */
		/* Values Interface */
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
		
	} /* private static enum Values implements StoreField */
	
	/* ============================================================ */
	
}
