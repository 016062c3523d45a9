/*
 * Publishes the system status of the selected backend to one RPC client session as update events.
 * A generic RpcDataSychronizationEventService does the sending; it reads the value, registers for
 * change signals and checks user permissions through the private AdapterImpl. That adapter
 * forwards those calls to the SystemStatusBackendSelectionService it retains. The public methods
 * lock, check that this object is not released and delegate. Releasing this object releases the
 * synchronization service, and the adapter releases the selection service in its own onRelease.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anynodemon.status.SystemStatus;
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
 * Service forwards all changed system status to a connected client.
 */
public final class SystemStatusRpcEventService extends BaseReferenceCountedObject {

    /**
     * Sort that registers this reference-counted class with the module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, SystemStatusRpcEventService.class);

    /**
     * Event name handed to the synchronization service for every system status update sent to the
     * session.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_SYSTEM_STATUS_UPDATED");

    /**
     * Owned reference created in the constructor and released in onRelease; every public method
     * delegates to it.
     */
    private final RpcDataSychronizationEventService<SystemStatus> rpcDataSychronizationEventService;

    /**
     * Overload without tracing: it passes an empty optional, and all three factories end in the
     * private constructor.
     */
    public static SystemStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler, final SystemStatusBackendSelectionService backendSystemStatusService) {
        return newInstance(eventTransferSession, signaler, backendSystemStatusService,
                PbOptional.<TraceAnchorFactory> empty());
    }

    public static SystemStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final SystemStatusBackendSelectionService backendSystemStatusService, final TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, backendSystemStatusService, PbOptional.of(anchorFactory));
    }

    public static SystemStatusRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final SystemStatusBackendSelectionService backendSystemStatusService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {

        return new SystemStatusRpcEventService(eventTransferSession, signaler, backendSystemStatusService, anchorFactory);
    }

    private SystemStatusRpcEventService(final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final SystemStatusBackendSelectionService backendSystemStatusService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {

        super(SORT);

        // The adapter begins with the constructor's reference and retains
        // backendSystemStatusService until it is released.
        final AdapterImpl adapterImpl = new AdapterImpl(backendSystemStatusService);
        try {
            rpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
                    SystemStatusRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler,
                    anchorFactory);
        }

        finally {
            // Runs on success and on exception alike, dropping the constructor's reference; from
            // then on the adapter lives only as long as the synchronization service keeps a
            // reference to it.
            References.cleanup(adapterImpl);
        }
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {

        // Null is rejected before the lock and before checkReleased, so a null argument fails even
        // on a released service.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {

            // Checking under the lock makes a call after release fail here instead of reaching the
            // cleaned-up synchronization service.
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
     * The flag is stored in the synchronization service; this method only guards and forwards it.
     */
    public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {

        synchronized (isMonitor) {

            checkReleased();

            rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease() {

        // Releasing the synchronization service is the only cleanup here; the adapter and
        // selection service follow once no references to them remain.
        References.cleanup(rpcDataSychronizationEventService);
    }

    /**
     * Bridges the generic synchronization service to SystemStatusBackendSelectionService. It is
     * reference counted so that the retained selection service outlives every use by the
     * synchronization service.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject implements
            RpcDataSychronizationEventService.Adapter<SystemStatus> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, AdapterImpl.class);

        private final SystemStatusBackendSelectionService backendSystemStatusService;

        public AdapterImpl(final SystemStatusBackendSelectionService backendSystemStatusService) {

            super(SORT);

            PbArguments.checkNotNull(backendSystemStatusService, "backendSystemStatusService");

            // Takes a separate reference, released in onRelease, so the caller can release its own
            // reference independently.
            this.backendSystemStatusService = References.retain(backendSystemStatusService);
        }

        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {

            backendSystemStatusService.addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {

            backendSystemStatusService.removeValueUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<SystemStatus> getValue() {
            // Returns the selection service's value unchanged, empty included; the adapter keeps
            // no copy.
            return backendSystemStatusService.getValue();
        }

        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }

        @Override
        public PbStore toTraceStore(final SystemStatus value) {

            PbArguments.checkNotNull(value, "value");

            // Trace output is built from the status's own store().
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
        public PbStore toResponseStore(final PbOptional<SystemStatus> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(final Permissions permissions) {

            PbArguments.checkNotNull(permissions, "permissions");

            // Events go out only with interface ACCESS and read or read-write monitoring mode; for
            // example ACCESS with READ_WRITE_ACCESS sends, while ACCESS with any other monitoring
            // mode, or any other interface privilege, does not.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS
                    && (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS || permissions
                            .getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
        }

        @Override
        protected void onRelease() {

            // Releases the reference taken in the constructor.
            References.cleanup(backendSystemStatusService);
        }
    }
}
