/*
 * Converts a TelephonyViaSipRouteList to and from a JSON array with one route object per route, in
 * iteration order. Each element is handed to TelephonyViaSipRouteRest. The IPCX struct methods
 * reuse that JSON form, turning it into a store and back through RestIpcxStoreUtils.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipNodeRouteList;
import de.galberex.pb.PbStoreOptions;

public final class TelephonyViaSipRouteListRest {

    /**
     * Renders each route with its transport connection looked up in objectTable. Routes whose
     * connection name is missing or not in the table come out as empty objects.
     */
    public static JsonArray toJsonList(TelephonyViaSipRouteList source, ConfigStatusObjectTable objectTable) {
        checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (TelephonyViaSipRoute item : source) {
            builder.add(TelephonyViaSipRouteRest.toJson(item, objectTable));
        }

        return builder.build();
    }

    /**
     * Without a table, each route with a connection name writes it as a bare
     * transportConnectionId.
     */
    public static JsonArray toJsonList(TelephonyViaSipRouteList source) {
        checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (TelephonyViaSipRoute item : source) {
            builder.add(TelephonyViaSipRouteRest.toJson(item));
        }

        return builder.build();
    }

    public static TelephonyViaSipRouteList fromJson(JsonArray objectList)
            throws PbRestorationException {
        return copyWithJson(TelephonyViaSipRouteList.getEmptyInstance(), objectList);
    }

    /**
     * Appends the parsed routes to the builder copied from source, skipping array entries that are
     * not objects. The first route whose result has no transport connection aborts with
     * PbRestorationException.
     */
    public static TelephonyViaSipRouteList copyWithJson(TelephonyViaSipRouteList source, JsonArray objectList)
            throws PbRestorationException {
        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        TelephonyViaSipRouteList.Builder builder = source.newBuilder();

        for (int i = 0; i < objectList.size(); i++) {
            PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                TelephonyViaSipRoute item = TelephonyViaSipRouteRest.fromJson(object.get());
                builder.add(item);
            }
        }

        return builder.build();
    }

    private TelephonyViaSipRouteListRest() {
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxSipNodeRouteList toIpcxStruct(TelephonyViaSipRouteList source) {
        // Uses the table-free JSON form. A restoration failure would mean that form and the struct
        // disagree, so it is raised as an AssertionError instead of a checked exception.
        try {
            return AnfeIpcxSipNodeRouteList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
        } catch (final PbRestorationException e) {
            throw new AssertionError("The JSON form is no AnfeIpcxSipNodeRouteList store.", e);
        }
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static TelephonyViaSipRouteList fromIpcxStruct(AnfeIpcxSipNodeRouteList source) throws PbRestorationException {
        return fromJson(RestIpcxStoreUtils.toJsonArray(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}
