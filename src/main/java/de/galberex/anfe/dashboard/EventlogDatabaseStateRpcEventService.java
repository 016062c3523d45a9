/*
 * Links the eventlog database state to the RPC event ANYNODEFE_EVENTLOG_DATABASE_STATE_UPDATED for
 * one client session, letting an RpcDataSychronizationEventService do the event handling. An inner
 * adapter retains the given EventlogDatabaseStateBackendSelectionService and forwards value reads
 * and signalable registration to it. The adapter also turns a value into a trace store and uses
 * the user's permissions to decide whether events are sent. The constructor hands the adapter to
 * the synchronization service and drops its own reference. Public methods lock isMonitor, check
 * release and delegate, and onRelease cleans up the synchronization service.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.status.MonitorDatabaseState;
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

public final class EventlogDatabaseStateRpcEventService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, EventlogDatabaseStateRpcEventService.class);

    /**
     * Event name handed to the synchronization service in the constructor.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_EVENTLOG_DATABASE_STATE_UPDATED");

    /**
     * Reference counted in its own right, so the backend service it retains stays alive for as
     * long as the adapter is held, and is released in its onRelease.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<MonitorDatabaseState> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

        private final EventlogDatabaseStateBackendSelectionService backendEventlogDatabaseStateService;

        public AdapterImpl(EventlogDatabaseStateBackendSelectionService backendEventlogDatabaseStateService) {
            super(SORT);
            PbArguments.checkNotNull(backendEventlogDatabaseStateService, "backendEventlogDatabaseStateService");
            // retain takes an extra reference on the backend service; onRelease below balances it
            // with cleanup.
            this.backendEventlogDatabaseStateService = References.retain(backendEventlogDatabaseStateService);
        }

        /**
         * The three value methods add no locking or release check of their own; the backend
         * service does both under its monitor.
         */
        @Override
        public void addValueUpdatedSignalable(Signalable signalable) {
            backendEventlogDatabaseStateService.addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(Signalable signalable) {
            backendEventlogDatabaseStateService.removeValueUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<MonitorDatabaseState> getValue() {
            return backendEventlogDatabaseStateService.getValue();
        }

        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }

        @Override
        public PbStore toTraceStore(MonitorDatabaseState value) {
            // Trace output is supported: a non-null value is turned into its store() form, and a
            // null value is rejected.
            PbArguments.checkNotNull(value, "value");
            return value.store();
        }

        @Override
        public boolean isToResponseStoreSupported() {
            // Response stores are not supported, which matches toResponseStore always throwing
            // UnsupportedOperationException.
            return false;
        }

        @Override
        public PbStore toResponseStore(PbOptional<MonitorDatabaseState> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            // True only when the user interface privilege is ACCESS and the monitoring mode is
            // READ_ACCESS or READ_WRITE_ACCESS. For example, ACCESS with READ_WRITE_ACCESS gives
            // true. ACCESS with any other monitoring mode gives false, as does any other user
            // interface privilege.
            return ((permissions.getUserInterface() == AccessPrivilege.ACCESS) && ((permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS) || (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS)));
        }

        @Override
        protected void onRelease() {
            // Releases the reference taken by retain in the constructor.
            References.cleanup(backendEventlogDatabaseStateService);
        }
    }

    // ------------------------------------------------------------------------------------------

    public static EventlogDatabaseStateRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, EventlogDatabaseStateBackendSelectionService backendEventlogDatabaseStateService) {
        // The constructor is private, so these factories are the only way to create an instance;
        // the shorter ones pass an empty or present anchor factory.
        return newInstance(eventTransferSession, signaler, backendEventlogDatabaseStateService, PbOptional.empty());
    }

    public static EventlogDatabaseStateRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, EventlogDatabaseStateBackendSelectionService backendEventlogDatabaseStateService, TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, backendEventlogDatabaseStateService, PbOptional.of(anchorFactory));
    }

    public static EventlogDatabaseStateRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, EventlogDatabaseStateBackendSelectionService backendEventlogDatabaseStateService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new EventlogDatabaseStateRpcEventService(eventTransferSession, signaler, backendEventlogDatabaseStateService, anchorFactory);
    }

    // ------------------------------------------------------------------------------------------

    private final RpcDataSychronizationEventService<MonitorDatabaseState> rpcDataSychronizationEventService;

    private EventlogDatabaseStateRpcEventService(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, EventlogDatabaseStateBackendSelectionService backendEventlogDatabaseStateService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // The adapter starts with one reference, held by this local variable.
        final AdapterImpl adapterImpl = new AdapterImpl(backendEventlogDatabaseStateService);
        try {
            this.rpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(EventlogDatabaseStateRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
        } finally {
            // The local reference is dropped whether creation succeeds or throws. After that, any
            // hold on the adapter belongs to the synchronization service.
            References.cleanup(adapterImpl);
        }
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {
            checkReleased();
            rpcDataSychronizationEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Reads the synchronization service's value-updated flag; the setter below changes it under
     * the same lock.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return rpcDataSychronizationEventService.isValueUpdatedEventEnabled();
        }
    }

    public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease() {
        // Releases the synchronization service created in the constructor; this object keeps no
        // direct reference to the adapter.
        References.cleanup(rpcDataSychronizationEventService);
    }
}
