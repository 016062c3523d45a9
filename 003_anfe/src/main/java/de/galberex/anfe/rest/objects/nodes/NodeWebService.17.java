package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKey;
import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKeyUploadMode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestCertificateUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.base.Buffer;
import de.galberex.base.Count;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.References;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cert.CertKeyInfo;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeWebService extends AsyncHaltTaskTemplate
{
    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        private final BackendsService fixBackendsService;

        private final class SetCertificateRequestCoroutine extends RestRequestCoroutine
        {
            private Backend<?, ?> intBackend;

            private RestRequestUtils.ReceiveFileUploadCoroutine intReceiveFileUploadCoroutine;
            private RestCertificateUtils.ReadCertificatePrivateKeyCoroutine intReadCertificatePrivateKeyCoroutine;
            private CertificatesPrivateKey intCertificatesPrivateKey = null;

            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            /**
             * Re-entered each time the request is resumed, so every stage is guarded by a null or
             * flag check and creates its sub-coroutine only once; a false return from process()
             * means the stage is still pending and the method returns to be called again later.
             */
            @Override
            protected void processRequestImpl()
                throws UnexpectedException
            {
                final @NotNull String trsMethod = "processRequestImpl";
                final @NotNull String trsOperation = "/api/nodes/certificates/set";

                // The backend reference is taken once and kept across resumptions; the entry
                // itself is cleaned up immediately, and the backend is cleaned up in
                // releaseRequestImpl.
                if (intBackend == null) {
                    @NotNull BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                        fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // The upload size cap is 2097152 bytes, which is 2 * 1024 * 1024, so 2 MiB; larger
                // uploads are handled by the receive coroutine, not here.
                if (intReceiveFileUploadCoroutine == null) {
                    // Upload limit of 2 MiB
                    intReceiveFileUploadCoroutine = RestRequestUtils.ReceiveFileUploadCoroutine.newInstance(
                        isTrs, trsOperation, isTask.asSignalable(), fixConnection,
                        Count.valueOf(2097152),
                        this.intHalt);
                }
                // The upload must be complete before its buffer is read below, so this stage gates
                // everything after it.
                if (!intReceiveFileUploadCoroutine.process()) {
                    return;
                }

                // The password parameter is optional; it is passed through unchanged to the
                // certificate reader.
                if (intReadCertificatePrivateKeyCoroutine == null) {
                    @NotNull Buffer fileUploadBuffer = intReceiveFileUploadCoroutine.getResult();
                    final @NotNull Optional<String> password = RestParameterUtils.getOptionalString(fixConnection, "password");
                    intReadCertificatePrivateKeyCoroutine = RestCertificateUtils.ReadCertificatePrivateKeyCoroutine.newInstance(
                        fixConnection, fileUploadBuffer, password, isTrs, trsOperation, this.intHalt);
                }
                if (!intReadCertificatePrivateKeyCoroutine.process()) {
                    return;
                }

                // The parsed certificates and key are taken once; later resumptions reuse the
                // stored value.
                if (intCertificatesPrivateKey == null) {
                    intCertificatesPrivateKey = intReadCertificatePrivateKeyCoroutine.getResult();
                }

                // The same token is used both to acquire exclusive access and to write the
                // configuration, so it must be kept for the whole request.
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
                        isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken,
                        intHalt);
                }
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }
                // getResult() is called only on the first pass after acquisition completes; the
                // flag keeps later resumptions from calling it again.
                if (!intExclusiveAccessAcquired) {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // The configuration is read only after exclusive access is held, and its revision
                // is passed back to setConfig so the write applies to exactly the state read here.
                @NotNull Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
                    intBackend.anynodeConfigWorkingCopyService().getConfig();
                // A missing configuration completes the response with a server error and then
                // throws to end the coroutine without further processing.
                if (!configDataAndRevision.getValue0().isPresent()) {
                    @NotNull String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(
                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final @NotNull ConfigStatusObjectTable objects =
                    configDataAndRevision.getValue0().get().getData().getObjects();

                final @NotNull TelephonyStack requestedNode = getNode(
                    fixConnection, objects.telephonyStacks(), trsOperation);

                // The node must reference a network security profile; without one there is nowhere
                // to store the identity.
                final @NotNull Optional<NetworkSecurityProfile> networkSecurityProfile =
                    NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw UnexpectedException.newInstance("No network security profile is referenced by this node.");
                }

                @NotNull CryX509CertificateList certificates = intCertificatesPrivateKey.getCertificates();
                @NotNull Optional<CryPkeyPrivate> privateKey = intCertificatesPrivateKey.getPrivateKey();
                // With no or an unrecognised mode parameter, both certificates and private key are
                // written.
                @NotNull CertificatesPrivateKeyUploadMode mode = CertificatesPrivateKeyUploadMode.fromString(
                        RestParameterUtils.getOptionalString(fixConnection, "mode"))
                    .orElse(CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY);

                final @NotNull NetworkSecurityProfileOptions networkSecurityProfileOptions =
                    networkSecurityProfile.get().getConfig();
                final @NotNull ConfigStatusObjectTable.Builder objectsBuilder;
                // Value V0 means the profile holds its digital identity and trust inline;
                // otherwise value V1 names a separate digital identity and trust object, handled
                // in the else branch.
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    final @NotNull NetworkSecurityProfileOptions.Builder networkSecurityProfileOptionsBuilder =
                        networkSecurityProfileOptions.newBuilder();

                    final @NotNull DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder =
                        networkSecurityProfileOptionsBuilder.getPrivateDigitalIdentityAndTrustOptions()
                            .newBuilder();
                    // The identity builder is created lazily from the existing identity, or from
                    // the default instance, so fields not written by the chosen mode keep their
                    // current values.
                    @Nullable CryX509Identity.Builder identityBuilder = null;
                    if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY
                        || mode == CertificatesPrivateKeyUploadMode.PRIVATE_KEY_ONLY) {
                        if (identityBuilder == null) {
                            identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                        }
                        // In a private-key mode the stored key is replaced even when the upload
                        // carried no key, since privateKey may be empty.
                        identityBuilder.setPrivateKey(privateKey);
                    }
                    // The first certificate becomes the identity certificate and the rest become
                    // extra certificates; for an upload of 3 certificates, 1 goes to
                    // setCertificate and 2 to setExtraCertificates.
                    @NotNull Optional<CryX509Certificate> firstCertificate = certificates.getFirst();
                    if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY
                        || mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_ONLY) {
                        if (firstCertificate.isPresent()) {
                            if (identityBuilder == null) {
                                identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                    .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                            }
                            identityBuilder.setCertificate(firstCertificate.get());
                        }
                        // With exactly one certificate the existing extra certificates are left
                        // unchanged.
                        if (certificates.size() > 1) {
                            if (identityBuilder == null) {
                                identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                    .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                            }
                            CryX509CertificateList.@NotNull Builder certificateBuilder =
                                certificates.newBuilder();
                            certificateBuilder.remove(firstCertificate.get());
                            identityBuilder.setExtraCertificates(certificateBuilder.build());
                        }
                    }
                    // If nothing was written, the identity is left as it was.
                    if (identityBuilder != null) {
                        digitalIdentityAndTrustOptionsBuilder.setIdentity(identityBuilder.build());
                    }
                    networkSecurityProfileOptionsBuilder.setPrivateDigitalIdentityAndTrustOptions(
                        digitalIdentityAndTrustOptionsBuilder.build());

                    // Storing an identity inline while the profile says NOT_SET_UP switches it to
                    // SET_UP_BELOW so the new identity is used; SET_UP_BELOW and GENERATE stay as
                    // they are.
                    switch (networkSecurityProfileOptionsBuilder.getDigitalIdentityAndTrustSetUpOrName()
                        .getValue0())
                    {
                        case NOT_SET_UP:
                            networkSecurityProfileOptionsBuilder.setDigitalIdentityAndTrustSetUp(
                                DigitalIdentityAndTrustSetUp.SET_UP_BELOW);
                            break;

                        case SET_UP_BELOW:
                            break;

                        case GENERATE:
                            break;

                        default:
                            throw new UnimplementedEnumError(
                                networkSecurityProfileOptionsBuilder.getDigitalIdentityAndTrustSetUpOrName().getValue0());
                    }

                    objectsBuilder = objects.newBuilder();
                    // Only the modified profile is replaced; all other objects are copied
                    // unchanged into the new table.
                    objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder()
                        .setConfig(networkSecurityProfileOptionsBuilder.build()).build());
                } else {
                    // The named object must exist; if the reference is dangling the request fails
                    // with an unexpected error.
                    final @NotNull Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust =
                        objects.digitalIdentityAndTrusts().get(
                            networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw UnexpectedException.newInstance("No digital identity and trust is referenced by this node.");
                    }

                    final @NotNull DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder =
                        digitalIdentityAndTrust.get().getConfig().newBuilder();
                    @Nullable CryX509Identity.Builder identityBuilder = null;
                    if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY
                        || mode == CertificatesPrivateKeyUploadMode.PRIVATE_KEY_ONLY) {
                        if (identityBuilder == null) {
                            identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                        }
                        identityBuilder.setPrivateKey(privateKey);
                    }
                    @NotNull Optional<CryX509Certificate> firstCertificate = certificates.getFirst();
                    if (mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_AND_PRIVATE_KEY
                        || mode == CertificatesPrivateKeyUploadMode.CERTIFICATES_ONLY) {
                        if (firstCertificate.isPresent()) {
                            if (identityBuilder == null) {
                                identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                    .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                            }
                            identityBuilder.setCertificate(firstCertificate.get());
                        }
                        if (certificates.size() > 1) {
                            if (identityBuilder == null) {
                                identityBuilder = digitalIdentityAndTrustOptionsBuilder.getIdentity()
                                    .orElse(CryX509Identity.getDefaultInstance()).newBuilder();
                            }
                            CryX509CertificateList.@NotNull Builder certificateBuilder =
                                certificates.newBuilder();
                            certificateBuilder.remove(firstCertificate.get());
                            identityBuilder.setExtraCertificates(certificateBuilder.build());
                        }
                    }
                    if (identityBuilder != null) {
                        digitalIdentityAndTrustOptionsBuilder.setIdentity(identityBuilder.build());
                    }

                    objectsBuilder = objects.newBuilder();
                    // Only the named digital identity and trust is replaced; the network security
                    // profile itself is not changed in this branch.
                    objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder()
                        .setConfig(digitalIdentityAndTrustOptionsBuilder.build()).build());
                }

                final @NotNull ConfigStatusConfiguration newConfig =
                    configDataAndRevision.getValue0().get().getData().newBuilder()
                        .setObjects(objectsBuilder.build()).build();
                final @NotNull PbIdentifier systemIdentifier =
                    configDataAndRevision.getValue0().get().getSystemIdentifier();
                final @NotNull Revision revision = configDataAndRevision.getValue1();

                // Overwrite.nothing() together with the revision read above makes this a write
                // against that exact revision.
                @NotNull AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
                    intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(),
                    Optional.of(revision));

                // The response is built from the configuration returned by setConfig, not from the
                // values sent, so it reflects what was actually stored.
                final @NotNull Optional<NetworkSecurityProfile> modifiedNetworkSecurityProfile =
                    setConfigData.getData().getObjects().networkSecurityProfiles().get(
                        networkSecurityProfile.get().getName());
                if (!modifiedNetworkSecurityProfile.isPresent()) {
                    @NotNull String reason = "Could not find modified network security profile.";
                    RestResponseUtils.completeWithServerError(
                        fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final @NotNull DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions;
                // The same inline-or-named lookup as above, repeated on the stored configuration.
                if (modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    digitalIdentityAndTrustOptions = modifiedNetworkSecurityProfile.get().getConfig()
                        .getPrivateDigitalIdentityAndTrustOptions();
                } else {
                    final @NotNull Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust =
                        setConfigData.getData().getObjects().digitalIdentityAndTrusts().get(
                            modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName()
                                .getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        @NotNull String reason = "Could not find modified digital identity and trust.";
                        RestResponseUtils.completeWithServerError(
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
                }

                // The JSON response is used only if every present certificate and key could be
                // analysed; otherwise a plain text summary is sent instead.
                boolean jsonValid = true;
                @NotNull JsonArray.Builder jsonResponseBuilder = JsonArray.Builder.newInstance();
                @NotNull StringBuilder stringResponseBuilder = new StringBuilder();

                // Without a stored identity both builders stay empty and a success with an empty
                // JSON array is sent.
                @NotNull Optional<CryX509Identity> identity = digitalIdentityAndTrustOptions.getIdentity();
                if (identity.isPresent()) {

                    @NotNull Optional<CryX509Certificate> firstCertificate = identity.get().getCertificate();
                    if (firstCertificate.isPresent()) {
                        @NotNull Optional<CertCertificateExt> certificate =
                            CertUtils.analyseCertificate(firstCertificate.get());
                        if (certificate.isPresent()) {
                            @NotNull Optional<String> dateFormat = RestParameterUtils.getOptionalString(
                                fixConnection, "dateFormat");
                            @NotNull Optional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
                            jsonResponseBuilder.add(CertCertificateRest.toJson(
                                certificate.get(), iso.orElse(DateTimeIsoFormat.getDefault())));
                        } else {
                            jsonValid = false;
                        }
                        // The text message is appended even when analysis failed, because the item
                        // was still stored.
                        stringResponseBuilder.append("Successfully imported certificate.");
                        isTrs.append(getClass(), trsMethod, "Finished importing certificate.");
                    }

                    @NotNull Optional<CryPkeyPrivate> lookupPrivateKey = identity.get().getPrivateKey();
                    if (lookupPrivateKey.isPresent()) {
                        @NotNull Optional<CertKeyInfo> keyInfo =
                            CertUtils.analysePrivateKey(lookupPrivateKey.get());
                        if (keyInfo.isPresent()) {
                            jsonResponseBuilder.add(CertKeyInfoRest.toJson(
                                keyInfo.get()));
                        } else {
                            jsonValid = false;
                        }
                        stringResponseBuilder.append("Successfully imported private key.");
                        isTrs.append(getClass(), "run", "Finished importing private key.");
                    }

                }

                if (jsonValid) {
                    RestResponseUtils.completeWithSuccess(
                        fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                        jsonResponseBuilder.build());
                } else {
                    // An empty text here means analysis failed yet no message was recorded, which
                    // the code treats as an unexpected error.
                    if (stringResponseBuilder.toString().isEmpty()) {
                        throw UnexpectedException.newInstance("Import failed.");
                    } else {
                        RestResponseUtils.completeWithSuccess(
                            fixConnection, isTrs, getClass(), trsMethod, trsOperation,
                            stringResponseBuilder.toString());
                    }
                }
                // Marks the coroutine finished once a response has been completed.
                setResult();
            }

            /**
             * Releases the backend reference held since the first resumption; it may still be null
             * if the request ended before it was set.
             */
            @Override
            protected boolean releaseRequestImpl()
            {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, each started sub-coroutine is processed once more so it can react to the
             * halt before the base cleanup runs.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                if (intReceiveFileUploadCoroutine != null) {
                    intReceiveFileUploadCoroutine.process();
                }
                if (intReadCertificatePrivateKeyCoroutine != null) {
                    intReadCertificatePrivateKeyCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }


    }

}
