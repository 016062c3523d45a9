package de.galberex.ipcx_ws.client;

import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProvider;
import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProviderFactory;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.References;

/**
 * Builds the websocket channel options provider beneath an endpoint options provider whose
 * options are websocket endpoint establisher options (the class it is registered for).
 */
public final class IpcxWsClientChannelEstablisherOptionsProviderFactory implements IpcxClientChannelEstablisherOptionsProviderFactory {

	public static IpcxWsClientChannelEstablisherOptionsProviderFactory newInstance() {
		return new IpcxWsClientChannelEstablisherOptionsProviderFactory();
	}

	private IpcxWsClientChannelEstablisherOptionsProviderFactory() {
	}

	/**
	 * The endpoint options are narrowed to the websocket kind by a casting provider, and the
	 * channel provider reads the channel establisher options nested in them. The casting provider
	 * is held by the channel provider as its parent.
	 */
	@Override
	public IpcxClientChannelEstablisherOptionsProvider<?> newInstance(final IpcxClientEndpointEstablisherOptionsProvider parent) {
		PbArguments.checkNotNull(parent, "parent");

		// Throws ClassCastException when the parent's options are not websocket endpoint options;
		// the factory relies on being used only for that class.
		final IpcxWsClientEndpointEstablisherOptions options = (IpcxWsClientEndpointEstablisherOptions) parent.getValue();
		final IpcxWsClientEndpointEstablisherOptionsProvider.CastingInstance endpointProvider =
			IpcxWsClientEndpointEstablisherOptionsProvider.CastingInstance.newInstance(parent, options);
		// The finally drops only this method's reference, even when creating the child fails. The
		// child provider holds the casting provider as its parent on its own.
		try {
			return IpcxWsClientEndpointEstablisherOptionsProvider.ChannelEstablisherChildOptionsProvider.newInstance(
				endpointProvider, options.getChannelEstablisher());
		} finally {
			References.cleanup(endpointProvider);
		}
	}
}
