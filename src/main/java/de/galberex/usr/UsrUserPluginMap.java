/*
 * Wraps user plugins keyed by UsrUserPluginName in a reference-counted immutable map, with a
 * nested mutable Builder. Both implement UsrUserPluginDb through the same four typed lookups. The
 * base class PbRcBaseObjectMap converts between the two through the copy hooks at the end of each
 * class. Every lookup holds isMonitor and calls checkReleased before reading table.
 */
package de.galberex.usr;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UsrUserPluginMap extends PbRcBaseObjectMap<UsrUserPluginName, UsrUserPlugin, UsrUserPluginMap.Builder, UsrUserPluginMap> implements UsrUserPluginDb {

    /**
     * Sort tag given to the base class by each map constructor; the Builder has its own.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrUserPluginMap.class);

    public static UsrUserPluginMap newEmptyInstance() {
        return new UsrUserPluginMap(ImmutableMap.of());
    }

    /**
     * Private, so instances come only from newEmptyInstance and the copy hooks.
     */
    private UsrUserPluginMap(ImmutableMap<UsrUserPluginName, UsrUserPlugin> map) {
        super(SORT, map);
    }

    /**
     * Returns the entry for name, cast to PL and passed through References.retain;
     * getCastedRetainless skips that call. The cast is unchecked under erasure because clazz is
     * only null-checked, so a plugin of another type surfaces as a ClassCastException where the
     * caller uses it. A missing name gives an empty optional.
     */
    @Override
    public <PL extends UsrUserPlugin> PbOptional<PL> getCasted(UsrUserPluginName name, Class<PL> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");
        // checkReleased and the read share one hold on isMonitor, so other code that locks it
        // cannot run between them.
        synchronized (isMonitor) {
            checkReleased();
            PL result = (PL) table.get(name);
            return References.retain(PbOptional.ofNullable(result));
        }
    }

    @Override
    public <PL extends UsrUserPlugin> PbOptional<PL> getCastedRetainless(UsrUserPluginName name, Class<PL> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");
        synchronized (isMonitor) {
            checkReleased();
            PL result = (PL) table.get(name);
            return PbOptional.ofNullable(result);
        }
    }

    /**
     * Like getCasted, but a missing entry fails PbAsserts.assertNotNull instead of yielding an
     * empty result.
     */
    @Override
    public <PL extends UsrUserPlugin> PL getCastedOrAssert(UsrUserPluginName name, Class<PL> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");
        synchronized (isMonitor) {
            checkReleased();
            PL result = (PL) table.get(name);
            PbAsserts.assertNotNull(result, "result");
            return References.retain(result);
        }
    }

    /**
     * Same as getCastedOrAssert minus the References.retain call.
     */
    @Override
    public <PL extends UsrUserPlugin> PL getCastedRetainlessOrAssert(UsrUserPluginName name, Class<PL> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");
        synchronized (isMonitor) {
            checkReleased();
            PL result = (PL) table.get(name);
            PbAsserts.assertNotNull(result, "result");
            return result;
        }
    }

    /**
     * Hook the base class calls to wrap a new immutable table in this concrete type.
     */
    @Override
    protected UsrUserPluginMap copyOfImpl(ImmutableMap<UsrUserPluginName, UsrUserPlugin> map) {
        return new UsrUserPluginMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableMap<UsrUserPluginName, UsrUserPlugin> map) {
        return new Builder(map);
    }

    /**
     * Mutable counterpart with the same four lookups, so code that reads a UsrUserPluginDb can
     * query entries while they are still being assembled.
     */
    public static final class Builder extends PbRcBaseObjectMap.Builder<UsrUserPluginName, UsrUserPlugin, UsrUserPluginMap, Builder> implements UsrUserPluginDb {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Map<UsrUserPluginName, UsrUserPlugin> map) {
            super(SORT, map);
        }

        private Builder(UsrUserPluginMap source) {
            super(SORT, source);
        }

        @Override
        public <PL extends UsrUserPlugin> PbOptional<PL> getCasted(UsrUserPluginName name, Class<PL> clazz) {
            PbArguments.checkNotNull(clazz, "clazz");
            synchronized (isMonitor) {
                checkReleased();
                PL result = (PL) table.get(name);
                return References.retain(PbOptional.ofNullable(result));
            }
        }

        @Override
        public <PL extends UsrUserPlugin> PbOptional<PL> getCastedRetainless(UsrUserPluginName name, Class<PL> clazz) {
            PbArguments.checkNotNull(clazz, "clazz");
            synchronized (isMonitor) {
                checkReleased();
                PL result = (PL) table.get(name);
                return PbOptional.ofNullable(result);
            }
        }

        @Override
        public <PL extends UsrUserPlugin> PL getCastedOrAssert(UsrUserPluginName name, Class<PL> clazz) {
            PbArguments.checkNotNull(clazz, "clazz");
            synchronized (isMonitor) {
                checkReleased();
                PL result = (PL) table.get(name);
                PbAsserts.assertNotNull(result, "result");
                return References.retain(result);
            }
        }

        @Override
        public <PL extends UsrUserPlugin> PL getCastedRetainlessOrAssert(UsrUserPluginName name, Class<PL> clazz) {
            PbArguments.checkNotNull(clazz, "clazz");
            synchronized (isMonitor) {
                checkReleased();
                PL result = (PL) table.get(name);
                PbAsserts.assertNotNull(result, "result");
                return result;
            }
        }

        @Override
        protected Builder copyOfImpl(Map<UsrUserPluginName, UsrUserPlugin> map) {
            return new Builder(map);
        }

        /**
         * ImmutableMap.copyOf keeps the LinkedHashMap's insertion order and throws on null keys or
         * values, so the built map iterates in the order the entries were added.
         */
        @Override
        protected UsrUserPluginMap copyToMapImpl(LinkedHashMap<UsrUserPluginName, UsrUserPlugin> map) {
            return new UsrUserPluginMap(ImmutableMap.copyOf(map));
        }
    }
}
