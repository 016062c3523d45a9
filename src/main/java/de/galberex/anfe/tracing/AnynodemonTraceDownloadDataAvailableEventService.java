package de.galberex.anfe.tracing;

import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anynodemon.AnynodemonModule;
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
public final class AnynodemonTraceDownloadDataAvailableEventService
        extends BaseReferenceCountedObject {

    /**
     * Reference counted object sort.
     */
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodemonModule.INSTANCE,
                    AnynodemonTraceDownloadDataAvailableEventService.class);

    /**
     * RPC event name for updated events.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance(
            "ANYNODEFE_ANYNODEMON_TRACE_DOWNLOAD_DATA_AVAILABLE_UPDATED");

    /**
     * RPC data synchronization event service.
     */
    private final RpcDataSychronizationEventService<Boolean> fixRpcDataSychronizationEventService;

    /**
     * Creates a service.
     *
     * @param eventTransferSession client session
     * @param signaler data updated signaler
     * @param tracingService tracing service
     *
     * @return created service
     */
    public static AnynodemonTraceDownloadDataAvailableEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final TraceDownloadDataAvailableService tracingService) {

        // The two-argument overload passes no anchor factory, so creating this service is not
        // traced.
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
    public static AnynodemonTraceDownloadDataAvailableEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final TraceDownloadDataAvailableService tracingService,
            final TraceAnchorFactory anchorFactory) {

        // The anchor factory is wrapped without a null check here, so callers that may have none
        // should use the Optional overload.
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
    public static AnynodemonTraceDownloadDataAvailableEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final TraceDownloadDataAvailableService tracingService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {

        return new AnynodemonTraceDownloadDataAvailableEventService(
                eventTransferSession,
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
    private AnynodemonTraceDownloadDataAvailableEventService(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final TraceDownloadDataAvailableService tracingService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        // The sort must be registered with the base class before any field is set, so the
        // reference count bookkeeping covers the whole construction.
        super(SORT);

        // The adapter starts with one reference owned by this constructor.
        final AdapterImpl adapterImpl = new AdapterImpl(tracingService);

        try {

            // The synchronization service is expected to retain the adapter itself, so it stays
            // alive after this constructor drops its own reference.
            fixRpcDataSychronizationEventService
                    = RpcDataSychronizationEventService.newInstance(
                            AnynodemonTraceDownloadDataAvailableEventService.class,
                            adapterImpl, UPDATED_EVENT,
                            eventTransferSession, signaler, anchorFactory);

        } finally {
            // This drops the constructor's reference even when creation throws, so a failed
            // construction does not leak the adapter or the tracing service it retained.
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
        // The argument is checked before taking the monitor, so a null argument fails without
        // locking.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {
            // Every public call checks for release under the monitor, so no call reaches the
            // synchronization service after onRelease has cleaned it up.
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
        // The adapter was handed over to the synchronization service, so releasing that service is
        // this object's only cleanup.
        References.cleanup(fixRpcDataSychronizationEventService);
    }

    /**
     * Adapter for RpcDataSychronizationEventService.
     */
    private static final class AdapterImpl
            extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService.Adapter<Boolean> {

        /**
         * Reference count sort.
         */
        public static final ReferenceCountedObjectSort SORT
                = ReferenceCountedObjectSort.newInstance(
                        AnynodemonModule.INSTANCE, AdapterImpl.class);

        /**
         * Tracing serivce.
         */
        private final TraceDownloadDataAvailableService fixTraceDownloadDataAvailableService;

        /**
         * Constructor.
         *
         * @param tracingService tracing service
         */
        public AdapterImpl(final TraceDownloadDataAvailableService tracingService) {
            super(SORT);

            PbArguments.checkNotNull(tracingService, "tracingService");

            // The adapter keeps its own reference to the tracing service, and onRelease of the
            // adapter gives it back.
            fixTraceDownloadDataAvailableService = References.retain(tracingService);
        }

        /**
         * Client events follow the tracing service's updated signal, so adding and removing must
         * use the same signalable.
         */
        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {

            fixTraceDownloadDataAvailableService
                    .addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(
                            signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {

            fixTraceDownloadDataAvailableService
                    .removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(
                            signalable);
        }

        @Override
        public PbOptional<Boolean> getValue() {

            // A missing value from the tracing service stays empty, so the client sees no data
            // rather than false.
            final PbOptional<Boolean> dataAvailable
                    = fixTraceDownloadDataAvailableService
                            .getAnynodemonTraceDownloadDataAvailable();

            // The value is rewrapped into a new Optional of the same Boolean, so the result never
            // shares the tracing service's Optional instance.
            return dataAvailable.isPresent()
                    ? PbOptional.of(dataAvailable.get()) : PbOptional.empty();
        }

        @Override
        public boolean isToTraceStoreSupported() {

            return true;
        }

        @Override
        public PbStore toTraceStore(final Boolean value) {
            // Only present values reach this method, because an empty value has no trace form.
            PbArguments.checkNotNull(value, "value");

            return PbStore.Builder.newInstance()
                    .setValueBool("dataAvailable", value)
                    .build();
        }

        /**
         * Returns false because no response store is built for this value; toResponseStore must
         * therefore not be called.
         */
        @Override
        public boolean isToResponseStoreSupported() {

            return false;
        }

        @Override
        public PbStore toResponseStore(final PbOptional<Boolean> value) {

            // This is never reached while isToResponseStoreSupported returns false.
            throw new UnsupportedOperationException();
        }

        /**
         * Events go only to sessions whose user interface privilege is exactly ACCESS; any other
         * privilege gets no events.
         */
        @Override
        public boolean sendEvents(final Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");

            return permissions.getUserInterface()
                    == AccessPrivilege.ACCESS;
        }

        @Override
        protected void onRelease() {

            References.cleanup(fixTraceDownloadDataAvailableService);
        }
    }
}
