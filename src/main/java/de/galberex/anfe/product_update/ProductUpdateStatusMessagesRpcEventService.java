/*
 * Publishes a product update's status messages, a PbStringList, to one client session as the RPC
 * event ANYNODEFE_PRODUCT_UPDATE_STATUS_MESSAGES_UPDATED. The outer class wraps the backend
 * selection service in a private adapter. It passes that adapter, with the event name, session,
 * user data signaler and an optional trace anchor factory, to a generic
 * RpcDataSychronizationEventService, which it keeps and cleans up on release. The adapter forwards
 * signalable registration and value reads to the backend, turns values into stores for tracing
 * only, and allows events only for users with user interface access. Each public method takes the
 * inherited monitor, calls checkReleased and then delegates to the event service.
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
import de.galberex.pb.PbStringList;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

/**
 * The {@link ProductUpdateStatusMessagesRpcEventService} is responsible for the communication
 * of the product update status messages as RPC events.
 */
public final class ProductUpdateStatusMessagesRpcEventService extends BaseReferenceCountedObject {

    /**
     * Sort that identifies this reference-counted type within the module; it is passed to the base
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProductUpdateStatusMessagesRpcEventService.class);

    /**
     * Event name shared by every instance and handed to the synchronization service at
     * construction.
     */
    private final static RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_PRODUCT_UPDATE_STATUS_MESSAGES_UPDATED");

    /**
     * Creates a service without trace anchoring by passing an empty optional to the general
     * factory; an anchor can still be added later through completeAnchor.
     */
    public static ProductUpdateStatusMessagesRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, ProductUpdateStatusMessagesBackendSelectionService statusMessagesService) {
        return newInstance(eventTransferSession, signaler, statusMessagesService, PbOptional.empty());
    }

    /**
     * Wraps the given anchor factory in an optional; all three factories end in the private
     * constructor.
     */
    public static ProductUpdateStatusMessagesRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
                                                                         ProductUpdateStatusMessagesBackendSelectionService statusMessagesService, TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, statusMessagesService, PbOptional.of(anchorFactory));
    }

    public static ProductUpdateStatusMessagesRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
                                                                         ProductUpdateStatusMessagesBackendSelectionService statusMessagesService, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new ProductUpdateStatusMessagesRpcEventService(eventTransferSession, signaler, statusMessagesService, anchorFactory);
    }

    /**
     * Generic service that does the event work for this class; it is created in the constructor
     * and cleaned up in onRelease.
     */
    private final RpcDataSychronizationEventService<PbStringList> fixEventService;

    private ProductUpdateStatusMessagesRpcEventService(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
                                                       ProductUpdateStatusMessagesBackendSelectionService statusMessagesService, PbOptional<TraceAnchorFactory> anchorFactory) {

        super(SORT);

        // The adapter retains the backend service itself, so the backend stays referenced for as
        // long as the adapter does.
        AdapterImpl adapterImpl = new AdapterImpl(statusMessagesService);
        try {
            // The owning class, adapter, event name, session, signaler and optional anchor factory
            // are passed on; if this call throws, the finally block still runs.
            fixEventService = RpcDataSychronizationEventService.newInstance(ProductUpdateStatusMessagesRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession,
                    signaler, anchorFactory);
        } finally {
            // Runs on success and on failure, so the reference this constructor took by creating
            // the adapter is dropped either way.
            References.cleanup(adapterImpl);
        }
    }

    /**
     * Adds a trace anchor factory after construction; the null check runs before the lock, so a
     * bad argument fails without entering it.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        // The release check and the delegated call run under one lock, so the call does not reach
        // the event service once this object is marked released.
        synchronized(isMonitor) {
            checkReleased();
            fixEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * The enabled flag is kept by the event service; this method only reads it under the lock.
     */
    public boolean isValueUpdatedEventEnabled() {
        synchronized(isMonitor) {
            checkReleased();
            return fixEventService.isValueUpdatedEventEnabled();
        }
    }

    /**
     * Turns sending of update events on or off; the flag lives in the event service, not in this
     * class.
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
        // Drops the event service; the adapter's backend reference is released separately, in
        // AdapterImpl.onRelease.
        References.cleanup(fixEventService);
    }

    /**
     * The {@link de.galberex.anfe.product_update.ProductUpdateStatusMessagesRpcEventService.AdapterImpl AdapterImpl} implements the RPC data synchronization adapter interface for the product update status messages.
     */
    private final static class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<PbStringList> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

        /**
         * Backend service retained in the constructor and cleaned up in onRelease; every adapter
         * call reads through it.
         */
        private final ProductUpdateStatusMessagesBackendSelectionService fixStatusMessagesService;

        /**
         * Creates a new {@link de.galberex.anfe.product_update.ProductUpdateStatusMessagesRpcEventService.AdapterImpl AdapterImpl} instance.
         */
        public AdapterImpl(ProductUpdateStatusMessagesBackendSelectionService statusMessagesService) {
            super(SORT);
            PbArguments.checkNotNull(statusMessagesService, "statusMessagesService");
            // Null is rejected before retain is called, so a failed check leaves no reference
            // held.
            this.fixStatusMessagesService = References.retain(statusMessagesService);
        }

        /**
         * Overrides {@link Adapter#addValueUpdatedSignalable(Signalable)}.
         */
        @Override
        public void addValueUpdatedSignalable(Signalable signalable) {
            // Passes registration straight through to the backend's status messages signalables;
            // removal below mirrors it.
            fixStatusMessagesService.addStatusMessagesUpdatedSignalable(signalable);
        }

        /**
         * Overrides {@link Adapter#removeValueUpdatedSignalable(Signalable)}.
         */
        @Override
        public void removeValueUpdatedSignalable(Signalable signalable) {
            fixStatusMessagesService.removeStatusMessagesUpdatedSignalable(signalable);
        }

        /**
         * Overrides {@link Adapter#getValue()}.
         */
        @Override
        public PbOptional<PbStringList> getValue() {
            // Reads from the backend on each call without caching, so an empty optional from the
            // backend is passed on as it is.
            return fixStatusMessagesService.getStatusMessages();
        }

        /**
         * Overrides {@link Adapter#isToTraceStoreSupported()}.
         */
        @Override
        public boolean isToTraceStoreSupported() {
            // True, in line with toTraceStore below, which does convert a present value.
            return true;
        }

        /**
         * Overrides {@link Adapter#toTraceStore(Object)}.
         */
        @Override
        public PbStore toTraceStore(PbStringList value) {
            // Accepts only a present value; null throws before store is called.
            PbArguments.checkNotNull(value, "value");
            return value.store();
        }

        /**
         * Overrides {@link Adapter#isToResponseStoreSupported()}.
         */
        @Override
        public boolean isToResponseStoreSupported() {
            // False, in agreement with toResponseStore, which throws for every argument.
            return false;
        }

        /**
         * Overrides {@link Adapter#toResponseStore(Optional)}.
         */
        @Override
        public PbStore toResponseStore(PbOptional<PbStringList> value) {
            // Throws for any argument, including an empty optional.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(Permissions permissions) {
            // Null permissions throw instead of being read as having no access.
            PbArguments.checkNotNull( permissions, "permissions" );
            // Events are allowed only when the user interface privilege is exactly ACCESS; any
            // other privilege value returns false.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS;
        }

        /**
         * Overrides {@link BaseReferenceCountedObject#onRelease()}.
         */
        @Override
        protected void onRelease() {
            // Pairs with References.retain in the constructor and releases the backend service.
            References.cleanup(fixStatusMessagesService);
        }
    }
}
