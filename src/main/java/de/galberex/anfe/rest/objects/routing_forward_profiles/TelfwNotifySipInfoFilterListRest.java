/*
 * Converts a TelfwNotifySipInfoFilterList to a JSON array of filter objects and back, passing each
 * element to TelfwNotifySipInfoFilterRest. Element order follows the list's iteration order on
 * output and the array index on input.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telfw.TelfwNotifySipInfoFilter;
import de.galberex.xzwo.telfw.TelfwNotifySipInfoFilterList;

public final class TelfwNotifySipInfoFilterListRest
{
    public static JsonArray toJsonList(final TelfwNotifySipInfoFilterList source)
    {
        checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Each filter becomes one array entry, in iteration order.
        for (TelfwNotifySipInfoFilter item : source)
        {
            builder.add(TelfwNotifySipInfoFilterRest.toJson(item));
        }

        return (builder.build());
    }

    public static TelfwNotifySipInfoFilterList fromJson(final JsonArray objectList)
    {
        // Starting from the empty instance means the result holds only the filters parsed from the
        // array.
        return (copyWithJson(TelfwNotifySipInfoFilterList.getEmptyInstance(), objectList));
    }

    public static TelfwNotifySipInfoFilterList copyWithJson(
            final TelfwNotifySipInfoFilterList source, final JsonArray objectList)
    {
        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        // Parsed filters are added after any filters already in source. Existing ones are never
        // replaced or removed.
        final TelfwNotifySipInfoFilterList.Builder builder = source.newBuilder();

        for (int i = 0; i < objectList.size(); i++)
        {
            final PbOptional<JsonObject> object = objectList.getObject(i);

            // Array entries that are not JSON objects are skipped silently. For example, an array
            // holding a string and one object yields a single filter.
            if (object.isPresent())
            {
                final TelfwNotifySipInfoFilter item = TelfwNotifySipInfoFilterRest.fromJson(object.get());

                builder.add(item);
            }
        }

        return (builder.build());
    }

    private TelfwNotifySipInfoFilterListRest()
    {
        super();
    }
}
