/*
 * Wraps either an AcmeChallengeServiceRemoteState or a PbException, using ValueOrErrorTemplate for
 * the shared value-or-error handling. restore asks the template whether a value is present. A
 * stored value is then read from the nested "value" store, and otherwise the template restores the
 * error. storeValueImpl writes a value to that same address.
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

@SuppressWarnings("restriction")
public final class AcmeChallengeServiceRemoteStateOrError
        extends
        ValueOrErrorTemplate<AcmeChallengeServiceRemoteState> //
{

    /**
     * Exposes restore as a PbRestoreThrowableFactory for callers that restore through that
     * interface.
     */
    public static final PbRestoreThrowableFactory<AcmeChallengeServiceRemoteStateOrError> RESTORE_FACTORY = (store,
            options) -> AcmeChallengeServiceRemoteStateOrError.restore(store, options);


    public static AcmeChallengeServiceRemoteStateOrError of( //
            final AcmeChallengeServiceRemoteState value //
    ) {

        return new AcmeChallengeServiceRemoteStateOrError(value);
    }


    public static AcmeChallengeServiceRemoteStateOrError ofError( //
            final PbException error //
    ) {

        return new AcmeChallengeServiceRemoteStateOrError(error);
    }


    public static AcmeChallengeServiceRemoteStateOrError restore( //
            final PbStore store, //
            final PbRestoreOptions options //
    )
            throws PbRestorationException //
    {

        PbArguments.checkNotNull(store, "store");

        // Lets the template decide from the store whether it holds a value or an error; the
        // branches below rely on that answer alone.
        final boolean present = ValueOrErrorTemplate.restorePresentImpl(store);

        if (present) {

            final PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
            // A store marked as holding a value must also contain the nested "value" store, or
            // restoration fails naming that address.
            if (!valueStore.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
            }

            // The restore options are passed on to the state's restore unchanged.
            return AcmeChallengeServiceRemoteStateOrError.of( //
                    AcmeChallengeServiceRemoteState.restore(valueStore.get(), options) //
            );
        } else {

            // For the error branch the template reads the error back, and the result is wrapped
            // with ofError.
            return AcmeChallengeServiceRemoteStateOrError.ofError( //
                    ValueOrErrorTemplate.restoreErrorImpl(store, options) //
            );
        }
    }


    private enum Stores implements PbStoreField {

        VALUE( //
                "value" //
        );

        private final PbStoreAddress address;


        private Stores(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }


    /**
     * The two private constructors are reached only through of, ofError and restore, and each
     * chooses which side of the template is filled.
     */
    private AcmeChallengeServiceRemoteStateOrError(final AcmeChallengeServiceRemoteState value) {

        super(value);
    }


    private AcmeChallengeServiceRemoteStateOrError(final PbException error) {

        super(error);
    }


    /**
     * Hook of ValueOrErrorTemplate that writes the value as the nested "value" store, the address
     * restore reads it from, passing the options through.
     */
    @Override
    protected void storeValueImpl( //
            final PbStore.Builder builder, //
            final PbStoreOptions options, //
            final AcmeChallengeServiceRemoteState value //
    ) {

        builder.setStore( //
                Stores.VALUE.getAddress(), //
                value.store(options) //
        );
    }
}
