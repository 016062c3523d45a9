/*
 * Keeps an IPC system session to one product established, retried and health-checked, driven as an
 * asynchronous task. The outer class is a locking façade; each of its public calls forwards to
 * Imp, which owns all state. Each task run first takes in changed options and pending reconnect
 * requests, then advances a state machine. The machine moves from waiting for supplier startup,
 * through idle, session setup and a heartbeat-checked present state, and reaches an end state on
 * halt. Setup runs as nested coroutines: a mode selector, auto or custom local-address handling, a
 * retry loop with backoff, and a single connect-and-upgrade attempt. Session and access-data
 * changes are announced by signals that are asserted and then replaced, so each registration fires
 * at most once.
 */
package de.galberex.xzwo_system;

import de.galberex.ipc.IpcClientSession;
import de.galberex.ipc.IpcClientSessionInsufficientDataException;
import de.galberex.ipc.IpcClientSessionOptions;
import de.galberex.ipc.IpcClientSessionSetup;
import de.galberex.ipc.IpcClientSessionSetupOptions;
import de.galberex.ipc.IpcTraceFunctionsMode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchor;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.module.CsModuleConfig;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.ipc.IpcVersion;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.in.JnaInOptions;
import de.galberex.xzwo_jna.in.JnaInStack;
import de.galberex.xzwo_jna.ipc.access.JnaIpcAccessProbe;
import de.galberex.xzwo_jna.ipc.client.JnaIpcClientOptions;
import de.galberex.xzwo_jna.ipc.client.JnaIpcClientSession;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.xzwo_system.ipc_modules.cs.CsModuleConfigRequest;
import de.galberex.xzwo_system.ipc_modules.ipc.IpcFunctionTableRequest;
import de.galberex.xzwo_system.ipc_modules.ipc.IpcVersionRequest;

import java.util.concurrent.TimeUnit;

/**
 * Public face of the establisher: every method takes the shared monitor, rejects use after release
 * and delegates to the Imp given to the constructor.
 */
public abstract class XzwoSystemSessionEstablisher extends AsyncHaltTaskTemplate
{
	/**
	 * Source of options and of a startup-completed condition; the establisher polls getOptions on
	 * every run and registers its task on both signals so changes wake it.
	 */
	public interface OptionsSupplier extends PbRcObject
	{
		public boolean isStartupCompleted();
		
		public void addStartupCompletedSignalable(final Signalable signalable);
		
		public void removeStartupCompletedSignalable(final Signalable signalable);
		
		public XzwoSystemSessionEstablisherOptions getOptions();
		
		public void addOptionsUpdatedSignalable(final Signalable signalable);
		
		public void removeOptionsUpdatedSignalable(final Signalable signalable);
	}
	
	/**
	 * Holds all establisher state; its members are only touched under isMonitor or from the task's
	 * own run, start and release callbacks.
	 */
	protected abstract static class Imp extends AsyncHaltTaskTemplate.Imp
	{
		// final data members
		private final PbJnaSignalable isTaskSignalable;
		/**
		 * Product whose name the server's reported product name must equal, and whose friendly
		 * name appears in the "not available" messages.
		 */
		private final XzwoProduct fixProduct;
		/**
		 * Retained in the constructor and released in onReleaseImpl, so the supplier outlives this
		 * object.
		 */
		private final OptionsSupplier fixOptionsSupplier;
		private final IpcTraceFunctionsMode fixTraceFunctionsMode;
		private final IpcFunctionTable fixTraceFunctions;
		/**
		 * Drives the states defined below; started in startImpl and advanced once per runImpl.
		 */
		private final StateMachine fixStateMachine;
		/**
		 * Scheduled on entering SessionPresentState; while it runs, IdleState will not set up a
		 * new session unless a reconnect is requested, which spaces out repeated setups after a
		 * success.
		 */
		private final Timer fixReconnectAfterSuccessTimer;
		/**
		 * Network stack used in custom mode to obtain the local address; its network filter
		 * follows the options' custom filter and is updated in runImpl when that filter changes.
		 */
		private final JnaInStack fixCustomLocalAddressModeInStack;
		
		// internal data members
		private boolean intInsufficientData;
		/**
		 * Last options applied by runImpl; compared with the supplier's current options to detect
		 * which parts changed.
		 */
		private XzwoSystemSessionEstablisherOptions intOptions;
		/**
		 * Local address found by the last successful probe in auto mode; kept across setup
		 * attempts and states so later auto setups start from it without probing first.
		 */
		private PbOptional<InAddress> intAutoModeLocalAddress;
		/**
		 * Task-internal reconnect request, set from extReconnect or from an access-data change and
		 * consumed by the states.
		 */
		private boolean intReconnect;
		
		// external data members
		private final Signal extStartupCompletedSignal;
		/**
		 * Access data as last published to listeners; replaced together with a signal assertion
		 * whenever the options' access data changes.
		 */
		private PbOptional<IpcAccessData> extIpcAccessData;
		private Signal extIpcAccessDataUpdatedSignal;
		private PbOptional<IpcClientSession> extIpcClientSession;
		/**
		 * Never empty: when no session exists it holds an exception naming the product, which
		 * getSession2 and getSession3 hand out as the reason.
		 */
		private PbExpected<XzwoSystemSession> extSession;
		private Signal extSessionUpdatedSignal;
		/**
		 * Set by reconnect() from any thread and moved into intReconnect on the next run, so
		 * repeated calls before that run count once.
		 */
		private boolean extReconnect;
		
		/**
		 * Builds the object from the supplier's current options: the custom-mode network stack
		 * gets the custom filter, published access data starts as the options' access data, and
		 * the trace configuration is set from the stored options.
		 */
		protected Imp(final ReferenceCountedObjectSort sort, final Class<?> clazz, final XzwoProduct product,
			final OptionsSupplier optionsSupplier, final IpcTraceFunctionsMode traceFunctionsMode,
			final IpcFunctionTable traceFunctions, final TraceAnchorFactory anchorFactory)
		{
			super(sort, clazz, anchorFactory);
			
			// The product is not checked here; a null product would first fail when a friendly
			// name is needed below.
			PbArguments.checkNotNull(optionsSupplier, "optionsSupplier");
			PbArguments.checkNotNull(traceFunctionsMode, "traceFunctionsMode");
			PbArguments.checkNotNull(traceFunctions, "traceFunctions");
			
			// instantiate internal data members
			this.intAutoModeLocalAddress = PbOptional.empty();
			
			// initialize external data members
			this.extStartupCompletedSignal = Signal.newInstance();
			this.extIpcClientSession = PbOptional.empty();
			this.extSessionUpdatedSignal = Signal.newInstance();
			
			// initialize isTaskSignalable data member
			this.isTaskSignalable = PbJnaSignalable.create(this.isTask.asSignalable());
			
			// initialize fixProduct data member
			this.fixProduct = product;
			
			// initialize fixOptionsSupplier data member
			this.fixOptionsSupplier = References.retain(optionsSupplier);
			// Must precede the stack and access-data setup below, which read intOptions.
			this.intOptions = this.fixOptionsSupplier.getOptions();
			
			// initialize fixTraceFunctionMode data member
			this.fixTraceFunctionsMode = traceFunctionsMode;
			
			// initialize fixTraceFunctions data member
			this.fixTraceFunctions = traceFunctions;
			
			// initialize fixStateMachine data member
			this.fixStateMachine = StateMachine.newInstance();
			
			// initialize fixReconnectAfterSuccessTimer data member
			this.fixReconnectAfterSuccessTimer = this.isTask.newTimer();
			
			// initialize fixCustomLocalAddressModeInStack data member
			final JnaInOptions options =
				JnaInOptions.create();
			// The temporary options and trace anchor are released in finally blocks whether or not
			// stack creation throws.
			try
			{
				options.insertNetworkFilter(this.intOptions.getCustomLocalAddressNetworkFilter());
				final TraceAnchor trs =
					this.isTrs.newParentAnchor();
				try
				{
					this.fixCustomLocalAddressModeInStack =
						JnaInStack.create(options, trs.backingAnchor());
				}
				finally
				{
					References.cleanup(trs);
				}
			}
			finally
			{
				References.cleanup(options);
			}
			
			// initialize extIpcAccessData data member
			this.extIpcAccessData = this.intOptions.getAccessData();
			// A fresh signal per update: once asserted it is replaced, so listeners must register
			// again for the next change.
			this.extIpcAccessDataUpdatedSignal = Signal.newInstance();
			
			// instantiate extSession data member
			this.extSession =
				PbExpected.ofException(PbException.newInstance(String.format(
					"The %s IPC session is not available.", this.fixProduct.getFriendlyName())));
			
			// set configuration
			this.isTrs.setConfiguration(this.intOptions.store(false));
		}
		
