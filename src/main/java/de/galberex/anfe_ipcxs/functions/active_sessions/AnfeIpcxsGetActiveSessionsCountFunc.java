/*
 * Answers the active-session-count request from the backend's stored count table. The handler
 * checks monitor read permission, resolves the backend entry for the request, and optionally cuts
 * the table with the maxAge parameter. It then returns one entry per sample, each carrying the
 * sample's time, its count and the licensed session figure. Each reference it takes is released in
 * a nested finally, innermost first. Any PbException raised inside becomes an error response
 * instead of escaping.
 */
package de.galberex.anfe_ipcxs.functions.active_sessions;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCount;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.active_sessions.AnfeIpcxActiveSessionCount;
import de.galberex.anfe_ipcx.active_sessions.AnfeIpcxActiveSessionCountList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetActiveSessionsCountFunc implements IpcxInvokeFunc<PbRcObject> {
  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");
    
    try {
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        // Runs before any backend lookup; if it throws a PbException, no backend data is read and
        // the catch sends the error.
        webBackend.userManagement().checkPermissions(request,
            AnfeIpcxPermissionsUtils.MONITOR_READ_PERMISSIONS);
        
        final BackendEntry<?> backendEntry = webBackend.backendsService()
            .getBackendEntry(request).getOrThrow();
        try {
          // When fromString yields empty, the whole table is returned uncut.
          final PbOptional<DateTime> maxAge = DateTime.fromString(
                request.getParams().getValue("maxAge"));
        
          final PbOptional<MonitorActiveSessionCountTable> optActiveSessionCounts = backendEntry
              .backend().anynodemonBackend().getActiveSessionCounts();
          // Stays 1 when there is no system status, so every entry then reports 1 licensed
          // session.
          PbIntUnsigned sessionsLicensed = PbIntUnsigned.valueOf(1);
          
          final PbOptional<SystemStatus> systemStatus = backendEntry.backend()
              .anynodemonBackend().getSystemStatus();
          if (systemStatus.isPresent()) {
            sessionsLicensed = systemStatus.get().getSessionsLicensed();
          }
          
          if (!optActiveSessionCounts.isPresent()) {
            // A missing table gives an empty list rather than an error.
            request.setResponse(AnfeIpcxActiveSessionCountList.getEmptyInstance());
          } else {
            MonitorActiveSessionCountTable activeSessionCounts = optActiveSessionCounts.get();
            
            if (maxAge.isPresent()) {
              // The loop below iterates whatever tailTable returns for maxAge instead of the full
              // table.
              activeSessionCounts = activeSessionCounts.tailTable(maxAge.get());
            }
          
            final AnfeIpcxActiveSessionCountList.Builder resultBuilder = 
                AnfeIpcxActiveSessionCountList.Builder.newInstance();
            
            for (final MonitorActiveSessionCount activeSessionCount : activeSessionCounts) {
              resultBuilder.add(AnfeIpcxActiveSessionCount.newInstance(
                  activeSessionCount.getDateTime(), 
                  (PbIntUnsigned) activeSessionCount.getCount().orElse(PbIntUnsigned.valueOf(0)), 
                  sessionsLicensed));
            }
            
            request.setResponse((PbToStoreConvertible) resultBuilder.build());
          }
        } finally {
          // Released before webBackend because the finally blocks unwind from the inside out.
          References.cleanup(backendEntry);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      // Becomes the response error, so the caller gets a failure reply and nothing is thrown past
      // invoke.
      request.setResponseError(e);
    } 
  }
}
