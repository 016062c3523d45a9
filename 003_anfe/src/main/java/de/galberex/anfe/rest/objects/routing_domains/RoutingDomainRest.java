/*
 * Maps a routing domain between its config object, an IPCX struct and JSON. toIpcxStruct and
 * toJson both write the id, display name, source node ids and the two route lists. fromJson
 * requires an id, creates a fresh domain with it and then hands over to copyWithJson, which
 * overlays a JSON object on an existing domain through its builder. The overlay reads only the id,
 * display name and source node ids, so both route lists always come from the domain passed in. Key
 * texts come from the private Values and Stores enums.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.anfe.rest.objects.CsObjectRecordNameSetRest;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomain;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonObject;

public final class RoutingDomainRest {
    /**
     * Copies the fields one to one; both route lists go through RoutingDomainRouteListRest, the
     * same converter toJson uses for its arrays.
     */
    public static AnfeIpcxRoutingDomain toIpcxStruct(RoutingDomain source) {
        PbArguments.checkNotNull(source, "source");

        final AnfeIpcxRoutingDomain.Builder  builder = AnfeIpcxRoutingDomain.Builder.newInstance();
        builder.setId(source.getName());
        builder.setDisplayName(source.getComment());
        builder.setSourceNodeIds(source.getConfig().getSourceTelephonyStackNames());
        builder.setRoutes(RoutingDomainRouteListRest.toIpcxStruct(source.getConfig().getEstablishmentRoutes()));
        builder.setPathReplacementRoutes(RoutingDomainRouteListRest.toIpcxStruct(source.getConfig().getPathReplacementRoutes()));
        return builder.build();
    }

    public static PbJsonObject toJson(RoutingDomain source) throws RestVersionIncompatibleException {
        PbArguments.checkNotNull(source, "source");

        final PbJsonObject.Builder  builder = PbJsonObject.Builder.newInstance();

        final CsObjectRecordName name = source.getName();
        // The name and comment are always written, unlike the route-level converters that skip
        // absent values.
        builder.putString(Values.NAME.toString(), name.toString());

        final String comment = source.getComment();
        builder.putString(Values.COMMENT.toString(), comment);

        final RoutingDomainOptions options = source.getConfig();

        final CsObjectRecordNameSet sourceTelephonyStackNames = options.getSourceTelephonyStackNames();
        builder.putArray(Stores.SOURCE_TELEPHONY_STACK_NAMES.toString(), CsObjectRecordNameSetRest.toJsonList(sourceTelephonyStackNames));

        final RoutingDomainRouteList establishmentRoutes = options.getEstablishmentRoutes();
        builder.putArray(Stores.ESTABLISHMENT_ROUTES.toString(), RoutingDomainRouteListRest.toJsonList(establishmentRoutes));

        final RoutingDomainRouteList pathReplacementRoutes = options.getPathReplacementRoutes();
        builder.putArray(Stores.PATH_REPLACEMENT_ROUTES.toString(), RoutingDomainRouteListRest.toJsonList(pathReplacementRoutes));

        return builder.build();
    }

    /**
     * The id is mandatory here: if no name results from the "id" entry, a missing-address
     * exception naming "id" is thrown before any domain is created.
     */
    public static RoutingDomain fromJson(PbJsonObject object) throws PbRestorationException {
        final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (!name.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NAME.toString());
        }
        // copyWithJson parses the same id again and sets it on the builder; the result equals the
        // name already used here.
        return copyWithJson(RoutingDomain.newInstance(name.get()),object);
    }

    /**
     * Overlay semantics: a key missing from the JSON keeps the source's value, so a body holding
     * only "displayName" changes just the comment.
     */
    public static RoutingDomain copyWithJson(RoutingDomain source, PbJsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        final RoutingDomain.Builder builder =  source.newBuilder();

        final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(object.getString(Values.NAME.toString()));
        if (name.isPresent()) {
            builder.setName(name.get());
        }

        final PbOptional<String> comment = object.getString(Values.COMMENT.toString());
        if (comment.isPresent()) {
            builder.setComment(comment.get());
        }

        // The options builder starts from the builder's current config, so options not touched
        // here, such as both route lists, survive unchanged.
        final RoutingDomainOptions.Builder configBuilder = builder.getConfig().newBuilder();

        final PbOptional<PbJsonArray> sourceTelephonyStackNames = object.getArray(Stores.SOURCE_TELEPHONY_STACK_NAMES.toString());
        if (sourceTelephonyStackNames.isPresent()) {
            configBuilder.setSourceTelephonyStackNames(CsObjectRecordNameSetRest.fromJson(sourceTelephonyStackNames.get()));
        }

        // Required step: the new source node ids live only in configBuilder until this call, and
        // without it they would be dropped.
        builder.setConfig(configBuilder.build());

        return builder.build();
    }

    /**
     * Keys of plain string entries; the constructor rejects a null key text.
     */
    private enum Values {
        NAME("id"),
        COMMENT("displayName");

        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Keys of array entries; the route arrays are written by toJson but never read back by
     * copyWithJson.
     */
    private enum Stores {
        SOURCE_TELEPHONY_STACK_NAMES("sourceNodeIds"),
        ESTABLISHMENT_ROUTES("routes"),
        PATH_REPLACEMENT_ROUTES("pathReplacementRoutes");

        private final String name;

        Stores(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Private constructor: the class only offers static converters.
     */
    private RoutingDomainRest() {

    }
}
