/*
 * Sends one SMTP TLS probe call over an IPC session and decodes the reply into a TLS probe result.
 * The constructor does the sending. It encodes the TLS options in the ANYNODE variant as one store
 * and hands it to the session with FUNCTION and the optional timeout. It then wraps the returned
 * future with a transformation that decodes replies and forwards errors. The getters, store and
 * toString expose the kept inputs and the future.
 */
package de.galberex.xzwo_system.ipc_modules.smtp.probe;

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
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsOptions;
import de.galberex.xzwo.smtp.probe.SmtpClientProbeTlsResultOptions;

public final class SmtpClientProbeTlsRequest {
  public static SmtpClientProbeTlsRequest newInstance(IpcClientSession session,
                                                      SmtpClientProbeTlsOptions requestData,
                                                      PbOptional<PbDuration> timeout) {
    return new SmtpClientProbeTlsRequest(session, requestData, timeout);
  }

  /**
   * Convenience form with an empty timeout; this is the path SmtpClientIpcFunctions.probeTls
   * takes.
   */
  public static SmtpClientProbeTlsRequest newInstance(IpcClientSession session,
                                                      SmtpClientProbeTlsOptions requestData) {
    return newInstance(session, requestData, PbOptional.empty());
  }

  public static boolean supported(IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");

    return table.contains(FUNCTION);
  }

  /**
   * Distinct from the plain probe's name, so a peer may list one without the other, and supported
   * checks only this entry.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("smtpClientProbeTls");

  private SmtpClientProbeTlsRequest(IpcClientSession session,
                                    SmtpClientProbeTlsOptions requestData,
                                    PbOptional<PbDuration> timeout) {
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(timeout, "timeout");

    this.requestData = requestData;
    this.timeout = timeout;

    // Encode message
    PbEncoder rawMessage = PbEncoder.newInstance();

    // Encoded with shortDescription false, logOutput true and the ANYNODE variant, regardless of
    // the flags later passed to store().
    rawMessage.encodeStore(requestData.store(false, true, CsConfigurationVariant.ANYNODE));

    // Send request
    result = PbTransformedFutureResult.newInstance(
        session.send(FUNCTION, rawMessage.toBuffer(), timeout),
        new PbTransformedFutureResult.Transformation<PbBuffer, SmtpClientProbeTlsResultOptions, PbException, PbException>() {
          // Decoding accepts only exactly one store. A bad store or extra bytes after it raise
          // PbParsingException, which is rethrown wrapped in a PbException before restore builds
          // the result.
          @Override
          public SmtpClientProbeTlsResultOptions transform(PbBuffer data) throws PbException {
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
            return SmtpClientProbeTlsResultOptions.restore(rawData);
          }

          // The error side is an identity mapping, so the caller sees the session's PbException
          // itself.
          @Override
          public PbException transform(PbException exception) {
            return exception;
          }
        });
  }

  public SmtpClientProbeTlsOptions getRequestData() {
    return requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return timeout;
  }

  public PbFutureResult<SmtpClientProbeTlsResultOptions, PbException> getResult() {
    return result;
  }

  public PbStore store(boolean shortDescription,
                       boolean logOutput) {
    PbStore.Builder res = PbStore.Builder.newInstance();

    res.setStore("requestData", requestData.store(shortDescription, logOutput, CsConfigurationVariant.ANYNODE));

    if (timeout.isPresent()) {
      // Written through intValue; an absent timeout omits the key.
      res.setValueInt("timeout", timeout.get().intValue());
    }

    // Adds the future's own store under result, so the output describes the reply side as well as
    // the request.
    res.setStore("result", result.store());

    return res.build();
  }

  @Override
  public String toString() {
    return store(false, false).toString();
  }

  private final SmtpClientProbeTlsOptions requestData;
  private final PbOptional<PbDuration> timeout;
  private final PbFutureResult<SmtpClientProbeTlsResultOptions, PbException> result;
}
