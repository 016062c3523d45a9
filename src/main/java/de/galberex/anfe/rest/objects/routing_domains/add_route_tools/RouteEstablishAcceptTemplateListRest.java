/*
 * Converts template lists between JSON arrays, the IPCX routing target template list and the list
 * type. Each element is handed to RouteEstablishAcceptTemplateRest, and element order is kept in
 * every direction.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.anfe.rest.RestRestorationException;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingTargetTemplate;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingTargetTemplateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

public class RouteEstablishAcceptTemplateListRest
{
  public static JsonArray toJson(RouteEstablishAcceptTemplateList object)
  {
    JsonArray.Builder builder = JsonArray.Builder.newInstance();
    int index = 0;
    for (RouteEstablishAcceptTemplate accept: object)
    {
      // The index counts up from 0, so JSON array positions follow the list's iteration order.
      builder.setObject(index++, RouteEstablishAcceptTemplateRest.toJson(accept));
    }
    return builder.build();
  }

  public static RouteEstablishAcceptTemplateList fromJson(JsonArray json)
      throws RestRestorationException
  {
    RouteEstablishAcceptTemplateList.Builder builder =
        RouteEstablishAcceptTemplateList.Builder.newInstance();
    for (int i = 0; i < json.size(); i++)
    {
      PbOptional<JsonObject> acceptJson = json.getObject(i);
      // Entries for which getObject gives no object are skipped without error, so the result can
      // be shorter than the array. An object entry that fails restoration throws
      // RestRestorationException and ends the whole conversion.
      if (acceptJson.isPresent())
      {
        builder.add(RouteEstablishAcceptTemplateRest.fromJson(acceptJson.get()));
      }
    }
    return builder.build();
  }

  public static RouteEstablishAcceptTemplateList fromIpcxStruct(
      AnfeIpcxRoutingTargetTemplateList source)
  {
    PbArguments.checkNotNull(source, "source");

    RouteEstablishAcceptTemplateList.Builder builder =
        RouteEstablishAcceptTemplateList.Builder.newInstance();

    for (AnfeIpcxRoutingTargetTemplate next: source)
    {
      builder.add(RouteEstablishAcceptTemplateRest.fromIpcxStruct(next));
    }

    return builder.build();
  }
}
