/*
 * Gives callers a handle for the SMTP probe and SMTP TLS probe IPC calls over one client session.
 * The session is retained in the constructor and cleaned up in onRelease. Each probe method checks
 * the release state under the inherited monitor, then creates a request object that sends at once,
 * and returns that request's future. The three newInstance overloads all end in the constructor
 * that takes a PbOptional trace anchor factory.
 */
package de.galberex.xzwo_system.ipc_modules.smtp;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeResultOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsResultOptions;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.smtp.probe.SmtpClientProbeRequest;
import de.galberex.xzwo_system.ipc_modules.smtp.probe.SmtpClientProbeTlsRequest;

public class SmtpClientIpcFunctions extends BaseReferenceCountedObject {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                       SmtpClientIpcFunctions.class);

  public static SmtpClientIpcFunctions newInstance(IpcClientSession session) {
    // Passes an empty optional, so this form and the one below reach the same constructor.
    return newInstance(session, PbOptional.empty());
  }

  public static SmtpClientIpcFunctions newInstance(IpcClientSession session,
                                                   TraceAnchorFactory anchorFactory) {
    return newInstance(session, PbOptional.of(anchorFactory));
  }

  public static SmtpClientIpcFunctions newInstance(IpcClientSession session,
                                                   PbOptional<TraceAnchorFactory> anchorFactory) {
    return new SmtpClientIpcFunctions(session, anchorFactory);
  }

  private SmtpClientIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);

    // Held until onRelease, so both probe methods share this one session reference.
    fixSession = References.retain(session);
  }

  /* ****************************************************************************************
   * smtp probe
   * **************************************************************************************** */
  public PbFutureResult<SmtpClientProbeResultOptions, PbException> probe(SmtpClientProbeOptions requestOptions) {
    synchronized (isMonitor) {
      checkReleased();

      // No timeout is passed, so the request is sent through its empty-timeout overload.
      return SmtpClientProbeRequest.newInstance(fixSession, requestOptions).getResult();
    }
  }

  /* ****************************************************************************************
   * smtp probe tls
   * **************************************************************************************** */
  public PbFutureResult<SmtpClientProbeTlsResultOptions, PbException> probeTls(SmtpClientProbeTlsOptions requestOptions) {
    synchronized (isMonitor) {
      checkReleased();

      // Follows the same pattern as probe and differs only in the request class, and so in the IPC
      // function name used.
      return SmtpClientProbeTlsRequest.newInstance(fixSession, requestOptions).getResult();
    }
  }

  @Override
  protected void onRelease() {
    References.cleanup(fixSession);
  }

  private IpcClientSession fixSession;
}
