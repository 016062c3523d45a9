package de.galberex.pb.json3;

import de.galberex.pb.PbConversionException;
import de.galberex.pb.json.PbJsonObject;

public interface JsonObjectThrowingRestorable<T> {

	T fromJsonOrThrow(PbJsonObject jsonObject, JsonRestoreOptions options) throws PbConversionException;

}
