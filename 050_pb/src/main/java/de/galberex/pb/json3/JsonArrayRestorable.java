package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonArray;

public interface JsonArrayRestorable<T> extends JsonArrayThrowingRestorable<T> {

	T fromJson(PbJsonArray jsonArray, JsonRestoreOptions options);

}
