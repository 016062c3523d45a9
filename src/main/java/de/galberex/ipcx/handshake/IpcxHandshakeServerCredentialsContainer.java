package de.galberex.ipcx.handshake;

import de.galberex.ipcx.client.IpcxClientChannelEstablisherOptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrCredentials;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A container for user credentials.
 * <p>
 * The {@link IpcxHandshakeServer IPCX handshake server} sets the credentials using
 * {@link #setValue(UsrCredentials, PbOriginator)}. Via {@link #getValue()} it is possible to get the currently set
 * credentials.
 * </p>
 * <p>
 * Implementations are created by factories, which are registered per interface class of the
 * {@link IpcxClientChannelEstablisherOptionsProvider options provider} using
 * {@link Implementations#registerFactory(Class, IpcxHandshakeServerCredentialsContainerFactory)}.
 * </p>
 */
public interface IpcxHandshakeServerCredentialsContainer extends PbRcObject {

	/**
	 * The class which provides static methods for creating implementations of
	 * {@link IpcxHandshakeServerCredentialsContainer} and for registering and deregistering factories for 
	 * the creation of these implementations.
	 */
	static class Implementations {
		/**
		 * Keys are the options provider interface classes; registering a class again replaces its
		 * earlier factory.
		 */
		private static ConcurrentHashMap<Class<? extends IpcxClientChannelEstablisherOptionsProvider<?>>, 
				IpcxHandshakeServerCredentialsContainerFactory> factories = new ConcurrentHashMap<>();
		
		/**
		 * Registers the given factory for the IPCX handshake server credentials container implementation which uses
		 * the given type of client channel establisher options provider.
		 * @param optionsProviderInterfaceClass the interface class of the options provider implementation
		 * @param factory the IPCX handshake server credentials container factory to register
		 */
		public static void registerFactory(Class<? extends IpcxClientChannelEstablisherOptionsProvider<?>> optionsProviderInterfaceClass,
				IpcxHandshakeServerCredentialsContainerFactory factory) {
			PbArguments.checkNotNull(optionsProviderInterfaceClass, "optionsProviderInterfaceClass");
			PbArguments.checkNotNull(factory, "factory");
			// Uses a concurrent map, so registering can happen from any thread while newInstance
			// reads the map.
			factories.put(optionsProviderInterfaceClass, factory);
		}
		
		/**
		 * Deregisters the factory for the IPCX handshake server credentials container implementation which uses
		 * the given type of client channel establisher options provider.
		 * @param optionsProviderInterfaceClass the interface class of the options provider implementation
		 */
		public static void deregisterFactory(Class<? extends IpcxClientChannelEstablisherOptionsProvider<?>> optionsProviderInterfaceClass) {
			PbArguments.checkNotNull(optionsProviderInterfaceClass, "optionsProviderInterfaceClass");
			// Removing a class that has no registered factory does nothing.
			factories.remove(optionsProviderInterfaceClass);
		}
		
		/**
		 * Creates a new IPCX handshake server credentials container reference for the given IPCX client options provider.
		 * A factory for the interface class of the options provider has to be registered.
		 * @param channelOptionsProvider the options provider to get parameters from
		 * @param anchorFactory the parent trace anchor factory of the instance
		 * @return a new IPCX handshake server credentials container reference
		 */
		public static IpcxHandshakeServerCredentialsContainer newInstance(IpcxClientChannelEstablisherOptionsProvider<?> channelOptionsProvider, 
				TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(channelOptionsProvider, "channelOptionsProvider");
			// The lookup uses the provider's reported interface class rather than its runtime
			// class, so one factory serves every implementation of that interface.
			IpcxHandshakeServerCredentialsContainerFactory factory = factories.get(channelOptionsProvider.getInterfaceClass());
			// A provider type without a registered factory fails this assertion; no default
			// container is used.
			PbAsserts.assertNotNull(factory, "factory");
			return factory.newInstance(channelOptionsProvider, anchorFactory);
		}
	}

	
	/**
	 * Completes the trace anchor of this container instance.
	 * @param anchorFactory a parent trace anchor factory for the trace anchor of this instance
	 */
	void completeAnchor(TraceAnchorFactory anchorFactory);
	
	/**
	 * Gets the currently set credentials.
	 * @return the set credentials or {@link PbOptional#empty()} if no credentials are currently set
	 */
	PbOptional<UsrCredentials> getValue();
	
	/**
	 * Sets the credentials to use.
	 * @param credentials the credentials to set or {@link PbOptional#empty()} to unset the current ones
	 * @param originator the originator of the request
	 * @return a future result reference to get informed about the operation's result
	 */
	PbFutureResult<PbVoid, PbException> setValue(PbOptional<UsrCredentials> credentials, PbOriginator originator);
	
	/**
	 * Sets the credentials to use.
	 * @param credentials the credentials to set
	 * @param originator the originator of the request
	 * @return a future result reference to get informed about the operation's result
	 */
	default PbFutureResult<PbVoid, PbException> setValue(UsrCredentials credentials, PbOriginator originator) {
		// Wraps the credentials as a present optional, so this overload can only set credentials
		// and never clear them.
		return setValue(PbOptional.of(credentials), originator);
	}
	
}
