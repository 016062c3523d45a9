/*
 * Supplies the default root options provider for client endpoint establishment, whose channel
 * options name the host localhost and leave every other setting at the builders' defaults. The
 * static factory instance follows the same lifecycle as its sibling factories. _startup installs
 * it, getInstance and setInstance fail until then, and _shutdown clears it.
 */
package de.galberex.ipcx_ws.std;

import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherRootOptionsProvider;
import de.galberex.ipcx_ws.client.IpcxWsClientChannelEstablisherOptions;
import de.galberex.ipcx_ws.client.IpcxWsClientEndpointEstablisherOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.trace.NoOpTraceAnchorFactory;

/**
 * Default {@link IpcxClientEndpointEstablisherRootOptionsProvider} factory
 */
public class IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory
implements PbDefaultFactory<IpcxClientEndpointEstablisherRootOptionsProvider> {
	// -------------------------------------------------------------------------
	//  Monitor
	// -------------------------------------------------------------------------
	
	/**
	 * Monitor
	 */
	private static Object monitor = new Object();
	
	// -------------------------------------------------------------------------
	//  Instance
	// -------------------------------------------------------------------------
	
	/**
	 * Default factory instance
	 */
	private static IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory instance;
	
	/**
	 * Creates the default factory instance
	 */
	public static void _startup() {
		synchronized (monitor) {
			// Overwrites any existing instance, including one installed through setInstance.
			instance = new IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory();
		}
	}
	
	/**
	 * Releases the default factory instance
	 */
	public static void _shutdown() {
		synchronized (monitor) {
			instance = null;
		}
	}

	/**
	 * Retrieves the factory instance
	 * @return 	Factory instance
	 */
	public static IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory getInstance() {
		synchronized (monitor) {
			// Fails before _startup or after _shutdown; the provider class's static initializer
			// calls this, so _startup must come first.
			PbAsserts.assertNotNull(instance, "instance");
			
			return instance;
		}
	}
	
	/**
	 * Sets the factory instance
	 * @param	factoryInstance
	 * 				Factory instance
	 * @return	Replaced instance
	 * @throws	IllegalArgumentException
	 * 				If <code>factoryInstance</code> is <code>null</code>
	 */
	public static IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory setInstance(IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory factoryInstance) {
		// Validated outside the lock, so a null argument leaves the installed factory untouched.
		PbArguments.checkNotNull(factoryInstance, "factoryInstance");
		
		synchronized (monitor) {
			// Replacement requires a factory installed by _startup; it cannot be the first
			// installation.
			PbAsserts.assertNotNull(instance, "instance");
			
			IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory result = instance;
			
			instance = factoryInstance;
			
			// The previous factory is returned, so a caller can restore it later with another
			// setInstance.
			return result;
		}
	}
	
	// -------------------------------------------------------------------------
	//  Method(s)
	// -------------------------------------------------------------------------
	
	/**
	 * @see de.galberex.pb.PbDefaultFactory
	 */
	@Override
	public IpcxClientEndpointEstablisherRootOptionsProvider newInstance() {
		// The host is the only value set on the channel options; everything else comes from the
		// builder's defaults.
		IpcxWsClientChannelEstablisherOptions channelEstablisherOptions
		= IpcxWsClientChannelEstablisherOptions.Builder.newInstance(
			InAddressOrDomainNameHost.newInstance("localhost")
		).build();
		
		// Wraps the channel options built above, again setting nothing else.
		IpcxWsClientEndpointEstablisherOptions options
		= IpcxWsClientEndpointEstablisherOptions.Builder.newInstance(
			channelEstablisherOptions
		).build();
		
		// Each call builds fresh option objects and a new provider. Nothing here is retained, so
		// unlike the establisher factory there is nothing to release.
		return IpcxClientEndpointEstablisherRootOptionsProvider.newInstance(
			options,
			NoOpTraceAnchorFactory.instance()
		);
	}
	
	// -------------------------------------------------------------------------
	//  Constructor(s)
	// -------------------------------------------------------------------------
	
	/**
	 * Creates new instance
	 */
	public IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory() {
		super();
	}
}
