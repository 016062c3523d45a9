/*
 * Defines the three IPC function identifiers for getting, adding and removing roles, each bound to
 * the shared AnfeIpcxModule instance under its given name, so callers refer to the same
 * IpcxFunction constants.
 */
package de.galberex.anfe_ipcx.roles;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxRolesFunctionNames {

    public static final IpcxFunction GET_FUNCTION = IpcxFunction.newInstance(
        AnfeIpcxModule.INSTANCE,
        IpcxName.newInstance("anynodeGetRoles"));

    public static final IpcxFunction ADD_FUNCTION = IpcxFunction.newInstance(
        AnfeIpcxModule.INSTANCE,
        IpcxName.newInstance("anynodeAddRole"));

    public static final IpcxFunction REMOVE_FUNCTION = IpcxFunction.newInstance(
        AnfeIpcxModule.INSTANCE,
        IpcxName.newInstance("anynodeRemoveRole"));
}
