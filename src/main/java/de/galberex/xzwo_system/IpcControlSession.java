/*
 * Exposes one IPC control session of an XzwoSystemSession as a reference-counted task: every
 * public method takes the monitor, checks the object is not released and delegates to the private
 * Imp. Imp registers a notification queue with the system session under the session identifier and
 * runs a state machine from the async task. ActiveState decodes queued notifications into signals,
 * the cached state store and end handling. ErrorState records a failure and EndState asserts the
 * end signal, optionally asks the system session to stop the control session, waits for that reply
 * and halts the task. Requests such as fetchState, setNotify, terminate and request go directly to
 * the system session's ipc() keyed by the session identifier and are not tracked by the state
 * machine.
 */
package de.galberex.xzwo_system;

import de.galberex.ipc.IpcClientNotify;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.ipc.control.IpcControlFunction;
import de.galberex.xzwo.ipc.control.IpcControlNotifyFlag;
import de.galberex.xzwo.ipc.control.IpcControlProtocolName;
import de.galberex.xzwo.ipc.control.IpcControllableFeature;

public final class IpcControlSession extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( XzwoSystemModule.INSTANCE, IpcControlSession.class );

	/**
	 * Builds the implementation and wraps it. The finally releases this method's own reference to
	 * imp on both the success and the failure path, so a throwing wrapper constructor does not
	 * leave imp held by this method.
	 */
	public static IpcControlSession newInstance( final XzwoProduct product, final XzwoSystemSession session, final PbIdentifier sessionIdentifier, final PbIdentifier controllableIdentifier, final IpcControlProtocolName protocolName, final PbFlagSet<IpcControllableFeature> features, final TraceAnchorFactory anchorFactory ) {
		final Imp imp= new Imp( product, session, sessionIdentifier, controllableIdentifier, protocolName, features, anchorFactory );
		try { return new IpcControlSession( imp ); } finally { References.cleanup( imp ); }
	}

	private IpcControlSession( final Imp imp ) { super( SORT, imp ); }

	public XzwoProduct getProduct() { synchronized( isMonitor ) { checkReleased(); return imp().getProduct(); } }
	public XzwoSystemSession session() { synchronized( isMonitor ) { checkReleased(); return imp().session(); } }
	public XzwoSystemSession getSession() { synchronized( isMonitor ) { checkReleased(); return imp().getSession(); } }
	public PbIdentifier getSessionIdentifier() { synchronized( isMonitor ) { checkReleased(); return imp().getSessionIdentifier(); } }
	public PbIdentifier getControllableIdentifier() { synchronized( isMonitor ) { checkReleased(); return imp().getControllableIdentifier(); } }
	public PbIdentifier getSystemIdentifier() { synchronized( isMonitor ) { checkReleased(); return imp().getSystemIdentifier(); } }
	public IpcControlProtocolName getProtocolName() { synchronized( isMonitor ) { checkReleased(); return imp().getProtocolName(); } }
	public PbFlagSet<IpcControllableFeature> getFeatures() { synchronized( isMonitor ) { checkReleased(); return imp().getFeatures(); } }
	public void addUpdatedSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); imp().addUpdatedSignalable( signalable ); } }
	public void removeUpdatedSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); imp().removeUpdatedSignalable( signalable ); } }
	public PbOptional<PbStore> getState() { synchronized( isMonitor ) { checkReleased(); return imp().getState(); } }
	public void addStateUpdatedSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); imp().addStateUpdatedSignalable( signalable ); } }
	public void removeStateUpdatedSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); imp().removeStateUpdatedSignalable( signalable ); } }
	public PbFutureResult<PbVoid, PbException> setNotify( final PbFlagSet<IpcControlNotifyFlag> notifyFlags ) { synchronized( isMonitor ) { checkReleased(); return imp().setNotify( notifyFlags ); } }
	public PbFutureResult<PbStore, PbException> fetchState() { synchronized( isMonitor ) { checkReleased(); return imp().fetchState(); } }
	public PbFutureResult<PbVoid, PbException> terminate() { synchronized( isMonitor ) { checkReleased(); return imp().terminate(); } }
	public boolean isTerminating() { synchronized( isMonitor ) { checkReleased(); return imp().isTerminating(); } }
	public void addTerminatingSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); imp().addTerminatingSignalable( signalable ); } }
	public void removeTerminatingSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); imp().removeTerminatingSignalable( signalable ); } }
	public PbFutureResult<PbBuffer, PbException> request( final IpcControlFunction function, final PbBuffer payload ) { synchronized( isMonitor ) { checkReleased(); return imp().request( function, payload ); } }
	public PbOptional<PbException> getError() { synchronized( isMonitor ) { checkReleased(); return imp().getError(); } }
	public boolean isEnd() { synchronized( isMonitor ) { checkReleased(); return imp().isEnd(); } }
	public void addEndSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); imp().addEndSignalable( signalable ); } }
	public void removeEndSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); imp().removeEndSignalable( signalable ); } }

	/**
	 * Narrows the inherited imp field to this class's implementation type; only valid because the
	 * private constructor is always given an Imp.
	 */
	private Imp imp() { return (Imp) imp; }

	/**
	 * Holds all mutable state; its methods also synchronize on isMonitor, so the state-machine
	 * code and the public getters see extState, extError and the signals consistently.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT= ReferenceCountedObjectSort.newInstance( XzwoSystemModule.INSTANCE, Imp.class );

		private final XzwoProduct fixProduct;
		private final XzwoSystemSession fixSession;
		private final PbIdentifier fixSessionIdentifier;
		private final PbIdentifier fixControllableIdentifier;
		private final IpcControlProtocolName fixProtocolName;
		private final PbFlagSet<IpcControllableFeature> fixFeatures;
		/**
		 * Receives the notifications the system session routes to this session identifier
		 * (registered at the end of the constructor); drained only by ActiveState.
		 */
		private final PbConcurrentQueue<IpcClientNotify> fixControlStateNotifyQueue= PbConcurrentQueue.newInstance();
		private final StateMachine fixStateMachine= StateMachine.newInstance();

		/**
		 * Not final: after each UPDATE it is asserted and replaced by a fresh Signal, so a
		 * Signalable added through addUpdatedSignalable hears one update only and must be added
		 * again for the next.
		 */
		private Signal extUpdatedSignal;
		/**
		 * Replaced the same way as extUpdatedSignal, but only when a STATE notification actually
		 * changes extState.
		 */
		private Signal extStateUpdatedSignal;
		/**
		 * Empty until a STATE notification arrives; fetchState does not update it.
		 */
		private PbOptional<PbStore> extState;
		/**
		 * Final because it is asserted once on TERMINATE and stays asserted; isTerminating reads
		 * it.
		 */
		private final Signal extTerminatingSignal;
		private PbOptional<PbException> extError;
		/**
		 * Asserted once by EndState and never reset, so isEnd stays true from then on.
		 */
		private final Signal extEndSignal;

		/**
		 * Type codes carried as the first long of each notification payload; any other value sends
		 * the machine into ErrorState.
		 */
		private static final int NOTIFY_END= 0;
		private static final int NOTIFY_UPDATE= 1;
		private static final int NOTIFY_STATE= 2;
		private static final int NOTIFY_TERMINATE= 3;

		private Imp(
			final XzwoProduct pProduct, final XzwoSystemSession pSession, final PbIdentifier pSessionIdentifier, final PbIdentifier pControllableIdentifier,
			final IpcControlProtocolName pProtocolName, final PbFlagSet<IpcControllableFeature> pFeatures, final TraceAnchorFactory anchorFactory
		) {
			// The product check runs inline because super needs product.toString() before any
			// other statement can run.
			super( SORT, PbArguments.checkNotNull( pProduct, "product" ).toString(), IpcControlSession.class, anchorFactory );
			PbArguments.checkNotNull( pSession, "session" );
			PbArguments.checkNotNull( pSessionIdentifier, "sessionIdentifier" );
			PbArguments.checkNotNull( pControllableIdentifier, "controllableIdentifier" );
			PbArguments.checkNotNull( pProtocolName, "protocolName" );
			PbArguments.checkNotNull( pFeatures, "features" );

			extUpdatedSignal= Signal.newInstance();
			extStateUpdatedSignal= Signal.newInstance();
			extState= PbOptional.empty();
			extTerminatingSignal= Signal.newInstance();
			extError= PbOptional.empty();
			extEndSignal= Signal.newInstance();

			fixProduct= pProduct;
			// Retained here and released in onReleaseImpl, so the session outlives every use by
			// the state machine.
			fixSession= References.retain( pSession );
			fixSession.completeAnchor( isTrs.parentAnchorFactory() );
			fixSessionIdentifier= pSessionIdentifier;
			fixControllableIdentifier= pControllableIdentifier;
			fixProtocolName= pProtocolName;
			fixFeatures= pFeatures;

			isTrs.setProperty( "sessionIdentifier", fixSessionIdentifier );

			// Starts routing notifications for this identifier into the queue; ActiveState.leave
			// and EndState.execute undo this.
			fixSession.addNotifyEventQueue( fixSessionIdentifier, fixControlStateNotifyQueue );
		}

		public XzwoProduct getProduct() { synchronized( isMonitor ) { checkReleased(); return fixProduct; } }
		public XzwoSystemSession session() { synchronized( isMonitor ) { checkReleased(); return fixSession; } }
		/**
		 * Unlike session(), returns a retained reference that the caller owns and must clean up.
		 */
		public XzwoSystemSession getSession() { synchronized( isMonitor ) { checkReleased(); return References.retain( fixSession ); } }
		public PbIdentifier getSessionIdentifier() { synchronized( isMonitor ) { checkReleased(); return fixSessionIdentifier; } }
		public PbIdentifier getControllableIdentifier() { synchronized( isMonitor ) { checkReleased(); return fixControllableIdentifier; } }
		public PbIdentifier getSystemIdentifier() { synchronized( isMonitor ) { checkReleased(); return fixSession.getSystemIdentifier(); } }
		public IpcControlProtocolName getProtocolName() { synchronized( isMonitor ) { checkReleased(); return fixProtocolName; } }
		public PbFlagSet<IpcControllableFeature> getFeatures() { synchronized( isMonitor ) { checkReleased(); return fixFeatures; } }

		public void addUpdatedSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); extUpdatedSignal.addSignalable( signalable ); } }
		public void removeUpdatedSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); extUpdatedSignal.removeSignalable( signalable ); } }
		/**
		 * Returns the reply future only; the returned store is not written to extState.
		 */
		public PbFutureResult<PbStore, PbException> fetchState() { synchronized( isMonitor ) { checkReleased(); return fixSession.ipc().controlState( fixSessionIdentifier ); } }
		public PbOptional<PbStore> getState() { synchronized( isMonitor ) { checkReleased(); return extState; } }
		public void addStateUpdatedSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); extStateUpdatedSignal.addSignalable( signalable ); } }
		public void removeStateUpdatedSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); extStateUpdatedSignal.removeSignalable( signalable ); } }
		public PbFutureResult<PbVoid, PbException> setNotify( final PbFlagSet<IpcControlNotifyFlag> notifyFlags ) { synchronized( isMonitor ) { checkReleased(); return fixSession.ipc().controlSetNotify( fixSessionIdentifier, notifyFlags ); } }
		public PbFutureResult<PbVoid, PbException> terminate() { synchronized( isMonitor ) { checkReleased(); return fixSession.ipc().controlTerminate( fixSessionIdentifier ); } }
		public boolean isTerminating() { synchronized( isMonitor ) { checkReleased(); return extTerminatingSignal.isAsserted(); } }
		public void addTerminatingSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); extTerminatingSignal.addSignalable( signalable ); } }
		public void removeTerminatingSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); extTerminatingSignal.removeSignalable( signalable ); } }
		public PbFutureResult<PbBuffer, PbException> request( final IpcControlFunction function, final PbBuffer payload ) { synchronized( isMonitor ) { checkReleased(); return fixSession.ipc().controlRequest( fixSessionIdentifier, function, payload ); } }
		public PbOptional<PbException> getError() { synchronized( isMonitor ) { checkReleased(); return extError; } }
		public boolean isEnd() { synchronized( isMonitor ) { checkReleased(); return extEndSignal.isAsserted(); } }
		public void addEndSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); extEndSignal.addSignalable( signalable ); } }
		public void removeEndSignalable( final Signalable signalable ) { synchronized( isMonitor ) { checkReleased(); extEndSignal.removeSignalable( signalable ); } }
		/**
		 * Enters ActiveState and schedules the task so runImpl runs the first execute.
		 */
		protected final void startImpl() { fixStateMachine.start( new ActiveState() ); isTask.schedule(); }

		/**
		 * Each task run: a pending halt overrides whatever state is current with an EndState that
		 * stops the control session, then the current state's execute runs.
		 */
		protected final void runImpl() {
			if( extHalt ) {
				final boolean stop= true;
				fixStateMachine.assignState( new EndState( stop ) );
			}
			fixStateMachine.proceed();
		}

		@Override
		protected final void onReleaseImpl() {
			References.cleanup( fixSession );
			super.onReleaseImpl();
		}

		/**
		 * Runs while the session is live; leaves only through EndState (END notification) or
		 * ErrorState (bad notification or system session error).
		 */
		private class ActiveState extends StateMachine.State {
			@Override
			public void execute() {
				final String trsMethod= "execute";
				// Drains every notification already queued in one execute, so several updates
				// queued between task runs are all handled in order.
				PbOptional<IpcClientNotify> notify= fixControlStateNotifyQueue.poll();
				while( notify.isPresent() ) {
					final PbDecoder decoder= PbDecoder.newInstance( notify.get().getPayload() );

					try {
						final long type= decoder.decodeLong();
						// Each branch calls ensureEof, so a payload with trailing bytes after the
						// expected fields is rejected as a parsing error.
						if( type == NOTIFY_END ) {
							decoder.ensureEof();

							isTrs.append( getClass(), trsMethod, "END notification received." );

							// END asks EndState to send a stop request to the system session.
							final boolean stop= true;
							fixStateMachine.assignState( new EndState( stop ) );
							return;
						}
						else
						if( type == NOTIFY_UPDATE ) {
							decoder.ensureEof();

							isTrs.append( getClass(), trsMethod, "UPDATE notification received." );

							// Assert first, then replace: signalables on the old signal fire, and
							// later waiters attach to the new one.
							extUpdatedSignal.setAsserted();
							extUpdatedSignal= Signal.newInstance();
						}
						else
						if( type == NOTIFY_STATE ) {
							// An empty optional means the peer reported no state; the trace line
							// logs whether a store was present.
							final PbOptional<PbStore> stateStore= decoder.decodeOptionalStore();
							decoder.ensureEof();

							isTrs.appendFmt( getClass(), trsMethod, "STATE notification received. Full: %b", stateStore.isPresent() );

							// Signals only on change, e.g. two STATE notifications carrying equal
							// stores fire extStateUpdatedSignal once.
							if( !extState.equals( stateStore ) ) {
								extState= stateStore;
								extStateUpdatedSignal.setAsserted();
								extStateUpdatedSignal= Signal.newInstance();

								// Mirrors the current state into the trace so it can be inspected
								// there.
								if( extState.isPresent() ) isTrs.setProperty( "state", extState.get() );
								else isTrs.delProperty( "state" );
							}
						}
						else
						if( type == NOTIFY_TERMINATE ) {
							decoder.ensureEof();

							isTrs.append( getClass(), trsMethod, "TERMINATE notification received." );

							// Not replaced, so isTerminating stays true once any TERMINATE
							// arrives.
							extTerminatingSignal.setAsserted();
						}
						else {
							// Example: a payload whose first long is 7 matches none of the codes 0
							// to 3 and ends the session with an unknown-type error.
							fixStateMachine.assignState( new ErrorState( new IpcControlProtocolUnknownNotifyTypeException( type ) ) );
							return;
						}
					}
					catch( final PbParsingException e ) {
						// The raw payload goes into the exception so the malformed notification
						// can be inspected.
						fixStateMachine.assignState( new ErrorState( new IpcControlProtocolProtocolException( notify.get().getPayload(), e ) ) );
						return;
					}

					notify= fixControlStateNotifyQueue.poll();
				}

				// Once the queue is empty, the task's alertable is attached to the queue so a
				// newly pollable notification reschedules the task and this execute runs again.
				fixControlStateNotifyQueue.addCanPollAlertable( isTask.asAlertable() );

				// Checked after draining, so notifications already queued are still applied before
				// a failed system session ends this one.
				final PbOptional<PbException> sessionError= fixSession.getError();
				if( sessionError.isPresent() ) {
					fixStateMachine.assignState( new ErrorState( sessionError.get() ) );
					return;
				}
			}

			@Override
			public void leave() {
				fixSession.removeNotifyEventQueue( fixSessionIdentifier, fixControlStateNotifyQueue );
				fixControlStateNotifyQueue.removeCanPollAlertable( isTask.asAlertable() );
				fixControlStateNotifyQueue.clear();
			}
		}

		/**
		 * Transient state: one execute records the error and moves straight on to EndState.
		 */
		private class ErrorState extends StateMachine.State {
			private final PbException error;

			private ErrorState( final PbException error ) {
				super();

				PbArguments.checkNotNull( error, "error" );

				this.error= error;
			}

			@Override
			public void execute() {
				final String trsMethod= "execute";

				// Marks the trace as notable so the error is not lost among routine entries.
				isTrs.setNotable();
				isTrs.appendException( getClass(), trsMethod, error );

				// getError exposes this value once the session has failed.
				extError= PbOptional.of( error );

				// The control session is only stopped explicitly while the system session itself is still healthy.
				final boolean stop= fixSession.getError().isPresent() ? false : true;
				fixStateMachine.assignState( new EndState( stop ) );
			}
		}

		/**
		 * Terminal state; execute may run several times while waiting for the stop reply, and
		 * finishes by halting the task.
		 */
		private class EndState extends StateMachine.State {
			private final boolean fixStop;

			/**
			 * Null until the stop request is sent; kept in the state instance so reruns of execute
			 * wait on the same request rather than sending another.
			 */
			private PbFutureResult<PbVoid, PbException> intControlStopResult;

			private EndState( final boolean fixStop ) {
				super();

				this.fixStop= fixStop;
			}

			@Override
			public void execute() {
				final String trsMethod= "execute";

				// Guard keeps the end trace line and the assertion from repeating on later runs.
				if( !extEndSignal.isAsserted() ) {
					isTrs.append( getClass(), trsMethod, "End." );

					extEndSignal.setAsserted();
				}

				if( fixStop ) {
					if( intControlStopResult == null ) {
						isTrs.appendFmt( getClass(), trsMethod, "Stopping IPC control session... Identifier: %s", fixSessionIdentifier );
						intControlStopResult= fixSession.ipc().controlStop( fixSessionIdentifier );
						// Completion of the stop request reschedules the task, which re-enters
						// execute at the wait below.
						intControlStopResult.addEndSignalable( isTask.asSignalable() );
					}

					// Stays in this state until the stop reply ends; no halt yet.
					if( !intControlStopResult.isEnd() ) return;

					PbException exception= null;
					// get rethrows the stop failure as PbException; it is only traced and does not
					// set extError.
					try { intControlStopResult.get(); }
					catch( final PbException e ) { exception= e; }

					if( exception == null ) isTrs.append( getClass(), trsMethod, "Stopping IPC control session successful." );
					else {
						isTrs.setNotable();
						isTrs.appendException( getClass(), trsMethod, "Stopping IPC control session failed.", exception );
					}
				}

				// Also reached without ActiveState.leave having run, so the queue is unregistered
				// here before the task is halted.
				fixSession.removeNotifyEventQueue( fixSessionIdentifier, fixControlStateNotifyQueue );
				haltTask();
			}

			@Override
			public void leave() {
				// Detaches the task from the stop result so a late completion no longer
				// reschedules it.
				if( intControlStopResult != null ) intControlStopResult.removeEndSignalable( isTask.asSignalable() );
			}
		}
	}
}
