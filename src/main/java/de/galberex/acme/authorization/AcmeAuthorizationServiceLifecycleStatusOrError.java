/*
 * Wraps either an AcmeAuthorizationServiceLifecycleStatus or a PbException, building on
 * ValueOrErrorTemplate for the shared storage of the presence flag and the error. The subclass
 * only adds how the value side is written and read, under the address "value". restore first asks
 * the template whether a value is present, then rebuilds one branch or the other.
 */
package de.galberex.acme.authorization;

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

public final class AcmeAuthorizationServiceLifecycleStatusOrError extends ValueOrErrorTemplate<AcmeAuthorizationServiceLifecycleStatus> {

	/**
	 * Factory form of restore, so this wrapper can be rebuilt through generic restore code.
	 */
	public static final PbRestoreThrowableFactory<AcmeAuthorizationServiceLifecycleStatusOrError> RESTORE_FACTORY = (store, options) -> AcmeAuthorizationServiceLifecycleStatusOrError
			.restore(store, options);


	public static AcmeAuthorizationServiceLifecycleStatusOrError of(AcmeAuthorizationServiceLifecycleStatus value) {
		return new AcmeAuthorizationServiceLifecycleStatusOrError(value);
	}

	public static AcmeAuthorizationServiceLifecycleStatusOrError ofError(PbException error) {
		return new AcmeAuthorizationServiceLifecycleStatusOrError(error);
	}

	/**
	 * A store written by storeValueImpl restores to the value branch. Any other store goes through
	 * the template's error restoration.
	 */
	public static AcmeAuthorizationServiceLifecycleStatusOrError restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");

		// The presence flag written by the template decides the branch. The "value" address is
		// only read when the flag says a value was stored.
		boolean present = restorePresentImpl(store);

		if(present) {

			// An unknown or absent name yields an empty optional, which is reported as a missing
			// "value" address.
			PbOptional<AcmeAuthorizationServiceLifecycleStatus> value = AcmeAuthorizationServiceLifecycleStatus.fromString(store.getValue(Values.VALUE.getAddress()));
			if(!value.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
			}

			return of(value.get());

		} else {
			// The error itself is rebuilt by the template helper, which may use registered
			// exception factories through the options.
			return ofError(restoreErrorImpl(store, options));
		}
	}

	private AcmeAuthorizationServiceLifecycleStatusOrError(AcmeAuthorizationServiceLifecycleStatus value) {
		super(value);
	}

	private AcmeAuthorizationServiceLifecycleStatusOrError(PbException error) {
		super(error);
	}

	/**
	 * Called by the template for the value branch only. It writes the status under the same
	 * "value" address that restore reads.
	 */
	@Override
	protected void storeValueImpl(PbStore.Builder builder, PbStoreOptions options, AcmeAuthorizationServiceLifecycleStatus value) {

		builder.setValue(Values.VALUE.getAddress(), value);
	}

	private enum Values implements PbStoreField {
		VALUE("value");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
