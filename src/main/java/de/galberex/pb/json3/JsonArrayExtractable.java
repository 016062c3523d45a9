/*
 * Contract for reading a T out of a JSON array at an index.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonArray;

public interface JsonArrayExtractable<T> {

	T extractFromJson(JsonArray jsonArray, int index);

}
