/*
 * Tests that certificate enrollment RPC requests reach a Windows CA web enrollment server, which
 * the class starts on loopback with a known domain, user and password. Before all tests the CA's
 * trust store is written to a temporary file and set as the JDK's default trust store, so the
 * program's HTTPS calls to that server are accepted; after all tests the properties are cleared
 * and the server is stopped. Helpers build the server address, signing requests and request
 * payloads and convert returned certificates to JDK form. Tests cover the root, templates and
 * issuance, then an untrusted server, a wrong password and a denied template.
 */
package de.galberex.anfe.windows.certenrollment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galberex.anfe.backend.AdminClient;
import de.galberex.cert.CertCertificateAlternativeName;
import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.cert_enrollment_win.CertEnrollmentServiceTemplate;
import de.galberex.crypt.auth.X500Name;
import de.galberex.crypt.xzwo_additions.cert.CertSigningRequestExt;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcProtocolPacket;
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.stand_in.CaWebEnrollment;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Windows CA enrollment (ANYNODEFE_CERTENROLLMENT_*, CertEnrollmentService): the CA's web
 * enrollment is the stand-in on this machine's loopback, its address the server the user enters.
 */
class CertEnrollmentTest {

  static final IdnaDomainName DOMAIN = IdnaDomainName.newInstance("corp.example");
  static final String USER = "enroller";
  static final String PASSWORD = "Enroll-Pw-1";
  static CaWebEnrollment ca;

  @BeforeAll
  static void startCa() throws Exception {
    // Started with port 0; the port it listens on is read back later through port().
    ca = CaWebEnrollment.start(0, DOMAIN.toString(), USER, PASSWORD);
    // This machine trusts the CA: the program checks the CA's web server against the JDK's trust store.
    final Path trustStore = Files.createTempFile("certsrv-truststore", ".p12");
    trustStore.toFile().deleteOnExit();
    ca.writeTrustStore(trustStore);
    // These JDK system properties point the default TLS trust at the file just written.
    System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
  }

  @AfterAll
  static void stopCa() throws Exception {
    // Cleared before stopping, so the trust store does not leak into other test classes.
    System.clearProperty("javax.net.ssl.trustStore");
    System.clearProperty("javax.net.ssl.trustStorePassword");
    ca.stop();
  }

  static IdnaDomainName server() {
    // The address the user would enter: loopback IP with the CA's port.
    return IdnaDomainName.newInstance("127.0.0.1:" + ca.port());
  }

  static X509Certificate jdk(final CryX509Certificate certificate) throws Exception {
    // Parses the certificate's PEM bytes with the JDK X.509 factory so the standard verify and
    // getter methods can check it.
    return (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(certificate.getPem().getData().toByteArray()));
  }

  static PbStore certificateRequest(final CryX509Csr csr, final String template, final String password) {
    // A certificate request payload for the given CSR, template and password, with the fixed
    // domain, user and server.
    return GetCertificateRequestData.Builder.newInstance(csr).setDomain(DOMAIN).setUserName(USER).setPassword(password)
        .setCertEnrollmentServer(server()).setTemplateRealName(template).build().store(true);
  }

  static CryX509Csr csr(final CertKeyPair keys, final String host) throws Exception {
    // Subject and one DNS alternative name both use host; the CSR is signed with the key pair's
    // private key using RSA with SHA-256.
    final CertSigningRequestExt request = CertSigningRequestExt.Builder.newInstance()
        .setSubject(X500Name.newInstance("CN=" + host + ",O=Galberex"))
        .setSubjectAlternativeNames(CertCertificateAlternativeNameList.copyOf(List.of(CertCertificateAlternativeName.fromString("DNS:" + host).get())))
        .setPublicKey(keys.getPublicKey()).build();
    return CertUtils.createSigningRequest(request, keys.getPrivateKey(), CertSigningAlgorithm.RSA_SHA256).get();
  }

