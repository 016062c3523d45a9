/*
 * Tracks one MAIN control session of an XzwoSystemSession as a reference-counted asynchronous
 * task. The public class holds an Imp and forwards every call to it under isMonitor, after
 * checkReleased. Imp runs a state machine that starts in ActiveState, which drains IPC
 * notifications carrying a control-state string and a config version and publishes changes through
 * one-shot signals. A decode failure or the end of the session leads to ErrorState. ErrorState
 * goes to StoppingState, which asks the session to stop the control, or straight to EndState,
 * which asserts the end signal and halts the task. Config operations are passed to session.main(),
 * keyed by the identifier.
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
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.main.control.MainControlFlag;
import de.galberex.xzwo.main.control.MainControlState;
import de.galberex.xzwo_system.ipc_modules.main.MainControlConfigResponseData;

public final class MainControlSession extends AsyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, MainControlSession.class);

    public static MainControlSession newInstance(XzwoProduct product,
                                                 XzwoSystemSession session,
                                                 PbIdentifier identifier,
                                                 PbFlagSet<MainControlFlag> flagsUsed,
                                                 PbFlagSet<MainControlState> controlState,
                                                 PbLongUnsigned configVersion,
                                                 PbConcurrentQueue<IpcClientNotify> controlStateNotifyQueue,
                                                 TraceAnchorFactory anchorFactory) {

        // All argument checks run inside the Imp constructor, so a null argument fails here before
        // any wrapper exists.
        MainControlSession.Imp imp = new MainControlSession.Imp(
            product,
            session,
            identifier,
            flagsUsed,
            controlState,
            configVersion,
            controlStateNotifyQueue,
            anchorFactory
        );

        try {
            return new MainControlSession(imp);
        } finally {
            // Drops the factory's local reference to imp. It runs both when the wrapper is
            // returned and when its constructor throws.
            References.cleanup(imp);
        }
    }

    private MainControlSession(MainControlSession.Imp imp) {
        super(SORT, imp);
    }

    public XzwoProduct getProduct() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().getProduct();
        }
    }

    /**
     * Returns the session without retaining it, so the caller must not release it. getSession
     * below is the retaining variant.
     */
    public XzwoSystemSession session() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().session();
        }
    }

    /**
     * The result has been retained through References.retain, so the caller owns that reference
     * and must clean it up.
     */
    public XzwoSystemSession getSession() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().getSession();
        }
    }

    public PbIdentifier getIdentifier() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().getIdentifier();
        }
    }

    public PbFlagSet<MainControlFlag> getFlagsUsed() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().getFlagsUsed();
        }
    }

    public PbIdentifier getSystemIdentifier() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().getSystemIdentifier();
        }
    }

    public PbFlagSet<MainControlState> getState() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().getState();
        }
    }

    public void addStateUpdatedSignalable(Signalable signalable) {
        synchronized( isMonitor ) {
            checkReleased();

            imp().addStateUpdatedSignalable(signalable);
        }
    }

    public void removeStateUpdatedSignalable(Signalable signalable) {
        synchronized( isMonitor ) {
            checkReleased();

            imp().removeStateUpdatedSignalable(signalable);
        }
    }

    /**
     * Each config call only forwards to Imp and returns the session's future. The stored config
     * version changes only when a notification is processed in ActiveState.
     */
    public PbFutureResult<PbLongUnsigned, PbException> configGather() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().configGather();
        }
    }

    public PbFutureResult<MainControlConfigResponseData, PbException> config() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().config();
        }
    }

    public PbFutureResult<PbLongUnsigned, PbException> configSet(PbStore csConfig) {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().configSet(csConfig);
        }
    }

    public PbFutureResult<PbLongUnsigned, PbException> configLoad() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().configLoad();
        }
    }

    public PbFutureResult<PbLongUnsigned, PbException> configSave() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().configSave();
        }
    }

    public void addConfigUpdatedSignalable(Signalable signalable) {
        synchronized( isMonitor ) {
            checkReleased();

            imp().addConfigUpdatedSignalable(signalable);
        }
    }

    public void removeConfigUpdatedSignalable(Signalable signalable) {
        synchronized( isMonitor ) {
            checkReleased();

            imp().removeConfigUpdatedSignalable(signalable);
        }
    }

    public boolean isError() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().isError();
        }
    }

    public void addErrorSignalable(Signalable signalable) {
        synchronized( isMonitor ) {
            checkReleased();

            imp().addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(Signalable signalable) {
        synchronized( isMonitor ) {
            checkReleased();

            imp().removeErrorSignalable(signalable);
        }
    }

    public boolean isEnd() {
        synchronized( isMonitor ) {
            checkReleased();

            return imp().isEnd();
        }
    }

    public void addEndSignalable(Signalable signalable) {
        synchronized( isMonitor ) {
            checkReleased();

            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        synchronized( isMonitor ) {
            checkReleased();

            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * Narrows the inherited imp field, which always holds the Imp passed in by the private
     * constructor.
     */
    private MainControlSession.Imp imp() {
        return (MainControlSession.Imp) this.imp;
    }

    /**
     * Fields named fix* are set once in the constructor. Fields named ext* are changed only by the
     * state classes below, which run inside the task and are read by the getters under isMonitor.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, MainControlSession.Imp.class);

        private final XzwoProduct fixProduct;
        private final XzwoSystemSession fixSession;
        private final PbIdentifier fixIdentifier;
        private final PbFlagSet<MainControlFlag> fixFlagsUsed;
        private final PbConcurrentQueue<IpcClientNotify> fixControlStateNotifyQueue;
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        private PbFlagSet<MainControlState> extState;
        /**
         * Not final, because ActiveState replaces it with a fresh signal after each assertion, so
         * each change produces one notification.
         */
        private Signal extStateUpdatedSignal = Signal.newInstance();
        private PbLongUnsigned extConfigVersion;
        private Signal extConfigUpdatedSignal = Signal.newInstance();
        /**
         * Final, and never replaced: once asserted, isError keeps returning true.
         */
        private final Signal extErrorSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();

        private Imp(XzwoProduct product,
                    XzwoSystemSession session,
                    PbIdentifier identifier,
                    PbFlagSet<MainControlFlag> flagsUsed,
                    PbFlagSet<MainControlState> controlState,
                    PbLongUnsigned configVersion,
                    PbConcurrentQueue<IpcClientNotify> controlStateNotifyQueue,
                    TraceAnchorFactory anchorFactory) {

            // The product check is inlined into the super call because nothing may run before
            // super. A null product therefore fails before its toString is used as the task name.
            super(
                SORT,
                PbArguments.checkNotNull(product, "product").toString(),
                MainControlSession.class,
                anchorFactory
            );

            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(identifier, "identifier");
            PbArguments.checkNotNull(flagsUsed, "flagsUsed");
            PbArguments.checkNotNull(controlState, "controlState");
            PbArguments.checkNotNull(configVersion, "configVersion");
            PbArguments.checkNotNull(controlStateNotifyQueue, "controlStateNotifyQueue");

            this.fixProduct = product;
            // The retained reference is balanced by References.cleanup in onReleaseImpl.
            this.fixSession = References.retain(session);
            this.fixSession.completeAnchor(isTrs.parentAnchorFactory());
            this.fixIdentifier = identifier;
            this.fixFlagsUsed = flagsUsed;
            this.fixControlStateNotifyQueue = controlStateNotifyQueue;
            this.extState = controlState;
            this.extConfigVersion = configVersion;

            // Records the control identifier as a trace property, so trace output from this task
            // can be matched to its control.
            this.isTrs.setProperty("identifier", this.fixIdentifier);
        }

        public XzwoProduct getProduct() {
            synchronized( isMonitor ) {
                checkReleased();

                return this.fixProduct;
            }
        }

        public XzwoSystemSession session() {
            synchronized( isMonitor ) {
                checkReleased();

                return this.fixSession;
            }
        }

        public XzwoSystemSession getSession() {
            synchronized( isMonitor ) {
                checkReleased();

                return References.retain(this.fixSession);
            }
        }

        public PbIdentifier getIdentifier() {
            synchronized( isMonitor ) {
                checkReleased();

                return this.fixIdentifier;
            }
        }

        public PbFlagSet<MainControlFlag> getFlagsUsed() {
            synchronized( isMonitor ) {
                checkReleased();

                return this.fixFlagsUsed;
            }
        }

        public PbIdentifier getSystemIdentifier() {
            synchronized( isMonitor ) {
                checkReleased();

                return this.fixSession.getSystemIdentifier();
            }
        }

        public PbFlagSet<MainControlState> getState() {
            synchronized( isMonitor ) {
                checkReleased();

                return this.extState;
            }
        }

        public void addStateUpdatedSignalable(Signalable signalable) {
            synchronized( isMonitor ) {
                checkReleased();

                this.extStateUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStateUpdatedSignalable(Signalable signalable) {
            synchronized( isMonitor ) {
                checkReleased();

                this.extStateUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Sends a gather request for this control through the session's MAIN module. Completion is
         * reported only through the returned future.
         */
        public PbFutureResult<PbLongUnsigned, PbException> configGather() {
            synchronized( isMonitor ) {
                checkReleased();

                return this
                    .fixSession
                    .main()
                    .controlConfigGather(this.fixIdentifier);
            }
        }

        public PbFutureResult<MainControlConfigResponseData, PbException> config() {
            synchronized( isMonitor ) {
                checkReleased();

                return this
                    .fixSession
                    .main()
                    .controlConfig(this.fixIdentifier);
            }
        }

        public PbFutureResult<PbLongUnsigned, PbException> configSet(PbStore csConfig) {
            synchronized( isMonitor ) {
                checkReleased();

                return this
                    .fixSession
                    .main()
                    .controlConfigSet(this.fixIdentifier, csConfig);
            }
        }

        public PbFutureResult<PbLongUnsigned, PbException> configLoad() {
            synchronized( isMonitor ) {
                checkReleased();

                return this
                    .fixSession
                    .main()
                    .controlConfigLoad(this.fixIdentifier);
            }
        }

        public PbFutureResult<PbLongUnsigned, PbException> configSave() {
            synchronized( isMonitor ) {
                checkReleased();

                return this
                    .fixSession
                    .main()
                    .controlConfigSave(this.fixIdentifier);
            }
        }

        public void addConfigUpdatedSignalable(Signalable signalable) {
            synchronized( isMonitor ) {
                checkReleased();

                this.extConfigUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeConfigUpdatedSignalable(Signalable signalable) {
            synchronized( isMonitor ) {
                checkReleased();

                this.extConfigUpdatedSignal.removeSignalable(signalable);
            }
        }

        public boolean isError() {
            synchronized( isMonitor ) {
                checkReleased();

                return this.extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(Signalable signalable) {
            synchronized( isMonitor ) {
                checkReleased();

                this.extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(Signalable signalable) {
            synchronized( isMonitor ) {
                checkReleased();

                this.extErrorSignal.removeSignalable(signalable);
            }
        }

        public boolean isEnd() {
            synchronized( isMonitor ) {
                checkReleased();

                return this.extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized( isMonitor ) {
                checkReleased();

                this.extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized( isMonitor ) {
                checkReleased();

                this.extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Puts the state machine into ActiveState before scheduling, so the first runImpl call
         * already has a current state to proceed.
         */
        protected final void startImpl() {
            this.fixStateMachine.start(new ActiveState());

            this.isTask.schedule();
        }

        /**
         * When a halt has been requested, StoppingState replaces the current state before proceed.
         * The control is therefore stopped on the session rather than continuing in the current
         * state.
         */
        protected final void runImpl() {
            if( this.extHalt ) {
                this.fixStateMachine.assignState(new StoppingState());
            }

            this.fixStateMachine.proceed();
        }

        @Override
        protected final void onReleaseImpl() {
            // Releases the session reference taken in the constructor before the base class
            // finishes its own release.
            References.cleanup(this.fixSession);

            super.onReleaseImpl();
        }

        private class ActiveState extends StateMachine.State {
            /**
             * Drains the whole queue and keeps only the last decoded values, so several
             * notifications in one run cause at most one update of each kind. For example,
             * payloads (A, 5) then (B, 6) leave newControlState parsed from B and newConfigVersion
             * 6.
             */
            public void execute() {
                PbFlagSet<MainControlState> newControlState = null;
                PbLongUnsigned newConfigVersion = null;

                // Polls until the queue returns an empty optional. Each iteration handles one
                // notification.
                for(
                    PbOptional<IpcClientNotify> notify = fixControlStateNotifyQueue.poll();

                    notify.isPresent();

                    notify = fixControlStateNotifyQueue.poll()
                ) {
                    // Each payload must hold exactly a string followed by a long. ensureEof
                    // rejects trailing data.
                    final PbDecoder decoder =
                        PbDecoder.newInstance(notify.get().getPayload());

                    final String controlStateStr;

                    try {
                        controlStateStr = decoder.decodeString();

                        final long configVersionLong = decoder.decodeLong();

                        // A long that PbLongUnsigned.isOk does not accept is treated like a
                        // malformed payload.
                        if( !PbLongUnsigned.isOk(configVersionLong) ) {
                            throw PbParsingException.newInstance("Invalid configVersion: " + configVersionLong);
                        }

                        newConfigVersion = PbLongUnsigned.valueOf(configVersionLong);

                        decoder.ensureEof();
                    } catch( PbParsingException e ) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "execute", "Could not decode control state.", e, false);

                        // Returns at once. Values decoded from earlier notifications in this run
                        // are not applied, and leftover notifications are discarded when
                        // ActiveState.leave clears the queue.
                        fixStateMachine.assignState(new ErrorState());

                        return;
                    }

                    newControlState = PbFlagSet.parse(
                        controlStateStr,
                        MainControlState.values(),
                        MainControlState.class
                    );
                }

                // Registers the task to be alerted when the queue can be polled again, so the next
                // notification triggers another run of this state.
                fixControlStateNotifyQueue.addCanPollAlertable(isTask.asAlertable());

                // Signals only on a real change. Signalables registered on the old signal are
                // notified, and the new unasserted signal collects registrations for the next
                // change.
                if( newControlState != null && !extState.equals(newControlState) ) {
                    extState = newControlState;
                    extStateUpdatedSignal.setAsserted();
                    extStateUpdatedSignal = Signal.newInstance();

                    isTrs.appendFmt(
                        getClass(),
                        "execute",
                        "Control state has been updated. State: %s",
                        extState
                    );
                }

                // Same pattern for the config version: going from 5 to 6 asserts the signal once,
                // while a repeated 6 asserts nothing.
                if( newConfigVersion != null && !extConfigVersion.equals(newConfigVersion) ) {
                    extConfigVersion = newConfigVersion;

                    extConfigUpdatedSignal.setAsserted();
                    extConfigUpdatedSignal = Signal.newInstance();

                    isTrs.appendFmt(
                        getClass(),
                        "execute",
                        "Config have been updated. ConfigVersion: %d",
                        extConfigVersion.longValue()
                    );
                }

                // Checked after pending updates are applied, so a final state or version change is
                // still published before the session end sends the machine to ErrorState.
                if( fixSession.isEnd() ) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "Session end.");

                    fixStateMachine.assignState(new ErrorState());

                    return;
                }
            }

            /**
             * Stops notification delivery once this state is left. The queue is removed from the
             * session, the task alert is unregistered, and unread notifications are discarded.
             */
            public void leave() {
                fixSession.removeNotifyEventQueue(fixIdentifier, fixControlStateNotifyQueue);
                fixControlStateNotifyQueue.removeCanPollAlertable(isTask.asAlertable());
                fixControlStateNotifyQueue.clear();
            }
        }

        private class ErrorState extends StateMachine.State {
            /**
             * Asserts the permanent error signal. It asks for a stop only while the session is
             * still alive, because an ended session cannot carry the controlStop request.
             */
            public void execute() {
                extErrorSignal.setAsserted();

                if( !fixSession.isEnd() ) {
                    fixStateMachine.assignState(new StoppingState());
                } else {
                    fixStateMachine.assignState(new EndState());
                }
            }
        }

        /**
         * Holds the pending controlStop future across runs. enter creates it, and leave detaches
         * the task from it.
         */
        private class StoppingState extends StateMachine.State {
            private PbFutureResult<PbOptional<Void>, PbException> intControlStopResult;

            public void enter() {
                isTrs.appendFmt(
                    getClass(),
                    "enter",
                    "Stopping MAIN control session... Identifier: %s",
                    fixIdentifier
                );

                intControlStopResult = fixSession.main().controlStop(
                    fixIdentifier
                );

                // Subscribes the task to the future's end, so the task runs again and execute can
                // observe completion.
                intControlStopResult.addEndSignalable(isTask.asSignalable());
            }

            public void execute() {
                // Returns until the stop request has finished. The task is woken by the end signal
                // registered in enter.
                if( !intControlStopResult.isEnd() ) {
                    return;
                }

                // Success and failure both lead to EndState. A failure is only recorded in the
                // trace as notable.
                try {
                    intControlStopResult.get();
                } catch( PbException e ) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Stopping MAIN control session failed.", e, false);

                    fixStateMachine.assignState(new EndState());

                    return;
                }

                isTrs.append(getClass(), "execute", "Stopping MAIN control session successful.");

                fixStateMachine.assignState(new EndState());
            }

            public void leave() {
                intControlStopResult.removeEndSignalable(isTask.asSignalable());
            }
        }

        private class EndState extends StateMachine.State {
            /**
             * Asserts the end signal before halting, so isEnd is already true when signalables are
             * notified and the task stops.
             */
            public void execute() {
                extEndSignal.setAsserted();

                haltTask();
            }
        }
    }
}
