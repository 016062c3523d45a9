package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonObject;

public interface JsonObjectExtractable<T> {

	T extractFromJson(PbJsonObject jsonObject, String key);

}
