/*
 * Holds the IPCX function descriptor for reading the call history, named anynodeGetCallHistory
 * under the AnfeIpcxModule instance.
 */
package de.galberex.anfe_ipcx.call_history;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxCallHistoryFuntionNames
{
    public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetCallHistory"));
}
