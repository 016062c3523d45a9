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
import de.galberex.base.Buffer;
import de.galberex.base.Count;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        private final class AddCertificateChainRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend = null;

            private RestRequestUtils.ReceiveFileUploadCoroutine intReceiveFileUploadCoroutine = null;
            private RestCertificateUtils.ReadCertificatePrivateKeyCoroutine intReadCertificatePrivateKeyCoroutine = null;
            private CertificatesPrivateKey intCertificatesPrivateKey = null;
            private ExclusiveAccessToken intToken = null;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine = null;
            private boolean intExclusiveAccessAcquired = false;

            AddCertificateChainRequestCoroutine(final WebServerConnection connection) {
                super(connection,
                        isTrs,
                        "/api/nodes/certificateChain/add",
                        fixUserManagement,
                        POST_PERMISSIONS,
                        0,
                        0);
            }

            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {
                final String trsMethod = "processRequestImpl";
                final String trsOperation = "/api/nodes/certificateChain/add";

                // Each sub-step is created once and kept in a field, so that re-entering this
                // method after a suspension resumes the same coroutine instead of starting the
                // upload, key parsing or access request again.
                if (intReceiveFileUploadCoroutine == null) {
                    // Uploads are limited to 2 MiB.
                    intReceiveFileUploadCoroutine = RestRequestUtils.ReceiveFileUploadCoroutine
                            .newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, Count.valueOf(2097152), intHalt);
                }

                // A false result means the upload has not finished yet; returning here lets the
                // request be re-entered later, and every step below depends on the complete file
                // buffer.
                if (!intReceiveFileUploadCoroutine.process()) {
                    return;
                }

                // The optional password is read together with the uploaded buffer when the parsing
                // coroutine is created, so a re-entry does not read the parameter again.
                if (intReadCertificatePrivateKeyCoroutine == null) {
                    final Buffer fileBuffer = intReceiveFileUploadCoroutine.getResult();
                    final Optional<String> password = RestParameterUtils.getOptionalString(fixConnection, "password");
                    intReadCertificatePrivateKeyCoroutine = RestCertificateUtils.ReadCertificatePrivateKeyCoroutine.newInstance(fixConnection, fileBuffer, password, isTrs, trsOperation, intHalt);
                }

                if (!intReadCertificatePrivateKeyCoroutine.process()) {
                    return;
                }

                // The parsed result is cached so that later re-entries, while exclusive access is
                // still pending, do not fetch it again.
                if (intCertificatesPrivateKey == null) {
                    intCertificatesPrivateKey = intReadCertificatePrivateKeyCoroutine.getResult();
                }

                // The backend is resolved only once per request. The entry is released in the
                // finally block even if getting the backend throws; the backend itself stays held
                // until releaseRequestImpl cleans it up.
                if (intBackend == null) {
                    final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
                            fixConnection,
                            fixBackendsService,
                            isTrs,
                            getClass(),
                            trsMethod,
                            trsOperation);
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        References.cleanup(backendEntry);
                    }
                }

                // The same token has to be passed to the exclusive-access coroutine and to
                // setConfig below, so it is read once and kept.
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }

                if (intAcquireExclusiveAccessCoroutine == null) {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                            .newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                }

                // Nothing in the configuration is read until exclusive access to the working copy
                // is held, so the configuration read, changed and written back below all fall
                // within that exclusive access.
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }

                if (!intExclusiveAccessAcquired) {
                    // The result of acquiring exclusive access is fetched but not used.
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                // The flag keeps the result from being fetched again once this point has been
                // passed.
                intExclusiveAccessAcquired = true;

                // The revision is kept alongside the data and is handed to setConfig, so the write
                // is tied to the revision that was read.
                final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

                if (!configData.isPresent()) {
                    final String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                final CryX509CertificateList certificates = intCertificatesPrivateKey.getCertificates();

                final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // The node is chosen from the telephony stacks by the request itself; the
                // certificates end up on whatever identity its network security profile uses.
                final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);

                final Optional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw UnexpectedException.newInstance("Requested node has no referenced network security profile.");
                }

                NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

                final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

                // The profile either carries its own private identity options or names a shared
                // digital identity and trust object. In the first case the profile itself is
                // replaced; in the second only the named object is replaced, so every profile that
                // refers to it sees the added chain.
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    // With no identity yet, the default instance is used, so the upload creates an
                    // identity that holds only the new extra certificates.
                    CryX509Identity identity = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().getIdentity().orElse(CryX509Identity.getDefaultInstance());
                    final CryX509CertificateList.Builder extraCertificatesBuilder = identity.getExtraCertificates().newBuilder();
                    // The uploaded certificates are appended after the existing extra
                    // certificates; none are removed or deduplicated. For example, 2 existing plus
                    // 3 uploaded gives 5.
                    extraCertificatesBuilder.addAll(certificates);
                    identity = identity.newBuilder().setExtraCertificates(extraCertificatesBuilder.build()).build();
                    final DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions =
                            networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().newBuilder().setIdentity(identity).build();
                    networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions).build();
                    objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
                } else {
                    final Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw UnexpectedException.newInstance("Requested node has no referenced digital identity and trust.");
                    }
                    CryX509Identity identity = digitalIdentityAndTrust.get().getConfig().getIdentity().orElse(CryX509Identity.getDefaultInstance());
                    final CryX509CertificateList.Builder extraCertificatesBuilder = identity.getExtraCertificates().newBuilder();
                    extraCertificatesBuilder.addAll(certificates);
                    identity = identity.newBuilder().setExtraCertificates(extraCertificatesBuilder.build()).build();
                    final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions =
                            digitalIdentityAndTrust.get().getConfig().newBuilder().setIdentity(identity).build();
                    objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
                }

                // Only the object table is swapped out; all other configuration data is carried
                // over from the copy that was read.
                final ConfigStatusConfiguration newConfig =
                        configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

                final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                final Revision revision = configDataAndRevision.getValue1();
                // Result object used to fetch the certificates.
                final AnynodeConfigSystemData setConfigData =
                        intBackend.anynodeConfigWorkingCopyService()
                                .setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

                // The profile is looked up again in the data returned by setConfig rather than the
                // locally built copy, so the response lists the extra certificates as they were
                // actually stored.
                final Optional<NetworkSecurityProfile> securityProfile = setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());

                if (!securityProfile.isPresent()) {
                    final String reason = "Could not find added certificate chain.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                // Which options apply, private or named, is worked out again against the stored
                // objects, because either branch above may have changed them.
                final Optional<DigitalIdentityAndTrustOptions> relevantOptions = securityProfile.get().getConfig().getRelevantDigitalIdentityAndTrustOptions(setConfigData.getData().getObjects());

                // On success the response body is the whole extra-certificate list, not just the
                // certificates uploaded in this request.
                if (relevantOptions.isPresent() && relevantOptions.get().getIdentity().isPresent()) {
                    final CryX509CertificateList extraCertificates = relevantOptions.get().getIdentity().get().getExtraCertificates();
                    final JsonArray response = CryX509CertificateListRest.toJsonList(extraCertificates);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                    setResult();
                    return;
                }
                final String reason = "Could not find added certificate chain.";
                RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                throw RestRequestCompletedException.newInstance(reason);
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend may still be null if the request ended before it was resolved, hence
                // the nullable cleanup.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt, any sub-coroutine already created is processed once more so it can see
                // the halt and finish; ones never created are skipped.
                if (intReceiveFileUploadCoroutine != null) {
                    intReceiveFileUploadCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

    }

}
