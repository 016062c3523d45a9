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

/**
 * Holds either a remote state or the error that prevented obtaining it. Persistence of the present
 * flag and the error is handled by the template, while only the value's nested store is written
 * here.
 */
public final class AcmeAuthorizationServiceRemoteStateOrError
        extends ValueOrErrorTemplate<AcmeAuthorizationServiceRemoteState> {

    /**
     * Creates {@link AcmeAuthorizationServiceRemoteStateOrError} with given {@code value}.
     *
     * @param value the {@link AcmeAuthorizationServiceRemoteState}
     * @return the {@link AcmeAuthorizationServiceRemoteStateOrError}
     */
    public static AcmeAuthorizationServiceRemoteStateOrError of(AcmeAuthorizationServiceRemoteState value) {
        return new AcmeAuthorizationServiceRemoteStateOrError(value);
    }

    /**
     * Creates {@link AcmeAuthorizationServiceRemoteStateOrError} with given {@code error}.
     *
     * @param error the {@link UnexpectedException}
     * @return the {@link AcmeAuthorizationServiceRemoteStateOrError}
     */
    public static AcmeAuthorizationServiceRemoteStateOrError ofError(PbException error) {
        return new AcmeAuthorizationServiceRemoteStateOrError(error);
    }

    /**
     * Method which restores/reconstructs an {@link AcmeAuthorizationServiceRemoteStateOrError}.
     * <p>
     * The method fulfils {@link RestoreThrowableFactory}.
     *
     * @param store   the store
     * @param options the restore options
     * @return an {@link AcmeAuthorizationServiceRemoteStateOrError} object
     * @throws PbRestorationException if the {@link AcmeAuthorizationServiceRemoteStateOrError} object
     *                                could not be restored/reconstructed
     */
    public static AcmeAuthorizationServiceRemoteStateOrError restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        // The template's present flag decides the branch; when it is true, the value store is
        // required and its absence is a restoration error rather than a fallback to error.
        PbArguments.checkNotNull(store, "store");

        boolean present = restorePresentImpl(store);
        if (present) {
            PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
            if (!valueStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
            }

            // Failures inside the nested restore propagate as PbRestorationException instead of
            // being turned into an error instance.
            return AcmeAuthorizationServiceRemoteStateOrError.of(
                    AcmeAuthorizationServiceRemoteState.restore(valueStore.get(), options));
        } else {
            return AcmeAuthorizationServiceRemoteStateOrError.ofError(restoreErrorImpl(store, options));
        }
    }

    /**
     * The reference to {@link #restore(Store,RestoreOptions)}.
     */
    public static final PbRestoreThrowableFactory<AcmeAuthorizationServiceRemoteStateOrError> RESTORE_FACTORY =
            AcmeAuthorizationServiceRemoteStateOrError::restore;

    private AcmeAuthorizationServiceRemoteStateOrError(AcmeAuthorizationServiceRemoteState value) {
        super(value);
    }

    private AcmeAuthorizationServiceRemoteStateOrError(PbException error) {
        super(error);
    }

    @Override
    protected void storeValueImpl(PbStore.Builder builder, PbStoreOptions options,
            AcmeAuthorizationServiceRemoteState value) {
        // The value is written as a nested store under "value", which is the address restore reads
        // back when present is true.
        builder.setStore(Stores.VALUE.getAddress(), value.store(options));
    }

    private enum Stores implements PbStoreField {
        VALUE("value");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
