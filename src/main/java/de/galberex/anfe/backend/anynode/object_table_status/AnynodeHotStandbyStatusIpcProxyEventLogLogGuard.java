package de.galberex.anfe.backend.anynode.object_table_status;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.event_log.EventLogUtils;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogResponseData;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * Logs hot-standby handover and recover events to a remote event log. Each call queues a coroutine
 * that the task runs, and the caller gets a future that completes once the remote write ends.
 */
public final class AnynodeHotStandbyStatusIpcProxyEventLogLogGuard extends AsyncHaltTaskTemplate implements AnynodeHotStandbyStatusIpcProxyLogGuard {
	/**
	 * The sort of the {@link AnynodeHotStandbyStatusIpcProxyEventLogLogGuard} class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeHotStandbyStatusIpcProxyEventLogLogGuard.class);
	
	/**
	 * Creates a new {@link AnynodeHotStandbyStatusIpcProxyEventLogLogGuard} instance.
	 * 
	 * @param abortOnError Specifies the abort-on-error flag to use. If set to {@code true}, errors will cause the
	 *     coroutines to abort. If set to {@code false}, the coroutines will ignore errors and continue with success.
	 * @param anchorFactory The trace anchor factory to use. May be {@code null}, which means no trace anchors are
	 *     created.
	 * @return the new instance. Is never {@code null}.
	 */
	public static AnynodeHotStandbyStatusIpcProxyEventLogLogGuard newInstance(UserManagement userManagement,
			XzwoSystemSessionEstablisher sessionEstablisher, boolean abortOnError, TraceAnchorFactory anchorFactory) {
		// The new guard takes its own reference to imp. The finally block drops the local one, so
		// imp is released here if the constructor throws.
		Imp imp = new Imp(userManagement, sessionEstablisher, abortOnError, anchorFactory);
		try {
			return(new AnynodeHotStandbyStatusIpcProxyEventLogLogGuard(imp));
		} finally {
			References.cleanup(imp);
		}
	}
	
	/**
	 * The constructor.
	 * 
	 * @param imp The implementation.
	 */
	private AnynodeHotStandbyStatusIpcProxyEventLogLogGuard(Imp imp) {
		super(SORT, imp);
	}
	
	@Override
	public PbFutureResult<PbVoid, PbException> logHandover(Originator originator) {
		// The monitor makes the released check and the handoff to imp atomic with respect to
		// release.
		synchronized (this.isMonitor) {
			checkReleased();
			return imp().logHandover(originator);
		}
	}
	
	@Override
	public PbFutureResult<PbVoid, PbException> logRecover(Originator originator) {
		synchronized (this.isMonitor) {
			checkReleased();
			return imp().logRecover(originator);
		}
	}
	
	/**
	 * Returns the implementation.
	 * 
	 * @return the implementation. Is never {@code null}.
	 */
	private Imp imp() {
		return ((Imp) (this.imp));
	}
	
	/**
	 * The implementation of the {@link AnynodeHotStandbyStatusIpcProxyEventLogLogGuard} class.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		/**
		 * The sort of the {@link AnynodeHotStandbyStatusIpcProxyEventLogLogGuard.Imp} class.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		/**
		 * The user management to use.
		 */
		private final UserManagement fixUserManagement;
		
		/**
		 * The session establisher to use.
		 */
		private final XzwoSystemSessionEstablisher fixSessionEstablisher;
		
		/**
		 * The abort-on-error flag.
		 */
		private final boolean fixAbortOnError;
		
		/**
		 * The pending coroutines list.
		 */
		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
		
		/**
		 * The constructor.
		 * 
		 * @param userManagement The user management for user name retrieval. May not be {@code null}.
		 * @param sessionEstablisher The session establisher specifying the remote station to log to. May not be
		 *     {@code null}.
		 * @param abortOnError Specifies the abort-on-error flag to use. If set to {@code true}, errors will cause the
		 *     coroutines to abort. If set to {@code false}, the coroutines will ignore errors and continue with success.
		 * @param anchorFactory The trace anchor factory to use. May be {@code null}, which means no trace anchors are
		 *     created.
		 */
		private Imp(UserManagement userManagement, XzwoSystemSessionEstablisher sessionEstablisher, boolean abortOnError,
				TraceAnchorFactory anchorFactory) {
			super(SORT, AnynodeHotStandbyStatusIpcProxyEventLogLogGuard.class, anchorFactory);
			// Both collaborators are retained for the lifetime of imp and dropped in
			// onReleaseImpl.
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
			this.fixUserManagement = References.retain(userManagement);
			this.fixSessionEstablisher = References.retain(sessionEstablisher);
			this.fixAbortOnError = abortOnError;
		}
		
		/**
		 * Implementation of {@link AnynodeHotStandbyStatusIpcProxyEventLogLogGuard#logHandover(Originator)}.
		 */
		public PbFutureResult<PbVoid, PbException> logHandover(Originator originator) {
			synchronized (this.isMonitor) {
				checkReleased();
				LogHandoverCoroutine coroutine = new LogHandoverCoroutine(originator);
				// The coroutine only runs when the task is scheduled. Adding it without calling
				// schedule would leave the returned future pending until some later run.
				this.intPendingCoroutines.add(coroutine);
				this.isTask.schedule();
				return coroutine.getLogResult();
			}
		}
		
