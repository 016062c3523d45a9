/*
 * Keeps one LDAP connection available, re-establishing it as needed, as a task driven by a state
 * machine. The public class guards each call with its monitor and forwards it to the inner Imp,
 * which holds all state. On each task run, Imp pulls fresh options from its OptionsSupplier, turns
 * reconnect requests into an internal flag and then advances the state machine. The states wait
 * for supplier startup, sit idle, set up a session under a timeout, keep a present session alive
 * with optional heartbeats, delay after failure, or end the task. Observers learn of connection,
 * options and error changes through signals that are asserted once and then replaced with a new
 * instance.
 */
package de.galberex.ldap;

import de.galberex.crypt.auth.X500Name;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;

import java.util.concurrent.TimeUnit;

public final class LdapConnectionEstablisher extends AsyncHaltTaskTemplate {

	/**
	 * Reference-counting sort that identifies this wrapper class within LdapModule.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(LdapModule.INSTANCE, LdapConnectionEstablisher.class);

	/**
	 * References.cleanup in the finally block drops the creation reference to imp held by this
	 * local, whether the wrapper constructor returns or throws.
	 */
	public static LdapConnectionEstablisher newInstance(OptionsSupplier optionsSupplier, TraceAnchorFactory anchorFactory) {
		Imp imp = new Imp(optionsSupplier, anchorFactory);
		try {
			return new LdapConnectionEstablisher(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	/**
	 * Private, so newInstance is the only way to build an establisher.
	 */
	private LdapConnectionEstablisher(Imp imp) {
		super(SORT, imp);
	}

	/*
	 * External methods.
	 */

	/*
	 * Access startup completed state.
	 */

	public boolean isStartupCompleted() {
		// Each public method below follows this pattern: lock isMonitor, fail through
		// checkReleased once released, then forward to the Imp method of the same name, which
		// locks and checks again.
		synchronized (isMonitor) {
			checkReleased();
			return imp().isStartupCompleted();
		}
	}

	public void addStartupCompletedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addStartupCompletedSignalable(signalable);
		}
	}

	public void removeStartupCompletedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeStartupCompletedSignalable(signalable);
		}
	}

	/*
	 * Access connection.
	 */

	public boolean hasConnection() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().hasConnection();
		}
	}

	public PbOptional<LdapConnection> getConnection() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getConnection();
		}
	}

	/**
	 * Unlike getConnection, this returns a PbExpected that carries a "not available" exception
	 * instead of being empty when there is no session.
	 */
	public PbExpected<LdapConnection> getConnection2() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getConnection2();
		}
	}

	public void addConnectionUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addConnectionUpdatedSignalable(signalable);
		}
	}

	public void removeConnectionUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeConnectionUpdatedSignalable(signalable);
		}
	}

	/*
	 * Access establishment options.
	 */

	public LdapConnectionEstablishmentOptions getEstablishmentOptions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getEstablishmentOptions();
		}
	}

	public void addEstablishmentOptionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEstablishmentOptionsUpdatedSignalable(signalable);
		}
	}

	public void removeEstablishmentOptionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEstablishmentOptionsUpdatedSignalable(signalable);
		}
	}

	/*
	 * Access error.
	 */

	public PbOptional<LdapException> getError() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getError();
		}
	}

	public void addErrorAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addErrorAlertable(alertable);
		}
	}

	public void removeErrorAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeErrorAlertable(alertable);
		}
	}

	public void addErrorOccuredSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addErrorOccuredSignalable(signalable);
		}
	}

	public void removeErrorOccuredSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeErrorOccuredSignalable(signalable);
		}
	}

	/*
	 * Request reconnect.
	 */

	public void reconnect() {
		// Repeated calls before the task runs collapse into a single reconnect, because Imp
		// ignores the call while its flag is already set.
		synchronized (isMonitor) {
			checkReleased();
			imp().reconnect();
		}
	}

	/**
	 * The field imp from the superclass always holds the Imp passed in by newInstance, so this
	 * cast holds.
	 */
	private Imp imp() {
		return (Imp) imp;
	}

	/*
	 * The implementation.
	 */

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		/**
		 * Reference-counting sort for the inner implementation class, separate from the wrapper's
		 * sort.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(LdapModule.INSTANCE, LdapConnectionEstablisher.Imp.class);

		/*
		 * Heartbeat search options are constants.
		 */
		private static final PbOptional<PbIntUnsigned> HEARTBEAT_MAX_RESULTS = PbOptional.of(PbIntUnsigned.valueOf(1));

		/*
		 * Fix members.
		 */
		private final OptionsSupplier fixOptionsSupplier;
		/**
		 * Drives the states below; startImpl starts it and runImpl advances it once per task run.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		/**
		 * Scheduled when a session becomes present; IdleState will not start a new setup while it
		 * runs, unless a reconnect is requested, so it sets a minimum time between a successful
		 * connection and the next attempt. Unscheduling it, as on an establishment options change,
		 * lets IdleState proceed at once.
		 */
		private final Timer fixReconnectAfterSuccessTimer = isTask.newTimer();

		/*
		 * Internal options must contain all options which are expected to be constant during the execution state.
		 */
		private LdapConnectionEstablisherOptions intOptions;
		/**
		 * Set by runImpl from extReconnect or an options change, and cleared only in
		 * SessionSetupState.enter, so a request stays pending across states until the next setup
		 * starts.
		 */
		private boolean intReconnect;

		/*
		 * External startup completed.
		 */
		private final Signal extStartupCompletedSignal = Signal.newInstance();

		/*
		 * External options.
		 */
		private LdapConnectionEstablishmentOptions extEstablishmentOptions;
		/**
		 * Asserted and then swapped for a fresh instance on each change, so a registration made
		 * after an update lands on the new signal.
		 */
		private Signal extEstablishmentOptionsUpdatedSignal = Signal.newInstance();

		/*
		 * External connection.
		 */
		private PbExpected<LdapConnection> extConnection;
		/**
		 * Asserted and replaced when a session is stored and again when it is dropped.
		 */
		private Signal extConnectionUpdatedSignal = Signal.newInstance();

		/*
		 * External error.
		 */
		private PbOptional<LdapException> extError = PbOptional.empty();
		/**
		 * Set while extError holds an error; unset when the next setup clears the error.
		 */
		private final Alert extErrorAlert = Alert.newInstance();
		/**
		 * Asserted and replaced each time a SessionFailureState is built.
		 */
		private Signal extErrorOccuredSignal = Signal.newInstance();

		/*
		 * External reconnect.
		 */
		private boolean extReconnect;

		/**
		 * Takes a snapshot of the current options, starts with no connection and configures
		 * tracing from the options.
		 */
		private Imp(OptionsSupplier optionsSupplier, TraceAnchorFactory anchorFactory) {
			super(SORT, LdapConnectionEstablisher.class, anchorFactory);

			PbArguments.checkNotNull(optionsSupplier, "optionsSupplier");
			// The retained supplier is released in onReleaseImpl.
			fixOptionsSupplier = References.retain(optionsSupplier);
			intOptions = fixOptionsSupplier.getOptions();
			extEstablishmentOptions = intOptions.getEstablishmentOptions();
			// The initial connection value is an exception, so getConnection2 reports why no
			// connection exists before the first setup.
			extConnection = PbExpected.ofException(PbException.newInstance("The LDAP connection is not available."));
			isTrs.setConfiguration(intOptions.store(PbStoreOptions.TRACING_INSTANCE));
		}

		/*
		 * External methods must be in the same order as for the interface.
		 */

		/*
		 * Access startup completed state.
		 */

		public boolean isStartupCompleted() {
			synchronized (isMonitor) {
				checkReleased();
				// Asserted once the first setup attempt ends, whether by success, error or
				// timeout.
				return extStartupCompletedSignal.isAsserted();
			}
		}

		public void addStartupCompletedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStartupCompletedSignal.addSignalable(signalable);
			}
		}

		public void removeStartupCompletedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extStartupCompletedSignal.removeSignalable(signalable);
			}
		}

		/*
		 * Access connection.
		 */

		public boolean hasConnection() {
			synchronized (isMonitor) {
				checkReleased();
				return extConnection.isPresent();
			}
		}

		public PbOptional<LdapConnection> getConnection() {
			synchronized (isMonitor) {
				checkReleased();
				// The returned optional is retained, so the caller owns a reference and must
				// release it.
				return References.retain(PbExpected.toOptional(extConnection));
			}
		}

		public PbExpected<LdapConnection> getConnection2() {
			synchronized (isMonitor) {
				checkReleased();
				// Retained like getConnection, including when it holds the exception.
				return References.retain(extConnection);
			}
		}

		public void addConnectionUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extConnectionUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeConnectionUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extConnectionUpdatedSignal.removeSignalable(signalable);
			}
		}

		/*
		 * Access establishment options.
		 */

		public LdapConnectionEstablishmentOptions getEstablishmentOptions() {
			synchronized (isMonitor) {
				checkReleased();
				return extEstablishmentOptions;
			}
		}

		public void addEstablishmentOptionsUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEstablishmentOptionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeEstablishmentOptionsUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEstablishmentOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		/*
		 * Access error.
		 */

		public PbOptional<LdapException> getError() {
			synchronized (isMonitor) {
				checkReleased();
				return extError;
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

		public void addErrorOccuredSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extErrorOccuredSignal.addSignalable(signalable);
			}
		}

		public void removeErrorOccuredSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extErrorOccuredSignal.removeSignalable(signalable);
			}
		}

		/*
		 * Request reconnect.
		 */

		public void reconnect() {
			synchronized (isMonitor) {
				checkReleased();
				// A request is already pending; runImpl clears the flag once it has turned it into
				// intReconnect.
				if (extReconnect) {
					return;
				}
				extReconnect = true;
				// Wakes the task so runImpl sees the flag.
				isTask.schedule();
			}
		}

		/*
		 * Task implementation.
		 */

		@Override
		protected void startImpl() {
			// Every run starts in WaitStartupCompletedState; the first proceed happens in runImpl.
			fixStateMachine.start(new WaitStartupCompletedState());
		}

		@Override
		protected void runImpl() {
			// Name used as the method label in trace entries below.
			final String trsMethod = "runImpl";
			/*
			 * Check options updated.
			 */
			fixOptionsSupplier.addOptionsUpdatedSignalable(isTask.asSignalable());
			// The task re-registers on the supplier's options updates just above on each run, then
			// compares the new options with the snapshot intOptions.
			LdapConnectionEstablisherOptions newOptions = fixOptionsSupplier.getOptions();
			if (!newOptions.equals(intOptions)) {
				// Only a change in establishment options affects the connection; other changes,
				// such as the heartbeat interval, only refresh intOptions and tracing, and
				// SessionPresentState reads the new values on its next execute.
				if (!intOptions.getEstablishmentOptions().equals(newOptions.getEstablishmentOptions())) {
					// Clears the minimum interval, so the next pass through IdleState connects at
					// once with the new settings, even when no reconnect is requested.
					fixReconnectAfterSuccessTimer.unschedule();
					if (newOptions.isReconnectOnEstablishmentOptionsChange()) {
						isTrs.append(getClass(), trsMethod, "Reconnect due to establishment options change requested.");
						intReconnect = true;
					}
					extEstablishmentOptions = newOptions.getEstablishmentOptions();
					// Observers are notified first; the replacement signal then takes later
					// registrations.
					extEstablishmentOptionsUpdatedSignal.setAsserted();
					extEstablishmentOptionsUpdatedSignal = Signal.newInstance();
				}
				intOptions = newOptions;
				isTrs.setConfiguration(intOptions.store(PbStoreOptions.TRACING_INSTANCE));
			}

			/*
			 * Check reconnect requested.
			 */
			if (extReconnect) {
				// The trace entry is skipped when an options change has already set the flag in
				// this run.
				if (!intReconnect) {
					isTrs.append(getClass(), trsMethod, "Reconnect requested.");
					intReconnect = true;
				}
				// Consumed here; a later reconnect call can set it again and wake the task.
				extReconnect = false;
			}

			/*
			 * Proceed state machine.
			 */
			fixStateMachine.proceed();
		}

		@Override
		protected void onReleaseImpl() {
			// Stops option-change wake-ups before the supplier reference is released.
			fixOptionsSupplier.removeOptionsUpdatedSignalable(isTask.asSignalable());
			References.cleanup(fixOptionsSupplier);
			References.cleanup(fixReconnectAfterSuccessTimer);
			// Releases whatever extConnection holds, either a live connection or the "not
			// available" exception.
			References.cleanup(extConnection);
			// Super class must be called at last.
			super.onReleaseImpl();
		}

		/*
		 * States.
		 */

		private class WaitStartupCompletedState extends StateMachine.State {
			@Override
			public void enter() {
				// Publishes the current state name as a trace property; every state does this on
				// enter.
				isTrs.setProperty("state", getClass().getSimpleName());
				// Wakes the task when the supplier finishes startup.
				fixOptionsSupplier.addStartupCompletedSignalable(isTask.asSignalable());
			}

			@Override
			public void execute() {
				// Every state's execute checks halt before anything else, so a halt request wins
				// over a pending transition.
				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}
				if (fixOptionsSupplier.isStartupCompleted()) {
					fixStateMachine.assignState(new IdleState());
					return;
				}
			}

			@Override
			public void leave() {
				// Unregisters so supplier startup no longer wakes this task after the state is
				// left.
				fixOptionsSupplier.removeStartupCompletedSignalable(isTask.asSignalable());
			}
		}

		private class IdleState extends StateMachine.State {
			@Override
			public void enter() {
				isTrs.setProperty("state", getClass().getSimpleName());
			}

			@Override
			public void execute() {
				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}
				// The first entry finds the timer never scheduled and goes straight to setup.
				// Example: after a success with a 60000 ms after-success timeout, a disconnect 10
				// s later waits here about 50 s unless a reconnect is requested.
				if (intReconnect || !fixReconnectAfterSuccessTimer.isScheduled()) {
					// Setup uses the establishment options from the current snapshot.
					fixStateMachine.assignState(new SessionSetupState(intOptions.getEstablishmentOptions()));
					return;
				}
			}
		}

		private class SessionSetupState extends StateMachine.State {

			/**
			 * Created in the constructor, so the attempt begins when the state object is built,
			 * before enter runs.
			 */
			private final LdapConnectionEstablishment extConnectionEstablishment;
			private final ReferenceCountedFutureResult<LdapConnection, LdapException> extConnectionEstablishmentResult;
			/**
			 * Limits the whole establishment attempt; a new timer exists for each setup state.
			 */
			private final Timer fixTimeoutTimer = isTask.newTimer();

			private SessionSetupState(LdapConnectionEstablishmentOptions establishmentOptions) {
				PbArguments.checkNotNull(establishmentOptions, "establishmentOptions");
				// The response timeout comes from the options, or from the class default when it
				// is not set.
				extConnectionEstablishment = LdapConnectionEstablishment.newInstance(
					establishmentOptions,
					intOptions.getResponseTimeout().orDefault(LdapConnectionEstablisherOptions.getResponseTimeoutDefault()),
					isTrs.parentAnchorFactory());
				extConnectionEstablishmentResult = extConnectionEstablishment.getResult();
			}

			@Override
			public void enter() {
				isTrs.setProperty("state", getClass().getSimpleName());
				// Cleared here, so a reconnect request that arrives during or after this setup
				// causes another cycle.
				intReconnect = false;
				/*
				 * Reset previous error if it exists.
				 */
				if (extError.isPresent()) {
					// A new attempt clears the previous error and its alert, so getError stays
					// empty while setup runs.
					extError = PbOptional.empty();
					extErrorAlert.unset();
				}
				// The establishment timeout comes from the options, or the default, in
				// milliseconds.
				fixTimeoutTimer.schedule(intOptions.getEstablishmentTimeout().orDefault(LdapConnectionEstablisherOptions.getEstablishmentTimeoutDefault()).intValue(), TimeUnit.MILLISECONDS);
			}

			@Override
			public void execute() {
				final String trsMethod = "execute";

				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				// The result is checked before the timeout, so a result that arrives together with
				// the timeout is still used.
				if (extConnectionEstablishmentResult.isEnd()) {
					// Only SessionPresentState.leave removes a connection, and every path into
					// setup passes through it or starts from the initial state, so none is stored
					// here.
					PbAsserts.assertNotPresent(extConnection, "extConnection");
					try {
						// get throws the establishment's LdapException on failure, leaving
						// extConnection unchanged.
						extConnection = References.set(extConnection, extConnectionEstablishmentResult.get());
					} catch (LdapException e) {
						// Startup is marked complete even on failure, so callers waiting on it are
						// not held up by an unreachable server.
						extStartupCompletedSignal.setAsserted();
						isTrs.appendException(getClass(), trsMethod, "Error on establishing LDAP connection.", e);
						fixStateMachine.assignState(new SessionFailureState(e));
						return;
					}
					extConnectionUpdatedSignal.setAsserted();
					extConnectionUpdatedSignal = Signal.newInstance();
					extStartupCompletedSignal.setAsserted();
					fixStateMachine.assignState(new SessionPresentState());
					return;
				}

				// The timer has lapsed without a result; the state fails with a timeout exception.
				if (!fixTimeoutTimer.isScheduled()) {
					extStartupCompletedSignal.setAsserted();
					isTrs.append(getClass(), trsMethod, "Timeout on establishing LDAP connection.");
					fixStateMachine.assignState(new SessionFailureState(new LdapException("Timeout on establishing LDAP connection.")));
					return;
				}

				// Still pending: wake the task when the establishment result ends.
				extConnectionEstablishmentResult.addEndSignalable(isTask.asSignalable());
			}

			@Override
			public void leave() {
				// Unregister, release the establishment and its result, and stop the timeout
				// timer, on every way out of this state.
				extConnectionEstablishmentResult.removeEndSignalable(isTask.asSignalable());
				References.cleanup(extConnectionEstablishmentResult);
				References.cleanup(extConnectionEstablishment);
				fixTimeoutTimer.unschedule();
				References.cleanup(fixTimeoutTimer);
				super.leave();
			}
		}

		private class SessionPresentState extends StateMachine.State {

			/**
			 * Counts down to the next heartbeat; a new timer exists for each session.
			 */
			private final Timer fixHeartbeatTimer = isTask.newTimer();

			/**
			 * Pending heartbeat search, or null when none is in flight.
			 */
			private PbFutureResult<LdapSearchResult, LdapException> intHeartbeatResult;

			@Override
			public void enter() {
				isTrs.setProperty("state", getClass().getSimpleName());

				PbAsserts.assertPresent(extConnection, "extConnection");

				// A disconnect wakes the task so execute can see it.
				extConnection.get().addDisconnectedSignalable(isTask.asSignalable());

				int reconnectTimeoutAfterSuccess = intOptions.getReconnectTimeoutAfterSuccess().orDefault(LdapConnectionEstablisherOptions.getReconnectTimeoutAfterSuccessDefault()).intValue();
				// Starts the minimum interval that IdleState honours before it sets up a new
				// session.
				fixReconnectAfterSuccessTimer.schedule(reconnectTimeoutAfterSuccess, TimeUnit.MILLISECONDS);
			
				PbOptional<PbIntPositive> heartbeatInterval = intOptions.getHeartbeatInterval().orDefault(LdapConnectionEstablisherOptions.getHeartbeatIntervalDefault());
				// An absent interval disables heartbeats for this session.
				if (heartbeatInterval.isPresent()) {
					fixHeartbeatTimer.schedule(heartbeatInterval.get().intValue(), TimeUnit.MILLISECONDS);
				}
			}

			@Override
			public void execute() {
				final String trsMethod = "execute";

				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				// IdleState would proceed anyway because intReconnect stays set until setup;
				// unscheduling also drops the remaining minimum interval.
				if (intReconnect) {
					fixReconnectAfterSuccessTimer.unschedule();
					fixStateMachine.assignState(new IdleState());
					return;
				}

				LdapConnection connection = extConnection.get();

				// A disconnect goes to IdleState without recording an error, so the after-success
				// timer still sets when to retry.
				if (connection.isDisconnected()) {
					isTrs.append(getClass(), "execute", "LDAP connection disconnected.");
					fixStateMachine.assignState(new IdleState());
					return;
				}

				// Re-read on each run, so a heartbeat interval change takes effect without
				// reconnecting.
				PbOptional<PbIntPositive> heartbeatInterval = intOptions.getHeartbeatInterval().orDefault(LdapConnectionEstablisherOptions.getHeartbeatIntervalDefault());
				if (!heartbeatInterval.isPresent()) {
					/*
					 * Session is present.
					 * Heartbeat is disabled.
					 */
					fixHeartbeatTimer.unschedule();
					// Any pending heartbeat result is dropped while heartbeats are off.
					intHeartbeatResult = null;
					return;
				}

				// Not due yet; the timer wakes the task when it lapses.
				if (fixHeartbeatTimer.isScheduled()) {
					/*
					 * Session is present.
					 * Heartbeat ready with next invocation.
					 */
					return;
				}

				if (intHeartbeatResult == null) {
					/*
					 * Session is present.
					 * Heartbeat is due.
					 * Heartbeat result unknown.
					 */
					isTrs.append(getClass(), "execute", "Sending heartbeat...");
					// Probes the server with a base-scope search on the empty name, a match-all
					// objectclass filter and a limit of one result.
					intHeartbeatResult = connection.search(X500Name.getEmptyInstance(), LdapSearchScope.BASE, "(objectclass=*)", HEARTBEAT_MAX_RESULTS, PbIntUnsigned.valueOf(1));
				}

				if (intHeartbeatResult.isEnd()) {
					/*
					 * Session is present.
					 * Heartbeat is due.
					 * Heartbeat result known.
					 */
					try {
						// get throws the search's LdapException if the heartbeat failed.
						intHeartbeatResult.get();
					} catch (LdapException e) {
						isTrs.appendBuffer(getClass(), "execute", "Sending heartbeat failed.", e, false);
						fixStateMachine.assignState(new SessionFailureState(e));
						return;
					} finally {
						// Cleared on success and failure alike, so the next due heartbeat sends a
						// new search.
						intHeartbeatResult = null;
					}

					/*
					 * Session is present.
					 * Heartbeat sent successful.
					 * Heartbeat result cleared.
					 */
					isTrs.append(getClass(), "execute", "Sending heartbeat successful.");
					// A successful heartbeat restarts the interval from now.
					fixHeartbeatTimer.schedule(heartbeatInterval.get().intValue(), TimeUnit.MILLISECONDS);

				} else {
					/*
					 * Session is present.
					 * Heartbeat is due.
					 * Heartbeat result unknown.
					 */
					intHeartbeatResult.addEndSignalable(isTask.asSignalable());

				}

			}

			@Override
			public void leave() {
				// Every exit from this state drops the connection and replaces it with the "not
				// available" exception, which keeps the check in SessionSetupState.execute true.
				extConnection.get().removeDisconnectedSignalable(isTask.asSignalable());
				extConnection = References.unset(extConnection, PbException.newInstance("The LDAP connection is not available."));
				extConnectionUpdatedSignal.setAsserted();
				extConnectionUpdatedSignal = Signal.newInstance();
				// A heartbeat may still be in flight; stop its result from waking the task.
				if (intHeartbeatResult != null) {
					intHeartbeatResult.removeEndSignalable(isTask.asSignalable());
				}
				References.cleanup(fixHeartbeatTimer);
			}
		}

		private class SessionFailureState extends StateMachine.State {

			/**
			 * Sets the wait before the next attempt; a new timer exists for each failure.
			 */
			private final Timer fixReconnectAfterFailureTimer = isTask.newTimer();

			/**
			 * The error is published in the constructor, so observers see it as soon as the state
			 * is assigned, before enter runs.
			 */
			SessionFailureState(LdapException error) {
				PbArguments.checkNotNull(error, "error");
				/*
				 * Set error information.
				 */
				extError = PbOptional.of(error);
				extErrorAlert.set();
				extErrorOccuredSignal.setAsserted();
				extErrorOccuredSignal = Signal.newInstance();
			}

			@Override
			public void enter() {
				isTrs.setProperty("state", getClass().getSimpleName());
				// The wait comes from the options, or the default, in milliseconds.
				int reconnectTimeoutAfterFailure = intOptions.getReconnectTimeoutAfterFailure().orDefault(LdapConnectionEstablisherOptions.getReconnectTimeoutAfterFailureDefault()).intValue();
				fixReconnectAfterFailureTimer.schedule(reconnectTimeoutAfterFailure, TimeUnit.MILLISECONDS);
			}

			@Override
			public void execute() {
				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}
				// A reconnect request skips the remaining wait.
				if (intReconnect) {
					fixReconnectAfterFailureTimer.unschedule();
					fixStateMachine.assignState(new IdleState());
					return;
				}
				// Wait over: IdleState starts the next setup, since the after-success timer is not
				// running after a failed attempt unless it was set earlier and is still running.
				if (!fixReconnectAfterFailureTimer.isScheduled()) {
					fixStateMachine.assignState(new IdleState());
					return;
				}
			}

			@Override
			public void leave() {
				fixReconnectAfterFailureTimer.unschedule();
				References.cleanup(fixReconnectAfterFailureTimer);
			}
		}

		private class EndState extends StateMachine.State {

			@Override
			public void enter() {
				isTrs.setProperty("state", getClass().getSimpleName());
			}

			@Override
			public void execute() {
				// Terminal state: it halts the task and assigns no other state.
				haltTask();
			}
		}

	}

	/**
	 * Source of options and startup state: the constructor and runImpl call getOptions and the
	 * options-update registration, and WaitStartupCompletedState uses the startup members; being
	 * reference counted, it is retained by Imp and released on release.
	 */
	public interface OptionsSupplier extends PbRcObject {

		/*
		 * Access startup completed state.
		 */

		public boolean isStartupCompleted();

		public void addStartupCompletedSignalable(Signalable signalable);

		public void removeStartupCompletedSignalable(Signalable signalable);

		/*
		 * Access options.
		 */

		public LdapConnectionEstablisherOptions getOptions();

		public void addOptionsUpdatedSignalable(Signalable signalable);

		public void removeOptionsUpdatedSignalable(Signalable signalable);
	}

}
