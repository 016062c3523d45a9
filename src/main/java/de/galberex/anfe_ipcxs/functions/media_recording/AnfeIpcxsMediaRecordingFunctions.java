/*
 * Registers and deregisters the handler that reports the media recording state. _register adds the
 * handler to Ipcx and its REST mapping to IpcxRest under one function name. _deregister removes
 * both entries by that same name, so the two calls are meant to be used as a pair.
 */
package de.galberex.anfe_ipcxs.functions.media_recording;

import de.galberex.anfe_ipcx.media_recording.AnfeIpcxMediaRecordingFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.media_recording.AnfeIpcxsMediaRecordingMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsMediaRecordingFunctions {

    public static void _register() {
        Ipcx.registerFunction(AnfeIpcxMediaRecordingFunctionNames.GET_FUNCTION, 0, new AnfeIpcxsGetMediaRecordingStateFunc(), PbOptional.empty());

        IpcxRest.registerFunction(AnfeIpcxMediaRecordingFunctionNames.GET_FUNCTION, AnfeIpcxsMediaRecordingMappings.GET_FUNCTION_MAPPING_OPTIONS);
    }

    public static void _deregister() {
        Ipcx.deregisterFunction(AnfeIpcxMediaRecordingFunctionNames.GET_FUNCTION);

        IpcxRest.deregisterFunction(AnfeIpcxMediaRecordingFunctionNames.GET_FUNCTION);
    }

}
