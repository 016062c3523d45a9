/*
 * Restores a T from any JSON element, alongside the inherited throwing variant.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonElement;

public interface JsonElementRestorable<T> extends JsonElementThrowingRestorable<T> {

	T fromJson(JsonElement jsonElement, JsonRestoreOptions options);

}
