/*
 * Sends a request with no arguments for the sshd configuration over an IPC client session, and
 * exposes the reply as a future of decoded response data. The constructor sends at once with an
 * empty buffer as payload, so each instance stands for exactly one call. The session's future
 * buffer is wrapped so the reply is decoded only when it arrives. Callers can check supported
 * against the peer's function table before creating an instance.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminSshdConfigResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnaAdminSshdConfigRequest {

  /**
   * Creating an instance is what sends the request; there is no separate send step.
   */
  public static AnaAdminSshdConfigRequest newInstance(final IpcClientSession session) {
    return new AnaAdminSshdConfigRequest(session);
  }

  /**
   * Only tests whether FUNCTION is in the table; the argument check rejects a null table first.
   */
  public static boolean supported(final IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  public static final IpcFunction FUNCTION = IpcFunction.newInstance(
    "anaAdminSshdConfig");

  private final PbFutureResult<AnaAdminSshdConfigResponseData, PbException> result;

  private AnaAdminSshdConfigRequest(final IpcClientSession session) {
    PbArguments.checkNotNull(session, "session");
    // Decodes the raw response buffer into the response data; errors pass through unchanged.
    this.result = (PbFutureResult) PbTransformedFutureResult.newInstance(
      session.send(FUNCTION, PbBuffer.getEmptyInstance()),
      new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminSshdConfigResponseData, PbException, PbException>() {
      @Override
      public AnaAdminSshdConfigResponseData transform(
          final PbBuffer data) throws PbException {
        final PbDecoder decoder = PbDecoder.newInstance(data);
        final PbStore responseDataStore;
        // The reply must decode to exactly one store with nothing after it, because ensureEof
        // fails on trailing bytes; either parse failure reaches the future as a PbException.
        try {
          responseDataStore = decoder.decodeStore();
          decoder.ensureEof();
        } catch (final PbParsingException e) {
          throw PbException.newInstance(e);
        }
        return AnaAdminSshdConfigResponseData.restore(responseDataStore);
      }

      @Override
      public PbException transform(
          final PbException exception) {
        return exception;
      }
    });
  }

  public PbFutureResult<AnaAdminSshdConfigResponseData, PbException> getResult() {
    return result;
  }

  /**
   * Nests the future's own store under the key "result", so the output reflects whatever state the
   * future is in when called.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore("result", result.store());
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }
}
