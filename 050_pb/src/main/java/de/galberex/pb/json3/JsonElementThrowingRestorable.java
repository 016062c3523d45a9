package de.galberex.pb.json3;

import de.galberex.pb.PbConversionException;
import de.galberex.pb.json.PbJsonElement;

public interface JsonElementThrowingRestorable<T> {

	T fromJsonOrThrow(PbJsonElement jsonElement, JsonRestoreOptions options) throws PbConversionException;

}
