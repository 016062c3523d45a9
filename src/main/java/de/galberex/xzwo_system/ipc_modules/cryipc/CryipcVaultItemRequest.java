package de.galberex.xzwo_system.ipc_modules.cryipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.cry.vault.CryVaultItem;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Represents a "cryipcVaultItem" request.
 */
public final class CryipcVaultItemRequest {

  /**
   * Creates a new "cryipcVaultItem" request from the specified arguments.
   *
   * @param session IPC client session
   * @param ident IPC identifier specifying the item
   * @param timeout optional timeout of the request
   * @return the newly created request
   */
  public static CryipcVaultItemRequest newInstance(final IpcClientSession session, final PbIdentifier ident, final PbOptional<PbDuration> timeout) {
    return new CryipcVaultItemRequest(session, ident, timeout);
  }

  /**
   * Creates a new "cryipcVaultItem" request from the specified arguments.
   *
   * @param session IPC client session
   * @param ident IPC identifier specifying the item
   * @return the newly created request
   */
  public static CryipcVaultItemRequest newInstance(final IpcClientSession session, final PbIdentifier ident) {
    return newInstance(session, ident, PbOptional.empty());
  }

  /**
   * Returns a value indicating whether the specified function table supports the "cryipcVaultItem" function.
   *
   * @param table the function table to check for
   * @return true in case the specified function table supports the "cryipcVaultItem" function, otherwise false
   */
  public static boolean supported(final IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  /**
   * The IPC function representing a "cryipcVaultItem" request.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("cryipcVaultItem");

  private final PbIdentifier identifier;
  private final PbOptional<PbDuration> timeout;

  private final PbFutureResult<CryVaultItem, PbException> result;

  /**
   * The request is sent to the session as soon as it is constructed, so each instance issues
   * exactly one IPC call and never resends it.
   */
  private CryipcVaultItemRequest(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(identifier, "identifier");
    PbArguments.checkNotNull(timeout, "timeout");

    // These are kept only for the getters and for store(); they are not used again to send.
    this.identifier = identifier;
    this.timeout = timeout;

    final PbEncoder encoder = PbEncoder.newInstance();
    // The payload is just the identifier's buffer, encoded as a single buffer value with no other
    // fields.
    encoder.encodeBuffer(identifier.toBuffer());

    // The result wraps the future returned by send, turning the reply buffer into a vault item and
    // passing failures through.
    this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, CryVaultItem, PbException, PbException>() {
      @Override
      public CryVaultItem transform(final PbBuffer data) throws PbException {
        final PbDecoder decoder = PbDecoder.newInstance(data);
        final PbStore store;
        try {
          // A parsing failure is wrapped in PbException so callers of the result only ever see one
          // error type.
          store = decoder.decodeStore();
        } catch (final PbParsingException e) {
          throw PbException.newInstance(e);
        }
        // Restored with the serialization options, matching the options the set requests use when
        // they encode an item.
        return CryVaultItem.restore(store, PbRestoreOptions.SERIALIZATION_INSTANCE);
      }

      @Override
      public PbException transform(final PbException exception) {
        // Transport and remote errors are returned unchanged, with no wrapping or translation.
        return exception;
      }
    });
  }

  public PbIdentifier getIdentifier() {
    return identifier;
  }

  public PbOptional<PbDuration> getTimeout() {
    return timeout;
  }

  public PbFutureResult<CryVaultItem, PbException> getResult() {
    return result;
  }

  /**
   * Builds a store that describes the request, for toString. The result's own state is included
   * under "result".
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue("identifier", this.identifier);
    // The "timeout" key is written only when a timeout was given, so an absent key means the call
    // had no timeout.
    if (timeout.isPresent()) {
      // The duration is written through intValue(), so the stored value is an int rather than a
      // duration object.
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
