/*
 * Pairs a reference-counted outer handle with a reference-counted Imp that owns an exclusive Task
 * and a trace stream. The outer constructor retains the Imp and starts it: it sets the Imp as the
 * task's closure and schedules the task. Each run of the task reaches Imp.runImpl through
 * TaskFunc. Releasing the outer handle calls halt on the Imp, which sets extHalt and interrupts
 * the task by default, and then drops the retained reference. When the Imp itself is released, it
 * runs its two release hooks and cleans up its trace stream. Public Imp methods lock isMonitor, so
 * they are serialized with each other and with release.
 */
package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public abstract class ExclusiveTaskTemplate extends BaseReferenceCountedObject {

    
    // ================= Protected Types =================

    
    protected static abstract class Imp extends BaseReferenceCountedObject {
        
        // ================= Private Types =================
        
        // Imp 
        
        private final class TaskFunc implements Task.TaskFunction {

            /**
             * Callback given to the exclusive Task. As an inner class it forwards each run to the
             * enclosing Imp.
             */
            @Override
            public void run(Task task) {
                Imp.this.runImpl();
            }
            
        }
        
        
        // ================= Protected Fields =================
        
        // Imp
        
        protected final TraceStream        isTrs;
        /**
         * Built in the constructor with a TaskFunc bound to this Imp.
         */
        protected final Task               isTask;
        /**
         * Set once by halt() while holding isMonitor.
         */
        protected boolean                  extHalt;
        
        
        // ================= Constructor Methods =================

        // Imp
        
        protected Imp(final ReferenceCountedObjectSort objectSort, final Class<?> trsTaskNamespace, final TraceAnchorFactory fixTrsAnchorFactory) {
            // The super constructor runs before any field is set, so the object sort is fixed
            // before the task exists.
            super(objectSort);
            
            // members
            this.isTask = Task.newExclusiveInstance(new TaskFunc());
            
            // The task already exists when this check runs, and the new trace stream is handed to
            // the factory so it can complete the stream's anchor.
            PbArguments.checkNotNull(fixTrsAnchorFactory, "anchor");
            this.isTrs = Trace.newStream(trsTaskNamespace);
            fixTrsAnchorFactory.createAndComplete(this.isTrs);
        }
        
        
        /**
         * Same as the constructor above, except that the trace stream is also given a prefix.
         */
        protected Imp(final ReferenceCountedObjectSort objectSort, final String trsTaskPrefix, final Class<?> trsTaskNamespace, final TraceAnchorFactory fixTrsAnchorFactory) {
            super(objectSort);
            
            // members
            this.isTask = Task.newExclusiveInstance(new TaskFunc());
            
            PbArguments.checkNotNull(fixTrsAnchorFactory, "anchor");
            this.isTrs = Trace.newStream(trsTaskPrefix, trsTaskNamespace);
            fixTrsAnchorFactory.createAndComplete(this.isTrs);
        }
        
        
        // ================= Public Methods =================

        // ExclusiveTaskTemplate
        
        public final void completeAnchor(TraceAnchorFactory fixTrsAnchorFactory) {
            // Checked before taking the lock, so a null factory fails without touching any state.
            PbArguments.checkNotNull(fixTrsAnchorFactory, "anchor");

            synchronized (this.isMonitor) {
                // Runs under isMonitor after checkReleased, so anchoring is serialized with halt
                // and onRelease.
                checkReleased();

                fixTrsAnchorFactory.createAndComplete(this.isTrs);
            }
        }

        /**
         * Asserts that it is not called twice, so a second halt, including one from the outer
         * onRelease, fails.
         */
        public final void halt() {
            final String trsMethod = "halt";
            
            synchronized (this.isMonitor) {
                checkReleased();

                // only call once
                PbAsserts.assertFalse(this.extHalt, "extHalt");
                
                this.isTrs.append(getClass(), trsMethod, "Initiate Halt...");
                
                this.extHalt = true;
                
                // Called while isMonitor is still held, so overrides run under the lock.
                haltInterruptImpl();
            }
        }

        
        // ================= Protected Methods =================

        // Task 
        
        protected void haltInterruptImpl() {
            // By default, halting only interrupts the task and does not stop it; stopping it is up
            // to haltTask.
            this.isTask.interrupt();
        }
        
        
        /**
         * Invoked through TaskFunc each time the task runs.
         */
        protected void runImpl() {
            // default nop
        }
        
        /**
         * Stops the task itself; it takes no lock, so callers decide the context.
         */
        protected final void haltTask() {
            final String trsMethod = "haltTask";
            
            this.isTask.halt();

            this.isTrs.append(getClass(), trsMethod, "Task halt.");
        }
        
        
        
        // Member 
        
        
        protected void onReleasePreparationImpl() {
            // default nop
        }
        
        protected void onReleaseImpl() {
            // default nop
        }

        
        // ================= Protected Overrides =================

        // PbRcBaseObject
        
        @Override
        protected final void onRelease() {
            // Order matters: the trace entry and both hooks run while isTrs is still usable, and
            // it is cleaned up just before the base release.
            synchronized (this.isMonitor) {
                this.isTrs.append(getClass(), "onRelease", "Release");
                
                onReleasePreparationImpl();
                
                onReleaseImpl();
                
                // release trs 
                References.cleanup(this.isTrs);
                
                super.onRelease();
            }
        }

        
        // ================= Private Methods =================
        
        // Imp
        
        private final void start() {
            // The Imp is set as the task's closure before scheduling, so it is in place when the
            // task first runs. This is called only from the outer constructor.
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }
        
    }
    
    
    // ================= Protected Fields =================

    // ExclusiveTaskTemplate
    
    protected final Imp                  imp;
    
    
    // ================= Constructor =================

    protected ExclusiveTaskTemplate(final ReferenceCountedObjectSort objectSort, final Imp fixImp) {
        super(objectSort);
        
        // The outer handle keeps its own reference to the Imp, released in onRelease.
        this.imp = References.retain(fixImp);
        
        // Starting happens in the constructor, so the task is scheduled as soon as the handle
        // exists.
        this.imp.start();
    }

    
    // ================= Public Methods =================

    // ExclusiveTaskTemplate
    
    public final void completeAnchor(TraceAnchorFactory fixTrsAnchorFactory) {
        // Takes the outer monitor, then the Imp's monitor inside completeAnchor, so the lock order
        // is outer before inner.
        synchronized (this.isMonitor) {
            checkReleased();

            this.imp.completeAnchor(fixTrsAnchorFactory);
        }
    }


    // ================= Protected Overrides =================

    // PbRcBaseObject
    
    @Override
    protected final void onRelease() {
        
        // close 
        this.imp.halt();
        
        // halt comes before cleanup, so the Imp gets its halt request while the reference is still
        // held. Because halt asserts, the Imp must not have been halted directly beforehand.
        References.cleanup(this.imp);
    }

    
    
}
