/*
 * Receives RPC events on the channel "ANYNODEFE_ANYNODEAD_RUNTIME_INFO_UPDATED" and delivers only
 * those whose compatibility number equals 0. Any other number is logged as a warning and the event
 * is dropped. Accepted payloads are restored into AnynodeadRuntimeInfoChangedBroadcastData and
 * handed to the handler given at construction.
 */
package de.galberex.anfe.backend.anynodead.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AnynodeadRuntimeInfoChangedBroadcastReceptor implements RpcEventReceptor {

    private static final Logger LOGGER = Logger.getLogger(AnynodeadRuntimeInfoChangedBroadcastReceptor.class.getName());

    private static final RpcEventName CHANNEL_NAME = RpcEventName.newInstance("ANYNODEFE_ANYNODEAD_RUNTIME_INFO_UPDATED");

    /**
     * Exact match required. Both newer and older compatibility values are rejected.
     */
    private static final int COMPATIBILITY = 0;

    public static AnynodeadRuntimeInfoChangedBroadcastReceptor
        newInstance(final Handler handler) {
        return new AnynodeadRuntimeInfoChangedBroadcastReceptor(handler);
    }

    public interface Handler {

        void onBroadcast(final AnynodeadRuntimeInfoChangedBroadcastData data);
    }

    private final Handler handler;

    private AnynodeadRuntimeInfoChangedBroadcastReceptor(final Handler handler) {
        PbArguments.checkNotNull(handler, "handler");
        this.handler = handler;
    }

    @Override
    public RpcEventName getEventName() {
        return CHANNEL_NAME;
    }

    @Override
    public void onEvent(final int compatibility, final PbStore payload) {
        // The payload is checked before compatibility, so a null payload throws even when the
        // event would have been discarded.
        PbArguments.checkNotNull(payload, "payload");
        if (compatibility != COMPATIBILITY) {
            LOGGER.log(
                Level.WARNING,
                "Discarding incompatible broadcast (Compatibility: " + compatibility + "; Expected compatibility: "
                    + COMPATIBILITY + ").");
            return;
        }
        // Restoring the nested runtime info and calling the handler both happen synchronously.
        // Their exceptions propagate out of onEvent.
        this.handler.onBroadcast(AnynodeadRuntimeInfoChangedBroadcastData.restore(payload));
    }
}
