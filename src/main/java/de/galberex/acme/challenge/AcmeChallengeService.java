/*
 * Drives one ACME challenge from its current server status to VALID or to an error, publishing
 * progress as an immutable state snapshot. The public class only checks that it is not released
 * and forwards to Imp under the shared monitor. Imp's task runs ChallengeCoroutine, which on each
 * pass first advances ChallengeRefreshCoroutine to poll the challenge on a timer, then prepares
 * the challenge, sends the response through the session, and waits for PROCESSING and then VALID.
 * Both coroutines read and overwrite the shared intChallenge and state builders, and each builder
 * change is followed by externalizeState, which signals listeners.
 */
package de.galberex.acme.challenge;

import de.galberex.acme.AcmeModule;
import de.galberex.acme.protocol.AcmeChallenge;
import de.galberex.acme.protocol.AcmeChallengeStatus;
import de.galberex.acme.protocol.AcmeErrorException;
import de.galberex.acme.protocol.AcmeJoseUtils;
import de.galberex.acme.protocol.AcmeMainProblemDetails;
import de.galberex.acme.session.AcmeSession;
import de.galberex.pb.PbArguments;
import de.galberex.base.Comparables;
import de.galberex.base.Coroutine;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.iri.Iri;

import java.util.concurrent.TimeUnit;

