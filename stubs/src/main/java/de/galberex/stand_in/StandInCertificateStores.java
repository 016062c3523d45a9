/*
 * Stand-in for the machine's certificate stores that the administration daemon (anynodead) keeps
 * for the program and that other host programs on the machine read (the MS Teams SBA stand-in
 * takes its server certificate from the local machine's personal store). install() gives the
 * administration daemon stand-in its functions: anaAdminCertificateStoreEnum (the certificates of
 * a user's store at a location), anaAdminCertificateStoreAdd (a certificate with its extra
 * certificates and private key), anaAdminCertificateStoreDelete (by SHA-1 thumbprint; the error
 * frame for one the store does not hold). Plain files: <state>/anynodead/certificate-stores/
 * <user>/<location>/<SHA-1 thumbprint>.pem, each the certificate, its extra certificates and,
 * where given, its private key (PKCS#8), in PEM.
 */
package de.galberex.stand_in;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreAddRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreDeleteRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumResponseData;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

public final class StandInCertificateStores {

  private static final Pattern PEM = Pattern.compile("-----BEGIN ([A-Z ]+)-----([^-]*)-----END \\1-----");

  /** One stored certificate. */
  public static final class Entry {
    public final X509Certificate certificate;
    public final List<X509Certificate> extraCertificates;
    public final PrivateKey privateKey;

    Entry(final X509Certificate certificate, final List<X509Certificate> extraCertificates, final PrivateKey privateKey) {
      this.certificate = certificate;
      this.extraCertificates = extraCertificates;
      this.privateKey = privateKey;
    }

    X509Certificate[] chain() {
      final List<X509Certificate> chain = new ArrayList<>(extraCertificates.size() + 1);
      chain.add(certificate);
      chain.addAll(extraCertificates);
      return chain.toArray(new X509Certificate[0]);
    }
  }

  /** Registers the certificate store functions with the administration daemon stand-in. */
  public static void install(final StandInDaemon daemon) {
    final File state = daemon.dir().getParentFile();
    daemon.register("anaAdminCertificateStoreEnum", call -> {
      final PbDecoder in = call.decoder();
      final AnaAdminCertificateStoreEnumRequestData request = AnaAdminCertificateStoreEnumRequestData.restore(in.decodeStore());
      in.ensureEof();
      final List<CryX509Certificate> certificates = new ArrayList<>();
      for (final Entry entry : entries(directory(state, request.getUser().name(), request.getLocation().name()))) {
        if (!request.getSubject().isPresent()
            || new X500Principal(request.getSubject().get()).equals(entry.certificate.getSubjectX500Principal())) {
          certificates.add(CryX509Certificate.newInstance(entry.certificate));
        }
      }
      call.answer(PbEncoder.newInstance().encodeStore(AnaAdminCertificateStoreEnumResponseData.Builder
          .newInstance(CryX509CertificateList.copyOf(certificates)).build().store()));
    });
    daemon.register("anaAdminCertificateStoreAdd", call -> {
      final PbDecoder in = call.decoder();
      final AnaAdminCertificateStoreAddRequestData request = AnaAdminCertificateStoreAddRequestData.restore(in.decodeStore());
      in.ensureEof();
      final List<X509Certificate> extra = new ArrayList<>();
      if (request.getChain().isPresent()) {
        for (final CryX509Certificate certificate : request.getChain().get()) extra.add(certificate.toCertificate());
      }
      add(directory(state, request.getUser().name(), request.getLocation().name()), request.getCertificate().toCertificate(),
          extra, request.getPrivateKey().isPresent() ? request.getPrivateKey().get().toPrivateKey() : null);
      call.answerEmpty();
    });
    daemon.register("anaAdminCertificateStoreDelete", call -> {
      final PbDecoder in = call.decoder();
      final AnaAdminCertificateStoreDeleteRequestData request = AnaAdminCertificateStoreDeleteRequestData.restore(in.decodeStore());
      in.ensureEof();
      if (delete(directory(state, request.getUser().name(), request.getLocation().name()), request.getHash().toByteArray())) {
        call.answerEmpty();
      } else {
        call.fail();
      }
    });
  }

  /** The store of a user (e.g. LOCAL_MACHINE) at a location (e.g. PERSONAL). */
  public static File directory(final File state, final String user, final String location) {
    return new File(new File(new File(new File(state, "anynodead"), "certificate-stores"), user), location);
  }

  public static String thumbprint(final X509Certificate certificate) throws CertificateEncodingException {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()));
    } catch (final java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Every entry of a store, in thumbprint order; none for a store not yet written. */
  public static synchronized List<Entry> entries(final File directory) throws IOException, CertificateException {
    final List<Entry> entries = new ArrayList<>();
    final File[] files = directory.listFiles((d, name) -> name.endsWith(".pem"));
    if (files == null) return entries;
    Arrays.sort(files);
    final CertificateFactory factory = CertificateFactory.getInstance("X.509");
    for (final File file : files) {
      final List<X509Certificate> certificates = new ArrayList<>();
      PrivateKey key = null;
      final Matcher m = PEM.matcher(Files.readString(file.toPath(), StandardCharsets.US_ASCII));
      while (m.find()) {
        final byte[] der = Base64.getMimeDecoder().decode(m.group(2));
        if (m.group(1).equals("CERTIFICATE")) {
          certificates.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
        } else if (m.group(1).equals("PRIVATE KEY")) {
          key = privateKey(der);
        }
      }
      if (!certificates.isEmpty()) {
        entries.add(new Entry(certificates.get(0), certificates.subList(1, certificates.size()), key));
      }
    }
    return entries;
  }

  /** Puts a certificate (replacing an entry with its thumbprint). */
  public static synchronized void add(final File directory, final X509Certificate certificate,
      final List<X509Certificate> extraCertificates, final PrivateKey privateKey) throws IOException, CertificateException {
    final StringBuilder pem = new StringBuilder();
    pem(pem, "CERTIFICATE", certificate.getEncoded());
    for (final X509Certificate extra : extraCertificates) pem(pem, "CERTIFICATE", extra.getEncoded());
    if (privateKey != null) pem(pem, "PRIVATE KEY", privateKey.getEncoded());
    directory.mkdirs();
    final File file = new File(directory, thumbprint(certificate) + ".pem");
    final File temporary = new File(directory, file.getName() + ".new");
    Files.writeString(temporary.toPath(), pem, StandardCharsets.US_ASCII);
    Files.move(temporary.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
        java.nio.file.StandardCopyOption.ATOMIC_MOVE);
  }

  /** Removes the entry with this SHA-1 thumbprint; false if the store holds none. */
  public static synchronized boolean delete(final File directory, final byte[] thumbprint) throws IOException {
    return Files.deleteIfExists(new File(directory, HexFormat.of().formatHex(thumbprint) + ".pem").toPath());
  }

  private static PrivateKey privateKey(final byte[] pkcs8) throws CertificateException {
    for (final String algorithm : new String[] { "RSA", "EC", "Ed25519", "Ed448" }) {
      try {
        return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
      } catch (final GeneralSecurityException e) {
        // another algorithm
      }
    }
    throw new CertificateException("Unreadable private key.");
  }

  private static void pem(final StringBuilder out, final String label, final byte[] der) {
    out.append("-----BEGIN ").append(label).append("-----\n")
        .append(Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der))
        .append("\n-----END ").append(label).append("-----\n");
  }

  private StandInCertificateStores() {
  }
}
