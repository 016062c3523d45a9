/*
 * Sends one route probe call over an IPC session and turns the raw reply into a typed result. The
 * request goes out as soon as the constructor runs. The options are encoded as a single store and
 * sent under the function name held in FUNCTION, with the optional timeout. The returned future is
 * wrapped so that replies are decoded on completion. After that the instance keeps only the inputs
 * and the future, which store and toString render for logging or inspection.
 */
package de.galberex.xzwo_system.ipc_modules.restrt.probe;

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
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeOptions;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeResult;

public final class RestrtRouteSvProbeRequest {
  public static RestrtRouteSvProbeRequest newInstance(IpcClientSession session,
                                                      RestrtRouteSvProbeOptions requestData,
                                                      PbOptional<PbDuration> timeout) {
    return new RestrtRouteSvProbeRequest(session, requestData, timeout);
  }

  public static RestrtRouteSvProbeRequest newInstance(IpcClientSession session,
                                                      RestrtRouteSvProbeOptions requestData) {
    return newInstance(session, requestData, PbOptional.empty());
  }

  /**
   * Lets callers test a peer's function table before sending. A null table fails the argument
   * check instead of returning false.
   */
  public static boolean supported(IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");

    return table.contains(FUNCTION);
  }

  public static final IpcFunction FUNCTION = IpcFunction.newInstance("restrtRouteSvProbe");

  private RestrtRouteSvProbeRequest(IpcClientSession session,
                                    RestrtRouteSvProbeOptions requestData,
                                    PbOptional<PbDuration> timeout) {
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(timeout, "timeout");

    this.requestData = requestData;
    this.timeout = timeout;

    // Encode message
    PbEncoder rawMessage = PbEncoder.newInstance();

    // The options are written with shortDescription false and logOutput true. This is the same
    // store method that store() below calls with flags the caller chooses.
    rawMessage.encodeStore(requestData.store(false, true));

    // Send request
    result = PbTransformedFutureResult.newInstance(
        session.send(FUNCTION, rawMessage.toBuffer(), timeout),
        new PbTransformedFutureResult.Transformation<PbBuffer, RestrtRouteSvProbeResult, PbException, PbException>() {
          // Runs when the reply arrives. The buffer must hold exactly one store, so a malformed
          // store or trailing bytes fail in decodeStore or ensureEof and are rethrown as a
          // PbException.
          @Override
          public RestrtRouteSvProbeResult transform(PbBuffer data) throws PbException {
            // Decode reply
            PbDecoder rawReply = PbDecoder.newInstance(data);
            PbStore rawData;

            try {
              rawData = rawReply.decodeStore();
              rawReply.ensureEof();
            } catch (PbParsingException e) {
              throw PbException.newInstance(e);
            }

            // Return result
            return RestrtRouteSvProbeResult.restore(rawData);
          }

          // Failures reported by the session future pass through as the same exception object.
          @Override
          public PbException transform(PbException exception) {
            return exception;
          }
        });
  }

  public RestrtRouteSvProbeOptions getRequestData() {
    return requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return timeout;
  }

  public PbFutureResult<RestrtRouteSvProbeResult, PbException> getResult() {
    return result;
  }

  public PbStore store(boolean shortDescription,
                       boolean logOutput) {
    PbStore.Builder res = PbStore.Builder.newInstance();

    res.setStore("requestData", requestData.store(shortDescription, logOutput));

    // An empty timeout leaves the key out entirely rather than writing a placeholder.
    if (timeout.isPresent()) {
      res.setValueInt("timeout", timeout.get().intValue());
    }

    res.setStore("result", result.store());

    return res.build();
  }

  @Override
  public String toString() {
    // Uses false for both flags, unlike the encoding in the constructor, which passes logOutput
    // true.
    return store(false, false).toString();
  }

  private final RestrtRouteSvProbeOptions requestData;
  private final PbOptional<PbDuration> timeout;
  private final PbFutureResult<RestrtRouteSvProbeResult, PbException> result;
}