public final class AcmeChallengeService extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeChallengeService.class);

    /**
     * Builds the Imp first and wraps it. The finally block releases the factory's local reference
     * to imp whether or not the wrapper constructor throws.
     */
    public static AcmeChallengeService newInstance(AcmeSession session, AcmeChallengePreparationFactory preparationFactory, PbOptional<AcmeChallengePreparationOptions> preparationOptions, AcmeChallenge challenge, Iri accountUrl, CryPkeyPrivate privateKey, TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(session, preparationFactory, preparationOptions, challenge, accountUrl, privateKey, anchorFactory);
        try {
            return new AcmeChallengeService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AcmeChallengeService(Imp imp) {
        super(SORT, imp);
    }

    public Iri getUrl() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getUrl();
        }
    }

    public AcmeChallengeServiceState getState() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getState();
        }
    }

    /**
     * The signalable is attached to the current update signal only; see externalizeState for what
     * happens to it after an update.
     */
    public void addStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addStateUpdatedSignalable(signalable);
        }
    }

    public void removeStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeStateUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds all mutable state; every member here runs under isMonitor or inside the task, so the
     * two coroutines can share fields without further locking.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Imp.class);

        /**
         * Refresh delay used when the server gives no retry time, including after a failed
         * refresh.
         */
        private static final int CHALLENGE_REFRESH_TIMEOUT_SECS = 5;
        /**
         * Lower bound on how soon a server-given retry time may fire, measured from the moment the
         * refresh is scheduled.
         */
        private static final int MIN_CHALLENGE_REFRESH_TIMEOUT_MSECS = 500;

        private final AcmeSession fixSession;
        /**
         * When this timer is scheduled, the refresh coroutine waits; once it is no longer
         * scheduled, the next pass starts a new refresh request.
         */
        private final Timer fixChallengeRefreshTimer = isTask.newTimer();
        private final AcmeChallengePreparationFactory fixPreparationFactory;
        private final PbOptional<AcmeChallengePreparationOptions> fixPreparationOptions;
        private final Iri fixChallengeUrl;
        private final Iri fixAccountUrl;
        private final CryPkeyPrivate fixPrivateKey;

        /**
         * Created once with the Imp; it is driven only from runImpl and carries the whole
         * challenge flow.
         */
        private final ChallengeCoroutine fixChallengeCoroutine = new ChallengeCoroutine();

        /**
         * Latest challenge as seen by the server; replaced by every successful refresh and by the
         * response to the challenge.
         */
        private AcmeChallenge intChallenge;
        private final AcmeChallengeServiceChallengeRefreshState.Builder intChallengeRefreshState;
        private final AcmeChallengeServiceLifecycleState.Builder intLifecycleState;

        /**
         * Last published snapshot; it changes only in externalizeState and only when the rebuilt
         * snapshot differs.
         */
        private AcmeChallengeServiceState extState;
        /**
         * Replaced after each assertion, so one instance fires at most once.
         */
        private Signal extStateUpdatedSignal = Signal.newInstance();

        /**
         * All arguments must be non-null. The session is retained and released again in
         * onReleaseImpl; the challenge URL is fixed here even though intChallenge is later
         * replaced.
         */
        private Imp(AcmeSession session, AcmeChallengePreparationFactory preparationFactory, PbOptional<AcmeChallengePreparationOptions> preparationOptions, AcmeChallenge challenge, Iri accountUrl, CryPkeyPrivate privateKey, TraceAnchorFactory anchorFactory) {
            super(SORT, AcmeChallengeService.class, anchorFactory);
            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(preparationFactory, "preparationFactory");
            PbArguments.checkNotNull(preparationOptions, "preparationOptions");
            PbArguments.checkNotNull(challenge, "challenge");
            PbArguments.checkNotNull(accountUrl, "accountUrl");
            PbArguments.checkNotNull(privateKey, "privateKey");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            this.fixSession = References.retain(session);
            this.fixPreparationFactory = preparationFactory;
            this.fixPreparationOptions = preparationOptions;
            this.fixChallengeUrl = challenge.getUrl();
            this.fixAccountUrl = accountUrl;
            this.fixPrivateKey = privateKey;

            this.intChallenge = challenge;

            // The initial remote state comes from the challenge passed in, so getState reports its
            // status before any refresh has run.
            intChallengeRefreshState = AcmeChallengeServiceChallengeRefreshState.Builder.newInstance(AcmeChallengeServiceChallengeRefreshStatus.IDLE, AcmeChallengeServiceRemoteStateOrError.of(AcmeChallengeServiceRemoteState.from(intChallenge)));
            intLifecycleState = AcmeChallengeServiceLifecycleState.Builder.newInstance(AcmeChallengeServiceLifecycleStatusOrError.of(AcmeChallengeServiceLifecycleStatus.IDLE));

            // The starting snapshot is built directly without signalling, because no listener can
            // be registered yet.
            extState = AcmeChallengeServiceState.Builder.newInstance(intChallengeRefreshState.build(), intLifecycleState.build()).build();
        }

        public Iri getUrl() {
            synchronized (isMonitor) {
                checkReleased();

                return fixChallengeUrl;
            }
        }

        public AcmeChallengeServiceState getState() {
            synchronized (isMonitor) {
                checkReleased();

                return extState;
            }
        }

        public void addStateUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extStateUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStateUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extStateUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Starting only schedules the task; the first runImpl pass starts both the refresh and
            // the flow.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // extHalt here is the template's halt request; it is forwarded to the coroutine, which
            // then ends with a halt exception on this pass.
            if (extHalt) {
                fixChallengeCoroutine.setHalt();
            }
            // A false result means the coroutine is waiting for a timer, preparation or request
            // signal, which will reschedule the task; only a finished coroutine halts the task.
            if (!fixChallengeCoroutine.process()) {
                return;
            }
            haltTask();
        }

        @Override
        protected void onReleaseImpl() {
            // The timer and retained session are released here; the coroutines undo their own
            // signal registrations in their releaseImpl.
            References.cleanup(fixSession);
            References.cleanup(fixChallengeRefreshTimer);
        }

        private void externalizeState() {
            AcmeChallengeServiceState newState = AcmeChallengeServiceState.Builder.newInstance(intChallengeRefreshState.build(), intLifecycleState.build()).build();
            // Skipping equal snapshots keeps listeners from waking when, for example, a refresh
            // returns the same remote state.
            if (newState.equals(extState)) {
                return;
            }
            extState = newState;

            // Listeners attached to the old signal are woken once. The new signal starts without
            // them, so a caller that wants later updates registers again, typically after reading
            // getState.
            extStateUpdatedSignal.setAsserted();
            extStateUpdatedSignal = Signal.newInstance();

            // Mirrors the published snapshot into the trace as the state property.
            isTrs.setProperty("state", extState);
        }

        /**
         * Example: if the server asks for a retry 100 ms from now, the timer fires at now plus 500
         * ms; if it asks for 10 s from now, it fires at 10 s.
         */
        private void scheduleChallengeRefresh(PbOptional<DateTime> retryDateTime) {
            PbArguments.checkNotNull(retryDateTime, "retryDateTime");

            if (retryDateTime.isPresent()) {
                DateTime retryDateTimeMin = DateTime.newInstanceNow()
                        .addMilliseconds(MIN_CHALLENGE_REFRESH_TIMEOUT_MSECS);
                // Comparables.max takes the later of the server's retry time and now plus 500
                // ms.
                fixChallengeRefreshTimer.scheduleAt(Comparables.max(retryDateTime.get(), retryDateTimeMin));
            } else {
                // Without a server retry time, the next refresh runs five seconds from now.
                fixChallengeRefreshTimer.schedule(CHALLENGE_REFRESH_TIMEOUT_SECS, TimeUnit.SECONDS);
            }
        }

        /**
         * A step machine resumed on every task run. Each done flag or non-null field marks a stage
         * already passed, so a resumed pass skips straight to the first unfinished stage.
         */
        private final class ChallengeCoroutine extends PbNoExceptCoroutine<PbVoid> {

            private ChallengeRefreshCoroutine intChallengeRefreshCoroutine;

            /**
             * Set once the preparation decision is made; intPreparation stays null when the
             * challenge was already VALID, which skips the response stage.
             */
            private boolean intPreparationDone;
            private AcmeChallengePreparation intPreparation;

            private boolean intPendingStatusDone;

            /**
             * Non-null once the response has been sent; it stays set so releaseImpl can unregister
             * from it.
             */
            private PbFutureResult<AcmeSession.RespondToChallengeResult, PbException> intRespondToChallengeResult;
            private boolean intRespondToChallengeDone;

            private boolean intProcessingStatusDone;

            /**
             * Shadows the Imp field of the same name; it is set only through setHalt from runImpl.
             */
            private boolean extHalt;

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
                    // The refresh coroutine is created on the first pass and driven on every pass
                    // before the flow, so intChallenge is as fresh as the last completed refresh.
                    if (intChallengeRefreshCoroutine == null) {
                        intChallengeRefreshCoroutine = new ChallengeRefreshCoroutine();
                    }
                    // The refresh loop ends only when halted or after too many failed refreshes;
                    // getResult is called just to surface that outcome, and its value is ignored.
                    if (intChallengeRefreshCoroutine.process()) {
                        intChallengeRefreshCoroutine.getResult();
                    }

                    // An INVALID status ends the service with the server's error when one is
                    // given, otherwise with a generic invalid-state exception. Because of this
                    // check and the same one after responding, the later switches treat INVALID
                    // as unreachable.
                    if (intChallenge.getStatus() == AcmeChallengeStatus.INVALID) {
                        if (intChallenge.getError().isPresent()) {
                            throw AcmeErrorException.newInstance(intChallenge.getError().get());
                        }
                        throw AcmeChallengeRemoteStateInvalidException.newInstance();
                    }

                    // Runs once. PENDING or PROCESSING starts a preparation whose end wakes the
                    // task, while VALID needs no preparation and no response.
                    if (!intPreparationDone) {
                        switch (intChallenge.getStatus()) {
                            case PENDING:
                            case PROCESSING: {
                                intLifecycleState.setStatus(AcmeChallengeServiceLifecycleStatus.PREPARING);
                                externalizeState();

                                // The preparation receives the public key derived from the account
                                // private key, and its trace anchors hang under this service's
                                // trace.
                                intPreparation = fixPreparationFactory.newInstance(fixPreparationOptions, intChallenge, AcmeJoseUtils.extractPublicKey(fixPrivateKey), isTrs.parentAnchorFactory());
                                intPreparation.addEndSignalable(isTask.asSignalable());
                                break;
                            }
                            case VALID: {
                                break;
                            }
                            case INVALID: {
                                throw new PbUnreachableCodeError();
                            }
                            default: {
                                throw new UnimplementedEnumError(intChallenge.getStatus());
                            }
                        }
                        intPreparationDone = true;
                    }

                    // Only a challenge that needed preparation gets a response; an already VALID
                    // challenge goes directly to the status stages.
                    if (intPreparation != null) {
                        if (intRespondToChallengeResult == null) {
                            // The first return waits for the preparation to end; a preparation
                            // error fails the whole service.
                            if (!intPreparation.isEnd()) {
                                return;
                            }

                            PbOptional<PbException> preparationError = intPreparation.getError();
                            if (preparationError.isPresent()) {
                                throw PbException.newInstance("Challenge preparation failed.", preparationError.get());
                            }

                            // The status is checked again because refreshes may have changed it
                            // during preparation.
                            switch (intChallenge.getStatus()) {
                                case PENDING:
                                case PROCESSING: {
                                    intLifecycleState.setStatus(AcmeChallengeServiceLifecycleStatus.SENDING_RESPONSE);
                                    externalizeState();

                                    // The response goes to the URL of the current challenge, and
                                    // its completion wakes the task like the preparation did.
                                    intRespondToChallengeResult = fixSession.respondToChallenge(intChallenge.getUrl(), fixAccountUrl, fixPrivateKey);
                                    intRespondToChallengeResult.addEndSignalable(isTask.asSignalable());
                                    break;
                                }
                                case VALID:
                                case INVALID: {
                                    throw new PbUnreachableCodeError();
                                }
                                default: {
                                    throw new UnimplementedEnumError(intChallenge.getStatus());
                                }
                            }
                        }
                        // Runs once after the response has completed, whether it succeeded or
                        // failed.
                        if (!intRespondToChallengeDone) {
                            if (!intRespondToChallengeResult.isEnd()) {
                                return;
                            }
                            intLifecycleState.setStatus(AcmeChallengeServiceLifecycleStatus.WAITING_FOR_PROCESSING);
                            externalizeState();

                            AcmeSession.RespondToChallengeResult respondToChallengeResult;
                            try {
                                respondToChallengeResult = intRespondToChallengeResult.get();
                            } catch (PbException e) {
                                throw PbException.newInstance("", e);
                            }

                            // The server's answer replaces the refreshed challenge, and an INVALID
                            // answer ends the flow with the same rules as the check above.
                            intChallenge = respondToChallengeResult.getState();
                            if (intChallenge.getStatus() == AcmeChallengeStatus.INVALID) {
                                if (intChallenge.getError().isPresent()) {
                                    throw AcmeErrorException.newInstance(intChallenge.getError().get());
                                }
                                throw AcmeChallengeRemoteStateInvalidException.newInstance();
                            }

                            if (respondToChallengeResult.getRetryDateTime().isPresent()) {
                                // A server retry time is used exactly here, without the 500 ms
                                // minimum that scheduleChallengeRefresh applies.
                                fixChallengeRefreshTimer.scheduleAt(respondToChallengeResult.getRetryDateTime().get());
                            } else if (intChallenge.getStatus() == AcmeChallengeStatus.PENDING) {
                                // With the challenge still PENDING and no retry time, the pending
                                // timer is cleared and the task rerun, so the refresh coroutine
                                // starts a new refresh on the next pass.
                                fixChallengeRefreshTimer.unschedule();
                                isTask.schedule();
                            }
                            intRespondToChallengeDone = true;
                        }
                    }

                    // Waits while the challenge is PENDING; PROCESSING is published once, and
                    // VALID passes straight on.
                    if (!intPendingStatusDone) {
                        switch (intChallenge.getStatus()) {
                            case PENDING: {
                                return;
                            }
                            case PROCESSING: {
                                intLifecycleState.setStatus(AcmeChallengeServiceLifecycleStatus.PROCESSING);
                                externalizeState();
                                break;
                            }
                            case VALID: {
                                break;
                            }
                            case INVALID: {
                                throw new PbUnreachableCodeError();
                            }
                            default: {
                                throw new UnimplementedEnumError(intChallenge.getStatus());
                            }
                        }
                        intPendingStatusDone = true;
                    }

                    // Waits while PROCESSING. Going back to PENDING after the earlier stage is
                    // treated as an error; VALID finishes the flow.
                    if (!intProcessingStatusDone) {
                        switch (intChallenge.getStatus()) {
                            case PENDING: {
                                throw PbException.newInstance(String.format("The remote challenge status is unexpected. Status: %s, Expected: %s|%s|%s",
                                        intChallenge.getStatus(), AcmeChallengeStatus.PROCESSING, AcmeChallengeStatus.VALID, AcmeChallengeStatus.INVALID));
                            }
                            case PROCESSING: {
                                return;
                            }
                            case VALID: {
                                intLifecycleState.setStatus(AcmeChallengeServiceLifecycleStatus.VALID);
                                externalizeState();

                                // The preparation is no longer needed once the challenge is VALID,
                                // so it is released here and not left for releaseImpl.
                                intPreparation = References.unsetNullable(intPreparation);

                                intProcessingStatusDone = true;
                                break;
                            }
                            case INVALID: {
                                throw new PbUnreachableCodeError();
                            }
                            default: {
                                throw new UnimplementedEnumError(intChallenge.getStatus());
                            }
                        }
                    }

                    setResult(PbVoid.getInstance());

                } catch (PbException e) {
                    // Any PbException from a stage, including a failed refresh surfaced above,
                    // becomes the lifecycle status instead of propagating.
                    intLifecycleState.setStatus(e);
                    externalizeState();

                    // The coroutine still ends with a normal result, so runImpl halts the task and
                    // the error is seen only in the published state.
                    setResult(PbVoid.getInstance());
                }
            }

            @Override
            protected boolean releaseImpl() {
                // A running refresh coroutine is halted and driven once. If it still has not
                // ended, release reports false and cannot finish yet.
                if (intChallengeRefreshCoroutine != null) {
                    if (!intChallengeRefreshCoroutine.isEnd()) {
                        intChallengeRefreshCoroutine.setHalt();
                        intChallengeRefreshCoroutine.process();
                    }
                    if (!intChallengeRefreshCoroutine.isEnd()) {
                        return false;
                    }
                }
                // Detaching the task before cleanup stops a late preparation end from scheduling a
                // released task.
                if (intPreparation != null) {
                    intPreparation.removeEndSignalable(isTask.asSignalable());
                    References.cleanup(intPreparation);
                }
                if (intRespondToChallengeResult != null) {
                    intRespondToChallengeResult.removeEndSignalable(isTask.asSignalable());
                }
                return true;
            }
        }

        /**
         * Polls the challenge while it waits on the timer: when no request is outstanding and the
         * timer is idle, it starts a refresh, applies the result and schedules the next one. It
         * ends only on halt or failure.
         */
        private final class ChallengeRefreshCoroutine extends Coroutine<PbVoid> {

            /**
             * Counts consecutive failures only; any successful refresh resets the count to zero.
             */
            private static final int MAX_REFRESH_ERRORS = 3;

            private PbFutureResult<AcmeSession.RefreshChallengeResult, PbException> intRefreshChallengeResult;
            private int intRefreshErrors;

            private boolean extHalt;

            public void setHalt() {
                extHalt = true;
            }

            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";

                while (true) {
                    if (extHalt) {
                        setHaltException();
                        return;
                    }

                    if (intRefreshChallengeResult == null) {
                        // A scheduled timer means the next refresh is not due yet; the timer
                        // firing reruns the task and this check then passes.
                        if (fixChallengeRefreshTimer.isScheduled()) {
                            return;
                        }

                        intChallengeRefreshState.setStatus(AcmeChallengeServiceChallengeRefreshStatus.REFRESHING);
                        externalizeState();

                        // The REFRESHING status is published before the request starts, and the
                        // request's end wakes the task to collect the result.
                        intRefreshChallengeResult = fixSession.refreshChallenge(intChallenge.getUrl(), fixAccountUrl, fixPrivateKey);
                        intRefreshChallengeResult.addEndSignalable(isTask.asSignalable());
                        isTrs.append(getClass(), trsMethod, "Challenge refresh started...");
                    }
                    if (!intRefreshChallengeResult.isEnd()) {
                        return;
                    }

                    AcmeSession.RefreshChallengeResult getChallengeResult;
                    try {
                        getChallengeResult = intRefreshChallengeResult.get();
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, "Challenge refresh failed.", e);

                        intChallengeRefreshState.setStatus(AcmeChallengeServiceChallengeRefreshStatus.IDLE)
                                .setRemoteState(PbException.newInstance("Challenge refresh failed.", e));
                        externalizeState();

                        // Checks that adding one cannot overflow before the counter is increased.
                        PbIntegers.assertAddOk(intRefreshErrors, "intRefreshErrors", 1, "1");
                        intRefreshErrors++;
                        // Example: failures one and two each schedule a retry five seconds later;
                        // a third consecutive failure ends the coroutine with that exception.
                        if (intRefreshErrors == MAX_REFRESH_ERRORS) {
                            isTrs.append(getClass(), trsMethod, "Maximum number of refresh errors reached.");
                            setException(e);
                            return;
                        } else {
                            // After continue, the loop sees the timer it just scheduled and
                            // returns until the timer fires.
                            scheduleChallengeRefresh(PbOptional.empty());
                            continue;
                        }
                    } finally {
                        // Clearing the request on both success and failure lets the next loop pass
                        // start a fresh refresh.
                        intRefreshChallengeResult = null;
                    }

                    intRefreshErrors = 0;
                    isTrs.append(getClass(), trsMethod, "Challenge refresh successful.");

                    // Overwrites the challenge shared with ChallengeCoroutine, which reads the new
                    // status on the same pass.
                    intChallenge = getChallengeResult.getState();

                    intChallengeRefreshState.setStatus(AcmeChallengeServiceChallengeRefreshStatus.IDLE)
                            .setRemoteState(AcmeChallengeServiceRemoteState.from(intChallenge));
                    externalizeState();

                    // Scheduling the next refresh before looping makes the loop return at the
                    // timer check instead of refreshing again at once.
                    scheduleChallengeRefresh(getChallengeResult.getRetryDateTime());
                }
            }

            @Override
            protected boolean releaseImpl() {
                // Only the outstanding request holds a task registration; a finished request has
                // already been cleared to null.
                if (intRefreshChallengeResult != null) {
                    intRefreshChallengeResult.removeEndSignalable(isTask.asSignalable());
                }
                return true;
            }
        }
    }
}
