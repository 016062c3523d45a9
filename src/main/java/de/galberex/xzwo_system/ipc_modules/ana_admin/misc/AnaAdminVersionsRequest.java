/*
 * Fetches version data from the peer with a single IPC call whose payload is empty, and exposes
 * the outcome as a future of decoded response data. Sending happens during construction, and the
 * session's buffer future is transformed so decoding runs once the reply arrives while errors keep
 * their type. Use supported with the peer's function table to learn whether the call is offered.
 * store and toString describe only the future.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsResponseData;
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

public final class AnaAdminVersionsRequest {

  /**
   * Constructing the object immediately puts the request on the session.
   */
  public static AnaAdminVersionsRequest newInstance(final IpcClientSession session) {
    return new AnaAdminVersionsRequest(session);
  }

  /**
   * Membership test against the table; a null table fails the argument check.
   */
  public static boolean supported(final IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  public static final IpcFunction FUNCTION = IpcFunction.newInstance(
      "anaAdminVersions");

  private final PbFutureResult<AnaAdminVersionsResponseData, PbException> result;

  private AnaAdminVersionsRequest(final IpcClientSession session) {
    PbArguments.checkNotNull(session, "session");
    // Decodes the raw response buffer into the response data; errors pass through unchanged.
    this.result = (PbFutureResult) PbTransformedFutureResult.newInstance(
      session.send(FUNCTION, PbBuffer.getEmptyInstance()),
      new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminVersionsResponseData, PbException, PbException>() {
      @Override
      public AnaAdminVersionsResponseData transform(
          final PbBuffer data) throws PbException {
        final PbDecoder decoder = PbDecoder.newInstance(data);
        final PbStore responseDataStore;
        // A valid reply is one store followed by end of input; a malformed store or trailing bytes
        // raise PbParsingException, which is rewrapped so callers see only PbException.
        try {
          responseDataStore = decoder.decodeStore();
          decoder.ensureEof();
        } catch (final PbParsingException e) {
          throw PbException.newInstance(e);
        }
        return AnaAdminVersionsResponseData.restore(responseDataStore);
      }

      @Override
      public PbException transform(
          final PbException exception) {
        return exception;
      }
    });
  }

  public PbFutureResult<AnaAdminVersionsResponseData, PbException> getResult() {
    return result;
  }

  /**
   * The future's state is stored under the key "result"; toString prints this same structure.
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
