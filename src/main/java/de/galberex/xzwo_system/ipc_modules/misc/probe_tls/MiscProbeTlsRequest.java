/*
 * Sends the miscProbeTls IPC call with caller-supplied options as soon as an instance is built,
 * and exposes the reply as a future MiscProbeTlsResult. The constructor validates its arguments
 * and encodes the options' store, including private data but omitting defaults. It sends the
 * buffer with the optional timeout and wraps the session's buffer future in a transformation. That
 * transformation requires exactly one store in the reply and maps exceptions through unchanged.
 * The store and toString methods describe the options, timeout and the future's state.
 */
package de.galberex.xzwo_system.ipc_modules.misc.probe_tls;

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
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsOptions;
import de.galberex.xzwo.misc.probe_tls.MiscProbeTlsResult;

public final class MiscProbeTlsRequest {

  public static MiscProbeTlsRequest newInstance(
      IpcClientSession ipcClientSession,
      MiscProbeTlsOptions requestData,
      PbOptional<PbDuration> timeout) {
    return new MiscProbeTlsRequest(ipcClientSession, requestData, timeout);
  }

  public static MiscProbeTlsRequest newInstance(
      IpcClientSession ipcClientSession,
      MiscProbeTlsOptions requestData) {
    return newInstance(ipcClientSession, requestData, PbOptional.empty());
  }

  /**
   * Lets callers check that the peer's function table lists FUNCTION before constructing a
   * request, since construction sends immediately.
   */
  public static boolean supported(IpcFunctionTable functionTable) {
    PbArguments.checkNotNull(functionTable, "table");
    return functionTable.contains(FUNCTION);
  }

  private MiscProbeTlsRequest(
      IpcClientSession ipcClientSession,
      MiscProbeTlsOptions requestData,
      PbOptional<PbDuration> timeout) {

    PbArguments.checkNotNull(ipcClientSession, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(timeout, "timeout");

    // The options are kept as given for getRequestData and store; sending does not change them.
    this.requestData = requestData;
    this.timeout = timeout;

    PbEncoder requestEncoder = PbEncoder.newInstance();
    // The wire form uses includeDefaults false and includePrivateData true, so private option data
    // is sent to the peer, while toString later prints with both flags false.
    requestEncoder.encodeStore(requestData.store(false, true));

    this.result =
        PbTransformedFutureResult.newInstance(
            ipcClientSession.send(FUNCTION, requestEncoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, MiscProbeTlsResult, PbException, PbException>() {

              @Override
              public MiscProbeTlsResult transform(PbBuffer resultBuffer)
                  throws PbException {

                PbDecoder resultDecoder = PbDecoder.newInstance(resultBuffer);

                PbStore resultStore;
                try {
                  resultStore = resultDecoder.decodeStore();
                  // Rejects trailing bytes after the store, so a malformed reply fails the future
                  // instead of being partly read.
                  resultDecoder.ensureEof();
                } catch (PbParsingException e) {
                  // Parse errors are wrapped so every failure of this future is a PbException.
                  throw PbException.newInstance(e);
                }

                MiscProbeTlsResult result;

                // A store that cannot be restored yields the default result.
                try {
                  // A reply that parses but cannot be restored still completes the future
                  // successfully, so callers cannot tell it apart from a genuine default result.
                  result = MiscProbeTlsResult.restore(resultStore);
                } catch (PbRestorationException e) {
                  result = MiscProbeTlsResult.getDefaultInstance();
                }

                return result;
              }

              @Override
              public PbException transform(PbException exception) {
                return exception;
              }
            });
  }

  public MiscProbeTlsOptions getRequestData() {
    return this.requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return this.timeout;
  }

  public PbFutureResult<MiscProbeTlsResult, PbException> getResult() {
    return this.result;
  }

  /**
   * The flags are forwarded only to the nested options store; the timeout is written only when
   * present, as its int value, and the result comes from the future's own store.
   */
  public PbStore store(boolean includeDefaults, boolean includePrivateData) {

    PbStore.Builder builder = PbStore.Builder.newInstance();
    {
      MiscProbeTlsOptions field = this.requestData;
      builder.setStore("requestData", field.store(includeDefaults, includePrivateData));
    }

    {
      PbOptional<PbDuration> field = this.timeout;
      if (field.isPresent()) {
        builder.setValueInt("timeout", field.get().intValue());
      }
    }

    {
      PbFutureResult<MiscProbeTlsResult, PbException> field = this.result;
      builder.setStore("result", field.store());
    }
    return builder.build();
  }

  @Override
  public String toString() {
    // Both flags are false here, so printed text leaves out the private option data that the wire
    // form includes.
    return store(false, false).toString();
  }

  /**
   * Name under which the call is looked up in the function table and sent over the session.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("miscProbeTls");
  private final MiscProbeTlsOptions requestData;
  private final PbOptional<PbDuration> timeout;
  private final PbFutureResult<MiscProbeTlsResult, PbException> result;
}
