/*
 * Base class for a runtime module whose name comes from its class name and which declares
 * dependencies and per-phase functions. Its startup, halt, shutdown and shutdown-wait phases are
 * reachable only through the Friend interface. Each phase runs its registered functions in list
 * order and then the matching Impl hook, all under one monitor per module. The module also keeps a
 * count and a linked chain of reference-counted object sorts, which the snapshot methods walk
 * under the object database lock when that database is on.
 */
package de.galberex.pb.runtime;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.concurrent.atomic.AtomicLong;
import de.galberex.base.refcount.RuntimeEnvironment;

public abstract class PbRuntimeModule {

    private final Object isMonitor = new Object();

    private final PbModuleName name;

    /**
     * Handed to other code through _getSortsCounter, and unloading waits until getSortsCount
     * returns zero.
     */
    private final AtomicLong sortsCounter;

    /**
     * Head and tail of the chain of sorts, linked through _getSortsNext, which the snapshots read
     * while holding the object database lock.
     */
    private ReferenceCountedObjectSort sortsFirst;
    private ReferenceCountedObjectSort sortsLast;

    protected PbRuntimeModule() {
        // A subclass de.example.FooModule gets the name "de-example-FooModule".
        this.name = PbModuleName.newInstance(getClass().getName().replace('.', '-'));
        this.sortsCounter = new AtomicLong(0);
    }

    public final PbModuleName getName() {
        return name;
    }

    public final long getSortsCount() {
        return sortsCounter.get();
    }

    public final AtomicLong _getSortsCounter() {
        return sortsCounter;
    }

    public ReferenceCountedObjectSort _getSortsFirst() {
        return sortsFirst;
    }

    public void _setSortsFirst(ReferenceCountedObjectSort sortsFirst) {
        this.sortsFirst = sortsFirst;
    }

    public ReferenceCountedObjectSort _getSortsLast() {
        return sortsLast;
    }

    public void _setSortsLast(ReferenceCountedObjectSort sortsLast) {
        this.sortsLast = sortsLast;
    }

    public final ImmutableList<ReferenceCountedObjectSort> snapshotSorts() {

        // With the object database off, the result is always empty, whatever sorts are chained.
        if (!RuntimeEnvironment.OBJECT_DATABASE) {
            return ImmutableList.of();
        }

        ImmutableList.Builder<ReferenceCountedObjectSort> resultBuilder = ImmutableList.builder();

        RuntimeEnvironment._objectDatabaseLock();
        try {

            // Copies the chain into an immutable list while the lock is held, so the caller can
            // iterate it afterwards without the lock.
            for (ReferenceCountedObjectSort sort = sortsFirst; sort != null; ) {
                resultBuilder.add(sort);
                sort = sort._getSortsNext();
            }

        } finally {
            RuntimeEnvironment._objectDatabaseUnlock();
        }

        return resultBuilder.build();

    }

    public final ImmutableList<BaseReferenceCountedObject> snapshotObjects() {

        if (!RuntimeEnvironment.OBJECT_DATABASE) {
            return ImmutableList.of();
        }

        ImmutableList.Builder<BaseReferenceCountedObject> resultBuilder = ImmutableList.builder();

        RuntimeEnvironment._objectDatabaseLock();
        try {

            // Visits every object of every sort through _getObjectsNext, so objects come out
            // grouped by sort in chain order.
            for (ReferenceCountedObjectSort sort = sortsFirst; sort != null; ) {
                for (BaseReferenceCountedObject object = sort._getObjectsFirst(); object != null; ) {
                    resultBuilder.add(object);
                    object = object._getObjectsNext();
                }
                sort = sort._getSortsNext();
            }

        } finally {
            RuntimeEnvironment._objectDatabaseUnlock();
        }

        return resultBuilder.build();

    }

    /**
     * Static methods of a nested interface can reach the module's private phase methods, so
     * outside code can drive the phases only through these calls. Each call rejects a null module
     * first.
     */
    public interface Friend {

        static void startup(PbRuntimeModule module) {
            PbArguments.checkNotNull(module, "module");
            module.startup();
        }

        static void halt(PbRuntimeModule module) {
            PbArguments.checkNotNull(module, "module");
            module.halt();
        }

        static void shutdown(PbRuntimeModule module) {
            PbArguments.checkNotNull(module, "module");
            module.shutdown();
        }

        static void shutdownWait(PbRuntimeModule module) {
            PbArguments.checkNotNull(module, "module");
            module.shutdownWait();
        }

    }

    /**
     * The modules that are loaded before this one. A module that names none, and registers no
     * phase functions below, does all its work in the *Impl hooks.
     */
    public ImmutableSet<PbRuntimeModule> getDependencies() { return ImmutableSet.of(); }

    /**
     * Each getter is called again every time its phase runs, so an override can return a different
     * list on each call.
     */
    protected ImmutableList<StartupFunction> getStartupFunctions() { return ImmutableList.of(); }

    protected ImmutableList<HaltFunction> getHaltFunctions() { return ImmutableList.of(); }

    protected ImmutableList<ShutdownFunction> getShutdownFunctions() { return ImmutableList.of(); }

    protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() { return ImmutableList.of(); }

    protected void startupImpl() {
    }

    protected void haltImpl() {
    }

    protected void shutdownImpl() {
    }

    protected void shutdownWaitImpl() {
    }

    private void startup() {
        // The shared monitor stops two phases of the same module from running at once on different
        // threads.
        synchronized (isMonitor) {
            for (StartupFunction startupFunction : getStartupFunctions()) {
                startupFunction.startup();
            }
            startupImpl();
        }
    }

    private void halt() {
        synchronized (isMonitor) {
            for (HaltFunction haltFunction : getHaltFunctions()) {
                haltFunction.halt();
            }
            haltImpl();
        }
    }

    private void shutdown() {
        synchronized (isMonitor) {
            for (ShutdownFunction shutdownFunction : getShutdownFunctions()) {
                shutdownFunction.shutdown();
            }
            shutdownImpl();
        }
    }

    private void shutdownWait() {
        synchronized (isMonitor) {
            for (ShutdownWaitFunction shutdownWaitFunction : getShutdownWaitFunctions()) {
                shutdownWaitFunction.shutdownWait();
            }
            shutdownWaitImpl();
        }
    }

    /**
     * Each phase function has a single method and runs before the module's own Impl hook for that
     * phase.
     */
    public abstract static class StartupFunction {
        protected abstract void startup();
    }

    public abstract static class HaltFunction {
        protected abstract void halt();
    }

    public abstract static class ShutdownFunction {
        protected abstract void shutdown();
    }

    public abstract static class ShutdownWaitFunction {
        protected abstract void shutdownWait();
    }

}
