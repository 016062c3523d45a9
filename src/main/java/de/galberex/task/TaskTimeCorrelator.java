/*
 * Converts between PbTimestamp values and wall-clock epoch milliseconds using one sync point: a
 * pair of readings of PbTimestamp.now and System.currentTimeMillis. The Imp takes the first pair
 * during start. On each later run it reads both clocks again and replaces the pair only when their
 * drift exceeds one second, then reschedules a one-second timer. Each replacement asserts the
 * current signal and installs a new one, so a signalable added once hears of only the next update.
 * The public methods lock the outer object, check release and delegate to the Imp, which locks its
 * own monitor.
 */
package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbLongs;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbTimestamp;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

import java.util.concurrent.TimeUnit;

public final class TaskTimeCorrelator extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TaskModule.INSTANCE, TaskTimeCorrelator.class);

    /**
     * The template constructor retains the Imp, and the finally block drops the local reference
     * whether or not that constructor succeeds; on success the template's own reference keeps the
     * Imp alive.
     */
    public static TaskTimeCorrelator newInstance(TraceAnchorFactory anchorFactory) {
        Imp ret = new Imp(anchorFactory);
        try {
            return new TaskTimeCorrelator(ret);
        } finally {
            References.cleanup(ret);
        }
    }

    private TaskTimeCorrelator(Imp imp) {
        super(SORT, imp);
    }

    public PbTimestamp toTimestamp(DateTime dateTime) {
        PbArguments.checkNotNull(dateTime, "dateTime");
        synchronized (isMonitor) {
            checkReleased();
            return imp().toTimestamp(dateTime);
        }
    }

    public PbTimestamp toTimestamp(long epochTimeMillis) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().toTimestamp(epochTimeMillis);
        }
    }

    public DateTime toDateTime(PbTimestamp timestamp) {
        PbArguments.checkNotNull(timestamp, "timestamp");
        synchronized (isMonitor) {
            checkReleased();
            return imp().toDateTime(timestamp);
        }
    }

    /**
     * Takes a raw PbTimestamp value rather than a PbTimestamp object.
     */
    public DateTime toDateTime(long timestamp) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().toDateTime(timestamp);
        }
    }

    public void addCorrelationUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addCorrelationUpdatedSignalable(signalable);
        }
    }

    public void removeCorrelationUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeCorrelationUpdatedSignalable(signalable);
        }
    }

    /**
     * The only constructor receives this Imp type, so the cast matches.
     */
    private Imp imp() {
        return (Imp)imp;
    }

    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TaskModule.INSTANCE, Imp.class);

        /**
         * Allowed drift, in milliseconds, between the two clocks before the sync pair is replaced.
         */
        private static final long MAX_VARIANCE_MS = 1000;

        /**
         * runImpl reschedules this timer on every full pass and returns early while it is still
         * pending.
         */
        private final Timer fixUpdateTimer = isTask.newTimer();

        /**
         * Sync pair; an epoch value of zero means no pair has been taken yet.
         */
        private long intSyncTimestamp;

        private long intSyncEpochTimeMillis;

        /**
         * Not final, because each update replaces the signal after asserting it.
         */
        private Signal extCorrelationUpdatedSignal = Signal.newInstance();

        private Imp(TraceAnchorFactory anchorFactory) {
            super(SORT, TaskTimeCorrelator.class, anchorFactory);
        }

        public PbTimestamp toTimestamp(DateTime dateTime) {
            PbArguments.checkNotNull(dateTime, "dateTime");
            synchronized (isMonitor) {
                checkReleased();
                return PbTimestamp.newInstance(toTimestampImpl(dateTime.getTimestamp()));
            }
        }

        public PbTimestamp toTimestamp(long epochTimeMillis) {
            synchronized (isMonitor) {
                checkReleased();
                return PbTimestamp.newInstance(toTimestampImpl(epochTimeMillis));
            }
        }

        public DateTime toDateTime(PbTimestamp timestamp) {
            PbArguments.checkNotNull(timestamp, "timestamp");
            synchronized (isMonitor) {
                checkReleased();
                return DateTime.newInstance(toEpochTimeMillisImpl(timestamp.getValue()));
            }
        }

        public DateTime toDateTime(long timestamp) {
            synchronized (isMonitor) {
                checkReleased();
                return DateTime.newInstance(toEpochTimeMillisImpl(timestamp));
            }
        }

        public void addCorrelationUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extCorrelationUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeCorrelationUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extCorrelationUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Taking the first pair during start gives the conversions a sync point as soon as
            // construction returns.
            runImpl();
        }

        @Override
        protected void runImpl() {
            // A task run while the timer is still pending does nothing, so the clocks are compared
            // at most once per timer period.
            if (fixUpdateTimer.isScheduled()) {
                return;
            }

            boolean correlationUpdated = false;
            long syncTimestamp = PbTimestamp.now();
            long syncEpochTimeMillis = System.currentTimeMillis();
            if (intSyncEpochTimeMillis == 0) {
                intSyncTimestamp = syncTimestamp;
                intSyncEpochTimeMillis = syncEpochTimeMillis;
                correlationUpdated = true;
            } else {
                // Example: stored pair (10_000, 1_000_000) and new pair (15_000, 1_005_500) give
                // diffs of -5000 and -5500, a variance of 500, and no update; a new epoch of
                // 1_007_000 gives a variance of 2000, and the pair is replaced.
                long timestampDiff = intSyncTimestamp - syncTimestamp;
                long epochTimeMillisDiff = intSyncEpochTimeMillis - syncEpochTimeMillis;
                long variance = timestampDiff - epochTimeMillisDiff;
                // A variance of exactly plus or minus 1000 keeps the old pair.
                if (variance < -MAX_VARIANCE_MS || MAX_VARIANCE_MS < variance) {
                    intSyncTimestamp = syncTimestamp;
                    intSyncEpochTimeMillis = syncEpochTimeMillis;
                    correlationUpdated = true;
                }
            }

            if (correlationUpdated) {
                // Signalables registered so far are attached to the old signal; later additions go
                // to the fresh one.
                extCorrelationUpdatedSignal.setAsserted();
                extCorrelationUpdatedSignal = Signal.newInstance();
            }

            // Rescheduled on every pass, whether or not the pair changed.
            fixUpdateTimer.schedule((long)1, TimeUnit.SECONDS);
        }

        @Override
        protected void onReleaseImpl() {
            // Only the timer is cleaned up here; the signal is left as it is.
            References.cleanup(fixUpdateTimer);
        }

        /**
         * Timestamp units are treated as milliseconds. Example: with the pair (10_000, 1_000_000),
         * an epoch of 1_002_500 is 2500 later, which maps to 12_500.
         */
        private long toTimestampImpl(long epochTimeMillis) {
            long interval = PbLongs.subSaturating(epochTimeMillis, intSyncEpochTimeMillis);
            return PbLongs.addSaturating(intSyncTimestamp, interval);
        }

        /**
         * The inverse mapping: with the same pair, timestamp 12_500 maps back to 1_002_500.
         */
        private long toEpochTimeMillisImpl(long timestamp) {
            long interval = PbLongs.subSaturating(timestamp, intSyncTimestamp);
            return PbLongs.addSaturating(intSyncEpochTimeMillis, interval);
        }

    }

}
