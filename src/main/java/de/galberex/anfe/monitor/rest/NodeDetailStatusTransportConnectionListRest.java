package de.galberex.anfe.monitor.rest;

import de.galberex.anynodemon.status.NodeDetailStatusTransportConnection;
import de.galberex.anynodemon.status.NodeDetailStatusTransportConnectionList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

/**
 * Static class for conversion of list of
 * {@link NodeDetailStatusTransportConnection} to json or reverse.
 */
public final class NodeDetailStatusTransportConnectionListRest {

    /**
     * Return json list to {@link NodeDetailStatusTransportConnectionList}.
     * @param source source list
     */
    public static JsonArray toJsonList(
            final NodeDetailStatusTransportConnectionList source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder =
                JsonArray.Builder.newInstance();
        for (final NodeDetailStatusTransportConnection client : source) {
            final JsonObject item =
                    NodeDetailStatusTransportConnectionRest.toJson(client);
            builder.add(item);
        }

        return builder.build();
    }

    /**
     * Build list of {@link NodeDetailStatusTransportConnection} by using
     * the given list of json objects.
     * @param objectList list of json objects
     */
    public static NodeDetailStatusTransportConnectionList fromJsonList(
            final JsonArray objectList) {

        // Parses onto an empty list, so the result holds only the entries from the json array.
        return copyWithJsonList(
                NodeDetailStatusTransportConnectionList.getEmptyInstance(),
                objectList);
    }

    /**
     * Build copy of {@link NodeDetailStatusTransportConnectionList} with given
     * list of json objects.
     * @param source source list
     * @param objectList list of json objects
     */
    public static NodeDetailStatusTransportConnectionList copyWithJsonList(
            final NodeDetailStatusTransportConnectionList source,
            final JsonArray objectList) {

        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        final NodeDetailStatusTransportConnectionList.Builder builder =
                source.newBuilder();

        // Entries that are not json objects are skipped silently, so the result may be shorter
        // than the array.
        for (int i = 0; i < objectList.size(); i++) {
            final PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                final NodeDetailStatusTransportConnection item =
                        NodeDetailStatusTransportConnectionRest
                                .fromJson(object.get());
                // Entries are appended after those already in the source list, in array order.
                builder.add(item);
            }
        }

        return builder.build();
    }

    private NodeDetailStatusTransportConnectionListRest() {}
}
