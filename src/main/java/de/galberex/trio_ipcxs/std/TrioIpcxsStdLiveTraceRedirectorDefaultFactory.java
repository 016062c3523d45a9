/*
 * Builds the default live trace redirector from the standard web server and one-time token
 * service, with a no-op trace anchor factory. One factory instance lives in a static field guarded
 * by a monitor: _startup creates it, getInstance asserts it is set, setInstance swaps it and
 * returns the previous one, and _shutdown clears it.
 */
package de.galberex.trio_ipcxs.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.trio_ipcxs.TrioIpcxsLiveTraceRedirector;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.one_time_token.WebServerOneTimeTokenService;
import de.galberex.web_server.std.WebServerStdOneTimeTokenService;
import de.galberex.web_server.std.WebServerStdServer;

public class TrioIpcxsStdLiveTraceRedirectorDefaultFactory implements PbDefaultFactory<TrioIpcxsLiveTraceRedirector> {

    private static Object monitor = new Object();
    private static TrioIpcxsStdLiveTraceRedirectorDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new TrioIpcxsStdLiveTraceRedirectorDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
    }

    public static TrioIpcxsStdLiveTraceRedirectorDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(TrioIpcxsStdLiveTraceRedirectorDefaultFactory.instance, "instance");
            return TrioIpcxsStdLiveTraceRedirectorDefaultFactory.instance;
        }
    }

    /**
     * Allows a subclass that overrides the service getters to take over; a null argument or an
     * unset instance fails, and the returned old instance can be passed back to restore it.
     */
    public static TrioIpcxsStdLiveTraceRedirectorDefaultFactory setInstance(TrioIpcxsStdLiveTraceRedirectorDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            TrioIpcxsStdLiveTraceRedirectorDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    @Override
    public TrioIpcxsLiveTraceRedirector newInstance() {
        WebServer httpServer = getHttpServer();
        // Each finally drops the reference this method retained, so a throw from
        // getOneTimeTokenService or the redirector's newInstance still releases whatever was
        // already acquired.
        try {
            WebServerOneTimeTokenService oneTimeTokenService = getOneTimeTokenService();
            try {
                return TrioIpcxsLiveTraceRedirector.newInstance(httpServer, oneTimeTokenService, NoOpTraceAnchorFactory.instance());
            } finally {
                References.cleanup(oneTimeTokenService);
            }
        } finally {
            References.cleanup(httpServer);
        }
    }

    /**
     * Returns a retained reference that newInstance releases; subclasses may supply another
     * server.
     */
    protected WebServer getHttpServer() {
        return WebServerStdServer.instance.getAndRetain();
    }

    protected WebServerOneTimeTokenService getOneTimeTokenService() {
        return WebServerStdOneTimeTokenService.instance.getAndRetain();
    }
}
