/*
 * Publishes changes of the USRRT status list to one RPC client session as events named
 * ANYNODEFE_USRRT_STATUS_UPDATED. The constructor wraps a UsrrtStatusBackendSelectionService in an
 * AdapterImpl. It then passes that adapter, the event name, the session and the user-data signaler
 * to an RpcDataSychronizationEventService, which all public methods delegate to. Through the
 * adapter, that service subscribes to and reads the status list, turns values into trace stores,
 * and asks whether the user's permissions allow events. Reference counts tie the pieces together:
 * the adapter retains the status service, and release cleans up the event service.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.status.MonitorUsrrtStatusList;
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

public final class UsrrtStatusRpcEventService extends BaseReferenceCountedObject {

    /** Sort of reference counted objects of class {@link UsrrtStatusRpcEventService}. */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
        UsrrtStatusRpcEventService.class);

    /** The update event name. */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_USRRT_STATUS_UPDATED");

    /** Creates new instance. */
    public static UsrrtStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession,
        UserDataUpdatedSignaler signaler, UsrrtStatusBackendSelectionService usrrtStatusService) {
        // Without a factory an empty optional is passed; completeAnchor can attach one afterwards.
        return newInstance(eventTransferSession, signaler, usrrtStatusService, PbOptional.<TraceAnchorFactory>empty());
    }

    /** Creates new instance.

     @param anchorFactory anchor factory
     */
    public static UsrrtStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession,
        UserDataUpdatedSignaler signaler, UsrrtStatusBackendSelectionService usrrtStatusService, TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, usrrtStatusService, PbOptional.of(anchorFactory));
    }

    /**
     * Creates new instance.
     *
     * @param anchorFactory optional anchor factory
     */
    public static UsrrtStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession,
        UserDataUpdatedSignaler signaler, UsrrtStatusBackendSelectionService usrrtStatusService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new UsrrtStatusRpcEventService(eventTransferSession, signaler, usrrtStatusService, anchorFactory);
    }

    /**
     * Sole delegate; the enable flag, anchor completion and release all go through it.
     */
    private final RpcDataSychronizationEventService<MonitorUsrrtStatusList> fixRpcDataSychronizationEventService;

    /**
     * Creates new instance.
     *
     * @param eventTransferSession event transfer session of this client session
     * @param signaler signaler for user data updates
     * @param usrrtStatusService USRRT status service
     * @param anchorFactory optional anchor factory
     */
    private UsrrtStatusRpcEventService(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
        UsrrtStatusBackendSelectionService usrrtStatusService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // The new adapter starts with one reference owned by this constructor.
        final AdapterImpl adapterImpl = new AdapterImpl(usrrtStatusService);

        try {
            this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(UsrrtStatusRpcEventService.class, adapterImpl,
                UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);

        } finally {
            // Runs whether or not newInstance throws, so the constructor never leaks its own
            // adapter reference. Afterwards the adapter stays alive only through references held
            // elsewhere, such as by the synchronization service.
            References.cleanup(adapterImpl);
        }
    }

    /**
     * Completes the trace anchor of this object.
     *
     * @param anchorFactory anchor factory
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Holding isMonitor while checking the released state keeps the check and the delegated
        // call together; the two event-flag methods below do the same.
        synchronized (isMonitor) {
            checkReleased();
            this.fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns {@code true} if the RPC update event of this monitor USRRT status list information
     * service is enabled.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return this.fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
        }
    }

    /**
     * Enables or disables the RPC update event of this monitor USRRT status list information service.
     */
    public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            // Forwards the flag unchanged; what enabling or disabling does to sending is decided
            // by the synchronization service.
            this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease() {
        // Drops this object's reference to the synchronization service, which in turn holds the
        // adapter.
        References.cleanup(this.fixRpcDataSychronizationEventService);
    }

    /**
     * Reference-counted so it can hold its own retained reference to the status service,
     * independent of the outer object. It is static, so it keeps no link to the outer instance.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject
        implements RpcDataSychronizationEventService.Adapter<MonitorUsrrtStatusList> {

        /** Sort of reference counted objects of class {@link AdapterImpl}. */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

        private final UsrrtStatusBackendSelectionService fixUsrrtStatusService;

        public AdapterImpl(UsrrtStatusBackendSelectionService usrrtStatusService) {
            super(SORT);

            PbArguments.checkNotNull(usrrtStatusService, "usrrtStatusService");

            // Retained so the status service is not released while this adapter still forwards
            // calls to it; the matching cleanup is in onRelease.
            this.fixUsrrtStatusService = References.retain(usrrtStatusService);
        }

        @Override
        public void addValueUpdatedSignalable(Signalable signalable) {
            // Subscribes directly to the status service, which itself checks its released state
            // under its own lock.
            this.fixUsrrtStatusService.addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(Signalable signalable) {
            this.fixUsrrtStatusService.removeValueUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<MonitorUsrrtStatusList> getValue() {
            return this.fixUsrrtStatusService.getValue();
        }

        @Override
        public boolean isToTraceStoreSupported() {
            // Paired with toTraceStore below: true means callers may pass values there to get a
            // traceable store.
            return true;
        }

        @Override
        public PbStore toTraceStore(MonitorUsrrtStatusList value) {
            PbArguments.checkNotNull(value, "value");

            // The list's own store serves as the trace representation.
            return value.store();
        }

        @Override
        public boolean isToResponseStoreSupported() {
            // False signals that toResponseStore must not be called; it throws.
            return false;
        }

        @Override
        public PbStore toResponseStore(PbOptional<MonitorUsrrtStatusList> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");

            // Events go only to users who have user-interface access and at least read access to
            // monitoring. For example, ACCESS with READ_ACCESS or with READ_WRITE_ACCESS gives
            // true. Any other user-interface privilege, or any other monitoring mode, gives false.
            return (permissions.getUserInterface() == AccessPrivilege.ACCESS)
                && ((permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_ACCESS)
                    || (permissions.getMonitoringMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS));
        }

        @Override
        protected void onRelease() {
            References.cleanup(this.fixUsrrtStatusService);
        }

    }

}
