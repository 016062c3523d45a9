/*
 * Removes certificates from the extra (chain) certificates of the identity that belongs to a
 * node's network security profile. A certificate is picked either by its list index or by a host
 * name, which is matched against the subject common name and then the subject alternative names.
 * The working-copy configuration is read, the identity options are found either inline in the
 * profile or in a named digital identity and trust object, and a new configuration is built in
 * which only that one object is replaced. The new configuration goes to the backend request handle
 * service, which calls either the shared failure callback or a success callback that answers with
 * the remaining extra certificates.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.objects.nodes.CryX509CertificateListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.xzwo.cert.AnfeIpcxCertCertificateCollection;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.cert.CertCertificateAlternativeName;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.cert.CryptUtils;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsRemoveNodeChainCertificateFunc implements IpcxInvokeFunc<PbRcObject> {

   /**
    * Shared by every invocation: a configuration that fails to apply is reported back as the
    * request's error response.
    */
   private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> {
      request.setResponseError(exception);
   };

   /**
    * Entry point for this Anynode Function implementation.
    *
    * @param request The Anynode Function request, which is associated with this call. The request contains the parameters and information needed about the call.
    * @param closure Closure entry requested with the request or if there is no such request set {@link PbOptional#empty() PbOptional.empty}.
    */
   @Override
   public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
      PbArguments.checkNotNull(request, "request");
      try {
         final WebBackend webBackend = WebBackend.getInstance().getOrThrow();

         // Nested try/finally blocks release the backend entry and the web backend even when the
         // permission check, a lookup or a validation throws.
         try {
            // Check permissions
            webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

            // Retrieve the AnfeBackendEntry on which we shall operate
            final BackendEntry<?> entry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
            try {
               // An empty working copy becomes null here, and the request fails before any node
               // lookup.
               final AnynodeConfigSystemData config = entry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
               if (config == null) {
                  throw PbException.newInstance("The anynode configuration is unavailable.");
               }

               final ConfigStatusObjectTable objectTable = config.getData().getObjects();

               final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, objectTable.telephonyStacks());
               // The builder starts from the unchanged object table, so every object except the
               // one replaced below is carried over as it was.
               final ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();
               final PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);
               if (!networkSecurityProfile.isPresent()) {
                  throw IpcxBadRequestException.newInstance("Requested node has no referenced network security profile.");
               }

               // A missing index defaults to -1, which means "not given". Any negative index is
               // treated the same way, so index -3 without a host is rejected. When both index and
               // host are supplied, the index wins because it is tested first below.
               Integer index = request.getParams().getValueInt("index").orElse(-1);
               final PbOptional<String> host = request.getParams().getValue("host");
               if ((index < 0) && (!host.isPresent())) {
                  String reason = "Required parameter either \"index\" or \"host\" must be supplied.";
                  throw IpcxBadRequestException.newInstance(reason);
               }


               final NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

               NetworkSecurityProfileOptions newNetworkSecurityProfileOptions;
               DigitalIdentityAndTrustOptions relevantOptions;
               PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = PbOptional.empty();
               // The first variant means the options are set up inline in the profile. Otherwise
               // the second variant names a separate digital identity and trust object, which must
               // exist in the table.
               if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                  relevantOptions = networkSecurityProfile.get().getConfig().getPrivateDigitalIdentityAndTrustOptions();
               } else {
                  digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
                  if (!digitalIdentityAndTrust.isPresent()) {
                     throw PbException.newInstance("Requested node has no referenced digital identity and trust.");
                  }
                  relevantOptions = digitalIdentityAndTrust.get().getConfig();
               }

               final CryX509Identity identity = relevantOptions.getIdentity().orElse(null);

               if (identity == null) {
                  String reason = "Requested node has no certificate chain.";
                  throw IpcxBadRequestException.newInstance(reason);
               }

               final CryX509CertificateList extraCertificates = identity.getExtraCertificates();

               // Collects the certificates to drop. A host match can select several certificates
               // or none. With none, the configuration is still written and the response lists the
               // unchanged certificates.
               CryX509CertificateList.Builder toBeRemoved = CryX509CertificateList.Builder.newInstance();

               if (index >= 0) {
                  // For example, with 3 extra certificates index 3 is rejected, so valid indexes
                  // are 0 to 2.
                  if (index >= extraCertificates.size()) {
                     throw IpcxBadRequestException.newInstance(String.format("Index out of bounds. Can't select index %d from %d entries.", index, extraCertificates.size()));
                  }
                  toBeRemoved.add(extraCertificates.get(index));
               } else {
                  for (final CryX509Certificate cryCertificate : extraCertificates) {
                      // Certificates that cannot be analysed are skipped and therefore always stay
                      // in the chain.
                      final PbOptional<CertCertificateExt> certificate = CryptUtils.analyseCertificate(cryCertificate);
                     if (!certificate.isPresent()) {
                        continue;
                     }
                      final PbOptional<String> commonName = certificate.get().getSubject().getCommonName();
                     // Plain case-sensitive equality is used. host.get() holds a value here
                     // because a negative index passed the earlier check only when a host was
                     // given.
                     if (commonName.isPresent() && commonName.get().equals(host.get())) {
                        toBeRemoved.add(cryCertificate);
                     } else {
                        CertCertificateAlternativeNameList alternativeNames = certificate.get().getSubjectAlternativeNames();
                        for (CertCertificateAlternativeName alternativeName : alternativeNames) {
                           // The break stops after the first matching alternative name, so a
                           // certificate is added at most once.
                           if (alternativeName.getName().equals(host.get())) {
                              toBeRemoved.add(cryCertificate);
                              break;
                           }
                        }
                     }
                  }
               }

               CryX509CertificateList.Builder extraCertificatesBuilder = extraCertificates.newBuilder();
               // Every collected certificate is removed from a builder derived from the current
               // list.
               extraCertificatesBuilder.removeAll(toBeRemoved.build());

               // The identity is rebuilt with the reduced list, and then the options are rebuilt
               // around it, so the change moves up one level at a time.
               final CryX509Identity newIdentity = identity.newBuilder().setExtraCertificates(extraCertificatesBuilder.build()).build();
               relevantOptions = relevantOptions.newBuilder().setIdentity(newIdentity).build();


               // Repeats the earlier variant test so the options are written back to the same
               // object they were read from.
               if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                  newNetworkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(relevantOptions).build();
                  objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(newNetworkSecurityProfileOptions).build());
               } else {
                  // This branch is reached only when the earlier else branch found the digital
                  // identity and trust object.
                  PbAsserts.assertPresent(digitalIdentityAndTrust, "digitalIdentityAndTrust");
                  objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(relevantOptions).build());
               }

               final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectsBuilder.build()).build();
               // The new configuration keeps the system identifier of the one it was derived from.
               final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

               // Handling success and finishing processing and setting the response settings with setResponse[...]
               final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
                  // The response comes from the captured new identity, not from the configuration
                  // passed to the callback.
                  CryX509CertificateList newExtraCertificates = newIdentity.getExtraCertificates();
                  AnfeIpcxCertCertificateCollection response = CryX509CertificateListRest.toIpcxStruct(newExtraCertificates);
                  _request.setResponse(response);
               };

               // Check, apply and handle new anynode config
               entry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
            } finally {
               References.cleanup(entry);
            }
         } finally {
            References.cleanup(webBackend);
         }
      } catch (final PbException e) {
         // Any PbException raised inside, including the validation failures above, becomes the
         // request's error response.
         request.setResponseError(e);
      }
   }


}
