package de.galberex.anfe.web_backend.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.concurrent.TimeUnit;

/**
 * Establishes Connections with a specific Id.
 * 
 * The file identifier identifies a multi-part hmtl file upload connection.
 */
public final class IdBasedMultipartFileUploadConnectionsService extends BaseReferenceCountedObject {
	/**
	 * Sort used by the reference counting base class to identify objects of this class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			IdBasedMultipartFileUploadConnectionsService.class);
	
	public static IdBasedMultipartFileUploadConnectionsService newInstance(int fileIdentifier, IdBasedMultipartFileUploadConnectionsServiceOptions options) {
		return newInstance(fileIdentifier, options, PbOptional.empty());
	}

	public static IdBasedMultipartFileUploadConnectionsService newInstance(int fileIdentifier, IdBasedMultipartFileUploadConnectionsServiceOptions options, TraceAnchorFactory anchorFactory) {
		return newInstance(fileIdentifier, options, PbOptional.of(anchorFactory));
	}

	public static IdBasedMultipartFileUploadConnectionsService newInstance(int fileIdentifier, IdBasedMultipartFileUploadConnectionsServiceOptions options,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		return new IdBasedMultipartFileUploadConnectionsService(fileIdentifier, options, anchorFactory);
	}
	
	private final Imp imp;

	private IdBasedMultipartFileUploadConnectionsService(int fileIdentifier, IdBasedMultipartFileUploadConnectionsServiceOptions options,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		imp = Imp.newInstance(fileIdentifier, options, anchorFactory);
	}
	
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);	
		}
	}
	
	/**
	 * @return The options that were used for this object.
	 */
	public IdBasedMultipartFileUploadConnectionsServiceOptions getOptions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getOptions();	
		}
	}
	
	/**
	 * @return Returns the connection id which is used to identify the connection.
	 */
	public int getConnectionIdentifier() {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp.getConnectionIdentifier();			
		}
	}

	/**
	 * @return Returns true if next file upload is ready.
	 */
	public boolean isNextFileReceiveReady() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.isNextFileUploadReady();			
		}		
	}
	
	/**
	 * Returns the {@link MultipartFileUploadConnection} for next file.
	 * Don't call reference().
	 * @throws IllegalStateException if no connection was established or there is no next file ready.
	 */
	public MultipartFileUploadConnection getNextFileUploadConnection()  throws IllegalStateException {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getNextFileUploadConnection();			
		}				
	}
	
	public void addNextFileReceiveReadySignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addNextFileReceiveReadySignalable(signalable);			
		}
	}

	public void removeNextFileReceiveReadySignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeNextFileReceiveReadySignalable(signalable);			
		}
	}

	/**
	 * Same as addNextFileReceiveReadySignalable; kept under this name as well.
	 */
	public void addNextFileReceiveReadySingable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addNextFileReceiveReadySignalable(signalable);			
		}		
	}

	/**
	 * Same as removeNextFileReceiveReadySignalable; kept under this name as well.
	 */
	public void removeNextFileReceiveReadySingable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeNextFileReceiveReadySignalable(signalable);			
		}		
	}
	
	public PbOptional<PbLongUnsigned> getTotalBytes() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getTotalBytes();			
		}
	}
	
	public void addTotalBytesAvailableSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addTotalBytesAvailableSignalable(signalable);			
		}		
	}
	
	public void removeTotalBytesAvailableSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeTotalBytesAvailableSignalable(signalable);			
		}				
	}

	public PbLongUnsigned getUploadedBytes() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.getUploadedBytes();			
		}			
	}
	
	/**
	 * @return Returns true if the file receiving is ready (din not start yet).
	 */
	public boolean isReceiveReady() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.isReceiveReady();			
		}	
	}
	
	public void addReceiveReadyAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addReceiveReadyAlertable(alertable);			
		}			
	}

	public void removeReceiveReadyAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeReceiveReadyAlertable(alertable);			
		}			
	}

	public boolean isReceiveFinished() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.isReceiveFinished();			
		}			
	}
	
	public void addReceiveFinishedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addReceiveFinishedSignalable(signalable);			
		}				
	}
	
	public void removeReceiveFinishedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeReceiveFinishedSignalable(signalable);			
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

	public boolean isError() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.isError();
		}		
	}

	public void addErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.addErrorSignalable(signalable);
		}		
	}

	public void removeErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp.removeErrorSignalable(signalable);
		}		
	}

	public boolean isExpirationError() {
		synchronized (isMonitor) {
			checkReleased();
			return imp.isExpirationError();			
		}	
	}
	
	/**
	 * Transfers a initiated connection.
	 */
	void transfer(MultipartFileUploadConnectionsService connection) {
		synchronized (isMonitor) {
			checkReleased();
			imp.transfer(connection);
		}				
	}

	@Override
	protected void onRelease() {
		// The implementation is halted before the reference is dropped, so its task can run
		// EndState, release the connection and assert the end signal.
		imp.halt();
		References.cleanup(imp);
	}
	
	static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		public static Imp newInstance(int fileIdentifier, IdBasedMultipartFileUploadConnectionsServiceOptions options,
				PbOptional<TraceAnchorFactory> anchorFactory) {
			// The state machine is started only after the constructor has finished, so the first
			// state sees fully set fields.
			Imp instance = new Imp(fileIdentifier, options, anchorFactory);
			instance.start();
			return instance;
		}
		
		/**
		 * Initiate with this tracestream.
		 */
		private final TraceStream isTrs = Trace.newStream(IdBasedMultipartFileUploadConnectionsService.class);
		
		/**
		 * Schedules the state machine.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
				
		/**
		 * Connection id to wait for.
		 */
		private final int fixConnectionIdentifier;
		
		private final IdBasedMultipartFileUploadConnectionsServiceOptions fixOptions;
		
		/**
		 * The state machine (Note: operates in isMonitor)
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		
		/**
		 * Timer that expires after waiting for the connection.
		 */
		private final Timer fixExpirationTimer = isTask.newTimer();
		
		/**
		 * The established connectionservice.
		 */
		private MultipartFileUploadConnectionsService extConnectionsService;
		
		/**
		 * Signal that gets asserted if next file is ready.
		 * After asserting, this will be cleared and a new one will be created.
		 */
		private Signal extNextFileReceiveReadySignal = Signal.newInstance();
		
		/**
		 * The signal that gets asserted when the total file size is known.
		 */
		private final Signal extTotalBytesAvailableSignal = Signal.newInstance();
		
		/**
		 * The signal that receive is finished.
		 */
		private final Signal extReceiveFinishedSignal = Signal.newInstance();
		
		/**
		 * Signal that sends the signal once at the beginning.
		 */
		private final Alert extReceiveReadyAlert = Alert.newInstance();
		
		/**
		 * True during initiate a halt was called.
		 */
		private boolean extHalt;
		
		/**
		 * True if an expiration error was thrown (would not wait for connection).
		 */
		private boolean extExpirationError;
		
		/**
		 * The signal that get asserted after the task has ended.
		 */
		private final Signal extEndSignal;
		
		/**
		 * The signal that gets asserted if there is an error.
		 */
		private final Signal extErrorSignal;

		private Imp(int fileIdentifier, IdBasedMultipartFileUploadConnectionsServiceOptions options,
				PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			
			this.extErrorSignal = Signal.newInstance();
			this.extEndSignal = Signal.newInstance();
			
			/*
			 * Init fields
			 */
			PbArguments.checkNotNull(options, "options");
			// anchorFactory must be a non-null Optional; an empty Optional skips trace anchoring,
			// which can be completed later with completeAnchor().
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			this.fixConnectionIdentifier = fileIdentifier;
			this.fixOptions = options;
			
			/*
			 * Complete trace anchor if present.
			 */
			if(anchorFactory.isPresent()) {
				// Only one anchor is completed here; calling completeAnchor() later adds another
				// for the same stream.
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
		
		/**
		 * @return The options that were used for this object.
		 */
		public IdBasedMultipartFileUploadConnectionsServiceOptions getOptions() {
			synchronized (isMonitor) {
				checkReleased();
				return fixOptions;
			}
		}
		
		/**
		 * @return Returns the connection id which is used to identify the connection.
		 */
		public int getConnectionIdentifier() {
			synchronized (isMonitor) {
				checkReleased();
				
				return fixConnectionIdentifier;
			}
		}

		/**
		 * @return Returns true if next file upload is ready.
		 */
		public boolean isNextFileUploadReady() {
			synchronized (isMonitor) {
				checkReleased();
				
				// Before a connection is transferred, or once it has ended, nothing can be ready, so
				// false is returned instead of throwing.
				if(extConnectionsService == null || extEndSignal.isAsserted()) {
					return false;
				}
				
				return extConnectionsService.isNextFileUploadReady();			
			}		
		}
		
		/**
		 * Returns the next file upload connection.
		 * @return The next upload connection. Don't call reference().
		 * @throws IllegalStateException if no connection was established, it has ended or there is no next file ready.
		 */
		public MultipartFileUploadConnection getNextFileUploadConnection()  throws IllegalStateException {
			synchronized (isMonitor) {
				checkReleased();
				
				// Callers should check isNextFileReceiveReady() first; without a transferred
				// connection, or once it has ended, this throws.
				if(extConnectionsService == null || extEndSignal.isAsserted()) {
					throw new IllegalStateException("Connection not initiated.");
				}
				
				return extConnectionsService.getNextFileUploadConnection();
			}						
		}
		
		/**
		 * Add a Signalable.
		 * It gets asserted if there is a next file ready.
		 * After finished transfering the file, you need to add the Signalable again.
		 */
		public void addNextFileReceiveReadySignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				extNextFileReceiveReadySignal.addSignalable(signalable);
			}
		}
	
		public void removeNextFileReceiveReadySignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				extNextFileReceiveReadySignal.removeSignalable(signalable);
			}
		}
	
		/**
		 * @return Returns the total bytes of the next file that has to be transfered. 
		 * Note that there is a delay between asserting the nextFileReceiveReady
		 * signal and the value of totalBytes.
		 */
		public PbOptional<PbLongUnsigned> getTotalBytes() {
			synchronized (isMonitor) {
				checkReleased();
				
				if(extConnectionsService != null && !extEndSignal.isAsserted()) {
					return extConnectionsService.getTotalBytes();						
				} else {
					// Empty before a connection knows the total size and once it has ended.
					return PbOptional.empty();
				}				
			}
		}
		
		/**
		 * Sets a signalable that gets asserted as soon as the total bytes are available.
		 */
		public void addTotalBytesAvailableSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				extTotalBytesAvailableSignal.addSignalable(signalable);
			}		
		}
		
		public void removeTotalBytesAvailableSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				extTotalBytesAvailableSignal.removeSignalable(signalable);	
			}				
		}

		public PbLongUnsigned getUploadedBytes() {
			synchronized (isMonitor) {
				checkReleased();
				
				if(extConnectionsService != null && !extEndSignal.isAsserted()) {
					return extConnectionsService.getUploadedBytes();
				} else {
					// Zero is returned before a connection exists and once it has ended.
					return PbLongUnsigned.valueOf(0L);
				}
			}			
		}
		
		/**
		 * @return Returns true if the file receiving is ready (din not start yet).
		 */
		public boolean isReceiveReady() {
			synchronized (isMonitor) {
				checkReleased();
				return extReceiveReadyAlert.isSet();
			}	
		}
		
		public void addReceiveReadyAlertable(Alertable alertable) {
			synchronized (isMonitor) {
				checkReleased();
				extReceiveReadyAlert.addAlertable(alertable);
			}			
		}
	
		public void removeReceiveReadyAlertable(Alertable alertable) {
			synchronized (isMonitor) {
				checkReleased();
				extReceiveReadyAlert.removeAlertable(alertable);
			}			
		}

		public boolean isReceiveFinished() {
			synchronized (isMonitor) {
				checkReleased();
				return extReceiveFinishedSignal.isAsserted();
			}			
		}
		
		public void addReceiveFinishedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				extReceiveFinishedSignal.addSignalable(signalable);
			}			
		}
		
		public void removeReceiveFinishedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				extReceiveFinishedSignal.removeSignalable(signalable);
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

		public boolean isError() {
			synchronized (isMonitor) {
				checkReleased();
				return extErrorSignal.isAsserted();
			}
		}
	
		public void addErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extErrorSignal.addSignalable(signalable);
			}
		}

		public void removeErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extErrorSignal.removeSignalable(signalable);
			}
		}

		public boolean isExpirationError() {
			synchronized (isMonitor) {
				checkReleased();
				
				return extExpirationError;				
			}
		}
		
		/**
		 * Transfers a initiated connection.
		 */
		public void transfer(MultipartFileUploadConnectionsService connection) {
			PbArguments.checkNotNull(connection, "connection");
			synchronized (isMonitor) {
				checkReleased();
				
				// Only one connection may be transferred; a second call throws even after the
				// first has ended.
				if(extConnectionsService != null) {
					throw new IllegalStateException("You cannot set a connection more than once.");
				}					

				// The connection is retained so it outlives the caller's reference; EndState
				// releases it. Scheduling the task afterwards lets WaitForConnectionState see it.
				extConnectionsService = References.retain(connection);
				// The connection continues the trace of this object by getting an anchor from its
				// parent anchor factory.
				extConnectionsService.completeAnchor(isTrs.parentAnchorFactory());
				
				/*
				 * Continue the task
				 */
				isTask.schedule();	
			}				
		}

		public void halt() {
			synchronized (isMonitor) {
				checkReleased();
				
				// halt() may be called once only; the service calls it from onRelease(), which
				// runs once.
				PbAsserts.assertFalse(extHalt, "extHalt");
				extHalt = true;
				isTrs.append(getClass(), "halt", "Initiate Halt...");
				isTask.schedule();
			}
		}
		
		@Override
		protected void onRelease() {
			// The timer and trace stream are cleaned up under the monitor so no task run uses them
			// during release.
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");
				References.cleanup(fixExpirationTimer);
				References.cleanup(isTrs);				
			}
		}
		
		private void start() {
			// The task closure is set before starting the state machine, whose first enter()
			// schedules the timer on this task.
			isTask.setClosure(this);
			
			fixStateMachine.start(new WaitForConnectionState());
		}
			
		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				// Each run of the task advances the state machine under the monitor, the same lock
				// every accessor takes.
				synchronized (isMonitor) {
					checkReleased();
					
					fixStateMachine.proceed();
				}
			}
		}

		private class WaitForConnectionState extends StateMachine.State {
			@Override
			public void enter() {
				isTrs.append(getClass(), "enter", "Waiting for connection...");

				// The timer runs on the same task, so its expiry schedules the task and execute()
				// sees it as no longer scheduled.
				fixExpirationTimer.schedule(fixOptions.getExpirationTimeoutSeconds(), TimeUnit.SECONDS);
			}
			
			@Override
			public void execute() {
				// A transferred connection is checked before halt and expiry, so a connection that
				// arrives in the same run as a halt still passes through ActiveState, which then
				// sees extHalt and moves to EndState.
				if(extConnectionsService != null) {
					isTrs.append(getClass(), "execute", "Connection established.");
					fixStateMachine.assignState(new ActiveState(extConnectionsService));
					return;
				}
				
				if(extHalt) {
					isTrs.append(getClass(), "execute", "Waiting for connection aborted.");
					fixStateMachine.assignState(new EndState());
					return;
				}
				
				// The timer was scheduled on entry, so an unscheduled timer while no connection
				// and no halt is present means the expiration timeout elapsed; the order of checks
				// lets a connection or a halt that arrives together with expiry win over the
				// error.
				if(!fixExpirationTimer.isScheduled()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "Waiting for connection expired.");
					extExpirationError = true;
					fixStateMachine.assignState(new ErrorState());
					return;					
				}
			}
			
			@Override
			public void leave() {
				// Leaving the state by connection or halt must stop the pending timer, otherwise
				// it would later wake the task.
				fixExpirationTimer.unschedule();
			}
		}
		
		/**
		 * Forwards some Signals and Alerts from the established connection.
		 */
		private class ActiveState extends StateMachine.State {
			private final MultipartFileUploadConnectionsService connection;
			
			public ActiveState(MultipartFileUploadConnectionsService connection) {
				PbArguments.checkNotNull(connection, "connection");
				this.connection = connection;
			}
			
			@Override
			public void enter() {
				// The task, not our own signal, listens for next-file readiness and errors, so
				// execute() can decide whether to forward readiness or move to ErrorState; the
				// other three are forwarded directly to our own signals and alert.
				connection.addNextFileReceiveReadySignalable(isTask.asSignalable());
				connection.addTotalBytesAvailableSignalable(extTotalBytesAvailableSignal.asSignalable());
				connection.addReceiveReadyAlertable(extReceiveReadyAlert.asAlertable());
				connection.addReceiveFinishedSignalable(extReceiveFinishedSignal.asSignalable());
				connection.addErrorSignalable(isTask.asSignalable());
			}
			
			@Override
			public void execute() {
				// Halt is checked before the connection error, so a halted object ends without
				// asserting the error signal even if the connection failed.
				if(extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				if(connection.isError()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "Unexpected connection error.");
					fixStateMachine.assignState(new ErrorState());
					return;
				}
				
				if(connection.isNextFileUploadReady()) {
					/*
					 * Assert our signal
					 */
					extNextFileReceiveReadySignal.setAsserted();
					
					/*
					 * Create a new one
					 */
					extNextFileReceiveReadySignal = Signal.newInstance();
				}
			}
			
			@Override
			public void leave() {
				// Every registration made in enter() is undone here, so leaving the state (on halt
				// or error) stops the connection from waking the task or asserting our signals.
				connection.removeNextFileReceiveReadySignalable(isTask.asSignalable());
				connection.removeErrorSignalable(isTask.asSignalable());
				connection.removeReceiveFinishedSignalable(extReceiveFinishedSignal.asSignalable());
				connection.removeReceiveReadyAlertable(extReceiveReadyAlert.asAlertable());
				connection.removeTotalBytesAvailableSignalable(extTotalBytesAvailableSignal.asSignalable());
			}
		}
		
		private class ErrorState extends StateMachine.State {
			@Override
			public void execute() {
				// The error signal is asserted before the end signal, so listeners to the end
				// signal can already read isError() as true.
				extErrorSignal.setAsserted();
				fixStateMachine.assignState(new EndState());
			}
		}
		
		private class EndState extends StateMachine.State {
			@Override
			public void execute() {
				// Releases the reference retained in transfer(); the field may still be null when
				// the wait ended by halt or expiry, hence the nullable cleanup.
				References.cleanupNullable(extConnectionsService);
				extEndSignal.setAsserted();
				isTrs.append(getClass(), "execute", "Task halt.");
				// After the task halts no further state runs; the end signal stays asserted.
				isTask.halt();
			}
		}
	}
}
