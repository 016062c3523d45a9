/*
 * Uploads a certificate and/or private key for the identity used by a telephony node's network
 * security profile. The payload under "value" is read with the optional "password" parameter, and
 * the "mode" parameter selects whether the private key, the certificates or both are written,
 * defaulting to both. The first parsed certificate becomes the identity certificate and any
 * further ones become its extra certificates, written either into the profile's private identity
 * options or into the named digital identity and trust object it refers to. The new configuration
 * goes to the backend's set-config handler, whose success callback returns details of the first
 * certificate or an empty store, and references are released in nested finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKeyUploadMode;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.objects.nodes.CertCertificateRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsCertificateUtils;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.cert.CryptUtils;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import lombok.val;

public class AnfeIpcxsSetNodeCertificateFunc implements IpcxInvokeFunc<PbRcObject> {
    /**
     * Stateless failure callback shared by every request; it only forwards the exception as an
     * error response.
     */
    private final static BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
            (request, exception) -> {
                request.setResponseError(exception);
            };

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            // Released in the outermost finally on every exit path.
            val webBackend = WebBackend.getInstance().getOrThrow();
            try {
                // Checked before the backend, config or payload are accessed.
                webBackend.userManagement().checkPermissions(
                        request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

                val backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // An absent working-copy config is reported as an error rather than read as
                    // null later.
                    val config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (config == null) {
                        throw PbException.newInstance(
                                "The anynode configuration is unavailable.");
                    }

                    val requestBufferStore = request.getPayload().getStore("value");
                    if (!requestBufferStore.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Missing payload");
                    }

                    // The password is passed unchanged to the certificate and private key reader.
                    val password = request.getParams().getValue("password");
                    // When fromString yields nothing for the given mode text, both certificates
                    // and private key are written.
                    val mode = CertificatesPrivateKeyUploadMode.fromString(
                            request.getParams().getValue("mode")).orElse(CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY);

                    val requestBuffer = PbBuffer.restore(requestBufferStore.get());
                    // The result holds the certificate list and the private key; both branches
                    // below and the success callback read from it.
                    val certificateAndPrivateKeyReadResult = AnfeIpcxsCertificateUtils
                            .readCertificateAndPrivateKey(requestBuffer, password);

                    // The parsed certificates, without the private key, are kept on the trace for diagnostics.
                    request.trs().setProperty("readResult", certificateAndPrivateKeyReadResult.getCertificates());

                    val objectTable = config.getData().getObjects();

                    val telephonyStacks = objectTable.telephonyStacks();
                    val node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

                    // Without a referenced network security profile there is no place to store the
                    // identity, so the request is rejected as bad.
                    val networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);
                    if (!networkSecurityProfile.isPresent()) {
                        throw IpcxBadRequestException.newInstance("No network security profile is referenced by this node.");
                    }

                    // All changes go into this builder copy; the original object table stays as
                    // read.
                    final ConfigStatusObjectTable.Builder objectTableBuilder = objectTable.newBuilder();
                    {
                        val networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();
                        val digitalIdentityAndTrustSetUpOrName = networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName();
                        // V0 means the profile embeds its own identity and trust options;
                        // otherwise getValue1 names a separate object.
                        if (digitalIdentityAndTrustSetUpOrName.isValueV0()) {
                            val networkSecurityProfileOptionsBuilder = networkSecurityProfileOptions.newBuilder();

                            final DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder =
                                    networkSecurityProfileOptionsBuilder.getPrivateDigitalIdentityAndTrustOptions()
                                            .newBuilder();

                            // Created only when something is actually written, so the identity is
                            // replaced only if mode and payload supply a part; for example,
                            // CERTIFICATES_ONLY with an upload that yields no certificates leaves
                            // the stored identity untouched.
                            CryX509Identity.Builder identityBuilder = null;

                            // Private key
                            if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY ||
                                    mode == CertificatesPrivateKeyUploadMode.PRIVATE_KEY_ONLY) {

                                if (identityBuilder == null) {
                                    // A missing identity starts from the default instance, keeping
                                    // whatever parts of an existing identity this request does not
                                    // overwrite.
                                    identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                            .orElse(CryX509Identity.getDefaultInstance())
                                            .newBuilder();
                                }

                                identityBuilder.setPrivateKey(certificateAndPrivateKeyReadResult.getPrivateKey());
                            }

                            // Certificates
                            final PbOptional<CryX509Certificate> firstCertificate =
                                    certificateAndPrivateKeyReadResult.getCertificates().getFirst();

                            // The certificate parts are skipped entirely in PRIVATE_KEY_ONLY mode.
                            if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY ||
                                    mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_ONLY) {

                                if (firstCertificate.isPresent()) {
                                    if (identityBuilder == null) {
                                        identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                                .orElse(CryX509Identity.getDefaultInstance())
                                                .newBuilder();
                                    }

                                    // The first parsed certificate is taken as the identity's own
                                    // certificate.
                                    identityBuilder.setCertificate(firstCertificate.get());
                                }

                                // Only with two or more certificates are the extra certificates
                                // replaced; with exactly one, the stored extra list keeps its
                                // previous value.
                                if (certificateAndPrivateKeyReadResult.getCertificates().size() > 1) {
                                    if (identityBuilder == null) {
                                        identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                                .orElse(CryX509Identity.getDefaultInstance())
                                                .newBuilder();
                                    }

                                    val certificateBuilder = certificateAndPrivateKeyReadResult.getCertificates().newBuilder();
                                    // Everything but the first certificate becomes the extra list;
                                    // for three uploaded certificates, the first is the identity
                                    // certificate and the other two are extras. The first is
                                    // present here because the size is above one.
                                    certificateBuilder.remove(firstCertificate.get());
                                    identityBuilder.setExtraCertificates(certificateBuilder.build());
                                }
                            }

                            // When nothing was written, the stored identity stays exactly as it
                            // was.
                            if (identityBuilder != null) {
                                digitalIdentityAndTrustOptionsBuilder.setIdentity(identityBuilder.build());
                            }

                            networkSecurityProfileOptionsBuilder.setPrivateDigitalIdentityAndTrustOptions(
                                    digitalIdentityAndTrustOptionsBuilder.build());

                            // After an upload the embedded setup must be in use: NOT_SET_UP is
                            // switched to SET_UP_BELOW, GENERATE and SET_UP_BELOW stay as they
                            // are, and any other value raises UnimplementedEnumError.
                            switch (networkSecurityProfileOptionsBuilder.getDigitalIdentityAndTrustSetUpOrName().getValue0()) {
                                case GENERATE:
                                case SET_UP_BELOW:
                                    break;
                                case NOT_SET_UP:
                                    networkSecurityProfileOptionsBuilder.setDigitalIdentityAndTrustSetUp(
                                            DigitalIdentityAndTrustSetUp.SET_UP_BELOW);
                                    break;
                                default:
                                    throw new UnimplementedEnumError(networkSecurityProfileOptionsBuilder
                                            .getDigitalIdentityAndTrustSetUpOrName().getValue0());
                            }

                            // The profile is replaced in the builder with its updated options,
                            // including any setup change made above.
                            objectTableBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get()
                                    .newBuilder()
                                    .setConfig(networkSecurityProfileOptionsBuilder.build())
                                    .build());
                        } else {
                            // The profile refers to a separate digital identity and trust object
                            // by this name.
                            val digitalIdentityAndTrustId = networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1();

                            val digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts().get(digitalIdentityAndTrustId);
                            // An unresolved name is an error; nothing has been written yet at this
                            // point.
                            if (!digitalIdentityAndTrust.isPresent()) {
                                throw PbException.newInstance(
                                        "No digital identity and trust is referenced by this node.");
                            }

                            final DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder =
                                    digitalIdentityAndTrust.get().getConfig().newBuilder();

                            // Same lazy creation and mode rules as the embedded branch, applied to
                            // the named object's options.
                            CryX509Identity.Builder identityBuilder = null;

                            // Private key
                            if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY ||
                                    mode == CertificatesPrivateKeyUploadMode.PRIVATE_KEY_ONLY) {

                                if (identityBuilder == null) {
                                    identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                            .orElse(CryX509Identity.getDefaultInstance())
                                            .newBuilder();
                                }

                                identityBuilder.setPrivateKey(certificateAndPrivateKeyReadResult.getPrivateKey());
                            }

                            // Certificates
                            final PbOptional<CryX509Certificate> firstCertificate =
                                    certificateAndPrivateKeyReadResult.getCertificates().getFirst();

                            if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY ||
                                    mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_ONLY) {

                                // The first certificate becomes the identity certificate, exactly
                                // as in the embedded branch.
                                if (firstCertificate.isPresent()) {
                                    if (identityBuilder == null) {
                                        identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                                .orElse(CryX509Identity.getDefaultInstance())
                                                .newBuilder();
                                    }

                                    identityBuilder.setCertificate(firstCertificate.get());
                                }

                                // With two or more certificates, all but the first replace the
                                // extra list; a single certificate leaves the stored extras
                                // unchanged.
                                if (certificateAndPrivateKeyReadResult.getCertificates().size() > 1) {
                                    if (identityBuilder == null) {
                                        identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                                .orElse(CryX509Identity.getDefaultInstance())
                                                .newBuilder();
                                    }

                                    val certificateBuilder = certificateAndPrivateKeyReadResult.getCertificates().newBuilder();
                                    certificateBuilder.remove(firstCertificate.get());
                                    identityBuilder.setExtraCertificates(certificateBuilder.build());
                                }
                            }

                            if (identityBuilder != null) {
                                digitalIdentityAndTrustOptionsBuilder.setIdentity(identityBuilder.build());
                            }

                            // Only the named object is replaced; the profile itself is left as it
                            // is in this branch.
                            objectTableBuilder.digitalIdentityAndTrusts().replace(
                                    digitalIdentityAndTrust.get().newBuilder()
                                            .setConfig(digitalIdentityAndTrustOptionsBuilder.build())
                                            .build());
                        }
                    }

                    // Only the object table changes; the rest of the data and the system
                    // identifier come from the current config.
                    val newConfigStatusConfiguration = config.getData().newBuilder()
                            .setObjects(objectTableBuilder.build())
                            .build();
                    final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(
                            config.getSystemIdentifier(), newConfigStatusConfiguration);

                    final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
                            (_request, _newConfig) -> {
                                // The response describes the first uploaded certificate, the one
                                // stored as the identity certificate.
                                val firstCertificate = certificateAndPrivateKeyReadResult.getCertificates().getFirst();
                                if (firstCertificate.isPresent()) {
                                    val certificate = CryptUtils.analyseCertificate(firstCertificate.get());
                                    if (certificate.isPresent()) {
                                        // The "dateFormat" parameter selects the date format of
                                        // the response; when it yields nothing, the default format
                                        // is used.
                                        val iso = DateTimeIsoFormat.fromString(request.getParams().getValue("dateFormat"));
                                        _request.setResponse(CertCertificateRest.toIpcxStruct(certificate.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
                                        return;
                                    }
                                }

                                // With no certificate in the upload, or one that
                                // analyseCertificate could not read, the response is an empty
                                // store.
                                _request.setResponse(PbStore.getEmptyInstance());
                            };

                    // The response is set by one of the callbacks, so invoke sets none itself on
                    // this path.
                    backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
                            request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
                } finally {
                    // Released before the web backend, in reverse order of acquisition.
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
