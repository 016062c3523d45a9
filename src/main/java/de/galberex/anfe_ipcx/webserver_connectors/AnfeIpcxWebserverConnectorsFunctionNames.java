/*
 * Declares the get, set, add and remove IPC functions for webserver connectors. Each one is
 * created once as a constant that pairs the module's shared instance with a fixed function name,
 * so callers pass these objects around instead of building names again.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxWebserverConnectorsFunctionNames {

	public static final IpcxFunction FUNCTION_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
		IpcxName.newInstance("anynodeGetWebserverConnectors"));

	public static final IpcxFunction FUNCTION_SET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
		IpcxName.newInstance("anynodeSetWebserverConnectors"));

	public static final IpcxFunction FUNCTION_ADD = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
		IpcxName.newInstance("anynodeAddWebserverConnectors"));

	public static final IpcxFunction FUNCTION_REMOVE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
		IpcxName.newInstance("anynodeRemoveWebserverConnectors"));

}
