package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonObject;

public interface JsonObjectStorable extends JsonElementStorable {

	@Override
	PbJsonObject toJson(JsonStoreOptions options);

}
