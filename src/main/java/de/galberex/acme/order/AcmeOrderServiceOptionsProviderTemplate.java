/*
 * Fixes the generic options-provider template to the order options type, leaving subclasses to
 * choose only the parent provider type and the parent options type. The constructor hands every
 * argument unchanged to the template.
 */
package de.galberex.acme.order;

import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.config_status.options_provider.HierarchicalOptionsProviderTemplate;
import de.galberex.config_status.options_provider.OptionsProvider;
import de.galberex.trace.TraceAnchorFactory;

public abstract class AcmeOrderServiceOptionsProviderTemplate<PARENT extends OptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS>
    extends HierarchicalOptionsProviderTemplate<AcmeOrderServiceOptions, PARENT, PARENT_OPTIONS>
    implements AcmeOrderServiceOptionsProvider {

    // ----- constructors -------------------------------------------------
    protected AcmeOrderServiceOptionsProviderTemplate(ReferenceCountedObjectSort sort, Class<?> clazz, Object parentMonitor, PARENT parent, AcmeOrderServiceOptions options, TraceAnchorFactory anchor) {
        // The raw Class cast lets an arbitrary `Class<?>` reach the superclass constructor's
        // parameter.
        super(sort, (Class) clazz, parentMonitor, parent, options, anchor);
    }

}
