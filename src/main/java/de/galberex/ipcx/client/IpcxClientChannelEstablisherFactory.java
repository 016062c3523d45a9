package de.galberex.ipcx.client;

import de.galberex.trace.TraceAnchorFactory;

/**
 * Factory interface for IPCX Client Channel Establishers.
 */
public interface IpcxClientChannelEstablisherFactory {

	/**
	 * Called with the provider whose interface class this factory was registered for.
	 */
	IpcxClientChannelEstablisher newInstance(
			IpcxClientChannelEstablisherOptionsProvider<?> channelOptionsProvider,
			TraceAnchorFactory anchorFactory);
}
