package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonObject;

public interface JsonObjectInsertable {

	void insertIntoJson(PbJsonObject.Builder jsonObject, String key);

}
