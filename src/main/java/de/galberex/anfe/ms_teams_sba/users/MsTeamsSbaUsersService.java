/*
 * Keeps a cached list of users fetched by an HTTP GET from a fixed local diagnostics endpoint. The
 * list is fetched again on a timer, on demand, and when the SBA connection comes back. The public
 * class wraps a private implementation and forwards every call under the shared monitor after a
 * released check. The implementation runs a state machine on its task: it waits for the
 * diagnostics service to finish startup, then moves between an idle state, which decides whether
 * to fetch, and a fetching state, which sends the request, buffers the response and parses a JSON
 * array; a halt leads to an end state. Fields starting with ext hold what callers see and change,
 * fields starting with int hold what the task has applied, and each published change asserts a
 * signal that is then replaced by a fresh one.
 */
package de.galberex.anfe.ms_teams_sba.users;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.UnavailableException;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientBufferedReceiver;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientGetRequest;
import de.galberex.http.client.HttpClientRequestOptions;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.iri.Iri;

import java.util.concurrent.TimeUnit;

/**
 * Service to get the list of users executing SBAs in Microsoft Teams.
 * <p>The user list is requested from the SBA diagnostics interface and refreshed periodically.
 */
public final class MsTeamsSbaUsersService extends AsyncHaltTaskTemplate {

    /**
     * Passed to the base constructor to tag wrapper instances; Imp passes its own sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MsTeamsSbaUsersService.class);

    /**
     * Builds the implementation and wraps it; the finally drops the reference this method holds on
     * imp whether wrapping succeeds or throws, so the local reference never outlives this call.
     */
    public static MsTeamsSbaUsersService newInstance(HttpClientDomain httpClientDomain, MsTeamsSbaDiagnosticsService diagnosticsService, MsTeamsSbaUsersServiceOptions options, TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(httpClientDomain, diagnosticsService, options, anchorFactory);
        try {
            return new MsTeamsSbaUsersService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Becomes true when the first fetch attempt ends, successful or not, or when the idle state
     * first settles into waiting; it is never reset.
     */
    public boolean isStartupCompleted() {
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

    public MsTeamsSbaUsersServiceOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    /**
     * Imp ignores options equal to the current ones; otherwise it publishes them and schedules the
     * task to apply them.
     */
    public void setOptions(MsTeamsSbaUsersServiceOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setOptions(options);
        }
    }

    /**
     * A signalable hears only the next change: Imp asserts the signal and then replaces it, so the
     * signalable has to be added again after each notification.
     */
    public void addOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addOptionsUpdatedSignalable(signalable);
        }
    }

