package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonElement;

public interface JsonElementStorable {

	PbJsonElement toJson(JsonStoreOptions options);

}
