/*
 * Buffers the body of an HttpClientResponse by wiring each receiver hook of
 * BufferedReceiverTemplate.Imp to the matching response method. The Imp retains the response for
 * the reading phase and reads its status line and charset at construction. It also registers the
 * task's alertable or signalable view with the response, so response events wake the task and
 * advance the reading state. Status line and charset are offered next to the inherited buffer,
 * error and end queries.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.HttpModule;
import de.galberex.trace.TraceAnchorFactory;

import java.nio.charset.Charset;

public final class HttpClientBufferedReceiver extends BufferedReceiverTemplate {

	// --------------------------------------------------------------------------------------------
	// [ static attributes         ]
	// --------------------------------------------------------------------------------------------

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, HttpClientBufferedReceiver.class);

	// --------------------------------------------------------------------------------------------
	// [ factories                 ]
	// --------------------------------------------------------------------------------------------

	public static HttpClientBufferedReceiver newInstance(final HttpClientResponse response, final PbIntUnsigned maxBufferSize, final TraceAnchorFactory anchorFactory) {
		// The finally drops the factory's local reference to imp whether the wrapper is built or
		// its constructor throws.
		final Imp imp = new Imp(response, maxBufferSize, anchorFactory);
		try {
			return (new HttpClientBufferedReceiver(imp));
		}
		finally {
			References.cleanup(imp);
		}
	}

	// --------------------------------------------------------------------------------------------
	// [ informative               ]
	// --------------------------------------------------------------------------------------------

	private HttpClientBufferedReceiver(final Imp imp) {
		super(SORT, imp);
	}

	// --------------------------------------------------------------------------------------------
	// [ external                  ]
	// --------------------------------------------------------------------------------------------

	public HttpStatusLine getStatusLine() {
		synchronized (isMonitor) {
			checkReleased();
			return(imp().getStatusLine());
		}
	}

	public Charset getCharset() {
		synchronized (isMonitor) {
			checkReleased();
			return(imp().getCharset());
		}
	}

	// --------------------------------------------------------------------------------------------
	// [ template methods          ]
	// --------------------------------------------------------------------------------------------

	private Imp imp() { return((Imp)(Object)imp); }

	// --------------------------------------------------------------------------------------------
	// [ static types              ]
	// --------------------------------------------------------------------------------------------

	private static final class Imp extends BufferedReceiverTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, Imp.class);
		private final HttpClientResponse fixResponse;
		private final HttpStatusLine fixStatusLine;
		private final Charset fixCharset;

		private Imp(final HttpClientResponse response, final PbIntUnsigned maxBufferSize, final TraceAnchorFactory anchorFactory) {
			// The template checks maxBufferSize for null before the response is checked here.
			super(SORT, HttpClientBufferedReceiver.class, response, maxBufferSize, anchorFactory);
			PbArguments.checkNotNull(response, "response");

			// Retained here and released in cleanupReceiver, so this Imp holds its own reference
			// to the response until the end state.
			this.fixResponse = References.retain(response);
			// Copied up front; the accessors below never consult the response again.
			this.fixStatusLine = this.fixResponse.getStatusLine();
			this.fixCharset = this.fixResponse.getCharset();
			// Links the response's trace to the parent anchor factory of this receiver's trace.
			this.fixResponse.completeAnchor(this.isTrs.parentAnchorFactory());
		}

		public HttpStatusLine getStatusLine() {
			synchronized (this.isMonitor) {
				checkReleased();
				return (this.fixStatusLine);
			}
		}

		public Charset getCharset() {
			synchronized (this.isMonitor) {
				checkReleased();
				return (this.fixCharset);
			}
		}

		@Override
		protected boolean isReceiverReceiveFinishedImpl() {
			// Polled by the reading state after each receive and size check; a true result
			// publishes the buffer.
			return this.fixResponse.isReceiveFinished();
		}

		@Override
		protected PbBuffer receiverReceiveImpl() {
			return this.fixResponse.receive();
		}

		@Override
		protected void addReceiverReceiveReadyAlertableImpl() {
			// Response readiness alerts the task; the finished and error events below use its
			// signalable view instead.
			this.fixResponse.addReceiveReadyAlertable(this.isTask.asAlertable());
		}

		@Override
		protected void removeReceiverReceiveReadyAlertableImpl() {
			this.fixResponse.removeReceiveReadyAlertable(this.isTask.asAlertable());
		}

		@Override
		protected void addReceiverReceiveFinishedSignalableImpl() {
			// Finished and error both signal the same task, which then reruns the reading state.
			this.fixResponse.addReceiveFinishedSignalable(this.isTask.asSignalable());
		}

		@Override
		protected void removeReceiverReceiveFinishedSignalableImpl() {
			this.fixResponse.removeReceiveFinishedSignalable(this.isTask.asSignalable());
		}

		@Override
		protected PbOptional<PbException> getReceiverErrorImpl() {
			// Read on every pass of the reading state, before anything is received.
			return this.fixResponse.getError();
		}

		@Override
		protected void addReceiverErrorSignalableImpl() {
			this.fixResponse.addErrorSignalable(this.isTask.asSignalable());
		}

		@Override
		protected void removeReceiverErrorSignalableImpl() {
			this.fixResponse.removeErrorSignalable(this.isTask.asSignalable());
		}

		@Override
		protected void cleanupReceiver() {
			// Releases the retention taken in the constructor. After the end state, getStatusLine
			// and getCharset return the values captured at construction.
			References.cleanup(this.fixResponse);
		}
	}
}
