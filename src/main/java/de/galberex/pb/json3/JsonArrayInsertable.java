/*
 * Contract for writing a value into an array builder slot, with an optional includeDefaults flag.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonArray;

public interface JsonArrayInsertable {

	void insertIntoJson(JsonArray.Builder jsonArray, int index, boolean includeDefaults);

}
