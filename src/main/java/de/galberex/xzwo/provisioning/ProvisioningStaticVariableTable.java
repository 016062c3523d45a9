/*
 * Keeps provisioning static variables in an immutable map sorted by each variable's name, and
 * converts the set to and from a PbStore and a JSON array. Every construction path goes through
 * the nested Builder: restore, fromJson and copyOf fill a builder, and build() hands the builder's
 * TreeMap to copyToTableImpl, which freezes it into an ImmutableSortedMap. extractKey supplies the
 * name used as the map key. Reading is lenient and drops entries that fail to parse instead of
 * failing the whole table, while store writes every entry back by its position.
 */
package de.galberex.xzwo.provisioning;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ProvisioningStaticVariableTable extends PbBaseTreeTable<ProvisioningStaticVariableName, ProvisioningStaticVariable, ProvisioningStaticVariableTable.Builder, ProvisioningStaticVariableTable> {
    /**
     * Shared result for every empty build, so empty tables need no new map; copyToTableImpl
     * returns it whenever the builder's map is empty.
     */
    private static final ProvisioningStaticVariableTable EMPTY_INSTANCE = new ProvisioningStaticVariableTable(ImmutableSortedMap.<ProvisioningStaticVariableName, ProvisioningStaticVariable>of());
    
    public static ProvisioningStaticVariableTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Uses only the given collection; the entries of the table this is called on play no part in
     * the result.
     */
    public ProvisioningStaticVariableTable copyOf(final Collection<ProvisioningStaticVariable> collection) {
        return Builder.copyOf(collection).build();
    }
    
    public static ProvisioningStaticVariableTable restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    public static ProvisioningStaticVariableTable fromJson(final JsonArray array) {
        return Builder.fromJson(array).build();
    }
    
    private ProvisioningStaticVariableTable(final ImmutableSortedMap<ProvisioningStaticVariableName, ProvisioningStaticVariable> table) {
        super(table);
    }
    
    /**
     * Entries are written in ascending name order, as the sorted map yields them, each under an
     * address made from its position and the total count; with three entries the indexes are 0, 1
     * and 2, each paired with size 3. An empty table gives an empty store.
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        int index = 0;
        for (final ProvisioningStaticVariable staticVariable : table.values()) {
            builder.setStore(PbStoreAddress.fromIndex(index++, table.size()), staticVariable.store());
        }
        
        return builder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
    
    @Override
    protected ProvisioningStaticVariableTable copyOfImpl(final ImmutableSortedMap<ProvisioningStaticVariableName, ProvisioningStaticVariable> table) {
        return new ProvisioningStaticVariableTable(table);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedMap<ProvisioningStaticVariableName, ProvisioningStaticVariable> table) {
        return new Builder(table);
    }

    public static final class Builder extends PbBaseTreeTable.Builder<ProvisioningStaticVariableName, ProvisioningStaticVariable, ProvisioningStaticVariableTable, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final Collection<ProvisioningStaticVariable> collection) {
            return new Builder(collection);
        }
        
        public static Builder copyOf(final ProvisioningStaticVariableTable table) {
            return new Builder(table);
        }
        
        /**
         * Reads each nested store as one variable; a nested store whose restore throws
         * PbRestorationException is left out and the loop goes on, so a partly broken store yields
         * a smaller table rather than an error.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            for (final PbStore valueStore : store.stores()) {
                try {
                    builder.add(ProvisioningStaticVariable.restore(valueStore));
                }
                catch (final PbRestorationException e) {
                    // ignore values with restoration errors
                }
            }
            
            return builder;
        }
        
        /**
         * Walks the array by index; elements that are not JSON objects are passed over, and
         * objects that fail to parse are dropped the same way, so an array of three where one
         * element is a string gives at most two variables.
         */
        public static Builder fromJson(final JsonArray array) {
            final Builder builder = newInstance();
            
            for (int i=0; i<array.size(); ++i) {
                final PbOptional<JsonObject> object = array.getObject(i);
                if (object.isPresent()) {
                    try {
                        builder.add(ProvisioningStaticVariable.fromJson(object.get()));
                    }
                    catch (final PbRestorationException e) {
                        // ignore invalid objects
                    }
                }
            }
            
            return builder;
        }
        
        private Builder() {
            // nothing to do
        }
        
        private Builder(final Collection<ProvisioningStaticVariable> collection) {
            super(collection);
        }
        
        private Builder(final ProvisioningStaticVariableTable table) {
            super(table);
        }
        
        private Builder(final ImmutableSortedMap<ProvisioningStaticVariableName, ProvisioningStaticVariable> table) {
            super(table);
        }
        
        @Override
        protected ProvisioningStaticVariableName extractKey(final ProvisioningStaticVariable value) {
            PbArguments.checkNotNull(value, "value");
            
            return value.getName();
        }

        @Override
        protected Builder copyOfImpl(final SortedMap<ProvisioningStaticVariableName, ProvisioningStaticVariable> table) {
            return new Builder(ImmutableSortedMap.copyOfSorted(table));
        }

        @Override
        protected ProvisioningStaticVariableTable copyToTableImpl(final TreeMap<ProvisioningStaticVariableName, ProvisioningStaticVariable> table) {
            PbArguments.checkNotNull(table, "table");
            
            if (table.isEmpty()) {
                return getEmptyInstance();
            }
            
            return new ProvisioningStaticVariableTable(ImmutableSortedMap.copyOfSorted(table));
        }
    }
}
