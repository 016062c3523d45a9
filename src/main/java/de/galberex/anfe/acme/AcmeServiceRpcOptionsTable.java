package de.galberex.anfe.acme;

import com.google.common.collect.ImmutableSortedMap;
import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.acme.AcmeTable;
import de.galberex.acme.AcmeTableEntry;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.pb.PbIdentifier;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Immutable table of AcmeServiceRpcOptions records keyed and sorted by their PbIdentifier. A key
 * is taken from each record by Builder.extractKey, so a table holds at most one record per
 * identifier.
 */
public final class AcmeServiceRpcOptionsTable
        extends PbBaseTreeTable<
                PbIdentifier,
                AcmeServiceRpcOptions,
                AcmeServiceRpcOptionsTable.Builder,
                AcmeServiceRpcOptionsTable>
        implements Storable {

    /**
     * Shared empty table. Builder.copyToTableImpl returns this same instance whenever the built
     * map is empty, so no empty table is ever allocated twice.
     */
    private static final AcmeServiceRpcOptionsTable EMPTY_INSTANCE =
            new AcmeServiceRpcOptionsTable(ImmutableSortedMap.of());
    
    /**
     * Returns an empty instance of {@code AcmeServiceRpcOptionsTable}.<p>
     *
     * @return an empty instance of {@code AcmeServiceRpcOptionsTable}.
     * 
     * @see #copyOf(Collection)
     * @see #restore(Store, RestoreOptions)
     * @see Builder#build()
     */
    public static AcmeServiceRpcOptionsTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }
    
    /**
     * Returns new instance of {@code AcmeServiceRpcOptionsTable} from specified {@code collection}. This method is
     * equivalent to {@link Builder#copyOf(Collection) Builder.copyOf(collection).build()}.<p>
     * 
     * @param collection  The collection to copy the contents from. May be empty but not {@code null}.
     * 
     * @return new instance of {@code AcmeServiceRpcOptionsTable} from specified collection.
     * 
     * @throws NullPointerException  if {@code collection} is {@code null}.<p>
     * 
     * @see #getEmptyInstance()
     * @see #restore(Store, RestoreOptions)
     * @see Builder#copyOf(Collection)
     */
    public static AcmeServiceRpcOptionsTable copyOf(final Collection<AcmeServiceRpcOptions> collection) {
        return Builder.copyOf(collection).build();
    }
    
    /**
     * Returns new instance of {@code AcmeServiceRpcOptionsTable} from specified {@code store}. This method is
     * equivalent to {@link Builder#restore(Store, RestoreOptions) Builder.restore(store, options).build()}.<p>
     * 
     * @param store  The store to restore the state from. May be empty but not {@code null}.
     * 
     * @return new instance of {@code AcmeServiceRpcOptionsTable} from specified store.
     * 
     * @see #getEmptyInstance()
     * @see #copyOf(Collection)
     * @see Builder#restore(Store, RestoreOptions)
     */
    public static AcmeServiceRpcOptionsTable restore(final PbStore store, final PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }
    
    
    /**
     * Constructs an instance of this class from specified {@code table}.<p>
     * 
     * @param table  The underlying record table. Must not be {@code null}.
     * 
     * @throws NullPointerException  if {@code table} is {@code null}.
     */
    private AcmeServiceRpcOptionsTable(final ImmutableSortedMap<PbIdentifier, AcmeServiceRpcOptions> table) {
        super(table);
    }
    
    
    /**
     * Returns {@link Store} object to serialize data of {@code this} instance.<p>
     * 
     * @param options  The options specifying which parts of the data to store and which parts to suppress.
     * 
     * @return {@link Store} object to serialize data of {@code this} instance.
     */
    public PbStore store(final PbStoreOptions options) {
        // Records are written in the iteration order of the sorted map, which is ascending
        // PbIdentifier order. Each sub-store address is derived from the running index together
        // with the table size.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // The index runs from 0 to size-1. For a table of 3 records the addresses come from (0,3),
        // (1,3) and (2,3).
        int index = 0;
        for (AcmeServiceRpcOptions record : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store(options));
        }
        
        return storeBuilder.build();
    }

    /**
     * This method merges the records of this table into oldValues. The result holds one entry per
     * record of this table. Entries of oldValues whose identifier has no record here are not
     * carried over into the result.
     */
    @GwtIncompatible
    public AcmeTable applyTo(AcmeTable oldValues){
    	PbArguments.checkNotNull(oldValues, "oldValues");
    	AcmeTable.Builder newValueBuilder = AcmeTable.Builder.newInstance();
    	for (AcmeServiceRpcOptions newOptions : this) {
    		// When oldValues has no entry for an identifier, a fresh AcmeTableEntry built from
    		// that identifier alone is used as the base. Because of this, every record here yields
    		// an entry, whether or not a matching old entry exists.
    		newValueBuilder.add(newOptions.applyTo(oldValues.get(newOptions.getIdentifier()).orElse(AcmeTableEntry.Builder.newInstance(newOptions.getIdentifier()).build())));
    	}

    	return newValueBuilder.build();
    }
    
    /**
     * Returns a String representation of this object.
     * 
     * @return a String representation of this object.
     */
    @Override
    public String toString() {
        // The text is taken from the store output with TO_STRING_INSTANCE, so it follows whatever
        // that option includes or suppresses.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    /**
     * Returns a {@code BaseTreeTable} with the specified {@code TreeTable}.<p>
     * 
     * @param table  The underlying TreeTable.
     * 
     * @return A {@code BaseTreeTable} with the specified {@code TreeTable}.
     */
    @Override
    protected AcmeServiceRpcOptionsTable copyOfImpl(final ImmutableSortedMap<PbIdentifier, AcmeServiceRpcOptions> table) {
        return new AcmeServiceRpcOptionsTable(table);
    }

    /**
     * Returns a Builder initialized with the reference to the provided {@code table}.<p>
     * 
     * @param table  The TreeTable capsulated in this table.
     * 
     * @return a Builder initialized with the reference to the provided {@code table}.
     */
    @Override
    protected AcmeServiceRpcOptionsTable.Builder copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, AcmeServiceRpcOptions> table) {
        return new AcmeServiceRpcOptionsTable.Builder(table);
    }
    
    /**
     * Implements a builder for {@link AcmeServiceRpcOptionsTable} objects.<p>
     * 
     * @see AcmeServiceRpcOptionsTable
     */
    public final static class Builder
            extends PbBaseTreeTable.Builder<
                    PbIdentifier,
                    AcmeServiceRpcOptions,
                    AcmeServiceRpcOptionsTable,
                    AcmeServiceRpcOptionsTable.Builder> {

        /**
         * Returns a builder which is not initialized with any records.<p>
         * 
         * @return a builder which is not initialized with any records.
         *
         * @see #copyOf(Collection)
         * @see #copyOf(AcmeServiceRpcOptionsTable)
         * @see #restore(Store, RestoreOptions)
         */
        public static AcmeServiceRpcOptionsTable.Builder newInstance() {
            return new AcmeServiceRpcOptionsTable.Builder();
        }
        
        /**
         * Returns a builder which is initialized with the data of the specified {@code collection}.<p>
         * 
         * @param collection  The collection to copy the contents from. Must not be {@code null}.
         * 
         * @return a builder which is initialized with the data of the specified {@code collection}.
         *
         * @throws NullPointerException  if {@code collection} is {@code null}.
         * 
         * @see #newInstance()
         * @see #copyOf(AcmeServiceRpcOptionsTable)
         * @see #restore(Store, RestoreOptions)
         */
        public static AcmeServiceRpcOptionsTable.Builder copyOf(final Collection<AcmeServiceRpcOptions> collection) {
            return new AcmeServiceRpcOptionsTable.Builder(collection);
        }
        
        /**
         * Returns a builder which is initialized with the data of the specified {@code table}.<p>
         * 
         * @param table  The table to copy the contents from. Must not be {@code null}.
         * 
         * @return a builder which is initialized with the data of the specified {@code table}.
         *
         * @throws NullPointerException  if {@code table} is {@code null}.
         * 
         * @see #newInstance()
         * @see #copyOf(Collection)
         * @see #restore(Store, RestoreOptions)
         */
        public static AcmeServiceRpcOptionsTable.Builder copyOf(final AcmeServiceRpcOptionsTable table) {
            return new AcmeServiceRpcOptionsTable.Builder(table);
        }
        
        /**
         * Returns a builder which is initialized with the data of the specified {@code store}.<p>
         * 
         * @param store  The store to restore the contents from. Must not be {@code null}.
         * 
         * @return a builder which is initialized with the data of the specified {@code store}.
         *
         * @throws NullPointerException  if {@code store} is {@code null}.
         * 
         * @see #newInstance()
         * @see #copyOf(Collection)
         * @see #copyOf(AcmeServiceRpcOptionsTable)
         */
        public static AcmeServiceRpcOptionsTable.Builder restore(final PbStore store, final PbRestoreOptions options) {
            // Restoring is lenient. Each sub-store is restored on its own, and a record that
            // throws PbRestorationException is dropped without any signal to the caller. The
            // result may therefore hold fewer records than the store, down to none.
            PbArguments.checkNotNull(store, "store");
            
            AcmeServiceRpcOptionsTable.Builder builder = newInstance();
            
            for (PbStore subStore : store.stores()) {
                try {
                    AcmeServiceRpcOptions record = AcmeServiceRpcOptions.restore(subStore, options);
                    // Records are added in store order through builder.add. If two restored
                    // records share an identifier, the outcome is decided by add in the base
                    // builder.
                    builder.add(record);
                } catch (final PbRestorationException ignored) {
                     // records that cannot be restored are skipped
                }
            }
            
            return builder;
        }
        
        
        /**
         * Constructs a {@code Builder} which is not initialized with any data.<p>
         */
        private Builder() {
            super();
        }
        
        /**
         * Constructs a builder which is initialized with the data of the specified {@code collection}.<p>
         * 
         * @param collection  The collection to copy the contents from.
         * 
         * @throws NullPointerException  if {@code collection} is {@code null}.
         */
        private Builder(final Collection<AcmeServiceRpcOptions> collection) {
            super(collection);
        }
        
        /**
         * Constructs a builder which is initialized with the data of the specified {@code source}.<p>
         * 
         * @param source  The table to copy the contents from.
         * 
         * @throws NullPointerException  if {@code source} is {@code null}.
         */
        private Builder(final AcmeServiceRpcOptionsTable source) {
            super(source);
        }
        
        /**
         * Constructs a builder which is initialized with the specified {@code table}.<p>
         * 
         * @param table  The builder's initial table. Must be {@code non-null}.
         *
         * @throws NullPointerException  if {@code table} is {@code null}.
         */
        private Builder(final ImmutableSortedMap<PbIdentifier, AcmeServiceRpcOptions> table) {
            super(table);
        }
        
        
        /**
         * Returns the key which is extracted from the specified {@code value}.<p>
         * 
         * @param value  The value.
         * 
         * @return The key extracted from the specified {@code value}.
         */
        @Override
        protected PbIdentifier extractKey(AcmeServiceRpcOptions value) {
            // The identifier of a record is its sole key. Passing a null value fails here before
            // any key is read.
            PbArguments.checkNotNull(value, "value");
            
            return value.getIdentifier();
        }
        
        /**
         * Returns a builder which is initialized with the data of the specified {@code table}.<p>
         * 
         * @param table  The table to copy the contents from.
         * 
         * @throws NullPointerException  if {@code table} is {@code null}.
         *
         * @see #copyOf(Collection)
         * @see #copyOf(AcmeServiceRpcOptionsTable)
         */
        @Override
        protected AcmeServiceRpcOptionsTable.Builder copyOfImpl(final SortedMap<PbIdentifier, AcmeServiceRpcOptions> table) {
            // The map is copied into an immutable one, so later changes to the sorted map passed
            // in do not reach the new builder.
            return new AcmeServiceRpcOptionsTable.Builder(ImmutableSortedMap.copyOfSorted(table));
        }
        
        /**
         * Returns a newly constructed {@code table} which is bound to the specified mutable TreeTable.<p>
         * 
         * @param table  The mutable treeTable which is bound to the resulting record table. Must not be
         *     {@code null}.
         * 
         * @return a newly constructed {@code AcmeServiceRpcOptionsTable} which is bound to the specified mutable TreeTable.
         */
        @Override
        protected AcmeServiceRpcOptionsTable copyToTableImpl(final TreeMap<PbIdentifier, AcmeServiceRpcOptions> table) {
            PbArguments.checkNotNull(table, "table");

            // An empty map always maps to the shared empty instance. Callers can therefore see the
            // same object for every empty table.
            if (table.isEmpty()) {
                return AcmeServiceRpcOptionsTable.getEmptyInstance();
            }
            // The mutable TreeMap is copied, so the table stays unaffected when the builder keeps
            // changing the map after build.
            return new AcmeServiceRpcOptionsTable(ImmutableSortedMap.copyOfSorted(table));
        }
        
    }
    
}
