package de.galberex.acme.authorization;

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
 * Holds either an AcmeAuthorizationServiceLifecycleStatus or an UnexpectedException, never both.
 */
public final class AcmeAuthorizationServiceLifecycleStatusOrError extends ValueOrErrorTemplate<AcmeAuthorizationServiceLifecycleStatus> {

	public static final RestoreThrowableFactory<AcmeAuthorizationServiceLifecycleStatusOrError> RESTORE_FACTORY = (store, options) -> AcmeAuthorizationServiceLifecycleStatusOrError
			.restore(store, options);


	public static AcmeAuthorizationServiceLifecycleStatusOrError of(AcmeAuthorizationServiceLifecycleStatus value) {
		return new AcmeAuthorizationServiceLifecycleStatusOrError(value);
	}

	public static AcmeAuthorizationServiceLifecycleStatusOrError ofError(UnexpectedException error) {
		return new AcmeAuthorizationServiceLifecycleStatusOrError(error);
	}

	public static AcmeAuthorizationServiceLifecycleStatusOrError restore(Store store, RestoreOptions options) throws PbRestorationException {

		Arguments.checkNotNull(store, "store");

		// The presence flag picks the branch. If it is set, "value" must map to a constant,
		// otherwise a missing-address exception is thrown. If it is not set, the stored error is
		// restored instead.
		boolean present = restorePresentImpl(store);

		if(present) {

			Optional<AcmeAuthorizationServiceLifecycleStatus> value = AcmeAuthorizationServiceLifecycleStatus.fromString(store.getValue(Values.VALUE.getAddress()));
			if(!value.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
			}

			return of(value.get());

		} else {
			return ofError(restoreErrorImpl(store, options));
		}
	}

	private AcmeAuthorizationServiceLifecycleStatusOrError(AcmeAuthorizationServiceLifecycleStatus value) {
		super(value);
	}

	private AcmeAuthorizationServiceLifecycleStatusOrError(UnexpectedException error) {
		super(error);
	}

	/**
	 * Used for the value case. It writes the status under "value", the address restore reads it
	 * from.
	 */
	@Override
	protected void storeValueImpl(Store.Builder builder, StoreOptions options, AcmeAuthorizationServiceLifecycleStatus value) {

		builder.setValue(Values.VALUE.getAddress(), value);
	}

	private enum Values implements StoreField {
		VALUE("value");

		private final StoreAddress address;

		Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
}
