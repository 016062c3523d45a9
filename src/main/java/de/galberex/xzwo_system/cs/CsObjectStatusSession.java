/*
 * Watches the status of one object through a notify queue fed by an IPC session, and publishes the
 * latest decoded status along with status-updated, error and end signals. The outer class only
 * forwards each public call to its Imp, holding the shared monitor and checking release first; all
 * state lives in Imp. startImpl puts the state machine in ActiveState and schedules the task, and
 * each task run checks the halt flag and then proceeds the machine. ActiveState drains and decodes
 * the queue. Any bad payload, wrong sort, unexpected event type or session end leads to
 * ErrorState, which either sends a stop-observe request (StoppingState) or goes straight to
 * EndState; EndState asserts the end signal and halts the task.
 */
package de.galberex.xzwo_system.cs;

import de.galberex.ipc.IpcClientNotify;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbSort;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItemMissingException;
import de.galberex.xzwo_system.XzwoSystemSession;

/**
 * Template class for sessions that observe the status
 * of objects.
 *
 * @param <CS_OBJECT_STATUS>             Object status type.
 * @param <CS_OBJECT_STATUS_SYSTEM_DATA> Object status system data type.
 */
public abstract class CsObjectStatusSession<CS_OBJECT_STATUS, CS_OBJECT_STATUS_SYSTEM_DATA> extends AsyncHaltTaskTemplate {

    //CONSTRUCTION

    protected CsObjectStatusSession(final ReferenceCountedObjectSort sort, final Imp<CS_OBJECT_STATUS, CS_OBJECT_STATUS_SYSTEM_DATA> imp) {
        // All state and behaviour sit in the given Imp; the outer object keeps no fields of its
        // own and reaches the Imp only through imp().
        super(sort, imp);
    }

    //PUBLIC

    //ARCHITECTURE

    public final XzwoProduct getProduct() {
        // Every forwarding method takes the same monitor and calls checkReleased before touching
        // the Imp, so a released session is checked first on each call.
        synchronized (isMonitor) {
            checkReleased();

            return imp().getProduct();
        }
    }

