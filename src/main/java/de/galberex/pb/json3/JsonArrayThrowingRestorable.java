/*
 * Restores a T from a whole array under options and may throw PbConversionException.
 */
package de.galberex.pb.json3;

import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;

public interface JsonArrayThrowingRestorable<T> {

	T fromJsonOrThrow(JsonArray jsonArray, JsonRestoreOptions options) throws PbConversionException;

}
