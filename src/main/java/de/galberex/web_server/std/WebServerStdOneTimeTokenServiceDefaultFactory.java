/*
 * Manages a single static factory for one-time token services, guarded by its own lock: _startup
 * creates it, _shutdown drops it, and getInstance asserts it exists. It is the factory that the
 * holder in WebServerStdOneTimeTokenService is built from, and its newInstance builds a new
 * service with no-op tracing on each call.
 */
package de.galberex.web_server.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenService;

public class WebServerStdOneTimeTokenServiceDefaultFactory implements
        PbDefaultFactory<WebServerOneTimeTokenService> {

    private static Object monitor = new Object();

    private static WebServerStdOneTimeTokenServiceDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new WebServerStdOneTimeTokenServiceDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
    }

    public static WebServerStdOneTimeTokenServiceDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    /**
     * Replaces the installed factory and returns the previous one, asserting that one is
     * installed. The holder in WebServerStdOneTimeTokenService keeps whichever factory it captured
     * when it was built.
     */
    public static WebServerStdOneTimeTokenServiceDefaultFactory setInstance(
            WebServerStdOneTimeTokenServiceDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            WebServerStdOneTimeTokenServiceDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    @Override
    public WebServerOneTimeTokenService newInstance() {
        return WebServerOneTimeTokenService.newInstance(
                NoOpTraceAnchorFactory.instance());
    }
}
