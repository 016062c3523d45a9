package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@link MonitorUcmaVersionChangedBroadcastReceptor} is an {@link RpcEventReceptor} members can use to handle
 * the broadcast {@link MonitorUcmaVersionChangedBroadcastData} sent on the channel with the name
 * {@code ANYNODEFE_MONITOR_UCMA_VERSION_CHANGED} to specify that Anynodemon UCMA version information has changed.
 */
public final class MonitorUcmaVersionChangedBroadcastReceptor implements RpcEventReceptor {

  private static final Logger LOGGER = Logger.getLogger(MonitorUcmaVersionChangedBroadcastReceptor.class.getName());

  /**
   * The receptor is registered for this event name, so it must match the channel the sender
   * broadcasts on, character for character.
   */
  private static final RpcEventName CHANNEL_NAME = RpcEventName
    .newInstance("ANYNODEFE_MONITOR_UCMA_VERSION_CHANGED");

  /**
   * Broadcasts carrying any other compatibility value are logged and dropped, so a sender that
   * changes the payload layout must also change this value on both sides.
   */
  private static final int COMPATIBILITY = 0;

  /**
   * Returns a new {@link MonitorUcmaVersionChangedBroadcastReceptor}.
   *
   * @param handler the handler for received broadcasts.
   * @return the created {@link MonitorUcmaVersionChangedBroadcastReceptor}.
   * @throws IllegalArgumentException if the given input parameter is {@code null}.
   */
  public static MonitorUcmaVersionChangedBroadcastReceptor newInstance(final Handler handler) {
    return new MonitorUcmaVersionChangedBroadcastReceptor(handler);
  }

  // The handler.
  private final Handler handler;

  /*
   * Creates a {@link MonitorUcmaVersionChangedBroadcastReceptor} instance.
   *
   * @param handler the handler for received broadcasts.
   */
  private MonitorUcmaVersionChangedBroadcastReceptor(final Handler handler) {
    // Check input
    PbArguments.checkNotNull(handler, "handler");

    this.handler = handler;
  }

  @Override
  public RpcEventName getEventName() {
    return CHANNEL_NAME;
  }

  @Override
  public void onEvent(final int compatibility, final PbStore payload) {
    // Check input
    PbArguments.checkNotNull(payload, "payload");

    // The check runs before the payload is restored, so an incompatible payload is never parsed
    // and the handler is never called for it.
    if (compatibility != COMPATIBILITY) {
      LOGGER.log(Level.WARNING, "Discarding incompatible broadcast (Compatibility: " + compatibility
        + "; Expected compatibility: " + COMPATIBILITY + ").");

      return;
    }

    // Use the handler to handle the received broadcast.
    this.handler.onBroadcast(MonitorUcmaVersionChangedBroadcastData.restore(payload));
  }

  /**
   * The handler for a received {@link MonitorUcmaVersionChangedBroadcastData}.
   */
  public interface Handler {

    /**
     * Handles a received {@link MonitorUcmaVersionChangedBroadcastData}.
     *
     * @param broadcastData the received {@link MonitorUcmaVersionChangedBroadcastData} to handle.
     */
    void onBroadcast(MonitorUcmaVersionChangedBroadcastData broadcastData);
  }
}
