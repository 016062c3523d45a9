package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonElement;

public interface JsonElementRestorable<T> extends JsonElementThrowingRestorable<T> {

	T fromJson(PbJsonElement jsonElement, JsonRestoreOptions options);

}
