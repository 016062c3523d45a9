/*
 * Builds HEAD requests. newInstance creates a private Imp around a new Apache HttpHead and wraps
 * it in the public HttpClientHeadRequest. It then passes the Imp to References.cleanup in a
 * finally block, so that call runs whether the wrapper constructor succeeds or throws. Domain,
 * options and anchor factory go unchanged to the HttpClientRequest base types.
 */
package de.galberex.http.client;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.TraceAnchorFactory;

import org.apache.http.client.methods.HttpHead;

/**
 * Wrapper for class {@link org.apache.http.client.methods.HttpHead}.
 */
public final class HttpClientHeadRequest extends HttpClientRequest {

    /**
     * Sort of the public wrapper, created once for the class against HttpModule.INSTANCE and
     * handed to the base constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(HttpModule.INSTANCE, HttpClientHeadRequest.class);

    public static HttpClientHeadRequest newInstance(HttpClientDomain domain,
                                                    HttpClientRequestOptions options, TraceAnchorFactory anchorFactory) {

        HttpClientHeadRequest.Imp result = new HttpClientHeadRequest.Imp(domain, options, anchorFactory);
        try {
            return new HttpClientHeadRequest(result);
        } finally {
            References.cleanup(result);
        }
    }

    /**
     * Private, so newInstance is the only way to build a HEAD request from outside.
     */
    private HttpClientHeadRequest(Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends HttpClientRequest.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(HttpModule.INSTANCE, HttpClientHeadRequest.Imp.class);

        public Imp(HttpClientDomain domain, HttpClientRequestOptions options,
                   TraceAnchorFactory anchorFactory) {

            // Each Imp gets its own new HttpHead, so no Apache request object is shared between
            // instances.
            super(SORT, HttpClientHeadRequest.class, new HttpHead(), domain, options, anchorFactory);
        }
    }
}
