/*
 * Keeps a process-wide registry that maps each IpcxFunction to a record holding its maximum major
 * version, a coroutine factory and an optional closure. Registrations go into a mutable builder,
 * and getFunctionRecords hands out a map built from that builder, cached until the next change;
 * one monitor guards the builder and the cache. _startup must run before any register, deregister
 * or lookup, because those calls dereference the builder, and _shutdown drops both the builder and
 * the cache. Plain invoke callbacks are wrapped as coroutine factories, so every entry is stored
 * in the same form.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;

public final class Ipcx {

    public static void _startup() {
        synchronized(functionRecordsMonitor) {
            functionRecordsBuilder = IpcxFunctionRecordMap.Builder.newInstance();
        }
    }

    public static void _shutdown() {
        synchronized(functionRecordsMonitor) {
            functionRecordsBuilder = References.unsetNullable(functionRecordsBuilder);
            functionRecords = References.unsetNullable(functionRecords);
        }
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    public static <C extends PbRcObject> boolean registerFunction(IpcxFunction function, IpcxInvokeFunc<C> invokeFunc, PbOptional<C> closure) {
        // Passes a fixed maximum major version of 3 to the int overload.
        return registerFunction(function, 3, invokeFunc, closure);
    }

    public static <C extends PbRcObject> boolean registerFunction(IpcxFunction function, int maxMajorVersion, IpcxInvokeFunc<C> invokeFunc, PbOptional<C> closure) {
        return registerFunction(function, PbIntUnsigned.valueOf(maxMajorVersion), invokeFunc, closure);
    }

    public static <C extends PbRcObject> boolean registerFunction(IpcxFunction function, PbIntUnsigned maxMajorVersion, IpcxInvokeFunc<C> invokeFunc, PbOptional<C> closure) {
        // Adapts the synchronous callback to the coroutine form: each request gets its own
        // coroutine that runs the callback once and then completes.
        IpcxInvokeCoroutine.Factory<C> invokeCoroutineFactory = new IpcxInvokeCoroutine.Factory<>() {

            @Override
            public IpcxInvokeCoroutine<C> newInstance(Task task, IpcxRequest request, PbOptional<C> closure) {
                IpcxInvokeCoroutine<C> invokeCoroutine = new IpcxInvokeCoroutine<>(task, request, closure) {

                    @Override
                    protected void processImpl() {
                        try {
                            invokeFunc.invoke(fixRequest, fixClosure);
                        } finally {
                            // The result is set in finally, so the coroutine completes with a void
                            // result even when the callback throws; that exception still
                            // propagates out of processImpl.
                            setResult(PbVoid.getInstance());
                        }
                    }
                };
                return invokeCoroutine;
            }
        };
        return registerFunction(function, maxMajorVersion, invokeCoroutineFactory, closure);
    }

    public static <C extends PbRcObject> boolean registerFunction(IpcxFunction function, int maxMajorVersion, IpcxInvokeCoroutine.Factory<C> invokeCoroutineFactory, PbOptional<C> closure) {
        return registerFunction(function, PbIntUnsigned.valueOf(maxMajorVersion), invokeCoroutineFactory, closure);
    }

    public static <C extends PbRcObject> boolean registerFunction(IpcxFunction function, PbIntUnsigned maxMajorVersion, IpcxInvokeCoroutine.Factory<C> invokeCoroutineFactory, PbOptional<C> closure) {
        IpcxFunctionRecord<C> functionRecord = IpcxFunctionRecord.newInstance(function, maxMajorVersion, invokeCoroutineFactory, closure);
        try {
            synchronized(functionRecordsMonitor) {
                boolean result = functionRecordsBuilder.put(function, functionRecord);
                // Every put drops the cached map, so the next getFunctionRecords rebuilds it from
                // the builder and includes this record.
                functionRecords = References.unsetNullable(functionRecords);
                return result;
            }
        } finally {
            // The record built here is handed to References.cleanup on every path, including when
            // put throws.
            References.cleanup(functionRecord);
        }
    }

    public static boolean deregisterFunction(IpcxFunction function) {
        synchronized(functionRecordsMonitor) {
            boolean result = functionRecordsBuilder.remove(function);
            // Only a successful removal invalidates the cache; removing an unregistered function
            // leaves the cached map in use.
            if(result) {
                functionRecords = References.unsetNullable(functionRecords);
            }
            return result;
        }
    }

    public static IpcxFunctionRecordMap getFunctionRecords() {
        synchronized(functionRecordsMonitor) {
            // The map is built lazily on the first request after a change, and later calls reuse
            // it until the next register or deregister.
            if(functionRecords == null) {
                functionRecords = functionRecordsBuilder.build();
            }
            // Each caller gets a retained reference of its own, separate from the one the cache
            // field holds.
            return References.retain(functionRecords);
        }
    }

    /**
     * Guards the builder and the cache together, so the cache is never read while it lags behind
     * the builder.
     */
    private static final Object functionRecordsMonitor = new Object();
    private static IpcxFunctionRecordMap.Builder functionRecordsBuilder;
    private static IpcxFunctionRecordMap functionRecords;

    private Ipcx() {
    }
}
