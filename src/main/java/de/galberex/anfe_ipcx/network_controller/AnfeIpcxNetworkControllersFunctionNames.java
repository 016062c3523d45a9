/*
 * Defines two constant IpcxFunction values, each built from the shared module instance and a fixed
 * name string, which callers use to identify two IPC functions.
 */
package de.galberex.anfe_ipcx.network_controller;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxNetworkControllersFunctionNames {

	public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(
			AnfeIpcxModule.INSTANCE,
			IpcxName.newInstance("anynodeGetNetworkControllers"));

	public static final IpcxFunction FUNCTION_ANYNODE_GET_INTERFACES = IpcxFunction.newInstance(
			AnfeIpcxModule.INSTANCE,
			IpcxName.newInstance("anynodeGetNetworkInterfaces"));
}
