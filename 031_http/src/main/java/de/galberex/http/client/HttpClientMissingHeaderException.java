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
 * Thrown if a requested HTTP header is missing.
 */
public class HttpClientMissingHeaderException extends UnexpectedException {

    /**
     * A null header name is rejected by the constructor before any message is built.
     */
    public static HttpClientMissingHeaderException newInstance(String headerName) {
        return new HttpClientMissingHeaderException(headerName);
    }

    public static HttpClientMissingHeaderException restore(Store store,
                                                           RestoreOptions options) throws PbRestorationException {

        Arguments.checkNotNull(store, "store");
        Arguments.checkNotNull(options, "options");

        return new HttpClientMissingHeaderException(restoreMessageImpl(store, options), restoreCauseImpl(store,
                options), restoreStackTraceImpl(store, options), restoreHeaderNameImpl(store, options));
    }

    /**
     * Absence is an error, so a restored instance always has a non-null header name, which
     * hashCodeImpl and equalsImpl rely on.
     */
    private static String restoreHeaderNameImpl(Store store, RestoreOptions options) throws PbRestorationException {
        // Uses the same address storeImpl writes; both sides must change together or older stores
        // stop restoring.
        Optional<String> headerName = store.getValue(Values.HEADER_NAME.getAddress());
        if (headerName.isPresent() == false) {
            throw PbRestorationException.newMissingAddressInstance(Values.HEADER_NAME.getAddress());
        }
        return headerName.get();
    }

    /**
     * Registered by Friend.startup so UnexpectedException can restore this subclass by class.
     */
    public static final RestoreThrowableFactory<HttpClientMissingHeaderException> RESTORE_FACTORY =
            (store, options) -> HttpClientMissingHeaderException.restore(store, options);

    public interface Friend {

        /**
         * Call before restoring stored instances; shutdown undoes the registration.
         */
        static void startup() {
            UnexpectedException.registerRestoreFactory(HttpClientMissingHeaderException.class,
                    HttpClientMissingHeaderException.RESTORE_FACTORY);
        }

        static void shutdown() {
            UnexpectedException.deregisterRestoreFactory(HttpClientMissingHeaderException.class);
        }
    }

    private final String headerName;

    protected HttpClientMissingHeaderException(String headerName) {
        // The null check runs inside the super call, so a null name fails before the message is
        // formatted.
        super(Strings.format("The HTTP header is missing. HTTP header: %s",
                Arguments.checkNotNull(headerName, "headerName")));
        this.headerName = headerName;
    }

    protected HttpClientMissingHeaderException(String message, Optional<UnexpectedException> cause,
                                               StackTraceElement[] stackTrace, String headerName) {
        super(message, cause, stackTrace);
        // Checked after super since a constructor must call super first; the restore path already
        // guarantees non-null.
        Arguments.checkNotNull(headerName, "headerName");
        this.headerName = headerName;
    }

    public String getHeaderName() {
        return headerName;
    }

    @Override
    protected void storeImpl(Store.Builder storeBuilder, StoreOptions options) {
        super.storeImpl(storeBuilder, options);
        storeBuilder.setValue(Values.HEADER_NAME.getAddress(), this.headerName);
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Safe to dereference because both constructors reject null names.
        result = prime * result + this.headerName.hashCode();
        return result;
    }

    protected boolean equalsImpl(HttpClientMissingHeaderException other) {
        if (super.equalsImpl(other) == false) {
            return false;
        }

        // Comparison is case-sensitive, so names differing only in case are not equal.
        if (this.headerName.equals(other.headerName) == false) {
            return false;
        }

        return true;
    }

    private enum Values implements StoreField {
        HEADER_NAME("headerName");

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
