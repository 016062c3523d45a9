package de.galberex.pb.json3;

import de.galberex.pb.PbConversionException;
import de.galberex.pb.json.PbJsonArray;

public interface JsonArrayThrowingRestorable<T> {

	T fromJsonOrThrow(PbJsonArray jsonArray, JsonRestoreOptions options) throws PbConversionException;

}
