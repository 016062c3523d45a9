/*
 * Builds an EvProbeRequest that starts one "evProbe" call on an IPC client session when it is
 * constructed. The result is exposed as a future of EvResult. The options are encoded as a single
 * store, and the buffer and optional timeout go to session.send. The returned future is wrapped so
 * a reply buffer is decoded into an EvResult, while failures keep their original PbException. The
 * remaining methods return the inputs and the future, or describe all of them as one store.
 */
package de.galberex.xzwo_system.ipc_modules.ev.probe;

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
import de.galberex.xzwo.ev.EvResult;
import de.galberex.xzwo.ev.probe.EvProbeOptions;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class EvProbeRequest {
  public static EvProbeRequest newInstance(IpcClientSession session, EvProbeOptions requestData, PbOptional<PbDuration> timeout) {
    return new EvProbeRequest(session, requestData, timeout);
  }

  public static EvProbeRequest newInstance(IpcClientSession session, EvProbeOptions requestData) {
    return newInstance(session, requestData, PbOptional.empty());
  }

  /**
   * Checks whether a peer's function table offers "evProbe"; a null table is rejected by the
   * argument check.
   */
  public static boolean supported(IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  @SuppressWarnings("HardCodedStringLiteral")
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("evProbe");

  private final EvProbeOptions requestData;
  private final PbOptional<PbDuration> timeout;
  private final PbFutureResult<EvResult, PbException> result;

  private EvProbeRequest(IpcClientSession session, EvProbeOptions requestData, final PbOptional<PbDuration> timeout) {
    super();
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(timeout, "timeout");
    this.requestData = requestData;
    this.timeout = timeout;
    final PbEncoder encoder = PbEncoder.newInstance();
    // The same false, true pair is passed here as in this class's store order, meaning no defaults
    // and with private data.
    encoder.encodeStore(requestData.store(false, true));
    // Sending inside the constructor means no instance exists without a call already issued.
    result = PbTransformedFutureResult.<PbBuffer, EvResult, PbException, PbException>newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, EvResult, PbException, PbException>() {
      @Override
      public EvResult transform(PbBuffer data) throws PbException {
        final PbDecoder decoder = PbDecoder.newInstance(data);
        final PbStore resultStore;
        try {
          resultStore = decoder.decodeStore();
          // Exactly one store is accepted; any trailing bytes fail ensureEof, and the parsing
          // exception becomes a PbException for the future.
          decoder.ensureEof();
        } catch (PbParsingException e) {
          throw PbException.newInstance(e);
        }
        return EvResult.restore(resultStore);
      }
      @Override
      public PbException transform(PbException exception) {
        return exception;
      }
    });
  }

  public EvProbeOptions getRequestData() {
    return requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return timeout;
  }

  public PbFutureResult<EvResult, PbException> getResult() {
    return result;
  }

  public PbStore store(boolean includeDefaults, boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore("requestData", requestData.store(includeDefaults, includePrivateData));
    // The "timeout" key appears only when a timeout was given, stored as its intValue.
    if (timeout.isPresent()) {
      storeBuilder.setValueInt("timeout", timeout.get().intValue());
    }
    storeBuilder.setStore("result", result.store());
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    // Both flags are false, so the printed options leave out defaults and private data.
    return store(false, false).toString();
  }
}
