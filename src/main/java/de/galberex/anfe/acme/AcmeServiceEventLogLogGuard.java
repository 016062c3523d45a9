/*
 * Records the start, success or failure of a certificate order as entries in a remote monitor's
 * event log, without blocking the caller. Each public log call is passed under the monitor lock to
 * the inner Imp. Imp wraps the request in a coroutine, adds it to a shared pending list, schedules
 * the task and returns the coroutine's future to the caller. When the task runs, it drives the
 * queued coroutines. Each coroutine opens a session, sends one write request and resumes when the
 * reply arrives. The abortOnError flag, fixed at construction, decides whether a failed or
 * abandoned write reaches the caller as an exception or as plain success.
 */
package de.galberex.anfe.acme;

import de.galberex.acme.AcmeServiceLogGuard;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogResponseData;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * Public face of the guard: each log method checks release state and forwards to Imp, where all
 * queued work and its state live.
 */
public final class AcmeServiceEventLogLogGuard extends AsyncHaltTaskTemplate implements AcmeServiceLogGuard {

    /**
     * Reference-counting sort for instances of this wrapper; Imp registers its own separate sort
     * below.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, AcmeServiceEventLogLogGuard.class);

    /**
     * Builds the Imp first and passes it to the wrapper constructor. The finally drops the
     * factory's local Imp reference on both the success and the failure path, so a thrown
     * constructor does not leave that reference behind.
     */
    public static AcmeServiceEventLogLogGuard newInstance(XzwoSystemSessionEstablisher sessionEstablisher,
            boolean abortOnError, TraceAnchorFactory anchorFactory) {

        AcmeServiceEventLogLogGuard.Imp imp = new AcmeServiceEventLogLogGuard.Imp(sessionEstablisher, abortOnError,
                anchorFactory);

        try {
            return new AcmeServiceEventLogLogGuard(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AcmeServiceEventLogLogGuard(AcmeServiceEventLogLogGuard.Imp imp) {
        super(SORT, imp);
    }

    //
    // EXT
    //

    @Override
    public PbFutureResult<PbVoid, PbException> logOrderingStarted(String comment, String accountComment,
            String orderComment, PbIdentifier orderIdentifier) {
        PbFutureResult result;

        // The release check and the hand-off to Imp run while holding isMonitor, so they act as
        // one step for any code that takes the same monitor. The returned future is only a handle;
        // it completes later, when the task has run the queued coroutine.
        synchronized (isMonitor) {
            checkReleased();
            result = imp().logOrderingStarted(comment, accountComment, orderComment, orderIdentifier);
        }

        return result;
    }

    @Override
    public PbFutureResult<PbVoid, PbException> logOrderingSucceeded(String comment, String accountComment,
            String orderComment, PbIdentifier orderIdentifier) {
        PbFutureResult result;

        // Same lock-check-delegate pattern as logOrderingStarted, queueing a success entry
        // instead.
        synchronized (isMonitor) {
            checkReleased();
            result = imp().logOrderingSucceeded(comment, accountComment, orderComment, orderIdentifier);
        }

        return result;
    }

    @Override
    public PbFutureResult<PbVoid, PbException> logOrderingFailed(String comment, String accountComment,
            String orderComment, PbIdentifier orderIdentifier, PbException error) {
        PbFutureResult result;

        // Same pattern again; the error is passed through so its message can be written into the
        // log entry.
        synchronized (isMonitor) {
            checkReleased();
            result = imp().logOrderingFailed(comment, accountComment, orderComment, orderIdentifier, error);
        }

        return result;
    }

    //
    // INT
    //

    private AcmeServiceEventLogLogGuard.Imp imp() {
        // The cast holds because the only constructor accepts nothing but an Imp.
        return (AcmeServiceEventLogLogGuard.Imp) imp;
    }

    //
    // IMP
    //

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Separate sort so Imp instances are counted apart from the public wrapper.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, AcmeServiceEventLogLogGuard.Imp.class);

        private final XzwoSystemSessionEstablisher fixSessionEstablisher;
        private final boolean fixAbortOnError;
        /**
         * Coroutines waiting to run. The three log methods fill it under the lock, and runImpl
         * drains it each time the task is scheduled.
         */
        private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

        private Imp(XzwoSystemSessionEstablisher sessionEstablisher, boolean abortOnError,
                TraceAnchorFactory anchorFactory) {
            super(SORT, AcmeServiceEventLogLogGuard.class, anchorFactory);

            PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");

            // Retained after the non-null check so the establisher stays usable for the whole Imp
            // lifetime; onReleaseImpl gives this reference back.
            this.fixSessionEstablisher = References.retain(sessionEstablisher);
            this.fixAbortOnError = abortOnError;
        }

        //
        // EXT
        //

        public PbFutureResult<PbVoid, PbException> logOrderingStarted(String comment, String accountComment,
                String orderComment, PbIdentifier orderIdentifier) {
            PbFutureResult result;

            synchronized (isMonitor) {
                checkReleased();

                // Constructing the coroutine only stores the arguments and rejects nulls on the
                // caller's thread; no remote work happens here, so the method returns at once.
                AcmeServiceEventLogLogGuard.Imp.LogOrderingStartedCoroutine coroutine = new AcmeServiceEventLogLogGuard.Imp.LogOrderingStartedCoroutine(
                        comment, accountComment, orderComment, orderIdentifier);
                intPendingCoroutines.add(coroutine);
                // Scheduling makes the task run, and runImpl then picks up the coroutine just
                // added.
                isTask.schedule();

                // The caller gets the coroutine's own future, which processImpl or releaseImpl
                // completes later.
                result = coroutine.getLogResult();
            }

            return result;
        }

        public PbFutureResult<PbVoid, PbException> logOrderingSucceeded(String comment,
                String accountComment, String orderComment, PbIdentifier orderIdentifier) {
            PbFutureResult result;

            synchronized (isMonitor) {
                checkReleased();

                // As in logOrderingStarted: validate, queue, schedule, hand back the future.
                AcmeServiceEventLogLogGuard.Imp.LogOrderingSucceededCoroutine coroutine = new AcmeServiceEventLogLogGuard.Imp.LogOrderingSucceededCoroutine(
                        comment, accountComment, orderComment, orderIdentifier);
                intPendingCoroutines.add(coroutine);
                isTask.schedule();

                result = coroutine.getLogResult();
            }

            return result;
        }

        public PbFutureResult<PbVoid, PbException> logOrderingFailed(String comment, String accountComment,
                String orderComment, PbIdentifier orderIdentifier, PbException error) {
            PbFutureResult result;

            synchronized (isMonitor) {
                checkReleased();

                // As above; the error argument is also checked for null by the coroutine
                // constructor.
                AcmeServiceEventLogLogGuard.Imp.LogOrderingFailedCoroutine coroutine = new AcmeServiceEventLogLogGuard.Imp.LogOrderingFailedCoroutine(
                        comment, accountComment, orderComment, orderIdentifier, error);
                intPendingCoroutines.add(coroutine);
                isTask.schedule();

                result = coroutine.getLogResult();
            }

            return result;
        }

        //
        // IMPL
        //

        @Override
        protected void startImpl() {
            // nothing to do
        }

        @Override
        protected void runImpl() {
            // Work goes through the pending coroutines first. While processAll returns false the
            // method leaves early, so a requested halt is not carried out yet.
            if (!intPendingCoroutines.processAll()) {
                return;
            }

            // A halt requested through extHalt is performed only after processAll has returned
            // true.
            if (extHalt) {
                haltTask();
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Balances the retain taken in the constructor.
            References.cleanup(fixSessionEstablisher);
        }

        //
        // LOG ORDERING OPERATION COROUTINE
        //

        public abstract class LogOrderingOperationCoroutine extends PbNoExceptCoroutine<PbVoid> {

            protected final String fixComment;
            protected final String fixAccountComment;
            protected final String fixOrderComment;
            protected final PbIdentifier fixOrderIdentifier;
            /**
             * Future handed to the caller. It is completed exactly by whichever runs first:
             * processImpl on reply or error, or releaseImpl if the coroutine is released before
             * that.
             */
            protected final SimpleFutureResult<PbVoid, PbException> extLogResult = SimpleFutureResult
                    .newInstance();

            protected LogOrderingOperationCoroutine(String comment, String accountComment, String orderComment,
                    PbIdentifier orderIdentifier) {
                super();

                // Null arguments are rejected here, before the coroutine is added to the pending
                // list.
                PbArguments.checkNotNull(comment, "comment");
                PbArguments.checkNotNull(accountComment, "accountComment");
                PbArguments.checkNotNull(orderComment, "orderComment");
                PbArguments.checkNotNull(orderIdentifier, "orderIdentifier");

                this.fixComment = comment;
                this.fixAccountComment = accountComment;
                this.fixOrderComment = orderComment;
                this.fixOrderIdentifier = orderIdentifier;
            }

            public PbFutureResult<PbVoid, PbException> getLogResult() {
                return extLogResult;
            }

        }

        //
        // LOG ORDERING STARTED COROUTINE
        //

        public final class LogOrderingStartedCoroutine extends LogOrderingOperationCoroutine {

            /**
             * Null until the write request has been sent. Once set, it tells processImpl that it
             * is resuming after a send rather than starting one.
             */
            private PbFutureResult<AnynodeMonitorWriteEventLogResponseData, PbException> intWriteEventLogResult;
            /**
             * Guards releaseImpl so detaching and settling the future happen once even if release
             * is invoked repeatedly.
             */
            private boolean intReleaseDone;

            protected LogOrderingStartedCoroutine(String comment, String accountComment, String orderComment,
                    PbIdentifier orderIdentifier) {
                super(comment, accountComment, orderComment, orderIdentifier);
            }

            /**
             * Called by the task on each run. The first call sends the write; later calls only
             * check whether the reply has arrived yet.
             */
            @Override
            @SuppressWarnings({ "null", "ConstantConditions" })
            protected void processImpl() {
                final String trsMethod = "processImpl";

                try {
                    if (intWriteEventLogResult == null) {
                        // start event log write
                        AnmMonitorEventlogEventIdentifier identifier = AnmMonitorEventlogEventIdentifier.RETRIEVE_ACME_CERTIFICATE_STARTED;
                        // Example: comment "renew", account "main", order "web" and identifier X
                        // give "renew / main / web (ID: X)".
                        String param1 = String.format("%s / %s / %s (ID: %s)", fixComment, fixAccountComment,
                                fixOrderComment, fixOrderIdentifier);

                        // A PbException from getting the session or sending the request is handled
                        // by the outer catch exactly like a failed write.
                        XzwoSystemSession session = fixSessionEstablisher.getSession2().getOrThrow();
                        try {
                            AnynodeMonitorWriteEventLogRequestData requestData = AnynodeMonitorWriteEventLogRequestData.Builder
                                    .newInstance(identifier).setEventParam1(param1).build();
                            intWriteEventLogResult = session.anmMonitor().writeEventLog(requestData);
                        } finally {
                            // The session is released as soon as the request is sent; only the
                            // pending result is kept.
                            References.cleanup(session);
                        }

                        isTrs.appendFmt(getClass(), trsMethod,
                                "Log \"Ordering started\" to event log... Identifier: %s, Param1: %s", identifier,
                                param1);

                        // Registering the task as end signal makes it run again when the reply
                        // arrives, which re-enters processImpl with the field already set.
                        intWriteEventLogResult.addEndSignalable(isTask.asSignalable());
                    }

                    if (!intWriteEventLogResult.isEnd()) {
                        // Reply still outstanding: returning without setResult leaves the
                        // coroutine pending for the next run.
                        return;
                    }

                    AnynodeMonitorWriteEventLogResponseData response;
                    try {
                        response = intWriteEventLogResult.get();
                    } catch (PbException e) {
                        // Wraps the transport error so the trace names which entry could not be
                        // written.
                        throw PbException.newInstance("Log \"Ordering started\" to event log failed.", e);
                    }

                    // A reply can arrive yet report failure; it is turned into an exception so it
                    // takes the same error path.
                    if (!response.isSucceeded()) {
                        throw PbException.newInstance(
                                "Log \"Ordering started\" to event log failed. Remote station reports that the operation was unsuccessful.");
                    }
                } catch (PbException e) {
                    // The error is traced in every case. With abortOnError false the caller still
                    // sees success, although the entry may not have been written. Either way
                    // setResult ends the coroutine, so it is not processed again.
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);

                    if (!fixAbortOnError) {
                        // successful result (unknown whether the operation was successful)
                        extLogResult.set(PbVoid.getInstance());
                    } else {
                        // result (operation failed)
                        extLogResult.setException(e);
                    }

                    // end process flow
                    setResult(PbVoid.getInstance());
                    return;
                }

                // successful result (operation succeeded)
                extLogResult.set(PbVoid.getInstance());

                // end process flow
                setResult(PbVoid.getInstance());
            }

            /**
             * Detaches the task from the pending write so a late reply no longer schedules it. If
             * processImpl never settled the caller's future, it is settled here so no caller waits
             * forever: success when abortOnError is false, PbHaltException otherwise.
             */
            @Override
            @SuppressWarnings({ "null", "ConstantConditions" })
            protected boolean releaseImpl() {
                if (!intReleaseDone) {
                    if (intWriteEventLogResult != null) {
                        intWriteEventLogResult.removeEndSignalable(isTask.asSignalable());
                    }

                    if (!extLogResult.isEnd()) {
                        if (!fixAbortOnError) {
                            // successful result (unknown whether the operation was successful)
                            extLogResult.set(PbVoid.getInstance());
                        } else {
                            // result (released before the operation completed)
                            extLogResult.setException(PbHaltException.newInstance());
                        }
                    }

                    intReleaseDone = true;
                }

                return super.releaseImpl();
            }

        }

        //
        // LOG ORDERING SUCCEEDED COROUTINE
        //

        public final class LogOrderingSucceededCoroutine extends LogOrderingOperationCoroutine {

            /**
             * Same role as in the started coroutine: null until the request is sent.
             */
            private PbFutureResult<AnynodeMonitorWriteEventLogResponseData, PbException> intWriteEventLogResult;
            private boolean intReleaseDone;

            protected LogOrderingSucceededCoroutine(String comment, String accountComment, String orderComment,
                    PbIdentifier orderIdentifier) {
                super(comment, accountComment, orderComment, orderIdentifier);
            }

            /**
             * Same steps as the started coroutine, using the success event identifier.
             */
            @Override
            @SuppressWarnings({ "null", "ConstantConditions" })
            protected void processImpl() {
                final String trsMethod = "processImpl";

                try {
                    if (intWriteEventLogResult == null) {
                        // start event log write
                        AnmMonitorEventlogEventIdentifier identifier = AnmMonitorEventlogEventIdentifier.RETRIEVE_ACME_CERTIFICATE_SUCCESS;
                        // Same parameter layout as for the started entry, so the two entries for
                        // one order can be matched by their text.
                        String param1 = String.format("%s / %s / %s (ID: %s)", fixComment, fixAccountComment,
                                fixOrderComment, fixOrderIdentifier);

                        XzwoSystemSession session = fixSessionEstablisher.getSession2().getOrThrow();
                        try {
                            AnynodeMonitorWriteEventLogRequestData requestData = AnynodeMonitorWriteEventLogRequestData.Builder
                                    .newInstance(identifier).setEventParam1(param1).build();
                            intWriteEventLogResult = session.anmMonitor().writeEventLog(requestData);
                        } finally {
                            References.cleanup(session);
                        }

                        isTrs.appendFmt(getClass(), trsMethod,
                                "Log \"Ordering succeeded\" to event log... Identifier: %s, Param1: %s", identifier,
                                param1);

                        // Resumes this coroutine when the write's reply arrives.
                        intWriteEventLogResult.addEndSignalable(isTask.asSignalable());
                    }

                    if (!intWriteEventLogResult.isEnd()) {
                        return;
                    }

                    AnynodeMonitorWriteEventLogResponseData response;
                    try {
                        response = intWriteEventLogResult.get();
                    } catch (PbException e) {
                        throw PbException.newInstance("Log \"Ordering succeeded\" to event log failed.", e);
                    }

                    if (!response.isSucceeded()) {
                        throw PbException.newInstance(
                                "Log \"Ordering succeeded\" to event log failed. Remote station reports that the operation was unsuccessful.");
                    }
                } catch (PbException e) {
                    // Same outcome rule: abortOnError decides between silent success and passing
                    // the exception to the caller.
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);

                    if (!fixAbortOnError) {
                        // successful result (unknown whether the operation was successful)
                        extLogResult.set(PbVoid.getInstance());
                    } else {
                        // result (operation failed)
                        extLogResult.setException(e);
                    }

                    // end process flow
                    setResult(PbVoid.getInstance());
                    return;
                }

                // successful result (operation succeeded)
                extLogResult.set(PbVoid.getInstance());

                // end process flow
                setResult(PbVoid.getInstance());
            }

            /**
             * Same detach-then-settle steps as the started coroutine, done once thanks to
             * intReleaseDone.
             */
            @Override
            @SuppressWarnings({ "null", "ConstantConditions" })
            protected boolean releaseImpl() {
                if (!intReleaseDone) {
                    if (intWriteEventLogResult != null) {
                        intWriteEventLogResult.removeEndSignalable(isTask.asSignalable());
                    }

                    if (!extLogResult.isEnd()) {
                        if (!fixAbortOnError) {
                            // successful result (unknown whether the operation was successful)
                            extLogResult.set(PbVoid.getInstance());
                        } else {
                            // result (released before the operation completed)
                            extLogResult.setException(PbHaltException.newInstance());
                        }
                    }

                    intReleaseDone = true;
                }

                return super.releaseImpl();
            }

        }

        //
        // LOG ORDERING FAILED COROUTINE
        //

        public final class LogOrderingFailedCoroutine extends LogOrderingOperationCoroutine {

            /**
             * Error being reported; only its message goes into the log entry.
             */
            private final PbException fixError;
            private PbFutureResult<AnynodeMonitorWriteEventLogResponseData, PbException> intWriteEventLogResult;
            private boolean intReleaseDone;

            protected LogOrderingFailedCoroutine(String comment, String accountComment, String orderComment,
                    PbIdentifier orderIdentifier, PbException error) {
                super(comment, accountComment, orderComment, orderIdentifier);

                // Checked after the shared argument checks in the base constructor.
                PbArguments.checkNotNull(error, "error");

                this.fixError = error;
            }

            @Override
            @SuppressWarnings({ "null", "ConstantConditions" })
            protected void processImpl() {
                final String trsMethod = "processImpl";

                try {
                    if (intWriteEventLogResult == null) {
                        // start event log write
                        AnmMonitorEventlogEventIdentifier identifier = AnmMonitorEventlogEventIdentifier.RETRIEVE_ACME_CERTIFICATE_FAILED;
                        // Example: with order fields as above and error message "timeout", param1
                        // ends in / Error: "timeout". A null message is formatted as the text
                        // null.
                        String param1 = String.format("%s / %s / %s (ID: %s) / Error: \"%s\"", fixComment,
                                fixAccountComment, fixOrderComment, fixOrderIdentifier, fixError.getMessage());

                        XzwoSystemSession session = fixSessionEstablisher.getSession2().getOrThrow();
                        try {
                            AnynodeMonitorWriteEventLogRequestData requestData = AnynodeMonitorWriteEventLogRequestData.Builder
                                    .newInstance(identifier).setEventParam1(param1).build();
                            intWriteEventLogResult = session.anmMonitor().writeEventLog(requestData);
                        } finally {
                            References.cleanup(session);
                        }

                        isTrs.appendFmt(getClass(), trsMethod,
                                "Log \"Ordering failed\" to event log... Identifier: %s, Param1: %s", identifier,
                                param1);

                        // Resumes this coroutine when the reply arrives, as in the other two
                        // coroutines.
                        intWriteEventLogResult.addEndSignalable(isTask.asSignalable());
                    }

                    if (!intWriteEventLogResult.isEnd()) {
                        return;
                    }

                    AnynodeMonitorWriteEventLogResponseData response;
                    try {
                        response = intWriteEventLogResult.get();
                    } catch (PbException e) {
                        throw PbException.newInstance("Log \"Ordering failed\" to event log failed.", e);
                    }

                    if (!response.isSucceeded()) {
                        throw PbException.newInstance(
                                "Log \"Ordering failed\" to event log failed. Remote station reports that the operation was unsuccessful.");
                    }
                } catch (PbException e) {
                    // Failing to log a failure follows the same abortOnError rule as the other
                    // entries; the original order error is not passed on here.
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);

                    if (!fixAbortOnError) {
                        // successful result (unknown whether the operation was successful)
                        extLogResult.set(PbVoid.getInstance());
                    } else {
                        // result (operation failed)
                        extLogResult.setException(e);
                    }

                    // end process flow
                    setResult(PbVoid.getInstance());
                    return;
                }

                // successful result (operation succeeded)
                extLogResult.set(PbVoid.getInstance());

                // end process flow
                setResult(PbVoid.getInstance());
            }

            /**
             * Same release steps as the other coroutines: detach from the write, settle the
             * caller's future if still open, then run the inherited release.
             */
            @Override
            @SuppressWarnings({ "null", "ConstantConditions" })
            protected boolean releaseImpl() {
                if (!intReleaseDone) {
                    if (intWriteEventLogResult != null) {
                        intWriteEventLogResult.removeEndSignalable(isTask.asSignalable());
                    }

                    if (!extLogResult.isEnd()) {
                        if (!fixAbortOnError) {
                            // successful result (unknown whether the operation was successful)
                            extLogResult.set(PbVoid.getInstance());
                        } else {
                            // result (released before the operation completed)
                            extLogResult.setException(PbHaltException.newInstance());
                        }
                    }

                    intReleaseDone = true;
                }

                return super.releaseImpl();
            }

        }

    }

}
