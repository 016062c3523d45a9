/*
 * Converts one side of the request-router options to and from JSON, holding a SIP transport id and
 * a single transport connection id. toJson writes the first route's name as the connection id.
 * fromJson rebuilds at most one route from that id, so any further routes are lost in a round
 * trip. The ingress flag is not part of this JSON, and the caller supplies it from the forwarding
 * mode.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sippx.SippxSideOptions;
import de.galberex.xzwo.sippx.SippxSideRoute;
import de.galberex.xzwo.sippx.SippxSideRouteList;

public class RequestRouterSideOptionsRest {

    /**
     * JSON keys of one side's object.
     */
    private enum Values {
        SIP_TRANSPORT_ID("sipTransportId"),
        TRANSPORT_CONNECTION_ID("transportConnectionId");

        private final String name;

        Values(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }


    public static JsonObject toJson(SippxSideOptions options)
    {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The stack name is written as text under the key "sipTransportId", and only when present.
        if (options.getSipstStackName().isPresent())
        {
            builder.putString(
                Values.SIP_TRANSPORT_ID.getName(),
                options.getSipstStackName().get().toString());
        }

        // The JSON form holds one transport connection: the first route of the side.
        if (!options.getRoutes().isEmpty() && options.getRoutes().get(0).getSiprtRouteName().isPresent())
        {
            builder.putString(
                Values.TRANSPORT_CONNECTION_ID.getName(),
                options.getRoutes().get(0).getSiprtRouteName().get().toString());
        }

        return builder.build();
    }

    /**
     * ingressDisabled comes from the parent's forwarding mode and is set on every call, whatever
     * the JSON contains.
     */
    public static SippxSideOptions fromJson(
        JsonObject json,
        boolean ingressDisabled)
        throws PbRestorationException
    {
        SippxSideOptions.Builder builder = SippxSideOptions.Builder.newInstance();

        builder.setDisableIngress(ingressDisabled);

        PbOptional<String> sipTransportIdString = json.getString(Values.SIP_TRANSPORT_ID.getName());

        // An absent id leaves the stack name unset, while a present but unparsable one throws.
        if (sipTransportIdString.isPresent()) {
            PbOptional<CsObjectRecordName> sipTransportId = CsObjectRecordName.fromString(sipTransportIdString);

            if (!sipTransportId.isPresent()) {
                throw PbRestorationException.newInstance("Ivalid valid for: " + Values.SIP_TRANSPORT_ID.getName());
            }

            builder.setSipstStackName(sipTransportId);
        }

        PbOptional<String> transportConnectionIdString = json.getString(Values.TRANSPORT_CONNECTION_ID.getName());

        // An absent connection id leaves the routes at the builder default, while a present but
        // unparsable one throws.
        if (transportConnectionIdString.isPresent()) {
            PbOptional<CsObjectRecordName> transportConnectionId = CsObjectRecordName.fromString(transportConnectionIdString);

            if (!transportConnectionId.isPresent()) {
                throw PbRestorationException.newInstance("Ivalid valid for: " + Values.TRANSPORT_CONNECTION_ID.getName());
            }

            // The side gets exactly one route, named by the connection id. Example: routes [a, b]
            // serialize as "a" and restore as the single route [a].
            final SippxSideRouteList.Builder routes = SippxSideRouteList.getEmptyInstance().newBuilder();
            routes.add(SippxSideRoute.Builder.newInstance().setSiprtRouteName(transportConnectionId).build());
            builder.setRoutes(routes.build());
        }

        return builder.build();
    }
}
