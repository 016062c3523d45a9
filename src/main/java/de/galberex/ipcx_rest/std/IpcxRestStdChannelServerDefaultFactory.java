/*
 * Creates the default channel server from the standard web server and one-time token service,
 * under a replaceable singleton. _startup installs the singleton and _shutdown clears it.
 * getInstance and setInstance both assert that one is installed, all under one lock. setInstance
 * returns the previous factory, so a subclass can be swapped in and later put back.
 */
package de.galberex.ipcx_rest.std;

import de.galberex.ipcx_rest.server.IpcxRestServerChannelServer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenService;
import de.galberex.web_server.std.WebServerStdOneTimeTokenService;
import de.galberex.web_server.std.WebServerStdServer;

public class IpcxRestStdChannelServerDefaultFactory implements PbDefaultFactory<IpcxRestServerChannelServer> {

    /**
     * One lock guards every read and write of the singleton.
     */
    private static Object monitor = new Object();

    private static IpcxRestStdChannelServerDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            // Any factory installed earlier is replaced.
            instance = new IpcxRestStdChannelServerDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            // Later getInstance or setInstance calls fail their assertion until _startup runs
            // again.
            instance = null;
        }
    }

    public static IpcxRestStdChannelServerDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    public static IpcxRestStdChannelServerDefaultFactory setInstance(IpcxRestStdChannelServerDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            // Replacing works only while a factory is installed; it does not stand in for
            // _startup.
            PbAsserts.assertNotNull(instance, "instance");
            IpcxRestStdChannelServerDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    @Override
    public IpcxRestServerChannelServer newInstance() {
        //	Build dependencies.
    	WebServer webServer = this.getWebServer();
    	try {
    		WebServerOneTimeTokenService oneTimeTokenService = this.getOneTimeTokenService();
    		try {
    			return IpcxRestServerChannelServer.newInstance(webServer, oneTimeTokenService, NoOpTraceAnchorFactory.instance());
    		}
    		finally {
    			References.cleanup(oneTimeTokenService);
    		}
			
    	}
    	finally {
    		References.cleanup(webServer);
    	}
    }
    
    
    //	implementation
    
    protected WebServer getWebServer() {
    	return WebServerStdServer.instance.getAndRetain();
    }
    
    /**
     * Also retained, and also overridable by a subclass.
     */
    protected WebServerOneTimeTokenService getOneTimeTokenService() {
    	return WebServerStdOneTimeTokenService.instance.getAndRetain();
    }
}
