/*
 * Polls the LIC module status over an IPC client session and publishes the latest status, plus an
 * active-session count derived from it, with a signal fired on each change. The outer class is a
 * reference-counted handle that forwards each call under its monitor to the nested Imp. Imp owns a
 * task, a timer created from that task, and a state machine with four states. Setting a session
 * schedules the task, which sends a status request, waits for its result to end, updates the
 * published values and arms the timer for the next poll. A session that ends moves the machine to
 * ERROR and raises the error alert, while releasing the handle halts Imp, which clears its values,
 * asserts the end signal and halts the task.
 */
package de.galberex.anfe.backend.anynode;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.ipc.IpcClientSession;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.lic.LicFacilityInfo;
import de.galberex.xzwo_system.ipc_modules.lic.LicModuleStatusRequest;

import java.util.concurrent.TimeUnit;

/**
 * Public handle: each method takes the monitor, rejects use after release through checkReleased,
 * and delegates to the single Imp it owns.
 */
public final class AnynodeBackendLicModuleStatusProxy extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeBackendLicModuleStatusProxy.class);

	/**
	 * Created in the constructor and released only in onRelease, so it is present for the object's
	 * whole lifetime.
	 */
	private final Imp imp;
	
	/**
	 * Default argument version without a trace anchor factory.
	 */
	public static AnynodeBackendLicModuleStatusProxy newInstance(PbDuration updateInterval) {
		// With an empty factory the trace stream stays unanchored until completeAnchor is called.
		return newInstance(updateInterval, PbOptional.<TraceAnchorFactory> empty());
	}
	
	/**
	 * Default argument version with a present trace anchor factory.
	 */
	public static AnynodeBackendLicModuleStatusProxy newInstance(PbDuration updateInterval, TraceAnchorFactory  anchorFactory) {
		return newInstance(updateInterval, PbOptional.of(anchorFactory));
	}
	
	/**
	 * Creates a new proxy.
	 * @param updateInterval the interval between two status requests
	 * @param anchorFactory optional factory used to anchor the trace stream
	 */
	public static AnynodeBackendLicModuleStatusProxy newInstance(PbDuration updateInterval, PbOptional<TraceAnchorFactory>  anchorFactory) {
		// Imp.newInstance only binds the task, so no status request is sent until a session is
		// set.
		return new AnynodeBackendLicModuleStatusProxy(updateInterval, anchorFactory);
	}
	
	/**
	 * Constructor
	 * @param updateInterval the interval between two status requests
	 * @param anchorFactory optional factory used to anchor the trace stream
	 */
	private AnynodeBackendLicModuleStatusProxy(PbDuration updateInterval, PbOptional<TraceAnchorFactory>  anchorFactory) {
		super(AnynodeBackendLicModuleStatusProxy.SORT);
		
		imp = Imp.newInstance(updateInterval, anchorFactory);
	}

	//**************************************************************************************************************
	// functions
	//**************************************************************************************************************
	
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			// Lets a caller anchor the trace stream after creation when no factory was given to
			// newInstance.
			imp.completeAnchor(anchorFactory);
		}
	}
	
	public PbOptional<IpcClientSession> getSession() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getSession();
		}
	}
	
	public void setSession(PbOptional<IpcClientSession> session) {
		synchronized (isMonitor) {
			checkReleased();
			imp.setSession(session);
		}
	}

	public void setSession(IpcClientSession session) {
		setSession(PbOptional.of(session));
	}

	public PbOptional<LicModuleStatus> getStatus() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getStatus();
		}    	
	}
	
	public void addStatusUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addStatusUpdatedSignalable(signalable);
		}  	
	}
	
	public void removeStatusUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeStatusUpdatedSignalable(signalable);
		}  	
	}

	public PbOptional<PbIntUnsigned> getActiveSessions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getActiveSessions();
		}    	
	}
	
	public void addActiveSessionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addActiveSessionsUpdatedSignalable(signalable);
		}  	
	}
	
	public void removeActiveSessionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeActiveSessionsUpdatedSignalable(signalable);
		}  	
	}
	
	public boolean isError() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.isError();
		}   	
	}
	
	public void addErrorAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addErrorAlertable(alertable);
		}  		
	}
	
	public void removeErrorAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeErrorAlertable(alertable);
		}  		
	}
	
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.isEnd();
		}  
	}
	
	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addEndSignalable(signalable);
		}  	
	}
	
	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeEndSignalable(signalable);
		}  	
	}
	
	//**************************************************************************************************************
	// ReferenceCountedObject
	//**************************************************************************************************************
	
	@Override
	protected void onRelease() {
		// halt must run while imp is still unreleased, because it calls checkReleased; it only
		// flags the halt and schedules the task, which then runs the END handler.
		imp.halt();
		References.cleanup(imp);
	}
	
	//**************************************************************************************************************
	// Imp
	//**************************************************************************************************************
	
	static final class Imp extends BaseReferenceCountedObject {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		//**************************************************************************************************************
		// static
		//**************************************************************************************************************

		public static Imp newInstance(PbDuration updateInterval, PbOptional<TraceAnchorFactory>  anchorFactory) {
			final Imp instance = new Imp(updateInterval, anchorFactory);
			instance.start();
			return instance;
		}

		/**
		 * NO_SESSION waits for a session, TRANSACTING polls, ERROR follows an ended session, and
		 * END follows halt and is final.
		 */
		private enum State {
			NO_SESSION,
			TRANSACTING,
			ERROR,
			END,
		}

		//**************************************************************************************************************
		// data
		//**************************************************************************************************************

		//internal
		private final TraceStream isTrs = Trace.newStream("ANYNODEFE_LIC_MODULE_STATUS_PROXY");

		/**
		 * Scheduling this task from any path makes TaskFunc.run re-evaluate the state machine
		 * under the monitor.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		
		private final Timer isUpdateTimer = isTask.newTimer();
		
		private final PbDuration fixUpdateInterval;
		
		/**
		 * Changed only by the task's handlers or by the reset in setSession.
		 */
		private State intState = State.NO_SESSION;
		
		/**
		 * Both request fields are null when no request is pending; init and the finally block in
		 * stateTransacting clear them together.
		 */
		private LicModuleStatusRequest intLicModuleStatusRequest;
		private PbFutureResult<LicModuleStatus, PbException> intLicModuleStatusRequestResult;
		
		//external
		private PbOptional<IpcClientSession> extSession = PbOptional.empty();
		
		/**
		 * Each update signal is asserted once and then replaced by a fresh instance, so a
		 * signalable registered before a change is not on the new signal and must be added again
		 * to hear the next change.
		 */
		private PbOptional<LicModuleStatus> extStatus = PbOptional.empty();
		private Signal extStatusUpdatedSignal = Signal.newInstance(); 
		private PbOptional<PbIntUnsigned> extActiveSessions = PbOptional.empty();
		private Signal extActiveSessionsUpdatedSignal = Signal.newInstance(); 
		
		private final Alert extErrorAlert = Alert.newInstance();
		private final Signal extEndSignal = Signal.newInstance();
		
		/**
		 * Set once by halt; the task checks it before anything else.
		 */
		private boolean extHalt;
		
		//**************************************************************************************************************
		// interface
		//**************************************************************************************************************

		private Imp(PbDuration updateInterval, PbOptional<TraceAnchorFactory>  anchorFactory) {
			super(SORT);
			
			PbArguments.checkNotNull(updateInterval, "updateInterval");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			fixUpdateInterval = updateInterval;

			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}
		}
		
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		public PbOptional<IpcClientSession> getSession() {
			synchronized (isMonitor) {
				checkReleased();
				// Returned through References.retain rather than directly, unlike the status and
				// count getters.
				return References.retain(extSession);
			}
		}
		
		public void setSession(PbOptional<IpcClientSession> session) {
			synchronized (isMonitor) {
				checkReleased();
				// Once END is reached, session changes are ignored.
				if (intState == State.END) {
					return;
				}
				// Setting the same session again neither resets state nor schedules the task.
				if (!extSession.equals(session)) {
					if (extSession.isPresent()) {
						// The task moves from the old session's end signal to the new one's, so an
						// ending session schedules the task and it switches to ERROR.
						extSession.get().removeEndSignalable(isTask.asSignalable());
					}
					extSession = References.copy(extSession, session);
					if (extSession.isPresent()) {
						extSession.get().addEndSignalable(isTask.asSignalable());
					}
					// From TRANSACTING or ERROR the proxy resets. Example: in ERROR with a new
					// session, cleanup empties status and count, init unsets the alert, the state
					// becomes NO_SESSION, and the scheduled run goes straight to TRANSACTING.
					// Setting an empty session leaves the machine idle in NO_SESSION.
					if (intState != State.NO_SESSION) {
						isTrs.append(this.getClass(), "setSession", "Resetting.");
						cleanup();
						init();
						intState = State.NO_SESSION;
					}
					isTask.schedule();
				}
			}
		}

		public void setSession(IpcClientSession session) {
			setSession(PbOptional.of(session));
		}
		
		public PbOptional<LicModuleStatus> getStatus() {
			synchronized (isMonitor) {
				checkReleased();
				// Empty until the first request succeeds, and empty again after a failed request
				// or a reset.
				return extStatus;
			}    	
		}
		
		public void addStatusUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStatusUpdatedSignal.addSignalable(signalable);
			}  	
		}
		
		public void removeStatusUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStatusUpdatedSignal.removeSignalable(signalable);
			}  	
		}
		
		public PbOptional<PbIntUnsigned> getActiveSessions() {
			synchronized (isMonitor) {
				checkReleased();
				return extActiveSessions;
			}    	
		}
		
		public void addActiveSessionsUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extActiveSessionsUpdatedSignal.addSignalable(signalable);
			}  	
		}
		
		public void removeActiveSessionsUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extActiveSessionsUpdatedSignal.removeSignalable(signalable);
			}  	
		}
		
		public boolean isError() {
			synchronized (isMonitor) {
				checkReleased();
				// Stays true from an ended session until setSession installs a different one.
				return extErrorAlert.isSet();
			}   	
		}
		
		public void addErrorAlertable(Alertable alertable) {
			synchronized (isMonitor) {
				checkReleased();
				extErrorAlert.addAlertable(alertable);
			}  		
		}
		
		public void removeErrorAlertable(Alertable alertable) {
			synchronized (isMonitor) {
				checkReleased();
				extErrorAlert.removeAlertable(alertable);
			}  		
		}
		
		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();
				// Asserted only when the task has run its END handler, which happens some time
				// after halt, not during it.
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
		
		public void halt() {
			synchronized (isMonitor) {
				checkReleased();
				
				// halt may be called only once; a second call fails this assertion.
				PbAsserts.assertFalse(extHalt, "extHalt");
				
				extHalt = true;
				isTrs.append(this.getClass(), "halt", "Initiate Halt...");
				// The shutdown itself happens later, when the task runs.
				isTask.schedule();
			}
		}
		
		//**************************************************************************************************************
		// ReferenceCountedObject
		//**************************************************************************************************************
		
		@Override
		protected void onRelease() {
			synchronized (isMonitor) {
				isTrs.append(this.getClass(), "onRelease", "Release");
				
				// Drops the timer, the held session reference and the trace stream.
				References.cleanup(isUpdateTimer);
				References.cleanup(extSession);
				References.cleanup(isTrs);
			}
		}

		//**************************************************************************************************************
		// imp
		//**************************************************************************************************************

		private void start() {
			isTask.setClosure(this);
		}

		private void init() {
			// Drops any pending request without waiting for it, so the next TRANSACTING pass
			// starts a new one.
			intLicModuleStatusRequest = null;
			intLicModuleStatusRequestResult = null;
			extErrorAlert.unset();
		}
		
		private void cleanup() {    	
			// Stops pending polls. Signals fire only for values that were present, so clearing an
			// already empty status notifies nobody.
			isUpdateTimer.unschedule();
			if (extStatus.isPresent()) {
				extStatus = PbOptional.empty();
				extStatusUpdatedSignal.setAsserted();
				extStatusUpdatedSignal = Signal.newInstance();
			}
			
			if (extActiveSessions.isPresent()) {
				extActiveSessions = PbOptional.empty();
				extActiveSessionsUpdatedSignal.setAsserted();
				extActiveSessionsUpdatedSignal = Signal.newInstance();
			}
		}

		//**************************************************************************************************************
		// Imp TaskFunc
		//**************************************************************************************************************
		private final class TaskFunc implements Task.TaskFunction {

			public void run(Task task) {
				synchronized (isMonitor) {
					checkReleased();
					// A halt request beats every other state; otherwise a session that has ended
					// leads to ERROR. After either change the loop runs the matching handler.
					if (extHalt) {
						intState = State.END;
					}
					
					// if a set session isn't valid anymore
					else if (extSession.isPresent() && extSession.get().isEnd()) {
						intState = State.ERROR;
					}
					
					State oldState;
					// Runs handlers until one leaves the state unchanged. Example: NO_SESSION with
					// a session set becomes TRANSACTING, and the second pass sends the request in
					// the same run. ERROR and END do not change the state, so they end the loop
					// after one pass.
					do {
						oldState = intState;
						switch (intState) {
						case NO_SESSION:
							stateNoSession();
							break;
						case TRANSACTING:
							stateTransacting();
							break;
						case ERROR:
							stateError();
							break;
						case END:
							stateEnd();
							break;
						default:
							// Guards against a state value that has no handler.
							throw new UnimplementedEnumError(intState);
						}
					} while (oldState != intState);
				}
			}

			private void stateNoSession() {
				if (extSession.isPresent()) {
					isTrs.append(this.getClass(), "stateNoSession", "Transacting.");
					intState = State.TRANSACTING;
				}
			}
			
			private void stateTransacting() {
				// TRANSACTING is reached only with a session, and clearing the session resets the
				// state to NO_SESSION.
				PbAsserts.assertPresent(extSession, "extSession");
				
				// A request is created only when none is pending. Its result's end signal
				// schedules the task, so this method runs again when the answer arrives.
				if (intLicModuleStatusRequest == null) {
					intLicModuleStatusRequest = LicModuleStatusRequest.newInstance(extSession.get());
					intLicModuleStatusRequestResult = intLicModuleStatusRequest.getResult();
					intLicModuleStatusRequestResult.addEndSignalable(isTask.asSignalable());
				}
				PbAsserts.assertNotNull(intLicModuleStatusRequestResult, "intLicModuleStatusRequestResult");

				// A run while the request is still pending, for example one from an early timer,
				// returns here without changes.
				if (!intLicModuleStatusRequestResult.isEnd()) {
					return;
				}
				
				PbOptional<LicModuleStatus> status = PbOptional.<LicModuleStatus> empty();
				try {
					// On failure the status stays empty and the error is traced as notable. The
					// finally block clears the request in both cases, so the next poll sends a new
					// one.
					status = PbOptional.of(intLicModuleStatusRequestResult.get());
				} catch (PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(this.getClass(), "stateTransacting", "Getting the LIC module status failed.", e, false);
				} finally {
					intLicModuleStatusRequest = null;
					intLicModuleStatusRequestResult = null;
				}

				// A failure after a success publishes an empty status. An unchanged status sends
				// no signal and leaves the count untouched.
				if (!status.equals(extStatus)) {
					extStatus = status;
					
					extStatusUpdatedSignal.setAsserted();
					extStatusUpdatedSignal = Signal.newInstance();

					PbOptional<PbIntUnsigned> activeSessions = PbOptional.<PbIntUnsigned> empty();
					if (extStatus.isPresent()) {
						// Count rules: with a "telrtSession" facility whose in-use value passes
						// isOk, for example 3, the count is 3. If the facility is missing the
						// count is 0. If the value fails isOk, or there is no status, the count
						// stays empty.
						PbOptional<LicFacilityInfo> telrtSessionInfo = extStatus.get().getLicencingInfo().getFacilities().get("telrtSession");
						
						if (telrtSessionInfo.isPresent()) {
							if (PbIntUnsigned.isOk(telrtSessionInfo.get().getInUse())) {
								activeSessions = PbOptional.of(PbIntUnsigned.valueOf(telrtSessionInfo.get().getInUse()));
							}
						} else {
							activeSessions = PbOptional.of(PbIntUnsigned.valueOf(0));
						}
					}
					
					// The count signal fires only when the derived value differs, so a status
					// change that keeps the count at 3 leaves this signal alone.
					if (!activeSessions.equals(extActiveSessions)) {
						extActiveSessions = activeSessions;
						
						extActiveSessionsUpdatedSignal.setAsserted();
						extActiveSessionsUpdatedSignal = Signal.newInstance();
					}
				}
				
				// The next poll is armed after every finished request, success or failure, and the
				// interval is read in milliseconds. When the timer fires, the request fields are
				// null, so a new request is sent.
				isUpdateTimer.schedule(fixUpdateInterval, TimeUnit.MILLISECONDS);
			}
			
			private void stateError() {
				// Runs on every task run while in ERROR, and the alert stays set until a different
				// session is set.
				cleanup();
				extErrorAlert.set();
			}
			
			private void stateEnd() {
				cleanup();

				// Subscribers to the end signal are told before the task halts, and after the halt
				// no further handler runs.
				extEndSignal.setAsserted();
				isTask.halt();
				isTrs.append(this.getClass(), "stateEnd", "Task halt.");
			}
		}
	}
}
