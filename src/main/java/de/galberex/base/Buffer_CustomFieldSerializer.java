package de.galberex.base;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;

/**
 * Custom GWT serialization for Buffer. The wire format is an int size followed by that many bytes.
 */
public final class Buffer_CustomFieldSerializer {
	/**
	 * Does nothing, because instantiate already reads all the data.
	 */
	public static void deserialize(SerializationStreamReader streamReader, PbBuffer instance)
			throws SerializationException {
	}
	
	/**
	 * Reads the size followed by that many bytes.
	 * <p>
	 * If {@code streamReader} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public static PbBuffer instantiate(SerializationStreamReader streamReader) throws SerializationException {
		PbArguments.checkNotNull(streamReader, "streamReader");
		int size = streamReader.readInt();
		// A negative size is rejected. A size of 0 builds an empty buffer.
		if (size < 0) {
			throw new SerializationException("Invalid Size: " + size);
		}
		
		PbBuffer.Builder bufferBuilder = PbBuffer.Builder.newInstance();
		// Reads bytes one at a time, in the same order serialize writes them.
		for (; size > 0; --size) {
			bufferBuilder.append(streamReader.readByte());
		}
		
		return bufferBuilder.build();
	}
	
	/**
	 * Writes the size followed by the bytes of {@code instance}.
	 * <p>
	 * If {@code streamWriter} is {@code null}, an {@link IllegalArgumentException} will be raised.<br>
	 * If {@code instance} is {@code null}, an {@link IllegalArgumentException} will be raised.
	 */
	public static void serialize(SerializationStreamWriter streamWriter, PbBuffer instance)
			throws SerializationException {
		PbArguments.checkNotNull(streamWriter, "streamWriter");
		PbArguments.checkNotNull(instance, "instance");
		
		int size = instance.size();
		// The size must come before the bytes, because instantiate reads it first to know how many
		// bytes follow.
		streamWriter.writeInt(size);
		
		for (int offset = 0; offset < size; ++offset) {
			streamWriter.writeByte(instance.read(offset));
		}
	}
}
