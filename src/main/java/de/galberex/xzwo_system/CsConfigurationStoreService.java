/*
 * Keeps a cached copy of a system's configuration store, read from a main control session, and
 * lets holders of an exclusive access token write it back and save it. The public service and its
 * ValueFacade call checkReleased under the shared monitor and then forward to Imp, whose task runs
 * a state machine. The machine first waits for the session establisher to finish startup, then
 * moves between ActiveState, NoSessionState, ReestablishingSessionState and UpdatingValueState,
 * and switches to EndState on halt. Set and save calls are queued as pending operations that the
 * states process on each task run. A set completes only once a refreshed value arrives, the value
 * turns unavailable, or the session disappears. Listeners learn of changes through signals that
 * are asserted once and then replaced with fresh ones.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.base.UnavailableException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.main.control.MainControlFlag;
import de.galberex.xzwo.main.control.MainControlState;
import de.galberex.xzwo_system.ipc_modules.main.MainControlConfigResponseData;

import java.util.concurrent.TimeUnit;

public final class CsConfigurationStoreService extends AsyncHaltTaskTemplate
{
	/**
	 * Identifies this class among the reference-counted objects of XzwoSystemModule.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CsConfigurationStoreService.class);

	/**
	 * Assigned only in the constructor. It wraps imp's ValueFacadeImp and uses the service's
	 * isMonitor, so facade calls and service calls lock the same object.
	 */
	private ValueFacade fixValue;

	public static CsConfigurationStoreService newInstance(
			XzwoProduct product,
			XzwoSystemMainControlSessionEstablisher mainControlSessionEstablisher,
			TraceAnchorFactory anchorFactory)
	{
		// The local reference to imp is handed to References.cleanup in the finally block, which
		// runs whether the service constructor returns or throws.
		final Imp imp = new Imp(product, mainControlSessionEstablisher, anchorFactory);
		try
		{	return new CsConfigurationStoreService(imp);		
		}
		finally
		{	References.cleanup(imp);			
		}
	}

	private CsConfigurationStoreService(Imp imp)
	{	super(SORT, imp);
		// Built after super has taken imp, from imp.value(), so the public facade and the
		// implementation facade wrap the same ValueFacadeImp.
		this.fixValue = new ValueFacade(this, isMonitor, imp.value());
	}

    public XzwoProduct getProduct()
    {   synchronized (isMonitor)
        {   checkReleased();
            // Like every accessor here, it calls checkReleased under isMonitor before forwarding
            // to Imp.
            return imp().getProduct();
        }
    }

    public boolean isStartupCompleted()
	{	synchronized (isMonitor)
		{	checkReleased();
			// Turns true after the first value request finishes, or after NoSessionState has run
			// while the establisher has no session. Nothing in this class resets it.
			return imp().isStartupCompleted();
		}
	}

	/**
	 * Adds a {@link PbSignalable} that is signaled when {@link #isStartupCompleted()} has changed.
	 * 
	 * @param signalable not null, must exist until removed or {@link de.galberex.pb.rc.PbRcObject#release()} is called
	 */
	public void addStartupCompletedSignalable(Signalable signalable)
	{	synchronized (isMonitor)
		{	checkReleased();
			// The signalable is added to Imp's fixStartupCompleted signal, which is asserted at
			// most once.
			imp().addStartupCompletedSignalable(signalable);
		}
	}

	/**
	 * Removes a {@link PbSignalable} that is signaled when {@link #isStartupCompleted()} has changed
	 *
	 * @param signalable not null, must exist until removed or {@link de.galberex.pb.rc.PbRcObject#release()} is called
	 */
	public void removeStartupCompletedSignalable(Signalable signalable)
	{	synchronized (isMonitor)
		{	checkReleased();
			imp().removeStartupCompletedSignalable(signalable);
		}
	}

	/**
	 * Returns the {@link XzwoSystemSession} of the current {@link MainControlSession} if there is one available.
	 *
	 * @return XzwoSystemSession
	 */
	public PbOptional<XzwoSystemSession> getSession()
	{	synchronized (isMonitor)
		{	checkReleased();
			// Empty until ActiveState has adopted a session, and again after a session has been
			// dropped.
			return imp().getSession();
		}
	}

	/**
	 * Needs no lock or release check because fixValue is assigned only in the constructor.
	 */
	public ValueFacade value()
	{	return this.fixValue;
	}

	/**
	 * The template stores imp under its base type, so it is cast back here; the constructor always
	 * passes an Imp.
	 */
	private Imp imp()
	{   return (Imp)this.imp;
	}

	////////////////////////////////////////////////////////////////////////////
	// FACADES
	////////////////////////////////////////////////////////////////////////////

	/**
	 * A facade for {@link Imp.ValueFacadeImp}
	 */
	public static final class ValueFacade extends DeferredExclusiveAccessFacadeImpl<
			CsConfigurationStoreService,
			Imp.ValueFacadeImp>
	{
		protected ValueFacade(
				CsConfigurationStoreService delegate,
				Object delegateMonitor,
				CsConfigurationStoreService.Imp.ValueFacadeImp imp)
		{	super(delegate, delegateMonitor, imp);
		}

		/**
		 * Returns the cached value without starting a refresh. It is empty while there is no
		 * session or after a failed read.
		 */
		public PbOptional<CsConfigurationStoreSystemData> get()
		{   synchronized (isDelegateMonitor)
		    {   this.isDelegate.checkReleased();
		        return this.fixImp.get();
		    }
		}

		/**
		 * The returned future does not end with the value passed in. It ends with the value read
		 * back in the first refresh after the write.
		 */
		public PbFutureResult<CsConfigurationStoreSystemData, PbException> set(
				ExclusiveAccessToken token,
				PbIdentifier systemIdentifier,
				PbStore value,
				String causeId)
		{   synchronized (isDelegateMonitor)
		    {   this.isDelegate.checkReleased();
		        return this.fixImp.set(token, systemIdentifier, value, causeId);
		    }
		}

	    /**
	     * Persists the value currently held by the main control; it writes nothing new.
	     */
	    public PbFutureResult<PbOptional<Void>, PbException> save(
	    		ExclusiveAccessToken token,
	    		PbIdentifier systemIdentifier)
	    {   synchronized (isDelegateMonitor)
	        {   this.isDelegate.checkReleased();
	            return this.fixImp.save(token, systemIdentifier);
	        }
	    }

	    /**
	     * The signalable is added to the signal current at the time of the call. That signal is
	     * replaced right after it is asserted, so one registration covers only the next change,
	     * and a listener must register again to hear later ones.
	     */
	    public void addUpdatedSignalable(Signalable signalable)
	    {   synchronized (isDelegateMonitor)
	        {   this.isDelegate.checkReleased();
	            this.fixImp.addUpdatedSignalable(signalable);
	        }
	    }

	    /**
	     * Removes from the current signal only; a signal that has already been replaced no longer
	     * matters.
	     */
	    public void removeUpdatedSignalable(Signalable signalable)
	    {   synchronized (isDelegateMonitor)
	        {   this.isDelegate.checkReleased();
	            this.fixImp.removeUpdatedSignalable(signalable);
	        }
	    }
	}

	////////////////////////////////////////////////////////////////////////////
	// IMP
	////////////////////////////////////////////////////////////////////////////

	private final static class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

		private final XzwoProduct fixProduct;
        /**
         * Advanced only by runImpl through proceed. States change through assignState, which the
         * states also call on themselves.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
		/**
		 * Establishes the {@link MainControlSession}s used by this service
		 */
		private final XzwoSystemMainControlSessionEstablisher fixMainControlSessionEstablisher;
		/**
		 * Tracks token ownership and the access level that token holders need. Imp reports to it
		 * the level the session actually grants, or that no access is available.
		 */
		private final DeferredExclusiveAccessController fixExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "");
		/**
		 * Signaled at startup completion
		 */
		private final Signal fixStartupCompleted = Signal.newInstance();
		/**
		 * Assigned only in the constructor and returned by value() without locking.
		 */
		private ValueFacadeImp fixValue;

        /**
         * A current {@link MainControlSession}
         */
        private PbOptional<MainControlSession> intMainControlSession = PbOptional.empty();
		/**
		 * Will be signaled to start an update of the value 
		 */
		private Signal intValueUpdateScheduledSignal = Signal.newInstance();
		/**
		 * Set to request an update of the value
		 * and is reset if the value update has started
		 */
		private boolean intValueUpdateScheduled;
		/**
		 * Contains all pending operations 
		 * that has called the facade but has not been finished.
		 * They are processed in background to do their job 
		 * for example waiting for flags etc.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
		/**
		 * Last needed {@link DeferredExclusiveAccessController.LowLevelAccess} reported by {@link #fixExclusiveAccessController}.
		 * If it changes in the {@link ActiveState} and differs from the current access the {@link ReestablishingSessionState} is entered. 
		 */
		private DeferredExclusiveAccessController.LowLevelAccess intNeededLowLevel = DeferredExclusiveAccessController.LowLevelAccess.READ;

		/**
		 * The current {@link CsConfigurationStoreSystemData} (include a unique system identifier).<br/>
		 * It is not present if {@link #intMainControlSession} is not present or 
		 * requesting the value from the main control failed.
		 */
		private PbOptional<CsConfigurationStoreSystemData> extValue = PbOptional.empty();
		/**
		 * Will be signaled and replaced when the value {@link #extValue} was updated.
		 * 
		 * @see #intValueUpdateScheduledSignal
		 */
		private Signal extValueUpdatedSignal = Signal.newInstance();

		private Imp(
				XzwoProduct product,
				XzwoSystemMainControlSessionEstablisher mainControlSessionEstablisher,
			    TraceAnchorFactory anchorFactory)
        {	super(SORT, PbArguments.checkNotNull(product, "product").toString(), CsConfigurationStoreService.class, anchorFactory);
			
			// Checked before retain, so a null establisher fails with its argument name and
			// nothing is retained.
			PbArguments.checkNotNull(mainControlSessionEstablisher, "mainControlSessionEstablisher");
			this.fixProduct = product;
			// Retained because onReleaseImpl cleans this reference up.
			this.fixMainControlSessionEstablisher = References.retain(mainControlSessionEstablisher);
			// Places the establisher's trace under this task's parent anchor factory.
			this.fixMainControlSessionEstablisher.completeAnchor(this.isTrs.parentAnchorFactory());
			// The facade shares isMonitor with Imp, so its checks and the state machine's field
			// changes cannot interleave.
			this.fixValue = new ValueFacadeImp(this, isMonitor, this.fixExclusiveAccessController);
		}

		////////////////////////////////////////////////////////////////////////
		// ABSTRACT FACADE
		////////////////////////////////////////////////////////////////////////

        public XzwoProduct getProduct()
        {   synchronized (isMonitor)
            {   checkReleased();
                return this.fixProduct;
            }
        }

		public boolean isStartupCompleted()
		{	synchronized (isMonitor)
			{	checkReleased();
				// Reads the startup signal's asserted state; it does not wait for it.
				return this.fixStartupCompleted.isAsserted();
			}
		}

        public void addStartupCompletedSignalable(Signalable signalable)
        {   synchronized (isMonitor)
            {   checkReleased();
                this.fixStartupCompleted.addSignalable(signalable);
            }
        }

        public void removeStartupCompletedSignalable(Signalable signalable)
        {   synchronized (isMonitor)
            {   checkReleased();
                this.fixStartupCompleted.removeSignalable(signalable);
            }
        }

        /**
         * Wraps the adopted session's XzwoSystemSession in a new optional on each call.
         */
        public PbOptional<XzwoSystemSession> getSession()
        {   synchronized (isMonitor)
            {   checkReleased();
                if (!this.intMainControlSession.isPresent())
                    return PbOptional.empty();
                // Reads intMainControlSession under isMonitor, so the session cannot be swapped
                // between the presence check and get.
                return PbOptional.of(this.intMainControlSession.get().getSession());
            }
        }

        public ValueFacadeImp value()
        {   return this.fixValue;
        }

        ////////////////////////////////////////////////////////////////////////
        // ABSTRACT TASK
        ////////////////////////////////////////////////////////////////////////

		@Override
		protected void startImpl()
		{
        	// The first state waits for the establisher to complete startup.
        	this.fixStateMachine.start(new WaitingForSessionEstablisherStartupCompletedState());
        	// Scheduling makes runImpl run once, so the first state can check the establisher
        	// without waiting for a signal.
        	this.isTask.schedule();
		}

		@Override
		protected void runImpl()
		{
			// Checked before proceed, so EndState replaces whatever state is current, including
			// one waiting on a future.
			if (this.extHalt)
				this.fixStateMachine.assignState(new EndState());
			
            this.fixStateMachine.proceed();
		}

		@Override
		protected void onReleaseImpl()
		{	
			// Pending operations are cleaned up first. An operation whose result is still open
			// fails it with PbHaltException in its own onRelease.
			References.cleanup(this.intPendingOperations);
			References.cleanup(this.fixMainControlSessionEstablisher); 
			References.cleanup(this.fixExclusiveAccessController); 
			// Cleans up the adopted session held in the optional; it may be empty.
			References.cleanup(this.intMainControlSession); 

			// The base class is released last, after every reference this class holds has been
			// cleaned up.
			super.onReleaseImpl();
		}

		////////////////////////////////////////////////////////////////////////
		// HELPER
		////////////////////////////////////////////////////////////////////////

		private DeferredExclusiveAccessController.LowLevelAccess lowLevelAccessFromFlagsAndState(
				PbFlagSet<MainControlState> state,
				PbFlagSet<MainControlFlag> flagsUsed)
		{
			// Maps what the session actually grants to an access level. Without any of the three
			// write states the session counts as READ, whatever flags were asked for. For example,
			// state {WRITE_WAIT} with flags {WRITE, OVERRIDE} gives WRITE_OVERRIDE, while state {}
			// with the same flags gives READ.
			if (!state.getKnownFlags().contains(MainControlState.WRITE_WAIT)
					&& !state.getKnownFlags().contains(MainControlState.WRITE_ACTIVE)
					&& !state.getKnownFlags().contains(MainControlState.WRITE_ACTIVE_BUSY))
			{	return DeferredExclusiveAccessController.LowLevelAccess.READ;
			}
			
			// PREFERRED is tested first, so flags holding both PREFERRED and OVERRIDE map to
			// WRITE_PREFERRED.
			if (flagsUsed.getKnownFlags().contains(MainControlFlag.PREFERRED))
				return DeferredExclusiveAccessController.LowLevelAccess.WRITE_PREFERRED; 
			if (flagsUsed.getKnownFlags().contains(MainControlFlag.OVERRIDE))
				return DeferredExclusiveAccessController.LowLevelAccess.WRITE_OVERRIDE;
			// A write state with neither extra flag gives plain WRITE.
			return DeferredExclusiveAccessController.LowLevelAccess.WRITE;
		}

		////////////////////////////////////////////////////////////////////////
		// FACADES
		////////////////////////////////////////////////////////////////////////

        public static final class ValueFacadeImp
        		extends DeferredExclusiveAccessFacadeImpl.Imp<Imp>
        {
        	protected ValueFacadeImp(
        			Imp delegate,
        			Object delegateMonitor,
        			DeferredExclusiveAccessController controller)
        	{	super(delegate, delegateMonitor, controller);
        	}

        	/**
        	 * Returns extValue as it stands: the result of the last UpdatingValueState, or empty
        	 * after NoSessionState cleared it.
        	 */
        	public PbOptional<CsConfigurationStoreSystemData> get()
        	{   synchronized (isDelegateMonitor)
        	    {   this.isDelegate.checkReleased();
        	        return this.isDelegate.extValue;
        	    }
        	}

            /**
             * The token is checked for null before the lock is taken; the other arguments are
             * checked when the operation is built.
             */
            public PbFutureResult<CsConfigurationStoreSystemData, PbException> set(
                    ExclusiveAccessToken token,
                    PbIdentifier systemIdentifier,
                    PbStore value,
                    String causeId)
            {   PbArguments.checkNotNull(token, "token");
        	
                synchronized (isDelegateMonitor)
                {   this.isDelegate.checkReleased();
                
					// The checks run in a fixed order: token ownership, session presence, then
					// system identifier. Each failure comes back as an already completed future
					// rather than a thrown exception.
					if (!this.isDelegate.fixExclusiveAccessController.isOwner(token))
						return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));

					if (!this.isDelegate.intMainControlSession.isPresent())
				    	return ConstFutureResult.newInstance(NoMainControlSessionAvailableException.newInstance());
				
					// The identifier must equal the adopted session's. A null identifier, or one
					// taken from an earlier session, gives XzwoSystemIdentifierMismatchException.
					if (!this.isDelegate.intMainControlSession.get().getSystemIdentifier().equals(systemIdentifier))
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
				
					// Building the operation already sends configSet to the session and registers
					// the task for its end.
					final SetValueOperation operation = new SetValueOperation(
							this.isDelegate, 
							this.isDelegate.intMainControlSession.get(), 
							value, 
							causeId);
					// getResult is evaluated before the finally block runs, while the local
					// reference is still held. From then on the pending list governs the
					// operation's lifetime.
					try
					{	this.isDelegate.intPendingOperations.add(operation);
						return operation.getResult();
					}
					finally
					{	References.cleanup(operation);
					}
                }
            }

		    public PbFutureResult<PbOptional<Void>, PbException> save(
		    		ExclusiveAccessToken token,
		    		PbIdentifier systemIdentifier)
		    {   synchronized (isDelegateMonitor)
        	    {   this.isDelegate.checkReleased();

					// Uses the same check order and completed-future failures as set.
					if (!this.isDelegate.fixExclusiveAccessController.isOwner(token))
						return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));

					if (!this.isDelegate.intMainControlSession.isPresent())
				    	return ConstFutureResult.newInstance(NoMainControlSessionAvailableException.newInstance());
				
					if (!this.isDelegate.intMainControlSession.get().getSystemIdentifier().equals(systemIdentifier))
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
		
					// The constructor sends configSave right away; the future ends when a later
					// process call sees the request end.
					final SaveValueOperation operation = new SaveValueOperation(
							this.isDelegate, 
							this.isDelegate.intMainControlSession.get());
					try
					{	this.isDelegate.intPendingOperations.add(operation);
						return operation.getResult();
					}
					finally
					{	References.cleanup(operation);
					}
        	    }
        	}

		    public void addUpdatedSignalable(Signalable signalable)
		    {	synchronized (isDelegateMonitor)
			    {   this.isDelegate.checkReleased();
			        // Adds to the current extValueUpdatedSignal; see
			        // ValueFacade.addUpdatedSignalable for why this covers one change only.
			        this.isDelegate.extValueUpdatedSignal.addSignalable(signalable);
			    }
		    }

		    public void removeUpdatedSignalable(Signalable signalable)
		    {	synchronized (isDelegateMonitor)
			    {   this.isDelegate.checkReleased();
			        this.isDelegate.extValueUpdatedSignal.removeSignalable(signalable);
			    }
		    }
        }

		////////////////////////////////////////////////////////////////////////
		// STATE MACHINE
		////////////////////////////////////////////////////////////////////////

        /**
    	 * Waits for the startup completion of {@link #fixMainControlSessionEstablisher}.
    	 */
    	private class WaitingForSessionEstablisherStartupCompletedState extends StateMachine.State
        { 	@Override
            public void enter()
        	{	Imp.this.fixMainControlSessionEstablisher.addStartupCompletedSignalable(Imp.this.isTask.asSignalable());
        	}
    
            /**
             * Does nothing until the establisher reports startup completion; the registration made
             * in enter wakes the task when that changes. Then it picks ActiveState or
             * NoSessionState by whether a session exists.
             */
            @Override
            public void execute()
        	{   if (Imp.this.fixMainControlSessionEstablisher.isStartupCompleted())
        		{	if (Imp.this.fixMainControlSessionEstablisher.hasSession())
        				Imp.this.fixStateMachine.assignState(new ActiveState());
        			else
        				Imp.this.fixStateMachine.assignState(new NoSessionState());
        		}
        	}
	
            /**
             * Removes the registration made in enter, so establisher startup changes no longer
             * wake the task through this state.
             */
            @Override
            public void leave()
        	{	Imp.this.fixMainControlSessionEstablisher.removeStartupCompletedSignalable(Imp.this.isTask.asSignalable());
        	}
        }
	
    	/**
    	 * Waits for a new (non absent) {@link MainControlSession}.<br>
    	 * Fails all pending set operations that wait for an updated value.<br>
    	 * If there is a new {@link MainControlSession} it switches to {@link ActiveState}.
    	 */
    	private class NoSessionState extends StateMachine.State
        {	@Override
            public void enter()
        	{	PbAsserts.assertNotPresent(Imp.this.intMainControlSession, "intMainControlSession");
        	
        		// Clears a cached value, so get no longer returns data of a session that has gone.
        		// The old signal is asserted for its listeners, then replaced.
        		if (Imp.this.extValue.isPresent())
            	{	Imp.this.isTrs.append(getClass(), "execute", "Value updated: [empty]");
            		Imp.this.extValue = PbOptional.empty(); 
		        	Imp.this.extValueUpdatedSignal.setAsserted();
	        		Imp.this.extValueUpdatedSignal = Signal.newInstance();
            	}
        	
        		// Tells the controller that no low-level access can be granted while there is no
        		// session.
        		Imp.this.fixExclusiveAccessController.setLowLevelAccessUnavailable();
        	}
    
            @Override
            public void execute()
        	{	Imp.this.fixExclusiveAccessController.addNeededLowLevelAccessSignalable(Imp.this.isTask.asSignalable());
				// A change in the needed level is only recorded here, because with no session
				// there is nothing to reestablish. The controller is told again that access is
				// unavailable.
				final DeferredExclusiveAccessController.LowLevelAccess neededLowLevelAccess = Imp.this.fixExclusiveAccessController.getNeededLowLevelAccess();
				if (!neededLowLevelAccess.equals(Imp.this.intNeededLowLevel))
				{	Imp.this.intNeededLowLevel = neededLowLevelAccess;
	        		Imp.this.fixExclusiveAccessController.setLowLevelAccessUnavailable();
				}
            	// This first pass lets set operations whose configSet has just ended move into
            	// waiting, so the loop below can fail them too.
            	Imp.this.intPendingOperations.processAll();
            	for (ReferenceCountedPendingOperation pendingOperation : Imp.this.intPendingOperations)	
            	{	if (pendingOperation instanceof SetValueOperation)
            		{	final SetValueOperation pendingSetValueOperation = (SetValueOperation)pendingOperation;
            			// Only operations already waiting for a read-back are marked. An operation
            			// still waiting on configSet finishes with that request's own result.
            			if (pendingSetValueOperation.isWaitingForUpdatedValue())
            				pendingSetValueOperation.setNoMainControlSession();
            		}
            	}
            	// This second pass completes the marked operations with
            	// NoMainControlSessionAvailableException.
            	Imp.this.intPendingOperations.processAll();
        		
        		 Imp.this.fixMainControlSessionEstablisher.addSessionUpdatedSignalable(Imp.this.isTask.asSignalable());
	        	// Startup is also declared complete when no session exists, so isStartupCompleted
	        	// does not stay false while no session ever appears.
	        	if (Imp.this.fixMainControlSessionEstablisher.hasSession())
	        		Imp.this.fixStateMachine.assignState(new ActiveState());
	        	else if (!Imp.this.fixStartupCompleted.isAsserted())
	        	 	Imp.this.fixStartupCompleted.setAsserted();
        	}
    
            @Override
            public void leave() 
        	{	Imp.this.fixExclusiveAccessController.removeNeededLowLevelAccessSignalable(Imp.this.isTask.asSignalable());
		 		Imp.this.fixMainControlSessionEstablisher.removeSessionUpdatedSignalable(Imp.this.isTask.asSignalable());
        	}
    	}
    
		/**
		 * Processes {@link #intPendingOperations} and request an update of the value if necessary.<br>
		 * If the {@link #fixMainControlSessionEstablisher} reports no session it switches to {@link NoSessionState}.<br>
		 * If the session has to be re-established it switches to {@link ReestablishingSessionState}.<br>
		 * The {@link UpdatingValueState} is entered if a value update was scheduled.
		 */
		private class ActiveState extends StateMachine.State
        { 	@Override
            public void execute()
    		{   Imp.this.fixMainControlSessionEstablisher.addSessionUpdatedSignalable(Imp.this.isTask.asSignalable());
	        	// The optional returned by getSession is cleaned up in finally. Adoption below
	        	// takes its own copy through References.copy.
	        	final PbOptional<MainControlSession> mainControlSession = Imp.this.fixMainControlSessionEstablisher.getSession();
        		try
        		{   if (!mainControlSession.equals(Imp.this.intMainControlSession))
            		{	if (Imp.this.intMainControlSession.isPresent())
            			{	Imp.this.intMainControlSession.get().removeConfigUpdatedSignalable(Imp.this.intValueUpdateScheduledSignal.asSignalable());
            				Imp.this.intMainControlSession.get().removeStateUpdatedSignalable(Imp.this.isTask.asSignalable());
            				Imp.this.intValueUpdateScheduledSignal = Signal.newInstance();
            			}

	            		// If the underlying session has changed the current one is dropped,
	            		// otherwise the new one is taken over
            			if (mainControlSession.isPresent() && Imp.this.intMainControlSession.isPresent()
            					&& !mainControlSession.get().session().equals(Imp.this.intMainControlSession.get().session()))
            			{	Imp.this.intMainControlSession = References.unset(Imp.this.intMainControlSession);
            			}            			
            			else
            			{	Imp.this.intMainControlSession = References.copy(Imp.this.intMainControlSession, mainControlSession);
            			}
            			
		        		// If the underlying session changed, the old one was unset above and the
		        		// else branch runs. NoSessionState then clears the value and fails waiting
		        		// sets. On its next run it finds the establisher's session and returns
		        		// here, where the new session is adopted.
		        		if (Imp.this.intMainControlSession.isPresent())
		        		{	Imp.this.isTrs.appendFmt(
	        					getClass(),
	        					"execute",
	        					"MAIN config session updated. Id: %s, FlagsUsed: [%s]", Imp.this.intMainControlSession.get().getSystemIdentifier(), Imp.this.intMainControlSession.get().getFlagsUsed());
		        			// Places the adopted session's trace under this task's parent anchor
		        			// factory.
		        			Imp.this.intMainControlSession.get().completeAnchor(Imp.this.isTrs.parentAnchorFactory());
		        			// A newly adopted session always gets a fresh read, since its value
		        			// may differ from the cached one.
		        			Imp.this.intValueUpdateScheduled = true;
		            	}
			        	else
				        {	Imp.this.isTrs.append(getClass(), "execute", "MAIN config session updated: [empty]");
			        		// Returns at once, because the code below asserts that a session is
			        		// present.
			        		Imp.this.fixStateMachine.assignState(new NoSessionState());
				        	return;
				   		}
            		}
        		}
        		finally
        		{	References.cleanup(mainControlSession);				
        		}
    			
    			// Check if session can be used and start the configuration update if request. Check the exclusive access. 
	        	PbAsserts.assertPresent(Imp.this.intMainControlSession, "intMainControlSession");
	        	// Registers the task for session state updates, so a change in what the session
	        	// grants reruns this method.
	        	Imp.this.intMainControlSession.get().addStateUpdatedSignalable(Imp.this.isTask.asSignalable());
	        	final PbFlagSet<MainControlState> state = Imp.this.intMainControlSession.get().getState(); 
	        	final PbFlagSet<MainControlFlag> flagsUsed = Imp.this.intMainControlSession.get().getFlagsUsed();
	        	final DeferredExclusiveAccessController.LowLevelAccess lowLevelAccess = lowLevelAccessFromFlagsAndState(state, flagsUsed);
	        	// Records the session's current state as a trace property.
	        	Imp.this.isTrs.setProperty("state", state);
	        	
	        	// Registers the task for changes of the level the controller needs.
	        	Imp.this.fixExclusiveAccessController.addNeededLowLevelAccessSignalable(Imp.this.isTask.asSignalable());
				final DeferredExclusiveAccessController.LowLevelAccess neededLowLevelAccess = Imp.this.fixExclusiveAccessController.getNeededLowLevelAccess();
				// If the needed level is unchanged, the current grant is simply reported. If it
				// changed, it is recorded, and the session is reestablished only when the grant
				// differs from it. For example, needing WRITE while the session grants READ
				// reestablishes with {WRITE}, or with {WRITE, TAKE_CONTROL} when enforced.
				if (neededLowLevelAccess.equals(Imp.this.intNeededLowLevel))
				{	Imp.this.fixExclusiveAccessController.setLowLevelAccess(lowLevelAccess);
				}
				else
				{	Imp.this.intNeededLowLevel = neededLowLevelAccess;
					if (!lowLevelAccess.equals(Imp.this.intNeededLowLevel))
        			{	PbFlagSet<MainControlFlag> newFlags = null;
	            		// Builds the flags to request for the needed level. The extra flag
	            		// (PREFERRED or OVERRIDE) matches what lowLevelAccessFromFlagsAndState
	            		// reads back.
	            		switch (Imp.this.intNeededLowLevel)
	            		{	case READ:
	            				newFlags = PbFlagSet.getEmptyInstance();
	            				break;
	            			case WRITE:
	            				// TAKE_CONTROL is added only when the controller says the needed
	            				// level is enforced.
	            				if (Imp.this.fixExclusiveAccessController.isNeededLowLevelAccessEnforce())
	            					newFlags = PbFlagSet.of(MainControlFlag.WRITE, MainControlFlag.TAKE_CONTROL);
	            				else
	            					newFlags = PbFlagSet.of(MainControlFlag.WRITE);
	            				break;
	            			case WRITE_PREFERRED:
	            				if (Imp.this.fixExclusiveAccessController.isNeededLowLevelAccessEnforce())
	            					newFlags = PbFlagSet.of(MainControlFlag.WRITE, MainControlFlag.PREFERRED, MainControlFlag.TAKE_CONTROL);
	            				else
	            					newFlags = PbFlagSet.of(MainControlFlag.WRITE, MainControlFlag.PREFERRED);
	            				break;
	            			case WRITE_OVERRIDE:
	            				if (Imp.this.fixExclusiveAccessController.isNeededLowLevelAccessEnforce())
	            					newFlags = PbFlagSet.of(MainControlFlag.WRITE, MainControlFlag.OVERRIDE, MainControlFlag.TAKE_CONTROL);
	            				else
	            					newFlags = PbFlagSet.of(MainControlFlag.WRITE, MainControlFlag.OVERRIDE);
	            				break;
            				// Fails loudly if an access level is added without a flag mapping
            				// here.
            				default: throw new UnimplementedEnumError(Imp.this.intNeededLowLevel);
	            		}
	            		
	            		// Returns before the pending operations are processed;
	            		// ReestablishingSessionState always hands back to ActiveState.
	            		Imp.this.fixStateMachine.assignState(new ReestablishingSessionState(newFlags));
	            		return;
        			}
	        		// Reached when the new need already matches the grant, so no reestablish is
	        		// needed.
	        		Imp.this.fixExclusiveAccessController.setLowLevelAccess(lowLevelAccess);
				}        			

        		// Runs every pending operation. Set operations may start their wait timer or ask
        		// for a refresh through intValueUpdateScheduled.
        		Imp.this.intPendingOperations.processAll();

            	// Update scheduled?
	            if (!Imp.this.intValueUpdateScheduledSignal.isAsserted() && !Imp.this.intValueUpdateScheduled)
	            	return;
	            
	            // Uses up both triggers. A fresh signal wakes the task and is registered on the
	            // session's config updates, so an update that arrives during the request schedules
	            // the next refresh.
	            Imp.this.intValueUpdateScheduledSignal = Signal.newInstance();
	            Imp.this.intValueUpdateScheduledSignal.addSignalable(Imp.this.isTask.asSignalable());
	            // Cleared only once a refresh has actually started, so requests made earlier in
	            // this run are not lost.
	            Imp.this.intValueUpdateScheduled = false;
	            Imp.this.intMainControlSession.get().addConfigUpdatedSignalable(Imp.this.intValueUpdateScheduledSignal.asSignalable());
	            Imp.this.fixStateMachine.assignState(new UpdatingValueState());
        	}
    
            @Override
            public void leave()
            { 	Imp.this.fixExclusiveAccessController.removeNeededLowLevelAccessSignalable(Imp.this.isTask.asSignalable());
		 		Imp.this.fixMainControlSessionEstablisher.removeSessionUpdatedSignalable(Imp.this.isTask.asSignalable());
            }
    	}
	
    	/**
    	 * Request a reestablishing of the {@link MainControlSession}<br>
		 * It switches back to {@link ActiveState}.
    	 */
    	private class ReestablishingSessionState extends StateMachine.State
	    { 	private final PbFlagSet<MainControlFlag> flags;
    		/**
    		 * Assigned in enter and read by execute and leave; it is set before either of them
    		 * runs.
    		 */
    		private PbFutureResult<PbOptional<Void>, PbException> reestablishResult;
    	
	    	private ReestablishingSessionState(PbFlagSet<MainControlFlag> flags)
	    	{	super();
	    		// A null flag set is rejected before the state can be assigned.
	    		PbArguments.checkNotNull(flags, "flags");
	    		this.flags = flags;
	    	}

	    	@Override
	        public void enter()
	    	{ 	Imp.this.isTrs.appendFmt(getClass(), "enter", "Reestablishing MAIN config session... Flags: %s", this.flags);
	    		// Asks the establisher to reestablish with the chosen flags. The future ends once
	    		// that attempt succeeds or fails.
	    		this.reestablishResult = Imp.this.fixMainControlSessionEstablisher.reestablish(this.flags);
	    		// Registers the task for the end of this attempt, so execute runs again when it
	    		// finishes.
	    		this.reestablishResult.addEndSignalable(Imp.this.isTask.asSignalable());
	    	}
	
	        @Override
	        public void execute()
	    	{   if (!this.reestablishResult.isEnd())
	    			return;
	    	
	    		try
	    		{ 	this.reestablishResult.get();
	    		}
	    		catch (PbException e)
	    		{ 	Imp.this.isTrs.setNotable();
	    			Imp.this.isTrs.appendBuffer(getClass(), "execute", "Reestablishing MAIN config session failed.", e, false);
	    			// intNeededLowLevel was already updated, so ActiveState will not retry. It
	    			// reports the current grant to the controller until the needed level changes
	    			// again.
	    			Imp.this.fixStateMachine.assignState(new ActiveState());
	    			return;
	    		}
	    		
	    		Imp.this.isTrs.append(getClass(), "execute", "Reestablishing MAIN config session successful.");
	    		// ActiveState picks up the reestablished session through the establisher's session
	    		// comparison.
	    		Imp.this.fixStateMachine.assignState(new ActiveState());
	    	}
	
	        @Override
	        public void leave()
	    	{ 	this.reestablishResult.removeEndSignalable(Imp.this.isTask.asSignalable());
	    	}
	    }
		    
    	/**
    	 * Request the system-data of the system.<br>
    	 * This value is called <i>configStore</i> by the <i>MAIN</i> interface.<br>
    	 * The value is an {@link PbStore}.
    	 */
    	private class UpdatingValueState extends StateMachine.State
	    { 	private PbFutureResult<MainControlConfigResponseData, PbException> requestResult;
		    	
	    	@Override
	    	public void enter()
	    	{ 	PbAsserts.assertPresent(Imp.this.intMainControlSession, "intMainControlSession");
	    		// Asks the adopted session for its config. The data is taken from the response's
	    		// config store.
	    		this.requestResult = Imp.this.intMainControlSession.get().config();
	    		this.requestResult.addEndSignalable(Imp.this.isTask.asSignalable());
	    	}
	
	        @Override
	        public void execute()
	    	{   PbAsserts.assertPresent(Imp.this.intMainControlSession, "intMainControlSession");
	    		// Returns while the request is open; the end signal registered in enter wakes the
	    		// task.
	    		if (!this.requestResult.isEnd())
	    			return;
	    	
	        	PbOptional<MainControlConfigResponseData> newData;
	    		try
	    		{ 	newData = PbOptional.of(this.requestResult.get());
	    		}
	    		catch (PbException e)
	    		{ 	Imp.this.isTrs.setNotable();
	    			// A failed request is logged and leads to an empty value rather than leaving
	    			// the state.
	    			Imp.this.isTrs.appendFmt(getClass(), "execute", "Requesting value failed.", e);
	    			newData = PbOptional.empty();
	    		}
	    		
	        	PbOptional<CsConfigurationStoreSystemData> newValue = PbOptional.empty();
	        	// The value is paired with the system identifier of the session that was asked,
	        	// which is the one set and save compare against.
	        	if (newData.isPresent())
	        		newValue = PbOptional.of(CsConfigurationStoreSystemData.newInstance(
	        				Imp.this.intMainControlSession.get().getSystemIdentifier(), 
	        				newData.get().getConfigStore()));
	    		
	        	// Listeners are signaled only when the value actually differs, compared by the
	        	// optionals' equality, and only after extValue has been assigned.
	        	if (!Imp.this.extValue.equals(newValue))
	        	{	Imp.this.extValue = newValue;
		        	Imp.this.extValueUpdatedSignal.setAsserted();
	        		Imp.this.extValueUpdatedSignal = Signal.newInstance();
	
	        		if (Imp.this.extValue.isPresent())
	        			Imp.this.isTrs.appendBuffer(getClass(), "execute", "Value updated: [present]", Imp.this.extValue.get(), false);
	        		else
	        			Imp.this.isTrs.append(getClass(), "execute", "Value updated: [empty]");
	        	}

    			// The first finished request, successful or failed, completes startup.
    			if (!Imp.this.fixStartupCompleted.isAsserted())
            		Imp.this.fixStartupCompleted.setAsserted();

    			// Hands this read to every set operation already waiting for one, even if the
    			// value differs from what it wrote. A set whose configSet ended but has not been
    			// processed yet is not waiting, so it takes a later read.
    			for (ReferenceCountedPendingOperation pendingOperation : Imp.this.intPendingOperations)	
	        	{	if (pendingOperation instanceof SetValueOperation)
	        		{	final SetValueOperation pendingSetValueOperation = (SetValueOperation)pendingOperation;
	        			if (pendingSetValueOperation.isWaitingForUpdatedValue())
	        			{	if (newValue.isPresent())
	        					pendingSetValueOperation.setValue(newValue.get());
	        				else
	        					pendingSetValueOperation.setValueUnavailable();
	        			}
	        		}
	        	}
	
	        	// This pass lets the operations just given a value or failure complete their
	        	// futures.
	        	Imp.this.intPendingOperations.processAll();
	        	// Always returns to ActiveState, which starts another read if updates arrived
	        	// meanwhile.
	        	Imp.this.fixStateMachine.assignState(new ActiveState());
	    	}

	        @Override
	        public void leave()
	    	{ 	this.requestResult.removeEndSignalable(Imp.this.isTask.asSignalable());
	    	}
	    }
		    
    	/**
    	 * Is entered on halt and calls {@link #haltTask()}.
    	 */
        private class EndState extends StateMachine.State
        {	@Override
            public void execute()
        	{	haltTask();
        	}
        }

        ////////////////////////////////////////////////////////////////////////
        // PENDING OPERATIONS
        ////////////////////////////////////////////////////////////////////////

        /**
         * Will be added to {@link CsConfigurationStoreService.Imp#intPendingOperations}.
         * Sets the value and waits for the updated value afterwards.
         */
        private final static class SetValueOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            /**
             * Identifies this operation class among the reference-counted objects of
             * XzwoSystemModule.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SetValueOperation.class);

        	private final CsConfigurationStoreService.Imp isDelegate;
        	
        	/**
        	 * The caller's future. process completes it with the read-back value or an exception,
        	 * and onRelease fails it with PbHaltException if it is still open.
        	 */
        	private final SimpleFutureResult<CsConfigurationStoreSystemData, PbException> fixResult = SimpleFutureResult.newInstance();
        	/**
        	 * The result of {@link MainControlSession#configSet(PbStore)}
        	 */
        	private final PbFutureResult<PbLongUnsigned, PbException> fixRequestResult;
        	/**
        	 * Bounds how long the operation waits for a read-back before it asks Imp for one
        	 * itself.
        	 */
        	private final Timer fixWaitingForUpdatedValueTimer;
        	
        	/**
        	 * Is set to true after {@link MainControlSession#configSet(PbStore)} was finished successfully
        	 */
        	private boolean extWaitingForUpdatedValue;
        	/**
        	 * Will be set by {@link UpdatingValueState#execute()} to the new {@link CsConfigurationStoreSystemData}
        	 * when an updated value is available.
        	 */
        	private CsConfigurationStoreSystemData extUpdatedValue;
        	/**
        	 * Will be set by {@link NoSessionState#execute()}
        	 * if it is waiting for an update of the value but there is no session available.
        	 */
        	private boolean extNoMainControlSession;
        	/**
        	 * Will be set by {@link UpdatingValueState#execute()} to true if the updated value is not available.
        	 */
        	private boolean extValueUnavailable;
        	
        	/**
        	 * Set once configSet has succeeded, so later process calls skip that request.
        	 */
        	private boolean intRequestEnd;
        	/**
        	 * Marks if this operation has already scheduled a new value update
        	 * after the waiting timer expired.
        	 */
        	private boolean intValueUpdateScheduled;
        	/**
        	 * Is set to true when the result has been set from the updated value or a failure.
        	 */
        	private boolean intEnd;
        	
        	public SetValueOperation(
        			Imp closure, 
        			MainControlSession mainControlSession, 
        			PbStore value, 
        			String causeId)
        	{	super(SORT);
        		PbArguments.checkNotNull(closure, "closure");
    			PbArguments.checkNotNull(mainControlSession, "mainControlSession");
        		PbArguments.checkNotNull(value, "value");
        		PbArguments.checkNotNull(causeId, "causeId");
        		
        		this.isDelegate = closure;
        		// The timer comes from the service task and is cleaned up in onRelease.
        		this.fixWaitingForUpdatedValueTimer = this.isDelegate.isTask.newTimer();
        		
				this.isDelegate.isTrs.appendBuffer(getClass(), "", "Setting value...", value, false);
    			// The write is sent during construction, so it starts before the operation joins
    			// the pending list.
    			this.fixRequestResult = mainControlSession.configSet(value);
    			// Wakes the service task when the write ends, so a process pass can see the
    			// result.
    			this.fixRequestResult.addEndSignalable(this.isDelegate.isTask.asSignalable());
        	}
        	
        	/**
        	 * Returns the {@link PbFutureResult} that return the new {@link CsConfigurationStoreSystemData}.
        	 * The result includes one of the following exceptions: 
        	 * <ul>
        	 * <li>The exception of {@link MainControlSession#configSet(PbStore)} - If the value could not be set
        	 * <li>{@link PbUnavailableException} - If the updated value is not available
		  	 * <li>{@link NoMainControlSessionAvailableException} - If there is no current main control session available
		  	 * </ul>
        	 * 
        	 * @return PbFutureResult
        	 */
    	    public PbFutureResult<CsConfigurationStoreSystemData, PbException> getResult()
		    {	synchronized (isMonitor)
				{	checkReleased();	        			
		        	// The same future object is returned on every call.
		        	return this.fixResult;
				}
		    }

        	/**
        	 * Returns whether the value was set and the operation waits for the updated value
        	 * 
        	 * @return boolean
        	 */
        	public boolean isWaitingForUpdatedValue()
        	{	return this.extWaitingForUpdatedValue;	        			
        	}

			/**
			 * Only stores a flag; process turns it into an exception on its next pass.
			 */
			public void setNoMainControlSession()
        	{	this.extNoMainControlSession = true;
        	}

		    /**
		     * Allowed once, and only while waiting and before a value has been set; each broken
		     * rule throws IllegalStateException.
		     */
		    public void setValueUnavailable()
		    {	if (!this.extWaitingForUpdatedValue)
        			throw new IllegalStateException("SetValueOperation is not waiting for an updated value.");
        		if (this.extValueUnavailable)
        			throw new IllegalStateException("SetValueOperation has already \"value unavailable\" set.");
        		if (this.extUpdatedValue != null) 
        			throw new IllegalStateException("SetValueOperation has already an updated value set.");
        		
        		this.extValueUnavailable = true;
		    }

        	/**
        	 * Same rules as setValueUnavailable, plus a non-null value. Exactly one of the two can
        	 * succeed per operation.
        	 */
        	public void setValue(CsConfigurationStoreSystemData value)
        	{	PbArguments.checkNotNull(value, "value");
        		if (!this.extWaitingForUpdatedValue)
        			throw new IllegalStateException("SetValueOperation is not waiting for an updated value.");
        		if (this.extValueUnavailable)
        			throw new IllegalStateException("SetValueOperation has already \"value unavailable\" set.");
        		if (this.extUpdatedValue != null) 
        			throw new IllegalStateException("SetValueOperation has already an updated value set.");
        		
        		this.extUpdatedValue = value;
        	}

			////////////////////////////////////////////////////////////////////
			// ABSTRACT PENDING OPERATION
			////////////////////////////////////////////////////////////////////

        	public boolean process()
        	{	synchronized (isMonitor)
        		{	checkReleased();	        			

                    // Once a result has been given from the read-back or a failure, later calls
                    // report done right away.
                    if (this.intEnd)
        				return true;

                	// Still waiting for configSet: returns false until its future has ended.
                	if (!this.intRequestEnd)
                	{	if (!this.fixRequestResult.isEnd())
                			return false;
                	
        				try
        				{	this.fixRequestResult.get(); 	        				
        				}
        				catch (PbException e)
        				{	this.isDelegate.isTrs.setNotable(); 	        				
	        	    		this.isDelegate.isTrs.appendBuffer(getClass(), "process", "Setting value failed.", e, false); 	        				
        					// A failed write completes the caller's future with configSet's own
        					// exception.
        					this.fixResult.setException(e); 	        				
        					return true;
        				}

	    	    		this.isDelegate.isTrs.append(getClass(), "process", "Setting value successful."); 	        				
                		this.intRequestEnd = true;
                	}
                	
                	if (!this.extWaitingForUpdatedValue)
                	{	this.isDelegate.isTrs.append(getClass(), "process", "Waiting for updated value..."); 	        				
                		// Starts a 250 ms grace period, so a refresh that the session's config
                		// update signal triggers can deliver the value first.
                		this.fixWaitingForUpdatedValueTimer.schedule(250, TimeUnit.MILLISECONDS);
                		// From here on, UpdatingValueState and NoSessionState treat this operation
                		// as waiting for a read-back.
                		this.extWaitingForUpdatedValue = true;
                	}
        			// The outcomes are checked in this order. A delivered value wins over a
        			// no-session flag set on the same pass.
        			if (this.extUpdatedValue != null) 
            		{	this.isDelegate.isTrs.append(getClass(), "process", "Waiting for updated value successful."); 	        				
        				this.fixResult.set(this.extUpdatedValue);
        				this.intEnd = true;
        				return true;
            		}
            		if (this.extValueUnavailable)
            		{	this.isDelegate.isTrs.setNotable();
            			this.isDelegate.isTrs.append(getClass(), "process", "Waiting for updated value failed. New value unavailable."); 	        				
        				// The read after the write failed, so the caller gets
        				// UnavailableException.
        				this.fixResult.setException(UnavailableException.newInstance());
        				this.intEnd = true;
        				return true;
            		}
            		if (this.extNoMainControlSession)
            		{	this.isDelegate.isTrs.setNotable();
            			this.isDelegate.isTrs.append(getClass(), "process", "Waiting for updated value failed. No session."); 	        				
        				// The session vanished while waiting, so the caller gets
        				// NoMainControlSessionAvailableException.
        				this.fixResult.setException(NoMainControlSessionAvailableException.newInstance());
        				this.intEnd = true;
        				return true;
            		}
            		
            		// While the grace timer runs, the operation just keeps waiting.
            		if (this.fixWaitingForUpdatedValueTimer.isScheduled())
					{	return false;
					}
					// Once the timer has expired, Imp's flag is set a single time, so the next
					// ActiveState run starts a read. After that the operation waits for that read
					// or a session loss.
					if (!this.intValueUpdateScheduled)
					{	this.isDelegate.isTrs.append(getClass(), "process", "Waiting for updated value timer expired."); 	        				
						this.isDelegate.intValueUpdateScheduled = true;
						this.intValueUpdateScheduled = true;
					}
					return false;
                }
                
        	}

            /**
             * Removes the task's end registrations. A result still open at release is failed with
             * PbHaltException, and the timer is cleaned up.
             */
            @Override
            protected void onRelease()
            {	this.fixRequestResult.removeEndSignalable(this.isDelegate.isTask.asSignalable());
        		this.fixResult.removeEndSignalable(this.isDelegate.isTask.asSignalable());
        		// intEnd is also tested, so a future completed by this operation is not touched
        		// again.
        		if (!this.fixResult.isEnd() && !this.intEnd)
        			this.fixResult.setException(PbHaltException.newInstance());
        		References.cleanup(this.fixWaitingForUpdatedValueTimer);
            }
        }

        private final static class SaveValueOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            /**
             * Identifies this operation class among the reference-counted objects of
             * XzwoSystemModule.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SaveValueOperation.class);

        	private final CsConfigurationStoreService.Imp isDelegate;
        	
        	/**
        	 * The caller's future. It ends with an empty optional on success or with the save
        	 * request's exception.
        	 */
        	private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();
        	/**
        	 * The result of {@link MainControlSession#configSave()}
        	 */
        	private final PbFutureResult<PbLongUnsigned, PbException> fixRequestResult;
        	
        	public SaveValueOperation(
        			Imp closure, 
        			MainControlSession mainControlSession)
        	{	super(SORT);
        		PbArguments.checkNotNull(closure, "closure");
    			PbArguments.checkNotNull(mainControlSession, "mainControlSession");
        		
        		this.isDelegate = closure;
        		
        		this.isDelegate.isTrs.append(getClass(), "", "Saving value..."); 	        				
    			// The save request is sent during construction. Its end wakes the service task so
    			// a process pass can finish the future.
    			this.fixRequestResult = mainControlSession.configSave();
    			this.fixRequestResult.addEndSignalable(this.isDelegate.isTask.asSignalable());
        	}
        	
        	/**
        	 * Returns the {@link PbFutureResult} of the save request.
        	 * 
        	 * @return PbFutureResult
        	 */
    	    public PbFutureResult<PbOptional<Void>, PbException> getResult()
		    {	synchronized (isMonitor)
				{	checkReleased();	        			
		        	// The same future object is returned on every call.
		        	return this.fixResult;
				}
		    }

			////////////////////////////////////////////////////////////////////
			// ABSTRACT PENDING OPERATION
			////////////////////////////////////////////////////////////////////

        	public boolean process()
        	{	synchronized (isMonitor)
        		{	checkReleased();	        			
                	
                	// The ended future itself marks completion, so repeated calls do nothing once
                	// it is set.
                	if (this.fixResult.isEnd())
        				return true;

                	if (!this.fixRequestResult.isEnd())
                		return false;
                	
    				try
    				{	this.fixRequestResult.get(); 	        				
    				}
    				catch (PbException e)
    				{	this.isDelegate.isTrs.setNotable(); 	        				
        	    		this.isDelegate.isTrs.appendBuffer(getClass(), "process", "Saving value failed.", e, false); 	        				
    					// A failed save completes the caller's future with configSave's own
    					// exception.
    					this.fixResult.setException(e); 	        				
    					return true;
    				}

    	    		this.isDelegate.isTrs.append(getClass(), "process", "Saving value successful."); 	        				
    				// Success carries no data, so an empty optional is returned; the request's
    				// numeric result is not passed on.
    				this.fixResult.set(PbOptional.empty());
    				return true;
    			}
        	}

            @Override
            protected void onRelease()
            {	this.fixRequestResult.removeEndSignalable(this.isDelegate.isTask.asSignalable());
        		// A save still open at release fails with PbHaltException, so callers are not left
        		// waiting.
        		if (!this.fixResult.isEnd())
        			this.fixResult.setException(PbHaltException.newInstance());
            }
        }
	}
}
