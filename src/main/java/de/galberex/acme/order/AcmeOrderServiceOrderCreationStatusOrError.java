/*
 * Holds either an order creation status or a PbException, and builds on ValueOrErrorTemplate,
 * which handles presence and the error side. restore asks restorePresentImpl which side was
 * stored. For a value it reads the status text at the value address; for an error it hands off to
 * restoreErrorImpl. storeValueImpl is the hook through which the template writes the value side.
 */
package de.galberex.acme.order;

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

public final class AcmeOrderServiceOrderCreationStatusOrError extends ValueOrErrorTemplate<AcmeOrderServiceOrderCreationStatus> {

    /**
     * Throwing factory type, since restore can fail for either side.
     */
    public static final PbRestoreThrowableFactory<AcmeOrderServiceOrderCreationStatusOrError> RESTORE_FACTORY = (store, options) -> restore(store, options);

    public static AcmeOrderServiceOrderCreationStatusOrError of(final AcmeOrderServiceOrderCreationStatus value) {
        return new AcmeOrderServiceOrderCreationStatusOrError(value);
    }

    public static AcmeOrderServiceOrderCreationStatusOrError ofError(final PbException error) {
        return new AcmeOrderServiceOrderCreationStatusOrError(error);
    }

    public static AcmeOrderServiceOrderCreationStatusOrError restore(final PbStore store, final PbRestoreOptions options)
        throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // The presence flag read here decides which side is rebuilt; the two branches read
        // disjoint parts of the store.
        final boolean present = restorePresentImpl(store);
        if (present) {
            final PbOptional<AcmeOrderServiceOrderCreationStatus> value = AcmeOrderServiceOrderCreationStatus
                .fromString(store.getValue(Values.VALUE.getAddress()));
            // An empty result from fromString is reported as a missing value address, so restore
            // never yields a value side without a status.
            if (!value.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
            }
            return of(value.get());
        } else {
            // Error restoration, including any failure it raises, is left entirely to the
            // template.
            return ofError(restoreErrorImpl(store, options));
        }
    }

    private AcmeOrderServiceOrderCreationStatusOrError(final AcmeOrderServiceOrderCreationStatus value) {
        super(value);
    }

    private AcmeOrderServiceOrderCreationStatusOrError(final PbException error) {
        super(error);
    }

    @Override
    protected void storeValueImpl(final PbStore.Builder builder, final PbStoreOptions options,
        final AcmeOrderServiceOrderCreationStatus value) {
        // Writes the status at the same value address that restore reads back through fromString.
        builder.setValue(Values.VALUE.getAddress(), value);
    }

    private enum Values implements PbStoreField {
        VALUE("value"),
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
