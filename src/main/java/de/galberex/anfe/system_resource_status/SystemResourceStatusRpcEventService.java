/*
 * Publishes system resource status changes to an RPC client session as
 * "ANYNODEFE_SYSTEM_RESOURCE_STATUS_UPDATED" events, by wrapping a generic
 * RpcDataSychronizationEventService around a private adapter. The adapter passes signalable
 * registration and value reads to the SystemResourceStatusBackendSelectionService, turns status
 * values into PbStores for traces and responses, and picks which sessions may receive events. Each
 * public method takes the isMonitor lock and calls checkReleased before it delegates to the
 * synchronization service. On release, the reference to that service is dropped.
 */
package de.galberex.anfe.system_resource_status;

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

public final class SystemResourceStatusRpcEventService
        extends BaseReferenceCountedObject
{
    public static final ReferenceCountedObjectSort //
    SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            SystemResourceStatusRpcEventService.class);

    private static final RpcEventName //
    UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_SYSTEM_RESOURCE_STATUS_UPDATED");

    /**
     * Convenience factory for callers without a trace anchor; PbOptional.empty() is passed down to
     * the synchronization service.
     */
    public static SystemResourceStatusRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final SystemResourceStatusBackendSelectionService statusService)
    {
        return newInstance(eventTransferSession, signaler, statusService, PbOptional.empty());
    }

    public static SystemResourceStatusRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final SystemResourceStatusBackendSelectionService statusService,
            final TraceAnchorFactory anchorFactory)
    {
        return newInstance(eventTransferSession, signaler, statusService,
                PbOptional.of(anchorFactory));
    }

    public static SystemResourceStatusRpcEventService newInstance(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final SystemResourceStatusBackendSelectionService statusService,
            final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new SystemResourceStatusRpcEventService(eventTransferSession, signaler, statusService, anchorFactory);
    }

    /**
     * Created once in the constructor, used under isMonitor by every public method, and cleaned up
     * in onRelease.
     */
    private final RpcDataSychronizationEventService<SystemResourceStatus> //
    fixRpcDataSychronizationEventService;

    private SystemResourceStatusRpcEventService(
            final RpcServerClientSession eventTransferSession,
            final UserDataUpdatedSignaler signaler,
            final SystemResourceStatusBackendSelectionService statusService,
            final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);

        // The adapter starts with one reference owned by this constructor.
        final AdapterImpl //
        adapterImpl = new AdapterImpl(statusService);
        try {
            fixRpcDataSychronizationEventService = RpcDataSychronizationEventService
                    .newInstance(SystemResourceStatusRpcEventService.class,
                            adapterImpl, UPDATED_EVENT, eventTransferSession,
                            signaler, anchorFactory);
        } finally {
            // Runs whether or not newInstance throws, so this constructor's adapter reference is
            // always dropped; after that, the adapter stays alive only through references the
            // synchronization service holds.
            References.cleanup(adapterImpl);
        }
    }

    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        // Null is rejected before the lock is taken.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {
            checkReleased();

            fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Whether value-updated events are sent.
     */
    public boolean isValueUpdatedEventEnabled()
    {
        synchronized (isMonitor) {
            checkReleased();

            return fixRpcDataSychronizationEventService
                    .isValueUpdatedEventEnabled();
        }
    }

    /**
     * Turns sending value-updated events on or off.
     */
    public void setValueUpdatedEventEnabled(
            final boolean valueUpdatedEventEnabled)
    {
        synchronized (isMonitor) {
            checkReleased();

            fixRpcDataSychronizationEventService
                    .setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease()
    {
        // Only the synchronization service is cleaned up here, because the constructor already
        // dropped its own adapter reference.
        References.cleanup(fixRpcDataSychronizationEventService);
    }

    /**
     * Bridges the generic synchronization service to the status service. It holds one retained
     * status service reference for its whole lifetime.
     */
    private static final class AdapterImpl
            extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService.Adapter<SystemResourceStatus>
    {
        public static final ReferenceCountedObjectSort //
        SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                AdapterImpl.class);

        private final SystemResourceStatusBackendSelectionService //
        fixStatusService;

        public AdapterImpl(final SystemResourceStatusBackendSelectionService statusService)
        {
            super(SORT);

            PbArguments.checkNotNull(statusService, "statusService");

            // The retain is balanced by the cleanup in this adapter's onRelease.
            fixStatusService = References.retain(statusService);
        }

        @Override
        public void addValueUpdatedSignalable(final Signalable signalable)
        {
            fixStatusService.addValueUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable)
        {
            fixStatusService.removeValueUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<SystemResourceStatus> getValue()
        {
            return fixStatusService.getValue();
        }

        @Override
        public boolean isToTraceStoreSupported()
        {
            // Returning true tells the synchronization service that toTraceStore below can be used
            // for every value.
            return true;
        }

        @Override
        public PbStore toTraceStore(final SystemResourceStatus value)
        {
            PbArguments.checkNotNull(value, "value");

            // The trace form is the value's own store, with no wrapping key.
            return value.store();
        }

        @Override
        public boolean isToResponseStoreSupported()
        {
            // Returning true tells the synchronization service that toResponseStore below can be
            // used.
            return true;
        }

        @Override
        public PbStore toResponseStore(final PbOptional<SystemResourceStatus> value)
        {
            PbArguments.checkNotNull(value, "value");

            // A present value is nested under the key "systemResourceStatus". An absent value
            // gives the empty store, so the response is empty rather than an error.
            if (value.isPresent()) {
                final PbStore.Builder //
                builder = PbStore.Builder.newInstance();
                builder.setStore("systemResourceStatus", value.get().store());
                return builder.build();
            } else {
                return PbStore.getEmptyInstance();
            }
        }

        @Override
        public boolean sendEvents(final Permissions permissions)
        {
            PbArguments.checkNotNull(permissions, "permissions");

            // Events go only to sessions whose permissions have user-interface privilege exactly
            // ACCESS; any other privilege value returns false and suppresses events for that
            // session.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS;
        }

        @Override
        protected void onRelease()
        {
            References.cleanup(fixStatusService);
        }
    }
}
