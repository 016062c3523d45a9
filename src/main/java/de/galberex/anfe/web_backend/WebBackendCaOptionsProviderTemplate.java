package de.galberex.anfe.web_backend;

import de.galberex.config_status.options_provider.HierarchicalOptionsProviderTemplate;
import de.galberex.config_status.options_provider.OptionsProvider;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Template for all options provider implementations which provides {@code WebBackendCaOptions} settings of some {@code WebBackend}.
 * 
 * @param <PARENT>
 *            The concrete runtime class of the parent.
 * @param <PARENT_OPTIONS>
 *            Type of the options of the parent.
 */
public abstract class WebBackendCaOptionsProviderTemplate<PARENT extends OptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS>
                extends HierarchicalOptionsProviderTemplate<WebBackendCaOptions, PARENT, PARENT_OPTIONS>
                implements WebBackendCaOptionsProvider {
    /**
     * Protected constructor for the template class.
     * 
     * @param sort
     *            The sort information of the concrete derived class.
     * @param clazz
     *            Class pointer of this class, used for tracing support.
     * @param monitor
     *            The monitor to synchronize on.
     * @param parentProvider
     *            The parent provider (or {@code null}).
     * @param options
     *            The current options.
     * @param anchorFactory
     *            Anchor factory to create trace anchors.
     */
    protected WebBackendCaOptionsProviderTemplate(final ReferenceCountedObjectSort sort, final Class<?> clazz, final Object monitor, final PARENT parentProvider, final WebBackendCaOptions options,
                    final TraceAnchorFactory anchorFactory) {
        // All synchronization, parent tracking and release handling come from the hierarchical
        // template; this class only fixes the options type to the CA options so providers of that
        // type can be created.
        super(sort, clazz, monitor, parentProvider, options, anchorFactory);
    }
}
