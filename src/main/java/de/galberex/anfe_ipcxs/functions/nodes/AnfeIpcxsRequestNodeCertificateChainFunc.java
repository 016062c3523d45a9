/*
 * Collects the issuer chain of the certificate in a telephony node's digital identity, stores it
 * as that identity's extra certificates, and submits the changed anynode configuration. After the
 * permission check and backend lookup, the node's network security profile is resolved. The
 * identity options come either from private options embedded in the profile or from a named
 * digital identity and trust object in the object table. The chain is gathered from the
 * certificate server database one issuer at a time. The rebuilt identity is written back to
 * whichever object held it, and the backend request service applies the result; on success it
 * answers with the issuers' certificate data.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.certificate_server.CertificateInfo;
import de.galberex.anfe.certificate_server.CertificateServerDb;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.objects.nodes.CertCertificateRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.xzwo.cert.AnfeIpcxCertCertificateCollection;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * ipcx function requesting the issuer chain of a node's certificate and
 * storing it as extra certificates of the node's identity.
 *
 */
public class AnfeIpcxsRequestNodeCertificateChainFunc
                implements IpcxInvokeFunc<PbRcObject> {

        /**
         * One stateless failure callback, shared by all calls, that reports a rejected
         * configuration update as the request's error response.
         */
        private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (
                        _request,
                        _exception) -> {
                _request.setResponseError(_exception);
        };

        public AnfeIpcxsRequestNodeCertificateChainFunc() {
                super();
        }

        @Override
        public void invoke(IpcxRequest request,
                        PbOptional<PbRcObject> closure) {
                PbArguments.checkNotNull(request, "request");
                try {
                        final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
                        try {
                                webBackend.userManagement().checkPermissions(request,
                                                AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
                                final BackendEntry<?> backendEntry = webBackend.backendsService()
                                                .getBackendEntry(request).getOrThrow();

                                try {
                                        // An absent working-copy value is mapped to null, so the
                                        // single null check below covers it.
                                        AnynodeConfigSystemData config = backendEntry.backend()
                                                        .anynodeConfigWorkingCopyService().getConfig().getValue0()
                                                        .orElse(null);
                                        if (config == null) {
                                                throw PbException
                                                                .newInstance("The anynode configuration is unavailable.");
                                        }
                                        final ConfigStatusObjectTable objectTable = config.getData().getObjects();
                                        final TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
                                        final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);
                                        final PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils
                                                        .getNetworkSecurityProfile(node, objectTable);
                                        if (!networkSecurityProfile.isPresent()) {
                                                throw IpcxBadRequestException.newInstance(
                                                                "No network security profile is referenced by this node.");
                                        }
                                        // This stays empty on the private-options branch, and that
                                        // emptiness later decides which object receives the
                                        // updated identity.
                                        PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = PbOptional
                                                        .empty();
                                        NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile
                                                        .get().getConfig();
                                        DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions;
                                        // Variant 0 means the profile embeds its own identity
                                        // options; otherwise variant 1 holds a name that is looked
                                        // up in the digital identity and trust table.
                                        if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName()
                                                        .isValueV0()) {
                                                digitalIdentityAndTrustOptions = networkSecurityProfileOptions
                                                                .getPrivateDigitalIdentityAndTrustOptions();
                                        } else {
                                                digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts()
                                                                .get(networkSecurityProfileOptions
                                                                                .getDigitalIdentityAndTrustSetUpOrName()
                                                                                .getValue1());
                                                // A name with no matching object is reported as a
                                                // plain PbException, not as a bad request.
                                                if (!digitalIdentityAndTrust.isPresent()) {
                                                        throw PbException
                                                                        .newInstance(
                                                                                        "Could not find digital identity and trust for requested node.");
                                                }
                                                digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get()
                                                                .getConfig();
                                        }
                                        CryX509Identity identity = digitalIdentityAndTrustOptions.getIdentity()
                                                        .orElse(null);
                                        if (identity == null) {
                                                throw IpcxBadRequestException.newInstance(
                                                                "Could not find any certificates to request a chain from.");
                                        }
                                        // A missing identity and an identity without a certificate
                                        // both lead to the same bad-request message.
                                        PbOptional<CryX509Certificate> certificate = identity.getCertificate();
                                        if (!certificate.isPresent()) {
                                                throw IpcxBadRequestException.newInstance(
                                                                "Could not find any certificates to request a chain from.");
                                        }
                                        // Holds the info of the most recently added issuer; it is
                                        // null before the first pass, so the first info found can
                                        // never count as a repeat.
                                        CertificateInfo lastCertificateInfo = null;
                                        // Receives only issuers, never the node's own certificate,
                                        // ordered from the nearest issuer upward.
                                        final CryX509CertificateList.Builder certificateListBuilder = CryX509CertificateList.Builder
                                                        .newInstance();
                                        // Entries are added only for issuers whose info carries
                                        // certificate data, so the response can hold fewer entries
                                        // than the stored list.
                                        final AnfeIpcxCertCertificateCollection.Builder responseBuilder = AnfeIpcxCertCertificateCollection.Builder
                                                        .newInstance();

                                        // Walk up the issuer chain until no further issuer is known or the same info repeats
                                        for (PbOptional<CryX509Certificate> issuer = CertificateServerDb
                                                        .getIssuer(certificate.get()); issuer
                                                                        .isPresent(); issuer = CertificateServerDb
                                                                                        .getIssuer(certificate.get())) {
                                                // The loop's update step calls getIssuer on
                                                // certificate, which each pass reassigns to the
                                                // current issuer, so each pass climbs one level. For
                                                // example, a leaf signed by an intermediate that a
                                                // root signed adds the intermediate, then the root,
                                                // then ends once getIssuer returns empty, the next
                                                // info is missing, or the same info instance comes
                                                // back.
                                                PbOptional<CertificateInfo> issuerInfo = CertificateServerDb
                                                                .getInfo(issuer.get());
                                                // The comparison is by reference: only the very same
                                                // CertificateInfo instance as last time ends the
                                                // walk, while an equal but distinct instance does
                                                // not.
                                                if (!issuerInfo.isPresent()
                                                                || issuerInfo.get() == lastCertificateInfo) {
                                                        break;
                                                }
                                                certificateListBuilder.add(issuer.get());
                                                lastCertificateInfo = issuerInfo.get();
                                                // This reassignment is what lets the loop's update
                                                // step ask for the next issuer up instead of the
                                                // same one again.
                                                certificate = issuer;

                                                PbOptional<CertCertificateExt> certificateData = issuerInfo.get()
                                                                .getCertificateData();
                                                if (certificateData.isPresent()) {
                                                        responseBuilder
                                                                        .add(CertCertificateRest
                                                                                        .toIpcxStruct(
                                                                                                        certificateData
                                                                                                                        .get()));
                                                }
                                        }

                                        // The extra certificates are set to the collected chain
                                        // whatever they held before; if no issuer was found, they
                                        // are set to an empty list.
                                        identity = identity.newBuilder()
                                                        .setExtraCertificates(certificateListBuilder
                                                                        .build())
                                                        .build();
                                        digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder()
                                                        .setIdentity(identity).build();

                                        final ConfigStatusObjectTable.Builder objectsBuilder = objectTable
                                                        .newBuilder();
                                        // The write-back follows where the options came from: a
                                        // named object is replaced in its own table, while
                                        // embedded options go into a rebuilt profile that replaces
                                        // the profile.
                                        if (digitalIdentityAndTrust.isPresent()) {
                                                objectsBuilder.digitalIdentityAndTrusts()
                                                                .replace(digitalIdentityAndTrust.get().newBuilder()
                                                                                .setConfig(digitalIdentityAndTrustOptions)
                                                                                .build());
                                        } else {
                                                networkSecurityProfileOptions = networkSecurityProfileOptions
                                                                .newBuilder()
                                                                .setPrivateDigitalIdentityAndTrustOptions(
                                                                                digitalIdentityAndTrustOptions)
                                                                .build();
                                                objectsBuilder.networkSecurityProfiles()
                                                                .replace(networkSecurityProfile.get().newBuilder()
                                                                                .setConfig(networkSecurityProfileOptions)
                                                                                .build());
                                        }

                                        ConfigStatusConfiguration newConfigStatusConfiguration = config.getData()
                                                        .newBuilder()
                                                        .setObjects(objectsBuilder.build())
                                                        .build();
                                        // The original system identifier is kept, so the new data
                                        // belongs to the same system as the working copy.
                                        AnynodeConfigSystemData newConfig = AnynodeConfigSystemData
                                                        .newInstance(
                                                                        config.getSystemIdentifier(),
                                                                        newConfigStatusConfiguration);
                                        // The response collection is built only when the update
                                        // succeeds; on failure, the shared callback reports the
                                        // error instead.
                                        BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request,
                                                        _newConfig) -> _request
                                                                        .setResponse(responseBuilder.build());
                                        backendEntry.backend().backendIpcxRequestHandleService()
                                                        .handleSetAnynodeConfigRequest(
                                                                        request,
                                                                        newConfig,
                                                                        SETTING_CONFIG_FAILED_FUNC,
                                                                        successFunc);
                                } finally {
                                        // Runs whether the body returns or throws; because this
                                        // block is nested, the backend entry is cleaned up before
                                        // the web backend.
                                        References.cleanup(backendEntry);
                                }

                        } finally {
                                References.cleanup(webBackend);
                        }
                } catch (PbException _e) {
                        // A PbException from the body, such as the unavailable-configuration or
                        // unknown-identity case, becomes the response error instead of leaving
                        // invoke.
                        request.setResponseError(_e);
                }
        }
}
