/*
 * Gives a task a halt that completes later, inside the task's own run rather than in the caller.
 * haltImpl runs the base halt logic, sets extHalt, calls the onHaltCustomImpl hook and schedules
 * the task once more. A subclass's run code is then expected to see extHalt, finish its work and
 * call haltTask, which stops the underlying task. Because of an assertion, haltImpl may run only
 * once per Imp.
 */
package de.galberex.task;

import de.galberex.pb.PbAsserts;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;

public abstract class AsyncHaltTaskTemplate extends TaskTemplate {
    
    // ================= Protected Types =================
    
    
    protected static abstract class Imp extends TaskTemplate.Imp {
        
        // ================= Protected Fields =================
        
        // Imp
        protected boolean       extHalt;                       // initialized
        
        
        
        // ================= Constructor Methods =================
        
        // Imp
        
        protected Imp(final ReferenceCountedObjectSort fixSort, final Class<?> trsTaskNamespace, final TraceAnchorFactory fixTrsAnchorFactory) {
            // contract: super != null
            super(fixSort, trsTaskNamespace, fixTrsAnchorFactory);
        }

        
        /**
         * The four constructors differ only in whether a trace prefix and a TaskMonitorMode are
         * given, and pass every argument unchanged to TaskTemplate.Imp.
         */
        protected Imp(final ReferenceCountedObjectSort fixSort, final String trsTaskPrefix, final Class<?> trsTaskNamespace, final TraceAnchorFactory fixTrsAnchorFactory) {
            // contract: super != null

            super(fixSort, trsTaskPrefix, trsTaskNamespace, fixTrsAnchorFactory);
        }


        protected Imp(final ReferenceCountedObjectSort objectSort, final Class<?> trsTaskNamespace, final TaskMonitorMode taskMonitorMode, final TraceAnchorFactory fixTrsAnchorFactory) {
            // contract: super != null

            super(objectSort, trsTaskNamespace, taskMonitorMode, fixTrsAnchorFactory);
        }

        
        protected Imp(final ReferenceCountedObjectSort fixSort, final String trsTaskPrefix, final Class<?> trsTaskNamespace, final TaskMonitorMode taskMonitorMode, final TraceAnchorFactory fixTrsAnchorFactory) {
            // contract: super != null

            super(fixSort, trsTaskPrefix, trsTaskNamespace, taskMonitorMode, fixTrsAnchorFactory);
        }

        
        // ================= Protected Methods =================
        
        // Imp 
        
        @Override
        protected final void haltImpl() {
            // Method name used to tag the trace entry below.
            final String trsMethod = "haltImpl";
            
            // only call once
            PbAsserts.assertFalse(this.extHalt, "extHalt");
            
            // The base halt logic runs first, so if it throws, extHalt stays false and nothing is
            // scheduled.
            super.haltImpl();
            
            this.isTrs.append(getClass(), trsMethod, "Halt initiated...");
            
            // Set before the hook and the schedule so that both the hook and the next run of the
            // task already see the halt request.
            this.extHalt = true;
            
            // Extension point that runs while still inside haltImpl, before the wake-up.
            onHaltCustomImpl();
            
            // wakeup task
            this.isTask.schedule();

        }

        /**
         * Empty by default, so subclasses override it only when they must react at the moment halt
         * is requested.
         */
        protected void onHaltCustomImpl() {
        }
        
        
        /**
         * Meant to be called from the task's own run once halting is done; haltImpl itself only
         * requests the halt and never stops the task.
         */
        protected final void haltTask() {
            final String trsMethod = "haltTask";
            
            this.isTask.halt();

            // Trace entry is written only after isTask.halt() has returned.
            this.isTrs.append(getClass(), trsMethod, "Task halted.");
        }
        
        
    }
    
    
    // ================= Protected Constructor =================
    
    // AsyncHaltTaskTemplate
    
    protected AsyncHaltTaskTemplate(final ReferenceCountedObjectSort fixSort, final AsyncHaltTaskTemplate.Imp fixImp) {
        // Passes the Imp on unchanged to TaskTemplate.
        super(fixSort, fixImp);
    }

    
    
}
