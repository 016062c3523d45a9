/*
 * Holds either an AcmeAccountServiceRemoteState or a PbException, sharing storage logic with the
 * ValueOrErrorTemplate base class. storeValueImpl is the hook through which the value is written
 * under the value address. restore asks the base class whether a value is present, then either
 * restores the state from that nested store or rebuilds the error through restoreErrorImpl.
 */
package de.galberex.acme.account;

import static de.galberex.pb.PbArguments.checkNotNull;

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

public final class AcmeAccountServiceRemoteStateOrError extends ValueOrErrorTemplate<AcmeAccountServiceRemoteState> {

    //
    // Static setup
    //

    private static enum Stores implements PbStoreField {

        VALUE("value");

        private final PbStoreAddress address;

        private Stores(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    public static final PbRestoreThrowableFactory<AcmeAccountServiceRemoteStateOrError> RESTORE_FACTORY = AcmeAccountServiceRemoteStateOrError::restore;

    //
    // Constructors
    //

    public static AcmeAccountServiceRemoteStateOrError of(AcmeAccountServiceRemoteState value) {
        return new AcmeAccountServiceRemoteStateOrError(value);
    }

    public static AcmeAccountServiceRemoteStateOrError ofError(PbException error) {
        return new AcmeAccountServiceRemoteStateOrError(error);
    }

    public static AcmeAccountServiceRemoteStateOrError restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        checkNotNull(store, "store");
        // The present flag read by the base class picks the branch; if it says present but the
        // value sub-store is missing, restore throws instead of falling back to the error branch.
        boolean present = restorePresentImpl(store);
        if (present) {
            PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
            if (valueStore.isPresent()) {
                return of(AcmeAccountServiceRemoteState.restore(valueStore.get(), options));
            }
            else {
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

    private AcmeAccountServiceRemoteStateOrError(PbException error) {
        super(error);
    }

    //
    // ValueOrErrorTemplate implementation
    //

    @Override
    protected void storeValueImpl(PbStore.Builder builder, PbStoreOptions options, AcmeAccountServiceRemoteState value) {
        // Only the value itself is written here, as a nested store at the address that restore
        // reads back.
        builder.setStore(Stores.VALUE.getAddress(), value.store(options));
    }

}