    /**
     * Hands out the Imp's session without retaining it, so the caller borrows this reference and
     * must not release it; use getSession for an owned reference.
     */
    public final XzwoSystemSession session() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().session();
        }
    }

    /**
     * Unlike session(), the Imp retains the session before returning it, so the caller owns one
     * reference and is responsible for releasing it.
     */
    public final XzwoSystemSession getSession() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getSession();
        }
    }

    public final PbIdentifier getIdentifier() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getIdentifier();
        }
    }

    public final CsObjectRecordName getObjectName() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getObjectName();
        }
    }

    /**
     * Not stored here; it is read from the session on each call.
     */
    public final PbIdentifier getSystemIdentifier() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getSystemIdentifier();
        }
    }

    //ATTRIBUTES

    public final PbOptional<CS_OBJECT_STATUS_SYSTEM_DATA> getStatus() {
        // Stays empty until an object-status event has been decoded, and becomes empty again when
        // an event arrives without a status store.
        synchronized (isMonitor) {
            checkReleased();

            return imp().getStatus();
        }
    }

    /**
     * The signalable is attached only to the current status-updated signal, which is replaced
     * after each update, so it is notified of at most one update unless added again.
     */
    public final void addStatusUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addStatusUpdatedSignalable(signalable);
        }
    }

    public final void removeStatusUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeStatusUpdatedSignalable(signalable);
        }
    }

    //ERROR

    public final boolean isError() {
        // Once ErrorState has run this stays true, because the error signal is never reset or
        // replaced.
        synchronized (isMonitor) {
            checkReleased();

            return imp().isError();
        }
    }

    public final void addErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addErrorSignalable(signalable);
        }
    }

    public final void removeErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeErrorSignalable(signalable);
        }
    }

    //END

    public final boolean isEnd() {
        // Becomes true only after EndState has run, which happens after an error or a halt and, if
        // the session was still alive, after the stop request has finished.
        synchronized (isMonitor) {
            checkReleased();

            return imp().isEnd();
        }
    }

    public final void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addEndSignalable(signalable);
        }
    }

    public final void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeEndSignalable(signalable);
        }
    }

    //PRIVATE

    //ARCHITECTURE

    @SuppressWarnings("unchecked")
    private Imp<CS_OBJECT_STATUS, CS_OBJECT_STATUS_SYSTEM_DATA> imp() {
        // The base class keeps the Imp untyped; the constructor only accepts an Imp with these
        // type parameters, and this cast restores that type.
        return (Imp<CS_OBJECT_STATUS, CS_OBJECT_STATUS_SYSTEM_DATA>) imp;
    }

    //INNER TYPES

    protected abstract static class Imp<CS_OBJECT_STATUS, CS_OBJECT_STATUS_SYSTEM_DATA> extends AsyncHaltTaskTemplate.Imp {

        //CONSTRUCTION

        protected Imp(final ReferenceCountedObjectSort sort, final Class<?> clazz, final XzwoProduct product, final XzwoSystemSession session, final PbIdentifier identifier, final CsObjectRecordName objectName, final PbSort expectedSort, final PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue, final TraceAnchorFactory anchorFactory) {

            // The product is null-checked inline because the super call must come first; its
            // string form is passed to the base as a name.
            super(sort, PbArguments.checkNotNull(product, "product").toString(), clazz, anchorFactory);

            // The remaining arguments can only be checked after super returns, so a null here
            // fails after the base is built but before any field is assigned.
            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(identifier, "identifier");
            PbArguments.checkNotNull(objectName, "objectName");
            PbArguments.checkNotNull(expectedSort, "expectedSort");
            PbArguments.checkNotNull(objectStatusNotifyQueue, "objectStatusNotifyQueue");

            //Assign arguments.
            fixProduct = product;
            // The session is retained for this Imp's lifetime and given back in onReleaseImpl
            // through References.cleanup.
            fixSession = References.retain(session);
            // Completes the session's trace anchor from this task's parent anchor factory, so the
            // session's tracing is tied to this task's trace.
            fixSession.completeAnchor(isTrs.parentAnchorFactory());
            fixIdentifier = identifier;
            fixObjectName = objectName;
            fixExpectedSort = expectedSort;
            fixObjectStatusNotifyQueue = objectStatusNotifyQueue;

            // Recorded on the trace so every later trace entry of this task carries the observed
            // object.
            isTrs.setProperty("identifier", fixIdentifier);
            isTrs.setProperty("objectName", fixObjectName);
        }

        //PUBLIC

        //ARCHITECTURE

        public final XzwoProduct getProduct() {
            synchronized (isMonitor) {
                checkReleased();

                return fixProduct;
            }
        }

        public final XzwoSystemSession session() {
            synchronized (isMonitor) {
                checkReleased();

                return fixSession;
            }
        }

        public final XzwoSystemSession getSession() {
            synchronized (isMonitor) {
                checkReleased();

                // Retains again so the caller gets its own reference on top of the one held in
                // fixSession.
                return References.retain(fixSession);
            }
        }

        public final PbIdentifier getIdentifier() {
            synchronized (isMonitor) {
                checkReleased();

                return fixIdentifier;
            }
        }

        public final CsObjectRecordName getObjectName() {
            synchronized (isMonitor) {
                checkReleased();

                return fixObjectName;
            }
        }

        public final PbIdentifier getSystemIdentifier() {
            synchronized (isMonitor) {
                checkReleased();

                return fixSession.getSystemIdentifier();
            }
        }

        //ATTRIBUTES

        public final PbOptional<CS_OBJECT_STATUS_SYSTEM_DATA> getStatus() {
            synchronized (isMonitor) {
                checkReleased();

                // The optional is replaced as a whole in ActiveState and never changed in place,
                // so the returned value is a snapshot.
                return extStatus;
            }
        }

        public final void addStatusUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                // Adds to the signal instance that is current right now; after the next status
                // update a new instance takes its place and this signalable is no longer on it.
                extStatusUpdatedSignal.addSignalable(signalable);
            }
        }

        public final void removeStatusUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                // Removes only from the current instance; a signalable added before the last
                // update was on the old instance and is not found here.
                extStatusUpdatedSignal.removeSignalable(signalable);
            }
        }

        //ERROR

        public final boolean isError() {
            synchronized (isMonitor) {
                checkReleased();

                // Reads the assert state of the one error signal, which ErrorState sets and
                // nothing here clears.
                return extErrorSignal.isAsserted();
            }
        }

        public final void addErrorSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorSignal.addSignalable(signalable);
            }
        }

        public final void removeErrorSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorSignal.removeSignalable(signalable);
            }
        }

        //END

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

        //PROTECTED

        //ARCHITECTURE

        protected abstract CS_OBJECT_STATUS restoreObjectStatus(final CsStatus status) throws CsStatusItemMissingException;

        /**
         * Used only to turn the current status back into a store for the trace buffer when a
         * present status is traced.
         */
        protected abstract CsStatus storeObjectStatus(final CS_OBJECT_STATUS status);

        /**
         * Pairs a decoded status with the session's system identifier; ActiveState calls it with
         * fixSession.getSystemIdentifier() for every present status.
         */
        protected abstract CS_OBJECT_STATUS_SYSTEM_DATA wrap(PbIdentifier systemIdentifier, CS_OBJECT_STATUS objectStatus);

        /**
         * Inverse of wrap, used so the traced status can be turned back into a store.
         */
        protected abstract CS_OBJECT_STATUS unwrap(CS_OBJECT_STATUS_SYSTEM_DATA objectStatusSystemData);

        protected final void startImpl() {

            // ActiveState must be set before the task is scheduled, because the first run only
            // proceeds whatever state is current.
            fixStateMachine.start(new ActiveState());

            //Start task.
            isTask.schedule();
        }

        protected final void runImpl() {

            //If requested, go to stopping state.
            if (extHalt) {
                // A halt request overrides any current state and routes the machine to
                // StoppingState, which sends the stop request before EndState.
                fixStateMachine.assignState(new StoppingState());
            }

            //Proceed state machine.
            fixStateMachine.proceed();
        }

        /**
         * Runs on release: drops the session reference taken in the constructor, then lets the
         * base release its own parts.
         */
        @Override
        protected final void onReleaseImpl() {
            //Cleanup fixes.
            References.cleanup(fixSession);

            //Base.
            super.onReleaseImpl();
        }

        //ATTRIBUTES

        private final XzwoProduct fixProduct;
        private final XzwoSystemSession fixSession;
        private final PbIdentifier fixIdentifier;
        private final CsObjectRecordName fixObjectName;
        private final PbSort fixExpectedSort;
        private final PbConcurrentQueue<IpcClientNotify> fixObjectStatusNotifyQueue;
        /**
         * Drives the flow ActiveState, then ErrorState on a failure, then StoppingState or
         * EndState, with EndState last.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();

        /**
         * Starts empty, so until the first object-status event getStatus reports no status.
         */
        private PbOptional<CS_OBJECT_STATUS_SYSTEM_DATA> extStatus = PbOptional.empty();
        //Signals.
        private Signal extStatusUpdatedSignal = Signal.newInstance();
        private final Signal extErrorSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();

        //INNER TYPES

        private class ActiveState extends StateMachine.State {

            public void execute() {

                //Trace method.
                final String trsMethod = "execute";

                // Null means no object-status event was seen in this run, which differs from an
                // empty optional meaning an event reported no status.
                PbOptional<CS_OBJECT_STATUS_SYSTEM_DATA> newStatus = null;

                //Poll events.
                PbOptional<IpcClientNotify> notify = fixObjectStatusNotifyQueue.poll();
                // Every queued notify is decoded in turn; only the last object-status event's
                // status is kept, so a batch of three updates is published once with the third
                // value.
                while (notify.isPresent()) {

                    //Declare data.
                    PbOptional<PbSort> sort = PbOptional.empty();
                    // Sort and status start empty so a payload that omits either field leaves it
                    // absent rather than carrying over a value from the previous notify.
                    PbOptional<CS_OBJECT_STATUS> status = PbOptional.empty();

                    //Decode object status.
                    final PbDecoder decoder = PbDecoder.newInstance(notify.get().getPayload());
                    // Payload layout is a long event type, an optional sort string, an optional
                    // status store, and nothing after them.
                    long type;
                    try {
                        //Decode type.
                        type = decoder.decodeLong();

                        //Decode sort.
                        final PbOptional<String> sortStr = decoder.decodeOptionalString();
                        // A sort string that is present but not recognised by PbSort.fromString is
                        // turned into a parsing exception, so it ends in ErrorState like any
                        // malformed payload.
                        if (sortStr.isPresent()) {
                            //Transform string to sort.
                            sort = PbSort.fromString(sortStr.get());
                            if (!sort.isPresent()) {
                                throw PbParsingException.newInstance(String.format("Invalid sort: %s", sortStr.get()));
                            }
                        }

                        //Decode object status.
                        final PbOptional<PbStore> statusStore = decoder.decodeOptionalStore();
                        if (statusStore.isPresent()) {
                            // The store is first restored as a generic CsStatus and then mapped by
                            // the subclass, which throws CsStatusItemMissingException when a
                            // required item is absent.
                            status = PbOptional.of(restoreObjectStatus(CsStatus.restore(statusStore.get())));
                        }

                        //Ensure that nothing remains.
                        decoder.ensureEof();
                    }
                    catch (final PbParsingException | CsStatusItemMissingException e) {
                        // Any decode failure ends this run at once: later notifies in the queue
                        // are not read and the queue alertable is not added, and leave() clears
                        // them.
                        isTrs.setNotable();
                        isTrs.appendException(getClass(), trsMethod, "Could not decode object status.", e);
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    }

                    //Check notify.
                    if (type == 0L) {
                        /*
                        Object status event type.
                        */

                        //Check sort.
                        if (sort.isPresent() && !sort.get().equals(fixExpectedSort)) {
                            //Unexpected sort...

                            isTrs.appendFmt(getClass(), trsMethod, "Unexpected sort. Stopping session. Sort: %s, Expected Sort: %s", sort.get(), fixExpectedSort);
                            // An absent sort is accepted; only a present sort that differs from
                            // the expected one stops the session.
                            fixStateMachine.assignState(new ErrorState());
                            return;
                        }

                        //Update current status.
                        if (status.isPresent()) {
                            // Wraps with the session's system identifier at decode time, so the
                            // published value carries the identifier of the system it came from.
                            newStatus = PbOptional.of(wrap(fixSession.getSystemIdentifier(), status.get()));
                        } else {
                            // An object-status event without a store clears the published status
                            // on the next comparison, unlike a run with no event at all.
                            newStatus = PbOptional.empty();
                        }

                        //Poll next notify.
                        notify = fixObjectStatusNotifyQueue.poll();
                    } else if (type == 1L) {
                        //Module status event type.

                        isTrs.setNotable();
                        // Type 1 is a module status event, which this session does not accept, so
                        // it goes to ErrorState.
                        isTrs.append(getClass(), trsMethod, "Object status expected but module status received.");
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    } else if (type == 2L) {
                        //End of observation session.

                        isTrs.setNotable();
                        // Type 2 means the far side ended the observation; since this session did
                        // not ask for that, it is handled as an error.
                        isTrs.append(getClass(), trsMethod, "Unexpected end of object status observation session received.");
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    } else {
                        //Unknown event type.

                        isTrs.setNotable();
                        // Any type other than 0, 1 or 2 is treated as an error rather than
                        // ignored.
                        isTrs.appendFmt(getClass(), trsMethod, "Unknown event type \"%d\" received.", type);
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    }
                }

                //Wake up task when new item has been added to object status notify queue.
                fixObjectStatusNotifyQueue.addCanPollAlertable(isTask.asAlertable());

                //Check if current status has to be updated.
                if (newStatus != null && !extStatus.equals(newStatus)) {

                    //Update current status.
                    extStatus = newStatus;

                    //Set status data updated signal for current status.
                    extStatusUpdatedSignal.setAsserted();
                    // The asserted signal is swapped for a fresh one, so observers registered
                    // before this update are notified once and must re-register to hear of the
                    // next one.
                    extStatusUpdatedSignal = Signal.newInstance();

                    //Trace.
                    if (extStatus.isPresent()) {

                        // The published value is unwrapped and stored again only to write the
                        // status into the trace buffer.
                        isTrs.appendBuffer(getClass(), trsMethod, "Object status has been updated. Status: [present]", storeObjectStatus(unwrap(extStatus.get())).store(), false);
                    } else {
                        isTrs.append(getClass(), trsMethod, "Object status has been updated. Status: [empty]");
                    }
                }

                //Check if session has reached end.
                if (fixSession.isEnd()) {
                    // Checked after the queue is drained, so status updates already queued are
                    // still published before the run moves to ErrorState.
                    isTrs.setNotable();
                    isTrs.append(getClass(), trsMethod, "Unexpected session end.");
                    fixStateMachine.assignState(new ErrorState());
                    return;
                }
            }

            /**
             * Runs whenever ActiveState is left: the queue is detached from the session before the
             * task's wake-up hook is removed.
             */
            public void leave() {

                //Remove object status notify queue from session.
                fixSession.removeNotifyEventQueue(fixIdentifier, fixObjectStatusNotifyQueue);

                //Release object status notify queue.
                fixObjectStatusNotifyQueue.removeCanPollAlertable(isTask.asAlertable());
                // Drops any notifies left unread, for example those after a decode error, so they
                // are never processed.
                fixObjectStatusNotifyQueue.clear();
            }
        }

        private class ErrorState extends StateMachine.State {

            /**
             * The error signal is set before the state change, so observers see isError true while
             * the stop request is still running.
             */
            public void execute() {

                //Assert error signal.
                extErrorSignal.setAsserted();

                //If session has not ended yet, then stop the observation.
                if (!fixSession.isEnd()) {
                    //Go to stopping state to stop the observation session.
                    fixStateMachine.assignState(new StoppingState());
                } else {
                    //Session has already ended, so we don't have to stop the observation.
                    //Go to end.
                    fixStateMachine.assignState(new EndState());
                }
            }
        }

        /**
         * Sends the stop-observe request once on entry and waits for its result across task runs.
         */
        private class StoppingState extends StateMachine.State {

            //Intermediate Results.
            private PbFutureResult<PbOptional<Void>, PbException> intControlStopResult;

            /**
             * The task subscribes to the end of the result, so it runs again when the stop request
             * finishes.
             */
            public void enter() {

                //Trace.
                isTrs.appendFmt(getClass(), "enter", "Stopping object status observation session... Identifier: %s", fixIdentifier);

                //Send object status observe stop to IPC interface.
                intControlStopResult = fixSession.csipc().objectStatusStopObserve(fixIdentifier);

                //React on control stop end.
                intControlStopResult.addEndSignalable(isTask.asSignalable());
            }

            /**
             * Returns early while the request is running; the end-signal subscription from enter()
             * brings the task back.
             */
            public void execute() {

                //Trace method.
                final String trsMethod = "execute";

                //Wait until stopping of object status observation session is finished.
                if (!intControlStopResult.isEnd()) {
                    //Still running.
                    return;
                }

                //Stopping of status observation session finished.

                try {
                    // Rethrows the stored failure, if any; both outcomes lead to EndState, and a
                    // failure is only traced.
                    intControlStopResult.get();
                } catch (final PbException e) {
                    //Stopping object status observation session failed...

                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), trsMethod, "Stopping object status observation session failed.", e, false);
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                //Stopping object status observation session was successful.

                //Trace.
                isTrs.append(getClass(), trsMethod, "Stopping object status observation session successful.");

                //Go to end.
                fixStateMachine.assignState(new EndState());
            }

            /**
             * Unsubscribes so a result that ends after this state is left no longer wakes the
             * task.
             */
            public void leave() {
                //Unsubscribe task from asynchronous result.
                intControlStopResult.removeEndSignalable(isTask.asSignalable());
            }
        }

        /**
         * Final state: asserts the end signal so isEnd reports true, then halts the task.
         */
        private class EndState extends StateMachine.State {

            public void execute() {
                //Assert end signal.
                extEndSignal.setAsserted();

                //Halt task.
                haltTask();
            }
        }

    }

}
