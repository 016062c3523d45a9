package de.galberex.anfe.anynode_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.concurrent.TimeUnit;

/**
 * A polling service watches and handles data written by the Anynode Server. Data is obtained at regular intervals by an
 * {@link XzwoSystemSession}.<br>
 * <br>
 * The {@link Adapter} creates a new request on the current {@link XzwoSystemSession} and transforms the completed
 * {@link FutureResult} into service data. If a request fails this is traced and the service data becomes empty.<br>
 * <br>
 * As soon as a new session is provided by the {@link XzwoSystemSessionEstablisher} a new request is sent on it.
 *
 * @param <TYPE> the type of the services data.
 * @param <REQ_TYPE> the type of the request result.
 * @see Adapter
 */
public final class AnynodeDataPollingService<TYPE, REQ_TYPE> extends AsyncHaltTaskTemplate {

    /**
     * Polling service that keeps the last value read from the current session. The value becomes
     * empty whenever the session changes or a request fails.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            AnynodeDataPollingService.class);

    /**
     * Factory method.
     *
     * @param trsClass class representing the source of trace anchors
     * @param adapter adapter to create a new request to an anynode dedicated to the generic data type of service
     * @param sessionEstablisher session establisher to obtain the used {@link XzwoSystemSession}
     * @param updateIntervalMsecs time gap in milliseconds to request a new data
     * @param anchorFactory factory to obtain a new trace anchor from
     * @return new polling service
     * @throws NullPointerException if {@code adapter}, {@code sessionEstablisher} or {@code updateIntervalMsecs} is {@code null}
     */
    public static <TYPE, REQ_TYPE> AnynodeDataPollingService<TYPE, REQ_TYPE> newInstance(Class<?> trsClass, Adapter<TYPE, REQ_TYPE>
            adapter, XzwoSystemSessionEstablisher sessionEstablisher, PbIntUnsigned updateIntervalMsecs, TraceAnchorFactory anchorFactory) {
        // The constructor takes its own reference to imp, so the reference held by this factory is
        // always cleaned up, also when construction throws.
        Imp<TYPE, REQ_TYPE> imp = new Imp<>(trsClass, adapter, sessionEstablisher, updateIntervalMsecs, anchorFactory);

        try {
            return new AnynodeDataPollingService<>(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AnynodeDataPollingService(Imp<TYPE, REQ_TYPE> imp) {
        super(SORT, imp);
    }

    /**
     * Get the time gap in milliseconds. This gap predicts the update cycle.
     *
     * @return time gap in milliseconds
     * @throws ReleasedException if this object has already been released
     */
    public PbIntUnsigned getUpdateIntervalMsecs() {
        // Every public call checks the release state and then delegates to Imp while holding the
        // monitor.
        synchronized (isMonitor) {
            checkReleased();

            return imp().getUpdateIntervalMsecs();
        }
    }

    /**
     * Set the gap between two update cycles. The gap is used only in the next cycle.
     *
     * @param updateIntervalMsecs the new value for gap in milliseconds
     * @throws NullPointerException if {@code updateIntervalMsecs} is {@code null}
     * @throws ReleasedException if this object has already been released
     */
    public void setUpdateIntervalMsecs(PbIntUnsigned updateIntervalMsecs) {
        synchronized (isMonitor) {
            checkReleased();

            imp().setUpdateIntervalMsecs(updateIntervalMsecs);
        }
    }

    /**
     * Gives the current service data. Synchronized getter.
     *
     * @return the current value of this service
     * @throws ReleasedException if this object has already been released
     */
    public PbOptional<TYPE> getValue() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getValue();
        }
    }

    /**
     * Register a signalable that is signalled if the data changes. Thread save.
     *
     * @param signalable the signalable to be instantly signalled when data is changed
     * @throws ReleasedException if this object has already been released
     */
    public void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes the polling services registered signalable if it was stored previously with
     * {@link #addValueUpdatedSignalable(Signalable)}. Thread save.
     *
     * @param signalable the signalable to be instantly signalled when data is changed
     * @throws ReleasedException if this object has already been released
     */
    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    @SuppressWarnings("unchecked")
    private Imp<TYPE, REQ_TYPE> imp() { return (Imp<TYPE, REQ_TYPE>) (Object) imp; }

    private static final class Imp<TYPE, REQ_TYPE> extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        private Imp(Class<?> trsClass, Adapter<TYPE, REQ_TYPE> adapter, XzwoSystemSessionEstablisher sessionEstablisher,
                PbIntUnsigned updateIntervalMsecs, TraceAnchorFactory anchorFactory) {
            super(SORT, trsClass, anchorFactory);

            PbArguments.checkNotNull(adapter, "adapter");
            PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
            PbArguments.checkNotNull(updateIntervalMsecs, "updateIntervalMsecs");

            fixAdapter = adapter;
            fixSessionEstablisher = References.retain(sessionEstablisher);
            fixSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
            extUpdateIntervalMsecs = updateIntervalMsecs;
        }

        public PbIntUnsigned getUpdateIntervalMsecs() {
            synchronized (isMonitor) {
                checkReleased();

                return extUpdateIntervalMsecs;
            }
        }

        public void setUpdateIntervalMsecs(PbIntUnsigned updateIntervalMsecs) {
            PbArguments.checkNotNull(updateIntervalMsecs, "updateIntervalMsecs");

            synchronized (isMonitor) {
                checkReleased();

                extUpdateIntervalMsecs = updateIntervalMsecs;
            }
        }

        public PbOptional<TYPE> getValue() {
            synchronized (isMonitor) {
                checkReleased();

                return extValue;
            }
        }

        public void addValueUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixSessionEstablisher);
            References.cleanup(fixUpdateTimer);
            References.cleanup(intSession);
        }

