/*
 * Gives a task a synchronous halt: haltImpl stops the underlying task at once and only then runs
 * the base halt logic. Unlike the asynchronous variant, no later run of the task is needed to
 * finish the halt. Halting twice fails on the assertion against isTask.isHalted().
 */
package de.galberex.task;

import de.galberex.pb.PbAsserts;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;

public abstract class SyncHaltTaskTemplate extends TaskTemplate {
    
    // ================= Protected Types =================
    
    
    protected static abstract class Imp extends TaskTemplate.Imp {

        // ================= Constructor Methods =================

        // Imp

        protected Imp(final ReferenceCountedObjectSort objectSort, final Class<?> trsTaskNamespace,
                final TraceAnchorFactory fixTrsAnchorFactory) {
            // contract: super != null

            super(objectSort, trsTaskNamespace, fixTrsAnchorFactory);
        }

        /**
         * Overload that adds a trace prefix; every argument goes to TaskTemplate.Imp unchanged.
         */
        protected Imp(final ReferenceCountedObjectSort objectSort, final String trsTaskPrefix, final Class<?> trsTaskNamespace,
                final TraceAnchorFactory fixTrsAnchorFactory) {
            // contract: super != null

            super(objectSort, trsTaskPrefix, trsTaskNamespace, fixTrsAnchorFactory);
        }

        /**
         * Overload that adds a TaskMonitorMode and otherwise forwards unchanged.
         */
        protected Imp(final ReferenceCountedObjectSort objectSort, final Class<?> trsTaskNamespace,
                final TaskMonitorMode taskMonitorMode, final TraceAnchorFactory fixTrsAnchorFactory) {
            // contract: super != null
            super(objectSort, trsTaskNamespace, taskMonitorMode, fixTrsAnchorFactory);

        }

        /**
         * Overload that takes both a prefix and a TaskMonitorMode.
         */
        protected Imp(final ReferenceCountedObjectSort objectSort, final String trsTaskPrefix, final Class<?> trsTaskNamespace,
                final TaskMonitorMode taskMonitorMode, final TraceAnchorFactory fixTrsAnchorFactory) {
            // contract: super != null

            super(objectSort, trsTaskPrefix, trsTaskNamespace, taskMonitorMode, fixTrsAnchorFactory);
        }

        // ================= Protected Methods =================
        // Imp

        @Override
        protected final void haltImpl() {
            // only call once
            PbAsserts.assertFalse(this.isTask.isHalted(), "isTask.isHalted()");

            // The task is stopped before the base halt logic runs, the reverse of
            // AsyncHaltTaskTemplate's order, so the base code always sees a halted task.
            haltTask();

            super.haltImpl();
        }

        /**
         * Final and separate from the asynchronous variant's method of the same name; it stops the
         * task and takes no lock of its own.
         */
        protected final void haltTask() {
            this.isTask.halt();

            // Trace entry is written only after the halt has returned.
            this.isTrs.append(this.getClass(), "haltTask", "Task halt.");
        }
    }

    // ================= Protected Constructor =================
    
    // SyncHaltTaskTemplate
    
    protected SyncHaltTaskTemplate(final ReferenceCountedObjectSort fixSort, final Imp fixImp) {
        // Passes the Imp on unchanged to TaskTemplate.
        super(fixSort, fixImp);
    }

    
    
}
