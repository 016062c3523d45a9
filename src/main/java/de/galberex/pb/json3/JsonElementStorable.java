/*
 * Root storing contract that turns a value into a JSON element under store options.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonElement;

public interface JsonElementStorable {

	JsonElement toJson(JsonStoreOptions options);

}
