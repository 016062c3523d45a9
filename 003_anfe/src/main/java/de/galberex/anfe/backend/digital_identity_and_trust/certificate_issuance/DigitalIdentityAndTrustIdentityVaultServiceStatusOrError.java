package de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance;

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
 * Holds either a vault service status or an UnexpectedException. Storing and restoring the error
 * side is inherited from the template.
 */
public final class DigitalIdentityAndTrustIdentityVaultServiceStatusOrError
	extends
		ValueOrErrorTemplate<DigitalIdentityAndTrustIdentityVaultServiceStatus> {

	/**
	 * Exposes restore as a factory, so other types can restore this one as a nested field.
	 */
	public static final RestoreThrowableFactory<DigitalIdentityAndTrustIdentityVaultServiceStatusOrError> RESTORE_FACTORY =
		(store,options) -> {

			return(restore(store,options));
		};

	public static DigitalIdentityAndTrustIdentityVaultServiceStatusOrError of(DigitalIdentityAndTrustIdentityVaultServiceStatus value) {

		return(new DigitalIdentityAndTrustIdentityVaultServiceStatusOrError(value));
	}

	public static DigitalIdentityAndTrustIdentityVaultServiceStatusOrError ofError(UnexpectedException error) {

		return(new DigitalIdentityAndTrustIdentityVaultServiceStatusOrError(error));
	}

	/**
	 * The template's present flag picks the branch. A present value must parse to a known status,
	 * otherwise restoring fails.
	 */
	public static DigitalIdentityAndTrustIdentityVaultServiceStatusOrError restore(Store store, RestoreOptions options)
			throws PbRestorationException {

	     Arguments.checkNotNull(store, "store");

        boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
        if(present) {
             Optional<DigitalIdentityAndTrustIdentityVaultServiceStatus> value =
            		 DigitalIdentityAndTrustIdentityVaultServiceStatus.fromString(
                       store.getValue(Values.VALUE.getAddress()));
             // An unknown status string is reported as a missing address, the same as an absent
             // value, so callers cannot tell the two apart.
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

	private DigitalIdentityAndTrustIdentityVaultServiceStatusOrError(UnexpectedException error) {

		super(error);
	}

	@Override
	protected void storeValueImpl(
			Store.Builder builder,
			StoreOptions options,
			DigitalIdentityAndTrustIdentityVaultServiceStatus value) {

		// Only the value address is written here. The present flag and the error side are written
		// by the template.
		builder.setValue(Values.VALUE.getAddress(), value);
	}

	private enum Values implements StoreField {
		VALUE("value");

		private final StoreAddress address;

		private Values(String address) {

		     Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {

			return(this.address);
		}
	}
}
