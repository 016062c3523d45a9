/*
 * Stores an uploaded X.509 certificate chain as the extra certificates of the identity used by a
 * telephony node's network security profile. The request payload is parsed into certificates, put
 * into chain order, and written either into the profile's own private identity options or into the
 * separately named digital identity and trust object the profile refers to. The changed object
 * table is wrapped into new system data and handed to the backend's set-config handler, whose
 * callbacks produce the response. The web backend and backend entry references are released in
 * nested finally blocks in reverse order of acquisition.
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
import lombok.val;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class AnfeIpcxsSetNodeCertificateChainFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Failure callback for the config set request; it only turns the exception into an error
     * response, so one stateless static instance serves every request.
     */
    private final static BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
            (request, exception) -> {
                request.setResponseError(exception);
            };

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            // From here on, the outermost finally releases this reference on every exit path,
            // including thrown exceptions.
            val webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Runs before any backend or configuration access, so the permission check comes
                // ahead of payload parsing and config lookups.
                webBackend.userManagement().checkPermissions(
                        request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                // The backend entry is chosen from the request and released in the inner finally
                // below.
                val backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // The working copy's config is optional; an absent value is turned into an
                    // error instead of letting later lookups fail on null.
                    val config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance(
                                "The anynode configuration is unavailable.");
                    }

                    // This table is used for the node and profile lookups and as the base of the
                    // builder created further down.
                    val objectTable = config.getData().getObjects();

                    val telephonyStacks = objectTable.telephonyStacks();
                    val node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

                    // The uploaded bytes are expected in the payload's "value" store.
                    val requestBufferStore = request.getPayload().getStore("value");
                    if (!requestBufferStore.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Missing payload");
                    }
                    val requestBuffer = PbBuffer.restore(requestBufferStore.get());

                    final Collection<? extends Certificate> generatedCertificates;
                    try {
                        // The standard X.509 factory reads one or more certificates from the
                        // stream; any parse error is reported only as an unsupported format,
                        // without the underlying message.
                        final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        generatedCertificates = certificateFactory.generateCertificates(
                                new ByteArrayInputStream(requestBuffer.toByteArray()));
                    } catch (CertificateException e) {
                        throw IpcxBadRequestException.newInstance("Unsupported file format.");
                    }
                    val certificatesIterator = generatedCertificates.iterator();
                    // An upload that parses to no certificates is rejected, so the identity is
                    // never given an empty extra certificate list.
                    if (!certificatesIterator.hasNext()) {
                        throw IpcxBadRequestException.newInstance("Reading certificates failed: Certificate collection is empty.");
                    }

                    final X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.newInstance();
                    // Every element must be an X509Certificate; a single other type rejects the
                    // whole upload before the configuration is touched.
                    while (certificatesIterator.hasNext()) {
                        val certificate = certificatesIterator.next();
                        if (!(certificate instanceof X509Certificate)) {
                            throw IpcxBadRequestException.newInstance("Reading certificates failed: Unsupported certificate class. Class: " + certificate.getClass().getName());
                        }
                        val x509Certificate = (X509Certificate) certificate;
                        x509Certificates.add(x509Certificate);
                    }
                    // Reorders the collected certificates into chain order, so the stored list
                    // follows the chain rather than the order in the upload.
                    x509Certificates.sortAsChain(PbOptional.empty());

                    request.trs().append(getClass(), "invoke", "Reading certificates successful.");

                    // The same list is stored in the identity and returned by the success
                    // callback.
                    val uploadedCertificates = x509Certificates.toCryX509CertificateList();

                    val networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);
                    if (!networkSecurityProfile.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Requested node has no referenced network security profiles. Could not request certificate chain.");
                    }
                    val networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

                    val objectsBuilder = objectTable.newBuilder();

                    // The V0 case means the profile carries its own private identity and trust
                    // options; otherwise getValue1 holds the name of a separate object in the
                    // table.
                    if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                        var digitalIdentityAndTrustOptions =
                                networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions();

                        // A profile without an identity starts from the default instance, so the
                        // extra certificates can be set while any existing certificate and private
                        // key are kept.
                        var identity = digitalIdentityAndTrustOptions.getIdentity()
                                .orElse(CryX509Identity.getDefaultInstance());

                        // setExtraCertificates replaces the whole extra list; previously stored
                        // extra certificates are not merged.
                        identity = identity.newBuilder()
                                .setExtraCertificates(uploadedCertificates).build();

                        digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions
                                .newBuilder()
                                .setIdentity(identity)
                                .build();

                        // The profile is replaced in the builder copy; the original object table
                        // stays unchanged until the new configuration is built.
                        objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder()
                                .setConfig(networkSecurityProfile.get().getConfig().newBuilder()
                                        .setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions).build())
                                .build());
                    } else {
                        val digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts()
                                .get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());

                        // A name that does not resolve in the table is an error; nothing has been
                        // written yet at this point.
                        if (!digitalIdentityAndTrust.isPresent()) {
                            throw PbException.newInstance(
                                    "Requested node has no referenced digital identity and trust. Could not request certificate chain.");
                        }

                        var digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
                        var identity = digitalIdentityAndTrustOptions.getIdentity()
                                .orElse(CryX509Identity.getDefaultInstance());

                        identity = identity.newBuilder()
                                .setExtraCertificates(uploadedCertificates).build();

                        digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions
                                .newBuilder()
                                .setIdentity(identity)
                                .build();

                        objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder()
                                .setConfig(digitalIdentityAndTrustOptions)
                                .build());
                    }

                    // Only the object table is swapped; the rest of the data and the system
                    // identifier come from the current config.
                    val newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectsBuilder.build())
                            .build();
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config
                            .getSystemIdentifier(), newConfigStatusConfiguration);

                    // On success the response is the stored chain in its sorted order.
                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                            (_request, _newConfig) -> {
                                _request.setResponse(CryX509CertificateListRest.toIpcxStruct(uploadedCertificates));
                            };

                    // The response is set by one of the two callbacks, so invoke sets none itself
                    // on this path.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Errors thrown as PbException anywhere above become the error response.
            request.setResponseError(e);
        }
    }
}
