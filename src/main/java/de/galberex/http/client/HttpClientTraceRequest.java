/*
 * Creates HTTP TRACE requests by joining the shared HttpClientRequest wrapper to an Imp that
 * carries an Apache HttpTrace method object.
 */
package de.galberex.http.client;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.TraceAnchorFactory;

import org.apache.http.client.methods.HttpTrace;

/**
 * Wraps an Apache HttpTrace request.
 */
public final class HttpClientTraceRequest extends HttpClientRequest {

	/**
	 * Sort tag for the public wrapper; the Imp has its own sort below, so the two are counted
	 * apart.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, HttpClientTraceRequest.class);

	public static HttpClientTraceRequest newInstance(HttpClientDomain domain, HttpClientRequestOptions options,
		TraceAnchorFactory anchorFactory) {
		Imp imp = new Imp(domain, options, anchorFactory);
		try {
			return new HttpClientTraceRequest(imp);
		} finally {
			// The finally block returns this method's reference to imp whether the constructor
			// returns or throws, leaving any hold the new wrapper keeps as the one on imp.
			References.cleanup(imp);
		}
	}

	private static final class Imp extends HttpClientRequest.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, Imp.class);

		public Imp(HttpClientDomain domain, HttpClientRequestOptions options, TraceAnchorFactory anchorFactory) {
			super(SORT, HttpClientTraceRequest.class, new HttpTrace(), domain, options, anchorFactory);
		}
	}

	private HttpClientTraceRequest(Imp imp) {
		super(SORT, imp);
	}
}
