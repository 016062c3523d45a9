/*
 * Collects the whole request body of a WebServerConnection into one buffer as an asynchronous
 * task, and fails once the body grows past a maximum size. The public class is a thin facade: each
 * method checks its own release state under its monitor and then calls the private Imp. Imp holds
 * a retained connection, the growing buffer, the result and an end signal. On start it registers
 * the task on the connection's receive-finished and end signals and runs a first pass of runImpl.
 * Each pass appends any received data and either returns to wait, or records a success or failure
 * result, asserts the end signal and halts the task.
 */
package de.galberex.web_server;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class WebServerConnectionBufferedReceiver extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnectionBufferedReceiver.class);

	/**
	 * The finally block releases the factory's own reference to imp, both when the wrapper is
	 * returned and when its constructor throws.
	 */
	public static WebServerConnectionBufferedReceiver newInstance(WebServerConnection httpRequest, PbIntUnsigned maxBodySize, TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(httpRequest, maxBodySize, anchorFactory);
		try {
			return new WebServerConnectionBufferedReceiver(imp);
		}
		finally {
			References.cleanup(imp);
		}
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);

		private final WebServerConnection fixConnection;
		private final PbIntUnsigned fixMaxBodySize;

		private final PbBuffer.Builder intBuffer = PbBuffer.Builder.newInstance();

		private PbExpected<PbBuffer> extResult;
		private final Signal extEndSignal = Signal.newInstance();

		private Imp(WebServerConnection httpRequest, PbIntUnsigned maxBodySize, TraceAnchorFactory anchorFactory) {
			super(SORT, WebServerConnectionBufferedReceiver.class, anchorFactory);
			PbArguments.checkNotNull(httpRequest, "httpRequest");
			PbArguments.checkNotNull(maxBodySize, "maxBodySize");

			// Retained here and released in onReleaseImpl, which also removes the task from the
			// signals that startImpl registered.
			fixConnection = References.retain(httpRequest);
			fixConnection.completeAnchor(isTrs.parentAnchorFactory());

			fixMaxBodySize = maxBodySize;
		}

		public PbExpected<PbBuffer> getResult() {
			synchronized (isMonitor) {
				checkReleased();

				// A result exists only after runImpl has finished or failed, so callers should
				// wait for isEnd() or the end signal first.
				if (extResult == null) {
					throw new IllegalStateException("The end state has not yet been entered.");
				}

				return extResult;
			}
		}

		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();

				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void startImpl() {
			fixConnection.addReceiveFinishedSignalable(isTask.asSignalable());
			fixConnection.addEndSignalable(isTask.asSignalable());
			runImpl();
		}

		@Override
		protected void onReleaseImpl() {
			fixConnection.removeReceiveFinishedSignalable(isTask.asSignalable());
			fixConnection.removeEndSignalable(isTask.asSignalable());
			References.cleanup(fixConnection);
		}

		protected void runImpl() {
			final String trsMethod = "runImpl";

			try {
				if (fixConnection.isError()) {
					throw PbException.newInstance("Unexpected connection error.");
				}

				final PbBuffer receiveBuffer = fixConnection.receive();
				// An empty receive adds nothing and leaves the "received" trace property
				// unchanged.
				if (!receiveBuffer.isEmpty()) {
					intBuffer.append(receiveBuffer);
					isTrs.setProperty("received", intBuffer.size());
				}

				fixConnection.addReceiveReadyAlertable(isTask.asAlertable());

				// Checked on every pass, so an oversized body fails before reception ends. The
				// comparison is strict: with a maximum of 1024, a body of 1024 bytes passes and
				// one of 1025 bytes fails with BAD_REQUEST.
				if (intBuffer.size() > fixMaxBodySize.intValue()) {
					throw WebServerConnectionStatusCodeException.newInstance(String.format("Maximum body size exceeded. Maximum body size: %d, Current body size: %d", fixMaxBodySize.intValue(), intBuffer.size()),
							HttpStatusCode.BAD_REQUEST);
				}

				// While reception is still running, the pass returns and keeps the partial buffer,
				// unless a halt was requested, in which case a halt exception is thrown.
				if (!fixConnection.isReceiveFinished()) {
					if (extHalt) {
						throw PbHaltException.newInstance();
					}

					return;
				}

				isTrs.appendFmt(getClass(), trsMethod, "Body reception finished. Total body size: %d", intBuffer.size());

				extResult = PbExpected.of(intBuffer.build());
			}
			catch (PbException e) {
				final String message = "Body reception failed.";
				isTrs.appendExceptionNotable(getClass(), trsMethod, message, e);
				// Except for a status-code exception, the caller gets a generic exception, while the
				// original cause goes only to the trace.
				extResult = PbExpected.ofException(e instanceof WebServerConnectionStatusCodeException ? e : PbException.newInstance(message));
			}

			// Reached only after a result has been stored, on success or after a caught
			// PbException, never on the early return.
			extEndSignal.setAsserted();
			haltTask();
		}

	}

	private Imp imp() {
		return (Imp) imp;
	}

	private WebServerConnectionBufferedReceiver(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Throws IllegalStateException until the end state is reached, because Imp.getResult does.
	 */
	public PbExpected<PbBuffer> getResult() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getResult();
		}
	}

	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}

	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}

	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}

}
