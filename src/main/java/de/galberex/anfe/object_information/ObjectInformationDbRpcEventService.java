/*
 * Publishes the object information database of the selected backend, together with its load
 * information, to frontend client sessions as a synchronized RPC event. The work is done by an
 * owned RpcDataSychronizationEventService, which is fed by a private adapter over the backend
 * selection service. The adapter forwards update signalables, reads the current value and builds
 * trace stores, but offers no response stores. It also limits events to sessions whose permissions
 * grant user interface access and read or read-write configuration mode. Every public instance
 * method locks isMonitor and calls checkReleased before delegating.
 */
package de.galberex.anfe.object_information;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Provides all connected frontends with the object information database of the selected
 * backend and how loading its files ended.
 */
public final class ObjectInformationDbRpcEventService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, ObjectInformationDbRpcEventService.class);

    /**
     * Event name under which value updates are sent to the client sessions.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_OBJECT_INFORMATION_DB_UPDATED");

    /**
     * Owned reference, released in onRelease; every public instance method delegates to it.
     */
    private final RpcDataSychronizationEventService<ObjectInformationDbWithLoadInformation> rpcDataSychronizationEventService;

    /**
     * Convenience overload that passes an empty trace anchor factory.
     */
    public static ObjectInformationDbRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
            final ObjectInformationDbBackendSelectionService objectInformationDbBackendSelectionService) {
        return newInstance(eventTransferSession, signaler, objectInformationDbBackendSelectionService, PbOptional.empty());
    }

    public static ObjectInformationDbRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
            final ObjectInformationDbBackendSelectionService objectInformationDbBackendSelectionService,
            final TraceAnchorFactory anchorFactory) {
        return newInstance(eventTransferSession, signaler, objectInformationDbBackendSelectionService,
                PbOptional.of(anchorFactory));
    }

    public static ObjectInformationDbRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
            final ObjectInformationDbBackendSelectionService objectInformationDbBackendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        return new ObjectInformationDbRpcEventService(eventTransferSession, signaler,
                objectInformationDbBackendSelectionService, anchorFactory);
    }

    private ObjectInformationDbRpcEventService(
            final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler,
            final ObjectInformationDbBackendSelectionService objectInformationDbBackendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // The adapter starts with the constructor's own reference, which must be dropped once the
        // synchronization service has been created.
        final AdapterImpl adapterImpl = new AdapterImpl(objectInformationDbBackendSelectionService);
        try {
            rpcDataSychronizationEventService = RpcDataSychronizationEventService
                    .newInstance(ObjectInformationDbRpcEventService.class,
                            adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
        } finally {
            // Runs on success and when newInstance throws, so the constructor's reference to the
            // adapter is dropped in both cases.
            References.cleanup(adapterImpl);
        }
    }

    @Override
    protected void onRelease() {
        References.cleanup(rpcDataSychronizationEventService);
    }

    /**
     * The null check happens before taking the lock; the release check and the delegation then run
     * under the same monitor.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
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
     * Turns sending of value updated events on or off; it runs under the monitor like the other
     * delegating methods.
     */
    public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled) {
        synchronized (isMonitor) {
            checkReleased();
            rpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    /**
     * Bridges the synchronization service to the backend selection service, keeping its own
     * retained reference to the latter.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService.Adapter<ObjectInformationDbWithLoadInformation> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, AdapterImpl.class);

        private final ObjectInformationDbBackendSelectionService objectInformationDbBackendSelectionService;

        public AdapterImpl(final ObjectInformationDbBackendSelectionService objectInformationDbBackendSelectionService) {
            super(SORT);
            PbArguments.checkNotNull(objectInformationDbBackendSelectionService, "objectInformationDbBackendSelectionService");

            // Retained here and balanced by the cleanup in onRelease.
            this.objectInformationDbBackendSelectionService = References.retain(objectInformationDbBackendSelectionService);
        }

        @Override
        protected void onRelease() {
            References.cleanup(objectInformationDbBackendSelectionService);
        }

        @Override
        public void addValueUpdatedSignalable(final Signalable signalable) {
            // Signalables are registered directly on the selection service, so its database update
            // notifications reach the synchronization service.
            objectInformationDbBackendSelectionService.addObjectInformationDbUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable) {
            objectInformationDbBackendSelectionService.removeObjectInformationDbUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<ObjectInformationDbWithLoadInformation> getValue() {
            // Empty when the selection service reports no database.
            return objectInformationDbBackendSelectionService.getObjectInformationDb();
        }

        @Override
        public boolean isToTraceStoreSupported() {
            return true;
        }

        @Override
        public PbStore toTraceStore(final ObjectInformationDbWithLoadInformation value) {
            PbArguments.checkNotNull(value, "value");
            // Only non-empty values reach this method; the tracing store options are used for
            // serialization.
            return value.store(PbStoreOptions.TRACING_INSTANCE);
        }

        @Override
        public boolean isToResponseStoreSupported() {
            // Because this returns false, toResponseStore below has no implementation and throws
            // if it is called.
            return false;
        }

        @Override
        public PbStore toResponseStore(final PbOptional<ObjectInformationDbWithLoadInformation> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(final Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            // Both conditions must hold. For example, user interface ACCESS with configuration
            // READ_ACCESS sends events. User interface ACCESS with any configuration mode other
            // than READ_ACCESS or READ_WRITE_ACCESS does not. No configuration mode helps if user
            // interface access is anything other than ACCESS.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS
                    && (permissions.getConfigurationMode() == ReadWriteAccessPrivilege.READ_ACCESS
                    || permissions.getConfigurationMode() == ReadWriteAccessPrivilege.READ_WRITE_ACCESS);
        }

    }

}
