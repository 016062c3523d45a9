/*
 * Holds the IPC function handle that pairs the module instance with the name used to fetch the
 * message history.
 */
package de.galberex.anfe_ipcx.message_history;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxMessageHistoryFuntionNames {

    public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetMessageHistory"));
}