		/**
		 * Every accessor here locks isMonitor and calls checkReleased first, so a released object
		 * fails instead of returning stale data.
		 */
		public XzwoProduct getProduct()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				return this.fixProduct;
			}
		}
		
		/**
		 * True once the startup signal has been asserted: when idle without access data, when
		 * setup reports insufficient data, or when a session is established. Nothing shown
		 * de-asserts it.
		 */
		public boolean isStartupCompleted()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				return this.extStartupCompletedSignal.isAsserted();
			}
		}
		
		public void addStartupCompletedSignalable(final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				this.extStartupCompletedSignal.addSignalable(signalable);
			}
		}
		
		public void removeStartupCompletedSignalable(final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				this.extStartupCompletedSignal.removeSignalable(signalable);
			}
		}
		
		// XXX deprecated
		@Deprecated
		public PbOptional<IpcClientSession> getIpcSession()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				// Returned with an extra reference that the caller owns.
				return References.retain(this.extIpcClientSession);
			}
		}
		
		public boolean hasSession()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				// Reflects only whether extSession currently holds a session, not whether that
				// session is healthy.
				return this.extSession.isPresent();
			}
		}
		
		public PbOptional<XzwoSystemSession> getSession()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				// Converts the expected value to an optional, dropping the unavailability reason,
				// and retains the result for the caller.
				return References.retain(PbExpected.toOptional(this.extSession));
			}
		}
		
		public PbExpected<XzwoSystemSession> getSession2()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				return References.retain(this.extSession);
			}
		}
		
		public PbRcExpected<XzwoSystemSession> getSession3()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				return PbRcExpected.of(this.extSession);
			}
		}
		
		public void addSessionUpdatedSignalable(final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				// The signal is replaced after each assertion, so a signalable added here is
				// notified of at most one session change.
				this.extSessionUpdatedSignal.addSignalable(signalable);
			}
		}
		
		public void removeSessionUpdatedSignalable(final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				this.extSessionUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		public PbOptional<IpcAccessData> getIpcAccessData()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				// Returned without retaining, unlike the session getters.
				return this.extIpcAccessData;
			}
		}
		
		public void addIpcAccessDataUpdatedSignalable(final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				this.extIpcAccessDataUpdatedSignal.addSignalable(signalable);
			}
		}
		
		public void removeIpcAccessDataUpdatedSignalable(final Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				this.extIpcAccessDataUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		/**
		 * A second call before the task has run is a no-op, so several requests lead to a single
		 * reconnect.
		 */
		public void reconnect()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();
				
				if (this.extReconnect)
					return;
				this.extReconnect = true;
				
				// Schedules the task so runImpl moves the request into intReconnect promptly.
				this.isTask.schedule();
			}
		}
		
		// protected task implementation methods
		
		@Override
		protected final void startImpl()
		{
			// The machine begins by waiting for the options supplier to finish starting up.
			this.fixStateMachine.start(new WaitStartupCompletedState());
		}
		
		/**
		 * Runs on every task activation; option changes are applied before the state machine
		 * proceeds so states see the current options and reconnect flag.
		 */
		@Override
		protected final void runImpl()
		{
			final String trsMethod = "runImpl";
			
			// update optional data
			this.fixOptionsSupplier.addOptionsUpdatedSignalable(this.isTask.asSignalable());
			// The task is registered for options updates again on each run before reading them, so
			// an update arriving after this read still schedules another run.
			final XzwoSystemSessionEstablisherOptions newOptions = this.fixOptionsSupplier.getOptions();
			// Example: if only the heartbeat interval changed, neither inner branch runs, but
			// intOptions and the trace configuration are still replaced.
			if (!newOptions.equals(this.intOptions))
			{
				// check ipc access data
				if (!this.intOptions.getAccessData().equals(newOptions.getAccessData()))
				{
					// reset internal data
					this.intInsufficientData = false;
					
					// check reconnect after success timer
					this.fixReconnectAfterSuccessTimer.unschedule();
					
					// check reconnect on access data change
					if (newOptions.isReconnectOnAccessDataChange())
					{
						// With reconnect-on-change off, an existing session is kept; the new
						// access data is used at the next setup.
						this.isTrs.append(getClass(), trsMethod,
							"Reconnect due to access data change requested.");
						this.intReconnect = true;
					}
					
					// send access data updated event
					this.extIpcAccessData = newOptions.getAccessData();
					// Assert-then-replace: current listeners are notified once and later listeners
					// attach to the new signal.
					this.extIpcAccessDataUpdatedSignal.setAsserted();
					this.extIpcAccessDataUpdatedSignal = Signal.newInstance();
				}
				
				// check custom local address network filter
				if (!this.intOptions.getCustomLocalAddressNetworkFilter()
					.equals(newOptions.getCustomLocalAddressNetworkFilter()))
				{
					// The stack's options are read back, given the new filter and written again,
					// so other stack settings stay as they were.
					final JnaInOptions options = this.fixCustomLocalAddressModeInStack.options();
					try
					{
						options.insertNetworkFilter(newOptions.getCustomLocalAddressNetworkFilter());
						this.fixCustomLocalAddressModeInStack.setOptions(options);
					}
					finally
					{
						References.cleanup(options);
					}
				}
				
				// Assigned after both comparisons, since they read the previous options.
				this.intOptions = newOptions;
				
				// set configuration
				this.isTrs.setConfiguration(this.intOptions.store(false));
			}
			
			// update requested data
			if (this.extReconnect)
			{
				// Traces only when no reconnect is already pending, for example one caused by an
				// access-data change in this same run.
				if (!this.intReconnect)
				{
					this.isTrs.append(getClass(), trsMethod, "Reconnect requested.");
					this.intReconnect = true;
				}
				// Cleared in either case, so a later reconnect() call is accepted again.
				this.extReconnect = false;
			}
			
			// proceed state machine
			this.fixStateMachine.proceed();
		}
		
		/**
		 * Unregisters from the supplier before releasing it, then releases the timers, stack,
		 * signalable and session references; the superclass release runs last.
		 */
		@Override
		protected final void onReleaseImpl()
		{
			// release optional
			this.fixOptionsSupplier.removeOptionsUpdatedSignalable(this.isTask.asSignalable());
			References.cleanup(this.fixOptionsSupplier);
			
			// release fixed members
			References.cleanup(this.fixReconnectAfterSuccessTimer);
			References.cleanup(this.fixCustomLocalAddressModeInStack);
			References.cleanup(this.isTaskSignalable);
			
			// release external members
			References.cleanup(this.extIpcClientSession);
			References.cleanup(this.extSession);
			
			super.onReleaseImpl();
		}
		
		/**
		 * Session options for every setup attempt: a request timeout value of 20 * 1000 = 20000
		 * plus the configured trace functions.
		 */
		private IpcClientSessionOptions createSessionOptions()
		{
			return IpcClientSessionOptions.Builder.newInstance().setRequestTimeout(20 * 1000)
				.setTraceFunctionsMode(this.fixTraceFunctionsMode)
				.setTraceFunctions(this.fixTraceFunctions).build();
		}
		
		// private state machine state implementation class
		
		private class WaitStartupCompletedState extends StateMachine.State
		{
			// implementation of state
			
			@Override
			public void enter()
			{
				// The state name is exported as a trace property; each state's enter does the same
				// so traces show the current state.
				Imp.this.isTrs.setProperty("state", getClass().getSimpleName());
				
				// Lets the supplier's startup completion wake the task while this state waits.
				Imp.this.fixOptionsSupplier
					.addStartupCompletedSignalable(Imp.this.isTask.asSignalable());
			}
			
			@Override
			public void execute()
			{
				// check halt
				if (Imp.this.extHalt)
				{
					// Halt wins over startup, so a halt before startup completes ends the task
					// without ever connecting.
					Imp.this.fixStateMachine.assignState(new EndState());
					return;
				}
				
				if (Imp.this.fixOptionsSupplier.isStartupCompleted())
				{
					// Leaving this state runs leave, which removes the startup registration added
					// in enter.
					Imp.this.fixStateMachine.assignState(new IdleState());
					return;
				}
			}
			
			@Override
			public void leave()
			{
				// Paired with enter so the supplier holds no reference to the task after this
				// state.
				Imp.this.fixOptionsSupplier
					.removeStartupCompletedSignalable(Imp.this.isTask.asSignalable());
			}
		}
		
		/**
		 * Decides whether to start a setup: it waits while there is nothing to connect with or
		 * while the post-success timer runs, and treats that as startup completed.
		 */
		private class IdleState extends StateMachine.State
		{
			// implementation of state
			
			@Override
			public void enter()
			{
				Imp.this.isTrs.setProperty("state", getClass().getSimpleName());
			}
			
			@Override
			public void execute()
			{
				// check halt
				if (Imp.this.extHalt)
				{
					Imp.this.fixStateMachine.assignState(new EndState());
					return;
				}
				
				// check insufficient data
				if (!Imp.this.intOptions.getAccessData().isPresent()
					|| Imp.this.intInsufficientData)
				{
					// Startup counts as completed even with no session, so waiters are not blocked
					// by missing or insufficient access data.
					Imp.this.extStartupCompletedSignal.setAsserted();
					
					// A reconnect request is void here because no session is running; it is
					// dropped rather than carried into a later setup.
					Imp.this.intReconnect = false;
					return;
				}
				
				// check reconnect timer
				if (!Imp.this.intReconnect && Imp.this.fixReconnectAfterSuccessTimer.isScheduled())
					return;
				
				// Reached when access data exists and either a reconnect is pending or the
				// post-success timer is not running, whether never started or already expired.
				// Example: right after startup the timer was never scheduled, so setup begins at
				// once.
				Imp.this.fixStateMachine.assignState(
					new SessionSetupState(Imp.this.intOptions.getAccessData().get()));
			}
		}
		
		/**
		 * Runs one SetUpSessionUsingModeCoroutine to completion and moves to SessionPresentState,
		 * IdleState or EndState depending on its result.
		 */
		private class SessionSetupState extends StateMachine.State
		{
			// internal member
			private final SetUpSessionUsingModeCoroutine intSetUpSessionUsingMode;
			
			// implementation of state
			
			private SessionSetupState(final IpcAccessData accessData)
			{
				// The access data is fixed for this attempt; later access-data changes apply to
				// the next setup.
				PbArguments.checkNotNull(accessData, "accessData");
				
				this.intSetUpSessionUsingMode = new SetUpSessionUsingModeCoroutine(accessData);
			}
			
			@Override
			public void enter()
			{
				Imp.this.isTrs.setProperty("state", getClass().getSimpleName());
				
				// Clears any pending reconnect because a fresh setup starts now; requests made
				// during setup stay set and are acted on in SessionPresentState.
				Imp.this.intReconnect = false;
			}
			
			@Override
			public void execute()
			{
				// check halt
				if (Imp.this.extHalt)
					this.intSetUpSessionUsingMode.setHalt();
				
				// process using mode coroutine
				if (!this.intSetUpSessionUsingMode.process())
					return;
				
				// update session
				PbAsserts.assertNotPresent(Imp.this.extSession, "extSession");
				// getResult rethrows the coroutine's exception; on success References.set places
				// the new session into extSession.
				try
				{
					Imp.this.extSession =
						References.set(Imp.this.extSession, this.intSetUpSessionUsingMode.getResult());
				}
				catch (final PbHaltException e)
				{
					// A halt is the only way the coroutine ends without a result other than
					// insufficient data, and it ends the task.
					Imp.this.fixStateMachine.assignState(new EndState());
					return;
				}
				catch (final IpcClientSessionInsufficientDataException e)
				{
					// set insufficient data flag
					Imp.this.intInsufficientData = true;
					
					// Marks startup as complete so waiters stop waiting even though no session
					// exists; IdleState then stays idle until the access data changes and clears
					// the flag.
					Imp.this.extStartupCompletedSignal.setAsserted();
					
					Imp.this.fixStateMachine.assignState(new IdleState());
					return;
				}
				catch (final PbException e)
				{
					// Only halt and insufficient-data failures are expected from the mode
					// coroutine; any other PbException is treated as unreachable.
					throw new PbUnreachableCodeError();
				}
				
				// update session ipc session
				Imp.this.extIpcClientSession = References.set(Imp.this.extIpcClientSession,
					Imp.this.extSession.get().getIpcSession());
				
				// Session listeners are told about the new session once, then attach to a fresh
				// signal.
				Imp.this.extSessionUpdatedSignal.setAsserted();
				Imp.this.extSessionUpdatedSignal = Signal.newInstance();
				
				// Set on every successful setup, which also covers the first one after startup.
				Imp.this.extStartupCompletedSignal.setAsserted();
				
				// extSession is now present, which SessionPresentState.enter asserts.
				Imp.this.fixStateMachine.assignState(new SessionPresentState());
			}
		}
		
		/**
		 * Watches an established session: leaves on halt, reconnect request or session error, and
		 * checks health with periodic version requests used as heartbeats.
		 */
		private class SessionPresentState extends StateMachine.State
		{
			// final member
			private final Timer fixHeartbeatTimer;
			
			// internal members
			private PbFutureResult<IpcVersion, PbException> intHeartbeatResult;
			
			// implementation of state
			
			private SessionPresentState()
			{
				// A new timer per state instance, released in leave, so heartbeat timing starts
				// fresh with each session.
				this.fixHeartbeatTimer = Imp.this.isTask.newTimer();
			}
			
			@Override
			public void enter()
			{
				Imp.this.isTrs.setProperty("state", getClass().getSimpleName());
				
				PbAsserts.assertPresent(Imp.this.extSession, "extSession");
				// Session errors wake the task so execute can notice them promptly.
				Imp.this.extSession.get().addErrorSignalable(Imp.this.isTask.asSignalable());
				
				// update reconnect after success timer
				final int reconnectTimeoutAfterSuccess = Imp.this.intOptions
					.getReconnectTimeoutAfterSuccess()
					.orDefault(XzwoSystemSessionEstablisherOptions.getReconnectTimeoutAfterSuccessDefault())
					.intValue();
				// Starts the post-success spacing: if this session fails before the timeout
				// passes, IdleState waits for the timer before setting up again, unless a
				// reconnect is requested.
				Imp.this.fixReconnectAfterSuccessTimer.schedule(reconnectTimeoutAfterSuccess,
					TimeUnit.MILLISECONDS);
			}
			
			@Override
			public void execute()
			{
				final String trsMethod = "execute";
				
				// check halt
				if (Imp.this.extHalt)
				{
					Imp.this.fixStateMachine.assignState(new EndState());
					return;
				}
				
				// check reconnect
				if (Imp.this.intReconnect)
				{
					// Unscheduled so IdleState does not wait for the post-success timer after an
					// explicit reconnect.
					Imp.this.fixReconnectAfterSuccessTimer.unschedule();
					
					Imp.this.fixStateMachine.assignState(new IdleState());
					return;
				}
				
				// check session error
				final PbOptional<PbException> error = Imp.this.extSession.get().getError();
				// An error on the session drops back to IdleState, whose post-success timer check
				// decides when the next setup may start.
				if (error.isPresent())
				{
					Imp.this.isTrs.append(getClass(), trsMethod, "Session error.");
					Imp.this.fixStateMachine.assignState(new IdleState());
					return;
				}
				
				// check heartbeat
				if (this.fixHeartbeatTimer.isScheduled())
					return;
				// Only one heartbeat is outstanding at a time; a pending result is kept across
				// runs until it ends.
				if (this.intHeartbeatResult == null)
				{
					Imp.this.isTrs.append(getClass(), trsMethod, "Sending heartbeat...");
					this.intHeartbeatResult = Imp.this.extSession.get().ipc().version();
					this.intHeartbeatResult.addEndSignalable(Imp.this.isTask.asSignalable());
				}
				// Its end signalable wakes the task, so waiting here costs no polling.
				if (!this.intHeartbeatResult.isEnd())
					return;
				try
				{
					// Rethrows the request's failure, which counts as a failed heartbeat.
					this.intHeartbeatResult.get();
				}
				catch (final PbException e)
				{
					Imp.this.isTrs.appendBuffer(getClass(), trsMethod,
						"Sending heartbeat failed.", e, false);
					Imp.this.fixStateMachine.assignState(new IdleState());
					return;
				}
				finally
				{
					// Cleared on both success and failure so the next cycle issues a new request.
					this.intHeartbeatResult = null;
				}
				Imp.this.isTrs.append(getClass(), trsMethod, "Sending heartbeat successful.");
				
				// update heartbeat timer
				final PbOptional<PbIntPositive> heartbeatInterval = Imp.this.intOptions
					.getHeartbeatInterval().orDefault(XzwoSystemSessionEstablisherOptions.getHeartbeatIntervalDefault());
				// If no interval is configured and the default is empty too, the timer stays
				// unscheduled and the next run of this state sends another heartbeat at once.
				if (heartbeatInterval.isPresent())
					this.fixHeartbeatTimer.schedule(heartbeatInterval.get().intValue(),
						TimeUnit.MILLISECONDS);
			}
			
			@Override
			public void leave()
			{
				// Reverses enter: unregisters from the session before extSession is replaced.
				Imp.this.extSession.get().removeErrorSignalable(Imp.this.isTask.asSignalable());
				
				Imp.this.extIpcClientSession = References.unset(Imp.this.extIpcClientSession);
				
				// extSession again holds an unavailability reason rather than becoming empty,
				// keeping the getters' contract.
				Imp.this.extSession = References.unset(Imp.this.extSession,
					PbException.newInstance(
						String.format("The %s IPC session is not available. ", Imp.this.fixProduct.getFriendlyName())));
				// Listeners learn that the session is gone through the same one-shot signal
				// pattern.
				Imp.this.extSessionUpdatedSignal.setAsserted();
				Imp.this.extSessionUpdatedSignal = Signal.newInstance();
				
				// remove temporary signalables and release variables
				if (this.intHeartbeatResult != null)
					this.intHeartbeatResult.removeEndSignalable(Imp.this.isTask.asSignalable());
				// The timer is released with the state; a new SessionPresentState creates its own.
				References.cleanup(this.fixHeartbeatTimer);
			}
		}
		
		/**
		 * Terminal state entered on halt from any other state; its execute halts the task.
		 */
		private class EndState extends StateMachine.State
		{
			// implementation of state
			
			@Override
			public void enter()
			{
				Imp.this.isTrs.setProperty("state", getClass().getSimpleName());
			}
			
			@Override
			public void execute()
			{
				// halt task
				Imp.this.haltTask();
			}
		}
		
		// private coroutine implementation classes
		
		private final class SetUpSessionUsingModeCoroutine extends Coroutine<XzwoSystemSession>
		{
			// fixed member
			private final IpcAccessData fixAccessData;
			
			// internal members
			private SetUpSessionUsingAutoModeCoroutine intSetUpSessionUsingAutoMode;
			private SetUpSessionUsingCustomModeCoroutine intSetUpSessionUsingCustomLocalAddressMode;
			
			// external member
			private boolean extHalt;
			
			// implementation of coroutine
			
			private SetUpSessionUsingModeCoroutine(final IpcAccessData accessData)
			{
				PbArguments.checkNotNull(accessData, "accessData");
				this.fixAccessData = accessData;
			}
			
			public boolean isHalt()
			{
				return this.extHalt;
			}
			
			public void setHalt()
			{
				this.extHalt = true;
			}
			
			/**
			 * Chooses between auto and custom local-address handling and reruns that choice when
			 * options change. The mode is read on every process call; a running child whose mode
			 * no longer matches is halted, and once it ends with a halt it is dropped and the loop
			 * creates a child for the new mode. Example: AUTO running, options switch to CUSTOM:
			 * the auto child is halted, its PbHaltException ignored, and a custom child is
			 * started.
			 */
			@Override
			protected void processImpl()
			{
				final IpcSystemSessionLocalAddressDeterminationMode mode =
					Imp.this.intOptions.getLocalAddressDeterminationMode();
				while (true)
				{
					if (this.intSetUpSessionUsingAutoMode != null)
					{
						// Halting is only requested here; the child may need further process calls
						// to end, so this method returns until it does.
						if (this.extHalt || mode != IpcSystemSessionLocalAddressDeterminationMode.AUTO)
							this.intSetUpSessionUsingAutoMode.setHalt();
						if (!this.intSetUpSessionUsingAutoMode.process())
							return;
						try
						{
							setResult(this.intSetUpSessionUsingAutoMode.getResult());
							return;
						}
						catch (final PbHaltException e)
						{
							// ignore
						}
						catch (final PbException e)
						{
							// Any other failure of the child, such as insufficient data, ends this
							// coroutine with that failure.
							setException(e);
							return;
						}
						finally
						{
							// Runs before the continue or return above, so a finished child is
							// never processed again.
							this.intSetUpSessionUsingAutoMode = null;
						}
						continue;
					}
					
					if (this.intSetUpSessionUsingCustomLocalAddressMode != null)
					{
						if (this.extHalt || mode != IpcSystemSessionLocalAddressDeterminationMode.CUSTOM)
							this.intSetUpSessionUsingCustomLocalAddressMode.setHalt();
						if (!this.intSetUpSessionUsingCustomLocalAddressMode.process())
							return;
						try
						{
							setResult(this.intSetUpSessionUsingCustomLocalAddressMode.getResult());
							return;
						}
						catch (final PbHaltException e)
						{
							// ignore
						}
						catch (final PbException e)
						{
							setException(e);
							return;
						}
						finally
						{
							this.intSetUpSessionUsingCustomLocalAddressMode = null;
						}
						continue;
					}
					
					// Reached only with no child running, so a halt can end this coroutine
					// directly.
					if (this.extHalt)
					{
						setHaltException();
						return;
					}
					
					// create approriate coroutine
					switch (mode)
					{
						case AUTO:
							this.intSetUpSessionUsingAutoMode =
								new SetUpSessionUsingAutoModeCoroutine(this.fixAccessData);
							continue;
						
						case CUSTOM:
							this.intSetUpSessionUsingCustomLocalAddressMode =
								new SetUpSessionUsingCustomModeCoroutine(this.fixAccessData);
							continue;
						
						default:
							// Fails loudly for any mode added to the enum but not handled here.
							throw new UnimplementedEnumError(mode);
					}
				}
			}
		}
		
		/**
		 * Auto mode: sets up sessions with the cached local address and, when none is known or the
		 * current address keeps failing, probes the access data to learn a usable local address.
		 */
		private final class SetUpSessionUsingAutoModeCoroutine
			extends Coroutine<XzwoSystemSession>
		{
			// fixed member
			private final IpcAccessData fixAccessData;
			
			// internal members
			private SetUpSessionRepetitivelyCoroutine intSetUpSessionRepetitively;
			/**
			 * Created on demand and dropped once it yields an address or is halted.
			 */
			private ProbeRepetitivelyCoroutine intProbeRepetitively;
			
			// external member
			private boolean extHalt;
			
			// implementation of coroutine
			
			private SetUpSessionUsingAutoModeCoroutine(final IpcAccessData accessData)
			{
				PbArguments.checkNotNull(accessData, "accessData");
				
				this.fixAccessData = accessData;
			}
			
			public boolean isHalt()
			{
				return this.extHalt;
			}
			
			public void setHalt()
			{
				this.extHalt = true;
			}
			
			@Override
			protected void processImpl()
			{
				// check if any local address is available
				while (true)
				{
					// Set when a probe yields an address, so the loop runs the setup coroutine
					// again at once with that address instead of waiting for the next task run.
					boolean keepProcessing = false;
					
					// create setup-ipc-session-repetitively coroutine
					if (this.intSetUpSessionRepetitively == null
						&& Imp.this.intAutoModeLocalAddress.isPresent())
						this.intSetUpSessionRepetitively =
							new SetUpSessionRepetitivelyCoroutine(this.fixAccessData,
								Imp.this.intAutoModeLocalAddress.get());
					
					// process setup-ipc-session-repetitively coroutine
					if (this.intSetUpSessionRepetitively != null)
					{
						if (this.extHalt)
							this.intSetUpSessionRepetitively.setHalt();
						// On a result or failure the setup child is finished; otherwise it is
						// still running and processing continues with the probe below.
						if (this.intSetUpSessionRepetitively.process())
						{
							try
							{
								setResult(this.intSetUpSessionRepetitively.getResult());
								return;
							}
							catch (final IpcClientSessionInsufficientDataException e)
							{
								// Insufficient data is passed up unchanged; the mode coroutine and
								// then SessionSetupState handle it.
								setException(e);
								return;
							}
							catch (final PbHaltException e)
							{
								// ignore
							}
							catch (final PbException e)
							{
								// The repetitive coroutine reports only results, halt and
								// insufficient data, so other failures are treated as unreachable.
								throw new PbUnreachableCodeError();
							}
							finally
							{
								this.intSetUpSessionRepetitively = null;
							}
						}
					}
					
					// determine if probe-repetitively coroutine is enabled
					final boolean probeRepetitivelyEnabled = !this.extHalt
						&& (this.intSetUpSessionRepetitively == null
							|| this.intSetUpSessionRepetitively.localAddressChangeApplied()
								&& this.intSetUpSessionRepetitively.getFailedSetUpSessionionAttempts() >= 1);
					
					// create probe-repetitively coroutine
					if (this.intProbeRepetitively == null && probeRepetitivelyEnabled)
						this.intProbeRepetitively =
							new ProbeRepetitivelyCoroutine(this.fixAccessData);
					
					// process probe-repetitively coroutine
					if (this.intProbeRepetitively != null)
					{
						// Probing is enabled when not halted and either no setup child exists or
						// it already uses the latest address and has failed at least once.
						// Example: setup with address A fails once, so probing starts; it finds B,
						// setLocalAddress(B) makes localAddressChangeApplied false and probing
						// stops; when the child adopts B its failure count resets to 0, so probing
						// resumes only after another failure.
						if (!probeRepetitivelyEnabled)
							this.intProbeRepetitively.setHalt();
						if (this.intProbeRepetitively.process())
						{
							try
							{
								// update local address...
								Imp.this.intAutoModeLocalAddress =
									PbOptional.of(this.intProbeRepetitively.getResult());
								
								// The probe result is stored in intAutoModeLocalAddress so later
								// auto setups reuse it.
								if (this.intSetUpSessionRepetitively == null)
									this.intSetUpSessionRepetitively =
										new SetUpSessionRepetitivelyCoroutine(this.fixAccessData,
											Imp.this.intAutoModeLocalAddress.get());
								else
									this.intSetUpSessionRepetitively
										.setLocalAddress(Imp.this.intAutoModeLocalAddress.get());
								
								// ...and force process immediately
								keepProcessing = true;
							}
							catch (final PbHaltException e)
							{
								// ignore
							}
							finally
							{
								// A probe yields one address; a new probe is created later if
								// probing is still enabled.
								this.intProbeRepetitively = null;
							}
						}
					}
					
					// check halt
					if (this.extHalt)
					{
						// set halt exception
						setHaltException();
						// Reached once the children have been processed in this run, so halt
						// requests have been passed to them before this coroutine ends.
						return;
					}
					
					// Without a new address there is nothing more to do until the task is woken
					// again.
					if (!keepProcessing)
						break;
				}
			}
			
			/**
			 * Returns false while a child still needs runs to finish its halt; callers retry
			 * release until it returns true, and the setup child is drained before the probe.
			 */
			@Override
			protected boolean releaseImpl()
			{
				if (this.intSetUpSessionRepetitively != null)
				{
					this.intSetUpSessionRepetitively.setHalt();
					if (!this.intSetUpSessionRepetitively.process())
						return false;
					this.intSetUpSessionRepetitively = null;
				}
				
				if (this.intProbeRepetitively != null)
				{
					this.intProbeRepetitively.setHalt();
					if (!this.intProbeRepetitively.process())
						return false;
					this.intProbeRepetitively = null;
				}
				
				return true;
			}
		}
		
		/**
		 * Custom mode: uses the address reported by the custom network stack and restarts setup
		 * attempts with it whenever that address changes.
		 */
		private final class SetUpSessionUsingCustomModeCoroutine
			extends Coroutine<XzwoSystemSession>
		{
			// fixed member
			private final IpcAccessData fixAccessData;
			
			// internal members
			private PbOptional<InAddress> intLocalAddress;
			private SetUpSessionRepetitivelyCoroutine intSetUpSessionRepetitively;
			
			// external member
			private boolean extHalt;
			
			// implementation of coroutine
			
			private SetUpSessionUsingCustomModeCoroutine(final IpcAccessData accessData)
			{
				PbArguments.checkNotNull(accessData, "accessData");
				
				this.intLocalAddress = PbOptional.empty();
				
				this.fixAccessData = accessData;
			}
			
			public boolean isHalt()
			{
				return this.extHalt;
			}
			
			public void setHalt()
			{
				this.extHalt = true;
			}
			
			@Override
			protected void processImpl()
			{
				// Registered on every process call so the stack's updates wake the task; removed
				// again in releaseImpl.
				Imp.this.fixCustomLocalAddressModeInStack
					.updateAddSignalable(Imp.this.isTaskSignalable);
				
				// update local address
				final PbOptional<InAddress> newCustomLocalAddressAddress =
					Imp.this.fixCustomLocalAddressModeInStack.address();
				// An empty address from the stack is stored too, but it does not reach a running
				// setup child, which keeps its last address.
				if (!newCustomLocalAddressAddress.equals(this.intLocalAddress))
					this.intLocalAddress = newCustomLocalAddressAddress;
				
				// create setup-ipc-session-repetitively coroutine
				if (this.intSetUpSessionRepetitively == null)
				{
					// No child exists yet, so a halt can end this coroutine immediately.
					if (this.extHalt)
					{
						// set halt exception
						setHaltException();
						return;
					}
					
					// With no address yet, no child is created and this coroutine waits for a
					// stack update.
					if (this.intLocalAddress.isPresent())
						this.intSetUpSessionRepetitively =
							new SetUpSessionRepetitivelyCoroutine(this.fixAccessData,
								this.intLocalAddress.get());
				}
				
				// process setup-ipc-session-repetitively coroutine
				if (this.intSetUpSessionRepetitively != null)
				{
					if (this.extHalt)
						this.intSetUpSessionRepetitively.setHalt();
					// The address is handed over on every call; the child adopts it only between
					// attempts.
					if (this.intLocalAddress.isPresent())
						this.intSetUpSessionRepetitively
							.setLocalAddress(this.intLocalAddress.get());
					// Result and failure are both final here; nothing is retried at this level
					// because the child already retries with backoff.
					if (this.intSetUpSessionRepetitively.process())
					{
						try
						{
							setResult(this.intSetUpSessionRepetitively.getResult());
						}
						catch (final IpcClientSessionInsufficientDataException
							| PbHaltException e)
						{
							setException(e);
						}
						catch (final PbException e)
						{
							throw new PbUnreachableCodeError();
						}
						// Any outcome of the child ends this coroutine, including a halt passed up
						// as PbHaltException.
						return;
					}
				}
			}
			
			@Override
			protected boolean releaseImpl()
			{
				// Only the stack registration needs undoing; this release never has to wait.
				Imp.this.fixCustomLocalAddressModeInStack
					.updateDelSignalable(Imp.this.isTaskSignalable);
				
				return true;
			}
		}
		
		/**
		 * Repeatedly probes the access data until a probe yields a client session whose network
		 * stack reports a local address, waiting the probe timeout between probes. It can end only
		 * with an address or a halt.
		 */
		private final class ProbeRepetitivelyCoroutine
			extends PbNoExceptCoroutine<InAddress>
		{
			// fixed member
			private final IpcAccessData fixAccessData;
			
			// fixed timer
			private final Timer fixReprobeTimer;
			
			// internal member
			private JnaIpcAccessProbe intProbe;
			
			// external member
			private boolean extHalt;
			
			// implementation of coroutine
			
			private ProbeRepetitivelyCoroutine(final IpcAccessData accessData)
			{
				PbArguments.checkNotNull(accessData, "accessData");
				
				// Released in releaseImpl, not after each probe, because it spaces every following
				// probe.
				this.fixReprobeTimer = Imp.this.isTask.newTimer();
				
				this.fixAccessData = accessData;
			}
			
			public boolean isHalt()
			{
				return this.extHalt;
			}
			
			public void setHalt()
			{
				this.extHalt = true;
			}
			
			@Override
			protected void processImpl()
			{
				// Each pass either waits for the timer, waits for the running probe, or consumes a
				// finished probe and schedules the next one.
				while (true)
				{
					if (this.intProbe == null)
					{
						// While waiting for the reprobe timer, a halt ends the coroutine;
						// otherwise the timer's expiry wakes the task.
						if (this.fixReprobeTimer.isScheduled())
						{
							// check halt
							if (this.extHalt)
								// set halt exception
								setHaltException();
							return;
						}
						
						// create probe
						final TraceAnchor trs =
							Imp.this.isTrs.newAnchor(TraceAnchor.Type.PARENT);
						try
						{
							// The trace anchor is only needed for creation, so it is released
							// right after.
							this.intProbe =
								JnaIpcAccessProbe.create(this.fixAccessData, trs.backingAnchor());
						}
						finally
						{
							References.cleanup(trs);
						}
						// The probe's end wakes the task through the signalable created in the Imp
						// constructor.
						this.intProbe.endAddSignalable(Imp.this.isTaskSignalable);
					}
					
					// check probe
					if (!this.intProbe.end())
					{
						// check halt
						if (this.extHalt)
							// set halt exception
							setHaltException();
						return;
					}
					
					// get local address
					try
					{
						// Each acquired reference (session, options, stack) is released in its own
						// finally block, even when an address is found and returned.
						final PbOptional<JnaIpcClientSession> clientSession =
							this.intProbe.clientSession();
						try
						{
							if (clientSession.isPresent())
							{
								final JnaIpcClientOptions clientOptions =
									clientSession.get().options(XzwoJnaReturnType.USE);
								try
								{
									final JnaInStack inStack = clientOptions.inStack();
									try
									{
										final PbOptional<InAddress> localAddress = inStack.address();
										if (localAddress.isPresent())
										{
											// The first address found ends probing; a session
											// without a stack address falls through to a reprobe.
											setResult(localAddress.get());
											return;
										}
									}
									finally
									{
										References.cleanup(inStack);
									}
								}
								finally
								{
									References.cleanup(clientOptions);
								}
							}
						}
						finally
						{
							References.cleanup(clientSession);
						}
					}
					finally
					{
						// Runs on every outcome of a finished probe, releasing it and setting the
						// field back to null so the next pass creates a new probe.
						this.intProbe = References.unsetNullable(this.intProbe);
					}
					
					// schedule reprobe timer
					final int probeTimeout = Imp.this.intOptions.getProbeTimeout()
						.orDefault(XzwoSystemSessionEstablisherOptions.getProbeTimeoutDefault())
						.intValue();
					// The next loop pass sees the scheduled timer and returns, so probes are
					// spaced by the probe timeout.
					this.fixReprobeTimer.schedule(probeTimeout, TimeUnit.MILLISECONDS);
				}
			}
			
			@Override
			protected boolean releaseImpl()
			{
				// Releases a still-running probe after removing the task's signalable from it, so
				// the probe no longer wakes this task.
				References.cleanup(this.fixReprobeTimer);
				
				if (this.intProbe != null)
				{
					this.intProbe.endDelSignalable(Imp.this.isTaskSignalable);
					References.cleanup(this.intProbe);
				}
				
				return true;
			}
		}
		
		/**
		 * Retries single session setups with one local address, waiting the failure timeout
		 * between attempts and counting failures. A new address from setLocalAddress is adopted
		 * only between attempts, which also resets the count and the wait.
		 */
		private final class SetUpSessionRepetitivelyCoroutine
			extends Coroutine<XzwoSystemSession>
		{
			// fixed members
			private final IpcAccessData fixAccessData;
			
			// fixed timer
			private final Timer fixReconnectTimer;
			
			// internal members
			private InAddress intLocalAddress;
			private SetUpSessionCoroutine intSetUpSession;
			
			// external members
			private InAddress extLocalAddress;
			/**
			 * Saturating counter of failed attempts since the last address change; the auto
			 * coroutine reads it to decide when to probe.
			 */
			private int extFailedSetUpSessionionAttempts;
			private boolean extHalt;
			
			// implementation of coroutine
			
			private SetUpSessionRepetitivelyCoroutine(final IpcAccessData accessData,
				final InAddress localAddress)
			{
				PbArguments.checkNotNull(accessData, "accessData");
				PbArguments.checkNotNull(localAddress, "localAddress");
				
				this.fixReconnectTimer = Imp.this.isTask.newTimer();
				
				this.fixAccessData = accessData;
				
				this.intLocalAddress = localAddress;
				this.extLocalAddress = localAddress;
			}
			
			public boolean isHalt()
			{
				return this.extHalt;
			}
			
			public void setHalt()
			{
				this.extHalt = true;
			}
			
			/**
			 * Only records the request; processImpl applies it once no attempt is in flight.
			 */
			public void setLocalAddress(final InAddress localAddress)
			{
				PbArguments.checkNotNull(localAddress, "localAddress");
				
				this.extLocalAddress = localAddress;
			}
			
			public int getFailedSetUpSessionionAttempts()
			{
				return this.extFailedSetUpSessionionAttempts;
			}
			
			/**
			 * False from setLocalAddress until the next attempt starts with the new address.
			 */
			public boolean localAddressChangeApplied()
			{
				return this.extLocalAddress.equals(this.intLocalAddress);
			}
			
			@Override
			protected void processImpl()
			{
				// Loops so a failed attempt schedules the wait and immediately returns through the
				// timer check below.
				while (true)
				{
					// create setup-ipc-session coroutine
					if (this.intSetUpSession == null)
					{
						// process local address change
						if (!this.extLocalAddress.equals(this.intLocalAddress))
						{
							// update local address
							this.intLocalAddress = this.extLocalAddress;
							
							// reset failed setup-session attempts
							this.extFailedSetUpSessionionAttempts = 0;
							
							// reset reconnect timer
							this.fixReconnectTimer.unschedule();
						}
						
						// Waiting for the failure timeout; a halt during the wait ends the
						// coroutine without a new attempt.
						if (this.fixReconnectTimer.isScheduled())
						{
							// check halt
							if (this.extHalt)
								// set halt exception
								setHaltException();
							return;
						}
						
						// A new attempt always uses the address current at this moment.
						this.intSetUpSession =
							new SetUpSessionCoroutine(this.fixAccessData, this.intLocalAddress);
					}
					
					// process setup-ipc-session coroutine
					if (this.extHalt)
						this.intSetUpSession.setHalt();
					// Returns while the attempt is still running; the attempt's signals wake the
					// task.
					if (!this.intSetUpSession.process())
						return;
					try
					{
						setResult(this.intSetUpSession.getResult());
					}
					catch (final IpcClientSessionInsufficientDataException
						| PbHaltException e)
					{
						// Halt and insufficient data are final and are not retried.
						setException(e);
					}
					catch (final PbException e)
					{
						// update failed setup-session attempts counter
						this.extFailedSetUpSessionionAttempts =
							PbIntegers.addSaturating(this.extFailedSetUpSessionionAttempts, 1);
						
						// schedule reconnect timer
						final int reconnectTimeoutAfterFailure = Imp.this.intOptions
							.getReconnectTimeoutAfterFailure()
							.orDefault(XzwoSystemSessionEstablisherOptions
								.getReconnectTimeoutAfterFailureDefault()).intValue();
						// Every other failure counts once (addSaturating keeps the counter at the
						// int maximum instead of wrapping) and delays the next attempt by the
						// failure timeout.
						this.fixReconnectTimer.schedule(reconnectTimeoutAfterFailure,
							TimeUnit.MILLISECONDS);
						// The finally block clears intSetUpSession before the loop continues, so
						// the next pass starts from the timer check.
						continue;
					}
					finally
					{
						// Runs for success, final failure and retry alike, so a finished attempt
						// is never reused.
						this.intSetUpSession = null;
					}
					// Reached after setResult or setException, both of which end this coroutine.
					return;
				}
			}
			
			@Override
			protected boolean releaseImpl()
			{
				References.cleanup(this.fixReconnectTimer);
				
				return true;
			}
		}
		
		/**
		 * One session attempt: opens an IPC client session to the access data from the given local
		 * address, then sends version, function table and module config requests over it and
		 * builds the session once all three succeed and the product name matches.
		 */
		private final class SetUpSessionCoroutine extends Coroutine<XzwoSystemSession>
		{
			// fixed members
			private final IpcAccessData fixAccessData;
			private final InAddress fixLocalAddress;
			
			// internal members
			private IpcClientSessionSetup intSessionSetup;
			/**
			 * Set once the setup has produced a session; null means setup is still pending.
			 */
			private IpcClientSession intIpcClientSession;
			/**
			 * The three request results are created together and all must end before the attempt
			 * can finish.
			 */
			private PbFutureResult<IpcVersion, PbException> intIpcVersionResult;
			private PbFutureResult<IpcFunctionTable, PbException> intIpcFunctionTableResult;
			private PbFutureResult<CsModuleConfig, PbException> intCsModuleConfigResult;
			
			// external members
			private boolean extHalt;
			
			// implementation of coroutine
			
			private SetUpSessionCoroutine(final IpcAccessData accessData,
				final InAddress localAddress)
			{
				PbArguments.checkNotNull(accessData, "accessData");
				PbArguments.checkNotNull(localAddress, "localAddress");
				
				this.fixAccessData = accessData;
				this.fixLocalAddress = localAddress;
			}
			
			public boolean isHalt()
			{
				return this.extHalt;
			}
			
			public void setHalt()
			{
				this.extHalt = true;
			}
			
			@Override
			protected void processImpl()
			{
				// Each phase returns while it waits; the end signalables added below wake the task
				// to resume here.
				final String trsMethod = "processImpl";
				
				// create setup-ipc-session
				if (this.intSessionSetup == null)
				{
					// establish ipc client session
					Imp.this.isTrs.append(getClass(), trsMethod,
						"Establishing IPC client session...");
					// The local address pins which local interface or address the connection uses,
					// as chosen by auto or custom mode.
					final IpcClientSessionSetupOptions sessionSetupOptions =
						IpcClientSessionSetupOptions.Builder
							.fromAccessData(this.fixAccessData).setLocalAddress(this.fixLocalAddress)
							.build();
					final IpcClientSessionOptions sessionOptions = createSessionOptions();
					// Created once per attempt and owned by this coroutine until releaseImpl.
					this.intSessionSetup = IpcClientSessionSetup.newInstance(sessionSetupOptions,
						sessionOptions, Imp.this.isTrs.parentAnchorFactory());
					// Setup completion wakes the task so this method can read the result.
					this.intSessionSetup.addEndSignalable(Imp.this.isTask.asSignalable());
				}
				// Skipped after a session exists, so the requests below are sent only once.
				if (this.intIpcClientSession == null)
				{
					// check ipc client session
					if (!this.intSessionSetup.isEnd())
					{
						// check halt
						if (this.extHalt)
						{
							Imp.this.isTrs.append(getClass(), trsMethod,
								"Establishing IPC client session halted.");
							// set halt exception
							setHaltException();
						}
						return;
					}
					try
					{
						// Setup failure ends the attempt; the retry loop decides whether to try
						// again.
						this.intIpcClientSession = this.intSessionSetup.getResult();
					}
					catch (final PbException e)
					{
						Imp.this.isTrs.appendExceptionNotable(getClass(), trsMethod,
							"Establishing IPC client session failed.", e);
						// send exception
						setException(e);
						return;
					}
					Imp.this.isTrs.append(getClass(), trsMethod,
						"Establishing IPC client session successful.");
					
					// check ipc client session version and create ipc-function-table-request and cs-request
					Imp.this.isTrs.append(getClass(), trsMethod, "Upgrading connection...");
					// The three requests are all issued before any result is read, so they run at
					// the same time on the session.
					this.intIpcVersionResult =
						IpcVersionRequest.newInstance(this.intIpcClientSession).getResult();
					this.intIpcVersionResult.addEndSignalable(Imp.this.isTask.asSignalable());
					this.intIpcFunctionTableResult = IpcFunctionTableRequest
						.newInstance(this.intIpcClientSession).getResult();
					this.intIpcFunctionTableResult
						.addEndSignalable(Imp.this.isTask.asSignalable());
					this.intCsModuleConfigResult = CsModuleConfigRequest
							.newInstance(this.intIpcClientSession, false, false)
							.getResult();
						this.intCsModuleConfigResult.addEndSignalable(Imp.this.isTask.asSignalable());
				}
				// Only when all three have ended are results read; otherwise the halt check below
				// decides whether to give up.
				if (this.intIpcVersionResult.isEnd()
					&& this.intIpcFunctionTableResult.isEnd()
					&& this.intCsModuleConfigResult.isEnd())
				{
					// check request results
					final IpcVersion version;
					final IpcFunctionTable functionTable;
					final CsModuleConfig csModuleConfig;
					try
					{
						version = this.intIpcVersionResult.get();
						functionTable = this.intIpcFunctionTableResult.get();
						// Any failed request or a product name different from fixProduct's fails
						// the whole upgrade through the same catch block.
						csModuleConfig = this.intCsModuleConfigResult.get();
						
						// check product name
						if (!version.getProductName().equals(Imp.this.fixProduct.getName()))
							throw new IpcSystemProductNameMismatchException(
								version.getProductName(), Imp.this.fixProduct.getName());
					}
					catch (final PbException e)
					{
						Imp.this.isTrs.appendExceptionNotable(getClass(), trsMethod,
							"Upgrading connection failed.", e);
						// send exception
						setException(e);
						return;
					}
					Imp.this.isTrs.append(getClass(), trsMethod, "Upgrading connection successful.");
					// The session is built from the open client session, the three request results
					// and the system identifier from the module config.
					setResult(XzwoSystemSession.newInstance(Imp.this.fixProduct,
						this.intIpcClientSession, version, functionTable, csModuleConfig.getSystemIdentifier(),
						Imp.this.isTrs.parentAnchorFactory()));
					return;
				}
				
				// check halt
				if (this.extHalt)
				{
					// A halt takes effect only while requests are still running; if they all
					// finished, the result above is delivered instead.
					Imp.this.isTrs.append(getClass(), trsMethod, "Upgrading connection halted.");
					// set halt exception
					setHaltException();
				}
			}
			
			/**
			 * Removes every end signalable that was added, then releases the setup and client
			 * session; it never has to wait.
			 */
			@Override
			protected boolean releaseImpl()
			{
				// remove signalables
				if (this.intIpcVersionResult != null)
					this.intIpcVersionResult.removeEndSignalable(Imp.this.isTask.asSignalable());
				if (this.intIpcFunctionTableResult != null)
					this.intIpcFunctionTableResult.removeEndSignalable(Imp.this.isTask.asSignalable());
				if (this.intCsModuleConfigResult != null)
					this.intCsModuleConfigResult.removeEndSignalable(Imp.this.isTask.asSignalable());
				if (this.intSessionSetup != null)
				{
					this.intSessionSetup.removeEndSignalable(Imp.this.isTask.asSignalable());
					
					// Released only after its signalable is removed, so no end event reaches this
					// task afterwards.
					References.cleanupNullable(this.intSessionSetup);
				}
				
				// release references
				References.cleanupNullable(this.intIpcClientSession);
				
				return true;
			}
		}
	}
	
	// implementation of class
	
	protected XzwoSystemSessionEstablisher(final ReferenceCountedObjectSort sort, final Imp imp)
	{
		// The given Imp becomes the one all public methods delegate to through imp().
		super(sort, imp);
	}
	
	/**
	 * Like every public method here, it locks the façade's monitor and checks release before
	 * delegating to the same-named Imp method.
	 */
	public XzwoProduct getProduct()
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			return imp().getProduct();
		}
	}
	
	public boolean isStartupCompleted()
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			return imp().isStartupCompleted();
		}
	}
	
	public void addStartupCompletedSignalable(final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			imp().addStartupCompletedSignalable(signalable);
		}
	}
	
	public void removeStartupCompletedSignalable(final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			imp().removeStartupCompletedSignalable(signalable);
		}
	}
	
	// XXX deprecated
	@Deprecated
	public PbOptional<IpcClientSession> getIpcSession()
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			return imp().getIpcSession();
		}
	}
	
	public boolean hasSession()
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			return imp().hasSession();
		}
	}
	
	public PbOptional<XzwoSystemSession> getSession()
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			return imp().getSession();
		}
	}
	
	public PbExpected<XzwoSystemSession> getSession2()
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			return imp().getSession2();
		}
	}
	
	/**
	 * Returns the session or the reason it is unavailable as a new reference the caller releases.
	 */
	public PbRcExpected<XzwoSystemSession> getSession3()
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			return imp().getSession3();
		}
	}
	
	public void addSessionUpdatedSignalable(final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			imp().addSessionUpdatedSignalable(signalable);
		}
	}
	
	public void removeSessionUpdatedSignalable(final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			imp().removeSessionUpdatedSignalable(signalable);
		}
	}
	
	public PbOptional<IpcAccessData> getIpcAccessData()
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			return imp().getIpcAccessData();
		}
	}
	
	public void addIpcAccessDataUpdatedSignalable(final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			imp().addIpcAccessDataUpdatedSignalable(signalable);
		}
	}
	
	public void removeIpcAccessDataUpdatedSignalable(final Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			imp().removeIpcAccessDataUpdatedSignalable(signalable);
		}
	}
	
	public void reconnect()
	{
		synchronized (this.isMonitor)
		{
			checkReleased();
			// Repeated calls before the task runs lead to a single reconnect.
			imp().reconnect();
		}
	}
	
	// private implementation methods
	
	private Imp imp()
	{
		// Safe cast because the constructor accepts only an Imp.
		return (Imp)this.imp;
	}
}
