/*
 * Receives the broadcast event named by CHANNEL_NAME, checks its compatibility number, decodes the
 * payload and passes the result to the Handler given at construction.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcEventReceptor;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class MonitorActiveSessionCountsAddedBroadcastReceptor implements RpcEventReceptor
{
	private static final Logger LOGGER = Logger.getLogger(MonitorActiveSessionCountsAddedBroadcastReceptor.class.getName());

	private static final RpcEventName CHANNEL_NAME = RpcEventName.newInstance("ANYNODEFE_MONITOR_ACTIVE_SESSION_COUNTS_ADDED");

	/**
	 * Only payloads sent with exactly this compatibility value are decoded; any other value is
	 * logged as a warning and dropped without calling the handler.
	 */
	private static final int COMPATIBILITY = 0;





	public static MonitorActiveSessionCountsAddedBroadcastReceptor newInstance(Handler handler)
	{
		return new MonitorActiveSessionCountsAddedBroadcastReceptor(handler);
	}

	private final Handler handler;

	private MonitorActiveSessionCountsAddedBroadcastReceptor(Handler handler)
	{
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
		// The null check comes before the compatibility test, so a null payload throws even when
		// the compatibility would have caused a discard.
		PbArguments.checkNotNull(payload, "payload");
		if (compatibility != COMPATIBILITY)
		{
			LOGGER.log(Level.WARNING, "Discarding incompatible broadcast (Compatibility: " + compatibility + "; Expected compatibility: " + COMPATIBILITY + ").");
			return;
		}
		// Fields missing from the payload fall back to the builder defaults instead of failing the
		// event.
		this.handler.onBroadcast(MonitorActiveSessionCountsAddedBroadcastData.restore(payload));
	}











	public static abstract interface Handler
	{
		public abstract void onBroadcast( MonitorActiveSessionCountsAddedBroadcastData broadcastData);
	}
}
