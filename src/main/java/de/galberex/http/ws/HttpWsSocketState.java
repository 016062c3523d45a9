/*
 * Immutable snapshot of two message counters, received and sent, for a socket. A Builder collects
 * the values and rejects negatives, and build copies them into a new instance; newBuilder goes the
 * other way. store writes both counters as longs under the addresses held by the private Values
 * enum, and restore reads them back through the Builder. Persisted form, equality, hashing and
 * toString therefore all derive from the same two fields.
 */
package de.galberex.http.ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class HttpWsSocketState {
    /**
     * Built from an untouched Builder, so both counters are zero.
     */
    private static final HttpWsSocketState DEFAULT_INSTANCE = new HttpWsSocketState(Builder.newInstance());

    public static HttpWsSocketState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent or negative stored counters are skipped and stay at zero rather than failing; see
     * Builder.restore.
     */
    public static HttpWsSocketState restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The strings here are the keys used in the persisted store, so renaming one makes older
     * stores restore that counter as zero.
     */
    private enum Values implements PbStoreField {
        MESSAGES_RECEIVED("messagesReceived"),
        MESSAGES_SENT("messagesSent"),;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final long messagesReceived;
    private final long messagesSent;

    private HttpWsSocketState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.messagesReceived = builder.messagesReceived;
        this.messagesSent = builder.messagesSent;
    }

    public long getMessagesReceived() {
        return messagesReceived;
    }

    public long getMessagesSent() {
        return messagesSent;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueLong(Values.MESSAGES_RECEIVED.getAddress(), messagesReceived);
        storeBuilder.setValueLong(Values.MESSAGES_SENT.getAddress(), messagesSent);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Caches hashCode; zero means not yet computed, so a state whose hash really is zero is
     * recomputed on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Example: both counters zero gives 31 * 1 + 0 = 31, then 31 * 31 + 0 = 961.
            result = prime * result + Long.hashCode(messagesReceived);
            result = prime * result + Long.hashCode(messagesSent);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpWsSocketState)) {
            return false;
        }
        final HttpWsSocketState other = (HttpWsSocketState) obj;
        // The objects can be declared unequal early only when both hashes are cached and differ; a
        // cached match still falls through to the field checks.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (messagesReceived != other.messagesReceived) {
            return false;
        }
        if (messagesSent != other.messagesSent) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final HttpWsSocketState source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Long> messagesReceived = store.getValueLong(Values.MESSAGES_RECEIVED.getAddress());
            // The non-negative check keeps setMessagesReceived from rejecting the value, so a
            // corrupt store yields zero instead of an exception.
            if (messagesReceived.isPresent() && (messagesReceived.get().longValue() >= 0)) {
                builder.setMessagesReceived(messagesReceived.get().longValue());
            }
            final PbOptional<Long> messagesSent = store.getValueLong(Values.MESSAGES_SENT.getAddress());
            if (messagesSent.isPresent() && (messagesSent.get().longValue() >= 0)) {
                builder.setMessagesSent(messagesSent.get().longValue());
            }
            return builder;
        }

        private long messagesReceived;
        private long messagesSent;

        private Builder() {

        }

        private Builder(final HttpWsSocketState source) {
            PbArguments.checkNotNull(source, "source");
            this.messagesReceived = source.messagesReceived;
            this.messagesSent = source.messagesSent;
        }

        public long getMessagesReceived() {
            return messagesReceived;
        }

        public void setMessagesReceived(long messagesReceived) {
            // Negative counts are rejected here, which lets the built state assume both counters
            // are non-negative.
            PbArguments.checkGreaterOrEqual(messagesReceived, "messagesReceived", 0L, "0");
            this.messagesReceived = messagesReceived;
        }

        public long getMessagesSent() {
            return messagesSent;
        }

        public void setMessagesSent(long messagesSent) {
            PbArguments.checkGreaterOrEqual(messagesSent, "messagesSent", 0L, "0");
            this.messagesSent = messagesSent;
        }

        public HttpWsSocketState build() {
            return new HttpWsSocketState(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Hashing and equality build a fresh state from the current fields on each call, so a
         * builder used as a hash key changes its hash whenever a setter is called.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
