/*
 * Collects the whole body of an asynchronous receiver into one buffer. It runs as a halting task
 * whose work is a two-state machine. startImpl enters the reading state and schedules the task,
 * and each run advances the machine: it appends whatever the receiver yields, checks the
 * receiver's error, the size limit and the finished status, and then moves to the end state. The
 * end state asserts the end signal, drops the partial data, lets the subclass clean up its
 * receiver and halts the task. The outer class only locks, checks release and forwards to Imp, and
 * subclasses plug in a receiver through the abstract hooks.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Public face of the receiver; all state lives in the Imp passed to the constructor, and
 * subclasses add their own queries in the same forwarding style.
 */
public abstract class BufferedReceiverTemplate extends AsyncHaltTaskTemplate {

	// --------------------------------------------------------------------------------------------
	// [ informative               ]
	// --------------------------------------------------------------------------------------------

	protected BufferedReceiverTemplate(final ReferenceCountedObjectSort sort, final Imp imp) {
		super(sort, imp);
	}

	// --------------------------------------------------------------------------------------------
	// [ external                  ]
	// --------------------------------------------------------------------------------------------

	public final PbIntUnsigned getMaxBufferSize() {
		// Every public accessor follows one pattern: lock isMonitor, fail through checkReleased if
		// the object was released, then forward to Imp, which repeats the check under its own
		// monitor.
		synchronized (isMonitor) {
			checkReleased();
			return (imp().getMaxBufferSize());
		}
	}

	/**
	 * Empty until the reading state sees the receiver finish within the size limit; it stays empty
	 * after an error or a halt.
	 */
	public final PbOptional<PbBuffer> getReceiveBuffer() {
		synchronized (isMonitor) {
			checkReleased();
			return (imp().getReceiveBuffer());
		}
	}

	/**
	 * Present once the receiver reported an error or the size limit was exceeded; on a plain halt
	 * it stays empty.
	 */
	public final PbOptional<PbException> getError() {
		synchronized (isMonitor) {
			checkReleased();
			return (imp().getError());
		}
	}

