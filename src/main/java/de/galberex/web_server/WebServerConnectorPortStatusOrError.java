/*
 * Holds either a connector port status or an exception, and stores or restores that choice.
 * Restoring first asks the base template whether the store holds the value branch or the error
 * branch. For the value branch it parses the status string at the single value address, and for
 * the error branch it restores the exception. Storing a value writes the status under that same
 * address, so what storeValueImpl writes is what restore reads back.
 */
package de.galberex.web_server;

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

public final class WebServerConnectorPortStatusOrError
        extends ValueOrErrorTemplate<de.galberex.web_server.WebServerConnectorPortStatus>
{
    //
    // Fields
    //

    private enum Values implements PbStoreField {
        /**
         * The only field address; storing and restoring both go through it, so renaming it changes
         * the stored format in both directions.
         */
        VALUE("value"),
        ;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address  = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    //
    // WebServerConnectorPortStatusOrError
    //

    public static final PbRestoreThrowableFactory<WebServerConnectorPortStatusOrError> RESTORE_FACTORY =
            (store, options) -> { return restore(store, options); };

    public static WebServerConnectorPortStatusOrError of(WebServerConnectorPortStatus value) {
        return new WebServerConnectorPortStatusOrError(value);
    }

    public static WebServerConnectorPortStatusOrError ofError(PbException error) {
        return new WebServerConnectorPortStatusOrError(error);
    }

    public static WebServerConnectorPortStatusOrError restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");

        //
        // We have 2 stores in alternative mode.
        //

        boolean present = restorePresentImpl(store);

        //
        // Dispatch the restore into real implementations.
        //

        if (present) {
            // Store: present
            PbOptional<de.galberex.web_server.WebServerConnectorPortStatus> value =
                    WebServerConnectorPortStatus.fromString(store.getValue(Values.VALUE.getAddress()));

            // Reached when no status could be obtained from the value address, and the failure is
            // reported as a missing address rather than returning a partial result.
            if (!value.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
            }

            return of(value.get());

        } else {
            // Store: error
            return ofError(restoreErrorImpl(store, options));
        }
    }

    private WebServerConnectorPortStatusOrError(WebServerConnectorPortStatus value) {
        super(value);
    }

    private WebServerConnectorPortStatusOrError(PbException error) {
        super(error);
    }

    @Override
    protected void storeValueImpl(PbStore.Builder store, PbStoreOptions options, de.galberex.web_server.WebServerConnectorPortStatus value) {
        // Written under the same address that restore reads, so a stored value restores to the
        // same status through fromString.
        store.setValue(Values.VALUE.getAddress(), value);
    }
}
