/*
 * Builds PUT requests that can carry a body, through the HttpClientEntityEnclosingRequest base
 * types. newInstance creates a private Imp around a new Apache HttpPut and wraps it in the public
 * HttpClientPutRequest. It then passes the Imp to References.cleanup in a finally block, so that
 * call runs whether the wrapper constructor succeeds or throws. Domain, options and anchor factory
 * pass through unchanged.
 */
package de.galberex.http.client;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.TraceAnchorFactory;

import org.apache.http.client.methods.HttpPut;

/**
 * Wrapper for class {@link org.apache.http.client.methods.HttpPut}.
 */
public final class HttpClientPutRequest extends HttpClientEntityEnclosingRequest {

    /**
     * Sort of the public wrapper, created once for the class against HttpModule.INSTANCE and
     * handed to the base constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(HttpModule.INSTANCE, HttpClientPutRequest.class);

    public static HttpClientPutRequest newInstance(HttpClientDomain domain,
                                                   HttpClientRequestOptions options, TraceAnchorFactory anchorFactory) {

        HttpClientPutRequest.Imp result = new HttpClientPutRequest.Imp(domain, options, anchorFactory);
        try {
            return new HttpClientPutRequest(result);
        } finally {
            References.cleanup(result);
        }
    }

    /**
     * Private, so newInstance is the only way to build a PUT request from outside.
     */
    private HttpClientPutRequest(Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends HttpClientEntityEnclosingRequest.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(HttpModule.INSTANCE, HttpClientPutRequest.Imp.class);

        public Imp(HttpClientDomain domain, HttpClientRequestOptions options,
                   TraceAnchorFactory anchorFactory) {

            // Each Imp gets its own new HttpPut, so no Apache request object is shared between
            // instances.
            super(SORT, HttpClientPutRequest.class, new HttpPut(), domain, options, anchorFactory);
        }
    }
}
