package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.certificate_private_key_upload.CertificatesPrivateKey;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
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
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import java.util.ArrayList;

public final class NodeWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * Reading node data needs only read access to the configuration mode; the changing
         * requests below require read-write access.
         */
        private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(
                ReadWriteAccessPrivilege.READ_ACCESS).build();

        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(
                ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        /**
         * Clearing the chain counts as a delete and needs the same read-write access as POST.
         */
        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(
                ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private final class ClearCertificateChainRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            ClearCertificateChainRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/certificateChain/clear", fixUserManagement, DELETE_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";

                final String trsOperation = "/api/nodes/certificateChain/clear";

                // The backend entry is released right after taking the backend from it, so this
                // coroutine holds only the backend reference, which releaseRequestImpl gives back.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(),
                            fixConnection, intBackend, intToken, intHalt);
                }
                // process() returns false while exclusive access is still pending; the method
                // returns and is re-entered later, which is why backend, token and sub-coroutine
                // are kept in fields and only created when still null.
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }
                // getResult() is only called on the first pass after acquisition succeeds; the
                // flag stops a re-entered run from confirming the same acquisition twice.
                if (!intExclusiveAccessAcquired) {
                    // Confirm acquired exclusive access. This will also cause errors to be returned.
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // Get configuration data and revision.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    // The error response is already sent, so the thrown exception only ends
                    // processing and must not produce a second response.
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Get requested node object.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                // Get network security profile of requested node.
                final Optional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    // A node without a network security profile is treated as an internal
                    // inconsistency, not as a client error with its own response.
                    throw UnexpectedException.newInstance("Requested node has no referenced network security profile.");
                }
                NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // isValueV0 marks the private set-up held inside the network security profile;
                // otherwise the value names a separate digital identity and trust object, and that
                // object is changed instead of the profile.
                if (!networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    // Digital identity and trust is referenced by name.

                    // Get referenced digital identity and trust object.
                    final Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw UnexpectedException.newInstance("Requested node has no referenced digital identity and trust.");
                    }

                    Optional<CryX509Identity> identity = digitalIdentityAndTrust.get().getConfig().getIdentity();
                    // With no identity there are no extra certificates to clear, so the object
                    // table is left as read and setConfig receives the same objects.
                    if (identity.isPresent()) {
                        // Set extra certificates of referenced digital identity and trust to empty list.
                        identity = Optional.of(identity.get().newBuilder().setExtraCertificates(CryX509CertificateList.getEmptyInstance()).build());
                        final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig().newBuilder().setIdentity(identity).build();
                        // Only the referenced digital identity and trust object is replaced; the
                        // network security profile stays unchanged because it holds only the name.
                        objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
                    }
                } else {
                    // Digital identity and trust is set up privately in the network security profile.

                    Optional<CryX509Identity> identity = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().getIdentity();
                    if (identity.isPresent()) {
                        // Set extra certificates of private digital identity and trust to empty list.
                        identity = Optional.of(identity.get().newBuilder().setExtraCertificates(CryX509CertificateList.getEmptyInstance()).build());
                        final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().newBuilder().setIdentity(identity).build();
                        // The local options variable is reassigned so the replaced profile carries
                        // the new private identity.
                        networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions).build();
                        objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
                    }
                }

                final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // The revision read earlier is passed back so the write applies only on top of the
                // state the changes were built from.
                final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

                // Return extra certificates.
                // Get network security profile from working copy state after changes.
                final Optional<NetworkSecurityProfile> networkSecurityProfileNewState = setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());
                if (!networkSecurityProfileNewState.isPresent()) {
                    final String reason = "Could not find network security profile after certificate chain clear.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                final Optional<CryX509Identity> identityReturn;
                if (!networkSecurityProfileNewState.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    // Digital identity and trust is referenced by name.
                    // Get referenced digital identity and trust object from working copy state after changes.
                    final Optional<DigitalIdentityAndTrust> digitalIdentityAndTrustNewState = setConfigData.getData().getObjects().digitalIdentityAndTrusts().get(networkSecurityProfileNewState.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrustNewState.isPresent()) {
                        final String reason = "Could not find digital identity and trust after certificate chain clear.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    identityReturn = digitalIdentityAndTrustNewState.get().getConfig().getIdentity();
                } else {
                    // Digital identity and trust is set up privately in the network security profile.
                    identityReturn = networkSecurityProfileNewState.get().getConfig().getPrivateDigitalIdentityAndTrustOptions().getIdentity();
                }

                // A success body is only sent when extra certificates remain after the write;
                // otherwise the response has no body.
                if (identityReturn.isPresent() && !identityReturn.get().getExtraCertificates().isEmpty()) {
                    JsonArray response = CryX509CertificateListRest.toJsonList(identityReturn.get().getExtraCertificates());
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                } else {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
                }

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may still be null if the request ended before it was resolved, hence
                // the nullable cleanup.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            /**
             * On halt, the pending acquisition sub-coroutine is driven once more so it can observe
             * the halt and wind down before the base cleanup runs.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

        /**
         * Read-only request: it needs no exclusive access or token and reads the working copy
         * directly.
         */
        private final class GetTrustedCertificatesRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;

            GetTrustedCertificatesRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/trustedCertificates/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";

                final String trsOperation = "/api/nodes/trustedCertificates/get";

                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // Get configuration data and revision.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // Get requested node object.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                // Get network security profile of requested node.
                final Optional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw UnexpectedException.newInstance("Requested node has no referenced network security profile.");
                }

                final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions;
                if (!networkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    // Digital identity and trust is referenced by name.
                    // Get referenced digital identity and trust object.
                    final Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get(networkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw UnexpectedException.newInstance("Requested node has no referenced digital identity and trust.");
                    }
                    digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
                } else {
                    // Digital identity and trust is set up privately in the network security profile.
                    digitalIdentityAndTrustOptions = networkSecurityProfile.get().getConfig().getPrivateDigitalIdentityAndTrustOptions();
                }

                // Certificates already emitted are tracked here; contains makes each check linear,
                // so the loop is quadratic in the number of certificates.
                final ArrayList<CertCertificateExt> addedCertificates = new ArrayList<>();
                final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
                // Trusted certificates that fail analysis are skipped rather than failing the
                // request, and duplicates after analysis are listed only once; equality is decided
                // by CertCertificateExt.
                for (final CryX509Certificate trustedCertificate : digitalIdentityAndTrustOptions.getTrustedCertificates()) {
                    final Optional<CertCertificateExt> certificate = CertUtils.analyseCertificate(trustedCertificate);
                    if (!certificate.isPresent()) {
                        continue;
                    }

                    if (addedCertificates.contains(certificate.get())) {
                        continue;
                    }

                    // The dateFormat parameter is read again on each pass; when it is absent or
                    // not recognised, the default ISO format is used.
                    final Optional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
                    final Optional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
                    final JsonObject json = CertCertificateRest.toJson(certificate.get(), false, false, iso.orElse(DateTimeIsoFormat.getDefault()));

                    responseBuilder.add(json);

                    addedCertificates.add(certificate.get());
                }

                RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, responseBuilder.build());

                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

        }

        /**
         * Carries state across re-entries: the upload, the parsed certificate and private key, the
         * exclusive-access token and the certificate that was added, each kept in a field until
         * the request finishes.
         */
        private final class AddTrustedCertificateRequestCoroutine extends RestRequestCoroutine {
            private Backend<?, ?> intBackend;
            private RestRequestUtils.ReceiveFileUploadCoroutine intReceiveFileUploadCoroutine;
            private RestCertificateUtils.ReadCertificatePrivateKeyCoroutine intReadCertificatePrivateKeyCoroutine;
            private CertificatesPrivateKey intCertificatesPrivateKey = null;
            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;
            private Optional<CryX509Certificate> intAddedCertificate = Optional.empty();

            AddTrustedCertificateRequestCoroutine(final WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/trustedCertificates/add", fixUserManagement, POST_PERMISSIONS, 0, 0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }
        }

    }

}
