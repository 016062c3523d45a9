/*
 * An immutable table of ObjectInformation records, sorted by identifier and built on
 * PbBaseTreeTable. Each record's key is taken from its getId. Both store restoration and community
 * JSON import go through the Builder and skip entries that fail conversion, so a bad entry never
 * aborts the load. store() writes the records as an array store in key order. RESTORE_FACTORY
 * exposes restore through the PbRestoreFactory interface and ignores the options it is given.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.JsonArray;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ObjectInformationTable
extends PbBaseTreeTable<
        PbIdentifier,
        ObjectInformation,
        ObjectInformationTable.Builder,
        ObjectInformationTable>
implements
        PbToStoreConvertible {

    // ********************************************************************************
    // * Restoration factory.
    // ********************************************************************************

    public static final PbRestoreFactory<ObjectInformationTable> RESTORE_FACTORY =
        (store, options) -> restore(store);

    // ********************************************************************************
    // * Predefined constants.
    // ********************************************************************************

    private static final ObjectInformationTable EMPTY_INSTANCE
        = new ObjectInformationTable(ImmutableSortedMap.of());

    // ********************************************************************************
    // * Creation.
    // ********************************************************************************

    public static ObjectInformationTable getEmptyInstance() {
        // Shared instance, also returned by the builder whenever it builds from an empty map.
        return EMPTY_INSTANCE;
    }

    public static ObjectInformationTable copyOf(final Collection<ObjectInformation> collection) {
        // Keys come from each record's getId through the builder's extractKey.
        return Builder.copyOf(collection).build();
    }

    // ********************************************************************************
    // * Restoration.
    // ********************************************************************************

    public static ObjectInformationTable restore(final PbStore store) {
        // Entries that fail to restore are dropped, so the table may hold fewer records than the
        // store has entries.
        return Builder.restore(store).build();
    }

    // ********************************************************************************
    // * Import community.
    // ********************************************************************************

    @GwtIncompatible
    public static ObjectInformationTable fromCommunityJson(final JsonArray jsonArray)
    throws PbConversionException {
        // The builder drops JSON elements that fail conversion rather than aborting the import.
        return Builder.fromCommunityJson(jsonArray).build();
    }

    // ********************************************************************************
    // * Constructors.
    // ********************************************************************************

    private ObjectInformationTable(final ImmutableSortedMap<PbIdentifier,
                                                            ObjectInformation> table) {
        super(table);
    }

    // ********************************************************************************
    // * Storage.
    // ********************************************************************************

    @Override
    public PbStore store(final PbStoreOptions options) {
        // Options must not be null. Each record is written with its own store() form.
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // The table is sorted by key, so records are appended in ascending identifier order, not
        // insertion order.
        for (final ObjectInformation record : this.table.values()) {
            storeBuilder.appendStore(record.store());
        }
        return storeBuilder.build();
    }

    // ********************************************************************************
    // * Identity based methods for Object and the table itself.
    // ********************************************************************************

    @Override
    public String toString() {
        // Uses the store options meant for string output.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // ********************************************************************************
    // * Conversion.
    // ********************************************************************************

    @Override
    protected ObjectInformationTable
    copyOfImpl(final ImmutableSortedMap<PbIdentifier, ObjectInformation> table) {
        // Wraps the map directly. ImmutableSortedMap needs no further copy.
        return new ObjectInformationTable(table);
    }

    @Override
    protected Builder
    copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, ObjectInformation> table) {
        // Creates a builder seeded with this table's entries.
        return new Builder(table);
    }

    // ********************************************************************************
    // * Sub classes.
    // ********************************************************************************

    public static final class Builder
    extends PbBaseTreeTable.Builder<
                 PbIdentifier,
                 ObjectInformation,
                 ObjectInformationTable,
                 Builder> {

        // ********************************************************************************
        // * Creation.
        // ********************************************************************************
    
        private Builder() {
            // Deny creation with empty constructor.
        }

        public static Builder newInstance() {
            return new Builder();
        }

        // ********************************************************************************
        // * Copying.
        // ********************************************************************************

        public static Builder copyOf(final Collection<ObjectInformation> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final ObjectInformationTable source) {
            return new Builder(source);
        }

        // ********************************************************************************
        // * Input and Output.
        // ********************************************************************************

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Starts from an empty builder and adds only the records that restore without error.
            final Builder builder = newInstance();
            for (final PbStore subStore : store.stores()) {
                final ObjectInformation record;
                try {
                    record = ObjectInformation.restore(subStore);
                } catch (final PbConversionException exception) {
                    // Ignore failing entries.
                    continue;
                }
                // Reached only on success, because the catch continues with the next sub-store.
                builder.add(record);
            }
            return builder;
        }

        // ********************************************************************************
        // * Import community.
        // ********************************************************************************

        @GwtIncompatible
        public static Builder fromCommunityJson(final JsonArray jsonArray) {
            PbArguments.checkNotNull(jsonArray, "jsonArray");

            final Builder builder = newInstance();

            for (int i = 0 ; i < jsonArray.size() ; i++) {
                try {
                     // A failing element is skipped, so the import always returns a builder; this
                     // differs from the SAN info list, which propagates the error.
                     builder.add(ObjectInformation.fromCommunityJson(jsonArray.getObject2(i)));
                } catch (final PbConversionException exception) {
                    // Ignore failing entries.
                }
            }

            return builder;
        }

        // ********************************************************************************
        // * Constructors.
        // ********************************************************************************

        private Builder(final Collection<ObjectInformation> collection) {
            super(collection);
        }

        private Builder(final ObjectInformationTable source) {
            super(source);
        }
        
    	/**
    	 * Used by copyToBuilderImpl to seed a builder from an existing table's map.
    	 */
    	private Builder(final ImmutableSortedMap<PbIdentifier, ObjectInformation> source) {
            super(source);
        }

        // ********************************************************************************
        // * Implementations.
        // ********************************************************************************

        @Override
        protected PbIdentifier extractKey(final ObjectInformation value) {
            PbArguments.checkNotNull(value, "value");

            // The record's own identifier becomes its table key, so records with the same id map
            // to the same key.
            return value.getId();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<PbIdentifier, ObjectInformation> table) {

            // copyOfSorted keeps the sorted map's comparator and order.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected ObjectInformationTable copyToTableImpl(
                final TreeMap<PbIdentifier, ObjectInformation> table) {
            PbArguments.checkNotNull(table, "table");

            // An empty builder builds the shared empty instance instead of a new table.
            if (table.isEmpty()) {
                return ObjectInformationTable.getEmptyInstance();
            }
            return new ObjectInformationTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
