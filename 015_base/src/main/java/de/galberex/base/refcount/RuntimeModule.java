/*
 * Serves as the base of a runtime module with four lifecycle phases: startup, halt, shutdown and
 * shutdownWait. The phase methods are private and are reached through the static Friend helpers.
 * Each phase holds the module's own monitor, runs the subclass's function list in order and then
 * calls its Impl hook. A module also heads a chain of reference-counted object sorts, kept in
 * package-private count, first and last fields. The snapshot methods copy that chain, or every
 * object of every sort, under the object database lock, and return empty lists while the object
 * database is off.
 */
package de.galberex.base.refcount;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.Arguments;

import java.util.concurrent.atomic.AtomicLong;

public abstract class RuntimeModule {
    /**
     * Each helper rejects a null module through Arguments.checkNotNull before calling the matching
     * private phase method.
     */
    public interface Friend {
        static void startup(RuntimeModule module)
        {
            Arguments.checkNotNull(module, "module");
            module.startup();
        }

        static void halt(RuntimeModule module)
        {
            Arguments.checkNotNull(module, "module");
            module.halt();
        }

        static void shutdown(RuntimeModule module)
        {
            Arguments.checkNotNull(module, "module");
            module.shutdown();
        }

        static void shutdownWait(RuntimeModule module)
        {
            Arguments.checkNotNull(module, "module");
            module.shutdownWait();
        }
    }

    /**
     * All four phase methods synchronize on this private lock, so two phases never run their
     * functions at the same time on one module.
     */
    private final Object isMonitor;
    private final ModuleName name;

    protected RuntimeModule()
    {
        isMonitor = new Object();
        // Uses the runtime class, so a subclass a.b.FooModule gets the name a-b-FooModule rather
        // than a name derived from RuntimeModule.
        name = ModuleName.newInstance(getClass().getName().replace('.', '-'));
        sortsCount = new AtomicLong(0);
    }

    public final ModuleName getName()
    {
        return name;
    }

    public abstract ImmutableSet<RuntimeModule> getDependencies();

    public static abstract class StartupFunction
    {
        protected abstract void startup();
    }

    protected abstract ImmutableList<StartupFunction> getStartupFunctions();

    /**
     * No-op by default; it runs after every startup function, still under the module monitor, and
     * an empty function list leaves only this hook. The other Impl hooks below follow the same
     * pattern for their phase.
     */
    protected void startupImpl() {}

    public static abstract class HaltFunction
    {
        protected abstract void halt();
    }

    protected abstract ImmutableList<HaltFunction> getHaltFunctions();

    protected void haltImpl() {}

    public static abstract class ShutdownFunction
    {
        protected abstract void shutdown();
    }

    protected abstract ImmutableList<ShutdownFunction> getShutdownFunctions();

    protected void shutdownImpl() {}

    public static abstract class ShutdownWaitFunction
    {
        protected abstract void shutdownWait();
    }

    protected abstract ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions();

    protected void shutdownWaitImpl() {}

    /**
     * Package-private so classes of this package can link sorts into the chain without accessors;
     * snapshotSorts walks it from sortsFirst along each sort's sortsNext.
     */
    final AtomicLong sortsCount;
    ReferenceCountedObjectSort sortsFirst;
    ReferenceCountedObjectSort sortsLast;

    /**
     * Reads the counter without the object database lock, so the value can differ from the length
     * of a snapshot taken just after.
     */
    public final long getSortsCount()
    {
        return sortsCount.get();
    }

    public final ImmutableList<ReferenceCountedObjectSort> snapshotSorts()
    {
        if (!RuntimeEnvironment.OBJECT_DATABASE) {
            return ImmutableList.of();
        }

        final ImmutableList.Builder<ReferenceCountedObjectSort> resultBuilder;
        resultBuilder = ImmutableList.builder();
        // The lock spans the whole walk, so writers using the same lock cannot relink the chain
        // midway; finally releases it even if the walk throws.
        RuntimeEnvironment.objectDatabaseLock();
        try {
            ReferenceCountedObjectSort sort;

            sort = sortsFirst;
            while (sort != null) {
                resultBuilder.add(sort);
                sort = sort.sortsNext;
            }
        } finally {
            RuntimeEnvironment.objectDatabaseUnlock();
        }
        return resultBuilder.build();
    }

    /**
     * Objects come sort by sort in chain order: sort A holding a1 then a2, followed by sort B
     * holding b1, yields [a1, a2, b1].
     */
    public final ImmutableList<BaseReferenceCountedObject> snapshotObjects()
    {
        if (!RuntimeEnvironment.OBJECT_DATABASE) {
            return ImmutableList.of();
        }

        final ImmutableList.Builder<BaseReferenceCountedObject> resultBuilder;
        resultBuilder = ImmutableList.builder();
        RuntimeEnvironment.objectDatabaseLock();
        try {
            ReferenceCountedObjectSort sort;

            sort = sortsFirst;
            while (sort != null) {
                BaseReferenceCountedObject baseReferenceCountedObject;

                baseReferenceCountedObject = sort.objectsFirst;
                while (baseReferenceCountedObject != null) {
                    resultBuilder.add(baseReferenceCountedObject);
                    baseReferenceCountedObject = baseReferenceCountedObject.objectsNext;
                }
                sort = sort.sortsNext;
            }
        } finally {
            RuntimeEnvironment.objectDatabaseUnlock();
        }
        return resultBuilder.build();
    }

    /**
     * An exception from any function stops the remaining ones and skips startupImpl, and the
     * monitor is released as the exception propagates. halt, shutdown and shutdownWait below
     * repeat this order for their own lists.
     */
    private void startup()
    {
        synchronized (isMonitor) {
            final ImmutableList<StartupFunction> startupFunctions;

            startupFunctions = getStartupFunctions();
            for (StartupFunction startupFunction : startupFunctions) {
                startupFunction.startup();
            }
            startupImpl();
        }
    }

    private void halt()
    {
        synchronized (isMonitor) {
            final ImmutableList<HaltFunction> haltFunctions;

            haltFunctions = getHaltFunctions();
            for (HaltFunction haltFunction : haltFunctions) {
                haltFunction.halt();
            }
            haltImpl();
        }
    }

    private void shutdown()
    {
        synchronized (isMonitor) {
            final ImmutableList<ShutdownFunction> shutdownFunctions;

            shutdownFunctions = getShutdownFunctions();
            for (ShutdownFunction shutdownFunction : shutdownFunctions) {
                shutdownFunction.shutdown();
            }
            shutdownImpl();
        }
    }

    private void shutdownWait()
    {
        synchronized (isMonitor) {
            final ImmutableList<ShutdownWaitFunction> shutdownWaitFunctions;

            shutdownWaitFunctions = getShutdownWaitFunctions();
            for (ShutdownWaitFunction shutdownWaitFunction : shutdownWaitFunctions) {
                shutdownWaitFunction.shutdownWait();
            }
            shutdownWaitImpl();
        }
    }
}
