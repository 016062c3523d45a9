/*
 * Sends the Anynode config state to an RPC client session as the
 * ANYNODEFE_ANYNODE_CONFIG_STATE_UPDATED event, using a generic backend-data synchronization
 * template. Imp supplies the template's hooks. It subscribes the template task's signalable to
 * AnynodeConfigStateBackendSelectionService and reads the current value from that service. It
 * converts values to trace stores and decides from the session's permissions whether events may be
 * sent. newInstance builds an Imp, passes it to the outer service, and then releases its own
 * reference to it.
 */
package de.galberex.anfe.anynode_config;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.admn.shutdown.ShutdownRpcEventService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

public final class AnynodeConfigStateRpcEventService extends RpcBackendDataSychronizationEventServiceTemplate<AnynodeConfigState> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeConfigStateRpcEventService.class);

    public static AnynodeConfigStateRpcEventService newInstance(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService, final AnynodeConfigStateBackendSelectionService anynodeConfigStateService,
            final TraceAnchorFactory anchorFactory) {
        // The finally block releases the reference created by new Imp, both when the constructor
        // returns and when it throws.
        final Imp imp = new Imp(eventTransferSession, signaler, backendSelectionService, anynodeConfigStateService, anchorFactory);
        try {
            return new AnynodeConfigStateRpcEventService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AnynodeConfigStateRpcEventService(final Imp imp) {
        super(SORT, imp);
    }

    private static final class Imp extends RpcBackendDataSychronizationEventServiceTemplate.Imp<AnynodeConfigState> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeConfigStateRpcEventService.Imp.class);

        /**
         * The event name sent to the client whenever the template publishes an update.
         */
        private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_ANYNODE_CONFIG_STATE_UPDATED");

        /**
         * Retained in the constructor and released in onReleaseImpl. Every data hook reads from or
         * subscribes to it.
         */
        private final AnynodeConfigStateBackendSelectionService fixAnynodeConfigStateService;

        public Imp(final RpcServerClientSession eventTransferSession, final UserDataUpdatedSignaler signaler, final BackendSelectionService backendSelectionService, final AnynodeConfigStateBackendSelectionService anynodeConfigStateService, final TraceAnchorFactory anchorFactory) {
            super(SORT, ShutdownRpcEventService.class, UPDATED_EVENT, eventTransferSession, signaler, backendSelectionService, anchorFactory);

            PbArguments.checkNotNull(anynodeConfigStateService, "anynodeConfigStateService");

            // Retaining keeps the config state service alive while Imp uses it. This is balanced
            // by the cleanup in onReleaseImpl.
            this.fixAnynodeConfigStateService = References.retain(anynodeConfigStateService);
        }

        @Override
        public void addBackendDataUpdatedSignalableImpl() {
            // Registers the template task's signalable, so a change in the config state triggers
            // the task. removeBackendDataUpdatedSignalableImpl unregisters the signalable obtained
            // the same way.
            this.fixAnynodeConfigStateService.addValueUpdatedSignalable(this.isTask.asSignalable());
        }

        @Override
        public void removeBackendDataUpdatedSignalableImpl() {
            this.fixAnynodeConfigStateService.removeValueUpdatedSignalable(this.isTask.asSignalable());
        }

        @Override
        public PbOptional<AnynodeConfigState> getDataImpl() {
            // Reads the value from the selection service rather than from a backend directly.
            return this.fixAnynodeConfigStateService.getValue_2();
        }

        @Override
        public boolean isToTraceStoreSupportedImpl() {
            // Returning true tells the template that toTraceStoreImpl may be used for this data.
            return true;
        }

        @Override
        public PbStore toTraceStoreImpl(final AnynodeConfigState value) {
            PbArguments.checkNotNull(value, "value");

            // Uses the state's own store(). It always writes commitProtection and replica, and
            // writes committed only when that value is present.
            return value.store();
        }

        @Override
        public boolean isSendingEventsAllowedImpl(final Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");

            // Both rights are required. For example, a user with user-interface ACCESS but without
            // READ_ACCESS to the configuration mode receives no events.
            return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS);
        }

        @Override
        protected void onReleaseImpl() {
            // Releases this class's own retained reference first, then lets the template release
            // what it holds.
            References.cleanup(this.fixAnynodeConfigStateService);

            super.onReleaseImpl();
        }

    }

}
