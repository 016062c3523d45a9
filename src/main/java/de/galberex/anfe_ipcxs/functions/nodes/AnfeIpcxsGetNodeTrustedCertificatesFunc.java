/*
 * Answers an IPCX request with the trusted certificates that apply to a telephony node, taken from
 * its network security profile. After the reference, permission and configuration steps, the node
 * is resolved with AnfeIpcxsNodeUtils.getNode and NodeUtils.getNetworkSecurityProfile returns its
 * profile. The profile holds either private digital identity and trust options (variant V0) or the
 * record name of a shared DigitalIdentityAndTrust object, which is looked up in the object table.
 * Each trusted X.509 certificate is analysed, duplicates are dropped, and the rest are formatted
 * with the date format from the "dateFormat" parameter or the default. Failures caught as
 * PbException become the request's error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.objects.nodes.CertCertificateRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.xzwo.cert.AnfeIpcxCertCertificateCollection;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.cert.CryptUtils;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

import java.util.ArrayList;

/**
 * Stateless handler; the date format, the chosen trust options and the duplicate list are all
 * locals of one invoke call.
 */
public class AnfeIpcxsGetNodeTrustedCertificatesFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Outside the try, so a null request fails in the argument check instead of producing an
        // error response.
        PbArguments.checkNotNull(request, "request");

        try {
            //DATA RETRIEVAL
            //references
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            // Starting the try right after acquiring the reference ensures the finally releases it
            // even if the permission check throws.
            try {
                //permission check
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);
                //backend reference
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                // Nested so the backend entry is released before the web backend it came from.
                try {
                    //formatting for certs
                    PbOptional<DateTimeIsoFormat> iso;
                    //digital identity and trust options that show the trusted certs
                    DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions;
                    {
                        //configuration
                        AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                        // No working copy configuration means there is no node or profile to
                        // evaluate.
                        if (config == null) {
                            // Reported through the outer catch as the response error, after both
                            // references are cleaned up.
                            throw PbException.newInstance("The anynode configuration is unavailable.");
                        }
                        //object table
                        ConfigStatusObjectTable objectTable = config.getData().getObjects();
                        //telephony stack table
                        TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
                        //certificate information formatting
                        iso = DateTimeIsoFormat.fromString(request.getParams().getValue("dateFormat"));

                        //EVALUATE NETWORK SECURITY PROFILE
                        //get the relevant telephony stack
                        TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);
                        //network security profile
                        PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);
                        //evaluate
                        if (networkSecurityProfile.isPresent()) {
                            //network options
                            NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();
                            //check if private digital identity and trust is present
                            if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
                                //private digital identity and trust
                                digitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions();
                            } else {
                                //digital identity and trust name
                                CsObjectRecordName digitalIdentityAndTrustName = networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1();
                                //digital identity and trust object
                                PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts().get(digitalIdentityAndTrustName);
                                // The profile names a shared trust object, but that name may not
                                // exist in the current object table.
                                if (digitalIdentityAndTrust.isPresent()) {
                                    // The shared object's configuration is used exactly like
                                    // private options, so the certificate loop below handles both
                                    // cases the same way.
                                    digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
                                } else {
                                    // A dangling name is reported as a bad request, the same way
                                    // as a missing profile below.
                                    throw IpcxBadRequestException.newInstance("Requested node has no referenced digital identity and trust.");
                                }
                            }
                        } else {
                            // Without a profile there is no trust configuration, so the request
                            // fails instead of returning an empty collection.
                            throw IpcxBadRequestException.newInstance("No network security profile is referenced by this node.");
                        }
                    }

                    //RESPONSE BUILD
                    //certificates list for avoiding double entries
                    ArrayList<CertCertificateExt> addedCertificates = new ArrayList<>();
                    //collection builder
                    AnfeIpcxCertCertificateCollection.Builder responseBuilder = AnfeIpcxCertCertificateCollection.Builder.newInstance();
                    //add certs
                    for (CryX509Certificate cryX509Certificate : digitalIdentityAndTrustOptions.getTrustedCertificates()) {
                        //extract the certificate
                        PbOptional<CertCertificateExt> certificate = CryptUtils.analyseCertificate(cryX509Certificate);
                        // analyseCertificate returns an empty optional for a certificate it cannot
                        // analyse, and such a certificate is skipped without an error.
                        if (certificate.isPresent()) {
                            //check if it is already added
                            if (!addedCertificates.contains(certificate.get())) {
                                // Duplicates are detected with a linear contains over the
                                // certificates already added, which relies on CertCertificateExt
                                // equality; trusted certificates A, B, A yield only A and B, in
                                // their first-seen order. The date format falls back to
                                // DateTimeIsoFormat.getDefault() when the parameter is absent or
                                // could not be parsed.
                                responseBuilder.add(CertCertificateRest.toIpcxStruct(certificate.get(), false, false, iso.orElse(DateTimeIsoFormat.getDefault())));
                                //add certificate
                                addedCertificates.add(certificate.get());
                            }
                        }
                    }

                    //RESPONSE
                    request.setResponse(responseBuilder.build());
                } finally {
                    // Runs whether the response was built or an exception left the block, such as
                    // a bad request from the node or trust lookup.
                    References.cleanup(backendEntry);
                }
            } finally {
                // Released last, matching the reverse order of acquisition.
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            //error
            request.setResponseError(e);
        }
    }
}
