/*
 * Wraps an IpcControlSession that speaks the REC_FORWARD protocol, exposing its state as a
 * RecForwardState together with termination, errors, end and a set-mute request. RecForwardSession
 * is a reference-counted facade: each public method locks isMonitor, checks release and delegates
 * to the inner Imp, which owns the control session. Imp's task reruns whenever the control session
 * signals a state update or its end. It then drains queued coroutines, restores the latest state
 * and fires the state-updated signal on change, and asserts its own end signal on error or session
 * end. setMute queues a coroutine that sends an encoded bool request and completes the returned
 * future when the reply arrives.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.ipc.control.IpcControlFunction;
import de.galberex.xzwo.ipc.control.IpcControlProtocolName;
import de.galberex.xzwo.ipc.control.IpcControllableFeature;
import de.galberex.xzwo.rec.forward.RecForwardState;

public final class RecForwardSession extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, RecForwardSession.class);
	public static final IpcControlProtocolName PROTOCOL_NAME = IpcControlProtocolName.newInstance("REC_FORWARD");

	/**
	 * The finally block releases the reference this method holds on imp, whether or not
	 * constructing the facade throws.
	 */
	static RecForwardSession newInstance(IpcControlSession ipcControlSession, RecForwardState state, TraceAnchorFactory anchorFactory) {
		Imp imp = new Imp(ipcControlSession, state, anchorFactory);
		try {
			return new RecForwardSession(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private RecForwardSession(Imp imp) {
		super(SORT, imp);
	}

	public XzwoProduct getProduct() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getProduct();
		}
	}

	public PbIdentifier getIdentifier() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getIdentifier();
		}
	}

	public PbIdentifier getSystemIdentifier() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSystemIdentifier();
		}
	}

	public RecForwardState getState() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getState();
		}
	}

	public void addStateUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addStateUpdatedSignalable(signalable);
		}
	}

	public void removeStateUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeStateUpdatedSignalable(signalable);
		}
	}

	public PbFutureResult<PbVoid, PbException> terminate() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().terminate();
		}
	}

	public boolean isTerminating() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isTerminating();
		}
	}

	public void addTerminatingSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addTerminatingSignalable(signalable);
		}
	}

	public void removeTerminatingSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeTerminatingSignalable(signalable);
		}
	}

	public PbFutureResult<PbVoid, PbException> setMute(boolean mute) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().setMute(mute);
		}
	}

	public PbOptional<PbException> getError() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getError();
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

	private Imp imp() {
		return (Imp)imp;
	}

	/**
	 * Holds the per-session state; fields prefixed ext are read by callers under isMonitor and
	 * written by the task in runImpl.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

		private static final IpcControlFunction SET_MUTE_FUNCTION = IpcControlFunction.newInstance("recForwardSetMute");

		/**
		 * Retained in the constructor and released in onReleaseImpl.
		 */
		private final IpcControlSession fixIpcControlSession;

		/**
		 * Requests from setMute wait here until the task runs; runImpl drains them with
		 * processAll.
		 */
		private PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

		/**
		 * Replaced by a fresh Signal after each assertion, so signalables added earlier fire once
		 * per state change and must be added again to hear the next one.
		 */
		private Signal extStateUpdatedSignal = Signal.newInstance();

		private RecForwardState extState;

		/**
		 * Set when the control session delivers no state or reports an error; once set, runImpl
		 * asserts the end signal.
		 */
		private PbOptional<PbException> extError = PbOptional.empty();

		private final Signal extEndSignal = Signal.newInstance();

		private Imp(IpcControlSession ipcControlSession, RecForwardState state, TraceAnchorFactory anchorFactory) {
			// The null check is inlined because the product name for the base Imp is read from the
			// session before the checks below run.
			super(SORT, PbArguments.checkNotNull(ipcControlSession, "ipcControlSession").getProduct().toString(), RecForwardSession.class, anchorFactory);

			PbArguments.checkNotNull(ipcControlSession, "ipcControlSession");
			PbArguments.checkNotNull(state, "state");

			// The session must already speak REC_FORWARD and offer the STATE, TERMINATE and
			// REQUEST features, since getState, terminate and request are used on it later.
			PbAsserts.assertEqual(PROTOCOL_NAME, "PROTOCOL_NAME", ipcControlSession.getProtocolName(), "ipcControlSession.getProtocolName()");

			PbFlagSet<IpcControllableFeature> features = ipcControlSession.getFeatures();
			PbAsserts.assertTrue(features.getKnownFlags().contains(IpcControllableFeature.STATE), "features.getKnownFlags().contains(IpcControllableFeature.STATE)");
			PbAsserts.assertTrue(features.getKnownFlags().contains(IpcControllableFeature.TERMINATE), "features.getKnownFlags().contains(IpcControllableFeature.TERMINATE)");
			PbAsserts.assertTrue(features.getKnownFlags().contains(IpcControllableFeature.REQUEST), "features.getKnownFlags().contains(IpcControllableFeature.REQUEST)");

			// Retains the session for this Imp's lifetime and attaches its trace anchor under this
			// Imp's trace.
			this.fixIpcControlSession = References.retain(ipcControlSession);
			this.fixIpcControlSession.completeAnchor(isTrs.parentAnchorFactory());

			this.extState = state;
		}

		public XzwoProduct getProduct() {
			synchronized (isMonitor) {
				checkReleased();
				return fixIpcControlSession.getProduct();
			}
		}

		public PbIdentifier getIdentifier() {
			synchronized (isMonitor) {
				checkReleased();
				return fixIpcControlSession.getControllableIdentifier();
			}
		}

		public PbIdentifier getSystemIdentifier() {
			synchronized (isMonitor) {
				checkReleased();
				return fixIpcControlSession.getSystemIdentifier();
			}
		}

		public RecForwardState getState() {
			synchronized (isMonitor) {
				checkReleased();
				return extState;
			}
		}

		public void addStateUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStateUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeStateUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStateUpdatedSignal.removeSignalable(signalable);
			}
		}

		public PbFutureResult<PbVoid, PbException> terminate() {
			synchronized (isMonitor) {
				checkReleased();
				return fixIpcControlSession.terminate();
			}
		}

		public boolean isTerminating() {
			synchronized (isMonitor) {
				checkReleased();
				return fixIpcControlSession.isTerminating();
			}
		}

		public void addTerminatingSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				fixIpcControlSession.addTerminatingSignalable(signalable);
			}
		}

		public void removeTerminatingSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				fixIpcControlSession.removeTerminatingSignalable(signalable);
			}
		}

		public PbFutureResult<PbVoid, PbException> setMute(boolean mute) {
			synchronized (isMonitor) {
				checkReleased();
				// The future is returned at once; SetMuteCoroutine completes it, or fails it with
				// a halt exception if released first.
				SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();
				intPendingCoroutines.add(new SetMuteCoroutine(result, mute));
				// Scheduling makes runImpl run, which processes the queued coroutine.
				isTask.schedule();
				return result;
			}
		}

		public PbOptional<PbException> getError() {
			synchronized (isMonitor) {
				checkReleased();
				return extError;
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
		protected final void startImpl() {
			// Both signals reschedule this Imp's task, which is what drives runImpl.
			fixIpcControlSession.addStateUpdatedSignalable(isTask.asSignalable());
			fixIpcControlSession.addEndSignalable(isTask.asSignalable());
		}

		@Override
		protected final void runImpl() {
			String trsMethod = "runImpl";

			// While halting, queued coroutines are still processed so they can fail with a halt
			// exception, and haltTask is called only once processAll returns true.
			if (extHalt) {
				if (intPendingCoroutines.processAll())
					haltTask();
				return;
			}

			intPendingCoroutines.processAll();

			// Once ended, no further state is read, though queued coroutines are still processed
			// above.
			if (extEndSignal.isAsserted())
				return;

			try {
				// Registers again for the next state update on every run before reading the state.
				fixIpcControlSession.addStateUpdatedSignalable(isTask.asSignalable());

				PbOptional<PbStore> stateStore = fixIpcControlSession.getState();
				// A missing state store counts as a protocol error, which ends the session through
				// the finally block.
				if (!stateStore.isPresent()) {
					extError = PbOptional.of(new IpcControlProtocolFullStateExpectedButNoDataException());
					return;
				}
				RecForwardState state = RecForwardState.restore(stateStore.get());
				// Listeners fire only on change: if two runs restore equal states, the second
				// asserts nothing.
				if (!extState.equals(state)) {
					extState = state;
					extStateUpdatedSignal.setAsserted();
					extStateUpdatedSignal = Signal.newInstance();
				}

				PbOptional<PbException> error = fixIpcControlSession.getError();
				if (!error.isPresent())
					return;
				extError = error;
			} finally {
				// The finally block runs on every exit, including the early returns, so an error
				// or a session end always asserts the end signal, marking the trace notable and
				// logging the error when there is one.
				if (extError.isPresent() || fixIpcControlSession.isEnd()) {
					if (extError.isPresent()) {
						isTrs.setNotable();
						isTrs.appendException(getClass(), "runImpl", extError.get());
					}
					isTrs.append(getClass(), "runImpl", "End.");
					extEndSignal.setAsserted();
				}
			}
		}

		@Override
		protected final void onReleaseImpl() {
			// The control session is released before the base release so this Imp gives up its
			// reference first.
			References.cleanup(fixIpcControlSession);
			super.onReleaseImpl();
		}

		/**
		 * Works in two phases: the first process call sends the request and ties the task to its
		 * end, and later calls return early until the reply is in, then complete fixResult.
		 */
		private final class SetMuteCoroutine extends PbNoExceptCoroutine<PbVoid> {
			private final SimpleFutureResult<PbVoid, PbException> fixResult;
			private final boolean fixMute;

			private PbFutureResult<PbBuffer, PbException> intResult;

			private SetMuteCoroutine(SimpleFutureResult<PbVoid, PbException> result, boolean mute) {
				PbArguments.checkNotNull(result, "result");
				this.fixResult = result;
				this.fixMute = mute;
			}

			@Override
			protected void processImpl() {
				String trsMethod = "processImpl";

				if (extHalt) {
					// A halt ends the coroutine without sending or waiting; releaseImpl then fails
					// the caller's future.
					setHaltException();
					return;
				}

				// intResult being null marks the first call, so the request is sent once per
				// coroutine.
				if (intResult == null) {
					isTrs.appendFmt(getClass(), trsMethod, "Setting mute... Mute: %b", fixMute);
					PbEncoder encoder = PbEncoder.newInstance();
					encoder.encodeBool(fixMute);
					intResult = fixIpcControlSession.request(SET_MUTE_FUNCTION, encoder.toBuffer());
					// When the reply arrives, the task reruns and processes this coroutine again.
					intResult.addEndSignalable(isTask.asSignalable());
				}

				if (!intResult.isEnd())
					return;

				PbBuffer result;
				try {
					result = intResult.get();
				} catch (PbException e) {
					fixResult.setException(e);
					isTrs.appendException(getClass(), trsMethod, "Setting mute failed.", e);
					// The coroutine always finishes with PbVoid; the caller sees success or
					// failure only through fixResult.
					setResult(PbVoid.getInstance());
					return;
				}
				isTrs.append(getClass(), trsMethod, "Setting mute successful.");

				// A successful set-mute reply must carry an empty buffer; any bytes make the
				// result invalid and fail the caller's future.
				if (!result.isEmpty()) {
					PbException e = new IpcControlProtocolInvalidRequestResultBufferException(PROTOCOL_NAME, SET_MUTE_FUNCTION, result);
					fixResult.setException(e);
					isTrs.appendException(getClass(), trsMethod, e);
					setResult(PbVoid.getInstance());
					return;
				}

				fixResult.set(PbVoid.getInstance());
				setResult(PbVoid.getInstance());
			}

			@Override
			protected boolean releaseImpl() {
				String trsMethod = "releaseImpl";

				// If released before finishing, the caller's future is failed with a halt
				// exception so it does not stay pending.
				if (!fixResult.isEnd()) {
					PbHaltException e = PbHaltException.newInstance();
					isTrs.appendException(getClass(), trsMethod, e);
					fixResult.setException(e);
				}

				return true;
			}
		}
	}
}
