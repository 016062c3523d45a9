/*
 * Defines constant remote function identifiers for two calls, named for fetching active sessions
 * and their counts; each pairs the shared module instance with a fixed name.
 */
package de.galberex.anfe_ipcx.active_sessions;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxActiveSessionsFuntionNames {

    public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetActiveSessions"));
    public static final IpcxFunction FUNCTION_ANYNODE_GET_COUNTS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetActiveSessionCounts"));

}
