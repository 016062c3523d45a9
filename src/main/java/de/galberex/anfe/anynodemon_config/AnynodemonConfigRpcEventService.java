/*
 * Sends the RPC event ANYNODEFE_ANYNODEMON_CONFIG_UPDATED over a client session when the
 * anynodemon config of the selected backend changes. The shared behaviour comes from
 * RpcBackendDataSychronizationEventServiceTemplate; Imp supplies the data-specific hooks. It
 * registers the template's task signalable on the config service, reads the current value, turns a
 * value into a trace store, and decides from permissions whether events may be sent. newInstance
 * builds Imp first, hands it to the service constructor and then drops its own reference.
 */
package de.galberex.anfe.anynodemon_config;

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

public final class AnynodemonConfigRpcEventService
        extends RpcBackendDataSychronizationEventServiceTemplate<AnynodemonConfigSystemData> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, AnynodemonConfigRpcEventService.class);

    public static AnynodemonConfigRpcEventService newInstance(
            RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
            BackendSelectionService backendSelectionService,
            AnynodemonConfigBackendSelectionService historyService, TraceAnchorFactory anchorFactory) {
        // The Imp is created outside the try; if its constructor throws, there is nothing to clean
        // up yet.
        Imp imp = new Imp(eventTransferSession, signaler, backendSelectionService, historyService,
                anchorFactory);
        try {
            return new AnynodemonConfigRpcEventService(imp);
        } finally {
            // Runs whether or not the service constructor succeeded, so the reference created by
            // new Imp is never left held by this factory.
            References.cleanup(imp);
        }
    }

    private AnynodemonConfigRpcEventService(Imp imp) {
        super(SORT, imp);
    }

    // Imp

    private static final class Imp
            extends RpcBackendDataSychronizationEventServiceTemplate.Imp<AnynodemonConfigSystemData> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, Imp.class);

        private static final RpcEventName UPDATED_EVENT = RpcEventName
                .newInstance("ANYNODEFE_ANYNODEMON_CONFIG_UPDATED");

        /**
         * Retained in the constructor after the null check and cleaned up in onReleaseImpl.
         */
        private final AnynodemonConfigBackendSelectionService fixConfigService;

        public Imp(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler signaler,
                BackendSelectionService backendSelectionService,
                AnynodemonConfigBackendSelectionService historyService, TraceAnchorFactory anchorFactory) {
            super(SORT, AnynodemonConfigRpcEventService.class, UPDATED_EVENT, eventTransferSession,
                    signaler, backendSelectionService, anchorFactory);
            PbArguments.checkNotNull(historyService, "historyService");
            this.fixConfigService = References.retain(historyService);
        }

        @Override
        public void addBackendDataUpdatedSignalableImpl() {
            // The same task signalable is used here and in removeBackendDataUpdatedSignalableImpl,
            // so removal matches the earlier registration.
            this.fixConfigService.addValueUpdatedSignalable(this.isTask.asSignalable());
        }

        @Override
        public void removeBackendDataUpdatedSignalableImpl() {
            this.fixConfigService.removeValueUpdatedSignalable(this.isTask.asSignalable());
        }

        @Override
        public PbOptional<AnynodemonConfigSystemData> getDataImpl() {
            // Reads the value through the selection service, so it reflects the currently selected
            // backend and may be empty.
            return this.fixConfigService.getValue();
        }

        @Override
        public boolean isToTraceStoreSupportedImpl() {
            return true;
        }

        @Override
        public PbStore toTraceStoreImpl(AnynodemonConfigSystemData value) {
            PbArguments.checkNotNull(value, "value");
            // Always produces a trace store for a non-null value, matching
            // isToTraceStoreSupportedImpl returning true.
            return value.store(false, false);
        }

        @Override
        public boolean isSendingEventsAllowedImpl(Permissions permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            // Both privileges are required: a user with UI ACCESS but no READ_ACCESS for
            // monitoring mode, or the reverse, gets no events.
            return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    && permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS);
        }

        @Override
        protected void onReleaseImpl() {
            // The config service reference is released first, and then the template's own release
            // logic runs.
            References.cleanup(this.fixConfigService);
            super.onReleaseImpl();
        }

    }

}
