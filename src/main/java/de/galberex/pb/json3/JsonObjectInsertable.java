/*
 * Contract for writing a value into an object builder under a given key.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonObject;

public interface JsonObjectInsertable {

	void insertIntoJson(JsonObject.Builder jsonObject, String key);

}
