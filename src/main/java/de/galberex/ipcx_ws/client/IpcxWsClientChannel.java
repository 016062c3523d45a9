/*
 * Wraps a websocket socket as an IPC-X client channel. The static factory builds the
 * implementation object around the socket and hands it to the public wrapper, which passes it on
 * to the shared websocket channel base. The client-specific expiration members never report a
 * timestamp and do not keep the signalables they are given.
 */
package de.galberex.ipcx_ws.client;

import de.galberex.http.ws.HttpWsSocket;
import de.galberex.ipcx.IpcxChannel;
import de.galberex.ipcx.client.IpcxClientChannel;
import de.galberex.ipcx_ws.IpcxWsChannel;
import de.galberex.ipcx_ws.IpcxWsModule;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbTimestamp;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/** Inter-process channel (IPC-X) over websocket (WS) client channel. */
public final class IpcxWsClientChannel extends IpcxWsChannel implements IpcxClientChannel {

  //
  // object implementation
  //

  /** The reference counting object sort. */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, IpcxWsClientChannel.class);

  /** Creates a new instance. */
  public static IpcxWsClientChannel newInstance(HttpWsSocket socket, TraceAnchorFactory trsParent) {

    // The finally block releases the reference held by the local variable, whether the wrapper is
    // returned or its constructor throws.
    Imp imp = new Imp(socket, trsParent);
    try {
      return new IpcxWsClientChannel(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private IpcxWsClientChannel(Imp imp) {

    super(SORT, imp);
  }

  //
  // implementation class
  //

  private static final class Imp extends IpcxWsChannel.Imp implements IpcxChannel {

    /** The reference counting object sort. */
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, IpcxWsClientChannel.Imp.class);

    private Imp(HttpWsSocket socket, TraceAnchorFactory trsParent) {

      super(SORT, IpcxWsClientChannel.class, socket, trsParent);
    }

    //
    // IpcxClientChannel
    //

    @Override public PbOptional<PbTimestamp> getExpirationTimestamp() {

      // Checks that the object is not yet released, then answers empty on every call, so callers
      // never see an expiration.
      synchronized (isMonitor) {
        checkReleased();

        return PbOptional.empty();
      }
    }

    @Override public void addExpirationTimestampUpdatedSignalable(Signalable signalable) {

      // Only the released check runs here; the signalable is not stored anywhere, and removal
      // below behaves the same way.
      synchronized (isMonitor) {
        checkReleased();
      }
    }

    @Override public void removeExpirationTimestampUpdatedSignalable(Signalable signalable) {

      synchronized (isMonitor) {
        checkReleased();
      }
    }
  }
}
