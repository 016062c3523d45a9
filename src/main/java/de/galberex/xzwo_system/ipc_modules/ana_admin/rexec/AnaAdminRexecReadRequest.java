/*
 * Issues one read call on a rexec channel. The constructor encodes the channel identifier as the
 * only argument, sends it under the read function right away and keeps the raw reply future.
 * Decoding the reply into a read result is left to the caller.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.rexec;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnaAdminRexecReadRequest {

  public static AnaAdminRexecReadRequest newInstance(IpcClientSession session, String channelIdentifier) {
    return new AnaAdminRexecReadRequest(session, channelIdentifier);
  }

  /**
   * Reports whether the peer's function table lists the read function, so a caller can check
   * before creating requests.
   */
  public static boolean supported(IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminRexecServerRead");

  private final String channelIdentifier;
  private final PbFutureResult<PbBuffer, PbException> result;

  private AnaAdminRexecReadRequest(IpcClientSession session, String channelIdentifier) {
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(channelIdentifier, "channelIdentifier");

    this.channelIdentifier = channelIdentifier;

    PbEncoder encoder = PbEncoder.newInstance();
    encoder.encodeString(channelIdentifier);

    // The call goes out during construction; there is no separate send step.
    this.result = session.send(FUNCTION, encoder.toBuffer());
  }

  // Getters.

  public String getChannelIdentifier() {
    return channelIdentifier;
  }

  public PbFutureResult<PbBuffer, PbException> getResult() {
    return result;
  }

  /**
   * Holds the identifier and the future's state; toString prints it.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue("channelIdentifier", channelIdentifier);
    storeBuilder.setStore("result", result.store());

    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }
}
