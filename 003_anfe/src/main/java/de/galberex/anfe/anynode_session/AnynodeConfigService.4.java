package de.galberex.anfe.anynode_session;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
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
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMapSystemData;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTable;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.DeferredExclusiveAccessController;
import de.galberex.xzwo_system.DeferredExclusiveAccessDelegator;
import de.galberex.xzwo_system.DeferredExclusiveAccessFacadeImpl;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class AnynodeConfigService extends AsyncHaltTaskTemplate {

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		private final CsConfigurationService fixCsConfigurationService;

		/**
		 * One controller per data kind, so exclusive access to the system identifier, the config
		 * and the licenses can be held independently of each other.
		 */
		private final DeferredExclusiveAccessController fixSystemIdentifierExclusiveAccessController =
				DeferredExclusiveAccessController.newInstance(isTrs, "system identifier");
		private final DeferredExclusiveAccessController fixConfigExclusiveAccessController =
				DeferredExclusiveAccessController.newInstance(isTrs, "config");
		private final DeferredExclusiveAccessController fixLicensesExclusiveAccessController =
				DeferredExclusiveAccessController.newInstance(isTrs, "licenses");
		private final DeferredExclusiveAccessDelegator fixDeferredExclusiveAccessDelegator;

		/**
		 * Holds the set operations started by the facades; the facades release their own
		 * references once an operation is added here.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations =
				ReferenceCountedPendingOperationList.newInstance();

		/**
		 * Every set call is refused with a missing context error while the partitioning is empty.
		 */
		private Optional<AnynodePartitioningSystemData> extPartitioning = Optional.empty();
		private Optional<PbIdentifierSystemData> extSystemIdentifier = Optional.empty();
		private Optional<AnynodeConfigSystemData> extConfig = Optional.empty();
		/**
		 * Replaced by a new instance after each assertion; register through the facades rather
		 * than keeping a reference to this object.
		 */
		private Signal extConfigUpdatedSignal = Signal.newInstance();
		private Optional<LicLicenceObjectTableSystemData> extLicenses = Optional.empty();
		private Signal extLicensesUpdatedSignal = Signal.newInstance();
		private Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> extHotStandbyMastersEnabled =
				Optional.empty();
		private Signal extHotStandbyMastersEnabledUpdatedSignal = Signal.newInstance();
		private Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> extHotStandbySlavesEnabled =
				Optional.empty();
		private Signal extHotStandbySlavesEnabledUpdatedSignal = Signal.newInstance();

		/**
		 * Prepares and saves a system identifier change, then creates the operation that sets the
		 * value.
		 */
		private static final class EnsurePreconditionsSetSystemIdentifierOperation
				extends EnsurePreconditionsAndSetValueAndSaveOperation
				<PbIdentifierSystemData,SetSystemIdentifierOperation> {

			public EnsurePreconditionsSetSystemIdentifierOperation(
					AnynodeConfigService.Imp closure,
					XzwoSystemSession session,
					ExclusiveAccessToken token,
					PbIdentifier systemIdentifier,
					CsConfiguration csConfiguration) {
				super(closure, session, token, systemIdentifier, csConfiguration, false, false,
						false);
			}

			@Override
			protected SetSystemIdentifierOperation newSetValueAndSaveOperation() {
				return new SetSystemIdentifierOperation(fixClosure, fixToken, fixSystemIdentifier,
						fixCsConfiguration);
			}

		}

		/**
		 * Prepares and saves a config change; it passes different flags to the base class than the
		 * system identifier and licenses variants.
		 */
		private static final class EnsurePreconditionsSetConfigOperation
				extends EnsurePreconditionsAndSetValueAndSaveOperation
				<AnynodeConfigSystemData,SetConfigOperation> {

			public EnsurePreconditionsSetConfigOperation(
					AnynodeConfigService.Imp closure,
					XzwoSystemSession session,
					ExclusiveAccessToken token,
					PbIdentifier systemIdentifier,
					CsConfiguration csConfiguration) {
				super(closure, session, token, systemIdentifier, csConfiguration, false, true,
						true);
			}

			@Override
			protected SetConfigOperation newSetValueAndSaveOperation() {
				return new SetConfigOperation(fixClosure, fixToken, fixSystemIdentifier,
						fixCsConfiguration);
			}

		}

		/**
		 * Prepares and saves a licence table change, with the same flags as the system identifier
		 * variant.
		 */
		private static final class EnsurePreconditionsSetLicensesOperation
				extends EnsurePreconditionsAndSetValueAndSaveOperation
				<LicLicenceObjectTableSystemData,SetLicensesOperation> {

			public EnsurePreconditionsSetLicensesOperation(
					AnynodeConfigService.Imp closure,
					XzwoSystemSession session,
					ExclusiveAccessToken token,
					PbIdentifier systemIdentifier,
					CsConfiguration csConfiguration) {
				super(closure, session, token, systemIdentifier, csConfiguration, false, false,
						false);
			}

			@Override
			protected SetLicensesOperation newSetValueAndSaveOperation() {
				return new SetLicensesOperation(fixClosure, fixToken, fixSystemIdentifier,
						fixCsConfiguration);
			}

		}

		/**
		 * Publishes a new masters enabled map. An equal value changes nothing and asserts no
		 * signal, so listeners are woken only on real changes, including a change between present
		 * and empty.
		 */
		private void externalizeHotStandbyMastersEnabled(
				Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> newHotStandbyMastersEnabled) {

			if (!extHotStandbyMastersEnabled.equals(newHotStandbyMastersEnabled)) {
				extHotStandbyMastersEnabled = newHotStandbyMastersEnabled;
				// Assert the current signal first so everything registered on it is notified, then
				// install a fresh signal so later registrations wait for the next change instead
				// of seeing this one as already asserted.
				extHotStandbyMastersEnabledUpdatedSignal.setAsserted();
				extHotStandbyMastersEnabledUpdatedSignal = Signal.newInstance();
				// Present values are traced with their stored form; empty values get a short
				// marker only.
				if (extHotStandbyMastersEnabled.isPresent() == true) {
					isTrs.appendBuffer(getClass(), "externalizeHotStandbyMastersEnabled",
							"Hot standby masters enabled updated: [present]",
							extHotStandbyMastersEnabled.get().store(), false);
				} else {
					isTrs.append(getClass(), "externalizeHotStandbyMastersEnabled",
							"Hot standby masters enabled updated: [empty]");
				}
			}
		}

		/**
		 * Publishes a new slaves enabled map; an equal value changes nothing and asserts no
		 * signal.
		 */
		private void externalizeHotStandbySlavesEnabled(
				Optional<CsObjectRecordNameToDefaultableBooleanMapSystemData> newHotStandbySlavesEnabled) {

			if (!extHotStandbySlavesEnabled.equals(newHotStandbySlavesEnabled)) {
				extHotStandbySlavesEnabled = newHotStandbySlavesEnabled;
				// Notify everything registered on the current signal, then replace it so the next
				// change can be waited for separately.
				extHotStandbySlavesEnabledUpdatedSignal.setAsserted();
				extHotStandbySlavesEnabledUpdatedSignal = Signal.newInstance();
				if (extHotStandbySlavesEnabled.isPresent() == true) {
					isTrs.appendBuffer(getClass(), "externalizeHotStandbySlavesEnabled",
							"Hot standby slaves enabled updated: [present]",
							extHotStandbySlavesEnabled.get().store(), false);
				} else {
					isTrs.append(getClass(), "externalizeHotStandbySlavesEnabled",
							"Hot standby slaves enabled updated: [empty]");
				}
			}
		}

		/**
		 * Facade for reading and setting the system identifier; writes require the token granted
		 * by the system identifier access controller.
		 */
		public static final class SystemIdentifierFacadeImp
				extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {

			protected SystemIdentifierFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
					DeferredExclusiveAccessController controller) {
				super(delegate, delegateMonitor, controller);
			}

			/**
			 * Returns the last externalized value; it is empty until one has been published.
			 */
			public final Optional<PbIdentifierSystemData> get() {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					return isDelegate.extSystemIdentifier;
				}
			}

			/**
			 * The check order below is owner token, partitioning present, partitioning identifier,
			 * session present, session identifier. Every failure after the null check is returned
			 * as an already completed future, not thrown, so callers see all refusals through the
			 * same result.
			 */
			public FutureResult<PbIdentifierSystemData,UnexpectedException> set(ExclusiveAccessToken
					token, PbIdentifier systemIdentifier, PbIdentifier newValue) {

				// A null token is the only argument error that throws instead of producing a
				// failed future.
				Arguments.checkNotNull(token, "token");
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					// Each data kind has its own controller, so holding config or licenses access
					// does not allow changing the system identifier.
					if (!isDelegate.fixSystemIdentifierExclusiveAccessController.isOwner(token)) {
						return ConstFutureResult.newInstance(
								NoExclusiveAccessException.newInstance(token));
					}
					if (!isDelegate.extPartitioning.isPresent()) {
						return ConstFutureResult.newInstance(
								MissingContextDataException.newInstance("System identifier " +
								"cannot be set because the partitioning is not present."));
					}
					// The caller names the system it believes it is editing; a mismatch with the
					// partitioning means the caller's view is stale or aimed elsewhere, and
					// nothing is written.
					if (!isDelegate.extPartitioning.get().getSystemIdentifier().equals(
							systemIdentifier)) {
						return ConstFutureResult.newInstance(
								XzwoSystemIdentifierMismatchException.newInstance());
					}
					// The session is fetched under the delegate monitor so the partitioning checks
					// above and the session checks below refer to the same moment.
					Optional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.
							getSession();
					try {
						if (!session.isPresent()) {
							return ConstFutureResult.newInstance(
									NoIpcSessionAvailableException.newInstance());
						}
						// The live session must also belong to the named system, in addition to
						// the partitioning matching it.
						if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
							return ConstFutureResult.newInstance(
									XzwoSystemIdentifierMismatchException.newInstance());
						}
						// The new configuration is built from the current partitioning data with
						// only the system identifier replaced, so all other partitioning content
						// is carried over unchanged.
						CsConfiguration csConfiguration = isDelegate.extPartitioning.get().getData().
								newBuilder().setSystemIdentifier(newValue).toCsConfiguration(
								isDelegate.extPartitioning.get().toCsConfigurationGenerationOptionsBuilder().
								build());
						// The operation runs with the delegator's low level token, not the
						// caller's token, which was only used for the ownership check above.
						EnsurePreconditionsSetSystemIdentifierOperation newOperation =
								new EnsurePreconditionsSetSystemIdentifierOperation(
								isDelegate, session.get(), isDelegate.
								fixDeferredExclusiveAccessDelegator.getLowLevelToken(),
								systemIdentifier, csConfiguration);
						try {
							// The pending operation list takes over the operation; the finally
							// block below releases only this method's local reference.
							isDelegate.intPendingOperations.add(newOperation);
							return newOperation.getResult();
						} finally {
							References.cleanup(newOperation);
						}
					} finally {
						// Releases the session reference from getSession on every path, including
						// the early failure returns.
						References.cleanup(session);
					}
				}
			}

			public final void addUpdatedSignalable(Signalable signalable) {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extConfigUpdatedSignal.addSignalable(signalable);
				}
			}

			public final void removeUpdatedSignalable(Signalable signalable) {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extConfigUpdatedSignal.removeSignalable(signalable);
				}
			}

		}

		/**
		 * Facade for reading and setting the anynode config, guarded by the config access
		 * controller.
		 */
		public static final class ConfigFacadeImp
				extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {

			protected ConfigFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
					DeferredExclusiveAccessController controller) {
				super(delegate, delegateMonitor, controller);
			}

			public final Optional<AnynodeConfigSystemData> get() {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					return isDelegate.extConfig;
				}
			}

			/**
			 * Same check order and failure handling as the system identifier setter; only the
			 * replaced value and the generation options differ.
			 */
			public FutureResult<AnynodeConfigSystemData,UnexpectedException> set(ExclusiveAccessToken
					token, PbIdentifier systemIdentifier, ConfigStatusConfiguration newValue,
					boolean applyReplicationOptions) {

				Arguments.checkNotNull(token, "token");
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					if (!isDelegate.fixConfigExclusiveAccessController.isOwner(token)) {
						return ConstFutureResult.newInstance(
								NoExclusiveAccessException.newInstance(token));
					}
					if (!isDelegate.extPartitioning.isPresent()) {
						return ConstFutureResult.newInstance(
								MissingContextDataException.newInstance("Config " +
								"cannot be set because the partitioning is not present."));
					}
					if (!isDelegate.extPartitioning.get().getSystemIdentifier().equals(
							systemIdentifier)) {
						return ConstFutureResult.newInstance(
								XzwoSystemIdentifierMismatchException.newInstance());
					}
					Optional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.
							getSession();
					try {
						if (!session.isPresent()) {
							return ConstFutureResult.newInstance(
									NoIpcSessionAvailableException.newInstance());
						}
						if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
							return ConstFutureResult.newInstance(
									XzwoSystemIdentifierMismatchException.newInstance());
						}
						// Only the config is replaced in the partitioning data; the caller decides
						// whether replication options are applied when the configuration is
						// generated.
						CsConfiguration csConfiguration = isDelegate.extPartitioning.get().getData().
								newBuilder().setConfig(newValue).toCsConfiguration(
								isDelegate.extPartitioning.get().toCsConfigurationGenerationOptionsBuilder().
								setApplyReplicationOptions(applyReplicationOptions).build());
						// Uses the low level token of the delegator; the caller's token served
						// only for the ownership check.
						EnsurePreconditionsSetConfigOperation newOperation =
								new EnsurePreconditionsSetConfigOperation(
								isDelegate, session.get(), isDelegate.
								fixDeferredExclusiveAccessDelegator.getLowLevelToken(),
								systemIdentifier, csConfiguration);
						try {
							// The pending list holds the operation after this point; the local
							// reference is released in the finally block.
							isDelegate.intPendingOperations.add(newOperation);
							return newOperation.getResult();
						} finally {
							References.cleanup(newOperation);
						}
					} finally {
						References.cleanup(session);
					}
				}
			}

			public final void addUpdatedSignalable(Signalable signalable) {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extConfigUpdatedSignal.addSignalable(signalable);
				}
			}

			public final void removeUpdatedSignalable(Signalable signalable) {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extConfigUpdatedSignal.removeSignalable(signalable);
				}
			}

		}

		/**
		 * Facade for reading and setting the licence table, guarded by the licenses access
		 * controller.
		 */
		public static final class LicensesFacadeImp
				extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {

			protected LicensesFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
					DeferredExclusiveAccessController controller) {
				super(delegate, delegateMonitor, controller);
			}

			public final Optional<LicLicenceObjectTableSystemData> get() {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					return isDelegate.extLicenses;
				}
			}

			/**
			 * Same check order and failure handling as the other setters.
			 */
			public FutureResult<LicLicenceObjectTableSystemData,UnexpectedException> set(
					ExclusiveAccessToken token, PbIdentifier systemIdentifier,
					LicLicenceObjectTable newValue) {

				Arguments.checkNotNull(token, "token");
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					if (!isDelegate.fixLicensesExclusiveAccessController.isOwner(token)) {
						return ConstFutureResult.newInstance(
								NoExclusiveAccessException.newInstance(token));
					}
					if (!isDelegate.extPartitioning.isPresent()) {
						return ConstFutureResult.newInstance(
								MissingContextDataException.newInstance("Licenses " +
								"cannot be set because the partitioning is not present."));
					}
					if (!isDelegate.extPartitioning.get().getSystemIdentifier().equals(
							systemIdentifier)) {
						return ConstFutureResult.newInstance(
								XzwoSystemIdentifierMismatchException.newInstance());
					}
					Optional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.
							getSession();
					try {
						if (!session.isPresent()) {
							return ConstFutureResult.newInstance(
									NoIpcSessionAvailableException.newInstance());
						}
						if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
							return ConstFutureResult.newInstance(
									XzwoSystemIdentifierMismatchException.newInstance());
						}
						// Licenses are generated with the partitioning's default generation
						// options; unlike the config setter there is no replication choice here.
						CsConfiguration csConfiguration = isDelegate.extPartitioning.get().getData().
								newBuilder().setLicenses(newValue).toCsConfiguration(
								isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());
						// Uses the low level token of the delegator, as the other setters do.
						EnsurePreconditionsSetLicensesOperation newOperation =
								new EnsurePreconditionsSetLicensesOperation(
								isDelegate, session.get(), isDelegate.
								fixDeferredExclusiveAccessDelegator.getLowLevelToken(),
								systemIdentifier, csConfiguration);
						try {
							// The pending list holds the operation after this point; the local
							// reference is released in the finally block.
							isDelegate.intPendingOperations.add(newOperation);
							return newOperation.getResult();
						} finally {
							References.cleanup(newOperation);
						}
					} finally {
						References.cleanup(session);
					}
				}
			}

			public final void addUpdatedSignalable(Signalable signalable) {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extLicensesUpdatedSignal.addSignalable(signalable);
				}
			}

			public final void removeUpdatedSignalable(Signalable signalable) {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extLicensesUpdatedSignal.removeSignalable(signalable);
				}
			}

		}

	}

}
