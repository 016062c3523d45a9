/*
 * Immutable record of one response: the request id, the payload store and whether it is an error,
 * plus a future result that each entry creates for itself.
 */
package de.galberex.ipcx_ws;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;

public final class IpcxWsResponseEntry
{
  public static IpcxWsResponseEntry newInstance(int id, PbStore payload, boolean error)
  {
    return new IpcxWsResponseEntry(id, payload, error);
  }

  private final int fixId;
  private final PbStore fixPayload;
  private final boolean fixError;

  /**
   * Each entry has its own future, returned by getResult; nothing in this class completes it.
   */
  private final SimpleFutureResult<PbVoid, PbException> fixResult = SimpleFutureResult.newInstance();

  private IpcxWsResponseEntry(int id, PbStore payload, boolean error)
  {
    PbArguments.checkNotNull(payload, "payload");

    this.fixId = id;
    this.fixPayload = payload;
    this.fixError = error;
  }

  public int getId()
  {
    return this.fixId;
  }

  public PbStore getPayload()
  {
    return this.fixPayload;
  }

  public boolean isError()
  {
    return this.fixError;
  }

  public SimpleFutureResult<PbVoid, PbException> getResult()
  {
    return this.fixResult;
  }
}
