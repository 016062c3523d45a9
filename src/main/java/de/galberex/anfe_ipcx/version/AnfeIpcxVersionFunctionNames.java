/*
 * Declares the IPC function handle that pairs the module instance with the name
 * "anynodeGetVersion".
 */
package de.galberex.anfe_ipcx.version;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxVersionFunctionNames
{
	public static final IpcxFunction FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetVersion"));
}
