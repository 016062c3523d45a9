/*
 * Wraps one call of the "maintProxyIpc" IPC function, sending the options in the form chosen by a
 * configuration variant. The constructor validates the arguments, encodes the options with private
 * data included, sends them through the session at once, and keeps a future that turns the reply
 * into a MaintProxyIpcResult. Failures reach that future as the same PbException. The variant is
 * kept so that store can rebuild the options in the same form, and toString uses store with
 * private data excluded.
 */
package de.galberex.xzwo_system.ipc_modules.maint.proxy_ipc;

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
import de.galberex.xzwo.maint.proxy_ipc.MaintProxyIpcOptions;
import de.galberex.xzwo.maint.proxy_ipc.MaintProxyIpcResult;

public final class MaintProxyIpcRequest {
  /**
   * The variant is checked like the other arguments because it shapes both the sent encoding and
   * every later store call.
   */
  private MaintProxyIpcRequest(final IpcClientSession session, final MaintProxyIpcOptions requestData, final CsConfigurationVariant variant, final PbOptional<PbDuration> timeout) {

    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(requestData, "requestData");
    PbArguments.checkNotNull(variant, "variant");
    PbArguments.checkNotNull(timeout, "timeout");
    this.requestData = requestData;
    this.timeout = timeout;
    this.variant = variant;

    final PbEncoder encoder = PbEncoder.newInstance();
    // The flags are false for includeDefaults and true for includePrivateData, so the peer
    // receives private values that toString, which passes false for both, leaves out.
    encoder.encodeStore(requestData.store(false, true, variant));
    this.result = PbTransformedFutureResult.newInstance(session.send(MaintProxyIpcRequest.FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, MaintProxyIpcResult, PbException, PbException>() {
      @Override
      public MaintProxyIpcResult transform(final PbBuffer data) throws PbException {

        final PbDecoder decoder = PbDecoder.newInstance(data);
        final PbStore resultStore;
        try {
          resultStore = decoder.decodeStore();
          // A reply with data left after the first store fails here instead of being partly read.
          decoder.ensureEof();
        } catch (final PbParsingException e) {
          // Parsing errors are rewrapped so the future fails with a PbException, as it does for
          // errors from the send.
          throw PbException.newInstance(e);
        }

        return MaintProxyIpcResult.restore(resultStore);
      }

      @Override
      public PbException transform(final PbException exception) {

        return exception;
      }
    });
  }

  public static MaintProxyIpcRequest newInstance(final IpcClientSession session, final MaintProxyIpcOptions requestData, final CsConfigurationVariant variant, final PbOptional<PbDuration> timeout) {

    return new MaintProxyIpcRequest(session, requestData, variant, timeout);
  }

  public static MaintProxyIpcRequest newInstance(final IpcClientSession session, final MaintProxyIpcOptions requestData, final CsConfigurationVariant variant) {

    return MaintProxyIpcRequest.newInstance(session, requestData, variant, PbOptional.<PbDuration>empty());
  }

  public MaintProxyIpcOptions getRequestData() {
    return this.requestData;
  }

  public PbOptional<PbDuration> getTimeout() {
    return this.timeout;
  }

  public PbFutureResult<MaintProxyIpcResult, PbException> getResult() {
    return this.result;
  }

  /**
   * Lets a caller test a function table for this function before calling newInstance, which sends
   * right away.
   */
  public static boolean supported(final IpcFunctionTable table) {

    PbArguments.checkNotNull(table, "table");
    return table.contains(MaintProxyIpcRequest.FUNCTION);
  }

  /**
   * Passes both flags and the stored variant to the options' store, so a caller controls whether
   * private data appears in the snapshot.
   */
  public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setStore("requestData", this.requestData.store(includeDefaults, includePrivateData, this.variant));
    // The timeout key is written only when a timeout was given, as the duration's intValue.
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
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("maintProxyIpc");

  private final MaintProxyIpcOptions requestData;

  private final PbOptional<PbDuration> timeout;

  private final PbFutureResult<MaintProxyIpcResult, PbException> result;

  /**
   * This field is only read in store, where it lets the options be rebuilt in the same variant
   * that was used for sending.
   */
  private final CsConfigurationVariant variant;
}