		/**
		 * Implementation of {@link AnynodeHotStandbyStatusIpcProxyEventLogLogGuard#logRecover(Originator)}.
		 */
		public PbFutureResult<PbVoid, PbException> logRecover(Originator originator) {
			synchronized (this.isMonitor) {
				checkReleased();
				LogRecoverCoroutine coroutine = new LogRecoverCoroutine(originator);
				this.intPendingCoroutines.add(coroutine);
				this.isTask.schedule();
				return coroutine.getLogResult();
			}
		}
		
		@Override
		protected void startImpl() {
			// Nothing to do
		}
		
		@Override
		protected void runImpl() {
			// processAll returning false means some coroutine is still waiting on a remote write.
			// Halting is deferred until every pending log operation has finished.
			if (!(this.intPendingCoroutines.processAll())) {
				return;
			}
			// A requested halt is honoured only after the queue has drained, so in-flight log
			// writes are not cut short.
			if (this.extHalt) {
				haltTask();
			}
		}
		
		@Override
		protected void onReleaseImpl() {
			References.cleanup(this.fixUserManagement);
			References.cleanup(this.fixSessionEstablisher);
		}
		
		/**
		 * Implementation base class for log operation coroutines.
		 */
		public abstract class LogOperationCoroutine extends PbNoExceptCoroutine<PbVoid> {
			/**
			 * The originator.
			 */
			protected final Originator fixOriginator;
			
			/**
			 * The externalization result.
			 */
			protected final SimpleFutureResult<PbVoid, PbException> extLogResult = SimpleFutureResult.newInstance();
			
			/**
			 * The constructor.
			 * 
			 * @param originator The originator. May not be {@code null}.
			 */
			protected LogOperationCoroutine(Originator originator) {
				PbArguments.checkNotNull(originator, "originator");
				this.fixOriginator = References.retain(originator);
			}
			
			/**
			 * Returns the log-result to use.
			 * 
			 * @return the log-result to use. Is never {@code null}.
			 */
			public PbFutureResult<PbVoid, PbException> getLogResult() {
				return this.extLogResult;
			}
			
			@Override
			protected boolean releaseImpl() {
				References.cleanup(this.fixOriginator);
				return true;
			}
		}
		
		/**
		 * Coroutine that logs a "Handover" entry.
		 */
		public final class LogHandoverCoroutine extends LogOperationCoroutine {
			/**
			 * The asynchronous "WriteEventLog" operation result to wait for.
			 */
			private PbFutureResult<AnynodeMonitorWriteEventLogResponseData, PbException> intWriteEventLogResult;
			
			/**
			 * The release-done flag.
			 */
			private boolean intReleaseDone;
			
			/**
			 * The constructor.
			 * 
			 * @param originator The originator. May not be {@code null}.
			 */
			protected LogHandoverCoroutine(Originator originator) {
				super(originator);
			}
			
			@Override
			protected void processImpl() {
				final String trsMethod = "processImpl";
				try {
					// processImpl is re-entered on every task run. The null check ensures the
					// remote write is issued only once, and later runs only poll for its end.
					if (this.intWriteEventLogResult == null) {
						// Recover uses the same identifier as handover. The two entries differ
						// only by param1.
						AnmMonitorEventlogEventIdentifier identifier = AnmMonitorEventlogEventIdentifier.STANDBY_MANUAL_HANDOVER;
						String param1 = "slave";
						// When no user name can be derived, "-" is logged.
						String param2 = EventLogUtils.buildOriginatorUserName(this.fixOriginator, Imp.this.fixUserManagement).orElse("-");
						String param3 = EventLogUtils.buildOriginatorRemoteAddressParameter(this.fixOriginator);
						// getOrThrow fails with UnexpectedException when no session is available.
						// The outer catch handles that like a failed write.
						XzwoSystemSession session = Imp.this.fixSessionEstablisher.getSession2().getOrThrow();
						try {
							this.intWriteEventLogResult = session.anmMonitor().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(identifier)
									.setEventParam1(param1).setEventParam2(param2).setEventParam3(param3).build());
						} finally {
							// Cleaning up the session is safe once the request is issued, because
							// the returned future is held separately.
							References.cleanup(session);
						}
						Imp.this.isTrs.appendFmt(getClass(), trsMethod, "Log \"Handover\" to event log... Identifier: %s, Param1: %s", identifier, param1);
						// Registering the task as end signalable reschedules it when the write
						// completes, so the coroutine is polled again.
						this.intWriteEventLogResult.addEndSignalable(Imp.this.isTask.asSignalable());
					}
					if (!(this.intWriteEventLogResult.isEnd())) {
						return;
					}
					final AnynodeMonitorWriteEventLogResponseData response;
					try {
						response = this.intWriteEventLogResult.get();
					} catch (PbException e) {
						throw(PbException.newInstance("Log \"Handover\" to event log failed.", e));
					}
					if (!(response.isSucceeded())) {
						throw(PbException.newInstance("Log \"Handover\" to event log failed. Remote station reports that the operation was unsuccessful."));
					}
				} catch (PbException e) {
					Imp.this.isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					if (!(Imp.this.fixAbortOnError)) {
						this.extLogResult.set(PbVoid.getInstance());
					} else {
						this.extLogResult.setException(e);
					}
					setResult(PbVoid.getInstance());
					return;
				}
				this.extLogResult.set(PbVoid.getInstance());
				setResult(PbVoid.getInstance());
			}
			
