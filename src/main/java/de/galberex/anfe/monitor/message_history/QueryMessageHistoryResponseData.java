/*
 * Holds one message-history query response: a total count, a count and an optional message
 * payload. Its Builder fills it from a stored form, from response data plus a result format, or
 * from an existing instance. Instances keep fixed fields apart from a lazily cached hash, and the
 * Builder's hashCode, equals and toString build an instance and delegate to it. store() writes
 * both counts as ints and the payload as a nested store; restore reads them back and keeps
 * defaults for anything missing or unreadable.
 */
package de.galberex.anfe.monitor.message_history;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorQueryMessageHistoryResponseData;

public final class QueryMessageHistoryResponseData {

    /**
     * Built from a fresh Builder, so both counts are zero and there are no messages.
     */
    private static final QueryMessageHistoryResponseData DEFAULT_INSTANCE = new QueryMessageHistoryResponseData(Builder.newInstance());

    public static QueryMessageHistoryResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static QueryMessageHistoryResponseData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The payload format is supplied separately from the response data, because it decides how the
     * message buffer is decoded.
     */
    @GwtIncompatible
    public static QueryMessageHistoryResponseData fromXzwo(AnmMonitorMessageHistoryResultFormat format,
                                                           AnynodeMonitorQueryMessageHistoryResponseData data)
        throws PbException {
        return Builder.fromXzwo(format, data).build();
    }

    private enum Values implements PbStoreField {
        TOTAL_COUNT("totalCount"),
        COUNT("count"),;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        MESSAGES("messages"),;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }


    /**
     * Both counts default to zero in the Builder; store() writes them through intValue().
     */
    private final PbIntUnsigned totalCount;
    private final PbIntUnsigned count;
    /**
     * Empty when there was no payload or when its stored form could not be restored.
     */
    private final PbOptional<MessageHistoryContent> messages;

    /**
     * Cache for hashCode; zero means not yet computed.
     */
    private int hash;

    private QueryMessageHistoryResponseData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        totalCount = builder.totalCount;
        count = builder.count;
        messages = builder.messages;
    }

    public PbIntUnsigned getTotalCount() {
        return totalCount;
    }

    public PbIntUnsigned getCount() {
        return count;
    }

    public PbOptional<MessageHistoryContent> getMessages() {
        return messages;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueInt(Values.TOTAL_COUNT.getAddress(), totalCount.intValue());
        storeBuilder.setValueInt(Values.COUNT.getAddress(), count.intValue());

        // The messages sub-store is left out when there is no payload, and restore then leaves
        // messages empty.
        if (messages.isPresent()) {
            storeBuilder.setStore(Stores.MESSAGES.getAddress(), messages.get().store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The first call computes and caches the hash. Because zero marks an empty cache, a hash that
     * happens to compute to zero is recomputed on every call.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + totalCount.hashCode();
            result = prime * result + count.hashCode();
            result = prime * result + messages.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof QueryMessageHistoryResponseData))
            return false;
        QueryMessageHistoryResponseData other = (QueryMessageHistoryResponseData) obj;
        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal.
        // If either hash is still zero, the fields are compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!totalCount.equals(other.totalCount))
            return false;
        if (!count.equals(other.count))
            return false;
        if (!messages.equals(other.messages))
            return false;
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

        /**
         * Sets count, total count and payload from the response data. The payload goes through
         * MessageHistoryContent.fromBuffer, so decode errors reach the caller instead of being
         * absorbed as in restore.
         */
        @GwtIncompatible
        public static Builder fromXzwo(AnmMonitorMessageHistoryResultFormat format,
                                       AnynodeMonitorQueryMessageHistoryResponseData data) throws PbException {
            PbArguments.checkNotNull(data, "data");
            Builder builder = newInstance();
            builder
                .setCount(data.getCount())
                .setTotalCount(data.getTotalCount())
                .setMessages(MessageHistoryContent.fromBuffer(format, data.getMessages()));
            return builder;
        }

        public static Builder copyOf(QueryMessageHistoryResponseData source) {
            return new Builder(source);
        }

        /**
         * Each field is optional in the store: a count for which fromInt yields no value keeps its
         * default of zero, and a messages sub-store that fails to restore leaves messages empty
         * instead of failing the whole restore. For example, a store with only count 5 restores as
         * totalCount 0, count 5 and no messages.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<PbIntUnsigned> totalCount = PbIntUnsigned.fromInt(store.getValueInt(Values.TOTAL_COUNT.getAddress()));
            if (totalCount.isPresent()) {
                builder.setTotalCount(totalCount.get());
            }
            PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            if (count.isPresent()) {
                builder.setCount(count.get());
            }
            PbOptional<PbStore> messagesStore = store.getStore(Stores.MESSAGES.getAddress());
            if (messagesStore.isPresent()) {
                try {
                    builder.setMessages(MessageHistoryContent.restore(messagesStore.get()));
                } catch (PbRestorationException e) {
                    // PbRestorationErrors are absorbed.
                }
            }
            return builder;
        }

        /**
         * Defaults shared by newInstance, the default instance and restore when a field is
         * missing.
         */
        private PbIntUnsigned totalCount = PbIntUnsigned.valueOf(0);
        private PbIntUnsigned count = PbIntUnsigned.valueOf(0);
        private PbOptional<MessageHistoryContent> messages = PbOptional.<MessageHistoryContent>empty();

        private Builder() {
        }

        /**
         * Takes over the source's field references as they are.
         */
        private Builder(QueryMessageHistoryResponseData source) {
            PbArguments.checkNotNull(source, "source");
            totalCount = source.totalCount;
            count = source.count;
            messages = source.messages;
        }

        public PbIntUnsigned getTotalCount() {
            return totalCount;
        }

        public Builder setTotalCount(PbIntUnsigned totalCount) {
            PbArguments.checkNotNull(totalCount, "totalCount");
            this.totalCount = totalCount;
            return this;
        }

        public PbIntUnsigned getCount() {
            return count;
        }

        public Builder setCount(PbIntUnsigned count) {
            PbArguments.checkNotNull(this.count, "this.count");
            this.count = count;
            return this;
        }

        public PbOptional<MessageHistoryContent> getMessages() {
            return messages;
        }

        public Builder setMessages(PbOptional<MessageHistoryContent> messages) {
            PbArguments.checkNotNull(this.messages, "this.messages");
            this.messages = messages;
            return this;
        }

        /**
         * Wraps the given content as a present payload; the optional overload can set an empty
         * one.
         */
        public Builder setMessages(MessageHistoryContent messages) {
            return setMessages(PbOptional.of(messages));
        }

        /**
         * The instance copies the field references at construction, so later setter calls on this
         * Builder do not change instances already built.
         */
        public QueryMessageHistoryResponseData build() {
            return new QueryMessageHistoryResponseData(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Delegating to build() makes a Builder's hash and equality follow its current field
         * values, so they change as setters are called.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

}
