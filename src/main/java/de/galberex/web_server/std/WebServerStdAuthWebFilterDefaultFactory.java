/*
 * Registers one process-wide factory that builds auth web filters. _startup installs the
 * singleton, getInstance and setInstance read or swap it under one lock, and _shutdown clears it.
 * Each newInstance call takes an authenticator from getAuthenticator and builds a filter around it
 * with no-op tracing and a Basic challenge for realm "local". It then hands the authenticator to
 * References.cleanup.
 */
package de.galberex.web_server.std;

import de.galberex.http.auth.HttpAuthBasicAuthenticate;
import de.galberex.http.auth.HttpAuthBasicRealm;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.usr.auth.UsrAuthAuthenticator;
import de.galberex.usr.std.UsrStdAuthenticator;
import de.galberex.web_server.auth.WebServerAuthWebFilter;

public class WebServerStdAuthWebFilterDefaultFactory implements
        PbDefaultFactory<WebServerAuthWebFilter> {

    private static Object monitor = new Object();

    private static WebServerStdAuthWebFilterDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new WebServerStdAuthWebFilterDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
    }

    public static WebServerStdAuthWebFilterDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    /**
     * Asserts a factory is installed, so it only works between _startup and _shutdown; it returns
     * the replaced factory so a caller can restore it. Holders created earlier keep the factory
     * they were given.
     */
    public static WebServerStdAuthWebFilterDefaultFactory setInstance(
            WebServerStdAuthWebFilterDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            WebServerStdAuthWebFilterDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    @Override
    public WebServerAuthWebFilter newInstance() {
        UsrAuthAuthenticator authenticator = getAuthenticator();
        try {
            WebServerAuthWebFilter result =
                    WebServerAuthWebFilter.newInstance(
                            authenticator, NoOpTraceAnchorFactory.instance());
            result.setChallenge(
                    HttpAuthBasicAuthenticate.newInstance(
                            HttpAuthBasicRealm.newInstance("local")));
            return result;
        } finally {
            // Runs even when filter construction or setChallenge throws, balancing the
            // getAndRetain in getAuthenticator.
            References.cleanup(authenticator);
        }
    }

    /**
     * Subclasses may override this to supply another authenticator; newInstance passes whatever is
     * returned to References.cleanup, so it must be a reference the caller owns.
     */
    protected UsrAuthAuthenticator getAuthenticator() {
        return UsrStdAuthenticator.instance.getAndRetain();
    }
}
