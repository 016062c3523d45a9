package de.galberex.pb.json3;

import de.galberex.pb.json.PbJsonArray;

public interface JsonArrayExtractable<T> {

	T extractFromJson(PbJsonArray jsonArray, int index);

}
