/*
 * Runs an asynchronous task that asks an XzwoSystemSession over IPC to start a control session
 * and, on success, produces an IpcControlSession bound to a random session identifier and the
 * given controllable identifier. The public class is a thin wrapper whose methods check release
 * under the shared monitor and delegate to the inner Imp, which owns all state. Imp drives a
 * StateMachine: StartingState sends controlStart and waits, then moves to EndState on success or
 * to ErrorState on failure, and ErrorState may pass through StoppingState before EndState.
 * EndState asserts the end signal and halts the task, after which getResult returns the session or
 * throws the stored failure.
 */
package de.galberex.xzwo_system;

import de.galberex.ipc.IpcClientNotify;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo_system.ipc_modules.ipc.control.IpcControlStartResponseData;

/**
 * Establishes a control session (via IPC).
 */
public final class IpcControlSessionEstablishment extends AsyncHaltTaskTemplate {
	
	/**
	 * Sort that identifies the wrapper to the reference-counting support; Imp has a separate sort
	 * of its own.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, IpcControlSessionEstablishment.class);
	
	/**
	 * Imp is built first, so the argument checks in Imp's constructor fail before any wrapper
	 * exists.
	 */
	public static IpcControlSessionEstablishment newInstance(XzwoProduct product, XzwoSystemSession session, PbIdentifier controllableIdentifier, TraceAnchorFactory anchorFactory) {
		Imp imp = new Imp(product, session, controllableIdentifier, anchorFactory);
		try {
			return new IpcControlSessionEstablishment(imp);
		} finally {
			// Releases this method's own reference to imp on both the return path and the
			// exception path, so a failed wrapper construction does not leave imp held by the
			// factory.
			References.cleanup(imp);
		}
	}
	
	private IpcControlSessionEstablishment(Imp imp) {
		super(SORT, imp);
	}
	
	// ----------------------------------------------------------------------
	// Pb
	// ----------------------------------------------------------------------
	
	/**
	 * @return the product, never <code>null</code>
	 */
	public XzwoProduct getProduct() {
		// Each public method takes the shared monitor, rejects use after release, then delegates
		// to Imp, which repeats the same check under the same monitor.
		synchronized (isMonitor) {
			checkReleased();
			return imp().getProduct();
		}
	}

