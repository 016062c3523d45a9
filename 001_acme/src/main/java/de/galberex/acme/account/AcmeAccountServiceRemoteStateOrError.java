package de.galberex.acme.account;

import static de.galberex.base.Arguments.checkNotNull;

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
 * Holds either an AcmeAccountServiceRemoteState or an UnexpectedException; the template decides
 * which one is stored.
 */
public final class AcmeAccountServiceRemoteStateOrError extends ValueOrErrorTemplate<AcmeAccountServiceRemoteState> {

    //
    // Static setup
    //

    private static enum Stores implements StoreField {

        VALUE("value");

        private final StoreAddress address;

        private Stores(String address) {
            checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

    public static final RestoreThrowableFactory<AcmeAccountServiceRemoteStateOrError> RESTORE_FACTORY = AcmeAccountServiceRemoteStateOrError::restore;

    //
    // Constructors
    //

    public static AcmeAccountServiceRemoteStateOrError of(AcmeAccountServiceRemoteState value) {
        return new AcmeAccountServiceRemoteStateOrError(value);
    }

    public static AcmeAccountServiceRemoteStateOrError ofError(UnexpectedException error) {
        return new AcmeAccountServiceRemoteStateOrError(error);
    }

    public static AcmeAccountServiceRemoteStateOrError restore(Store store, RestoreOptions options) throws PbRestorationException {
        checkNotNull(store, "store");
        // The presence flag written by the template selects whether a value or an error is read
        // back.
        boolean present = restorePresentImpl(store);
        if (present) {
            Optional<Store> valueStore = store.getStore(Stores.VALUE.getAddress());
            if (valueStore.isPresent()) {
                return of(AcmeAccountServiceRemoteState.restore(valueStore.get(), options));
            }
            else {
                // The flag says a value exists but its store is missing; that is treated as
                // corrupt data, not as an error result.
                throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
            }
        }
        else {
            return ofError(restoreErrorImpl(store, options));
        }
    }

    //
    // Constructors
    //

    private AcmeAccountServiceRemoteStateOrError(AcmeAccountServiceRemoteState value) {
        super(value);
    }

    private AcmeAccountServiceRemoteStateOrError(UnexpectedException error) {
        super(error);
    }

    //
    // ValueOrErrorTemplate implementation
    //

    @Override
    protected void storeValueImpl(Store.Builder builder, StoreOptions options, AcmeAccountServiceRemoteState value) {
        // Only the value side is written here; the presence flag and error form come from the
        // template.
        builder.setStore(Stores.VALUE.getAddress(), value.store(options));
    }

}
