/*
 * Answers an IPC request for the MS Teams SBA diagnostics status, once the caller passes the
 * administration permission check. It obtains the web backend and then the diagnostics service
 * from it. Both are released in reverse order through nested finally blocks, so each is cleaned up
 * even when a later step throws. The reply shape depends on the request's major version: version 0
 * gets only the diagnostics state, and any other version gets the full status. A PbException from
 * any step becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsServiceStatus;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaDiagnosticsServiceStatusRest;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaDiagnosticsStateRest;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.base.JsonObject;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetMsTeamsSbaStatusFunc implements IpcxInvokeFunc<PbRcObject> {
  @Override
  public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request,
            AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

        final MsTeamsSbaDiagnosticsService diagnosticsService =
            webBackend.getMsTeamsSbaDiagnosticsService();
        try {
          // Only the major part of the version selects the format, so 0.3 and 0.9 both take the
          // version-0 branch while 1.0 or 2.0 get the full status struct.
          final int version = request.getVersion().getMajor().intValue();
          final MsTeamsSbaDiagnosticsServiceStatus status = diagnosticsService.getStatus();
          if (version == 0) {
            if (status.getDiagnosticsState().isPresent()) {
              request.setResponse(RestIpcxStoreUtils.toStore((JsonObject) MsTeamsSbaDiagnosticsStateRest
                  .toJson(status.getDiagnosticsState().get())));
            } else {
              // Even with no diagnostics state to convert, version 0 callers still receive a
              // store, holding just state set to noConnection.
              final PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
              responseBuilder.setValue("state", "noConnection");
              request.setResponse(responseBuilder.build());
            }
          } else {
            request.setResponse(MsTeamsSbaDiagnosticsServiceStatusRest.toIpcxStruct(status));
          }
        } finally {
          References.cleanup(diagnosticsService);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      request.setResponseError(e);
    }
  }
}
