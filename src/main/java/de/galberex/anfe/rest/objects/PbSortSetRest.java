/*
 * Converts a PbSortSet to and from a JSON array of strings, one string per sort. fromJson starts
 * from the empty set and delegates to copyWithJson. copyWithJson seeds a builder with the given
 * set and adds each valid array entry.
 */
package de.galberex.anfe.rest.objects;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.pb.PbSortSet;

public final class PbSortSetRest {

    public static JsonArray toJsonList(PbSortSet source) {
        PbArguments.checkNotNull(source, "source");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (PbSort item : source) {
            builder.add(item.toString());
        }
        return builder.build();
    }

    public static PbSortSet fromJson(JsonArray objectList) {
        return copyWithJson(PbSortSet.getEmptyInstance(), objectList);
    }

    public static PbSortSet copyWithJson(PbSortSet source, JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");
        PbSortSet.Builder builder = source.newBuilder();
        // Non-string entries and texts that PbSort.isOk rejects are dropped silently. The result
        // can therefore gain fewer sorts than the array has elements.
        for (int i = 0; i < objectList.size(); i++) {
            PbOptional<String> object = objectList.getString(i);
            if (object.isPresent()) {
                String text = object.get();
                if (PbSort.isOk(text)) {
                    PbSort item = PbSort.newInstance(text);
                    builder.add(item);
                }
            }
        }
        return builder.build();
    }

    private PbSortSetRest() {
    }

}
