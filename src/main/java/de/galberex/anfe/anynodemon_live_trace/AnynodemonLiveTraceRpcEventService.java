/*
 * Pushes the live-trace access data to one client session as an event, using a synchronization
 * template that does the sending. The Imp fills in the template's hooks. It reads the data from
 * the live-trace access data service, wakes its task whenever that data changes, gives the stored
 * form for tracing, and allows events only when the user holds both user-interface and tracing
 * ACCESS. The Imp retains the access data service for its whole lifetime and releases it when the
 * Imp itself is released.
 */
package de.galberex.anfe.anynodemon_live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ipc.access.IpcAccessData;

/**
 * Event service that pushes the live-trace access data to a client under the
 * ANYNODEFE_ANYNODEMON_LIVE_TRACE_AVAILABLE_UPDATED event.
 */
public final
class AnynodemonLiveTraceRpcEventService
    extends
    RpcBackendDataSychronizationEventServiceTemplate<
        IpcAccessData >
{
    // SORT
    public static final
    ReferenceCountedObjectSort
        SORT
        =
        ReferenceCountedObjectSort
            .newInstance(
                AnynodefeModule.INSTANCE,
                AnynodemonLiveTraceRpcEventService.class );


    /**
     * The finally releases the factory's reference to the Imp, mirroring the pattern in the DB
     * probe service.
     */
    public static
    AnynodemonLiveTraceRpcEventService
    newInstance(
        final
        RpcServerClientSession
            eventTransferSession,
        final
        UserDataUpdatedSignaler
            signaler,
        final
        BackendSelectionService
            backendSelectionService,
        final
        AnynodemonLiveTraceAccessDataService
            anynodemonLiveTraceAccessDataService,
        final
        TraceAnchorFactory
            anchorFactory)
    {
        // If the Imp constructor throws, the try is never entered and no cleanup runs, because imp
        // was never assigned.
        final
        AnynodemonLiveTraceRpcEventService.Imp
            imp
            =
            new
            AnynodemonLiveTraceRpcEventService
                .Imp(
                eventTransferSession,
                signaler,
                backendSelectionService,
                anynodemonLiveTraceAccessDataService,
                anchorFactory);


        try
        {
            return
                new
                AnynodemonLiveTraceRpcEventService(
                    imp);
        }
        finally
        {
            References
                .cleanup( imp );
        }
    }


    private
    AnynodemonLiveTraceRpcEventService(
        final
        AnynodemonLiveTraceRpcEventService.Imp
            imp)
    {
        // The template receives the Imp and keeps its own hold on it, which keeps the Imp alive
        // after the factory releases its reference.
        super(
            SORT,
            imp);
    }


    /**
     * Holds the hooks the template calls. Each hook works only through the retained access data
     * service and this task's signalable.
     */
    private
    static final
    class Imp
        extends
        RpcBackendDataSychronizationEventServiceTemplate
            .Imp<IpcAccessData >
    {
        // SORT
        public static final
        ReferenceCountedObjectSort
            SORT
            =
            ReferenceCountedObjectSort
                .newInstance(
                    AnynodefeModule.INSTANCE,
                    Imp.class );

        // UPDATED_EVENT
        private static final
        RpcEventName
            UPDATED_EVENT
            =
            RpcEventName
                .newInstance(
                    "ANYNODEFE_ANYNODEMON_LIVE_TRACE_AVAILABLE_UPDATED");


        // fixAnynodemonLiveTraceAccessDataService
        private final
        AnynodemonLiveTraceAccessDataService
            fixAnynodemonLiveTraceAccessDataService;


        public
        Imp(
            final
            RpcServerClientSession
                eventTransferSession,
            final
            UserDataUpdatedSignaler
                signaler,
            final
            BackendSelectionService
                backendSelectionService,
            final
            AnynodemonLiveTraceAccessDataService
                anynodemonLiveTraceAccessDataService,
            final
            TraceAnchorFactory
                anchorFactory)
        {
            // The event name and the shared collaborators go to the template first. This class
            // does not check them itself.
            super(
                SORT,
                AnynodemonLiveTraceRpcEventService.class,
                UPDATED_EVENT,
                eventTransferSession,
                signaler,
                backendSelectionService,
                anchorFactory);


            // This check runs after the template constructor has already run with the other
            // arguments. Only the access data service is checked here.
            PbArguments
                .checkNotNull(
                    anynodemonLiveTraceAccessDataService,
                    "anynodemonLiveTraceAccessDataService");


            // Retained for the lifetime of this Imp. The reference is released in onReleaseImpl
            // before the template's own cleanup runs.
            this
                .fixAnynodemonLiveTraceAccessDataService
                    =
                    References
                        .retain(
                            anynodemonLiveTraceAccessDataService);
        }


        @Override
        public
        void
        addBackendDataUpdatedSignalableImpl()
        {
            // Wakes this task whenever the access data changes, so the template can resend the
            // data.
            this
                .fixAnynodemonLiveTraceAccessDataService
                    .addValueUpdatedSignalable(
                        this
                            .isTask
                                .asSignalable());
        }


        @Override
        public
        void
        removeBackendDataUpdatedSignalableImpl()
        {
            // Passes the same isTask signalable that the add hook registered, so the remove
            // matches that registration.
            this
                .fixAnynodemonLiveTraceAccessDataService
                    .removeValueUpdatedSignalable(
                        this
                            .isTask
                                .asSignalable());
        }


        @Override
        public
        PbOptional< IpcAccessData>
        getDataImpl()
        {
            // May be empty when the backend has no access data.
            return
                this
                    .fixAnynodemonLiveTraceAccessDataService
                        .getValue();
        }


        @Override
        public
        boolean
        isToTraceStoreSupportedImpl()
        {
            // Always true, so the stored form is available for tracing for every value.
            return
                true;
        }

        @Override
        public
        PbStore
        toTraceStoreImpl(
            final
            IpcAccessData
                value)
        {
            // The value is checked before store is called. A null value fails here with the
            // argument name instead of failing inside store.
            PbArguments
                .checkNotNull(
                    value,
                    "value");


            // The trace form is exactly the stored form of the access data, with nothing added or
            // removed.
            return
                value.store();
        }


        /**
         * Worked case: a user with user-interface ACCESS but no tracing ACCESS gets false and
         * receives no events. Because && short-circuits, the tracing privilege is never read when
         * user-interface ACCESS is already missing.
         */
        @Override
        public
        boolean
        isSendingEventsAllowedImpl(
            final
            Permissions
                permissions)
        {
            /*
             *  Anynodemon live trace events
             *  require the following Permissions:
             *      -UserInterface Access
             *      -Tracing Access
             */


            PbArguments
                .checkNotNull(
                    permissions,
                    "permissions");


            // Both privileges are required. Missing either one suppresses the events.
            return
                permissions
                    .getUserInterface()
                    .includes(
                        AccessPrivilege.ACCESS) &&
                permissions
                    .getTracing()
                    .includes(
                        AccessPrivilege.ACCESS);
        }


        @Override
        protected
        void
        onReleaseImpl()
        {
            // Released before super.onReleaseImpl. If the template removes the signalable during
            // its release, that call would reach an already released service.
            References
                .cleanup(
                    this
                        .fixAnynodemonLiveTraceAccessDataService);

            // The template's own release runs last, after this class has dropped its single extra
            // reference.
            super
                .onReleaseImpl();
        }
    }
}
