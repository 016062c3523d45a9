/*
 * Wraps one call of the "maintSndfileProbe" IPC function. Constructing an instance encodes the
 * probe options with their no-argument store, sends them through the session at once, and keeps a
 * future that decodes the reply into a MaintSndfileProbeResult. Failures from the send reach that
 * future unchanged. The options, timeout and future are fixed at construction, and store and
 * toString build a snapshot of them.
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
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeOptions;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeResult;

public final class MaintSndfileProbeRequest {
  /**
   * All three arguments are checked before encoding, so a null never reaches session.send;
   * creating an instance issues the call.
   */
  private MaintSndfileProbeRequest(final IpcClientSession session, final MaintSndfileProbeOptions requestData, final PbOptional<PbDuration> timeout) {

    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(timeout, "timeout");
    this.requestData = requestData;
    this.timeout = timeout;

    final PbEncoder encoder = PbEncoder.newInstance();
    // These options offer a store with no flags, so the same form is used both for sending and in
    // the snapshot.
    encoder.encodeStore(requestData.store());
    this.result = PbTransformedFutureResult.newInstance(session.send(MaintSndfileProbeRequest.FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, MaintSndfileProbeResult, PbException, PbException>() {
      @Override
      public MaintSndfileProbeResult transform(final PbBuffer data) throws PbException {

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

        return MaintSndfileProbeResult.restore(resultStore);
      }

      @Override
      public PbException transform(final PbException exception) {

        return exception;
      }
    });
  }

  public static MaintSndfileProbeRequest newInstance(final IpcClientSession session, final MaintSndfileProbeOptions requestData, final PbOptional<PbDuration> timeout) {

    return new MaintSndfileProbeRequest(session, requestData, timeout);
  }

  public static MaintSndfileProbeRequest newInstance(final IpcClientSession session, final MaintSndfileProbeOptions requestData) {

    return MaintSndfileProbeRequest.newInstance(session, requestData, PbOptional.<PbDuration>empty());
  }

  public MaintSndfileProbeOptions getRequestData() {
    return this.requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return this.timeout;
  }

  public PbFutureResult<MaintSndfileProbeResult, PbException> getResult() {
    return this.result;
  }

  /**
   * Lets a caller test a function table for this function before calling newInstance, which sends
   * right away.
   */
  public static boolean supported(final IpcFunctionTable table) {

    PbArguments.checkNotNull(table, "table");
    return table.contains(MaintSndfileProbeRequest.FUNCTION);
  }

  public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setStore("requestData", this.requestData.store());
    // The timeout key appears only when a timeout was given, as the duration's intValue.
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
   * This field is static, so it is set when the class loads, before any constructor uses it.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("maintSndfileProbe");

  private final MaintSndfileProbeOptions requestData;

  private final PbOptional<PbDuration> timeout;

  private final PbFutureResult<MaintSndfileProbeResult, PbException> result;
}
