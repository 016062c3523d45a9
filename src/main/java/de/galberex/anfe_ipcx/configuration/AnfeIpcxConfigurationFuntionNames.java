/*
 * Declares the IPCX function descriptors for the configuration calls. Each pairs the
 * AnfeIpcxModule instance with a function name: get, set, commit, revert, clean and get status.
 */
package de.galberex.anfe_ipcx.configuration;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxConfigurationFuntionNames
{
    /**
     * Each constant is created once when the class initializes. Changing a name string changes the
     * descriptor that every user of the constant receives.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetConfiguration"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetConfiguration"));
    public static final IpcxFunction FUNCTION_ANYNODE_COMMIT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeCommitConfiguration"));
    public static final IpcxFunction FUNCTION_ANYNODE_REVERT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRevertConfiguration"));
    public static final IpcxFunction FUNCTION_ANYNODE_CLEAN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeCleanConfiguration"));
    public static final IpcxFunction FUNCTION_ANYNODE_GET_STATUS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetConfigurationStatus"));
}
