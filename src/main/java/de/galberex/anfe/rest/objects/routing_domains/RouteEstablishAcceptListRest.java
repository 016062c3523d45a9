/*
 * Converts a list of accept targets into an IPCX list or a JSON array, element by element in the
 * list's iteration order, with RouteEstablishAcceptRest converting each element.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAcceptList;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRouteEstablishAcceptList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;

public class RouteEstablishAcceptListRest {

    public static AnfeIpcxRouteEstablishAcceptList toIpcxStruct(RoutingDomainRouteEstablishAcceptList source) {
        PbArguments.checkNotNull(source, "source");

        final AnfeIpcxRouteEstablishAcceptList.Builder  builder = AnfeIpcxRouteEstablishAcceptList.Builder.newInstance();
        for(RoutingDomainRouteEstablishAccept acceptItem : source) {
            builder.add(RouteEstablishAcceptRest.toIpcx(acceptItem));
        }
        return builder.build();
    }

    public static JsonArray toJson(RoutingDomainRouteEstablishAcceptList list) {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        int index = 0;
        for (RoutingDomainRouteEstablishAccept element : list) {
            // The index starts at 0 and rises by one per element, so the array positions follow
            // iteration order; for an empty list no setObject call is made.
            builder.setObject(index++, RouteEstablishAcceptRest.toJson(element));
        }

        return builder.build();
    }

}
