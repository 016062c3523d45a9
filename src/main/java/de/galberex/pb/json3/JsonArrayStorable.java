/*
 * A storable whose toJson result is narrowed from any element to an array.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonArray;

public interface JsonArrayStorable extends JsonElementStorable {

	@Override
	JsonArray toJson(JsonStoreOptions options);

}
