package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Service creating a backend specific state service and connecting that
 * via an RPC synchronization service to the client.
 *
 */
public final class AnynodemonTracingRpcEventService
        extends BaseReferenceCountedObject {

    /**
     * Reference counted object sort.
     */
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                    AnynodemonTracingRpcEventService.class);

    /**
     * RPC event name for updated events.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance(
            "ANYNODEFE_ANYNODE_MONITOR_TRACING_OPTIONS_UPDATED");

    /**
     * RPC data synchronization event service.
     */
    private final RpcDataSychronizationEventService<TracingOptions> fixRpcDataSychronizationEventService;

    /**
     * Creates a service.
     *
     * @param eventTransferSession client session
     * @param signaler data updated signaler
     * @param tracingService tracing service
     *
     * @return created service
     */
    public static AnynodemonTracingRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final AnynodemonTracingBackendSelectionService tracingService) {

        // With no anchor factory, creating this service is not traced.
        return newInstance(eventTransferSession, signaler, tracingService,
                PbOptional.empty());
    }

    /**
     * Creates a service.
     *
     * @param eventTransferSession client session
     * @param signaler data updated signaler
     * @param tracingService tracing service
     * @param anchorFactory anchor factory creating the create
     *                      trace.
     *
     * @return created service
     */
    public static AnynodemonTracingRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final AnynodemonTracingBackendSelectionService tracingService,
            final TraceAnchorFactory anchorFactory) {

        // The anchor factory is wrapped as given without a null check; pass Optional.empty()
        // through the other overload instead.
        return newInstance(eventTransferSession, signaler, tracingService,
                PbOptional.of(anchorFactory));
    }

    /**
     * Creates a service.
     *
     * @param eventTransferSession client session
     * @param signaler data updated signaler
     * @param tracingService tracing service
     * @param anchorFactory anchor factory creating the create
     *                      trace. None to not trace this call.
     *
     * @return created service
     */
    public static AnynodemonTracingRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final AnynodemonTracingBackendSelectionService tracingService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {

        return new AnynodemonTracingRpcEventService(eventTransferSession,
                signaler, tracingService, anchorFactory);
    }

    /**
     * Constructor.
     *
     * @param eventTransferSession client session
     * @param signaler data updated signaler
     * @param tracingService tracing service
     * @param anchorFactory anchor factory creating the create trace.
     *                      None to not trace this call.
     */
    private AnynodemonTracingRpcEventService(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final AnynodemonTracingBackendSelectionService tracingService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        // The sort must be set on the base class before the adapter and the synchronization
        // service are built.
        super(SORT);

        // The adapter starts with one reference owned by this constructor; it retains the backend
        // selection service.
        final AdapterImpl adapterImpl = new AdapterImpl(tracingService);

        try {

            // The synchronization service is expected to retain the adapter, so it outlives this
            // constructor.
            fixRpcDataSychronizationEventService
                    = RpcDataSychronizationEventService.newInstance(
                            AnynodemonTracingRpcEventService.class,
                            adapterImpl, UPDATED_EVENT,
                            eventTransferSession, signaler, anchorFactory);

        } finally {
            // The cleanup runs in finally so that, if creation throws, the adapter and its
            // retained service are still released.
            References.cleanup(adapterImpl);
        }
    }

    /**
     * Completes the trace anchor with a success completion
     * code.
     *
     * @param anchorFactory anchor factory
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {
            // Calls after release fail here instead of reaching a synchronization service that has
            // already been cleaned up.
            checkReleased();

            fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns whether the state updated event is enabled.
     *
     * @return yes or no
     */
    public boolean isValueUpdatedEventEnabled() {

        synchronized (isMonitor) {
            checkReleased();

            return fixRpcDataSychronizationEventService
                    .isValueUpdatedEventEnabled();
        }
    }

    /**
     * Enables or disables the state updated event.
     *
     * @param enable enable or disable
     */
    public void setValueUpdatedEventEnabled(final boolean enable) {

        synchronized (isMonitor) {
            checkReleased();

            fixRpcDataSychronizationEventService
                    .setValueUpdatedEventEnabled(enable);
        }

    }

    @Override
    protected void onRelease() {
        // The adapter is owned through the synchronization service, so only that service is
        // released here.
        References.cleanup(fixRpcDataSychronizationEventService);
    }

    /**
     * Adapter for RpcDataSychronizationEventService.
     */
    private static final class AdapterImpl
            extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService
            .Adapter<TracingOptions> {

        /**
         * Reference count sort.
         */
        public static final ReferenceCountedObjectSort SORT
                = ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE, AdapterImpl.class);

        /**
         * Tracing serivce.
         */
        private final AnynodemonTracingBackendSelectionService fixTracingService;

        /**
         * Constructor.
         *
         * @param tracingService tracing service
         */
        public AdapterImpl(final AnynodemonTracingBackendSelectionService tracingService) {
            super(SORT);

            PbArguments.checkNotNull(tracingService, "tracingService");

            // This reference to the backend selection service is given back in the adapter's
            // onRelease.
            fixTracingService = References.retain(tracingService);
        }

        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {

            fixTracingService.addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {

            fixTracingService.removeValueUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<TracingOptions> getValue() {

            // The client gets only the options themselves; the wrapping system data is dropped.
            final PbOptional<TracingOptionsSystemData> tracingOptions
                    = fixTracingService.getValue();

            // While no backend is selected or it has no options, the result is empty.
            return tracingOptions.isPresent()
                    ? PbOptional.of(tracingOptions.get().getData())
                            : PbOptional.empty();
        }

        @Override
        public boolean isToTraceStoreSupported() {

            return true;
        }

        /**
         * Only present values reach this method.
         */
        @Override
        public PbStore toTraceStore(final TracingOptions value) {
            PbArguments.checkNotNull(value, "value");

            // The false argument is passed to store as given; the trace form is whatever store
            // builds with it.
            return value
                    .store(false);
        }

        /**
         * Returns false because no response store is built, so toResponseStore must not be called.
         */
        @Override
        public boolean isToResponseStoreSupported() {

            return false;
        }

        @Override
        public PbStore toResponseStore(final PbOptional<TracingOptions> value) {

            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(final Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");

            // Events go only to users whose user interface privilege is exactly ACCESS.
            return permissions.getUserInterface()
                    == AccessPrivilege.ACCESS;
        }

        @Override
        protected void onRelease() {

            References.cleanup(fixTracingService);
        }
    }
}
