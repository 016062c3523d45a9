/*
 * Receives each event on a fixed channel name and checks that the payload is non-null and the
 * compatibility level is 0. On a match it restores the payload and calls the handler on the same
 * thread; a mismatch is only logged. The restored object ignores the store's content, so the
 * handler learns only that the change happened.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens on the active-sessions-changed channel and calls the handler for each event at the
 * expected compatibility.
 */
public final class MonitorActiveSessionsChangedBroadcastReceptor implements RpcEventReceptor
{
	private static final Logger LOGGER = Logger.getLogger(MonitorActiveSessionsChangedBroadcastReceptor.class.getName());

	/**
	 * getEventName returns this name, and events are routed to this receptor by it.
	 */
	private static final RpcEventName CHANNEL_NAME = RpcEventName.newInstance("ANYNODEFE_MONITOR_ACTIVE_SESSIONS_CHANGED");

	/**
	 * Only events sent with level 0 reach the handler.
	 */
	private static final int COMPATIBILITY = 0;





	public static MonitorActiveSessionsChangedBroadcastReceptor newInstance(Handler handler)
	{
		return new MonitorActiveSessionsChangedBroadcastReceptor(handler);
	}

	private final Handler handler;

	private MonitorActiveSessionsChangedBroadcastReceptor(Handler handler)
	{
		// A null handler fails here, so onEvent can call it without a check.
		PbArguments.checkNotNull(handler, "handler");
		this.handler = handler;
	}

	@Override
	public RpcEventName getEventName()
	{
		return CHANNEL_NAME;
	}

	@Override
	public void onEvent( final int compatibility, final PbStore payload)
	{
		PbArguments.checkNotNull(payload, "payload");
		// An unexpected compatibility value is logged and discarded, and the handler is not
		// called.
		if (compatibility != COMPATIBILITY)
		{
			LOGGER.log(Level.WARNING, "Discarding incompatible broadcast (Compatibility: " + compatibility + "; Expected compatibility: " + COMPATIBILITY + ").");
			return;
		}
		// Anything the handler throws propagates to the caller of onEvent, since nothing here
		// catches it.
		this.handler.onBroadcast(MonitorActiveSessionsChangedBroadcastData.restore(payload));
	}








	public static abstract interface Handler
	{
		public abstract void onBroadcast( MonitorActiveSessionsChangedBroadcastData broadcastData);
	}
}
