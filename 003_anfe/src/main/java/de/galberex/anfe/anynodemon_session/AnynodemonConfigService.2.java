package de.galberex.anfe.anynodemon_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioning;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonToDoTasksOptions;
import de.galberex.anfe.anynodemon_config.AnynodemonToDoTasksOptionsSystemData;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.event_transport.EventTransportTableSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.smtp_clients.SmtpClientRecordTableSystemData;
import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.FutureResult;
import de.galberex.base.MissingContextDataException;
import de.galberex.base.Optional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.ExclusiveAccessController;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemSession;

/// Service that holds the anynodemon configuration data of a system and saves changes to it,
/// guarded by exclusive access controllers per data item.
public final class AnynodemonConfigService extends
        AsyncHaltTaskTemplate
{
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodemonConfigService.class);

    public void addToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
        // Every public method takes the monitor and calls checkReleased before delegating, so
        // nothing reaches the implementation after this service has been released.
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    public void removeToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    public boolean isToDoTasksOptionsExclusiveAccessAcquirable(boolean shallEnforce, ExclusiveAccessPriority priority)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isToDoTasksOptionsExclusiveAccessAcquirable(shallEnforce, priority);
        }
    }

    public FutureResult<Optional<Void>, UnexpectedException> acquireToDoTasksOptionsExclusiveAccess(ExclusiveAccessToken token, boolean shallEnforce,
            ExclusiveAccessPriority priority)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().acquireToDoTasksOptionsExclusiveAccess(token, shallEnforce, priority);
        }
    }

    public void releaseToDoTasksOptionsExclusiveAccess(ExclusiveAccessToken token)
    {
        // The token is checked outside the monitor, so a null argument fails before the lock is
        // taken.
        Arguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().releaseToDoTasksOptionsExclusiveAccess(token);
        }
    }

    /**
     * Returns the cached value without contacting the system; empty until the options have been
     * received.
     */
    public final Optional<AnynodemonToDoTasksOptionsSystemData> getToDoTasksOptions()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getToDoTasksOptions();
        }
    }

    /**
     * The save is asynchronous; failures such as missing ownership are reported through the
     * returned result, not thrown.
     */
    public FutureResult<AnynodemonToDoTasksOptionsSystemData, UnexpectedException> setToDoTasksOptions(ExclusiveAccessToken token, PbIdentifier systemIdentifier,
            AnynodemonToDoTasksOptions anynodemonToDoTasksOptions)
    {
        Arguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().setToDoTasksOptions(token, systemIdentifier, anynodemonToDoTasksOptions);
        }
    }

    public final void addToDoTasksOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addToDoTasksOptionsUpdatedSignalable(signalable);
        }
    }

    public final void removeToDoTasksOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeToDoTasksOptionsUpdatedSignalable(signalable);
        }
    }

    /**
     * Ownership is per data item: holding the tracing options token says nothing about access to
     * the other items.
     */
    public boolean isTracingOptionsExclusiveAccessOwner(ExclusiveAccessToken token)
    {
        Arguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isTracingOptionsExclusiveAccessOwner(token);
        }
    }

    public void addTracingOptionsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addTracingOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    public void removeTracingOptionsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeTracingOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    public boolean isTracingOptionsExclusiveAccessAcquirable(boolean shallEnforce, ExclusiveAccessPriority priority)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isTracingOptionsExclusiveAccessAcquirable(shallEnforce, priority);
        }
    }

    public FutureResult<Optional<Void>, UnexpectedException> acquireTracingOptionsExclusiveAccess(ExclusiveAccessToken token, boolean shallEnforce,
            ExclusiveAccessPriority priority)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().acquireTracingOptionsExclusiveAccess(token, shallEnforce, priority);
        }
    }

    public void releaseTracingOptionsExclusiveAccess(ExclusiveAccessToken token)
    {
        Arguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().releaseTracingOptionsExclusiveAccess(token);
        }
    }

    public final Optional<TracingOptionsSystemData> getTracingOptions()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getTracingOptions();
        }
    }

    public FutureResult<TracingOptionsSystemData, UnexpectedException> setTracingOptions(ExclusiveAccessToken token, PbIdentifier systemIdentifier,
            TracingOptions anynodemonConfigTracingOptions)
    {
        Arguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().setTracingOptions(token, systemIdentifier, anynodemonConfigTracingOptions);
        }
    }

    public final void addTracingOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addTracingOptionsUpdatedSignalable(signalable);
        }
    }

    public final void removeTracingOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeTracingOptionsUpdatedSignalable(signalable);
        }
    }

    private Imp imp()
    {
        // The base class stores the implementation as its generic type; this cast holds because
        // only Imp is created as the implementation here.
        return (Imp) imp;
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Pending operation for a partitioning change: the base class first ensures the
         * preconditions, then sets the value and saves it through the operation created below.
         */
        private static final class EnsurePreconditionsSetPartitioningOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<AnynodemonPartitioningSystemData, SetPartitioningOperation>
        {
            public EnsurePreconditionsSetPartitioningOperation(Imp closure, XzwoSystemSession session, ExclusiveAccessToken token, PbIdentifier systemIdentifier,
                    CsConfiguration csConfiguration, boolean removeTraceDirectory)
            {
                super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
            }

            /**
             * Builds the step that runs once the base class has ensured its preconditions; it
             * reuses the token, identifier and configuration captured in the constructor.
             */
            @Override
            protected SetPartitioningOperation newSetValueAndSaveOperation()
            {
                return new SetPartitioningOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }

        private final StateMachine fixStateMachine = StateMachine.newInstance();
        private final CsConfigurationService fixCsConfigurationService;
        /**
         * Random token this service uses for its own low-level exclusive access, kept apart from
         * the tokens that callers pass in.
         */
        private final ExclusiveAccessToken fixLowLevelAcquireToken = ExclusiveAccessToken.newRandomInstance();
        private final Signal fixStartupCompletedSignal = Signal.newInstance();
        /**
         * One controller per data item, so holding access to one item never blocks changes to
         * another.
         */
        private final ExclusiveAccessController fixPartitioningExclusiveAccessController = ExclusiveAccessController.newInstance(new PartitioningExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixSystemIdentifierExclusiveAccessController = ExclusiveAccessController.newInstance(new SystemIdentifierExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixConfigExclusiveAccessController = ExclusiveAccessController.newInstance(new ConfigExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixIpcServersExclusiveAccessController = ExclusiveAccessController.newInstance(new IpcServersExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixSmtpClientsExclusiveAccessController = ExclusiveAccessController.newInstance(new SmtpClientsExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixEventTransportsExclusiveAccessController = ExclusiveAccessController.newInstance(new EventTransportsExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixToDoTasksOptionsExclusiveAccessController = ExclusiveAccessController.newInstance(new ToDoTasksOptionsExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixTracingOptionsExclusiveAccessController = ExclusiveAccessController.newInstance(new TracingOptionsExclusiveAccessControllerTraceOutputImpl(isTrs));

        /**
         * Last configuration received from the configuration service; empty until one arrives.
         */
        private Optional<CsConfigurationSystemData> intLastCsConfiguration = Optional.empty();

        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
        /**
         * Result of the pending low-level acquire with fixLowLevelAcquireToken.
         */
        private FutureResult<Optional<Void>, UnexpectedException> intLowLevelAcquireResult;
        /**
         * Present only while the low-level access is held; setPartitioning asserts it before
         * starting a save.
         */
        private Optional<ExclusiveAccessToken> intLowLevelOwnerToken = Optional.empty();

        /**
         * The ext fields hold cached data that callers read; each empty Optional means the data
         * has not been received yet, and the paired signal notifies listeners when the value
         * changes.
         */
        private Optional<AnynodemonPartitioningSystemData> extPartitioning = Optional.empty();
        private Optional<PbIdentifierSystemData> extSystemIdentifier = Optional.empty();
        private Signal extSystemIdentifierUpdatedSignal = Signal.newInstance();
        private Optional<AnynodemonConfigSystemData> extConfig = Optional.empty();
        private Signal extConfigUpdatedSignal = Signal.newInstance();
        private Optional<PbRuntimeInfo> extRuntimeInfo = Optional.empty();
        private Signal extRuntimeInfoUpdatedSignal = Signal.newInstance();
        private Optional<IpcServerRecordTableSystemData> extIpcServers = Optional.empty();
        private Signal extIpcServersUpdatedSignal = Signal.newInstance();
        private Optional<SmtpClientRecordTableSystemData> extSmtpClients = Optional.empty();
        private Signal extSmtpClientsUpdatedSignal = Signal.newInstance();
        private Optional<EventTransportTableSystemData> extEventTransports = Optional.empty();
        private Signal extEventTransportsUpdatedSignal = Signal.newInstance();
        private Optional<AnynodemonToDoTasksOptionsSystemData> extToDoTasksOptions = Optional.empty();
        private Signal extToDoTasksOptionsUpdatedSignal = Signal.newInstance();
        private Optional<TracingOptionsSystemData> extTracingOptions = Optional.empty();
        private Signal extTracingOptionsUpdatedSignal = Signal.newInstance();

        /**
         * The configuration service is retained for the lifetime of this object, so it must be
         * released when this object is.
         */
        private Imp(CsConfigurationService csConfigurationService, TraceAnchorFactory anchorFactory)
        {
            super(SORT, AnynodemonConfigService.class, anchorFactory);
            Arguments.checkNotNull(csConfigurationService, "csConfigurationService");
            fixCsConfigurationService = References.retain(csConfigurationService);
            // Attaches the configuration service's trace anchor under this service's parent anchor
            // so its output nests with ours.
            fixCsConfigurationService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * The startup signal stays asserted once raised; listeners can be added through
         * addStartupCompletedSignalable.
         */
        public final boolean isStartupCompleted()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return fixStartupCompletedSignal.isAsserted();
            }
        }

        public final void addStartupCompletedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixStartupCompletedSignal.addSignalable(signalable);
            }
        }

        public final void removeStartupCompletedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        public boolean isPartitioningExclusiveAccessOwner(ExclusiveAccessToken token)
        {
            Arguments.checkNotNull(token, "token");
            synchronized (isMonitor)
            {
                checkReleased();
                return fixPartitioningExclusiveAccessController.isOwner(token);
            }
        }

        public void addPartitioningExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixPartitioningExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
            }
        }

        public void removePartitioningExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixPartitioningExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
            }
        }

        public FutureResult<Optional<Void>, UnexpectedException> acquirePartitioningExclusiveAccess(ExclusiveAccessToken token, boolean shallEnforce,
                ExclusiveAccessPriority priority)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                // With shallEnforce the controller may take access from the current owner
                // depending on priority; the result completes once access is granted.
                return fixPartitioningExclusiveAccessController.acquire(token, shallEnforce, priority);
            }
        }

        public void releasePartitioningExclusiveAccess(ExclusiveAccessToken token)
        {
            Arguments.checkNotNull(token, "token");
            synchronized (isMonitor)
            {
                checkReleased();
                fixPartitioningExclusiveAccessController.release(token);
            }
        }

        public final Optional<AnynodemonPartitioningSystemData> getPartitioning()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                // The Optional is returned as stored, so it reflects any value already set by
                // setPartitioning even if its save is still pending.
                return extPartitioning;
            }
        }

        /// Stores the new partitioning and starts a pending operation that saves it through the current session.
        public FutureResult<AnynodemonPartitioningSystemData, UnexpectedException> setPartitioning(ExclusiveAccessToken token, PbIdentifier systemIdentifier,
                AnynodemonPartitioning anynodemonPartitioning)
        {
            Arguments.checkNotNull(token, "token");
            synchronized (isMonitor)
            {
                checkReleased();

                // Ownership is checked before any other precondition, so a caller without the
                // partitioning token gets NoExclusiveAccessException even when the partitioning is
                // also absent or the system identifier is wrong.
                if (!fixPartitioningExclusiveAccessController.isOwner(token))
                {
                    return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
                }

                /* The current partitioning must be present. */
                if (!extPartitioning.isPresent())
                {
                    return ConstFutureResult.newInstance(MissingContextDataException.newInstance("Partitioning cannot be set because the current partitioning is not present."));
                }

                // The identifier stored with the current partitioning must match the caller's, so
                // a change prepared against one system is never applied to the data of another.
                if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
                {
                    return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                }

                // Saving goes through the low-level token held by this service, not the caller's
                // token; the token must already be present here, so setPartitioning is only
                // meaningful after that access has been gained.
                Asserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

                // The session is fetched under the monitor and cleaned up in the finally block on
                // every path, including the early returns for a missing session or a mismatching
                // identifier.
                final Optional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
                try
                {
                    if (!session.isPresent())
                    {
                        return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
                    }

                    // The identifier is checked again against the live session, because the
                    // session may belong to a different system than the one the cached
                    // partitioning was read from.
                    if (!session.get().getSystemIdentifier().equals(systemIdentifier))
                    {
                        return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                    }

                    // The new partitioning replaces the cached value before the save completes, so
                    // getPartitioning returns it at once even though the pending operation may
                    // still fail.
                    extPartitioning = Optional.of(AnynodemonPartitioningSystemData.newInstance(systemIdentifier, anynodemonPartitioning));

                    // The configuration to save is derived from the newly stored partitioning and
                    // its own generation options, so both come from the same value.
                    final CsConfiguration csConfiguration = extPartitioning.get().getData().toCsConfiguration(
                            extPartitioning.get().toCsConfigurationGenerationOptions());

                    // The partitioning path always passes false here.
                    boolean removeTraceDirectory = false;

                    // The operation receives the retained session and the low-level owner token;
                    // it is added to the pending list before its result is returned, so the list
                    // keeps it alive after the local reference is cleaned up.
                    final EnsurePreconditionsSetPartitioningOperation operation = new EnsurePreconditionsSetPartitioningOperation(this, session.get(),
                            intLowLevelOwnerToken.get(), systemIdentifier, csConfiguration, removeTraceDirectory);
                    try
                    {
                        intPendingOperations.add(operation);

                        return operation.getResult();
                    }
                    finally
                    {
                        // Only this method's reference is released here; the pending operation
                        // list still holds its own reference, so the returned result stays valid.
                        References.cleanup(operation);
                    }
                }
                finally
                {
                    // Runs after the inner finally, on success as well as on every early return,
                    // so no session reference leaks.
                    References.cleanup(session);
                }
            }
        }

        public boolean isSystemIdentifierExclusiveAccessOwner(ExclusiveAccessToken token)
        {
            Arguments.checkNotNull(token, "token");
            synchronized (isMonitor)
            {
                checkReleased();
                return fixSystemIdentifierExclusiveAccessController.isOwner(token);
            }
        }

        public void addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixSystemIdentifierExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
            }
        }

        public void removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixSystemIdentifierExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
            }
        }

        public FutureResult<Optional<Void>, UnexpectedException> acquireSystemIdentifierExclusiveAccess(ExclusiveAccessToken token, boolean shallEnforce,
                ExclusiveAccessPriority priority)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return fixSystemIdentifierExclusiveAccessController.acquire(token, shallEnforce, priority);
            }
        }
    }
}
