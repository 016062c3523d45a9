/*
 * Base for immutable results that hold either a non-null value or a non-null PbException, never
 * both. The result is stored as a boolean "present" entry plus either subclass-written value
 * entries or a nested "error" store. The static restore helpers read those same two addresses
 * back, and subclasses supply storeValueImpl for the value side. hashCode is cached lazily, and
 * equals uses the cached hashes as a quick mismatch test.
 */
package de.galberex.base;

import de.galberex.pb.PbStoreField;

import java.util.NoSuchElementException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;

/**
 * An instance of this class either represents a value
 * or an &quot;error&quot; that prevented the creation
 * of a value.
 */
public abstract class ValueOrErrorTemplate<VALUE> implements Storable {

	/**
	 * Address of the boolean flag that tells which branch a stored instance holds.
	 */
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

	/**
	 * Address of the nested store that holds the error, read with getStore rather than a value
	 * getter.
	 */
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

	/**
	 * Fails with a missing-address error when the flag is absent, rather than defaulting to either
	 * branch.
	 */
	protected static boolean restorePresentImpl(PbStore store) throws PbRestorationException {
		PbOptional<Boolean> present = store.getValueBool(Values.PRESENT.getAddress());
		if (!present.isPresent())
			throw PbRestorationException.newMissingAddressInstance(
					Values.PRESENT.getAddress());

		return present.get();
	}

	/**
	 * The nested store is handed to PbException.restore, so that method decides which exception
	 * subtype comes back.
	 */
	protected static PbException restoreErrorImpl(PbStore store, PbRestoreOptions options)
			throws PbRestorationException {
		PbOptional<PbStore> errorStore = store.getStore(Stores.ERROR.getAddress());
		if (!errorStore.isPresent())
			throw PbRestorationException.newMissingAddressInstance(
					Stores.ERROR.getAddress());

		return PbException.restore(errorStore.get(), options);
	}

	private final VALUE value;
	private final PbException error;

	/**
	 * Zero means not yet computed, so a hash that really is zero is recomputed on every call.
	 */
	private int hash;

	/**
	 * This null check, together with the other constructor, keeps exactly one of value and error
	 * non-null, which isPresent, get and getOrThrow rely on.
	 */
	protected ValueOrErrorTemplate(VALUE value) {
		PbArguments.checkNotNull(value, "value");

		this.value = value;
		this.error = null;
	}

	protected ValueOrErrorTemplate(PbException error) {
		PbArguments.checkNotNull(error, "error");

		this.value = null;
		this.error = error;
	}

	public final boolean isPresent() {
		return value != null;
	}

	/**
	 * @throws NoSuchElementException if {@linkplain #isPresent() not present}
	 */
	public final VALUE get() {
		if (value != null)
			return value;

		throw new NoSuchElementException();
	}

	/**
	 * @throws NoSuchElementException if {@linkplain #isPresent() present}
	 */
	public final PbException getError() {
		if (error != null)
			return error;

		throw new NoSuchElementException();
	}

	/**
	 * @throws UnexpectedException if {@linkplain #isPresent() not present}
	 */
	public final VALUE getOrThrow() throws PbException {
		if (value != null)
			return value;

		// error is non-null here, because value is null only in the error constructor.
		throw error;
	}

	@Override
	public final PbStore store(PbStoreOptions options) {
		PbStore.Builder builder = PbStore.Builder.newInstance(2);

		if (value != null) {
			builder.setValueBool(Values.PRESENT.getAddress(), true);
			storeValueImpl(builder, options, value);
		} else {
			builder.setValueBool(Values.PRESENT.getAddress(), false);
			builder.setStore(
					Stores.ERROR.getAddress(),
					error.store(options));
		}

		return builder.build();
	}

	protected abstract void storeValueImpl(PbStore.Builder builder, PbStoreOptions options, VALUE value);

	@Override
	public final int hashCode() {
		int result = hash;

		// Example: with hv as the value's hash and he as the error's nullable hash, result is 31 *
		// (31 + hv) + he.
		if (result == 0) {
			int prime = 31;
			result = 1;
			result = prime * result + PbObjects.hashCodeOfNullable(value);
			result = prime * result + PbObjects.hashCodeOfNullable(error);
			hash = result;
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof ValueOrErrorTemplate)) {
			return false;
		}

		ValueOrErrorTemplate<VALUE> other = (ValueOrErrorTemplate<VALUE>) obj;

		// If both hashcodes are set and different the objects must not be equal:
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if (!PbObjects.equalOfNullables(value, other.value))
			return false;

		if (!PbObjects.equalOfNullables(error, other.error))
			return false;

		return true;
	}

	@Override
	public final String toString() {
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Returns the value's own toString, not the stored form that toString() produces, or the
	 * fallback text when this holds an error.
	 */
	public final String toString(String valueIfError) {
		if (value != null)
			return value.toString();

		return valueIfError;
	}

}
