/*
 * Holds an immutable ordered list of HistoryPointTable values and maps it to a PbStore with one
 * nested store per table. store() addresses each child by its position together with the list
 * size. restore() rebuilds the list by restoring every nested store as a table, in the order
 * store.stores() yields them. Empty inputs resolve to the shared EMPTY_INSTANCE through copyOf,
 * which the Builder's copyToListImpl also goes through.
 */
package de.galberex.anfe.system_resource_status_history;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HistoryPointTableList extends
        PbBaseArrayList<HistoryPointTable, HistoryPointTableList.Builder, HistoryPointTableList> {

    private static final HistoryPointTableList EMPTY_INSTANCE = new HistoryPointTableList(
            ImmutableList.<HistoryPointTable> of());

    public static HistoryPointTableList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static HistoryPointTableList copyOf(final Collection<HistoryPointTable> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // ImmutableList.copyOf rejects null elements and takes a snapshot, so later changes to the
        // caller's collection do not affect the list.
        return collection.isEmpty() ? getEmptyInstance() : new HistoryPointTableList(
                ImmutableList.copyOf(collection));
    }

    public static HistoryPointTableList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private HistoryPointTableList(final ImmutableList<HistoryPointTable> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The counter gives each table's position; for three tables the addresses come from
        // fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
        int index = 0;
        for (final HistoryPointTable table : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), table.store());
        }
        return storeBuilder.build();
    }

    /**
     * @return an array which is already typed to {@link HistoryPointTable}.
     * @see BaseArrayList#toArray()
     */
    @Override
    public HistoryPointTable[] toArray() {
        // Passing an array already sized to size() lets List.toArray fill it directly and return a
        // HistoryPointTable[] instead of Object[].
        return list.toArray(new HistoryPointTable[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected HistoryPointTableList copyOfImpl(final List<HistoryPointTable> list) {
        return new HistoryPointTableList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<HistoryPointTable> list) {
        return new Builder(list);
    }

    public static final class Builder
            extends
            PbBaseArrayList.Builder<HistoryPointTable, HistoryPointTableList, HistoryPointTableList.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<HistoryPointTable> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final HistoryPointTableList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Presizes the builder to the number of nested stores, each of which becomes exactly
            // one table.
            final Builder builder = newInstance(store.stores().size());
            for (final PbStore tableStore : store.stores()) {
                // Each nested store is restored on its own; unreadable entries inside it are
                // dropped by HistoryPointTable's restore rather than failing the list.
                builder.add(HistoryPointTable.restore(tableStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<HistoryPointTable> collection) {
            super(collection);
        }

        private Builder(final HistoryPointTableList source) {
            super(source);
        }

        /**
         * @return an array which is already typed to {@link HistoryPointTable}.
         * @see BaseArrayList.Builder#toArray()
         */

        @Override
        public HistoryPointTable[] toArray() {
            // Same typed-array approach as the list, applied to the builder's current mutable
            // contents.
            return list.toArray(new HistoryPointTable[size()]);
        }

        public PbStore store() {
            // Builds an immutable snapshot first, so the store reflects the builder's contents at
            // the moment of the call.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<HistoryPointTable> list) {
            return copyOf(list);
        }

        @Override
        protected HistoryPointTableList copyToListImpl(final ArrayList<HistoryPointTable> list) {
            // Routing through copyOf means an empty builder builds the shared empty instance, and
            // the ArrayList is copied rather than wrapped.
            return HistoryPointTableList.copyOf(list);
        }

    }

}
