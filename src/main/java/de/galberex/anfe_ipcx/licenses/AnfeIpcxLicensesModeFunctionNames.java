/*
 * Holds static IpcxFunction constants, each built once at class load from the shared module
 * instance and a name wrapped in IpcxName. The five cover reading licenses, listing license system
 * IDs, importing from a file, importing through a LOD key and clearing licenses.
 */
package de.galberex.anfe_ipcx.licenses;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxLicensesModeFunctionNames {

  public static final IpcxFunction GET_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetLicenses"));

  public static final IpcxFunction GET_SYSTEM_IDS_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetLicenseSystemIds"));

  public static final IpcxFunction IMPORT_FILE_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeImportLicensesFile"));

  public static final IpcxFunction IMPORT_LOD_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeImportLicensesLod"));

  public static final IpcxFunction CLEAR_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeClearLicenses"));

}
