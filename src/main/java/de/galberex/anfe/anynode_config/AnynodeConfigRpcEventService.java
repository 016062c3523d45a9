/*
 * Pushes an RPC event to a client session when the selected backend's anynode configuration
 * changes. The factory builds an Imp and wraps it in the service. The inherited template calls the
 * Imp's hooks: registering and unregistering the task for configuration updates, reading the
 * current configuration, turning it into a trace store, and deciding from the session user's
 * permissions whether events may be sent. The Imp keeps no state of its own beyond its constants.
 */
package de.galberex.anfe.anynode_config;

import de.galberex.anfe.AnynodefeModule;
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

public final class AnynodeConfigRpcEventService extends RpcBackendDataSychronizationEventServiceTemplate<AnynodeConfigSystemData> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            AnynodeConfigRpcEventService.class);

    public static AnynodeConfigRpcEventService newInstance(RpcServerClientSession eventTransferSession,
            UserDataUpdatedSignaler signaler, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(eventTransferSession, signaler, backendSelectionService, anchorFactory);
        // The finally block drops the factory's own reference to imp whether the constructor
        // returns or throws.
        try {
            return new AnynodeConfigRpcEventService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AnynodeConfigRpcEventService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Supplies only the configuration-specific hooks; the event name, session, signaler and
     * backend selection are handed to the template constructor.
     */
    private static final class Imp extends RpcBackendDataSychronizationEventServiceTemplate.Imp<AnynodeConfigSystemData> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * Event name sent to client sessions when the backend anynode configuration changes.
         */
        private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_ANYNODE_CONFIG_UPDATED");

        protected Imp(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
                BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {

            super(SORT, AnynodeConfigRpcEventService.class, UPDATED_EVENT, eventTransferSession, signaler, backendSelectionService,
                    anchorFactory);
        }

        @Override
        protected void addBackendDataUpdatedSignalableImpl() {
            // Any change to the selected backend's configuration wakes this task so an updated
            // event can be sent.
            intBackend.anynodeConfigService().config().addUpdatedSignalable(isTask.asSignalable());
        }

        @Override
        protected void removeBackendDataUpdatedSignalableImpl() {
            // Unregisters the same task signalable that addBackendDataUpdatedSignalableImpl
            // registered, on the configuration of whichever backend is held in intBackend at that
            // time.
            intBackend.anynodeConfigService().config().removeUpdatedSignalable(isTask.asSignalable());
        }

        @Override
        protected PbOptional<AnynodeConfigSystemData> getDataImpl() {
            // The optional is returned as is, so a backend without a configuration yields an empty
            // result rather than an error.
            return intBackend.anynodeConfigService().config().get();
        }

        @Override
        protected boolean isToTraceStoreSupportedImpl() {
            // Returning true enables the trace conversion in toTraceStoreImpl below.
            return true;
        }

        @Override
        protected PbStore toTraceStoreImpl(AnynodeConfigSystemData value) {
            // A null value fails the argument check instead of reaching store.
            PbArguments.checkNotNull(value, "value");
            // The three flags are fixed for trace output; their meaning is defined by
            // AnynodeConfigSystemData.store.
            return value.store(false, false, true);
        }

        @Override
        protected boolean isSendingEventsAllowedImpl(Permissions permissions) {
            // Both privileges are required. For example, a user with UI ACCESS but no read access
            // to configuration mode gets false, and so does a user with configuration read access
            // but no UI ACCESS. A null permissions argument fails the argument check.
            PbArguments.checkNotNull(permissions, "permissions");
            // Events go only to users who have UI access and at least read access to configuration
            // mode; this matches the check in AnynodeConfigRpcService for fetching the
            // configuration.
            return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    && permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS);
        }

    }

}
