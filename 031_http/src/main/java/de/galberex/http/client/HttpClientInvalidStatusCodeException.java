package de.galberex.http.client;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.RestoreThrowableFactory;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.Strings;
import de.galberex.base.UnexpectedException;
import de.galberex.base.deprecated.StoreField;

/**
 * Thrown if the HTTP status code contains an invalid value.
 */
public class HttpClientInvalidStatusCodeException extends UnexpectedException {

    /**
     * The code is stored as given; no range is checked, so any int, including negatives or zero,
     * is accepted.
     */
    public static HttpClientInvalidStatusCodeException newInstance(int statusCode) {
        return new HttpClientInvalidStatusCodeException(statusCode);
    }

    /**
     * Rebuilds an instance from a store written by storeImpl; message, cause, stack trace and
     * status code must all be present or restoration fails.
     */
    public static HttpClientInvalidStatusCodeException restore(Store store,
                                                               RestoreOptions options) throws PbRestorationException {

        Arguments.checkNotNull(store, "store");
        Arguments.checkNotNull(options, "options");

        return new HttpClientInvalidStatusCodeException(restoreMessageImpl(store, options), restoreCauseImpl(store,
                options), restoreStackTraceImpl(store, options), restoreStatusCodeImpl(store, options));
    }

    private static int restoreStatusCodeImpl(Store store, RestoreOptions options) throws PbRestorationException {
        // Read as an int under the same address storeImpl writes; renaming the address breaks
        // restoring stores written earlier.
        Optional<Integer> statusCode = store.getValueInt(Values.STATUS_CODE.getAddress());
        if (statusCode.isPresent() == false) {
            // A missing code is an error rather than a default, because no int value can stand for
            // "absent".
            throw PbRestorationException.newMissingAddressInstance(Values.STATUS_CODE.getAddress());
        }
        return statusCode.get();
    }

    /**
     * Registered by Friend.startup so that UnexpectedException can restore this subclass by its
     * class.
     */
    public static final RestoreThrowableFactory<HttpClientInvalidStatusCodeException> RESTORE_FACTORY =
            (store, options) -> HttpClientInvalidStatusCodeException.restore(store, options);

    public interface Friend {

        /**
         * Must be called before any store of this exception is restored, and paired with shutdown
         * to remove the registration.
         */
        static void startup() {
            UnexpectedException.registerRestoreFactory(HttpClientInvalidStatusCodeException.class,
                    HttpClientInvalidStatusCodeException.RESTORE_FACTORY);
        }

        static void shutdown() {
            UnexpectedException.deregisterRestoreFactory(HttpClientInvalidStatusCodeException.class);
        }
    }

    private final int statusCode;

    protected HttpClientInvalidStatusCodeException(int statusCode) {
        super(Strings.format("The received status code is invalid. Status code: %d", statusCode));
        this.statusCode = statusCode;
    }

    /**
     * Restoration path: keeps the stored message as is instead of formatting a new one from the
     * code.
     */
    protected HttpClientInvalidStatusCodeException(String message, Optional<UnexpectedException> cause,
                                                   StackTraceElement[] stackTrace, int statusCode) {
        super(message, cause, stackTrace);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    protected void storeImpl(Store.Builder storeBuilder, StoreOptions options) {
        super.storeImpl(storeBuilder, options);
        storeBuilder.setValueInt(Values.STATUS_CODE.getAddress(), this.statusCode);
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Folds the status code in after the superclass fields, so equal exceptions with equal
        // codes hash alike, matching equalsImpl.
        result = prime * result + Integer.hashCode(this.statusCode);
        return result;
    }

    /**
     * Two instances are equal only if the base fields and the status codes both match.
     */
    protected boolean equalsImpl(HttpClientInvalidStatusCodeException other) {

        if (super.equalsImpl(other) == false) {
            return false;
        }

        if (this.statusCode != other.statusCode) {
            return false;
        }

        return true;
    }

    private enum Values implements StoreField {

        STATUS_CODE("statusCode");

        private final StoreAddress address;

        Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        public StoreAddress getAddress() {
            return this.address;
        }
    }
}
