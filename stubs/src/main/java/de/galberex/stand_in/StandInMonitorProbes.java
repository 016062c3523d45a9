/*
 * Stand-in for the anynode monitor daemon's probes (part of the monitor stand-in, StandInMonitor;
 * the host program is not here). The plain part is done for real, over TCP from this machine
 * (the JDK's sockets and TLS, which takes whatever certificate the peer shows, as a probe that
 * reports it):
 *   smtpClientProbe(options)    -> connects to the SMTP client's mail server and port (TLS at once
 *       for encryption TLS; for STARTTLS after EHLO and STARTTLS) and reads the server's greeting:
 *       success when it is 220 (the greeting is the server response); it sends no message. A
 *       refused connection is TCP_FAILED, an unknown host DNS_FAILED, no answer in time TIMEOUT,
 *       another greeting SERVER_NOT_READY, a failed handshake TLS_NEGOTIATION_FAILED, a refused
 *       STARTTLS TLS_START_FAILED.
 *   smtpClientProbeTls(options) -> the same connection to the remote host and port given (with
 *       encryption TLS its handshake is the success), with the peer's certificate
 *   miscProbeTls(options)       -> a TLS handshake with the remote host and port given: the peer's
 *       certificate and chain; error frame if none is made
 *   evProbe(options)            -> for an HTTP event transport, a request of its request type
 *       (without a body: the daemon's templates are not here) to its request URI: success on a 2xx
 *       status, with the HTTP state and status; without an HTTP URI URI_ERROR, no answer in time
 *       TIMEOUT, else TRANSPORT_ERROR. For an SMTP one, the SMTP probe's connection to its mail
 *       server, with its status and greeting. Neither given: PARAMETER_ERROR.
 *   sipcapProbe(options)        -> a connection to the agent's HEP host and port (TCP, TLS with its
 *       handshake; UDP has none: its address is resolved): success, or CHANNEL_ERROR (TIMEOUT when
 *       no answer in time; PARAMETER_ERROR without a host)
 *   cdrhookProbe                -> error frame: its options name no endpoint (the REST transport
 *       names its HTTP client, whose options hold no address)
 */
package de.galberex.stand_in;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import de.galberex.crypt.TrustManagers;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.ev.EvResult;
import de.galberex.xzwo.ev.EvResultCode;
import de.galberex.xzwo.ev.http.EvHttpOptions;
import de.galberex.xzwo.ev.http.EvHttpProfileType;
import de.galberex.xzwo.ev.probe.EvProbeOptions;
import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.xzwo.http.client.HttpClientRequestInState;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsOptions;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsResult;
import de.galberex.xzwo.sipcap.SipcapHepOptions;
import de.galberex.xzwo.sipcap.SipcapProbeOptions;
import de.galberex.xzwo.sipcap.SipcapProbeResult;
import de.galberex.xzwo.sipcap.SipcapProbeResultCode;
import de.galberex.xzwo.sipcap.SipcapTransportProtocol;
import de.galberex.xzwo.smtp.SmtpClientStatus;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;
import de.galberex.xzwo.smtp.client.SmtpEncryptionType;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeResultOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsResultOptions;

final class StandInMonitorProbes {

  private static final int DEFAULT_TIMEOUT_SECONDS = 10;

  static void install(final StandInDaemon daemon) {
    daemon.register("smtpClientProbe", StandInMonitorProbes::smtpProbe);
    daemon.register("smtpClientProbeTls", StandInMonitorProbes::smtpProbeTls);
    daemon.register("miscProbeTls", StandInMonitorProbes::tlsProbe);
    daemon.register("evProbe", StandInMonitorProbes::evProbe);
    daemon.register("cdrhookProbe", StandInDaemon.Call::fail);
    daemon.register("sipcapProbe", StandInMonitorProbes::sipcapProbe);
  }

  /** What a connection to an SMTP server found. */
  private static final class Smtp {
    SmtpClientStatus status = SmtpClientStatus.FAILED_UNSPECIFIED;
    String greeting;
    X509Certificate[] peer;
  }

