/*
 * Reference-counted response that holds a fixed payload store. Reading the payload checks under
 * the monitor that the object has not been released. Both stream accessors throw
 * UnsupportedOperationException, so only payload responses are served.
 */
package de.galberex.ipcx_ws;

import de.galberex.ipcx.IpcxReceiveStream;
import de.galberex.ipcx.IpcxResponse;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class IpcxWsResponse
    extends BaseReferenceCountedObject
    implements IpcxResponse
{
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, IpcxWsResponse.class);

  /**
   * Required non-null and never replaced after construction.
   */
  private final PbStore fixPayload;

  private IpcxWsResponse(PbStore payload)
  {
    super(SORT);

    PbArguments.checkNotNull(payload, "payload");
    this.fixPayload = payload;
  }

  @Override
  public PbStore getPayload()
  {
    synchronized (this.isMonitor)
    {
      checkReleased();

      return this.fixPayload;
    }
  }

  @Override
  public IpcxReceiveStream stream()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public IpcxReceiveStream getStream()
  {
    throw new UnsupportedOperationException();
  }
}
