/*
 * Converts a CsObjectRecordNameSet to and from a JSON array of strings. toJsonList writes each
 * name's text in the set's iteration order. fromJson starts from the empty set and delegates to
 * copyWithJson, which adds each usable array entry to a builder seeded with the given set.
 */
package de.galberex.anfe.rest.objects;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

public final class CsObjectRecordNameSetRest {

    public static JsonArray toJsonList(CsObjectRecordNameSet source) {
        PbArguments.checkNotNull(source, "source");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (CsObjectRecordName item : source) {
            builder.add(item.toString());
        }
        return builder.build();
    }

    public static CsObjectRecordNameSet fromJson(JsonArray objectList) {
        return copyWithJson(CsObjectRecordNameSet.getEmptyInstance(), objectList);
    }

    public static CsObjectRecordNameSet copyWithJson(CsObjectRecordNameSet source, JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");
        CsObjectRecordNameSet.Builder builder = source.newBuilder();
        // Array entries that are not strings, or whose text CsObjectRecordName.isOk rejects, are
        // skipped without error. For example, ["a", 5] contributes only "a", and only if "a"
        // passes isOk.
        for (int i = 0; i < objectList.size(); i++) {
            PbOptional<String> object = objectList.getString(i);
            if (object.isPresent()) {
                String text = object.get().toString();
                if (CsObjectRecordName.isOk(text)) {
                    CsObjectRecordName item = CsObjectRecordName.newInstance(text);
                    builder.add(item);
                }
            }
        }
        return builder.build();
    }

    private CsObjectRecordNameSetRest() {
    }

}
