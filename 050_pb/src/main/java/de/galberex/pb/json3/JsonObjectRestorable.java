package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonObject;

public interface JsonObjectRestorable<T> extends JsonObjectThrowingRestorable<T> {

	T fromJson(PbJsonObject jsonObject, JsonRestoreOptions options);

}
