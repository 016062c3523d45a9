/*
 * Writable child provider whose options live inside a parent provider's value. A write never
 * touches the local cached value directly: it calls the parent's setValue with a callback that
 * merges the new child options into the parent value through insertOptions. The cached value
 * changes later, when the parent signals and the read-only base class extracts the options again.
 * Both writes hold isMonitor while they call into the parent.
 */
package de.galberex.config_status.options_provider;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Storable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;

public abstract class HierarchicalOptionsProviderTemplate<OPTIONS extends Storable, PARENT extends OptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS> extends HierarchicalReadOnlyOptionsProviderTemplate<OPTIONS, PARENT, PARENT_OPTIONS> implements OptionsProvider<OPTIONS> {
    protected HierarchicalOptionsProviderTemplate(final ReferenceCountedObjectSort sort, final Class<?> clazz, final Object parentMonitor, final PARENT parent, final OPTIONS options, final TraceAnchorFactory anchor) {
        super(sort, clazz, parentMonitor, parent, options, anchor);
    }

    @Override
    public final void setValue(final NewValueCallback<OPTIONS> newValueCallback) {
        PbArguments.checkNotNull(newValueCallback, "newValueCallback");
        synchronized(isMonitor) {
            checkReleased();
            this.fixParent.setValue(new NewValueCallback<PARENT_OPTIONS>() {
                @Override
                public PARENT_OPTIONS newValue(final PARENT_OPTIONS value) {
                    // The caller's callback receives this provider's cached value, not one
                    // extracted from the parent value passed in here.
                    final PbOptional<PARENT_OPTIONS> newParentValue = HierarchicalOptionsProviderTemplate.this.insertOptions(value, newValueCallback.newValue(HierarchicalOptionsProviderTemplate.this.extValue));
                    // An empty result from insertOptions leaves the parent value exactly as it
                    // was.
                    if(!newParentValue.isPresent()) return value;
                    return newParentValue.get();
                }
            });
        }
    }

    @Override
    public final boolean compareAndSet(final OPTIONS expectedValue, final OPTIONS value) {
        PbArguments.checkNotNull(expectedValue, "expectedValue");
        PbArguments.checkNotNull(value, "value");
        synchronized(isMonitor) {
            checkReleased();
            // The check runs against the cached value under isMonitor, so it reflects the last
            // parent update this provider processed.
            if(!expectedValue.equals(this.extValue)) return false;
            this.fixParent.setValue(new NewValueCallback<PARENT_OPTIONS>() {
                @Override
                public PARENT_OPTIONS newValue(final PARENT_OPTIONS parentValue) {
                    final PbOptional<PARENT_OPTIONS> newParentValue = HierarchicalOptionsProviderTemplate.this.insertOptions(parentValue, value);
                    if(!newParentValue.isPresent()) return parentValue;
                    return newParentValue.get();
                }
            });
            return true;
        }
    }

    /**
     * Returns the parent value with these options placed in it, or empty to keep the parent value
     * unchanged.
     */
    protected abstract PbOptional<PARENT_OPTIONS> insertOptions(PARENT_OPTIONS parentValue, OPTIONS options);
}
