/*
 * Holds server endpoint plugin factories in a reference-counted, immutable map and supplies the
 * hooks the generic table base class relies on to move between frozen tables and mutable builders.
 * A Builder gathers factories and derives each key from the factory itself, so callers never pass
 * keys. copyToTableImpl freezes a builder's entries into a new table, and copyToBuilderImpl seeds
 * a fresh Builder from a table's entries. The server endpoint iterates a finished table to wrap
 * each factory for its plugin map.
 */
package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableMap;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable table of server plugin factories keyed by their runtime class, holding at most one
 * factory per class.
 */
public final class IpcxServerEndpointPluginFactoryTable
        extends PbRcBaseObjectTable<Class<? extends IpcxServerEndpointPluginFactory>, IpcxServerEndpointPluginFactory, IpcxServerEndpointPluginFactoryTable.Builder, IpcxServerEndpointPluginFactoryTable>
{
    /**
     * Created separately from Builder.SORT, so tables and builders are counted as distinct sorts.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointPluginFactoryTable.class);

    /**
     * Nothing is retained here, since the map is empty.
     */
    public static IpcxServerEndpointPluginFactoryTable newEmptyInstance()
    {
        return new IpcxServerEndpointPluginFactoryTable(ImmutableMap.of());
    }

    /**
     * Private, so tables come only from newEmptyInstance, copyOfImpl and copyToTableImpl, and each
     * one wraps an ImmutableMap.
     */
    private IpcxServerEndpointPluginFactoryTable(
            ImmutableMap<Class<? extends IpcxServerEndpointPluginFactory>, IpcxServerEndpointPluginFactory> table)
    {
        super(SORT, table);
    }

    /**
     * The incoming map is already immutable, so it goes straight to the constructor.
     */
    @Override
    protected IpcxServerEndpointPluginFactoryTable copyOfImpl(
            ImmutableMap<Class<? extends IpcxServerEndpointPluginFactory>, IpcxServerEndpointPluginFactory> table)
    {
        return new IpcxServerEndpointPluginFactoryTable(table);
    }

    /**
     * The source is an ImmutableMap, so the new builder cannot change this table through it.
     */
    @Override
    protected IpcxServerEndpointPluginFactoryTable.Builder copyToBuilderImpl(
            ImmutableMap<Class<? extends IpcxServerEndpointPluginFactory>, IpcxServerEndpointPluginFactory> table)
    {
        return new IpcxServerEndpointPluginFactoryTable.Builder(table);
    }

    public static final class Builder
            extends PbRcBaseObjectTable.Builder<Class<? extends IpcxServerEndpointPluginFactory>, IpcxServerEndpointPluginFactory, IpcxServerEndpointPluginFactoryTable, IpcxServerEndpointPluginFactoryTable.Builder>
    {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointPluginFactoryTable.Builder.class);

        /**
         * The builder starts empty; factories added later are keyed by extractKey.
         */
        public static IpcxServerEndpointPluginFactoryTable.Builder newInstance()
        {
            return new IpcxServerEndpointPluginFactoryTable.Builder();
        }

        private Builder()
        {
            super(SORT);
        }

        private Builder(
                Map<Class<? extends IpcxServerEndpointPluginFactory>, IpcxServerEndpointPluginFactory> table)
        {
            super(SORT, table);
        }

        private Builder(IpcxServerEndpointPluginFactoryTable source)
        {
            super(SORT, source);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Class<? extends IpcxServerEndpointPluginFactory> extractKey(IpcxServerEndpointPluginFactory value)
        {
            // The key is always the value's own runtime class, so a lookup by an interface or
            // superclass never matches.
            return (Class<? extends IpcxServerEndpointPluginFactory>) value.getClass();
        }

        /**
         * Gives another Builder over the given entries instead of a table, so builder state can be
         * duplicated.
         */
        @Override
        protected IpcxServerEndpointPluginFactoryTable.Builder copyOfImpl(
                Map<Class<? extends IpcxServerEndpointPluginFactory>, IpcxServerEndpointPluginFactory> table)
        {
            return new IpcxServerEndpointPluginFactoryTable.Builder(table);
        }

        @Override
        protected IpcxServerEndpointPluginFactoryTable copyToTableImpl(
                LinkedHashMap<Class<? extends IpcxServerEndpointPluginFactory>, IpcxServerEndpointPluginFactory> table)
        {
            // Copying the LinkedHashMap into an ImmutableMap keeps insertion order, so iterating
            // the table yields factories in the order they were added.
            return new IpcxServerEndpointPluginFactoryTable(ImmutableMap.copyOf(table));
        }

    }

}
