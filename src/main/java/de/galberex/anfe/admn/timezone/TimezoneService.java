/*
 * Keeps track of the timezone most recently set through this service and tells registered
 * listeners when it changes. The public TimezoneService checks that it is not released and hands
 * each call to its Imp under the shared monitor. setValue sends a timezone to the anynodead
 * backend and queues the pending request. When requests end, runImpl folds the successful ones, in
 * the order they were sent, into the last set timezone. A change asserts the current Signal and
 * replaces it with a new one, and getValue passes the last set timezone along when it queries the
 * backend.
 */
package de.galberex.anfe.admn.timezone;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetTimezoneResponseData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbTimezone.Iana;

import java.util.Iterator;
import java.util.LinkedList;

public final class TimezoneService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            TimezoneService.class);

    public static TimezoneService newInstance(AnynodeadBackend anynodeadBackend, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(anynodeadBackend, anchorFactory);
        // Cleanup sits in finally, so the local Imp reference is dropped even if the wrapper
        // constructor throws.
        try {
            return new TimezoneService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private TimezoneService(Imp imp) {
        super(SORT, imp);
    }

    public PbOptional<de.galberex.pb.PbTimezone.Iana> getLastSetTimezone() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLastSetTimezone();
        }
    }

    /**
     * Returns false when the value equals the stored one, and then no signal is asserted.
     */
    public boolean setLastSetTimezone(PbOptional<de.galberex.pb.PbTimezone.Iana> lastSetTimezone) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().setLastSetTimezone(lastSetTimezone);
        }
    }

    public boolean setLastSetTimezone(de.galberex.pb.PbTimezone.Iana lastSetTimezone) {
        return setLastSetTimezone(PbOptional.of(lastSetTimezone));
    }

    /**
     * The signalable is attached to the current Signal only. After a change it is dropped along
     * with that Signal, so a listener must register again to hear about the next change.
     */
    public void addLastSetTimezoneUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addLastSetTimezoneUpdatedSignalable(signalable);
        }
    }

    public void removeLastSetTimezoneUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeLastSetTimezoneUpdatedSignalable(signalable);
        }
    }

    public PbFutureResult<de.galberex.pb.PbTimezone.Iana, AnynodeadBackendException> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    public PbFutureResult<AnaAdminSetTimezoneResponseData, AnynodeadBackendException> setValue(de.galberex.pb.PbTimezone.Iana timezone) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().setValue(timezone);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        private final AnynodeadBackend fixAnynodeadBackend;

        /**
         * FIFO of set requests in the order setValue issued them. runImpl removes entries only
         * from the front.
         */
        private final LinkedList<PendingRequest> intPendingSetTimezoneRequests;

        /**
         * Empty until a set succeeds or setLastSetTimezone is called. It changes only together
         * with a signal swap.
         */
        private PbOptional<de.galberex.pb.PbTimezone.Iana> extLastSetTimezone;
        private Signal extLastSetTimezoneUpdatedSignal;

        private Imp(AnynodeadBackend anynodeadBackend, TraceAnchorFactory anchorFactory) {
            super(SORT, TimezoneService.class, anchorFactory);
            intPendingSetTimezoneRequests = new LinkedList<>();
            extLastSetTimezone = PbOptional.empty();
            extLastSetTimezoneUpdatedSignal = Signal.newInstance();
            fixAnynodeadBackend = References.retain(anynodeadBackend);
        }

        public PbOptional<de.galberex.pb.PbTimezone.Iana> getLastSetTimezone() {
            synchronized (isMonitor) {
                checkReleased();
                return extLastSetTimezone;
            }
        }

        public boolean setLastSetTimezone(PbOptional<de.galberex.pb.PbTimezone.Iana> lastSetTimezone) {
            synchronized (isMonitor) {
                checkReleased();
                if (extLastSetTimezone.equals(lastSetTimezone)) {
                    return false;
                } else {
                    extLastSetTimezone = lastSetTimezone;
                    // The old Signal is asserted and then replaced. Its listeners fire once, and
                    // listeners added later wait for the next change.
                    extLastSetTimezoneUpdatedSignal.setAsserted();
                    extLastSetTimezoneUpdatedSignal = Signal.newInstance();
                    return true;
                }
            }
        }

        /**
         * Unlike the public overload, this one discards the changed/unchanged result.
         */
        public void setLastSetTimezone(de.galberex.pb.PbTimezone.Iana lastSetTimezone) {
            setLastSetTimezone(PbOptional.of(lastSetTimezone));
        }

        public void addLastSetTimezoneUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLastSetTimezoneUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeLastSetTimezoneUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extLastSetTimezoneUpdatedSignal.removeSignalable(signalable);
            }
        }

        public PbFutureResult<de.galberex.pb.PbTimezone.Iana, AnynodeadBackendException> getValue() {
            synchronized (isMonitor) {
                checkReleased();
                return fixAnynodeadBackend.getTimezone(extLastSetTimezone);
            }
        }

        public PbFutureResult<AnaAdminSetTimezoneResponseData, AnynodeadBackendException> setValue(de.galberex.pb.PbTimezone.Iana timezone) {
            synchronized (isMonitor) {
                checkReleased();
                PbFutureResult<AnaAdminSetTimezoneResponseData, AnynodeadBackendException> result = fixAnynodeadBackend
                        .setTimezone(timezone);
                // Ties the end of the backend request to this task, so runImpl can take in the
                // outcome.
                result.addEndSignalable(isTask.asSignalable());
                intPendingSetTimezoneRequests.add(new PendingRequest(timezone, result));
                return result;
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Detaches the task from requests that may still end after release. The results
            // themselves are not cancelled.
            for (PendingRequest pendingRequest : intPendingSetTimezoneRequests) {
                pendingRequest.getResult().removeEndSignalable(isTask.asSignalable());
            }
            fixAnynodeadBackend.removeRuntimeInfoUpdatedSignalable(isTask.asSignalable());
            References.cleanup(fixAnynodeadBackend);
        }

        @Override
        protected void startImpl() {
        }

        @Override
        protected void runImpl() {
            // Works on a local copy so that a batch of finished requests causes at most one
            // signal.
            PbOptional<de.galberex.pb.PbTimezone.Iana> newLastSetTimezone = extLastSetTimezone;

            Iterator<PendingRequest> it = intPendingSetTimezoneRequests.iterator();
            while (it.hasNext()) {
                PendingRequest pendingRequest = it.next();
                // Stops at the first request that has not ended, which keeps the order requests
                // were sent in. Example: A succeeded, B failed, C is pending and D succeeded. A is
                // applied, B is removed with no change, and the loop stops at C, so D waits until
                // C ends.
                if (!pendingRequest.getResult().isEnd()) {
                    break;
                } else {
                    try {
                        // get() throws AnynodeadBackendException for a failed request. Only
                        // requests that return normally update the candidate value.
                        pendingRequest.getResult().get();
                        newLastSetTimezone = PbOptional.of(pendingRequest.getSetTimezone());
                    } catch (AnynodeadBackendException e) {
                        // a failed request leaves the last set timezone unchanged
                    } finally {
                        // Every ended request leaves the queue, whether it succeeded or failed.
                        it.remove();
                    }
                }
            }

            // With several successes in one pass, only the last one counts. Listeners are
            // signalled only if it differs from the stored value.
            if (!newLastSetTimezone.equals(extLastSetTimezone)) {
                extLastSetTimezone = newLastSetTimezone;
                extLastSetTimezoneUpdatedSignal.setAsserted();
                extLastSetTimezoneUpdatedSignal = Signal.newInstance();
            }
        }

        /**
         * Pairs the requested timezone with its backend result, so a success can be mapped back to
         * the value that was sent. Null arguments are rejected.
         */
        private static final class PendingRequest {

            private final de.galberex.pb.PbTimezone.Iana setTimezone;
            private final PbFutureResult<AnaAdminSetTimezoneResponseData, AnynodeadBackendException> result;

            PendingRequest(de.galberex.pb.PbTimezone.Iana setTimezone, PbFutureResult<AnaAdminSetTimezoneResponseData, AnynodeadBackendException> result) {
                PbArguments.checkNotNull(setTimezone, "setTimezone");
                PbArguments.checkNotNull(result, "result");

                this.setTimezone = setTimezone;
                this.result = result;
            }

            public de.galberex.pb.PbTimezone.Iana getSetTimezone() {
                return setTimezone;
            }

            public PbFutureResult<AnaAdminSetTimezoneResponseData, AnynodeadBackendException> getResult() {
                return result;
            }

        }

    }

}
