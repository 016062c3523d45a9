package de.galberex.xzwo_system.ipc_modules.restrt;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeOptions;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.restrt.probe.RestrtRouteSvProbeRequest;

/**
 * Client-side handle to the restrt IPC functions; it keeps a reference on the session until
 * released.
 */
public class RestrtIpcFunctions extends PbRcBaseObject {
  public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                       RestrtIpcFunctions.class);

  public static RestrtIpcFunctions newInstance(IpcClientSession session) {
    return new RestrtIpcFunctions(session);
  }

  private RestrtIpcFunctions(IpcClientSession session) {
    super(SORT);

    // The session is retained here and cleaned up in onRelease, so it stays usable for as long as
    // this object is.
    fixSession = PbRcReferences.retain(session);
  }

  public PbFutureResult<RestrtRouteSvProbeResult, PbException> routeSvProbe(RestrtRouteSvProbeOptions requestOptions) {
    // Holding the monitor across the release check and the send keeps a concurrent release from
    // cleaning up the session mid-call.
    synchronized (isMonitor) {
      checkReleased();

      return RestrtRouteSvProbeRequest.newInstance(fixSession, requestOptions).getResult();
    }
  }

  @Override
  protected void onRelease() {
    // Drops the reference taken in the constructor; after this, calls are refused by
    // checkReleased.
    PbRcReferences.cleanup(fixSession);
  }

  private IpcClientSession fixSession;
}
