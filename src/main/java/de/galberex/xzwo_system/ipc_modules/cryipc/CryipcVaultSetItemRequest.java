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
import de.galberex.cry.vault.CryVaultItem;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Represents a "cryipcVaultSetItem" request.
 */
public final class CryipcVaultSetItemRequest implements PbToStoreConvertible {

  /**
   * Creates a new "cryipcVaultSetItem" request from the specified arguments.
   *
   * @param session IPC client session
   * @param item vault item to set
   * @param timeout optional timeout of the request
   * @return the newly created request
   */
  public static CryipcVaultSetItemRequest newInstance(final IpcClientSession session, final CryVaultItem item, final PbOptional<PbDuration> timeout) {
    return new CryipcVaultSetItemRequest(session, item, timeout);
  }

  /**
   * Creates a new "cryipcVaultSetItem" request from the specified arguments.
   *
   * @param session IPC client session
   * @param item vault item to set
   * @return the newly created request
   */
  public static CryipcVaultSetItemRequest newInstance(final IpcClientSession session, final CryVaultItem item) {
    return newInstance(session, item, PbOptional.empty());
  }

  /**
   * Returns a value indicating whether the specified function table supports the "cryipcVaultSetItem" function.
   *
   * @param table the function table to check for
   * @return true in case the specified function table supports the "cryipcVaultSetItem" function, otherwise false
   */
  public static boolean supported(final IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  /**
   * The IPC function representing a "cryipcVaultSetItem" request.
   */
  public static final IpcFunction FUNCTION = IpcFunction.newInstance("cryipcVaultSetItem");

  private final CryVaultItem item;
  private final PbOptional<PbDuration> timeout;

  private final PbFutureResult<PbVoid, PbException> result;

  /**
   * The three arguments are checked before anything is encoded, so a null argument fails before
   * any IPC call is made.
   */
  private CryipcVaultSetItemRequest(final IpcClientSession session, final CryVaultItem item, final PbOptional<PbDuration> timeout) {
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(item, "item");
    PbArguments.checkNotNull(timeout, "timeout");

    this.item = item;
    this.timeout = timeout;

    // The item is encoded with the serialization options, the same options the item request uses
    // to restore an item from a reply.
    final PbEncoder encoder = PbEncoder.newInstance();
    // The payload is a single store value holding the item.
    encoder.encodeStore(item.store(PbStoreOptions.SERIALIZATION_INSTANCE));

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

  public CryVaultItem getItem() {
    return item;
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
    storeBuilder.setStore("item", this.item.store(options));
    // "timeout" is written only when present, and then as an int through intValue().
    if (timeout.isPresent()) {
      storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
    }
    storeBuilder.setStore("result", this.result.store());
    return storeBuilder.build();
  }

  @Override
  public String toString() {
    // The to-string options are used here, so the printed item follows those options and not the
    // form that was sent.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }
}
