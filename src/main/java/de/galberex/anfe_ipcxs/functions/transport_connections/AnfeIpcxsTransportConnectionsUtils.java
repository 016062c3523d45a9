/*
 * Looks up a route in a SipRoutesRouteGroup by record name or, when the string does not parse as
 * one, by a comment that exactly one route carries.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe.config.config_status.object.SipRoutesRouteGroup;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;

/**
 * Utility class to modify Record based calls like {@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_GET_ASSERTED_URI} to accept
 * Objects-names and Objects by comments
 */
public class AnfeIpcxsTransportConnectionsUtils {

    public static PbOptional<? extends SipRoutesRoute<?, ?>> getRoute(IpcxRequest request, SipRoutesRouteGroup transportConnections, String idOrName) throws PbException {

        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(transportConnections, "transportConnections");
        PbArguments.checkNotNull(idOrName, "idOrName");

        PbOptional<CsObjectRecordName> sipRoutesRouteRecordName = CsObjectRecordName.fromString(idOrName);
        // A string that parses as a record name is never checked against comments, even if some
        // route's comment equals it.
        if (!sipRoutesRouteRecordName.isPresent() && transportConnections.containsComment(idOrName)) {
            for (SipRoutesRoute<?, ?> sipRoutesRoute : transportConnections) {
                if (!sipRoutesRoute.getComment().equals(idOrName)) {
                    continue;
                }
                // The optional also records whether a match has been seen: the first matching
                // route fills it, so a second match, for example two routes both commented trunk,
                // throws instead of picking one.
                if (sipRoutesRouteRecordName.isPresent()) {
                    // There are multiple routes with that description. Found route is ambiguous
                    throw IpcxBadRequestException.newInstanceFmt("Ambiguous call made. Multiple transport connections found by name \"%s\"", idOrName);
                }
                sipRoutesRouteRecordName = PbOptional.of(sipRoutesRoute.getName());
            }
        }

        // Both paths end here, so a route found by comment is looked up again by the name taken
        // from it.
        return transportConnections.get(sipRoutesRouteRecordName);
    }
}
