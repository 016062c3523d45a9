/*
 * Takes uploaded certificate data and stores it in the basic config options as a main certificate
 * plus extra certificates. The uploaded store is restored into a byte buffer and first parsed as
 * X.509 with the JDK CertificateFactory. If that throws, yields nothing or yields a non-X.509
 * entry, the same bytes are parsed as PKCS12 using the optional "password" request parameter. The
 * resulting list is sorted as a chain; its first entry becomes the certificate, the rest become
 * extra certificates, and the updated options are persisted. When both formats fail, the request
 * ends with a bad-request error.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.cert.CryptUtils;
import de.galberex.crypt.certificate.X509CertificateList;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public class AnfeIpcxsSetMsTeamsSbaCertificateFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Check arguments
        PbArguments.checkNotNull(request, "request");

        // Trs function name
        String trsMethod = "invoke";

        try {
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            try {

                // Check permissions
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS);

                // Options are read before the upload is parsed, and the new certificate fields are
                // later layered onto this snapshot, so other basic settings stay as loaded.
                MsTeamsSbaBasicConfigServiceOptions basicConfigOptions = webBackend.msTeamsSbaBasicConfigService().getOptions();

                // Get the received file buffer
                PbBuffer fileBuffer = PbBuffer.restore(request.getPayload().getStore("value").orElse(PbStore.getEmptyInstance()));

                // Try to read certificates
                Collection<? extends Certificate> certificates = new ArrayList<>();

                // These two flags, together with an empty result, decide whether the PKCS12
                // fallback runs.
                boolean certificateExceptionThrown = false;
                boolean certificateUnexpectedClass = false;
                try {
                    // Read certificates
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    // generateCertificates returns every certificate in the stream, so a file
                    // holding a whole chain yields several entries.
                    certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(fileBuffer.toByteArray()));
                } catch (CertificateException e) {
                    // Reading certificate(s) failed
                    certificateExceptionThrown = true;
                }

                // Add X509 certificates
                X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.newInstance();

                // The loop runs only when parsing succeeded and produced at least one entry.
                if (!certificateExceptionThrown && !certificates.isEmpty()) {
                    for (Certificate certificate : certificates) {
                        if (!(certificate instanceof X509Certificate)) {
                            // Unexpected certificate class
                            request.trs().appendFmt(getClass(), trsMethod, "Reading certificates failed: Unexpected certificate class. Class: %s", certificate.getClass().getName());
                            certificateUnexpectedClass = true;
                            // Stops at the first non-X.509 entry. Certificates already added are
                            // dropped, because the fallback below reassigns the builder.
                            break;
                        }

                        X509Certificate x509Certificate = (X509Certificate) certificate;
                        x509Certificates.add(x509Certificate);
                    }
                }

                // A file whose entries are all X.509 skips this block; a file the X.509 parser
                // rejects, or one that holds an entry of another class, enters it.
                if (certificateExceptionThrown || certificates.isEmpty() || certificateUnexpectedClass) {
                    request.trs().append(getClass(), trsMethod, "Could not read X509 certificate(s).");

                    // Try to read a PKCS12 certificate

                    // Get the received password (will be used if one is set)
                    PbOptional<String> password = request.getParams().getValue("password");

                    // Try to extract the certificate from the received file buffer
                    CryPkcs12 pkcs12;
                    try {
                        pkcs12 = CryptUtils.analysePkcs12(fileBuffer, password);
                    } catch (PbException e) {
                        // We could not read any certificate
                        String reason = "Could not read certificate(s). Reason: " + e.getMessage();
                        // Thrown out of the surrounding try, so no options are changed when
                        // neither format could be read.
                        throw IpcxBadRequestException.newInstance(reason);
                    }

                    // Capacity is the main certificate plus each further one; for example, a
                    // container with a leaf and two more certificates gives 3.
                    CryX509CertificateList.Builder certificatesBuilder = CryX509CertificateList.Builder.newInstance(1 + pkcs12.getCertificates().size());

                    // Add the main certificate
                    certificatesBuilder.add(pkcs12.getCertificate());

                    // Add all further certificates
                    certificatesBuilder.addAll(pkcs12.getCertificates());

                    // Replaces the builder from the X.509 attempt, so the stored list always comes
                    // from exactly one of the two parsers.
                    x509Certificates = X509CertificateList.Builder.copyOf(certificatesBuilder);
                }

                // Sort the certificates in the builder as a certificate chain
                x509Certificates.sortAsChain(PbOptional.empty());

                CryX509CertificateList x509CertificateList = x509Certificates.toCryX509CertificateList();

                PbOptional<CryX509Certificate> certificate = x509CertificateList.getFirst();

                CryX509CertificateList extraCertificates = CryX509CertificateList.getEmptyInstance();
                // For example, four certificates after sorting give one main certificate and the
                // entries at indexes 1 to 3 as extras; a single certificate keeps the empty extra
                // list.
                if (x509CertificateList.size() > 1) {
                    extraCertificates = (CryX509CertificateList) x509CertificateList.subList(1, x509CertificateList.size());
                }

                basicConfigOptions = basicConfigOptions.newBuilder()
                        .setCertificate(certificate)
                        .setExtraCertificates(extraCertificates)
                        .build();

                // It gets the service without releasing it, unlike the other handlers.
                webBackend.msTeamsSbaBasicConfigService().setOptions(basicConfigOptions);
                // Empty success response; the stored certificates are not echoed back.
                request.setResponse();
            } finally {
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            // Handles failures of the permission check, option access and persistence; the backend
            // has already been released by the finally above.
            request.setResponseError(e);;
        }
    }
}
