package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Asserts;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cert.CertCertificateAlternativeName;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Service class providing REST-Api {@code /api/nodes/} operations.
 */
public final class NodeWebService extends AsyncHaltTaskTemplate {

    // [static] ......................................................................................................................

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Removing a certificate changes the configuration, so read-write access to configuration
         * mode is required.
         */
        private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

        private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;

        /**
         * Handles /api/nodes/certificateChain/remove: takes exclusive access to the anynode
         * configuration working copy, removes extra certificates from the node's identity by index
         * or by host name, stores the result and answers with the remaining extra certificates as
         * JSON.
         */
        private final class RemoveCertificateChainRequestCoroutine extends RestRequestCoroutine {

            private Backend<?, ?> intBackend;

            private ExclusiveAccessToken intToken;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
                    intAcquireExclusiveAccessCoroutine;
            private boolean intExclusiveAccessAcquired;

            RemoveCertificateChainRequestCoroutine(WebServerConnection connection) {
                super(connection, isTrs, "/api/nodes/certificateChain/remove", fixUserManagement, DELETE_PERMISSIONS,
                      0, 0);
            }

            /**
             * The request stops once the enclosing task has been told to halt.
             */
            @Override
            protected boolean checkHalted() {
                return extHalt;
            }

            @Override
            protected void processRequestImpl() throws UnexpectedException {

                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/nodes/certificateChain/remove";

                // The coroutine may run processRequestImpl several times; each stage is set up
                // once and kept in a field so a re-entry resumes where the last call returned.
                if (intBackend == null) {
                    BackendEntry<?> backendEntry
                            = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs,
                                                                 getClass(), trsMethod, trsOperation);
                    // The backend is kept for the whole request; the entry's own reference is
                    // released at once, and the backend is released in releaseRequestImpl.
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
                    intAcquireExclusiveAccessCoroutine
                            = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance
                            (isTrs, trsOperation, isTask.asSignalable(), fixConnection,
                             intBackend, intToken, intHalt);
                }

                // A false result means exclusive access is still pending; returning lets the
                // coroutine be resumed later, and the earlier stages are skipped on re-entry
                // because their fields are already set.
                if (!intAcquireExclusiveAccessCoroutine.process()) {
                    return;
                }

                // getResult is read only on the first pass after access is granted; a later pass
                // would otherwise ask for the result again.
                if (!intExclusiveAccessAcquired) {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision;
                configDataAndRevision = (intBackend.anynodeConfigWorkingCopyService()).getConfig();

                Optional<AnynodeConfigSystemData> configData;
                configData = configDataAndRevision.getValue0();
                if (!configData.isPresent()) {
                    String reason = "Could not get anynode configuration.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                                              trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }
                // Every object below is read from this one snapshot, and the edited table is
                // written back against its revision.
                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(),
                                                       trsOperation);
                Optional<NetworkSecurityProfile> networkSecurityProfile
                        = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent()) {
                    throw UnexpectedException.newInstance(
                            "Requested node has no referenced network security profile.");
                }

                // A missing index becomes -1, which selects removal by host instead.
                int index = RestParameterUtils.getOptionalInt(fixConnection, "index").orElse(-1);
                Optional<String> hostParameter = RestParameterUtils.getOptionalString(fixConnection, "host");

