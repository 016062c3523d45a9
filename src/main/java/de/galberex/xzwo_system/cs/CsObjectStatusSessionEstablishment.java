/*
 * Opens an object status observation for one object name on a system session, as an asynchronous
 * halt task, and yields a typed object status session built by a subclass. The outer class only
 * forwards each call to its Imp while holding the shared monitor, after checkReleased. Imp drives
 * a state machine. The starting state registers a notify queue and requests the start of
 * observation. The success state then builds the session through the abstract factory, while the
 * error state records the exception and, if observation had started, passes through a stopping
 * state. Every branch, and any halt request, ends in the end state, which asserts the end signal.
 * The session and the result are reference counted.
 */
package de.galberex.xzwo_system.cs;

import de.galberex.ipc.IpcClientNotify;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.XzwoSystemSession;

/**
 * Template class for asynchronous object status session establishment.
 *
 * @param <CS_OBJECT_STATUS_SESSION> Object status session sub-class.
 */
public abstract class CsObjectStatusSessionEstablishment<CS_OBJECT_STATUS_SESSION extends CsObjectStatusSession<?, ?>> extends AsyncHaltTaskTemplate {

    /**
     * Constructs a new instance.
     *
     * @param sort Object sort.
     * @param imp Implementation.
     */
    protected CsObjectStatusSessionEstablishment(final ReferenceCountedObjectSort sort, final Imp<CS_OBJECT_STATUS_SESSION> imp) {
        super(sort, imp);
    }

