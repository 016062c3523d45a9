/*
 * GWT RPC custom field serializer for PbDeprecatedStore that sends a store as its list of encoded
 * lines. serialize writes the line count and then each line, and instantiate reads them back in
 * that same order to build the store, so the two methods must stay in step. deserialize has
 * nothing left to do, because instantiate already returns a complete store.
 */
package de.galberex.base.deprecated;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

import java.util.ArrayList;
import java.util.List;
import de.galberex.pb.deprecated.PbDeprecatedStore;

/**
 * Serializer for GWT {@link PbStore}.
 */
@SuppressWarnings({"UnusedDeclaration"})
public final class PbStore_CustomFieldSerializer {
    public static void deserialize(
            SerializationStreamReader streamReader, PbDeprecatedStore instance) throws SerializationException {
        // The encoded string has been parsed by the instantiate-Method, so there is nothing to do here
    }
    
    public static PbDeprecatedStore instantiate(SerializationStreamReader streamReader) throws SerializationException {
        // The count that serialize writes first sizes the list and bounds the read loop.
        int numEncodedLines = streamReader.readInt();
        
        ArrayList<String> encodedLines = new ArrayList<String>(numEncodedLines);
        for (int i = 0; i < numEncodedLines; ++i) {
            String encodedLine = streamReader.readString();
            encodedLines.add(encodedLine);
        }
        
        return new PbDeprecatedStore(encodedLines);
    }
    
    public static void serialize(SerializationStreamWriter streamWriter, PbDeprecatedStore instance) throws SerializationException {
        List<String> encodedLines = instance.encodeToStringList();
        streamWriter.writeInt(encodedLines.size());
        for (String encodedLine : encodedLines) {
            streamWriter.writeString(encodedLine);
        }
    }
}
