/*
 * Exposes the misc IPC calls over one client session that it retains for its lifetime. Each public
 * call takes the object's monitor, runs checkReleased, and then builds a request object bound to
 * that session. It returns that request's pending future, so the call itself does not wait for the
 * reply. The session reference taken in the constructor is dropped in onRelease, so calls are
 * meant to happen before this object is released. Only the route probe passes an explicit timeout;
 * the ODBC and TLS requests shown are built with an empty one.
 */
package de.galberex.xzwo_system.ipc_modules.misc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.misc.odbc_info.MiscOdbcInfoResult;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsOptions;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsResult;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeOptions;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.misc.odbc_info.MiscOdbcInfoRequest;
import de.galberex.xzwo_system.ipc_modules.misc.probe_tls.MiscProbeTlsRequest;
import de.galberex.xzwo_system.ipc_modules.misc.probe_usrrt.UsrrtRouteSvProbeRequest;
import de.galberex.xzwo_system.ipc_modules.misc.timezone.MiscTimezoneRequest;
import de.galberex.xzwo_system.ipc_modules.misc.timezone.MiscTimezonesListExRequest;
import de.galberex.xzwo_system.ipc_modules.misc.timezone.MiscTimezonesListRequest;

public class MiscIpcFunctions extends BaseReferenceCountedObject {

  /**
   * Identifies this class to the reference-counting base under XzwoSystemModule; every instance
   * passes it to the base constructor.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, MiscIpcFunctions.class);

  /**
   * Convenience factory that supplies an empty trace anchor factory.
   */
  public static MiscIpcFunctions newInstance(IpcClientSession ipcClientSession) {
    return newInstance(ipcClientSession, PbOptional.empty());
  }

  public static MiscIpcFunctions newInstance(IpcClientSession ipcClientSession,
      TraceAnchorFactory traceAnchorFactory) {
    return newInstance(ipcClientSession, PbOptional.of(traceAnchorFactory));
  }

  /**
   * Every factory ends here, and the constructor retains the session, so the caller keeps and
   * still owns its own reference.
   */
  public static MiscIpcFunctions newInstance(IpcClientSession ipcClientSession,
      PbOptional<TraceAnchorFactory> traceAnchorFactory) {
    return new MiscIpcFunctions(ipcClientSession, traceAnchorFactory);
  }

  private MiscIpcFunctions(IpcClientSession ipcClientSession,
      PbOptional<TraceAnchorFactory> traceAnchorFactory) {
    super(SORT);
    // Retaining keeps the session valid while this object lives; onRelease balances it with
    // cleanup.
    this.ipcClientSession = References.retain(ipcClientSession);
  }

  public PbFutureResult<MiscOdbcInfoResult, PbException> odbcInfo() {
    // Building MiscOdbcInfoRequest already sends the call, so the returned future completes when
    // the reply or an error arrives.
    synchronized (this.isMonitor) {
      checkReleased();
      return MiscOdbcInfoRequest.newInstance(this.ipcClientSession).getResult();
    }
  }

  public PbFutureResult<PbTimezone.Iana, PbException> timezone() {
    synchronized (this.isMonitor) {
      checkReleased();
      return MiscTimezoneRequest.newInstance(this.ipcClientSession).getResult();
    }
  }

  public PbFutureResult<PbTimezoneIanaList, PbException> timezonesList() {
    synchronized (this.isMonitor) {
      checkReleased();
      return MiscTimezonesListRequest.newInstance(this.ipcClientSession).getResult();
    }
  }

  public PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, PbException> timezonesListEx() {
    synchronized (this.isMonitor) {
      checkReleased();
      return MiscTimezonesListExRequest.newInstance(this.ipcClientSession).getResult();
    }
  }

  /**
   * The options go to MiscProbeTlsRequest unchanged; that class rejects a null value through
   * checkNotNull before anything is sent.
   */
  public PbFutureResult<MiscProbeTlsResult, PbException> probeTls(MiscProbeTlsOptions request) {
    synchronized (this.isMonitor) {
      checkReleased();
      return MiscProbeTlsRequest.newInstance(this.ipcClientSession, request).getResult();
    }
  }

  /**
   * Unlike the other calls, this one passes a fixed PbDuration of 120000 as the timeout instead of
   * an empty optional, along with the configuration variant.
   */
  public PbFutureResult<UsrrtRouteSvProbeResult, PbException> probeUsrrtRouteSv(
      UsrrtRouteSvProbeOptions request, CsConfigurationVariant configurationVariant) {
      synchronized (this.isMonitor) {
          checkReleased();
          return UsrrtRouteSvProbeRequest.newInstance(
              this.ipcClientSession, request, configurationVariant, PbOptional.of(PbDuration.valueOf(120000))).getResult();
      }
  }

  @Override
  protected void onRelease() {
    // Drops the reference retained in the constructor.
    References.cleanup(this.ipcClientSession);
  }

  private IpcClientSession ipcClientSession;
}
