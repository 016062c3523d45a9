/*
 * Keeps track of the runtime modules loaded into the process. loadRuntimeModule starts each module
 * after its dependencies and records it in load order. unloadAllRuntimeModules halts every module
 * and then shuts them down in reverse order, waiting for each module's sorts count to reach zero,
 * and can print snapshots of sorts, live objects and thread stacks to standard output while it
 * waits. System properties read once at class initialisation switch the snapshot parts and an
 * optional object-database lock on or off. loadMonitor serialises loading and unloading, while
 * loadedRuntimeModulesMonitor guards the map and list of loaded modules.
 */
package de.galberex.base.refcount;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntegers;
import de.galberex.base.SystemProperties;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class RuntimeEnvironment {

	/**
	 * All flags are read once when the class is initialised; changing the properties later has no
	 * effect.
	 */
	public static final boolean SNAPSHOT = SystemProperties.getBoolean("de.galberex.base.RUNTIME_SNAPSHOT");

	public static final boolean SNAPSHOT_SORT = SystemProperties.getBoolean("de.galberex.base.RUNTIME_SNAPSHOT_SORT");

	public static final boolean SNAPSHOT_OBJECT = SystemProperties.getBoolean("de.galberex.base.RUNTIME_SNAPSHOT_OBJECT");

	public static final boolean SNAPSHOT_OBJECT_TOSTRING = SystemProperties.getBoolean("de.galberex.base.RUNTIME_SNAPSHOT_OBJECT_TOSTRING");

	public static final boolean SNAPSHOT_THREAD = SystemProperties.getBoolean("de.galberex.base.RUNTIME_SNAPSHOT_THREAD");

	public static final boolean OBJECT_DATABASE = SystemProperties.getBoolean("de.galberex.base.RUNTIME_OBJECT_DATABASE");

	/**
	 * Created only when OBJECT_DATABASE is set; the lock helpers test the same flag, so this is
	 * never used while null.
	 */
	private static ReentrantLock OBJECT_DATABASE_LOCK = OBJECT_DATABASE ? new ReentrantLock() : null;

	/**
	 * Milliseconds of waiting on one module between snapshots.
	 */
	private static final int UNLOAD_MODULE_SNAPSHOT_INTERVAL = 10000;

	/**
	 * Milliseconds a module may keep sorts alive during shutdown before the assertion below fails.
	 */
	private static final int UNLOAD_MODULE_TIMEOUT = 60 * 1000;

	public static void startup() {
	}

	public static void shutdown() {
	}

	/**
	 * Held for the whole of a load or unload; loadingRuntimeModules is only touched under it.
	 */
	private static final Object loadMonitor = new Object();

	private static final Object loadedRuntimeModulesMonitor = new Object();

	/**
	 * Holds modules in load order, so each dependency comes before its dependents; unloading walks
	 * it backwards.
	 */
	private static final LinkedList<PbRuntimeModule> loadedRuntimeModulesList = new LinkedList<PbRuntimeModule>();

	private static final HashMap<PbModuleName, PbRuntimeModule> loadedRuntimeModules = new HashMap<PbModuleName, PbRuntimeModule>();

	/**
	 * Names of modules whose load is in progress, used to break dependency cycles.
	 */
	private static final HashSet<PbModuleName> loadingRuntimeModules = new HashSet<PbModuleName>();

	public static void loadRuntimeModule(PbRuntimeModule module) {
		synchronized(loadMonitor) {
			loadRuntimeModuleImpl(module);
		}
	}

	public static void unloadAllRuntimeModules() {
		synchronized(loadMonitor) {
			PbAsserts.assertTrue(loadingRuntimeModules.isEmpty(), "loadingRuntimeModules.isEmpty()");

			// Phase 1 - Halt in reverse load-order

			Iterator<PbRuntimeModule> haltIterator = loadedRuntimeModulesList.descendingIterator();
			// Every module is halted before any module is shut down.
			while(haltIterator.hasNext()) {
				PbRuntimeModule module = haltIterator.next();

				PbRuntimeModule.Friend.halt(module);
			}

			// Phase 2 - Shutdown in reverse load-order (and unregister)

			Iterator<PbRuntimeModule> shutdownIterator = loadedRuntimeModulesList.descendingIterator();
			while(shutdownIterator.hasNext()) {
				PbRuntimeModule module = shutdownIterator.next();

				PbRuntimeModule.Friend.shutdown(module);

				int msecs = 0;
				boolean header = false;
				// Polls every 50 ms. With SNAPSHOT off, the assertion fails once msecs reaches
				// 60050, after 1201 rounds; with SNAPSHOT on, msecs resets after passing 10000, so
				// it never reaches the timeout and a snapshot is printed about every 10050 ms.
				while(module.getSortsCount() != 0) {
					try {
						Thread.sleep(50);
					} catch(InterruptedException e) {
						// Restores the interrupt flag before failing, so callers further up can
						// still see it.
						Thread.currentThread().interrupt();
						throw new AssertionError("Unloading all modules was interrupted.");
					}
					PbIntegers.assertAddOk(msecs, "msecs", 50, "50");
					msecs += 50;

					if(SNAPSHOT && msecs > UNLOAD_MODULE_SNAPSHOT_INTERVAL) {
						msecs = 0;
						if(!header) {
							snapshotHeader();
							header = true;
						}
						snapshot(module);
					}

					PbAsserts.assertLessOrEqual(msecs, "msecs", UNLOAD_MODULE_TIMEOUT, "UNLOAD_MODULE_TIMEOUT");
				}

				PbRuntimeModule.Friend.shutdownWait(module);

				// The map entry and the list element are removed together; the iterator removal
				// keeps the list walk valid.
				synchronized(loadedRuntimeModulesMonitor) {
					loadedRuntimeModules.remove(module.getName());
					shutdownIterator.remove();
				}
			}
		}
	}

	/**
	 * Does nothing unless OBJECT_DATABASE is set, so paired calls cost nothing when the database
	 * is off.
	 */
	static void objectDatabaseLock() {
		if(OBJECT_DATABASE) {
			OBJECT_DATABASE_LOCK.lock();
		}
	}

	static void objectDatabaseUnlock() {
		if(OBJECT_DATABASE) {
			OBJECT_DATABASE_LOCK.unlock();
		}
	}

	/**
	 * Public form of objectDatabaseLock for the classes outside this package (the pb runtime
	 * modules). Callers must pair it with _objectDatabaseUnlock in a finally block.
	 */
	public static void _objectDatabaseLock() {
		objectDatabaseLock();
	}

	public static void _objectDatabaseUnlock() {
		objectDatabaseUnlock();
	}

	/**
	 * Loads dependencies depth-first and then starts the module. A module that is already loaded,
	 * or that is being loaded further up the recursion, is skipped. For example, if A needs B and
	 * B needs A, loading A marks A, reaches B, skips A, starts B, then starts A, which gives the
	 * list [B, A].
	 */
	private static void loadRuntimeModuleImpl(PbRuntimeModule module) {
		PbArguments.checkNotNull(module, "module");

		synchronized(loadedRuntimeModulesMonitor) {
			if(loadedRuntimeModules.containsKey(module.getName())) {
				return;
			}
		}
		if(loadingRuntimeModules.contains(module.getName())) {
			// Resolve circular references
			return;
		}

		loadingRuntimeModules.add(module.getName());
		try {
			// Loading dependencies first

			Iterator<PbRuntimeModule> dependencyIterator = module.getDependencies().iterator();
			while(dependencyIterator.hasNext()) {
				PbRuntimeModule dependency = dependencyIterator.next();
				loadRuntimeModuleImpl(dependency);
			}

			// Skipping linearization, just load in dependency first order.

			PbRuntimeModule.Friend.startup(module);

			synchronized(loadedRuntimeModulesMonitor) {
				loadedRuntimeModules.put(module.getName(), module);
				loadedRuntimeModulesList.add(module);
			}

		} finally {
			// Clears the loading mark even if startup throws, so the module can be tried again
			// later.
			loadingRuntimeModules.remove(module.getName());
		}

	}

	private static void snapshotHeader() {
		StringBuilder sb = new StringBuilder();
		sb.append("------------------------------------------------------------------------------------------\n");
		sb.append("[HEADER]\n");
		System.out.println(sb.toString());
	}

	private static void snapshot(PbRuntimeModule module) {
		PbArguments.checkNotNull(module, "module");

		StringBuilder sb = new StringBuilder();
		sb.append("------------------------------------------------------------------------------------------\n");

		if(SNAPSHOT_SORT) {
			ImmutableList<ReferenceCountedObjectSort> sorts = module.snapshotSorts();

			// Pads names to the longest one: for names "a" and "abc", the format becomes "%-3s
			// %d\n".
			int maxLength = 0;
			Iterator<ReferenceCountedObjectSort> lengthIterator = sorts.iterator();
			while(lengthIterator.hasNext()) {
				ReferenceCountedObjectSort sort = lengthIterator.next();
				maxLength = Math.max(maxLength, sort.getName().length());
			}
			String formatStr = "%-" + maxLength + "s %d\n";
			Iterator<ReferenceCountedObjectSort> sortIterator = sorts.iterator();
			while(sortIterator.hasNext()) {
				ReferenceCountedObjectSort sort = sortIterator.next();
				sb.append(String.format(formatStr, sort.getName(), Long.valueOf(sort.getObjectCount())));
			}

			// Blank lines are added only between sections that are enabled.
			if(SNAPSHOT_OBJECT || SNAPSHOT_THREAD) {
				sb.append('\n');
			}
		}

		if(SNAPSHOT_OBJECT) {
			ImmutableList<BaseReferenceCountedObject> objects = module.snapshotObjects();
			Iterator<BaseReferenceCountedObject> objectIterator = objects.iterator();
			while(objectIterator.hasNext()) {
				BaseReferenceCountedObject object = objectIterator.next();

				if(SNAPSHOT_OBJECT_TOSTRING) {
					sb.append(String.format("%s (%d) %s\n", object.getSort().getName(), Integer.valueOf(object.getReferenceCount()), object));
				} else {
					sb.append(String.format("%s (%d)\n", object.getSort().getName(), Integer.valueOf(object.getReferenceCount())));
				}
			}

			if(SNAPSHOT_THREAD) {
				sb.append('\n');
			}
		}

		if(SNAPSHOT_THREAD) {
			// Sorted by name ignoring case; threads whose names differ only in case compare as
			// equal, so the map keeps a single entry for them.
			TreeMap<Thread, StackTraceElement[]> threadsMap = new TreeMap<Thread, StackTraceElement[]>(new Comparator<Thread>() {

				@Override
				public int compare(Thread o1, Thread o2) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});
			threadsMap.putAll(Thread.getAllStackTraces());
			Iterator<Map.Entry<Thread, StackTraceElement[]>> threadIterator = threadsMap.entrySet().iterator();
			while(threadIterator.hasNext()) {
				Map.Entry<Thread, StackTraceElement[]> entry = threadIterator.next();

				Thread thread = entry.getKey();
				StackTraceElement[] stackTrace = entry.getValue();

				// Threads that have ended since the stack traces were taken are left out.
				if(!thread.isAlive()) {
					continue;
				}

				if(thread.isDaemon()) {
					sb.append("Daemon Thread[");
				} else {
					sb.append("Thread[");
				}
				sb.append(thread.getName());
				sb.append("]\n");

				if(stackTrace.length > 0) {
					for(int i = 0; i < stackTrace.length; i++) {
						sb.append('\t');
						sb.append(stackTrace[i].getClassName());
						sb.append(".");
						sb.append(stackTrace[i].getMethodName());

						int lineNumber = stackTrace[i].getLineNumber();
						// Negative values mean no line number is available, so the suffix is
						// omitted.
						if(lineNumber >= 0) {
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

	private RuntimeEnvironment() {
		// not instantiable
	}

}
