/*
 * Receives RPC events on the channel "ANYNODEFE_ADMN_CAPABILITIES_UPDATED" and filters them by a
 * compatibility number. Events whose number differs from 0 are logged as a warning and dropped.
 * All others are restored into AnynodeadCapabilitiesChangedBroadcastData and passed to the handler
 * supplied at construction.
 */
package de.galberex.anfe.backend.anynodead.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AnynodeadCapabilitiesChangedBroadcastReceptor implements RpcEventReceptor {

    private static final Logger LOGGER = Logger.getLogger(AnynodeadCapabilitiesChangedBroadcastReceptor.class.getName());

    private static final RpcEventName CHANNEL_NAME = RpcEventName.newInstance("ANYNODEFE_ADMN_CAPABILITIES_UPDATED");

    /**
     * Only this exact value is accepted. Any other number, higher or lower, is discarded.
     */
    private static final int COMPATIBILITY = 0;

    public static AnynodeadCapabilitiesChangedBroadcastReceptor newInstance(final Handler handler) {
        return new AnynodeadCapabilitiesChangedBroadcastReceptor(handler);
    }

    public interface Handler {

        void onBroadcast(final AnynodeadCapabilitiesChangedBroadcastData data);
    }

    private final AnynodeadCapabilitiesChangedBroadcastReceptor.Handler handler;

    private AnynodeadCapabilitiesChangedBroadcastReceptor(final AnynodeadCapabilitiesChangedBroadcastReceptor.Handler handler) {
        PbArguments.checkNotNull(handler, "handler");
        this.handler = handler;
    }

    @Override
    public RpcEventName getEventName() {
        return CHANNEL_NAME;
    }

    @Override
    public void onEvent(final int compatibility, final PbStore payload) {
        // This check runs before the compatibility test, so a null payload throws even for an
        // event that would have been discarded.
        PbArguments.checkNotNull(payload, "payload");
        if (compatibility != COMPATIBILITY) {
            LOGGER.log(
                Level.WARNING,
                "Discarding incompatible broadcast (Compatibility: " + compatibility + "; Expected compatibility: "
                    + COMPATIBILITY + ").");
            return;
        }
        // Restoring and the handler call both run on the caller's thread. Any exception they raise
        // propagates out of onEvent.
        this.handler.onBroadcast(AnynodeadCapabilitiesChangedBroadcastData.restore(payload));
    }
}
