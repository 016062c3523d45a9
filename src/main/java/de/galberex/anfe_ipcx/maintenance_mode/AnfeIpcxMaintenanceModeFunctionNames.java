/*
 * Holds two IpcxFunction constants, each built once from the shared module instance and an
 * IpcxName: one for reading and one for setting the maintenance mode.
 */
package de.galberex.anfe_ipcx.maintenance_mode;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxMaintenanceModeFunctionNames {

  public static final IpcxFunction GET_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetMaintenanceMode"));

  public static final IpcxFunction SET_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetMaintenanceMode"));
}
