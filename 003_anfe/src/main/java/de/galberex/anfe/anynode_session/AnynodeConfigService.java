package de.galberex.anfe.anynode_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTable;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigTable;
import de.galberex.anfe.network_interface_configs.NetworkInterfaceConfigTableSystemData;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signalable;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTable;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.DeferredExclusiveAccessFacadeImpl;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.SystemIdentifierFacade;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;

/**
 * Service at AnyNode representing configuration.
 */
public final class AnynodeConfigService extends AsyncHaltTaskTemplate {
	/**
	 * Sort used by the reference-counting framework to classify instances of this service.
	 */
	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeConfigService.class);
	/**
	 * Identifier for the system-identifier facade, kept next to the cause identifiers of the other
	 * facades.
	 */
	public final static String SYSTEM_IDENTIFIER_ID = "SYSTEM_IDENTIFIER";
	/**
	 * Cause identifiers, one per facade; each should stay distinct because they name the part of
	 * the configuration involved.
	 */
	public final static String CONFIG_CAUSE_ID = "CONFIG";
	public final static String LICENSES_CAUSE_ID = "LICENSES";
	public final static String NETWORK_INTERFACE_CONFIGS_CAUSE_ID = "NETWORK_INTERFACE_CONFIGS";
	public final static String IPC_SERVERS_CAUSE_ID = "IPC_SERVERS";
	public final static String TRACING_OPTIONS_CAUSE_ID = "TRACING_OPTIONS";
	public final static String MAINTENANCE_MODE_CAUSE_ID = "MAINTENANCE_MODE";
	public final static String SYSTEM_NAME_CAUSE_ID = "SYSTEM_NAME";
	public final static String HOT_STANDBY_MASTERS_ENABLED_CAUSE_ID = "HOT_STANDBY_MASTERS_ENABLED";
	public final static String HOT_STANDBY_SLAVES_ENABLED_CAUSE_ID = "HOT_STANDBY_SLAVES_ENABLED";

	/**
	 * Creates new instance.
	 *
	 * @param csConfigurationService {@link CsConfigurationService}.
	 * @param anchorFactory          {@link TraceAnchorFactory}.
	 * @return new instance.
	 */
	public static AnynodeConfigService newInstance(final CsConfigurationService csConfigurationService, final TraceAnchorFactory anchorFactory) {
		// The Imp is built first so the service constructor can take it and wire each facade to
		// one of its parts.
		final Imp imp = new Imp(csConfigurationService, anchorFactory);
		// The Imp is referenced by both this factory and the new service; cleanup in finally drops
		// the factory's own reference whether construction succeeds or throws, so the service ends
		// up as the only holder.
		try {
			return new AnynodeConfigService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	/**
	 * One facade per configuration area, all built in the constructor and never reassigned
	 * afterwards.
	 */
	private SystemIdentifierFacadeImpl fixSystemIdentifier;
	private ConfigFacade fixConfig;
	private LicensesFacade fixLicenses;
	private NetworkInterfaceConfigsFacade fixNetworkInterfaceConfigs;
	private IpcServersFacade fixIpcServers;
	private TracingOptionsFacade fixTracingOptions;
	private MaintenanceModeFacade fixMaintenanceMode;
	private UserFriendlySystemNameFacade fixUserFriendlySystemName;
	private HotStandbyMastersEnabledFacade fixHotStandbyMastersEnabled;
	private HotStandbySlavesEnabledFacade fixHotStandbySlavesEnabled;

	private AnynodeConfigService(final Imp imp) {
		// The superclass must be initialised before the facades are built, because every facade is
		// handed this.isMonitor, which is only usable after super returns.
		super(SORT, imp);
		// Each facade shares this service's monitor and checks this service's released state, so
		// one lock guards the service and all its facades, and releasing the service disables
		// every facade at once.
		this.fixSystemIdentifier = new SystemIdentifierFacadeImpl(this, this.isMonitor, imp.systemIdentifier());
		this.fixConfig = new ConfigFacade(this, this.isMonitor, imp.config());
		this.fixLicenses = new LicensesFacade(this, this.isMonitor, imp.licenses());
		this.fixNetworkInterfaceConfigs = new NetworkInterfaceConfigsFacade(this, this.isMonitor, imp.networkInterfaceConfigs());
		this.fixIpcServers = new IpcServersFacade(this, this.isMonitor, imp.ipcServers());
		this.fixTracingOptions = new TracingOptionsFacade(this, this.isMonitor, imp.tracingOptions());
		this.fixMaintenanceMode = new MaintenanceModeFacade(this, this.isMonitor, imp.maintenanceMode());
		this.fixUserFriendlySystemName = new UserFriendlySystemNameFacade(this, this.isMonitor, imp.userFriendlySystemName());
		this.fixHotStandbyMastersEnabled = new HotStandbyMastersEnabledFacade(this, this.isMonitor, imp.hotStandbyMastersEnabled());
		this.fixHotStandbySlavesEnabled = new HotStandbySlavesEnabledFacade(this, this.isMonitor, imp.hotStandbySlavesEnabled());
	}

	/*
	 * ******************** Task state.  ********************
	 */

	/**
	 * Monitor synchronized. Shared.
	 *
	 * @return whether or not object operability has started.
	 */
	public boolean isStartupCompleted() {
		synchronized (this.isMonitor) {
			// checkReleased runs inside the monitor so that a concurrent release cannot happen
			// between the check and the call into the Imp.
			this.checkReleased();
			return this.imp().isStartupCompleted();
		}
	}

	/**
	 * Monitor synchronized. Shared.
	 *
	 * @param signalable {@link Signalable}.
	 */
	public void addStartupCompletedSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();
			// The signalable is only registered with the Imp; when and how often it is signalled
			// is decided there.
			this.imp().addStartupCompletedSignalable(signalable);
		}
	}


	/**
	 * Monitor synchronized. Shared.
	 *
	 * @param signalable {@link Signalable}.
	 */
	public void removeStartupCompletedSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();
			// Pairs with addStartupCompletedSignalable and must get the same instance that was
			// registered.
			this.imp().removeStartupCompletedSignalable(signalable);
		}
	}

	/**
	 * Monitor synchronized. Shared. The result is empty while partitioning data is not available
	 * from the Imp.
	 */
	public Optional<AnynodePartitioningSystemData> getPartitioning() {

		synchronized (this.isMonitor) {
			// As in the other accessors, this fails once the service has been released.
			this.checkReleased();

			return this.imp().getPartitioning();
		}
	}

	/**
	 * Monitor synchronized. Shared.
	 *
	 * @return {@link Optional} {@link PbRuntimeInfo}.
	 */
	public final Optional<PbRuntimeInfo> getRuntimeInfo() {
		// Declared final like the other runtime-info members, so the locking and released check
		// cannot be bypassed by an override.
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.imp().getRuntimeInfo();
		}
	}

	/**
	 * Monitor synchronized. Shared.
	 *
	 * @param signalable {@link Signalable}.
	 */
	public final void addRuntimeInfoUpdatedSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.imp().addRuntimeInfoUpdatedSignalable(signalable);
		}
	}

	/**
	 * Monitor synchronized. Shared.
	 *
	 * @param signalable {@link Signalable}.
	 */
	public final void removeConfigRuntimeInfoUpdatedSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			// This pairs with addRuntimeInfoUpdatedSignalable; a signalable should be removed with
			// the same instance that was added.
			this.imp().removeConfigRuntimeInfoUpdatedSignalable(signalable);
		}
	}


	/*
	 * ******************** Facade Implementation.  ********************
	 */

	/**
	 * Facade.
	 */
	public SystemIdentifierFacade systemIdentifier() {
		// The facade instances are created once in the constructor and the same object is returned
		// on every call, so callers may keep the reference; it still fails after release.
		return this.fixSystemIdentifier;
	}

	/**
	 * Facade.
	 */
	public ConfigFacade config() {
		return this.fixConfig;
	}

	/**
	 * Facade.
	 */
	public LicensesFacade licenses() {
		return this.fixLicenses;
	}

	/**
	 * Facade.
	 */
	public NetworkInterfaceConfigsFacade networkInterfaceConfigs() {
		return this.fixNetworkInterfaceConfigs;
	}

	/**
	 * Facade.
	 */
	public IpcServersFacade ipcServers() {
		return this.fixIpcServers;
	}

	/**
	 * Facade.
	 */
	public TracingOptionsFacade tracingOptions() {
		return this.fixTracingOptions;
	}

	/**
	 * Facade.
	 */
	public MaintenanceModeFacade maintenanceMode() {
		return this.fixMaintenanceMode;
	}

	/**
	 * Facade.
	 */
	public UserFriendlySystemNameFacade userFriendlySystemName() {
		return this.fixUserFriendlySystemName;
	}

	/**
	 * Facade.
	 */
	public HotStandbyMastersEnabledFacade hotStandbyMastersEnabled() {
		return this.fixHotStandbyMastersEnabled;
	}

	/**
	 * Facade.
	 */
	public HotStandbySlavesEnabledFacade hotStandbySlavesEnabled() {
		return this.fixHotStandbySlavesEnabled;
	}

	/**
	 * Monitor synchronized. Shared.
	 *
	 * @return {@link Optional} boolean value which represents whether or not AcAnfe node behind this service is currently compatible with implementation.
	 */
	public Optional<Boolean> isCompatible() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			// The result is empty while compatibility is not yet known, for example before the
			// node has reported in.
			return this.imp().isCompatible();
		}
	}

	/**
	 * Monitor synchronized. Shared.
	 *
	 * @throws XzwoSystemIncompatibleException if object raised compatibility error.
	 */
	public void checkCompatibility() throws XzwoSystemIncompatibleException {
		synchronized (this.isMonitor) {
			this.checkReleased();
			// Throws XzwoSystemIncompatibleException when the Imp reports an incompatibility; when
			// compatibility is unknown, the outcome is decided by the Imp.
			this.imp().checkCompatibility();
		}
	}

	/*
	 * ******************** Imp.  *******************
	 */

	private Imp imp() {
		// The cast goes through Object because the inherited imp field has a type that does not
		// convert to Imp directly; the constructor always passes an Imp, so this cast holds for
		// the whole life of the object.
		return (Imp) (Object) this.imp;
	}

	/*
	 * ******************** SystemIdentifier Facade Implementation.  ********************
	 */

	/**
	 * Facade Implementation.
	 */
	public static final class SystemIdentifierFacadeImpl extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.SystemIdentifierFacadeImp> implements SystemIdentifierFacade {
		/**
		 * {@link DeferredExclusiveAccessFacadeImpl}.
		 *
		 * @param delegate        {@link AnynodeConfigService}.
		 * @param delegateMonitor monitor.
		 * @param imp             {@link Imp.SystemIdentifierFacadeImp}.
		 */
		protected SystemIdentifierFacadeImpl(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.SystemIdentifierFacadeImp imp) {
			// delegateMonitor must be the owning service's monitor so the facade's locking matches
			// the service's own.
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return {@link Optional} {@link PbIdentifierSystemData}.
		 */
		@Override
		public final Optional<PbIdentifierSystemData> get() {
			// Reads return an empty Optional while no value is held yet.
			synchronized (this.isDelegateMonitor) {
				// Every facade call checks the owning service, not the facade, so a call after the
				// service is released fails here even though the facade object is still reachable.
				this.isDelegate.checkReleased();
				return this.fixImp.get();
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param token            {@link ExclusiveAccessToken}.
		 * @param systemIdentifier {@link PbIdentifier} of the target system.
		 * @param value            to be set.
		 * @return {@link FutureResult} of {@link  PbIdentifierSystemData}, or {@link UnexpectedException}.
		 */
		public FutureResult<PbIdentifierSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final PbIdentifier value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// The future is created while the monitor is held, but it completes later outside
				// the lock; callers must not assume the value is already applied when this
				// returns.
				return this.fixImp.set(token, systemIdentifier, value);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void addUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Registration only; the signalable fires when the Imp reports the value as
				// updated.
				this.fixImp.addUpdatedSignalable(signalable);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void removeUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Must be given the same instance that was added.
				this.fixImp.removeUpdatedSignalable(signalable);
			}
		}
	}

	/*
	 * ******************** Config Facade Implementation.  ********************
	 */

	/**
	 * Facade Implementation.
	 */
	public static final class ConfigFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.ConfigFacadeImp> {
		/**
		 * {@link DeferredExclusiveAccessFacadeImpl}.
		 *
		 * @param delegate        {@link AnynodeConfigService}.
		 * @param delegateMonitor monitor.
		 * @param imp             {@link Imp.ConfigFacadeImp}.
		 */
		protected ConfigFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.ConfigFacadeImp imp) {
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link AnynodeConfigSystemData}.
		 */
		public final Optional<AnynodeConfigSystemData> get() {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Empty while no configuration is held yet.
				return this.fixImp.get();
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param token                   {@link ExclusiveAccessToken}.
		 * @param systemIdentifier        {@link PbIdentifier} of the target system.
		 * @param value                   to be set.
		 * @param applyReplicationOptions whether replication options are applied.
		 * @return {@link FutureResult} of {@link AnynodeConfigSystemData}, or {@link UnexpectedException}.
		 */
		public FutureResult<AnynodeConfigSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final ConfigStatusConfiguration value, final boolean applyReplicationOptions) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// The applyReplicationOptions flag is passed through unchanged; its effect is
				// decided by the Imp.
				return this.fixImp.set(token, systemIdentifier, value, applyReplicationOptions);
			}
		}


		/**
		 * Monitor synchronized. Shared. Sets without applying replication options.
		 */
		public FutureResult<AnynodeConfigSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final ConfigStatusConfiguration value) {
			// The lock is held across the whole call so the released check and the delegated set
			// see the same state; a release cannot slip in between them.
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// This overload always passes false, so callers that leave out the flag never
				// apply replication options.
				final boolean applyReplicationOptions = false;
				return this.fixImp.set(token, systemIdentifier, value, applyReplicationOptions);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void addUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.addUpdatedSignalable(signalable);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void removeUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.removeUpdatedSignalable(signalable);
			}
		}
	}

	/*
	 * ******************** Licenses Facade Implementation.  ********************
	 */

	/**
	 * Facade Implementation.
	 */
	public static final class LicensesFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.LicensesFacadeImp> {
		/**
		 * {@link DeferredExclusiveAccessFacadeImpl}.
		 *
		 * @param delegate        {@link AnynodeConfigService}.
		 * @param delegateMonitor monitor.
		 * @param imp             {@link Imp.LicensesFacadeImp}.
		 */
		protected LicensesFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.LicensesFacadeImp imp) {
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link LicLicenceObjectTableSystemData}.
		 */
		public final Optional<LicLicenceObjectTableSystemData> get() {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Empty while no licence table is held yet.
				return this.fixImp.get();
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param token            {@link ExclusiveAccessToken}.
		 * @param systemIdentifier {@link PbIdentifier} of the target system.
		 * @param value            to be set.
		 * @return {@link FutureResult} of {@link LicLicenceObjectTableSystemData}, or {@link UnexpectedException}.
		 */
		public FutureResult<LicLicenceObjectTableSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final LicLicenceObjectTable value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// The target system is given separately from the value, so the update is addressed
				// to that system.
				return this.fixImp.set(token, systemIdentifier, value);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void addUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.addUpdatedSignalable(signalable);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void removeUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.removeUpdatedSignalable(signalable);
			}
		}
	}

	/*
	 * ******************** NetworkInterfaceConfigs Facade Implementation.  ********************
	 */

	/**
	 * Facade Implementation.
	 */
	public static final class NetworkInterfaceConfigsFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.NetworkInterfaceConfigsFacadeImp> {
		/**
		 * {@link DeferredExclusiveAccessFacadeImpl}.
		 *
		 * @param delegate        {@link AnynodeConfigService}.
		 * @param delegateMonitor monitor.
		 * @param imp             {@link Imp.NetworkInterfaceConfigsFacadeImp}.
		 */
		protected NetworkInterfaceConfigsFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.NetworkInterfaceConfigsFacadeImp imp) {
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link NetworkInterfaceConfigTableSystemData}.
		 */
		public final Optional<NetworkInterfaceConfigTableSystemData> get() {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Empty while no network interface configuration is held yet.
				return this.fixImp.get();
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param token            {@link ExclusiveAccessToken}.
		 * @param systemIdentifier {@link PbIdentifier} of the target system.
		 * @param value            to be set.
		 * @return {@link FutureResult} of {@link  NetworkInterfaceConfigTableSystemData}, or {@link UnexpectedException}.
		 */
		public FutureResult<NetworkInterfaceConfigTableSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final NetworkInterfaceConfigTable value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Completes with the stored system data, or fails with UnexpectedException.
				return this.fixImp.set(token, systemIdentifier, value);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void addUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.addUpdatedSignalable(signalable);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void removeUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.removeUpdatedSignalable(signalable);
			}
		}
	}

	/*
	 * ******************** IpcServers Facade Implementation.  ********************
	 */

	/**
	 * Facade Implementation.
	 */
	public static final class IpcServersFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.IpcServersFacadeImp> {
		/**
		 * {@link DeferredExclusiveAccessFacadeImpl}.
		 *
		 * @param delegate        {@link AnynodeConfigService}.
		 * @param delegateMonitor monitor.
		 * @param imp             {@link Imp.IpcServersFacadeImp}.
		 */
		protected IpcServersFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.IpcServersFacadeImp imp) {
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link IpcServerRecordTableSystemData}.
		 */
		public final Optional<IpcServerRecordTableSystemData> get() {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Empty while no IPC server table is held yet.
				return this.fixImp.get();
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param token            {@link ExclusiveAccessToken}.
		 * @param systemIdentifier {@link PbIdentifier} of the target system.
		 * @param value            to be set.
		 * @return {@link FutureResult} of {@link  IpcServerRecordTableSystemData}, or {@link UnexpectedException}.
		 */
		public FutureResult<IpcServerRecordTableSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final IpcServerRecordTable value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Completes with the stored system data, or fails with UnexpectedException.
				return this.fixImp.set(token, systemIdentifier, value);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void addUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.addUpdatedSignalable(signalable);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void removeUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.removeUpdatedSignalable(signalable);
			}
		}
	}

	/*
	 * ******************** TracingOptions Facade Implementation.  ********************
	 */

	/**
	 * Facade Implementation.
	 */
	public static final class TracingOptionsFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.TracingOptionsFacadeImp> {
		/**
		 * {@link DeferredExclusiveAccessFacadeImpl}.
		 *
		 * @param delegate        {@link AnynodeConfigService}.
		 * @param delegateMonitor monitor.
		 * @param imp             {@link Imp.TracingOptionsFacadeImp}.
		 */
		protected TracingOptionsFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final Imp.TracingOptionsFacadeImp imp) {
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link TracingOptionsSystemData}.
		 */
		public final Optional<TracingOptionsSystemData> get() {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Empty while no tracing options are held yet.
				return this.fixImp.get();
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param token            {@link ExclusiveAccessToken}.
		 * @param systemIdentifier {@link PbIdentifier} of the target system.
		 * @param value            to be set.
		 * @return {@link FutureResult} of {@link  TracingOptionsSystemData}, or {@link UnexpectedException}.
		 */
		public FutureResult<TracingOptionsSystemData, UnexpectedException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final TracingOptions value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Completes with the stored system data, or fails with UnexpectedException.
				return this.fixImp.set(token, systemIdentifier, value);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void addUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.addUpdatedSignalable(signalable);
			}
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @param signalable {@link Signalable}.
		 */
		public final void removeUpdatedSignalable(final Signalable signalable) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				this.fixImp.removeUpdatedSignalable(signalable);
			}
		}
	}

}
