/*
 * Answers an IPC request for the configured MS Teams SBA tenant ID, once the caller passes the
 * administration permission check. The web backend and then the secure-and-general config service
 * are acquired in turn. They are released in reverse order in nested finally blocks. A PbException
 * from any step becomes an error response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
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

public class AnfeIpcxsGetMsTeamsSbaTenantIdFunc implements IpcxInvokeFunc<PbRcObject> {
  @Override
  public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request,
            AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

        final MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService =
            webBackend.getMsTeamsSbaSecureAndGeneralConfigService();
        try {
          final MsTeamsSbaSecureAndGeneralConfigServiceOptions secureAndGeneralConfig =
              secureAndGeneralConfigService.getOptions();

          // The reply is always a store, even when no tenant ID is configured.
          final PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
          final PbOptional<String> tenantId = secureAndGeneralConfig.getGeneralConfig().getTenantId();
          // The store holds the tenant ID under value when one is configured and is otherwise
          // empty, so callers detect a missing tenant ID by the absent key rather than by an
          // error.
          if (tenantId.isPresent()) {
            responseBuilder.setValue("value", tenantId.get());
          }
          request.setResponse(responseBuilder.build());
        } finally {
          References.cleanup(secureAndGeneralConfigService);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      request.setResponseError(e);
    }
  }
}
