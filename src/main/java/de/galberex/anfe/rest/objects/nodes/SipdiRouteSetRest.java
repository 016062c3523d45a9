/*
 * Converts a SIP route set to a JSON array of encoded route strings and back, reading each string
 * with SipsnRoute.decode.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.sipdi.SipdiRouteSet;
import de.galberex.xzwo.sipsn.SipsnRoute;

public final class SipdiRouteSetRest
{
  public static JsonArray toJsonList(final SipdiRouteSet source)
  {
    PbArguments.checkNotNull(source, "source");

    final JsonArray.Builder builder = JsonArray.Builder.newInstance();

    for (final SipsnRoute element : source)
    {
      // Each route is written as its encoded string, the form that copyWithJson reads back with
      // SipsnRoute.decode.
      builder.add(element.encode());
    }

    return builder.build();
  }

  public static SipdiRouteSet fromJson(final JsonArray objectList)
  {
    // Starts from the empty route set, so the result holds only the routes read from the array.
    return copyWithJson(SipdiRouteSet.getEmptyInstance(), objectList);
  }

  public static SipdiRouteSet copyWithJson(final SipdiRouteSet source, final JsonArray objectList)
  {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(objectList, "objectList");

    final SipdiRouteSet.Builder builder = source.newBuilder();

    // Entries that are not strings, and strings that fail to decode, are skipped: an array of
    // three strings with one bad string adds two routes to those already in source.
    for (int i = 0; i < objectList.size(); i++)
    {
      final PbOptional<String> routeStr = objectList.getString(i);
      if (!routeStr.isPresent())
        continue;

      final SipsnRoute item;
      try
      {
        item = SipsnRoute.decode(routeStr.get());
      }
      catch (final PbParsingException ignore)
      {
        continue;
      }

      builder.add(item);
    }

    return builder.build();
  }

  private SipdiRouteSetRest() {}
}
