/*
 * Reports that a named HTTP header was absent and lets the exception round-trip through a PbStore.
 * The header name is stored under the "headerName" address after the base fields. restore rebuilds
 * message, cause, stack trace and name through the protected four-argument constructor.
 * Friend.startup and shutdown add and remove RESTORE_FACTORY in PbException's registry.
 * hashCodeImpl and equalsImpl fold in the name, which neither constructor allows to be null.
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
 * Thrown if a requested HTTP header is missing.
 */
public class HttpClientMissingHeaderException extends PbException {

    public static HttpClientMissingHeaderException newInstance(String headerName) {
        return new HttpClientMissingHeaderException(headerName);
    }

    /**
     * Store and options are null-checked first. Java evaluates the helper calls left to right, so
     * an error in the message, cause or stack trace helper is thrown before the header name is
     * read.
     */
    public static HttpClientMissingHeaderException restore(PbStore store,
                                                           PbRestoreOptions options) throws PbRestorationException {

        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new HttpClientMissingHeaderException(restoreMessageImpl(store, options), restoreCauseImpl(store,
                options), restoreStackTraceImpl(store, options), restoreHeaderNameImpl(store, options));
    }

    /**
     * The name is read as a string value; if the address holds nothing, a missing-address
     * PbRestorationException is thrown rather than returning null.
     */
    private static String restoreHeaderNameImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbOptional<String> headerName = store.getValue(Values.HEADER_NAME.getAddress());
        if (headerName.isPresent() == false) {
            throw PbRestorationException.newMissingAddressInstance(Values.HEADER_NAME.getAddress());
        }
        return headerName.get();
    }

    public static final PbRestoreThrowableFactory<HttpClientMissingHeaderException> RESTORE_FACTORY =
            (store, options) -> HttpClientMissingHeaderException.restore(store, options);

    public interface Friend {

        /**
         * Registers RESTORE_FACTORY keyed by this class; shutdown removes the entry by class
         * alone.
         */
        static void startup() {
            PbException.registerRestoreFactory(HttpClientMissingHeaderException.class,
                    HttpClientMissingHeaderException.RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(HttpClientMissingHeaderException.class);
        }
    }

    private final String headerName;

    /**
     * The null check runs inside the super argument, so a null name fails before the message is
     * formatted or the field is set. For "Accept", the message is "The HTTP header is missing.
     * HTTP header: Accept".
     */
    protected HttpClientMissingHeaderException(String headerName) {
        super(PbStrings.format("The HTTP header is missing. HTTP header: %s",
                PbArguments.checkNotNull(headerName, "headerName")));
        this.headerName = headerName;
    }

    /**
     * Restoration constructor: the name is checked after super, so hashCodeImpl and equalsImpl can
     * dereference it without a guard.
     */
    protected HttpClientMissingHeaderException(String message, PbOptional<PbException> cause,
                                               StackTraceElement[] stackTrace, String headerName) {
        super(message, cause, stackTrace);
        PbArguments.checkNotNull(headerName, "headerName");
        this.headerName = headerName;
    }

    public String getHeaderName() {
        return headerName;
    }

    /**
     * The base fields are written first; restoreHeaderNameImpl reads from the same address.
     */
    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);
        storeBuilder.setValue(Values.HEADER_NAME.getAddress(), this.headerName);
    }

    /**
     * String.hashCode is case-sensitive, which keeps it consistent with the exact comparison in
     * equalsImpl.
     */
    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        result = prime * result + this.headerName.hashCode();
        return result;
    }

    /**
     * Names compare exactly, so "Content-Type" and "content-type" give two unequal exceptions.
     */
    protected boolean equalsImpl(HttpClientMissingHeaderException other) {
        if (super.equalsImpl(other) == false) {
            return false;
        }

        if (this.headerName.equals(other.headerName) == false) {
            return false;
        }

        return true;
    }

    private enum Values implements PbStoreField {
        HEADER_NAME("headerName");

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
