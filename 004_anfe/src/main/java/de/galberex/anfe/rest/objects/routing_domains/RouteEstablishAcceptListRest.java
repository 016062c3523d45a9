/*
 * Serializes an accept list into a JSON array, one element per accept converted by
 * RouteEstablishAcceptRest, in the list's iteration order.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAcceptList;
import de.galberex.pb.json.PbJsonArray;

public class RouteEstablishAcceptListRest {
    
    public static PbJsonArray toJson(final RoutingDomainRouteEstablishAcceptList list) {
        final PbJsonArray.Builder builder = PbJsonArray.Builder.newInstance();
        
        // Positions start at 0 and rise by one per element, leaving no gaps.
        int index = 0;
        for (final RoutingDomainRouteEstablishAccept object : list) {
            builder.setObject(index++, RouteEstablishAcceptRest.toJson(object));
        }
        
        return builder.build();
    }
    
}
