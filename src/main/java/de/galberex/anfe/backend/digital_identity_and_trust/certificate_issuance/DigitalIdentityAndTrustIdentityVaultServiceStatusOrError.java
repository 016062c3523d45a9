/*
 * Holds either a vault service status or a PbException, built on ValueOrErrorTemplate, with
 * factories for each case. Restoring first reads the presence flag through the template. When the
 * flag is set, the status is parsed from the "value" address; otherwise the template restores the
 * error. On the storing side, storeValueImpl writes only the status under that same address.
 */
package de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance;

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

public final class DigitalIdentityAndTrustIdentityVaultServiceStatusOrError
	extends
		ValueOrErrorTemplate<DigitalIdentityAndTrustIdentityVaultServiceStatus> {

	/**
	 * Exposes restore as a PbRestoreThrowableFactory, so generic restoring code can build this
	 * type without naming the class.
	 */
	public static final PbRestoreThrowableFactory<DigitalIdentityAndTrustIdentityVaultServiceStatusOrError> RESTORE_FACTORY =
		(store,options) -> {

			return(restore(store,options));
		};

	public static DigitalIdentityAndTrustIdentityVaultServiceStatusOrError of(DigitalIdentityAndTrustIdentityVaultServiceStatus value) {

		return(new DigitalIdentityAndTrustIdentityVaultServiceStatusOrError(value));
	}

	public static DigitalIdentityAndTrustIdentityVaultServiceStatusOrError ofError(PbException error) {

		return(new DigitalIdentityAndTrustIdentityVaultServiceStatusOrError(error));
	}

	/**
	 * Example: a present store with value "IDLE" gives of(IDLE); a present store whose lookup
	 * yields nothing throws a missing-address error for "value", even when some text was stored; a
	 * store without the presence flag gives ofError with the error restored by the template.
	 */
	public static DigitalIdentityAndTrustIdentityVaultServiceStatusOrError restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException {

	     PbArguments.checkNotNull(store, "store");

        // Relies on the template's own presence encoding, so this method and storing must both go
        // through ValueOrErrorTemplate for the flag to match.
        boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
        if(present) {
             PbOptional<DigitalIdentityAndTrustIdentityVaultServiceStatus> value =
            		 DigitalIdentityAndTrustIdentityVaultServiceStatus.fromString(
                       store.getValue(Values.VALUE.getAddress()));
             if(!value.isPresent()) {
                  throw(PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress()));
             }
             return(
                  of(value.get()));
        } else {
             return(
                  ofError(
                       ValueOrErrorTemplate.restoreErrorImpl(store, options)));
        }
	}

	private DigitalIdentityAndTrustIdentityVaultServiceStatusOrError(DigitalIdentityAndTrustIdentityVaultServiceStatus value) {

		super(value);
	}

	private DigitalIdentityAndTrustIdentityVaultServiceStatusOrError(PbException error) {

		super(error);
	}

	/**
	 * Writes only the value case of the template, placing the status under the "value" address
	 * that restore later reads back.
	 */
	@Override
	protected void storeValueImpl(
			PbStore.Builder builder,
			PbStoreOptions options,
			DigitalIdentityAndTrustIdentityVaultServiceStatus value) {

		builder.setValue(Values.VALUE.getAddress(), value);
	}

	/**
	 * The single persisted key for the status; storeValueImpl and restore must use the same
	 * address, or restore throws the missing-address error.
	 */
	private enum Values implements PbStoreField {
		VALUE("value");

		private final PbStoreAddress address;

		private Values(String address) {

		     PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return(this.address);
		}
	}
}
