package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@link MonitorRuntimeInfoChangedBroadcastReceptor} is an {@link RpcEventReceptor} members can use to handle
 * the broadcast {@link MonitorRuntimeInfoChangedBroadcastData} sent on the channel with the name
 * {@code ANYNODEFE_MONITOR_RUNTIME_INFO_CHANGED} to specify that the monitor runtime information was changed.
 */
public final class MonitorRuntimeInfoChangedBroadcastReceptor implements RpcEventReceptor {

  private static final Logger LOGGER = Logger.getLogger(MonitorRuntimeInfoChangedBroadcastReceptor.class.getName());

  /**
   * The receptor is registered for this event name, so it must match the channel the sender
   * broadcasts on, character for character.
   */
  private static final RpcEventName CHANNEL_NAME = RpcEventName
    .newInstance("ANYNODEFE_MONITOR_RUNTIME_INFO_CHANGED");

  /**
   * Broadcasts carrying any other compatibility value are logged and dropped, so a sender that
   * changes the payload layout must also change this value on both sides.
   */
  private static final int COMPATIBILITY = 0;

  /**
   * Returns a new {@link MonitorRuntimeInfoChangedBroadcastReceptor}.
   *
   * @param handler the handler for received broadcasts.
   * @return the created {@link MonitorRuntimeInfoChangedBroadcastReceptor}.
   * @throws IllegalArgumentException if the given input parameter is {@code null}.
   */
  public static MonitorRuntimeInfoChangedBroadcastReceptor newInstance(final Handler handler) {
    // The null check on the handler happens in the private constructor, so a null handler fails
    // here rather than at the first broadcast.
    return new MonitorRuntimeInfoChangedBroadcastReceptor(handler);
  }

  // The handler.
  private final Handler handler;

  /*
   * Creates a {@link MonitorRuntimeInfoChangedBroadcastReceptor} instance.
   *
   * @param handler the handler for received broadcasts.
   */
  private MonitorRuntimeInfoChangedBroadcastReceptor(final Handler handler) {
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
    this.handler.onBroadcast(MonitorRuntimeInfoChangedBroadcastData.restore(payload));
  }

  /**
   * The handler for a received {@link MonitorRuntimeInfoChangedBroadcastData}.
   */
  public interface Handler {

    /**
     * Handles a received {@link MonitorRuntimeInfoChangedBroadcastData}.
     *
     * @param broadcastData the received {@link MonitorRuntimeInfoChangedBroadcastData} to handle.
     */
    void onBroadcast(MonitorRuntimeInfoChangedBroadcastData broadcastData);
  }
}
