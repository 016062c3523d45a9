package de.galberex.ipcx;

import de.galberex.pb.PbAlertable;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

/**
 * A receive stream of an IPCX system.
 *
 */
public interface IpcxReceiveStream
    extends PbRcObject
{

  void completeAnchor(TraceAnchorFactory anchorFactory);

  /**
   * Empty when the total size is not known in advance.
   */
  PbOptional<PbLongUnsigned> getTotalSize();

  boolean isReceiveReady();

  void addReceiveReadyAlertable(PbAlertable alertable);

  void removeReceiveReadyAlertable(PbAlertable alertable);

  int availableBytes();

  /**
   * May return an empty buffer when nothing is available yet.
   */
  PbBuffer receive();

  PbBuffer receive(int size);

  PbLongUnsigned getTotalReceived();

  PbOptional<PbException> getError();

  void addErrorSignalable(PbSignalable signalable);

  void removeErrorSignalable(PbSignalable signalable);

  /**
   * End and error are separate states; a stream can have an error without being at its end.
   */
  boolean isEnd();

  void addEndSignalable(PbSignalable signalable);

  void removeEndSignalable(PbSignalable signalable);
}
