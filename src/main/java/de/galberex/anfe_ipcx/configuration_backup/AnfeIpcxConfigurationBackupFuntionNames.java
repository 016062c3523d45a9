/*
 * Holds the identifier of the IPC function that fetches a configuration backup, built once from
 * the module instance and a fixed name.
 */
package de.galberex.anfe_ipcx.configuration_backup;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/** Function names of anynode configuration backup functions */
public class AnfeIpcxConfigurationBackupFuntionNames {
  public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetConfigurationBackup"));
}
