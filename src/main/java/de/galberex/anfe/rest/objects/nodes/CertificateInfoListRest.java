/*
 * Converts a CertificateInfoList to and from a JSON array, handing each element to
 * CertificateInfoRest in both directions and keeping the elements in order.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.certificate_server.CertificateInfo;
import de.galberex.anfe.certificate_server.CertificateInfoList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;

public final class CertificateInfoListRest
{
  /**
   * allInfo, includeIssuer and iso are passed unchanged to every element; the first element that
   * fails to convert ends the call with PbConversionException and no array is returned.
   */
  public static JsonArray toJsonList(final CertificateInfoList source, final boolean allInfo, final boolean includeIssuer, final DateTimeIsoFormat iso)
    throws PbConversionException
  {
    PbArguments.checkNotNull(source, "source");

    final JsonArray.Builder builder = JsonArray.Builder.newInstance();

    for (final CertificateInfo item : source)
    {
      final JsonElement element = CertificateInfoRest.toJson(item, allInfo, includeIssuer, iso);
      builder.add(element);
    }

    return builder.build();
  }

  public static CertificateInfoList fromJson(final JsonArray objectList)
    throws PbConversionException
  {
    PbArguments.checkNotNull(objectList, "objectList");

    final CertificateInfoList.Builder builder = CertificateInfoList.Builder.newInstance(objectList.size());

    for (int i = 0; i < objectList.size(); i++)
    {
      // Entries are read by index with getExpectedObject and none is skipped, so a
      // PbConversionException from any element propagates and no partial list is built.
      final CertificateInfo info = CertificateInfoRest.fromJson(objectList.getExpectedObject(i));
      builder.add(info);
    }

    return builder.build();
  }

  private CertificateInfoListRest() {}
}
