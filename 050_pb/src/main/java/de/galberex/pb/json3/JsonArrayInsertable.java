package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonArray;

public interface JsonArrayInsertable {

	void insertIntoJson(PbJsonArray.Builder jsonArray, int index, boolean includeDefaults);

}
