/*
 * Publishes one shared IpcxFunction constant that pairs the module singleton with a fixed function
 * name, so callers refer to that function through it.
 */
package de.galberex.anfe_ipcx.system_resources;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxSystemResourcesFunctionNames {
    public static final IpcxFunction FUNCTION = IpcxFunction.newInstance(
            AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeGetSystemResources")
    );
}
