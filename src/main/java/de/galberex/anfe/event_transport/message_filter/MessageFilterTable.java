/*
 * Holds the filter settings of all event-log messages as an immutable table of MessageFilter
 * values keyed by event ID, built on PbBaseTreeTable with a sorted map. Tables come from the
 * Builder: by deriving one filter per message from an event message table and a filter list, by
 * copying, or by restoring a PbStore written by store(). toEvMessageFilterList() turns the
 * selected filters back into a filter list, so the two forms can be converted in both directions.
 */
package de.galberex.anfe.event_transport.message_filter;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventMessage;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventMessageTable;
import de.galberex.xzwo.ev.EvMessageFilterList;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An instance of this class represents the filter configuration for the messages of the event log.
 */
public final class MessageFilterTable extends PbBaseTreeTable<Integer, MessageFilter, MessageFilterTable.Builder, MessageFilterTable> {

    public static final class Builder extends PbBaseTreeTable.Builder<Integer, MessageFilter, MessageFilterTable, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<MessageFilter> collection) {
            return new Builder(collection);
        }

        /**
         * Adds one filter per message in the table, selected only when includeEventIdentifier has
         * a filter with that message's event ID. Filters in the list whose ID matches no message
         * are not carried over.
         */
        public static Builder fromEvMessageFilterList(EvMessageFilterList includeEventIdentifier, AnmMonitorEventMessageTable eventMessageTable) {
            Builder builder = newInstance();
            for (AnmMonitorEventMessage eventMessage : eventMessageTable) {
                builder.add(MessageFilter.fromEventMessage(eventMessage, includeEventIdentifier));
            }
            return builder;
        }

        public static Builder copyOf(final MessageFilterTable source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // Each nested store is restored on its own; a record that fails, such as one without
            // an event ID, is dropped and the rest are still read. The table can therefore hold
            // fewer entries than the store.
            for (PbStore recordStore : store.stores()) {
                try {
                    MessageFilter record = MessageFilter.restore(recordStore);
                    builder.add(record);
                } catch (PbRestorationException x) {
                    // invalid record, ignore
                }
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<MessageFilter> collection) {
            super(collection);
        }

        private Builder(final MessageFilterTable source) {
            super(source);
        }

        private Builder(ImmutableSortedMap<Integer, MessageFilter> source) {
            super(source);
        }

        /**
         * The event ID is the table key, so the table holds at most one filter per event ID.
         */
        @Override
        protected Integer extractKey(MessageFilter value) {
            checkNotNull(value, "value");
            return value.getEventId();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<Integer, MessageFilter> table) {
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected MessageFilterTable copyToTableImpl(final TreeMap<Integer, MessageFilter> table) {
            checkNotNull(table, "table");

            // An empty map always yields the shared EMPTY_INSTANCE instead of a new table.
            if (table.isEmpty()) {
                return MessageFilterTable.getEmptyInstance();
            }

            return new MessageFilterTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }

    private static final MessageFilterTable EMPTY_INSTANCE = new MessageFilterTable(ImmutableSortedMap.of());

    public static MessageFilterTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static MessageFilterTable copyOf(final Collection<MessageFilter> collection) {
        return Builder.copyOf(collection).build();
    }

    public static MessageFilterTable fromEvMessageFilterList(EvMessageFilterList includeEventIdentifier, AnmMonitorEventMessageTable eventMessageTable) {
        return Builder.fromEvMessageFilterList(includeEventIdentifier, eventMessageTable).build();
    }

    public static MessageFilterTable restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private MessageFilterTable(ImmutableSortedMap<Integer, MessageFilter> table) {
        super(table);
    }

    /**
     * Records are written under index addresses counting up from 0 in the sorted map's key order,
     * i.e. ascending event ID; restore() reads them back through store.stores().
     */
    public PbStore store() {
        PbStore.Builder builder = PbStore.Builder.newInstance();
        int index = 0;
        for (MessageFilter record : this.table.values()) {
            builder.setStore(PbStoreAddress.fromIndex(index++, this.table.size()), record.store());
        }
        return builder.build();
    }

    /**
     * Unselected filters are left out, so converting back keeps only the event IDs and rule sets
     * of selected entries.
     */
    public EvMessageFilterList toEvMessageFilterList() {
        EvMessageFilterList.Builder builder = EvMessageFilterList.Builder.newInstance();

        for (MessageFilter messageFilter : this) {
            if (messageFilter.isSelected()) {
                builder.add(messageFilter.toEvMessageFilter());
            }
        }

        return builder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Wraps an already immutable sorted map in this concrete table type for the base class.
     */
    @Override
    protected MessageFilterTable copyOfImpl(final ImmutableSortedMap<Integer, MessageFilter> table) {
        return new MessageFilterTable(table);
    }

    /**
     * Gives the base class a builder of this concrete type seeded with the given map.
     */
    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<Integer, MessageFilter> table) {
        return new Builder(table);
    }
}
