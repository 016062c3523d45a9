/*
 * Keeps one process-wide factory for CSRF web filters behind a static lock: _startup installs it,
 * _shutdown clears it, and getInstance asserts it is present. newInstance builds a fresh filter
 * with no-op tracing each time and takes no other dependencies.
 */
package de.galberex.web_server.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.web_server.csrf.WebServerCsrfWebFilter;

public class WebServerStdCsrfWebFilterDefaultFactory implements
        PbDefaultFactory<WebServerCsrfWebFilter> {

    private static Object monitor = new Object();

    private static WebServerStdCsrfWebFilterDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new WebServerStdCsrfWebFilterDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
    }

    /**
     * Loading WebServerStdCsrfWebFilter calls this during class initialization, so the assert
     * fails there if _startup has not run.
     */
    public static WebServerStdCsrfWebFilterDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    /**
     * Swaps in a replacement under the lock and returns the old one; it asserts a factory is
     * already installed, so it cannot run before _startup or after _shutdown.
     */
    public static WebServerStdCsrfWebFilterDefaultFactory setInstance(
            WebServerStdCsrfWebFilterDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            WebServerStdCsrfWebFilterDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    @Override
    public WebServerCsrfWebFilter newInstance() {
        return WebServerCsrfWebFilter.newInstance(
                NoOpTraceAnchorFactory.instance());
    }
}
