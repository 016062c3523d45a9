/*
 * Answers the active-sessions request either from the backend's cached sessions or through a live
 * query to the anynode monitor. A request with major version 0 always gets the cached sessions and
 * its payload is never read. Later versions restore a filter from the payload, and only a filter
 * that differs from the default triggers a live query. The live query returns a future, which goes
 * to the backend's request handle service together with an AwaitResultFunc. That func answers the
 * request once the result or error arrives. Every path serializes with the dateFormat parameter,
 * or the default format when it yields empty. References to the web backend, backend entry,
 * session and await func are each released in finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.active_sessions;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.AwaitAndRespondFutureResultFunc;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.monitor.active_sessions.rest.ActiveSessionsFilterRest;
import de.galberex.anfe.monitor.active_sessions.rest.MonitorActiveSessionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anfe_ipcx.active_sessions.AnfeIpcxActiveSessionsFilter;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsResponseData;
import de.galberex.xzwo_system.XzwoSystemSession;

public class AnfeIpcxsGetActiveSessionsFunc implements IpcxInvokeFunc<PbRcObject> {
  /**
   * Carries the chosen time format so that the delayed live result is serialized the same way as
   * the immediate cached responses.
   */
  private class AwaitResultFunc extends 
      AwaitAndRespondFutureResultFunc<AnmMonitorQueryActiveCallsResponseData> {
    private final AnfeIpcxDateTimeFormat timeFormat;
    
    public AwaitResultFunc(
        IpcxRequest request, 
        PbFutureResult<AnmMonitorQueryActiveCallsResponseData, PbException> futureResult,
        AnfeIpcxDateTimeFormat timeFormat) {
      super(request, futureResult);
      this.timeFormat = timeFormat;
    }

    @Override
    public void handleResult(IpcxRequest request, AnmMonitorQueryActiveCallsResponseData result) {
      PbArguments.checkNotNull(request, "request");
      PbArguments.checkNotNull(result, "result");
      
      // The snapshot is stamped with the time the result arrives, not the time the request came
      // in.
      final MonitorActiveSessions activeSessions = MonitorActiveSessions.Builder
          .newInstance(DateTime.newInstanceNow())
          .setActiveSessions(result.getActiveSessions())
          .build();
      
      request.setResponse(MonitorActiveSessionsRest.toIpcxStruct(activeSessions).store(
          PbStoreOptions.SERIALIZATION_INSTANCE, this.timeFormat));
    }

    /**
     * Forwards the query failure unchanged as the response error.
     */
    public void handleError(IpcxRequest request, PbException exception) {
      request.setResponseError(exception);
    }
  }
  
  /**
   * Names of the request parameters this handler reads, used so the key string lives in one place.
   */
  public static enum Params {
    DATE_FORMAT("dateFormat");
    
    private final String name;
    
    private Params(String name) {
      this.name = name;
    }
    
    public String getName() {
      return this.name;
    }
  }
  
  @Override
  public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
      PbArguments.checkNotNull(request, "request");
    
    try {
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request,
            AnfeIpcxPermissionsUtils.MONITOR_READ_PERMISSIONS);
        
        final BackendEntry<?> backendEntry = webBackend.backendsService()
            .getBackendEntry(request).getOrThrow();
        try {
          // Parsed once and reused by every branch below, each of which falls back to the default
          // format.
          final PbOptional<AnfeIpcxDateTimeFormat> timeFormat = 
              AnfeIpcxDateTimeFormat.fromString(request.getParams().getValue(
                  Params.DATE_FORMAT.getName()));
          // Major version 0 answers from the cache at once, whatever payload was sent.
          if (request.getVersion().getMajor().intValue() == 0) {
            request.setResponse(
                MonitorActiveSessionsRest.toIpcxStruct(
                    backendEntry.backend().anynodemonBackend().getActiveSessions())
                .store(PbStoreOptions.SERIALIZATION_INSTANCE, 
                    timeFormat.orElse(AnfeIpcxDateTimeFormat.getDefault())));
          } else {
            final AnfeIpcxActiveSessionsFilter filter = AnfeIpcxActiveSessionsFilter.restore(
                request.getPayload());
            
            // A non-default filter is queried live from the anynode monitor
            if (!filter.equals(AnfeIpcxActiveSessionsFilter.getDefaultInstance())) {
              // Present only while the backend holds a monitor session; it is released in the
              // finally below on every path.
              final PbOptional<XzwoSystemSession> session = backendEntry
                  .backend().anynodemonSessionEstablisher().getSession();
              try {
                if (session.isPresent()) {
                  // queryActiveCalls returns a future; handleAwaitFutureResult takes it over, so
                  // the response is set later by AwaitResultFunc rather than in this method.
                  final AwaitResultFunc awaitFunc = new AwaitResultFunc(
                      request,
                      session.get().anmMonitor().queryActiveCalls(
                          ActiveSessionsFilterRest.fromIpcxStruct(filter)),
                      timeFormat.orElse(AnfeIpcxDateTimeFormat.getDefault()));
                  try {
                    backendEntry.backend().backendIpcxRequestHandleService()
                        .handleAwaitFutureResult(request, awaitFunc);
                  } finally {
                    // Releases this method's own reference to awaitFunc once it has been handed
                    // over.
                    References.cleanup(awaitFunc);
                  }
                } else {
                  // Thrown inside the try blocks, so session, backendEntry and webBackend are
                  // still released before the catch runs.
                  throw IpcxInternalServerException.newInstance("No connection to anynode monitor");
                }
              } finally {
                References.cleanup(session);
              }
            } else {
              // The default filter is answered from the cached sessions.
              request.setResponse(
                  MonitorActiveSessionsRest.toIpcxStruct(
                      backendEntry.backend().anynodemonBackend().getActiveSessions())
                  .store(PbStoreOptions.SERIALIZATION_INSTANCE,
                      timeFormat.orElse(AnfeIpcxDateTimeFormat.getDefault())));
            }
          }
        } finally {
          References.cleanup(backendEntry);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (final PbException e) {
      // Covers permission, lookup, restore and query failures alike; each one ends as an error
      // response on the request.
      request.setResponseError(e);
    }
  }
}
