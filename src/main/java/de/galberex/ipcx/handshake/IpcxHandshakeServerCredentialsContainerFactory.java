package de.galberex.ipcx.handshake;

import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProvider;
import de.galberex.trace.TraceAnchorFactory;

/**
 * The factory for IPCX handshake server credentials container implementations. 
 */
public interface IpcxHandshakeServerCredentialsContainerFactory {

	/**
	 * Creates a new IPCX handshake server credentials container reference for the given IPCX client channel establisher options provider.
	 * @param channelOptionsProvider the options provider to get parameters from
	 * @param anchorFactory the parent trace anchor factory of the instance
	 * @return a new IPCX handshake server credentials container reference
	 */
	IpcxHandshakeServerCredentialsContainer newInstance(IpcxClientChannelEstablisherOptionsProvider<?> channelOptionsProvider, TraceAnchorFactory anchorFactory);
}
