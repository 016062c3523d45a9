package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonArray;

public interface JsonArrayStorable extends JsonElementStorable {

	@Override
	PbJsonArray toJson(JsonStoreOptions options);

}
