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
 * Holds either a restored remote state or an UnexpectedException; the template decides which one
 * is present.
 */
@SuppressWarnings("restriction")
public final class AcmeChallengeServiceRemoteStateOrError
        extends
        ValueOrErrorTemplate<AcmeChallengeServiceRemoteState> //
{

    public static final RestoreThrowableFactory<AcmeChallengeServiceRemoteStateOrError> RESTORE_FACTORY = (store,
            options) -> AcmeChallengeServiceRemoteStateOrError.restore(store, options);


    public static AcmeChallengeServiceRemoteStateOrError of( //
            final AcmeChallengeServiceRemoteState value //
    ) {

        return new AcmeChallengeServiceRemoteStateOrError(value);
    }


    public static AcmeChallengeServiceRemoteStateOrError ofError( //
            final UnexpectedException error //
    ) {

        return new AcmeChallengeServiceRemoteStateOrError(error);
    }


    public static AcmeChallengeServiceRemoteStateOrError restore( //
            final Store store, //
            final RestoreOptions options //
    )
            throws PbRestorationException //
    {

        Arguments.checkNotNull(store, "store");

        // The presence flag is read before anything else: the value and error layouts are
        // different and cannot be read the same way.
        final boolean present = ValueOrErrorTemplate.restorePresentImpl(store);

        if (present) {

            final Optional<Store> valueStore = store.getStore(Stores.VALUE.getAddress());
            // A present flag without a "value" store is stored data that contradicts itself, and
            // it is reported as a missing address instead of being treated as an error case.
            if (!valueStore.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
            }

            return AcmeChallengeServiceRemoteStateOrError.of( //
                    AcmeChallengeServiceRemoteState.restore(valueStore.get(), options) //
            );
        } else {

            return AcmeChallengeServiceRemoteStateOrError.ofError( //
                    ValueOrErrorTemplate.restoreErrorImpl(store, options) //
            );
        }
    }


    /**
     * Only the value's key is declared here; the flag and the error keys are owned by
     * ValueOrErrorTemplate.
     */
    private enum Stores implements StoreField {

        VALUE( //
                "value" //
        );

        private final StoreAddress address;


        private Stores(final String address) {

            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }


        @Override
        public StoreAddress getAddress() {

            return this.address;
        }
    }


    private AcmeChallengeServiceRemoteStateOrError(final AcmeChallengeServiceRemoteState value) {

        super(value);
    }


    private AcmeChallengeServiceRemoteStateOrError(final UnexpectedException error) {

        super(error);
    }


    /**
     * Called only for the value case; the value's own store options are passed through without
     * change.
     */
    @Override
    protected void storeValueImpl( //
            final Store.Builder builder, //
            final StoreOptions options, //
            final AcmeChallengeServiceRemoteState value //
    ) {

        builder.setStore( //
                Stores.VALUE.getAddress(), //
                value.store(options) //
        );
    }
}
