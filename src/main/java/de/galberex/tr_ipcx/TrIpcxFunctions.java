/*
 * Declares four constant IPCx function handles, each built from TrIpcxModule.INSTANCE and a fixed
 * name: getting and setting tracing options, and registering and deregistering for the
 * options-updated event.
 */
package de.galberex.tr_ipcx;

import de.galberex.ipcx.IpcxFunction;

/**
 * Class that contains the known IPCx function instances of this module.
 */
public final class TrIpcxFunctions {

  public static final IpcxFunction TRACING_GET_OPTIONS_FUNCTION = IpcxFunction.newInstance(
      TrIpcxModule.INSTANCE, "tracingGetOptions");

  public static final IpcxFunction TRACING_SET_OPTIONS_FUNCTION = IpcxFunction.newInstance(
      TrIpcxModule.INSTANCE, "tracingSetOptions");

  /**
   * The constant's name drops the "UpdatedEvent" part of the function name it carries; the
   * deregister constant below does the same.
   */
  public static final IpcxFunction TRACING_REGISTER_OPTIONS_FUNCTION = IpcxFunction.newInstance(
      TrIpcxModule.INSTANCE, "tracingRegisterOptionsUpdatedEvent");

  public static final IpcxFunction TRACING_DEREGISTER_OPTIONS_FUNCTION = IpcxFunction.newInstance(
      TrIpcxModule.INSTANCE, "tracingDeregisterOptionsUpdatedEvent");
}
