package de.galberex.anfe.anynodemon_session;

import de.galberex.anfe.anynodemon_config.AnynodemonConfig;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTable;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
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
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.ExclusiveAccessController;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class AnynodemonConfigService
    extends AsyncHaltTaskTemplate
{
  /*
   * Inner implementation that guards the system identifier, config, IPC server
   * and SMTP client state with exclusive access controllers and sets values
   * through pending operations.
   */
  private static final class Imp
      extends AsyncHaltTaskTemplate.Imp
  {
    private final CsConfigurationService fixCsConfigurationService;
    /**
     * Keeps set operations alive while they are in progress. Adding an operation gives this list
     * its own reference to it.
     */
    private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
    /**
     * Held while this instance owns low-level access. Every set operation runs with this token
     * rather than the caller's token, and every set method asserts that it is present.
     */
    private Optional<ExclusiveAccessToken> intLowLevelOwnerToken = Optional.empty();
    /**
     * Empty until partitioning data is available. While it is empty, every set call fails with
     * MissingContextDataException.
     */
    private Optional<AnynodemonPartitioningSystemData> extPartitioning = Optional.empty();

    /**
     * Binds the generic precondition-then-save flow to the system identifier. The subclasses that
     * follow differ only in which set-and-save operation they create.
     */
    private static final class EnsurePreconditionsSetSystemIdentifierOperation
        extends EnsurePreconditionsAndSetValueAndSaveOperation<PbIdentifierSystemData,SetSystemIdentifierOperation>
    {
      public EnsurePreconditionsSetSystemIdentifierOperation(AnynodemonConfigService.Imp closure,
                                                             XzwoSystemSession session,
                                                             ExclusiveAccessToken token,
                                                             PbIdentifier systemIdentifier,
                                                             CsConfiguration csConfiguration,
                                                             boolean removeTraceDirectory)
      {
        super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
      }

      @Override
      protected SetSystemIdentifierOperation newSetValueAndSaveOperation()
      {
        return new SetSystemIdentifierOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
      }
    }

    private static final class EnsurePreconditionsSetConfigOperation
        extends EnsurePreconditionsAndSetValueAndSaveOperation<AnynodemonConfigSystemData,SetConfigOperation>
    {
      public EnsurePreconditionsSetConfigOperation(AnynodemonConfigService.Imp closure,
                                                   XzwoSystemSession session,
                                                   ExclusiveAccessToken token,
                                                   PbIdentifier systemIdentifier,
                                                   CsConfiguration csConfiguration,
                                                   boolean removeTraceDirectory)
      {
        super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
      }

      @Override
      protected SetConfigOperation newSetValueAndSaveOperation()
      {
        return new SetConfigOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
      }
    }

    private static final class EnsurePreconditionsSetIpcServersOperation
        extends EnsurePreconditionsAndSetValueAndSaveOperation<IpcServerRecordTableSystemData,SetIpcServersOperation>
    {
      public EnsurePreconditionsSetIpcServersOperation(AnynodemonConfigService.Imp closure,
                                                       XzwoSystemSession session,
                                                       ExclusiveAccessToken token,
                                                       PbIdentifier systemIdentifier,
                                                       CsConfiguration csConfiguration,
                                                       boolean removeTraceDirectory)
      {
        super(closure,session,token,systemIdentifier,csConfiguration,removeTraceDirectory);
      }

      @Override
      protected SetIpcServersOperation newSetValueAndSaveOperation()
      {
        return new SetIpcServersOperation(fixClosure,fixToken,fixSystemIdentifier,fixCsConfiguration);
      }
    }

    private final ExclusiveAccessController fixSystemIdentifierExclusiveAccessController = ExclusiveAccessController.newInstance(new SystemIdentifierExclusiveAccessControllerTraceOutputImpl(isTrs));
    /**
     * A null token is rejected before the monitor is taken. Releasing a token that does not own
     * access is left to the controller to handle.
     */
    public void releaseSystemIdentifierExclusiveAccess(ExclusiveAccessToken token)
    {
      Arguments.checkNotNull(token, "token");
      // Every public member locks isMonitor and then rejects calls made after the service has been
      // released.
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixSystemIdentifierExclusiveAccessController.release(token);
      }
    }


    private Optional<PbIdentifierSystemData> extSystemIdentifier = Optional.empty();
    /**
     * Signalables registered here are notified when the system identifier changes.
     */
    private Signal extSystemIdentifierUpdatedSignal = Signal.newInstance();
    /**
     * Returns the cached value as it stands, possibly empty. No IPC request is made.
     */
    public final Optional<PbIdentifierSystemData> getSystemIdentifier()
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return extSystemIdentifier;
      }
    }

    /**
     * Sets the system identifier and saves the resulting configuration. It only succeeds for the
     * current owner of the system identifier's exclusive access, and only while partitioning data
     * and an IPC session exist for the same system. The value argument is not read: the new
     * identifier comes from systemIdentifier, which is the same identifier the checks compare
     * against.
     */
    public FutureResult<PbIdentifierSystemData,UnexpectedException> setSystemIdentifier(ExclusiveAccessToken token, PbIdentifier systemIdentifier,PbIdentifier value)
    {
      Arguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        // The checks run in a fixed order and the first one that fails decides the result:
        // exclusive access, then the partitioning, then the partitioning's identifier, then the
        // session, then the session's identifier. Each failure comes back as an already completed
        // future rather than as a thrown exception.
        if (!fixSystemIdentifierExclusiveAccessController.isOwner(token))
        {
          return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
        }
        else
        if (!extPartitioning.isPresent())
        {
          return ConstFutureResult.newInstance(MissingContextDataException.newInstance("System identifier cannot be set because the partitioning is not present."));
        }
        else
        if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
        {
          return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
        }
        else
        {
          // Owning the system identifier's own controller is not enough: the operation runs with
          // the low-level owner token, so that token has to be present as well. Once the three
          // checks above have passed, its absence is treated as an assertion failure rather than
          // as a result.
          Asserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");
          Optional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
          try
          {
            if (!session.isPresent())
            {
              return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
            }
            else
            if (!session.get().getSystemIdentifier().equals(systemIdentifier))
            {
              return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
            }
            else
            {
              // Builds the complete configuration from the current partitioning data with only the
              // system identifier replaced, so every other part of the stored configuration is
              // carried over unchanged into the new CsConfiguration.
              CsConfiguration csConfiguration = extPartitioning.get().getData().newBuilder().setSystemIdentifier(systemIdentifier).build().toCsConfiguration(extPartitioning.get().toCsConfigurationGenerationOptions());

              // Set values never remove the trace directory. This flag is handed to the operation
              // unchanged.
              boolean removeTraceDirectory = false;
              EnsurePreconditionsSetSystemIdentifierOperation operation = new EnsurePreconditionsSetSystemIdentifierOperation(this,session.get(),intLowLevelOwnerToken.get(),systemIdentifier,csConfiguration,removeTraceDirectory);
              try
              {
                // The pending operation list takes its own reference to the operation. The local
                // reference is dropped in the finally block below, so the operation stays alive
                // only through the list and through whoever holds the returned future.
                intPendingOperations.add(operation);
                return operation.getResult();
              }
              finally
              {
                // Releases this method's reference to the operation on every path, including when
                // add throws. Without it the operation would never be freed after it completes.
                References.cleanup(operation);
              }
            }
          }
          finally
          {
            // The session is reference counted. It is released here on every path, including the
            // early returns for a missing session or a mismatched identifier. The operation above
            // was given the session while it was still held.
            References.cleanup(session);
          }
        }
      }
    }

    public final void addSystemIdentifierUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extSystemIdentifierUpdatedSignal.addSignalable(signalable);
      }
    }
    public final void removeSystemIdentifierUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extSystemIdentifierUpdatedSignal.removeSignalable(signalable);
      }
    }
    private final ExclusiveAccessController fixConfigExclusiveAccessController = ExclusiveAccessController.newInstance(new ConfigExclusiveAccessControllerTraceOutputImpl(isTrs));
    public boolean isConfigExclusiveAccessOwner(ExclusiveAccessToken token)
    {
      Arguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixConfigExclusiveAccessController.isOwner(token);
      }
    }
    public void addConfigExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixConfigExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
      }
    }
    public void removeConfigExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixConfigExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
      }
    }
    /**
     * The token is passed on unchecked here, unlike release and isOwner. What enforce and priority
     * mean is decided by the controller.
     */
    public FutureResult<Optional<Void>,UnexpectedException> acquireConfigExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixConfigExclusiveAccessController.acquire(token,enforce,priority);
      }
    }
    public void releaseConfigExclusiveAccess(ExclusiveAccessToken token)
    {
      Arguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixConfigExclusiveAccessController.release(token);
      }
    }


    private Optional<AnynodemonConfigSystemData> extConfig = Optional.empty();
    private Signal extConfigUpdatedSignal = Signal.newInstance();
    public final Optional<AnynodemonConfigSystemData> getConfig()
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return extConfig;
      }
    }

    /**
     * Same precondition chain as setSystemIdentifier, but it is guarded by the config exclusive
     * access controller and stores value as the monitor config.
     */
    public FutureResult<AnynodemonConfigSystemData,UnexpectedException> setConfig(ExclusiveAccessToken token, PbIdentifier systemIdentifier,AnynodemonConfig value)
    {
      Arguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        if (!fixConfigExclusiveAccessController.isOwner(token))
        {
          return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
        }
        else
        if (!extPartitioning.isPresent())
        {
          return ConstFutureResult.newInstance(MissingContextDataException.newInstance("Config cannot be set because the partitioning is not present."));
        }
        else
        if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
        {
          return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
        }
        else
        {
          Asserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");
          Optional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
          try
          {
            if (!session.isPresent())
            {
              return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
            }
            else
            if (!session.get().getSystemIdentifier().equals(systemIdentifier))
            {
              return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
            }
            else
            {
              // Replaces only the monitor config part of the partitioning data and keeps the rest
              // as it is.
              CsConfiguration csConfiguration = extPartitioning.get().getData().newBuilder().setMonitorConfig(value).build().toCsConfiguration(extPartitioning.get().toCsConfigurationGenerationOptions());

              boolean removeTraceDirectory = false;
              EnsurePreconditionsSetConfigOperation operation = new EnsurePreconditionsSetConfigOperation(this,session.get(),intLowLevelOwnerToken.get(),systemIdentifier,csConfiguration,removeTraceDirectory);
              try
              {
                intPendingOperations.add(operation);
                return operation.getResult();
              }
              finally
              {
                References.cleanup(operation);
              }
            }
          }
          finally
          {
            References.cleanup(session);
          }
        }
      }
    }

    public final void addConfigUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extConfigUpdatedSignal.addSignalable(signalable);
      }
    }
    public final void removeConfigUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extConfigUpdatedSignal.removeSignalable(signalable);
      }
    }
    private Optional<PbRuntimeInfo> extRuntimeInfo = Optional.empty();
    private Signal extRuntimeInfoUpdatedSignal = Signal.newInstance();
    public final Optional<PbRuntimeInfo> getRuntimeInfo()
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return extRuntimeInfo;
      }
    }

    public final void addRuntimeInfoUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extRuntimeInfoUpdatedSignal.addSignalable(signalable);
      }
    }
    /**
     * Despite the word Config in its name, this removes a signalable from the runtime info signal.
     */
    public final void removeConfigRuntimeInfoUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extRuntimeInfoUpdatedSignal.removeSignalable(signalable);
      }
    }
    private final ExclusiveAccessController fixIpcServersExclusiveAccessController = ExclusiveAccessController.newInstance(new IpcServersExclusiveAccessControllerTraceOutputImpl(isTrs));
    public boolean isIpcServersExclusiveAccessOwner(ExclusiveAccessToken token)
    {
      Arguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixIpcServersExclusiveAccessController.isOwner(token);
      }
    }
    public void addIpcServersExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixIpcServersExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
      }
    }
    public void removeIpcServersExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixIpcServersExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
      }
    }
    /**
     * Same as acquireConfigExclusiveAccess, but for the IPC servers controller.
     */
    public FutureResult<Optional<Void>,UnexpectedException> acquireIpcServersExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixIpcServersExclusiveAccessController.acquire(token,enforce,priority);
      }
    }
    public void releaseIpcServersExclusiveAccess(ExclusiveAccessToken token)
    {
      Arguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixIpcServersExclusiveAccessController.release(token);
      }
    }


    private Optional<IpcServerRecordTableSystemData> extIpcServers = Optional.empty();
    private Signal extIpcServersUpdatedSignal = Signal.newInstance();
    public final Optional<IpcServerRecordTableSystemData> getIpcServers()
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return extIpcServers;
      }
    }

    /**
     * Same precondition chain as setConfig, guarded by the IPC servers exclusive access
     * controller.
     */
    public FutureResult<IpcServerRecordTableSystemData,UnexpectedException> setIpcServers(ExclusiveAccessToken token, PbIdentifier systemIdentifier,IpcServerRecordTable value)
    {
      Arguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        if (!fixIpcServersExclusiveAccessController.isOwner(token))
        {
          return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
        }
        else
        if (!extPartitioning.isPresent())
        {
          return ConstFutureResult.newInstance(MissingContextDataException.newInstance("IPC servers cannot be set because the partitioning is not present."));
        }
        else
        if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
        {
          return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
        }
        else
        {
          Asserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");
          Optional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
          try
          {
            if (!session.isPresent())
            {
              return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
            }
            else
            if (!session.get().getSystemIdentifier().equals(systemIdentifier))
            {
              return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
            }
            else
            {
              // Replaces only the IPC server table part of the partitioning data and keeps the
              // rest as it is.
              CsConfiguration csConfiguration = extPartitioning.get().getData().newBuilder().setIpcServers(value).build().toCsConfiguration(extPartitioning.get().toCsConfigurationGenerationOptions());

              boolean removeTraceDirectory = false;
              EnsurePreconditionsSetIpcServersOperation operation = new EnsurePreconditionsSetIpcServersOperation(this,session.get(),intLowLevelOwnerToken.get(),systemIdentifier,csConfiguration,removeTraceDirectory);
              try
              {
                intPendingOperations.add(operation);
                return operation.getResult();
              }
              finally
              {
                References.cleanup(operation);
              }
            }
          }
          finally
          {
            References.cleanup(session);
          }
        }
      }
    }

    public final void addIpcServersUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extIpcServersUpdatedSignal.addSignalable(signalable);
      }
    }
    public final void removeIpcServersUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extIpcServersUpdatedSignal.removeSignalable(signalable);
      }
    }
    private final ExclusiveAccessController fixSmtpClientsExclusiveAccessController = ExclusiveAccessController.newInstance(new SmtpClientsExclusiveAccessControllerTraceOutputImpl(isTrs));
    public boolean isSmtpClientsExclusiveAccessOwner(ExclusiveAccessToken token)
    {
      Arguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixSmtpClientsExclusiveAccessController.isOwner(token);
      }
    }
    public void addSmtpClientsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixSmtpClientsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
      }
    }
    public void removeSmtpClientsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixSmtpClientsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
      }
    }
    /**
     * Same as acquireConfigExclusiveAccess, but for the SMTP clients controller.
     */
    public FutureResult<Optional<Void>,UnexpectedException> acquireSmtpClientsExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixSmtpClientsExclusiveAccessController.acquire(token,enforce,priority);
      }
    }
  }
}