    /**
     * Returns the product.
     *
     * @return The product.
     */
    public final XzwoProduct getProduct() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getProduct();
        }
    }

    /**
     * Returns the session borrowed.
     *
     * @return The session.
     * @see #getSession
     */
    public XzwoSystemSession session() {
        // Returns the session without retaining it, so the caller borrows it and must not release
        // it.
        synchronized (isMonitor) {
            checkReleased();
            return imp().session();
        }
    }

    /**
     * Returns the session with a new reference retained.
     *
     * @return The session.
     * @see #session
     */
    public XzwoSystemSession getSession() {
        // Unlike session, this retains a new reference, which the caller owns and must release.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getSession();
        }
    }

    /**
     * Returns the result of the asynchronous object status session establishment.
     *
     * @return The object status session.
     * @throws PbException Exception indicating error.
     */
    public final CS_OBJECT_STATUS_SESSION getResult() throws PbException {
        // Throws the recorded failure, or IllegalStateException while no result exists yet. A
        // result is returned with a fresh reference that the caller must release.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getResult();
        }
    }

    /**
     * Returns whether the end has been reached.
     *
     * @return The end indication.
     */
    public final boolean isEnd() {
        // Becomes true only once the end state has run, after extResult or extException has been
        // set or the task was halted.
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    /**
     * Adds a signalable that will be notified at the end.
     *
     * @param signalable The signalable to be added.
     */
    public final void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    /**
     * Removes a signalable that will be notified at the end.
     *
     * @param signalable The signalable to be removed.
     */
    public final void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * The cast holds because imp is the Imp passed to the constructor, typed with the same
     * parameter.
     */
    private Imp<CS_OBJECT_STATUS_SESSION> imp() {
        return (Imp<CS_OBJECT_STATUS_SESSION>) imp;
    }

    protected abstract static class Imp<CS_OBJECT_STATUS_SESSION extends CsObjectStatusSession<?, ?>> extends AsyncHaltTaskTemplate.Imp {

        /**
         * These final fields are set once in the constructor and only read afterwards.
         */
        private final XzwoProduct fixProduct;
        private final XzwoSystemSession fixSession;
        private final PbIdentifier fixIdentifier;
        private final CsObjectRecordName fixObjectName;
        private final StateMachine fixStateMachine = StateMachine.newInstance();

        /**
         * Receives IPC notifications registered under fixIdentifier. On success it is handed to
         * the new session, otherwise the end state unregisters and clears it.
         */
        private final PbConcurrentQueue<IpcClientNotify> intObjectStatusNotifyQueue = PbConcurrentQueue.newInstance();
        /**
         * Set only after the start request succeeded. It decides whether an error must first stop
         * the observation.
         */
        private boolean intObjectStatusStartDone;

        /**
         * Non-null only after the success state ran, so callers can hold at most one of extResult
         * and extException.
         */
        private CS_OBJECT_STATUS_SESSION extResult;
        private PbException extException;
        private final Signal extEndSignal = Signal.newInstance();

        protected Imp(
                final ReferenceCountedObjectSort sort,
                final Class<?> clazz,
                final XzwoProduct product,
                final XzwoSystemSession session,
                final CsObjectRecordName objectName,
                final TraceAnchorFactory anchorFactory) {
            // checkNotNull returns its argument here, so the product's string form is passed to
            // the superclass.
            super(sort, PbArguments.checkNotNull(product, "product").toString(), clazz, anchorFactory);
            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(objectName, "objectName");
            fixProduct = product;
            // This reference is held for the task's lifetime and released in onReleaseImpl.
            fixSession = References.retain(session);
            fixSession.completeAnchor(isTrs.parentAnchorFactory());
            // One random identifier keys the queue registration and both the start and stop
            // observe requests, so all three must use this same value.
            fixIdentifier = PbIdentifier.newRandomInstance();
            fixObjectName = objectName;
        }

        public final XzwoProduct getProduct() {
            synchronized (isMonitor) {
                checkReleased();
                return fixProduct;
            }
        }

        public XzwoSystemSession session() {
            synchronized (isMonitor) {
                checkReleased();
                return fixSession;
            }
        }

        public XzwoSystemSession getSession() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixSession);
            }
        }

        public final CS_OBJECT_STATUS_SESSION getResult() throws PbException {
            synchronized (isMonitor) {
                checkReleased();
                // The exception is checked before the result, so a failed establishment always
                // throws rather than reporting an illegal state.
                if (extException != null) {
                    throw extException;
                }
                if (extResult == null) {
                    throw new IllegalStateException();
                }
                // The task keeps its own reference until release, so the caller gets a separately
                // retained one.
                return References.retain(extResult);
            }
        }

        public final boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public final void addEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public final void removeEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Called once, from the success state. The queue passed in is already registered with the
         * session, so the new object status session takes over its notifications.
         */
        protected abstract CS_OBJECT_STATUS_SESSION newCsObjectStatusSession(
                XzwoProduct product,
                XzwoSystemSession session,
                PbIdentifier identifier,
                CsObjectRecordName objectName,
                PbConcurrentQueue<IpcClientNotify> queue,
                TraceAnchorFactory anchorFactory);

        @Override
        protected final void startImpl() {
            // The machine must hold its first state before scheduling, because each run of the
            // task calls proceed on it.
            fixStateMachine.start(new StartingState());
            isTask.schedule();
        }

        @Override
        protected final void runImpl() {
            // A halt request jumps straight to the end state, even in the middle of a start or
            // stop request.
            if (extHalt) {
                fixStateMachine.assignState(new EndState());
            }
            fixStateMachine.proceed();
        }

        @Override
        protected final void onReleaseImpl() {
            // The result may be null after a failure or halt, hence the nullable cleanup.
            References.cleanup(fixSession);
            References.cleanupNullable(extResult);
            super.onReleaseImpl();
        }

        private class StartingState extends StateMachine.State {

            private PbFutureResult<PbOptional<Void>, PbException> objectStatusStartResult;

            @Override
            public void enter() {
                isTrs.appendFmt(getClass(), "enter", "Starting object status observation session... Identifier: %s, Object Name: %s", fixIdentifier, fixObjectName);
                // The queue is registered before the start request is sent, so notifications for
                // this identifier already have somewhere to go.
                fixSession.addNotifyEventQueue(fixIdentifier, intObjectStatusNotifyQueue);
                objectStatusStartResult = fixSession.csipc().objectStatusStartObserve(fixIdentifier, fixObjectName);
                // The task's signalable is attached so that the request's completion wakes the
                // task to run execute again.
                objectStatusStartResult.addEndSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // The task may run before the request completes, for example on its first
                // scheduled run. The state then waits for the next signal.
                if (!objectStatusStartResult.isEnd()) {
                    return;
                }
                try {
                    // get rethrows the request's failure, which is routed to the error state with
                    // the exception.
                    objectStatusStartResult.get();
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Starting object status observation session failed.", e, false);
                    fixStateMachine.assignState(new ErrorState(e));
                    return;
                }
                isTrs.append(getClass(), "execute", "Starting object status observation session successful.");
                intObjectStatusStartDone = true;
                fixStateMachine.assignState(new SuccessState());
            }

            @Override
            public void leave() {
                // Leaving detaches the task's signalable, so the finished request no longer wakes
                // it.
                objectStatusStartResult.removeEndSignalable(isTask.asSignalable());
            }

        }

        private class ErrorState extends StateMachine.State {

            private final PbException exception;

            public ErrorState(final PbException exception) {
                super();
                PbArguments.checkNotNull(exception, "exception");
                this.exception = exception;
            }

            @Override
            public void execute() {
                // Stored so that getResult throws it after the end.
                extException = exception;

                // Observation is stopped only if it had actually started. Otherwise the task goes
                // straight to the end state.
                if (intObjectStatusStartDone) {
                    fixStateMachine.assignState(new StoppingState());
                } else {
                    fixStateMachine.assignState(new EndState());
                }
            }

        }

        private class SuccessState extends StateMachine.State {

            @Override
            public void execute() {
                // Once extResult is set, the end state leaves the queue registered, since it now
                // belongs to the session.
                extResult = newCsObjectStatusSession(fixProduct, fixSession, fixIdentifier, fixObjectName, intObjectStatusNotifyQueue, isTrs.parentAnchorFactory());
                fixStateMachine.assignState(new EndState());
            }

        }

        private class StoppingState extends StateMachine.State {

            private PbFutureResult<PbOptional<Void>, PbException> controlStopResult;

            @Override
            public void enter() {
                isTrs.appendFmt(getClass(), "enter", "Stopping object status observation session... Identifier: %s", fixIdentifier);
                controlStopResult = fixSession.csipc().objectStatusStopObserve(fixIdentifier);
                controlStopResult.addEndSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                if (!controlStopResult.isEnd()) {
                    return;
                }
                try {
                    controlStopResult.get();
                } catch (PbException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Stopping object status observation session failed.", e, false);
                    // A failed stop is only traced. The outcome still reports the exception
                    // recorded earlier.
                    fixStateMachine.assignState(new EndState());
                    return;
                }
                isTrs.append(getClass(), "execute", "Stopping object status observation session successful.");
                fixStateMachine.assignState(new EndState());
            }

            @Override
            public void leave() {
                controlStopResult.removeEndSignalable(isTask.asSignalable());
            }

        }

        private class EndState extends StateMachine.State {

            @Override
            public void execute() {
                // Without a result nothing owns the queue, so it is unregistered and any pending
                // notifications are discarded.
                if (extResult == null) {
                    fixSession.removeNotifyEventQueue(fixIdentifier, intObjectStatusNotifyQueue);
                    intObjectStatusNotifyQueue.clear();
                }
                // The end is signalled before halting, so waiting signalables already see isEnd as
                // true and can read getResult.
                extEndSignal.setAsserted();
                haltTask();
            }

        }

    }

}
