/*
 * Converts a TelMatchDirectory to and from a JSON array of strings. toJson copies the entries in
 * the directory's iteration order. fromJsonArry reads the array by index and keeps only the
 * entries that getString returns as present.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatchDirectory;

public class TelMatchDirectoryRest {

    public static JsonArray toJson(TelMatchDirectory directory) {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (final String element : directory) {
            builder.add(element);
        }
        return builder.build();
    }

    public static TelMatchDirectory fromJsonArry(JsonArray jsonArray) {
        final TelMatchDirectory.Builder builder = TelMatchDirectory.Builder.newInstance();

        for (int i = 0; i < jsonArray.size(); i++) {
            final PbOptional<String> value = jsonArray.getString(i);

            // Entries that getString reports as absent are skipped silently instead of making the
            // conversion fail.
            if (value.isPresent()) {
                builder.add(value.get());
            }
        }

        return builder.build();
    }
}
