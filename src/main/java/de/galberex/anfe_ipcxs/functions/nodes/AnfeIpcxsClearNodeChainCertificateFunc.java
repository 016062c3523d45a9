/*
 * Clears the extra (chain) certificates of the identity used by the requested node's network
 * security profile, then submits the changed configuration. After a write-permission check, it
 * loads the backend's working-copy configuration and resolves the node and its profile. It then
 * edits either the identity held privately in the profile or the identity of the digital identity
 * and trust object that the profile names. The edit goes into a builder of the object table, which
 * is wrapped in a new configuration and handed to the backend's set-config handler, whose
 * callbacks answer the request.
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
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsClearNodeChainCertificateFunc implements IpcxInvokeFunc<PbRcObject> {

  /**
   * Failure callback shared by every invocation; it captures nothing and only forwards the
   * handler's exception to the request as its error response.
   */
  private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> request.setResponseError(exception);

  @Override
  public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
    PbArguments.checkNotNull(request, "request");

    // Any PbException raised below is caught at the end and set as the request's error response
    // instead of propagating, including an unavailable configuration or an unresolved identity and
    // trust name.
    try {
      WebBackend webBackend = WebBackend.getInstance().getOrThrow();
      // The nested try/finally blocks release the backend entry and then the web backend on every
      // exit path, in reverse order of acquisition.
      try {
        webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
        try {
          // Only the first value of the working-copy result is used; when it is absent, the null
          // triggers the error just below.
          AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);

          if (config == null) {
            throw PbException.newInstance("The anynode configuration is unavailable.");
          }

          ConfigStatusObjectTable objectTable = config.getData().getObjects();
          TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
          TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

          // Lookups keep reading the unmodified objectTable, while all edits go into this builder,
          // which starts from the same objects.
          ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();

          PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);

          if (!networkSecurityProfile.isPresent()) {
            throw IpcxBadRequestException.newInstance("Requested node has no referenced network security profile.");
          }

          NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

          // The first variant means the profile carries its own identity and trust settings;
          // otherwise the second variant is the name of a separate digital identity and trust
          // object to look up.
          if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
            // local
            PbOptional<CryX509Identity> identity = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().getIdentity();

            // With no identity there is nothing to clear, and the unchanged configuration is still
            // submitted below.
            if (identity.isPresent()) {
              // The identity keeps its other content but gets an empty extra-certificate list, so
              // an identity with two chain certificates ends with zero. The change is then rebuilt
              // outward through the private options, the profile options and the profile, and the
              // rebuilt profile replaces the old one in the builder.
              identity = PbOptional.of(identity.get().newBuilder().setExtraCertificates(CryX509CertificateList.getEmptyInstance()).build());
              DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().newBuilder().setIdentity(identity).build();
              networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions).build();
              objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
            }
          } else {
            // referenced digital identity and trust
            PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());

            if (!digitalIdentityAndTrust.isPresent()) {
              throw PbException.newInstance("Requested node has no referenced digital identity and trust.");
            }

            PbOptional<CryX509Identity> identity = digitalIdentityAndTrust.get().getConfig().getIdentity();

            if (identity.isPresent()) {
              // Same clearing as in the local case, but here the rebuilt object replaces the
              // digital identity and trust entry, and the network security profile itself is left
              // untouched.
              identity = PbOptional.of(identity.get().newBuilder().setExtraCertificates(CryX509CertificateList.getEmptyInstance()).build());
              DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig().newBuilder().setIdentity(identity).build();
              objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
            }
          }

          ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
          // The new configuration keeps the loaded system identifier and differs only in its
          // object table.
          AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

          // On success the request is answered with an empty store, so no data is returned.
          BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> request.setResponse(PbStore.getEmptyInstance());

          // This method does not set the response on this path; it comes from the callbacks passed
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
