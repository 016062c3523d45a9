/*
 * Restores a T from any JSON element under options and may throw PbConversionException.
 */
package de.galberex.pb.json3;

import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonElement;

public interface JsonElementThrowingRestorable<T> {

	T fromJsonOrThrow(JsonElement jsonElement, JsonRestoreOptions options) throws PbConversionException;

}