  private static void smtpProbe(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final SmtpClientProbeOptions options = SmtpClientProbeOptions.restore(in.decodeStore());
    in.ensureEof();
    final SmtpClientOptions client = options.getSmtpClientOptions();
    final SmtpClientProbeResultOptions.Builder result = SmtpClientProbeResultOptions.Builder.newInstance();
    if (!client.getMailServerAddress().isPresent()) {
      result.setSuccess(false).setStatus(SmtpClientStatus.DNS_FAILED);
    } else {
      final Smtp smtp = smtp(client.getMailServerAddress().get().toString(),
          client.getMailServerPort().orDefault(SmtpClientOptions.getMailServerPortDefault()).intValue(),
          client.getEncryptionType().orDefault(SmtpEncryptionType.NONE), false,
          Math.min(options.getMaxDurationSeconds().orDefault(SmtpClientProbeOptions.getMaxDurationSecondsDefault()).intValue(),
              client.getSendTimeout().orDefault(SmtpClientOptions.getSendTimeoutDefault()).intValue()));
      result.setSuccess(smtp.status == SmtpClientStatus.SUCCESS).setStatus(smtp.status);
      if (smtp.greeting != null) result.setServerResponse(smtp.greeting);
      if (smtp.peer != null && smtp.peer.length > 0 && options.getReadPeerCertificate().orElse(false)) {
        result.setPeerCertificate(CryX509Certificate.newInstance(smtp.peer[0]).store())
            .setPeerCertificateIssuer(smtp.peer[0].getIssuerX500Principal().getName());
      }
    }
    call.answer(PbEncoder.newInstance().encodeStore(result.build().store()));
  }

  private static void smtpProbeTls(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final SmtpClientProbeTlsOptions options = SmtpClientProbeTlsOptions.restore(in.decodeStore());
    in.ensureEof();
    final PbOptional<String> host = options.getRemoteInAddress().isPresent()
        ? PbOptional.of(options.getRemoteInAddress().get().toString()) : options.getRemoteHost();
    final SmtpClientProbeTlsResultOptions.Builder result = SmtpClientProbeTlsResultOptions.Builder.newInstance();
    if (!host.isPresent()) {
      result.setStatus(SmtpClientStatus.DNS_FAILED);
    } else {
      final Smtp smtp = smtp(host.get(), options.getRemotePort().intValue(), options.getEncryptionType(), true, DEFAULT_TIMEOUT_SECONDS);
      result.setStatus(smtp.status);
      if (smtp.peer != null && smtp.peer.length > 0) result.setPeerCertificate(CryX509Certificate.newInstance(smtp.peer[0]));
    }
    call.answer(PbEncoder.newInstance().encodeStore(result.build().store()));
  }

  /**
   * Connects to an SMTP server and reads its greeting (TLS at once, or after STARTTLS); with
   * tlsOnly, a TLS connection succeeds with its handshake.
   */
  private static Smtp smtp(final String host, final int port, final SmtpEncryptionType encryption, final boolean tlsOnly,
      final int timeoutSeconds) {
    final Smtp smtp = new Smtp();
    final int timeout = Math.max(1, timeoutSeconds) * 1000;
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(host, port), timeout);
      socket.setSoTimeout(timeout);
      if (encryption == SmtpEncryptionType.TLS) {
        socket = handshake(socket, host, port, smtp);
        if (socket == null) return smtp;
        if (tlsOnly) {
          smtp.status = SmtpClientStatus.SUCCESS;
          return smtp;
        }
      }
      final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
      smtp.greeting = reply(reader);
      if (smtp.greeting == null || !smtp.greeting.startsWith("220")) {
        smtp.status = SmtpClientStatus.SERVER_NOT_READY;
        return smtp;
      }
      if (encryption == SmtpEncryptionType.STARTTLS) {
        final OutputStream out = socket.getOutputStream();
        out.write("EHLO localhost\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        final String ehlo = reply(reader);
        if (ehlo == null || !ehlo.startsWith("250")) {
          smtp.status = SmtpClientStatus.SERVER_NO_CAPABILITES;
          return smtp;
        }
        out.write("STARTTLS\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        final String start = reply(reader);
        if (start == null || !start.startsWith("220")) {
          smtp.status = SmtpClientStatus.TLS_START_FAILED;
          return smtp;
        }
        socket = handshake(socket, host, port, smtp);
        if (socket == null) return smtp;
      }
      socket.getOutputStream().write("QUIT\r\n".getBytes(StandardCharsets.US_ASCII));
      socket.getOutputStream().flush();
      smtp.status = SmtpClientStatus.SUCCESS;
    } catch (final UnknownHostException e) {
      smtp.status = SmtpClientStatus.DNS_FAILED;
    } catch (final SocketTimeoutException e) {
      smtp.status = smtp.greeting == null && !socket.isConnected() ? SmtpClientStatus.TCP_FAILED : SmtpClientStatus.TIMEOUT;
    } catch (final ConnectException e) {
      smtp.status = SmtpClientStatus.TCP_FAILED;
    } catch (final IOException e) {
      smtp.status = socket.isConnected() ? SmtpClientStatus.SERVER_PROTOCOL_ERROR : SmtpClientStatus.NETWORK_FAILED;
    } finally {
      try {
        if (socket != null) socket.close();
      } catch (final IOException e) {
        // closed
      }
    }
    return smtp;
  }

