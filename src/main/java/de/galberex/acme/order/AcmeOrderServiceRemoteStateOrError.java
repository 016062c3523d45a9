/*
 * Holds either a remote order state or an exception, building on ValueOrErrorTemplate, and stores
 * and restores whichever side it holds. Instances come only from of and ofError. On restore, the
 * template decides from the store which side was saved. A value is read from the nested value
 * address that storeValueImpl writes, while the error side is restored by the template's own
 * logic.
 */
package de.galberex.acme.order;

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

public final class AcmeOrderServiceRemoteStateOrError extends ValueOrErrorTemplate<AcmeOrderServiceRemoteState> {

	public static final PbRestoreThrowableFactory<AcmeOrderServiceRemoteStateOrError> RESTORE_FACTORY = (PbStore store, PbRestoreOptions options) -> restore(store, options);

	public static AcmeOrderServiceRemoteStateOrError of(AcmeOrderServiceRemoteState value) {
		return new AcmeOrderServiceRemoteStateOrError(value);
	}

	public static AcmeOrderServiceRemoteStateOrError ofError(PbException error) {
		return new AcmeOrderServiceRemoteStateOrError(error);
	}

	public static AcmeOrderServiceRemoteStateOrError restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		// A stored value must have its nested store; if that store is absent, a missing-address
		// error is raised rather than falling back to the error side.
		boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
		if (present) {
			PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
			if (!valueStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
			}
			return AcmeOrderServiceRemoteStateOrError.of(AcmeOrderServiceRemoteState.restore(valueStore.get(), options));
		} else {
			return AcmeOrderServiceRemoteStateOrError.ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
		}
	}

	private enum Stores implements PbStoreField {

		// Main Enum
		// @formatter:off
		VALUE("value");
		// @formatter:on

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
	 * Private constructors leave of and ofError as the only ways to create an instance; each
	 * passes its argument straight to the template.
	 */
	private AcmeOrderServiceRemoteStateOrError(AcmeOrderServiceRemoteState value) {
		super(value);
	}

	private AcmeOrderServiceRemoteStateOrError(PbException error) {
		super(error);
	}

	/**
	 * Writes only the value side, and the round trip works only because this address matches the
	 * one restore reads.
	 */
	@Override
	protected void storeValueImpl(PbStore.Builder builder, PbStoreOptions options, AcmeOrderServiceRemoteState value) {
		builder.setStore(Stores.VALUE.getAddress(), value.store(options));
	}

}
