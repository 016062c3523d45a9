package de.galberex.xzwo_system.ipc_modules.cryipc;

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
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.cry.vault.CryVaultItemTable;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Represents a "cryipcVaultSetConfig" request.
 */
public final class CryipcVaultSetConfigRequest implements PbToStoreConvertible {

  /**
   * Creates a new "cryipcVaultSetConfig" request from the specified arguments.
   *
   * @param session IPC client session
   * @param config vault configuration to set
   * @param timeout optional timeout of the request
   * @return the newly created request
   */
  public static CryipcVaultSetConfigRequest newInstance(final IpcClientSession session, final CryVaultItemTable config, final PbOptional<PbDuration> timeout) {
    return new CryipcVaultSetConfigRequest(session, config, timeout);
  }

  /**
   * Creates a new "cryipcVaultSetConfig" request from the specified arguments.
   *
   * @param session IPC client session
   * @param config vault configuration to set
   * @return the newly created request
   */
  public static CryipcVaultSetConfigRequest newInstance(final IpcClientSession session, final CryVaultItemTable config) {
    return newInstance(session, config, PbOptional.empty());
  }

  /**
   * Returns a value indicating whether the specified function table supports the "cryipcVaultSetConfig" function.
   *
   * @param table the function table to check for
   * @return true in case the specified function table supports the "cryipcVaultSetConfig" function, otherwise false
   */
  public static boolean supported(final IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  /**
   * The IPC function representing a "cryipcVaultSetConfig" request.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("cryipcVaultSetConfig");

  private final CryVaultItemTable config;
  private final PbOptional<PbDuration> timeout;

  private final PbFutureResult<PbVoid, PbException> result;

  /**
   * The three arguments are checked before anything is encoded, so a null argument fails before
   * any IPC call is made.
   */
  private CryipcVaultSetConfigRequest(final IpcClientSession session, final CryVaultItemTable config, final PbOptional<PbDuration> timeout) {
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(config, "config");
    PbArguments.checkNotNull(timeout, "timeout");

    this.config = config;
    this.timeout = timeout;

    // The config is encoded with the serialization options, which are not the to-string options
    // used by store(), so the wire form and the diagnostic form may differ.
    final PbEncoder encoder = PbEncoder.newInstance();
    // The payload is a single store value holding the whole config table.
    encoder.encodeStore(config.store(PbStoreOptions.SERIALIZATION_INSTANCE));

    // The request is sent immediately, and the result completes when the reply arrives.
    this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>() {
      @Override
      public PbVoid transform(final PbBuffer data) throws PbException {
        final PbDecoder decoder = PbDecoder.newInstance(data);
        try {
          // A successful reply must be empty, and any trailing data is turned into a PbException.
          decoder.ensureEof();
        } catch (final PbParsingException e) {
          throw PbException.newInstance(e);
        }
        return PbVoid.getInstance();
      }

      @Override
      public PbException transform(final PbException exception) {
        // Errors from the session are passed to the result unchanged.
        return exception;
      }
    });
  }

  public CryVaultItemTable getConfig() {
    return config;
  }

  public PbOptional<PbDuration> getTimeout() {
    return timeout;
  }

  public PbFutureResult<PbVoid, PbException> getResult() {
    return result;
  }

  @Override
  public PbStore store(final PbStoreOptions options) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore("config", this.config.store(options));
    // "timeout" is written only when present, and then as an int through intValue().
    if (timeout.isPresent()) {
      storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
    }
    storeBuilder.setStore("result", this.result.store());
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    // The to-string options are used here, so the printed config follows those options and not the
    // form that was sent.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }
}
