package de.galberex.acme.account;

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
 * Holds either a creation status or an UnexpectedException. Only the status is stored under
 * "value"; the presence flag and the error are handled by the template.
 */
public final class AcmeAccountServiceAccountCreationStatusOrError
        extends ValueOrErrorTemplate<AcmeAccountServiceAccountCreationStatus> {

    public static final RestoreThrowableFactory<AcmeAccountServiceAccountCreationStatusOrError> RESTORE_FACTORY = (store, options)
            -> restore(store, options);

    public static AcmeAccountServiceAccountCreationStatusOrError of(AcmeAccountServiceAccountCreationStatus value) {
        return new AcmeAccountServiceAccountCreationStatusOrError(value);
    }

    public static AcmeAccountServiceAccountCreationStatusOrError ofError(UnexpectedException error) {
        return new AcmeAccountServiceAccountCreationStatusOrError(error);
    }

    public static AcmeAccountServiceAccountCreationStatusOrError restore(Store store, RestoreOptions options) throws PbRestorationException {
        Arguments.checkNotNull(store, "store");
        // The presence flag decides whether a status value or an error is restored.
        boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
        if (present) {
            Optional<AcmeAccountServiceAccountCreationStatus> value = AcmeAccountServiceAccountCreationStatus
                    .fromString(store.getValue(Values.VALUE.getAddress()));
            // A stored status string that is missing or unrecognized is reported as a missing
            // address, and nothing falls back to a default.
            if (!value.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
            }
            return of(value.get());
        }
        return ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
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
            return address;
        }
    }

    private AcmeAccountServiceAccountCreationStatusOrError(AcmeAccountServiceAccountCreationStatus value) {
        super(value);
    }

    private AcmeAccountServiceAccountCreationStatusOrError(UnexpectedException error) {
        super(error);
    }

    @Override
    protected void storeValueImpl(Store.Builder builder, StoreOptions options, AcmeAccountServiceAccountCreationStatus value) {
        builder.setValue(Values.VALUE.getAddress(), value);
    }
}
