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
 *   evProbe, cdrhookProbe, sipcapProbe -> error frame (sending an event or a CDR through the
 *       daemon's templates and a SIP capture agent's HEP are not plain here)
 */
package de.galberex.stand_in;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsOptions;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsResult;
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
    daemon.register("evProbe", StandInDaemon.Call::fail);
    daemon.register("cdrhookProbe", StandInDaemon.Call::fail);
    daemon.register("sipcapProbe", StandInDaemon.Call::fail);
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
      BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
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
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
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
      context.init(null, new TrustManager[] {new X509TrustManager() {
        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }
      }}, new SecureRandom());
      return context;
    } catch (final java.security.GeneralSecurityException e) {
      throw new IOException(e);
    }
  }
}
