/*
 * Sends the argument-less miscOdbcInfo IPC call as soon as an instance is built and exposes the
 * reply as a future MiscOdbcInfoResult. The constructor hands an empty request buffer and the
 * optional timeout to the session. It wraps the session's buffer future in a transformation that
 * decodes exactly one store and restores the result from it. Exceptions pass through unchanged.
 * The store and toString methods describe the timeout and the future's own state.
 */
package de.galberex.xzwo_system.ipc_modules.misc.odbc_info;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.misc.odbc_info.MiscOdbcInfoResult;

public final class MiscOdbcInfoRequest {

  public static MiscOdbcInfoRequest newInstance(
      IpcClientSession ipcClientSession,
      PbOptional<PbDuration> timeout) {
    return new MiscOdbcInfoRequest(ipcClientSession, timeout);
  }

  public static MiscOdbcInfoRequest newInstance(
      IpcClientSession ipcClientSession) {
    return newInstance(ipcClientSession, PbOptional.empty());
  }

  /**
   * Tells callers whether the peer's function table lists FUNCTION, so they can check before
   * constructing a request that would send it.
   */
  public static boolean supported(IpcFunctionTable functionTable) {
    PbArguments.checkNotNull(functionTable, "table");
    return functionTable.contains(FUNCTION);
  }

  private MiscOdbcInfoRequest(
      IpcClientSession ipcClientSession,
      PbOptional<PbDuration> timeout) {

    PbArguments.checkNotNull(ipcClientSession, "session");
    PbArguments.checkNotNull(timeout, "timeout");

    this.timeout = timeout;

    // Nothing is encoded because the call takes no arguments; the sent buffer is the empty
    // encoder's output.
    PbEncoder requestEncoder = PbEncoder.newInstance();

    this.result =
        PbTransformedFutureResult.newInstance(
            ipcClientSession.send(FUNCTION, requestEncoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, MiscOdbcInfoResult, PbException, PbException>() {

              @Override
              public MiscOdbcInfoResult transform(PbBuffer resultBuffer)
                  throws PbException {

                PbDecoder resultDecoder = PbDecoder.newInstance(resultBuffer);

                PbStore resultStore;
                try {
                  resultStore = resultDecoder.decodeStore();
                  // Trailing bytes after the store make this throw, so a reply with extra data
                  // fails instead of being partly read.
                  resultDecoder.ensureEof();
                } catch (PbParsingException e) {
                  // Parse errors are wrapped so the future fails with PbException, the same type
                  // the session's own failures carry.
                  throw PbException.newInstance(e);
                }

                return MiscOdbcInfoResult.restore(resultStore);
              }

              @Override
              public PbException transform(PbException exception) {
                return exception;
              }
            });
  }

  public PbOptional<PbDuration> getTimeout() {
    return this.timeout;
  }

  public PbFutureResult<MiscOdbcInfoResult, PbException> getResult() {
    return this.result;
  }

  /**
   * With no request data, only the timeout and the future's state appear; an empty timeout writes
   * no "timeout" key at all.
   */
  public PbStore store(boolean includeDefaults, boolean includePrivateData) {

    PbStore.Builder builder = PbStore.Builder.newInstance();
    {
      PbOptional<PbDuration> field = this.timeout;
      if (field.isPresent()) {
        builder.setValueInt("timeout", field.get().intValue());
      }
    }

    {
      PbFutureResult<MiscOdbcInfoResult, PbException> field = this.result;
      builder.setStore("result", field.store());
    }
    return builder.build();
  }

  @Override
  public String toString() {
    return store(false, false).toString();
  }

  /**
   * Name under which the call is looked up in the function table and sent over the session.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("miscOdbcInfo");
  private final PbOptional<PbDuration> timeout;
  private final PbFutureResult<MiscOdbcInfoResult, PbException> result;
}
