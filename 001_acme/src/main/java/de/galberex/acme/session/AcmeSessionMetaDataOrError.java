package de.galberex.acme.session;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.RestoreThrowableFactory;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.UnexpectedException;
import de.galberex.base.ValueOrErrorTemplate;
import de.galberex.base.deprecated.StoreField;

/**
 * Either the session meta data or the error that occurred while obtaining it.
 */
public final class AcmeSessionMetaDataOrError extends ValueOrErrorTemplate<AcmeSessionMetaData> {
	public static final RestoreThrowableFactory<AcmeSessionMetaDataOrError> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static AcmeSessionMetaDataOrError of(final AcmeSessionMetaData value) {
		return new AcmeSessionMetaDataOrError(value);
	}

	public static AcmeSessionMetaDataOrError ofError(final UnexpectedException error) {
		return new AcmeSessionMetaDataOrError(error);
	}

	/**
	 * The presence flag written by the template decides which branch is read; a present flag
	 * without a value store is a restoration error.
	 */
	public static AcmeSessionMetaDataOrError restore(final Store store, final RestoreOptions options) throws PbRestorationException {
		Arguments.checkNotNull(store, "store");
		final boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
		if (present) {
			final Optional<Store> valueStore = store.getStore(Stores.VALUE.getAddress());
			if (!valueStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
			}
			return AcmeSessionMetaDataOrError.of(AcmeSessionMetaData.restore(valueStore.get(), options));
		}
		// Error restoration is delegated to the template so the error layout stays in one place.
		return AcmeSessionMetaDataOrError.ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
	}

	private AcmeSessionMetaDataOrError(final AcmeSessionMetaData value) {
		super(value);
	}

	private AcmeSessionMetaDataOrError(final UnexpectedException error) {
		super(error);
	}

	/**
	 * Only the value side is stored here; the presence flag and error side are written by the
	 * template.
	 */
	@Override
	protected void storeValueImpl(final Store.Builder builder, final StoreOptions options, final AcmeSessionMetaData value) {
		builder.setStore(Stores.VALUE.getAddress(), value.store(options));
	}

	/**
	 * Store address for the value; it must match between storeValueImpl and restore.
	 */
	private static enum Stores implements StoreField {
		VALUE("value");

		private final StoreAddress address;

		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
