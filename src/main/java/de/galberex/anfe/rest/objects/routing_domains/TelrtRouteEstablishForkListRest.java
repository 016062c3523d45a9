/*
 * Converts a list of establish forks to and from a JSON array and an IPCX parallel call list. Each
 * element is delegated to TelrtRouteEstablishForkRest, and the element order is kept in every
 * direction.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishFork;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishForkList;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRouteParrallelCall;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRouteParrallelCallList;

public final class TelrtRouteEstablishForkListRest {
    public static JsonArray toJsonList(TelrtRouteEstablishForkList source) {
        PbArguments.checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (TelrtRouteEstablishFork item : source) {
            builder.add(TelrtRouteEstablishForkRest.toJson(item));
        }

        return builder.build();
    }

    /**
     * Parses onto the empty list, so the result holds just the forks parsed from the array.
     */
    public static TelrtRouteEstablishForkList fromJson(JsonArray objectList) {
        return TelrtRouteEstablishForkListRest.copyWithJson(TelrtRouteEstablishForkList.getEmptyInstance(), objectList);
    }

    /**
     * The items already in source stay in the builder, and the parsed forks are added to them.
     */
    public static TelrtRouteEstablishForkList copyWithJson(TelrtRouteEstablishForkList source,
                                                           JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        TelrtRouteEstablishForkList.Builder builder = source.newBuilder();

        for (int i = 0; i < objectList.size(); ++i) {
            // An element that getObject does not return as an object yields empty and is skipped
            // without an error, so an array like [{...}, 5] gives one fork.
            PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                TelrtRouteEstablishFork item = TelrtRouteEstablishForkRest.fromJson(object.get());
                builder.add(item);
            }
        }

        return builder.build();
    }

    private TelrtRouteEstablishForkListRest() {
    }

    /**
     * Produces one IPCX parallel call per fork, in the same order.
     */
    public static AnfeIpcxRouteParrallelCallList toIpcxStruct(TelrtRouteEstablishForkList source) {
        PbArguments.checkNotNull(source, "source");

        AnfeIpcxRouteParrallelCallList.Builder builder = AnfeIpcxRouteParrallelCallList.Builder.newInstance();
        for (TelrtRouteEstablishFork item : source) {
            builder.add(TelrtRouteEstablishForkRest.toIpcxStruct(item));
        }
        return builder.build();
    }

    /**
     * Starts from the empty list, so the result holds exactly the converted calls.
     */
    public static TelrtRouteEstablishForkList fromIpcxStruct(AnfeIpcxRouteParrallelCallList source) {
        PbArguments.checkNotNull(source, "source");

        TelrtRouteEstablishForkList.Builder builder = TelrtRouteEstablishForkList.getEmptyInstance().newBuilder();
        for (AnfeIpcxRouteParrallelCall item : source) {
            builder.add(TelrtRouteEstablishForkRest.fromIpcxStruct(item));
        }
        return builder.build();
    }
}
