/*
 * Read-only child provider whose options are a slice of a parent provider's value. The constructor
 * retains the parent, stores the initial options, records them on a trace stream and registers a
 * signalable on the parent. On each parent update that signalable registers itself again, extracts
 * the options with extractOptions and, only if they differ, swaps the cached value and fires this
 * provider's own one-shot signal. onRelease unregisters from the parent and releases the trace
 * stream and the parent reference. Public methods lock isMonitor and check that the object is not
 * yet released.
 */
package de.galberex.config_status.options_provider;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.Storable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public abstract class HierarchicalReadOnlyOptionsProviderTemplate<OPTIONS extends Storable, PARENT extends ReadOnlyOptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS> extends BaseReferenceCountedObject implements ReadOnlyOptionsProvider<OPTIONS> {
    protected HierarchicalReadOnlyOptionsProviderTemplate(final ReferenceCountedObjectSort sort, final Class<?> clazz, final Object parentMonitor, final PARENT parent, final OPTIONS options, final TraceAnchorFactory anchor) {
        super(sort, parentMonitor);
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(anchor, "anchor");
        this.isTrs = Trace.newStream(clazz);
        anchor.createAndComplete(this.isTrs);
        // The retained reference keeps the parent alive for this provider's lifetime; onRelease
        // balances it with References.cleanup.
        this.fixParent = References.retain(parent);
        this.extValue = options;
        this.isTrs.setProperty("value", this.extValue);
        // The signalable field is already set here, because instance field initializers run before
        // the constructor body that follows super.
        this.fixParent.addValueUpdatedSignalable(this.fixParentValueUpdatedSignalable);
    }

    protected final TraceStream isTrs;

    @Override
    public final void completeAnchor(final TraceAnchorFactory anchor) {
        PbArguments.checkNotNull(anchor, "anchor");
        synchronized(this.isMonitor) {
            checkReleased();
            anchor.createAndComplete(this.isTrs);
        }
    }

    protected final PARENT fixParent;

    /**
     * One instance is reused for every registration, so onRelease can remove exactly the one
     * registered last.
     */
    protected final HierarchicalReadOnlyOptionsProviderTemplate<OPTIONS, PARENT, PARENT_OPTIONS>.ParentValueUpdatedSignalable fixParentValueUpdatedSignalable = new ParentValueUpdatedSignalable();

    private final class ParentValueUpdatedSignalable extends Signalable {
        @Override
        public void signal() {
            if(HierarchicalReadOnlyOptionsProviderTemplate.this.isParentUnregistered) return;
            // Each signal fires once, so register again for the next parent update
            HierarchicalReadOnlyOptionsProviderTemplate.this.fixParent.addValueUpdatedSignalable(this);
            // Empty means the parent value carries no options for this child, and the current
            // value is kept.
            final PbOptional<OPTIONS> newValue = HierarchicalReadOnlyOptionsProviderTemplate.this.extractOptions(HierarchicalReadOnlyOptionsProviderTemplate.this.fixParent.getValue());
            if(!newValue.isPresent()) return;
            // Equal values raise no signal, so listeners of this provider fire only on a real
            // change.
            if(newValue.get().equals(HierarchicalReadOnlyOptionsProviderTemplate.this.extValue)) return;
            // The old signal is captured and a fresh one installed before asserting, so listeners
            // that register again from inside their callback land on the new signal and wait for
            // the next change.
            final Signal updatedSignal = HierarchicalReadOnlyOptionsProviderTemplate.this.extValueUpdatedSignal;
            HierarchicalReadOnlyOptionsProviderTemplate.this.extValue = newValue.get();
            HierarchicalReadOnlyOptionsProviderTemplate.this.isTrs.setProperty("value", HierarchicalReadOnlyOptionsProviderTemplate.this.extValue);
            HierarchicalReadOnlyOptionsProviderTemplate.this.extValueUpdatedSignal = Signal.newInstance();
            updatedSignal.setAsserted();
        }
    }

    /**
     * Written by the parent signal handler and read under isMonitor; volatile makes the new value
     * visible to other threads.
     */
    protected volatile OPTIONS extValue;

    @Override
    public final OPTIONS getValue() {
        synchronized(this.isMonitor) {
            checkReleased();
            return this.extValue;
        }
    }

    /**
     * Replaced by a new instance on every change, so a signalable added to it is signaled at most
     * once.
     */
    protected volatile Signal extValueUpdatedSignal = Signal.newInstance();

    /**
     * Set in onRelease before unregistering, so a signal arriving later does not register again.
     */
    private volatile boolean isParentUnregistered;

    @Override
    public final void addValueUpdatedSignalable(final Signalable signalable) {
        synchronized(this.isMonitor) {
            checkReleased();
            // The signalable is notified on the next value change only and must be added again to
            // hear later ones.
            this.extValueUpdatedSignal.addSignalable(signalable);
        }
    }
    
    @Override
    public final void removeValueUpdatedSignalable(final Signalable signalable) {
        synchronized(this.isMonitor) {
            checkReleased();
            this.extValueUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * Returns this child's options taken from the parent value, or empty when the parent value
     * holds none.
     */
    protected abstract PbOptional<OPTIONS> extractOptions(PARENT_OPTIONS parentValue);

    @Override
    protected void onRelease() {
        this.isParentUnregistered = true;
        this.fixParent.removeValueUpdatedSignalable(this.fixParentValueUpdatedSignalable);
        // The trace stream and the retained parent are released together once the parent no longer
        // calls back.
        References.cleanup(this.isTrs);
        References.cleanup(this.fixParent);
    }

}
