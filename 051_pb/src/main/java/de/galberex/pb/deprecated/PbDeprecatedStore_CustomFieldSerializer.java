/*
 * GWT custom field serializer that sends a PbDeprecatedStore as its string-line encoding.
 * serialize writes the line count and then each line from encodeToStringList. instantiate reads
 * the count and then that many strings in the same order, and builds the store from them, so the
 * two methods must stay in step. deserialize does nothing because instantiate already produces the
 * complete instance.
 */
package de.galberex.pb.deprecated;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * GWT-serializer for {@link PbDeprecatedStore}.
 */
public final class PbDeprecatedStore_CustomFieldSerializer {
	public static void deserialize(SerializationStreamReader streamReader, PbDeprecatedStore instance) throws SerializationException {
		// nothing to-do here
	}

	public static PbDeprecatedStore instantiate(SerializationStreamReader streamReader) throws SerializationException {
		final int size = streamReader.readInt();
		// The count read first sizes the list and bounds the loop.
		final ArrayList<String> lines = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			lines.add(streamReader.readString());
		}
		return new PbDeprecatedStore(lines);
	}

	public static void serialize(SerializationStreamWriter streamWriter, PbDeprecatedStore instance) throws SerializationException {
		final List<String> lines = instance.encodeToStringList();
		streamWriter.writeInt(lines.size());
		for (String line: lines) {
			streamWriter.writeString(line);
		}
	}
}