  /** One SMTP reply (its lines joined); null at the end of the stream. */
  private static String reply(final BufferedReader reader) throws IOException {
    final StringBuilder reply = new StringBuilder();
    String line;
    while ((line = reader.readLine()) != null) {
      if (reply.length() > 0) reply.append('\n');
      reply.append(line);
      if (line.length() < 4 || line.charAt(3) != '-') return reply.toString();
    }
    return reply.length() == 0 ? null : reply.toString();
  }

  /** TLS over the connection; null (with the status set) if the handshake fails. */
  private static Socket handshake(final Socket socket, final String host, final int port, final Smtp smtp) throws IOException {
    try {
      final SSLSocket tls = (SSLSocket) acceptingContext().getSocketFactory().createSocket(socket, host, port, true);
      tls.startHandshake();
      smtp.peer = x509(tls.getSession().getPeerCertificates());
      return tls;
    } catch (final SSLException e) {
      smtp.status = SmtpClientStatus.TLS_NEGOTIATION_FAILED;
      socket.close();
      return null;
    }
  }

  private static void tlsProbe(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final MiscProbeTlsOptions options = MiscProbeTlsOptions.restore(in.decodeStore());
    in.ensureEof();
    final PbOptional<String> host = options.getRemoteInAddress().isPresent()
        ? PbOptional.of(options.getRemoteInAddress().get().toString()) : options.getRemoteHost();
    if (!host.isPresent() || !options.getRemotePort().isPresent()) {
      call.fail();
      return;
    }
    final X509Certificate[] peer;
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(host.get(), options.getRemotePort().get().intValue()), DEFAULT_TIMEOUT_SECONDS * 1000);
      socket.setSoTimeout(DEFAULT_TIMEOUT_SECONDS * 1000);
      try (SSLSocket tls = (SSLSocket) acceptingContext().getSocketFactory().createSocket(socket, host.get(),
          options.getRemotePort().get().intValue(), true)) {
        tls.startHandshake();
        peer = x509(tls.getSession().getPeerCertificates());
      }
    } catch (final IOException e) {
      call.fail();
      return;
    }
    final List<CryX509Certificate> chain = new ArrayList<>();
    for (int i = 1; i < peer.length; i++) chain.add(CryX509Certificate.newInstance(peer[i]));
    final MiscProbeTlsResult.Builder result = MiscProbeTlsResult.Builder.newInstance();
    if (peer.length > 0) result.setPeerCertificate(CryX509Certificate.newInstance(peer[0])).setPeerChain(CryX509CertificateList.copyOf(chain));
    call.answer(PbEncoder.newInstance().encodeStore(result.build().store()));
  }

  private static void evProbe(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final EvProbeOptions options = EvProbeOptions.restore(in.decodeStore());
    in.ensureEof();
    final int timeout = Math.max(1, options.getMaxDurationSeconds().intValue());
    final EvResult.Builder result = EvResult.Builder.newInstance().setResultCode(EvResultCode.PARAMETER_ERROR);
    if (options.getEvHttpOptions().isPresent()) {
      http(options.getEvHttpOptions().get(), timeout * 1000, result);
    } else if (options.getSmtpClientOptions().isPresent() && options.getSmtpClientOptions().get().getMailServerAddress().isPresent()) {
      final SmtpClientOptions client = options.getSmtpClientOptions().get();
      final Smtp smtp = smtp(client.getMailServerAddress().get().toString(),
          client.getMailServerPort().orDefault(SmtpClientOptions.getMailServerPortDefault()).intValue(),
          client.getEncryptionType().orDefault(SmtpEncryptionType.NONE), false, timeout);
      result.setResultCode(smtp.status == SmtpClientStatus.SUCCESS ? EvResultCode.SUCCESS : EvResultCode.TRANSPORT_ERROR)
          .setSmtpStatus(smtp.status);
      if (smtp.greeting != null) result.setSmtpServerResponse(smtp.greeting);
    }
    call.answer(PbEncoder.newInstance().encodeStore(result.build().store()));
  }

  /** An HTTP request of the event transport's request type to its request URI, without a body. */
  private static void http(final EvHttpOptions options, final int timeout, final EvResult.Builder result) throws IOException {
    final HttpURLConnection connection;
    try {
      connection = (HttpURLConnection) new URL(options.getRequestUri().get()).openConnection();
    } catch (final RuntimeException | IOException e) {
      result.setResultCode(EvResultCode.URI_ERROR);
      return;
    }
    if (connection instanceof HttpsURLConnection) {
      ((HttpsURLConnection) connection).setSSLSocketFactory(acceptingContext().getSocketFactory());
    }
    connection.setConnectTimeout(timeout);
    connection.setReadTimeout(timeout);
    connection.setRequestMethod(options.getRequestType().orDefault(options.getProfile().orDefault(EvHttpOptions.getDefaultProfileType())
        == EvHttpProfileType.QUERY ? EvHttpOptions.getDefaultRequestTypeQuery() : EvHttpOptions.getDefaultRequestTypeBody()).name());
    result.setResultCode(EvResultCode.TRANSPORT_ERROR);
    try {
      final int status = connection.getResponseCode();
      result.setHttpInState(HttpClientRequestInState.CONNECTED).setHttpStatusCode(HttpStatusCode.fromInt(status));
      if (status / 100 == 2) result.setResultCode(EvResultCode.SUCCESS);
    } catch (final UnknownHostException e) {
      result.setHttpInState(HttpClientRequestInState.DNS_FAILED);
    } catch (final SSLException e) {
      result.setHttpInState(HttpClientRequestInState.TLS_CHANNEL_FAILED);
    } catch (final SocketTimeoutException e) {
      result.setResultCode(EvResultCode.TIMEOUT);
    } catch (final IOException e) {
      result.setHttpInState(HttpClientRequestInState.TCP_CHANNEL_FAILED);
    } finally {
      connection.disconnect();
    }
  }

  private static void sipcapProbe(final StandInDaemon.Call call) throws Exception {
    final PbDecoder in = call.decoder();
    final SipcapProbeOptions options = SipcapProbeOptions.restore(in.decodeStore());
    in.ensureEof();
    final SipcapHepOptions hep = options.getSipcapOptions().getHepOptions().orElse(SipcapHepOptions.getDefaultInstance());
    final int timeout = Math.max(1, options.getMaxDurationSeconds().orDefault(SipcapProbeOptions.getMaxDurationSecondsDefault()).intValue()) * 1000;
    SipcapProbeResultCode code = SipcapProbeResultCode.PARAMETER_ERROR;
    if (hep.getHost().isPresent()) {
      final InetSocketAddress address = new InetSocketAddress(hep.getHost().get().toString(),
          hep.getPort().orDefault(SipcapHepOptions.getPortDefault()).intValue());
      final SipcapTransportProtocol transport = hep.getTransportProtocol().orDefault(SipcapHepOptions.getTransportProtocolDefault());
      code = address.isUnresolved() ? SipcapProbeResultCode.CHANNEL_ERROR : SipcapProbeResultCode.SUCCESS;
      if (transport != SipcapTransportProtocol.UDP) {
        try (Socket socket = new Socket()) {
          socket.connect(address, timeout);
          socket.setSoTimeout(timeout);
          if (transport == SipcapTransportProtocol.TLS) {
            ((SSLSocket) acceptingContext().getSocketFactory().createSocket(socket, address.getHostString(), address.getPort(), false))
                .startHandshake();
          }
        } catch (final SocketTimeoutException e) {
          code = SipcapProbeResultCode.TIMEOUT;
        } catch (final IOException e) {
          code = SipcapProbeResultCode.CHANNEL_ERROR;
        }
      }
    }
    call.answer(PbEncoder.newInstance().encodeStore(SipcapProbeResult.Builder.newInstance(code).build().store()));
  }

  private static X509Certificate[] x509(final Certificate[] certificates) {
    final List<X509Certificate> x509 = new ArrayList<>();
    for (final Certificate certificate : certificates) {
      if (certificate instanceof X509Certificate) x509.add((X509Certificate) certificate);
    }
    return x509.toArray(new X509Certificate[0]);
  }

  /** A TLS context that takes any peer certificate: the probes report it rather than judge it. */
  private static SSLContext acceptingContext() throws IOException {
    try {
      final SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[] {TrustManagers.newTrustAllInstance()}, new SecureRandom());
      return context;
    } catch (final java.security.GeneralSecurityException e) {
      throw new IOException(e);
    }
  }
}
