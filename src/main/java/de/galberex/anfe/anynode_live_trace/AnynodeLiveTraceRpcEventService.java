package de.galberex.anfe.anynode_live_trace;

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
 * The service that sends events when the anynode live trace access data is updated.
 */
public final class AnynodeLiveTraceRpcEventService
        extends RpcBackendDataSychronizationEventServiceTemplate<IpcAccessData> {
    /** the sort of this object */
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeLiveTraceRpcEventService.class);

    /**
     * Create a new instance.
     * During its complete lifetime, execute this function during initialization. Do not call this function
     * during releasing particularly not withing the execution of other life cycle functions (e.g. onClose or onRelease()).
     * @param eventTransferSession eventTransferSession
     * @param signaler signaler
     * @param backendSelectionService backendSelectionService
     * @param anynodeLiveTraceAccessDataService anynodeLiveTraceAccessDataService
     * @param anchorFactory anchorFactory
     * @return a new instance
     */
    public static AnynodeLiveTraceRpcEventService newInstance(RpcServerClientSession eventTransferSession,
                                                              UserDataUpdatedSignaler signaler,
                                                              BackendSelectionService backendSelectionService,
                                                              AnynodeLiveTraceAccessDataService anynodeLiveTraceAccessDataService,
                                                              TraceAnchorFactory anchorFactory) {
        // Imp holds its own retained references. The wrapper below takes another reference to imp,
        // so the finally block only drops the local one.
        Imp imp = new Imp(
                eventTransferSession,
                signaler,
                backendSelectionService,
                anynodeLiveTraceAccessDataService,
                anchorFactory);
        // If the wrapper constructor throws, the cleanup in finally still releases imp, so nothing
        // leaks.
        try {
            return new AnynodeLiveTraceRpcEventService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Constructor.
     * @param imp imp
     */
    private AnynodeLiveTraceRpcEventService(Imp imp) {
        // The template drives imp's hooks: subscribe, read data, check permissions and send
        // UPDATED_EVENT.
        super(SORT, imp);
    }


    /**
     * Implementation.
     */
    private static final class Imp extends RpcBackendDataSychronizationEventServiceTemplate.Imp<IpcAccessData> {
        /** the sort of this object */
        public static final ReferenceCountedObjectSort SORT
                = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);


        /** the event to send the messages to */
        private static final RpcEventName UPDATED_EVENT
                = RpcEventName.newInstance("ANYNODEFE_ANYNODE_LIVE_TRACE_AVAILABLE_UPDATED");


        /** the anynodeLiveTraceAccessDataService used by this service */
        private final AnynodeLiveTraceAccessDataService fixAnynodeLiveTraceAccessDataService;


        /**
         * Constructor.
         * @param eventTransferSession eventTransferSession
         * @param signaler signaler
         * @param backendSelectionService backendSelectionService
         * @param anynodeLiveTraceAccessDataService anynodeLiveTraceAccessDataService
         * @param anchorFactory anchorFactory
         */
        public Imp(RpcServerClientSession eventTransferSession,
                   UserDataUpdatedSignaler signaler,
                   BackendSelectionService backendSelectionService,
                   AnynodeLiveTraceAccessDataService anynodeLiveTraceAccessDataService,
                   TraceAnchorFactory anchorFactory) {
            // The base class must be initialised first. The null check and retain below follow
            // only after super() has completed.
            super(SORT,
                    AnynodeLiveTraceRpcEventService.class,
                    UPDATED_EVENT,
                    eventTransferSession,
                    signaler,
                    backendSelectionService,
                    anchorFactory);

            PbArguments.checkNotNull(anynodeLiveTraceAccessDataService, "anynodeLiveTraceAccessDataService");
            // Retained, so the access data service stays alive while events may still be sent.
            // onReleaseImpl() drops this reference.
            fixAnynodeLiveTraceAccessDataService = References.retain(anynodeLiveTraceAccessDataService);
        }


        /**
         * isTask's signalable is what the template uses to re-read the data and resend the event.
         * It is registered here and removed with the same object below.
         */
        @Override
        public void addBackendDataUpdatedSignalableImpl() {
            fixAnynodeLiveTraceAccessDataService.addValueUpdatedSignalable(isTask.asSignalable());
        }

        @Override
        public void removeBackendDataUpdatedSignalableImpl() {
            fixAnynodeLiveTraceAccessDataService.removeValueUpdatedSignalable(isTask.asSignalable());
        }

        /**
         * Empty when no backend access data exists. How an empty value is sent is decided by the
         * template.
         */
        @Override
        public PbOptional<IpcAccessData> getDataImpl() {
            return fixAnynodeLiveTraceAccessDataService.getValue();
        }

        @Override
        public boolean isToTraceStoreSupportedImpl() {
            return true;
        }

        /**
         * Only called with a present value. The store returned here is what gets traced.
         */
        @Override
        public PbStore toTraceStoreImpl(IpcAccessData value) {
            PbArguments.checkNotNull(value, "value");
            return value.store();
        }

        /**
         * Both UI access and tracing access are required. This is the same rule
         * AnynodeLiveTraceRpcService.processIsAvailable uses, so the event and the query stay
         * consistent.
         */
        @Override
        public boolean isSendingEventsAllowedImpl(Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    && permissions.getTracing().includes(AccessPrivilege.ACCESS);
        }

        /**
         * Our own reference is dropped first and then the template's resources, which is the
         * reverse of construction order.
         */
        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixAnynodeLiveTraceAccessDataService);

            super.onReleaseImpl();
        }
    }
}
