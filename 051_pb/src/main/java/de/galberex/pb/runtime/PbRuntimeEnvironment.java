/*
 * Loads runtime modules with their dependencies first, and unloads all of them in reverse load
 * order. It also holds flags, read once from system properties, that turn on an optional
 * object-database lock and diagnostic snapshots. Loading and unloading both run under loadMonitor,
 * and the map and list of loaded modules are changed under loadedRuntimeModulesMonitor. Unloading
 * halts every module first, then shuts each one down and polls its sorts count until it reaches
 * zero, printing snapshots while it waits if the flags allow.
 */
package de.galberex.pb.runtime;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbSystemProperties;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

public final class PbRuntimeEnvironment {

    /**
     * Each flag is read once when the class is initialised, so changing the property later has no
     * effect. SNAPSHOT turns on printing during the unload wait, and the other SNAPSHOT flags
     * choose which sections snapshot prints.
     */
    public static final boolean SNAPSHOT = PbSystemProperties.getBoolean("de.galberex.pb.RUNTIME_SNAPSHOT");
    public static final boolean SNAPSHOT_SORT = PbSystemProperties.getBoolean("de.galberex.pb.RUNTIME_SNAPSHOT_SORT");
    public static final boolean SNAPSHOT_OBJECT = PbSystemProperties.getBoolean("de.galberex.pb.RUNTIME_SNAPSHOT_OBJECT");
    public static final boolean SNAPSHOT_OBJECT_TOSTRING = PbSystemProperties.getBoolean("de.galberex.pb.RUNTIME_SNAPSHOT_OBJECT_TOSTRING");
    public static final boolean SNAPSHOT_THREAD = PbSystemProperties.getBoolean("de.galberex.pb.RUNTIME_SNAPSHOT_THREAD");
    public static final boolean OBJECT_DATABASE = PbSystemProperties.getBoolean("de.galberex.pb.RUNTIME_OBJECT_DATABASE");

    /**
     * Stays null when OBJECT_DATABASE is false, and the lock and unlock methods test that flag
     * before touching it.
     */
    private static ReentrantLock OBJECT_DATABASE_LOCK;

    static {

        if (OBJECT_DATABASE) {
            OBJECT_DATABASE_LOCK = new ReentrantLock();
        } else OBJECT_DATABASE_LOCK = null;

    }

    /**
     * With the 50 ms polling step, a snapshot is printed once the counter passes this value, after
     * the 201st sleep at 10050 ms, and the counter then restarts at zero.
     */
    private static final int UNLOAD_MODULE_SNAPSHOT_INTERVAL = 10000;
    /**
     * The drain assertion fails once the counter passes this value, at the 1201st sleep (60050
     * ms).
     */
    private static final int UNLOAD_MODULE_TIMEOUT = 60000;

    private static final Object loadMonitor;
    private static final Object loadedRuntimeModulesMonitor;
    /**
     * Holds modules in startup order, with dependencies before dependents, and unloading walks it
     * backwards.
     */
    private static final LinkedList<PbRuntimeModule> loadedRuntimeModulesList;
    /**
     * Used for the already-loaded check, and kept in step with the list under
     * loadedRuntimeModulesMonitor.
     */
    private static final HashMap<PbModuleName, PbRuntimeModule> loadedRuntimeModules;
    /**
     * Names of modules whose load is in progress on the current call chain. It cuts dependency
     * cycles and is only touched under loadMonitor.
     */
    private static final HashSet<PbModuleName> loadingRuntimeModules;

    static {
        loadMonitor = new Object();
        loadedRuntimeModulesMonitor = new Object();
        loadedRuntimeModulesList = new LinkedList<>();
        loadedRuntimeModules = new HashMap<>();
        loadingRuntimeModules = new HashSet<>();
    }

    public static void startup() {
        // TODO NOP Implementierung
    }

    public static void shutdown() {
        // TODO NOP Implementierung
    }

    /**
     * Ladet ein Runtime-Modul. Ist das Modul bereits geladen wird
     * keine Aktion ausgefuehrt.
     *
     * @param module Runtime-Modul
     */
    public static void loadRuntimeModule(PbRuntimeModule module) {
        // Holding loadMonitor for the whole recursive load stops two threads from starting the
        // same module twice or sharing loadingRuntimeModules.
        synchronized (loadMonitor) {
            loadRuntimeModuleImpl(module);
        }
    }

