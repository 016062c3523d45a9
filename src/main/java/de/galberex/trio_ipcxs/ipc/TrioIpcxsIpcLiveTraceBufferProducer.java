/*
 * Streams a live trace from a server over an IPC client session into a bounded buffer queue that
 * readers obtain through getBufferQueue. The public class is a thin reference-counted handle, and
 * the private Imp is an asynchronous task that does the work in runImpl. runImpl is re-entered
 * whenever a pending future ends or the queue has room again. It sends a start request under a
 * random channel identifier, then issues read requests and offers each returned buffer to the
 * queue until halted or until an error occurs. On halt or error it sends a stop request with a
 * three-second limit, closes the queue and halts the task.
 */
package de.galberex.trio_ipcxs.ipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.ipcx.IpcxBufferProducer;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trio.TrioFlag;
import de.galberex.trio.TrioVersion;
import de.galberex.trio.ipc.TrioIpcOptions;
import de.galberex.trio.ipc.TrioIpcServerReadRequest;
import de.galberex.trio.ipc.TrioIpcServerStartRequest;
import de.galberex.trio.ipc.TrioIpcServerStopRequest;
import de.galberex.trio_ipcxs.TrioIpcxsModule;

import java.util.concurrent.TimeUnit;

public final class TrioIpcxsIpcLiveTraceBufferProducer extends AsyncHaltTaskTemplate implements IpcxBufferProducer {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(TrioIpcxsModule.INSTANCE, TrioIpcxsIpcLiveTraceBufferProducer.class);

