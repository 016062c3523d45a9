/*
 * Holds the function identifiers for the hot standby operations as shared constants. Each one is
 * built once, when the class loads, from the single module instance and a fixed name. Callers use
 * these constants instead of repeating the name strings.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxHotStandbyFunctionNames {

  /**
   * All constants share AnfeIpcxModule.INSTANCE, so the name string alone tells them apart.
   * Renaming one string changes which function that constant identifies.
   */
  public static final IpcxFunction GET_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetHotStandby"));
  public static final IpcxFunction SET_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetHotStandby"));
  public static final IpcxFunction ADD_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddHotStandby"));
  public static final IpcxFunction REMOVE_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveHotStandby"));

  public static final IpcxFunction CREATE_CONDITIONS_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeCreateHotStandbyConditions"));

  /**
   * Status, handover and recovery are separate functions from the get, set, add and remove group
   * above.
   */
  public static final IpcxFunction GET_STATUS_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetHotStandbyStatus"));
  public static final IpcxFunction HANDOVER_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeHandoverHotStandby"));
  public static final IpcxFunction RECOVER_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRecoverHotStandby"));

  /**
   * Enabling the main system and enabling the standby system are two distinct functions, not one
   * function that takes a role.
   */
  public static final IpcxFunction ENABLE_MAIN_SYSTEM_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeEnableHotStandbyMainSystem"));
  public static final IpcxFunction ENABLE_STANDBY_SYSTEM_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeEnableHotStandbyStandbySystem"));

}
