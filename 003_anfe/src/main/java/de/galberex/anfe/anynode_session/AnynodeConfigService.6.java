package de.galberex.anfe.anynode_session;

import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.system_name.UserFriendlySystemName;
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
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMap;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMapSystemData;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.BooleanSystemData;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.DeferredExclusiveAccessController;
import de.galberex.xzwo_system.DeferredExclusiveAccessDelegator;
import de.galberex.xzwo_system.DeferredExclusiveAccessFacadeImpl;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class AnynodeConfigService extends AsyncHaltTaskTemplate
{
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		private static final class EnsurePreconditionsSetMaintenanceModeOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<BooleanSystemData, SetMaintenanceModeOperation>
		{
			public EnsurePreconditionsSetMaintenanceModeOperation(final Imp closure, final XzwoSystemSession session, final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsConfiguration csConfiguration)
			{
				super(closure, session, token, systemIdentifier, csConfiguration, false, false, false);
			}

			@Override
			protected SetMaintenanceModeOperation newSetValueAndSaveOperation()
			{
				return new SetMaintenanceModeOperation(this.fixClosure, this.fixToken, this.fixSystemIdentifier, this.fixCsConfiguration);
			}
		}
		private static final class EnsurePreconditionsSetSystemNameOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<UserFriendlySystemName, SetSystemNameOperation>
		{
			public EnsurePreconditionsSetSystemNameOperation(final Imp closure, final XzwoSystemSession session, final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsConfiguration csConfiguration)
			{
				super(closure, session, token, systemIdentifier, csConfiguration, false, false, false);
			}

			@Override
			protected SetSystemNameOperation newSetValueAndSaveOperation()
			{
				return new SetSystemNameOperation(this.fixClosure, this.fixToken, this.fixSystemIdentifier, this.fixCsConfiguration);
			}
		}
		private static final class EnsurePreconditionsSetHotStandbyMastersEnabledOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<CsObjectRecordNameToDefaultableBooleanMapSystemData, SetHotStandbyMastersEnabledOperation>
		{
			public EnsurePreconditionsSetHotStandbyMastersEnabledOperation(final Imp closure, final XzwoSystemSession session, final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsConfiguration csConfiguration)
			{
				super(closure, session, token, systemIdentifier, csConfiguration, false, false, false);
			}

			@Override
			protected SetHotStandbyMastersEnabledOperation newSetValueAndSaveOperation()
			{
				return new SetHotStandbyMastersEnabledOperation(this.fixClosure, this.fixToken, this.fixSystemIdentifier, this.fixCsConfiguration);
			}
		}
		private final CsConfigurationService fixCsConfigurationService;
		private final DeferredExclusiveAccessController fixMaintenanceModeExclusiveAccessController = DeferredExclusiveAccessController.newInstance(isTrs, "maintenance mode");
		private final DeferredExclusiveAccessController fixUserFriendlySystemNameExclusiveAccessController = DeferredExclusiveAccessController.newInstance(isTrs, "user friendly system name");
		private final DeferredExclusiveAccessController fixHotStandbyMastersEnabledExclusiveAccessController = DeferredExclusiveAccessController.newInstance(isTrs, "hot standby masters enabled");
		private final DeferredExclusiveAccessDelegator fixDeferredExclusiveAccessDelegator;
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
		private Optional<AnynodePartitioningSystemData> extPartitioning = Optional.empty();
		private Optional<BooleanSystemData> extMaintenanceMode = Optional.empty();
		private Signal extMaintenanceModeUpdatedSignal = Signal.newInstance();
		private Optional<UserFriendlySystemName> extUserFriendlySystemName = Optional.empty();
		private Signal extUserFriendlySystemNameUpdatedSignal = Signal.newInstance();
		private Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> extHotStandbyMastersEnabled = Optional.empty();
		private Signal extHotStandbyMastersEnabledUpdatedSignal = Signal.newInstance();
		public static final class MaintenanceModeFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<Imp>
		{
			protected MaintenanceModeFacadeImp(final Imp delegate, final Object delegateMonitor, final DeferredExclusiveAccessController deferredExclusiveAccessController)
			{
				super(delegate, delegateMonitor, deferredExclusiveAccessController);
			}

			public final Optional<BooleanSystemData> get()
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					return this.isDelegate.extMaintenanceMode;
				}
			}

			public FutureResult<BooleanSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final boolean maintenanceMode)
			{
				Arguments.checkNotNull(token, "token");
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					if (!this.isDelegate.fixMaintenanceModeExclusiveAccessController.isOwner(token))
						return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
					if (!this.isDelegate.extPartitioning.isPresent())
					{
						return ConstFutureResult.newInstance(MissingContextDataException.newInstance("Maintenance mode cannot be set because the partitioning is not present."));
					}
					if (!this.isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}
					final Optional<XzwoSystemSession> session = this.isDelegate.fixCsConfigurationService.getSession();
					try
					{
						if (!session.isPresent())
							return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
						if (!session.get().getSystemIdentifier().equals(systemIdentifier))
						{
							return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
						final CsConfiguration csConfiguration = this.isDelegate.extPartitioning.get().getData().newBuilder().setMaintenanceMode(maintenanceMode).toCsConfiguration(this.isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());
						final Imp.EnsurePreconditionsSetMaintenanceModeOperation operation = new EnsurePreconditionsSetMaintenanceModeOperation(this.isDelegate, session.get(), this.isDelegate.fixDeferredExclusiveAccessDelegator.getLowLevelToken(), systemIdentifier, csConfiguration);
						try
						{
							this.isDelegate.intPendingOperations.add(operation);
							return operation.getResult();
						}
						finally
						{
							References.cleanup(operation);
						}
					}
					finally
					{
						References.cleanup(session);
					}
				}
			}

			public final void addUpdatedSignalable(final Signalable signalable)
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					this.isDelegate.extMaintenanceModeUpdatedSignal.addSignalable(signalable);
				}
			}

			public final void removeUpdatedSignalable(final Signalable signalable)
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					this.isDelegate.extMaintenanceModeUpdatedSignal.removeSignalable(signalable);
				}
			}
		}
		public static final class UserFriendlySystemNameFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<Imp>
		{
			protected UserFriendlySystemNameFacadeImp(final Imp delegate, final Object delegateMonitor, final DeferredExclusiveAccessController deferredExclusiveAccessController)
			{
				super(delegate, delegateMonitor, deferredExclusiveAccessController);
			}

			public Optional<UserFriendlySystemName> get()
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					return this.isDelegate.extUserFriendlySystemName;
				}
			}

			public FutureResult<UserFriendlySystemName, UnexpectedException> set(final Optional<ExclusiveAccessToken> token, final PbIdentifier systemIdentifier, final UserFriendlySystemName userFriendlySystemName)
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					// ownership is only checked when a token is given
					if (token.isPresent())
					{
						if (!this.isDelegate.fixUserFriendlySystemNameExclusiveAccessController.isOwner(token.get()))
							return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token.get()));
					}
					if (!this.isDelegate.extPartitioning.isPresent())
					{
						return ConstFutureResult.newInstance(MissingContextDataException.newInstance("User Friendly System Name cannot be set because the partitioning is not present."));
					}
					if (!this.isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}
					final Optional<XzwoSystemSession> session = this.isDelegate.fixCsConfigurationService.getSession();
					try
					{
						if (!session.isPresent())
							return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
						if (!session.get().getSystemIdentifier().equals(systemIdentifier))
						{
							return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
						final CsConfiguration csConfiguration = this.isDelegate.extPartitioning.get().getData().newBuilder().setUserFriendlySystemName(userFriendlySystemName).toCsConfiguration(this.isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());
						final Imp.EnsurePreconditionsSetSystemNameOperation operation = new EnsurePreconditionsSetSystemNameOperation(this.isDelegate, session.get(), this.isDelegate.fixDeferredExclusiveAccessDelegator.getLowLevelToken(), systemIdentifier, csConfiguration);
						try
						{
							this.isDelegate.intPendingOperations.add(operation);
							return operation.getResult();
						}
						finally
						{
							References.cleanup(operation);
						}
					}
					finally
					{
						References.cleanup(session);
					}
				}
			}

			public final void addUpdatedSignalable(final Signalable signalable)
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					this.isDelegate.extUserFriendlySystemNameUpdatedSignal.addSignalable(signalable);
				}
			}

			public final void removeUpdatedSignalable(final Signalable signalable)
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					this.isDelegate.extUserFriendlySystemNameUpdatedSignal.removeSignalable(signalable);
				}
			}
		}
		public static final class HotStandbyMastersEnabledFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<Imp>
		{
			protected HotStandbyMastersEnabledFacadeImp(final Imp delegate, final Object delegateMonitor, final DeferredExclusiveAccessController deferredExclusiveAccessController)
			{
				super(delegate, delegateMonitor, deferredExclusiveAccessController);
			}

			public final Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> get()
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					return this.isDelegate.extHotStandbyMastersEnabled;
				}
			}

			public FutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsObjectRecordNameToDefaultableBooleanMap hotStandbyMastersEnabled)
			{
				Arguments.checkNotNull(token, "token");
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					if (!this.isDelegate.fixHotStandbyMastersEnabledExclusiveAccessController.isOwner(token))
						return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
					if (!this.isDelegate.extPartitioning.isPresent())
					{
						return ConstFutureResult.newInstance(MissingContextDataException.newInstance("Hot standby masters enabled cannot be set because the partitioning is not present."));
					}
					if (!this.isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}
					final Optional<XzwoSystemSession> session = this.isDelegate.fixCsConfigurationService.getSession();
					try
					{
						if (!session.isPresent())
							return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
						if (!session.get().getSystemIdentifier().equals(systemIdentifier))
						{
							return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
						final CsConfiguration csConfiguration = this.isDelegate.extPartitioning.get().getData().newBuilder().setHotStandbyMastersEnabled(hotStandbyMastersEnabled).toCsConfiguration(this.isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());
						final Imp.EnsurePreconditionsSetHotStandbyMastersEnabledOperation operation = new EnsurePreconditionsSetHotStandbyMastersEnabledOperation(this.isDelegate, session.get(), this.isDelegate.fixDeferredExclusiveAccessDelegator.getLowLevelToken(), systemIdentifier, csConfiguration);
						try
						{
							this.isDelegate.intPendingOperations.add(operation);
							return operation.getResult();
						}
						finally
						{
							References.cleanup(operation);
						}
					}
					finally
					{
						References.cleanup(session);
					}
				}
			}

			public final void addUpdatedSignalable(final Signalable signalable)
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					this.isDelegate.extHotStandbyMastersEnabledUpdatedSignal.addSignalable(signalable);
				}
			}

			public final void removeUpdatedSignalable(final Signalable signalable)
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					this.isDelegate.extHotStandbyMastersEnabledUpdatedSignal.removeSignalable(signalable);
				}
			}
		}
	}
}
