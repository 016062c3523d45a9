package de.galberex.acme.challenge;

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
 * Holds either a lifecycle status or an UnexpectedException. Presence bookkeeping and error
 * storage are handled by ValueOrErrorTemplate; this class only stores the value itself.
 */
public final class AcmeChallengeServiceLifecycleStatusOrError
    extends ValueOrErrorTemplate<AcmeChallengeServiceLifecycleStatus> {

    // STATIC ==========================================================================

    private enum Values implements StoreField {

        VALUE ("value"),

        ;

        private final StoreAddress address;

        Values(String address) {

            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    // PUBLIC STATIC ===================================================================

    public static final RestoreThrowableFactory<AcmeChallengeServiceLifecycleStatusOrError> RESTORE_FACTORY
        = (store, options) -> restore(store, options);

    // PUBLIC STATIC METHODS ===========================================================

    public static AcmeChallengeServiceLifecycleStatusOrError of(AcmeChallengeServiceLifecycleStatus value) {
        return new AcmeChallengeServiceLifecycleStatusOrError(value);
    }

    public static AcmeChallengeServiceLifecycleStatusOrError ofError(UnexpectedException error) {
        return new AcmeChallengeServiceLifecycleStatusOrError(error);
    }

    public static AcmeChallengeServiceLifecycleStatusOrError restore(Store store, RestoreOptions options) throws PbRestorationException {

        Arguments.checkNotNull(store, "store");

        // The presence flag decides which branch is read. The value address is read only for a
        // present value, and error fields only otherwise.
        boolean present = ValueOrErrorTemplate.restorePresentImpl(store);

        if(present) {
            Optional<AcmeChallengeServiceLifecycleStatus> value
                = AcmeChallengeServiceLifecycleStatus.fromString(store.getValue(Values.VALUE.getAddress()));
            // A value that names no enum constant is reported as a missing address, the same as an
            // absent value.
            if(!value.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
            }

            return of(value.get());
        }
        else {
            return ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
        }
    }

    // CONSTRUCTORS ====================================================================

    private AcmeChallengeServiceLifecycleStatusOrError(AcmeChallengeServiceLifecycleStatus value) {
        super(value);
    }

    private AcmeChallengeServiceLifecycleStatusOrError(UnexpectedException error) {
        super(error);
    }

    // OVERRIDES =======================================================================

    @Override
    protected void storeValueImpl(final Store.Builder builder
                                , final StoreOptions options
                                , final AcmeChallengeServiceLifecycleStatus value) {
        // Called only for the value side. The status is written under "value", the address the
        // restore step reads back.
        builder.setValue(Values.VALUE.getAddress(), value);
    }
}
