/*
 * Publishes the licence system IDs to one client session as RPC event
 * "ANYNODEFE_SYSTEM_ID_INFOS_UPDATED". The data comes from a SystemIdInfosBackendSelectionService,
 * wrapped in a reference-counted adapter. That adapter is handed to a generic
 * RpcDataSychronizationEventService together with the session, a user-data signaler and an
 * optional trace anchor factory. The public methods lock the inherited monitor, fail once
 * released, and delegate to that event service, which this object releases in onRelease. The
 * adapter holds its own retained reference to the backend selection service until the adapter
 * itself is released.
 */
package de.galberex.anfe.licenses;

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
import de.galberex.xzwo.lic.system.LicSystemIdInfoList;

public final class SystemIdInfosRpcEventService extends BaseReferenceCountedObject
{
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemIdInfosRpcEventService.class);

    /**
     * Overload without a trace anchor; it passes an empty optional.
     */
    public static SystemIdInfosRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
                                                           final UserDataUpdatedSignaler signaler,
                                                           final SystemIdInfosBackendSelectionService systemIdInfosBackendSelectionService)
    {
        return newInstance(eventTransferSession, signaler, systemIdInfosBackendSelectionService, PbOptional.empty());
    }


    public static SystemIdInfosRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
                                                           final UserDataUpdatedSignaler signaler,
                                                           final SystemIdInfosBackendSelectionService systemIdInfosBackendSelectionService,
                                                           final TraceAnchorFactory anchorFactory)
    {
        return newInstance(eventTransferSession, signaler, systemIdInfosBackendSelectionService, PbOptional.of(anchorFactory));
    }


    public static SystemIdInfosRpcEventService newInstance(final RpcServerClientSession eventTransferSession,
                                                           final UserDataUpdatedSignaler signaler,
                                                           final SystemIdInfosBackendSelectionService systemIdInfosBackendSelectionService,
                                                           final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new SystemIdInfosRpcEventService(eventTransferSession, signaler, systemIdInfosBackendSelectionService, anchorFactory);
    }


    private SystemIdInfosRpcEventService(final RpcServerClientSession eventTransferSession,
                                         final UserDataUpdatedSignaler signaler,
                                         final SystemIdInfosBackendSelectionService systemIdInfosBackendSelectionService,
                                         final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);

        final AdapterImpl adapterImpl = new AdapterImpl(systemIdInfosBackendSelectionService);
        try
        {
            // The event service is given the adapter, the event name it sends under, the client
            // session and the signaler; if creation throws, the exception propagates after the
            // finally block has run.
            this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
                    SystemIdInfosRpcEventService.class, adapterImpl, UPDATED_EVENT,
                    eventTransferSession, signaler, anchorFactory);
        }
        finally
        {
            // The constructor's own reference to the adapter is dropped whether or not creating
            // the event service succeeded, so a failed creation does not leave it behind; any
            // further life of the adapter depends on the event service holding a reference of its
            // own.
            References.cleanup(adapterImpl);
        }
    }


    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        // The null check happens before locking; after release, checkReleased stops the call
        // before it is forwarded.
        synchronized (this.isMonitor)
        {
            this.checkReleased();

            this.fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
        }
    }


    public boolean isValueUpdatedEventEnabled()
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();

            return this.fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
        }
    }


    /**
     * Switches the event service's value-updated event on or off; this is plain delegation under
     * the monitor, like isValueUpdatedEventEnabled above.
     */
    public void setValueUpdatedEventEnabled(final boolean valueUpdatedEventEnabled)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();

            this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
        }
    }


    @Override
    protected void onRelease()
    {
        References.cleanup(this.fixRpcDataSychronizationEventService);
    }


    /**
     * Supplies the event service with values, update notifications, a trace form and a permission
     * check. It is reference counted because it retains the backend selection service and must
     * release it again.
     */
    private static final class AdapterImpl extends BaseReferenceCountedObject
            implements RpcDataSychronizationEventService.Adapter<LicSystemIdInfoList>
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemIdInfosRpcEventService.AdapterImpl.class);

        public AdapterImpl(final SystemIdInfosBackendSelectionService systemIdInfosBackendSelectionService)
        {
            super(SORT);

            PbArguments.checkNotNull(systemIdInfosBackendSelectionService, "systemIdInfosBackendSelectionService");

            // The null check comes first, so nothing is retained for a bad argument; this retain
            // is balanced by the cleanup in onRelease below.
            this.fixSystemIdInfosBackendSelectionService = References.retain(systemIdInfosBackendSelectionService);
        }


        @Override
        public void addValueUpdatedSignalable(final Signalable signalable)
        {
            // Listener registrations pass straight through to the backend selection service, so a
            // change of the selected value reaches the event service's signalable.
            this.fixSystemIdInfosBackendSelectionService.addValueUpdatedSignalable(signalable);
        }


        @Override
        public void removeValueUpdatedSignalable(final Signalable signalable)
        {
            this.fixSystemIdInfosBackendSelectionService.removeValueUpdatedSignalable(signalable);
        }


        @Override
        public PbOptional<LicSystemIdInfoList> getValue()
        {
            return this.fixSystemIdInfosBackendSelectionService.getValue();
        }


        @Override
        public boolean isToTraceStoreSupported()
        {
            // Values can be traced: toTraceStore turns a list into its store form.
            return true;
        }


        @Override
        public PbStore toTraceStore(final LicSystemIdInfoList value)
        {
            PbArguments.checkNotNull(value, "value");

            return value.store();
        }


        @Override
        public boolean isToResponseStoreSupported()
        {
            // Response stores are not offered; this flag and the always-throwing toResponseStore
            // below go together.
            return false;
        }


        @Override
        public PbStore toResponseStore(final PbOptional<LicSystemIdInfoList> value)
        {
            throw new UnsupportedOperationException();
        }


        @Override
        public boolean sendEvents(final Permissions permissions)
        {
            PbArguments.checkNotNull(permissions, "permissions");

            // Events reach a client only if its permissions grant ACCESS to the user interface;
            // any other privilege level suppresses them.
            return permissions.getUserInterface() == AccessPrivilege.ACCESS;
        }


        @Override
        protected void onRelease()
        {
            // Balances the retain in the constructor.
            References.cleanup(this.fixSystemIdInfosBackendSelectionService);
        }


        private final SystemIdInfosBackendSelectionService fixSystemIdInfosBackendSelectionService;
    }


    /**
     * Event name under which clients receive the updates.
     */
    private static final RpcEventName UPDATED_EVENT =
            RpcEventName.newInstance("ANYNODEFE_SYSTEM_ID_INFOS_UPDATED");


    private final RpcDataSychronizationEventService<LicSystemIdInfoList> fixRpcDataSychronizationEventService;
}