			@Override
			protected boolean releaseImpl() {
				// intReleaseDone makes release idempotent, so the signalable is removed and the
				// future completed at most once.
				if (!(this.intReleaseDone)) {
					if (this.intWriteEventLogResult != null) {
						// The task signalable is detached so a write that completes late does not
						// schedule the released task.
						this.intWriteEventLogResult.removeEndSignalable(Imp.this.isTask.asSignalable());
					}
					// If the coroutine is released before it finishes, for example on halt, the
					// caller's future must still end. It becomes success or a HaltException,
					// depending on abortOnError.
					if (!(this.extLogResult.isEnd())) {
						if (!(Imp.this.fixAbortOnError)) {
							this.extLogResult.set(PbVoid.getInstance());
						} else {
							this.extLogResult.setException(PbHaltException.newInstance());
						}
					}
					this.intReleaseDone = true;
				}
				return super.releaseImpl();
			}
		}
		
		/**
		 * Coroutine that logs a "Recover" entry.
		 */
		public final class LogRecoverCoroutine extends LogOperationCoroutine {
			/**
			 * The asynchronous "WriteEventLog" operation result to wait for.
			 */
			private PbFutureResult<AnynodeMonitorWriteEventLogResponseData, PbException> intWriteEventLogResult;
			
			/**
			 * The release-done flag.
			 */
			private boolean intReleaseDone;
			
			/**
			 * The constructor.
			 * 
			 * @param originator The originator. May not be {@code null}.
			 */
			protected LogRecoverCoroutine(Originator originator) {
				super(originator);
			}
			
			@Override
			protected void processImpl() {
				final String trsMethod = "processImpl";
				try {
					if (this.intWriteEventLogResult == null) {
						// Recover uses the same identifier as handover. The two entries differ
						// only by param1.
						AnmMonitorEventlogEventIdentifier identifier = AnmMonitorEventlogEventIdentifier.STANDBY_MANUAL_HANDOVER;
						// "master" here versus "slave" in the handover coroutine is the only
						// difference between the two entries.
						String param1 = "master";
						String param2 = EventLogUtils.buildOriginatorUserName(this.fixOriginator, Imp.this.fixUserManagement).orElse("-");
						String param3 = EventLogUtils.buildOriginatorRemoteAddressParameter(this.fixOriginator);
						XzwoSystemSession session = Imp.this.fixSessionEstablisher.getSession2().getOrThrow();
						try {
							this.intWriteEventLogResult = session.anmMonitor().writeEventLog(AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(identifier)
									.setEventParam1(param1).setEventParam2(param2).setEventParam3(param3).build());
						} finally {
							References.cleanup(session);
						}
						Imp.this.isTrs.appendFmt(getClass(), trsMethod, "Log \"Recover\" to event log... Identifier: %s, Param1: %s", identifier, param1);
						this.intWriteEventLogResult.addEndSignalable(Imp.this.isTask.asSignalable());
					}
					if (!(this.intWriteEventLogResult.isEnd())) {
						return;
					}
					final AnynodeMonitorWriteEventLogResponseData response;
					try {
						response = this.intWriteEventLogResult.get();
					} catch (PbException e) {
						throw(PbException.newInstance("Log \"Recover\" to event log failed.", e));
					}
					if (!(response.isSucceeded())) {
						throw(PbException.newInstance("Log \"Recover\" to event log failed. Remote station reports that the operation was unsuccessful."));
					}
				} catch (PbException e) {
					Imp.this.isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					if (!(Imp.this.fixAbortOnError)) {
						this.extLogResult.set(PbVoid.getInstance());
					} else {
						this.extLogResult.setException(e);
					}
					setResult(PbVoid.getInstance());
					return;
				}
				this.extLogResult.set(PbVoid.getInstance());
				setResult(PbVoid.getInstance());
			}
			
			@Override
			protected boolean releaseImpl() {
				if (!(this.intReleaseDone)) {
					if (this.intWriteEventLogResult != null) {
						this.intWriteEventLogResult.removeEndSignalable(Imp.this.isTask.asSignalable());
					}
					if (!(this.extLogResult.isEnd())) {
						if (!(Imp.this.fixAbortOnError)) {
							this.extLogResult.set(PbVoid.getInstance());
						} else {
							this.extLogResult.setException(PbHaltException.newInstance());
						}
					}
					this.intReleaseDone = true;
				}
				return super.releaseImpl();
			}
		}
	}
}
