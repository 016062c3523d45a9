/*
 * Exposes the two forwarded-session-recording functions, the local-session lookup and mute, over
 * both the in-process Ipcx channel and its REST mapping layer. _register binds each function name
 * twice, once in Ipcx to a new handler instance and once in IpcxRest to its mapping, and
 * _deregister removes the same four bindings. The two methods are meant to be used as a pair, so
 * that a name is never left reachable through only one channel.
 */
package de.galberex.anfe_ipcxs.functions.forwarded_session_recording;

import de.galberex.anfe_ipcx.forwarded_session_recording.AnfeIpcxForwardedSessionRecordingFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.forwarded_session_recording.AnfeIpcxsForwardedSessionRecordingMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsForwardedSessionRecordingFunctions {

    // Methods

    /**
     * Registers all ipcxs functions.
     */
    public static void _register() {
        // Binds the lookup name to a fresh handler with flag 0 and no closure. The next line
        // publishes the same name through the REST lookup mapping.
        Ipcx.registerFunction(AnfeIpcxForwardedSessionRecordingFunctionNames.LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_FUNCTION, 0, new AnfeIpcxsGetForwardedSessionByLocalSessionIdentification(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxForwardedSessionRecordingFunctionNames.LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_FUNCTION, AnfeIpcxsForwardedSessionRecordingMappings.LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION);
        // The mute name follows the same two-step pattern, using the SET_MUTE mapping for REST.
        Ipcx.registerFunction(AnfeIpcxForwardedSessionRecordingFunctionNames.MUTE_SESSION_FUNCTION, 0, new AnfeIpcxsMuteForwardedSession(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxForwardedSessionRecordingFunctionNames.MUTE_SESSION_FUNCTION, AnfeIpcxsForwardedSessionRecordingMappings.SET_MUTE);
    }

    /**
     * Deregisters all ipcxs functions.
     */
    public static void _deregister() {
        // Removes exactly the names bound in _register, from both Ipcx and IpcxRest.
        Ipcx.deregisterFunction(AnfeIpcxForwardedSessionRecordingFunctionNames.LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxForwardedSessionRecordingFunctionNames.LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_FUNCTION);
        Ipcx.deregisterFunction(AnfeIpcxForwardedSessionRecordingFunctionNames.MUTE_SESSION_FUNCTION);
        IpcxRest.deregisterFunction(AnfeIpcxForwardedSessionRecordingFunctionNames.MUTE_SESSION_FUNCTION);
    }

}
