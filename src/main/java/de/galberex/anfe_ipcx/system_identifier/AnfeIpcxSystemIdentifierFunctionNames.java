/*
 * Declares the IPC function identifier "anynodeGetSystemIdentifier" registered under this module's
 * IPC module instance.
 */
package de.galberex.anfe_ipcx.system_identifier;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxSystemIdentifierFunctionNames {
	public static final IpcxFunction FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSystemIdentifier"));
}
