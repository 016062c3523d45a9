/*
 * Bridges the refreshing flag of AvailableProductUpdatesRefreshingBackendSelectionService to one
 * RPC client session. The constructor wraps that service in a reference-counted AdapterImpl and
 * passes it, with UPDATED_EVENT, the session, the UserDataUpdatedSignaler and the anchor factory,
 * to RpcDataSychronizationEventService. The adapter supplies the value, its change signals, a
 * trace store form and the permission test, but no response store. The public methods take the
 * monitor, check for release and delegate to fixEventService, and setValueUpdatedEventEnabled
 * switches the event on or off. onRelease cleans up fixEventService, and the adapter drops its
 * retained service in its own onRelease.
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
 * Pushes refreshing-flag changes to one RPC client session as UPDATED_EVENT, and only to users
 * whose permissions pass sendEvents.
 */
public final class AvailableProductUpdatesRefreshingRpcEventService extends BaseReferenceCountedObject
{
    /**
     * Identifies this class to the reference-counting base; it is passed to super in the
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AvailableProductUpdatesRefreshingRpcEventService.class);

    /**
     * The event name is part of the client protocol; renaming it breaks existing clients.
     */
    private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_AVAILABLE_PRODUCT_UPDATES_REFRESHING_UPDATED");

    /**
     * The only resource this class owns; it is assigned once in the constructor and released in
     * onRelease.
     */
    private final RpcDataSychronizationEventService<Boolean> fixEventService;

    /**
     * The parameter is named availableProductUpdatesService but is typed as the refreshing
     * selection service; the adapter retains it, and this class keeps no field for it.
     */
    public static AvailableProductUpdatesRefreshingRpcEventService newInstance(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, AvailableProductUpdatesRefreshingBackendSelectionService availableProductUpdatesService, TraceAnchorFactory anchorFactory)
    {
        return new AvailableProductUpdatesRefreshingRpcEventService(eventTransferSession, signaler, availableProductUpdatesService, anchorFactory);
    }

    private AvailableProductUpdatesRefreshingRpcEventService(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler, AvailableProductUpdatesRefreshingBackendSelectionService availableProductUpdatesService, TraceAnchorFactory anchorFactory)
    {
        super(SORT);

        // The adapter is reference counted. The event service takes its own reference, so the
        // constructor's reference is dropped in finally whether or not creation succeeds.
        final AdapterImpl adapterImpl = new AdapterImpl(availableProductUpdatesService);

        try
        {
            // If newInstance throws, the field stays unassigned and the exception leaves the
            // constructor after the finally block has dropped the adapter.
            this.fixEventService = RpcDataSychronizationEventService.newInstance(AvailableProductUpdatesRefreshingRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession, signaler, anchorFactory);
        }
        finally
        {
            References.cleanup(adapterImpl);
        }
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor)
        {
            checkReleased();

            fixEventService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Reports whether the event service currently has the updated event switched on.
     */
    public boolean isValueUpdatedEventEnabled()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return fixEventService.isValueUpdatedEventEnabled();
        }
    }

    public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            // Only toggles the event service's flag; the adapter and its signal registrations are
            // left as they are.
            fixEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }

    @Override
    protected void onRelease()
    {
        // Releasing the event service lets it drop its reference to the adapter, which in turn
        // releases the selection service.
        References.cleanup(fixEventService);
    }

    /**
     * A static nested class, so it holds no hidden reference to the outer service; its only link
     * to other state is the retained selection service.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject implements RpcDataSychronizationEventService.Adapter<Boolean>
    {
        /**
         * A separate sort, because the adapter is itself a reference-counted object with its own
         * lifetime.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

        /**
         * Read by every adapter method; it stays valid until this adapter's onRelease.
         */
        private final AvailableProductUpdatesRefreshingBackendSelectionService fixAvailableProductUpdatesService;

        public AdapterImpl(AvailableProductUpdatesRefreshingBackendSelectionService availableProductUpdatesService)
        {
            super(SORT);

            // The null check comes before retain, so a null service is rejected before any
            // reference count changes.
            PbArguments.checkNotNull(availableProductUpdatesService, "availableProductUpdatesService");

            // Keeps the backend-selection service alive for as long as the adapter exists;
            // balanced in onRelease.
            this.fixAvailableProductUpdatesService = References.retain(availableProductUpdatesService);
        }

        @Override
        public void addValueUpdatedSignalable(Signalable signalable)
        {
            // Maps the generic value-updated hooks onto the selection service's
            // refreshing-specific signal methods.
            fixAvailableProductUpdatesService.addRefreshingUpdatedSignalable(signalable);
        }

        @Override
        public void removeValueUpdatedSignalable(Signalable signalable)
        {
            // Must mirror addValueUpdatedSignalable, or a Signalable would stay registered on the
            // selection service.
            fixAvailableProductUpdatesService.removeRefreshingUpdatedSignalable(signalable);
        }

        @Override
        public PbOptional<Boolean> getValue()
        {
            // Passes the selection service's Optional through as is, so empty means no selected
            // value.
            return fixAvailableProductUpdatesService.isRefreshing();
        }

        @Override
        public boolean isToTraceStoreSupported()
        {
            // Returning true allows toTraceStore to be used for this Boolean value.
            return true;
        }

        @Override
        public PbStore toTraceStore(Boolean value)
        {
            // A null Boolean is rejected; only present values are turned into trace stores.
            PbArguments.checkNotNull(value, "value");

            // Sized for the single "refreshing" entry.
            final PbStore.Builder builder = PbStore.Builder.newInstance(1);

            // For example, Boolean.TRUE gives a store whose "refreshing" entry is true.
            builder.setValueBool("refreshing", value.booleanValue());

            return builder.build();
        }

        /**
         * No response store is provided, so toResponseStore must not be called while this returns
         * false.
         */
        @Override
        public boolean isToResponseStoreSupported()
        {
            return false;
        }

        @Override
        public PbStore toResponseStore(PbOptional<Boolean> value)
        {
            // Throws on every call, which matches isToResponseStoreSupported returning false.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendEvents(Permissions permissions)
        {
            // A null Permissions fails here before either privilege is read.
            PbArguments.checkNotNull(permissions, "permissions");

            // Both the user-interface and the administration privilege must include ACCESS;
            // lacking either one stops events for that session.
            return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                && permissions.getAdministration().includes(AccessPrivilege.ACCESS);
        }

        @Override
        protected void onRelease()
        {
            // Drops the reference taken by References.retain in the constructor when the adapter
            // itself is released.
            References.cleanup(fixAvailableProductUpdatesService);
        }
    }
}