	/**
	 * @return the result session
	 * @throws PbException when the establishment ended with an error
	 * @throws IllegalStateException when the establishment has not yet ended
	 */
	public IpcControlSession getResult() throws PbException {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getResult();
		}
	}
	
	/**
	 * @return true if the establishment has ended
	 */
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}
	
	/**
	 * @param signalable the signalable to add
	 */
	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}
	
	/**
	 * @param signalable the signalable to remove
	 */
	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}
	
	// ----------------------------------------------------------------------
	// Members
	// ----------------------------------------------------------------------
	
	private Imp imp() {
		// The superclass holds the implementation as its base type; the cast holds because the
		// only constructor passes an Imp.
		return (Imp)imp;
	}
	
	// ----------------------------------------------------------------------
	// Internal Classes
	// ----------------------------------------------------------------------
	
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);
		
		/**
		 * Sent unchanged as the protocol version in the controlStart request.
		 */
		private static final int PROTOCOL_VERSION = 0x00000000;
		
		private final XzwoProduct fixProduct;
		private final XzwoSystemSession fixSession;
		/**
		 * Random for each establishment; ties together the notify queue registration, the
		 * controlStart and controlStop requests and the resulting IpcControlSession.
		 */
		private final PbIdentifier fixSessionIdentifier;
		private final PbIdentifier fixControllableIdentifier;
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		
		/**
		 * Registered with the session under the session identifier while starting; it stays
		 * registered once a result exists, and EndState removes and clears it otherwise.
		 */
		private final PbConcurrentQueue<IpcClientNotify> intControlStateNotifyQueue = PbConcurrentQueue.newInstance();
		/**
		 * Set only after controlStart succeeded; ErrorState reads it to decide whether a stop
		 * request is needed.
		 */
		private boolean intControlStartDone;
		/**
		 * Set once on success and released in onReleaseImpl; it stays null when the establishment
		 * failed or was halted before the start finished.
		 */
		private IpcControlSession extResult;
		private PbException extException;
		/**
		 * Asserted in EndState; isEnd and the end signalables observe it.
		 */
		private final Signal extEndSignal = Signal.newInstance();
		
		private Imp(XzwoProduct product, XzwoSystemSession session, PbIdentifier controllableIdentifier, TraceAnchorFactory anchorFactory) {
			// The product is null-checked inline because its string form is an argument to the
			// superclass constructor, which must run before any other statement.
			super(SORT, PbArguments.checkNotNull(product, "product").toString(), IpcControlSessionEstablishment.class, anchorFactory);
			PbArguments.checkNotNull(session, "session");
			PbArguments.checkNotNull(controllableIdentifier, "controllableIdentifier");
			fixProduct = product;
			// The session is retained because this object keeps it after construction; the
			// matching release is in onReleaseImpl.
			fixSession = References.retain(session);
			fixSession.completeAnchor(isTrs.parentAnchorFactory());
			fixSessionIdentifier = PbIdentifier.newRandomInstance();
			fixControllableIdentifier = controllableIdentifier;
		}
		
		public XzwoProduct getProduct() {
			synchronized (isMonitor) {
				checkReleased();
				return fixProduct;
			}
		}

		public IpcControlSession getResult() throws PbException {
			synchronized (isMonitor) {
				checkReleased();
				// A stored failure takes precedence over any result. A halt before the start
				// finished ends with neither set, so this then throws IllegalStateException even
				// though isEnd returns true.
				if (extException != null) {
					throw extException;
				} else if (extResult != null) {
					// Returns an extra reference that the caller owns and must release; the field
					// keeps its own reference until onReleaseImpl.
					return References.retain(extResult);
				} else {
					throw new IllegalStateException();
				}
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
		
		protected final void startImpl() {
			// Installs StartingState as the initial state, then schedules the task so that runImpl
			// drives the state machine.
			fixStateMachine.start(new StartingState());
			isTask.schedule();
		}
		
		protected final void runImpl() {
			// A halt replaces whatever state is current with EndState before proceeding.
			if (extHalt) {
				fixStateMachine.assignState(new EndState());
			}
			fixStateMachine.proceed();
		}
		
		@Override
		protected final void onReleaseImpl() {
			// Releases the retained session and this object's reference to the result; extResult
			// may be null after a failed or halted run.
			References.cleanup(fixSession);
			References.cleanupNullable(extResult);
			super.onReleaseImpl();
		}
		
		// ----------------------------------------------------------------------
		// States
		// ----------------------------------------------------------------------
		
		private class StartingState extends StateMachine.State {
			
			/**
			 * Future of the controlStart request; when it ends, it signals the task through the
			 * signalable added in enter.
			 */
			private PbFutureResult<IpcControlStartResponseData, PbException> controlStartResult; 
			
			public void enter() {
				String trsMethod = "enter";
				isTrs.appendFmt(getClass(), trsMethod, "Starting IPC control session... Session identifier: %s, Controllable identifier: [%s]", fixSessionIdentifier, fixControllableIdentifier);
				// The notify queue is registered before the request is sent, under the same random
				// identifier the request carries.
				fixSession.addNotifyEventQueue(fixSessionIdentifier, intControlStateNotifyQueue);
				controlStartResult = fixSession.ipc().controlStart(PROTOCOL_VERSION, fixSessionIdentifier, fixControllableIdentifier);
				controlStartResult.addEndSignalable(isTask.asSignalable());
			}
			
			public void execute() {
				String trsMethod = "execute";
				// Each run before the future has ended returns without changing state; the
				// future's end signal wakes the task again.
				if (!controlStartResult.isEnd()) return;
				IpcControlStartResponseData responseData;
				try {
					responseData = controlStartResult.get();
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendException(getClass(), trsMethod, "Starting IPC control session failed.", e);
					// A failed start goes through ErrorState, which records the exception for
					// getResult.
					fixStateMachine.assignState(new ErrorState(e));
					return;
				}
				isTrs.append(getClass(), trsMethod, "Starting IPC control session successful.");
				// Marks that the start request succeeded; this is set before the result is built.
				intControlStartDone = true;
				// The result session takes the protocol name and features from the response,
				// together with the same identifiers used in the request.
				extResult = IpcControlSession.newInstance(fixProduct, fixSession, fixSessionIdentifier, fixControllableIdentifier, responseData.getProtocolName(), responseData.getFeatures(), isTrs.parentAnchorFactory());
				fixStateMachine.assignState(new EndState());
			}
			
			public void leave() {
				// Unsubscribes the task from the future, whichever state follows.
				controlStartResult.removeEndSignalable(isTask.asSignalable());
			}
			
		}
		
		/**
		 * Stores the failure in extException, then stops the remote control session if the start
		 * had already succeeded and ends directly otherwise.
		 */
		private class ErrorState extends StateMachine.State {
			
			private final PbException exception;
			
			public ErrorState(PbException exception) {
				PbArguments.checkNotNull(exception, "exception");
				this.exception = exception;
			}
			
			public void execute() {
				extException = exception;
				if (intControlStartDone) {
					fixStateMachine.assignState(new StoppingState());
				} else {
					fixStateMachine.assignState(new EndState());
				}
			}
			
		}
		
		/**
		 * Asks the session to stop the control session and ends once that request completes; a
		 * stop failure is only traced, and extException keeps the original failure.
		 */
		private class StoppingState extends StateMachine.State {
			
			private PbFutureResult<PbVoid, PbException> controlStopResult;
			
			public void enter() {
				String trsMethod = "enter";
				isTrs.appendFmt(getClass(), trsMethod, "Stopping IPC control session... Session identifier: %s", fixSessionIdentifier);
				controlStopResult = fixSession.ipc().controlStop(fixSessionIdentifier);
				controlStopResult.addEndSignalable(isTask.asSignalable());
			}
			
			public void execute() {
				String trsMethod = "execute";
				// Waits in the same way as StartingState until the stop future has ended.
				if (!controlStopResult.isEnd()) return;
				try {
					controlStopResult.get();
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendException(getClass(), trsMethod, "Stopping IPC control session failed.", e);
					fixStateMachine.assignState(new EndState());
					return;
				}
				isTrs.append(getClass(), trsMethod, "Stopping IPC control session successful.");
				fixStateMachine.assignState(new EndState());
			}
			
			public void leave() {
				controlStopResult.removeEndSignalable(isTask.asSignalable());
			}
			
		}
		
		private class EndState extends StateMachine.State {
			
			public void execute() {
				// The notify queue is deregistered and emptied only when no session was produced;
				// on success it stays registered under the identifier the IpcControlSession
				// carries.
				if (extResult == null) {
					fixSession.removeNotifyEventQueue(fixSessionIdentifier, intControlStateNotifyQueue);
					intControlStateNotifyQueue.clear();
				}
				// From here on, isEnd returns true.
				extEndSignal.setAsserted();
				haltTask();
			}
			
		}
		
	}
	
}
