/*
 * Sets up a MAIN control session on an existing system session, asynchronously, as a state machine
 * that runs on a task. startImpl enters StartingState. That state registers a notify queue under a
 * random identifier and issues controlStart. After a successful start, the machine waits up to
 * three seconds for a first control-state notify, decodes it and builds a MainControlSession that
 * takes over the queue. Failures are recorded in ErrorState, which sends controlStop only if the
 * start had succeeded. Every path reaches EndState, which asserts the end signal and halts the
 * task. The outer class is a facade that delegates to Imp under its own monitor, so callers wait
 * for the end signal and then call getResult.
 */
package de.galberex.xzwo_system;

import de.galberex.ipc.IpcClientNotify;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbTimeoutException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.main.control.MainControlFlag;
import de.galberex.xzwo.main.control.MainControlState;

import java.util.concurrent.TimeUnit;

/**
 * Public handle that holds an Imp and forwards each public call to it after checking that it has
 * not been released itself.
 */
public final class MainControlSessionEstablishment extends AsyncHaltTaskTemplate {

    // ----------------------------------------------------------------------
    // NESTED TYPES
    // ----------------------------------------------------------------------

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        // ----------------------------------------------------------------------
        // CONSTANTS
        // ----------------------------------------------------------------------

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, MainControlSessionEstablishment.Imp.class);

        // ----------------------------------------------------------------------
        // IMPLEMENTATION - Variables
        // ----------------------------------------------------------------------

        private final XzwoProduct fixProduct;
        /**
         * Retained in the constructor and released in onReleaseImpl; a successful result is also
         * built on this same session.
         */
        private final XzwoSystemSession fixSession;
        /**
         * Random per-establishment key used both for the notify queue registration and for the
         * controlStart and controlStop calls, so all three must use the same value.
         */
        private final PbIdentifier fixIdentifier;
        /**
         * Normalized copy of the caller's flags; this copy, not the caller's set, is sent to
         * controlStart and passed to the result.
         */
        private final PbFlagSet<MainControlFlag> fixFlags;
        /**
         * Advanced only from runImpl; each proceed call runs the current state's execute, and
         * states assign their successor from there.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * Receives control-state notifies for fixIdentifier; on success it is handed to
         * MainControlSession, otherwise EndState deregisters and clears it.
         */
        private final PbConcurrentQueue<IpcClientNotify> intControlStateNotifyQueue = PbConcurrentQueue.newInstance();
        /**
         * Set only after controlStart has completed without error; ErrorState reads it to decide
         * whether the server side must be stopped again.
         */
        private boolean intControlStartDone;
        /**
         * Stays null until SuccessState runs; EndState uses null to mean no session was produced
         * and the queue can be torn down.
         */
        private MainControlSession extResult;
        /**
         * Holds the first failure; StoppingState does not overwrite it even when the stop itself
         * fails.
         */
        private PbException extException;
        /**
         * Asserted exactly once, by EndState, after the result or the exception has been stored.
         */
        private final Signal extEndSignal = Signal.newInstance();

        // ----------------------------------------------------------------------
        // IMPLEMENTATION - Constructor
        // ----------------------------------------------------------------------

        private Imp(XzwoProduct product, XzwoSystemSession session, PbFlagSet<MainControlFlag> flags, TraceAnchorFactory anchorFactory) {
            // The product is null-checked before its string form is passed to the base template.
            super(SORT, PbArguments.checkNotNull(product, "product").toString(), MainControlSessionEstablishment.class, anchorFactory);

            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(flags, "flags");

            this.fixProduct = product;
            // The session is retained here because this object outlives the caller's reference;
            // onReleaseImpl releases it again.
            this.fixSession = References.retain(session);
            this.fixSession.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixIdentifier = PbIdentifier.newRandomInstance();
            // Only the known flags are normalized, so unknown flags in the caller's set are
            // dropped; the comparison below then traces the change.
            this.fixFlags = PbFlagSet.of(MainControlFlag.normalize(flags.getKnownFlags()));

            if (!this.fixFlags.equals(flags)) {
                this.isTrs.appendFmt(getClass(), "", "Flags have been normalized. New: [%s], Old: [%s]", this.fixFlags, flags);
            }
        }

        // ----------------------------------------------------------------------
        // IMPLEMENTATION - Methods
        // ----------------------------------------------------------------------

        public XzwoProduct getProduct() {
            // Returns the product unchanged; the monitor and release check match every other
            // accessor.
            synchronized (this.isMonitor) {
                checkReleased();

                return this.fixProduct;
            }
        }

        /**
         * Valid only after the end signal: the stored exception is thrown first, a missing result
         * then means the task has not finished and yields IllegalStateException, and otherwise a
         * newly retained result is returned that the caller must release.
         */
        public MainControlSession getResult() throws PbException {
            synchronized (this.isMonitor) {
                checkReleased();

                if (this.extException != null) {
                    throw this.extException;
                }

                if (this.extResult == null) {
                    throw new IllegalStateException();
                }

                // Each call hands out its own reference, so repeated calls need repeated releases.
                return References.retain(this.extResult);
            }
        }

        /**
         * True once EndState has run, whether the outcome is a result or an exception.
         */
        public boolean isEnd() {
            synchronized (this.isMonitor) {
                checkReleased();

                return this.extEndSignal.isAsserted();
            }
        }

        /**
         * Signalables added here are triggered when EndState asserts the signal.
         */
        public void addEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();

                this.extEndSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected final void startImpl() {
            // The state machine must be in StartingState before the task is scheduled, because the
            // first runImpl calls proceed on it.
            this.fixStateMachine.start(new StartingState());

            this.isTask.schedule();
        }

        @Override
        protected final void runImpl() {
            // A halt request replaces whatever state is current with EndState, so StoppingState is
            // skipped even if controlStart had already succeeded.
            if ((this.extHalt)) {
                this.fixStateMachine.assignState(new EndState());
            }

            // Runs the current state; states that wait on a future, timer or queue return early
            // and rely on their signalable or alertable to schedule the next run.
            this.fixStateMachine.proceed();
        }

        @Override
        protected final void onReleaseImpl() {
            // Releases the retained session and, if one was built, this object's own reference to
            // the result before the base class cleans up.
            References.cleanup(this.fixSession);
            References.cleanupNullable(this.extResult);
            super.onReleaseImpl();
        }

        // ----------------------------------------------------------------------
        // NESTED TYPE - StartingState
        // ----------------------------------------------------------------------

        private class StartingState extends StateMachine.State {

            // ----------------------------------------------------------------------
            // STATE VARIABLES
            // ----------------------------------------------------------------------

            private PbFutureResult<PbOptional<Void>, PbException> controlStartResult;

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Constructor
            // ----------------------------------------------------------------------

            // none

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Methods
            // ----------------------------------------------------------------------

            @Override
            public void enter() {
                // Traces the random identifier and the normalized flags used for this attempt.
                isTrs.appendFmt(getClass(), "enter", "Starting MAIN control session... Identifier: %s, Flags: [%s]", fixIdentifier, fixFlags);

                // The queue is registered before controlStart is issued, so notifies sent in
                // response to the start can already land in it.
                fixSession.addNotifyEventQueue(fixIdentifier, intControlStateNotifyQueue);
                this.controlStartResult = fixSession.main().controlStart(fixIdentifier, fixFlags);
                // Completion of the start future wakes the task, which calls execute again.
                this.controlStartResult.addEndSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // Runs triggered before the future has ended do nothing.
                if (!this.controlStartResult.isEnd()) {
                    return;
                }

                try {
                    // Rethrows the start failure as a PbException, if there is one.
                    this.controlStartResult.get();

                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Starting MAIN control session failed.", e, false);

                    // intControlStartDone is still false here, so ErrorState goes straight to
                    // EndState without sending controlStop.
                    fixStateMachine.assignState(new ErrorState(e));

                    return;
                }

                isTrs.append(getClass(), "execute", "Starting MAIN control session successful.");

                // From here on, any failure must be answered with controlStop.
                intControlStartDone = true;

                // The first control-state notify still has to arrive before a session can be
                // built.
                fixStateMachine.assignState(new WaitingForFirstMainControlStateEventState());
            }

            @Override
            public void leave() {
                // Detaches the task from the future so a later end of the future no longer
                // schedules it.
                this.controlStartResult.removeEndSignalable(isTask.asSignalable());
            }

        }

        // ----------------------------------------------------------------------
        // NESTED TYPE - WaitingForFirstMainControlStateEventState
        // ----------------------------------------------------------------------

        private class WaitingForFirstMainControlStateEventState extends StateMachine.State {

            // ----------------------------------------------------------------------
            // CONSTANTS
            // ----------------------------------------------------------------------

            private static final int TIMEOUT_SECS = 3;

            // ----------------------------------------------------------------------
            // STATE VARIABLES
            // ----------------------------------------------------------------------

            private final Timer timer = isTask.newTimer();

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Constructor
            // ----------------------------------------------------------------------

            // none

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Methods
            // ----------------------------------------------------------------------

            @Override
            public void enter() {
                // The task is woken as soon as a notify can be polled from the queue.
                intControlStateNotifyQueue.addCanPollAlertable(isTask.asAlertable());
                // Starts the three-second window in which the first notify must arrive.
                this.timer.schedule(TIMEOUT_SECS, TimeUnit.SECONDS);
            }

            @Override
            public void execute() {
                // A timer that is no longer scheduled has expired, so the state treats it as a
                // timeout even if a notify is waiting in the queue.
                if (!this.timer.isScheduled()) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "Timeout occurred.");

                    // The message reports TIMEOUT_SECS, so with the constant at 3 it reads "after
                    // 3 seconds".
                    fixStateMachine.assignState(new ErrorState(PbTimeoutException.newInstance(PbTimeoutException.newInstance(PbStrings.format(
                        "The MAIN_CONTROL setup was aborted because no response was received after %d seconds.", TIMEOUT_SECS)))));

                    return;
                }

                // Only one notify is taken per run; if the queue is empty the state returns and
                // waits for the next alert or the timer.
                PbOptional<IpcClientNotify> configStateNotify = intControlStateNotifyQueue.poll();

                if (!configStateNotify.isPresent()) {
                    return;
                }

                // The payload must be exactly a string followed by a long; any other layout fails
                // inside the try block.
                PbDecoder decoder = PbDecoder.newInstance(configStateNotify.get().getPayload());

                final String configStateStr;
                final PbLongUnsigned configVersion;

                try {
                    configStateStr = decoder.decodeString();

                    final long configVersionLong = decoder.decodeLong();

                    // Values that PbLongUnsigned rejects are turned into a parsing error, so they
                    // end in ErrorState like any other decoding fault.
                    if (!PbLongUnsigned.isOk(configVersionLong)) {
                        throw PbParsingException.newInstance("Invalid configVersion: " + configVersionLong);
                    }

                    configVersion = PbLongUnsigned.valueOf(configVersionLong);

                    // Trailing bytes after the version also count as a malformed notify.
                    decoder.ensureEof();

                } catch (PbParsingException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Could not decode initial config state notify.", e, false);

                    // Start had succeeded, so ErrorState will move on to StoppingState.
                    fixStateMachine.assignState(new ErrorState(e));

                    return;
                }

                // Turns the decoded state string into a flag set over every MainControlState
                // value.
                final PbFlagSet<MainControlState> controlState = PbFlagSet.parse(configStateStr, MainControlState.values(), MainControlState.class);

                // SuccessState receives both decoded values and builds the session from them.
                fixStateMachine.assignState(new SuccessState(controlState, configVersion));
            }

            @Override
            public void leave() {
                // Releasing the timer here means it cannot fire after the state is left, whichever
                // way the state ends.
                References.cleanup(this.timer);

                // Removes only the alertable; the queue itself stays registered for the result or
                // for EndState to clear.
                intControlStateNotifyQueue.removeCanPollAlertable(isTask.asAlertable());
            }

        }

        // ----------------------------------------------------------------------
        // NESTED TYPE - SuccessState
        // ----------------------------------------------------------------------

        private class SuccessState extends StateMachine.State {

            // ----------------------------------------------------------------------
            // ARGUMENT VARIABLES
            // ----------------------------------------------------------------------

            private final PbFlagSet<MainControlState> controlState;
            /**
             * Configuration version taken from the first notify, already checked to be valid as
             * unsigned.
             */
            private final PbLongUnsigned configVersion;

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Constructor
            // ----------------------------------------------------------------------

            private SuccessState(PbFlagSet<MainControlState> controlState, PbLongUnsigned configVersion) {
                // Both values come from a fully decoded notify, so null here would be a
                // programming error.
                PbArguments.checkNotNull(controlState, "controlState");
                PbArguments.checkNotNull(configVersion, "configVersion");

                this.controlState = controlState;
                this.configVersion = configVersion;
            }

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Methods
            // ----------------------------------------------------------------------

            @Override
            public void execute() {
                // Passes the same session, identifier, flags and queue that were used during setup
                // to the new session, so the queue keeps receiving notifies under the same
                // identifier.
                extResult = MainControlSession.newInstance(
                    fixProduct,
                    fixSession,
                    fixIdentifier,
                    fixFlags,
                    this.controlState,
                    this.configVersion,
                    intControlStateNotifyQueue,
                    isTrs.parentAnchorFactory());
                // extResult is now non-null, so EndState will leave the queue registered for the
                // session.
                fixStateMachine.assignState(new EndState());
            }

        }

        // ----------------------------------------------------------------------
        // NESTED TYPE - ErrorState
        // ----------------------------------------------------------------------

        private class ErrorState extends StateMachine.State {

            // ----------------------------------------------------------------------
            // ARGUMENT VARIABLES
            // ----------------------------------------------------------------------

            private final PbException exception;

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Constructor
            // ----------------------------------------------------------------------

            public ErrorState(PbException exception) {
                // The failure must be present so that getResult has something to throw.
                PbArguments.checkNotNull(exception, "exception");

                this.exception = exception;
            }

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Methods
            // ----------------------------------------------------------------------

            @Override
            public void execute() {
                // Stored before branching, so getResult throws it whichever path follows.
                extException = this.exception;

                // Sends a stop only when the server side was actually started; otherwise there is
                // nothing to undo.
                if (intControlStartDone) {
                    fixStateMachine.assignState(new StoppingState());

                } else {
                    fixStateMachine.assignState(new EndState());
                }
            }

        }

        // ----------------------------------------------------------------------
        // NESTED TYPE - StoppingState
        // ----------------------------------------------------------------------

        private class StoppingState extends StateMachine.State {

            // ----------------------------------------------------------------------
            // STATE VARIABLES
            // ----------------------------------------------------------------------

            private PbFutureResult<PbOptional<Void>, PbException> controlStopResult;

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Constructor
            // ----------------------------------------------------------------------

            // none

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Methods
            // ----------------------------------------------------------------------

            @Override
            public void enter() {
                // Traces the identifier whose control session is being stopped.
                isTrs.appendFmt(getClass(), "enter", "Stopping MAIN control session... Identifier: %s", fixIdentifier);

                // Uses the same identifier as controlStart so the matching server-side session is
                // stopped.
                this.controlStopResult = fixSession.main().controlStop(fixIdentifier);
                this.controlStopResult.addEndSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // Runs triggered before the stop has ended do nothing.
                if (!this.controlStopResult.isEnd()) {
                    return;
                }

                try {
                    // Rethrows a stop failure, if there is one.
                    this.controlStopResult.get();

                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Stopping MAIN control session failed.", e, false);

                    // A stop failure is only traced; extException keeps the original error and the
                    // establishment still ends.
                    fixStateMachine.assignState(new EndState());

                    return;
                }

                isTrs.append(getClass(), "execute", "Stopping MAIN control session successful.");

                // Both outcomes of the stop lead to EndState.
                fixStateMachine.assignState(new EndState());
            }

            @Override
            public void leave() {
                // Detaches the task from the stop future before the state is left.
                this.controlStopResult.removeEndSignalable(isTask.asSignalable());
            }

        }

        // ----------------------------------------------------------------------
        // NESTED TYPE - EndState
        // ----------------------------------------------------------------------

        private class EndState extends StateMachine.State {

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Constructor
            // ----------------------------------------------------------------------

            // none

            // ----------------------------------------------------------------------
            // IMPLEMENTATION - Methods
            // ----------------------------------------------------------------------

            @Override
            public void execute() {
                // With no result, nothing owns the queue, so it is deregistered from the session
                // and any queued notifies are dropped.
                if (extResult == null) {
                    fixSession.removeNotifyEventQueue(fixIdentifier, intControlStateNotifyQueue);
                    intControlStateNotifyQueue.clear();
                }

                // Signalled only after the result or the exception has been stored, so listeners
                // can call getResult right away.
                extEndSignal.setAsserted();

                // Ends the task; no further runImpl calls are needed after this state.
                haltTask();
            }

        }

    }

    // ----------------------------------------------------------------------
    // CONSTANTS
    // ----------------------------------------------------------------------

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, MainControlSessionEstablishment.class);

    // ----------------------------------------------------------------------
    // IMPLEMENTATION
    // ----------------------------------------------------------------------

    public static MainControlSessionEstablishment newInstance(
            XzwoProduct product,
            XzwoSystemSession session,
            PbFlagSet<MainControlFlag> flags,
            TraceAnchorFactory anchorFactory) {
        // Validates the arguments and builds the implementation before the wrapper exists.
        MainControlSessionEstablishment.Imp imp = new MainControlSessionEstablishment.Imp(product, session, flags, anchorFactory);

        try {
            // The wrapper is built around the implementation created above.
            return new MainControlSessionEstablishment(imp);

        } finally {
            // The finally releases the factory's own reference to imp whether or not the wrapper
            // was created.
            References.cleanup(imp);
        }
    }

    private MainControlSessionEstablishment(MainControlSessionEstablishment.Imp imp) {
        super(SORT, imp);
    }

    /**
     * Each accessor locks the wrapper's monitor and checks the wrapper; Imp then locks its own
     * monitor and checks itself.
     */
    public XzwoProduct getProduct() {
        synchronized (this.isMonitor) {
            checkReleased();

            return imp().getProduct();
        }
    }

    /**
     * Same contract as Imp.getResult, including the retained result that the caller must release.
     */
    public MainControlSession getResult() throws PbException {
        synchronized (this.isMonitor) {
            checkReleased();

            return imp().getResult();
        }
    }

    /**
     * Polling alternative to registering an end signalable.
     */
    public boolean isEnd() {
        synchronized (this.isMonitor) {
            checkReleased();

            return imp().isEnd();
        }
    }

    /**
     * The signalable is registered on the implementation's end signal.
     */
    public void addEndSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            imp().addEndSignalable(signalable);
        }
    }

    /**
     * Removes a signalable added through addEndSignalable.
     */
    public void removeEndSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();

            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * Casts the base class's stored implementation back to this file's Imp type.
     */
    private MainControlSessionEstablishment.Imp imp() {
        return (MainControlSessionEstablishment.Imp) (Object) this.imp;
    }

}
