package de.galberex.ipcx_rest;

import de.galberex.ipcx.IpcxFunction;
import de.galberex.pb.PbOptional;

/**
 * The <code>IpcxRest</code> singleton provides access to the
 * {@link IpcxRestFunctionRecord IPCX/REST function records} currently registered.
 * It follows the startup/shutdown control concept of plugin bundles. In
 * case of a direct application, the startup and shutdown calls must be made
 * explicitly.
 * <p>
 * <code>IpcxRest</code> provides thread-safe functions.
 * 
 * @see IpcxRestFunctionRecord
 */
public final class IpcxRest {

    /**
     * All three static fields are read and written only while holding this monitor, so a builder
     * change and the drop of the cached table happen atomically for other threads.
     */
    private static final Object functionRecordsMonitor = new Object();
    private static IpcxRestFunctionRecordTable.Builder functionRecordsBuilder;
    private static IpcxRestFunctionRecordTable functionRecords;

    /**
     * Part of the startup/shutdown control concept of plugin bundles.
     * <p>
     * Initializes this singleton to its default state. This function
     * is <i>not</i> intended to be called by applications.
     */
    public static void _startup() {
        synchronized (functionRecordsMonitor) {
            functionRecordsBuilder = IpcxRestFunctionRecordTable.Builder
                .newInstance();
        }
    }

    /**
     * Part of the startup/shutdown control concept of plugin bundles.
     * <p>
     * Resets this singleton to its pre-initialized state. This
     * function <i>must</i> be called by applications in order to free
     * all resources in use by this singleton.
     */
    public static void _shutdown() {
        synchronized (functionRecordsMonitor) {
            // After shutdown every register, deregister and get call dereferences a null builder
            // until the next startup.
            functionRecordsBuilder = null;
            functionRecords = null;
        }
    }

    /**
     * Registers the given IPCX function under the given REST mapping
     * options and returns the result.
     * 
     * @return <code>true</code> if the IPCX function has been
     *         registered under the given REST mapping options.<br>
     *         <code>false</code> if the IPCX function already exists.
     */
    public static boolean registerFunction(IpcxFunction function,
        IpcxRestMappingOptions mappingOptions) {
        synchronized (functionRecordsMonitor) {
            PbOptional<IpcxRestFunctionRecord> result = functionRecordsBuilder
                .add(IpcxRestFunctionRecord
                    .newInstance(function,
                        mappingOptions));
            // Drops the cached table so that the next getFunctionRecords call rebuilds it from the
            // builder; this also happens when nothing was added.
            functionRecords = null;
            return result
                .isPresent();
        }
    }

    /**
     * Removes the given IPCX function from the IPCX function records
     * currently registered and returns the result.
     * 
     * @return <code>true</code> if the IPCX function has been removed
     *         from the IPCX function records currently registered.<br>
     *         <code>false</code> if the IPCX function does not exist.
     */
    public static boolean deregisterFunction(IpcxFunction function) {
        synchronized (functionRecordsMonitor) {
            PbOptional<IpcxRestFunctionRecord> result = functionRecordsBuilder
                .remove(function);
            // The cache is kept when nothing was removed, so an unsuccessful deregistration does
            // not force a rebuild.
            if (result.isPresent()) {
                functionRecords = null;
            }
            return result
                .isPresent();
        }
    }

    /**
     * Returns the IPCX/REST function records currently registered.
     * Snapshots returned by earlier calls of this function must be
     * considered to be potentially outdated.
     */
    public static IpcxRestFunctionRecordTable getFunctionRecords() {
        synchronized (functionRecordsMonitor) {
            // Builds the table lazily at most once per change; repeated calls without changes in
            // between return the same instance.
            if (functionRecords == null) {
                functionRecords = functionRecordsBuilder.build();
            }
            return functionRecords;
        }
    }

    private IpcxRest() {
        /* Nothing to do. */
    }
}
