package de.galberex.acme.order;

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
 * Holds either a remote state or the exception raised while fetching it. The parent template keeps
 * which of the two is present.
 */
public final class AcmeOrderServiceRemoteStateOrError extends ValueOrErrorTemplate<AcmeOrderServiceRemoteState> {

	/**
	 * Lets generic restore code rebuild this type.
	 */
	public static final RestoreThrowableFactory<AcmeOrderServiceRemoteStateOrError> RESTORE_FACTORY = (Store store, RestoreOptions options) -> restore(store, options);

	public static AcmeOrderServiceRemoteStateOrError of(AcmeOrderServiceRemoteState value) {
		return new AcmeOrderServiceRemoteStateOrError(value);
	}

	public static AcmeOrderServiceRemoteStateOrError ofError(UnexpectedException error) {
		return new AcmeOrderServiceRemoteStateOrError(error);
	}

	/**
	 * The stored presence flag decides the branch. When the flag is set, the "value" store is
	 * required; otherwise the error is restored by the template.
	 */
	public static AcmeOrderServiceRemoteStateOrError restore(Store store, RestoreOptions options) throws PbRestorationException {
		Arguments.checkNotNull(store, "store");

		boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
		if (present) {
			Optional<Store> valueStore = store.getStore(Stores.VALUE.getAddress());
			if (!valueStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
			}
			return AcmeOrderServiceRemoteStateOrError.of(AcmeOrderServiceRemoteState.restore(valueStore.get(), options));
		} else {
			return AcmeOrderServiceRemoteStateOrError.ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
		}
	}

	private enum Stores implements StoreField {

		// Main Enum
		// @formatter:off
		VALUE("value");
		// @formatter:on

		private final StoreAddress address;

		private Stores(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}

	}

	private AcmeOrderServiceRemoteStateOrError(AcmeOrderServiceRemoteState value) {
		super(value);
	}

	private AcmeOrderServiceRemoteStateOrError(UnexpectedException error) {
		super(error);
	}

	/**
	 * Called only for the value case. The "value" key must match the one restore reads.
	 */
	@Override
	protected void storeValueImpl(Store.Builder builder, StoreOptions options, AcmeOrderServiceRemoteState value) {
		builder.setStore(Stores.VALUE.getAddress(), value.store(options));
	}

}
