/*
 * Restores a T from a JSON object under options and may throw PbConversionException.
 */
package de.galberex.pb.json3;

import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;

public interface JsonObjectThrowingRestorable<T> {

	T fromJsonOrThrow(JsonObject jsonObject, JsonRestoreOptions options) throws PbConversionException;

}
