/*
 * Registers three backend functions: list backends, read a backend's name and set a backend's
 * name. Each one is first registered with Ipcx, with a new handler instance and an empty closure,
 * and then with IpcxRest using its own mapping options under the same function name. _deregister
 * removes every Ipcx and REST pair in the same order, so any function added to _register also
 * needs its two matching removals there.
 */
package de.galberex.anfe_ipcxs.functions.backends;

import de.galberex.anfe_ipcx.backends.AnfeIpcxBackendsFuntionNames;
import de.galberex.anfe_ipcxs.rest_mapping.backends.AnfeIpcxsBackendsMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsBackendsFuntions {

    public static void _register() {

        Ipcx.registerFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_GET,
                0, new AnfeIpcxsGetBackendsFunc(),
                PbOptional.empty());

        IpcxRest.registerFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_GET,
                AnfeIpcxsBackendsMappings.GET_FUNCTION_MAPPING_OPTIONS);

        // The read and write name functions use separate REST mapping options, even though both
        // carry their value under one payload key.
        Ipcx.registerFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_GET_NAME,
                0, new AnfeIpcxsGetBackendNameFunc(),
                PbOptional.empty());

        IpcxRest.registerFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_GET_NAME,
                AnfeIpcxsBackendsMappings.GET_NAME_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_SET_NAME,
                0, new AnfeIpcxsSetBackendNameFunc(),
                PbOptional.empty());

        IpcxRest.registerFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_SET_NAME,
                AnfeIpcxsBackendsMappings.SET_NAME_FUNCTION_MAPPING_OPTIONS);
    }

    public static void _deregister() {

        // Each name is deregistered from Ipcx and then from IpcxRest, matching the order in which
        // _register added it.
        Ipcx.deregisterFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_GET);

        IpcxRest.deregisterFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_GET);

        Ipcx.deregisterFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_GET_NAME);

        IpcxRest.deregisterFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_GET_NAME);

        Ipcx.deregisterFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_SET_NAME);

        IpcxRest.deregisterFunction(
                AnfeIpcxBackendsFuntionNames.FUNCTION_ANYNODE_SET_NAME);
    }
}
