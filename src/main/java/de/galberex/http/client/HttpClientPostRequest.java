/*
 * Builds POST requests that can carry a body, through the HttpClientEntityEnclosingRequest base
 * types. newInstance creates a private Imp around a new Apache HttpPost and wraps it in the public
 * HttpClientPostRequest. It then passes the Imp to References.cleanup in a finally block, so that
 * call runs whether the wrapper constructor succeeds or throws. Domain, options and anchor factory
 * pass through unchanged.
 */
package de.galberex.http.client;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.TraceAnchorFactory;

import org.apache.http.client.methods.HttpPost;

/**
 * Wrapper for class {@link org.apache.http.client.methods.HttpPost}.
 */
public final class HttpClientPostRequest extends HttpClientEntityEnclosingRequest {

    /**
     * Sort of the public wrapper, created once for the class against HttpModule.INSTANCE and
     * handed to the base constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(HttpModule.INSTANCE, HttpClientPostRequest.class);

    public static HttpClientPostRequest newInstance(HttpClientDomain domain,
                                                    HttpClientRequestOptions options, TraceAnchorFactory anchorFactory) {

        HttpClientPostRequest.Imp result = new HttpClientPostRequest.Imp(domain, options, anchorFactory);
        try {
            return new HttpClientPostRequest(result);
        } finally {
            References.cleanup(result);
        }
    }

    /**
     * Private, so newInstance is the only way to build a POST request from outside.
     */
    private HttpClientPostRequest(Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends HttpClientEntityEnclosingRequest.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(HttpModule.INSTANCE, HttpClientPostRequest.Imp.class);

        public Imp(HttpClientDomain domain, HttpClientRequestOptions options,
                   TraceAnchorFactory anchorFactory) {

            // Each Imp gets its own new HttpPost, so no Apache request object is shared between
            // instances.
            super(SORT, HttpClientPostRequest.class, new HttpPost(), domain, options, anchorFactory);
        }
    }
}
