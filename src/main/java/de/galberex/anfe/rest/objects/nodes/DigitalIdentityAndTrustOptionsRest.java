/*
 * Describes the identity held in DigitalIdentityAndTrustOptions as JSON: key information under
 * privateKey, the analysed certificate under certificate and the analysed extra certificates under
 * certificateChain. Each part is first run through CertUtils, and a part that is absent or cannot
 * be analysed is left out instead of being reported. The class only writes this form; toIpcxStruct
 * builds the IPCX struct by storing that JSON and restoring the struct from the store.
 */
package de.galberex.anfe.rest.objects.nodes;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.xzwo.cert.CertKeyInfo;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxDigitalIdentityAndTrustOptions;

public final class DigitalIdentityAndTrustOptionsRest
{
  /**
   * Member names of the output object.
   */
  private enum Stores
  {
    PRIVATE_KEY("privateKey"),
    CERTIFICATE("certificate"),
    CERTIFICATE_CHAIN("certificateChain");

    private final String name;

    private Stores(final String name)
    {
      PbArguments.checkNotNull(name, "name");
      this.name = name;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  public static JsonObject toJson(final DigitalIdentityAndTrustOptions source)
  {
    return toJson(source, DateTimeIsoFormat.getDefault());
  }

  public static JsonObject toJson(final DigitalIdentityAndTrustOptions source, final DateTimeIsoFormat iso)
  {
    PbArguments.checkNotNull(source, "source");

    final PbOptional<CryX509Identity> identity = source.getIdentity();

    // With no identity the result is the empty default object, which cannot be told apart from an
    // identity where nothing could be analysed.
    if (!identity.isPresent())
      return JsonObject.getDefaultInstance();

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    final PbOptional<CryPkeyPrivate> privateKey = identity.get().getPrivateKey();
    if (privateKey.isPresent())
    {
      // Only the analysed CertKeyInfo is written, and CertKeyInfoRest puts out just the key type,
      // size and curve, never the key material.
      final PbOptional<CertKeyInfo> privateKeyInfo = CertUtils.analysePrivateKey(privateKey.get());
      if (privateKeyInfo.isPresent())
      {
        builder.putObject(Stores.PRIVATE_KEY.toString(), CertKeyInfoRest.toJson(privateKeyInfo.get()));
      }
    }

    final PbOptional<CryX509Certificate> certificate = identity.get().getCertificate();
    if (certificate.isPresent())
    {
      final PbOptional<CertCertificateExt> certificateInfo = CertUtils.analyseCertificate(certificate.get());
      if (certificateInfo.isPresent())
      {
        builder.putObject(Stores.CERTIFICATE.toString(), CertCertificateRest.toJson(certificateInfo.get(), iso));
      }
    }

    final CryX509CertificateList certificateChainRaw = identity.get().getExtraCertificates();
    // When there are no extra certificates, certificateChain is left out entirely instead of being
    // written as an empty array.
    if (!certificateChainRaw.isEmpty())
    {
      // The ImmutableSet drops duplicates as judged by CertCertificateExt equality and keeps the
      // order of first insertion. Certificates that fail analysis are skipped, so the chain can be
      // shorter than the list, yet the member is still written even if none could be analysed.
      final ImmutableSet.Builder<CertCertificateExt> certificateChainInfoBuilder = ImmutableSet.builder();
      for (final CryX509Certificate cryCertificate : certificateChainRaw)
      {
        final PbOptional<CertCertificateExt> certCertificate = CertUtils.analyseCertificate(cryCertificate);
        if (!certCertificate.isPresent())
          continue;
        certificateChainInfoBuilder.add(certCertificate.get());
      }

      final JsonArray certificateChain = CertCertificateCollectionRest.toJsonList(certificateChainInfoBuilder.build(), false, true, iso);
      builder.putArray(Stores.CERTIFICATE_CHAIN.toString(), certificateChain);
    }

    return builder.build();
  }

  private DigitalIdentityAndTrustOptionsRest() {}

  /**
   * The IPCX struct is the store form of the JSON form.
   */
  public static AnfeIpcxDigitalIdentityAndTrustOptions toIpcxStruct(final DigitalIdentityAndTrustOptions source) {
    return AnfeIpcxDigitalIdentityAndTrustOptions.restore(RestIpcxStoreUtils.toStore(toJson(source)));
  }
}
