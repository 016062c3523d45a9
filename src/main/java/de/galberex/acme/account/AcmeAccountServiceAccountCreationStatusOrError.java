/*
 * Holds either an account creation status or a PbException, using the shared value-or-error
 * template. The template handles the presence flag and the error side, while this class writes the
 * status under the "value" address and parses it back on restore.
 */
package de.galberex.acme.account;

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

public final class AcmeAccountServiceAccountCreationStatusOrError
        extends ValueOrErrorTemplate<AcmeAccountServiceAccountCreationStatus> {

    /**
     * Lets generic restore code build this type from a store without naming the static method.
     */
    public static final PbRestoreThrowableFactory<AcmeAccountServiceAccountCreationStatusOrError> RESTORE_FACTORY = (store, options)
            -> restore(store, options);

    public static AcmeAccountServiceAccountCreationStatusOrError of(AcmeAccountServiceAccountCreationStatus value) {
        return new AcmeAccountServiceAccountCreationStatusOrError(value);
    }

    public static AcmeAccountServiceAccountCreationStatusOrError ofError(PbException error) {
        return new AcmeAccountServiceAccountCreationStatusOrError(error);
    }

    public static AcmeAccountServiceAccountCreationStatusOrError restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // The presence flag read by the template decides whether the value or the error branch is
        // restored.
        boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
        if (present) {
            PbOptional<AcmeAccountServiceAccountCreationStatus> value = AcmeAccountServiceAccountCreationStatus
                    .fromString(store.getValue(Values.VALUE.getAddress()));
            if (!value.isPresent()) {
                // Both an absent and an unrecognised status string are reported as a missing
                // "value" address.
                throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
            }
            return of(value.get());
        }
        // When no value is present, the error is restored entirely by the template.
        return ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
    }

    private enum Values implements PbStoreField {

        VALUE("value");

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

    private AcmeAccountServiceAccountCreationStatusOrError(AcmeAccountServiceAccountCreationStatus value) {
        super(value);
    }

    private AcmeAccountServiceAccountCreationStatusOrError(PbException error) {
        super(error);
    }

    @Override
    protected void storeValueImpl(PbStore.Builder builder, PbStoreOptions options, AcmeAccountServiceAccountCreationStatus value) {
        // Only the value side is written here; the template writes the error case.
        builder.setValue(Values.VALUE.getAddress(), value);
    }
}
