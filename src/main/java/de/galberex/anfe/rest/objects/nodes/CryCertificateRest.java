/*
 * Gives two JSON views of an X.509 certificate. decodeAndConvertToJson runs the certificate
 * through CertUtils and CertCertificateRest to produce a readable description. toJson2 and
 * fromJson turn the certificate's store form into JSON and back, so the certificate itself can be
 * rebuilt.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

public final class CryCertificateRest
{
  public static JsonElement decodeAndConvertToJson(final CryX509Certificate source)
  {
    return decodeAndConvertToJson(source, DateTimeIsoFormat.getDefault());
  }

  public static JsonElement decodeAndConvertToJson(final CryX509Certificate source, final DateTimeIsoFormat iso)
  {
    PbArguments.checkNotNull(source, "source");

    // If analysis yields nothing, the empty default JsonObject is returned instead of an
    // exception, so callers see an empty object for a certificate that could not be analysed.
    final PbOptional<CertCertificateExt> certificate = CertUtils.analyseCertificate(source);
    if (certificate.isPresent())
    {
      return CertCertificateRest.toJson(certificate.get(), iso);
    }
    else
    {
      return JsonObject.getDefaultInstance();
    }
  }

  public static JsonObject toJson2(final CryX509Certificate source)
    throws PbConversionException
  {
    PbArguments.checkNotNull(source, "source");
    // Writes only the store form; fromJson expects exactly this form back.
    return JsonObject.fromStore(source.store());
  }

  public static CryX509Certificate fromJson(final JsonObject object)
    throws PbConversionException
  {
    return CryX509Certificate.restore(object.toStore());
  }

  private CryCertificateRest() {}
}
