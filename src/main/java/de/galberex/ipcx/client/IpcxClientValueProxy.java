/*
 * Keeps a client-side copy of a value that a remote event session reports over an IPCX endpoint,
 * exposing it as a PbExpected that carries either the value or the reason it is unavailable. The
 * public methods of the outer class take isMonitor, check that the object is not released and
 * delegate to the Imp. Setters on the Imp only record a new value and schedule the task. runImpl
 * then reconciles the endpoint, session parameters, enabled flag and error timeout, and starts or
 * halts the EventSessionCoroutine that owns the actual session. Each change of the published value
 * asserts a one-shot signal, which is then replaced by a fresh one.
 */
package de.galberex.ipcx.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbFieldVarDirect;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.pb.rc.PbRcFieldVar;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;

import java.util.concurrent.TimeUnit;

/**
 * Thin synchronized facade; every operation runs under isMonitor after checkReleased(), so all
 * state lives in the Imp passed to the constructor.
 */
public abstract class IpcxClientValueProxy<VALUE extends PbToStoreConvertible> extends AsyncHaltTaskTemplate {
    protected IpcxClientValueProxy(ReferenceCountedObjectSort objectSort, Imp<VALUE> imp) {
        super(objectSort, imp);
    }

    /**
     * Returns the held establisher without retaining it, so the caller must not release it.
     */
    public final IpcxClientEndpointEstablisher endpointEstablisher() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().endpointEstablisher();
        }
    }

    /**
     * Unlike endpointEstablisher(), the result is retained and the caller owns that reference.
     */
    public final IpcxClientEndpointEstablisher getEndpointEstablisher() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getEndpointEstablisher();
        }
    }

    public final IpcxClientValueEventSessionParams getEventSessionParams() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getEventSessionParams();
        }
    }

    public final void setEventSessionParams(IpcxClientValueEventSessionParams eventSessionParams) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setEventSessionParams(eventSessionParams);
        }
    }

    public final boolean getEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getEnabled();
        }
    }

    public final void setEnabled(boolean enabled) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setEnabled(enabled);
        }
    }

    public final int getErrorTimeoutSec() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getErrorTimeoutSec();
        }
    }

    public final void setErrorTimeoutSec(int errorTimeoutSec) {
        // Validated before the lock is taken; zero is accepted, negative values are rejected.
        PbArguments.checkGreaterOrEqual(errorTimeoutSec, "errorTimeoutSec", 0, "0");
        synchronized (isMonitor) {
            checkReleased();
            imp().setErrorTimeoutSec(errorTimeoutSec);
        }
    }

    public final PbExpected<VALUE> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    public final void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addValueUpdatedSignalable(signalable);
        }
    }

    public final void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    /**
     * The unchecked cast holds because the constructor only accepts an Imp<VALUE> and hands it to
     * the superclass.
     */
    private Imp<VALUE> imp() {
        return (Imp<VALUE>) imp;
    }

    /**
     * Task body that owns all mutable state; every field below is read or written under isMonitor
     * or from runImpl.
     */
    protected static abstract class Imp<VALUE extends PbToStoreConvertible> extends AsyncHaltTaskTemplate.Imp {
        private final IpcxClientEndpointEstablisher fixEndpointEstablisher;
        private final IpcxClientValueEventSessionFactory<VALUE> fixEventSessionFactory;
        private PbRcFieldVar<PbRcExpected<? extends IpcxClientEndpoint>> intEndpoint = PbRcFieldVar.newInstance();
        private Signal intEndpointUpdatedSignal;
        private boolean intRenewEventSessionCoroutine;
        /**
         * Timer bound to this task, used to delay re-creating a session after one has ended.
         */
        private final Timer intErrorTimeoutTimer = isTask.newTimer();
        /**
         * Set when the error timer is armed so runImpl can tell expiry apart from never having
         * been scheduled: true while isScheduled() is false means it fired or was unscheduled.
         */
        private boolean intErrorTimeoutTimerScheduled;
        private EventSessionCoroutine intEventSessionCoroutine;
        private PbRcOptional<IpcxClientEndpointEstablisher> extEndpointEstablisher = PbRcOptional.empty();
        private final PbFieldVarDirect<IpcxClientValueEventSessionParams> extEventSessionParams;
        private final PbFieldVarDirect<Boolean> extEnabled;
        private final PbFieldVarDirect<Integer> extErrorTimeoutSec;
        private final PbFieldVar<PbExpected<VALUE>> extValue = PbFieldVar.newInstance();
        /**
         * Not final because it is replaced after each assertion; signalables added before a change
         * fire once and are not carried over to the new signal.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();

        protected Imp(
                ReferenceCountedObjectSort objectSort,
                Class<?> impAnchorClass,
                IpcxClientEndpointEstablisher endpointEstablisher,
                IpcxClientValueEventSessionFactory<VALUE> eventSessionFactory,
                IpcxClientValueEventSessionParams eventSessionParams,
                boolean enabled,
                TraceAnchorFactory parentAnchorFactory) {
            super(objectSort, impAnchorClass, parentAnchorFactory);

            PbArguments.checkNotNull(endpointEstablisher, "endpointEstablisher");
            PbArguments.checkNotNull(eventSessionFactory, "eventSessionFactory");
            PbArguments.checkNotNull(eventSessionParams, "eventSessionParams");

            // Retained here and released in onReleaseImpl.
            this.fixEndpointEstablisher = References.retain(endpointEstablisher);
            this.fixEventSessionFactory = eventSessionFactory;
            this.extEventSessionParams = PbFieldVarDirect.newInstance(eventSessionParams);
            this.extEnabled = PbFieldVarDirect.newInstance(enabled);
            // The error timeout starts at 5 seconds regardless of constructor arguments.
            this.extErrorTimeoutSec = PbFieldVarDirect.newInstance(5);
        }

        public final IpcxClientEndpointEstablisher endpointEstablisher() {
            synchronized (isMonitor) {
                checkReleased();
                return fixEndpointEstablisher;
            }
        }

        public final IpcxClientEndpointEstablisher getEndpointEstablisher() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixEndpointEstablisher);
            }
        }

        public IpcxClientValueEventSessionParams getEventSessionParams() {
            synchronized (isMonitor) {
                checkReleased();
                return extEventSessionParams.getNewValue();
            }
        }

        /**
         * Only records the new value; it takes effect in the next runImpl pass, which schedule()
         * triggers.
         */
        public void setEventSessionParams(IpcxClientValueEventSessionParams eventSessionParams) {
            synchronized (isMonitor) {
                checkReleased();
                extEventSessionParams.setNewValue(eventSessionParams);
                isTask.schedule();
            }
        }

        public boolean getEnabled() {
            synchronized (isMonitor) {
                checkReleased();
                return extEnabled.getNewValue();
            }
        }

        public void setEnabled(boolean enabled) {
            synchronized (isMonitor) {
                checkReleased();
                extEnabled.setNewValue(enabled);
                isTask.schedule();
            }
        }

        public int getErrorTimeoutSec() {
            synchronized (isMonitor) {
                checkReleased();
                return extErrorTimeoutSec.getNewValue();
            }
        }

        public void setErrorTimeoutSec(int errorTimeoutSec) {
            // Repeats the facade check because the Imp can be called directly.
            PbArguments.checkGreaterOrEqual(errorTimeoutSec, "errorTimeoutSec", 0, "0");
            synchronized (isMonitor) {
                checkReleased();
                extErrorTimeoutSec.setNewValue(errorTimeoutSec);
                isTask.schedule();
            }
        }

        public final PbExpected<VALUE> getValue() {
            synchronized (isMonitor) {
                checkReleased();
                return extValue.getValue();
            }
        }

        public final void addValueUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public final void removeValueUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected final void startImpl() {
            // The first pass runs immediately on start so the endpoint signal and the initial
            // value are set up.
            runImpl();
        }

        @Override
        protected final void runImpl() {
            // On halt, the session coroutine must finish before the task halts; if process()
            // reports it still running, the pass returns and a later pass retries.
            if (extHalt) {
                if (intEventSessionCoroutine != null) {
                    intEventSessionCoroutine.setHalt2();
                    if (!intEventSessionCoroutine.process()) {
                        return;
                    }
                }
                haltTask();
                return;
            }

            // A finished session is restarted after the error timeout unless a renewal is already pending.
            if (intEventSessionCoroutine != null && intEventSessionCoroutine.process()) {
                // The value came from the ended session, so it is invalidated. With the default 5
                // s timeout, the timer fires 5 s later and the check on
                // intErrorTimeoutTimerScheduled turns it into a renewal.
                intEventSessionCoroutine = null;
                extValue.obsolete();
                if (!intRenewEventSessionCoroutine) {
                    intErrorTimeoutTimer.schedule(extErrorTimeoutSec.getValue(), TimeUnit.SECONDS);
                    intErrorTimeoutTimerScheduled = true;
                }
            }

            // The endpoint signal is one-shot: on the first pass, or once it has fired, a new one
            // is created and registered with the establisher, and the cached endpoint is marked
            // obsolete so it is read again below.
            if (intEndpointUpdatedSignal == null || intEndpointUpdatedSignal.isAsserted()) {
                intEndpointUpdatedSignal = Signal.newInstance();
                intEndpointUpdatedSignal.addSignalable(isTask.asSignalable());
                fixEndpointEstablisher.addEndpointUpdatedSignalable(intEndpointUpdatedSignal.asSignalable());
                intEndpoint.obsolete();
            }

            if (intEndpoint.updateNeeded()) {
                // The fetched reference is released in the finally block on every path, including
                // when update() throws.
                PbRcExpected<IpcxClientEndpoint> newEndpoint = fixEndpointEstablisher.getEndpoint();
                try {
                    // Only a real change of endpoint records the trace property, invalidates the
                    // value and requests a new session.
                    if (intEndpoint.update(newEndpoint)) {
                        if (intEndpoint.value().isPresent()) {
                            isTrs.setProperty("endpoint", intEndpoint.value().get().channel().getIdentifier());
                        } else {
                            isTrs.delProperty("endpoint");
                        }
                        extValue.obsolete();
                        intRenewEventSessionCoroutine = true;
                    }
                } finally {
                    References.cleanup(newEndpoint);
                }
            }

            // A parameter change only requests a renewal; the value is invalidated later when the
            // new coroutine is created.
            if (extEventSessionParams.updateNeeded() && extEventSessionParams.update()) {
                isTrs.setProperty("eventSessionParams", (Object) extEventSessionParams.getValue());
                intRenewEventSessionCoroutine = true;
            }

            if (extEnabled.updateNeeded() && extEnabled.update()) {
                isTrs.setProperty("enabled", (Object) extEnabled.getValue());
                extValue.obsolete();
                intRenewEventSessionCoroutine = true;
            }

            // Unscheduling leaves intErrorTimeoutTimerScheduled true with the timer idle. The next
            // check then treats this as expiry, so changing the timeout during a wait restarts the
            // session at once instead of waiting the new period.
            if (extErrorTimeoutSec.updateNeeded() && extErrorTimeoutSec.update()) {
                isTrs.setProperty("errorTimeoutSec", (Object) extErrorTimeoutSec.getValue());
                intErrorTimeoutTimer.unschedule();
            }

            if (intErrorTimeoutTimerScheduled && !intErrorTimeoutTimer.isScheduled()) {
                intRenewEventSessionCoroutine = true;
                intErrorTimeoutTimerScheduled = false;
            }

            // Renewal can take several passes. The running coroutine is first asked to halt; once
            // process() reports it finished, it is cleared above, and no error timer is armed
            // because the renewal flag is still set. A new coroutine is then created here. The
            // flag stays set until creation succeeds, so a disabled proxy or a missing endpoint
            // keeps the renewal pending.
            if (intRenewEventSessionCoroutine) {
                // A pending error wait is dropped because a session is about to be started anyway.
                if (intErrorTimeoutTimerScheduled) {
                    intErrorTimeoutTimer.unschedule();
                    intErrorTimeoutTimerScheduled = false;
                }

                // isHalt2() prevents repeated halt requests and reschedules while the old session
                // winds down.
                if (intEventSessionCoroutine != null && !intEventSessionCoroutine.isHalt2()) {
                    intEventSessionCoroutine.setHalt2();
                    isTask.schedule();
                }

                // Requires a present endpoint and enabled=true; otherwise the final block reports
                // why there is no value.
                if (intEventSessionCoroutine == null && intEndpoint.value().isPresent() && extEnabled.getValue()) {
                    intEventSessionCoroutine = new EventSessionCoroutine(intEndpoint.value().get(), extEventSessionParams.getValue());
                    isTask.schedule();
                    extValue.obsolete();
                    intRenewEventSessionCoroutine = false;
                }
            }

            // Reasons are checked in priority order. For example, a disabled proxy reports "The
            // proxy is disabled." even when the endpoint is missing, and a missing endpoint wraps
            // the endpoint's own exception as the cause.
            if (extValue.updateNeeded()) {
                PbExpected<VALUE> newValue;
                if (!extEnabled.getValue()) {
                    newValue = PbExpected.ofException(PbException.newInstance("The proxy is disabled."));
                } else if (!intEndpoint.value().isPresent()) {
                    newValue = PbExpected.ofException(PbException.newInstance("IPCX Endpoint is not available.", intEndpoint.value().getException()));
                } else if (intEventSessionCoroutine == null) {
                    newValue = PbExpected.ofException(PbException.newInstance("Event session is not available."));
                } else {
                    newValue = intEventSessionCoroutine.getEventSessionValue();
                }
                // The signal is asserted only when update() reports a change, so recomputing an
                // equal value does not wake any signalables.
                if (extValue.update(newValue)) {
                    isTrs.setProperty("value", extValue.getValue());
                    extValueUpdatedSignal.setAsserted();
                    extValueUpdatedSignal = Signal.newInstance();
                }
            }
        }

        @Override
        protected final void onReleaseImpl() {
            // Unregisters in the reverse direction of the registration done in runImpl before
            // releasing the held references.
            intEndpointUpdatedSignal.removeSignalable(isTask.asSignalable());
            fixEndpointEstablisher.removeEndpointUpdatedSignalable(intEndpointUpdatedSignal.asSignalable());

            References.cleanup(fixEndpointEstablisher);
            References.cleanup(intEndpoint);
            References.cleanup(intErrorTimeoutTimer);
            References.cleanup(extEndpointEstablisher);
        }

        /**
         * Owns one event session for one endpoint and one parameter set; changing either means
         * halting this coroutine and creating a new one.
         */
        private final class EventSessionCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final IpcxClientEndpoint fixEndpoint;
            private final IpcxClientValueEventSessionParams fixEventSessionParams;
            private IpcxClientValueEventSession<VALUE> intEventSession;
            private Signal intEventSessionValueUpdatedSignal;
            /**
             * Holds an exception until the session reports its first value.
             */
            private PbExpected<VALUE> extEventSessionValue = PbExpected.ofException(PbException.newInstance("The value has not yet been initialized."));

            public EventSessionCoroutine(IpcxClientEndpoint endpoint, IpcxClientValueEventSessionParams eventSessionParams) {
                PbArguments.checkNotNull(endpoint, "endpoint");
                PbArguments.checkNotNull(eventSessionParams, "eventSessionParams");
                // Retained for the coroutine's lifetime and released in releaseImpl.
                this.fixEndpoint = References.retain(endpoint);
                this.fixEventSessionParams = eventSessionParams;
            }

            public PbExpected<VALUE> getEventSessionValue() {
                return extEventSessionValue;
            }

            @Override
            protected void processImpl() {
                if (intEventSession == null) {
                    // The session is created lazily on the first process() call and uses the
                    // channel of the endpoint currently cached in intEndpoint. Registering the
                    // task on the session's end signal makes a session ending on its own trigger a
                    // new runImpl pass.
                    intEventSession = fixEventSessionFactory.newInstance(intEndpoint.value().get().channel(), fixEventSessionParams, isTrs.parentAnchorFactory());
                    isTrs.setProperty("eventSession", true);
                    intEventSession.addEndSignalable(isTask.asSignalable());
                }

                // Same one-shot signal pattern as for the endpoint: each time the value signal
                // fires, a new one is registered, the latest session value is copied, and the
                // outer value is invalidated so runImpl republishes it.
                if (intEventSessionValueUpdatedSignal == null || intEventSessionValueUpdatedSignal.isAsserted()) {
                    intEventSessionValueUpdatedSignal = Signal.newInstance();
                    intEventSessionValueUpdatedSignal.addSignalable(isTask.asSignalable());
                    intEventSession.addValueUpdatedSignalable(intEventSessionValueUpdatedSignal.asSignalable());
                    extEventSessionValue = intEventSession.getValue();
                    extValue.obsolete();
                }

                // The coroutine completes when halted from outside or when the session ends;
                // runImpl sees this as process() returning true.
                if (extHalt2 || intEventSession.isEnd()) {
                    setResult(PbVoid.getInstance());
                }
            }

            @Override
            protected boolean releaseImpl() {
                isTrs.setProperty("eventSession", false);
                if (intEventSession != null) {
                    intEventSession.removeEndSignalable(isTask.asSignalable());
                    intEventSession.removeValueUpdatedSignalable(intEventSessionValueUpdatedSignal.asSignalable());
                    References.cleanup(intEventSession);
                }
                References.cleanup(fixEndpoint);
                return true;
            }
        }
    }
}
