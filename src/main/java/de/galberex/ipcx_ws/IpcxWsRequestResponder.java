/*
 * Lets a request handler answer one incoming WebSocket request at most once. The id given at
 * creation goes into the response or error packet. That packet is wrapped in an
 * IpcxWsChannelResponse and offered to the shared channel response queue. The caller gets that
 * response's result future, or an immediate failure when the queue refuses the offer. State is
 * guarded by the inherited monitor, and each public method first checks that the object has not
 * been released.
 */
package de.galberex.ipcx_ws;

import de.galberex.ipcx.IpcxReceiveStream;
import de.galberex.ipcx.IpcxRequestResponder;
import de.galberex.ipcx_ws.protocol.IpcxWsResponseErrorPacket;
import de.galberex.ipcx_ws.protocol.IpcxWsResponsePacket;
import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class IpcxWsRequestResponder
    extends BaseReferenceCountedObject
    implements IpcxRequestResponder
{
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, IpcxWsRequestResponder.class);

  public static IpcxWsRequestResponder newInstance(IpcxWsChannelResponseQueue responseQueue, int id, TraceAnchorFactory anchorFactory)
  {
    return new IpcxWsRequestResponder(responseQueue, id, anchorFactory);
  }

  /**
   * Trace stream for this responder, tagged with the request id and cleaned up in onRelease.
   */
  private final TraceStream isTrs = Trace.newStream(IpcxWsRequestResponder.class);

  private final IpcxWsChannelResponseQueue fixResponseQueue;
  private final int fixId;

  /**
   * The single response once it is set; non-null means any further set call throws
   * IllegalStateException.
   */
  private IpcxWsChannelResponse extResponse;

  private IpcxWsRequestResponder(IpcxWsChannelResponseQueue responseQueue, int id, TraceAnchorFactory anchorFactory)
  {
    super(SORT);

    PbArguments.checkNotNull(responseQueue, "responseQueue");
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");

    this.fixResponseQueue = responseQueue;
    this.fixId = id;

    // The anchor is completed on the trace stream before the id property is set on it.
    anchorFactory.createAndComplete(this.isTrs);
    this.isTrs.setProperty("id", this.fixId);
  }

  @Override
  public void completeAnchor(TraceAnchorFactory anchor)
  {
    PbArguments.checkNotNull(anchor, "anchor");
    synchronized (this.isMonitor)
    {
      checkReleased();

      anchor.createAndComplete(this.isTrs);
    }
  }

  public int getId()
  {
    synchronized (this.isMonitor)
    {
      checkReleased();

      return this.fixId;
    }
  }

  @Override
  public boolean hasResponse()
  {
    synchronized (this.isMonitor)
    {
      checkReleased();

      return this.extResponse != null;
    }
  }

  @Override
  public PbFutureResult<PbVoid, PbException> setResponse(PbStore params, PbStore payload)
  {
    String trsMethod = "setResponse";

    PbArguments.checkNotNull(payload, "payload");

    synchronized (this.isMonitor)
    {
      checkReleased();
      if (this.extResponse != null)
      {
        throw new IllegalStateException("Response already set.");
      }

      // On a successful offer the caller receives this channel response's own result future, not a
      // separate one.
      this.extResponse = IpcxWsChannelResponse.newInstance(IpcxWsResponsePacket.newInstance(this.fixId, payload));
      if (!this.fixResponseQueue.offer(this.extResponse))
      {
        return ConstFutureResult.newInstance(PbException.newInstance("Response queue is full."));
      }

      this.isTrs.append(getClass(), trsMethod, "Response payload set.");

      return this.extResponse.getResult();
    }
  }

  @Override
  public PbFutureResult<PbVoid, PbException> setResponse(PbStore params, IpcxReceiveStream stream)
  {
    PbArguments.checkNotNull(params, "params");
    PbArguments.checkNotNull(stream, "stream");

    synchronized (this.isMonitor)
    {
      checkReleased();
      if (this.extResponse != null)
      {
        throw new IllegalStateException("Response already set.");
      }

      // Stream responses always fail: the request is answered with that error, which the caller
      // also gets as the result.
      final PbException error = PbException.newInstance("Setting response stream is not yet supported for WebSockets.");
      setResponseError(error);
      return ConstFutureResult.newInstance(error);
    }
  }

  @Override
  public PbFutureResult<PbVoid, PbException> setResponseError(PbException error)
  {
    String trsMethod = "setResponseError";

    PbArguments.checkNotNull(error, "error");

    synchronized (this.isMonitor)
    {
      checkReleased();
      if (this.extResponse != null)
      {
        throw new IllegalStateException("Response already set.");
      }

      // The error is turned into a store with the serialization options and sent in an error
      // packet under the same request id.
      this.extResponse = IpcxWsChannelResponse.newInstance(IpcxWsResponseErrorPacket.newInstance(this.fixId, error.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
      if (!this.fixResponseQueue.offer(this.extResponse))
      {
        return ConstFutureResult.newInstance(PbException.newInstance("Response queue is full."));
      }

      this.isTrs.append(getClass(), trsMethod, "Response error payload set.");

      return this.extResponse.getResult();
    }
  }

  @Override
  protected void onRelease()
  {
    // Cleans up the trace stream owned by this responder when the object is released.
    References.cleanup(this.isTrs);
  }
}
