package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegisteredSfBEndpoint;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegisteredSfBEndpointList;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * The static class used to transform a {@link MonitorNodeDetailStatusRegisteredSfBEndpointList} into a {@link
 * JsonArray} and vice versa.
 *
 * @see MonitorNodeDetailStatusRegisteredSfBEndpointRest
 */
public final class MonitorNodeDetailStatusRegisteredSfBEndpointListRest {

    /**
     * Transforms a {@link MonitorNodeDetailStatusRegisteredSfBEndpointList} into a {@link JsonArray}.
     *
     * @param source the source to transform.
     * @return The {@link JsonArray} from the source.
     * @throws IllegalArgumentException if source is null.
     * @see #fromJsonList(JsonArray)
     */
    public static JsonArray toJsonList(final MonitorNodeDetailStatusRegisteredSfBEndpointList source) {
        // Checked before iteration so a null list fails with IllegalArgumentException.
        checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Elements are written in iteration order. An empty list gives an empty array.
        for (final MonitorNodeDetailStatusRegisteredSfBEndpoint client : source) {
            // Endpoints have no date fields, so unlike the other lists no date format is passed.
            final JsonObject item = MonitorNodeDetailStatusRegisteredSfBEndpointRest.toJson(client);
            builder.add(item);
        }

        return builder.build();
    }

    /**
     * Transforms a {@link JsonArray} into a {@link MonitorNodeDetailStatusRegisteredSfBEndpointList}.
     *
     * @param objectList the JSON array to transform.
     * @return A new {@link MonitorNodeDetailStatusRegisteredSfBEndpointList} from the objectList.
     * @throws IllegalArgumentException if objectList is null.
     * @see #toJsonList(MonitorNodeDetailStatusRegisteredSfBEndpointList)
     */
    public static MonitorNodeDetailStatusRegisteredSfBEndpointList fromJsonList(final JsonArray objectList) {
        // The empty instance means the result holds only the elements read from the array.
        return copyWithJsonList(MonitorNodeDetailStatusRegisteredSfBEndpointList.getEmptyInstance(), objectList);
    }

    /**
     * Creates a copy of the source with its JSON values.
     *
     * @param source     the source to use as basis.
     * @param objectList the JSON array with its values to copy into a copy of the source.
     * @return A copy of the source with its JSON values.
     * @throws IllegalArgumentException if source or objectList is null.
     */
    public static MonitorNodeDetailStatusRegisteredSfBEndpointList copyWithJsonList(final MonitorNodeDetailStatusRegisteredSfBEndpointList source,
                                                                                    final JsonArray objectList) {

        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        // The cast depends on newBuilder returning this list's own Builder type. Anything else
        // throws ClassCastException.
        final MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder builder = (MonitorNodeDetailStatusRegisteredSfBEndpointList.Builder) source.newBuilder();

        // Elements are read by index, so the array order is kept.
        for (int i = 0; i < objectList.size(); ++i) {
            final PbOptional<JsonObject> object = objectList.getObject(i);
            // Non-object entries are dropped silently, so the result may be shorter than the
            // array.
            if (object.isPresent()) {
                final MonitorNodeDetailStatusRegisteredSfBEndpoint item = MonitorNodeDetailStatusRegisteredSfBEndpointRest.fromJson(object.get());
                builder.add(item);
            }
        }

        // The cast expects build to return this list type.
        return (MonitorNodeDetailStatusRegisteredSfBEndpointList) builder.build();
    }

    private MonitorNodeDetailStatusRegisteredSfBEndpointListRest() {
        // Do not instantiate this static class.
    }

}
