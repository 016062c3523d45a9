/*
 * Receives the RPC event for updated IN module info and passes it on as
 * CoreInModuleInfoChangedBroadcastData. onEvent drops events whose compatibility number is not the
 * expected one and logs a warning. Every other payload is restored and handed to the handler given
 * at creation.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class CoreInModuleInfoChangedBroadcastReceptor implements RpcEventReceptor {

  private static final Logger LOGGER;

  private static final RpcEventName CHANNEL_NAME;

  /**
   * The only compatibility number this receptor accepts.
   */
  private static final int COMPATIBILITY = 0;

  static {
    LOGGER = Logger.getLogger(CoreInModuleInfoChangedBroadcastReceptor.class.getName());
    CHANNEL_NAME = RpcEventName.newInstance("ANYNODEFE_ANYNODE_IN_MODULE_INFO_UPDATED");
  }

  public static CoreInModuleInfoChangedBroadcastReceptor newInstance(final Handler handler) {
    return new CoreInModuleInfoChangedBroadcastReceptor(handler);
  }

  public interface Handler {

    void onBroadcast(CoreInModuleInfoChangedBroadcastData broadcast);

  }

  private final Handler handler;

  private CoreInModuleInfoChangedBroadcastReceptor(final Handler handler) {
    PbArguments.checkNotNull(handler, "handler");
    this.handler = handler;
  }

  @Override
  public RpcEventName getEventName() {
    return CHANNEL_NAME;
  }

  @Override
  public void onEvent(final int compatibility, final PbStore payload) {
    PbArguments.checkNotNull(payload, "payload");
    // For example, an event with compatibility 1 logs "Discarding incompatible broadcast
    // (Compatibility: 1; Expected compatibility: 0)." and the handler is not called.
    if ((compatibility != COMPATIBILITY)) {
      LOGGER.log(Level.WARNING, new StringBuilder().append("Discarding incompatible broadcast (Compatibility: ").append(compatibility).append("; Expected compatibility: ").append(COMPATIBILITY).append(").").toString());
      return;
    }
    // The payload is restored synchronously on the calling thread and handed to the handler.
    this.handler.onBroadcast(CoreInModuleInfoChangedBroadcastData.restore(payload));
  }

}
