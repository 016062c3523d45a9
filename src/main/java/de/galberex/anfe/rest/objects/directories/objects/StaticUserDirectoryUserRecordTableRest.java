/*
 * Converts a static user directory record table to and from a JSON array, delegating each element
 * to StaticUserDirectoryUserRecordRest. Serialization writes records in the table's iteration
 * order. Restoration skips array entries that do not yield an object and rejects the whole array
 * when two records share a name.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryUserRecord;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryUserRecordTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbException;

import java.util.HashSet;
import java.util.Set;

public class StaticUserDirectoryUserRecordTableRest {
    public static JsonArray toJson(final StaticUserDirectoryUserRecordTable source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (final StaticUserDirectoryUserRecord record : source) {
            builder.add(StaticUserDirectoryUserRecordRest.toJson(record));
        }

        return builder.build();
    }

    public static StaticUserDirectoryUserRecordTable fromJson(final JsonArray json) throws PbException {
        PbArguments.checkNotNull(json, "json");

        final StaticUserDirectoryUserRecordTable.Builder builder = StaticUserDirectoryUserRecordTable.Builder.newInstance();

        // Holds the names restored so far so duplicates can be detected. For entries named "a",
        // "b", "a", the third element throws a PbRestorationException, and no partial table is
        // returned.
        final Set<String> namesSet = new HashSet<>();

        for (int i = 0; i < json.size(); i++) {
            // When getObject yields no object for this index, the element is skipped without error
            // instead of failing the restore.
            final PbOptional<JsonObject> recordJson = json.getObject(i);

            if (recordJson.isPresent()) {
                final StaticUserDirectoryUserRecord record = StaticUserDirectoryUserRecordRest.fromJson(recordJson.get());

                if (namesSet.contains(record.getName())) {
                    throw PbRestorationException.newInstance("Record name must be unuique!");
                }

                namesSet.add(record.getName());

                builder.add(record);
            }
        }

        return builder.build();
    }
}
