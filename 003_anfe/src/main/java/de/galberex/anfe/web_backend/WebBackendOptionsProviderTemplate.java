package de.galberex.anfe.web_backend;

import de.galberex.acme.AcmeTable;
import de.galberex.acme.AcmeTableProvider;
import de.galberex.acme.AcmeTableProviderTemplate;
import de.galberex.anfe.AnfeModule;
import de.galberex.config_status.options_provider.HierarchicalOptionsProviderTemplate;
import de.galberex.config_status.options_provider.OptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Template for all options provider implementations that follows the creation rules of resource containers.
 * <p>
 * The goal of this class is to avoid boiler plate code for the implementation of the basic {@code OptionsProvider} interface for all derived classes.
 * 
 * @param <PARENT>
 *            The concrete runtime class of the parent.
 * @param <PARENT_OPTIONS>
 *            Type of the options of the parent.
 */
public abstract class WebBackendOptionsProviderTemplate<PARENT extends OptionsProvider<PARENT_OPTIONS>, PARENT_OPTIONS>
                extends HierarchicalOptionsProviderTemplate<WebBackendOptions, PARENT, PARENT_OPTIONS>
                implements WebBackendOptionsProvider {
    /**
     * Protected constructor for the template class.
     * 
     * @param sort
     *            The sort information of the concrete derived class.
     * @param clazz
     *            Class pointer of the derived class, used for tracing support.
     * @param monitor
     *            The monitor to synchronize on.
     * @param parent
     *            The parent provider (or {@code null}).
     * @param options
     *            The current options.
     * @param anchorFactory
     *            Anchor factory to create trace anchors.
     */
    protected WebBackendOptionsProviderTemplate(final ReferenceCountedObjectSort sort, final Class<?> clazz, final Object monitor, final PARENT parent, final WebBackendOptions options,
                    final TraceAnchorFactory anchorFactory) {
        super(sort, clazz, monitor, parent, options, anchorFactory);
    }

    @Override
    public final AcmeTableProvider newAcmeServiceProvider() {
        // Creation happens under the shared monitor so the released check and the read of the
        // current value see one consistent state.
        synchronized (this.isMonitor) {
            checkReleased();

            // The child starts from the ACME part of the current value and shares this provider's
            // monitor, so child and parent serialize on the same lock.
            return new AcmeServiceProviderImpl(this.isMonitor, this, ((WebBackendOptions) this.extValue).getAcmeServices(), this.isTrs.parentAnchorFactory());
        }
    }

    @Override
    public final WebBackendCaOptionsProvider newCaOptionsProvider() {
        synchronized (this.isMonitor) {
            checkReleased();

            // The child starts from the CA part of the current value, shares the monitor, and
            // writes back through insertOptions into a rebuilt parent value.
            return new CaOptionsProviderImpl(this.isMonitor, this, ((WebBackendOptions) this.extValue).getCa(), this.isTrs.parentAnchorFactory());
        }
    }

    /**
     * Internal implementation of the {@code AcmeServiceProvider} that delegates the setting of the ACME service options according to the supported parent options directly to the underlying parent provider.
     */
    private static final class AcmeServiceProviderImpl extends AcmeTableProviderTemplate<WebBackendOptionsProvider, WebBackendOptions> {
        // Sort information of this class.
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, AcmeServiceProviderImpl.class);

        /**
         * Creates a new {@code AcmeServiceProviderImpl} extended options provider instance.
         * 
         * @param monitor
         *            The monitor to synchronize on.
         * @param parentProvider
         *            The parent provider to set the changes to.
         */
        public AcmeServiceProviderImpl(final Object monitor, final WebBackendOptionsProvider parentProvider, final AcmeTable options, final TraceAnchorFactory anchorFactory) {
            super(SORT, AcmeServiceProviderImpl.class, monitor, parentProvider, options, anchorFactory);
        }

        @Override
        protected PbOptional<AcmeTable> extractOptions(final WebBackendOptions parentOptions) {
            PbArguments.checkNotNull(parentOptions, "parentOptions");

            // The ACME part is always present in the parent options, so the result is never empty.
            return PbOptional.of(parentOptions.getAcmeServices());
        }

        @Override
        protected PbOptional<WebBackendOptions> insertOptions(final WebBackendOptions parentOptions, final AcmeTable options) {
            PbArguments.checkNotNull(parentOptions, "parentOptions");
            PbArguments.checkNotNull(options, "options");

            // A new parent value is built with only the ACME part replaced; all other parent
            // settings are carried over unchanged from parentOptions.
            return PbOptional.of(parentOptions.newBuilder().setAcmeServices(options).build());
        }
    }

    /**
     * Internal implementation of the {@code WebBackendCaOptionsProvider} that delegates the setting of the CA options according to the supported parent options directly to the underlying parent provider.
     */
    private static final class CaOptionsProviderImpl extends WebBackendCaOptionsProviderTemplate<WebBackendOptionsProvider, WebBackendOptions> {
        // Sort information of this class.
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, CaOptionsProviderImpl.class);

        /**
         * Creates a new {@code CaOptionsProviderImpl} extended options provider instance.
         * 
         * @param monitor
         *            The monitor to synchronize on.
         * @param parentProvider
         *            The parent provider to set the changes to.
         */
        public CaOptionsProviderImpl(final Object monitor, final WebBackendOptionsProvider parentProvider, final WebBackendCaOptions options, final TraceAnchorFactory anchorFactory) {
            super(SORT, CaOptionsProviderImpl.class, monitor, parentProvider, options, anchorFactory);
        }

        @Override
        protected PbOptional<WebBackendCaOptions> extractOptions(final WebBackendOptions parentOptions) {
            PbArguments.checkNotNull(parentOptions, "parentOptions");

            // The CA part is always present in the parent options, so the result is never empty.
            return PbOptional.of(parentOptions.getCa());
        }

        @Override
        protected PbOptional<WebBackendOptions> insertOptions(final WebBackendOptions parentOptions, final WebBackendCaOptions options) {
            PbArguments.checkNotNull(parentOptions, "parentOptions");
            PbArguments.checkNotNull(options, "options");

            // A new parent value is built with only the CA part replaced; the rest of
            // parentOptions is kept.
            return PbOptional.of(parentOptions.newBuilder().setCa(options).build());
        }
    }
}
