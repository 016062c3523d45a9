/*
 * Declares a reference-counted object that yields a client channel and notifies signalables when
 * that channel changes, plus a registry that picks the implementation. Implementations maps an
 * options-provider interface class to a factory. newInstance looks up the factory by the
 * provider's getInterfaceClass, so the matching registerFactory call must come first.
 */
package de.galberex.ipcx.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * IPCX Client Channel Establisher.
 */
public interface IpcxClientChannelEstablisher extends
		PbRcObject
{
	void completeAnchor(TraceAnchorFactory anchorFactory);

	PbRcExpected<? extends IpcxClientChannel> getChannel();

	void addChannelUpdatedSignalable(Signalable signalable);

	void removeChannelUpdatedSignalable(Signalable signalable);

	class Implementations {
		/**
		 * A concurrent map, so registration and lookup may run on different threads; registering
		 * an existing key replaces its factory.
		 */
		private static ConcurrentHashMap<Class<? extends IpcxClientChannelEstablisherOptionsProvider<?>>, //
				IpcxClientChannelEstablisherFactory> factories = new ConcurrentHashMap<>();

		public static void registerFactory(
				Class<? extends IpcxClientChannelEstablisherOptionsProvider<?>> optionsProviderInterfaceClass,
				IpcxClientChannelEstablisherFactory factory) {
			PbArguments.checkNotNull(optionsProviderInterfaceClass, "optionsProviderInterfaceClass"); //$NON-NLS-1$
			PbArguments.checkNotNull(factory, "factory"); //$NON-NLS-1$
			factories.put(optionsProviderInterfaceClass, factory);
		}

		public static void deregisterFactory(
				Class<? extends IpcxClientChannelEstablisherOptionsProvider<?>> optionsProviderInterfaceClass) {
			PbArguments.checkNotNull(optionsProviderInterfaceClass, "optionsProviderInterfaceClass"); //$NON-NLS-1$
			factories.remove(optionsProviderInterfaceClass);
		}

		public static IpcxClientChannelEstablisher newInstance(
				IpcxClientChannelEstablisherOptionsProvider<?> channelOptionsProvider, TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(channelOptionsProvider, "channelOptionsProvider"); //$NON-NLS-1$
			IpcxClientChannelEstablisherFactory factory = factories.get(channelOptionsProvider.getInterfaceClass());
			// Fails by assertion when no factory was registered for the provider's interface
			// class.
			PbAsserts.assertNotNull(factory, "factory"); //$NON-NLS-1$
			return factory.newInstance(channelOptionsProvider, anchorFactory);
		}
	}
}
