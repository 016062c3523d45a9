/*
 * Pushes usrldap status updates to one RPC client session under a fixed event name. An
 * RpcDataSychronizationEventService is built from the session, a user-data signaler and a
 * reference-counted adapter. The adapter retains the usrldap status backend-selection service and
 * forwards its value and update signalables. It also turns values into trace stores and uses the
 * user's permissions to decide whether events are sent. Public methods take the monitor, run
 * checkReleased and delegate, and release cleans up the owned event service.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.status.MonitorUsrldapStatusList;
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

public final class UsrldapStatusRpcEventService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE,
                    UsrldapStatusRpcEventService.class);

    /**
     * Event name handed to the synchronization service for updates of this value.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_USRLDAP_STATUS_UPDATED");

    public static UsrldapStatusRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final UsrldapStatusBackendSelectionService usrldapStatusService) {
        return newInstance(eventTransferSession, signaler, usrldapStatusService,
                PbOptional.empty());
    }

    public static UsrldapStatusRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final UsrldapStatusBackendSelectionService usrldapStatusService,
            final TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, usrldapStatusService,
                PbOptional.of(anchorFactory));
    }

    public static UsrldapStatusRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final UsrldapStatusBackendSelectionService usrldapStatusService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new UsrldapStatusRpcEventService(eventTransferSession, signaler,
                usrldapStatusService, anchorFactory);
    }

    /**
     * Owned event service; assigned once in the constructor and cleaned up in onRelease.
     */
    private final RpcDataSychronizationEventService<MonitorUsrldapStatusList> rpcDataSychronizationEventService;

    private UsrldapStatusRpcEventService(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final UsrldapStatusBackendSelectionService usrldapStatusService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // The adapter takes its own retain on the status service here, before the event service
        // exists.
        final AdapterImpl adapterImpl = new AdapterImpl(usrldapStatusService);
        try {
            this.rpcDataSychronizationEventService = RpcDataSychronizationEventService
                    .newInstance(
                            UsrldapStatusRpcEventService.class,
                            adapterImpl, UPDATED_EVENT,
                            eventTransferSession, signaler, anchorFactory);
        } finally {
            // Runs on success and failure alike to drop the constructor's own reference to the
            // adapter. Afterwards the adapter, and its hold on the status service, stay alive only
            // through references the event service keeps. If newInstance throws, nothing in this
            // class holds the adapter any more.
            References.cleanup(adapterImpl);
        }
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        // Null is rejected before the lock is taken.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            checkReleased();
            this.rpcDataSychronizationEventService.completeAnchor(anchorFactory);
        }
    }

    public boolean isValueUpdatedEventEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return this.rpcDataSychronizationEventService
                    .isValueUpdatedEventEnabled();
        }
    }

    /**
     * The enabled flag lives in the event service, not in this class; this method only forwards it
     * under the lock.
     */
    public void setValueUpdatedEventEnabled(
            final boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            this.rpcDataSychronizationEventService
                    .setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease() {
        References.cleanup(this.rpcDataSychronizationEventService);
    }

    /**
     * Static and reference counted, so its lifetime follows retain and cleanup calls rather than
     * the outer object.
     */
    private static final class AdapterImpl
            extends
                BaseReferenceCountedObject
            implements
                RpcDataSychronizationEventService.Adapter<MonitorUsrldapStatusList> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

        private final UsrldapStatusBackendSelectionService usrldapStatusService;

        public AdapterImpl(
                final UsrldapStatusBackendSelectionService usrldapStatusService) {
            super(SORT);
            PbArguments.checkNotNull(usrldapStatusService, "usrldapStatusService");
            // Retains the status service so it stays usable as long as the adapter lives; the
            // cleanup in onRelease balances it.
            this.usrldapStatusService = References
                    .retain(usrldapStatusService);
        }

        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {
            this.usrldapStatusService.addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {
            this.usrldapStatusService.removeValueUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<MonitorUsrldapStatusList> getValue() {
            return this.usrldapStatusService.getValue();
        }

        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }

        @Override
        public PbStore toTraceStore(final MonitorUsrldapStatusList value) {
            PbArguments.checkNotNull(value, "value");
            return value.store();
        }

        @Override
        public boolean isToResponseStoreSupported() {
            return false;
        }

        @Override
        public PbStore toResponseStore(
                final PbOptional<MonitorUsrldapStatusList> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(final Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            return permissions.getUserInterface() == AccessPrivilege.ACCESS
                    && (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS || permissions
                            .getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
        }

        @Override
        protected void onRelease() {
            // Releases the hold on the status service taken in the constructor.
            References.cleanup(this.usrldapStatusService);
        }
    }
}
