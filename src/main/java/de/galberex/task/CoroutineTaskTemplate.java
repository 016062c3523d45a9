/*
 * Drives a PbNoExceptCoroutine as the body of an asynchronously halting task, so starting the task
 * and each later run step the coroutine. Once haltImpl from AsyncHaltTaskTemplate has set extHalt
 * and rescheduled the task, each run calls setHalt2 and processes the coroutine. The task itself
 * is halted only on a run where process() returns true. The release hooks are final and only
 * forward, so subclasses cannot add release steps here.
 */
package de.galberex.task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;

public abstract class CoroutineTaskTemplate<C extends PbNoExceptCoroutine<PbVoid>> extends AsyncHaltTaskTemplate {
    
    // ================= Protected Types =================
    
    
    protected static abstract class Imp<C extends PbNoExceptCoroutine<PbVoid>> extends AsyncHaltTaskTemplate.Imp {
        
        // ================= Private Fields =================
        
        // CoroutineTaskTemplate
        
        private final C fixCoroutine; 
        

        // ================= Constructor Methods =================
        
        // Member
        
        protected Imp(final ReferenceCountedObjectSort objectSort, final Class<?> trsTaskNamespace, final C coroutine, final TraceAnchorFactory fixTrsAnchorFactory) {
            // contract: super != null

            super(objectSort, trsTaskNamespace, fixTrsAnchorFactory);

            // The coroutine is null-checked only after the super constructor has run; a null
            // coroutine still fails construction.
            PbArguments.checkNotNull(coroutine, "coroutine");
            this.fixCoroutine = coroutine;
        }


        /**
         * Starting is the same as a scheduled run, so the coroutine is first stepped as soon as
         * the task starts.
         */
        @Override
        protected final void startImpl() {
            runImpl();
        }

        
        // Task 
        
        @Override
        protected final void runImpl() {
            // extHalt is set by AsyncHaltTaskTemplate.Imp.haltImpl, which then schedules the task,
            // so this branch runs on the wake-up after a halt request.
            if (this.extHalt) {
                // Called on every run after the halt request, not only the first.
                this.fixCoroutine.setHalt2();
                // When process() returns false, the task stays alive and this branch repeats on
                // the next scheduled run.
                if (!this.fixCoroutine.process()) {
                    return;
                }
                
                // Reached only when process() returned true, and this stops the underlying task.
                haltTask();
            } else {
                // Before any halt request, the coroutine is stepped by processAndAssertRunning.
                this.fixCoroutine.processAndAssertRunning();
            }
            
        }       
        
        
        // Member 
        
        @Override
        protected final void onReleasePreparationImpl() {
            // Marked final and only forwards, which closes this hook to subclasses.
            super.onReleasePreparationImpl();

        }

        
        /**
         * Same as above: final, and it only forwards to the base release.
         */
        @Override
        protected final void onReleaseImpl() {
            super.onReleaseImpl();
            
        }
        
        
    }
    
    
    // ================= Protected Constructor =================
    
    // CoroutineTaskTemplate
    
    protected CoroutineTaskTemplate(final ReferenceCountedObjectSort fixSort, final Imp<C> fixImp) {
        // contract: super != null
        
        super(fixSort, fixImp);
    }

    
    
}
