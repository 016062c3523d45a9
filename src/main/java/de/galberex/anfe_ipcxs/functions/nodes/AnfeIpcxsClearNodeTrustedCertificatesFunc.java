/*
 * Empties the trusted-certificate list used by the requested node's network security profile, then
 * submits the changed configuration. Once write permission is checked and the working-copy
 * configuration is loaded, the node is resolved to its profile. The list is cleared either in the
 * profile's own private identity and trust options or in the separate digital identity and trust
 * object that the profile names. Edits go into a builder of the object table, which is wrapped in
 * a new configuration with the same system identifier and passed to the backend's set-config
 * handler, whose callbacks answer the request.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsClearNodeTrustedCertificatesFunc implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Shared failure callback with no captured state; it sets the handler's exception as the
   * request's error response.
   */
  private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> request.setResponseError(exception);

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    // Any PbException from the steps below is reported as the request's error response; the inner
    // finally blocks first release the backend entry, then the web backend.
    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      try {
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {
          // The first value of the working-copy result is taken, and its absence is reported as an
          // unavailable configuration.
          AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

          if (config == null) {
            throw PbException.newInstance("The anynode configuration is unavailable.");
          }

          ConfigStatusObjectTable objectTable = config.getData().getObjects();
          TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
          TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

          // The builder starts from the same object table, while lookups keep using objectTable,
          // so they see the state before any edit.
          ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();

          PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);

          if (!networkSecurityProfile.isPresent()) {
            throw IpcxBadRequestException.newInstance("Requested node has no referenced network security profile.");
          }

          NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

          // First variant: the trust settings live privately inside the profile. Second variant:
          // they sit in a named digital identity and trust object.
          if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
            // local
            DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().newBuilder().setTrustedCertificates(CryX509CertificateList.getEmptyInstance()).build();
            networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions).build();
            objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
          } else {
            // referenced digital identity and trust
            PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());

            // A name that does not resolve is reported as an error rather than silently ignored.
            if (!digitalIdentityAndTrust.isPresent()) {
              throw PbException.newInstance("Requested node has no referenced digital identity and trust.");
            }

            // Only the named object's trusted list is emptied; the network security profile is
            // left as it is.
            DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig().newBuilder().setTrustedCertificates(CryX509CertificateList.getEmptyInstance()).build();
            objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
          }


          ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
          // The new configuration differs from the loaded one only in its object table.
          AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

          // Success answers the request with an empty store.
          BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> _request.setResponse(PbStore.getEmptyInstance());

          // This method does not set the response on this path; it comes from the callbacks handed
          // to the handler.
          backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
        } finally {
          References.cleanup(backendEntry);
        }
      } finally {
        References.cleanup(webBackend);
      }
    } catch (PbException e) {
      request.setResponseError(e);
    }
  }
}
