/*
 * Builds WebSocket credentials containers; the cast means it works only with providers of the
 * WebSocket options provider type, and any other provider fails with ClassCastException.
 */
package de.galberex.ipcx_ws.handshake;

import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProvider;
import de.galberex.ipcx.handshake.IpcxHandshakeServerCredentialsContainer;
import de.galberex.ipcx.handshake.IpcxHandshakeServerCredentialsContainerFactory;
import de.galberex.ipcx_ws.client.IpcxWsClientChannelEstablisherOptionsProvider;
import de.galberex.trace.TraceAnchorFactory;

public final class IpcxWsHandshakeServerCredentialsContainerFactory implements IpcxHandshakeServerCredentialsContainerFactory
{
	@Override
	public IpcxHandshakeServerCredentialsContainer newInstance (
		IpcxClientChannelEstablisherOptionsProvider<?> channelOptionsProvider, TraceAnchorFactory anchorFactory)
	{
		return (IpcxWsHandshakeServerCredentialsContainer.newInstance(
			(IpcxWsClientChannelEstablisherOptionsProvider)channelOptionsProvider, anchorFactory));
	}
}
