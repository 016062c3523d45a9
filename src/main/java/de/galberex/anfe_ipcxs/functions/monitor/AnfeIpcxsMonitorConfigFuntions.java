/*
 * Registers and deregisters four monitor-config functions: get and set of the call-history config,
 * and get and set of the SIP-flow config. Each function is registered twice. Ipcx gets its name, a
 * maximum version and a handler instance, and IpcxRest gets the same name with a REST mapping.
 * _deregister removes the same names from both registries, so the two methods must be kept in step
 * whenever a function is added or removed.
 */
package de.galberex.anfe_ipcxs.functions.monitor;

import de.galberex.anfe_ipcx.monitor.AnfeIpcxMonitorConfigFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.monitor.AnfeIpcxsMonitorConfigMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsMonitorConfigFuntions {
    public static void _register() {
        // No closure is passed, and none of the invoke methods of the handlers in this document
        // reads its closure argument.
        Ipcx.registerFunction(AnfeIpcxMonitorConfigFunctionNames.GET_CALL_HISTORY_CONFIG,
                AnfeIpcxMonitorConfigFunctionNames.GET_CALL_HISTORY_CONFIG_MAX_VERSION,
                new AnfeIpcxsGetCallHistoryConfigFunc(), PbOptional.empty());
        // The REST mapping is keyed by the same function name, so the Ipcx and IpcxRest entries
        // must use matching names.
        IpcxRest.registerFunction(AnfeIpcxMonitorConfigFunctionNames.GET_CALL_HISTORY_CONFIG,
                AnfeIpcxsMonitorConfigMappings.GET_CALL_HISTORY_OPTIONS);
        Ipcx.registerFunction(AnfeIpcxMonitorConfigFunctionNames.SET_CALL_HISTORY_CONFIG,
                AnfeIpcxMonitorConfigFunctionNames.SET_CALL_HISTORY_CONFIG_MAX_VERSION,
                new AnfeIpcxsSetCallHistoryConfigFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxMonitorConfigFunctionNames.SET_CALL_HISTORY_CONFIG,
                AnfeIpcxsMonitorConfigMappings.SET_CALL_HISTORY_CONFIG);
        Ipcx.registerFunction(AnfeIpcxMonitorConfigFunctionNames.GET_SIP_FLOW_CONFIG,
                AnfeIpcxMonitorConfigFunctionNames.GET_SIP_FLOW_CONFIG_MAX_VERSION,
                new AnfeIpcxsGetSipFlowConfigFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxMonitorConfigFunctionNames.GET_SIP_FLOW_CONFIG,
                AnfeIpcxsMonitorConfigMappings.GET_SIP_FLOW_OPTIONS);
        Ipcx.registerFunction(AnfeIpcxMonitorConfigFunctionNames.SET_SIP_FLOW_CONFIG,
                AnfeIpcxMonitorConfigFunctionNames.SET_SIP_FLOW_CONFIG_MAX_VERSION,
                new AnfeIpcxsSetSipFlowConfigFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxMonitorConfigFunctionNames.SET_SIP_FLOW_CONFIG,
                AnfeIpcxsMonitorConfigMappings.SET_SIP_FLOW_CONFIG);
    }

    public static void _deregister() {
        // Deregistering needs only the names, and each name is removed from Ipcx and then from
        // IpcxRest.
        Ipcx.deregisterFunction(AnfeIpcxMonitorConfigFunctionNames.GET_CALL_HISTORY_CONFIG);
        IpcxRest.deregisterFunction(AnfeIpcxMonitorConfigFunctionNames.GET_CALL_HISTORY_CONFIG);
        Ipcx.deregisterFunction(AnfeIpcxMonitorConfigFunctionNames.SET_CALL_HISTORY_CONFIG);
        IpcxRest.deregisterFunction(AnfeIpcxMonitorConfigFunctionNames.SET_CALL_HISTORY_CONFIG);
        Ipcx.deregisterFunction(AnfeIpcxMonitorConfigFunctionNames.GET_SIP_FLOW_CONFIG);
        IpcxRest.deregisterFunction(AnfeIpcxMonitorConfigFunctionNames.GET_SIP_FLOW_CONFIG);
        Ipcx.deregisterFunction(AnfeIpcxMonitorConfigFunctionNames.SET_SIP_FLOW_CONFIG);
        IpcxRest.deregisterFunction(AnfeIpcxMonitorConfigFunctionNames.SET_SIP_FLOW_CONFIG);
    }
}
