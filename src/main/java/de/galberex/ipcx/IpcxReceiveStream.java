/*
 * Contract for a reference-counted incoming byte stream whose state is observed through three
 * kinds of notification: receive-ready alertables, error signalables and end signalables.
 * IpcxReceiveStreamBufferedReceiver in this package uses it by checking getError, draining bytes
 * with receive, registering for readiness again and checking isEnd.
 */
package de.galberex.ipcx;

import de.galberex.base.Alertable;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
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

  PbOptional<PbLongUnsigned> getTotalSize();

  boolean isReceiveReady();

  void addReceiveReadyAlertable(Alertable alertable);

  void removeReceiveReadyAlertable(Alertable alertable);

  int availableBytes();

  PbBuffer receive();

  PbBuffer receive(int size);

  PbLongUnsigned getTotalReceived();

  PbOptional<PbException> getError();

  void addErrorSignalable(Signalable signalable);

  void removeErrorSignalable(Signalable signalable);

  boolean isEnd();

  void addEndSignalable(Signalable signalable);

  void removeEndSignalable(Signalable signalable);
}
