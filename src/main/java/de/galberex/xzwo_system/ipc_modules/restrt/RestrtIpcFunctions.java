/*
 * Gives callers a handle for the route probe IPC call over one client session. The constructor
 * retains the session, routeSvProbe builds and sends a request on it and returns that request's
 * pending result, and onRelease gives the session reference back. routeSvProbe checks the release
 * state under the inherited monitor before it touches the session.
 */
package de.galberex.xzwo_system.ipc_modules.restrt;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeOptions;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.restrt.probe.RestrtRouteSvProbeRequest;

public class RestrtIpcFunctions extends BaseReferenceCountedObject {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                       RestrtIpcFunctions.class);

  public static RestrtIpcFunctions newInstance(IpcClientSession session) {
    return new RestrtIpcFunctions(session);
  }

  private RestrtIpcFunctions(IpcClientSession session) {
    super(SORT);

    // The retained reference is given back only in onRelease, so the session stays held for this
    // object's lifetime.
    fixSession = References.retain(session);
  }

  public PbFutureResult<RestrtRouteSvProbeResult, PbException> routeSvProbe(RestrtRouteSvProbeOptions requestOptions) {
    synchronized (isMonitor) {
      checkReleased();

      return RestrtRouteSvProbeRequest.newInstance(fixSession, requestOptions).getResult();
    }
  }

  @Override
  protected void onRelease() {
    References.cleanup(fixSession);
  }

  private IpcClientSession fixSession;
}
