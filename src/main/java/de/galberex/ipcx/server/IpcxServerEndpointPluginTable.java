/*
 * Holds server plugins in an immutable map keyed by plugin class, with a mutable Builder that
 * derives each key from the plugin's runtime class. The table and the Builder answer the four
 * lookup methods the same way. Each lookup rejects a null class, then checks the released state
 * under isMonitor and reads the map by exact class. copyOfImpl, copyToBuilderImpl and
 * copyToTableImpl are overrides that build the concrete table or Builder from a given map.
 */
package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableMap;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IpcxServerEndpointPluginTable
        extends PbRcBaseObjectTable<Class<? extends IpcxServerEndpointPlugin>, IpcxServerEndpointPlugin, IpcxServerEndpointPluginTable.Builder, IpcxServerEndpointPluginTable>
        implements IpcxServerEndpointPluginDb
{
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointPluginTable.class);

    public static IpcxServerEndpointPluginTable newEmptyInstance()
    {
        // ImmutableMap.of() is empty, so every lookup on this table returns an empty optional or
        // fails its assertion.
        return new IpcxServerEndpointPluginTable(ImmutableMap.of());
    }

    private IpcxServerEndpointPluginTable(
            ImmutableMap<Class<? extends IpcxServerEndpointPlugin>, IpcxServerEndpointPlugin> table)
    {
        super(SORT, table);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <PL extends IpcxServerEndpointPlugin> PbOptional<PL> getCasted(Class<PL> clazz)
    {
        // A null class is rejected before the lock is taken.
        PbArguments.checkNotNull(clazz, "clazz");
        // The released check and the map read run under the same monitor.
        synchronized (isMonitor) {
            checkReleased();
            // Because of erasure the cast is unchecked. For entries keyed by Builder.extractKey,
            // the value's runtime class equals the key, so a lookup with Foo.class returns a Foo.
            // A lookup with a supertype or interface finds nothing, because the key must match
            // exactly.
            PL result = (PL) table.get(clazz);
            // The optional is retained before it is returned, so the caller gets a reference of
            // its own to clean up.
            return References.retain(PbOptional.ofNullable(result));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <PL extends IpcxServerEndpointPlugin> PbOptional<PL> getCastedRetainless(Class<PL> clazz)
    {
        PbArguments.checkNotNull(clazz, "clazz");
        synchronized (isMonitor) {
            checkReleased();
            PL result = (PL) table.get(clazz);
            // No retain here: the caller gets no reference of its own and relies on the table
            // still holding the plugin.
            return PbOptional.ofNullable(result);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <PL extends IpcxServerEndpointPlugin> PL getCastedOrAssert(Class<PL> clazz)
    {
        PbArguments.checkNotNull(clazz, "clazz");
        synchronized (isMonitor) {
            checkReleased();
            PL result = (PL) table.get(clazz);
            // A missing plugin goes to PbAsserts.assertNotNull rather than coming back as null.
            PbAsserts.assertNotNull(result, "result");
            return References.retain(result);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <PL extends IpcxServerEndpointPlugin> PL getCastedRetainlessOrAssert(Class<PL> clazz)
    {
        PbArguments.checkNotNull(clazz, "clazz");
        synchronized (isMonitor) {
            checkReleased();
            // Same exact-class lookup as getCasted, but the result comes back without a retain.
            PL result = (PL) table.get(clazz);
            PbAsserts.assertNotNull(result, "result");
            return result;
        }
    }

    @Override
    protected IpcxServerEndpointPluginTable copyOfImpl(
            ImmutableMap<Class<? extends IpcxServerEndpointPlugin>, IpcxServerEndpointPlugin> table)
    {
        return new IpcxServerEndpointPluginTable(table);
    }

    @Override
    protected IpcxServerEndpointPluginTable.Builder copyToBuilderImpl(
            ImmutableMap<Class<? extends IpcxServerEndpointPlugin>, IpcxServerEndpointPlugin> table)
    {
        return new IpcxServerEndpointPluginTable.Builder(table);
    }

    /**
     * Mutable counterpart of the table; it answers the same lookups against its own map.
     */
    public static final class Builder
            extends PbRcBaseObjectTable.Builder<Class<? extends IpcxServerEndpointPlugin>, IpcxServerEndpointPlugin, IpcxServerEndpointPluginTable, IpcxServerEndpointPluginTable.Builder>
            implements IpcxServerEndpointPluginDb
    {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointPluginTable.Builder.class);

        public static IpcxServerEndpointPluginTable.Builder newInstance()
        {
            return new IpcxServerEndpointPluginTable.Builder();
        }

        private Builder()
        {
            super(SORT);
        }

        private Builder(
                Map<Class<? extends IpcxServerEndpointPlugin>, IpcxServerEndpointPlugin> table)
        {
            super(SORT, table);
        }

        private Builder(IpcxServerEndpointPluginTable source)
        {
            super(SORT, source);
        }

        /**
         * Same lookup as the table's getCasted, but it reads the Builder's current map rather than
         * a finished table.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <PL extends IpcxServerEndpointPlugin> PbOptional<PL> getCasted(Class<PL> clazz)
        {
            PbArguments.checkNotNull(clazz, "clazz");
            synchronized (isMonitor) {
                checkReleased();
                PL result = (PL) table.get(clazz);
                return References.retain(PbOptional.ofNullable(result));
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public <PL extends IpcxServerEndpointPlugin> PbOptional<PL> getCastedRetainless(Class<PL> clazz)
        {
            PbArguments.checkNotNull(clazz, "clazz");
            synchronized (isMonitor) {
                checkReleased();
                PL result = (PL) table.get(clazz);
                return PbOptional.ofNullable(result);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public <PL extends IpcxServerEndpointPlugin> PL getCastedOrAssert(Class<PL> clazz)
        {
            PbArguments.checkNotNull(clazz, "clazz");
            synchronized (isMonitor) {
                checkReleased();
                // As in the table, the result is retained only after the assertion has passed, so
                // a missing plugin causes no retain.
                PL result = (PL) table.get(clazz);
                PbAsserts.assertNotNull(result, "result");
                return References.retain(result);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public <PL extends IpcxServerEndpointPlugin> PL getCastedRetainlessOrAssert(Class<PL> clazz)
        {
            PbArguments.checkNotNull(clazz, "clazz");
            synchronized (isMonitor) {
                checkReleased();
                PL result = (PL) table.get(clazz);
                PbAsserts.assertNotNull(result, "result");
                return result;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Class<? extends IpcxServerEndpointPlugin> extractKey(IpcxServerEndpointPlugin value)
        {
            // The key is the plugin's concrete runtime class, so two plugins of the same class get
            // one key, and lookups must use that exact class.
            return (Class<? extends IpcxServerEndpointPlugin>) value.getClass();
        }

        @Override
        protected IpcxServerEndpointPluginTable.Builder copyOfImpl(
                Map<Class<? extends IpcxServerEndpointPlugin>, IpcxServerEndpointPlugin> table)
        {
            return new IpcxServerEndpointPluginTable.Builder(table);
        }

        @Override
        protected IpcxServerEndpointPluginTable copyToTableImpl(
                LinkedHashMap<Class<? extends IpcxServerEndpointPlugin>, IpcxServerEndpointPlugin> table)
        {
            // ImmutableMap.copyOf keeps the LinkedHashMap's insertion order and rejects null keys
            // or values.
            return new IpcxServerEndpointPluginTable(ImmutableMap.copyOf(table));
        }

    }

}
