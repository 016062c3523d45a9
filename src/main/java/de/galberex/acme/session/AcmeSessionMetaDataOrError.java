/*
 * Holds either session meta data or the PbException raised while obtaining it, built through of or
 * ofError and persisted through ValueOrErrorTemplate. restore asks the template whether a value
 * was stored, then either rebuilds the meta data from the nested "value" store or lets the
 * template restore the error.
 */
package de.galberex.acme.session;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.base.ValueOrErrorTemplate;
import de.galberex.pb.PbStoreField;

/**
 * Either the session meta data or the error that occurred while obtaining it.
 */
public final class AcmeSessionMetaDataOrError extends ValueOrErrorTemplate<AcmeSessionMetaData> {
	public static final PbRestoreThrowableFactory<AcmeSessionMetaDataOrError> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static AcmeSessionMetaDataOrError of(final AcmeSessionMetaData value) {
		return new AcmeSessionMetaDataOrError(value);
	}

	public static AcmeSessionMetaDataOrError ofError(final PbException error) {
		return new AcmeSessionMetaDataOrError(error);
	}

	public static AcmeSessionMetaDataOrError restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		// The template's present flag picks the branch; when a value is marked present but its
		// nested store is gone, restoring fails with a missing address instead of falling back to
		// an error.
		final boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
		if (present) {
			final PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
			if (!valueStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
			}
			return AcmeSessionMetaDataOrError.of(AcmeSessionMetaData.restore(valueStore.get(), options));
		}
		return AcmeSessionMetaDataOrError.ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
	}

	private AcmeSessionMetaDataOrError(final AcmeSessionMetaData value) {
		super(value);
	}

	private AcmeSessionMetaDataOrError(final PbException error) {
		super(error);
	}

	@Override
	protected void storeValueImpl(final PbStore.Builder builder, final PbStoreOptions options, final AcmeSessionMetaData value) {
		// Writes under the same "value" address that restore reads, passing the options through to
		// the meta data's own store.
		builder.setStore(Stores.VALUE.getAddress(), value.store(options));
	}

	private static enum Stores implements PbStoreField {
		/**
		 * This address must stay the same in storeValueImpl and restore.
		 */
		VALUE("value");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
