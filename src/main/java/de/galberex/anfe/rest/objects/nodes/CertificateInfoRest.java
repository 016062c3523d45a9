/*
 * Maps a CertificateInfo to a JSON object that holds the raw certificate under certificate, an
 * optional analysed description under certificateData and the inChain flag, and reads that shape
 * back. The certificate goes through CryCertificateRest's store-based conversion so it can be
 * rebuilt. certificateData is written and parsed by CertCertificateRest using the caller's detail
 * flags and date format.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.certificate_server.CertificateInfo;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.json.PbJsonMissingMandatoryNameException;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;

public final class CertificateInfoRest
{
  private enum Values
  {
    CERTIFICATE("certificate"),
    CERTIFICATE_DATA("certificateData"),
    IN_CHAIN("inChain");

    private final String name;

    private Values(final String name)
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

  public static JsonObject toJson(final CertificateInfo source)
    throws PbConversionException
  {
    // Shorter form: allInfo and includeIssuer are false and the default date format is used.
    return toJson(source, false, false, DateTimeIsoFormat.getDefault());
  }

  public static JsonObject toJson(final CertificateInfo source, final boolean allInfo, final boolean includeIssuer, final DateTimeIsoFormat iso)
    throws PbConversionException
  {
    PbArguments.checkNotNull(source, "source");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    // Written unconditionally, because fromJson rejects an object that lacks this member.
    builder.put(Values.CERTIFICATE.toString(), CryCertificateRest.toJson2(source.getCertificate()));

    final PbOptional<CertCertificateExt> certificateData = source.getCertificateData();
    if (certificateData.isPresent())
    {
      builder.putObject(Values.CERTIFICATE_DATA.toString(), CertCertificateRest.toJson(certificateData.get(), allInfo, includeIssuer, iso));
    }

    final boolean inChain = source.isInChain();
    // Written even when false, so the key is present in every output object.
    builder.putBool(Values.IN_CHAIN.toString(), inChain);

    return builder.build();
  }

  public static CertificateInfo fromJson(final JsonObject object)
    throws PbConversionException
  {
    PbArguments.checkNotNull(object, "object");

    // certificate is the only mandatory member, and its absence raises
    // PbJsonMissingMandatoryNameException before anything else is read.
    final PbOptional<JsonObject> certificate = object.getObject(Values.CERTIFICATE.toString());
    if (!certificate.isPresent())
      throw new PbJsonMissingMandatoryNameException(Values.CERTIFICATE.toString());

    // The builder is seeded with the decoded certificate, so a PbConversionException from
    // CryCertificateRest.fromJson ends the call at this point.
    final CertificateInfo.Builder builder = CertificateInfo.Builder.newInstance(CryCertificateRest.fromJson(certificate.get()));

    final PbOptional<JsonObject> certificateData = object.getObject(Values.CERTIFICATE_DATA.toString());
    if (certificateData.isPresent())
    {
      builder.setCertificateData(CertCertificateRest.fromJson(certificateData.get()));
    }

    // When inChain is missing, the builder's own value is kept.
    final PbOptional<Boolean> inChain = object.getBool(Values.IN_CHAIN.toString());
    if (inChain.isPresent())
    {
      builder.setInChain(inChain.get());
    }

    return builder.build();
  }

  private CertificateInfoRest() {}
}
