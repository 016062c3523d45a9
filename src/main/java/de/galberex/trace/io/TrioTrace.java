/*
 * Callback contract for trace stream events keyed by int stream id: creation, destruction,
 * properties, timestamped messages, links, and shutdown.
 */
package de.galberex.trace.io;

import de.galberex.pb.PbBuffer;

public interface TrioTrace {

  void streamCreate(int streamId);

  void streamDestroy(int streamId);

  void streamSetProperty(int streamId, String name, String value);

  void streamMessage(int streamId, long timestamp, PbBuffer payload, String text);

  void streamLink(int sourceStreamId, String sourceAnnotation, int destinationStreamId, String destinationAnnotation);

  void shutdown();
}
