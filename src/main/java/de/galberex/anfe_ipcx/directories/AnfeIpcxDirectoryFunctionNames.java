/*
 * Defines the IPC function identifiers for directory operations (get, remove, add and set a static
 * user directory, and set a client secret). Each one pairs the module's shared instance with a
 * fixed name string.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxDirectoryFunctionNames
{
    /**
     * A function's identity is its module plus this name string, so editing a string produces a
     * different function.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_DIRECTORY = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetDirectory"));
    public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_DIRECTORY = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveDirectory"));
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_STATIC_USER_DIRECTORY = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddStaticUserDirectory"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_STATIC_USER_DIRECTORY = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetStaticUserDirectory"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_AAD_CLIENT_SECRET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetAadClientSecret"));
}
