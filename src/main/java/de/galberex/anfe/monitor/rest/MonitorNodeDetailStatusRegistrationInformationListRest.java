/*
 * Converts a registration information list into a JSON array and back, one element at a time. Each
 * element goes to MonitorNodeDetailStatusRegistrationInformationRest, so field names and date
 * handling live there, while this class only builds the container and keeps the order. Reading
 * starts from the empty list or from a given source list, whose builder receives the parsed items.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegistrationInformation;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegistrationInformationList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

import static de.galberex.pb.PbArguments.checkNotNull;

public class MonitorNodeDetailStatusRegistrationInformationListRest {

    public static JsonArray toJsonList(MonitorNodeDetailStatusRegistrationInformationList list) {
        // Every date in every element is written with the default format.
        return toJsonList(list, DateTimeIsoFormat.getDefault());
    }

    public static JsonArray toJsonList(MonitorNodeDetailStatusRegistrationInformationList list,
                                       final DateTimeIsoFormat iso) {

        checkNotNull(list, "list");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // The array keeps the order in which the list iterates its elements.
        for (MonitorNodeDetailStatusRegistrationInformation information : list) {
            final JsonObject item = MonitorNodeDetailStatusRegistrationInformationRest.toJson(information, iso);
            builder.add(item);
        }

        return builder.build();
    }

    public static MonitorNodeDetailStatusRegistrationInformationList fromJsonList(final JsonArray objectList) {
        // Because this starts from the empty instance, the result holds only items parsed from
        // objectList.
        return copyWithJsonList(MonitorNodeDetailStatusRegistrationInformationList.getEmptyInstance(), objectList);
    }

    public static MonitorNodeDetailStatusRegistrationInformationList copyWithJsonList(final MonitorNodeDetailStatusRegistrationInformationList source,
                                                                                      final JsonArray objectList) {

        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        final MonitorNodeDetailStatusRegistrationInformationList.Builder builder = (MonitorNodeDetailStatusRegistrationInformationList.Builder) source.newBuilder();

        // An index whose getObject result is absent adds nothing, so an array of 3 entries with
        // one absent gives 2 items, still in array order.
        for (int i = 0; i < objectList.size(); ++i) {
            final PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                final MonitorNodeDetailStatusRegistrationInformation item = MonitorNodeDetailStatusRegistrationInformationRest.fromJson(object.get());
                builder.add(item);
            }
        }

        return (MonitorNodeDetailStatusRegistrationInformationList) builder.build();
    }

    private MonitorNodeDetailStatusRegistrationInformationListRest() {
        // Do not instantiate this static class.
    }

}