    /**
     * Unloads all runtime-modules.
     */
    public static void unloadAllRuntimeModules() {

        synchronized (loadMonitor) {

            // Loads hold the same reentrant monitor, so a non-empty set here could only mean this
            // was called from inside a module startup on the same thread.
            PbAsserts.assertTrue(loadingRuntimeModules.isEmpty(), "loadingRuntimeModules.isEmpty()");

            // Executes all halt-functions of all modules in reverse order of
            // module-loading.

            for (Iterator<PbRuntimeModule> it = loadedRuntimeModulesList.descendingIterator(); it.hasNext(); ) {
                PbRuntimeModule module = it.next();
                // Every module is halted before any shutdown starts, so dependencies are still
                // running while their dependents halt.
                PbRuntimeModule.Friend.halt(module);
            }

            // Executes all shutdown-functions of all modules in reverse order
            // of module-loading.

            for (Iterator<PbRuntimeModule> it = loadedRuntimeModulesList.descendingIterator(); it.hasNext(); ) {

                PbRuntimeModule module = it.next();

                PbRuntimeModule.Friend.shutdown(module);

                int msecs = 0;
                boolean header = false;

                // A module counts as shut down only when its sorts count is zero, and this loop
                // polls it every 50 ms.
                while (module.getSortsCount() != 0) {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag before failing, so callers further up still
                        // see the interruption.
                        Thread.currentThread().interrupt();
                        throw new AssertionError("Unloading all modules was interrupted.");
                    }

                    PbIntegers.assertAddOk(msecs, "msecs", 50, "50");
                    msecs += 50;

                    if (SNAPSHOT) {
                        if (msecs > UNLOAD_MODULE_SNAPSHOT_INTERVAL) {
                            msecs = 0;
                            if (!header) {
                                snapshotHeader();
                                header = true;
                            }
                            PbRuntimeEnvironment.snapshot(module);
                        }
                    }

                    PbAsserts.assertLessOrEqual(msecs, "msecs", UNLOAD_MODULE_TIMEOUT, "UNLOAD_MODULE_TIMEOUT");

                }

                // Runs only after the sorts count reached zero, so shutdown-wait functions see a
                // module with no live sorts.
                PbRuntimeModule.Friend.shutdownWait(module);

                // The map and the list change together under the same monitor, and it.remove()
                // drops the current element through the descending iterator without breaking the
                // loop.
                synchronized (loadedRuntimeModulesMonitor) {
                    loadedRuntimeModules.remove(module.getName());
                    it.remove();
                }

            }

        }

    }

    /**
     * Callers pair this with _objectDatabaseUnlock in try/finally. The lock is reentrant, so
     * nested locks on one thread need as many unlocks.
     */
    public static void _objectDatabaseLock() {
        if (OBJECT_DATABASE) {
            OBJECT_DATABASE_LOCK.lock();
        }
    }

    public static void _objectDatabaseUnlock() {
        if (OBJECT_DATABASE) {
            OBJECT_DATABASE_LOCK.unlock();
        }
    }

    /**
     * Marks the module as loading, loads each dependency depth-first, starts the module, then
     * records it, so dependencies come earlier in the list. If A depends on B and B on A, loading
     * A marks A and recurses into B. B's call into A returns at once, so B starts first and then
     * A.
     */
    private static void loadRuntimeModuleImpl(PbRuntimeModule module) {

        PbArguments.checkNotNull(module, "module");

        synchronized (loadedRuntimeModulesMonitor) {
            if (loadedRuntimeModules.containsKey(module.getName())) {
                return;
            }
        }

        if (loadingRuntimeModules.contains(module.getName())) {
            // Module is already being loaded further up the dependency chain
            return;
        }

        loadingRuntimeModules.add(module.getName());

        try {

            for (PbRuntimeModule dependency : module.getDependencies()) {
                loadRuntimeModuleImpl(dependency);
            }

            PbRuntimeModule.Friend.startup(module);

            synchronized (loadedRuntimeModulesMonitor) {
                loadedRuntimeModules.put(module.getName(), module);
                loadedRuntimeModulesList.add(module);
            }

        } finally {
            // Runs even when startup throws, so a failed module is neither left marked as loading
            // nor recorded as loaded, and a later call tries it again.
            loadingRuntimeModules.remove(module.getName());
        }

    }

    private static void snapshotHeader() {

        StringBuilder sb = new StringBuilder();

        sb.append("------------------------------------------------------------------------------------------\n");
        sb.append("[HEADER]\n");
        System.out.println(sb.toString());

    }

    /**
     * Builds one block for the module: a table of sorts with object counts, a line per object with
     * its reference count, and each live thread's stack. Each section appears only when its flag
     * is set.
     */
    private static void snapshot(PbRuntimeModule module) {

        PbArguments.checkNotNull(module, "module");

        StringBuilder sb = new StringBuilder();

        sb.append("------------------------------------------------------------------------------------------\n");

        if (SNAPSHOT_SORT) {

            ImmutableList<PbRcObjectSort> sorts = module.snapshotSorts();

            int maxLength = 0;
            for (PbRcObjectSort sort : sorts) {
                maxLength = Math.max(maxLength, sort.getName().length());
            }

            // Pads sort names to the longest one so the counts line up. With names "Foo" and
            // "BarBaz", maxLength is 6 and a count of 3 prints as "Foo    3".
            String formatStr = "%-" + maxLength + "s %d\n";
            for (PbRcObjectSort sort : sorts) {
                sb.append(String.format(formatStr, sort.getName(), sort.getObjectCount()));
            }

            // A blank line separates sections only when a later section will follow.
            if (SNAPSHOT_OBJECT || SNAPSHOT_THREAD) {
                sb.append('\n');
            }

        }

        if (SNAPSHOT_OBJECT) {

            ImmutableList<PbRcBaseObject> objects = module.snapshotObjects();

            for (PbRcBaseObject object : objects) {

                if (SNAPSHOT_OBJECT_TOSTRING) {
                    sb.append(String.format("%s (%d) %s\n", object.getSort().getName(), object.getReferenceCount(), object));
                } else {
                    sb.append(String.format("%s (%d)\n", object.getSort().getName(), object.getReferenceCount()));
                }

            }

            if (SNAPSHOT_THREAD) {
                sb.append('\n');
            }

        }

        if (SNAPSHOT_THREAD) {

            // Orders threads by name, ignoring case, so the output order is stable between
            // snapshots.
            TreeMap<Thread, StackTraceElement[]> threadsMap = new TreeMap<Thread, StackTraceElement[]>(
                    new Comparator<Thread>() {
                        @Override
                        public int compare(Thread o1, Thread o2) {
                            return o1.getName().compareToIgnoreCase(o2.getName());
                        }
                    }
            );

            threadsMap.putAll(Thread.getAllStackTraces());

            for (Map.Entry<Thread, StackTraceElement[]> entry : threadsMap.entrySet()) {

                Thread thread = entry.getKey();
                StackTraceElement[] stackTrace = entry.getValue();

                // Skips threads that ended after getAllStackTraces was taken.
                if (!thread.isAlive()) {
                    continue;
                }

                if (thread.isDaemon()) {
                    sb.append("Daemon Thread[");
                } else {
                    sb.append("Thread[");
                }

                sb.append(thread.getName());
                sb.append("]\n");

                if (stackTrace.length > 0) {
                    for (int i = 0; i < stackTrace.length; i++) {

                        sb.append('\t');
                        sb.append(stackTrace[i].getClassName());
                        sb.append(".");
                        sb.append(stackTrace[i].getMethodName());

                        int lineNumber = stackTrace[i].getLineNumber();
                        // StackTraceElement reports a negative line number when it is unknown or
                        // the method is native, and the suffix is left off then.
                        if (lineNumber >= 0) {
                            sb.append(" at line ");
                            sb.append(lineNumber);
                        }

                        sb.append('\n');

                    }

                }

            }

        }

        System.out.println(sb.toString());

    }

    // Not instantiable and not extendible
    private PbRuntimeEnvironment() {
    }

}
