/*
 * Builds a DbProbeRequest that sends one "dbProbe" call over an IPC client session as soon as it
 * is constructed. The reply comes back as a future that yields a DbProbeResult. The constructor
 * encodes the options as a single store and passes the buffer and optional timeout to
 * session.send. It wraps the returned future so a reply buffer is decoded into a result, while
 * send errors pass through unchanged. The getters and store read back the inputs and the future.
 */
package de.galberex.xzwo_system.ipc_modules.db.probe;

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
import de.galberex.xzwo.db.probe.DbProbeOptions;
import de.galberex.xzwo.db.probe.DbProbeResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class DbProbeRequest {
  public static DbProbeRequest newInstance(IpcClientSession session, DbProbeOptions requestData, PbOptional<PbDuration> timeout) {
    return new DbProbeRequest(session, requestData, timeout);
  }

  public static DbProbeRequest newInstance(IpcClientSession session, DbProbeOptions requestData) {
    return newInstance(session, requestData, PbOptional.empty());
  }

  /**
   * Lets callers check a peer's function table for "dbProbe" before building a request; a null
   * table fails the argument check.
   */
  public static boolean supported(IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  @SuppressWarnings("HardCodedStringLiteral")
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("dbProbe");

  private final DbProbeOptions requestData;
  private final PbOptional<PbDuration> timeout;
  private final PbFutureResult<DbProbeResult, PbException> result;

  private DbProbeRequest(IpcClientSession session, DbProbeOptions requestData, final PbOptional<PbDuration> timeout) {
    super();
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(timeout, "timeout");
    this.requestData = requestData;
    this.timeout = timeout;
    final PbEncoder encoder = PbEncoder.newInstance();
    // The options go out as one encoded store; false, true follows the includeDefaults,
    // includePrivateData order that store in this class uses.
    encoder.encodeStore(requestData.store(false, true));
    // The send starts here inside the constructor, so each instance stands for a call already in
    // flight.
    result = PbTransformedFutureResult.<PbBuffer, DbProbeResult, PbException, PbException>newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, DbProbeResult, PbException, PbException>() {
      @Override
      public DbProbeResult transform(PbBuffer data) throws PbException {
        final PbDecoder decoder = PbDecoder.newInstance(data);
        final PbStore resultStore;
        try {
          resultStore = decoder.decodeStore();
          // The reply must hold exactly one store; trailing bytes make ensureEof fail, and any
          // parse error is rethrown as a PbException.
          decoder.ensureEof();
        } catch (PbParsingException e) {
          throw PbException.newInstance(e);
        }
        return DbProbeResult.restore(resultStore);
      }
      @Override
      public PbException transform(PbException exception) {
        return exception;
      }
    });
  }

  public DbProbeOptions getRequestData() {
    return requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return timeout;
  }

  public PbFutureResult<DbProbeResult, PbException> getResult() {
    return result;
  }

  public PbStore store(boolean includeDefaults, boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore("requestData", requestData.store(includeDefaults, includePrivateData));
    // The timeout is written only when present, as its intValue; an empty timeout leaves the key
    // out.
    if (timeout.isPresent()) {
      storeBuilder.setValueInt("timeout", timeout.get().intValue());
    }
    storeBuilder.setStore("result", result.store());
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    // Passes false for both flags, so the options are shown without defaults or private data,
    // unlike the encoding sent in the constructor.
    return store(false, false).toString();
  }
}
