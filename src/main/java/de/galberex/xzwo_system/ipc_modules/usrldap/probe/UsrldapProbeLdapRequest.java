/*
 * Performs one usrldapProbeLdap call. The constructor checks its arguments, encodes the options
 * into a buffer, sends it on the session with the optional timeout, and wraps the returned future
 * so that the reply buffer is decoded into a probe result. The getters and store expose the
 * request data, the timeout and that future for inspection.
 */
package de.galberex.xzwo_system.ipc_modules.usrldap.probe;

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
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapOptions;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapResult;

public final class UsrldapProbeLdapRequest {

  public static UsrldapProbeLdapRequest newInstance(IpcClientSession session, UsrldapProbeLdapOptions requestData) {
    return newInstance(session, requestData, PbOptional.empty());
  }

  public static UsrldapProbeLdapRequest newInstance(IpcClientSession session, UsrldapProbeLdapOptions requestData, PbOptional<PbDuration> timeout) {
    return new UsrldapProbeLdapRequest(session, requestData, timeout);
  }

  /**
   * Reports whether a peer's function table offers this call, so a caller can check before
   * building a request; a null table fails the argument check.
   */
  public static boolean supported(IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  /**
   * Function key that both send and supported use to name this call.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("usrldapProbeLdap");

  private final UsrldapProbeLdapOptions requestData;
  private final PbOptional<PbDuration> timeout;
  private final PbFutureResult<UsrldapProbeLdapResult, PbException> result;

  /**
   * The send happens here, so constructing a request already issues the call; there is no separate
   * start step.
   */
  private UsrldapProbeLdapRequest(IpcClientSession session, UsrldapProbeLdapOptions requestData, PbOptional<PbDuration> timeout) {
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(timeout, "timeout");

    this.requestData = requestData;
    this.timeout = timeout;

    PbEncoder encoder = PbEncoder.newInstance();
    // The encoded options leave out defaults but keep private data, unlike the text produced by
    // toString.
    encoder.encodeStore(requestData.store(false, true));

    // Decodes the raw response buffer into a result; errors are passed through unchanged.
    result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
      new PbTransformedFutureResult.Transformation<PbBuffer, UsrldapProbeLdapResult, PbException, PbException>() {
      @Override
      public UsrldapProbeLdapResult transform(PbBuffer data) throws PbException {

        PbStore resultStore;
        PbDecoder decoder = PbDecoder.newInstance(data);

        try {
          resultStore = decoder.decodeStore();
          // The reply must hold exactly one store; ensureEof rejects any bytes left after it.
          decoder.ensureEof();
        } catch (PbParsingException e) {
          // Parsing failures are wrapped in a PbException so that the future fails with the same
          // exception type as transport errors.
          throw PbException.newInstance(e);
        }

        return UsrldapProbeLdapResult.restore(resultStore);
      }

      @Override
      public PbException transform(PbException exception) {
        return exception;
      }
    });
  }

  public UsrldapProbeLdapOptions getRequestData() {
    return this.requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return this.timeout;
  }

  public PbFutureResult<UsrldapProbeLdapResult, PbException> getResult() {
    return this.result;
  }

  /**
   * Snapshot of the request holding the options, the timeout if one is set, and the future's own
   * store under "result".
   */
  public PbStore store(boolean includeDefaults, boolean includePrivateData) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setStore("requestData", this.requestData.store(includeDefaults, includePrivateData));

    if (this.timeout.isPresent()) {
      // The timeout is written as a plain int through intValue and left out entirely when absent.
      storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
    }

    storeBuilder.setStore("result", this.result.store());

    return storeBuilder.build();
  }

  @Override
  public String toString() {
    // Uses store(false, false), so defaults and private option data stay out of the text.
    return store(false, false).toString();
  }
}
