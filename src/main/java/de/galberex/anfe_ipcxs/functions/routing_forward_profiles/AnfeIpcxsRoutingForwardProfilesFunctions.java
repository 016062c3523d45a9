/*
 * Registers the get and add routing forward profile functions with IPCx and with IPCx-REST under
 * the same names, and removes them again. _deregister undoes each of the four registrations made
 * by _register.
 */
package de.galberex.anfe_ipcxs.functions.routing_forward_profiles;

import de.galberex.anfe_ipcx.routing_forward_profiles.AnfeIpcxRoutingForwardProfilesFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.routing_forward_profiles.AnfeIpcxsRoutingForwardProfilesMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsRoutingForwardProfilesFunctions {

	/**
	 * Registers all IPCx and IPCx-REST functions.
	 */
	public static void _register() {
		// Get routing forward profiles
		Ipcx.registerFunction( AnfeIpcxRoutingForwardProfilesFunctionNames.GET_FUNCTION, 0, new AnfeIpcxsGetRoutingForwardProfilesFunc(), PbOptional.empty() );
		// Each function is registered with a new handler instance, the value 0 and an empty
		// closure, and then receives its REST mapping, so the handlers get no closure object.
		IpcxRest.registerFunction( AnfeIpcxRoutingForwardProfilesFunctionNames.GET_FUNCTION, AnfeIpcxsRoutingForwardProfilesMappings.GET_FUNCTION_MAPPING_OPTIONS );

		// Add routing forward profile
		Ipcx.registerFunction( AnfeIpcxRoutingForwardProfilesFunctionNames.ADD_FUNCTION, 0, new AnfeIpcxsAddRoutingForwardProfileFunc(), PbOptional.empty() );
		IpcxRest.registerFunction( AnfeIpcxRoutingForwardProfilesFunctionNames.ADD_FUNCTION, AnfeIpcxsRoutingForwardProfilesMappings.ADD_FUNCTION_MAPPING_OPTIONS );
	}

	/**
	 * Deregisters all IPCx and IPCx-REST functions.
	 */
	public static void _deregister() {
		// Get routing forward profiles
		Ipcx.deregisterFunction( AnfeIpcxRoutingForwardProfilesFunctionNames.GET_FUNCTION );
		IpcxRest.deregisterFunction( AnfeIpcxRoutingForwardProfilesFunctionNames.GET_FUNCTION );

		// Add routing forward profile
		Ipcx.deregisterFunction( AnfeIpcxRoutingForwardProfilesFunctionNames.ADD_FUNCTION );
		// As in registration, each REST entry is handled right after its IPCx entry.
		IpcxRest.deregisterFunction( AnfeIpcxRoutingForwardProfilesFunctionNames.ADD_FUNCTION );
	}

}