  @Test
  void caRootTemplatesAndACertificateIssuedForACsrComeFromTheCa() throws Exception {
    final AdminClient client = new AdminClient();
    final X509Certificate root = jdk(GetCaRootCertificateResponseData.restore(client.success("ANYNODEFE_CERTENROLLMENT_GET_CA_ROOT_CERTIFICATE",
        GetCaRootCertificateRequestData.Builder.newInstance().setDomain(DOMAIN).setUserName(USER).setPassword(PASSWORD)
            .setCertEnrollmentServer(server()).build().store(true))).getCaRootCertificate());
    // The root must verify with its own key, and basic constraints of at least 0 mark it as a CA
    // certificate.
    root.verify(root.getPublicKey());
    assertTrue(root.getBasicConstraints() >= 0);

    final List<String> templates = new ArrayList<>();
    for (final CertEnrollmentServiceTemplate template : GetTemplatesResponseData.restore(client.success("ANYNODEFE_CERTENROLLMENT_GET_TEMPLATES",
        GetTemplatesRequestData.Builder.newInstance().setDomain(DOMAIN).setUserName(USER).setPassword(PASSWORD)
            .setCertEnrollmentServer(server()).build().store(true))).getTemplates()) {
      // Each template is recorded as realName=friendlyName, and the list is compared in order.
      templates.add(template.getRealName() + "=" + template.getFriendlyName());
    }
    assertEquals(List.of("WebServer=Web Server", "User=User"), templates);

    final CertKeyPair keys = CertUtils.createKeyPair(2048).get();
    final CryX509Certificate issued = GetCertificateResponseData.restore(client.success("ANYNODEFE_CERTENROLLMENT_GET_CERTIFICATE",
        certificateRequest(csr(keys, "sbc.corp.example"), "WebServer", PASSWORD))).getCertificate();
    final X509Certificate certificate = jdk(issued);
    // The issued certificate must verify with the root's key and name the root as issuer.
    certificate.verify(root.getPublicKey());
    assertEquals(root.getSubjectX500Principal(), certificate.getIssuerX500Principal());
    assertEquals("CN=sbc.corp.example,O=Galberex", certificate.getSubjectX500Principal().getName());
    // The JDK lists alternative names as [type, value] pairs; type 2 is a DNS name.
    assertEquals("[[2, sbc.corp.example]]", String.valueOf(certificate.getSubjectAlternativeNames()));
    assertEquals(List.of("1.3.6.1.5.5.7.3.1"), certificate.getExtendedKeyUsage());
    // The certified public key must be the one in the CSR.
    assertEquals(keys.getPublicKey(), CertUtils.analyseCertificate(issued).get().getPublicKey().get());
  }

  @Test
  void aCaWhoseServerCertificateThisMachineDoesNotTrustIsRefused() throws Exception {
    // A second CA whose certificate was never added to the trust store.
    final CaWebEnrollment untrusted = CaWebEnrollment.start(0, DOMAIN.toString(), USER, PASSWORD);
    try {
      final RpcProtocolPacket reply = new AdminClient().call("ANYNODEFE_CERTENROLLMENT_GET_CA_ROOT_CERTIFICATE",
          GetCaRootCertificateRequestData.Builder.newInstance().setDomain(DOMAIN).setUserName(USER).setPassword(PASSWORD)
              .setCertEnrollmentServer(IdnaDomainName.newInstance("127.0.0.1:" + untrusted.port())).build().store(true));
      assertInstanceOf(RpcProtocolRequestErrorResponse.class, reply);
      // A TLS trust failure comes back as a service error, not an HTTP error.
      assertEquals("ANYNODEFE_CERTENROLLMENT_SERVICE_ERROR", ((RpcProtocolRequestErrorResponse) reply).getName().toString());
    } finally {
      untrusted.stop();
    }
  }

  @Test
  void aWrongPasswordIsAnsweredWithTheCasHttpStatus() throws Exception {
    final RpcProtocolPacket reply = new AdminClient().call("ANYNODEFE_CERTENROLLMENT_GET_TEMPLATES",
        GetTemplatesRequestData.Builder.newInstance().setDomain(DOMAIN).setUserName(USER).setPassword("not-" + PASSWORD)
            .setCertEnrollmentServer(server()).build().store(true));
    assertInstanceOf(RpcProtocolRequestErrorResponse.class, reply);
    assertEquals("ANYNODEFE_CERTENROLLMENT_HTTP_ERROR", ((RpcProtocolRequestErrorResponse) reply).getName().toString());
    // The CA's HTTP status, 401 for the wrong password, travels in the error payload.
    assertEquals(401, ((RpcProtocolRequestErrorResponse) reply).getPayload().getValueInt("statusCode").get());
  }

  @Test
  void aRequestTheCaDeniesIsAnsweredWithItsErrorAndReason() throws Exception {
    final RpcProtocolPacket reply = new AdminClient().call("ANYNODEFE_CERTENROLLMENT_GET_CERTIFICATE",
        certificateRequest(csr(CertUtils.createKeyPair(2048).get(), "sbc.corp.example"), "SmartcardLogon", PASSWORD));
    assertInstanceOf(RpcProtocolRequestErrorResponse.class, reply);
    final RpcProtocolRequestErrorResponse error = (RpcProtocolRequestErrorResponse) reply;
    assertEquals("ANYNODEFE_CERTENROLLMENT_CERTIFICATE_REQUEST_ERROR", error.getName().toString());
    assertEquals("Your certificate request was denied.", error.getPayload().getValue("errorMessage").get());
    // The CA's denial text and reason both reach the error payload.
    assertTrue(error.getPayload().getValue("reason").get().contains("not supported by this CA: SmartcardLogon."));
  }
}
