package de.galberex.ipcx_ws.std;

import de.galberex.ipcx_ws.server.IpcxWsServerChannelServer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.std.WebServerStdServer;

/**
 * Default {@link IpcxWsServerChannelServer} factory
 */
public class IpcxWsStdChannelServerDefaultFactory implements PbDefaultFactory<IpcxWsServerChannelServer> {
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
	private static IpcxWsStdChannelServerDefaultFactory instance;
	
	/**
	 * Creates the default factory instance
	 */
	public static void _startup() {
		// Each call replaces any existing factory, so a second _startup discards a factory
		// installed through setInstance.
		synchronized (monitor) {
			instance = new IpcxWsStdChannelServerDefaultFactory();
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
	public static IpcxWsStdChannelServerDefaultFactory getInstance() {
		// Holding the monitor keeps the check and the return consistent with concurrent _shutdown
		// or setInstance calls.
		synchronized (monitor) {
			// Fails if _startup has not run or _shutdown has already run.
			// IpcxWsStdChannelServer.instance calls this during class initialization, so _startup
			// must run before that class is first used.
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
	public static IpcxWsStdChannelServerDefaultFactory setInstance(IpcxWsStdChannelServerDefaultFactory factoryInstance) {
		// The argument is checked before taking the monitor, so a null argument fails without
		// touching the current instance.
		PbArguments.checkNotNull(factoryInstance, "factoryInstance");
		
		synchronized (monitor) {
			// Replacement needs a started factory, so setInstance cannot stand in for _startup and
			// cannot be called after _shutdown.
			PbAsserts.assertNotNull(instance, "instance");
			
			IpcxWsStdChannelServerDefaultFactory result = instance;
			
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
	public IpcxWsServerChannelServer newInstance() {
		// getWebServer hands over a retained reference, and this method owns it.
		WebServer webServer = getWebServer();
		try {
			return IpcxWsServerChannelServer.newInstance(webServer, NoOpTraceAnchorFactory.instance());
		}
		finally {
			// Runs on success and on failure, so this method's reference is always given back. The
			// channel server must hold its own reference if it keeps the web server.
			References.cleanup(webServer);
		}
	}
	
	/**
	 * Retrieves the web server to use
	 * @return	Web server to use
	 */
	protected WebServer getWebServer() {
		// Overrides must also return a retained reference, because newInstance cleans it up after
		// use.
		return WebServerStdServer.instance.getAndRetain();
	}
	
	// -------------------------------------------------------------------------
	//  Constructor(s)
	// -------------------------------------------------------------------------
	
	/**
	 * Creates new instance
	 */
	public IpcxWsStdChannelServerDefaultFactory() {
		super();
	}
}
