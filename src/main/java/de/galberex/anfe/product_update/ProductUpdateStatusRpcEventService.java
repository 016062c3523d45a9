/*
 * Publishes the product update status, a ProductUpdateStatus, to one client session as the RPC
 * event ANYNODEFE_PRODUCT_UPDATE_STATUS_UPDATED. A private adapter around the status backend
 * selection service is handed, together with the session, user data signaler and an optional trace
 * anchor factory, to a generic RpcDataSychronizationEventService. This class then keeps that
 * service and releases it in onRelease. The adapter forwards change signalables and status reads
 * to the backend, supports trace stores but not response stores, and allows events only for user
 * interface access. The public methods lock the inherited monitor, check for release and then
 * delegate.
 */
package de.galberex.anfe.product_update;

import de.galberex.anfe.AnynodefeModule;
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
 * The {@link ProductUpdateStatusRpcEventService} is responsible for the communication
 * of the {@link ProductUpdateStatus} as RPC events.
 */
public final class ProductUpdateStatusRpcEventService extends BaseReferenceCountedObject {

    /**
     * Sort that identifies this reference-counted type within the module; it is passed to the base
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProductUpdateStatusRpcEventService.class);

    /**
     * Event name that every instance passes to the synchronization service.
     */
    private final static RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_PRODUCT_UPDATE_STATUS_UPDATED");

    /**
     * Creates a service with no trace anchor factory by passing an empty optional; completeAnchor
     * can add one later.
     */
    public static ProductUpdateStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, ProductUpdateStatusBackendSelectionService statusService) {
        return newInstance(eventTransferSession, signaler, statusService, PbOptional.empty());
    }

    /**
     * Wraps the given anchor factory in an optional and forwards to the general factory.
     */
    public static ProductUpdateStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
                                                                 ProductUpdateStatusBackendSelectionService statusService, TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, statusService, PbOptional.of(anchorFactory));
    }

    public static ProductUpdateStatusRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
                                                                 ProductUpdateStatusBackendSelectionService statusService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new ProductUpdateStatusRpcEventService(eventTransferSession, signaler, statusService, anchorFactory);
    }

    /**
     * Generic event service doing the synchronization for this class; it is created in the
     * constructor and cleaned up in onRelease.
     */
    private final RpcDataSychronizationEventService<ProductUpdateStatus> fixEventService;

    private ProductUpdateStatusRpcEventService(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
                                               ProductUpdateStatusBackendSelectionService statusService, PbOptional<TraceAnchorFactory> anchorFactory) {

        super(SORT);

        // The adapter retains the status service, so the service stays referenced as long as the
        // adapter is.
        AdapterImpl adapterImpl = new AdapterImpl(statusService);
        try {
            // The owning class, adapter, event name, session, signaler and optional anchor factory
            // are passed on; if this call throws, the finally block still runs.
            fixEventService = RpcDataSychronizationEventService.newInstance(ProductUpdateStatusRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession,
                    signaler, anchorFactory);
        } finally {
            // Drops the reference created along with the adapter, whether or not the event service
            // was built.
            References.cleanup(adapterImpl);
        }
    }

    /**
     * Supplies the anchor factory later for an instance built without one; the null check runs
     * before taking the lock.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        // Holding the inherited monitor across checkReleased and the delegated call keeps this
        // call from reaching the event service once this object is marked released.
        synchronized(isMonitor) {
            checkReleased();
            fixEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns the flag as kept by the event service.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized(isMonitor) {
            checkReleased();
            return fixEventService.isValueUpdatedEventEnabled();
        }
    }

    /**
     * The flag is stored in the event service; this method only forwards it under the lock.
     */
    public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
        synchronized(isMonitor) {
            checkReleased();
            fixEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    /**
     * Overrides {@link BaseReferenceCountedObject#onRelease()}.
     */
    @Override
    protected void onRelease() {
        // Releases the event service; the status service held by the adapter is released in
        // AdapterImpl.onRelease.
        References.cleanup(fixEventService);
    }

    /**
     * The {@link de.galberex.anfe.product_update.ProductUpdateStatusRpcEventService.AdapterImpl AdapterImpl} implements the RPC data synchronization adapter interface for the product update status.
     */
    private final static class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<ProductUpdateStatus> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

        /**
         * Status service retained in the constructor and cleaned up in onRelease; all adapter
         * reads go through it.
         */
        private final ProductUpdateStatusBackendSelectionService fixStatusService;

        /**
         * Creates a new {@link de.galberex.anfe.product_update.ProductUpdateStatusRpcEventService.AdapterImpl AdapterImpl} instance.
         */
        public AdapterImpl(ProductUpdateStatusBackendSelectionService statusService) {
            super(SORT);
            PbArguments.checkNotNull(statusService, "statusService");
            // Null is rejected before retain, so a failed check holds no reference.
            this.fixStatusService = References.retain(statusService);
        }

        /**
         * Overrides {@link Adapter#addValueUpdatedSignalable(Signalable)}.
         */
        @Override
        public void addValueUpdatedSignalable(Signalable signalable) {
            // Registers the signalable directly with the backend's status-updated signalables;
            // removal below undoes it.
            fixStatusService.addStatusUpdatedSignalable(signalable);
        }

        /**
         * Overrides {@link Adapter#removeValueUpdatedSignalable(Signalable)}.
         */
        @Override
        public void removeValueUpdatedSignalable(Signalable signalable) {
            fixStatusService.removeStatusUpdatedSignalable(signalable);
        }

        /**
         * Overrides {@link Adapter#getValue()}.
         */
        @Override
        public PbOptional<ProductUpdateStatus> getValue() {
            // Reads the status from the backend on each call; an empty optional is passed on
            // unchanged.
            return fixStatusService.getStatus();
        }

        /**
         * Overrides {@link Adapter#isToTraceStoreSupported()}.
         */
        @Override
        public boolean isToTraceStoreSupported() {
            // True, in line with toTraceStore below, which converts a present status.
            return true;
        }

        /**
         * Overrides {@link Adapter#toTraceStore(Object)}.
         */
        @Override
        public PbStore toTraceStore(ProductUpdateStatus value) {
            // Requires a present status; null throws before store is called.
            PbArguments.checkNotNull(value, "value");
            return value.store();
        }

        /**
         * Overrides {@link Adapter#isToResponseStoreSupported()}.
         */
        @Override
        public boolean isToResponseStoreSupported() {
            // False, in agreement with toResponseStore, which always throws.
            return false;
        }

        /**
         * Overrides {@link Adapter#toResponseStore(Optional)}.
         */
        @Override
        public PbStore toResponseStore(PbOptional<ProductUpdateStatus> value) {
            // Throws for every argument, an empty optional included.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(Permissions permissions) {
            // Null permissions throw instead of being read as having no access.
            PbArguments.checkNotNull( permissions, "permissions" );
            // Returns true only when the user interface privilege is exactly ACCESS; any other
            // privilege value blocks events.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS;
        }

        /**
         * Overrides {@link BaseReferenceCountedObject#onRelease()}.
         */
        @Override
        protected void onRelease() {
            // Pairs with References.retain in the constructor and releases the status service.
            References.cleanup(fixStatusService);
        }
    }
}
