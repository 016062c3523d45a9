/*
 * Builds the default client endpoint establisher from an empty context map, a retained root
 * options provider and the standard plugin factory table, then releases its own references whether
 * construction succeeds or throws. A static monitor guards the one installed factory. _startup
 * must run before getInstance or setInstance, because both assert that an instance exists.
 * _shutdown clears it, so getInstance fails again until the next _startup.
 */
package de.galberex.ipcx_ws.std;

import de.galberex.ipcx.client.IpcxClientEndpointEstablisher;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptionsProvider;
import de.galberex.ipcx.client.IpcxClientEndpointPluginFactoryTable;
import de.galberex.ipcx.std.IpcxStdClientEndpointPluginFactories;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;

/**
 * Default {@link IpcxClientEndpointEstablisher} factory
 */
public class IpcxWsStdClientEndpointEstablisherDefaultFactory
implements PbDefaultFactory<IpcxClientEndpointEstablisher> {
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
	private static IpcxWsStdClientEndpointEstablisherDefaultFactory instance;
	
	/**
	 * Creates the default factory instance
	 */
	public static void _startup() {
		// Overwrites any existing instance, so a later _startup also discards a factory installed
		// through setInstance.
		synchronized (monitor) {
			instance = new IpcxWsStdClientEndpointEstablisherDefaultFactory();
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
	public static IpcxWsStdClientEndpointEstablisherDefaultFactory getInstance() {
		synchronized (monitor) {
			// Fails before _startup or after _shutdown; the provider class's static initializer
			// calls this, so _startup must run before that class is first used.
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
	public static IpcxWsStdClientEndpointEstablisherDefaultFactory setInstance(IpcxWsStdClientEndpointEstablisherDefaultFactory factoryInstance) {
		// Checked before the lock is taken, so a null argument is rejected and the installed
		// factory stays as it is.
		PbArguments.checkNotNull(factoryInstance, "factoryInstance");
		
		synchronized (monitor) {
			// Swapping is allowed only after _startup; setInstance cannot install the first
			// factory.
			PbAsserts.assertNotNull(instance, "instance");
			
			IpcxWsStdClientEndpointEstablisherDefaultFactory result = instance;
			
			instance = factoryInstance;
			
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
	public IpcxClientEndpointEstablisher newInstance() {
		// Each resource gets its own nested try, so if a later acquisition or the construction
		// throws, every earlier one is still released, in reverse order: plugin factories, then
		// options provider, then context map.
		PbRcContextMap contextDb = PbRcContextMap.newEmptyInstance();
		try {
			IpcxClientEndpointEstablisherOptionsProvider optionsProvider = getOptionsProvider();
			try {
				IpcxClientEndpointPluginFactoryTable pluginFactories = getPluginFactories();
				try {
					return IpcxClientEndpointEstablisher.newInstance(
						contextDb,
						optionsProvider,
						pluginFactories,
						NoOpTraceAnchorFactory.instance()
					);
				}
				finally {
					References.cleanup(pluginFactories);
				}
			}
			finally {
				References.cleanup(optionsProvider);
			}
		}
		finally {
			References.cleanup(contextDb);
		}
	}
	
	/**
	 * Retrieves the options provider to use
	 * @return	Options provider to use
	 */
	protected IpcxClientEndpointEstablisherOptionsProvider getOptionsProvider() {
		// Returns a retained reference that newInstance releases, so an override must likewise
		// return a reference the caller may release.
		return IpcxWsStdClientEndpointEstablisherRootOptionsProvider.instance.getAndRetain();
	}
	
	/**
	 * Retrieves the plugin factories to use
	 * @return	Plugin factories to use
	 */
	protected IpcxClientEndpointPluginFactoryTable getPluginFactories() {
		// The same ownership rule as getOptionsProvider applies: newInstance releases the returned
		// table after use.
		return IpcxStdClientEndpointPluginFactories.instance.getAndRetain();
	}
	
	// -------------------------------------------------------------------------
	//  Constructor(s)
	// -------------------------------------------------------------------------
	
	/**
	 * Creates new instance
	 */
	public IpcxWsStdClientEndpointEstablisherDefaultFactory() {
		super();
	}
}