	/**
	 * Builds the Imp, wraps it, then releases this method's own Imp reference, leaving the wrapper
	 * to reach it through its base class.
	 */
	public static TrioIpcxsIpcLiveTraceBufferProducer newInstance(IpcClientSession session, TrioVersion version,
			PbFlagSet<TrioFlag> flags, TraceAnchorFactory anchorFactory) {
		Imp imp = new Imp(session, version, flags, anchorFactory);
		try {
			return new TrioIpcxsIpcLiveTraceBufferProducer(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private TrioIpcxsIpcLiveTraceBufferProducer(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Checks under the monitor that the handle is not released before returning the Imp's queue.
	 */
	public IpcxBufferQueue getBufferQueue() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getBufferQueue();
		}
	}

	// private--------------------------------------------------------------------------------------

	private Imp imp() {
		return (Imp) imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxBufferProducer {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(TrioIpcxsModule.INSTANCE, Imp.class);

		/**
		 * Capacity of the queue; when it holds 1000 buffers, offers fail and reading pauses.
		 */
		private static final PbIntPositive MAX_BUFFERS = PbIntPositive.valueOf(1000);

		private final IpcClientSession fixSession;
		private final TrioVersion fixVersion;
		private final PbFlagSet<TrioFlag> fixFlags;
		/**
		 * A fresh random identifier per producer names the server channel in the start, read and
		 * stop requests.
		 */
		private final PbIdentifier fixChannelIdentifier = PbIdentifier.newRandomInstance();
		private final IpcxBufferQueue fixBufferQueue = IpcxBufferQueue.newInstance(MAX_BUFFERS);
		private PbException intError;
		private boolean intStarted;
		private PbFutureResult<PbVoid, PbException> intStartResult;
		private PbFutureResult<PbBuffer, PbException> intReadResult;
		/**
		 * Buffer taken from the finished read but not yet accepted by the queue; kept across
		 * returns so it is offered again rather than read again.
		 */
		private PbBuffer intReadBuffer;
		private boolean intStopped;
		/**
		 * Limits how long the stop request may take; released on release.
		 */
		private Timer intStopTimer;
		private PbFutureResult<PbVoid, PbException> intStopResult;

		private Imp(IpcClientSession session, TrioVersion version, PbFlagSet<TrioFlag> flags,
				TraceAnchorFactory anchorFactory) {
			super(SORT, TrioIpcxsIpcLiveTraceBufferProducer.class, anchorFactory);

			PbArguments.checkNotNull(session, "session");
			PbArguments.checkNotNull(version, "version");
			PbArguments.checkNotNull(flags, "flags");

			fixSession = References.retain(session);
			fixVersion = version;
			fixFlags = flags;

			isTrs.setProperty("channelIdentifier", fixChannelIdentifier);
		}

		public IpcxBufferQueue getBufferQueue() {
			synchronized (isMonitor) {
				checkReleased();
				return fixBufferQueue;
			}
		}

		/**
		 * Work begins immediately, without waiting for a first signal.
		 */
		@Override
		protected void startImpl() {
			runImpl();
		}

		/**
		 * Deregisters the task from every future and from the queue so nothing wakes a released
		 * task, then releases the session retained in the constructor.
		 */
		@Override
		protected void onReleaseImpl() {
			if (intStartResult != null) {
				intStartResult.removeEndSignalable(isTask.asSignalable());
			}
			if (intReadResult != null) {
				intReadResult.removeEndSignalable(isTask.asSignalable());
			}
			if (intStopResult != null) {
				intStopResult.removeEndSignalable(isTask.asSignalable());
			}
			fixBufferQueue.removeCanOfferAlertable(isTask.asAlertable());
			References.cleanup(fixSession);
			References.cleanupNullable(intStopTimer);
		}

		/**
		 * Each return below leaves the state fields as they are so the next run picks up at the
		 * same step; on returns inside the start or read phase the stop and close code is not
		 * reached.
		 */
		@Override
		protected void runImpl() {
			String trsMethod = "runImpl";
			// After a failure the start and read phase is skipped on later runs, going straight to
			// stopping.
			if (intError == null) {
				try {
					if (!intStarted) {
						if (intStartResult == null) {
							TrioIpcOptions options = TrioIpcOptions.Builder.newInstance()
									.setVersion(fixVersion)
									.setFlags(fixFlags)
									.build();
							intStartResult = TrioIpcServerStartRequest
									.newInstance(fixSession, fixChannelIdentifier.toString(), options)
									.getResult();
						}
						if (!intStartResult.isEnd()) {
							intStartResult.addEndSignalable(isTask.asSignalable());
							return;
						}
						// get() rethrows the start failure as a PbException, which is then handled
						// by the catch below.
						intStartResult.get();
						intStarted = true;
					}

					// Exits normally only when a halt is requested, then falls through to stopping
					// the stream.
					while (!extHalt) {
						if (intReadResult == null) {
							intReadResult = TrioIpcServerReadRequest
									.newInstance(fixSession, fixChannelIdentifier.toString())
									.getResult();
						}
						if (!intReadResult.isEnd()) {
							intReadResult.addEndSignalable(isTask.asSignalable());
							return;
						}

						if (intReadBuffer == null) {
							intReadBuffer = intReadResult.get();
							// Written once per buffer because intReadBuffer is set only on the
							// first pass after the read ends.
							isTrs.appendFmt(getClass(), trsMethod, "Bytes read: %d", intReadBuffer.size());
						}

						// A full queue registers the task's alertable and returns, so it is woken
						// when an offer can succeed and retries with the same buffer.
						if (!fixBufferQueue.offer(intReadBuffer)) {
							fixBufferQueue.addCanOfferAlertable(isTask.asAlertable());
							return;
						}
						isTrs.appendFmt(getClass(), trsMethod, "Buffer offered: %d/%d",
									fixBufferQueue.size(), fixBufferQueue.maxSize().intValue());

						// Clearing both fields lets the next iteration send a new read request.
						intReadResult = null;
						intReadBuffer = null;
					}
				} catch (PbException e) {
					intError = PbException.newInstance("Producing IPC trace stream buffers failed.", e);
					isTrs.setNotable();
					isTrs.setProperty("error", intError);

					// Readers of the queue see the wrapped error instead of a normal end.
					fixBufferQueue.closeWithError(intError);
				}
			}

			if (!intStopped) {
				// If the start never succeeded, no stop request is sent and the stream is simply
				// marked stopped.
				if (intStarted) {
					try {
						if (intStopResult == null) {
							intStopResult = TrioIpcServerStopRequest
									.newInstance(fixSession, fixChannelIdentifier.toString())
									.getResult();
							// The timer is started together with the first stop request, so
							// repeated runs do not restart it.
							intStopTimer = isTask.newTimer();
							intStopTimer.schedule(3, TimeUnit.SECONDS);
						}
						if (!intStopResult.isEnd()) {
							intStopResult.addEndSignalable(isTask.asSignalable());
							// Once the timer is no longer scheduled while the stop is still
							// pending, the stop is abandoned with a timeout error that is only
							// traced.
							if (!intStopTimer.isScheduled()) {
								throw PbException.newInstance("Stop timeout occurred.");
							}
							return;
						}
						intStopResult.get();
					} catch (PbException e) {
						isTrs.setNotable();
						isTrs.appendException(getClass(), trsMethod, "Stopping IPC trace stream failed.", e);
					}
				}
				// Set after success, failure, timeout or no start, so the stop path runs to
				// completion once.
				intStopped = true;
			}

			// The queue may already be closed with an error; otherwise it is closed normally so
			// readers see the end.
			if (!fixBufferQueue.isClosed()) {
				fixBufferQueue.close();
			}

			haltTask();
		}
	}
}
