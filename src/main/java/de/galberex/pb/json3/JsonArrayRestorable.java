/*
 * Restores a T from a whole array; implementers must also supply the inherited throwing variant.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonArray;

public interface JsonArrayRestorable<T> extends JsonArrayThrowingRestorable<T> {

	T fromJson(JsonArray jsonArray, JsonRestoreOptions options);

}
