/*
 * A reference-counted timer over a native PbJnaTimer. Its expiry drives one target fixed at
 * construction: a trigger function, a task to schedule, a signal to assert, an alert to set or a
 * barrier to unblock. Scheduling methods record the requested due point under the monitor and pass
 * it to the native timer; a relative delay becomes an absolute timestamp, while a DateTime is
 * stored as given. On expiry, JnaTriggerFunc clears both recorded due points and then notifies the
 * target outside the monitor. Any throwable is caught and recorded on the shared TIMER stream that
 * TaskModule's startup creates.
 */
package de.galberex.task;

import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.base.Barrier;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.pb.PbTimerTriggerFunc;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.jna.PbJnaTimer;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import java.util.concurrent.TimeUnit;

public final class Timer extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(TaskModule.INSTANCE, Timer.class);

    public static Timer newInstance(PbTimerTriggerFunc triggerFunc) {
        return new Timer(triggerFunc);
    }

    /**
     * The closure is handed back to the trigger function on each expiry.
     */
    public static Timer newInstance(final TriggerFunc triggerFunc, final PbOptional<Object> closure) {
        PbArguments.checkNotNull(triggerFunc, "triggerFunc");
        PbArguments.checkNotNull(closure, "closure");
        return new Timer(new PbTimerTriggerFunc() {
            @Override
            public void execute() {
                triggerFunc.timerExpired(closure);
            }
        });
    }

    /**
     * Callback of a timer created with a closure.
     */
    public interface TriggerFunc {
        void timerExpired(PbOptional<Object> closure);
    }

    public static Timer newInstance(Task task) {
        return new Timer(task);
    }

    public static Timer newInstance(Signal signal) {
        return new Timer(signal);
    }

    public static Timer newInstance(Alert alert) {
        return new Timer(alert);
    }

    public static Timer newInstance(Barrier barrier) {
        return new Timer(barrier);
    }

    public static void _startup() {
        taskTimerTrs = Trace.newStream("TIMER");
    }

    public static void _shutdown() {
        References.cleanup(taskTimerTrs);
    }

    /**
     * Set by _startup and cleaned by _shutdown; volatile so expiry callbacks see the value written
     * at startup.
     */
    private static volatile TraceStream taskTimerTrs;

    /**
     * Each constructor assigns exactly one of the target fields below and leaves the other four
     * null.
     */
    private final PbJnaTimer fixTimer;

    private final PbTimerTriggerFunc fixTriggerFunc;

    private final Task fixTask;

    private final Signal fixSignal;

    private final Alert fixAlert;

    private final Barrier fixBarrier;

    /**
     * At most one of these two is present: each schedule method sets one and clears the other, and
     * unschedule and expiry clear both.
     */
    private PbOptional<PbTimestamp> extScheduledTimestamp = PbOptional.empty();

    private PbOptional<DateTime> extScheduledDateTime = PbOptional.empty();

    private Timer(PbTimerTriggerFunc triggerFunc) {
        super(SORT);
        PbArguments.checkNotNull(triggerFunc, "triggerFunc");

        fixTriggerFunc = triggerFunc;
        fixTask = null;
        fixSignal = null;
        fixAlert = null;
        fixBarrier = null;
        // The native timer is created last, so every target field is already assigned when it can
        // first call back.
        fixTimer = PbJnaTimer.create(new JnaTriggerFunc(this));
    }

    private Timer(Task task) {
        super(SORT);
        PbArguments.checkNotNull(task, "task");

        fixTriggerFunc = null;
        fixTask = task;
        fixSignal = null;
        fixAlert = null;
        fixBarrier = null;
        fixTimer = PbJnaTimer.create(new JnaTriggerFunc(this));
    }

    private Timer(Signal signal) {
        super(SORT);
        PbArguments.checkNotNull(signal, "signal");

        fixTriggerFunc = null;
        fixTask = null;
        fixSignal = signal;
        fixAlert = null;
        fixBarrier = null;
        fixTimer = PbJnaTimer.create(new JnaTriggerFunc(this));
    }

    private Timer(Alert alert) {
        super(SORT);
        PbArguments.checkNotNull(alert, "alert");

        fixTriggerFunc = null;
        fixTask = null;
        fixSignal = null;
        fixAlert = alert;
        fixBarrier = null;
        fixTimer = PbJnaTimer.create(new JnaTriggerFunc(this));
    }

    private Timer(Barrier barrier) {
        super(SORT);
        PbArguments.checkNotNull(barrier, "barrier");

        fixTriggerFunc = null;
        fixTask = null;
        fixSignal = null;
        fixAlert = null;
        fixBarrier = barrier;
        fixTimer = PbJnaTimer.create(new JnaTriggerFunc(this));
    }

    /**
     * Reads the native state directly, without taking the monitor or checking release.
     */
    public boolean isScheduled() {
        return fixTimer.scheduled();
    }

    public PbOptional<PbTimestamp> getScheduledTimestamp() {
        synchronized (isMonitor) {
            checkReleased();
            return extScheduledTimestamp;
        }
    }

    public PbOptional<DateTime> getScheduledDateTime() {
        synchronized (isMonitor) {
            checkReleased();
            return extScheduledDateTime;
        }
    }

    public PbTimestamp schedule(PbDuration delay, TimeUnit unit) {
        PbArguments.checkNotNull(delay, "delay");
        // The duration's int value is taken as a count of the given unit.
        return schedule(delay.intValue(), unit);
    }

    public PbTimestamp schedule(long delay, TimeUnit unit) {
        PbArguments.checkNotNull(unit, "unit");

        synchronized (isMonitor) {
            checkReleased();

            // Example: a delay of 2 SECONDS is 2000 ms; if now is 50_000, then 52_000 is recorded
            // and returned.
            long timestampMillis = unit.toMillis(delay);
            PbTimestamp timestamp = PbTimestamp.newInstance(PbLongs.addSaturating(PbTimestamp.now(),
                timestampMillis));
            extScheduledTimestamp = PbOptional.of(timestamp);
            extScheduledDateTime = PbOptional.empty();
            // The native timer receives the relative delay, while callers get the absolute
            // timestamp.
            fixTimer.schedule(timestampMillis);

            return timestamp;
        }
    }

    public void scheduleAt(PbTimestamp timestamp) {
        PbArguments.checkNotNull(timestamp, "timestamp");
        synchronized (isMonitor) {
            checkReleased();
            extScheduledTimestamp = PbOptional.of(timestamp);
            extScheduledDateTime = PbOptional.empty();
            fixTimer.scheduleAt(timestamp);
        }
    }

    public void scheduleAt(DateTime dateTime) {
        PbArguments.checkNotNull(dateTime, "dateTime");
        synchronized (isMonitor) {
            checkReleased();
            extScheduledTimestamp = PbOptional.empty();
            extScheduledDateTime = PbOptional.of(dateTime);
            // The DateTime form clears the timestamp, so getScheduledTimestamp is then empty.
            fixTimer.scheduleAtTime(dateTime);
        }
    }

    public void unschedule() {
        synchronized (isMonitor) {
            checkReleased();
            extScheduledTimestamp = PbOptional.empty();
            extScheduledDateTime = PbOptional.empty();
            fixTimer.unschedule();
        }
    }

    @Override
    protected void onRelease() {
        // Only the native timer is released; the target objects are left as they are.
        References.cleanup(fixTimer);
    }

    private static final class JnaTriggerFunc implements PbTimerTriggerFunc {

        /**
         * Back-reference to the owning Timer.
         */
        private final Timer fixClosure;

        private JnaTriggerFunc(Timer closure) {
            PbArguments.checkNotNull(closure, "closure");
            fixClosure = closure;
        }

        @Override
        public void execute() {
            try {
                synchronized (fixClosure.isMonitor) {
                    // If checkReleased throws, the catch below records it and no target is
                    // notified.
                    fixClosure.checkReleased();
                    fixClosure.extScheduledTimestamp = PbOptional.empty();
                    fixClosure.extScheduledDateTime = PbOptional.empty();
                }
                // Targets run after the monitor is released, so their code does not run under the
                // Timer's lock.
                if (fixClosure.fixTriggerFunc != null) {
                    fixClosure.fixTriggerFunc.execute();
                }
                if (fixClosure.fixTask != null) {
                    fixClosure.fixTask.schedule();
                }
                if (fixClosure.fixSignal != null) {
                    fixClosure.fixSignal.setAsserted();
                }
                if (fixClosure.fixAlert != null) {
                    fixClosure.fixAlert.set();
                }
                if (fixClosure.fixBarrier != null) {
                    fixClosure.fixBarrier.unblock();
                }
            } catch (Throwable e) {
                // The throwable is kept as a property on the stream rather than passed to the
                // native caller.
                taskTimerTrs.setNotable();
                taskTimerTrs.setProperty("uncaughtException", e);
            }
        }

    }

}
