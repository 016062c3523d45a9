package de.galberex.pb;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT-Serialisierer für {@link PbBuffer}.
 * <p>
 * ACHTUNG: Bitte bei einer Aenderung darauf achten, dass
 * Abwaertskompatibilitaet sichergestellt bleibt, da es sich um eine
 * Serialisierung handelt!
 */
public final class PbBuffer_CustomFieldSerializer {

	/**
	 * Erzeugt eine Instanz aus dem Stream.
	 * 
	 * @param streamReader
	 *            Stream.
	 * @return Instanz.
	 * @throws NullPointerException
	 *             wenn {@code streamReader == null} zutrifft.
	 * @throws SerializationException
	 *             wenn ein Fehler auftritt.
	 */
	public static PbBuffer instantiate(SerializationStreamReader streamReader)
			throws SerializationException {
		PbArguments.checkNotNull(streamReader, "streamReader");

		// Wire format: a size as int, then exactly size bytes; serialize below writes the same
		// layout and both must stay in step.
		int size = streamReader.readInt();
		// A negative size can only come from a damaged stream and is rejected before any byte is
		// read.
		if (size < 0) {
			throw new SerializationException("Invalid Size: " + size);
		}

		PbBuffer.Builder bufferBuilder = PbBuffer.Builder.newInstance();

		// With size 0 the loop does not run and an empty buffer is built.
		while (size-- > 0) {
			bufferBuilder.append(streamReader.readByte());
		}

		return bufferBuilder.build();
	}

	/**
	 * Liest die Daten einer Instanz aus dem Stream. Die Daten werden bereits
	 * in {@link #instantiate(SerializationStreamReader)} gelesen.
	 * 
	 * @param streamReader
	 *            Stream.
	 * @param instance
	 *            Instanz.
	 * @throws SerializationException
	 *             wenn ein Fehler auftritt.
	 */
	public static void deserialize(SerializationStreamReader streamReader,
			PbBuffer instance) throws SerializationException {
		// Nothing to do - instantiate did deserialization
	}

	/**
	 * Exportiert eine Instanz auf den Stream.
	 * 
	 * @param streamWriter
	 *            Stream.
	 * @param instance
	 *            Instanz.
	 * @throws NullPointerException
	 *             wenn {@code streamWriter == null} oder
	 *             {@code instance == null} zutrifft.
	 * @throws SerializationException
	 *             wenn ein Fehler auftritt.
	 */
	public static void serialize(SerializationStreamWriter streamWriter,
			PbBuffer instance) throws SerializationException {
		PbArguments.checkNotNull(streamWriter, "streamWriter");
		PbArguments.checkNotNull(instance, "instance");

		int size = instance.size();
		// The size prefix lets instantiate know how many bytes follow, since bytes are written one
		// at a time with no end marker.
		streamWriter.writeInt(size);
		int index = 0;
		while (index < size) {
			streamWriter.writeByte(instance.read(index++));
		}
	}

}
