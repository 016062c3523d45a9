/*
 * Wraps one call of the "maintLocateSiptp" IPC function. Constructing an instance encodes the
 * options, sends them through the session at once, and keeps a future that decodes the reply into
 * a MaintLocateSiptpResult. Successful replies go through the decoding transformation, while
 * failures reach the future as the same PbException. The request data, timeout and future are
 * fixed at construction, and store and toString build snapshots of them.
 */
package de.galberex.xzwo_system.ipc_modules.maint.locate_siptp;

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
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpOptions;
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpResult;

public final class MaintLocateSiptpRequest2 {
  /**
   * All arguments are checked before anything is encoded, so a null never reaches the session;
   * because the send happens here, building an instance is the call itself.
   */
  private MaintLocateSiptpRequest2(final IpcClientSession session, final MaintLocateSiptpOptions requestData, final PbOptional<PbDuration> timeout) {

    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(timeout, "timeout");
    this.requestData = requestData;
    this.timeout = timeout;

    final PbEncoder encoder = PbEncoder.newInstance();
    // The false flag is the includeDefaults value, so default option values are left out of the
    // sent store, the same as in toString.
    encoder.encodeStore(requestData.store(false));
    this.result = PbTransformedFutureResult.newInstance(session.send(MaintLocateSiptpRequest2.FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, MaintLocateSiptpResult, PbException, PbException>() {
      @Override
      public MaintLocateSiptpResult transform(final PbBuffer data) throws PbException {

        final PbDecoder decoder = PbDecoder.newInstance(data);
        final PbStore resultStore;
        try {
          resultStore = decoder.decodeStore();
          // A reply with bytes after its first store fails here instead of being partly read.
          decoder.ensureEof();
        } catch (final PbParsingException e) {
          // Parsing errors are rewrapped so the future fails with a PbException, as it does for
          // errors from the send.
          throw PbException.newInstance(e);
        }

        return MaintLocateSiptpResult.restore(resultStore);
      }

      @Override
      public PbException transform(final PbException exception) {

        return exception;
      }
    });
  }

  public static MaintLocateSiptpRequest2 newInstance(final IpcClientSession session, final MaintLocateSiptpOptions requestData, final PbOptional<PbDuration> timeout) {

    return new MaintLocateSiptpRequest2(session, requestData, timeout);
  }

  public static MaintLocateSiptpRequest2 newInstance(final IpcClientSession session, final MaintLocateSiptpOptions requestData) {

    return MaintLocateSiptpRequest2.newInstance(session, requestData, PbOptional.<PbDuration>empty());
  }

  public MaintLocateSiptpOptions getRequestData() {
    return this.requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return this.timeout;
  }

  public PbFutureResult<MaintLocateSiptpResult, PbException> getResult() {
    return this.result;
  }

  /**
   * Lets a caller test a function table for this function before calling newInstance, which sends
   * right away.
   */
  public static boolean supported(final IpcFunctionTable table) {

    PbArguments.checkNotNull(table, "table");
    return table.contains(MaintLocateSiptpRequest2.FUNCTION);
  }

  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setStore("requestData", this.requestData.store(includeDefaults));
    // The timeout key is written only when a timeout was given, as the duration's intValue.
    if (this.timeout.isPresent()) {
      storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
    }
    storeBuilder.setStore("result", this.result.store());

    return storeBuilder.build();
  }

  @Override
  public String toString() {

    // Uses includeDefaults false, so the text shows only the options that differ from their
    // defaults.
    return this.store(false).toString();
  }

  /**
   * This field is static, so it is set when the class loads, before any constructor passes it to
   * session.send, even though it is declared last.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("maintLocateSiptp");

  private final MaintLocateSiptpOptions requestData;

  private final PbOptional<PbDuration> timeout;

  private final PbFutureResult<MaintLocateSiptpResult, PbException> result;
}
