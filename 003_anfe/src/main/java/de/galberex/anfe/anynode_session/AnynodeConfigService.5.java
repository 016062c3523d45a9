package de.galberex.anfe.anynode_session;

import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTable;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigTable;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigTableSystemData;
import de.galberex.base.Arguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.FutureResult;
import de.galberex.base.MissingContextDataException;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.DeferredExclusiveAccessController;
import de.galberex.xzwo_system.DeferredExclusiveAccessDelegator;
import de.galberex.xzwo_system.DeferredExclusiveAccessFacadeImpl;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemSession;

/**
 * Holds the last known partitioning, network interface, IPC server and tracing data, and exposes
 * each of the last three through a facade. Each facade is guarded by its own deferred exclusive
 * access controller.
 */
public final class AnynodeConfigService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        private final CsConfigurationService fixCsConfigurationService;
        /**
         * Each data kind has a separate controller, so holding access to one kind grants nothing
         * for the others.
         */
        private final DeferredExclusiveAccessController fixNetworkInterfaceConfigsExclusiveAccessController = DeferredExclusiveAccessController.newInstance(
                isTrs, "network interfaces");
        private final DeferredExclusiveAccessController fixIpcServersExclusiveAccessController = DeferredExclusiveAccessController.newInstance(
                isTrs, "IPC servers");
        private final DeferredExclusiveAccessController fixTracingOptionsExclusiveAccessController = DeferredExclusiveAccessController.newInstance(
                isTrs, "tracing options");
        private final DeferredExclusiveAccessDelegator fixDeferredExclusiveAccessDelegator;
        /**
         * Keeps each started set operation referenced until it finishes, after the facade call has
         * returned.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        /**
         * Empty until partitioning data is received. Every set call fails with a missing-context
         * error while it is empty.
         */
        private Optional<AnynodePartitioningSystemData> extPartitioning = Optional.empty();

        /**
         * Empty until data is received. Readers must handle the empty case.
         */
        private Optional<NetworkInterfaceConfigTableSystemData> extNetworkInterfaceConfigs = Optional.empty();
        private Signal extNetworkInterfaceConfigsUpdatedSignal = Signal.newInstance();

        private Optional<IpcServerRecordTableSystemData> extIpcServers = Optional.empty();
        private Signal extIpcServersUpdatedSignal = Signal.newInstance();

        private Optional<TracingOptionsSystemData> extTracingOptions = Optional.empty();
        private Signal extTracingOptionsUpdatedSignal = Signal.newInstance();

        private static final class EnsurePreconditionsSetNetworkInterfaceConfigsOperation
                extends EnsurePreconditionsAndSetValueAndSaveOperation<NetworkInterfaceConfigTableSystemData, SetNetworkInterfaceConfigsOperation> {
            public EnsurePreconditionsSetNetworkInterfaceConfigsOperation(AnynodeConfigService.Imp closure, XzwoSystemSession session,
                    ExclusiveAccessToken token, PbIdentifier systemIdentifier, CsConfiguration csConfiguration) {
                // All three flags are false. Network interface changes never request trace
                // directory removal.
                super(closure, session, token, systemIdentifier, csConfiguration, false, false, false);
            }

            @Override
            protected SetNetworkInterfaceConfigsOperation newSetValueAndSaveOperation() {
                return new SetNetworkInterfaceConfigsOperation(fixClosure, fixToken, fixSystemIdentifier,
                        fixCsConfiguration);
            }
        }

        private static final class EnsurePreconditionsSetIpcServersOperation
                extends EnsurePreconditionsAndSetValueAndSaveOperation<IpcServerRecordTableSystemData, SetIpcServersOperation> {
            public EnsurePreconditionsSetIpcServersOperation(AnynodeConfigService.Imp closure, XzwoSystemSession session,
                    ExclusiveAccessToken token, PbIdentifier systemIdentifier, CsConfiguration csConfiguration) {
                super(closure, session, token, systemIdentifier, csConfiguration, false, false, false);
            }

            @Override
            protected SetIpcServersOperation newSetValueAndSaveOperation() {
                return new SetIpcServersOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }

        private static final class EnsurePreconditionsSetTracingOptionsOperation
                extends EnsurePreconditionsAndSetValueAndSaveOperation<TracingOptionsSystemData, SetTracingOptionsOperation> {
            public EnsurePreconditionsSetTracingOptionsOperation(AnynodeConfigService.Imp closure, XzwoSystemSession session,
                    ExclusiveAccessToken token, PbIdentifier systemIdentifier, CsConfiguration csConfiguration,
                    boolean removeTraceDirectory) {
                // Only the tracing operation passes a caller-decided first flag. The other two
                // flags stay false here, as they do for the other two operations.
                super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory, false, false);
            }

            @Override
            protected SetTracingOptionsOperation newSetValueAndSaveOperation() {
                return new SetTracingOptionsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }

        /**
         * Every method works under the delegate's monitor and first checks that the delegate has
         * not been released, so no call reaches state after teardown.
         */
        public static final class NetworkInterfaceConfigsFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {
            protected NetworkInterfaceConfigsFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
                    DeferredExclusiveAccessController controller) {
                super(delegate, delegateMonitor, controller);
            }

            /**
             * Returns the stored value as is. It may be empty.
             */
            public final Optional<NetworkInterfaceConfigTableSystemData> get() {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    return isDelegate.extNetworkInterfaceConfigs;
                }
            }

            public FutureResult<NetworkInterfaceConfigTableSystemData, UnexpectedException> set(
                    ExclusiveAccessToken token, PbIdentifier systemIdentifier, NetworkInterfaceConfigTable value) {
                // The null token is rejected before the monitor is taken, so this is the only
                // failure that does not arrive through the returned future.
                Arguments.checkNotNull(token, "token");
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    // The failure checks return an already-completed failed future instead of
                    // throwing. The order is ownership, partitioning present, partitioning
                    // identifier, session present, then session identifier, so the first unmet
                    // condition decides the error.
                    if (!isDelegate.fixNetworkInterfaceConfigsExclusiveAccessController.isOwner(token)) {
                        return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
                    }
                    if (!isDelegate.extPartitioning.isPresent()) {
                        return ConstFutureResult
                                .newInstance(MissingContextDataException.newInstance(
                                        "Network interface configurations cannot be set because the partitioning is not present."));
                    }
                    // The identifier is checked twice: once against the stored partitioning and
                    // once against the live session. The new configuration is built from one and
                    // sent over the other, so both must match the same system.
                    if (!isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier)) {
                        return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                    }
                    Optional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.getSession();
                    try {
                        if (!session.isPresent()) {
                            return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
                        }
                        // The session may belong to a different system than the stored
                        // partitioning, so a match above does not imply a match here.
                        if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
                            return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                        }
                        // The full configuration is rebuilt from the stored partitioning data with
                        // only the network interface part replaced, so every other section is sent
                        // unchanged as currently known.
                        CsConfiguration csConfiguration = isDelegate.extPartitioning.get()
                                .getData()
                                .newBuilder()
                                .setNetworkInterfaceConfigs(value)
                                .toCsConfiguration(isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());

                        // The operation gets the delegator's low-level token, not the caller's
                        // token. The caller's token has only been checked against this facade's
                        // controller above.
                        EnsurePreconditionsSetNetworkInterfaceConfigsOperation operation = new EnsurePreconditionsSetNetworkInterfaceConfigsOperation(
                                isDelegate, session.get(), isDelegate.fixDeferredExclusiveAccessDelegator
                                        .getLowLevelToken(), systemIdentifier, csConfiguration);
                        try {
                            // The pending list holds its own reference to the operation, so the
                            // local reference can be cleaned up in the finally block while the
                            // operation keeps running. The result future is taken before that
                            // cleanup.
                            isDelegate.intPendingOperations.add(operation);
                            return operation.getResult();
                        } finally {
                            References.cleanup(operation);
                        }
                    } finally {
                        // The session reference is released on every path, including the early
                        // returns below. The operation was given the session while this reference
                        // was still held.
                        References.cleanup(session);
                    }
                }
            }

            /**
             * Registered signalables are notified when the network interface data is updated.
             * Adding and removing use the same monitor as reads.
             */
            public final void addUpdatedSignalable(Signalable signalable) {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    isDelegate.extNetworkInterfaceConfigsUpdatedSignal.addSignalable(signalable);
                }
            }

            public final void removeUpdatedSignalable(Signalable signalable) {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    isDelegate.extNetworkInterfaceConfigsUpdatedSignal.removeSignalable(signalable);
                }
            }
        }

        public static final class IpcServersFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {
            protected IpcServersFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
                    DeferredExclusiveAccessController controller) {
                super(delegate, delegateMonitor, controller);
            }

            public final Optional<IpcServerRecordTableSystemData> get() {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    return isDelegate.extIpcServers;
                }
            }

            public FutureResult<IpcServerRecordTableSystemData, UnexpectedException> set(
                    ExclusiveAccessToken token, PbIdentifier systemIdentifier, IpcServerRecordTable value) {
                Arguments.checkNotNull(token, "token");
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    // Same ordered checks as for network interfaces. Each failure becomes a
                    // completed failed future.
                    if (!isDelegate.fixIpcServersExclusiveAccessController.isOwner(token)) {
                        return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
                    }
                    if (!isDelegate.extPartitioning.isPresent()) {
                        return ConstFutureResult.newInstance(MissingContextDataException.newInstance(
                                "IPC servers cannot be set because the partitioning is not present."));
                    }
                    if (!isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier)) {
                        return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                    }
                    Optional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.getSession();
                    try {
                        if (!session.isPresent()) {
                            return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
                        }
                        if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
                            return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                        }
                        // The full configuration is rebuilt from the stored partitioning data with
                        // only the IPC server part replaced, so every other section is sent
                        // unchanged as currently known.
                        CsConfiguration csConfiguration = isDelegate.extPartitioning.get()
                                .getData()
                                .newBuilder()
                                .setIpcServers(value)
                                .toCsConfiguration(isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());

                        EnsurePreconditionsSetIpcServersOperation operation = new EnsurePreconditionsSetIpcServersOperation(
                                isDelegate, session.get(), isDelegate.fixDeferredExclusiveAccessDelegator
                                        .getLowLevelToken(), systemIdentifier, csConfiguration);
                        try {
                            // The pending list holds its own reference to the operation, so the
                            // local reference is released in the finally block while the operation
                            // carries on.
                            isDelegate.intPendingOperations.add(operation);
                            return operation.getResult();
                        } finally {
                            References.cleanup(operation);
                        }
                    } finally {
                        // The session reference is released on every path, including the early
                        // returns.
                        References.cleanup(session);
                    }
                }
            }

            /**
             * Registered signalables are notified when the IPC server data is updated.
             */
            public final void addUpdatedSignalable(Signalable signalable) {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    isDelegate.extIpcServersUpdatedSignal.addSignalable(signalable);
                }
            }

            public final void removeUpdatedSignalable(Signalable signalable) {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    isDelegate.extIpcServersUpdatedSignal.removeSignalable(signalable);
                }
            }
        }

        public static final class TracingOptionsFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {
            protected TracingOptionsFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
                    DeferredExclusiveAccessController controller) {
                super(delegate, delegateMonitor, controller);
            }

            public final Optional<TracingOptionsSystemData> get() {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    return isDelegate.extTracingOptions;
                }
            }

            public FutureResult<TracingOptionsSystemData, UnexpectedException> set(ExclusiveAccessToken token,
                    PbIdentifier systemIdentifier, TracingOptions value) {
                Arguments.checkNotNull(token, "token");
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    // Same ordered checks as for network interfaces. Each failure becomes a
                    // completed failed future.
                    if (!isDelegate.fixTracingOptionsExclusiveAccessController.isOwner(token)) {
                        return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
                    }
                    if (!isDelegate.extPartitioning.isPresent()) {
                        return ConstFutureResult.newInstance(MissingContextDataException.newInstance(
                                "Tracing options cannot be set because the partitioning is not present."));
                    }
                    if (!isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier)) {
                        return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                    }
                    Optional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.getSession();
                    try {
                        if (!session.isPresent()) {
                            return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
                        }
                        if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
                            return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                        }
                        // The full configuration is rebuilt from the stored partitioning data with
                        // only the tracing part replaced, so every other section is sent unchanged
                        // as currently known.
                        CsConfiguration csConfiguration = isDelegate.extPartitioning.get()
                                .getData()
                                .newBuilder()
                                .setTracingOptions(value)
                                .toCsConfiguration(isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());
                        // True only when the currently held tracing options have tracing off and
                        // the new value turns it on. For example, stored inactive and new active
                        // gives true; active to active, active to inactive and inactive to
                        // inactive all give false. The check reads the stored partitioning data,
                        // not the options last pushed through this facade, so it reflects whatever
                        // partitioning was last received.
                        boolean removeTraceDirectory = !isDelegate.extPartitioning.get().getData().getTracingOptions().isTraceActive() && value.isTraceActive();

                        EnsurePreconditionsSetTracingOptionsOperation operation = new EnsurePreconditionsSetTracingOptionsOperation(
                                isDelegate, session.get(), isDelegate.fixDeferredExclusiveAccessDelegator
                                        .getLowLevelToken(), systemIdentifier, csConfiguration, removeTraceDirectory);
                        try {
                            // The pending list holds its own reference to the operation, so the
                            // local reference is released in the finally block while the operation
                            // carries on.
                            isDelegate.intPendingOperations.add(operation);
                            return operation.getResult();
                        } finally {
                            References.cleanup(operation);
                        }
                    } finally {
                        // The session reference is released on every path, including the early
                        // returns.
                        References.cleanup(session);
                    }
                }
            }

            /**
             * Registered signalables are notified when the tracing data is updated.
             */
            public final void addUpdatedSignalable(Signalable signalable) {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    isDelegate.extTracingOptionsUpdatedSignal.addSignalable(signalable);
                }
            }

            public final void removeUpdatedSignalable(Signalable signalable) {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    isDelegate.extTracingOptionsUpdatedSignal.removeSignalable(signalable);
                }
            }
        }
    }

}
