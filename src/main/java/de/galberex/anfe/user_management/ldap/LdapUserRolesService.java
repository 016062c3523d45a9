package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleId;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.anfe.user_management.UserRoleDeterminationResult;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.ldap.LdapConnection;
import de.galberex.ldap.LdapException;
import de.galberex.ldap.LdapSearchResult;
import de.galberex.ldap.LdapSearchScope;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * LDAP user roles service. This service resolves a users roles based on LDAP.
 * Thread Safety: Thread-safe.
 *
 * @see LdapUserRolesServiceOptions
 */
public final class LdapUserRolesService extends BaseReferenceCountedObject {

	/** The sort of reference-counted object. */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapUserRolesService.class);

	/** The implementation. */
	private final Imp imp;

	/**
	 * Creates a new instance.
	 *
	 * @param ldapConnection
	 *      LDAP connection
	 * @param options
	 *      Options
	 * @return
	 *      New instance
	 */
	public static LdapUserRolesService newInstance(final LdapConnection ldapConnection, final LdapUserRolesServiceOptions options) {
		return newInstance(ldapConnection, options, PbOptional.empty());
	}

	/**
	 * Creates a new instance.
	 *
	 * @param ldapConnection
	 *      LDAP connection
	 * @param options
	 *      Options
	 * @param anchorFactory
	 *      Trace anchor factory
	 * @return
	 *      New instance
	 */
	public static LdapUserRolesService newInstance(
				final LdapConnection ldapConnection,
				final LdapUserRolesServiceOptions options,
				final TraceAnchorFactory anchorFactory)
	{
		return newInstance(ldapConnection, options, PbOptional.of(anchorFactory));
	}

	/**
	 * Creates a new instance.
	 *
	 * @param ldapConnection
	 *      LDAP connection
	 * @param options
	 *      Options
	 * @param anchorFactory
	 *      Optional trace anchor factory
	 * @return
	 *      New instance
	 */
	public static LdapUserRolesService newInstance(
				final LdapConnection ldapConnection,
				final LdapUserRolesServiceOptions options,
				final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new LdapUserRolesService(ldapConnection, options, anchorFactory);
	}

	/**
	 * Constructor.
	 *
	 * @param ldapConnection
	 *      LDAP connection
	 * @param options
	 *      Options
	 * @param anchorFactory
	 *      Optional trace anchor factory
	 * @throws NullPointerException
	 *      if any of the arguments is null
	 */
	private LdapUserRolesService(
				final LdapConnection ldapConnection,
				final LdapUserRolesServiceOptions options,
				final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		this.imp = new Imp(ldapConnection, options, anchorFactory);
		// The service starts at once, and with no refresh interval configured it stays idle until
		// refresh() is called.
		this.imp.start();
	}

	/**
	 * Complete anchor with output trace stream.
	 *
	 * @param anchorFactory
	 *      Anchor factory
	 * @throws NullPointerException
	 *      if {@code anchorFactory} is null
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Returns the options.
	 *
	 * @return
	 *      Options
	 */
	public LdapUserRolesServiceOptions getOptions() {
		synchronized (this.isMonitor) {
			checkReleased();
			return this.imp.getOptions();
		}
	}

	/**
	 * Sets the options.
	 *
	 * @param options
	 *      Options
	 * @throws NullPointerException
	 *      if {@code options} us null
	 */
	public void setOptions(final LdapUserRolesServiceOptions options) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.imp.setOptions(options);
		}
	}

	/**
	 * Returns and retains a additional reference to the LDAP connection.
	 *
	 * @return
	 *      LDAP connection
	 */
	public LdapConnection getLdapConnection() {
		synchronized (this.isMonitor) {
			checkReleased();
			return this.imp.getLdapConnection();
		}
	}

	/**
	 * Sets the LDAP connection.
	 *
	 * @param ldapConnection
	 *      LDAP connection
	 * @throws NullPointerException
	 *      if {@code ldapConnection} is null
	 */
	public void setLdapConnection(final LdapConnection ldapConnection) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.imp.setLdapConnection(ldapConnection);
		}
	}

	/**
	 * Schedules the refresh.
	 *
	 * @return
	 *      Result
	 */
	public PbFutureResult<UserRoleDeterminationResult, LdapUserRolesServiceException> refresh() {
		synchronized (this.isMonitor) {
			checkReleased();
			return this.imp.refresh();
		}
	}

	/**
	 * Returns the determination result.
	 *
	 * @return
	 *      Determination result
	 */
	public PbOptional<UserRoleDeterminationResult> getDeterminationResult() {
		synchronized (this.isMonitor) {
			checkReleased();
			return this.imp.getDeterminationResult();
		}
	}

	/**
	 * Adds a determination result updated signalable.
	 *
	 * @param signalable
	 *      Signalable
	 * @throws NullPointerException
	 *      if {@code signalable} is null
	 */
	public void addDeterminationResultUpdatedSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.imp.addDeterminationResultUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes a determination result updated signalable.
	 *
	 * @param signalable
	 *      Signalable
	 * @throws NullPointerException
	 *      if {@code signalable} is null
	 */
	public void removeDeterminationResultUpdatedSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.imp.removeDeterminationResultUpdatedSignalable(signalable);
		}
	}

	/**
	 * Checks if the service is in error state.
	 *
	 * @return
	 *      {@code true} if it is in error state, {@code false} otherwise.
	 */
	public boolean isError() {
		synchronized (this.isMonitor) {
			checkReleased();
			return this.imp.isError();
		}
	}

	/**
	 * Adds a error alertable.
	 *
	 * @param alertable
	 *      Alertable
	 * @throws NullPointerException
	 *      if {@code alertable} us null
	 */
	public void addErrorAlertable(final Alertable alertable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.imp.addErrorAlertable(alertable);
		}
	}

	/**
	 * Removes a error alertable.
	 *
	 * @param alertable
	 *      Alertable
	 * @throws NullPointerException
	 *      if {@code alertable} is null
	 */
	public void removeErrorAlertable(final Alertable alertable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.imp.removeErrorAlertable(alertable);
		}
	}

	/**
	 * Perform cleanup tasks.
	 */
	@Override
	protected void onRelease() {
		// The task is halted before the implementation is released, so no run can start on
		// released state.
		this.imp.halt();
		References.cleanup(this.imp);
	}

	/** Implementation. */
	private static final class Imp extends BaseReferenceCountedObject {

		/** The query limit. */
		private static final PbOptional<PbIntUnsigned> MAX_RESULTS = PbOptional.of(PbIntUnsigned.valueOf(1));

		/** The page size. */
		private static final PbIntUnsigned PAGE_SIZE = PbIntUnsigned.valueOf(1);

		/** The sort of reference-counted object. */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/** Trace stream. */
		private final TraceStream isTrs = Trace.newStream(LdapUserRolesService.class);

		/** Task. */
		private final Task isTask = Task.newInstance(new TaskFunc());

		/** State. */
		private State intState = State.IDLE;

		/** Fix refresh timer. */
		private final Timer fixRefreshTimer;

		/** LDAP connection. */
		private LdapConnection intLdapConnection;

		/** Flag. The LDAP connection was updated. */
		private boolean intLdapConnectionUpdated;

		/** Flag. The refresh timer is scheduled. */
		private boolean intRefreshTimerScheduled;

		/** Options. */
		private LdapUserRolesServiceOptions intOptions;

		/** The time of the last refresh. */
		private PbOptional<DateTime> intLastRefresh = PbOptional.empty();

		/** User lookup. */
		private LdapUserLookup intUserLookup = null;

		/** User lookup result. */
		private LdapUserLookupResult intUserLookupResult = null;

		/** Checked Built-In Roles. */
		private EnumMap<RoleBuiltIn, PbFutureResult<LdapSearchResult, LdapException>> intRoleBuiltInResults = null;

		/** Checked Roles. */
		private HashMap<RoleId, PbFutureResult<LdapSearchResult, LdapException>> intRoleResults = null;

		/** Determined Built-In Roles Builder. */
		private RoleBuiltInSet.Builder intDeterminedRoleBuiltIns = RoleBuiltInSet.Builder.newInstance();

		/** Determined Roles Builder. */
		private RoleIdSet.Builder intDeterminedRoles = RoleIdSet.Builder.newInstance();

		/** Failed Built-In Roles Builder. */
		private RoleBuiltInSet.Builder intFailedRoleBuiltIns = RoleBuiltInSet.Builder.newInstance();

		/** Failed Roles Builder. */
		private RoleIdSet.Builder intFailedRoles = RoleIdSet.Builder.newInstance();

		/** Flag. A refresh is requested. */
		private boolean extRefresh = false;

		/** Determination result. */
		private PbOptional<UserRoleDeterminationResult> extDeterminationResult = PbOptional.empty();

		/** Refresh result. */
		private SimpleFutureResult<UserRoleDeterminationResult, LdapUserRolesServiceException> extRefreshResult = null;

		/** Options. */
		private LdapUserRolesServiceOptions extOptions;

		/** Determination result updated signal. */
		private Signal extDeterminationResultUpdatedSignal = Signal.newInstance();

		/** Error alert. */
		private Alert extErrorAlert = Alert.newInstance();

		/**
		 * Constructor.
		 *
		 * @param ldapConnection
		 *      LDAP connection
		 * @param options
		 *      Options
		 * @param anchorFactory
		 *      Optional trace anchor factory
		 * @throws NullPointerException
		 *      if any of the argument is null
		 */
		private Imp(
					final LdapConnection ldapConnection,
					final LdapUserRolesServiceOptions options,
					final PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);
			PbArguments.checkNotNull(ldapConnection, "ldapConnection");
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(this.isTrs);
			}
			this.intLdapConnection = References.retain(ldapConnection);
			this.isTrs.setConfiguration(options.store());
			this.intOptions = options;
			this.extOptions = options;
			// A configured interval triggers the first refresh when the task starts, with no need
			// to call refresh().
			if (options.getRefreshIntervalMinutes().isPresent()) {
				this.intRefreshTimerScheduled = true;
			}
			this.fixRefreshTimer = Timer.newInstance(this.isTask);
		}

		/**
		 * Adds a trace anchor to the stream.
		 *
		 * @param anchorFactory
		 *      Anchor factory
		 * @throws NullPointerException
		 *      if {@code anchorFactory} is null
		 */
		public void completeAnchor(final TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (this.isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		/**
		 * Returns the options.
		 *
		 * @return
		 *      Options
		 */
		public LdapUserRolesServiceOptions getOptions() {
			synchronized (this.isMonitor) {
				checkReleased();
				return this.extOptions;
			}
		}

		/**
		 * Sets the options.
		 *
		 * @param options
		 *      Options
		 * @throws NullPointerException
		 *      if {@code options} is null
		 */
		public void setOptions(final LdapUserRolesServiceOptions options) {
			PbArguments.checkNotNull(options, "options");
			synchronized (this.isMonitor) {
				checkReleased();
				// The same instance is ignored, so the task is not woken for nothing.
				if (this.extOptions == options) {
					return;
				}
				this.extOptions = options;
				this.isTask.schedule();
			}
		}

		/**
		 * Returns and retains a additional reference to the LDAP connection.
		 *
		 * @return
		 *      LDAP connection
		 */
		public LdapConnection getLdapConnection() {
			synchronized (this.isMonitor) {
				checkReleased();
				// The caller receives its own retained reference and must release it.
				return References.retain(this.intLdapConnection);
			}
		}

		/**
		 * Sets the LDAP connection.
		 *
		 * @param ldapConnection
		 *      LDAP connection
		 * @throws NullPointerException
		 *      if {@code ldapConnection} is null
		 */
		public void setLdapConnection(final LdapConnection ldapConnection) {
			PbArguments.checkNotNull(ldapConnection, "ldapConnection");
			synchronized (this.isMonitor) {
				checkReleased();
				this.isTrs.append(getClass(), "setLdapConnection", "LDAP connection updated.");
				// The disconnected signalable must be moved to the new connection, or this task
				// would keep watching the released one.
				this.intLdapConnection.removeDisconnectedSignalable(this.isTask.asSignalable());
				// References.copy drops this object's reference to the old connection and retains
				// the new one.
				this.intLdapConnection = References.copy(this.intLdapConnection, ldapConnection);
				this.intLdapConnection.addDisconnectedSignalable(this.isTask.asSignalable());
				this.intLdapConnectionUpdated = true;
				this.isTask.schedule();
			}
		}

		/**
		 * Schedules the refresh.
		 *
		 * @return
		 *      Result
		 */
		public PbFutureResult<UserRoleDeterminationResult, LdapUserRolesServiceException> refresh() {
			synchronized (this.isMonitor) {
				checkReleased();
				// Repeated calls before completion return the same future and schedule the task
				// only once.
				if (this.extRefreshResult == null) {
					this.extRefreshResult = SimpleFutureResult.newInstance();
				}
				if (!this.extRefresh) {
					this.extRefresh = true;
					this.isTask.schedule();
				}
				return this.extRefreshResult;
			}
		}

		/**
		 * Returns the determination result.
		 *
		 * @return
		 *      Determination result
		 */
		public PbOptional<UserRoleDeterminationResult> getDeterminationResult() {
			synchronized (this.isMonitor) {
				checkReleased();
				return this.extDeterminationResult;
			}
		}

		/**
		 * Adds a determination result updated signalable.
		 *
		 * @param signalable
		 *      Signalable
		 * @throws NullPointerException
		 *      if {@code signalable} is null
		 */
		public void addDeterminationResultUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isMonitor) {
				checkReleased();
				this.extDeterminationResultUpdatedSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes a determination result updated signalable.
		 *
		 * @param signalable
		 *      Signalable
		 * @throws NullPointerException
		 *      if {@code signalable} is null
		 */
		public void removeDeterminationResultUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isMonitor) {
				checkReleased();
				this.extDeterminationResultUpdatedSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Checks if the service is in error state.
		 *
		 * @return
		 *      {@code true} if it is in error state, {@code false} otherwise.
		 */
		public boolean isError() {
			synchronized (this.isMonitor) {
				checkReleased();
				return this.extErrorAlert.isSet();
			}
		}

		/**
		 * Adds a error alertable.
		 *
		 * @param alertable
		 *      Alertable
		 * @throws NullPointerException
		 *      if {@code alertable} us null
		 */
		public void addErrorAlertable(final Alertable alertable) {
			synchronized (this.isMonitor) {
				checkReleased();
				this.extErrorAlert.addAlertable(alertable);
			}
		}

		/**
		 * Removes a error alertable.
		 *
		 * @param alertable
		 *      Alertable
		 * @throws NullPointerException
		 *      if {@code alertable} is null
		 */
		public void removeErrorAlertable(final Alertable alertable) {
			synchronized (this.isMonitor) {
				checkReleased();
				this.extErrorAlert.removeAlertable(alertable);
			}
		}

		/**
		 * Halt the LDAP user roles service.
		 */
		public void halt() {
			synchronized (this.isMonitor) {
				checkReleased();
				this.isTask.halt();
				this.isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		/**
		 * Perform cleanup tasks.
		 */
		@Override
		protected void onRelease() {
			synchronized (this.isMonitor) {
				this.isTrs.append(getClass(), "onRelease", "Release");
				// The task's signalable is detached before the connection reference is dropped.
				this.intLdapConnection.removeDisconnectedSignalable(this.isTask.asSignalable());
				References.cleanupNullable(this.intUserLookup);
				References.cleanup(this.fixRefreshTimer);
				References.cleanup(this.intLdapConnection);
				References.cleanup(this.isTrs);
			}
		}

		/**
		 * Starts the LDAP user roles service.
		 */
		private void start() {
			// Closure is set before the first schedule, so the task keeps this object while it
			// runs.
			this.isTask.setClosure(this);
			this.isTask.schedule();
			this.intLdapConnection.addDisconnectedSignalable(this.isTask.asSignalable());
		}

		/** The task function. */
		private final class TaskFunc implements Task.TaskFunction {

			/**
			 * Run the LDAP user roles service.
			 *
			 * @param task
			 *      Task
			 */
			@Override
			public void run(final Task task) {
				synchronized (isMonitor) {
					checkReleased();

					// Check connection state.
					if (intLdapConnection.isDisconnected()) {
						isTrs.append(getClass(), "run", "Disconnected.");
						intState = State.ERROR;
					}

					State oldState;
					// The state machine is re-run until a pass leaves intState unchanged, so one
					// task run can move through several states (for example IDLE to REFRESH_INIT
					// to USER_LOOKUP) without being rescheduled. A handler that waits on a future
					// or timer must leave intState as it is, or the loop would not stop.
					do {
						oldState = intState;
						isTrs.append(getClass(), "run", "Handle state: " + intState);
						switch (intState) {
						case IDLE:
							handleIdleState();
							break;

						case REFRESH_INIT:
							handleRefreshInitState();
							break;

						case USER_LOOKUP:
							handleUserLookupState();
							break;

						case REFRESHING:
							handleRefreshingState();
							break;

						case ERROR:
							handleErrorState();
							break;

						case CHECKING_CONNECTION:
							handleCheckingConnectionState();
							break;

						default:
							throw new UnimplementedEnumError(intState);
						}
					} while (oldState != intState);
				}
			}

			/** Handle the state {@link State#IDLE}. */
			private void handleIdleState() {
				// Options are compared by reference, so passing an equal but distinct options
				// object still counts as a change. New options are applied only in IDLE, so a
				// running refresh keeps the options it started with.
				if (intOptions != extOptions) {
					if (!extOptions.getRefreshIntervalMinutes().equals(intOptions.getRefreshIntervalMinutes())) {
						if (extOptions.getRefreshIntervalMinutes().isPresent()) {
							intRefreshTimerScheduled = true;
							if (intLastRefresh.isPresent()) {
								// When the interval changes, the next refresh is counted from the
								// last refresh. For example, a last refresh at 10:00 with a new
								// interval of 15 gives 10:15. If that time has already passed, the
								// timer's behaviour decides when the refresh runs.
								fixRefreshTimer.scheduleAt(intLastRefresh.get().addMinutes(extOptions.getRefreshIntervalMinutes().get().intValue()));
							} else {
								// With no earlier refresh, leaving the timer unscheduled while
								// intRefreshTimerScheduled is true makes the check below start an
								// initial refresh right away.
								fixRefreshTimer.unschedule();
							}
						} else {
							intRefreshTimerScheduled = false;
							fixRefreshTimer.unschedule();
						}
					}
					intOptions = extOptions;
					isTrs.append(getClass(), "handleIdleState", "Options updated.");
					isTrs.setConfiguration(intOptions.store());
				}
				boolean refresh = false;
				if (extRefresh) {
					isTrs.append(getClass(), "handleIdleState", "Refreshing roles (requested externally)...");
					refresh = true;
				} else if (intRefreshTimerScheduled && !fixRefreshTimer.isScheduled()) {
					if (intLastRefresh.isPresent()) {
						isTrs.append(getClass(), "handleIdleState", "Refreshing roles (timeout expired)...");
					} else {
						isTrs.append(getClass(), "handleIdleState", "Refreshing roles (initial)...");
					}
					refresh = true;
				}
				if (!refresh) {
					return;
				}

				intState = State.REFRESH_INIT;
			}

			/** Handle the state {@link State#REFRESH_INIT}. */
			private void handleRefreshInitState() {
				// All per-refresh state is reset here, including the end signalables on the old
				// searches, so late completions of an abandoned refresh cannot wake the task or be
				// mixed into the new result.
				extRefresh = false;
				intLdapConnectionUpdated = false;
				intRefreshTimerScheduled = false;
				// The periodic timer is rescheduled only after a refresh completes or fails, counted
				// from its end time.
				fixRefreshTimer.unschedule();
				if (intRoleBuiltInResults != null) {
					for (final PbFutureResult<LdapSearchResult, LdapException> result : intRoleBuiltInResults.values()) {
						result.removeEndSignalable(isTask.asSignalable());
					}
					intRoleBuiltInResults = null;
				}
				if (intRoleResults != null) {
					for (final PbFutureResult<LdapSearchResult, LdapException> result : intRoleResults.values()) {
						result.removeEndSignalable(isTask.asSignalable());
					}
					intRoleResults = null;
				}
				intDeterminedRoleBuiltIns.clear();
				intDeterminedRoles.clear();
				intFailedRoleBuiltIns.clear();
				intFailedRoles.clear();
				intUserLookupResult = null;
				intUserLookup = References.unsetNullable(intUserLookup);
				// The error alert is cleared only when a new refresh actually begins, not when the
				// connection comes back.
				extErrorAlert.unset();
				intState = State.USER_LOOKUP;
			}

			/** Handle the state ´{@link State#USER_LOOKUP}. */
			private void handleUserLookupState() {
				// The same restart applies here, so a user lookup started on the old connection is
				// never used.
				if (intLdapConnectionUpdated) {
					intState = State.REFRESH_INIT;
					return;
				}
				if (intUserLookupResult == null) {
					if (intUserLookup == null) {
						// Create user lookup.
						intUserLookup = LdapUserLookup.newInstance(
								intLdapConnection,
								intOptions.getBaseDN(),
								intOptions.getSearchScope(),
								intOptions.getFilter(),
								intOptions.getRequestTimeoutSeconds(),
								intOptions.getUserNameAttribute(),
								intOptions.getUserDisplayNameAttribute(),
								intOptions.getUserEmailAddressAttribute(),
								intOptions.getUserName(),
								isTrs.parentAnchorFactory());
					}
					// While the lookup runs, this handler leaves intState unchanged, which ends
					// the run loop. The end signalable reschedules the task once the lookup
					// finishes.
					if (!intUserLookup.getResult().isEnd()) {
						intUserLookup.getResult().addEndSignalable(isTask.asSignalable());
						return;
					}
					try {
						intUserLookupResult = intUserLookup.getResult().get();
					} catch (final LdapUserLookupFailedException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "process", "The search for the user failed.", e, false);
						intState = State.ERROR;
						return;
					} finally {
						// The lookup is released whether it succeeded or failed, so the next
						// refresh always creates a fresh one.
						intUserLookup = References.unsetNullable(intUserLookup);
					}
					intState = State.REFRESHING;
				}
			}

			/** Handle the state {@link State#REFRESHING}. */
			private void handleRefreshingState() {
				// A refresh requested while one is running abandons this one. Going through IDLE
				// and then REFRESH_INIT removes the end signalables from the pending searches and
				// clears the partial role sets before starting over.
				if (extRefresh) {
					intState = State.IDLE;
					return;
				}
				// A changed connection makes the pending searches and the user DN stale, so the
				// refresh restarts from REFRESH_INIT against the new connection.
				if (intLdapConnectionUpdated) {
					intState = State.REFRESH_INIT;
					return;
				}
				if (intRoleBuiltInResults == null) {
					intRoleBuiltInResults = new EnumMap<>(RoleBuiltIn.class);
					for (final Map.Entry<RoleBuiltIn, String> roleBuiltInFilterEntry : intOptions.getRoleBuiltInFilters().entrySet()) {
						final PbFutureResult<LdapSearchResult, LdapException> result = intLdapConnection.search(
								intUserLookupResult.getDistinguishedName(),
								LdapSearchScope.BASE,
								roleBuiltInFilterEntry.getValue(),
								intOptions.getRequestTimeoutSeconds(),
								MAX_RESULTS,
								PAGE_SIZE);
						result.addEndSignalable(isTask.asSignalable());
						intRoleBuiltInResults.put(roleBuiltInFilterEntry.getKey(), result);
					}
				}
				if (intRoleResults == null) {
					intRoleResults = new HashMap<>();
					for (final Map.Entry<RoleId, String> roleFilterEntry : intOptions.getRoleFilters().entrySet()) {
						final PbFutureResult<LdapSearchResult, LdapException> result = intLdapConnection.search(
								intUserLookupResult.getDistinguishedName(),
								LdapSearchScope.BASE,
								roleFilterEntry.getValue(),
								intOptions.getRequestTimeoutSeconds(),
								MAX_RESULTS,
								PAGE_SIZE);
						result.addEndSignalable(isTask.asSignalable());
						intRoleResults.put(roleFilterEntry.getKey(), result);
					}
				}
				// Check Builtin Role results.
				for (final Iterator<Map.Entry<RoleBuiltIn, PbFutureResult<LdapSearchResult, LdapException>>> roleBuiltInResultsIterator = intRoleBuiltInResults.entrySet().iterator(); roleBuiltInResultsIterator.hasNext();) {
					final Map.Entry<RoleBuiltIn, PbFutureResult<LdapSearchResult, LdapException>> roleBuiltInResultEntry = roleBuiltInResultsIterator.next();
					if (roleBuiltInResultEntry.getValue().isEnd()) {
						// Complete checking Builtin Role.
						final RoleBuiltIn key = roleBuiltInResultEntry.getKey();
						final LdapSearchResult searchResult;
						try {
							searchResult = roleBuiltInResultEntry.getValue().get();
						} catch (final LdapException e) {
							// Failed.
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "handleRefreshingState", "Checking role Built-In failed.", e, false);
							intFailedRoleBuiltIns.add(key);
							continue;
						} finally {
							// Removal sits in finally, so a failed search leaves the map as well.
							// It is then counted once in intFailedRoleBuiltIns and never retried
							// in this refresh.
							roleBuiltInResultsIterator.remove();
						}
						// A search with BASE scope on the user's own DN returns at most that one
						// entry. Exactly one entry therefore means the user matches the role
						// filter, while zero entries means the role is not granted and is not
						// counted as a failure.
						if (searchResult.size() == 1) {
							intDeterminedRoleBuiltIns.add(key);
						}
					}
				}
				// Check Role results.
				for (final Iterator<Map.Entry<RoleId, PbFutureResult<LdapSearchResult, LdapException>>> roleResultIterator = intRoleResults.entrySet().iterator(); roleResultIterator.hasNext();) {
					final Map.Entry<RoleId, PbFutureResult<LdapSearchResult, LdapException>> roleResultEntry = roleResultIterator.next();
					if (roleResultEntry.getValue().isEnd()) {
						// Complete checking Role.
						final RoleId key = roleResultEntry.getKey();
						final LdapSearchResult searchResult;
						try {
							searchResult = roleResultEntry.getValue().get();
						} catch (final LdapException e) {
							// Failed.
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "handleRefreshingState", "Checking role failed.", e, false);
							intFailedRoles.add(key);
							continue;
						} finally {
							// Removal in finally drops both successful and failed searches, so the
							// loop ends even when every role check throws.
							roleResultIterator.remove();
						}
						if (searchResult.size() == 1) {
							intDeterminedRoles.add(key);
						}
					}
				}

				// The result is built only once every built-in and custom role search has ended.
				// Each ended search is removed from its map, so both maps being empty means no
				// search is still pending. With no role filters configured, this is true on the
				// first pass, and an empty result is published at once.
				if (intRoleBuiltInResults.isEmpty() && intRoleResults.isEmpty()) {
					// OK, request complete.
					final UserRoleDeterminationResult newResult = UserRoleDeterminationResult.Builder.newInstance()
							.setRoles(intDeterminedRoles.build())
							.setRoleBuiltIns(intDeterminedRoleBuiltIns.build())
							.setFailedRoleChecks(intFailedRoles.build())
							.setFailedRoleBuiltInChecks(intFailedRoleBuiltIns.build())
							.build();
					isTrs.appendBuffer(getClass(), "handleRefreshingState", "Refreshing finished.", newResult.store(), false);

					// Update determination result.
					if (extDeterminationResult.isPresent() && extDeterminationResult.get().equals(newResult)) {
						isTrs.append(getClass(), "handleRefreshingState", "No change in determination result.");
					} else {
						if (extDeterminationResult.isPresent()) {
							isTrs.appendBuffer(getClass(), "handleRefreshingState", "Determination result changed from...", extDeterminationResult.get().store(), false);
						} else {
							isTrs.append(getClass(), "handleRefreshingState", "Determination result changed from [empty].");
						}
						extDeterminationResult = PbOptional.of(newResult);
						extDeterminationResultUpdatedSignal.setAsserted();
						// A signal is asserted once and then replaced, so signalables added
						// afterwards wait for the next change and do not see this one.
						extDeterminationResultUpdatedSignal = Signal.newInstance();
					}

					// Finalize refresh.
					if (extRefreshResult != null) {
						// Every caller of refresh() since the last completion shares this one
						// future and receives the same result.
						extRefreshResult.set(newResult);
						extRefreshResult = null;
					}
					intLastRefresh = PbOptional.of(DateTime.newInstanceNow());
					if (intOptions.getRefreshIntervalMinutes().isPresent()) {
						intRefreshTimerScheduled = true;
						fixRefreshTimer.schedule(intOptions.getRefreshIntervalMinutes().get().intValue(), TimeUnit.MINUTES);
					}
					intState = State.IDLE;
				}
			}

			/** Handle the state {@link State#ERROR}. */
			private void handleErrorState() {
				// Reset request.
				if (extRefreshResult != null) {
					// Pending refresh callers get an exception instead of waiting through the
					// reconnect.
					extRefreshResult.setException(LdapUserRolesServiceException.newInstance("Service unavailable."));
					extRefreshResult = null;
				}
				extRefresh = false;

				// Reset determination result.
				if (!intLdapConnection.isDisconnected() && extDeterminationResult.isPresent()) {
					extDeterminationResult = PbOptional.empty();
					extDeterminationResultUpdatedSignal.setAsserted();
					extDeterminationResultUpdatedSignal = Signal.newInstance();
				}

				// Periodic refreshes resume one interval after the error.
				if (!intRefreshTimerScheduled && intOptions.getRefreshIntervalMinutes().isPresent()) {
					intRefreshTimerScheduled = true;
					fixRefreshTimer.schedule(intOptions.getRefreshIntervalMinutes().get().intValue(), TimeUnit.MINUTES);
				}

				// Finalize state.
				extErrorAlert.set();
				intState = State.CHECKING_CONNECTION;
			}

			/** Handle the state {@link State#CHECKING_CONNECTION}. */
			private void handleCheckingConnectionState() {
				// This state only waits. The disconnected signalable reschedules the task, and
				// once the connection is up again, IDLE starts a new refresh only if one is
				// requested or the timer is due.
				if (!intLdapConnection.isDisconnected()) {
					intState = State.IDLE;
					return;
				}
			}
		}

		/** State. */
		private enum State {
			/** Idle. */
			IDLE,

			/** Refresh init. */
			REFRESH_INIT,

			/** User lookup. */
			USER_LOOKUP,

			/** Refreshing. */
			REFRESHING,

			/** Error. */
			ERROR,

			/** Checking the connection. */
			CHECKING_CONNECTION,
		}
	}
}
