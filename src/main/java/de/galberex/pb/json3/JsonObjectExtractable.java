/*
 * Contract for reading a T out of a JSON object by key.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonObject;

public interface JsonObjectExtractable<T> {

	T extractFromJson(JsonObject jsonObject, String key);

}
