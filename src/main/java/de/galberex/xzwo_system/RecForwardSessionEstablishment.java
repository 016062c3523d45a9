/*
 * Establishes a REC_FORWARD session as an asynchronous, re-entrant task. It waits for an IPC
 * control session and checks that the session uses the REC_FORWARD protocol and offers STATE,
 * TERMINATE and REQUEST. It then subscribes to notifications and waits up to three seconds for the
 * first state. The private Imp holds all progress state and does the work in runImpl, which
 * returns early while something is pending and resumes at the same step on its next run. The
 * public class only delegates under its own monitor. The task ends with either a RecForwardSession
 * or a PbException, which getResult hands out.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.ipc.control.IpcControlNotifyFlag;
import de.galberex.xzwo.ipc.control.IpcControllableFeature;
import de.galberex.xzwo.rec.forward.RecForwardState;

import java.util.concurrent.TimeUnit;

/**
 * REC_FORWARD session establishment task
 */
public final class RecForwardSessionEstablishment extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

        /**
         * Inner establishment task for the IPC control session; created in the constructor,
         * watched from startImpl and runImpl, and released in onReleaseImpl.
         */
        private final IpcControlSessionEstablishment fixIpcControlSessionEstablishment;
        /**
         * Set once the inner establishment succeeds; from then on runImpl skips step one, and
         * intSetNotifyResult is non-null whenever step two is reached.
         */
        private IpcControlSession intIpcControlSession;
        private PbFutureResult<PbVoid, PbException> intSetNotifyResult;
        /**
         * Set once setNotify has succeeded, so later runs go straight to waiting for the first
         * state.
         */
        private boolean intSetNotifyDone;
        /**
         * Created on the first run that finds no state and scheduled only then; it bounds the wait
         * for the first state notification to three seconds.
         */
        private Timer intStatePresentTimer;

        /**
         * At most one of extResult and extException is set, each only where the task finishes;
         * either one, or a halt request, makes the finally block in runImpl end the task.
         */
        private RecForwardSession extResult;
        private PbException extException;
        private final Signal extEndSignal = Signal.newInstance();

        private Imp(

                XzwoProduct product,
                XzwoSystemSession session,
                PbIdentifier identifier,
                TraceAnchorFactory anchorFactory) {

            // The product is checked for null before its text is used as the task name passed to
            // the superclass.
            super(SORT, PbArguments.checkNotNull(product, "product").toString(), RecForwardSessionEstablishment.class, anchorFactory);

            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(identifier, "identifier");

            isTrs.appendFmt(getClass(), "", "Starting REC_FORWARD IPC control session... Identifier: [%s]", identifier);
            fixIpcControlSessionEstablishment = IpcControlSessionEstablishment.newInstance(product, session, identifier, isTrs.parentAnchorFactory());
        }

        public XzwoProduct getProduct() {
            synchronized (isMonitor) {
                checkReleased();
                return fixIpcControlSessionEstablishment.getProduct();
            }
        }

        /**
         * Throws the stored failure if the task failed, and IllegalStateException if it has
         * neither failed nor produced a session, so callers should wait for isEnd or the end
         * signal first.
         */
        public RecForwardSession getResult() throws PbException {
            synchronized (isMonitor) {
                checkReleased();
                if (extException != null) {
                    throw extException;
                }
                if (extResult == null) {
                    throw new IllegalStateException();
                }
                // Retains the session before returning it, so the caller owns a reference of its
                // own to release; the reference kept here is released in onReleaseImpl.
                return References.retain(extResult);
            }
        }

        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected final void startImpl() {

            // Registering this task on the inner establishment's end signal signals it when the
            // IPC control session is ready or has failed, so runImpl can continue.
            fixIpcControlSessionEstablishment.addEndSignalable(isTask.asSignalable());
        }

        @Override
        protected final void runImpl() {

            String trsMethod = "runImpl";

            try {
                // Step one: take the inner establishment's result, whose failure becomes this
                // task's failure, validate it and request notifications.
                if (intIpcControlSession == null) {
                    if (!fixIpcControlSessionEstablishment.isEnd()) {
                        return;
                    }
                    try {
                        intIpcControlSession = fixIpcControlSessionEstablishment.getResult();
                    } catch (PbException e) {
                        extException = e;
                        isTrs.appendException(getClass(), trsMethod, "Starting REC_FORWARD IPC control session failed.", extException);
                        return;
                    }
                    isTrs.append(getClass(), trsMethod, "Starting REC_FORWARD IPC control session successful.");

                    // A session with another protocol name is rejected; the exception records both
                    // the expected and the received name.
                    if (!RecForwardSession.PROTOCOL_NAME.equals(intIpcControlSession.getProtocolName())) {
                        extException = new IpcControlProtocolUnexpectedProtocolNameException(RecForwardSession.PROTOCOL_NAME,
                                intIpcControlSession.getProtocolName());
                        isTrs.appendException(getClass(), trsMethod, extException);
                        return;
                    }

                    PbFlagSet<IpcControllableFeature> features = intIpcControlSession.getFeatures();
                    // Features are checked in the order STATE, TERMINATE, REQUEST, and only the
                    // first missing one is reported.
                    if (!features.getKnownFlags().contains(IpcControllableFeature.STATE)) {
                        extException = new IpcControlProtocolExpectedFeatureNotSupportedException(IpcControllableFeature.STATE);
                        isTrs.appendException(getClass(), trsMethod, extException);
                        return;
                    }
                    if (!features.getKnownFlags().contains(IpcControllableFeature.TERMINATE)) {
                        extException = new IpcControlProtocolExpectedFeatureNotSupportedException(IpcControllableFeature.TERMINATE);
                        isTrs.appendException(getClass(), trsMethod, extException);
                        return;
                    }
                    if (!features.getKnownFlags().contains(IpcControllableFeature.REQUEST)) {
                        extException = new IpcControlProtocolExpectedFeatureNotSupportedException(IpcControllableFeature.REQUEST);
                        isTrs.appendException(getClass(), trsMethod, extException);
                        return;
                    }

                    PbFlagSet<IpcControlNotifyFlag> notifyFlags = PbFlagSet.of(IpcControlNotifyFlag.END,
                            IpcControlNotifyFlag.STATE_FULL, IpcControlNotifyFlag.TERMINATE);

                    isTrs.appendFmt(getClass(), trsMethod, "Setting notify... Notify flags: %s", notifyFlags);

                    intSetNotifyResult = intIpcControlSession.setNotify(notifyFlags);
                    intSetNotifyResult.addEndSignalable(isTask.asSignalable());
                }

                // Step two: wait until setNotify completes; get rethrows its failure, which
                // becomes this task's failure.
                if (!intSetNotifyDone) {
                    if (!intSetNotifyResult.isEnd()) {
                        return;
                    }
                    try {
                        intSetNotifyResult.get();
                    } catch (PbException e) {
                        extException = e;
                        isTrs.appendException(getClass(), trsMethod, "Setting notify failed.", e);
                        return;
                    }
                    isTrs.append(getClass(), trsMethod, "Setting notify successful.");
                    intSetNotifyDone = true;
                    isTrs.append(getClass(), trsMethod, "Waiting for first state notification...");
                }

                // get state
                PbOptional<PbStore> stateStore = intIpcControlSession.getState();
                // Step three: while no state has arrived, subscribe to state updates and keep
                // waiting; once one is present, restore it and build the session.
                if (!stateStore.isPresent()) {
                    // wait up to 3 seconds for the first state, then fail with a timeout
                    intIpcControlSession.addStateUpdatedSignalable(isTask.asSignalable());
                    // The timer is created and scheduled only on the first run without a state, so
                    // later runs do not restart the three-second window.
                    if (intStatePresentTimer == null) {
                        intStatePresentTimer = isTask.newTimer();
                        intStatePresentTimer.schedule(3, TimeUnit.SECONDS);
                    }
                    // Once the timer no longer reports itself scheduled, the window has passed
                    // without a state and the task fails with a timeout.
                    if (!intStatePresentTimer.isScheduled()) {
                        extException = new IpcControlProtocolStateNotificatationTimeoutException();
                        isTrs.appendException(getClass(), trsMethod, "Waiting for first state notification failed.", extException);
                        return;
                    }
                    return;
                }
                isTrs.append(getClass(), trsMethod, "Waiting for first state notification successful.");
                RecForwardState state = RecForwardState.restore(stateStore.get());

                // Session established
                extResult = RecForwardSession.newInstance(intIpcControlSession, state, isTrs.parentAnchorFactory());
            } finally {
                // Runs after every step, including early returns: a halt request, a result or a
                // failure asserts the end signal and halts the task, while a plain wait leaves
                // both untouched.
                if (extHalt || extResult != null || extException != null) {
                    extEndSignal.setAsserted();
                    haltTask();
                }
            }
        }

        @Override
        protected final void onReleaseImpl() {

            // Releases the inner establishment and whichever of session, timer and result were
            // created; the nullable variants cover runs that ended before those were set.
            References.cleanup(fixIpcControlSessionEstablishment);
            References.cleanupNullable(intIpcControlSession);
            References.cleanupNullable(intStatePresentTimer);
            References.cleanupNullable(extResult);
            super.onReleaseImpl();
        }
    }

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, RecForwardSessionEstablishment.class);

    /**
     * Create an instance of REC_FORWARD session establishment task.
     *
     * @param product
     *            product
     * @param session
     *            session
     * @param identifier
     *            identifier for control
     * @param anchorFactory
     *            trace anchor factory
     * @return REC_FORWARD session establishment task instance
     */
    public static RecForwardSessionEstablishment newInstance(XzwoProduct product, XzwoSystemSession session, PbIdentifier identifier,
            TraceAnchorFactory anchorFactory) {

        Imp imp = new Imp(product, session, identifier, anchorFactory);

        try {
            return new RecForwardSessionEstablishment(imp);
        } finally {
            // The reference from constructing imp is released in every case, also when the wrapper
            // constructor throws.
            References.cleanup(imp);
        }
    }

    private RecForwardSessionEstablishment(Imp imp) {
        super(SORT, imp);
    }

    public XzwoProduct getProduct() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getProduct();
        }
    }

    public RecForwardSession getResult() throws PbException {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getResult();
        }
    }

    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * The superclass keeps imp untyped; the cast holds because the only constructor receives an
     * Imp.
     */
    private Imp imp() {
        return (Imp) imp;
    }
}
