/*
 * Maps a list of session entries to a JSON array and back, one JSON object per entry in list
 * order, each converted by ActiveSessionsEntryRest.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntry;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

public final class ActiveSessionsEntryListRest
{

    // Static Methods

    public static JsonArray toJsonList(ActiveCallsEntryList source)
    {
        PbArguments.checkNotNull(source, "source");
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (final ActiveCallsEntry item : source)
        {
            final JsonObject object = ActiveSessionsEntryRest.toJson(item);
            builder.add(object);
        }

        return builder.build();
    }

    public static ActiveCallsEntryList fromJsonList(JsonArray objectList)
    {
        return copyWithJsonList(ActiveCallsEntryList.getEmptyInstance(), objectList);
    }

    public static ActiveCallsEntryList copyWithJsonList(ActiveCallsEntryList source, JsonArray objectList)
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");
        // Restored entries are appended after those already in source; fromJsonList starts from
        // the empty list, so its result holds only what the array yields.
        final ActiveCallsEntryList.Builder builder = source.newBuilder();

        for (int i = 0 ; i < objectList.size() ; i++)
        {
            final PbOptional<JsonObject> object = objectList.getObject(i);

            // Elements that getObject does not return as objects, and objects that fail to
            // restore, are dropped: an array holding an object with a session id, a number and an
            // empty object restores to one entry.
            if (object.isPresent())
            {
                final ActiveCallsEntry item;

                try
                {
                    item = ActiveSessionsEntryRest.fromJson(object.get());
                }
                catch (PbRestorationException e)
                {
                    // Entries that cannot be restored are skipped
                    continue;
                }

                builder.add(item);
            }
        }
        return builder.build();
    }

    // Constructors

    private ActiveSessionsEntryListRest()
    {
    }

}
