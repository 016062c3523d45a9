package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegisteredClient;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegisteredClientList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * The static class used to transform a {@link MonitorNodeDetailStatusRegisteredClientList} into a
 * {@link JsonArray} and vice versa.
 *
 * @see MonitorNodeDetailStatusRegisteredClientRest
 */
public final class MonitorNodeDetailStatusRegisteredClientListRest {

    /**
     * Transforms a {@link MonitorNodeDetailStatusRegisteredClientList} into a {@link JsonArray}.
     *
     * @param source the source to transform.
     * @return The {@link JsonArray} from the source.
     * @throws IllegalArgumentException if source is null.
     * @see #fromJsonList(JsonArray)
     * @see #toJsonList(MonitorNodeDetailStatusRegisteredClientList, DateTimeIsoFormat)
     */
    public static JsonArray toJsonList(final MonitorNodeDetailStatusRegisteredClientList source) {
        return toJsonList(source, DateTimeIsoFormat.getDefault());
    }

    /**
     * Transforms a {@link MonitorNodeDetailStatusRegisteredClientList} into a {@link JsonArray}.
     *
     * @param source the source to transform.
     * @param iso    the date time format to serialize the dates.
     * @return The {@link JsonArray} from the source.
     * @throws IllegalArgumentException if source is null.
     * @see #fromJsonList(JsonArray)
     * @see #toJsonList(MonitorNodeDetailStatusRegisteredClientList)
     */
    public static JsonArray toJsonList(final MonitorNodeDetailStatusRegisteredClientList source,
                                       final DateTimeIsoFormat iso) {

        // Checked before anything else so a null list fails with IllegalArgumentException instead
        // of inside the loop. The iso format is passed unchanged to each element.
        checkNotNull(source, "source");

        // A fresh builder per call, so the returned array shares no builder with other calls.
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Elements are written in the list's iteration order, so the JSON array keeps that order.
        // An empty list gives an empty array.
        for (final MonitorNodeDetailStatusRegisteredClient client : source) {
            // Each element is converted by the single-item transformer with the same date format,
            // so all dates in one array use one format.
            final JsonObject item = MonitorNodeDetailStatusRegisteredClientRest.toJson(client, iso);
            builder.add(item);
        }

        return builder.build();
    }

    /**
     * Transforms a {@link JsonArray} into a {@link MonitorNodeDetailStatusRegisteredClientList}.
     *
     * @param objectList the JSON array to transform.
     * @return A new {@link MonitorNodeDetailStatusRegisteredClientList} from the objectList.
     * @throws IllegalArgumentException if objectList is null.
     * @see #toJsonList(MonitorNodeDetailStatusRegisteredClientList)
     */
    public static MonitorNodeDetailStatusRegisteredClientList fromJsonList(final JsonArray objectList) {
        // The empty instance is the starting point, so the result holds only the elements read
        // from the array.
        return copyWithJsonList(MonitorNodeDetailStatusRegisteredClientList.getEmptyInstance(), objectList);
    }

    /**
     * Creates a copy of the source with its JSON values.
     *
     * @param source     the source to use as basis.
     * @param objectList the JSON array with its values to copy into a copy of the source.
     * @return A copy of the source with its JSON values.
     * @throws IllegalArgumentException if source or objectList is null.
     */
    public static MonitorNodeDetailStatusRegisteredClientList copyWithJsonList(final MonitorNodeDetailStatusRegisteredClientList source,
                                                                               final JsonArray objectList) {

        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        // The cast depends on newBuilder of this list type returning its own Builder. Any other
        // builder type would throw ClassCastException here.
        final MonitorNodeDetailStatusRegisteredClientList.Builder builder = (MonitorNodeDetailStatusRegisteredClientList.Builder) source.newBuilder();

        // Indexes run from 0 to size minus one, so the input order is kept in the result.
        for (int i = 0; i < objectList.size(); ++i) {
            final PbOptional<JsonObject> object = objectList.getObject(i);
            // Entries that are not JSON objects are skipped silently, so the result can be shorter
            // than the array. For example, [obj, 5, obj] gives two elements.
            if (object.isPresent()) {
                final MonitorNodeDetailStatusRegisteredClient item = MonitorNodeDetailStatusRegisteredClientRest.fromJson(object.get());
                builder.add(item);
            }
        }

        // The cast matches the one on the builder and expects build to return this list type.
        return (MonitorNodeDetailStatusRegisteredClientList) builder.build();
    }

    private MonitorNodeDetailStatusRegisteredClientListRest() {
        // Do not instantiate this static class.
    }

}
