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
import de.galberex.base.Count;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate
{
    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        private final BackendsService fixBackendsService;

        /**
         * Adds an uploaded certificate to the trusted certificates of a node's network security profile
         * or of the digital identity and trust it references.
         */
        private final class AddTrustedCertificateRequestCoroutine extends RestRequestCoroutine
        {
            private Backend<?, ?> intBackend;

            private RestRequestUtils.ReceiveFileUploadCoroutine intReceiveFileUploadCoroutine;

            private RestCertificateUtils.ReadCertificatePrivateKeyCoroutine intReadCertificatePrivateKeyCoroutine;

            private CertificatesPrivateKey intCertificatesPrivateKey = null;

            private ExclusiveAccessToken intToken;

            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            private boolean intExclusiveAccessAcquired;

            private Optional<CryX509Certificate> intAddedCertificate = Optional.empty();

            @Override
            protected void processRequestImpl() throws UnexpectedException
            {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/nodes/trustedCertificates/add";

                // Sub-coroutines are created only once and kept in fields, because
                // processRequestImpl runs repeatedly and each call must continue the same upload,
                // read and lock steps.
                if (intReceiveFileUploadCoroutine == null)
                {
                    // uploads are limited to 2 MiB
                    intReceiveFileUploadCoroutine = RestRequestUtils.ReceiveFileUploadCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection,
                            Count.valueOf(2097152), intHalt);
                }

                // Each step is re-entered on every call until it finishes; a false result means
                // the upload is still in progress, so the method returns and resumes here on the
                // next call.
                if (!intReceiveFileUploadCoroutine.process())
                {
                    return;
                }
                if (intReadCertificatePrivateKeyCoroutine == null)
                {
                    Optional<String> password = RestParameterUtils.getOptionalString(fixConnection, "password");
                    intReadCertificatePrivateKeyCoroutine = RestCertificateUtils.ReadCertificatePrivateKeyCoroutine.newInstance(fixConnection, intReceiveFileUploadCoroutine.getResult(), password, isTrs,
                            trsOperation, intHalt);
                }
                if (!intReadCertificatePrivateKeyCoroutine.process())
                {
                    return;
                }
                // The read result is stored once so later re-entries reuse it instead of asking
                // the reader again.
                if (intCertificatesPrivateKey == null)
                {
                    intCertificatesPrivateKey = intReadCertificatePrivateKeyCoroutine.getResult();
                }

                if (intBackend == null)
                {
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);

                    // The backend reference is taken from the entry, and the entry itself is
                    // released right away even when getBackend throws; the backend is released
                    // later in releaseRequestImpl.
                    try
                    {
                        intBackend = backendEntry.getBackend();
                    }
                    finally
                    {
                        References.cleanup(backendEntry);
                    }
                }

                // The token is fetched once and reused both to acquire exclusive access and to
                // write the config, so both calls run under the same token.
                if (intToken == null)
                {
                    intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                }
                if (intAcquireExclusiveAccessCoroutine == null)
                {
                    intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection,
                            intBackend, intToken, intHalt);
                }
                if (!intAcquireExclusiveAccessCoroutine.process())
                {
                    return;
                }
                // getResult is called only the first time access is reported as acquired; the flag
                // keeps later re-entries from reading the result again.
                if (!intExclusiveAccessAcquired)
                {
                    intAcquireExclusiveAccessCoroutine.getResult();
                }
                intExclusiveAccessAcquired = true;

                // The revision read here is passed back to setConfig, so the write is tied to the
                // config that was read.
                Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                if (!configData.isPresent())
                {
                    String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                CryX509CertificateList certificates = intCertificatesPrivateKey.getCertificates();
                // Only the first certificate of the uploaded list is added; further certificates
                // in the upload, and the private key, are ignored.
                intAddedCertificate = certificates.getFirst();
                // An upload that yields no certificate is treated as unexpected rather than
                // answered with a client error response.
                if (!intAddedCertificate.isPresent())
                {
                    throw UnexpectedException.newInstance("Could not find any uploaded certificates.");
                }

                ConfigStatusObjectTable objects = configData.get().getData().getObjects();
                TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
                Optional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
                if (!networkSecurityProfile.isPresent())
                {
                    throw UnexpectedException.newInstance("Requested node has no referenced network security profile.");
                }

                NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

                ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                // A profile either holds its own private trust options or names a shared digital
                // identity and trust object; the certificate goes into whichever one the profile
                // uses.
                if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0())
                {
                    DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions();
                    CryX509CertificateList.Builder trustedCertificatesBuilder = privateDigitalIdentityAndTrustOptions.getTrustedCertificates().newBuilder();
                    trustedCertificatesBuilder.add(intAddedCertificate.get());
                    privateDigitalIdentityAndTrustOptions = privateDigitalIdentityAndTrustOptions.newBuilder().setTrustedCertificates(trustedCertificatesBuilder.build()).build();
                    networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions).build();
                    // The options are immutable, so each level is rebuilt from the inside out and
                    // the profile in the object table is replaced by name.
                    objectTableBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
                }
                else
                {
                    // When the profile does not hold private options, the value is treated as a
                    // record name of a shared digital identity and trust, and the certificate is
                    // added there.
                    Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts()
                            .get((CsObjectRecordName) networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent())
                    {
                        throw UnexpectedException.newInstance("Requested node has no referenced digital identity and trust.");
                    }
                    DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
                    CryX509CertificateList.Builder trustedCertificatesBuilder = digitalIdentityAndTrustOptions.getTrustedCertificates().newBuilder();
                    trustedCertificatesBuilder.add(intAddedCertificate.get());
                    digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder().setTrustedCertificates(trustedCertificatesBuilder.build()).build();
                    // Changing the shared object affects every profile that references it, not
                    // just this node's profile.
                    objectTableBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
                }

                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
                PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
                Revision revision = configDataAndRevision.getValue1();
                // The write is conditional on the revision read above and overwrites nothing, so
                // it cannot silently replace changes made since that read.
                AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(),
                        Optional.of(revision));
                // The written config is read back and checked, so the response describes the
                // certificate as it was actually stored.
                Optional<NetworkSecurityProfile> modifiedNetworkSecurityProfile = setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());
                if (!modifiedNetworkSecurityProfile.isPresent())
                {
                    String reason = "Could not find network security profile where new trusted certificate was added to.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                CryX509CertificateList trustedCertificates;
                // The same choice between private options and a named object is made again on the
                // stored profile, since its reference comes from the written config.
                if (modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0())
                {
                    trustedCertificates = modifiedNetworkSecurityProfile.get().getConfig().getPrivateDigitalIdentityAndTrustOptions().getTrustedCertificates();
                }
                else
                {
                    Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust = setConfigData.getData().getObjects().digitalIdentityAndTrusts()
                            .get((CsObjectRecordName) modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().getValue1());
                    if (!digitalIdentityAndTrust.isPresent())
                    {
                        String reason = "Could not find digital identity and trust where new trusted certificate was added to.";

                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    trustedCertificates = digitalIdentityAndTrust.get().getConfig().getTrustedCertificates();
                }
                CryX509Certificate addedCertificate = null;
                // The certificate is matched by equality with the uploaded one; the first equal
                // entry is used.
                for (CryX509Certificate trustedCertificate : trustedCertificates)
                {
                    if (trustedCertificate.equals(intAddedCertificate.get()))
                    {
                        addedCertificate = trustedCertificate;
                        break;
                    }
                }
                if (addedCertificate == null)
                {
                    String reason = "Could not find newly added trusted certificate even though it should be there.";

                    RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // If the stored certificate cannot be analysed, the request still succeeds with a
                // plain text message instead of JSON details.
                Optional<CertCertificateExt> certificate = CertUtils.analyseCertificate(addedCertificate);
                if (certificate.isPresent())
                {
                    Optional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
                    // An unknown or missing dateFormat parameter falls back to the default ISO
                    // format.
                    DateTimeIsoFormat iso = DateTimeIsoFormat.fromString(dateFormat).orElse(DateTimeIsoFormat.getDefault());

                    JsonObject response = CertCertificateRest.toJson(certificate.get(), iso);
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
                }
                else
                {
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Successfully imported certificate.");
                }

                // setResult marks the coroutine finished only after a success response has been
                // sent; the error paths above send their response and then throw
                // RestRequestCompletedException instead.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl()
            {
                // intBackend may still be null if the request ended before the backend was
                // resolved, so the nullable release is used.
                References.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            /**
             * On halt, each sub-coroutine that was started is processed once more so it can finish
             * its own cleanup before the base class cleans up.
             */
            @Override
            protected void cleanupSubCoroutinesOnHalt()
            {
                if (intReceiveFileUploadCoroutine != null)
                {
                    intReceiveFileUploadCoroutine.process();
                }
                if (intReadCertificatePrivateKeyCoroutine != null)
                {
                    intReadCertificatePrivateKeyCoroutine.process();
                }
                if (intAcquireExclusiveAccessCoroutine != null)
                {
                    intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }
        }
    }
}
