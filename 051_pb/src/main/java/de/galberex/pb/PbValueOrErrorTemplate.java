/*
 * Base for a result that holds either a value or a PbException, never both and never neither, as
 * the two constructors enforce. Callers test isPresent and then read get or getError, or call
 * getOrThrow to rethrow the error. store writes a boolean present flag and then either the value,
 * through the subclass hook storeValueImpl, or the error as a sub-store. Subclasses restoring such
 * a store call restorePresentImpl first to learn which branch was written, and then
 * restoreErrorImpl for the error branch.
 */
package de.galberex.pb;

import java.util.NoSuchElementException;

public abstract class PbValueOrErrorTemplate<VALUE> implements PbToStoreConvertible {

	private enum Values implements PbStoreField {
		PRESENT("present"),
		;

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

	private enum Stores implements PbStoreField {
		ERROR("error"),
		;

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	private final VALUE value;
	private final PbException error;

	/**
	 * Cached hash in which 0 means not yet computed, so an object whose real hash is 0 recomputes
	 * it on every call.
	 */
	private int hash;

	/**
	 * Throws rather than defaulting when the flag is absent, because without it the store cannot
	 * say which branch was written.
	 */
	protected static boolean restorePresentImpl(PbStore store) throws PbRestorationException {
		PbOptional<Boolean> present = store.getValueBool(Values.PRESENT.getAddress());
		if (!present.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.PRESENT.getAddress());
		}

		return present.get();
	}

	protected static PbException restoreErrorImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbOptional<PbStore> errorStore = store.getStore(Stores.ERROR.getAddress());
		if (!errorStore.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Stores.ERROR.getAddress());
		}

		return PbException.restore(errorStore.get(), options);
	}

	protected PbValueOrErrorTemplate(VALUE value) {
		PbArguments.checkNotNull(value, "value");
		this.value = value;
		this.error = null;
	}

	protected PbValueOrErrorTemplate(PbException error) {
		PbArguments.checkNotNull(error, "error");
		this.value = null;
		this.error = error;
	}

	public final boolean isPresent() {
		return value != null;
	}

	public final VALUE get() {
		if (value != null) {
			return value;
		}
		// An instance holding an error has no value, so reading the value fails the way an empty
		// optional would.
		throw new NoSuchElementException();
	}

	public final PbException getError() {
		if (error != null) {
			return error;
		}
		throw new NoSuchElementException();
	}

	public final VALUE getOrThrow() throws PbException {
		if (value != null) {
			return value;
		}
		// Reached only when value is null, and the constructors then guarantee that error is
		// non-null.
		throw error;
	}

	@Override
	public final PbStore store(PbStoreOptions options) {
		// Capacity 2 fits the flag plus the error sub-store; storeValueImpl may add whatever
		// entries the value needs.
		PbStore.Builder builder = PbStore.Builder.newInstance(2);
		if (value != null) {
			builder.setValueBool(Values.PRESENT.getAddress(), true);
			storeValueImpl(builder, options, value);
		} else {
			builder.setValueBool(Values.PRESENT.getAddress(), false);
			builder.setStore(Stores.ERROR.getAddress(), error.store(options));
		}
		return builder.build();
	}

	protected abstract void storeValueImpl(PbStore.Builder builder, PbStoreOptions options, VALUE value);

	@Override
	public final int hashCode() {
		PbValueOrErrorTemplate<?> that = this;
		int result = that.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// The two steps give 31*(31*1 + h(value)) + h(error), which is 961 + 31*h(value) +
			// h(error); the null side contributes whatever hashCodeOfNullable returns for null.
			result = prime * result + PbObjects.hashCodeOfNullable(that.value);
			result = prime * result + PbObjects.hashCodeOfNullable(that.error);
			that.hash = result;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final boolean equals(Object obj) {
		PbValueOrErrorTemplate<?> that = this;
		if (that == obj) {
			return true;
		}
		// Any subclass passes this test, so instances of different subclasses with equal value and
		// error compare equal.
		if (!(obj instanceof PbValueOrErrorTemplate)) {
			return false;
		}
		PbValueOrErrorTemplate<VALUE> other = (PbValueOrErrorTemplate<VALUE>) obj;
		// Differing cached hashes prove inequality cheaply; if either hash is still 0, this
		// shortcut is skipped.
		if ((that.hash != 0) && (other.hash != 0) && (that.hash != other.hash)) {
			return false;
		}
		if (!PbObjects.equalOfNullables(that.value, other.value)) {
			return false;
		}
		if (!PbObjects.equalOfNullables(that.error, other.error)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Returns the value's own text, or the caller's fallback when this holds an error.
	 */
	public final String toString(String valueIfError) {
		if (value != null) {
			return value.toString();
		}
		return valueIfError;
	}

}
