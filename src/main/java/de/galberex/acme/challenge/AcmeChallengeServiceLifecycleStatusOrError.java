/*
 * Holds either a lifecycle status or a PbException on top of ValueOrErrorTemplate, and supplies
 * the value-specific half of its storage. The template reads the presence flag and the error side
 * of a store, while this class writes and reads the status under a single value address. restore
 * first asks the template whether a value is present and then either parses the status or restores
 * the error, and of and ofError are the only ways to create an instance.
 */
package de.galberex.acme.challenge;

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

public final class AcmeChallengeServiceLifecycleStatusOrError
    extends ValueOrErrorTemplate<AcmeChallengeServiceLifecycleStatus> {

    // STATIC ==========================================================================

    private enum Values implements PbStoreField {

        /**
         * Single key for the status value; storeValueImpl and restore must use the same address.
         */
        VALUE ("value"),

        ;

        private final PbStoreAddress address;

        Values(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // PUBLIC STATIC ===================================================================

    public static final PbRestoreThrowableFactory<AcmeChallengeServiceLifecycleStatusOrError> RESTORE_FACTORY
        = (store, options) -> restore(store, options);

    // PUBLIC STATIC METHODS ===========================================================

    public static AcmeChallengeServiceLifecycleStatusOrError of(AcmeChallengeServiceLifecycleStatus value) {
        return new AcmeChallengeServiceLifecycleStatusOrError(value);
    }

    public static AcmeChallengeServiceLifecycleStatusOrError ofError(PbException error) {
        return new AcmeChallengeServiceLifecycleStatusOrError(error);
    }

    public static AcmeChallengeServiceLifecycleStatusOrError restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");

        // Read first to choose the branch below; the error branch does not look for a value entry.
        boolean present = ValueOrErrorTemplate.restorePresentImpl(store);

        if(present) {
            PbOptional<AcmeChallengeServiceLifecycleStatus> value
                = AcmeChallengeServiceLifecycleStatus.fromString(store.getValue(Values.VALUE.getAddress()));
            if(!value.isPresent()) {
                // Either empty case is reported as a missing value address rather than as an
                // invalid status.
                throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
            }

            return of(value.get());
        }
        else {
            // The error side is rebuilt by the template from the same store, using the caller's
            // restore options.
            return ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
        }
    }

    // CONSTRUCTORS ====================================================================

    private AcmeChallengeServiceLifecycleStatusOrError(AcmeChallengeServiceLifecycleStatus value) {
        super(value);
    }

    private AcmeChallengeServiceLifecycleStatusOrError(PbException error) {
        super(error);
    }

    // OVERRIDES =======================================================================

    @Override
    protected void storeValueImpl(final PbStore.Builder builder
                                , final PbStoreOptions options
                                , final AcmeChallengeServiceLifecycleStatus value) {
        // Value-side hook from ValueOrErrorTemplate; writes the status under the value address
        // that restore reads back with fromString.
        builder.setValue(Values.VALUE.getAddress(), value);
    }
}
