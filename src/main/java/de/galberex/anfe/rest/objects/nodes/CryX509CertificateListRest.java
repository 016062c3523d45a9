/*
 * Turns a list of X.509 certificates into a JSON array of analysed certificate descriptions, and
 * reads certificates back from an array of store-form objects. Reading drops, without error,
 * entries that are not objects or that fail to restore. toIpcxStruct reuses the JSON output,
 * converting it to a store and restoring the IPCX collection from that store.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.xzwo.cert.AnfeIpcxCertCertificateCollection;

public final class CryX509CertificateListRest
{
  public static JsonArray toJsonList(final CryX509CertificateList source)
  {
    PbArguments.checkNotNull(source, "source");

    final JsonArray.Builder builder = JsonArray.Builder.newInstance();

    for (final CryX509Certificate item : source)
    {
      // A certificate that cannot be analysed still adds an empty object, so the array has one
      // entry per certificate in the list.
      final JsonElement element = CryCertificateRest.decodeAndConvertToJson(item);
      builder.add(element);
    }

    return builder.build();
  }

  public static CryX509CertificateList fromJson(final JsonArray objectList)
  {
    // Starts from the empty list, so the result holds only the certificates read from the array.
    return copyWithJson(CryX509CertificateList.getEmptyInstance(), objectList);
  }

  public static CryX509CertificateList copyWithJson(final CryX509CertificateList source, final JsonArray objectList)
  {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(objectList, "objectList");

    // Certificates read from the array are appended to those already in source.
    final CryX509CertificateList.Builder builder = source.newBuilder();

    for (final Object object : objectList)
    {
      // Strings, numbers and other entries that are not objects are skipped.
      if (!(object instanceof JsonObject))
        continue;

      final CryX509Certificate item;
      try
      {
        item = CryCertificateRest.fromJson((JsonObject)object);
      }
      catch (final PbConversionException ignore)
      {
        // A certificate that fails to restore is dropped, so the result can be shorter than the
        // array: three objects with one bad entry give two certificates.
        continue;
      }

      builder.add(item);
    }

    return builder.build();
  }

  private CryX509CertificateListRest() {}

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxCertCertificateCollection toIpcxStruct(final CryX509CertificateList source) {
        return AnfeIpcxCertCertificateCollection.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}
