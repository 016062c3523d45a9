/*
 * Stand-in for a Windows certification authority's web enrollment (the /certsrv/ pages of its web
 * server), which the program's Windows CA enrollment (CertEnrollmentService) calls over HTTPS as a
 * domain user (NTLM): the CA certificate (certnew.cer?ReqID=CACert), the template list
 * (certrqxt.asp), a certificate request (certfnsh.asp, answered with the issued certificate's
 * download link or a denial) and the issued certificate (certnew.cer?ReqID=<n>). It is a CA of its
 * own: a root key and certificate made at its start, certificates issued from the requests' CSRs
 * with the template's usage, one domain account checked with NTLMv2.
 *   stubs/run certsrv <port> <domain> <user> <password>    (serves https://127.0.0.1:<port>/certsrv/)
 * The program checks the web server's certificate against the JDK's trust store: stubs/run certsrv
 * writes one with the CA certificate (writeTrustStore, the file that certsrv.trustStore names).
 */
package de.galberex.stand_in;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public final class CaWebEnrollment {

  /** A certificate template the CA offers: its name, display name, extended key usage and validity. */
  record Template(String realName, String friendlyName, KeyPurposeId usage, int days) {
  }

  /**
   * The template list is fixed to these two, unlike a real enterprise CA, whose certrqxt.asp lists
   * the templates published on it. A request that names any other template is denied in request().
   */
  static final Map<String, Template> TEMPLATES = new LinkedHashMap<>();
  static {
    TEMPLATES.put("WebServer", new Template("WebServer", "Web Server", KeyPurposeId.id_kp_serverAuth, 730));
    TEMPLATES.put("User", new Template("User", "User", KeyPurposeId.id_kp_clientAuth, 365));
  }

  private static final Object AUTHENTICATED = new Object();

  public static void main(final String[] args) throws Exception {
    if (args.length != 4) {
      System.err.println("usage: certsrv <port> <domain> <user> <password>");
      System.exit(2);
    }
    final CaWebEnrollment ca = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
    System.err.println("[CA web enrollment stand-in] https://127.0.0.1:" + ca.port() + "/certsrv/ CA " + ca.caCertificate.getSubjectX500Principal()
        + ", account " + args[1] + "\\" + args[2]);
    final String trustStore = System.getProperty("certsrv.trustStore");
    if (trustStore != null) {
      ca.writeTrustStore(Path.of(trustStore));
      System.err.println("[CA web enrollment stand-in] this machine's trust store with the CA certificate: " + trustStore + " (password changeit)");
    }
    ca.server.join();
  }

  /** Starts the CA on 127.0.0.1 (port 0: a free one) with one domain account. */
  public static CaWebEnrollment start(final int port, final String domain, final String user, final String password) throws Exception {
    return new CaWebEnrollment(port, domain, user, password);
  }

  private final SecureRandom random = new SecureRandom();
  private final String domain;
  private final String user;
  private final String password;
  private final KeyPair caKeys;
  private final X500Name caName;
  private final X509Certificate caCertificate;
  private final Map<Integer, X509Certificate> issued = Collections.synchronizedMap(new TreeMap<>());
  /**
   * Request IDs start again at 1 on each start, and issued certificates are kept only in memory. A
   * real CA keeps both in its database across restarts.
   */
  private final AtomicInteger requestIds = new AtomicInteger();
  /** NTLM authentication is per connection: the challenge sent on it, or AUTHENTICATED. */
  private final Map<Object, Object> connections = Collections.synchronizedMap(new WeakHashMap<>());
  private final Server server;

  private CaWebEnrollment(final int port, final String domain, final String user, final String password) throws Exception {
    this.domain = domain;
    this.user = user;
    this.password = password;
    final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    caKeys = generator.generateKeyPair();
    final StringBuilder name = new StringBuilder("CN=" + netbiosDomain() + "-CA");
    for (final String label : domain.split("\\.")) {
      name.append(",DC=").append(label);
    }
    caName = new X500Name(name.toString());
    caCertificate = sign(caName, SubjectPublicKeyInfo.getInstance(caKeys.getPublic().getEncoded()), 3650,
        new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded()),
        new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature).getEncoded()));

    // The web server's own certificate, issued by this CA.
    final KeyPair tlsKeys = generator.generateKeyPair();
    final X509Certificate tls = sign(new X500Name("CN=localhost"), SubjectPublicKeyInfo.getInstance(tlsKeys.getPublic().getEncoded()), 365,
        new Extension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
            new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}).getEncoded()),
        new Extension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth).getEncoded()));
    final KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setKeyEntry("tls", tlsKeys.getPrivate(), "certsrv".toCharArray(), new X509Certificate[] {tls, caCertificate});
    final SslContextFactory.Server ssl = new SslContextFactory.Server();
    ssl.setKeyStore(keyStore);
    ssl.setKeyStorePassword("certsrv");

    final QueuedThreadPool threads = new QueuedThreadPool();
    threads.setName("certsrv-stand-in");
    threads.setDaemon(true);
    server = new Server(threads);
    final ServerConnector connector = new ServerConnector(server, ssl);
    connector.setHost(InetAddress.getLoopbackAddress().getHostAddress());
    connector.setPort(port);
    server.addConnector(connector);
    server.setHandler(new AbstractHandler() {
      @Override
      public void handle(final String target, final Request base, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        base.setHandled(true);
        serve(base, request, response);
      }
    });
    server.start();
  }

  public int port() {
    return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public void stop() throws Exception {
    server.stop();
  }

  /**
   * Writes this machine's trusted CA certificates (the JDK's cacerts) and this CA's certificate, the issuer of its
   * web server's certificate, into a trust store (password changeit): the program checks the server against the
   * JDK's trust store, so with -Djavax.net.ssl.trustStore=FILE -Djavax.net.ssl.trustStorePassword=changeit it
   * trusts this CA's web server.
   */
  public void writeTrustStore(final Path file) throws IOException, GeneralSecurityException {
    final KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
    try (InputStream in = Files.newInputStream(Path.of(System.getProperty("java.home"), "lib", "security", "cacerts"))) {
      trust.load(in, "changeit".toCharArray());
    }
    trust.setCertificateEntry("certsrv-stand-in-ca", caCertificate);
    try (OutputStream out = Files.newOutputStream(file)) {
      trust.store(out, "changeit".toCharArray());
    }
  }

  private String netbiosDomain() {
    return domain.split("\\.")[0].toUpperCase(Locale.ROOT);
  }

  private void serve(final Request base, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    // Read first: an answer (also a 401) leaves the connection open for the next step of NTLM.
    final String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (!authenticated(base.getHttpChannel().getEndPoint(), request.getHeader("Authorization"), response)) {
      return;
    }
    final String path = request.getRequestURI().toLowerCase(Locale.ROOT);
    final Map<String, String> query = form(request.getQueryString());
    // Only Enc=b64 is served here. A request with Enc=bin or with no Enc falls through to 404,
    // whereas a real certnew.cer also returns the DER encoding.
    if ("GET".equals(request.getMethod()) && "/certsrv/certnew.cer".equals(path) && "b64".equalsIgnoreCase(query.get("Enc"))) {
      final String id = query.getOrDefault("ReqID", "");
      final X509Certificate certificate = "CACert".equalsIgnoreCase(id) ? caCertificate : id.matches("[0-9]{1,9}") ? issued.get(Integer.valueOf(id)) : null;
      if (certificate != null) {
        answer(response, pem(certificate));
        return;
      }
    } else if ("GET".equals(request.getMethod()) && "/certsrv/certrqxt.asp".equals(path)) {
      final StringBuilder page = new StringBuilder("<html><body><form name=\"SubmittedData\" method=\"post\" action=\"certfnsh.asp\">\n"
          + "<textarea name=\"CertRequest\"></textarea>\n<select name=\"lbCertTemplate\" id=\"lbCertTemplateID\">\n");
      for (final Template template : TEMPLATES.values()) {
        // Fields as the enrollment page lists them: online, name, key spec, key/enrollment/private key/subject flags, RA signatures, ..., display name.
        page.append("<option value=\"O;").append(template.realName()).append(";1;0;0;16;1;0;;;;;;").append(html(template.friendlyName()))
            .append("\">").append(html(template.friendlyName())).append("</option>\n");
      }
      answer(response, page.append("</select></form></body></html>\n").toString());
      return;
    } else if ("POST".equals(request.getMethod()) && "/certsrv/certfnsh.asp".equals(path)) {
      answer(response, request(form(body)));
      return;
    }
    response.sendError(404);
  }

  /** A certificate request (Mode=newreq): the page with the download link of the certificate issued, or the denial. */
  private String request(final Map<String, String> form) {
    // Every request that passes the checks is issued at once. Unlike a real CA, this stub never
    // leaves a request pending for a manager's approval. It also never builds the subject from
    // directory data, as a real CA can for some templates; it takes the CSR's subject and
    // requested subject alternative names as they stand.
    final int id = requestIds.incrementAndGet();
    String templateName = "";
    for (final String attribute : form.getOrDefault("CertAttrib", "").split("\r?\n")) {
      if (attribute.regionMatches(true, 0, "CertificateTemplate:", 0, 20)) {
        templateName = attribute.substring(20).trim();
      }
    }
    final Template template = TEMPLATES.get(templateName);
    String reason;
    if (!"newreq".equalsIgnoreCase(form.get("Mode"))) {
      reason = "The request mode is not supported.";
    } else if (template == null) {
      reason = "Denied by Policy Module. The request was for a certificate template that is not supported by this CA: " + templateName + ".";
    } else {
      try {
        final PKCS10CertificationRequest csr = new PKCS10CertificationRequest(
            Base64.getMimeDecoder().decode(form.getOrDefault("CertRequest", "").replaceAll("-----[A-Z ]+-----", "")));
        if (csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
          final org.bouncycastle.asn1.pkcs.Attribute[] requested = csr.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest);
          final Extension names = requested.length == 0 ? null
              : Extensions.getInstance(requested[0].getAttrValues().getObjectAt(0)).getExtension(Extension.subjectAlternativeName);
          final Extension usage = new Extension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(template.usage()).getEncoded());
          final Extension keyUsage = new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment).getEncoded());
          issued.put(id, sign(csr.getSubject(), csr.getSubjectPublicKeyInfo(), template.days(),
              names == null ? new Extension[] {usage, keyUsage} : new Extension[] {usage, keyUsage, names}));
          return "<html><body><p id=\"locCertIssued\">The certificate you requested was issued to you.</p>\n"
              + "<a href=\"certnew.cer?ReqID=" + id + "&amp;Enc=b64\">Download certificate</a>\n</body></html>\n";
        }
        reason = "The request signature does not verify.";
      } catch (final Exception e) {
        reason = "The request is not a valid certificate signing request. " + e.getMessage();
      }
    }
    return "<html><body><p id=\"locDenied\">Your certificate request was denied.</p>\n<p id=\"locInfoReqIDandReason\">Your Request Id is " + id
        + ". The disposition message is \"" + html(reason) + "\"</p>\n</body></html>\n";
  }

  /**
   * Certificates signed here carry only the key identifiers and the extensions passed in. A real
   * enterprise CA also adds CRL distribution point and authority information access extensions by
   * default.
   */
  private X509Certificate sign(final X500Name subject, final SubjectPublicKeyInfo key, final int days, final Extension... extensions)
      throws IOException, GeneralSecurityException, org.bouncycastle.operator.OperatorCreationException {
    final long now = System.currentTimeMillis();
    final X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caName, new BigInteger(127, random),
        new Date(now - Duration.ofMinutes(10).toMillis()), new Date(now + Duration.ofDays(days).toMillis()), subject, key);
    final JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
    builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
    builder.addExtension(Extension.authorityKeyIdentifier, false,
        utils.createAuthorityKeyIdentifier(SubjectPublicKeyInfo.getInstance(caKeys.getPublic().getEncoded())));
    for (final Extension extension : extensions) {
      builder.addExtension(extension);
    }
    return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
  }

  /**
   * NTLM (MS-NLMP) on one connection: no or a stale Authorization header gets "NTLM", a NEGOTIATE
   * message gets a CHALLENGE (with target info, so the client answers NTLMv2), an AUTHENTICATE
   * message is checked against the account; the connection stays authenticated.
   */
  private boolean authenticated(final Object connection, final String header, final HttpServletResponse response) {
    final Object state = connections.get(connection);
    if (state == AUTHENTICATED) {
      return true;
    }
    if (header != null && header.regionMatches(true, 0, "NTLM ", 0, 5)) {
      final byte[] message = Base64.getDecoder().decode(header.substring(5).trim());
      if (message.length >= 12 && message[8] == 1) {
        final byte[] challenge = new byte[8];
        random.nextBytes(challenge);
        connections.put(connection, challenge);
        response.setHeader("WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(challengeMessage(challenge)));
        response.setStatus(401);
        return false;
      }
      if (message.length >= 64 && message[8] == 3 && state instanceof byte[] && verified(message, (byte[]) state)) {
        connections.put(connection, AUTHENTICATED);
        return true;
      }
    }
    connections.remove(connection);
    response.setHeader("WWW-Authenticate", "NTLM");
    response.setStatus(401);
    return false;
  }

  private byte[] challengeMessage(final byte[] challenge) {
    final byte[] target = netbiosDomain().getBytes(StandardCharsets.UTF_16LE);
    final byte[] dns = domain.getBytes(StandardCharsets.UTF_16LE);
    // Target info: NetBIOS domain name (2), DNS domain name (4), end (0).
    final ByteBuffer info = ByteBuffer.allocate(12 + target.length + dns.length).order(ByteOrder.LITTLE_ENDIAN);
    info.putShort((short) 2).putShort((short) target.length).put(target).putShort((short) 4).putShort((short) dns.length).put(dns).putInt(0);
    // Flags: Unicode, target requested, NTLM, domain target, extended session security, target info.
    final int flags = 0x00000001 | 0x00000004 | 0x00000200 | 0x00010000 | 0x00080000 | 0x00800000;
    final ByteBuffer message = ByteBuffer.allocate(48 + target.length + info.capacity()).order(ByteOrder.LITTLE_ENDIAN);
    message.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2);
    message.putShort((short) target.length).putShort((short) target.length).putInt(48);
    message.putInt(flags).put(challenge).putLong(0);
    message.putShort((short) info.capacity()).putShort((short) info.capacity()).putInt(48 + target.length);
    return message.put(target).put(info.array()).array();
  }

  /** The AUTHENTICATE message names the account and carries an NTLMv2 response made with its password for this challenge. */
  private boolean verified(final byte[] message, final byte[] challenge) {
    final ByteBuffer m = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
    final byte[] response = field(m, 20);
    final String userDomain = new String(field(m, 28), StandardCharsets.UTF_16LE);
    final String userName = new String(field(m, 36), StandardCharsets.UTF_16LE);
    if (response.length <= 24 || !userName.equalsIgnoreCase(user)
        || !(userDomain.equalsIgnoreCase(domain) || userDomain.equalsIgnoreCase(netbiosDomain()))) {
      return false;
    }
    try {
      final byte[] secret = password.getBytes(StandardCharsets.UTF_16LE);
      final byte[] ntHash = new byte[16];
      final MD4Digest md4 = new MD4Digest();
      md4.update(secret, 0, secret.length);
      md4.doFinal(ntHash, 0);
      final Mac mac = Mac.getInstance("HmacMD5");
      mac.init(new SecretKeySpec(ntHash, "HmacMD5"));
      mac.init(new SecretKeySpec(mac.doFinal((userName.toUpperCase(Locale.ROOT) + userDomain).getBytes(StandardCharsets.UTF_16LE)), "HmacMD5"));
      mac.update(challenge);
      mac.update(response, 16, response.length - 16);
      return MessageDigest.isEqual(mac.doFinal(), Arrays.copyOf(response, 16));
    } catch (final GeneralSecurityException e) {
      return false;
    }
  }

  private static byte[] field(final ByteBuffer message, final int at) {
    final int length = message.getShort(at) & 0xFFFF;
    final int offset = message.getInt(at + 4);
    return offset < 0 || offset + length > message.capacity() ? new byte[0] : Arrays.copyOfRange(message.array(), offset, offset + length);
  }

  private static Map<String, String> form(final String encoded) {
    final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (final String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
      final int equals = pair.indexOf('=');
      values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
          equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
    }
    return values;
  }

  /** The enrollment pages' answers, the certificates too, come as text/html. */
  private static void answer(final HttpServletResponse response, final String content) throws IOException {
    final byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
    response.setStatus(200);
    response.setHeader("Content-Type", "text/html");
    response.setContentLength(bytes.length);
    response.getOutputStream().write(bytes);
  }

  static String pem(final X509Certificate certificate) {
    try {
      return "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder(64, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
          + "\r\n-----END CERTIFICATE-----\r\n";
    } catch (final GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String html(final String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
