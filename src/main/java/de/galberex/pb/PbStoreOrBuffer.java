/*
 * Holds either a store or a buffer behind one type and converts it to and from a store with two
 * fields: a "sort" value naming the kind and a "value" sub-store holding the content. Each of the
 * two private subclasses answers isStore and isBuffer with fixed booleans and throws
 * NoSuchElementException from the accessor of the other kind, so callers must check the kind
 * before calling asStore or asBuffer. restore reads the sort to choose the subclass, and store
 * writes the same two fields through the Values and Stores address enums.
 */
package de.galberex.pb;

import java.util.NoSuchElementException;

public abstract class PbStoreOrBuffer implements PbToStoreConvertible {

	/**
	 * Shared empty holders, one per kind, made once when the class is initialized.
	 */
	private static final PbStoreOrBuffer EMPTY_STORE_INSTANCE = new StoreImpl(PbStore.getEmptyInstance());
	private static final PbStoreOrBuffer EMPTY_BUFFER_INSTANCE = new BufferImpl(PbBuffer.getEmptyInstance());

	public static final PbStoreOrBuffer getEmptyStoreInstance() {
		return EMPTY_STORE_INSTANCE;
	}

	public static final PbStoreOrBuffer getEmptyBufferInstance() {
		return EMPTY_BUFFER_INSTANCE;
	}

	public static final PbStoreOrBuffer newInstance(PbStore store) {
		PbArguments.checkNotNull(store, "store");
		return new StoreImpl(store);
	}

	public static final PbStoreOrBuffer newInstance(PbBuffer buffer) {
		PbArguments.checkNotNull(buffer, "buffer");
		return new BufferImpl(buffer);
	}

	/**
	 * Inverse of store: the sort must parse as a name and equal PbStore.SORT or PbBuffer.SORT, or
	 * a restoration exception is thrown. A missing "value" sub-store yields an empty store or
	 * buffer rather than an error.
	 */
	public static final PbStoreOrBuffer restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		final PbOptional<PbName> sort = PbName.fromString(store.getValue(Values.SORT.getAddress()));
		if (!sort.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.SORT.getAddress());
		}
		final PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
		if (sort.get().equals(PbStore.SORT)) {
			PbStore value = PbStore.getEmptyInstance();
			if (valueStore.isPresent()) {
				value = valueStore.get();
			}
			return PbStoreOrBuffer.newInstance(value);
		} else if (sort.get().equals(PbBuffer.SORT)) {
			PbBuffer value = PbBuffer.getEmptyInstance();
			if (valueStore.isPresent()) {
				// A buffer was written as a store, so its sub-store has to be rebuilt through
				// PbBuffer.restore, while a store sub-store is used as it is.
				value = PbBuffer.restore(valueStore.get());
			}
			return PbStoreOrBuffer.newInstance(value);
		}
		// Reached when the sort parsed as a name but matches neither kind.
		throw PbRestorationException.newInstance("Sort is invalid. Sort: " + sort.get());
	}


	protected PbStoreOrBuffer() {
	}


	public abstract PbName getSort();

	public abstract boolean isStore();
	public abstract PbStore asStore();

	public abstract boolean isBuffer();
	public abstract PbBuffer asBuffer();

	@Override
	public abstract PbStore store(PbStoreOptions options);


	private static final class StoreImpl extends PbStoreOrBuffer {

		private final PbStore store;


		public StoreImpl(PbStore value) {
			this.store = value;
		}


		@Override
		public PbName getSort() {
			return PbStore.SORT;
		}

		@Override
		public boolean isStore() {
			return true;
		}

		@Override
		public PbStore asStore() {
			return store;
		}

		@Override
		public boolean isBuffer() {
			return false;
		}

		@Override
		public PbBuffer asBuffer() {
			throw new NoSuchElementException();
		}


		/**
		 * Writes the sort name and nests the held store under "value", the exact shape that
		 * restore reads back.
		 */
		@Override
		public PbStore store(PbStoreOptions options) {
			final PbStore.Builder builder = PbStore.Builder.newInstance();
			builder.setValue(Values.SORT.getAddress(), getSort().toString());
			builder.setStore(Stores.VALUE.getAddress(), store);
			return builder.build();
		}
	}

	private static final class BufferImpl extends PbStoreOrBuffer {

		private final PbBuffer buffer;


		public BufferImpl(PbBuffer value) {
			this.buffer = value;
		}


		@Override
		public PbName getSort() {
			return PbBuffer.SORT;
		}

		@Override
		public boolean isStore() {
			return false;
		}

		@Override
		public PbStore asStore() {
			throw new NoSuchElementException();
		}

		@Override
		public boolean isBuffer() {
			return true;
		}

		@Override
		public PbBuffer asBuffer() {
			return buffer;
		}


		/**
		 * The buffer is turned into a store first, so that restore can hand the "value" sub-store
		 * to PbBuffer.restore.
		 */
		@Override
		public PbStore store(PbStoreOptions options) {
			final PbStore.Builder builder = PbStore.Builder.newInstance();
			builder.setValue(Values.SORT.getAddress(), getSort().toString());
			builder.setStore(Stores.VALUE.getAddress(), buffer.store());
			return builder.build();
		}
	}


	/**
	 * Addresses of the plain values written by store and read by restore; each constant converts
	 * its string into a PbStoreAddress once, when the enum is initialized.
	 */
	private static enum Values implements PbStoreField {

		SORT("sort")
		;


		private final PbStoreAddress address;


		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}


		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of nested stores; VALUE holds either the store itself or the buffer in stored
	 * form.
	 */
	private static enum Stores implements PbStoreField {

		VALUE("value")
		;


		private final PbStoreAddress address;


		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}


		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
