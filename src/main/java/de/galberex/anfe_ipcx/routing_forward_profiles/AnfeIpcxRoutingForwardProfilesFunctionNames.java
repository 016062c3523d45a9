package de.galberex.anfe_ipcx.routing_forward_profiles;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/**
 * Provides IPCx {@link IpcxFunction}s related to routing/forward-profiles.
 */
public class AnfeIpcxRoutingForwardProfilesFunctionNames {
	/**
	 * Retrieves list of routing/forward-profiles.
	 */
	public static final IpcxFunction GET_FUNCTION =
	 IpcxFunction.newInstance(
	  AnfeIpcxModule.INSTANCE,
	  IpcxName.newInstance("anynodeGetRoutingForwardProfiles"));

	/**
	 * Adds new routing/forward-profiles.
	 */
	public static final IpcxFunction ADD_FUNCTION =
	 IpcxFunction.newInstance(
	  AnfeIpcxModule.INSTANCE,
	  IpcxName.newInstance("anynodeAddRoutingForwardProfiles"));
}
