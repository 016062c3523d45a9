/*
 * Holds either a CryX509CertificateChainAndPrivateKey or a PbException and converts it to and from
 * a PbStore, with ValueOrErrorTemplate handling the present flag and the error. restore first asks
 * the template whether a value was stored. If one was, it requires an entry at the value address
 * and restores the pair from it with the given options; otherwise it rebuilds the error.
 * storeValueImpl is the hook this class gives the template, and it writes the pair under the same
 * value address that restore reads.
 */
package de.galberex.cry;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.ValueOrErrorTemplate;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;

public final class CryX509CertificateChainAndPrivateKeyOrError extends ValueOrErrorTemplate<CryX509CertificateChainAndPrivateKey> {
    // ----------------------------------------------------------
    // Types
    // ----------------------------------------------------------
    private enum Stores implements PbStoreField {
        // @formatter:off
        VALUE("value");
        // @formatter:on

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    // ----------------------------------------------------------
    // Constants
    // ----------------------------------------------------------
    @SuppressWarnings("null")
    public static final PbRestoreThrowableFactory<CryX509CertificateChainAndPrivateKeyOrError> RESTORE_FACTORY = //
            (final PbStore store, final PbRestoreOptions options) -> restore(store, options);

    // ----------------------------------------------------------
    // Static methods
    // ----------------------------------------------------------
    public static CryX509CertificateChainAndPrivateKeyOrError of(final CryX509CertificateChainAndPrivateKey value) {
        // The value is not checked for null here.
        return new CryX509CertificateChainAndPrivateKeyOrError(value);
    }

    public static CryX509CertificateChainAndPrivateKeyOrError ofError(final PbException error) {
        return new CryX509CertificateChainAndPrivateKeyOrError(error);
    }

    public static CryX509CertificateChainAndPrivateKeyOrError restore(final PbStore store, final PbRestoreOptions options) //
            throws PbRestorationException {
        // Only store is checked here; options goes on unchanged to the value and error restores.
        PbArguments.checkNotNull(store, "store");

        // The template reads from the store whether a value or an error was written, and the two
        // branches follow that answer.
        final boolean present = ValueOrErrorTemplate.restorePresentImpl(store);
        if (present) {
            final PbOptional<PbStore> valueStore = store.getStore(Stores.VALUE.getAddress());
            // A store marked as holding a value must also contain the value entry. Without it,
            // restore fails with a missing-address error instead of producing an empty result.
            if (!valueStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.VALUE.getAddress());
            }
            return of(CryX509CertificateChainAndPrivateKey.restore(valueStore.get(), options));
        } else {
            return ofError(ValueOrErrorTemplate.restoreErrorImpl(store, options));
        }
    }

    // ----------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------
    private CryX509CertificateChainAndPrivateKeyOrError(final CryX509CertificateChainAndPrivateKey value) {
        super(value);
    }

    private CryX509CertificateChainAndPrivateKeyOrError(final PbException error) {
        super(error);
    }

    // ----------------------------------------------------------
    // Template Methods
    // ----------------------------------------------------------
    @Override
    protected void storeValueImpl(final PbStore.Builder builder, final PbStoreOptions options, final CryX509CertificateChainAndPrivateKey value) {
        // Passes the caller's store options to the pair unchanged, at the address restore reads.
        builder.setStore(Stores.VALUE.getAddress(), value.store(options));
    }
}
