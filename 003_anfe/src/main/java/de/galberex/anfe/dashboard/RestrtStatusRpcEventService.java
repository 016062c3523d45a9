/*
 * Publishes the restrt status list of the selected backend to one RPC client session as update
 * events. The work is done by a generic RpcDataSychronizationEventService, which reads the value,
 * registers for change signals and checks user permissions through the private AdapterImpl.
 * AdapterImpl in turn forwards those calls to the RestrtStatusBackendSelectionService it retains.
 * The public methods only take the lock, check that this object is not released, and delegate.
 * Releasing this object releases the synchronization service, and the adapter drops its selection
 * service in its own onRelease.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.status.MonitorRestrtStatusList;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Signalable;
import de.galberex.base.Store;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Service forwards all changed restrt statuses to a connected client.
 */
public final class RestrtStatusRpcEventService extends BaseReferenceCountedObject {

    /**
     * Sort that registers this reference-counted class with the module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, RestrtStatusRpcEventService.class);
    /**
     * Event name handed to the synchronization service for every value update it sends to the
     * session.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_RESTRT_STATUS_UPDATED");

    /**
     * Owned reference created in the constructor and released in onRelease; every public method
     * delegates to it.
     */
    private final RpcDataSychronizationEventService<MonitorRestrtStatusList> rpcDataSychronizationEventService;

    /**
     * Overload without tracing: it passes an empty optional, and all three factories end in the
     * private constructor.
     */
    public static RestrtStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler, final RestrtStatusBackendSelectionService restrtStatusService) {
        return newInstance(eventTransferSession, signaler, restrtStatusService, Optional.<TraceAnchorFactory> empty());
    }

    public static RestrtStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler, final RestrtStatusBackendSelectionService restrtStatusService,
            final TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, restrtStatusService, Optional.of(anchorFactory));
    }

    public static RestrtStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler, final RestrtStatusBackendSelectionService restrtStatusService,
            final Optional<TraceAnchorFactory> anchorFactory) {
        return new RestrtStatusRpcEventService(eventTransferSession, signaler, restrtStatusService, anchorFactory);
    }

    private RestrtStatusRpcEventService(final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler, final RestrtStatusBackendSelectionService restrtStatusService,
            final Optional<TraceAnchorFactory> anchorFactory) {

        super(SORT);

        // The adapter starts with the constructor's own reference and retains restrtStatusService
        // for as long as it lives.
        final AdapterImpl adapterImpl = new AdapterImpl(restrtStatusService);
        try {
            rpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
                    RestrtStatusRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler,
                    anchorFactory);
        }

        finally {
            // Drops the constructor's reference to the adapter whether creation succeeded or
            // threw, so afterwards only what the synchronization service retained keeps the
            // adapter alive.
            References.cleanup(adapterImpl);
        }
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {

        // Null is rejected before the lock and before checkReleased, so a null argument fails even
        // on a released service.
        Arguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {

            // Checking under the lock makes a call after release fail here instead of reaching the
            // already cleaned-up synchronization service.
            checkReleased();

            rpcDataSychronizationEventService.completeAnchor(anchorFactory);
        }
    }

    public boolean isValueUpdatedEventEnabled() {
        synchronized (isMonitor) {

            checkReleased();

            return rpcDataSychronizationEventService.isValueUpdatedEventEnabled();
        }
    }

    /**
     * The enabled flag lives in the synchronization service; this method only guards and forwards
     * it.
     */
    public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {

        synchronized (isMonitor) {

            checkReleased();

            rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease() {

        // Releasing the synchronization service is this object's only cleanup; the adapter and
        // selection service go with it once their counts reach zero.
        References.cleanup(rpcDataSychronizationEventService);
    }

    /**
     * Bridges the generic synchronization service to RestrtStatusBackendSelectionService. It is
     * reference counted so that the selection service it retains stays alive while the
     * synchronization service uses it.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject implements
            RpcDataSychronizationEventService.Adapter<MonitorRestrtStatusList> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, AdapterImpl.class);

        private final RestrtStatusBackendSelectionService restrtStatusService;

        public AdapterImpl(final RestrtStatusBackendSelectionService restrtStatusService) {

            super(SORT);

            Arguments.checkNotNull(restrtStatusService, "restrtStatusService");

            // Takes a separate reference, released in onRelease, so the caller can drop its own
            // reference independently.
            this.restrtStatusService = References.retain(restrtStatusService);
        }

        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {

            restrtStatusService.addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {

            restrtStatusService.removeValueUpdatedSignalable(signalable);
        }

        @Override
        public Optional<MonitorRestrtStatusList> getValue() {
            // Returns whatever the selection service holds, empty included; nothing is cached in
            // the adapter.
            return restrtStatusService.getValue();
        }

        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }

        /**
         * Trace output is built from the status list's own store().
         */
        @Override
        public Store toTraceStore(final MonitorRestrtStatusList value) {

            Arguments.checkNotNull(value, "value");

            return value.store();
        }

        /**
         * Reports false, so toResponseStore below is not meant to be called; a caller that ignores
         * this gets UnsupportedOperationException.
         */
        @Override
        public boolean isToResponseStoreSupported() {
            return false;
        }

        @Override
        public Store toResponseStore(final Optional<MonitorRestrtStatusList> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(final Permissions permissions) {

            Arguments.checkNotNull(permissions, "permissions");

            // Events go out only with interface ACCESS and read or read-write monitoring mode; for
            // example ACCESS with READ_ACCESS sends, while ACCESS with any other monitoring mode,
            // or any other interface privilege, does not.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS
                    && (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS || permissions
                            .getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
        }

        @Override
        protected void onRelease() {

            // Releases the reference taken in the constructor.
            References.cleanup(restrtStatusService);
        }
    }
}
