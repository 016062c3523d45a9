/*
 * Stand-in for the Microsoft Teams SBA service on this machine (a host program that is not here),
 * as far as the program's MS Teams SBA services (de.galberex.anfe.ms_teams_sba) call it. The program
 * names its addresses as fixed URLs (no setting), so it listens on those ports of the loopback:
 *   http://localhost:8081/api/v1/diagnostics/state                  GET  {status, state}
 *   http://localhost:8081/api/v1/diagnostics/users                  GET  [{userId, sipUri, lastActiveTime, lastSyncTime}]
 *   http://localhost:8081/api/v1/diagnostics/configurations/basic   GET, PUT {serverCertificateCommonName,
 *                                                                        clientCertificateThumbprints, localSipIpAddress}
 *   https://localhost:8443/api/v1/configurations/general            GET, PUT {identity, tenantId, logger}
 *   https://localhost:8443/api/v1/configurations/secure             PUT  {applicationId, appSecret}
 * Its state is plain files under <state>/sba: each configuration as last PUT (JSON, "{}" before the
 * first; a GET answers what was PUT), and users.json, the users it knows (a JSON array, kept by
 * whoever runs it; none before). The HTTPS side serves with the certificate of the basic
 * configuration's serverCertificateCommonName that the machine's personal certificate store holds
 * with its private key (StandInCertificateStores, where the program puts it through the
 * administration daemon), and takes only clients whose certificate's SHA-1 thumbprint the basic
 * configuration lists; until then its handshakes fail. The secure configuration is kept, never
 * answered; the app registration it names is not checked with anyone (no outside service here).
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public final class StandInSba {

  /** The ports of the program's fixed SBA URLs (MsTeamsSba*Service). */
  static final int DIAGNOSTICS_PORT = 8081;
  static final int CONFIGURATION_PORT = 8443;

  private static final String ALIAS = "sba";

  private final File dir;
  private final File personalStore;

  private StandInSba(final File state) {
    dir = new File(state, "sba");
    dir.mkdirs();
    personalStore = StandInCertificateStores.directory(state, "LOCAL_MACHINE", "PERSONAL");
  }

  /** Starts both sides on the loopback; a port already taken is reported and that side is not served. */
  public static void start(final File state) throws Exception {
    final StandInSba sba = new StandInSba(state);
    final InetAddress loopback = InetAddress.getLoopbackAddress();
    try {
      final HttpServer http = HttpServer.create(new InetSocketAddress(loopback, DIAGNOSTICS_PORT), 50);
      http.createContext("/api/v1/diagnostics/state", e -> sba.serve(e, "GET", null, () -> sba.diagnosticsState().toString()));
      http.createContext("/api/v1/diagnostics/users", e -> sba.serve(e, "GET", null, () -> sba.users().toString()));
      http.createContext("/api/v1/diagnostics/configurations/basic", e -> sba.serve(e, "GET PUT", "basic", () -> sba.read("basic").toString()));
      startServer(http);
      System.err.println("[host stand-in] ms teams sba: diagnostics on http://" + loopback.getHostAddress() + ":" + DIAGNOSTICS_PORT);
    } catch (final IOException e) {
      System.err.println("[host stand-in] ms teams sba: port " + DIAGNOSTICS_PORT + " not served: " + e);
    }
    try {
      final HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, CONFIGURATION_PORT), 50);
      final SSLContext context = SSLContext.getInstance("TLS");
      context.init(new javax.net.ssl.KeyManager[] { sba.new ServerIdentity() },
          new javax.net.ssl.TrustManager[] { sba.new ClientThumbprints() }, null);
      https.setHttpsConfigurator(new HttpsConfigurator(context) {
        @Override
        public void configure(final HttpsParameters params) {
          final SSLParameters parameters = context.getDefaultSSLParameters();
          parameters.setNeedClientAuth(true);
          params.setSSLParameters(parameters);
        }
      });
      https.createContext("/api/v1/configurations/general", e -> sba.serve(e, "GET PUT", "general", () -> sba.read("general").toString()));
      https.createContext("/api/v1/configurations/secure", e -> sba.serve(e, "PUT", "secure", null));
      startServer(https);
      System.err.println("[host stand-in] ms teams sba: configuration on https://" + loopback.getHostAddress() + ":" + CONFIGURATION_PORT);
    } catch (final IOException e) {
      System.err.println("[host stand-in] ms teams sba: port " + CONFIGURATION_PORT + " not served: " + e);
    }
  }

  /** Starts the server from a daemon thread, so its dispatcher thread is a daemon as well. */
  private static void startServer(final HttpServer server) throws InterruptedException {
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      final Thread t = new Thread(r, "stand-in-sba");
      t.setDaemon(true);
      return t;
    }));
    final Thread starter = new Thread(server::start);
    starter.setDaemon(true);
    starter.start();
    starter.join();
  }

  private interface Body {
    String get() throws IOException;
  }

  /**
   * One exchange: the methods allowed; a PUT (application/json, a JSON object) replaces the named
   * configuration and is answered 200 with no body; a GET is answered 200 with the JSON of get.
   */
  private void serve(final HttpExchange exchange, final String methods, final String configuration, final Body get)
      throws IOException {
    try (exchange) {
      final String method = exchange.getRequestMethod();
      if (!exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
        answer(exchange, 404, error("No such resource."));
      } else if (!(" " + methods + " ").contains(" " + method + " ")) {
        exchange.getResponseHeaders().set("Allow", methods.replace(' ', ','));
        answer(exchange, 405, error("Method not allowed."));
      } else if (method.equals("PUT")) {
        final String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("application/json")) {
          answer(exchange, 415, error("Content-Type application/json expected."));
          return;
        }
        final JSONObject json;
        try (InputStream in = exchange.getRequestBody()) {
          json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (final JSONException e) {
          answer(exchange, 400, error("Invalid JSON: " + e.getMessage()));
          return;
        }
        synchronized (this) {
          Files.writeString(new File(dir, configuration + ".json").toPath(), json.toString(), StandardCharsets.UTF_8);
        }
        System.err.println("[host stand-in] ms teams sba: " + configuration + " configuration set");
        answer(exchange, 200, null);
      } else {
        answer(exchange, 200, get.get());
      }
    } catch (final IOException | RuntimeException e) {
      System.err.println("[host stand-in] ms teams sba: " + exchange.getRequestURI() + ": " + e);
      throw e;
    }
  }

  private static String error(final String message) {
    return new JSONObject().put("message", message).toString();
  }

  private static void answer(final HttpExchange exchange, final int code, final String json) throws IOException {
    if (json == null) {
      exchange.sendResponseHeaders(code, -1);
      return;
    }
    final byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** A configuration as last PUT; {} (nothing configured) before. */
  private synchronized JSONObject read(final String configuration) throws IOException {
    final File file = new File(dir, configuration + ".json");
    return file.isFile() ? new JSONObject(Files.readString(file.toPath(), StandardCharsets.UTF_8)) : new JSONObject();
  }

  /** The users it knows (users.json); none before. */
  private synchronized JSONArray users() throws IOException {
    final File file = new File(dir, "users.json");
    return file.isFile() ? new JSONArray(Files.readString(file.toPath(), StandardCharsets.UTF_8)) : new JSONArray();
  }

  /**
   * Its state: RUNNING while its HTTPS side has a server certificate to serve with, else
   * WAITING_FOR_BASIC_CONFIGURATION; the status says what it lacks.
   */
  private JSONObject diagnosticsState() throws IOException {
    final String commonName = read("basic").optString("serverCertificateCommonName", "");
    String status;
    if (commonName.isEmpty()) {
      status = "No server certificate common name configured.";
    } else {
      try {
        identity(commonName);
        status = "OK";
      } catch (final IOException | CertificateException e) {
        status = e.getMessage();
      }
    }
    return new JSONObject().put("status", status).put("state", status.equals("OK") ? "RUNNING" : "WAITING_FOR_BASIC_CONFIGURATION");
  }

  /** The personal store's entry whose subject common name is this one and that has a private key. */
  private StandInCertificateStores.Entry identity(final String commonName) throws IOException, CertificateException {
    for (final StandInCertificateStores.Entry entry : StandInCertificateStores.entries(personalStore)) {
      if (entry.privateKey != null && commonName.equals(commonName(entry.certificate))) return entry;
    }
    throw new CertificateException("No certificate with a private key for common name " + commonName + " in the personal store.");
  }

  private static String commonName(final X509Certificate certificate) {
    for (final String part : certificate.getSubjectX500Principal().getName(X500Principal.RFC2253).split(",")) {
      if (part.startsWith("CN=")) return part.substring(3);
    }
    return "";
  }

  /** Serves with the certificate the basic configuration names, looked up at each handshake. */
  private final class ServerIdentity extends X509ExtendedKeyManager {

    private StandInCertificateStores.Entry current() {
      try {
        return identity(read("basic").optString("serverCertificateCommonName", ""));
      } catch (final IOException | CertificateException e) {
        System.err.println("[host stand-in] ms teams sba: no server certificate: " + e.getMessage());
        return null;
      }
    }

    @Override
    public String chooseEngineServerAlias(final String keyType, final Principal[] issuers, final SSLEngine engine) {
      final StandInCertificateStores.Entry entry = current();
      return entry != null && keyType.startsWith(entry.privateKey.getAlgorithm()) ? ALIAS : null;
    }

    @Override
    public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
      return chooseEngineServerAlias(keyType, issuers, null);
    }

    @Override
    public X509Certificate[] getCertificateChain(final String alias) {
      final StandInCertificateStores.Entry entry = current();
      return entry == null ? null : entry.chain();
    }

    @Override
    public PrivateKey getPrivateKey(final String alias) {
      final StandInCertificateStores.Entry entry = current();
      return entry == null ? null : entry.privateKey;
    }

    @Override
    public String[] getServerAliases(final String keyType, final Principal[] issuers) {
      return chooseServerAlias(keyType, issuers, null) == null ? null : new String[] { ALIAS };
    }

    @Override
    public String[] getClientAliases(final String keyType, final Principal[] issuers) {
      return null;
    }

    @Override
    public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
      return null;
    }
  }

  /** Takes a client whose certificate's SHA-1 thumbprint the basic configuration lists. */
  private final class ClientThumbprints extends X509ExtendedTrustManager {

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
      if (chain == null || chain.length == 0) throw new CertificateException("No client certificate.");
      final String thumbprint;
      try {
        thumbprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(chain[0].getEncoded()));
      } catch (final java.security.NoSuchAlgorithmException e) {
        throw new CertificateException(e);
      }
      final JSONArray allowed;
      try {
        allowed = read("basic").optJSONArray("clientCertificateThumbprints", new JSONArray());
      } catch (final IOException e) {
        throw new CertificateException(e);
      }
      for (int i = 0; i < allowed.length(); i++) {
        if (thumbprint.equalsIgnoreCase(allowed.optString(i))) return;
      }
      System.err.println("[host stand-in] ms teams sba: client certificate " + thumbprint + " refused");
      throw new CertificateException("Client certificate " + thumbprint + " is not configured.");
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType, final Socket socket) throws CertificateException {
      checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType, final SSLEngine engine) throws CertificateException {
      checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
      throw new CertificateException("A server only.");
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType, final Socket socket) throws CertificateException {
      checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType, final SSLEngine engine) throws CertificateException {
      checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }
}
