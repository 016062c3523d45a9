/*
 * Drives one ACME authorization from its first refresh to a final status. The public wrapper
 * forwards each call, under its monitor, to a private task implementation. That task refreshes the
 * remote authorization through the session on a timer, mirrors the authorization's challenges into
 * a map of challenge services, and turns the remote status into a lifecycle state. On each run,
 * runImpl first settles any deactivation requested through deactivate(), then steps the main
 * coroutine. The main coroutine steps a refresh coroutine and, on release, may step a deactivation
 * coroutine. Working state lives in builders, and externalizeState and processChallengesUpdate
 * publish snapshots through one-shot signals.
 */
package de.galberex.acme.authorization;

import de.galberex.acme.AcmeModule;
import de.galberex.acme.challenge.AcmeChallengePreparationFactory;
import de.galberex.acme.challenge.AcmeChallengePreparationOptions;
import de.galberex.acme.challenge.AcmeChallengeService;
import de.galberex.acme.challenge.AcmeChallengeServiceMap;
import de.galberex.acme.challenge.AcmeChallengeServiceState;
import de.galberex.acme.protocol.AcmeAuthorization;
import de.galberex.acme.protocol.AcmeAuthorizationStatus;
import de.galberex.acme.protocol.AcmeChallenge;
import de.galberex.acme.session.AcmeSession;
import de.galberex.pb.PbArguments;
import de.galberex.base.Coroutine;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.base.ValueUnknownException;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.iri.Iri;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class AcmeAuthorizationService
        extends AsyncHaltTaskTemplate {

    /**
     * Sort that identifies the wrapper type to the reference-counting system; the constructor
     * hands it to the base class.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE,
                    AcmeAuthorizationService.class);

    /**
     * Creates the implementation and wraps it. The finally drops the reference created by new Imp
     * in every case, so a failing wrapper constructor does not leave imp behind, and on success
     * imp is reached only through the wrapper.
     */
    public static AcmeAuthorizationService newInstance(final AcmeSession session,
                                                       final AcmeChallengePreparationFactory preparationFactory,
                                                       final PbOptional<AcmeChallengePreparationOptions> preparationOptions,
                                                       final Iri authorizationUrl,
                                                       final Iri accountUrl,
                                                       final CryPkeyPrivate privateKey,
                                                       final TraceAnchorFactory anchorFactory) {
        final Imp imp =
                new Imp(session,
                        preparationFactory,
                        preparationOptions,
                        authorizationUrl,
                        accountUrl,
                        privateKey,
                        anchorFactory);
        try {
            return new AcmeAuthorizationService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AcmeAuthorizationService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Each public method takes the wrapper monitor and calls checkReleased before forwarding to
     * imp, so a call after release fails there and never touches released implementation state.
     */
    public Iri getUrl() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getUrl();
        }
    }

    public AcmeAuthorizationServiceState getState() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getState();
        }
    }

    public void addStateUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addStateUpdatedSignalable(signalable);
        }
    }

    public void removeStateUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeStateUpdatedSignalable(signalable);
        }
    }

    /**
     * The returned map carries a reference retained for the caller (see Imp.getChallenges), which
     * the caller must clean up.
     */
    public AcmeChallengeServiceMap getChallenges() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getChallenges();
        }
    }

    /**
     * A signalable added here sits on the current signal only; once a challenge update asserts
     * that signal, a fresh one replaces it, so a listener must add itself again to hear later
     * updates.
     */
    public void addChallengesUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addChallengesUpdatedSignalable(signalable);
        }
    }

    public void removeChallengesUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeChallengesUpdatedSignalable(signalable);
        }
    }

    /**
     * Repeated calls made while a deactivation is still outstanding receive the same future.
     */
    public PbFutureResult<PbVoid, PbException> deactivate() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().deactivate();
        }
    }

    /**
     * The base class stores imp as its own Imp type; the cast holds because the only constructor
     * receives this nested Imp.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp
            extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE,
                        Imp.class);

        /**
         * Fallback delay before the next refresh, used when the server gave no retry time or when
         * a refresh failed.
         */
        private static final int AUTHORIZATION_REFRESH_TIMEOUT_SECS = 5;

        /**
         * Lower bound for a server-given retry time: any retry time earlier than now plus 500 ms
         * is moved to now plus 500 ms.
         */
        private static final int MIN_AUTHORIZATION_REFRESH_TIMEOUT_MSECS = 500;

        private final AcmeSession fixSession;

        /**
         * Created from the task and shared by the refresh coroutine; while it is scheduled, no new
         * refresh request starts. onReleaseImpl releases it.
         */
        private final Timer fixAuthorizationRefreshTimer = isTask.newTimer();

        private final AcmeChallengePreparationFactory fixPreparationFactory;

        private final PbOptional<AcmeChallengePreparationOptions> fixPreparationOptions;

        private final Iri fixAuthorizationUrl;

        private final Iri fixAccountUrl;

        private final CryPkeyPrivate fixPrivateKey;

        /**
         * Main coroutine stepped by runImpl; once it ends, runImpl halts the task.
         */
        private final AuthenticationCoroutine fixAuthorizationCoroutine = new AuthenticationCoroutine();

        /**
         * Refresh status starts IDLE, and the remote state starts as an unknown-value error until
         * the first refresh answers.
         */
        private final AcmeAuthorizationServiceAuthorizationRefreshState.Builder intAuthorizationRefreshState =
                AcmeAuthorizationServiceAuthorizationRefreshState.Builder.newInstance(
                        AcmeAuthorizationServiceAuthorizationRefreshStatus.IDLE,
                        AcmeAuthorizationServiceRemoteStateOrError.ofError(ValueUnknownException.newInstance()));

        /**
         * Lifecycle starts IDLE, becomes PENDING on the first pending answer, and ends as a final
         * status or as a stored exception.
         */
        private final AcmeAuthorizationServiceLifecycleState.Builder intLifecycleState =
                AcmeAuthorizationServiceLifecycleState.Builder.newInstance(
                        AcmeAuthorizationServiceLifecycleStatusOrError.of(AcmeAuthorizationServiceLifecycleStatus.IDLE));

        /**
         * Working map of challenge services keyed by challenge URL; Imp owns it, and extChallenges
         * is a snapshot built from it.
         */
        private final AcmeChallengeServiceMap.Builder intChallenges = AcmeChallengeServiceMap.Builder.newInstance();

        /**
         * Session future started by deactivate(); processDeactivation clears it once the future
         * has ended.
         */
        private PbFutureResult<AcmeSession.DeactivateAuthorizationResult, PbException> intDeactivateResult;

        /**
         * Published state built from both builders; externalizeState replaces it only when a
         * rebuilt snapshot differs.
         */
        private AcmeAuthorizationServiceState extState =
                AcmeAuthorizationServiceState.Builder.newInstance(
                        intAuthorizationRefreshState.build(),
                        intLifecycleState.build()).build();

        private Signal extStateUpdatedSignal = Signal.newInstance();

        /**
         * A null value marks the snapshot as stale, and getChallenges then rebuilds it from
         * intChallenges.
         */
        private AcmeChallengeServiceMap extChallenges = AcmeChallengeServiceMap.newEmptyInstance();

        private Signal extChallengesUpdatedSignal = Signal.newInstance();

        /**
         * Future handed to deactivate() callers; it stays set from the first deactivate() call
         * until processDeactivation completes it.
         */
        private SimpleFutureResult<PbVoid, PbException> extDeactivateResult;

        private Imp(final AcmeSession session,
                    final AcmeChallengePreparationFactory preparationFactory,
                    final PbOptional<AcmeChallengePreparationOptions> preparationOptions,
                    final Iri authorizationUrl,
                    final Iri accountUrl,
                    final CryPkeyPrivate privateKey,
                    final TraceAnchorFactory anchorFactory) {
            super(SORT,
                    AcmeAuthorizationService.class,
                    anchorFactory);
            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(preparationFactory, "preparationFactory");
            PbArguments.checkNotNull(preparationOptions, "preparationOptions");
            PbArguments.checkNotNull(authorizationUrl, "authorizationUrl");
            PbArguments.checkNotNull(accountUrl, "accountUrl");
            PbArguments.checkNotNull(privateKey, "privateKey");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Only the session is retained, because Imp calls it for its whole life and
            // onReleaseImpl releases it; the other arguments are stored as given.
            fixSession = References.retain(session);
            fixPreparationFactory = preparationFactory;
            fixPreparationOptions = preparationOptions;
            fixAuthorizationUrl = authorizationUrl;
            fixAccountUrl = accountUrl;
            fixPrivateKey = privateKey;
        }

        public Iri getUrl() {
            synchronized (isMonitor) {
                checkReleased();
                return fixAuthorizationUrl;
            }
        }

        public AcmeAuthorizationServiceState getState() {
            synchronized (isMonitor) {
                checkReleased();
                return extState;
            }
        }

        public void addStateUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStateUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStateUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStateUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Builds a new snapshot only after processChallengesUpdate has unset the old one, so calls
         * between updates share one built map. Each call adds a reference that the caller owns.
         */
        public AcmeChallengeServiceMap getChallenges() {
            synchronized (isMonitor) {
                checkReleased();
                if (extChallenges == null) {
                    extChallenges = intChallenges.build();
                }
                return References.retain(extChallenges);
            }
        }

        public void addChallengesUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extChallengesUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeChallengesUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extChallengesUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * For example, two calls before the session answers: the first creates the caller future,
         * starts the session request and registers the task on its end; the second sees the caller
         * future set and returns it. The session future's end reruns the task, and
         * processDeactivation then completes the caller future.
         */
        public PbFutureResult<PbVoid, PbException> deactivate() {
            final String trsMethod = "deactivate";
            synchronized (isMonitor) {
                checkReleased();
                if (extDeactivateResult == null) {
                    extDeactivateResult = SimpleFutureResult.newInstance();
                    if (intDeactivateResult == null) {
                        isTrs.append(getClass(),
                                trsMethod,
                                "Deactivating authorization...");
                        intDeactivateResult = fixSession.deactivateAuthorization(fixAuthorizationUrl,
                                fixAccountUrl,
                                fixPrivateKey);
                        intDeactivateResult.addEndSignalable(isTask.asSignalable());
                    }
                }
                return extDeactivateResult;
            }
        }

        /**
         * The first run is scheduled here; later runs come from futures that carry
         * isTask.asSignalable() and from the timer created from isTask.
         */
        @Override
        protected void startImpl() {
            isTask.schedule();
        }

        /**
         * Deactivation is settled first, so its result is published even in the run where halting
         * begins. The halt is passed to the coroutine before it is stepped, so that step ends it
         * with a halt exception. The task halts only after process() reports that the coroutine
         * has ended.
         */
        @Override
        protected void runImpl() {
            processDeactivation();
            if (extHalt) {
                fixAuthorizationCoroutine.setHalt();
            }
            if (!fixAuthorizationCoroutine.process()) {
                return;
            }
            haltTask();
        }

        /**
         * Callers still waiting on deactivate() receive a halt exception instead of never
         * completing; then the references Imp owns are released. extChallenges may be null after
         * an update, so the nullable cleanup is used for it.
         */
        @Override
        protected void onReleaseImpl() {
            if (extDeactivateResult != null) {
                extDeactivateResult.setException(PbHaltException.newInstance());
            }
            References.cleanup(fixSession);
            References.cleanup(fixAuthorizationRefreshTimer);
            References.cleanup(intChallenges);
            References.cleanupNullable(extChallenges);
        }

        /**
         * Called on every run and does nothing until the session future has ended. The finally
         * clears that future on both outcomes, so a later deactivate() can start a new request. On
         * success, the authorization the server returned becomes the remote state, while the
         * lifecycle status is left unchanged.
         */
        private void processDeactivation() {
            final String trsMethod = "processDeactivation";
            if (intDeactivateResult == null) {
                return;
            }
            if (!intDeactivateResult.isEnd()) {
                return;
            }
            final AcmeSession.DeactivateAuthorizationResult deactivateResult;
            try {
                deactivateResult = intDeactivateResult.get();
            } catch (final PbException e) {
                isTrs.appendFmtNotable(getClass(),
                        trsMethod,
                        "Deactivating authorization failed.",
                        e);
                // The failure goes to the waiting callers, and clearing the field makes the next
                // deactivate() create a new future.
                if (extDeactivateResult != null) {
                    extDeactivateResult.setException(e);
                    extDeactivateResult = null;
                }
                return;
            } finally {
                intDeactivateResult = null;
            }
            extDeactivateResult.set(PbVoid.getInstance());
            extDeactivateResult = null;
            isTrs.append(getClass(),
                    trsMethod,
                    "Deactivating authorization successful.");
            final AcmeAuthorization authorization = deactivateResult.getState();
            intAuthorizationRefreshState.setRemoteState(AcmeAuthorizationServiceRemoteStateOrError.of(
                    AcmeAuthorizationServiceRemoteState.from(authorization)));
            externalizeState();
        }

        /**
         * equals filters out rebuilds that change nothing, so neither listeners nor the trace
         * property are touched then. On a real change, the old signal is asserted to wake everyone
         * registered so far, and a fresh signal collects later registrations.
         */
        private void externalizeState() {
            final AcmeAuthorizationServiceState newState =
                    AcmeAuthorizationServiceState.Builder.newInstance(
                            intAuthorizationRefreshState.build(),
                            intLifecycleState.build()).build();
            if (newState.equals(extState)) {
                return;
            }
            extState = newState;
            extStateUpdatedSignal.setAsserted();
            extStateUpdatedSignal = Signal.newInstance();
            isTrs.setProperty("state", extState);
        }

        /**
         * Main state machine. Each step reads the latest authorization from the refresh coroutine,
         * syncs the challenges, and maps the remote status to the lifecycle. It ends on a final
         * status or on any PbException, which becomes the lifecycle status; until then it returns
         * without a result and is stepped again on the next run. On release it stops refreshing
         * and deactivates an authorization that is still pending.
         */
        private final class AuthenticationCoroutine
                extends PbNoExceptCoroutine<PbVoid> {

            private AuthorizationRefreshCoroutine intAuthorizationRefreshCoroutine;

            private AcmeAuthorization intAuthorization;

            /**
             * Set once the authorization has left PENDING; from then on the first status switch is
             * skipped.
             */
            private boolean intPendingStatusDone;

            private boolean intAuthorizationRefreshCoroutineEnd;

            /**
             * Boxed so that null means not yet decided; releaseImpl decides it once and keeps the
             * answer across its repeated calls.
             */
            private Boolean intDeactivate;

            private AuthorizationDeactivationCoroutine intAuthorizationDeactivationCoroutine;

            private boolean intAuthorizationDeactivationDone;

            /**
             * Separate from the halt flag of Imp; runImpl sets it through setHalt.
             */
            private boolean extHalt;

            AuthenticationCoroutine() {
            }

            public void setHalt() {
                extHalt = true;
            }

            @Override
            protected void processImpl() {
                if (extHalt) {
                    setHaltException();
                    return;
                }
                try {
                    if (intAuthorizationRefreshCoroutine == null) {
                        intAuthorizationRefreshCoroutine = new AuthorizationRefreshCoroutine();
                    }
                    // The refresh coroutine never sets a result and ends only by halting or
                    // failing, so getResult is reached only to rethrow its stored failure, for
                    // example after three refreshes in a row have failed.
                    if (intAuthorizationRefreshCoroutine.process()) {
                        intAuthorizationRefreshCoroutine.getResult();
                    }

                    // Stays empty until the first refresh succeeds; until then the step just
                    // waits.
                    intAuthorization = intAuthorizationRefreshCoroutine.getAuthorization().orElse(null);
                    if (intAuthorization == null) {
                        return;
                    }

                    // Challenges are synced before the status checks, so even an authorization
                    // that is about to fail as INVALID has its challenges reflected.
                    processChallengesUpdate(intAuthorization);

                    // INVALID always ends here as a recorded exception, which is why the later
                    // INVALID cases cannot be reached.
                    if (intAuthorization.getStatus() == AcmeAuthorizationStatus.INVALID) {
                        throw AcmeAuthorizationRemoteStateInvalidException.newInstance();
                    }

                    if (!intPendingStatusDone) {
                        switch (intAuthorization.getStatus()) {
                            case PENDING:
                                // Only IDLE moves to PENDING, so the lifecycle switches to PENDING
                                // once and later pending answers leave it as is.
                                if (intLifecycleState.getStatus().isPresent() &&
                                        intLifecycleState.getStatus().get() == AcmeAuthorizationServiceLifecycleStatus.IDLE) {
                                    intLifecycleState.setStatus(AcmeAuthorizationServiceLifecycleStatus.PENDING);
                                    externalizeState();
                                }
                                // A challenge counts as not failed when its lifecycle status is
                                // present. For example, three challenges with absent statuses end
                                // the authorization with this exception, while one present status
                                // keeps it waiting. An empty map leaves the flag true, so an
                                // authorization without challenges fails too.
                                boolean challengesAllFailed = true;
                                for (final AcmeChallengeService challenge : intChallenges.values()) {
                                    final AcmeChallengeServiceState state = challenge.getState();
                                    if (state.getLifecycle().getStatus().isPresent()) {
                                        challengesAllFailed = false;
                                    }
                                }
                                if (challengesAllFailed) {
                                    throw PbException.newInstance("The challenges have all failed.");
                                }
                                // Still pending: return without a result, and the next run steps
                                // the coroutine again after a later refresh.
                                return;
                            case VALID:
                            case DEACTIVATED:
                            case EXPIRED:
                            case REVOKED:
                                // The first non-pending answer switches every later step straight
                                // to the final-status mapping.
                                intPendingStatusDone = true;
                                break;
                            case INVALID:
                                throw new PbUnreachableCodeError();
                            default:
                                throw new UnimplementedEnumError(intAuthorization.getStatus());
                        }
                    }

                    // Maps the final remote status to the lifecycle and ends the coroutine.
                    // PENDING reaches this point only after a non-pending answer has been seen,
                    // and it is reported as an error.
                    switch (intAuthorization.getStatus()) {
                        case VALID:
                            intLifecycleState.setStatus(AcmeAuthorizationServiceLifecycleStatus.VALID);
                            externalizeState();
                            break;
                        case DEACTIVATED:
                            intLifecycleState.setStatus(AcmeAuthorizationServiceLifecycleStatus.DEACTIVATED);
                            externalizeState();
                            break;
                        case EXPIRED:
                            intLifecycleState.setStatus(AcmeAuthorizationServiceLifecycleStatus.EXPIRED);
                            externalizeState();
                            break;
                        case REVOKED:
                            intLifecycleState.setStatus(AcmeAuthorizationServiceLifecycleStatus.REVOKED);
                            externalizeState();
                            break;
                        case PENDING:
                            throw PbException.newInstance(String.format(
                                    "The remote authorization status is unexpected. Status: %s, Expected: %s|%s|%s|%s",
                                    intAuthorization.getStatus(),
                                    AcmeAuthorizationStatus.VALID,
                                    AcmeAuthorizationStatus.DEACTIVATED,
                                    AcmeAuthorizationStatus.EXPIRED,
                                    AcmeAuthorizationStatus.REVOKED));
                        case INVALID:
                            throw new PbUnreachableCodeError();
                        default:
                            throw new UnimplementedEnumError(intAuthorization.getStatus());
                    }

                    // Ending the coroutine here makes runImpl halt the task on this same run.
                    setResult(PbVoid.getInstance());
                } catch (final PbException e) {
                    // Any failure, including one rethrown from the refresh coroutine, is stored as
                    // the lifecycle status, and the coroutine still ends with a void result.
                    intLifecycleState.setStatus(e);
                    externalizeState();
                    setResult(PbVoid.getInstance());
                }
                return;
            }

            /**
             * Returns false while work remains and is called again until it returns true. Step one
             * halts the refresh coroutine and takes its last authorization. Step two deactivates
             * the authorization on the server only if that last status was PENDING. The done flags
             * keep each step from being repeated across calls.
             */
            @Override
            protected boolean releaseImpl() {
                if (!intAuthorizationRefreshCoroutineEnd) {
                    if (intAuthorizationRefreshCoroutine != null) {
                        if (!intAuthorizationRefreshCoroutine.isEnd()) {
                            intAuthorizationRefreshCoroutine.setHalt();
                            intAuthorizationRefreshCoroutine.process();
                        }
                        if (!intAuthorizationRefreshCoroutine.isEnd()) {
                            return false;
                        }
                        intAuthorization = intAuthorizationRefreshCoroutine.getAuthorization().orElse(null);
                    }
                    intAuthorizationRefreshCoroutineEnd = true;
                }
                if (!intAuthorizationDeactivationDone) {
                    if (intDeactivate == null) {
                        // For example, a last refresh that answered PENDING gives true; VALID, any
                        // other status, or no successful refresh gives false.
                        intDeactivate = ((intAuthorization != null)
                                && (intAuthorization.getStatus() == AcmeAuthorizationStatus.PENDING));
                    }
                    if (intDeactivate) {
                        if (intAuthorizationDeactivationCoroutine == null) {
                            intAuthorizationDeactivationCoroutine = new AuthorizationDeactivationCoroutine();
                        }
                        if (!intAuthorizationDeactivationCoroutine.process()) {
                            return false;
                        }
                    }
                    intAuthorizationDeactivationDone = true;
                }
                return true;
            }

            /**
             * Diffs the challenges by URL in two passes: it adds a service for each new URL and
             * removes each entry whose URL no longer appears. Services that already exist are
             * kept, not recreated. If anything changed, the snapshot is invalidated and the
             * challenge listeners are signalled.
             */
            private void processChallengesUpdate(final AcmeAuthorization authorization) {
                final String trsMethod = "processChallengesUpdate";
                boolean challengesUpdated = false;
                for (final AcmeChallenge challenge : authorization.getChallenges()) {
                    if (intChallenges.containsKey(challenge.getUrl())) {
                        continue;
                    }
                    final AcmeChallengeService challengeService = AcmeChallengeService.newInstance(
                            fixSession,
                            fixPreparationFactory,
                            fixPreparationOptions,
                            challenge,
                            fixAccountUrl,
                            fixPrivateKey,
                            isTrs.parentAnchorFactory());
                    // The map takes the service, and the finally drops the reference from
                    // newInstance on both success and failure of the put.
                    try {
                        intChallenges.put(challenge.getUrl(), challengeService);
                        challengesUpdated = true;
                        isTrs.appendFmt(getClass(),
                                trsMethod,
                                "Challenge added: %s",
                                challenge.getUrl());
                    } finally {
                        References.cleanup(challengeService);
                    }
                }
                final Iterator<PbRcBaseObjectMap.Entry<Iri, AcmeChallengeService>> it =
                        intChallenges.entrySet().iterator();
                while (it.hasNext()) {
                    final PbRcBaseObjectMap.Entry<Iri, AcmeChallengeService> entry = it.next();
                    final Iri challengeUrl = entry.getKey();
                    if (authorization.getChallenges().containsUrl(challengeUrl)) {
                        continue;
                    }
                    // Removing through the iterator keeps the scan over entrySet valid while
                    // entries are dropped.
                    it.remove();
                    challengesUpdated = true;
                    isTrs.appendFmt(getClass(),
                            trsMethod,
                            "Challenge removed: %s",
                            challengeUrl);
                }
                if (challengesUpdated) {
                    // Drops the stale snapshot so that the next getChallenges builds one from the
                    // updated map; then listeners are woken and a fresh signal is installed.
                    extChallenges = References.unsetNullable(extChallenges);
                    extChallengesUpdatedSignal.setAsserted();
                    extChallengesUpdatedSignal = Signal.newInstance();
                }
            }

        }

        /**
         * Refresh loop: it requests the authorization, waits for the future and then for the
         * timer, and repeats. It never sets a result and ends only on halt or after
         * MAX_REFRESH_ERRORS failures in a row. getAuthorization exposes the last successful
         * answer.
         */
        private final class AuthorizationRefreshCoroutine
                extends Coroutine<PbVoid> {

            /**
             * Counts failures in a row and is reset by any success; for example, fail, fail,
             * success, fail leaves the count at 1.
             */
            private static final int MAX_REFRESH_ERRORS = 3;

            private PbFutureResult<AcmeSession.RefreshAuthorizationResult, PbException> intRefreshAuthorizationResult;

            private int intRefreshErrors;

            private PbOptional<AcmeAuthorization> extAuthorization = PbOptional.empty();

            private boolean extHalt;

            public void setHalt() {
                extHalt = true;
            }

            public PbOptional<AcmeAuthorization> getAuthorization() {
                return extAuthorization;
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";
                while (true) {
                    if (extHalt) {
                        setHaltException();
                        return;
                    }
                    // A new request waits for the timer, and the timer is scheduled after every
                    // answer, so requests are spaced by the retry delay.
                    if (intRefreshAuthorizationResult == null) {
                        if (fixAuthorizationRefreshTimer.isScheduled()) {
                            return;
                        }
                        intAuthorizationRefreshState.setStatus(AcmeAuthorizationServiceAuthorizationRefreshStatus.REFRESHING);
                        externalizeState();
                        intRefreshAuthorizationResult =
                                fixSession.refreshAuthorization(fixAuthorizationUrl, fixAccountUrl, fixPrivateKey);
                        intRefreshAuthorizationResult.addEndSignalable(isTask.asSignalable());
                        isTrs.append(getClass(),
                                trsMethod,
                                "Authorization refresh started...");
                    }
                    // The future's end signalable reruns the task, and this coroutine is stepped
                    // again from here.
                    if (!intRefreshAuthorizationResult.isEnd()) {
                        return;
                    }

                    final AcmeSession.RefreshAuthorizationResult refreshAuthorizationResult;
                    try {
                        refreshAuthorizationResult = intRefreshAuthorizationResult.get();
                    } catch (final PbException e) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, "Authorization refresh failed.", e);
                        intAuthorizationRefreshState.setStatus(AcmeAuthorizationServiceAuthorizationRefreshStatus.IDLE)
                                .setRemoteState(PbException.newInstance(
                                        "Authorization refresh failed.", e));
                        externalizeState();
                        // The overflow check on the counter comes before the increment.
                        PbIntegers.assertAddOk(intRefreshErrors, "intRefreshErrors", 1, "1");
                        intRefreshErrors += 1;
                        // For example, the first two failures in a row each schedule a retry 5 s
                        // later; the third raises the count from 2 to 3, equal to the maximum, and
                        // the coroutine ends with that exception.
                        if (intRefreshErrors == MAX_REFRESH_ERRORS) {
                            isTrs.append(getClass(),
                                    trsMethod,
                                    "Maximum number of refresh errors reached.");
                            setException(e);
                            return;
                        }
                        scheduleAuthorizationRefresh(PbOptional.empty());
                        // Back at the top of the loop, the future is null and the timer is
                        // scheduled, so the step returns until the timer fires.
                        continue;
                    } finally {
                        // Cleared on both outcomes, so the next pass of the loop starts a new
                        // request instead of reading the old one again.
                        intRefreshAuthorizationResult = null;
                    }

                    intRefreshErrors = 0;
                    isTrs.append(getClass(),
                            trsMethod,
                            "Authorization refresh successful.");
                    extAuthorization = PbOptional.of(refreshAuthorizationResult.getState());

                    intAuthorizationRefreshState.setStatus(AcmeAuthorizationServiceAuthorizationRefreshStatus.IDLE)
                            .setRemoteState(AcmeAuthorizationServiceRemoteState.from(extAuthorization.get()));
                    externalizeState();
                    // Uses the server's retry time when given and the 5 s default otherwise; the
                    // loop then returns at the scheduled-timer check.
                    scheduleAuthorizationRefresh(refreshAuthorizationResult.getRetryDateTime());
                }
            }

            @Override
            protected boolean releaseImpl() {
                // Detaches the task from a request still in flight, so its end no longer reruns
                // the task; the request itself is left alone.
                if (intRefreshAuthorizationResult != null) {
                    intRefreshAuthorizationResult.removeEndSignalable(isTask.asSignalable());
                }
                return true;
            }

            /**
             * For example, a server retry 200 ms from now is raised to 500 ms from now, a retry 10
             * s from now is kept, and an empty value uses the 5 s fallback.
             */
            private void scheduleAuthorizationRefresh(final PbOptional<DateTime> retryDateTime) {
                PbArguments.checkNotNull(retryDateTime, "retryDateTime");
                if (retryDateTime.isPresent()) {
                    final DateTime retryDateTimeMin = DateTime.newInstanceNow().addMilliseconds(
                            MIN_AUTHORIZATION_REFRESH_TIMEOUT_MSECS);
                    // Honour the server's retry time, but never refresh earlier than the minimum delay.
                    fixAuthorizationRefreshTimer.scheduleAt(retryDateTime.get().compareTo(retryDateTimeMin) < 0
                            ? retryDateTimeMin
                            : retryDateTime.get());
                } else {
                    fixAuthorizationRefreshTimer.schedule(AUTHORIZATION_REFRESH_TIMEOUT_SECS, TimeUnit.SECONDS);
                }
            }

        }

        /**
         * One-shot remote deactivation used during release. A failure is only traced and the
         * result is always void, so a failed deactivation does not stop release from finishing.
         */
        private final class AuthorizationDeactivationCoroutine
                extends PbNoExceptCoroutine<PbVoid> {

            private PbFutureResult<AcmeSession.DeactivateAuthorizationResult, PbException> intDeactivateAuthorizationResult;

            private boolean extHalt;

            public void setHalt() {
                extHalt = true;
            }

            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";
                if (extHalt) {
                    setHaltException();
                    return;
                }
                // The request starts only once; later steps only wait for its future, whose end
                // reruns the task.
                if (intDeactivateAuthorizationResult == null) {
                    intDeactivateAuthorizationResult = fixSession.deactivateAuthorization(
                            fixAuthorizationUrl,
                            fixAccountUrl,
                            fixPrivateKey);
                    intDeactivateAuthorizationResult.addEndSignalable(isTask.asSignalable());
                    isTrs.append(getClass(),
                            trsMethod,
                            "Authorization deactivation started...");
                }
                if (!intDeactivateAuthorizationResult.isEnd()) {
                    return;
                }

                final AcmeSession.DeactivateAuthorizationResult deactivateAuthorizationResult;
                try {
                    deactivateAuthorizationResult = intDeactivateAuthorizationResult.get();
                } catch (final PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, "Authorization deactivation failed.", e);
                    setResult(PbVoid.getInstance());
                    return;
                }

                // The authorization returned by the server is only written to the trace; the
                // lifecycle and remote state are not updated here.
                final AcmeAuthorization authorization = deactivateAuthorizationResult.getState();
                isTrs.appendBuffer(getClass(),
                        trsMethod,
                        "Authorization deactivation successful.",
                        authorization,
                        false);

                setResult(PbVoid.getInstance());
                return;
            }

            @Override
            protected boolean releaseImpl() {
                // Detaches the task from a deactivation request that has not ended, so its end no
                // longer reruns the task.
                if (intDeactivateAuthorizationResult != null) {
                    intDeactivateAuthorizationResult.removeEndSignalable(isTask.asSignalable());
                }
                return true;
            }

        }

    }

}
