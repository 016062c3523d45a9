/*
 * Authenticates users against an LDAP directory and keeps per-user role lookups current, all
 * driven by one asynchronous task. The public facade locks the shared monitor, checks that it is
 * not released, and delegates to the private Imp. Imp's caller-side methods record requests and
 * new settings in its ext fields and schedule the task. Each task run copies changed options into
 * intOptions and advances a state machine: ConnectingState to TransactingState, ErrorState and
 * WaitRetryState after a failure, and EndState on halt. Pending authentications and role refreshes
 * are reference-counted operation objects whose futures the task completes, or fails on cleanup or
 * release.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.UserRoleDeterminationResult;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.ldap.LdapConnection;
import de.galberex.ldap.LdapConnectionAuthentication;
import de.galberex.ldap.LdapConnectionOptions;
import de.galberex.originator.Originator;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Thin facade: it keeps no state of its own, and every method runs under isMonitor, so calls from
 * several threads are serialised with the task's own work on Imp.
 */
public final class LdapAuthorityService extends AsyncHaltTaskTemplate {
    /**
     * Sort handed to the base constructor for the facade class; Imp and both operation classes
     * declare their own SORT, hiding the inherited one.
     */
    @SuppressWarnings("hiding")
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapAuthorityService.class);

    /**
     * The only way to build the service; a null options argument is rejected by the Imp
     * constructor before any facade exists. The finally block also runs when the facade
     * constructor throws, so imp is released on that path as well.
     */
    public static LdapAuthorityService newInstance(final LdapAuthorityOptions options, final TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(options, anchorFactory);
        // The service keeps its own reference to imp; the constructor's reference is always
        // released here.
        try {
            return new LdapAuthorityService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Private so that the Imp handed to the base class is always one built by newInstance.
     */
    private LdapAuthorityService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns the ID of the most recently set options; setOptions forbids ID changes, so this
     * value is fixed for the service's life.
     */
    public LdapAuthorityId getId() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getId();
        }
    }

    /**
     * Returns the options last passed to setOptions, which may be newer than those the task is
     * using until its next run.
     */
    public LdapAuthorityOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    /**
     * Returns false when the very same instance is passed again, true when the options were taken
     * over; throws IllegalArgumentException if the ID differs.
     */
    public boolean setOptions(final LdapAuthorityOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().setOptions(options);
        }
    }

    /**
     * Returns at once with a future; the task completes it later, or fails it when the connection
     * is lost or the service is released.
     */
    public PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> authenticate(final LdapUserName username,
        final String password, final Originator originator) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().authenticate(username, password, originator);
        }
    }

    /**
     * Error text from the last failed connect attempt; it is emptied again on a successful connect
     * or when a retry starts.
     */
    public PbOptional<String> getErrorMessage() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getErrorMessage();
        }
    }

    /**
     * LDAP result code from the same failed connect attempt as getErrorMessage, cleared at the
     * same points.
     */
    public PbOptional<String> getLdapResultCode() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLdapResultCode();
        }
    }

    /**
     * The names for which the task should keep a roles service running, as last set by a caller.
     */
    public LdapUserNameSet getExaminationNames() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getExaminationNames();
        }
    }

    /**
     * Takes effect on the task's next run in TransactingState, and only while authorization
     * options are configured.
     */
    public void setExaminationNames(final LdapUserNameSet examinationNames) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setExaminationNames(examinationNames);
        }
    }

    /**
     * Empty when no roles service exists yet for the name; this never triggers a directory query.
     */
    public PbOptional<UserRoleDeterminationResult> getRoles(final LdapUserName name) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRoles(name);
        }
    }

    /**
     * The signalable is fired when the name's roles result changes, once a roles service for that
     * name exists.
     */
    public void addRolesUpdatedSignalable(final LdapUserName name, final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addRolesUpdatedSignalable(name, signalable);
        }
    }

    /**
     * Removing a signalable that was never added, or one for an unknown name, does nothing.
     */
    public void removeRolesUpdatedSignalable(final LdapUserName name, final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeRolesUpdatedSignalable(name, signalable);
        }
    }

    /**
     * Starts or joins a roles refresh for the name; fails at once when no authorization options
     * are configured.
     */
    public PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> refreshRoles(final LdapUserName name) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().refreshRoles(name);
        }
    }

    /**
     * True while the error alert is set, which WaitRetryState does only when it waits with no
     * request pending.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isError();
        }
    }

    /**
     * Alertables are notified through the error alert that WaitRetryState sets and unsets.
     */
    public void addErrorAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addErrorAlertable(alertable);
        }
    }

    public void removeErrorAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeErrorAlertable(alertable);
        }
    }

    /**
     * Narrows the inherited imp field to this class's Imp; newInstance is the only path to the
     * constructor, and it always passes an Imp.
     */
    private Imp imp() {
        return (Imp)(Object)imp;
    }

    /**
     * Holds all state. Fields prefixed ext carry requests, settings and results between caller
     * threads and the task under isMonitor. Fields prefixed int hold what the task currently works
     * from, and fix fields in the states are set once per state instance.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * Back-off bounds in minutes: waits start at 5 and never exceed 24 * 60 = 1440, one day.
         */
        private static final int RETRY_TIME_MINUTES_START = 5;
        private static final int RETRY_TIME_MINUTES_END = 24 * 60;

        @SuppressWarnings("hiding")
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapAuthorityService.Imp.class);

        /**
         * A single already failed future shared by every refreshRoles call made while
         * authorization options are absent, so no operation object is created for them.
         */
        private static final PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> REFRESH_ROLES_ERROR_RESULT =
            ConstFutureResult.<UserRoleDeterminationResult, LdapRefreshRolesFailedException> newInstance(LdapRefreshRolesFailedException
                .newInstance("Service unavailable."));

        /**
         * Current connection state. startImpl starts it, runImpl advances it once per task run,
         * and the states replace themselves through assignState.
         */
        private final StateMachine intStateMachine = StateMachine.newInstance();

        /**
         * Options the task is running with; runImpl replaces them with extOptions when the two
         * differ by identity.
         */
        private LdapAuthorityOptions intOptions;
        /**
         * Set by runImpl only for the single run in which intOptions changed, so TransactingState
         * pushes new authentication options once per change.
         */
        private boolean intOptionsUpdated;
        /**
         * Null means the next wait is an immediate reschedule; otherwise it is the length of the
         * next timed wait. It lives on Imp, so the back-off survives across WaitRetryState
         * instances until a successful connect resets it.
         */
        private Integer intRetryTimeMinutes = null;
        /**
         * Authentications waiting for a connection or for their result; TransactingState processes
         * them, and cleanup or release empties the list.
         */
        private final ReferenceCountedPendingOperationList extAuthentificationOperations =
            ReferenceCountedPendingOperationList.newInstance();
        /**
         * At most one refresh per name, so concurrent refreshRoles calls for the same name share
         * one future.
         */
        private final ReferenceCountedObjectMap.Builder<LdapUserName, RefreshRolesOperation> extRefreshRolesOperations =
            ReferenceCountedObjectMap.Builder.newInstance();
        /**
         * One roles service per examination name while connected with authorization options;
         * getRoles reads it from caller threads under the monitor.
         */
        private ReferenceCountedObjectMap.Builder<LdapUserName, LdapUserRolesService> intRolesServices =
            ReferenceCountedObjectMap.Builder.newInstance();
        private LdapUserNameSet intExaminationNames = LdapUserNameSet.getEmptyInstance();
        /**
         * Signals still waiting to be attached to a roles service; TransactingState removes an
         * entry as soon as it has been attached.
         */
        private HashMap<LdapUserName, Signal> extRolesUpdatedSignals = new HashMap<>();
        private LdapAuthorityOptions extOptions;
        private LdapUserNameSet extExaminationNames = LdapUserNameSet.getEmptyInstance();
        private PbOptional<String> extErrorMessage = PbOptional.empty();
        private PbOptional<String> extLdapResultCode = PbOptional.empty();
        /**
         * Raised by WaitRetryState when the service is idle after a connect failure, and cleared
         * when a retry starts.
         */
        private Alert extErrorAlert = Alert.newInstance();

        /**
         * intOptions and extOptions start as the same instance, so the first runImpl finds no
         * change and the initial connect uses these options.
         */
        private Imp(final LdapAuthorityOptions options, final TraceAnchorFactory anchorFactory) {
            super(SORT, LdapAuthorityService.class, anchorFactory);

            PbArguments.checkNotNull(options, "options");

            // The trace configuration records the options at start and is refreshed in runImpl
            // when they change.
            isTrs.setConfiguration(options.store(true, false));

            intOptions = options;
            extOptions = options;
        }

        public LdapAuthorityId getId() {
            synchronized (isMonitor) {
                checkReleased();

                return extOptions.getId();
            }
        }

        public LdapAuthorityOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();

                return extOptions;
            }
        }

        /**
         * The null check runs before the monitor is taken, so a null argument throws without
         * touching state.
         */
        public boolean setOptions(final LdapAuthorityOptions options) {
            PbArguments.checkNotNull(options, "options");

            synchronized (isMonitor) {
                checkReleased();

                // The same instance is a no-op; the ID may never change because it identifies this
                // authority.
                if (extOptions == options) {
                    return false;
                } else if (!extOptions.getId().equals(options.getId())) {
                    throw new IllegalArgumentException("Illegal ID: " + options.getId());
                } else {
                    // Pending requests are failed at once on a connection change, since they were
                    // queued for the old server.
                    if (connectionOptionsDifferent(extOptions, options)) {
                        isTrs.append(getClass(), "setOptions", "New options have different connection options.");

                        // cleanup runs under the monitor from the caller's thread; runImpl picks
                        // up the new options on the next scheduled run.
                        cleanup();
                    }

                    // runImpl detects the change by identity, so even equal but distinct options
                    // lead to one run that sets intOptionsUpdated.
                    extOptions = options;
                    isTask.schedule();

                    return true;
                }
            }
        }

        /**
         * All three arguments are checked before the monitor is taken; the password is held by the
         * operation until it is released.
         */
        public PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> authenticate(final LdapUserName username,
            final String password, final Originator originator) {
            PbArguments.checkNotNull(username, "username");
            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(originator, "originator");

            synchronized (isMonitor) {
                checkReleased();

                isTrs.appendFmt(getClass(), "authenticate", "Authenticating \"%s\"...", username);

                // The operation gets the task's signalable so it can wake the task when its own
                // authentication future ends.
                final AuthentificationOperation pendingOperation =
                    new AuthentificationOperation(isTrs, username, password, isTask.asSignalable());

                // The list keeps its own reference; this local one is released whatever happens,
                // and the result future outlives the operation.
                try {
                    extAuthentificationOperations.add(pendingOperation);

                    isTask.schedule();

                    return pendingOperation.getResult();
                } finally {
                    References.cleanup(pendingOperation);
                }
            }
        }

        public PbOptional<String> getErrorMessage() {
            synchronized (isMonitor) {
                checkReleased();

                return extErrorMessage;
            }
        }

        public PbOptional<String> getLdapResultCode() {
            synchronized (isMonitor) {
                checkReleased();

                return extLdapResultCode;
            }
        }

        public LdapUserNameSet getExaminationNames() {
            synchronized (isMonitor) {
                checkReleased();

                return extExaminationNames;
            }
        }

        /**
         * Compared by identity: an equal but distinct set still schedules a run, but
         * TransactingState compares with equals and then rebuilds nothing.
         */
        public void setExaminationNames(final LdapUserNameSet examinationNames) {
            PbArguments.checkNotNull(examinationNames, "examinationNames");

            synchronized (isMonitor) {
                checkReleased();

                if (extExaminationNames == examinationNames) {
                    return;
                }

                extExaminationNames = examinationNames;
                isTask.schedule();
            }
        }

        /**
         * The optional from the map lookup is released in the finally block once the result has
         * been read from the service.
         */
        public PbOptional<UserRoleDeterminationResult> getRoles(final LdapUserName name) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                checkReleased();

                // Only roles already held by an existing service are returned; this never starts a
                // lookup.
                final PbOptional<LdapUserRolesService> rolesService = intRolesServices.get(name);
                try {
                    if (rolesService.isPresent()) {
                        return rolesService.get().getDeterminationResult();
                    } else {
                        isTrs.append(getClass(), "getRoles", "No role service available.");

                        return PbOptional.empty();
                    }
                } finally {
                    References.cleanup(rolesService);
                }
            }
        }

        /**
         * Listeners for the same name share one Signal, so only the first call creates and queues
         * it for the task.
         */
        public void addRolesUpdatedSignalable(final LdapUserName name, final Signalable signalable) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                // The first listener for a name schedules the task so the signal can be hooked
                // onto that name's roles service.
                Signal rolesSignal = extRolesUpdatedSignals.get(name);
                if (rolesSignal == null) {
                    rolesSignal = Signal.newInstance();
                    extRolesUpdatedSignals.put(name, rolesSignal);

                    isTask.schedule();
                }

                rolesSignal.addSignalable(signalable);
            }
        }

        /**
         * Only the queued signal is handled here; listeners on a signal already attached to a
         * roles service stay attached.
         */
        public void removeRolesUpdatedSignalable(final LdapUserName name, final Signalable signalable) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                final Signal rolesSignal = extRolesUpdatedSignals.get(name);
                if (rolesSignal == null) {
                    return;
                }

                rolesSignal.removeSignalable(signalable);
                // The entry is dropped once empty; a signal already handed to a roles service has
                // left this map and is not touched here.
                if (!rolesSignal.hasSignalables()) {
                    extRolesUpdatedSignals.remove(name);
                }
            }
        }

        /**
         * If authorization options exist but the name is not an examination name, no roles service
         * will appear for it. The operation then waits its 10-second timeout and fails with a
         * no-connection exception.
         */
        public PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> refreshRoles(final LdapUserName name) {
            PbArguments.checkNotNull(name, "name");

            synchronized (isMonitor) {
                checkReleased();

                // Without authorization options no roles service can exist, so a shared constant
                // failed result is returned.
                if (!extOptions.getAuthorizationOptions().isPresent()) {
                    return REFRESH_ROLES_ERROR_RESULT;
                }

                // A refresh already pending for the name is joined, so concurrent callers get the
                // same future.
                PbOptional<RefreshRolesOperation> refreshRolesOperation = extRefreshRolesOperations.get(name);

                try {
                    if (refreshRolesOperation.isPresent()) {
                        return refreshRolesOperation.get().getResult();
                    } else {
                        isTrs.appendFmt(getClass(), "refreshRolesImpl", "Refreshing roles for \"%s\"...", name);

                        // The new operation is given the task's signalable so that its timeout
                        // timer and its refresh future can both wake the task.
                        refreshRolesOperation = PbOptional.of(new RefreshRolesOperation(isTrs, name, isTask.asSignalable()));

                        extRefreshRolesOperations.put(name, refreshRolesOperation.get());

                        isTask.schedule();

                        return refreshRolesOperation.get().getResult();
                    }
                } finally {
                    // Releases whichever optional is held at this point, the map lookup or the
                    // newly created operation; as in authenticate, the result future stays valid
                    // for the caller.
                    References.cleanup(refreshRolesOperation);
                }
            }
        }

        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();

                return extErrorAlert.isSet();
            }
        }

        public void addErrorAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorAlert.addAlertable(alertable);
            }
        }

        public void removeErrorAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorAlert.removeAlertable(alertable);
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Clearing the collections releases their entries, which fails any still unfinished
            // request with an aborted exception.
            extAuthentificationOperations.clear();
            extRefreshRolesOperations.clear();
            intExaminationNames = LdapUserNameSet.getEmptyInstance();
            intRolesServices.clear();

            // With the entries gone, the collections are released as well; no task run may use
            // them afterwards.
            References.cleanup(extAuthentificationOperations);
            References.cleanup(extRefreshRolesOperations);
            References.cleanup(intRolesServices);
        }

        /**
         * The first run, scheduled here, starts the initial connect with the options given at
         * construction.
         */
        @Override
        protected void startImpl() {
            intStateMachine.start(new ConnectingState());

            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // Options are compared by identity. Connection changes force a reconnect; other
            // changes are pushed to each roles service without reconnecting, if authorization
            // options are present.
            if (extOptions != intOptions) {
                // A connection change replaces the state; the old state's leave releases its
                // connection before ConnectingState builds a new one from the options assigned
                // below.
                if (connectionOptionsDifferent(extOptions, intOptions)) {
                    intStateMachine.assignState(new ConnectingState());
                } else if (extOptions.getAuthorizationOptions().isPresent()) {
                    for (final ReferenceCountedObjectMap.Entry<LdapUserName, LdapUserRolesService> entry : intRolesServices.entrySet()) {
                        entry.value().setOptions(buildLdapUserRolesServiceOptions(extOptions, entry.getKey()));
                    }
                }

                intOptionsUpdated = true;
                intOptions = extOptions;

                // Keeps the trace configuration in line with the options now in use.
                isTrs.setConfiguration(intOptions.store(true, false));
                isTrs.append(getClass(), "run", "Options updated.");
            }

            intStateMachine.proceed();

            // Reset after proceed so that states see the update flag for exactly one run.
            intOptionsUpdated = false;
        }

        /**
         * Any difference in host, port, encryption, fallbacks, certificate checks or bind
         * credentials needs a new bind connection.
         */
        private static boolean connectionOptionsDifferent(final LdapAuthorityOptions options1, final LdapAuthorityOptions options2) {
            PbArguments.checkNotNull(options1, "options1");
            PbArguments.checkNotNull(options2, "options2");

            return !options1.getHostname().equals(options2.getHostname()) ||
                !options1.getEncryptionType().equals(options2.getEncryptionType()) || !options1.getPort().equals(options2.getPort()) ||
                !options1.getFallbacks().equals(options2.getFallbacks()) ||
                options1.isHostnameVerification() != options2.isHostnameVerification() ||
                options1.isValidateServerCertificate() != options2.isValidateServerCertificate() ||
                !options1.getTrustedCertificates().equals(options2.getTrustedCertificates()) ||
                !options1.getBindUserName().equals(options2.getBindUserName()) ||
                !options1.getBindUserPassword().equals(options2.getBindUserPassword());
        }

        /**
         * Fails each pending request with the last connect error, then clears both collections.
         * Because the futures are already completed, the operations' onRelease does not overwrite
         * them with an aborted exception. setOptions calls this directly, and ErrorState calls it
         * from the task.
         */
        private void cleanup() {
            isTrs.append(getClass(), "cleanup", "Cleanup current requests");

            for (final ReferenceCountedPendingOperation pendingOperation : extAuthentificationOperations) {
                ((AuthentificationOperation)pendingOperation).setNoConnectionToServiceError(extErrorMessage, extLdapResultCode);
            }

            extAuthentificationOperations.clear();

            for (final ReferenceCountedObjectMap.Entry<LdapUserName, RefreshRolesOperation> entry : extRefreshRolesOperations.entrySet()) {
                entry.value().setNoConnectionToServiceError(extErrorMessage, extLdapResultCode);
            }

            extRefreshRolesOperations.clear();
        }

        /**
         * Combines the authority-wide search settings with the authorization part, for example the
         * refresh interval and role filters, into the options for one name's roles service.
         */
        private static LdapUserRolesServiceOptions buildLdapUserRolesServiceOptions(final LdapAuthorityOptions options,
            final LdapUserName name) {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(name, "name");

            // Callers must only build roles service options while authorization options are
            // present.
            PbAsserts.assertPresent(options.getAuthorizationOptions(), "options.getAuthorizationOptions()");
            final LdapAuthorizationOptions authorizationOptions = options.getAuthorizationOptions().get();

            return LdapUserRolesServiceOptions.Builder.newInstance(name).setRequestTimeoutSeconds(options.getTimeoutSeconds())
                .setRefreshIntervalMinutes(authorizationOptions.getRefreshIntervalMinutes()).setBaseDN(options.getBaseDN())
                .setFilter(options.getFilter()).setSearchScope(options.getSearchScope())
                .setUserNameAttribute(options.getUserNameAttribute())
                .setUserDisplayNameAttribute(options.getUserDisplayNameAttribute())
                .setUserEmailAddressAttribute(options.getUserEmailAddressAttribute())
                .setRoleBuiltInFilters(authorizationOptions.getRoleBuiltInFilters())
                .setRoleFilters(authorizationOptions.getRoleFilters()).build();
        }

        /**
         * Opens the bind connection, trying the primary host first and then each fallback in list
         * order. hostname and port remember the server that finally answered, so TransactingState
         * can target that same server.
         */
        private class ConnectingState extends StateMachine.State {

            private ReferenceCountedFutureResult<LdapConnection, de.galberex.ldap.LdapException> bindUserConnectionResult = null;
            private LdapConnection bindUserConnection = null;
            /**
             * 0 selects the primary host, and n selects fallback n - 1. With two fallbacks the
             * attempts are primary, fallbacks[0] and fallbacks[1]; the third failure makes the
             * counter 3, which exceeds 2, so the state becomes ErrorState.
             */
            private int errorCounter = 0;
            private String hostname;
            private TcpPort port;

            public ConnectingState() {
            }

            @Override
            public void execute() {
                // The loop retries the next host at once after a synchronous failure, and returns
                // to wait whenever a connect is still pending, so one execute may make several
                // attempts.
                while (bindUserConnection == null) {
                    if (bindUserConnectionResult == null) {
                        final LdapConnectionOptions.Builder optionsBuilder =
                            LdapConnectionOptions.Builder.newInstance().setEncryptionType(intOptions.getEncryptionType())
                                .setHostnameVerification(intOptions.isHostnameVerification())
                                .setValidateServerCertificate(intOptions.isValidateServerCertificate())
                                .setTrustedCertificates(intOptions.getTrustedCertificates());

                        // After each failed attempt the next fallback server is tried.
                        if (errorCounter == 0) {
                            hostname = intOptions.getHostname();
                            port = intOptions.getPort();
                        } else {
                            // errorCounter never exceeds the fallback count here, because the
                            // catch below moves to ErrorState once it does.
                            PbAsserts.assertLessOrEqual(errorCounter, "errorCounter", intOptions.getFallbacks().size(),
                                "intOptions.getFallbacks().size()");
                            final LdapAuthorityFallbackEntry entry = intOptions.getFallbacks().get(errorCounter - 1);
                            hostname = entry.getHostname();
                            port = entry.getPort();
                        }

                        optionsBuilder.setHost(hostname).setPort(port);

                        // Timeout seconds become milliseconds; if the product would overflow int
                        // the connect timeout saturates at Integer.MAX_VALUE instead of wrapping
                        // negative.
                        if (PbIntegers.isMulOk(intOptions.getTimeoutSeconds().intValue(), 1000)) {
                            // For example, a 30-second timeout becomes a connect timeout of 30000
                            // ms.
                            optionsBuilder.setConnectTimeout(intOptions.getTimeoutSeconds().intValue() * 1000);
                        } else {
                            optionsBuilder.setConnectTimeout(Integer.MAX_VALUE);
                        }

                        // Anonymous bind only when both name and password are empty; any non-empty
                        // part selects a simple bind with both values.
                        if (intOptions.getBindUserName().isEmpty() && intOptions.getBindUserPassword().isEmpty()) {
                            optionsBuilder.setAuthentication(LdapConnectionAuthentication.NONE);
                        } else {
                            optionsBuilder.setAuthentication(LdapConnectionAuthentication.SIMPLE).setUserName(intOptions.getBindUserName())
                                .setPassword(intOptions.getBindUserPassword());
                        }

                        final LdapConnectionOptions options = optionsBuilder.build();
                        isTrs.appendBuffer(getClass(), "handleInitState", "Connecting to directory service...", options.store(false, false),
                            false);

                        // Returns a future at once; the loop checks below whether it has already
                        // ended.
                        bindUserConnectionResult = LdapConnection.newInstance(options);
                    }

                    if (bindUserConnectionResult.isEnd()) {
                        try {
                            // On success the loop condition no longer holds and execution
                            // continues after the loop.
                            bindUserConnection = bindUserConnectionResult.get();
                        } catch (final de.galberex.ldap.LdapException e) {
                            isTrs.appendBufferNotable(getClass(), "handleInitState", "Could not connect to directory service.", e, false);

                            // The last failure's message and code are kept so that ErrorState and
                            // cleanup can pass them to the failed requests.
                            extErrorMessage = e.getLdapErrorMessage();
                            extLdapResultCode = e.getLdapResultCode();

                            errorCounter++;
                            if (errorCounter > intOptions.getFallbacks().size()) {
                                intStateMachine.assignState(new ErrorState());
                                return;
                            }
                        } finally {
                            // The finished future is released and nulled so the next loop pass
                            // builds a new connect attempt for the next host.
                            bindUserConnectionResult = References.unsetNullable(bindUserConnectionResult);
                        }
                    } else {
                        // Halting while a connect is still pending ends the task; leave then
                        // releases the pending future.
                        if (extHalt) {
                            intStateMachine.assignState(new EndState());

                            return;
                        } else {
                            // The task is woken when the pending connect ends, and execute runs
                            // again with the same future.
                            bindUserConnectionResult.addEndSignalable(isTask.asSignalable());

                            return;
                        }
                    }
                }

                // A successful connect clears the last error and resets the retry back-off, so a
                // later failure starts again from an immediate retry.
                extErrorMessage = PbOptional.empty();
                extLdapResultCode = PbOptional.empty();
                intRetryTimeMinutes = null;

                isTrs.append(getClass(), "handleInitState", "Connected to directory service.");

                // Existing roles services are handed the new connection so they survive a
                // reconnect without being rebuilt.
                bindUserConnection.completeAnchor(isTrs.parentAnchorFactory());

                for (final LdapUserRolesService rolesService : intRolesServices.values()) {
                    rolesService.setLdapConnection(bindUserConnection);
                }

                // The new state retains the connection in its constructor, before this state's
                // leave releases its own reference.
                intStateMachine.assignState(new TransactingState(bindUserConnection, hostname, port));
            }

            /**
             * Releases a connect still in progress, and the connection reference this state holds;
             * TransactingState retains its own reference first.
             */
            @Override
            public void leave() {
                References.cleanupNullable(bindUserConnectionResult);
                bindUserConnectionResult = null;
                References.cleanupNullable(bindUserConnection);
            }

        }

        /**
         * Works with one live bind connection. On each run it handles a disconnect, pushes new
         * options, processes authentications, reconciles roles services for the examination names,
         * attaches queued signals, and processes role refreshes.
         */
        private class TransactingState extends StateMachine.State {

            private final LdapConnection fixBindUserConnection;
            private final String fixHostname;
            private final TcpPort fixPort;
            private final LdapAuthenticationService fixAuthenticationService;

            TransactingState(final LdapConnection bindUserConnection, final String hostname, final TcpPort port) {
                PbArguments.checkNotNull(bindUserConnection, "bindUserConnection");

                // Retained because ConnectingState.leave releases its own reference once the state
                // switches.
                fixBindUserConnection = References.retain(bindUserConnection);
                fixHostname = hostname;
                fixPort = port;
                // Built from fixHostname and fixPort, so authentications go to the same server the
                // bind connection reached, even when that is a fallback.
                fixAuthenticationService =
                    LdapAuthenticationService.newInstance(createAuthenticationOptions(), bindUserConnection, isTrs.parentAnchorFactory());
            }

            @Override
            public void enter() {
                // A disconnect wakes the task so execute can notice it and move to ErrorState or
                // EndState.
                fixBindUserConnection.addDisconnectedSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // The disconnect check comes first, so no request is handed a dead connection;
                // ErrorState then fails whatever is pending.
                if (fixBindUserConnection.isDisconnected()) {
                    if (extHalt) {
                        intStateMachine.assignState(new EndState());

                        return;
                    } else {
                        isTrs.append(getClass(), "handleTransactingState", "Disconnected.");

                        intStateMachine.assignState(new ErrorState());

                        return;
                    }
                }

                // intOptionsUpdated is only true for the run in which runImpl swapped in new
                // options, so the authentication service is updated once per change.
                if (intOptionsUpdated) {
                    fixAuthenticationService.setOptions(createAuthenticationOptions());
                }

                // Every pending operation gets this connection's authentication service before
                // processing; operations queued while disconnected start here.
                for (final ReferenceCountedPendingOperation pendingOperation : extAuthentificationOperations) {
                    ((AuthentificationOperation)pendingOperation).setAuthenticationService(fixAuthenticationService);
                }

                // Each operation's process starts its authentication once it has a service and
                // reports true once its result future is completed.
                extAuthentificationOperations.processAll();

                if (intOptions.getAuthorizationOptions().isPresent()) {
                    // Examination names are reconciled only when the set changed: services for
                    // dropped names are removed, then services for new names are created.
                    if (!extExaminationNames.equals(intExaminationNames)) {
                        // Example: ext {a, b} against int {b, c} removes the service for c below
                        // and then creates one for a.
                        intExaminationNames = extExaminationNames;
                        isTrs.appendBuffer(getClass(), "handleTransactingState", "Examination names updated.",
                            intExaminationNames.store(), false);

                        final Iterator<ReferenceCountedObjectMap.Entry<LdapUserName, LdapUserRolesService>> rolesServiceIterator =
                            intRolesServices.entrySet().iterator();
                        while (rolesServiceIterator.hasNext()) {
                            final ReferenceCountedObjectMap.Entry<LdapUserName, LdapUserRolesService> rolesService =
                                rolesServiceIterator.next();

                            if (!intExaminationNames.contains(rolesService.getKey())) {
                                isTrs.appendFmt(getClass(), "handleTransactingState", "Roles service for name %s removed",
                                    rolesService.getKey());

                                rolesServiceIterator.remove();
                            }
                        }

                        // The key set is read after the removals, so only names without a service
                        // get a new one.
                        final Set<LdapUserName> rolesServicesKeys = intRolesServices.keySet();
                        for (final LdapUserName examinationName : intExaminationNames) {
                            if (!rolesServicesKeys.contains(examinationName)) {
                                // Each new service shares this state's bind connection; put is
                                // expected to keep its own reference, since the local one is
                                // released right after.
                                final LdapUserRolesService rolesService = LdapUserRolesService.newInstance(fixBindUserConnection,
                                    buildLdapUserRolesServiceOptions(intOptions, examinationName), isTrs.parentAnchorFactory());
                                try {
                                    intRolesServices.put(examinationName, rolesService);
                                } finally {
                                    References.cleanup(rolesService);
                                }
                            }
                        }
                    }

                    // A roles-updated signal is attached once its name has a roles service and is
                    // then dropped from the map; names without a service stay queued for later
                    // runs.
                    for (final Iterator<Map.Entry<LdapUserName, Signal>> rolesUpdatedSignalsIterator =
                        extRolesUpdatedSignals.entrySet().iterator(); rolesUpdatedSignalsIterator.hasNext();) {
                        final Map.Entry<LdapUserName, Signal> next = rolesUpdatedSignalsIterator.next();

                        final PbOptional<LdapUserRolesService> rolesService = intRolesServices.get(next.getKey());
                        try {
                            if (rolesService.isPresent()) {
                                // The name's Signal is attached as a signalable, so every listener
                                // registered on the Signal is notified through it.
                                rolesService.get().addDeterminationResultUpdatedSignalable(next.getValue().asSignalable());
                                rolesUpdatedSignalsIterator.remove();
                            }
                        } finally {
                            References.cleanup(rolesService);
                        }
                    }

                    // Finished names are collected first and removed afterwards so the map is not
                    // changed while its entries are iterated.
                    final LdapUserNameSet.Builder finishedOperations = LdapUserNameSet.Builder.newInstance();
                    for (final ReferenceCountedObjectMap.Entry<LdapUserName, RefreshRolesOperation> entry : extRefreshRolesOperations
                        .entrySet()) {
                        final PbOptional<LdapUserRolesService> rolesService = intRolesServices.get(entry.getKey());

                        try {
                            // Without a roles service the operation runs its own 10-second timeout
                            // and fails if no service appears.
                            if (rolesService.isPresent()) {
                                // A service found in a later run is handed over then; the
                                // operation only starts its refresh on the first process call that
                                // has a service.
                                entry.value().setRolesService(rolesService.get());
                            }

                            if (entry.value().process()) {
                                finishedOperations.add(entry.getKey());
                            }
                        } finally {
                            References.cleanup(rolesService);
                        }
                    }

                    for (final LdapUserName name : finishedOperations.build()) {
                        extRefreshRolesOperations.remove(name);
                    }
                } else {
                    // Resetting the names means that, if authorization options return with names
                    // {a, b}, the check above finds them different from the empty set and creates
                    // both services again.
                    intExaminationNames = LdapUserNameSet.getEmptyInstance();
                    isTrs.append(getClass(), "handleTransactingState", "Examination names cleared.");

                    intRolesServices.clear();
                }

                // Halt is checked last, so requests already processed in this run keep their
                // results.
                if (extHalt) {
                    intStateMachine.assignState(new EndState());

                    return;
                }
            }

            @Override
            public void leave() {
                // Unregisters the disconnect wake-up, then releases the references taken in the
                // constructor.
                fixBindUserConnection.removeDisconnectedSignalable(isTask.asSignalable());
                References.cleanup(fixBindUserConnection);
                References.cleanup(fixAuthenticationService);
            }

            /**
             * Built from the current intOptions plus the fixed host and port. Bind credentials are
             * not included, since the service works over the given bind connection.
             */
            private LdapAuthenticationOptions createAuthenticationOptions() {
                return LdapAuthenticationOptions.Builder.newInstance().setHostname(fixHostname).setPort(fixPort)
                    .setEncryptionType(intOptions.getEncryptionType()).setHostnameVerification(intOptions.isHostnameVerification())
                    .setValidateServerCertificate(intOptions.isValidateServerCertificate())
                    .setTrustedCertificates(intOptions.getTrustedCertificates()).setBaseDN(intOptions.getBaseDN())
                    .setFilter(intOptions.getFilter()).setSearchScope(intOptions.getSearchScope())
                    .setTimeoutSeconds(intOptions.getTimeoutSeconds()).setUserNameAttribute(intOptions.getUserNameAttribute())
                    .setUserDisplayNameAttribute(intOptions.getUserDisplayNameAttribute())
                    .setUserEmailAddressAttribute(intOptions.getUserEmailAddressAttribute()).build();
            }

        }

        /**
         * Runs once per failure: it fails the pending requests and hands over to WaitRetryState.
         */
        private class ErrorState extends StateMachine.State {

            @Override
            public void execute() {
                // Fails every pending authentication and refresh request with the last connect
                // error before waiting to retry.
                cleanup();

                intStateMachine.assignState(new WaitRetryState());
            }

        }

        /**
         * Waits before reconnecting. The first wait after a successful connect is only an
         * immediate reschedule, after which waits grow from 5 minutes, doubling up to 1440.
         * Pending requests cut a wait short.
         */
        private class WaitRetryState extends StateMachine.State {

            private final Timer fixRetryTimer = isTask.newTimer();
            /**
             * A new instance per entry, so it starts false. True means a retry is due once no
             * timer is running.
             */
            private boolean intRetryTimerScheduled;

            /**
             * New requests cancel a running retry timer, so a reconnect is tried at once instead
             * of after the back-off.
             */
            @Override
            public void execute() {
                if (!extAuthentificationOperations.isEmpty()) {
                    if (fixRetryTimer.isScheduled()) {
                        isTrs.append(getClass(), "execute", "Retry timer unscheduled because of new authentication requests.");
                        fixRetryTimer.unschedule();
                    }

                    intRetryTimerScheduled = true;
                }

                if (!extRefreshRolesOperations.isEmpty()) {
                    if (fixRetryTimer.isScheduled()) {
                        isTrs.append(getClass(), "execute", "Retry timer unscheduled because of new refresh roles requests.");
                        fixRetryTimer.unschedule();
                    }

                    intRetryTimerScheduled = true;
                }

                if (fixRetryTimer.isScheduled()) {
                    isTrs.append(getClass(), "execute", "Retry timer is scheduled.");

                    if (extHalt) {
                        intStateMachine.assignState(new EndState());

                        return;
                    }
                } else {
                    // Here intRetryTimerScheduled set means a wait has passed or new requests
                    // arrived, so a new connect is started.
                    if (intRetryTimerScheduled) {
                        extErrorAlert.unset();

                        intRetryTimerScheduled = false;
                        extErrorMessage = PbOptional.empty();
                        extLdapResultCode = PbOptional.empty();

                        isTrs.append(getClass(), "execute", "Retry timer expired. Try to connect again.");

                        intStateMachine.assignState(new ConnectingState());
                    } else {
                        // The error alert is raised only when no request is waiting; it is cleared
                        // again when a retry starts.
                        extErrorAlert.set();

                        intRetryTimerScheduled = true;

                        // Example of the sequence: the first failure retries on the next run, and
                        // later failures wait 5, 10, 20 minutes and so on. A successful connect
                        // sets this back to null.
                        if (intRetryTimeMinutes == null) {
                            isTrs.append(getClass(), "execute", "Retry again.");

                            isTask.schedule();

                            intRetryTimeMinutes = Imp.RETRY_TIME_MINUTES_START;
                        } else {
                            isTrs.appendFmt(getClass(), "execute", "Retry again in %d minutes.", intRetryTimeMinutes);

                            fixRetryTimer.schedule(intRetryTimeMinutes.intValue(), TimeUnit.MINUTES);

                            // The doubling saturates instead of overflowing and is then capped;
                            // after 5 waits of 5..80 minutes the next is 160, and from 1280 on it
                            // stays at 1440.
                            intRetryTimeMinutes =
                                Math.min(PbIntegers.mulSaturating(2, intRetryTimeMinutes.intValue()), Imp.RETRY_TIME_MINUTES_END);
                        }
                    }
                }
            }

            /**
             * Releases the retry timer when the state changes.
             */
            @Override
            public void leave() {
                References.cleanup(fixRetryTimer);
            }

        }

        /**
         * Terminal state: it stops the task. It is reached from the other states when extHalt is
         * set.
         */
        private class EndState extends StateMachine.State {

            public EndState() {
            }

            @Override
            public void execute() {
                isTrs.append(getClass(), "execute", "Task halt.");

                isTask.halt();
            }

        }

    }

    /**
     * One authentication request. TransactingState supplies the authentication service, process
     * starts and then polls the service's future, and the outcome is copied into fixResult, which
     * the caller holds.
     */
    private static final class AuthentificationOperation extends BaseReferenceCountedObject
        implements ReferenceCountedPendingOperation {
        @SuppressWarnings("hiding")
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AuthentificationOperation.class);

        private final TraceStream isTrs;
        private final LdapUserName fixUsername;
        private final String fixPassword;
        private final Signalable fixTaskSignalable;
        private final SimpleFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> fixResult;
        /**
         * Set by TransactingState; it stays empty while the operation waits in the list during
         * connecting or retrying.
         */
        private PbOptional<LdapAuthenticationService> extAuthenticationService = PbOptional.empty();
        private PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> intAuthenticationFutureResult;

        public AuthentificationOperation(final TraceStream trs, final LdapUserName username, final String password,
            final Signalable taskSignalable) {
            super(SORT);

            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(username, "username");
            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(taskSignalable, "taskSignalable");

            isTrs = trs;
            fixUsername = username;
            fixPassword = password;
            fixTaskSignalable = taskSignalable;
            fixResult = SimpleFutureResult.newInstance();
        }

        public PbFutureResult<LdapAuthenticationResult, LdapAuthenticationFailedException> getResult() {
            return fixResult;
        }

        /**
         * Used by cleanup; it passes on the last connect error so the caller can see why the
         * request failed.
         */
        public void setNoConnectionToServiceError(final PbOptional<String> errorMessage, final PbOptional<String> ldapResultCode) {
            fixResult.setException(LdapAuthenticationNoConnectionToServiceException
                .newInstance(errorMessage, ldapResultCode, "Bind connection cannot be established."));
        }

        /**
         * A new connection brings a new authentication service, so the operation drops its
         * reference to the old one here.
         */
        public void setAuthenticationService(final LdapAuthenticationService authenticationService) {
            PbArguments.checkNotNull(authenticationService, "authenticationService");

            // Same instance is ignored; otherwise the held reference is swapped to the new
            // service.
            if (extAuthenticationService.isPresent() && extAuthenticationService.get() == authenticationService) {
                return;
            }

            extAuthenticationService = References.copy(extAuthenticationService, authenticationService);
        }

        /**
         * Returns true only after fixResult has been completed. Without a service it returns false
         * without registering any wake-up, so the next task run retries it.
         */
        @Override
        public boolean process() {
            // The authentication starts only once; later calls only poll the same future.
            if (intAuthenticationFutureResult == null) {
                if (!extAuthenticationService.isPresent()) {
                    return false;
                }

                intAuthenticationFutureResult = extAuthenticationService.get().authenticate(fixUsername, fixPassword);
            }

            if (!intAuthenticationFutureResult.isEnd()) {
                // Re-registered on each unfinished poll so the task wakes when the result ends.
                intAuthenticationFutureResult.addEndSignalable(fixTaskSignalable);

                return false;
            } else {
                final LdapAuthenticationResult ldapResult;
                try {
                    ldapResult = intAuthenticationFutureResult.get();
                } catch (final LdapAuthenticationFailedException e) {
                    // The service's failure exception is passed to the caller unchanged.
                    isTrs.appendFmtBuffer(getClass(), "process", "Authentification of user \"%s\" failed.", e, false, fixUsername);

                    fixResult.setException(e);

                    return true;
                }

                isTrs.appendFmt(getClass(), "process", "Authentification of user \"%s\" successful.", fixUsername);

                fixResult.set(ldapResult);

                return true;
            }
        }

        /**
         * A result still open on release is completed as aborted, so callers never wait for ever.
         */
        @Override
        protected void onRelease() {
            if (intAuthenticationFutureResult != null) {
                // Stops a released operation from waking the task when its authentication ends
                // later.
                intAuthenticationFutureResult.removeEndSignalable(fixTaskSignalable);
            }

            References.cleanup(extAuthenticationService);

            if (!fixResult.isEnd()) {
                fixResult.setException(LdapAuthenticationAbortedException.newInstance("Authentification aborted."));
            }
        }
    }

    /**
     * One role refresh for one name. It waits up to 10 seconds for a roles service, then polls
     * that service's refresh future and copies the outcome into fixResult.
     */
    private static final class RefreshRolesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
        @SuppressWarnings("hiding")
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RefreshRolesOperation.class);

        private final TraceStream isTrs;
        private final LdapUserName fixUsername;
        private final Signalable fixTaskSignalable;
        /**
         * Shared by every caller who joined this refresh through refreshRoles.
         */
        private final SimpleFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> fixResult;
        private final Timer fixTimeoutTimer;
        private final Signal fixTimeoutSignal = Signal.newInstance();
        /**
         * Ensures the 10-second timer is scheduled only once, on the first process call without a
         * service.
         */
        private boolean intTimerStarted;
        /**
         * Set by TransactingState when the name has a roles service; it stays empty otherwise.
         */
        private PbOptional<LdapUserRolesService> extRolesService = PbOptional.empty();
        private PbFutureResult<UserRoleDeterminationResult, LdapUserRolesServiceException> intRolesFutureResult;

        public RefreshRolesOperation(final TraceStream trs, final LdapUserName username, final Signalable taskSignalable) {
            super(SORT);

            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(username, "username");
            PbArguments.checkNotNull(taskSignalable, "taskSignalable");

            isTrs = trs;
            fixUsername = username;
            fixTaskSignalable = taskSignalable;
            fixResult = SimpleFutureResult.newInstance();
            // The timer asserts fixTimeoutSignal, which wakes the task so process can see the
            // timeout.
            fixTimeoutTimer = Timer.newInstance(fixTimeoutSignal);

            fixTimeoutSignal.addSignalable(taskSignalable);
        }

        public PbFutureResult<UserRoleDeterminationResult, LdapRefreshRolesFailedException> getResult() {
            return fixResult;
        }

        /**
         * Used by cleanup on connection loss, as with authentications.
         */
        public void setNoConnectionToServiceError(final PbOptional<String> errorMessage, final PbOptional<String> ldapResultCode) {
            fixResult.setException(LdapRefreshRolesNoConnectionToServiceException
                .newInstance(errorMessage, ldapResultCode, "Bind connection cannot be established."));
        }

        /**
         * Same instance is ignored; otherwise the held reference moves to the new roles service.
         */
        public void setRolesService(final LdapUserRolesService rolesService) {
            PbArguments.checkNotNull(rolesService, "rolesService");

            if (extRolesService.isPresent() && extRolesService.get() == rolesService) {
                return;
            }

            extRolesService = References.copy(extRolesService, rolesService);
        }

        /**
         * Returns true once fixResult is completed. Example: the first call without a service
         * schedules the timer and returns false. If a service appears in a later run before the
         * timer fires, the refresh starts and the timer no longer matters. If the signal is
         * asserted first, the operation fails.
         */
        @Override
        public boolean process() {
            if (intRolesFutureResult == null) {
                if (!extRolesService.isPresent()) {
                    if (!intTimerStarted) {
                        intTimerStarted = true;

                        // A refresh waits at most 10 seconds for a roles service to show up before
                        // failing for lack of a connection.
                        fixTimeoutTimer.schedule(10, TimeUnit.SECONDS);

                        return false;
                    } else if (fixTimeoutSignal.isAsserted()) {
                        isTrs.appendNotable(getClass(), "process", "Timeout. No connection to LDAP directory service.");

                        fixResult.setException(LdapRefreshRolesNoConnectionToServiceException.newInstance());

                        return true;
                    } else {
                        return false;
                    }
                }

                // The refresh is started once; later calls only poll this future.
                intRolesFutureResult = extRolesService.get().refresh();
            }

            if (!intRolesFutureResult.isEnd()) {
                // Registered again on each unfinished poll so the task wakes when the refresh
                // ends.
                intRolesFutureResult.addEndSignalable(fixTaskSignalable);

                return false;
            }

            final UserRoleDeterminationResult rolesResult;
            try {
                rolesResult = intRolesFutureResult.get();
            } catch (final LdapUserRolesServiceException e) {
                isTrs.appendFmtBuffer(getClass(), "process", "Refreshing roles of user \"%s\" failed.", e, false, fixUsername);

                // Service errors are wrapped so callers see only LdapRefreshRolesFailedException.
                fixResult.setException(LdapRefreshRolesFailedException.newInstance(e));

                return true;
            }

            isTrs.appendFmt(getClass(), "process", "Refreshing roles of user \"%s\" successful.", fixUsername);

            fixResult.set(rolesResult);

            return true;
        }

        @Override
        protected void onRelease() {
            // Stops a released operation from waking the task when its refresh ends later.
            if (intRolesFutureResult != null) {
                intRolesFutureResult.removeEndSignalable(fixTaskSignalable);
            }

            References.cleanup(extRolesService);
            // Releasing the timer also covers the case where it is still scheduled because a
            // service turned up in time.
            References.cleanup(fixTimeoutTimer);

            // An open result on release is completed as aborted.
            if (!fixResult.isEnd()) {
                fixResult.setException(LdapRefreshRolesAbortedException.newInstance("Refreshing roles aborted."));
            }
        }

    }

}
