/*
 * Combines the system identifier status of three underlying status services (anynode, anynodead
 * and anynodemon) into one SystemIdentifierStatus and gives callers a way to force a refresh of
 * all three. The public class takes the monitor, checks that it is not released and delegates to
 * the private Imp. Imp keeps caller requests in ext fields and the values it has processed in int
 * fields. A StateMachine run by the task moves between DetectingDuplicatesState, RefreshingState
 * and EndState. Each method that changes an ext field schedules the task so that the current state
 * runs again and picks up the change.
 */
package de.galberex.anfe.backend.system_identifier_status;

import de.galberex.anfe.anynodead_session.AnynodeadSystemIdentifierFacadeAdapter;
import de.galberex.anfe.anynodemon_session.AnynodemonSystemIdentifierFacadeAdapter;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.SystemIdentifierFacadeSet;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSystemIdentifierStatus;
import de.galberex.xzwo_system.XzwoSystemSystemIdentifierStatusService;

/**
 * Reference-counted facade whose public operations go through the shared monitor and refuse to
 * work once the object is released.
 */
public final class SystemIdentifierStatusService extends AsyncHaltTaskTemplate
{
	// Constants
	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SystemIdentifierStatusService.class);
	
	
	// Construction
	public static SystemIdentifierStatusService newInstance
			(XzwoSystemSystemIdentifierStatusService anynodeSystemIdentifierStatusService,
			 XzwoSystemSystemIdentifierStatusService anynodeadSystemIdentifierStatusService,
			 XzwoSystemSystemIdentifierStatusService anynodemonSystemIdentifierStatusService,
			 TraceAnchorFactory anchorFactory)
	{
		// The factory holds its own reference to the new Imp only while the wrapper is being
		// built.
		Imp imp =
				new Imp(anynodeSystemIdentifierStatusService, anynodeadSystemIdentifierStatusService,
						anynodemonSystemIdentifierStatusService, anchorFactory);
		try
		{
			return new SystemIdentifierStatusService(imp);
		}
		finally
		{
			// Runs whether or not construction throws, so the factory's local reference to imp is
			// always dropped and the wrapper keeps the only reference it took.
			References.cleanup(imp);
		}
	}
	
	
	// Private construction
	private SystemIdentifierStatusService(Imp imp)
	{
		super(SORT, imp);
	}
	
	
	// Attributes
	public PbOptional<SystemIdentifierStatus> getStatus()
	{
		// Every public method follows the same pattern: lock isMonitor, check that the object is
		// not released, then delegate to Imp, which takes the same monitor again.
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getStatus();
		}
	}
	
	
	/**
	 * The signalable is attached to the current signal only, and Imp replaces that signal each
	 * time it fires, so a listener is notified at most once per registration and must register
	 * again to hear the next change.
	 */
	public void addStatusUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addStatusUpdatedSignalable(signalable);
		}
	}
	
	
	public void removeStatusUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeStatusUpdatedSignalable(signalable);
		}
	}
	
	
	/**
	 * Only records the wanted backends; the facades of the underlying services change later, when
	 * the task runs DetectingDuplicatesState.
	 */
	public void setOtherBackends(BackendSet otherBackends)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().setOtherBackends(otherBackends);
		}
	}
	
	
	public void delOtherBackends()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().delOtherBackends();
		}
	}
	
	
	// Operations
	public PbFutureResult<PbVoid, PbException> refresh()
	{
		// Callers that ask while a refresh is still pending get the same future; after halt the
		// future fails at once.
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().refresh();
		}
	}
	
	
	// Imp access
	private Imp imp()
	{
		// Safe cast because the constructor always hands an Imp to the superclass.
		return (Imp) imp;
	}
	
	
	// Implementation
	private static final class Imp
			extends AsyncHaltTaskTemplate.Imp
	{
		// Constants
		public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);
		
		
		// Implementation attributes
		private final XzwoSystemSystemIdentifierStatusService fixAnynodeSystemIdentifierStatusService;
		private final XzwoSystemSystemIdentifierStatusService fixAnynodeadSystemIdentifierStatusService;
		private final XzwoSystemSystemIdentifierStatusService fixAnynodemonSystemIdentifierStatusService;
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		/**
		 * Backends most recently pushed to the underlying services, compared against
		 * extOtherBackends to see whether a rebuild is needed.
		 */
		private BackendSet intOtherBackends = BackendSet.newEmptyInstance();
		/**
		 * Last status read from each underlying service, used to notice changes and to compute the
		 * combined status.
		 */
		private PbOptional<XzwoSystemSystemIdentifierStatus> intAnynodeStatus = PbOptional.empty();
		private PbOptional<XzwoSystemSystemIdentifierStatus> intAnynodeadStatus = PbOptional.empty();
		private PbOptional<XzwoSystemSystemIdentifierStatus> intAnynodemonStatus = PbOptional.empty();
		/**
		 * Combined status given to callers; it stays empty until the anynode service reports a
		 * status.
		 */
		private PbOptional<SystemIdentifierStatus> extStatus = PbOptional.empty();
		/**
		 * Replaced with a fresh instance after each assertion, so a signal is asserted only once.
		 */
		private Signal extStatusUpdatedSignal = Signal.newInstance();
		/**
		 * Starts out sharing the empty set of intOtherBackends, and is retained so that each of
		 * the two fields owns one reference and both cleanups in onReleaseImpl balance.
		 */
		private BackendSet extOtherBackends = References.retain(intOtherBackends);
		/**
		 * Pending refresh future, non-null from the refresh request until RefreshingState or a
		 * halt completes it.
		 */
		private SimpleFutureResult<PbVoid, PbException> extRefresh;
		
		
		// Construction
		private Imp
				(XzwoSystemSystemIdentifierStatusService anynodeSystemIdentifierStatusService,
				 XzwoSystemSystemIdentifierStatusService anynodeadSystemIdentifierStatusService,
				 XzwoSystemSystemIdentifierStatusService anynodemonSystemIdentifierStatusService,
				 TraceAnchorFactory anchorFactory)
		{
			super(SORT, SystemIdentifierStatusService.class, anchorFactory);
		
			// All three arguments are checked before any of them is retained, so a null argument
			// fails without taking references.
			PbArguments.checkNotNull(anynodeSystemIdentifierStatusService, "anynodeSystemIdentifierStatusService");
			PbArguments.checkNotNull
					(anynodeadSystemIdentifierStatusService, "anynodeadSystemIdentifierStatusService");
			PbArguments.checkNotNull
					(anynodemonSystemIdentifierStatusService, "anynodemonSystemIdentifierStatusService");
			
			fixAnynodeSystemIdentifierStatusService =
					References.retain(anynodeSystemIdentifierStatusService);
			// Each underlying service gets its trace anchor from this task's tracing, so its trace
			// entries sit below this service.
			fixAnynodeSystemIdentifierStatusService.completeAnchor(isTrs.parentAnchorFactory());
			
			fixAnynodeadSystemIdentifierStatusService =
					References.retain(anynodeadSystemIdentifierStatusService);
			fixAnynodeadSystemIdentifierStatusService.completeAnchor(isTrs.parentAnchorFactory());
			
			fixAnynodemonSystemIdentifierStatusService =
					References.retain(anynodemonSystemIdentifierStatusService);
			fixAnynodemonSystemIdentifierStatusService.completeAnchor(isTrs.parentAnchorFactory());
		}
		
		
		// Attributes
		public PbOptional<SystemIdentifierStatus> getStatus()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return extStatus;
			}
		}
		
		
		public void addStatusUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extStatusUpdatedSignal.addSignalable(signalable);
			}
		}
		
		
		public void removeStatusUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extStatusUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		
		public void setOtherBackends(BackendSet otherBackends)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				// Replaces the held reference with the caller's set; the old set's reference is
				// given up by References.copy.
				extOtherBackends = References.copy(extOtherBackends, otherBackends);
				isTask.schedule();
			}
		}
		
		
		public void delOtherBackends()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				// A freshly created empty set stands for no other backends, and the scheduled run
				// pushes empty facade sets to the services.
				extOtherBackends = References.set(extOtherBackends, BackendSet.newEmptyInstance());
				isTask.schedule();
			}
		}
		
		
		// Methods
		public PbFutureResult<PbVoid, PbException> refresh()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				// After halt no refresh is run, so the caller gets a failed result at once.
				if (extHalt) { return ConstFutureResult.newInstance(PbHaltException.newInstance()); }
				
				// At most one refresh is pending at a time; a second request while one is pending
				// joins it instead of starting another.
				if (extRefresh != null) { return extRefresh; }
				
				extRefresh = SimpleFutureResult.newInstance();
				isTask.schedule();
				return extRefresh;
			}
		}
		
		
		@Override protected void startImpl()
		{
			// The first state starts before the first scheduled run, so runImpl always has a state
			// to proceed with.
			fixStateMachine.start(new DetectingDuplicatesState());
			isTask.schedule();
		}
		
		
		@Override protected void runImpl()
		{
			fixStateMachine.proceed();
		}
		
		
		/**
		 * Releases the three retained services and both backend set references; the superclass
		 * release runs last.
		 */
		@Override protected void onReleaseImpl()
		{
			References.cleanup(fixAnynodeSystemIdentifierStatusService);
			References.cleanup(fixAnynodeadSystemIdentifierStatusService);
			References.cleanup(fixAnynodemonSystemIdentifierStatusService);
			References.cleanup(intOtherBackends);
			References.cleanup(extOtherBackends);
			super.onReleaseImpl();
		}
		
		
		// Helper
		private void externalizeStatus(PbOptional<SystemIdentifierStatus> newStatus)
		{
			// PbOptional equality keeps listeners and the trace from firing when the recomputed
			// status equals the current one.
			if (!extStatus.equals(newStatus))
			{
				extStatus = newStatus;
				// The listeners of the old signal are notified first; the signal is then swapped,
				// so later registrations attach to the new instance.
				extStatusUpdatedSignal.setAsserted();
				extStatusUpdatedSignal = Signal.newInstance();
				if (extStatus.isPresent())
				{
					isTrs.setProperty("status", extStatus.get().store());
				}
				else
				{
					isTrs.delProperty("status");
				}
			}
		}
		
		
		
		
		// State machine states
		private class DetectingDuplicatesState
				extends StateMachine.State
		{
			// Execution
			@Override public void execute()
			{
				// On every run this state does one of three things: it ends on halt, hands over to
				// refreshing, or syncs backends and recomputes the status.
				String trsMethod = "execute";
				
				// Halt is checked before refresh, and refresh before the backend update, so a halt
				// request wins even while a refresh is waiting, and that refresh fails.
				if (extHalt)
				{
					if (extRefresh != null)
					{
						extRefresh.setException(PbHaltException.newInstance());
						extRefresh = null;
					}
					fixStateMachine.assignState(new EndState());
					return;
				}
				
				if (extRefresh != null)
				{
					fixStateMachine.assignState(new RefreshingState());
					return;
				}
				
				// Set equality, so setting the same backends again does not rebuild or resend the
				// facades.
				if (!intOtherBackends.equals(extOtherBackends))
				{
					isTrs.append(getClass(), trsMethod, "Other backends changed.");
					
					// Taken over before the facades are built, so the loop below reads the new set
					// and the next comparison sees no change.
					intOtherBackends = References.copy(intOtherBackends, extOtherBackends);
					
					SystemIdentifierFacadeSet.Builder anynodeSystemIdentifierFacadesBuilder =
							SystemIdentifierFacadeSet.Builder.newInstance();
					SystemIdentifierFacadeSet.Builder anynodeadSystemIdentifierFacadesBuilder =
							SystemIdentifierFacadeSet.Builder.newInstance();
					SystemIdentifierFacadeSet.Builder anynodemonSystemIdentifierFacadesBuilder =
							SystemIdentifierFacadeSet.Builder.newInstance();
					
					final SystemIdentifierFacadeSet anynodeSystemIdentifierFacades;
					final SystemIdentifierFacadeSet anynodeadSystemIdentifierFacades;
					final SystemIdentifierFacadeSet anynodemonSystemIdentifierFacades;
					try
					{
						// For each backend, one facade is built for each underlying service.
						// Anynode uses the config service's system identifier directly, and the
						// other two wrap their config services in adapters.
						for (Backend<?, ?> otherBackend : intOtherBackends)
						{
							anynodeSystemIdentifierFacadesBuilder.add
									(otherBackend.anynodeConfigService().systemIdentifier());
							
							AnynodeadSystemIdentifierFacadeAdapter anynodeadAdapter =
									AnynodeadSystemIdentifierFacadeAdapter.newInstance
											(otherBackend.anynodeadConfigService());
							// The adapter's local reference is released right after it is added,
							// even when add throws.
							try
							{
								anynodeadSystemIdentifierFacadesBuilder.add(anynodeadAdapter);
							}
							finally
							{
								References.cleanup(anynodeadAdapter);
							}
							
							AnynodemonSystemIdentifierFacadeAdapter anynodemonAdapter =
									AnynodemonSystemIdentifierFacadeAdapter.newInstance
											(otherBackend.anynodemonConfigService());
							try
							{
								anynodemonSystemIdentifierFacadesBuilder.add(anynodemonAdapter);
							}
							finally
							{
								References.cleanup(anynodemonAdapter);
							}
						}
						
						anynodeSystemIdentifierFacades = anynodeSystemIdentifierFacadesBuilder.build();
						anynodeadSystemIdentifierFacades = anynodeadSystemIdentifierFacadesBuilder.build();
						anynodemonSystemIdentifierFacades = anynodemonSystemIdentifierFacadesBuilder.build();
					}
					finally
					{
						// The builders are released whether or not build succeeds, so an exception
						// while collecting backends leaks no builder.
						References.cleanup(anynodeSystemIdentifierFacadesBuilder);
						References.cleanup(anynodeadSystemIdentifierFacadesBuilder);
						References.cleanup(anynodemonSystemIdentifierFacadesBuilder);
					}
					
					// The built sets are released after all three services have received them, or
					// after one of the calls throws.
					try
					{
						fixAnynodeSystemIdentifierStatusService.setOtherSystemIdentifierFacades
								(anynodeSystemIdentifierFacades);
						fixAnynodeadSystemIdentifierStatusService.setOtherSystemIdentifierFacades
								(anynodeadSystemIdentifierFacades);
						fixAnynodemonSystemIdentifierStatusService.setOtherSystemIdentifierFacades
								(anynodemonSystemIdentifierFacades);
					}
					finally
					{
						References.cleanup(anynodeSystemIdentifierFacades);
						References.cleanup(anynodeadSystemIdentifierFacades);
						References.cleanup(anynodemonSystemIdentifierFacades);
					}
				}
				
				// Registering before reading means a status change that happens after getStatus
				// still schedules another run; leave removes the registrations when the state
				// changes.
				fixAnynodeSystemIdentifierStatusService.addStatusUpdatedSignalable(isTask.asSignalable());
				PbOptional<XzwoSystemSystemIdentifierStatus> anynodeStatus =
						fixAnynodeSystemIdentifierStatusService.getStatus();
				
				fixAnynodeadSystemIdentifierStatusService.addStatusUpdatedSignalable(isTask.asSignalable());
				PbOptional<XzwoSystemSystemIdentifierStatus> anynodeadStatus =
						fixAnynodeadSystemIdentifierStatusService.getStatus();
				
				fixAnynodemonSystemIdentifierStatusService.addStatusUpdatedSignalable(isTask.asSignalable());
				PbOptional<XzwoSystemSystemIdentifierStatus> anynodemonStatus =
						fixAnynodemonSystemIdentifierStatusService.getStatus();
				
				// Each status is compared with its cached copy; the trace property is updated or
				// removed as needed, and the flag marks that the combined status must be
				// recomputed.
				boolean update = false;
				
				if (!anynodeStatus.equals(intAnynodeStatus))
				{
					intAnynodeStatus = anynodeStatus;
					
					if (intAnynodeStatus.isPresent())
					{
						isTrs.setProperty("anynodeStatus", intAnynodeStatus.get().store());
					}
					else
					{
						isTrs.delProperty("anynodeStatus");
					}
					
					update = true;
				}
				
				if (!anynodeadStatus.equals(intAnynodeadStatus))
				{
					intAnynodeadStatus = anynodeadStatus;
					
					if (intAnynodeadStatus.isPresent())
					{
						isTrs.setProperty("anynodeadStatus", intAnynodeadStatus.get().store());
					}
					else
					{
						isTrs.delProperty("anynodeadStatus");
					}
					
					update = true;
				}
				
				if (!anynodemonStatus.equals(intAnynodemonStatus))
				{
					intAnynodemonStatus = anynodemonStatus;
					
					if (intAnynodemonStatus.isPresent())
					{
						isTrs.setProperty("anynodemonStatus", intAnynodemonStatus.get().store());
					}
					else
					{
						isTrs.delProperty("anynodemonStatus");
					}
					
					update = true;
				}
				
				if (update)
				{
					PbOptional<SystemIdentifierStatus> status = PbOptional.empty();
					
					// The combined status exists only when the anynode status is present. The
					// anynodead and anynodemon statuses can only raise the duplicate flag; on
					// their own they never create a status.
					if (intAnynodeStatus.isPresent())
					{
						// A blacklist hit counts as a duplicate. For example, anynode is clean,
						// anynodead has isBlacklistEntryDetected true and anynodemon is empty: the
						// result is true.
						boolean duplicateDetected = intAnynodeStatus.get().isDuplicateDetected() ||
								intAnynodeStatus.get().isBlacklistEntryDetected();
						
						if (intAnynodeadStatus.isPresent())
						{
							duplicateDetected = duplicateDetected ||
									intAnynodeadStatus.get().isDuplicateDetected() ||
									intAnynodeadStatus.get().isBlacklistEntryDetected();
						}
						
						if (intAnynodemonStatus.isPresent())
						{
							duplicateDetected = duplicateDetected ||
									intAnynodemonStatus.get().isDuplicateDetected() ||
									intAnynodemonStatus.get().isBlacklistEntryDetected();
						}
						
						// The current and new system identifiers always come from the anynode
						// status, even when another service raised the duplicate flag.
						status = PbOptional.of(SystemIdentifierStatus.newInstance
								(intAnynodeStatus.get().getSystemIdentifier(), duplicateDetected,
								 intAnynodeStatus.get().getNewSystemIdentifier()));
					}
					
					externalizeStatus(status);
				}
			}
			
			
			// Leavement
			@Override public void leave()
			{
				// Undoes the registrations made in execute, so the underlying services stop waking
				// this task once the state is left.
				fixAnynodeSystemIdentifierStatusService.removeStatusUpdatedSignalable(isTask.asSignalable());
				fixAnynodeadSystemIdentifierStatusService.removeStatusUpdatedSignalable(isTask.asSignalable());
				fixAnynodemonSystemIdentifierStatusService.removeStatusUpdatedSignalable(isTask.asSignalable());
			}
		}
		
		
		private class RefreshingState
				extends StateMachine.State
		{
			// Attributes
			private PbFutureResult<PbVoid, PbException> anynodeRefreshResult;
			private PbFutureResult<PbVoid, PbException> anynodeadRefreshResult;
			private PbFutureResult<PbVoid, PbException> anynodemonRefreshResult;
			
			
			// Enterment
			@Override public void enter()
			{
				String trsMethod = "enter";
				// This state is entered only from DetectingDuplicatesState when a refresh is
				// pending.
				PbAsserts.assertNotNull(extRefresh, "extRefresh");
				isTrs.append(getClass(), trsMethod, "Refreshing anynode system identifier...");
				// All three refreshes start at once, and each wakes the task when it ends, so
				// execute runs again for each completion.
				anynodeRefreshResult = fixAnynodeSystemIdentifierStatusService.refresh();
				anynodeRefreshResult.addEndSignalable(isTask.asSignalable());
				isTrs.append(getClass(), trsMethod, "Refreshing anynodead system identifier...");
				anynodeadRefreshResult = fixAnynodeadSystemIdentifierStatusService.refresh();
				anynodeadRefreshResult.addEndSignalable(isTask.asSignalable());
				isTrs.append(getClass(), trsMethod, "Refreshing anynodemon system identifier...");
				anynodemonRefreshResult = fixAnynodemonSystemIdentifierStatusService.refresh();
				anynodemonRefreshResult.addEndSignalable(isTask.asSignalable());
			}
			
			
			// Execution
			@Override public void execute()
			{
				String trsMethod = "execute";
				
				// Waits until all three refreshes have ended. A halt requested in the meantime is
				// handled only after the machine returns to DetectingDuplicatesState.
				if ((!anynodeRefreshResult.isEnd()) || (!anynodeadRefreshResult.isEnd()) ||
					(!anynodemonRefreshResult.isEnd())) { return; }
				
				// Each result is read in turn, and its failure is caught and logged so that one
				// failing refresh does not skip the logging of the others.
				PbException anynodeException = null;
				try
				{
					anynodeRefreshResult.get();
				}
				catch (PbException e)
				{
					anynodeException = e;
				}
				
				if (anynodeException == null)
				{
					isTrs.append(getClass(), trsMethod, "Refreshing anynode system identifier successful.");
				}
				else
				{
					isTrs.appendExceptionNotable
							(getClass(), trsMethod, "Refreshing anynode system identifier failed.",
							 anynodeException);
				}
				
				PbException anynodeadException = null;
				try
				{
					anynodeadRefreshResult.get();
				}
				catch (PbException e)
				{
					anynodeadException = e;
				}
				
				if (anynodeadException == null)
				{
					isTrs.append(getClass(), trsMethod, "Refreshing anynodead system identifier successful.");
				}
				else
				{
					isTrs.appendExceptionNotable
							(getClass(), trsMethod, "Refreshing anynodead system identifier failed.",
							 anynodeadException);
				}
				
				PbException anynodemonException = null;
				try
				{
					anynodemonRefreshResult.get();
				}
				catch (PbException e)
				{
					anynodemonException = e;
				}
				
				if (anynodemonException == null)
				{
					isTrs.append(getClass(), trsMethod, "Refreshing anynodemon system identifier successful.");
				}
				else
				{
					isTrs.appendExceptionNotable
							(getClass(), trsMethod, "Refreshing anynodemon system identifier failed.",
							 anynodemonException);
				}
				
				// Only a failure of the anynode refresh fails the caller's future; anynodead and
				// anynodemon failures are only logged.
				if (anynodeException != null) { extRefresh.setException(anynodeException); }
				else { extRefresh.set(PbVoid.getInstance()); }
				// Cleared before the next state runs, so DetectingDuplicatesState does not loop
				// back into refreshing, and a later refresh call starts a new future.
				extRefresh = null;
				
				// Returning to detection re-reads all three statuses, so the results of the
				// refresh reach the combined status.
				fixStateMachine.assignState(new DetectingDuplicatesState());
			}
			
			
			// Leavement
			@Override public void leave()
			{
				anynodeRefreshResult.removeEndSignalable(isTask.asSignalable());
				anynodeadRefreshResult.removeEndSignalable(isTask.asSignalable());
				anynodemonRefreshResult.removeEndSignalable(isTask.asSignalable());
			}
		}
		
		
		private class EndState
				extends StateMachine.State
		{
			// Execution
			@Override public void execute()
			{
				// The halt itself happens in a later state than the detection that noticed
				// extHalt, so a pending refresh has already been failed when the task halts.
				haltTask();
			}
		}
	}
}
