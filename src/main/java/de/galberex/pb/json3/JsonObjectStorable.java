/*
 * A storable whose toJson result is narrowed from any element to an object.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonObject;

public interface JsonObjectStorable extends JsonElementStorable {

	@Override
	JsonObject toJson(JsonStoreOptions options);

}