                CryX509CertificateList.Builder toBeRemoved
                        = CryX509CertificateList.Builder.newInstance();
                NetworkSecurityProfileOptions networkSecurityProfileOptions
                        = networkSecurityProfile.get().getConfig();
                Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust = Optional.empty();
                DigitalIdentityAndTrustOptions relevantOptions;
                // A network security profile holds its digital identity and trust either privately
                // (value 0) or as the name of a shared object; the edit goes to whichever one
                // holds it, and the write-back below must take the same branch.
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    relevantOptions = networkSecurityProfile.get().getConfig()
                                                                        .getPrivateDigitalIdentityAndTrustOptions();
                } else {
                    digitalIdentityAndTrust
                            = objects.digitalIdentityAndTrusts()
                                      .get((CsObjectRecordName) networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName()
                                                   .getValue1());
                    if (!digitalIdentityAndTrust.isPresent()) {
                        throw UnexpectedException.newInstance(
                                "Requested node has no referenced digital identity and trust.");
                    }
                    relevantOptions = digitalIdentityAndTrust.get().getConfig();
                }
                // A profile without an identity has no certificate chain, which is reported as a
                // bad parameter rather than a server error.
                CryX509Identity identity = relevantOptions.getIdentity().orElse(null);
                if (identity == null) {
                    isTrs.append(getClass(), "handleRemoveCertificateChain",
                                 "Requested node has no certificate chain.");
                    String reason = "Requested node has no certificate chain.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                                               trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                CryX509CertificateList extraCertificates
                        = identity.getExtraCertificates();

                // Index wins over host when both are given; host is used only when no non-negative
                // index is present.
                if (index < 0 && !hostParameter.isPresent()) {
                    isTrs.appendFmtBuffer(getClass(), "handleRemoveCertificateChain",
                                          "Required parameters are missing.",
                                          "host: " + hostParameter.toString()
                                          + ", index: " + index, false);
                    String reason =
                            "Required parameter either \"index\" or \"host\" not given or invalid.";
                    RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod,
                                                               trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                } else if (index >= 0) {
                    // An index past the end is clamped to the last extra certificate, so with
                    // three certificates an index of 7 removes the one at index 2. An empty list
                    // gives index -1 here, which is passed to get unchanged.
                    if (index >= extraCertificates.size()) {
                        index = extraCertificates.size() - 1;
                    }
                    toBeRemoved.add(extraCertificates.get(index));
                } else {
                    // Removal by host matches a certificate by its subject common name or by any
                    // subject alternative name. Every matching certificate is removed, not just
                    // the first, and certificates that cannot be analysed are skipped.
                    for (CryX509Certificate cryCertificate : extraCertificates) {
                        Optional<CertCertificateExt> certificate
                                = CertUtils.analyseCertificate(cryCertificate);
                        if (!certificate.isPresent()) {
                            continue;
                        }
                        Optional<String> commonName = certificate.get().getSubject().getCommonName();
                        if (commonName
                                    .isPresent()
                            && commonName.get().equals(hostParameter.get())) {
                            toBeRemoved.add(cryCertificate);
                            // A common name match already marks this certificate, so its
                            // alternative names are not checked and it is not added twice.
                            continue;
                        }
                        CertCertificateAlternativeNameList alternativeNames
                                = certificate.get().getSubjectAlternativeNames();
                        for (CertCertificateAlternativeName alternativeName : alternativeNames) {
                            if (alternativeName.getName().equals(hostParameter.get())) {
                                toBeRemoved.add(cryCertificate);
                                // One matching alternative name is enough; the break stops the
                                // same certificate from being added once per matching name.
                                break;
                            }
                        }
                    }
                }

                CryX509CertificateList.Builder extraCertificatesBuilder
                        = extraCertificates.newBuilder();
                // If nothing matched, the list is written back unchanged and the request still
                // succeeds.
                extraCertificatesBuilder.removeAll(toBeRemoved.build());

                identity = identity.newBuilder().setExtraCertificates(extraCertificatesBuilder.build()).build();

                relevantOptions = relevantOptions.newBuilder().setIdentity(identity).build();

                ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                    networkSecurityProfileOptions
                            = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(relevantOptions).build();
                    objectsBuilder.networkSecurityProfiles().replace
                            (networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions)
                                              .build());
                } else {
                    // Reaching this branch means the lookup above found the shared object, since
                    // an empty result has already thrown.
                    Asserts.assertPresent(digitalIdentityAndTrust, "digitalIdentityAndTrust");
                    objectsBuilder.digitalIdentityAndTrusts().replace
                            (digitalIdentityAndTrust.get().newBuilder().setConfig(relevantOptions).build());
                }

                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
                                                              .setObjects(objectsBuilder.build()).build();

                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();
                // The revision read with getConfig is passed back so the write is tied to the
                // configuration that was edited, and the exclusive access token must be the one
                // acquired above.
                AnynodeConfigSystemData setConfigData
                        = intBackend.anynodeConfigWorkingCopyService().setConfig(
                        (intToken),
                        Optional.of(systemIdentifier),
                        newConfig,
                        Overwrite.nothing(),
                        Optional.of(revision));

                // The response is built from the configuration returned by setConfig, so the
                // client sees the stored certificate list rather than the locally edited one.
                Optional<NetworkSecurityProfile> securityProfile
                        = setConfigData.getData().getObjects().networkSecurityProfiles()
                                  .get(networkSecurityProfile.get().getName());
                if (!securityProfile.isPresent()) {
                    String reason =
                            "Could not find network security profile after certificate chain removal.";
                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                                              trsOperation, reason);
                    throw RestRequestCompletedException.newInstance(reason);
                }

                Optional<DigitalIdentityAndTrustOptions> modifiedOptions
                        = securityProfile.get().getConfig()
                                  .getRelevantDigitalIdentityAndTrustOptions(setConfigData.getData()
                                                                                     .getObjects());
                if (modifiedOptions.isPresent() && modifiedOptions.get().getIdentity().isPresent()) {
                    CryX509CertificateList newExtraCertificates = modifiedOptions.get().getIdentity().get()
                                                                          .getExtraCertificates();

                    JsonArray response = CryX509CertificateListRest.toJsonList(newExtraCertificates);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod,
                                                          trsOperation, response);
                    setResult();
                    return;
                }

                String reason = "Could not find object after certificate chain removal.";
                RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod,
                                                          trsOperation, reason);
                throw RestRequestCompletedException.newInstance(reason);
            }

            @Override
            protected boolean releaseRequestImpl() {
                // The backend is null if the request ended before it was fetched, hence the
                // nullable cleanup.
                References.cleanupNullable(intBackend);
                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt the access coroutine gets one more process call so it can release or
                // abandon the exclusive access it may hold.
                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }
                super.cleanupSubCoroutinesOnHalt();
            }
        }

    }
}
