/*
 * Receives each event on a fixed channel name, checks that the payload is non-null, and drops
 * events whose compatibility is not 0. Accepted payloads are restored into the timezone data and
 * passed to the handler on the calling thread. A payload without an int "timezoneSeconds" entry
 * reaches the handler as an empty offset, not as 0.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens on the core-timezone-seconds-changed channel and passes the decoded offset payload to
 * the handler.
 */
public final class MonitorCoreTimezoneSecondsChangedBroadcastReceptor implements RpcEventReceptor
{
	private static final Logger LOGGER = Logger.getLogger(MonitorCoreTimezoneSecondsChangedBroadcastReceptor.class.getName());

	private static final RpcEventName CHANNEL_NAME = RpcEventName.newInstance("ANYNODEFE_MONITOR_CORE_TIMEZONE_SECONDS_CHANGED");

	/**
	 * Only events with compatibility level 0 are decoded; for example, a level of 1 is logged and
	 * ignored.
	 */
	private static final int COMPATIBILITY = 0;





	public static MonitorCoreTimezoneSecondsChangedBroadcastReceptor newInstance(Handler handler)
	{
		return new MonitorCoreTimezoneSecondsChangedBroadcastReceptor(handler);
	}

	private final Handler handler;

	private MonitorCoreTimezoneSecondsChangedBroadcastReceptor(Handler handler)
	{
		// Rejecting a null handler here lets onEvent call it unconditionally.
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
		// A mismatched compatibility level means the payload layout may differ, so the event is
		// logged and dropped.
		if (compatibility != COMPATIBILITY)
		{
			LOGGER.log(Level.WARNING, "Discarding incompatible broadcast (Compatibility: " + compatibility + "; Expected compatibility: " + COMPATIBILITY + ").");
			return;
		}
		// The restored offset may be empty, so handlers must check
		// getTimezoneSeconds().isPresent() before reading it.
		this.handler.onBroadcast(MonitorCoreTimezoneSecondsChangedBroadcastData.restore(payload));
	}





	public static abstract interface Handler
	{
		public abstract void onBroadcast( MonitorCoreTimezoneSecondsChangedBroadcastData broadcastData);
	}
}
