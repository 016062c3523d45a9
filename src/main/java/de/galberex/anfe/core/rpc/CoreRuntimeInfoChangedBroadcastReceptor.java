/*
 * Receives runtime-info-changed broadcasts on one fixed event name and hands each accepted
 * payload, restored as CoreRuntimeInfoChangedBroadcastData, to a Handler given at construction. A
 * broadcast whose compatibility number is not the expected one is logged as a warning and dropped.
 * The handler cannot be null.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class CoreRuntimeInfoChangedBroadcastReceptor implements RpcEventReceptor {

	private static final Logger LOGGER =
			Logger.getLogger(CoreRuntimeInfoChangedBroadcastReceptor.class.getName());

	private static final RpcEventName CHANNEL_NAME =
			RpcEventName.newInstance("ANYNODEFE_ANYNODE_RUNTIME_INFO_UPDATED");

	/**
	 * Only broadcasts carrying exactly this compatibility number reach the handler; one sent with
	 * compatibility 1, for example, is logged and ignored.
	 */
	private static final int COMPATIBILITY = 0;

	public static CoreRuntimeInfoChangedBroadcastReceptor newInstance(final Handler handler) {
		return new CoreRuntimeInfoChangedBroadcastReceptor(handler);
	}

	private final Handler handler;

	private CoreRuntimeInfoChangedBroadcastReceptor(final Handler handler) {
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

		if (compatibility != COMPATIBILITY) {
			LOGGER.log(
					Level.WARNING,
					"Discarding incompatible broadcast "
							+ "(Compatibility: "
							+ compatibility
							+ "; "
							+ "Expected compatibility: "
							+ COMPATIBILITY
							+ ").");
			return;
		}

		// Restoring happens only after the compatibility check, so a payload in an unexpected
		// layout is never parsed.
		handler.onBroadcast(CoreRuntimeInfoChangedBroadcastData.restore(payload));
	}

	public interface Handler {

		void onBroadcast(final CoreRuntimeInfoChangedBroadcastData data);
	}
}
