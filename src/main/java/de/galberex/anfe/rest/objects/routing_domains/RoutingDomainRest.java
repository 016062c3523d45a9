/*
 * Converts a routing domain, held as a TelephonyRouterStack, to and from REST JSON and into an IPC
 * struct. toJson and toIpcxStruct write the id, display name, source node ids and both route
 * lists. fromJson requires an id, makes a new stack with it and hands the rest to copyWithJson,
 * which overlays only name, comment and source node ids onto an existing stack; route lists in the
 * JSON are not read back, so the stack keeps the routes it already has.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomain;

public final class RoutingDomainRest {

    public static JsonObject toJson(final TelephonyRouterStack source) throws RestVersionIncompatibleException {
        PbArguments.checkNotNull(source, "source");
        
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        
        final CsObjectRecordName name = source.getName();
        builder.putString(Values.NAME.toString(), name.toString());
    
        final String comment = source.getComment();
        builder.putString(Values.COMMENT.toString(), comment);

        // Source node ids and both route lists all come from the stack's RoutingDomainOptions, not
        // from the stack itself.
        final RoutingDomainOptions options = source.getConfig();
    
        final CsObjectRecordNameSet sourceTelephonyStackNames = options.getSourceTelephonyStackNames();
        builder.putArray(Stores.SOURCE_TELEPHONY_STACK_NAMES.toString(),
            CsObjectRecordNameSetRest.toJsonList(sourceTelephonyStackNames));
    
        final RoutingDomainRouteList establishmentRoutes = options.getEstablishmentRoutes();
        builder.putArray(Stores.ESTABLISHMENT_ROUTES.toString(),
            RoutingDomainRouteListRest.toJsonList(establishmentRoutes));
    
        final RoutingDomainRouteList pathReplacementRoutes = options.getPathReplacementRoutes();
        builder.putArray(Stores.PATH_REPLACEMENT_ROUTES.toString(),
            RoutingDomainRouteListRest.toJsonList(pathReplacementRoutes));
        
        return builder.build();
    }

    public static TelephonyRouterStack fromJson(final JsonObject object) throws PbRestorationException {
        
        // A missing id key and an id that does not parse both leave name empty and end in the
        // missing address exception.
        final PbOptional<CsObjectRecordName> name =
            CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
        }
        
        // copyWithJson parses the id a second time and sets it on the builder again, so the name
        // in the result matches this one.
        return RoutingDomainRest.copyWithJson(TelephonyRouterStack.newInstance(name.get()), object);
    }


    public static TelephonyRouterStack copyWithJson(
        final TelephonyRouterStack source,
        final JsonObject object) {
        
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Starting from the source's builder means every key absent from the JSON keeps the
        // source's value, so this works as a partial update.
        final TelephonyRouterStack.Builder builder = source.newBuilder();
        
        final PbOptional<CsObjectRecordName> name =
            CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        // An unparseable id is ignored here rather than rejected; only fromJson insists on a valid
        // one.
        if (name.isPresent()) {
            builder.setName(name.get());
        }
        
        final PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent()) {
            builder.setComment(comment.get());
        }

        // The config is rebuilt from the current one, so its route lists carry over unchanged.
        final RoutingDomainOptions.Builder configBuilder = builder.getConfig().newBuilder();

        final PbOptional<JsonArray> sourceTelephonyStackNames =
            object.getArray(Stores.SOURCE_TELEPHONY_STACK_NAMES.toString());
        
        if (sourceTelephonyStackNames.isPresent()) {
            configBuilder.setSourceTelephonyStackNames(
                CsObjectRecordNameSetRest.fromJson(sourceTelephonyStackNames.get()));
        }

        // configBuilder is separate from builder; without this setConfig the new source node ids
        // would not reach the result.
        builder.setConfig(configBuilder.build());

        return builder.build();
    }
    
    private RoutingDomainRest() {
        // not instantiated
    }
    
    /*
     * Value options
     */
    private enum Values {
        
        NAME("id"),
        COMMENT("displayName");
        
        /*
         * Member
         */
        private final String name;
        
        /*
         * Construction
         */
        Values(final String name) {
            // Each key name must be non-null; the check runs once when the enum class initializes.
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }
        
        @Override
        public String toString() {
            return name;
        }
        
    }
    
    /*
     * State storage
     */
    private enum Stores {
        
        /**
         * Keys of the array-valued fields; establishment routes go under routes.
         */
        SOURCE_TELEPHONY_STACK_NAMES("sourceNodeIds"),
        ESTABLISHMENT_ROUTES("routes"),
        PATH_REPLACEMENT_ROUTES("pathReplacementRoutes");
        
        /*
         * Member
         */
        private final String name;
        
        /*
         * Construction
         */
        Stores(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
    

    public static AnfeIpcxRoutingDomain toIpcxStruct(TelephonyRouterStack source) {
        PbArguments.checkNotNull(source, "source");

        final AnfeIpcxRoutingDomain.Builder  builder = AnfeIpcxRoutingDomain.Builder.newInstance();
        builder.setId(source.getName());
        builder.setDisplayName(source.getComment());
        // The name set is passed as is, whereas toJson turns it into a JSON list.
        builder.setSourceNodeIds(source.getConfig().getSourceTelephonyStackNames());
        builder.setRoutes(RoutingDomainRouteListRest.toIpcxStruct(source.getConfig().getEstablishmentRoutes()));
        builder.setPathReplacementRoutes(RoutingDomainRouteListRest.toIpcxStruct(source.getConfig().getPathReplacementRoutes()));
        return builder.build();
    }
}
