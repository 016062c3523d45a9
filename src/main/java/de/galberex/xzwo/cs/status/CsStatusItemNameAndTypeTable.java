/*
 * Holds name-and-type records in an immutable map keyed and sorted by item name, with the nested
 * Builder doing all construction and PbBaseTreeTable calling the Impl hooks to move between table
 * and builder. store writes each record as a sub-store addressed by its position, and restore
 * rebuilds a table from every sub-store that parses while skipping the rest. Any table the builder
 * produces from an empty map is the shared empty instance.
 */
package de.galberex.xzwo.cs.status;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An immutable table containing {@link CsStatusItemNameAndType}.
 */
public final class CsStatusItemNameAndTypeTable extends PbBaseTreeTable<CsStatusItemName, CsStatusItemNameAndType, CsStatusItemNameAndTypeTable.Builder, CsStatusItemNameAndTypeTable> {
    
    /**
     * Returned by the builder whenever the built map is empty.
     */
    private static final CsStatusItemNameAndTypeTable EMPTY_INSTANCE = new CsStatusItemNameAndTypeTable(ImmutableSortedMap.of());
    
    public static CsStatusItemNameAndTypeTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }
    
    public static CsStatusItemNameAndTypeTable copyOf(Collection<CsStatusItemNameAndType> collection) {
        return Builder.copyOf(collection).build();
    }
    
    /**
     * Throws nothing for unreadable entries because the builder drops them, so a store without any
     * valid sub-store gives the empty table.
     */
    public static CsStatusItemNameAndTypeTable restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    private CsStatusItemNameAndTypeTable(ImmutableSortedMap<CsStatusItemName, CsStatusItemNameAndType> table) {
        super(table);
    }
    
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        
        // table is inherited from PbBaseTreeTable and its values iterate in key order, so the
        // smallest name by String.compareTo gets index 0; for example, three records get indices
        // 0, 1 and 2, each passed together with size 3.
        for (CsStatusItemNameAndType record : table.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), record.store());
        }
        
        return storeBuilder.build();
    }
    
    @Override
    public String toString() {
        return store().toString();
    }
    
    @Override
    protected CsStatusItemNameAndTypeTable copyOfImpl(ImmutableSortedMap<CsStatusItemName, CsStatusItemNameAndType> table) {
        // Wraps the given map directly; unlike the builder path, an empty map here yields a new
        // instance rather than the shared one.
        return new CsStatusItemNameAndTypeTable(table);
    }
    
    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<CsStatusItemName, CsStatusItemNameAndType> table) {
        return new Builder(table);
    }
    
    public static final class Builder extends PbBaseTreeTable.Builder<CsStatusItemName, CsStatusItemNameAndType, CsStatusItemNameAndTypeTable, Builder> {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(Collection<CsStatusItemNameAndType> collection) {
            return new Builder(collection);
        }
        
        public static Builder copyOf(CsStatusItemNameAndTypeTable source) {
            return new Builder(source);
        }
        
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            Builder result = newInstance();
            
            // Sub-store addresses are not checked, so records are taken from any sub-store
            // regardless of the index format that store uses.
            for (PbStore subStore : store.stores()) {
                CsStatusItemNameAndType record;
                try {
                    record = CsStatusItemNameAndType.restore(subStore);
                } catch (PbRestorationException e) {
                    // ignore stores without a CsStatusItemNameAndType inside.
                    continue;
                }
                
                // add keys the record through extractKey, that is by its name.
                result.add(record);
            }
            
            return result;
        }
        
        private Builder() {
        }
        
        private Builder(Collection<CsStatusItemNameAndType> collection) {
            super(collection);
        }
        
        private Builder(CsStatusItemNameAndTypeTable source) {
            super(source);
        }
        
        private Builder(ImmutableSortedMap<CsStatusItemName, CsStatusItemNameAndType> source) {
            super(source);
        }
        
        @Override
        protected CsStatusItemName extractKey(CsStatusItemNameAndType value) {
            PbArguments.checkNotNull(value, "value");
            
            // Records are keyed by name alone, so the type plays no part in lookup or ordering
            // inside the table.
            return value.getName();
        }
        
        @Override
        protected Builder copyOfImpl(SortedMap<CsStatusItemName, CsStatusItemNameAndType> table) {
            // copyOfSorted keeps the source map's ordering rather than sorting again.
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }
        
        @Override
        protected CsStatusItemNameAndTypeTable copyToTableImpl(TreeMap<CsStatusItemName, CsStatusItemNameAndType> table) {
            PbArguments.checkNotNull(table, "table");
            
            if (table.isEmpty()) {
                return getEmptyInstance();
            }
            
            return new CsStatusItemNameAndTypeTable(ImmutableSortedMap.copyOfSorted(table));
        }
        
    }
    
}
