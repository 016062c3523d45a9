/*
 * Converts a TelMatchDirectory to and from a JSON array of strings, with one element per entry in
 * iteration order. fromJson starts from the empty directory. copyWithJson appends the array's
 * strings to an existing directory's builder, so its result holds the source entries followed by
 * the JSON ones.
 */
package de.galberex.anfe.rest.objects.nodes;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatchDirectory;

public final class TelMatchDirectoryRest {

    public static JsonArray toJsonList(TelMatchDirectory source) {
        checkNotNull(source, "source");

        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for (String item : source) {
            builder.add(item);
        }

        return builder.build();
    }

    public static TelMatchDirectory fromJson(JsonArray objectList) {
        return TelMatchDirectoryRest.copyWithJson(TelMatchDirectory.getEmptyInstance(), objectList);
    }

    public static TelMatchDirectory copyWithJson(TelMatchDirectory source, JsonArray objectList) {
        checkNotNull(source, "source");
        checkNotNull(objectList, "objectList");

        // Copy reused existing message list
        TelMatchDirectory.Builder builder = source.newBuilder();

        // add all converted JSON list elements
        for (int i = 0 ; i < objectList.size() ; i++) {
            // Elements for which getString yields no value are skipped instead of failing the
            // whole conversion, so the result can hold fewer entries than the array.
            PbOptional<String> object = objectList.getString(i);

            if (object.isPresent()) {
                builder.add(object.get());
            }
        }

        // create message list
        return builder.build();
    }

    private TelMatchDirectoryRest() { }

}
