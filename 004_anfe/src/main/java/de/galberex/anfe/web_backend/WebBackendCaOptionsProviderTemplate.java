package de.galberex.anfe.web_backend;

import de.galberex.config_status.options_provider.HierarchicalOptionsProviderTemplate;
import de.galberex.config_status.options_provider.OptionsProvider;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Base template implementation of a {@link WebBackendCaOptionsProvider} using a
 * parent provider.
 */
public abstract class WebBackendCaOptionsProviderTemplate<PARENT extends OptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS>
        extends HierarchicalOptionsProviderTemplate<WebBackendCaOptions, PARENT, PARENT_OPTIONS>
        implements WebBackendCaOptionsProvider {

    /**
     * Creates a new template with the given parameters.
     *
     * @param sort
     *            sort, not null
     * @param mainTrsClass
     *            main trace stream class, not null
     * @param parentMonitor
     *            parent monitor, not null
     * @param parent
     *            parent, not null
     * @param options
     *            initial options, not null
     * @param anchorFactory
     *            anchor factory, not null
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected WebBackendCaOptionsProviderTemplate(PbRcObjectSort sort, Class<?> mainTrsClass, Object parentMonitor,
            PARENT parent, WebBackendCaOptions options, TraceAnchorFactory anchorFactory) {
        // The raw cast only adapts the Class<?> parameter to the type the superclass constructor
        // expects. No value is converted.
        super(sort, (Class) mainTrsClass, parentMonitor, parent, options, anchorFactory);
    }

}
