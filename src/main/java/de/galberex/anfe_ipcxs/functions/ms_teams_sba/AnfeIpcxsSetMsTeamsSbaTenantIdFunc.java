/*
 * Sets the tenant id in the MS Teams SBA general configuration for a caller with administration
 * permissions. The id is read from the payload's "value" entry and placed in a copy of the current
 * secure-and-general options. Those options are written back through the config service before the
 * id is returned in a store under the same key. Any PbException, such as a failed permission
 * check, is turned into the error response.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaGeneralConfig;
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

public class AnfeIpcxsSetMsTeamsSbaTenantIdFunc implements IpcxInvokeFunc<PbRcObject> {
  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();

      try {
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

        MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService = webBackend.getMsTeamsSbaSecureAndGeneralConfigService();

        try {
          MsTeamsSbaSecureAndGeneralConfigServiceOptions secureAndGeneralConfig = secureAndGeneralConfigService.getOptions();

          // A missing "value" is not rejected: the empty string is stored and echoed back. A
          // payload { value: "abc" } yields tenant "abc" and response { value: "abc" }, while an
          // empty payload sets the id to "".
          String tenantId = request.getPayload().getValue("value").orElse("");
          MsTeamsSbaGeneralConfig generalConfig = secureAndGeneralConfig.getGeneralConfig()
              .newBuilder()
              .setTenantId(tenantId)
              .build();
          secureAndGeneralConfig = secureAndGeneralConfig.newBuilder()
              .setGeneralConfig(generalConfig)
              .build();

          // Reached only after both builders succeed, so a failure while building leaves the
          // stored options unchanged.
          secureAndGeneralConfigService.setOptions(secureAndGeneralConfig);

          // return response as echo of request payload
          PbStore.Builder responseBuilder = PbStore.Builder.newInstance();

          responseBuilder.setValue("value", tenantId);

          request.setResponse(responseBuilder.build());
        } finally {
          References.cleanup(secureAndGeneralConfigService);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      // return error response directly from exception object
      request.setResponseError(e);
    }
  }
}
