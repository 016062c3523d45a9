/*
 * Converts a single TelephonyViaSipRoute, a match plus the name of a SIP transport connection, to
 * and from JSON. One writer resolves the name through a ConfigStatusObjectTable and embeds the
 * full route JSON. The other embeds a short id/displayName object only when the caller passes the
 * route with that name, and otherwise writes the bare name. The reader accepts either the bare
 * transportConnectionId or the id inside transportConnection, and fails if the result has no route
 * name. The IPCX struct is produced and read through that JSON form.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.rest.objects.transport_connections.SipRoutesRouteRest;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipNodeRoute;
import de.galberex.pb.PbStoreOptions;

public final class TelephonyViaSipRouteRest {

    /**
     * Either early return yields an empty object, so a route whose connection cannot be resolved
     * loses its matching condition as well.
     */
    public static JsonObject toJson(TelephonyViaSipRoute source, ConfigStatusObjectTable objectTable) {
        checkNotNull(source, "source");
        checkNotNull(objectTable, "objectTable");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        PbOptional<CsObjectRecordName> sipRoutesRouteName = source.getSipRoutesRouteName();
        if (!sipRoutesRouteName.isPresent()) {
            return builder.build();
        }

        PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute = objectTable.sipRoutesRoutes().get(sipRoutesRouteName.get());
        if (!sipRoutesRoute.isPresent()) {
            return builder.build();
        }

        // Only a connection found in objectTable is embedded, in the full SipRoutesRouteRest form.
        builder.putObject(Stores.TRANSPORT_CONNECTION.toString(), SipRoutesRouteRest.toJson(sipRoutesRoute.get()));

        TelMatch match = source.getMatch();
        builder.put(Stores.MATCHING_CONDITION.toString(), TelMatchRest.toJson(match));

        return builder.build();
    }


    /**
     * Same as passing no route: a named connection comes out as transportConnectionId.
     */
    public static JsonObject toJson(TelephonyViaSipRoute source) {
        return toJson(source, PbOptional.empty());
    }

    /**
     * The matching condition is always written. Example: a route naming r1, with r1 passed in,
     * gives transportConnection {id: r1, displayName: its comment}. With r2 or nothing passed it
     * gives transportConnectionId r1, and with no name neither key appears.
     */
    public static JsonObject toJson(TelephonyViaSipRoute source, PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute) {
        checkNotNull(source, "source");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        TelMatch match = source.getMatch();
        builder.put(Stores.MATCHING_CONDITION.toString(), TelMatchRest.toJson(match));

        PbOptional<CsObjectRecordName> transportConnection = source.getSipRoutesRouteName();
        if (transportConnection.isPresent()) {
            if (sipRoutesRoute.isPresent() && sipRoutesRoute.get().getName().equals(transportConnection.get())) {
                JsonObject.Builder transportConnectionJsonBuilder = JsonObject.Builder.newInstance();
                transportConnectionJsonBuilder.putString("id", sipRoutesRoute.get().getName().toString());
                transportConnectionJsonBuilder.putString("displayName", sipRoutesRoute.get().getComment());
                builder.putObject(Stores.TRANSPORT_CONNECTION.toString(), transportConnectionJsonBuilder.build());
            } else {
                builder.putString(Values.TRANSPORT_CONNECTION_NAME.toString(), transportConnection.get().toString());
            }
        }

        return builder.build();
    }

    public static TelephonyViaSipRoute fromJson(JsonObject object) throws PbRestorationException {
        return copyWithJson(TelephonyViaSipRoute.getDefaultInstance(), object);
    }

    /**
     * The matching condition is parsed afresh through TelMatchRest.fromJson, so it replaces
     * source's match instead of being merged into it.
     */
    public static TelephonyViaSipRoute copyWithJson(TelephonyViaSipRoute source, JsonObject object) throws PbRestorationException {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        TelephonyViaSipRoute.Builder builder = source.newBuilder();

        PbOptional<JsonObject> matchJson = object.getObject(Stores.MATCHING_CONDITION.toString());
        if (matchJson.isPresent()) {
            builder.setMatch(TelMatchRest.fromJson(matchJson.get()));
        }

        // transportConnectionId wins when both forms are present; the nested object is consulted
        // only for its id key.
        PbOptional<String> transportConnectionName = object.getString(Values.TRANSPORT_CONNECTION_NAME.toString());
        if (transportConnectionName.isPresent()) {
            builder.setSipRoutesRouteName(CsObjectRecordName.fromString(transportConnectionName.get()));
        } else {
            PbOptional<JsonObject> transportConnectionObject = object.getObject(Stores.TRANSPORT_CONNECTION.toString());
            if (transportConnectionObject.isPresent()) {
                builder.setSipRoutesRouteName(CsObjectRecordName.fromString(
                        transportConnectionObject.get().getString("id")));
            }
        }

        // A name already held by source passes this check even when the JSON names none. Otherwise
        // the missing-address exception names transportConnectionId, whichever form was absent.
        if (!builder.getSipRoutesRouteName().isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.TRANSPORT_CONNECTION_NAME.toString());
        }

        return builder.build();
    }

    private enum Values {
        TRANSPORT_CONNECTION_NAME("transportConnectionId");

        private final String name;

        Values(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    private enum Stores {
        MATCHING_CONDITION("matchingCondition"),
        TRANSPORT_CONNECTION("transportConnection");

        private final String name;

        Stores(String name) {
            checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    private TelephonyViaSipRouteRest() {
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxSipNodeRoute toIpcxStruct(TelephonyViaSipRoute source, PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute) {
        try {
            // A restoration failure means the JSON form and the struct disagree, so it is rethrown
            // as an AssertionError.
            return AnfeIpcxSipNodeRoute.restore(RestIpcxStoreUtils.toStore(toJson(source, sipRoutesRoute)));
        } catch (final PbRestorationException e) {
            throw new AssertionError("The JSON form is no AnfeIpcxSipNodeRoute store.", e);
        }
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static TelephonyViaSipRoute fromIpcxStruct(AnfeIpcxSipNodeRoute source) throws PbRestorationException {
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
