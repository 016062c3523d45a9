/*
 * Gives read access to a license table held by a config service and makes asynchronous edits to
 * it: put, remove by name, remove by identifier, and remove all. The public class is a facade.
 * Each call takes its monitor, rejects use after release and forwards to Imp. Imp runs a state
 * machine on its task. The machine waits for the config service to finish startup, then asserts
 * its own startup signal. When operations are queued, it acquires exclusive access to the license
 * store with a fresh token and hands that token to every queued operation. It processes them until
 * the queue is empty, then releases access. Each operation reads the current table, writes a
 * modified copy under the token and completes its own future. If access is refused or lost,
 * operations that have not started writing fail with NoExclusiveAccessException.
 */
package de.galberex.anfe.anynode_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.xzwo_system.LicensesProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.UnavailableException;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.LicConstraint;
import de.galberex.xzwo.lic.licence.LicLicence;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTable;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

import java.util.Iterator;

public final class AnynodeLicensesProvider extends AsyncHaltTaskTemplate implements LicensesProvider {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeLicensesProvider.class);
	
	/**
	 * Imp is created here and wrapped by the provider. The local reference is cleaned up in
	 * finally, so it is dropped whether the constructor returns or throws; the returned provider
	 * reaches imp through its base class.
	 */
	public static AnynodeLicensesProvider newInstance(final AnynodeConfigService configService, final TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(configService, anchorFactory);
		
		try {
			return new AnynodeLicensesProvider(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	private AnynodeLicensesProvider(final Imp imp) {
		super(SORT, imp);
	}
	
	/**
	 * True once Imp's state machine has run IdleState at least once. No shown code clears the
	 * signal, so the value stays true afterwards.
	 */
	public boolean isStartupCompleted() {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp().isStartupCompleted();
		}
	}
	
	/**
	 * The signalable is notified through Imp's startup signal when IdleState first asserts it.
	 */
	public void addStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			
			imp().addStartupCompletedSignalable(signalable);
		}
	}
	
	public void removeStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			
			imp().removeStartupCompletedSignalable(signalable);
		}
	}
	
	@Override
	public PbOptional<LicLicenceObjectTable> getLicenses() {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp().getLicenses();
		}
	}
	
	@Override
	public void addLicensesUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			
			imp().addLicensesUpdatedSignalable(signalable);
		}
	}
	
	@Override
	public void removeLicensesUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			
			imp().removeLicensesUpdatedSignalable(signalable);
		}
	}
	
	/**
	 * The returned future ends only after the task has acquired exclusive access and written the
	 * table. It ends with NoExclusiveAccessException, UnavailableException, the store's write
	 * error or PbHaltException on release.
	 */
	@Override
	public PbFutureResult<PbOptional<Void>, PbException> putLicense(final CsObjectRecordName name, final LicLicenceOptions licenseOptions, final boolean removeLicensesWithSameIdentifier) {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp().putLicense(name, licenseOptions, removeLicensesWithSameIdentifier);
		}
	}
	
	/**
	 * On success the future holds the identifier of the license that was stored under that name.
	 * It is empty when no license had that name, and the unchanged table is still written in that
	 * case.
	 */
	@Override
	public PbFutureResult<PbOptional<String>, PbException> removeLicense(final CsObjectRecordName name) {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp().removeLicense(name);
		}
	}
	
	/**
	 * Removes every license whose identifier equals the argument; zero matches still counts as
	 * success.
	 */
	@Override
	public PbFutureResult<PbOptional<Void>, PbException> removeLicense(final String identifier) {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp().removeLicense(identifier);
		}
	}
	
	public PbFutureResult<PbOptional<Void>, PbException> removeAllLicenses() {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp().removeAllLicenses();
		}
	}
	
	/**
	 * The cast holds because the only constructor path passes an Imp to the base class.
	 */
	private Imp imp() {
		return (Imp)imp;
	}
	
	private static final class Imp extends AsyncHaltTaskTemplate.Imp implements LicensesProvider {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		/**
		 * Holds the current state; it is started in startImpl and advanced only from runImpl on
		 * the task.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		
		private final AnynodeConfigService fixConfigService;
		
		/**
		 * Asserted once by IdleState and never cleared in this code.
		 */
		private final Signal fixStartupCompletedSignal = Signal.newInstance();
		
		/**
		 * Queue of operations waiting for the task. Every entry must also implement
		 * ExclusiveAccessOperation, because the access states cast each entry to it.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
		
		private Imp(final AnynodeConfigService configService, final TraceAnchorFactory anchorFactory) {
			super(SORT, AnynodeLicensesProvider.class, anchorFactory);
			
			PbArguments.checkNotNull(configService, "configService");
			
			// The retained config service is cleaned up in onReleaseImpl.
			this.fixConfigService = References.retain(configService);
			this.fixConfigService.completeAnchor(this.isTrs.parentAnchorFactory());
		}
		
		public final boolean isStartupCompleted() {
			synchronized (isMonitor) {
				checkReleased();
				
				return fixStartupCompletedSignal.isAsserted();
			}
		}
		
		public final void addStartupCompletedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				fixStartupCompletedSignal.addSignalable(signalable);
			}
		}
		
		public final void removeStartupCompletedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				fixStartupCompletedSignal.removeSignalable(signalable);
			}
		}
		
		@Override
		public PbOptional<LicLicenceObjectTable> getLicenses() {
			synchronized (isMonitor) {
				checkReleased();
				
				// Strips the system identifier and returns only the table; the result is empty
				// while the store holds no value.
				final PbOptional<LicLicenceObjectTableSystemData> licenses = fixConfigService.licenses().get();
				return licenses.isPresent() ? PbOptional.of(licenses.get().getData()) : PbOptional.empty();
			}
		}
		
		@Override
		public void addLicensesUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				fixConfigService.licenses().addUpdatedSignalable(signalable);
			}
		}
		
		@Override
		public void removeLicensesUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				fixConfigService.licenses().removeUpdatedSignalable(signalable);
			}
		}
		
		@Override
		public PbFutureResult<PbOptional<Void>, PbException> putLicense(final CsObjectRecordName name, final LicLicenceOptions licenseOptions, final boolean removeLicensesWithSameIdentifier) {
			synchronized (isMonitor) {
				checkReleased();
				
				// The operation's constructor schedules the task. The pending list keeps the
				// operation alive, and the local reference is dropped in finally. The future is
				// read before that cleanup, so the caller gets it even though the operation is now
				// owned by the list.
				final PutLicenseOperation operation = new PutLicenseOperation(this, name, licenseOptions, removeLicensesWithSameIdentifier);
				
				try {
					intPendingOperations.add(operation);
					return operation.getResult();
				} finally {
					References.cleanup(operation);
				}
			}
		}
		
		@Override
		public PbFutureResult<PbOptional<String>, PbException> removeLicense(final CsObjectRecordName name) {
			synchronized (isMonitor) {
				checkReleased();
				
				final RemoveLicenseOperation operation = new RemoveLicenseOperation(this, name);
				
				try {
					intPendingOperations.add(operation);
					return operation.getResult();
				} finally {
					References.cleanup(operation);
				}
			}
		}
		
		@Override
		public PbFutureResult<PbOptional<Void>, PbException> removeLicense(final String identifier) {
			synchronized (isMonitor) {
				checkReleased();
				
				final RemoveLicenseByIdentifierOperation operation = new RemoveLicenseByIdentifierOperation(this, identifier);
				
				try {
					intPendingOperations.add(operation);
					return operation.getResult();
				} finally {
					References.cleanup(operation);
				}
			}
		}
		
		public PbFutureResult<PbOptional<Void>, PbException> removeAllLicenses() {
			synchronized (isMonitor) {
				checkReleased();
				
				final RemoveAllLicensesOperation operation = new RemoveAllLicensesOperation(this);
				
				try {
					intPendingOperations.add(operation);
					return operation.getResult();
				} finally {
					References.cleanup(operation);
				}
			}
		}
		
		@Override
		protected void startImpl() {
			// The first state is entered before the task is scheduled, so the first runImpl
			// already has a state to proceed.
			fixStateMachine.start(new WaitingForConfigServiceStartupCompletedState());
			
			isTask.schedule();
		}
		
		@Override
		protected void runImpl() {
			// Halt takes precedence over whatever state is current; assigning EndState before
			// proceed makes the halt happen in this same run.
			if (extHalt) {
				fixStateMachine.assignState(new EndState());
			}
			
			fixStateMachine.proceed();
		}
		
		@Override
		protected void onReleaseImpl() {
			// Pending operations are cleaned up before the config service. An unfinished
			// operation's onRelease still unregisters from its write result and fails its future
			// with PbHaltException.
			References.cleanup(intPendingOperations);
			References.cleanup(fixConfigService);
			
			super.onReleaseImpl();
		}
		
		/**
		 * Registers the task on the config service's startup signal so the task reruns when
		 * startup completes. execute also checks directly, in case startup finished before
		 * registration.
		 */
		private class WaitingForConfigServiceStartupCompletedState extends StateMachine.State {
			@Override
			public void enter() {
				fixConfigService.addStartupCompletedSignalable(isTask.asSignalable());
			}
			
			@Override
			public void execute() {
				if (fixConfigService.isStartupCompleted()) {
					fixStateMachine.assignState(new IdleState());
				}
			}
			
			@Override
			public void leave() {
				fixConfigService.removeStartupCompletedSignalable(isTask.asSignalable());
			}
		}
		
		private class IdleState extends StateMachine.State {
			@Override
			public void execute() {
				// Guarded so the signal is asserted only on the first Idle run.
				if (!fixStartupCompletedSignal.isAsserted()) {
					fixStartupCompletedSignal.setAsserted();
				}
				
				// Any queued operation starts an acquisition; new operations schedule the task,
				// which is what brings Idle back to this check.
				if (!intPendingOperations.isEmpty()) {
					fixStateMachine.assignState(new AcquiringExclusiveAccessState());
					return;
				}
			}
			
			@Override
			public void leave() {
				// nothing to do
			}
		}
		
		private class AcquiringExclusiveAccessState extends StateMachine.State {
			/**
			 * Each acquisition attempt creates a new state instance and therefore a new random
			 * token. The same token is later passed to ActiveState for use and release.
			 */
			private ExclusiveAccessToken token = ExclusiveAccessToken.newRandomInstance();
			
			private PbFutureResult<PbOptional<Void>, PbException> lowLevelAcquireResult;
			
			@Override
			public void enter() {
				// The enforce flag and STANDARD priority are passed to the store unchanged; their
				// effect is decided there.
				final boolean enforce = true;
				final ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;
				
				isTrs.appendFmt(getClass(), "enter", "Aquiring exclusive access... Token: %s, Enforce: %b, Priority: %s", token, enforce, priority);
				
				lowLevelAcquireResult = fixConfigService.licenses().acquireExclusiveAccess(token, enforce, priority);
				// The task is rescheduled when the acquisition ends, which drives execute below.
				lowLevelAcquireResult.addEndSignalable(isTask.asSignalable());
			}
			
			@Override
			public void execute() {
				// Keeps waiting in this state until the acquisition has an outcome.
				if (!lowLevelAcquireResult.isEnd()) {
					return;
				}
				
				try {
					lowLevelAcquireResult.get();
				} catch (final PbException e) {
					// A refusal of access is an expected outcome; any other error is flagged as
					// notable in the trace.
					if (!(e instanceof NoExclusiveAccessException)) {
						isTrs.setNotable();
					}
					
					isTrs.appendBuffer(getClass(), "execute", "Aquiring exclusive access failed.", e, false);
					
					// Every queued operation is flagged. Those that have not yet started a write
					// fail with NoExclusiveAccessException inside processAll. Any whose write is
					// already in flight ignore the flag and keep waiting for that write.
					for (final ReferenceCountedPendingOperation pendingOperation : intPendingOperations) {
						final ExclusiveAccessOperation exclusiveAccessOperation = (ExclusiveAccessOperation)pendingOperation;
						exclusiveAccessOperation.setNoExclusiveAccess();
					}
					
					intPendingOperations.processAll();
					
					// Returning to Idle means a new acquisition with a fresh token starts on the
					// next run if operations remain queued.
					fixStateMachine.assignState(new IdleState());
					return;
				}
				
				isTrs.append(getClass(), "execute", "Aquiring exclusive access successful.");
				// Success hands the same token to ActiveState so that operations write with it and
				// leave releases it.
				fixStateMachine.assignState(new ActiveState(token));
			}
			
			@Override
			public void leave() {
				lowLevelAcquireResult.removeEndSignalable(isTask.asSignalable());
			}
		}
		
		private class ActiveState extends StateMachine.State {
			private final ExclusiveAccessToken token;
			
			private ActiveState(final ExclusiveAccessToken token) {
				PbArguments.checkNotNull(token, "token");
				
				this.token = token;
			}
			
			@Override
			public void execute() {
				// Registration is repeated on every run so a change of ownership reschedules the
				// task; leave removes it.
				fixConfigService.licenses().addExclusiveAccessOwnerUpdatedSignalable(isTask.asSignalable());
				
				// Ownership is checked before the token is handed out. If it was lost, moving to
				// Idle runs leave, which fails the operations that have not started.
				if (!fixConfigService.licenses().isExclusiveAccessOwner(token)) {
					isTrs.appendFmt(getClass(), "execute", "Exclusive access removed. Token: %s", token);
					fixStateMachine.assignState(new IdleState());
					return;
				}
				
				// Operations queued since the last run also get the token here, so they are served
				// within the same exclusive session.
				for (final ReferenceCountedPendingOperation pendingOperation : intPendingOperations) {
					final ExclusiveAccessOperation exclusiveAccessOperation = (ExclusiveAccessOperation)pendingOperation;
					exclusiveAccessOperation.setToken(token);
				}
				
				// An operation returns true from process once its future has ended, and returns
				// false while waiting for a token or for its write.
				intPendingOperations.processAll();
				
				// The session ends as soon as the queue drains. Operations arriving later go
				// through Idle and a new acquisition.
				if (intPendingOperations.isEmpty()) {
					fixStateMachine.assignState(new IdleState());
					return;
				}
			}
			
			@Override
			public void leave() {
				// Runs on every exit from ActiveState, whether the queue drained, ownership was
				// lost or a halt occurred. The token is released and any operation that has not
				// begun writing is failed.
				fixConfigService.licenses().removeExclusiveAccessOwnerUpdatedSignalable(isTask.asSignalable());
				
				isTrs.append(getClass(), "leave", "Releasing exclusive access done.");
				fixConfigService.licenses().releaseExclusiveAccess(token);
				
				for (final ReferenceCountedPendingOperation pendingOperation : intPendingOperations) {
					final ExclusiveAccessOperation exclusiveAccessOperation = (ExclusiveAccessOperation)pendingOperation;
					exclusiveAccessOperation.setNoExclusiveAccess();
				}
				
				intPendingOperations.processAll();
			}
		}
		
		private class EndState extends StateMachine.State {
			@Override
			public void execute() {
				haltTask();
			}
		}
		
		/**
		 * Puts one license into the table. If the new license lacks the TELRT_DEMO constraint,
		 * every demo license is removed first. Existing licenses with the same identifier are
		 * optionally removed as well. The whole table is then written back.
		 */
		private static final class PutLicenseOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation, ExclusiveAccessOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, PutLicenseOperation.class);
			
			private final Imp fixClosure;
			private final CsObjectRecordName fixName;
			private final LicLicenceOptions fixLicenseOptions;
			private final boolean fixRemoveLicensesWithSameIdentifier;
			
			/**
			 * Future returned to the caller; it is completed once, by process or onRelease.
			 */
			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();
			
			/**
			 * Future of the table write; non-null means the write has started and the token and
			 * flags are no longer consulted.
			 */
			private PbFutureResult<LicLicenceObjectTableSystemData, PbException> intInnerResult;
			
			/**
			 * Set by the access states; extToken allows the write to start, while
			 * extNoExclusiveAccess makes an unstarted operation fail.
			 */
			private ExclusiveAccessToken extToken;
			private boolean extNoExclusiveAccess;
			
			public PutLicenseOperation(final Imp closure, final CsObjectRecordName name, final LicLicenceOptions licenseOptions, final boolean removeLicensesWithSameIdentifier) {
				super(SORT);
				
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(name, "name");
				PbArguments.checkNotNull(licenseOptions, "licenseOptions");
				
				this.fixClosure = closure;
				this.fixName = name;
				this.fixLicenseOptions = licenseOptions;
				this.fixRemoveLicensesWithSameIdentifier = removeLicensesWithSameIdentifier;
				
				// Scheduling here lets IdleState see the new operation on the task's next run.
				fixClosure.isTask.schedule();
			}
			
			public PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();
					
					return fixResult;
				}
			}
			
			@Override
			public void setToken(final ExclusiveAccessToken token) {
				PbArguments.checkNotNull(token, "token");
				
				synchronized (isMonitor) {
					checkReleased();
					
					extToken = token;
				}
			}
			
			@Override
			public void setNoExclusiveAccess() {
				synchronized (isMonitor) {
					checkReleased();
					
					extNoExclusiveAccess = true;
				}
			}

			/**
			 * Returns true when finished and false while waiting. A typical sequence is: a call
			 * without a token returns false; a call with a token starts the write and returns
			 * false; a call after the write ends completes the future and returns true.
			 */
			@Override
			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();
					
					// Later calls after completion report finished without touching the store
					// again.
					if (fixResult.isEnd()) {
						return true;
					}
					
					if (intInnerResult == null) {
						// The refusal flag is checked first and only before a write starts; once
						// intInnerResult is set, the outcome comes from the write alone.
						if (extNoExclusiveAccess) {
							fixResult.setException(NoExclusiveAccessException.newInstance());
							return true;
						}
						
						if (extToken == null) {
							return false;
						}
						
						// The read yields both the table and its system identifier, and that
						// identifier is passed back with the write.
						final PbOptional<LicLicenceObjectTableSystemData> licensesSystemData = fixClosure.fixConfigService.licenses().get();
						if (!licensesSystemData.isPresent()) {
							fixResult.setException(UnavailableException.newInstance());
							return true;
						}
						
						final LicLicenceObjectTable.Builder licenses = licensesSystemData.get().getData().newBuilder();
						
						// For example, with existing licenses A (demo) and B (identifier X),
						// putting a non-demo license C with identifier X and the removal flag set
						// leaves only C. If C were a demo license, A would be kept.
						if (!fixLicenseOptions.getConstraints().contains(LicConstraint.TELRT_DEMO)) {
							// remove all demo licenses if new license is not demo license
							for (final Iterator<LicLicence> it = licenses.values().iterator(); it.hasNext(); ) {
								final LicLicence license = it.next();
								
								if (license.getConfig().getConstraints().contains(LicConstraint.TELRT_DEMO)) {
									it.remove();
								}
							}
						}
						
						if (fixRemoveLicensesWithSameIdentifier) {
							for (final Iterator<LicLicence> it = licenses.values().iterator(); it.hasNext(); ) {
								final LicLicence license = it.next();
								
								if (license.getConfig().getIdentifier().equals(fixLicenseOptions.getIdentifier())) {
									it.remove();
								}
							}
						}
						
						// The new license is added after both removal loops, so the identifier
						// loop cannot remove it.
						final LicLicence license = LicLicence.newInstance(fixName, fixLicenseOptions);
						licenses.add(license);
						
						fixClosure.isTrs.appendFmtBuffer(getClass(), "process", "Putting license... Name: %s", fixLicenseOptions.store(), false, fixName);
						
						// The built table replaces the stored one as a whole, under the
						// exclusive-access token.
						intInnerResult = fixClosure.fixConfigService.licenses().set(extToken, licensesSystemData.get().getSystemIdentifier(), licenses.build());
						// The end of the write reschedules the task, so ActiveState's processAll
						// calls this method again to collect the outcome.
						intInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
					}
					
					if (!intInnerResult.isEnd()) {
						return false;
					}
					
					// The store's write error is forwarded unchanged to the caller's future.
					try {
						intInnerResult.get();
					} catch (PbException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process", "Putting license failed.", e, false);
						
						fixResult.setException(e);
						return true;
					}
					
					fixClosure.isTrs.append(getClass(), "process", "Putting license successful.");
					
					fixResult.set(PbOptional.empty());
					
					return true;
				}
			}
			
			/**
			 * The end signalable is unregistered, and an unfinished future is failed with
			 * PbHaltException so a caller waiting on it still sees an end when the operation is
			 * released mid-flight.
			 */
			@Override
			protected void onRelease() {
				if (intInnerResult != null) {
					intInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				}
				
				if (!fixResult.isEnd()) {
					fixResult.setException(PbHaltException.newInstance());
				}
			}
		}
		
		private static final class RemoveLicenseOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation, ExclusiveAccessOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RemoveLicenseOperation.class);
			
			private final Imp fixClosure;
			private final CsObjectRecordName fixName;
			
			private final SimpleFutureResult<PbOptional<String>, PbException> fixResult = SimpleFutureResult.newInstance();
			
			/**
			 * Holds what the builder's remove returned; it is set before the write starts, which
			 * the assertion after a successful write relies on.
			 */
			private PbOptional<LicLicence> intLicenseRemoved;
			private PbFutureResult<LicLicenceObjectTableSystemData, PbException> intInnerResult;
			
			private ExclusiveAccessToken extToken;
			private boolean extNoExclusiveAccess;
			
			public RemoveLicenseOperation(final Imp closure, final CsObjectRecordName name) {
				super(SORT);
				
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(name, "name");
				
				this.fixClosure = closure;
				this.fixName = name;
				
				fixClosure.isTask.schedule();
			}
			
			public PbFutureResult<PbOptional<String>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();
					
					return fixResult;
				}
			}
			
			@Override
			public void setToken(final ExclusiveAccessToken token) {
				PbArguments.checkNotNull(token, "token");
				
				synchronized (isMonitor) {
					checkReleased();
					
					extToken = token;
				}
			}
			
			@Override
			public void setNoExclusiveAccess() {
				synchronized (isMonitor) {
					checkReleased();
					
					extNoExclusiveAccess = true;
				}
			}
			
			@Override
			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();
					
					if (fixResult.isEnd()) {
						return true;
					}
					
					if (intInnerResult == null) {
						if (extNoExclusiveAccess) {
							fixResult.setException(NoExclusiveAccessException.newInstance());
							return true;
						}
						
						if (extToken == null) {
							return false;
						}
						
						final PbOptional<LicLicenceObjectTableSystemData> licensesSystemData = fixClosure.fixConfigService.licenses().get();
						if (!licensesSystemData.isPresent()) {
							fixResult.setException(UnavailableException.newInstance());
							return true;
						}
						
						final LicLicenceObjectTable.Builder licenses = licensesSystemData.get().getData().newBuilder();
						
						// The result of removing the name is kept so the removed license's
						// identifier can be reported after the write succeeds.
						intLicenseRemoved = licenses.remove(fixName);
						
						fixClosure.isTrs.appendFmt(getClass(), "process", "Removing license... Name: %s", fixName);
						
						intInnerResult = fixClosure.fixConfigService.licenses().set(extToken, licensesSystemData.get().getSystemIdentifier(), licenses.build());
						intInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
					}
					
					if (!intInnerResult.isEnd()) {
						return false;
					}
					
					try {
						intInnerResult.get();
					} catch (PbException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process", "Removing license failed.", e, false);
						
						fixResult.setException(e);
						return true;
					}
					
					fixClosure.isTrs.append(getClass(), "process", "Removing license successful.");
					
					PbAsserts.assertNotNull(intLicenseRemoved, "intLicenseRemoved");
					// For example, removing name N whose license has identifier X yields X. If no
					// license was stored under N, the result is empty.
					fixResult.set(intLicenseRemoved.isPresent() ? PbOptional.of(intLicenseRemoved.get().getConfig().getIdentifier()) : PbOptional.empty());
					
					return true;
				}
			}
			
			@Override
			protected void onRelease() {
				if (intInnerResult != null) {
					intInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				}
				
				if (!fixResult.isEnd()) {
					fixResult.setException(PbHaltException.newInstance());
				}
			}
		}
		
		/**
		 * Removes every license whose identifier equals the given string and writes the table
		 * back, even when nothing matched.
		 */
		private static final class RemoveLicenseByIdentifierOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation, ExclusiveAccessOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RemoveLicenseByIdentifierOperation.class);
			
			private final Imp fixClosure;
			private final String fixIdentifier;
			
			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();
			
			private PbFutureResult<LicLicenceObjectTableSystemData, PbException> intInnerResult;
			
			private ExclusiveAccessToken extToken;
			private boolean extNoExclusiveAccess;
			
			public RemoveLicenseByIdentifierOperation(final Imp closure, final String identifier) {
				super(SORT);
				
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(identifier, "identifier");
				
				this.fixClosure = closure;
				this.fixIdentifier = identifier;
				
				fixClosure.isTask.schedule();
			}
			
			public PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();
					
					return fixResult;
				}
			}
			
			@Override
			public void setToken(final ExclusiveAccessToken token) {
				PbArguments.checkNotNull(token, "token");
				
				synchronized (isMonitor) {
					checkReleased();
					
					extToken = token;
				}
			}
			
			@Override
			public void setNoExclusiveAccess() {
				synchronized (isMonitor) {
					checkReleased();
					
					extNoExclusiveAccess = true;
				}
			}
			
			@Override
			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();
					
					if (fixResult.isEnd()) {
						return true;
					}
					
					if (intInnerResult == null) {
						if (extNoExclusiveAccess) {
							fixResult.setException(NoExclusiveAccessException.newInstance());
							return true;
						}
						
						if (extToken == null) {
							return false;
						}
						
						final PbOptional<LicLicenceObjectTableSystemData> licensesSystemData = fixClosure.fixConfigService.licenses().get();
						if (!licensesSystemData.isPresent()) {
							fixResult.setException(UnavailableException.newInstance());
							return true;
						}
						
						final LicLicenceObjectTable.Builder licenses = licensesSystemData.get().getData().newBuilder();
						
						// All matches are removed, not just the first; zero matches still writes
						// the unchanged table and succeeds.
						for (final Iterator<LicLicence> it = licenses.values().iterator(); it.hasNext(); ) {
							final LicLicence license = it.next();
							
							if (license.getConfig().getIdentifier().equals(fixIdentifier)) {
								it.remove();
							}
						}
						
						fixClosure.isTrs.appendFmt(getClass(), "process", "Removing license(s) by identifier... Identifier: %s", fixIdentifier);
						
						intInnerResult = fixClosure.fixConfigService.licenses().set(extToken, licensesSystemData.get().getSystemIdentifier(), licenses.build());
						intInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
					}
					
					if (!intInnerResult.isEnd()) {
						return false;
					}
					
					try {
						intInnerResult.get();
					} catch (PbException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process", "Removing license(s) by identifier failed.", e, false);
						
						fixResult.setException(e);
						return true;
					}
					
					fixClosure.isTrs.append(getClass(), "process", "Removing license(s) by identifier successful.");
					
					fixResult.set(PbOptional.empty());
					
					return true;
				}
			}
			
			@Override
			protected void onRelease() {
				if (intInnerResult != null) {
					intInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				}
				
				if (!fixResult.isEnd()) {
					fixResult.setException(PbHaltException.newInstance());
				}
			}
		}
		
		/**
		 * Replaces the whole table with an empty one under the exclusive-access token.
		 */
		private static final class RemoveAllLicensesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation, ExclusiveAccessOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RemoveAllLicensesOperation.class);
			
			private final Imp fixClosure;
			
			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();
			
			private PbFutureResult<LicLicenceObjectTableSystemData, PbException> intInnerResult;
			
			private ExclusiveAccessToken extToken;
			private boolean extNoExclusiveAccess;
			
			public RemoveAllLicensesOperation(final Imp closure) {
				super(SORT);
				
				PbArguments.checkNotNull(closure, "closure");
				
				this.fixClosure = closure;
				
				fixClosure.isTask.schedule();
			}
			
			public PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();
					
					return fixResult;
				}
			}
			
			@Override
			public void setToken(final ExclusiveAccessToken token) {
				PbArguments.checkNotNull(token, "token");
				
				synchronized (isMonitor) {
					checkReleased();
					
					extToken = token;
				}
			}
			
			@Override
			public void setNoExclusiveAccess() {
				synchronized (isMonitor) {
					checkReleased();
					
					extNoExclusiveAccess = true;
				}
			}
			
			@Override
			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();
					
					if (fixResult.isEnd()) {
						return true;
					}
					
					if (intInnerResult == null) {
						if (extNoExclusiveAccess) {
							fixResult.setException(NoExclusiveAccessException.newInstance());
							return true;
						}
						
						if (extToken == null) {
							return false;
						}
						
						// The current value is still read for its system identifier, so the
						// operation fails with UnavailableException when the store holds nothing.
						final PbOptional<LicLicenceObjectTableSystemData> licensesSystemData = fixClosure.fixConfigService.licenses().get();
						if (!licensesSystemData.isPresent()) {
							fixResult.setException(UnavailableException.newInstance());
							return true;
						}
						
						fixClosure.isTrs.append(getClass(), "process", "Removing all licenses...");
						
						// The empty table is written regardless of current contents; no
						// per-license removal takes place.
						intInnerResult = fixClosure.fixConfigService.licenses().set(extToken, licensesSystemData.get().getSystemIdentifier(), LicLicenceObjectTable.getEmptyInstance());
						intInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
					}
					
					if (!intInnerResult.isEnd()) {
						return false;
					}
					
					try {
						intInnerResult.get();
					} catch (PbException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process", "Removing all licenses failed.", e, false);
						
						fixResult.setException(e);
						return true;
					}
					
					fixClosure.isTrs.append(getClass(), "process", "Removing all licenses successful.");
					
					fixResult.set(PbOptional.empty());
					
					return true;
				}
			}
			
			@Override
			protected void onRelease() {
				if (intInnerResult != null) {
					intInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				}
				
				if (!fixResult.isEnd()) {
					fixResult.setException(PbHaltException.newInstance());
				}
			}
		}
		
		/**
		 * Implemented by every operation queued in intPendingOperations; the access states deliver
		 * the token or the refusal through it, one or the other per session.
		 */
		private interface ExclusiveAccessOperation {
			public void setToken(ExclusiveAccessToken token);
			
			public void setNoExclusiveAccess();
		}
	}
}
