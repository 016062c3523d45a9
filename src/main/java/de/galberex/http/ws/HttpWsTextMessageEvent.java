/*
 * Event carrying the text of one message, as a subclass of HttpWsEvent. It holds a non-null string
 * and reports its own type tag. It persists, hashes and compares through the storeImpl,
 * hashCodeImpl and equalsImpl hooks, which run the superclass step first and then add the message
 * under the address in Values. restore rebuilds an event from a store and rejects a store without
 * that address.
 */
package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class HttpWsTextMessageEvent extends HttpWsEvent {
    /**
     * Differs from HttpWsTextMessage.TYPE, so getType tells an event apart from a message.
     */
    public static final String TYPE = "textMessageEvent";

    public static HttpWsTextMessageEvent newInstance(final String message) {
        PbArguments.checkNotNull(message, "message");
        return new HttpWsTextMessageEvent(message);
    }

    /**
     * Example: a store holding message "hi" yields an event whose getMessage is "hi", while a
     * store without that address throws a missing-address exception.
     */
    public static HttpWsTextMessageEvent restore(final PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final PbOptional<String> message = store.getValue(Values.MESSAGE.getAddress());
        if (!message.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.MESSAGE.getAddress());
        }
        return newInstance(message.get());
    }

    private enum Values implements PbStoreField {
        /**
         * The persisted key, the same string HttpWsTextMessage uses for its text.
         */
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

    private HttpWsTextMessageEvent(final String message) {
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
     * Cached hash, with zero meaning not computed.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Folds the text in after the superclass part, as 31 * result + message.hashCode().
        result = (prime * result) + message.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpWsTextMessageEvent)) {
            return false;
        }
        final HttpWsTextMessageEvent other = (HttpWsTextMessageEvent) obj;
        // A mismatch between two cached hashes ends the comparison early; matching or uncached
        // hashes fall through to equalsImpl.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    /**
     * Compares superclass state first, then the text with String.equals, so equal events need text
     * that matches character for character.
     */
    protected boolean equalsImpl(final HttpWsTextMessageEvent other) {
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
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
