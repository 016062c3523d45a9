/*
 * Stand-in for the anynode core daemon's IPC functions (the host program is not here; the server
 * is StandInDaemon): an empty system with a configuration and resource files. It answers
 *   - the configuration store functions (StandInConfiguration) and resource files (StandInResources),
 *   - ipcAccessProbe(access): for an access on the loopback whose port takes a TCP connection, the
 *     options to reach it from here (local address); else no result (nothing here reaches
 *     another machine),
 *   - maintSndfileProbe(options): format, sub-format, sample rate and channels of a sound file of
 *     the resource tree, read with the JDK's javax.sound.sampled,
 *   - cryipcX509SystemTrustedCertificates: the CA certificates this machine trusts (its system
 *     bundle, read at each call; cryipcX509SystemTrustedCertificatesReload has nothing to reload).
 * Everything of the licence side gets the error frame (see StandInConfiguration). Add functions
 * in install (see StandInDaemon's top comment).
 */
package de.galberex.stand_in;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.module.TelModule;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;
import de.galberex.xzwo.maint.sndfile.MaintSndfileError;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeOptions;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeResult;
import de.galberex.xzwo.sndfile.SndfileFormat;
import de.galberex.xzwo.sndfile.SndfileSubFormat;

public final class StandInCore {

  public static final String PRODUCT = "anynode";
  public static final String FRIENDLY_NAME = "anynode core";
  /** This machine's bundle of trusted CA certificates (what OpenSSL reads by default here). */
  static final File SYSTEM_TRUSTED_CERTIFICATES = new File("/etc/ssl/certs/ca-certificates.crt");

  public static void install(final StandInDaemon daemon) {
    // The telephony module, which the program's configuration of the core extends.
    StandInTrace.install(daemon, StandInConfiguration.install(daemon, TelModule.Builder.newInstance().setVersion(TelModule.EXPECTED_VERSION).build()));
    final StandInResources res = StandInResources.install(daemon);
    daemon.register("ipcAccessProbe", StandInCore::ipcAccessProbe);
    daemon.register("maintSndfileProbe", call -> sndfileProbe(call, res));
    daemon.register("cryipcX509SystemTrustedCertificates", StandInCore::systemTrustedCertificates);
    daemon.register("cryipcX509SystemTrustedCertificatesReload", call -> {
      call.decoder().ensureEof();
      call.answerEmpty();
    });
    StandInCoreStandby.install(daemon); // anStandbyMasterTryChangeRole
    StandInCoreForward.install(daemon); // recForwardLookupByLocalTelIdent, ipcControlStart
  }

  private static void ipcAccessProbe(final StandInDaemon.Call call) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final IpcAccessData access = IpcAccessData.restore(in.decodeStore());
    in.ensureEof();
    PbOptional<PbStore> result = PbOptional.empty();
    final PbOptional<InAddress> address = access.getAddress();
    if (address.isPresent() && address.get().isLoopback() && access.getPort().isPresent()) {
      try (Socket probe = new Socket()) {
        probe.connect(new InetSocketAddress(address.get().toInetAddress(), access.getPort().get().intValue()), 5000);
        result = PbOptional.of(IpcAccessProbeResult.Builder.newInstance()
            .setInOptions(InOptions.Builder.newInstance().setAddress(address.get()).build()).build().store(false, false, CsConfigurationVariant.ANYNODE));
      } catch (final IOException e) {
        // nothing answers there: no result
      }
    }
    call.answer(PbEncoder.newInstance().encodeOptionalStore(result));
  }

  private static void systemTrustedCertificates(final StandInDaemon.Call call) throws PbParsingException, IOException, CertificateException {
    call.decoder().ensureEof();
    final List<CryX509Certificate> certificates = new ArrayList<>();
    try (InputStream in = new FileInputStream(SYSTEM_TRUSTED_CERTIFICATES)) {
      for (final Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
        certificates.add(CryX509Certificate.newInstance((X509Certificate) certificate));
      }
    }
    call.answer(PbEncoder.newInstance().encodeStore(CryX509CertificateSet.copyOf(certificates).store()));
  }

  private static void sndfileProbe(final StandInDaemon.Call call, final StandInResources res) throws PbParsingException {
    final PbDecoder in = call.decoder();
    final MaintSndfileProbeOptions options = MaintSndfileProbeOptions.restore(in.decodeStore());
    in.ensureEof();
    final MaintSndfileProbeResult.Builder result = MaintSndfileProbeResult.Builder.newInstance();
    if (!options.getResName().isPresent()) {
      result.setError(MaintSndfileError.INVALID_PARAM);
    } else {
      final File file = res.file(options.getResName().get());
      try {
        final AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(file);
        final AudioFormat format = fileFormat.getFormat();
        final PbOptional<SndfileFormat> type = type(fileFormat.getType());
        final PbOptional<SndfileSubFormat> encoding = encoding(format);
        if (!type.isPresent() || !encoding.isPresent()) {
          result.setError(MaintSndfileError.READ_SOURCE);
        } else {
          result.setError(MaintSndfileError.NO_ERROR).setFormat(type.get()).setSubFormat(encoding.get())
              .setSamplerate(Math.round(format.getSampleRate())).setChannels(format.getChannels());
        }
      } catch (final UnsupportedAudioFileException e) {
        result.setError(MaintSndfileError.READ_SOURCE);
      } catch (final IOException e) {
        result.setError(MaintSndfileError.OPEN_SOURCE);
      }
    }
    call.answer(PbEncoder.newInstance().encodeStore(result.build().store(false)));
  }

  private static PbOptional<SndfileFormat> type(final AudioFileFormat.Type type) {
    if (type == AudioFileFormat.Type.WAVE) return PbOptional.of(SndfileFormat.WAV);
    if (type == AudioFileFormat.Type.AIFF) return PbOptional.of(SndfileFormat.AIFF);
    if (type == AudioFileFormat.Type.AU) return PbOptional.of(SndfileFormat.AU);
    return PbOptional.empty();
  }

  private static PbOptional<SndfileSubFormat> encoding(final AudioFormat format) {
    final AudioFormat.Encoding encoding = format.getEncoding();
    final int bits = format.getSampleSizeInBits();
    if (encoding == AudioFormat.Encoding.ULAW) return PbOptional.of(SndfileSubFormat.ULAW);
    if (encoding == AudioFormat.Encoding.ALAW) return PbOptional.of(SndfileSubFormat.ALAW);
    if (encoding == AudioFormat.Encoding.PCM_UNSIGNED && bits == 8) return PbOptional.of(SndfileSubFormat.PCM_U8);
    if (encoding == AudioFormat.Encoding.PCM_FLOAT) {
      return bits == 32 ? PbOptional.of(SndfileSubFormat.FLOAT) : bits == 64 ? PbOptional.of(SndfileSubFormat.DOUBLE) : PbOptional.empty();
    }
    if (encoding == AudioFormat.Encoding.PCM_SIGNED) {
      switch (bits) {
        case 8: return PbOptional.of(SndfileSubFormat.PCM_S8);
        case 16: return PbOptional.of(SndfileSubFormat.PCM_16);
        case 24: return PbOptional.of(SndfileSubFormat.PCM_24);
        case 32: return PbOptional.of(SndfileSubFormat.PCM_32);
        default: return PbOptional.empty();
      }
    }
    return PbOptional.empty();
  }

  private StandInCore() {
  }
}
