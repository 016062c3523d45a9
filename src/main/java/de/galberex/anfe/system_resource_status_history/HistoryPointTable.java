/*
 * Holds an immutable, DateTime-sorted set of history points and converts it to and from a PbStore.
 * store() writes each point as a double value keyed by its timestamp in decimal. restore()
 * reverses that through the Builder, which skips entries it cannot read. An empty result built
 * through the Builder is always the shared EMPTY_INSTANCE rather than a new object, because
 * copyToTableImpl checks for emptiness before building.
 */
package de.galberex.anfe.system_resource_status_history;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class HistoryPointTable extends
        PbBaseTreeTable<DateTime, HistoryPoint, HistoryPointTable.Builder, HistoryPointTable> {

    /**
     * Shared empty table, returned for empty input so callers get one instance instead of fresh
     * empty maps.
     */
    private static final HistoryPointTable EMPTY_INSTANCE = new HistoryPointTable(
            ImmutableSortedMap.<DateTime, HistoryPoint> of());

    public static HistoryPointTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty collection short-circuits to the shared empty instance; otherwise the points pass
     * through the Builder, which keys each one by its DateTime via extractKey.
     */
    public HistoryPointTable copyOf(final Collection<HistoryPoint> collection) {
        PbArguments.checkNotNull(collection, "collection");
        return collection.isEmpty() ? getEmptyInstance() : Builder.copyOf(collection).build();
    }

    public static HistoryPointTable restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private HistoryPointTable(final ImmutableSortedMap<DateTime, HistoryPoint> table) {
        super(table);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Iterates the sorted map in ascending DateTime key order, so store entries are written in
        // that order.
        for (final HistoryPoint chartPoint : table.values()) {
            // A point with timestamp 1500 and value 0.25 becomes the entry "1500" -> 0.25; restore
            // parses that key back with Long.parseLong.
            storeBuilder.setValueDouble(Long.toString(chartPoint.getDateTime().getTimestamp()),
                    chartPoint.getValue());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected HistoryPointTable copyOfImpl(final ImmutableSortedMap<DateTime, HistoryPoint> table) {
        return new HistoryPointTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<DateTime, HistoryPoint> table) {
        return new Builder(table);
    }

    public static final class Builder
            extends
            PbBaseTreeTable.Builder<DateTime, HistoryPoint, HistoryPointTable, HistoryPointTable.Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<HistoryPoint> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final HistoryPointTable source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (final PbStore.Entry entry : store.entries()) {
                final PbOptional<Double> value = entry.getValueAsDouble();
                // Entries whose value cannot be read as a double are dropped silently rather than
                // failing the whole restore.
                if (!value.isPresent()) {
                    continue;
                }
                final DateTime dateTime;
                try {
                    // The address must be a decimal long, as store() writes it; a key like "abc"
                    // throws NumberFormatException and that entry is skipped.
                    dateTime = DateTime.newInstance(Long.parseLong(entry.getAddress().toString()));
                } catch (final NumberFormatException e) {
                    continue;
                }
                builder.add(HistoryPoint.newInstance(dateTime, value.get()));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final Collection<HistoryPoint> collection) {
            super(collection);
        }

        private Builder(final HistoryPointTable source) {
            super(source);
        }

        private Builder(final ImmutableSortedMap<DateTime, HistoryPoint> source) {
            super(source);
        }

        @Override
        protected DateTime extractKey(final HistoryPoint value) {
            // extractKey supplies the sort key, so a null point is rejected here before it reaches
            // the map.
            PbArguments.checkNotNull(value, "value");
            return value.getDateTime();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<DateTime, HistoryPoint> table) {
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected HistoryPointTable copyToTableImpl(final TreeMap<DateTime, HistoryPoint> table) {
            PbArguments.checkNotNull(table, "table");
            // Empty builders yield the shared instance; otherwise the TreeMap is copied, so later
            // builder changes cannot reach the built table.
            return table.isEmpty() ? getEmptyInstance() : new HistoryPointTable(
                    ImmutableSortedMap.copyOfSorted(table));
        }

    }

}