    public void removeOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeOptionsUpdatedSignalable(signalable);
        }
    }

    // Returns if the service is enabled.
    public boolean isEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnabled();
        }
    }

    // Enables or disables the service.
    public void setEnabled(boolean enabled) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setEnabled(enabled);
        }
    }

    public void addEnabledUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEnabledUpdatedSignalable(signalable);
        }
    }

    public void removeEnabledUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEnabledUpdatedSignalable(signalable);
        }
    }

    /**
     * Starts a fetch even while the service is disabled. The result fails with an unavailable
     * exception if the SBA connection is down when the task next runs, and with a halt exception
     * if the service ends first.
     */
    public PbFutureResult<MsTeamsSbaUserList, PbException> refreshUsers() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().refreshUsers();
        }
    }

    // Optional user list returned from the last successfully executed "get users" request.
    // Empty, if the user list is unknown. e.g. if the service is disabled or a "get users" request was
    // not yet completed successfully.
    public PbOptional<MsTeamsSbaUserList> getUsers() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getUsers();
        }
    }

    public void addUsersUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addUsersUpdatedSignalable(signalable);
        }
    }

    public void removeUsersUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeUsersUpdatedSignalable(signalable);
        }
    }

    /**
     * The status holds the current state, the enabled flag and the last users request info; it
     * changes only through Imp's deduplicating externalizeStatus.
     */
    public MsTeamsSbaUsersServiceStatus getStatus() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getStatus();
        }
    }

    public void addStatusUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addStatusUpdatedSignalable(signalable);
        }
    }

    public void removeStatusUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeStatusUpdatedSignalable(signalable);
        }
    }

    /* SERVICE SUPPORT -------------------------------------------------------------------------------------------- */

    private MsTeamsSbaUsersService(Imp imp) {
        // The base class keeps Imp in the inherited imp field, which imp() casts back.
        super(SORT, imp);
    }

    private Imp imp() {
        return (Imp) imp;
    }

    /* IMPLEMENTATION --------------------------------------------------------------------------------------------- */

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Every fetch goes to this fixed IRI, whatever the options hold.
         */
        private static final Iri USERS_URL = Iri.newInstance("http://localhost:8081/api/v1/diagnostics/users");

        /**
         * Upper bound passed to the buffered receiver for the response body.
         */
        private static final PbIntUnsigned MAX_BUFFER_SIZE = PbIntUnsigned.valueOf(25000000);
        /**
         * The unit is supplied at the call: 30 with TimeUnit.MINUTES is the wait after a
         * successful fetch before the next one.
         */
        private static final PbDuration TIMEOUT_MINUTES = PbDuration.valueOf(30);
        /**
         * 30 with TimeUnit.SECONDS is the wait after a failed fetch before retrying.
         */
        private static final PbDuration ERROR_TIMEOUT_SECONDS = PbDuration.valueOf(30);

        private final HttpClientDomain fixHttpClientDomain;
        private final MsTeamsSbaDiagnosticsService fixDiagnosticsService;

        /**
         * Drives the waiting, idle, fetching and end states; runImpl advances it on each task run.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * While this timer is scheduled, IdleState does not fetch; it is released in
         * onReleaseImpl.
         */
        private final Timer fixRetryTimer = isTask.newTimer();

        /**
         * Asserted at most once and never replaced, unlike the ext*UpdatedSignal fields.
         */
        private final Signal fixStartupCompletedSignal = Signal.newInstance();

        /**
         * Task-side values: intEnabled is the enabled flag the idle state has applied,
         * intSbaAvailable is the last SBA availability seen, and intError is set by a failed fetch
         * and consumed by IdleState.enter.
         */
        private boolean intEnabled;
        private MsTeamsSbaUsersServiceOptions intOptions;
        private boolean intSbaAvailable;
        private boolean intError;

        /**
         * Caller-side values, changed under the monitor by setters and read by the task; each
         * paired signal is asserted on change and then swapped for a fresh one.
         */
        private MsTeamsSbaUsersServiceOptions extOptions;
        private Signal extOptionsUpdatedSignal = Signal.newInstance();

        private boolean extEnabled;
        private Signal extEnabledUpdatedSignal = Signal.newInstance();

        private PbOptional<MsTeamsSbaUserList> extUsers = PbOptional.empty();
        /**
         * Non-null only while a refresh is pending; the task completes it and sets the field back
         * to null.
         */
        private SimpleFutureResult<MsTeamsSbaUserList, PbException> extRefreshUsers;
        private Signal extUsersUpdatedSignal = Signal.newInstance();

        private MsTeamsSbaUsersServiceStatus extStatus;
        private Signal extStatusUpdatedSignal = Signal.newInstance();

        private Imp(HttpClientDomain httpClientDomain, MsTeamsSbaDiagnosticsService diagnosticsService, MsTeamsSbaUsersServiceOptions options, TraceAnchorFactory anchorFactory) {
            super(SORT, MsTeamsSbaUsersService.class, anchorFactory);

            PbArguments.checkNotNull(options, "options");

            // Both services are retained here and released in onReleaseImpl; each gets this
            // instance's trace parent anchor factory.
            fixHttpClientDomain = References.retain(httpClientDomain);
            fixHttpClientDomain.completeAnchor(isTrs.parentAnchorFactory());
            fixDiagnosticsService = References.retain(diagnosticsService);
            fixDiagnosticsService.completeAnchor(isTrs.parentAnchorFactory());

            intOptions = options;
            extOptions = intOptions;

            // The enabled flag comes from the options, so a disabled configuration starts in the
            // DISABLED state built below.
            intEnabled = extOptions.isEnabled();
            extEnabled = intEnabled;
            isTrs.setProperty("enabled", intEnabled);

            extStatus = MsTeamsSbaUsersServiceStatus.Builder.newInstance()
                    .setEnabled(intEnabled)
                    .setState(intEnabled ? MsTeamsSbaUsersServiceState.IDLE : MsTeamsSbaUsersServiceState.DISABLED)
                    .build();
        }

        /* Interface -------------------------------------------------------------------------------------------- */

        public final boolean isStartupCompleted() {
            synchronized (isMonitor) {
                checkReleased();
                return fixStartupCompletedSignal.isAsserted();
            }
        }

        public final void addStartupCompletedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixStartupCompletedSignal.addSignalable(signalable);
            }
        }

        public final void removeStartupCompletedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        public MsTeamsSbaUsersServiceOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return extOptions;
            }
        }

        public void setOptions(MsTeamsSbaUsersServiceOptions options) {
            PbArguments.checkNotNull(options, "options");

            synchronized (isMonitor) {
                checkReleased();

                // Equal options are a no-op: no signal fires and the task is not scheduled.
                if (extOptions.equals(options))
                    return;
                extOptions = options;

                extOptionsUpdatedSignal.setAsserted();
                extOptionsUpdatedSignal = Signal.newInstance();

                // The options carry their own enabled flag, so an options change can also flip
                // enabled; both signals then fire, the options signal first.
                if (extOptions.isEnabled() != extEnabled) {
                    extEnabled = extOptions.isEnabled();
                    extEnabledUpdatedSignal.setAsserted();
                    extEnabledUpdatedSignal = Signal.newInstance();
                }

                // The task applies the change in IdleState.execute, which compares extEnabled with
                // intEnabled.
                isTask.schedule();
            }
        }

        public void addOptionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extOptionsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeOptionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extOptionsUpdatedSignal.removeSignalable(signalable);
            }
        }

        public boolean isEnabled() {
            synchronized (isMonitor) {
                checkReleased();
                return extEnabled;
            }
        }

        public void setEnabled(boolean enabled) {
            synchronized (isMonitor) {
                checkReleased();

                if (extEnabled == enabled)
                    return;
                extEnabled = enabled;

                extEnabledUpdatedSignal.setAsserted();
                extEnabledUpdatedSignal = Signal.newInstance();
                // Rebuilds the options with the new flag so that getOptions agrees with isEnabled;
                // this is why the options signal fires as well.
                extOptions = extOptions.newBuilder().setEnabled(enabled).build();
                extOptionsUpdatedSignal.setAsserted();
                extOptionsUpdatedSignal = Signal.newInstance();
                isTask.schedule();
            }
        }

        public void addEnabledUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEnabledUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeEnabledUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEnabledUpdatedSignal.removeSignalable(signalable);
            }
        }

        public PbOptional<MsTeamsSbaUserList> getUsers() {
            synchronized (isMonitor) {
                checkReleased();
                return extUsers;
            }
        }

        // Requests a "get users" call on the SBA.
        // Calls made while a refresh is pending share the same pending result.
        public PbFutureResult<MsTeamsSbaUserList, PbException> refreshUsers() {
            synchronized (isMonitor) {
                checkReleased();

                // Once the end state is entered, a refresh fails at once instead of waiting on a
                // task that has halted.
                if (fixStateMachine.isIn(EndState.class))
                    return ConstFutureResult.newInstance(PbException.newInstance("Service ended"));

                if (extRefreshUsers != null)
                    return extRefreshUsers;

                // The task resolves this future in IdleState or GettingUsersState; scheduling
                // wakes the task even when the retry timer would otherwise keep it idle.
                extRefreshUsers = SimpleFutureResult.newInstance();
                isTask.schedule();
                return extRefreshUsers;
            }
        }

        public void addUsersUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUsersUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeUsersUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUsersUpdatedSignal.removeSignalable(signalable);
            }
        }

        public MsTeamsSbaUsersServiceStatus getStatus() {
            synchronized (isMonitor) {
                checkReleased();
                return extStatus;
            }
        }

        public void addStatusUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStatusUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStatusUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStatusUpdatedSignal.removeSignalable(signalable);
            }
        }

        /* TaskImp ------------------------------------------------------------------------------------------------ */

        @Override
        protected void startImpl() {
            // Startup always begins by waiting for the diagnostics service; scheduling runs the
            // first pass without waiting for a signal.
            fixStateMachine.start(new WaitingForServicesStartupCompletedState());
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // Each task run advances the state machine; runs come from the signalables registered
            // in the states and from isTask.schedule calls.
            fixStateMachine.proceed();
        }

        @Override
        protected void onReleaseImpl() {
            // Releases what the constructor retained, and the timer, before the base class
            // releases its own state.
            References.cleanup(fixHttpClientDomain);
            References.cleanup(fixDiagnosticsService);
            References.cleanup(fixRetryTimer);

            super.onReleaseImpl();
        }

        /* State machine ------------------------------------------------------------------------------------- */

        private class WaitingForServicesStartupCompletedState extends StateMachine.State {

            @Override
            public void enter() {
                isTrs.append(getClass(), "enter", "Waiting  for the services to complete their startup...");
                // The task's signalable makes the task run again when diagnostics startup
                // completes; leave() removes it.
                fixDiagnosticsService.addStartupCompletedSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // A halt before the diagnostics service is ready goes straight to EndState without
                // any fetch.
                if (extHalt) {
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                // This can be true on the first pass if the diagnostics service had already
                // completed startup.
                if (fixDiagnosticsService.isStartupCompleted()) {
                    fixStateMachine.assignState(new IdleState());
                    isTrs.append(getClass(), "execute", "Waiting for the services to complete their startup successful.");
                }
            }

            @Override
            public void leave() {
                fixDiagnosticsService.removeStartupCompletedSignalable(isTask.asSignalable());
            }
        }

        private class IdleState extends StateMachine.State {

            @Override
            public void enter() {
                // Every entry into idle, after startup or after a fetch, reports the IDLE state,
                // or DISABLED while disabled; execute() then applies later enabled changes.
                externalizeStatus(extStatus.newBuilder().setState(intEnabled ? MsTeamsSbaUsersServiceState.IDLE : MsTeamsSbaUsersServiceState.DISABLED).build());
                // A failed fetch sets intError before coming back here; the stale list is dropped
                // and a retry is set 30 seconds out, which keeps execute() idle until the timer
                // fires.
                if (intError) {
                    intError = false;
                    externalizeUsers(PbOptional.empty());
                    fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                }
            }

            @Override
            public void execute() {
                // Halt is checked only here and in the waiting state, so a halt during a fetch
                // takes effect once the fetch returns to idle.
                if (extHalt) {
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                // Applies a caller-side enabled change; disabling also drops the cached list and
                // cancels any pending retry or refresh wait.
                if (extEnabled != intEnabled) {
                    intEnabled = extEnabled;
                    isTrs.setProperty("enabled", intEnabled);
                    if (intEnabled) {
                        externalizeStatus(extStatus.newBuilder().setEnabled(true).setState(MsTeamsSbaUsersServiceState.IDLE).build());
                    } else {
                        externalizeStatus(extStatus.newBuilder().setEnabled(false).setState(MsTeamsSbaUsersServiceState.DISABLED).build());
                        externalizeUsers(PbOptional.empty());
                        fixRetryTimer.unschedule();
                    }
                }

                // Registered on every pass so that an availability change runs the task again;
                // leave() removes it when a fetch starts or the service ends.
                fixDiagnosticsService.addSbaAvailableUpdatedSignalable(isTask.asSignalable());
                final boolean newSbaAvailable = fixDiagnosticsService.isSbaAvailable();
                // intSbaAvailable starts false, so the first pass with an available SBA takes this
                // branch and clears any timer, which leads to an immediate fetch.
                if (newSbaAvailable != intSbaAvailable) {
                    intSbaAvailable = newSbaAvailable;
                    if (intSbaAvailable) {
                        isTrs.append(getClass(), "execute", "Connection to SBA service is available.");
                        fixRetryTimer.unschedule();
                    } else {
                        isTrs.append(getClass(), "execute", "Connection to SBA service is not available.");
                    }
                }

                // A pending refresh fails at once when the SBA is down; otherwise it overrides the
                // retry or refresh wait.
                if (extRefreshUsers != null) {
                    if (!intSbaAvailable) {
                        extRefreshUsers.setException(UnavailableException.newInstance());
                        extRefreshUsers = null;
                    } else {
                        fixRetryTimer.unschedule();
                    }
                }

                // Stays idle if the service is disabled with no pending refresh, if the SBA is
                // down, or while the timer runs. Example: enabled, SBA up, last fetch succeeded 10
                // minutes ago, so the timer has 20 minutes left and execute returns here; once it
                // fires, the next pass fetches.
                if ((!intEnabled && extRefreshUsers == null)
                    || !intSbaAvailable
                    || fixRetryTimer.isScheduled()) {
                    // Startup counts as complete once the service settles into waiting, even with
                    // no users fetched, for example while disabled or while the SBA is down.
                    if (!fixStartupCompletedSignal.isAsserted())
                        fixStartupCompletedSignal.setAsserted();

                    return;
                }

                // Reached when the service is enabled or a refresh is pending, the SBA is up and
                // no timer runs.
                fixStateMachine.assignState(new GettingUsersState());
            }

            @Override
            public void leave() {
                fixDiagnosticsService.removeSbaAvailableUpdatedSignalable(isTask.asSignalable());
            }
        }

        private class GettingUsersState extends StateMachine.State {

            /**
             * A new state instance is created for every fetch, so these fields start null on each
             * attempt.
             */
            private DateTime executionTime;
            private HttpClientGetRequest request;
            private HttpClientBufferedReceiver bufferedReceiver;

            @Override
            public void enter() {
                externalizeStatus(extStatus.newBuilder().setState(MsTeamsSbaUsersServiceState.GETTING_USERS).build());

                // Only the URL is set; nothing from the service options goes into the request.
                HttpClientRequestOptions requestOptions = HttpClientRequestOptions.Builder.newInstance(USERS_URL).build();
                isTrs.appendBuffer(getClass(), "enter", "Getting users...", requestOptions.store(false), false);

                // Taken before sending, so the recorded request info carries the start time of
                // this attempt.
                executionTime = DateTime.newInstanceNow();
                // The request ends asynchronously; its end signal runs the task again, and
                // execute() polls isEnd().
                request = HttpClientGetRequest.newInstance(fixHttpClientDomain, requestOptions, isTrs.parentAnchorFactory());
                request.addEndSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // Two phases: until the receiver exists, wait for the request to end and build a
                // buffered receiver from its response; after that, wait for the body.
                if (bufferedReceiver == null) {

                    if (!request.isEnd())
                        return;

                    HttpClientResponse response;
                    try {
                        // A request that ended without a response throws here; the attempt is
                        // recorded with no status line and counts as an error.
                        response = request.getResponse();
                    } catch (PbException e) {
                        isTrs.appendNotable(getClass(), "execute", "Getting users failed: Request error.");
                        final String errorMsg = "HTTP request error.";

                        externalizeStatus(extStatus.newBuilder()
                                .setLastUsersRequestInfo(MsTeamsSbaHttpRequestInfo.newInstance(executionTime, PbOptional.empty(), PbOptional.of(errorMsg))).build());
                        if (extRefreshUsers != null) {
                            extRefreshUsers.setException(PbException.newInstance(errorMsg));
                            extRefreshUsers = null;
                        }
                        // intError makes IdleState.enter clear the cached users and schedule the
                        // 30-second retry.
                        intError = true;
                        fixStateMachine.assignState(new IdleState());

                        return;
                    }

                    try {
                        // The finally releases the response once the receiver has been built from
                        // it, and also if building the receiver throws.
                        bufferedReceiver = HttpClientBufferedReceiver.newInstance(response, MAX_BUFFER_SIZE, isTrs.parentAnchorFactory());
                        bufferedReceiver.addEndSignalable(isTask.asSignalable());
                    } finally {
                        References.cleanup(response);
                    }
                }

                if (!bufferedReceiver.isEnd())
                    return;

                PbOptional<PbBuffer> receiveBuffer = bufferedReceiver.getReceiveBuffer();
                // An empty receive buffer is treated as a response error; the status line is still
                // recorded.
                if (!receiveBuffer.isPresent()) {
                    isTrs.appendNotable(getClass(), "execute", "Getting users failed: Response error.");
                    final String errorMsg = "HTTP response error";

                    externalizeStatus(extStatus.newBuilder()
                            .setLastUsersRequestInfo(MsTeamsSbaHttpRequestInfo.newInstance(executionTime, PbOptional.of(bufferedReceiver.getStatusLine()), PbOptional.of(errorMsg))).build());
                    if (extRefreshUsers != null) {
                        extRefreshUsers.setException(PbException.newInstance(errorMsg));
                        extRefreshUsers = null;
                    }
                    intError = true;
                    fixStateMachine.assignState(new IdleState());

                    return;
                }

                HttpStatusLine statusLine = bufferedReceiver.getStatusLine();
                // Any status other than 200, including other 2xx codes, is an error; the body,
                // decoded with the response charset, becomes the error message in the status and
                // in the refresh failure.
                if (statusLine.getStatusCode() != 200) {
                    isTrs.appendFmtNotable(getClass(), "execute", "Getting users failed: Unexpected status code. Status code: %d, Reason: %s",
                            statusLine.getStatusCode(), statusLine.getReasonPhrase());
                    final String errorMsg = receiveBuffer.get().readString(bufferedReceiver.getCharset());

                    externalizeStatus(extStatus.newBuilder()
                            .setLastUsersRequestInfo(MsTeamsSbaHttpRequestInfo.newInstance(executionTime, PbOptional.of(statusLine), PbOptional.of(errorMsg))).build());
                    if (extRefreshUsers != null) {
                        extRefreshUsers.setException(PbException.newInstance(errorMsg));
                        extRefreshUsers = null;
                    }
                    intError = true;
                    fixStateMachine.assignState(new IdleState());

                    return;
                }

                JsonArray json;
                try {
                    // The body is parsed as a JSON array with the response charset; a parse
                    // failure is handled like the other error paths.
                    json = JsonArray.parse(receiveBuffer.get(), bufferedReceiver.getCharset());
                } catch (PbParsingException e) {
                    isTrs.appendExceptionNotable(getClass(), "execute", "Getting users failed: JSON parsing error.", e);
                    final String errorMsg = "JSON parsing error.";

                    externalizeStatus(extStatus.newBuilder()
                            .setLastUsersRequestInfo(MsTeamsSbaHttpRequestInfo.newInstance(executionTime, PbOptional.of(bufferedReceiver.getStatusLine()), PbOptional.of(errorMsg))).build());
                    if (extRefreshUsers != null) {
                        extRefreshUsers.setException(PbException.newInstance(errorMsg));
                        extRefreshUsers = null;
                    }
                    intError = true;
                    fixStateMachine.assignState(new IdleState());

                    return;
                }
                isTrs.appendBuffer(getClass(), "execute", "Getting users successful.", json.toString(), false);
                // Only this path replaces the cached list with a value; the recorded request info
                // has a status line and no error text.
                MsTeamsSbaUserList users = MsTeamsSbaUserList.fromJson(json);

                externalizeStatus(extStatus.newBuilder()
                        .setLastUsersRequestInfo(MsTeamsSbaHttpRequestInfo.newInstance(executionTime, PbOptional.of(bufferedReceiver.getStatusLine()), PbOptional.empty())).build());
                // The users are published before the pending refresh completes, so a caller woken
                // by the future already sees them through getUsers().
                externalizeUsers(PbOptional.of(users));
                if (extRefreshUsers != null) {
                    extRefreshUsers.set(users);
                    extRefreshUsers = null;
                }

                if (!fixStartupCompletedSignal.isAsserted())
                    fixStartupCompletedSignal.setAsserted();

                // After a success the service waits 30 minutes; IdleState stays idle until the
                // timer fires or a refresh or an SBA reconnect clears it.
                fixRetryTimer.schedule(TIMEOUT_MINUTES, TimeUnit.MINUTES);
                fixStateMachine.assignState(new IdleState());
            }

            @Override
            public void leave() {
                // leave() runs on every exit path; the receiver is null when the request itself
                // failed.
                request.removeEndSignalable(isTask.asSignalable());
                if (bufferedReceiver != null)
                    bufferedReceiver.removeEndSignalable(isTask.asSignalable());

                // Asserted here as well, so the first fetch attempt completes startup even when it
                // fails.
                if (!fixStartupCompletedSignal.isAsserted())
                    fixStartupCompletedSignal.setAsserted();

                References.cleanup(request);
                References.cleanupNullable(bufferedReceiver);
            }
        }

        private class EndState extends StateMachine.State {

            @Override
            public void execute() {
                // A pending refresh fails with a halt exception rather than being left unresolved.
                if (extRefreshUsers != null) {
                    extRefreshUsers.setException(PbHaltException.newInstance());
                    extRefreshUsers = null;
                }

                fixRetryTimer.unschedule();
                haltTask();
            }

        }

        /* Main internal notifications --------------------------------------------------------------------------- */

        private void externalizeStatus(MsTeamsSbaUsersServiceStatus status) {
            // Equal statuses are dropped, so the status signal fires only on a real change; for
            // example, entering IdleState from the waiting state with the constructor's IDLE
            // status changes nothing.
            PbArguments.checkNotNull(status, "status");

            if (status.equals(extStatus))
                return;

            extStatus = status;
            extStatusUpdatedSignal.setAsserted();
            extStatusUpdatedSignal = Signal.newInstance();
            // The trace property holds the stored form of the latest status.
            isTrs.setProperty("status", extStatus.store());
        }

        private void externalizeUsers(PbOptional<MsTeamsSbaUserList> users) {
            PbArguments.checkNotNull(users, "users");

            // Clearing a list that is already empty does nothing, so repeated failed fetches fire
            // the users signal only once.
            if (users.equals(extUsers))
                return;

            extUsers = users;
            extUsersUpdatedSignal.setAsserted();
            extUsersUpdatedSignal = Signal.newInstance();
            // Traces the user count, or a dash when the list is unknown.
            if (users.isPresent())
                isTrs.setProperty("users", users.get().size());
            else
                isTrs.setProperty("users", "-");
        }

    }

}
