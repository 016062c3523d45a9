/*
 * Holds one shared IpcxFunction constant, built once from the module instance and the name
 * anynodeGetDashboard, for callers to reference.
 */
package de.galberex.anfe_ipcx.dashboard;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxDashboardFunctionNames {

    public static final IpcxFunction FUNCTION_ANYNODE_GET_DASHBOARD = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetDashboard"));
}
