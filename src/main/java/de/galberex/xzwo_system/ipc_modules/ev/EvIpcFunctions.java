/*
 * Gives callers a reference-counted handle for probe calls over one IPC client session. The
 * session is retained on construction and cleaned up in onRelease. Each call method first checks
 * that the handle is not released. It then builds a fresh request object and returns only that
 * request's result future.
 */
package de.galberex.xzwo_system.ipc_modules.ev;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ev.EvResult;
import de.galberex.xzwo.ev.probe.EvProbeOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsResultOptions;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.ev.probe.EvProbeRequest;
import de.galberex.xzwo_system.ipc_modules.smtp.probe.SmtpClientProbeTlsRequest;

public class EvIpcFunctions extends BaseReferenceCountedObject {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, EvIpcFunctions.class);

  public static EvIpcFunctions newInstance(IpcClientSession session) {
    return newInstance(session, PbOptional.<TraceAnchorFactory>empty());
  }

  public static EvIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
    return newInstance(session, PbOptional.of(anchorFactory));
  }

  public static EvIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
    return new EvIpcFunctions(session, anchorFactory);
  }

  /**
   * Holds the session reference retained in the constructor; it is given back only through
   * onRelease.
   */
  private IpcClientSession fixSession;

  @SuppressWarnings("unused")
  private EvIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    fixSession = References.retain(session);
  }

  /**
   * Each call sends a new evProbe request with PbDuration.fromInt(60000) as its timeout. The
   * future completes with the decoded EvResult or the send's PbException.
   */
  public PbFutureResult<EvResult, PbException> probe(EvProbeOptions options) {
    // The release check and the send share the isMonitor lock, so they run as one step against
    // other code that locks the same monitor.
    synchronized(isMonitor) {
      checkReleased();
      return EvProbeRequest.newInstance(fixSession, options, PbDuration.fromInt(60000)).getResult();
    }
  }

  /**
   * Sends an SMTP client TLS probe through the same session, using the overload that takes no
   * timeout argument.
   */
  public PbFutureResult<SmtpClientProbeTlsResultOptions, PbException> probeTls(SmtpClientProbeTlsOptions options) {
    synchronized(isMonitor) {
      checkReleased();
      return SmtpClientProbeTlsRequest.newInstance(fixSession, options).getResult();
    }
  }

  @Override
  protected void onRelease() {
    References.cleanup(fixSession);
  }
}
