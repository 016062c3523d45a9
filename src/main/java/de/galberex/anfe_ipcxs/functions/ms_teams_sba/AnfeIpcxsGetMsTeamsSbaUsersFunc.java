/*
 * Answers an IPC request for the list of MS Teams SBA users, once the caller passes the
 * administration permission check. The web backend and the users service are acquired in turn.
 * They are released in reverse order through nested finally blocks. A PbException from any step
 * becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUserList;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersService;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaUserListRest;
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

public class AnfeIpcxsGetMsTeamsSbaUsersFunc implements IpcxInvokeFunc<PbRcObject> {
  @Override
  public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request,
            AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

        final MsTeamsSbaUsersService sbaUsersService = webBackend.getMsTeamsSbaUsersService();
        try {
          if (!sbaUsersService.isEnabled()) {
            // A disabled service yields a response with no payload; the early return still runs
            // the finally block, so the service is cleaned up.
            request.setResponse();
            return;
          }

          final PbOptional<MsTeamsSbaUserList> users = sbaUsersService.getUsers();
          if (users.isPresent()) {
            request.setResponse(MsTeamsSbaUserListRest.toIpcxStruct(users.get()));
          } else {
            // An enabled service with no user list answers with an empty array, not the bare
            // response of the disabled case.
            request.setResponse(PbStore.getEmptyArrayInstance());
          }
        } finally {
          References.cleanup(sbaUsersService);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      request.setResponseError(e);
    }
  }
}
