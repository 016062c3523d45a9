/*
 * Restores a T from an object; JsonRestoreOptions.RESTORE_FACTORY implements both this and the
 * throwing variant.
 */
package de.galberex.pb.json3;

import de.galberex.base.JsonObject;

public interface JsonObjectRestorable<T> extends JsonObjectThrowingRestorable<T> {

	T fromJson(JsonObject jsonObject, JsonRestoreOptions options);

}
