/*
 * Registers and removes the three live-trace start functions, one per AnfeIpcxLiveTraceTarget:
 * anynode, anynode monitor and anynode administration. Each name is registered twice. The Ipcx
 * registration carries a max version and its own AnfeIpcxsLiveTraceStartFunc bound to that target.
 * The IpcxRest registration carries the matching REST mapping options. _deregister undoes both
 * registrations for every name, so the two static methods form a pair.
 */
package de.galberex.anfe_ipcxs.functions.live_trace;

import de.galberex.anfe_ipcx.live_trace.AnfeIpcxLiveTraceFunctionNames;
import de.galberex.anfe_ipcx.live_trace.AnfeIpcxLiveTraceTarget;
import de.galberex.anfe_ipcxs.rest_mapping.live_trace.AnfeIpcxsLiveTraceMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Functions of anfe IPC using live trace.
 */
public class AnfeIpcxsLiveTraceFunctions {


    /**
     * Each block pairs an Ipcx registration with an IpcxRest one under the same function name.
     * Adding a target means adding both calls here and both removals in _deregister.
     */
    public static void _register() {
        /*
         * anynode live trace.
         */
        {
            // No closure is passed, so the only per-function state is the target given to the
            // start function's constructor.
            Ipcx.registerFunction(
                    AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODE_START_FUNCTION,
                    AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODE_START_MAX_VERSION,
                    new AnfeIpcxsLiveTraceStartFunc(AnfeIpcxLiveTraceTarget.ANYNODE),
                    PbOptional.empty());
            IpcxRest.registerFunction(
                    AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODE_START_FUNCTION,
                    AnfeIpcxsLiveTraceMappings.LIVE_TRACE_ANYNODE_START_MAPPING_OPTIONS);
        }


        /*
         * anynode monitor live trace.
         */
        {
            Ipcx.registerFunction(
                    AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEMON_START_FUNCTION,
                    AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEMON_START_MAX_VERSION,
                    new AnfeIpcxsLiveTraceStartFunc(AnfeIpcxLiveTraceTarget.ANYNODE_MONITOR),
                    PbOptional.empty());
            IpcxRest.registerFunction(
                    AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEMON_START_FUNCTION,
                    AnfeIpcxsLiveTraceMappings.LIVE_TRACE_ANYNODEMON_START_MAPPING_OPTIONS);
        }


        /*
         * anynode administration live trace.
         */
        {
            Ipcx.registerFunction(
                    AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEAD_START_FUNCTION,
                    AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEAD_START_MAX_VERSION,
                    new AnfeIpcxsLiveTraceStartFunc(AnfeIpcxLiveTraceTarget.ANYNODE_ADMINISTRATION),
                    PbOptional.empty());
            IpcxRest.registerFunction(
                    AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEAD_START_FUNCTION,
                    AnfeIpcxsLiveTraceMappings.LIVE_TRACE_ANYNODEAD_START_MAPPING_OPTIONS);
        }

    }


    /**
     * Removes each of the three names from both Ipcx and IpcxRest, mirroring _register call for
     * call.
     */
    public static void _deregister() {
        Ipcx.deregisterFunction(AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODE_START_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODE_START_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEMON_START_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEMON_START_FUNCTION);

        Ipcx.deregisterFunction(AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEAD_START_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxLiveTraceFunctionNames.LIVE_TRACE_ANYNODEAD_START_FUNCTION);

    }


    /**
     * Private, so the class serves only as a holder of the static register and deregister methods.
     */
    private AnfeIpcxsLiveTraceFunctions() {}

}
