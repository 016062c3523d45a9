/*
 * Converts request-router options to and from JSON, and to and from an IPC struct. In JSON the
 * forwarding mode is not stored directly. toJson derives it from the two sides' ingress-disabled
 * flags, and fromJson turns it back into those flags and passes them to
 * RequestRouterSideOptionsRest for each side. The IPC mapping treats the primary side as the
 * incoming edge and the secondary side as the outgoing edge. Only the outgoing side carries
 * routes, and a restored secondary side always has ingress disabled.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.request_router.RequestRouterOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterOptions;
import de.galberex.xzwo.sippx.SippxSideOptions;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterRoute;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterRouteList;
import de.galberex.xzwo.sippx.SippxSideRoute;
import de.galberex.xzwo.sippx.SippxSideRouteList;

public class RequestRouterOptionsRest {

    /**
     * Top-level JSON keys; "id" is only written by toJson and never read by fromJson.
     */
    private enum Values {
        OBJECT_NAME("id"),
        FORWARDING_MODE("forwardingMode"),
        CS_CONDITION_NAME("operationalStateConditionId");

        private final String name;

        Values(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Keys of the nested objects for the two sides.
     */
    private enum Stores {
        PRIMARY_SIDE_OPTIONS("primarySideOptions"),
        SECONDARY_SIDE_OPTIONS("secondarySideOptions");

        private final String name;

        Stores(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The object name is optional; when it is absent, no "id" key is written.
     */
    public static JsonObject toJson(
        RequestRouterOptions options,
        PbOptional<CsObjectRecordName> objectName)
    {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        if (objectName.isPresent())
            builder.putString(
                Values.OBJECT_NAME.getName(),
                objectName.get().toString());

        if (options.getCsConditionName().isPresent())
            builder.putString(
                Values.CS_CONDITION_NAME.getName(),
                options.getCsConditionName().get().toString());

        boolean primaryIngressDisabled = options.getPrimarySideOptions().isDisableIngress();
        boolean secondaryIngressDisabled = options.getSecondarySideOptions().isDisableIngress();

        RequestRouterForwardingMode forwardingMode;

        // The mode names the direction still open. Both sides disabled gives DISABLED. Only
        // primary disabled gives SECONDARY_TO_PRIMARY_EDGE. Only secondary disabled gives
        // PRIMARY_TO_SECONDARY_EDGE. Neither disabled gives BI_DIRECTIONAL.
        if ( primaryIngressDisabled && secondaryIngressDisabled) {
            forwardingMode = RequestRouterForwardingMode.DISABLED;
        } else if ( primaryIngressDisabled) {
            forwardingMode = RequestRouterForwardingMode.SECONDARY_TO_PRIMARY_EDGE;
        } else if ( secondaryIngressDisabled) {
            forwardingMode = RequestRouterForwardingMode.PRIMARY_TO_SECONDARY_EDGE;
        } else {
            forwardingMode =RequestRouterForwardingMode.BI_DIRECTIONAL;
        }

        // The forwarding mode is always written, even for options that were never configured.
        builder.putString(
            Values.FORWARDING_MODE.getName(),
            forwardingMode.toString());

        // Both side objects are always written, each produced from that side's own options.
        builder.putObject(
            Stores.PRIMARY_SIDE_OPTIONS.getName(),
            RequestRouterSideOptionsRest.toJson(options.getPrimarySideOptions()));

        builder.putObject(
            Stores.SECONDARY_SIDE_OPTIONS.getName(),
            RequestRouterSideOptionsRest.toJson(options.getSecondarySideOptions()));

        return builder.build();
    }

    /**
     * Restores options from JSON; an invalid condition id or forwarding mode throws
     * PbRestorationException, while absent keys are simply skipped.
     */
    public static RequestRouterOptions fromJson(JsonObject json)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(json, "json");

        RequestRouterOptions.Builder builder = RequestRouterOptions.Builder.newInstance();

        PbOptional<String> csConditionNameString = json.getString(Values.CS_CONDITION_NAME.getName());

        // The condition id is optional, but one that is present and fails to parse is rejected.
        if (csConditionNameString.isPresent()) {
            PbOptional<CsObjectRecordName> csConditionName= CsObjectRecordName.fromString(csConditionNameString);

            if (!csConditionName.isPresent()) {
                throw PbRestorationException.newInstance("Invalid value for: " + Values.CS_CONDITION_NAME.getName());
            }

            builder.setCsConditionName(csConditionName);
        }

        // Both flags start as false, so an absent mode means both sides accept ingress, the same
        // as BI_DIRECTIONAL.
        boolean primaryIngressDisabled = false;
        boolean secondaryIngressDisabled = false;

        PbOptional<String> forwardingModeString = json.getString(Values.FORWARDING_MODE.getName());

        if (forwardingModeString.isPresent()) {
            PbOptional<RequestRouterForwardingMode> forwardingMode = RequestRouterForwardingMode.fromString(forwardingModeString);

            if (! forwardingMode.isPresent()) {
                throw PbRestorationException.newInstance("Invalid value for: " + Values.FORWARDING_MODE.getName());
            }

            // This is the inverse of the mapping in toJson. Example: PRIMARY_TO_SECONDARY_EDGE
            // sets only secondaryIngressDisabled, and toJson maps that flag pair back to
            // PRIMARY_TO_SECONDARY_EDGE.
            switch (forwardingMode.get()) {
                case BI_DIRECTIONAL:
                    break;
                case DISABLED:
                    primaryIngressDisabled = true;
                    secondaryIngressDisabled = true;
                    break;
                case PRIMARY_TO_SECONDARY_EDGE:
                    secondaryIngressDisabled = true;
                    break;
                case SECONDARY_TO_PRIMARY_EDGE:
                    primaryIngressDisabled = true;
                    break;
                // Reached only for a constant that has no case above; it raises
                // UnimplementedEnumError instead of falling through.
                default:
                    throw new UnimplementedEnumError(forwardingMode.get());
            }
        }

        PbOptional<JsonObject> primarySideOptionsJson = json.getObject(Stores.PRIMARY_SIDE_OPTIONS.getName());

        // The flag derived from the mode only takes effect through the side object. If
        // "primarySideOptions" is absent, the primary side keeps the builder's default even when
        // the mode is DISABLED.
        if (primarySideOptionsJson.isPresent())
            builder.setPrimarySideOptions(
                RequestRouterSideOptionsRest.fromJson( primarySideOptionsJson.get(), primaryIngressDisabled));

        PbOptional<JsonObject> secondarySideOptionsJson = json.getObject(Stores.SECONDARY_SIDE_OPTIONS.getName());

        if (secondarySideOptionsJson.isPresent())
            builder.setSecondarySideOptions(
                RequestRouterSideOptionsRest.fromJson( secondarySideOptionsJson.get(), secondaryIngressDisabled));

        return builder.build();
    }

    /**
     * Maps the router name to the id, the primary transport to the incoming edge and the secondary
     * transport to the outgoing edge. Ingress flags and primary-side routes are not carried into
     * the struct.
     */
    public static AnfeIpcxRequestRouterOptions toIpcxStruct(RequestRouterOptions config, PbOptional<CsObjectRecordName> requestRouterName)
    {
        final AnfeIpcxRequestRouterOptions.Builder builder = AnfeIpcxRequestRouterOptions.Builder.newInstance();
        builder.setId(requestRouterName);

        builder.setOperationalStateConditionId(config.getCsConditionName());
        builder.setIncomingEdgeSipTransportId(config.getPrimarySideOptions().getSipstStackName());
        builder.setOutgoingEdgeSipTransportId(config.getSecondarySideOptions().getSipstStackName());
        // Only the secondary side's routes are sent; routes without a name are dropped in
        // routeListToIpcxStruct.
        builder.setRoutes(routeListToIpcxStruct(config.getSecondarySideOptions().getRoutes()));

        return builder.build();
    }


    /**
     * Rebuilds options from the struct. The primary side receives only the incoming transport. The
     * secondary side receives the outgoing transport and the routes, with ingress disabled fixed
     * to true. If the primary builder's default leaves ingress enabled, toJson then reports
     * PRIMARY_TO_SECONDARY_EDGE.
     */
    public static RequestRouterOptions fromIpcxStruct(AnfeIpcxRequestRouterOptions rrOptions) throws PbRestorationException
    {
        PbArguments.checkNotNull(rrOptions, "restStruct");

        final RequestRouterOptions.Builder builder = RequestRouterOptions.Builder.newInstance();
        builder.setCsConditionName(rrOptions.getOperationalStateConditionId());

        final SippxSideOptions incomingEdgeOptions = SippxSideOptions.Builder.newInstance()
            .setSipstStackName(rrOptions.getIncomingEdgeSipTransportId())
            .build();
        builder.setPrimarySideOptions(incomingEdgeOptions);

        final SippxSideOptions.Builder sippxSideOptionsBuilder = SippxSideOptions.Builder.newInstance()
            .setDisableIngress(true)
            .setSipstStackName(rrOptions.getOutgoingEdgeSipTransportId())
            .setRoutes(routesFromIpcxStruct(rrOptions.getRoutes()));
        builder.setSecondarySideOptions(sippxSideOptionsBuilder.build());

        return builder.build();
    }


    /**
     * Routes whose name is absent are skipped, because routeToIpcxStruct needs the name to create
     * the struct route.
     */
    private static AnfeIpcxRequestRouterRouteList routeListToIpcxStruct(SippxSideRouteList sipRouteList)
    {
        PbArguments.checkNotNull(sipRouteList, "routes");

        final AnfeIpcxRequestRouterRouteList.Builder builder = AnfeIpcxRequestRouterRouteList.Builder.newInstance();
        for (SippxSideRoute sippxRoute : sipRouteList)
        {
            if (sippxRoute.getSiprtRouteName().isPresent())
            {
                builder.add(routeToIpcxStruct(sippxRoute));
            }
        }

        return builder.build();
    }


    /**
     * Every struct route is converted, in the struct's iteration order, with none filtered out.
     */
    private static SippxSideRouteList routesFromIpcxStruct(AnfeIpcxRequestRouterRouteList routes)
    {
        PbArguments.checkNotNull(routes, "routes");

        final SippxSideRouteList.Builder builder = SippxSideRouteList.Builder.newInstance();
        for (AnfeIpcxRequestRouterRoute route : routes)
        {
            builder.add(routeFromIpcxStruct(route));
        }

        return builder.build();
    }


    /**
     * The route name must be present, which routeListToIpcxStruct ensures before calling.
     */
    private static AnfeIpcxRequestRouterRoute routeToIpcxStruct(SippxSideRoute sippxSideRoute)
    {
        final AnfeIpcxRequestRouterRoute.Builder builder = AnfeIpcxRequestRouterRoute.Builder.newInstance(
            sippxSideRoute.getSiprtRouteName().get());

        // The routes of a side carry no filter, so the struct gets none either.
        return builder.build();
    }


    /**
     * The route id is handed over as the struct's optional, so the built route's name is present
     * exactly when the id is.
     */
    private static SippxSideRoute routeFromIpcxStruct(AnfeIpcxRequestRouterRoute route)
    {
        PbArguments.checkNotNull(route, "route");

        final SippxSideRoute.Builder builder = SippxSideRoute.Builder.newInstance();
        builder.setSiprtRouteName(route.getRouteId());
        // The routes of a side carry no filter; a filter given in the struct is not taken over.

        return builder.build();
    }
}
