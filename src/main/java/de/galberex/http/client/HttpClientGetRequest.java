/*
 * Creates a GET request for an HTTP client domain: newInstance builds a reference-counted Imp
 * around a fresh HttpGet and wraps it in the public request object. It extends HttpClientRequest
 * directly, so there is no request body to stream.
 */
package de.galberex.http.client;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.TraceAnchorFactory;

import org.apache.http.client.methods.HttpGet;

public final class HttpClientGetRequest
        extends HttpClientRequest {
    /**
     * Identifies this wrapper class, under HttpModule, to the reference-counting machinery; the
     * Imp has its own sort.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE,
                    HttpClientGetRequest.class);

    public static HttpClientGetRequest newInstance(HttpClientDomain domain,
                                                   HttpClientRequestOptions options,
                                                   TraceAnchorFactory parentAnchorFactory) {
        HttpClientGetRequest.Imp imp = new HttpClientGetRequest.Imp(domain,
                options,
                parentAnchorFactory);
        // References.cleanup runs on the local imp whether the wrapper constructor returns or
        // throws, so this method keeps no reference of its own to it.
        try {
            return new HttpClientGetRequest(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private HttpClientGetRequest(Imp imp) {
        super(SORT, imp);
    }

    private final static class Imp
            extends HttpClientRequest.Imp {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE,
                        Imp.class);

        public Imp(HttpClientDomain domain,
                   HttpClientRequestOptions options,
                   TraceAnchorFactory parentAnchorFactory) {
            // The HttpGet is created without a URI here and handed to the base Imp together with
            // the domain, options and parent anchor factory.
            super(SORT,
                    HttpClientGetRequest.class,
                    new HttpGet(),
                    domain,
                    options,
                    parentAnchorFactory);
        }

    }
}
