/*
 * Wraps a reference-counted Imp that owns a task, a trace stream and a lock used by halt. The
 * outer template retains the Imp and starts it in its constructor; releasing the template halts
 * the Imp and drops the template's reference. Each run of the Imp's task calls runImpl under the
 * Imp's monitor, and processNow lets a subclass run runImpl at once, folding any request made
 * during that run into one more pass. Subclasses supply behaviour through the empty start, run,
 * halt and release hooks.
 */
package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public abstract class TaskTemplate extends BaseReferenceCountedObject {

    protected final Imp imp;

    protected TaskTemplate(ReferenceCountedObjectSort sort, Imp imp) {
        super(sort);

        this.imp = References.retain(imp);
        // start sets the task's closure and runs startImpl under the Imp's monitor, so the Imp is
        // active once construction returns.
        this.imp.start();
    }

    public final void completeAnchor(TraceAnchorFactory anchor) {
        // This takes the template's monitor and Imp.completeAnchor then takes the Imp's monitor,
        // always in that order; the null check on the anchor happens inside the Imp.
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchor);
        }
    }

    @Override
    protected final void onRelease() {
        // halt comes before cleanup because halt checks that the Imp has not yet been released.
        imp.halt();
        References.cleanup(imp);
    }

    protected static abstract class Imp extends BaseReferenceCountedObject {

        protected final TraceStream isTrs;

        /**
         * The task exists from field initialisation, but its closure is set only later, in start.
         */
        protected final Task isTask = Task.newInstance(new TaskFunc());

        /**
         * Lock taken by halt: it is the Imp's own monitor in unified mode and a separate object in
         * separate mode.
         */
        protected final Object extMonitor;

        /**
         * Reentrancy flags for processNow: running marks an active loop, scheduled records a
         * request made while that loop runs.
         */
        private boolean intProcessNowRunning;

        private boolean intProcessNowScheduled;

        /**
         * The shorter constructors default to no title prefix and the unified monitor mode.
         */
        protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, TraceAnchorFactory anchorFactory) {
            this(sort, PbOptional.empty(), clazz, TaskMonitorMode.UNIFIED_EXTERNAL_AND_INTERNAL_MONITOR, anchorFactory);
        }

        protected Imp(
                ReferenceCountedObjectSort sort,
                String trsStreamTitlePrefix,
                Class<?> clazz,
                TraceAnchorFactory anchorFactory
        ) {
            this(sort, PbOptional.of(trsStreamTitlePrefix), clazz, TaskMonitorMode.UNIFIED_EXTERNAL_AND_INTERNAL_MONITOR,
                    anchorFactory);
        }

        protected Imp(
                ReferenceCountedObjectSort sort,
                Class<?> clazz,
                TaskMonitorMode monitorMode,
                TraceAnchorFactory anchorFactory
        ) {
            this(sort, PbOptional.empty(), clazz, monitorMode, anchorFactory);
        }

        protected Imp(
                ReferenceCountedObjectSort sort,
                String trsStreamTitlePrefix,
                Class<?> clazz,
                TaskMonitorMode monitorMode,
                TraceAnchorFactory anchorFactory
        ) {
            this(sort, PbOptional.of(trsStreamTitlePrefix), clazz, monitorMode, anchorFactory);
        }

        protected Imp(
                ReferenceCountedObjectSort sort,
                PbOptional<String> trsStreamTitlePrefix,
                Class<?> clazz,
                TaskMonitorMode monitorMode,
                TraceAnchorFactory anchorFactory
        ) {
            super(sort);
            PbArguments.checkNotNull(trsStreamTitlePrefix, "trsStreamTitlePrefix");
            PbArguments.checkNotNull(monitorMode, "monitorMode");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // With a prefix, the stream title is built from the prefix and the class; without one,
            // from the class alone.
            isTrs = trsStreamTitlePrefix.isPresent()
                    ? Trace.newStream(trsStreamTitlePrefix.get(), clazz)
                    : Trace.newStream(clazz);
            switch (monitorMode) {
                case UNIFIED_EXTERNAL_AND_INTERNAL_MONITOR:
                    // In unified mode, halt and task runs serialize on the same monitor.
                    extMonitor = isMonitor;
                    break;

                case SEPARATE_EXTERNAL_AND_INTERNAL_MONITOR:
                    // In separate mode, halt can run while runImpl holds isMonitor.
                    extMonitor = new Object();
                    break;

                default:
                    // Reached only by a mode constant that is not handled above.
                    throw new UnimplementedEnumError(monitorMode);
            }
            // The anchor is completed on the new stream while the Imp is still being constructed.
            anchorFactory.createAndComplete(isTrs);
        }

        public final void completeAnchor(TraceAnchorFactory anchor) {
            PbArguments.checkNotNull(anchor, "anchor");
            synchronized (isMonitor) {
                checkReleased();
                anchor.createAndComplete(isTrs);
            }
        }

        public final void halt() {
            synchronized (extMonitor) {
                checkReleased();
                haltImpl();
            }
        }

        protected void startImpl() {
        }

        protected void runImpl() {
        }

        protected void haltImpl() {
        }

        protected void onReleasePreparationImpl() {
        }

        protected void onReleaseImpl() {
        }

        /**
         * If runImpl calls processNow again, the inner call only sets the scheduled flag and the
         * outer loop runs another pass. For example, two nested calls in one pass still produce
         * only one extra pass, because the flag is reset at the start of each pass.
         */
        protected final void processNow() {
            if (!intProcessNowRunning) {
                intProcessNowRunning = true;
                do {
                    intProcessNowScheduled = false;
                    runImpl();
                } while (intProcessNowScheduled);
                intProcessNowRunning = false;
            } else {
                intProcessNowScheduled = true;
            }
        }

        @Override
        protected final void onRelease() {
            // The release is traced before the hooks run, while the stream is still held.
            isTrs.append(this.getClass(), "onRelease", "Release");

            // The hooks run before the stream is cleaned up, so both can still write to isTrs.
            onReleasePreparationImpl();
            onReleaseImpl();
            References.cleanup(isTrs);
            super.onRelease();
        }

        private final void start() {
            // The task's closure is set before startImpl runs.
            isTask.setClosure(this);
            synchronized (isMonitor) {
                startImpl();
            }
        }

        private final class TaskFunc implements Task.TaskFunction {

            @Override
            public void run(Task task) {
                // Every task run checks for release and calls runImpl under the Imp's monitor, so
                // it cannot overlap with start or the public calls that use that monitor.
                synchronized (isMonitor) {
                    checkReleased();
                    runImpl();
                }
            }

        }

    }

}
