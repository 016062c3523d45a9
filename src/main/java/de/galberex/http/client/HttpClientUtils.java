/*
 * Supplies coroutines that read a whole HTTP response body into a buffer up to a size cap, plus
 * two that decode that buffer as UTF-8 text and parse it as a JSON object or a JSON array. Each
 * processImpl runs once per pass and returns without a result while receiving is unfinished, so a
 * later pass resumes where it stopped. The task signalable is registered on the buffered receiver,
 * which wakes the task when receiving ends. A halt set on a JSON coroutine is forwarded to its
 * inner body coroutine, which then ends halted. References retained in the constructors are
 * returned in releaseImpl.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbHaltException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

public final class HttpClientUtils {

	public static final class ReceiveJsonObjectCoroutine extends Coroutine<JsonObject> {

		public static ReceiveJsonObjectCoroutine newInstance(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
			PbDefaultable<PbIntUnsigned> maxBodySize) {
			return new ReceiveJsonObjectCoroutine(trs, taskSignalable, response, maxBodySize);
		}

		private final TraceStream fixTrs;
		private final Signalable fixTaskSignalable;
		private final HttpClientResponse fixResponse;
		private final PbDefaultable<PbIntUnsigned> fixMaxBodySize;

		/**
		 * Created on the first pass and reused on later passes until it delivers the body.
		 */
		private ReceiveBodyCoroutine intReceiveBodyCoroutine;
		/**
		 * Once set, later passes skip receiving and go straight to parsing.
		 */
		private PbBuffer intBody;

		private boolean extHalt;

		private ReceiveJsonObjectCoroutine(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
			PbDefaultable<PbIntUnsigned> maxBodySize) {
			PbArguments.checkNotNull(trs, "trs");
			PbArguments.checkNotNull(taskSignalable, "taskSignalable");
			PbArguments.checkNotNull(response, "response");
			PbArguments.checkNotNull(maxBodySize, "maxBodySize");
			this.fixTrs = References.retain(trs);
			this.fixTaskSignalable = taskSignalable;
			this.fixResponse = References.retain(response);
			this.fixMaxBodySize = maxBodySize;
		}

		public boolean isHalt() {
			return extHalt;
		}

		public void setHalt() {
			this.extHalt = true;
		}

		@Override
		protected void processImpl() {
			String trsMethod = "processImpl";
			if(intBody == null) {
				if(intReceiveBodyCoroutine == null) {
					intReceiveBodyCoroutine = ReceiveBodyCoroutine.newInstance(fixTrs, fixTaskSignalable, fixResponse, fixMaxBodySize);
				}
				// Checked on every pass, so a halt set after the inner coroutine exists still
				// reaches it.
				if(extHalt) {
					intReceiveBodyCoroutine.setHalt();
				}
				// While the body coroutine is unfinished, returning here leaves this coroutine
				// unfinished as well, and the next pass continues.
				if(!intReceiveBodyCoroutine.process()) {
					return;
				}
				try {
					// getResult rethrows the body coroutine's failure, which ends this coroutine
					// with the same exception.
					intBody = intReceiveBodyCoroutine.getResult();
				} catch(PbHaltException e) {
					// The body coroutine was halted through setHalt; this one ends halted, too.
					setHaltException();
					return;
				} catch(PbException e) {
					setException(e);
					return;
				}
			}
			// The whole body is decoded at once and logged to the trace stream before parsing.
			String jsonUtf8Str = intBody.readUtf8String();
			fixTrs.appendBuffer(ReceiveJsonObjectCoroutine.class, trsMethod, "Received response body.", jsonUtf8Str, false);
			JsonObject jsonObject;
			try {
				// Text that is not a JSON object ends the coroutine with the parsing exception
				// instead of a result.
				jsonObject = JsonObject.parse(jsonUtf8Str);
			} catch(PbParsingException e) {
				setException(e);
				return;
			}
			setResult(jsonObject);
		}

		@Override
		protected boolean releaseImpl() {
			// Returns the references taken on the trace stream and response in the constructor.
			References.cleanup(fixTrs);
			References.cleanup(fixResponse);
			return true;
		}
	}

	public static final class ReceiveJsonArrayCoroutine extends Coroutine<JsonArray> {

		public static ReceiveJsonArrayCoroutine newInstance(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
			PbDefaultable<PbIntUnsigned> maxBodySize) {
			return new ReceiveJsonArrayCoroutine(trs, taskSignalable, response, maxBodySize);
		}

		private final TraceStream fixTrs;
		private final Signalable fixTaskSignalable;
		private final HttpClientResponse fixResponse;
		private final PbDefaultable<PbIntUnsigned> fixMaxBodySize;

		private ReceiveBodyCoroutine intReceiveBodyCoroutine;
		private PbBuffer intBody;

		private boolean extHalt;

		private ReceiveJsonArrayCoroutine(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
			PbDefaultable<PbIntUnsigned> maxBodySize) {
			PbArguments.checkNotNull(trs, "trs");
			PbArguments.checkNotNull(taskSignalable, "taskSignalable");
			PbArguments.checkNotNull(response, "response");
			PbArguments.checkNotNull(maxBodySize, "maxBodySize");
			this.fixTrs = References.retain(trs);
			this.fixTaskSignalable = taskSignalable;
			this.fixResponse = References.retain(response);
			this.fixMaxBodySize = maxBodySize;
		}

		public boolean isHalt() {
			return extHalt;
		}

		public void setHalt() {
			this.extHalt = true;
		}

		@Override
		protected void processImpl() {
			String trsMethod = "processImpl";
			if(intBody == null) {
				if(intReceiveBodyCoroutine == null) {
					intReceiveBodyCoroutine = ReceiveBodyCoroutine.newInstance(fixTrs, fixTaskSignalable, fixResponse, fixMaxBodySize);
				}
				if(extHalt) {
					intReceiveBodyCoroutine.setHalt();
				}
				// Same resume pattern as the object coroutine: unfinished body, unfinished result.
				if(!intReceiveBodyCoroutine.process()) {
					return;
				}
				try {
					intBody = intReceiveBodyCoroutine.getResult();
				} catch(PbHaltException e) {
					// The body coroutine was halted through setHalt; this one ends halted, too.
					setHaltException();
					return;
				} catch(PbException e) {
					setException(e);
					return;
				}
			}
			String jsonUtf8Str = intBody.readUtf8String();
			fixTrs.appendBuffer(ReceiveJsonArrayCoroutine.class, trsMethod, "Received response body.", jsonUtf8Str, false);
			JsonArray jsonObject;
			try {
				// Text that is not a JSON array ends the coroutine with the parsing exception.
				jsonObject = JsonArray.parse(jsonUtf8Str);
			} catch(PbParsingException e) {
				setException(e);
				return;
			}
			setResult(jsonObject);
		}

		@Override
		protected boolean releaseImpl() {
			References.cleanup(fixTrs);
			References.cleanup(fixResponse);
			return true;
		}
	}

	public static final class ReceiveBodyCoroutine extends Coroutine<PbBuffer> {

		/**
		 * Cap used when the caller leaves maxBodySize at default: 5242880 bytes, that is 5 × 1024
		 * × 1024.
		 */
		private static final PbIntUnsigned MAX_BODY_SIZE_DEFAULT = PbIntUnsigned.valueOf(5242880);

		public static ReceiveBodyCoroutine newInstance(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
			PbDefaultable<PbIntUnsigned> maxBodySize) {
			return new ReceiveBodyCoroutine(trs, taskSignalable, response, maxBodySize);
		}

		private final TraceStream fixTrs;
		private final Signalable fixTaskSignalable;
		private final HttpClientResponse fixResponse;
		private final PbDefaultable<PbIntUnsigned> fixMaxBodySize;

		private HttpClientBufferedReceiver intBufferedReceiver;

		private boolean extHalt;

		private ReceiveBodyCoroutine(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
			PbDefaultable<PbIntUnsigned> maxBodySize) {
			PbArguments.checkNotNull(trs, "trs");
			PbArguments.checkNotNull(taskSignalable, "taskSignalable");
			PbArguments.checkNotNull(response, "response");
			PbArguments.checkNotNull(maxBodySize, "maxBodySize");
			this.fixTrs = References.retain(trs);
			this.fixTaskSignalable = taskSignalable;
			this.fixResponse = References.retain(response);
			this.fixMaxBodySize = maxBodySize;
		}

		public boolean isHalt() {
			return extHalt;
		}

		public void setHalt() {
			this.extHalt = true;
		}

		@Override
		protected void processImpl() {
			// Halt is checked first on every pass, so it stops the coroutine even after the
			// receiver has started.
			if(extHalt) {
				setHaltException();
				return;
			}
			if(intBufferedReceiver == null) {
				// The receiver is built on the first pass that is not halted, with the caller's
				// cap or 5242880 when that cap is left at default.
				intBufferedReceiver = HttpClientBufferedReceiver.newInstance(fixResponse, fixMaxBodySize.orDefault(MAX_BODY_SIZE_DEFAULT),
					fixTrs.parentAnchorFactory());
				// Registering the task signalable lets the receiver wake the task when it ends, so
				// the task can call process again.
				intBufferedReceiver.addEndSignalable(fixTaskSignalable);
			}
			// Until the receiver ends, the pass returns and the coroutine stays unfinished.
			if(!intBufferedReceiver.isEnd()) {
				return;
			}
			PbOptional<PbBuffer> receiveBuffer = intBufferedReceiver.getReceiveBuffer();
			// No buffer after the end counts as failure, and the assertion requires the receiver
			// to hold the error that is then passed on.
			if(!receiveBuffer.isPresent()) {
				PbOptional<PbException> error = intBufferedReceiver.getError();
				PbAsserts.assertPresent(error, "error");
				setException(error.get());
				return;
			}
			setResult(receiveBuffer.get());
		}

		@Override
		protected boolean releaseImpl() {
			References.cleanup(fixTrs);
			References.cleanup(fixResponse);
			// The nullable form is needed because a halt before the first full pass leaves the
			// receiver uncreated.
			References.cleanupNullable(intBufferedReceiver);
			return true;
		}
	}

	private HttpClientUtils() {
	}
}
