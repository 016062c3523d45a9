/*
 * Builds PATCH requests that can carry a body, through the HttpClientEntityEnclosingRequest base
 * types. newInstance creates a private Imp around a new Apache HttpPatch and wraps it in the
 * public HttpClientPatchRequest. It then passes the Imp to References.cleanup in a finally block,
 * so that call runs whether the wrapper constructor succeeds or throws. Domain, options and anchor
 * factory pass through unchanged.
 */
package de.galberex.http.client;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.TraceAnchorFactory;

import org.apache.http.client.methods.HttpPatch;

/**
 * Wrapper for class {@link org.apache.http.client.methods.HttpPatch}.
 */
public final class HttpClientPatchRequest extends HttpClientEntityEnclosingRequest {

    /**
     * Sort of the public wrapper, created once for the class against HttpModule.INSTANCE and
     * handed to the base constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(HttpModule.INSTANCE, HttpClientPatchRequest.class);

    public static HttpClientPatchRequest newInstance(HttpClientDomain domain,
                                                     HttpClientRequestOptions options, TraceAnchorFactory anchorFactory) {

        HttpClientPatchRequest.Imp result = new HttpClientPatchRequest.Imp(domain, options, anchorFactory);
        try {
            return new HttpClientPatchRequest(result);
        } finally {
            References.cleanup(result);
        }
    }

    /**
     * Private, so newInstance is the only way to build a PATCH request from outside.
     */
    private HttpClientPatchRequest(Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends HttpClientEntityEnclosingRequest.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(HttpModule.INSTANCE, HttpClientPatchRequest.Imp.class);

        public Imp(HttpClientDomain domain, HttpClientRequestOptions options,
                   TraceAnchorFactory anchorFactory) {

            // Each Imp gets its own new HttpPatch, so no Apache request object is shared between
            // instances.
            super(SORT, HttpClientPatchRequest.class, new HttpPatch(), domain, options, anchorFactory);
        }
    }
}
