package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCall;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallList;

/**
 * Provides JSON conversion for a list of {@link ActiveCall}s.
 */
public final class ActiveSessionsCallListRest {
    /**
     * Converts the specified list of {@link ActiveCall}s to its equivalent
     * JSON.
     *
     * @param source
     *         the list of {@link ActiveCall}s to be converted to JSON
     * @return a JSON array representing the given list of active calls
     */
    public static JsonArray toJsonList(final ActiveCallList source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();
        // Iteration order of the source list is kept, so the JSON array lists calls in the same
        // order as the list.
        for (final ActiveCall item : source) {
            final JsonObject object = ActiveSessionsCallRest.toJson(item);
            builder.add(object);
        }

        return builder.build();
    }

    /**
     * Converts the specified JSON array to its equivalent list of {@link
     * ActiveCall}s.
     * <p>
     * Entries that are not objects or do not represent a valid active call
     * are skipped.
     *
     * @param objectList
     *         the JSON array to be converted to a list of {@link
     *         ActiveCall}s
     * @return a list of {@link ActiveCall}s representing the given JSON array
     */
    public static ActiveCallList fromJsonList(final JsonArray objectList) {
        // The empty instance only serves as the base; all content comes from the array, so an
        // empty array yields an empty list.
        return copyWithJsonList(ActiveCallList.getEmptyInstance(), objectList);
    }

    /**
     * Creates a new list of active calls based on the given source list, with
     * the active calls present in the specified JSON array added to it.
     * <p>
     * Entries that are not objects or do not represent a valid active call
     * are skipped.
     *
     * @param source
     *         the list of active calls that is used as the base for the new
     *         list - may be empty
     * @param objectList
     *         the JSON array containing the active calls to be added
     * @return a new list of active calls containing all calls of the given
     * base list, plus the valid calls found in the specified JSON array
     */
    public static ActiveCallList copyWithJsonList(
            final ActiveCallList source,
            final JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        // Starting from the source's builder keeps every call already in the source ahead of the
        // ones parsed from the array.
        final ActiveCallList.Builder builder = source.newBuilder();
        for (int i = 0; i < objectList.size(); i++) {
            // getObject yields an empty optional for entries that are not objects, such as
            // numbers, strings or nulls, so those entries are dropped here without error.
            final PbOptional<JsonObject> object = objectList.getObject(i);

            if (object.isPresent()) {
                // Convert the object to an active call
                final ActiveCall item;
                try {
                    // A restoration failure for one entry must not abort the whole list; only that
                    // entry is lost, and later entries are still added.
                    item = ActiveSessionsCallRest.fromJson(object.get());
                } catch (final PbRestorationException e) {
                    // The JSON object does not represent a valid active call,
                    // so just ignore the parsing errors
                    continue;
                }

                builder.add(item);
            }
        }

        return builder.build();
    }

    // It is not possible to instantiate this class
    private ActiveSessionsCallListRest() {
    }

}
