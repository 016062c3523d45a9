/*
 * Handles a request that uploads one or more certificates and adds them to the extra certificates
 * of the identity used by a node's network security profile. The method checks write permission
 * and reads the working-copy configuration. It then resolves the node, parses the "value" payload
 * into X.509 certificates and sorts them as a chain. Next it rebuilds either the profile's inline
 * identity or the separately named digital identity and trust object, and hands the resulting
 * configuration to the backend. The backend's success and failure callbacks set the response,
 * while errors raised before that are answered by the outer catch.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.rest.objects.nodes.CryX509CertificateListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.crypt.certificate.X509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class AnfeIpcxsAddNodeCertificateChainFunc implements IpcxInvokeFunc<PbRcObject> {

  // Setting of the configuration has failed.
  private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc
      SETTING_CONFIG_FAILED_FUNC = (request, exception) -> {

        // The exception the backend reports becomes the error response; the lambda uses only its
        // parameters, so one static instance serves every invocation.
        request.setResponseError(exception);
      };

  @Override
  public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {

    PbArguments.checkNotNull(request, "request");

    // A PbException thrown anywhere below, such as the explicit "configuration is unavailable"
    // check, is turned into an error response instead of leaving this method.
    try {

      // Get the web backend.
      @SuppressWarnings("resource") final var webBackend = WebBackend.getInstance().getOrThrow();

      // This finally releases the web backend even when the permission check or any later step
      // throws.
      try {

        // Check permissions of user who issued this request.
        webBackend
            .userManagement()
            .checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

        // Get the backend entry for this request.
        @SuppressWarnings("resource") final var backendEntry =
            webBackend.backendsService().getBackendEntry(request).getOrThrow();

        // The backend entry is released in this inner finally, before the web backend's outer
        // finally, so references are dropped in reverse order of acquisition.
        try {

          // Get the anynode configuration.
          final var config =
              backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0()
                  .orElse(null);

          // The working copy may hold no configuration; nothing can be edited then, so the request
          // fails.
          if (config == null) {

            throw PbException.newInstance("The anynode configuration is unavailable.");
          }

          // The object table serves both for the lookups below and as the base of the objects
          // builder, so every object not replaced carries over unchanged.
          final var objectTable = config.getData().getObjects();

          final var telephonyStacks = objectTable.telephonyStacks();

          final var node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

          // The payload must carry the raw certificate bytes under the key "value".
          final var requestBufferStore = request.getPayload().getStore("value");

          if (!requestBufferStore.isPresent()) {

            throw IpcxBadRequestException.newInstance("Missing payload");
          }

          final var requestBuffer = PbBuffer.restore(requestBufferStore.get());

          final CertificateFactory certificateFactory;

          final Collection<? extends Certificate> generatedCertificates;
          try {

            certificateFactory = CertificateFactory.getInstance("X.509");

            // CertificateFactory reads every certificate in the stream, one after another, so a
            // single upload may hold a whole chain.
            generatedCertificates =
                certificateFactory.generateCertificates(
                    new ByteArrayInputStream(requestBuffer.toByteArray()));

          } catch (final CertificateException exception) {

            // Any parse failure is reported as an unsupported format, and the underlying
            // CertificateException is not passed on.
            throw IpcxBadRequestException.newInstance("Unsupported file format.");
          }

          final var certificatesIterator = generatedCertificates.iterator();

          // A stream with no certificates parses to an empty collection rather than throwing, so
          // emptiness is checked explicitly.
          if (!certificatesIterator.hasNext()) {

            throw IpcxBadRequestException.newInstance(
                "Reading certificates failed: Certificate collection is empty.");
          }

          final var x509Certificates = X509CertificateList.Builder.newInstance();

          while (certificatesIterator.hasNext()) {

            final var certificate = certificatesIterator.next();

            // Sanity check.
            if (!(certificate instanceof X509Certificate)) {

              throw IpcxBadRequestException.newInstance(
                  "Reading certificates failed: Unsupported certificate class. Class: "
                      + certificate.getClass().getName());
            }

            final var x509Certificate = (X509Certificate) certificate;

            x509Certificates.add(x509Certificate);
          }

          // Sorting happens before conversion, so both the stored certificates and the response
          // use the sorted order.
          x509Certificates.sortAsChain(PbOptional.empty());

          request.trs().append(this.getClass(), "invoke", "Reading certificates successful.");

          // Instance to return to caller.
          final var uploadedCertificates = x509Certificates.toCryX509CertificateList();

          // Get the according network security profile.
          final var networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);

          // A node without a referenced profile has nowhere to store the chain and is rejected
          // before any object is rebuilt.
          if (!networkSecurityProfile.isPresent()) {

            throw IpcxBadRequestException.newInstance(
                "Requested node has no referenced network security profiles. Could not request certificate chain.");
          }

          var networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

          // Objects update.
          final var objectsBuilder = objectTable.newBuilder();

          // Network security profile option's identity used?
          if (networkSecurityProfileOptions
              .getDigitalIdentityAndTrustSetUpOrName()
              .isValueV0()) {

            // Inline digital identity.

            final var identity =
                networkSecurityProfileOptions
                    .getPrivateDigitalIdentityAndTrustOptions()
                    .getIdentity()
                    .orElse(CryX509Identity.getDefaultInstance());

            // Existing extra certificates are kept and the uploaded ones are added to them; a
            // profile without an identity starts from the default identity instead.
            final var extraCertificatesBuilder = identity.getExtraCertificates().newBuilder();

            extraCertificatesBuilder.addAll(uploadedCertificates);

            final var modifiedIdentity =
                identity.newBuilder().setExtraCertificates(extraCertificatesBuilder.build()).build();

            // The immutable objects are rebuilt from the inside out: identity, then identity
            // options, then profile options, then the profile that replaces the old one in the
            // objects builder.
            final var modifiedPnsProfileConfig =
                networkSecurityProfileOptions
                    .getPrivateDigitalIdentityAndTrustOptions()
                    .newBuilder()
                    .setIdentity(modifiedIdentity)
                    .build();

            final var modifiedPnsProfile =
                networkSecurityProfileOptions
                    .newBuilder()
                    .setPrivateDigitalIdentityAndTrustOptions(modifiedPnsProfileConfig)
                    .build();

            // Set modified profile.
            objectsBuilder
                .networkSecurityProfiles()
                .replace(networkSecurityProfile.get().newBuilder().setConfig(modifiedPnsProfile).build());

          } else {

            // Referenced digital identity used.

            final var digitalIdentityAndTrust =
                objectTable
                    .digitalIdentityAndTrusts()
                    .get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());

            // The profile names an object that the table does not contain, so the configuration
            // cannot be updated.
            if (!digitalIdentityAndTrust.isPresent()) {

              throw PbException.newInstance(
                  "Requested node has no referenced digital identity and trust.");
            }

            final var identity =
                digitalIdentityAndTrust
                    .get()
                    .getConfig()
                    .getIdentity()
                    .orElse(CryX509Identity.getDefaultInstance());

            final var extraCertificatesBuilder = identity.getExtraCertificates().newBuilder();

            extraCertificatesBuilder.addAll(uploadedCertificates);

            final var modifiedIdentity =
                identity.newBuilder().setExtraCertificates(extraCertificatesBuilder.build()).build();

            // As in the inline case, only the identity is swapped and every other setting of the
            // digital identity and trust object is copied.
            final var modifiedDi =
                digitalIdentityAndTrust.get().getConfig().newBuilder().setIdentity(modifiedIdentity).build();

            // Set modified digital identity and trust.
            objectsBuilder
                .digitalIdentityAndTrusts()
                .replace(
                    digitalIdentityAndTrust
                        .get()
                        .newBuilder()
                        .setConfig(modifiedDi)
                        .build());
          }

          final var newConfigStatusConfiguration =
              config
                  .getData()
                  .newBuilder()
                  .setObjects(objectsBuilder.build())
                  .build();

          // The new configuration keeps the current system identifier and differs only in its
          // object table.
          final var newConfig =
              AnynodeConfigSystemData.newInstance(
                  config.getSystemIdentifier(), newConfigStatusConfiguration);

          // Function for a successful invocation.
          final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc
              successFunc = (_request, _newConfig) -> {

            // The response lists only the uploaded certificates, not the identity's full set of
            // extra certificates.
            _request.setResponse(CryX509CertificateListRest.toIpcxStruct(uploadedCertificates));
          };

          // Call the backend to set the new configuration.
          backendEntry
              .backend()
              .backendIpcxRequestHandleService()
              .handleSetAnynodeConfigRequest(
                  request,
                  newConfig,
                  AnfeIpcxsAddNodeCertificateChainFunc.SETTING_CONFIG_FAILED_FUNC,
                  successFunc);
        } finally {

          // Released after the backend call returns; the callbacks passed to that call set the
          // response.
          References.cleanup(backendEntry);
        }

      } finally {

        References.cleanup(webBackend);
      }
    } catch (final PbException exception) {

      // Errors thrown before the backend was called, such as a missing configuration, node or
      // identity, end here as the error response.
      request.setResponseError(exception);
    }
  }
}
