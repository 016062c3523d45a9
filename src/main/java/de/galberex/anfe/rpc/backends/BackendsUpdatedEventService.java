/*
 * Publishes the backends-updated RPC event to one client session by giving a generic
 * RpcDataSychronizationEventService a private adapter over the backends service, which supplies
 * options-update signalables, the current backend records as the value, a trace store form of
 * them, and a per-user permission gate. Each public method takes the inherited monitor, checks
 * that this object has not been released, and then delegates to the synchronization service.
 * Releasing this object cleans up that service.
 */
package de.galberex.anfe.rpc.backends;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.ui.RemoteBackendUiOptionsMap;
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

public final class BackendsUpdatedEventService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, BackendsUpdatedEventService.class);

    /**
     * Event name under which backend changes are pushed to the client session.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_BACKENDS_UPDATED_EVENT");

    /**
     * Convenience overload with no trace anchor factory; it passes an empty optional to the main
     * factory.
     */
    public static BackendsUpdatedEventService newInstance(RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler signaler, BackendsService backendsService) {
        return newInstance(eventTransferSession, signaler, backendsService, PbOptional.<TraceAnchorFactory>empty());
    }

    public static BackendsUpdatedEventService newInstance(RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler signaler, BackendsService backendsService, TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, backendsService, PbOptional.of(anchorFactory));
    }

    public static BackendsUpdatedEventService newInstance(RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler signaler, BackendsService backendsService,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return new BackendsUpdatedEventService(eventTransferSession, signaler, backendsService, anchorFactory);
    }

    /**
     * Does the actual event synchronization; owned by this object and cleaned up in onRelease.
     */
    private final RpcDataSychronizationEventService<RemoteBackendUiOptionsMap> rpcDataSychronizationEventService;

    private BackendsUpdatedEventService(RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler signaler, BackendsService backendsService,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // The adapter starts with one reference, held by this constructor.
        AdapterImpl adapterImpl = new AdapterImpl(backendsService);
        try {
            rpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
                    BackendsUpdatedEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler,
                    anchorFactory);
        } finally {
            // Drops this constructor's reference in finally, so the adapter is also cleaned up
            // when newInstance throws.
            References.cleanup(adapterImpl);
        }
    }

    /**
     * The null check happens before taking the monitor, so a null argument fails without locking.
     */
    public void completeAnchor(TraceAnchorFactory anchor) {
        PbArguments.checkNotNull(anchor, "anchorFactory");
        synchronized (isMonitor) {
            // Rejects the call once the object is released, so it never reaches the cleaned-up
            // synchronization service.
            checkReleased();
            rpcDataSychronizationEventService.completeAnchor(anchor);
        }
    }

    public boolean isValueUpdatedEventEnabled() {
        synchronized (isMonitor) {
            checkReleased();
            return rpcDataSychronizationEventService.isValueUpdatedEventEnabled();
        }
    }

    /**
     * Turns the pushing of value-updated events on or off under the same lock and released check
     * as the getter.
     */
    public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease() {
        References.cleanup(rpcDataSychronizationEventService);
    }

    /**
     * Bridges the generic synchronization service to the backends service, holding its own
     * reference to that service until released.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService.Adapter<RemoteBackendUiOptionsMap> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, AdapterImpl.class);

        private final BackendsService backendsService;

        public AdapterImpl(BackendsService backendsService) {
            super(SORT);
            PbArguments.checkNotNull(backendsService, "backendsService");
            // Retains the service so it stays usable for the adapter's lifetime; onRelease
            // balances this.
            this.backendsService = References.retain(backendsService);
        }

        @Override
        public void addValueUpdatedSignalable(Signalable signalable) {
            // Backend option changes are what count as value updates for this event.
            backendsService.addOptionsUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(Signalable signalable) {
            backendsService.removeOptionsUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<RemoteBackendUiOptionsMap> getValue() {
            // Always present: the value is whatever the backends service reports at the moment of
            // the call.
            return PbOptional.of(backendsService.getBackendRecords());
        }

        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }

        @Override
        public PbStore toTraceStore(RemoteBackendUiOptionsMap value) {
            PbArguments.checkNotNull(value, "value");
            // The trace form is the map's own store output.
            return value.store(false);
        }

        @Override
        public boolean isToResponseStoreSupported() {
            return false;
        }

        /**
         * Throws in every case, matching isToResponseStoreSupported returning false.
         */
        @Override
        public PbStore toResponseStore(PbOptional<RemoteBackendUiOptionsMap> map) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            // Only sessions whose user-interface privilege is exactly ACCESS receive events; every
            // other privilege value gets none.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS;
        }

        @Override
        protected void onRelease() {
            References.cleanup(backendsService);
        }

    }

}
