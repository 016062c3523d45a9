/*
 * Pushes the message history database state to one client session as RPC events named by
 * UPDATED_EVENT. A generic RpcDataSychronizationEventService handles the events. The static
 * AdapterImpl supplies it with the value and change signals from a
 * MessageHistoryDatabaseStateBackendSelectionService, renders values into trace stores and decides
 * per permissions whether events go out. Public methods lock isMonitor, call checkReleased and
 * delegate; releasing this object cleans up the synchronization service.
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

/**
 * Provides all connected frontends with the currently registered message history
 * database state.
 */
public final class MessageHistoryDatabaseStateRpcEventService extends BaseReferenceCountedObject {

    /**
     * Identifies this class to the reference counting base.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, MessageHistoryDatabaseStateRpcEventService.class);

    /**
     * This is the event name sent with each update, so changing the text changes what the
     * receiving side must listen for.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_MESSAGE_HISTORY_DATABASE_STATE_UPDATED");

    private final RpcDataSychronizationEventService<MonitorDatabaseState> rpcDataSychronizationEventService;

    public static MessageHistoryDatabaseStateRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
            final MessageHistoryDatabaseStateBackendSelectionService backendMessageHistoryDatabaseStateService) {
        return newInstance(eventTransferSession, signaler, backendMessageHistoryDatabaseStateService, PbOptional.empty());
    }

    public static MessageHistoryDatabaseStateRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
            final MessageHistoryDatabaseStateBackendSelectionService backendMessageHistoryDatabaseStateService,
            final TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, backendMessageHistoryDatabaseStateService,
                PbOptional.of(anchorFactory));
    }

    public static MessageHistoryDatabaseStateRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
            final MessageHistoryDatabaseStateBackendSelectionService backendMessageHistoryDatabaseStateService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new MessageHistoryDatabaseStateRpcEventService(eventTransferSession, signaler,
                backendMessageHistoryDatabaseStateService, anchorFactory);
    }

    private MessageHistoryDatabaseStateRpcEventService(
            final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
            final MessageHistoryDatabaseStateBackendSelectionService backendMessageHistoryDatabaseStateService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // The adapter starts with one reference owned by this constructor, and it retains the
        // backend selection service itself.
        final AdapterImpl adapterImpl = new AdapterImpl(backendMessageHistoryDatabaseStateService);
        // The finally drops the constructor's reference to the adapter, both after success and
        // when newInstance throws. From then on the adapter lives only as long as other holders
        // keep their own references.
        try {
            rpcDataSychronizationEventService = RpcDataSychronizationEventService
                    .newInstance(MessageHistoryDatabaseStateRpcEventService.class,
                            adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
        } finally {
            References.cleanup(adapterImpl);
        }
    }

    /**
     * Only the synchronization service is released here. The adapter, and with it its retained
     * backend service, goes when its last reference does.
     */
    @Override
    protected void onRelease() {
        References.cleanup(rpcDataSychronizationEventService);
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            checkReleased();
            rpcDataSychronizationEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Reports the synchronization service's switch for sending value updated events.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return rpcDataSychronizationEventService.isValueUpdatedEventEnabled();
        }
    }

    public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    /**
     * Unlike the adapter of the backend selection service, this one is static and reference
     * counted. It holds no link to the outer object and keeps the backend service through its own
     * retain.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService.Adapter<MonitorDatabaseState> {

        /**
         * Identifies the adapter class to the reference counting base.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, AdapterImpl.class);

        private final MessageHistoryDatabaseStateBackendSelectionService backendMessageHistoryDatabaseStateService;

        public AdapterImpl(final MessageHistoryDatabaseStateBackendSelectionService backendMessageHistoryDatabaseStateService) {
            super(SORT);
            PbArguments.checkNotNull(backendMessageHistoryDatabaseStateService, "backendMessageHistoryDatabaseStateService");

            // The retain pairs with the cleanup in onRelease, so the adapter holds its own
            // reference for its whole life.
            this.backendMessageHistoryDatabaseStateService = References.retain(backendMessageHistoryDatabaseStateService);
        }

        @Override
        protected void onRelease() {
            References.cleanup(backendMessageHistoryDatabaseStateService);
        }

        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {
            // Change signals come from the backend selection service, which follows whichever
            // backend is selected.
            backendMessageHistoryDatabaseStateService.addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {
            backendMessageHistoryDatabaseStateService.removeValueUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<MonitorDatabaseState> getValue() {
            return backendMessageHistoryDatabaseStateService.getValue();
        }

        /**
         * Values are traced as their own store form via toTraceStore.
         */
        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }

        @Override
        public PbStore toTraceStore(final MonitorDatabaseState value) {
            PbArguments.checkNotNull(value, "value");
            return value.store();
        }

        /**
         * Reports false, matching toResponseStore, which throws UnsupportedOperationException for
         * any input.
         */
        @Override
        public boolean isToResponseStoreSupported() {
            return false;
        }

        @Override
        public PbStore toResponseStore(final PbOptional<MonitorDatabaseState> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(final Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            // Events go out only when the user interface privilege is ACCESS and the monitoring
            // mode is READ_ACCESS or READ_WRITE_ACCESS. For example, ACCESS with READ_WRITE_ACCESS
            // gives true, while any other user interface privilege gives false whatever the
            // monitoring mode.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS
                    && (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS
                    || permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
        }

    }

}
