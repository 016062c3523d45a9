package de.galberex.xzwo_system.ipc_modules.cryipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Represents a "cryipcX509SystemTrustedCertificatesReload" request.
 */
public final class CryipcX509SystemTrustedCertificatesReloadRequest {

  /**
   * Creates a new "cryipcX509SystemTrustedCertificatesReload" request from the specified arguments.
   *
   * @param session IPC client session
   * @param timeout optional timeout of the request
   * @return the newly created request
   */
  public static CryipcX509SystemTrustedCertificatesReloadRequest newInstance(final IpcClientSession session, final PbOptional<PbDuration> timeout) {
    return new CryipcX509SystemTrustedCertificatesReloadRequest(session, timeout);
  }

  /**
   * Creates a new "cryipcX509SystemTrustedCertificatesReload" request from the specified arguments.
   *
   * @param session IPC client session
   * @return the newly created request
   */
  public static CryipcX509SystemTrustedCertificatesReloadRequest newInstance(final IpcClientSession session) {
    return newInstance(session, PbOptional.empty());
  }

  /**
   * Returns a value indicating whether the specified function table supports the "cryipcX509SystemTrustedCertificatesReload" function.
   *
   * @param table the function table to check for
   * @return true in case the specified function table supports the "cryipcX509SystemTrustedCertificatesReload" function, otherwise false
   */
  public static boolean supported(final IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  /**
   * The IPC function representing a "cryipcX509SystemTrustedCertificatesReload" request.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("cryipcX509SystemTrustedCertificatesReload");

  private final PbOptional<PbDuration> timeout;

  private final PbFutureResult<PbVoid, PbException> result;

  /**
   * Sending happens inside the constructor, so creating an instance is what triggers the reload.
   */
  private CryipcX509SystemTrustedCertificatesReloadRequest(final IpcClientSession session, final PbOptional<PbDuration> timeout) {
    PbArguments.checkNotNull(session, "session");

    this.timeout = timeout;

    // The reload function takes no arguments, so an empty buffer is sent as the payload.
    this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>() {
      @Override
      public PbVoid transform(final PbBuffer data) throws PbException {
        // A successful reply carries no data; the decoder is used only to confirm it is empty.
        final PbDecoder decoder = PbDecoder.newInstance(data);
        try {
          // Trailing bytes in the reply fail here and surface as a PbException, and are not
          // silently accepted.
          decoder.ensureEof();
        } catch (final PbParsingException e) {
          throw PbException.newInstance(e);
        }
        // On success the result completes with the shared void value.
        return PbVoid.getInstance();
      }

      @Override
      public PbException transform(final PbException exception) {
        // Errors from the session are passed to the result unchanged.
        return exception;
      }
    });
  }

  public PbOptional<PbDuration> getTimeout() {
    return timeout;
  }

  public PbFutureResult<PbVoid, PbException> getResult() {
    return result;
  }

  /**
   * The store holds the optional timeout and the result state, and is used for toString.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // "timeout" is left out entirely when no timeout was given.
    if (timeout.isPresent()) {
      storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
    }
    storeBuilder.setStore("result", this.result.store());
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }
}
