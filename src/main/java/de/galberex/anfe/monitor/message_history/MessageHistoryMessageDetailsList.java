/*
 * Immutable list of message-detail entries backed by a Guava ImmutableList, with a mutable Builder
 * for assembling it. The stored form is an array store with one sub-store per entry in list order.
 * restore reads it back through the Builder, which skips entries that cannot be restored. Empty
 * lists produced by copyOf or by building resolve to one shared empty instance.
 */
package de.galberex.anfe.monitor.message_history;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MessageHistoryMessageDetailsList
    extends PbBaseArrayList<MessageHistoryMessageDetails, MessageHistoryMessageDetailsList.Builder, MessageHistoryMessageDetailsList> {

    /**
     * Returned by copyOf for every empty input, so empty lists share one object.
     */
    private static final MessageHistoryMessageDetailsList EMPTY_INSTANCE = new MessageHistoryMessageDetailsList(ImmutableList.<MessageHistoryMessageDetails>of());

    public static MessageHistoryMessageDetailsList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Non-empty input is copied into an ImmutableList, so later changes to the caller's list do
     * not reach this instance; Guava's copyOf throws on a null element.
     */
    public static MessageHistoryMessageDetailsList copyOf(List<MessageHistoryMessageDetails> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new MessageHistoryMessageDetailsList(ImmutableList.copyOf(collection));
        }
    }

    /**
     * Entries that fail to restore are dropped by the Builder, so the result can be shorter than
     * the store's array length.
     */
    public static MessageHistoryMessageDetailsList restore(final PbStore store) {
        return MessageHistoryMessageDetailsList.Builder.restore(store).build();
    }

    private MessageHistoryMessageDetailsList(ImmutableList<MessageHistoryMessageDetails> list) {
        super(list);
    }

    /**
     * Each entry's own store is appended in list order, producing the array layout that
     * Builder.restore walks through stores().
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (MessageHistoryMessageDetails entry : list) {
            storeBuilder.appendStore(entry.store());
        }
        return storeBuilder.build();
    }

    @Override
    public MessageHistoryMessageDetails[] toArray() {
        return list.toArray(new MessageHistoryMessageDetails[size()]);
    }

    /**
     * Renders through store(), so each call builds the full stored form.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Unlike the static copyOf, this wraps even an empty list in a new instance instead of
     * returning the shared empty one.
     */
    @Override
    protected MessageHistoryMessageDetailsList copyOfImpl(List<MessageHistoryMessageDetails> list) {
        return new MessageHistoryMessageDetailsList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<MessageHistoryMessageDetails> list) {
        return new Builder(list);
    }


    public static final class Builder
        extends PbBaseArrayList.Builder<MessageHistoryMessageDetails, MessageHistoryMessageDetailsList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<MessageHistoryMessageDetails> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(MessageHistoryMessageDetailsList source) {
            return new Builder(source);
        }

        /**
         * Pre-sizes the builder to the store's length. A PbRestorationException is caught per
         * entry, so only that entry is skipped and the rest are still restored; for example, a
         * three-entry store whose second entry fails yields a builder holding the first and third.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance(store.length());
            for (PbStore entryStore : store.stores()) {
                try {
                    builder.add(MessageHistoryMessageDetails.restore(entryStore));
                } catch (PbRestorationException e) {
                    // PbRestorationErrors are absorbed.
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<MessageHistoryMessageDetails> collection) {
            super(collection);
        }

        private Builder(MessageHistoryMessageDetailsList source) {
            super(source);
        }

        @Override
        public MessageHistoryMessageDetails[] toArray() {
            return list.toArray(new MessageHistoryMessageDetails[size()]);
        }

        @Override
        protected Builder copyOfImpl(List<MessageHistoryMessageDetails> list) {
            return copyOf(list);
        }

        @Override
        protected MessageHistoryMessageDetailsList copyToListImpl(ArrayList<MessageHistoryMessageDetails> list) {
            return MessageHistoryMessageDetailsList.copyOf(list);
        }
    }

}
