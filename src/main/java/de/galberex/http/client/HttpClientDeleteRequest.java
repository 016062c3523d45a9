/*
 * Builds a DELETE request by handing HttpClientRequest.Imp a fresh Apache HttpDelete together with
 * the domain, options and trace anchor factory; all request behaviour is inherited.
 */
package de.galberex.http.client;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.TraceAnchorFactory;

import org.apache.http.client.methods.HttpDelete;

public final class HttpClientDeleteRequest extends HttpClientRequest {

	// --------------------------------------------------------------------------------------------
	// [ static attributes         ]
	// --------------------------------------------------------------------------------------------

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, HttpClientDeleteRequest.class);

	// --------------------------------------------------------------------------------------------
	// [ static factories          ]
	// --------------------------------------------------------------------------------------------

	public static HttpClientDeleteRequest newInstance(final HttpClientDomain domain, final HttpClientRequestOptions options, final TraceAnchorFactory anchorFactory) {
		// Same factory pattern as the buffered receiver: create Imp, wrap it, and in the finally
		// drop the local reference to imp even if wrapping throws.
		final Imp imp = new Imp(domain, options, anchorFactory);
		try {
			return(new HttpClientDeleteRequest(imp));
		}
		finally {
			References.cleanup(imp);
		}
	}

	// --------------------------------------------------------------------------------------------
	// [ informative               ]
	// --------------------------------------------------------------------------------------------

	private HttpClientDeleteRequest(final Imp imp) {
		super(SORT, imp);
	}

	// --------------------------------------------------------------------------------------------
	// [ static types              ]
	// --------------------------------------------------------------------------------------------

	private static final class Imp extends HttpClientRequest.Imp {
		/**
		 * Registered with HttpModule under Imp.class, apart from the wrapper's own SORT.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, Imp.class);

		public Imp(final HttpClientDomain domain, final HttpClientRequestOptions options, final TraceAnchorFactory anchorFactory) {
			// A new HttpDelete is created for each Imp, so no two requests share one method
			// object.
			super(SORT, HttpClientDeleteRequest.class, new HttpDelete(), domain, options, anchorFactory);
		}
	}
}
