/*
 * Writes trace events to a PbEncoder as tagged records: each encode method writes one tag byte,
 * 0x00 through 0x06, then its fields in a fixed order, which a reader must consume in that same
 * order. encodeVersion writes the header with the magic bytes and product identity, encodeTime
 * pairs a raw timestamp with calendar fields, and the remaining methods describe streams by
 * numeric id. Output reaches the stream only as the encoder and flush push it.
 */
package de.galberex.trace.io;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class TrioEncoder {
  /**
   * Marker bytes placed between the 0x00 tag and a 0x00 separator in the version record.
   */
  private static final byte[] magic = {
    'a', 'p', 'p', 'l', 'i', 'c', 'a', 't', 'i', 'o', 'n', '/', 'x', '-', 'x', 'z', '-', 't', 'r', 'a', 'c', 'e',
  };

  public static final String PROPERTY_TITLE = "trTitle";
  public static final String PROPERTY_PAYLOAD_TYPE = "trPayloadType";
  public static final String PROPERTY_NOTABLE = "trNotable";
  public static final String PROPERTY_STREAM_FLAG = "trStreamFlag";
  public static final String PROPERTY_CONFIGURATION = "trConfiguration";

  private PbEncoder encoder;

  public TrioEncoder(PbEncoder encoder) {
    if (encoder == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("encoder"));
    }
    this.encoder = encoder;
  }

  public TrioEncoder(OutputStream outputStream) {
    if (outputStream == null) {
      throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("outputStream"));
    }
    this.encoder = PbEncoder.newInstance(outputStream);
  }

  /**
   * A null uuid throws NullPointerException only after the tag, magic and both strings are
   * written, leaving a partial record in the output.
   */
  public void encodeVersion(String productName, String productVersion, UUID uuid) throws IOException {
    encoder.writeByte(0x00);
    encoder.writeBytes(magic);
    encoder.writeByte(0x00);
    encoder.encodeString(productName);
    encoder.encodeString(productVersion);
    encoder.encodeString(uuid.toString());
  }

  public void encodeTime(long timestamp, DateTime dateTime) throws IOException {
    PbArguments.checkNotNull(timestamp, "timestamp");
    PbArguments.checkNotNull(dateTime, "dateTime");
    // The raw timestamp comes first, then six calendar fields from year down to second, each
    // written as a long.
    encoder.writeByte(0x01);
    encoder.encodeLong(timestamp);
    encoder.encodeLong(dateTime.getYear());
    encoder.encodeLong(dateTime.getMonth());
    encoder.encodeLong(dateTime.getDay());
    encoder.encodeLong(dateTime.getHour());
    encoder.encodeLong(dateTime.getMinute());
    encoder.encodeLong(dateTime.getSecond());
  }

  public void encodeTimeNow() throws IOException {
    // Uses the fixed timestamp and date-time pair from PbTimestamp instead of reading a clock
    // here.
    encodeTime(PbTimestamp.SYNC_TIMESTAMP_LONG, PbTimestamp.SYNC_DATE_TIME);
  }

  public void encodeStreamCreate(long streamId) throws IOException {
    encoder.writeByte(0x02);
    encoder.encodeLong(streamId);
  }

  public void encodeStreamDestroy(long streamId) throws IOException {
    encoder.writeByte(0x03);
    encoder.encodeLong(streamId);
  }

  public void encodeSetProperty(long streamId, String name, String value) throws IOException {
    encoder.writeByte(0x04);
    encoder.encodeLong(streamId);
    encoder.encodeString(name);
    encoder.encodeString(value);
  }

  public void encodeStreamMessage(long streamId, long timestamp, PbBuffer optionalPayload, String optionalText) throws IOException {
    // Null payload becomes an empty buffer and null text an empty string, so every message record
    // has all four fields; a reader cannot tell null from empty.
    PbBuffer payload = optionalPayload;
    if (payload == null) {
      payload = new PbBuffer();
    }
    String text = optionalText;
    if (text == null) {
      text = "";
    }
    encoder.writeByte(0x05);
    encoder.encodeLong(streamId);
    encoder.encodeLong(timestamp);
    encoder.encodeBuffer(payload);
    encoder.encodeString(text);
  }

  public void encodeStreamLink(long sourceStreamId, String optionalSourceStreamAnnotation, long destinationStreamId, String optionalDestinationStreamAnnotation) throws
          IOException {
    // Both annotations get the same null-to-empty rule; the record interleaves each id with its
    // annotation.
    String sourceAnnotation = optionalSourceStreamAnnotation;
    if (sourceAnnotation == null) {
      sourceAnnotation = "";
    }
    String destinationAnnotation = optionalDestinationStreamAnnotation;
    if (destinationAnnotation == null) {
      destinationAnnotation = "";
    }
    encoder.writeByte(0x06);
    encoder.encodeLong(sourceStreamId);
    encoder.encodeString(sourceAnnotation);
    encoder.encodeLong(destinationStreamId);
    encoder.encodeString(destinationAnnotation);
  }

  public void flush() throws IOException {
    // Flushes the encoder's underlying output stream, pushing out any records still buffered.
    encoder.outputStream().flush();
  }
}
