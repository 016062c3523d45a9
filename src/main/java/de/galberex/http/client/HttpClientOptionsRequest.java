/*
 * Builds OPTIONS requests. newInstance creates a private Imp around a new Apache HttpOptions and
 * wraps it in the public HttpClientOptionsRequest. It then passes the Imp to References.cleanup in
 * a finally block, so that call runs whether the wrapper constructor succeeds or throws. Domain,
 * options and anchor factory go unchanged to the HttpClientRequest base types.
 */
package de.galberex.http.client;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.TraceAnchorFactory;

import org.apache.http.client.methods.HttpOptions;

/**
 * Wrapper for class {@link org.apache.http.client.methods.HttpOptions}.
 */
public final class HttpClientOptionsRequest extends HttpClientRequest {

    /**
     * Sort of the public wrapper, created once for the class against HttpModule.INSTANCE and
     * handed to the base constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(HttpModule.INSTANCE, HttpClientOptionsRequest.class);

    public static HttpClientOptionsRequest newInstance(HttpClientDomain domain,
                                                       HttpClientRequestOptions options, TraceAnchorFactory anchorFactory) {

        HttpClientOptionsRequest.Imp result = new HttpClientOptionsRequest.Imp(domain, options, anchorFactory);
        try {
            return new HttpClientOptionsRequest(result);
        } finally {
            References.cleanup(result);
        }
    }

    /**
     * Private, so newInstance is the only way to build an OPTIONS request from outside.
     */
    private HttpClientOptionsRequest(Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends HttpClientRequest.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(HttpModule.INSTANCE, HttpClientOptionsRequest.Imp.class);

        public Imp(HttpClientDomain domain, HttpClientRequestOptions options,
                   TraceAnchorFactory anchorFactory) {

            // Each Imp gets its own new HttpOptions, so no Apache request object is shared between
            // instances.
            super(SORT, HttpClientOptionsRequest.class, new HttpOptions(), domain, options, anchorFactory);
        }
    }
}
