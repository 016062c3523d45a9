/*
 * Immutable list of call-history entries on top of PbBaseArrayList, with a Builder for changes and
 * conversion to and from a PbStore. store() writes each entry under an address derived from its
 * index and the list size, and restore reads every nested store back as an entry. Entries that
 * fail to restore are skipped, so a restored list can be shorter than its store. An empty input
 * gives the one shared empty instance. The protected overrides let the base class create a list or
 * builder of this concrete type.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnmMonitorCallHistoryEntryList extends PbBaseArrayList<AnmMonitorCallHistoryEntry, AnmMonitorCallHistoryEntryList.Builder, AnmMonitorCallHistoryEntryList> {
    public static final class Builder extends PbBaseArrayList.Builder<AnmMonitorCallHistoryEntry, AnmMonitorCallHistoryEntryList, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<AnmMonitorCallHistoryEntry> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnmMonitorCallHistoryEntryList source) {
            return new Builder(source);
        }

        /**
         * Never throws for a bad entry: each nested store is restored on its own, and failures are
         * dropped, so the builder holds only entries that could be read.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Sized to the number of nested stores, which is the most entries the loop can add.
            final Builder builder = Builder.newInstance(store.stores().size());

            for (final PbStore entryStore : store.stores()) {
                try {
                    builder.add(AnmMonitorCallHistoryEntry.restore(entryStore));
                } catch (PbRestorationException ignored) {
                }
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AnmMonitorCallHistoryEntry> collection) {
            super(collection);
        }

        private Builder(final AnmMonitorCallHistoryEntryList source) {
            super(source);
        }

        @Override
        public AnmMonitorCallHistoryEntry[] toArray() {
            // Passing an array of exactly size() elements lets toArray fill it in place and return
            // it typed as entries.
            return this.list.toArray(new AnmMonitorCallHistoryEntry[this.size()]);
        }

        @Override
        protected Builder copyOfImpl(final List<AnmMonitorCallHistoryEntry> list) {
            return Builder.copyOf(list);
        }

        @Override
        protected AnmMonitorCallHistoryEntryList copyToListImpl(final ArrayList<AnmMonitorCallHistoryEntry> list) {
            return AnmMonitorCallHistoryEntryList.copyOf(list);
        }
    }

    /**
     * Shared by copyOf for every empty input, so empty lists from that path are the same object.
     */
    private static final AnmMonitorCallHistoryEntryList EMPTY_INSTANCE = new AnmMonitorCallHistoryEntryList(ImmutableList.of());

    public static AnmMonitorCallHistoryEntryList getEmptyInstance() {
        return AnmMonitorCallHistoryEntryList.EMPTY_INSTANCE;
    }

    /**
     * Empty input returns the shared empty instance; anything else is copied into an
     * ImmutableList, so later changes to the given list do not reach the result.
     */
    public static AnmMonitorCallHistoryEntryList copyOf(final List<AnmMonitorCallHistoryEntry> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty())
            return AnmMonitorCallHistoryEntryList.getEmptyInstance();

        return new AnmMonitorCallHistoryEntryList(ImmutableList.copyOf(collection));
    }

    public static AnmMonitorCallHistoryEntryList restore(final PbStore store) {
        return AnmMonitorCallHistoryEntryList.Builder.restore(store).build();
    }

    private AnmMonitorCallHistoryEntryList(final ImmutableList<AnmMonitorCallHistoryEntry> list) {
        super(list);
    }

    /**
     * Example with three entries: they are stored at fromIndex(0, 3), fromIndex(1, 3) and
     * fromIndex(2, 3), in list order.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final AnmMonitorCallHistoryEntry entry : this.list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), entry.store());
        }

        return storeBuilder.build();
    }

    @Override
    public AnmMonitorCallHistoryEntry[] toArray() {
        return this.list.toArray(new AnmMonitorCallHistoryEntry[this.size()]);
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    @Override
    protected AnmMonitorCallHistoryEntryList copyOfImpl(final List<AnmMonitorCallHistoryEntry> list) {
        return new AnmMonitorCallHistoryEntryList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<AnmMonitorCallHistoryEntry> list) {
        return new Builder(list);
    }
}
