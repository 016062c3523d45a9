/*
 * Replaces the logger settings inside the MS Teams SBA general configuration for a caller with
 * administration permissions. The payload is decoded into a logger config and spliced into a copy
 * of the current secure-and-general options, and the complete options object is written back
 * through the config service. The same logger value is encoded again as the response. Any
 * PbException along the way, including a failed permission check, becomes the error response
 * instead.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaGeneralConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLoggerConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaLoggerConfigRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaLoggerConfig;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetMsTeamsSbaLogFunc implements IpcxInvokeFunc<PbRcObject> {
  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();

      try {
        // Runs before any configuration is read, so a caller without administration permissions
        // gets an error and the stored options stay untouched.
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

        MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService = webBackend.getMsTeamsSbaSecureAndGeneralConfigService();

        try {
          MsTeamsSbaSecureAndGeneralConfigServiceOptions secureAndGeneralConfig = secureAndGeneralConfigService.getOptions();
          MsTeamsSbaLoggerConfig log
              = MsTeamsSbaLoggerConfigRest.fromIpcxStruct(AnfeIpcxMsTeamsSbaLoggerConfig.restore(request.getPayload()));
          // Only the logger changes: the builder starts from the current general config, so the
          // tenant id and other settings carry over. The outer options are rebuilt around it
          // because setOptions takes the complete object.
          MsTeamsSbaGeneralConfig generalConfig = secureAndGeneralConfig.getGeneralConfig()
              .newBuilder()
              .setLogger(log)
              .build();
          secureAndGeneralConfig = secureAndGeneralConfig.newBuilder()
              .setGeneralConfig(generalConfig)
              .build();

          secureAndGeneralConfigService.setOptions(secureAndGeneralConfig);

          // return response as echo of request payload
          request.setResponse(MsTeamsSbaLoggerConfigRest.toIpcxStruct(log).store());
        } finally {
          // Nested finally blocks release the service before webBackend, the reverse of the order
          // they were obtained.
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
