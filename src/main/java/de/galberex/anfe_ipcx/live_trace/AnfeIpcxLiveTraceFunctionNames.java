/*
 * Holds one IpcxFunction constant for each of three live trace start functions, each paired with a
 * PbIntUnsigned maximum version of 0. The functions are built from the shared module instance and
 * a plain name string, while the license and maintenance constants wrap their names in IpcxName.
 */
package de.galberex.anfe_ipcx.live_trace;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.pb.PbIntUnsigned;

public final class AnfeIpcxLiveTraceFunctionNames {

  public static final IpcxFunction LIVE_TRACE_ANYNODE_START_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, "liveTraceAnynodeStart");

  public static final PbIntUnsigned LIVE_TRACE_ANYNODE_START_MAX_VERSION =
      PbIntUnsigned.valueOf(0);

  public static final IpcxFunction LIVE_TRACE_ANYNODEMON_START_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, "liveTraceAnynodemonStart");

  public static final PbIntUnsigned LIVE_TRACE_ANYNODEMON_START_MAX_VERSION =
      PbIntUnsigned.valueOf(0);

  public static final IpcxFunction LIVE_TRACE_ANYNODEAD_START_FUNCTION =
      IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, "liveTraceAnynodeadStart");

  public static final PbIntUnsigned LIVE_TRACE_ANYNODEAD_START_MAX_VERSION =
      PbIntUnsigned.valueOf(0);


  /**
   * The private constructor and the final class keep this a holder of constants only.
   */
  private AnfeIpcxLiveTraceFunctionNames() {
  }
}
