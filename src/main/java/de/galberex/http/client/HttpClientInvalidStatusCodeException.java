/*
 * Carries an HTTP status code the client rejected as invalid and lets it round-trip through a
 * PbStore. storeImpl writes the code under the "statusCode" address after the base fields. restore
 * reads message, cause, stack trace and that code back through the protected four-argument
 * constructor. Friend.startup and shutdown add and remove RESTORE_FACTORY in PbException's
 * registry. hashCodeImpl and equalsImpl extend the base results with the code.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;

/**
 * Thrown if the HTTP status code contains an invalid value.
 */
public class HttpClientInvalidStatusCodeException extends PbException {

    public static HttpClientInvalidStatusCodeException newInstance(int statusCode) {
        return new HttpClientInvalidStatusCodeException(statusCode);
    }

    /**
     * Java evaluates the four helper calls left to right, so a failure in an earlier helper is
     * thrown before the status code is read.
     */
    public static HttpClientInvalidStatusCodeException restore(PbStore store,
                                                               PbRestoreOptions options) throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new HttpClientInvalidStatusCodeException(restoreMessageImpl(store, options), restoreCauseImpl(store,
                options), restoreStackTraceImpl(store, options), restoreStatusCodeImpl(store, options));
    }

    /**
     * A missing "statusCode" entry throws a missing-address PbRestorationException instead of
     * falling back to a default such as 0.
     */
    private static int restoreStatusCodeImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbOptional<Integer> statusCode = store.getValueInt(Values.STATUS_CODE.getAddress());
        if (statusCode.isPresent() == false) {
            throw PbRestorationException.newMissingAddressInstance(Values.STATUS_CODE.getAddress());
        }
        return statusCode.get();
    }

    public static final PbRestoreThrowableFactory<HttpClientInvalidStatusCodeException> RESTORE_FACTORY =
            (store, options) -> HttpClientInvalidStatusCodeException.restore(store, options);

    public interface Friend {

        /**
         * Registers RESTORE_FACTORY keyed by this class; shutdown removes the entry by class
         * alone.
         */
        static void startup() {
            PbException.registerRestoreFactory(HttpClientInvalidStatusCodeException.class,
                    HttpClientInvalidStatusCodeException.RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(HttpClientInvalidStatusCodeException.class);
        }
    }

    private final int statusCode;

    /**
     * For code 999 the message reads "The received status code is invalid. Status code: 999"; any
     * int is accepted, including negatives.
     */
    protected HttpClientInvalidStatusCodeException(int statusCode) {
        super(PbStrings.format("The received status code is invalid. Status code: %d", statusCode));
        this.statusCode = statusCode;
    }

    protected HttpClientInvalidStatusCodeException(String message, PbOptional<PbException> cause,
                                                   StackTraceElement[] stackTrace, int statusCode) {
        super(message, cause, stackTrace);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The base fields are written first, then the code; restoreStatusCodeImpl reads the same
     * address, so the two must stay in step.
     */
    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);
        storeBuilder.setValueInt(Values.STATUS_CODE.getAddress(), this.statusCode);
    }

    /**
     * With prime 31 and a base result b, a code of 404 gives 31 * b + 404, since Integer.hashCode
     * returns the value itself.
     */
    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        result = prime * result + Integer.hashCode(this.statusCode);
        return result;
    }

    protected boolean equalsImpl(HttpClientInvalidStatusCodeException other) {

        if (super.equalsImpl(other) == false) {
            return false;
        }

        if (this.statusCode != other.statusCode) {
            return false;
        }

        return true;
    }

    /**
     * Each constant builds its PbStoreAddress once, when the enum initializes, and both the store
     * and the restore paths use that address.
     */
    private enum Values implements PbStoreField {

        STATUS_CODE("statusCode");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
