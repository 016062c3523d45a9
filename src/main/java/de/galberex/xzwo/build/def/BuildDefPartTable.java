/*
 * Keeps BuildDefPart values in a table keyed by each part's name and sorted by that key, using the
 * generic PbBaseTreeTable machinery. It fills in that base class's hooks for extracting keys and
 * for moving between a table and its Builder. store() writes the parts in key order as an array
 * store.
 */
package de.galberex.xzwo.build.def;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.build.BuildPartName;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class BuildDefPartTable extends
        PbBaseTreeTable<BuildPartName, BuildDefPart, BuildDefPartTable.Builder, BuildDefPartTable> {
    /**
     * Shared empty table, also returned by copyToTableImpl whenever a builder's map is empty.
     */
    private static final BuildDefPartTable EMPTY_INSTANCE = new BuildDefPartTable(ImmutableSortedMap.of());
    public static BuildDefPartTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Does not use this table's contents; it builds a new table from the collection through the
     * Builder, keying each part by its name.
     */
    public BuildDefPartTable copyOf(final Collection<BuildDefPart> collection) {
        return Builder.copyOf(collection).build();
    }

    private BuildDefPartTable(
            final ImmutableSortedMap<BuildPartName, BuildDefPart> table) {
        super(table);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // Values of an ImmutableSortedMap come in key order, so parts are appended sorted by name
        // and equal tables give the same array order.
        for (final BuildDefPart config : this.table.values()) {
            storeBuilder.appendStore(config.store());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected BuildDefPartTable copyOfImpl(
            final ImmutableSortedMap<BuildPartName, BuildDefPart> table) {
        return new BuildDefPartTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(
            final ImmutableSortedMap<BuildPartName, BuildDefPart> table) {
        return new Builder(table);
    }

    public static final class Builder
            extends
            PbBaseTreeTable.Builder<BuildPartName, BuildDefPart, BuildDefPartTable, BuildDefPartTable.Builder> {
        public static BuildDefPartTable.Builder newInstance() {
            return new BuildDefPartTable.Builder();
        }
        public static BuildDefPartTable.Builder copyOf(
                final Collection<BuildDefPart> collection) {
            return new BuildDefPartTable.Builder(collection);
        }
        public static BuildDefPartTable.Builder copyOf(
                final BuildDefPartTable source) {
            return new BuildDefPartTable.Builder(source);
        }

        private Builder() {
        }
        private Builder(
                final Collection<BuildDefPart> collection) {
            super(collection);
        }
        private Builder(
                final BuildDefPartTable source) {
            super(source);
        }
        private Builder(
                final ImmutableSortedMap<BuildPartName, BuildDefPart> source) {
            super(source);
        }

        @Override
        protected BuildPartName extractKey(final BuildDefPart value) {
            PbArguments.checkNotNull(value, "value");
            return value.getName();
        }

        @Override
        protected Builder copyOfImpl(
                final SortedMap<BuildPartName, BuildDefPart> table) {
            // copyOfSorted keeps the given map's ordering while freezing it for the new builder.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected BuildDefPartTable copyToTableImpl(
                final TreeMap<BuildPartName, BuildDefPart> table) {
            PbArguments.checkNotNull(table, "table");
            // An empty map yields the shared empty instance instead of a new table object.
            if (table.isEmpty()) {
                return BuildDefPartTable.getEmptyInstance();
            }
            return new BuildDefPartTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