        @Override
        protected void startImpl() {
            // The state machine starts with no session. The first run of the task then reads the
            // session from the establisher.
            fixStateMachine.start(new NoSessionState());

            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // A halt jumps straight to EndState, and this happens even while a request or timer
            // wait is in progress.
            if (extHalt) {
                fixStateMachine.assignState(new EndState());
            } else {
                // Registers on every run. The task is then scheduled again whenever the
                // establisher swaps its session.
                fixSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());

                PbOptional<XzwoSystemSession> session = fixSessionEstablisher.getSession();

                try {
                    // A change of session, including one to an empty session, goes back to
                    // NoSessionState. That state clears the value and sends a fresh request on the
                    // new session.
                    if (!session.equals(intSession)) {
                        intSession = References.copy(intSession, session);

                        fixStateMachine.assignState(new NoSessionState());
                    }
                } finally {
                    // session holds its own reference and is cleaned up on every path; intSession
                    // keeps a copy of it.
                    References.cleanup(session);
                }
            }

            fixStateMachine.proceed();
        }

        private class NoSessionState extends StateMachine.State {

            public void enter() {
                // Clears the value and signals only if a value was present, so listeners are not
                // woken when nothing changed.
                if (extValue.isPresent()) {
                    isTrs.append(getClass(), "enter", "Value updated: [empty]");

                    extValue = PbOptional.empty();

                    extValueUpdatedSignal.setAsserted();
                    // The signal is asserted once and then replaced. The next change therefore
                    // needs a new signal, and every signalable registered so far is notified once
                    // per change.
                    extValueUpdatedSignal = Signal.newInstance();
                }
            }

            public void execute() {
                if (intSession.isPresent()) {
                    fixStateMachine.assignState(new UpdatingState());
                }
            }
        }

        private class WaitingForUpdateState extends StateMachine.State {

            public void enter() {
                // The current interval is read only when this state is entered. So a new value
                // from setUpdateIntervalMsecs takes effect only from the next wait, for example
                // 5000 ms instead of 1000 ms.
                fixUpdateTimer.schedule(extUpdateIntervalMsecs.intValue(), TimeUnit.MILLISECONDS);
            }

            public void execute() {
                // The timer is unscheduled once it has fired, and that ends the wait.
                if (!fixUpdateTimer.isScheduled()) {
                    fixStateMachine.assignState(new UpdatingState());
                }
            }

            public void leave() {
                // Stops the timer also when this state is left early, for example because the
                // session changed or a halt arrived.
                fixUpdateTimer.unschedule();
            }
        }

        private class UpdatingState extends StateMachine.State {

            private PbFutureResult<REQ_TYPE, PbException> requestResult;

            public void enter() {
                PbAsserts.assertPresent(intSession, "intSession");

                // Each time this state is entered, a new request is sent on the session that is
                // current at that moment.
                requestResult = fixAdapter.newRequest(intSession.get());
            }

            public void execute() {
                PbOptional<TYPE> newValue;

                if (!requestResult.isEnd()) {
                    requestResult.addEndSignalable(isTask.asSignalable());

                    return;
                }

                try {
                    // The previous value is passed to the adapter, so it can build the new value
                    // on top of the last known value.
                    newValue = fixAdapter.transform(requestResult.get(), extValue);
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Requesting data failed.", e, false);

                    // A failed request is traced, and the value then becomes empty.
                    newValue = PbOptional.empty();
                }

                // Listeners are signalled only on a real change, which is checked with equals on
                // the Optional values.
                if (!extValue.equals(newValue)) {
                    extValue = newValue;

                    extValueUpdatedSignal.setAsserted();
                    extValueUpdatedSignal = Signal.newInstance();

                    if (extValue.isPresent()) {
                        if (fixAdapter.isToTraceStoreSupported()) {
                            isTrs.appendBuffer(getClass(), "run", "Value updated: [present]",
                                    fixAdapter.toTraceStore(extValue.get()), true);
                        } else {
                            isTrs.appendFmt(getClass(), "run", "Value updated: %s", new Object[]{extValue.get()});
                        }
                    } else {
                        isTrs.append(getClass(), "run", "Value updated: [empty]");
                    }
                }

                // Both a successful and a failed request lead to the next wait, so polling
                // continues at the current interval.
                fixStateMachine.assignState(new WaitingForUpdateState());
            }

            public void leave() {
                // Removes the signalable that was added in execute, so a request that ends after
                // this state is left does not wake the task.
                requestResult.removeEndSignalable(isTask.asSignalable());
            }

        }

        private class EndState extends StateMachine.State {

            public void execute() {
                // Stops session updates from scheduling the task after the halt.
                fixSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());

                isTask.halt();

                isTrs.append(getClass(), "execute", "Task halt.");
            }

        }

        private final Adapter<TYPE, REQ_TYPE> fixAdapter;
        private final XzwoSystemSessionEstablisher fixSessionEstablisher;

        private PbOptional<XzwoSystemSession> intSession = PbOptional.empty();
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        private final Timer fixUpdateTimer = Timer.newInstance(isTask);

        private PbIntUnsigned extUpdateIntervalMsecs;
        private PbOptional<TYPE> extValue = PbOptional.empty();

        private Signal extValueUpdatedSignal = Signal.newInstance();

    }

    /**
     * Interface for parsing an abstract functional addressable system protocol item and objects that can be written into the
     * {@link TraceStore} and read it out of it properly.
     *
     * @param <TYPE> the data type contained in the polling service
     * @param <REQ_TYPE> the type of the request result
     */
    public interface Adapter<TYPE, REQ_TYPE> {

        /**
         * Creates a new request on the given session.
         *
         * @param session the session to send the request with
         * @return the {@link FutureResult} of the request
         */
        PbFutureResult<REQ_TYPE, PbException> newRequest(XzwoSystemSession session);

        /**
         * Extracts the generic data type from an abstract functional addressable system protocol item and passes this information to an
         * {@link AnynodeDataPollingService}.
         *
         * @param data the response to be transformed into an optional data type
         * @param defaultValue the previous value (empty on first call, if no data was available)
         * @return the updated value
         */
        PbOptional<TYPE> transform(REQ_TYPE data, PbOptional<TYPE> defaultValue);

        /**
         * Gives information if objects from the message of this adapter can be written into the {@link TraceStore} and read it out of
         * it properly.
         *
         * @return true, if objects from the message can be written into the {@link TraceStore} and read it out of it properly
         * @see #toTraceStore(Object)
         */
        boolean isToTraceStoreSupported();

        /**
         * Generates an object, that can be written into the {@link TraceStore} and read it out of it properly, from the message of
         * this adapter. Only usable if {@link #isToTraceStoreSupported()} returns true.
         *
         * @param data the message from that the object is taken
         * @return an object, that can be written into the {@link TraceStore} and read it out of it properly
         * @see #isToTraceStoreSupported()
         */
        PbStore toTraceStore(TYPE data);

    }

}
