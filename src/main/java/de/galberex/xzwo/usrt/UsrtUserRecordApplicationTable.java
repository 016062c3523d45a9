/*
 * Holds an immutable map from application name to application record, and converts it to a
 * PbStore, back from one, and to JSON. store() writes each record as a sub-store whose address is
 * the record's name string. Builder.restore walks the store's entries, parses each address back
 * into a name with fromString, and adds the rebuilt record. Keys are never given apart from
 * records: extractKey takes each key from the record's own name, so a key and its record's name
 * always agree. The overridden copy hooks turn a map into this concrete table or builder type.
 */
package de.galberex.xzwo.usrt;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonObject;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Immutable table of application records keyed by their names, sorted by name.
 */
public final class UsrtUserRecordApplicationTable extends PbBaseTreeTable<UsrtUserRecordApplicationName, UsrtUserRecordApplication, UsrtUserRecordApplicationTable.Builder, UsrtUserRecordApplicationTable> {

    //
    // static
    //

    private static final UsrtUserRecordApplicationTable EMPTY_INSTANCE = new UsrtUserRecordApplicationTable(ImmutableSortedMap
            .<UsrtUserRecordApplicationName, UsrtUserRecordApplication> of());

    /**
     * Returns one shared object, and copyToTableImpl hands out this same object for every empty
     * result.
     */
    public static UsrtUserRecordApplicationTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An instance method that ignores this; it builds a new table from the collection.
     */
    public UsrtUserRecordApplicationTable copyOf(Collection<UsrtUserRecordApplication> collection) {
        return Builder.copyOf(collection).build();
    }

    public static UsrtUserRecordApplicationTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    //
    // private
    //

    private UsrtUserRecordApplicationTable(ImmutableSortedMap<UsrtUserRecordApplicationName, UsrtUserRecordApplication> table) {
        super(table);
    }

    //
    // public
    //

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Each record is stored under its name, and restore reads the name back from that address.
        for (UsrtUserRecordApplication record : table.values()) {
            // The address is the name's string form, which restore parses back with fromString. A
            // name whose string does not parse back would be skipped on restore.
            storeBuilder.setStore(record.getName().toString(), record.store());
        }
        return storeBuilder.build();
    }

    public JsonObject toJsonObject() {
        final JsonObject.Builder object = JsonObject.Builder.newInstance();
        // Keys are the names because the per-record JSON does not contain the name.
        for (UsrtUserRecordApplication record : table.values()) {
            object.putObject(record.getName().toString(), record.toJsonObject());
        }
        return object.build();
    }

    @Override
    public String toString() {
        // Prints the store form, so two tables print alike exactly when their stores match.
        return store().toString();
    }

    //
    // protected
    //

    @Override
    protected UsrtUserRecordApplicationTable copyOfImpl(ImmutableSortedMap<UsrtUserRecordApplicationName, UsrtUserRecordApplication> table) {
        // Wraps the given immutable map directly, without building a fresh copy here.
        return new UsrtUserRecordApplicationTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<UsrtUserRecordApplicationName, UsrtUserRecordApplication> table) {
        return new Builder(table);
    }

    //
    // inner classes
    //

    public final static class Builder extends PbBaseTreeTable.Builder<UsrtUserRecordApplicationName, UsrtUserRecordApplication, UsrtUserRecordApplicationTable, Builder> {

        //
        // static
        //

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<UsrtUserRecordApplication> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(UsrtUserRecordApplicationTable source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            // Rejects a null store before any entry is read.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Entries that are plain values, or whose address is not a valid name, are skipped
            // without error.
            for (PbStore.Entry entry : store.entries()) {
                // An empty optional here means the entry holds a plain value rather than a nested
                // store.
                final PbOptional<PbStore> record = entry.getOptionalStore();
                if (record.isPresent() == false) {
                    continue;
                }
                // Parsing reports an invalid name through an empty optional rather than an
                // exception, so one bad address cannot abort the whole restore.
                final PbOptional<UsrtUserRecordApplicationName> name = UsrtUserRecordApplicationName.fromString(entry.getAddress().toString());
                if (name.isPresent() == false) {
                    continue;
                }
                // The record store does not carry its own name, so the name parsed from the
                // address is paired with it here.
                builder.add(UsrtUserRecordApplication.restore(name.get(), record.get()));
            }

            return builder;
        }

        //
        // private
        //

        private Builder() {
        }

        private Builder(Collection<UsrtUserRecordApplication> collection) {
            super(collection);
        }

        private Builder(UsrtUserRecordApplicationTable source) {
            super(source);
        }

        private Builder(ImmutableSortedMap<UsrtUserRecordApplicationName, UsrtUserRecordApplication> source) {
            super(source);
        }

        //
        // protected
        //

        @Override
        protected UsrtUserRecordApplicationName extractKey(UsrtUserRecordApplication value) {
            PbArguments.checkNotNull(value, "value");
            // The key always comes from the record itself, so a record cannot be filed under a
            // name other than its own.
            return value.getName();
        }

        @Override
        protected Builder copyOfImpl(SortedMap<UsrtUserRecordApplicationName, UsrtUserRecordApplication> table) {
            // Copies the sorted map into an immutable snapshot in the same order, so later changes
            // to the argument do not reach the new builder.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected UsrtUserRecordApplicationTable copyToTableImpl(TreeMap<UsrtUserRecordApplicationName, UsrtUserRecordApplication> table) {
            PbArguments.checkNotNull(table, "table");
            // An empty result maps to the shared empty instance.
            if (table.isEmpty()) {
                return UsrtUserRecordApplicationTable.getEmptyInstance();
            }
            // copyOfSorted snapshots the TreeMap with its ordering, so setter calls on the builder
            // after build() leave the returned table unchanged.
            return new UsrtUserRecordApplicationTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
