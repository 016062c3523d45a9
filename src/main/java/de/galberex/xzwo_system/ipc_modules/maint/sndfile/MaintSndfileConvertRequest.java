/*
 * Wraps one call of the "maintSndfileConvert" IPC function. The constructor validates its inputs,
 * encodes the convert options, sends them through the session immediately, and keeps a future that
 * decodes the reply into a MaintSndfileConvertResult or passes on the PbException from the send.
 * The options, timeout and future are fixed at construction. The getters expose them, and store
 * builds a snapshot of all three for toString.
 */
package de.galberex.xzwo_system.ipc_modules.maint.sndfile;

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
import de.galberex.xzwo.maint.sndfile.MaintSndfileConvertOptions;
import de.galberex.xzwo.maint.sndfile.MaintSndfileConvertResult;

public final class MaintSndfileConvertRequest {
  /**
   * Argument checks run before encoding, so a null never reaches session.send; since the send
   * happens here, creating an instance issues the call.
   */
  private MaintSndfileConvertRequest(final IpcClientSession session, final MaintSndfileConvertOptions requestData, final PbOptional<PbDuration> timeout) {

    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(timeout, "timeout");
    this.requestData = requestData;
    this.timeout = timeout;

    final PbEncoder encoder = PbEncoder.newInstance();
    encoder.encodeStore(requestData.store(false));
    // The explicit type arguments pin the future to a PbBuffer input, a MaintSndfileConvertResult
    // value and PbException failures, rather than leaving them to inference.
    this.result = PbTransformedFutureResult.<PbBuffer, MaintSndfileConvertResult, PbException, PbException>newInstance(session.send(MaintSndfileConvertRequest.FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, MaintSndfileConvertResult, PbException, PbException>() {
      @Override
      public MaintSndfileConvertResult transform(final PbBuffer data) throws PbException {

        final PbDecoder decoder = PbDecoder.newInstance(data);
        final PbStore resultStore;
        try {
          resultStore = decoder.decodeStore();
          // A reply with bytes after the first store fails here instead of being partly read.
          decoder.ensureEof();
        } catch (final PbParsingException e) {
          // Parsing errors are rewrapped so the future fails with a PbException, just as it does
          // for errors from the send.
          throw PbException.newInstance(e);
        }

        return MaintSndfileConvertResult.restore(resultStore);
      }

      @Override
      public PbException transform(final PbException exception) {

        return exception;
      }
    });
  }

  public static MaintSndfileConvertRequest newInstance(final IpcClientSession session, final MaintSndfileConvertOptions requestData, final PbOptional<PbDuration> timeout) {

    return new MaintSndfileConvertRequest(session, requestData, timeout);
  }

  public static MaintSndfileConvertRequest newInstance(final IpcClientSession session, final MaintSndfileConvertOptions requestData) {

    return MaintSndfileConvertRequest.newInstance(session, requestData, PbOptional.<PbDuration>empty());
  }

  public MaintSndfileConvertOptions getRequestData() {
    return this.requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return this.timeout;
  }

  public PbFutureResult<MaintSndfileConvertResult, PbException> getResult() {
    return this.result;
  }

  /**
   * Lets a caller test a function table for this function before calling newInstance, which sends
   * at once.
   */
  public static boolean supported(final IpcFunctionTable table) {

    PbArguments.checkNotNull(table, "table");
    return table.contains(MaintSndfileConvertRequest.FUNCTION);
  }

  public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The options are always stored with the false flag, both here and when they were sent.
    storeBuilder.setStore("requestData", this.requestData.store(false));
    // The timeout key appears only when a timeout was given, holding the duration's intValue.
    if (this.timeout.isPresent()) {
      storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
    }
    storeBuilder.setStore("result", this.result.store());

    return storeBuilder.build();
  }

  @Override
  public String toString() {

    return this.store(false, false).toString();
  }

  /**
   * This field is static, so it is initialized at class load, before any constructor passes it to
   * session.send.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("maintSndfileConvert");

  private final MaintSndfileConvertOptions requestData;

  private final PbOptional<PbDuration> timeout;

  private final PbFutureResult<MaintSndfileConvertResult, PbException> result;
}
