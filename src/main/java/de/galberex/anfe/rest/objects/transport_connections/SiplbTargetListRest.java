package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;

/**
 * JSON representation mapper for objects of the class {@link de.galberex.xzwo.siplb.SiplbTargetList}.
 */
public final class SiplbTargetListRest {

    /**
     * Creates a new JSON representation of the given object instance.
     *
     * @param source The object.
     * @return The JSON array representation of the given object.
     */
    public static JsonArray toJsonList(SiplbTargetList source) {
        // Targets are written in the order the list iterates them.
        PbArguments.checkNotNull(source, "source");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (SiplbTarget item : source) {
            builder.add(SiplbTargetRest.toJson(item));
        }
        return builder.build();
    }

    /**
     * Creates object of the SiplbTargetList based on the given JSON.
     *
     * @param objectList The JSON.
     * @return The corresponding object instance.
     */
    public static SiplbTargetList fromJson(JsonArray objectList) {
        // fromJson starts from the empty list, so the result holds only the targets in the JSON.
        return copyWithJson(SiplbTargetList.getEmptyInstance(), objectList);
    }

    /**
     * Builds a new SiplbTargetList instance based on values from the given
     * SiplbTargetList instance and values from a JSON array.
     *
     * @param source     The SiplbTargetList instance with predefined values.
     * @param objectList The JSON.
     * @return The corresponding object instance.
     */
    public static SiplbTargetList copyWithJson(SiplbTargetList source, JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");
        SiplbTargetList.Builder builder = source.newBuilder();
        // Entries that are not objects are skipped. The targets are appended after any targets
        // already in source, keeping their JSON order.
        for (int i = 0; i < objectList.size(); i++) {
            PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                SiplbTarget item = SiplbTargetRest.fromJson(object.get());
                builder.add(item);
            }
        }
        return builder.build();
    }

    /**
     * Private standard constructor of a static helper class.
     */
    private SiplbTargetListRest() {
    }
}
