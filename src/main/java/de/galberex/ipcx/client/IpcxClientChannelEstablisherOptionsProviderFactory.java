/*
 * Creates a client channel establisher options provider as the child of an endpoint establisher
 * options provider.
 */
package de.galberex.ipcx.client;

/**
 * IpcxClientChannelEstablisherOptionsProviderFactory.
 */
public interface IpcxClientChannelEstablisherOptionsProviderFactory {

	IpcxClientChannelEstablisherOptionsProvider<?> newInstance(
			IpcxClientEndpointEstablisherOptionsProvider parent);

}
