/*
 * Holds the IpcxFunction constants that callers use to address three functions. Each pairs the
 * shared AnfeIpcxModule instance with a name: fetching the backends, and reading or setting a
 * backend's name.
 */
package de.galberex.anfe_ipcx.backends;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxBackendsFuntionNames {

    public static final IpcxFunction FUNCTION_ANYNODE_GET = //
            IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetBackends"));

    public static final IpcxFunction FUNCTION_ANYNODE_GET_NAME = //
            IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetBackendName"));

    public static final IpcxFunction FUNCTION_ANYNODE_SET_NAME = //
            IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetBackendName"));
}
