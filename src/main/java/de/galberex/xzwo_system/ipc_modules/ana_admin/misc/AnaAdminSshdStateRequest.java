/*
 * Asks the peer for the sshd state through one IPC call and hands back a future that yields the
 * decoded state data. The call goes out inside the constructor with an empty payload, and the
 * returned buffer future is wrapped by a transformation that parses it lazily on completion. The
 * static supported test lets callers avoid sending to a peer whose function table lacks this
 * function. The store and string forms only mirror the future's state.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminSshdStateResponseData;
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

public final class AnaAdminSshdStateRequest {
  
  /**
   * Each call sends one new request, so repeated calls mean repeated round trips.
   */
  public static AnaAdminSshdStateRequest newInstance(final IpcClientSession session) {
    return new AnaAdminSshdStateRequest(session);
  }

  /**
   * A null table is rejected by the argument check before the lookup.
   */
  public static boolean supported(final IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  public static final IpcFunction FUNCTION = IpcFunction.newInstance(
      "anaAdminSshdState");

  private final PbFutureResult<AnaAdminSshdStateResponseData, PbException> result;

  private AnaAdminSshdStateRequest(final IpcClientSession session) {
    PbArguments.checkNotNull(session, "session");
    // Decodes the raw response buffer into the response data; errors pass through unchanged.
    this.result = (PbFutureResult) PbTransformedFutureResult.newInstance(
        session.send(FUNCTION, PbBuffer.getEmptyInstance()),
        new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminSshdStateResponseData, PbException, PbException>() {
        @Override
        public AnaAdminSshdStateResponseData transform(
            final PbBuffer data) throws PbException {
          final PbDecoder decoder = PbDecoder.newInstance(data);
          final PbStore responseDataStore;
          // Decoding needs a single store that fills the whole buffer; extra bytes make ensureEof
          // fail, and any PbParsingException is wrapped so the future's error type stays
          // PbException.
          try {
            responseDataStore = decoder.decodeStore();
            decoder.ensureEof();
          } catch (final PbParsingException e) {
            throw PbException.newInstance(e);
          }
          return AnaAdminSshdStateResponseData.restore(responseDataStore);
        }

        @Override
        public PbException transform(
            final PbException exception) {
          return exception;
        }
      });
  }

  /**
   * Returns the same future on every call; it completes with data or with the PbException from the
   * session or decoder.
   */
  public PbFutureResult<AnaAdminSshdStateResponseData, PbException> getResult() {
    return result;
  }
 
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
