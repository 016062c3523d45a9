/*
 * Sends node-status changes to one RPC client session as events named by UPDATED_EVENT, through a
 * RpcDataSychronizationEventService fed by a NodesStatusBackendSelectionService. The private
 * adapter retains that backend-selection service and forwards signalable registration and value
 * reads to it. It also turns a status list into a PbStore for tracing and decides, for each
 * permission set, whether events are sent. The outer object owns the synchronization service, and
 * the adapter's lifetime is bound to it because the constructor drops its own adapter reference
 * once the service is built. Public methods lock, run the release check and delegate.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.status.MonitorNodeStatusList;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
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

public final class NodesStatusRpcEventService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, NodesStatusRpcEventService.class);

    /**
     * Event name under which updates go to the client; one constant is shared by every instance of
     * this class.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_NODES_STATUS_UPDATED");

    /**
     * Owned synchronization service; it is the only instance field and is cleaned up in onRelease.
     */
    private final RpcDataSychronizationEventService<MonitorNodeStatusList> fixRpcDataSychronizationEventService;

    /**
     * Overload without tracing; it passes an empty anchor factory down.
     */
    public static NodesStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler signaler, NodesStatusBackendSelectionService backendNodesStatusService) {
        return newInstance(eventTransferSession, signaler, backendNodesStatusService, PbOptional.<TraceAnchorFactory>empty());
    }

    public static NodesStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler signaler, NodesStatusBackendSelectionService backendNodesStatusService,
            TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, backendNodesStatusService, PbOptional.of(anchorFactory));
    }

    public static NodesStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler signaler, NodesStatusBackendSelectionService backendNodesStatusService,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return new NodesStatusRpcEventService(eventTransferSession, signaler, backendNodesStatusService, anchorFactory);
    }

    private NodesStatusRpcEventService(RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler signaler, NodesStatusBackendSelectionService backendNodesStatusService,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Creating the adapter retains backendNodesStatusService, so the caller keeps its own
        // reference and must still release it separately.
        final AdapterImpl adapterImpl = new AdapterImpl(backendNodesStatusService);
        // The finally block runs whether newInstance succeeds or throws. After a failure, the
        // adapter is therefore not left holding the backend-selection service through this
        // constructor's reference.
        try {
            this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(NodesStatusRpcEventService.class,
                    adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
        } finally {
            // Release this constructor's own reference to the adapter.
            References.cleanup(adapterImpl);
        }
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            checkReleased();
            this.fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * The enabled flag lives only in the synchronization service; this class keeps no copy of it.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return this.fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
        }
    }

    public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease() {
        References.cleanup(this.fixRpcDataSychronizationEventService);
    }

    /**
     * Declared static so it holds no reference to the outer object. Its own reference count
     * decides how long the retained backend-selection service stays held.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService.Adapter<MonitorNodeStatusList> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, AdapterImpl.class);

        private final NodesStatusBackendSelectionService fixBackendNodesStatusService;

        public AdapterImpl(NodesStatusBackendSelectionService backendNodesStatusService) {
            super(SORT);
            PbArguments.checkNotNull(backendNodesStatusService, "backendNodesStatusService");
            // The reference retained here is released in onRelease, so each adapter holds exactly
            // one reference to the service.
            this.fixBackendNodesStatusService = References.retain(backendNodesStatusService);
        }

        /**
         * The three delegating methods call the backend-selection service, which takes its own
         * lock and runs its own release check on each call.
         */
        @Override
        public void addValueUpdatedSignalable(Signalable signalable) {
            this.fixBackendNodesStatusService.addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(Signalable signalable) {
            this.fixBackendNodesStatusService.removeValueUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<MonitorNodeStatusList> getValue() {
            return this.fixBackendNodesStatusService.getValue();
        }

        /**
         * Trace conversion is supported, and toTraceStore serializes the list through the list's
         * own store().
         */
        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }

        @Override
        public PbStore toTraceStore(MonitorNodeStatusList value) {
            PbArguments.checkNotNull(value, "value");
            return value.store();
        }

        /**
         * This flag and toResponseStore go together: the flag is false and the method throws
         * UnsupportedOperationException, so changing one requires changing the other.
         */
        @Override
        public boolean isToResponseStoreSupported() {
            return false;
        }

        @Override
        public PbStore toResponseStore(PbOptional<MonitorNodeStatusList> value) {
            throw new UnsupportedOperationException();
        }

        /**
         * Events are sent only when user-interface access is ACCESS and monitoring mode is
         * READ_ACCESS or READ_WRITE_ACCESS.
         */
        @Override
        public boolean sendEvents(Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            // For example, ACCESS with READ_WRITE_ACCESS gives true. ACCESS combined with any
            // other monitoring-mode value gives false, and so does any other user-interface value.
            return ((permissions.getUserInterface() == AccessPrivilege.ACCESS)
                    && ((permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS)
                            || (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS)));
        }

        @Override
        protected void onRelease() {
            References.cleanup(this.fixBackendNodesStatusService);
        }
    }
}
