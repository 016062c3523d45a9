/*
 * Traces JVM memory figures and wall-clock time from a task that reschedules itself every 10000
 * ms. The public service is a reference-counted shell around an inner Imp, which records processor
 * count and max memory once, then samples free and total memory, writing each only when it
 * changes, and writes the date-time on the first run or when the gap since the previous run falls
 * outside 9000..11000. Task runs, anchor completion, halt and release of the Imp all lock the Imp
 * monitor. Releasing the service halts the task and then cleans up the Imp; the Imp's own release
 * cleans up its timer and trace stream.
 */
package de.galberex.anfe.system_debug_statistics;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.concurrent.TimeUnit;

/**
 * Periodically traces memory statistics and the system time.
 */
public final class SystemDebugStatisticsService extends BaseReferenceCountedObject
{
    /**
     * The ReferenceCountedObjectSort of SystemDebugStatisticsService.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemDebugStatisticsService.class);


    public static SystemDebugStatisticsService newInstance()
    {
        return SystemDebugStatisticsService.newInstance(PbOptional.empty());        
    }

    public static SystemDebugStatisticsService newInstance(TraceAnchorFactory anchorFactory)
    {
        return SystemDebugStatisticsService.newInstance(PbOptional.of(anchorFactory));
    }

    public static SystemDebugStatisticsService newInstance(PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new SystemDebugStatisticsService(anchorFactory);
    }

    private SystemDebugStatisticsService(PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);

        this.imp = Imp.newInstance(anchorFactory);
    }


    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        synchronized(isMonitor)
        {
            // Rejects calls on a released service before they reach the Imp, which checks its own
            // released state again under its own monitor.
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }


    // BaseReferenceCountedObject
    //----------------------------------------------------------------

    @Override
    protected void onRelease()
    {
        // Halting comes before cleanup because Imp.halt calls checkReleased and appends to the
        // trace stream, both of which need the Imp not yet released.
        this.imp.halt();
        References.cleanup(this.imp);
    }


    private final Imp imp;


    final static class Imp extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Delay in milliseconds before the next run, applied by rescheduling the timer at the end
         * of each run.
         */
        private static final int CHECK_INTERVAL = 10000;

        /**
         * Bounds bracketing CHECK_INTERVAL by 1000 on each side; a measured gap between runs
         * outside them makes the task trace the date-time again, e.g. a gap of 12500 is traced and
         * 10300 is not.
         */
        private static final int EXPECTED_TIME_PASSED_MIN = 9000;
        private static final int EXPECTED_TIME_PASSED_MAX = 11000;


        public static Imp newInstance(PbOptional<TraceAnchorFactory> anchorFactory)
        {
            final Imp instance = new Imp(anchorFactory);

            // Scheduling happens here, after the constructor has finished, so the task can never
            // run against a partly built Imp.
            instance.start();

            return instance;
        }


        private Imp(PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);

            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent())
            {
                // Field initializers have already run after super, so isTrs exists when the anchor
                // factory completes it.
                anchorFactory.get().createAndComplete(this.isTrs);
            }

            // Written once; the task never refreshes these two properties.
            Runtime runtime = Runtime.getRuntime();
            this.isTrs.setProperty("availableProcessors", runtime.availableProcessors());
            this.isTrs.setProperty("maxMemory", runtime.maxMemory());
        }


        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized(isMonitor)
            {
                checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public void halt()
        {
            synchronized(isMonitor)
            {
                checkReleased();
                this.isTask.halt();
                this.isTrs.append(this.getClass(), "halt", "Task halt.");
            }
        }


        @Override
        protected void onRelease()
        {
            synchronized(isMonitor)
            {
                this.isTrs.append(this.getClass(), "onRelease", "Release");
                References.cleanup(this.fixTimer);
                References.cleanup(this.isTrs);
            }
        }


        private void start()
        {
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }


        private final class TaskFunc implements Task.TaskFunction
        {
            @Override
            public void run(Task task)
            {
                synchronized(isMonitor)
                {
                    // A run that starts after release fails this check instead of touching the
                    // cleaned-up timer and stream.
                    checkReleased();
    
                    Runtime runtime = Runtime.getRuntime();

                    long freeMemory = runtime.freeMemory();
                    long totalMemory = runtime.totalMemory();

                    // Starting values of -1 differ from any memory figure the runtime reports, so
                    // the first run always writes both properties; later runs write only changes.
                    if (intLastFreeMemory != freeMemory)
                    {
                        isTrs.setProperty("freeMemory", freeMemory);
                        intLastFreeMemory = freeMemory;
                    }

                    if (intLastTotalMemory != totalMemory)
                    {
                        isTrs.setProperty("totalMemory", totalMemory);
                        intLastTotalMemory = totalMemory;
                    }

                    // No earlier time exists yet, so the first run records it unconditionally.
                    if (intDateTime == null)
                    {
                        intDateTime = DateTime.newInstanceNow();
                        isTrs.setProperty("dateTime", intDateTime);
                    }
                    else
                    {
                        DateTime newDateTime = DateTime.newInstanceNow();
                        long timePassed = intDateTime.intervalTo(newDateTime).getValue();

                        // The reference time moves forward on every run, so each gap is measured
                        // from the previous run and not from the last traced time.
                        intDateTime = newDateTime;

                        // Trace the time only when the interval deviates from the expected schedule.
                        if ((timePassed < EXPECTED_TIME_PASSED_MIN) || (EXPECTED_TIME_PASSED_MAX < timePassed))
                        {
                            isTrs.setProperty("dateTime", intDateTime);
                        }
                    }

                    // Rescheduling last is what makes the task periodic.
                    fixTimer.schedule(CHECK_INTERVAL, TimeUnit.MILLISECONDS);
                }
            }

        }

    
        private final TraceStream isTrs = Trace.newStream(SystemDebugStatisticsService.class);

        private final Task isTask = Task.newInstance(new TaskFunc());
        private final Timer fixTimer = Timer.newInstance(this.isTask);

        private long intLastFreeMemory = -1;
        private long intLastTotalMemory = -1;

        /**
         * Time of the previous run; null until the first run.
         */
        private DateTime intDateTime;

    }
 

}