	public final void addErrorSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addErrorSignalable(signalable);
		}
	}

	public final void removeErrorSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeErrorSignalable(signalable);
		}
	}

	/**
	 * True once the end state has run, however reading ended: completion, receiver error, size
	 * limit or halt.
	 */
	public final boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return (imp().isEnd());
		}
	}

	public final void addEndSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}

	public final void removeEndSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}

	// --------------------------------------------------------------------------------------------
	// [ template methods          ]
	// --------------------------------------------------------------------------------------------

	private Imp imp() { return ((Imp) (Object) imp); }

	// --------------------------------------------------------------------------------------------
	// [ static types              ]
	// --------------------------------------------------------------------------------------------

	protected static abstract class Imp extends AsyncHaltTaskTemplate.Imp {
		/**
		 * Largest accepted body length; the check is a strict greater-than, so a body of exactly
		 * this size still completes.
		 */
		private final PbIntUnsigned fixMaxBufferSize;
		/**
		 * Drives the reading and end states; startImpl starts it and runImpl advances it.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();

		/**
		 * Accumulates chunks while reading; it is built into extReceiveBuffer only on completion
		 * and cleared in the end state.
		 */
		private final PbBuffer.Builder intReceiveBuffer = PbBuffer.Builder.newInstance();

		/**
		 * Fields prefixed ext are what callers see through the accessors; extEndSignal is asserted
		 * on every path into EndState.
		 */
		private PbOptional<PbBuffer> extReceiveBuffer = PbOptional.empty();
		private PbOptional<PbException> extError = PbOptional.empty();
		private final Signal extErrorSignal = Signal.newInstance();
		private final Signal extEndSignal = Signal.newInstance();

		protected Imp(final ReferenceCountedObjectSort sort, final Class<?> clazz, final HttpClientResponse response, final PbIntUnsigned maxBufferSize, final TraceAnchorFactory anchorFactory) {
			super(sort, (Class) clazz, anchorFactory);
			// Rejects a null maxBufferSize before it is stored.
			PbArguments.checkNotNull(maxBufferSize, "maxBufferSize");

			this.fixMaxBufferSize = maxBufferSize;
		}

		public final PbIntUnsigned getMaxBufferSize() {
			synchronized (isMonitor) {
				checkReleased();
				return(this.fixMaxBufferSize);
			}
		}

		public final PbOptional<PbBuffer> getReceiveBuffer() {
			synchronized (isMonitor) {
				checkReleased();
				return (this.extReceiveBuffer);
			}
		}

		public final PbOptional<PbException> getError() {
			synchronized (isMonitor) {
				checkReleased();
				return (this.extError);
			}
		}

		public final void addErrorSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				this.extErrorSignal.addSignalable(signalable);
			}
		}

		public final void removeErrorSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				this.extErrorSignal.removeSignalable(signalable);
			}
		}

		public final boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();
				return (this.extEndSignal.isAsserted());
			}
		}

		public final void addEndSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				this.extEndSignal.addSignalable(signalable);
			}
		}

		public final void removeEndSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				this.extEndSignal.removeSignalable(signalable);
			}
		}

		// --------------------------------------------------------------------------------------------
		// [ template methods          ]
		// --------------------------------------------------------------------------------------------

		protected abstract boolean isReceiverReceiveFinishedImpl();

		/**
		 * Returns the receiver's next chunk, which the reading state appends to the builder as is.
		 */
		protected abstract PbBuffer receiverReceiveImpl();

		protected abstract void addReceiverReceiveReadyAlertableImpl();

		protected abstract void removeReceiverReceiveReadyAlertableImpl();

		protected abstract void addReceiverReceiveFinishedSignalableImpl();

		protected abstract void removeReceiverReceiveFinishedSignalableImpl();

		protected abstract PbOptional<PbException> getReceiverErrorImpl();

		protected abstract void addReceiverErrorSignalableImpl();

		protected abstract void removeReceiverErrorSignalableImpl();

		/**
		 * Called from the end state after the partial buffer is cleared, so the subclass can let
		 * go of its receiver.
		 */
		protected abstract void cleanupReceiver();

		// --------------------------------------------------------------------------------------------
		// [ abstract                  ]
		// --------------------------------------------------------------------------------------------

		protected final void startImpl() {
			// The machine must be started before the task is scheduled, because each run only
			// advances whatever state is current.
			this.fixStateMachine.start(new ReadingState());
			this.isTask.schedule();
		}

		protected final void runImpl() {
			this.fixStateMachine.proceed();
		}

		@Override
		protected final void onReleaseImpl() {
			super.onReleaseImpl();
		}

		// --------------------------------------------------------------------------------------------
		// [ internal                  ]
		// --------------------------------------------------------------------------------------------

		protected final void setError(final PbException error) {
			// The error is stored before the signal is asserted, so a signalable that reacts to it
			// already finds getError present.
			this.extError = PbOptional.of(error);
			this.extErrorSignal.setAsserted();
		}

		// --------------------------------------------------------------------------------------------
		// [ states                    ]
		// --------------------------------------------------------------------------------------------

		private class ReadingState extends StateMachine.State {
			@Override
			public void enter() {
				// Registers the task for both the receiver's finished and error events, so either
				// one wakes it to run execute again.
				addReceiverReceiveFinishedSignalableImpl();
				addReceiverErrorSignalableImpl();
			}

			@Override
			public void execute() {
				// A halt request takes priority over pending data or errors: reading stops with
				// neither an error nor a buffer.
				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				// Receiver errors are checked before receiving, so nothing more is appended once
				// the receiver has failed.
				final PbOptional<PbException> receiverError = getReceiverErrorImpl();
				if (receiverError.isPresent()) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "execute", "Unexpected receiver error.", receiverError.get(), false);
					setError(receiverError.get());
					fixStateMachine.assignState(new EndState());
					return;
				}

				// Receive
				intReceiveBuffer.append(receiverReceiveImpl());
				// Re-registers the task's alertable with the receiver after every receive; leave
				// removes it when reading ends.
				addReceiverReceiveReadyAlertableImpl();

				// Check new buffer size
				if (intReceiveBuffer.size() > fixMaxBufferSize.intValue()) {
					final String errorMsg = String.format("Maximum buffer size exceeded. Maximum buffer size: %d, Current buffer size: %d", fixMaxBufferSize.intValue(), intReceiveBuffer.size());
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", errorMsg);
					setError(MaximumBufferSizeExceededException.newInstance(errorMsg));
					fixStateMachine.assignState(new EndState());
					return;
				}

				// Check finished
				if (isReceiverReceiveFinishedImpl()) {
					isTrs.appendFmt(getClass(), "execute", "Receipt completed. Total buffer size: %d", intReceiveBuffer.size());
					// Only this path publishes a buffer. Because the finished check comes after
					// the size check, the final chunk is size-limited too.
					extReceiveBuffer = PbOptional.of(intReceiveBuffer.build());
					fixStateMachine.assignState(new EndState());
					return;
				}
			}

			@Override
			public void leave() {
				// Undoes both registrations from enter plus the alertable added in execute; this
				// runs on each exit to EndState.
				removeReceiverReceiveFinishedSignalableImpl();
				removeReceiverErrorSignalableImpl();
				removeReceiverReceiveReadyAlertableImpl();
			}
		}

		private class EndState extends StateMachine.State {
			@Override
			public void execute() {
				// End is asserted first, then the partial data is dropped and the receiver cleaned
				// up before the task halts.
				extEndSignal.setAsserted();
				intReceiveBuffer.clear();
				cleanupReceiver();
				haltTask();
			}
		}
	}
}
