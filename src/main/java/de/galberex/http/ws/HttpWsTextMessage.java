/*
 * Text variant of HttpWsMessage, holding a single non-null string. The type-test and conversion
 * methods answer statically for this class: isText and asText report the text case, while both
 * binary conversions throw. Persistence, hashing and equality chain through the protected
 * storeImpl, hashCodeImpl and equalsImpl hooks. Each hook calls the superclass first and then adds
 * the message, so the superclass's contribution comes before the text.
 */
package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

import java.util.NoSuchElementException;

public final class HttpWsTextMessage extends HttpWsMessage {
    /**
     * Returned by getType; changing the string changes the tag that every instance reports.
     */
    public static final String TYPE = "textMesssage";

    public static HttpWsTextMessage newInstance(final String message) {
        PbArguments.checkNotNull(message, "message");
        return new HttpWsTextMessage(message);
    }

    /**
     * A missing message address raises a PbRestorationException naming that address; a present one
     * goes through newInstance, like a freshly built message.
     */
    public static HttpWsTextMessage restore(final PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final PbOptional<String> message = store.getValue(Values.MESSAGE.getAddress());
        if (!message.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.MESSAGE.getAddress());
        }
        return newInstance(message.get());
    }

    private enum Values implements PbStoreField {
        MESSAGE("message"),;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final String message;

    private HttpWsTextMessage(final String message) {
        this.message = message;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isBinary() {
        return false;
    }

    /**
     * Throws the unchecked NoSuchElementException for callers that tested isBinary first;
     * asBinaryOrThrow offers a checked PbException instead.
     */
    @Override
    public HttpWsBinaryMessage asBinary() {
        throw new NoSuchElementException();
    }

    @Override
    public HttpWsBinaryMessage asBinaryOrThrow() throws PbException {
        throw PbException.newInstance("Expected a binary messsage but received a text messsage.");
    }

    @Override
    public boolean isText() {
        return true;
    }

    @Override
    public HttpWsTextMessage asText() {
        return this;
    }

    @Override
    public HttpWsTextMessage asTextOrThrow() throws PbException {
        return this;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, final PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);
        storeBuilder.setValue(Values.MESSAGE.getAddress(), message);
    }

    /**
     * Lazily cached hash; zero means not computed, so a computed zero is recomputed on each call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Starts the chain at 1 with prime 31; the superclass folds in its fields before the
            // message hash is added as 31 * result + message.hashCode().
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        result = (prime * result) + message.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpWsTextMessage)) {
            return false;
        }
        final HttpWsTextMessage other = (HttpWsTextMessage) obj;
        // Differing cached hashes prove inequality cheaply; otherwise the full comparison decides.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    /**
     * Reached from equals only after the instanceof check; the superclass comparison runs before
     * the text is compared with String.equals.
     */
    protected boolean equalsImpl(final HttpWsTextMessage other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (!message.equals(other.message)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the store built with the to-string options, so the printed form comes from
        // storeImpl like the persisted one.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
