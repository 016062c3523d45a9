/*
 * Declares the IPC functions of AnfeIpcxModule used to get, remove, set and add a request router,
 * each built once as a shared constant from the module instance and its function name.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxRequestRouterFunctionNames
{
  /**
   * Built during class initialisation, so every caller shares the same IpcxFunction object for a
   * given name.
   */
  public static final IpcxFunction FUNCTION_ANYNODE_GET =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetRequestRouter"));

  public static final IpcxFunction FUNCTION_ANYNODE_REMOVE =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveRequestRouter"));

  public static final IpcxFunction FUNCTION_ANYNODE_SET =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetRequestRouter"));

  public static final IpcxFunction FUNCTION_ANYNODE_ADD =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddRequestRouter"));

}
