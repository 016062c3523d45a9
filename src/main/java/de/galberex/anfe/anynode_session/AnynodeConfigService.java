/*
 * Publishes the configuration held by a configuration service as separately readable values, from
 * partitioning and system identifier to the hot standby maps, and writes single values back under
 * exclusive access. The Imp task waits until the configuration service has started. After that,
 * each run converts a changed configuration into a partitioning and republishes every derived
 * value, asserting and replacing a value's signal when it differs. Public facades lock the service
 * monitor and forward to Imp facades, which check token, partitioning, session and system
 * identifier before queuing a pending operation. Later task runs advance that operation through
 * directory preparation, saving, republishing and optional cleanup.
 */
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
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTable;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTableSystemData;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.DeferredExclusiveAccessFacadeImpl;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.SystemIdentifierFacade;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;
import de.galberex.anfe.system_name.UserFriendlySystemName;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMap;
import de.galberex.xzwo.cs.object.CsObjectRecordNameToDefaultableBooleanMapSystemData;
import de.galberex.xzwo_system.BooleanSystemData;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.DeferredExclusiveAccessController;
import de.galberex.xzwo_system.DeferredExclusiveAccessDelegator;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.MissingContextDataException;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynode_config.AnynodePartitioningRequiresSystemIdentifierException;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbHaltException;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.anfe.config.config_status.object.MediaSourcesFileBasedProviderTable;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedOptions;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameList;
import de.galberex.xzwo.res.ResNameSet;
import de.galberex.xzwo.res.ResRoot;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import de.galberex.anfe.config.config_status.object.HttpServerTable;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.http.server.HttpServerOptions;
import de.galberex.anfe.resource_exploror.ResourceExplorerRoot;
import de.galberex.pb.PbAsserts;
import de.galberex.base.UnavailableException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.recfile.RecFileStack;

/**
 * Service at AnyNode representing configuration.
 */
public final class AnynodeConfigService extends AsyncHaltTaskTemplate {
	/**
	 * Sort under which the reference-counting framework tracks instances of this service. Imp and
	 * every pending operation class below declare a sort of their own.
	 */
	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeConfigService.class);
	/**
	 * These cause ids are plain string constants. The Set*Operation classes at the end of Imp pass
	 * string literals with the same text to setAndSave, not these constants, so editing one side
	 * does not change the other.
	 */
	public final static String SYSTEM_IDENTIFIER_ID = "SYSTEM_IDENTIFIER";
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
		// The Imp has to exist before the service because the superclass constructor takes it. The
		// finally releases this method's own reference to the Imp on both paths, so a throwing
		// service constructor does not leave that reference held here.
		final Imp imp = new Imp(csConfigurationService, anchorFactory);
		try {
			// Only the new service is handed back; the Imp is reached afterwards only through the
			// service and its facades.
			return new AnynodeConfigService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	/**
	 * The ten facade fields are assigned once in the constructor and only read afterwards. Each
	 * wraps the Imp facade of the same name and pairs it with this service's monitor.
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
		// super runs first and sets up isMonitor and the stored Imp; the facade constructors below
		// read this.isMonitor, so they must come after this call.
		super(SORT, imp);
		// Every facade gets the same monitor. A call on any facade therefore serialises with the
		// service's own locked methods and with calls on the other facades.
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
		// Every locked method here follows one order: take this service's monitor, call
		// checkReleased, then call the Imp, which takes its own monitor. The service monitor is
		// thus always taken before the Imp monitor.
		synchronized (this.isMonitor) {
			this.checkReleased();
			// Turns true once the Imp's ActiveState has run for the first time, which happens
			// after the first configuration read from the configuration service has been converted
			// and published.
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
			// Registers on the Imp's startup signal. That signal is asserted once and never
			// replaced, so, unlike the per-value update signals, one registration stays valid for
			// the service's lifetime.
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
			// Removes from the same startup signal that addStartupCompletedSignalable registers
			// on.
			this.imp().removeStartupCompletedSignalable(signalable);
		}
	}

	public PbOptional<AnynodePartitioningSystemData> getPartitioning() {

		synchronized (this.isMonitor) {
			this.checkReleased();

			// The partitioning is the converted form of the last configuration seen. It is empty
			// before the first conversion, when the configuration service holds no configuration,
			// and when conversion threw a PbConversionException.
			return this.imp().getPartitioning();
		}
	}

	/**
	 * Monitor synchronized. Shared.
	 *
	 * @return {@link Optional} {@link PbRuntimeInfo}.
	 */
	public final PbOptional<PbRuntimeInfo> getRuntimeInfo() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			// The runtime info is taken as a PbOptional from the partitioning's config info, so it
			// can be empty even while a partitioning is present.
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

			// The runtime info signal is asserted and then swapped for a fresh one whenever the
			// value changes. A signalable added here sits on the current signal only and has to be
			// added again to hear about a later change.
			this.imp().addRuntimeInfoUpdatedSignalable(signalable);
		}
	}

	/**
	 * Monitor synchronized. Shared.
	 *
	 * @param signalable {@link Signalable}.
	 */
	public final void removeRuntimeInfoUpdatedSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			// Removal goes to the signal current at this moment; a registration left on an already
			// replaced signal is not touched by this call.
			this.imp().removeRuntimeInfoUpdatedSignalable(signalable);
		}
	}


	/*
	 * ******************** Facade Implementation.  ********************
	 */

	/**
	 * Facade.
	 */
	public SystemIdentifierFacade systemIdentifier() {
		// The facade accessors neither lock nor check release, because they only return fields
		// fixed in the constructor; every method on the returned facade does both.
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
	public PbOptional<Boolean> isCompatible() {
		// Compatibility is read directly from the configuration service's facade, not from the
		// published partitioning, so it needs no completed startup and queues no operation.
		synchronized (this.isMonitor) {
			this.checkReleased();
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
			// Any XzwoSystemIncompatibleException comes from the configuration service's own check
			// and is passed on to the caller unchanged.
			this.imp().checkCompatibility();
		}
	}

	/*
	 * ******************** Imp.  *******************
	 */

	private Imp imp() {
		// Returns the Imp that the constructor handed to super. The cast goes through Object
		// before narrowing to Imp.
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
		protected SystemIdentifierFacadeImpl(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.SystemIdentifierFacadeImp imp) {
			// The delegate monitor passed in is the service's isMonitor, so the methods below lock
			// the outer service first and then reach the Imp facade, which locks the Imp.
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return {@link Optional} {@link PbIdentifierSystemData}.
		 */
		@Override
		public final PbOptional<PbIdentifierSystemData> get() {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// The value is empty until a partitioning exists. Otherwise it pairs the
				// partitioning's key with the system identifier stored inside the partitioning
				// data.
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
		public PbFutureResult<PbIdentifierSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final PbIdentifier value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Only release is checked here. Token ownership, partitioning presence, session
				// and identifier match are checked by the Imp facade, which reports each failure
				// as an already completed future rather than by throwing.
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
				// Attaches to the update signal current at the time of the call. Because that
				// signal is replaced after each change, one registration reports one change.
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
				// Removes only from the current signal; a signalable attached before the last
				// change is still on the replaced signal.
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
		protected ConfigFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.ConfigFacadeImp imp) {
			// Wraps the Imp facade for the whole configuration. This is the only facade here with
			// a replication option and the only one whose save is followed by file cleanups.
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link AnynodeConfigSystemData}.
		 */
		public final PbOptional<AnynodeConfigSystemData> get() {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Returns the entire configuration taken from the partitioning data, paired with
				// the partitioning's system identifier, or empty while no partitioning exists.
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
		public PbFutureResult<AnynodeConfigSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final ConfigStatusConfiguration value, final boolean applyReplicationOptions) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// The replication flag travels unchanged to the Imp, which sets it on the
				// generation options used to turn the edited partitioning data back into a
				// configuration.
				return this.fixImp.set(token, systemIdentifier, value, applyReplicationOptions);
			}
		}


		/**
		 * Monitor synchronized. Shared. Sets without applying replication options.
		 */
		public PbFutureResult<AnynodeConfigSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final ConfigStatusConfiguration value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// The short overload pins the flag to false, so both overloads end in the same Imp
				// call.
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
				// Registers on the config update signal, which is asserted and replaced whenever
				// the published configuration changes.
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
		protected LicensesFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.LicensesFacadeImp imp) {
			// Wraps the Imp facade for the license table; its save step runs with no trace
			// directory removal and no file cleanup.
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link LicLicenceObjectTableSystemData}.
		 */
		public final PbOptional<LicLicenceObjectTableSystemData> get() {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Returns the license table from the partitioning data, paired with the
				// partitioning's system identifier.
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
		public PbFutureResult<LicLicenceObjectTableSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final LicLicenceObjectTable value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// The Imp replaces only the license table in a builder started from the current
				// partitioning data. Every other part of the configuration is rebuilt from what is
				// currently published.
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
		protected NetworkInterfaceConfigsFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.NetworkInterfaceConfigsFacadeImp imp) {
			// Wraps the Imp facade for the network interface configuration table; it shares the
			// forwarding pattern of the facades above.
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link NetworkInterfaceConfigTableSystemData}.
		 */
		public final PbOptional<NetworkInterfaceConfigTableSystemData> get() {
			synchronized (this.isDelegateMonitor) {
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
		 * @return {@link FutureResult} of {@link  NetworkInterfaceConfigTableSystemData}, or {@link UnexpectedException}.
		 */
		public PbFutureResult<NetworkInterfaceConfigTableSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final NetworkInterfaceConfigTable value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// The table is written with setNetworkInterfaceConfigs on a builder of the current
				// partitioning data and then saved through the configuration service.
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
		protected IpcServersFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.IpcServersFacadeImp imp) {
			// Wraps the Imp facade for the IPC server table; the save step runs with no extra
			// directory or cleanup work.
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link IpcServerRecordTableSystemData}.
		 */
		public final PbOptional<IpcServerRecordTableSystemData> get() {
			synchronized (this.isDelegateMonitor) {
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
		 * @return {@link FutureResult} of {@link  IpcServerRecordTableSystemData}, or {@link UnexpectedException}.
		 */
		public PbFutureResult<IpcServerRecordTableSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final IpcServerRecordTable value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// Forwards the new IPC server table. Failures from the Imp checks come back as
				// completed futures, so the caller always receives a future.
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
		protected TracingOptionsFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.TracingOptionsFacadeImp imp) {
			// Wraps the Imp facade for the tracing options; its set is the only one that may
			// remove the trace directory first.
			super(delegate, delegateMonitor, imp);
		}

		/**
		 * Monitor synchronized. Shared.
		 *
		 * @return the {@link TracingOptionsSystemData}.
		 */
		public final PbOptional<TracingOptionsSystemData> get() {
			synchronized (this.isDelegateMonitor) {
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
		 * @return {@link FutureResult} of {@link  TracingOptionsSystemData}, or {@link UnexpectedException}.
		 */
		public PbFutureResult<TracingOptionsSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier,
				final TracingOptions value) {
			synchronized (this.isDelegateMonitor) {
				this.isDelegate.checkReleased();
				// When the partitioning's current options have tracing inactive and the new value
				// has it active, the Imp queues a trace directory removal ahead of the save. The
				// directory creation step that follows adds the trace directory back.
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


    /**
     * Wraps the Imp facade for the maintenance mode flag, published as a BooleanSystemData that
     * pairs the flag with the partitioning's system identifier.
     */
    public static final class MaintenanceModeFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.MaintenanceModeFacadeImp> {

        protected MaintenanceModeFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.MaintenanceModeFacadeImp imp) {
            super(delegate, delegateMonitor, imp);
        }

        /**
         * Empty until a partitioning exists; the flag comes from isMaintenanceMode of the
         * partitioning data.
         */
        public final PbOptional<BooleanSystemData> get() {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.get();
            }
        }

        /**
         * The flag is a primitive boolean, so there is no null value to reject. The Imp writes it
         * with setMaintenanceMode.
         */
        public PbFutureResult<BooleanSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final boolean value) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.set(token, systemIdentifier, value);
            }
        }

        public final void addUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.addUpdatedSignalable(signalable);
            }
        }

        public final void removeUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.removeUpdatedSignalable(signalable);
            }
        }
    }

    /**
     * Wraps the Imp facade for the user friendly system name. Its setter is the only one that
     * accepts an optional token.
     */
    public static final class UserFriendlySystemNameFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.UserFriendlySystemNameFacadeImp> {

        protected UserFriendlySystemNameFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.UserFriendlySystemNameFacadeImp imp) {
            super(delegate, delegateMonitor, imp);
        }

        /**
         * The published name is the partitioning data's own name object, not paired with a system
         * identifier the way the other values are.
         */
        public PbOptional<UserFriendlySystemName> get() {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.get();
            }
        }

        /**
         * With an empty token the Imp skips the ownership check and goes straight to the
         * partitioning and session checks. The save then runs with the delegator's low-level
         * token, just as for a present token.
         */
        public PbFutureResult<UserFriendlySystemName, PbException> set(final PbOptional<ExclusiveAccessToken> token, final PbIdentifier systemIdentifier, final UserFriendlySystemName value) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.set(token, systemIdentifier, value);
            }
        }

        public final void addUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.addUpdatedSignalable(signalable);
            }
        }

        public final void removeUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.removeUpdatedSignalable(signalable);
            }
        }
    }

    /**
     * Wraps the Imp facade for the hot standby masters map, a mapping from object record names to
     * defaultable booleans.
     */
    public static final class HotStandbyMastersEnabledFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.HotStandbyMastersEnabledFacadeImp> {

        protected HotStandbyMastersEnabledFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.HotStandbyMastersEnabledFacadeImp imp) {
            super(delegate, delegateMonitor, imp);
        }

        public final PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> get() {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.get();
            }
        }

        /**
         * The whole map is replaced in a builder of the current partitioning data; entries are not
         * merged with the published map.
         */
        public PbFutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsObjectRecordNameToDefaultableBooleanMap value) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.set(token, systemIdentifier, value);
            }
        }

        public final void addUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.addUpdatedSignalable(signalable);
            }
        }

        public final void removeUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.removeUpdatedSignalable(signalable);
            }
        }
    }

    /**
     * Wraps the Imp facade for the hot standby slaves map and mirrors the masters facade above.
     */
    public static final class HotStandbySlavesEnabledFacade extends DeferredExclusiveAccessFacadeImpl<AnynodeConfigService, Imp.HotStandbySlavesEnabledFacadeImp> {

        protected HotStandbySlavesEnabledFacade(final AnynodeConfigService delegate, final Object delegateMonitor, final AnynodeConfigService.Imp.HotStandbySlavesEnabledFacadeImp imp) {
            super(delegate, delegateMonitor, imp);
        }

        public final PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> get() {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.get();
            }
        }

        /**
         * Replaces the whole slaves map through setHotStandbySlavesEnabled and saves the rebuilt
         * configuration.
         */
        public PbFutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsObjectRecordNameToDefaultableBooleanMap value) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                return fixImp.set(token, systemIdentifier, value);
            }
        }

        public final void addUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.addUpdatedSignalable(signalable);
            }
        }

        public final void removeUpdatedSignalable(final Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();
                fixImp.removeUpdatedSignalable(signalable);
            }
        }
    }

    /**
     * Holds every published value and signal and runs as the task behind the service. Fields named
     * ext are what readers see, int fields are internal bookkeeping, and access to them goes
     * through isMonitor. runImpl advances the state machine and the pending operations.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * The Imp has its own sort, separate from the service's SORT.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Starts in the state that waits for the configuration service, moves to ActiveState once
         * that service has started, and moves to EndState when a halt is requested.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * Retained in the constructor and released in onReleaseImpl. Reads, compatibility checks
         * and saves all go through its value().
         */
        private final CsConfigurationService fixCsConfigurationService;
        /**
         * Asserted the first time ActiveState runs and never replaced afterwards.
         */
        private final Signal fixStartupCompletedSignal = Signal.newInstance();

        /**
         * One controller per published value, each given a label used in tracing. A facade setter
         * only proceeds for a token that its own controller reports as owner.
         */
        private final DeferredExclusiveAccessController fixSystemIdentifierExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "system identifier");
        private final DeferredExclusiveAccessController fixConfigExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "config");
        private final DeferredExclusiveAccessController fixLicensesExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "licenses");
        private final DeferredExclusiveAccessController fixNetworkInterfaceConfigsExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "network interfaces");
        private final DeferredExclusiveAccessController fixIpcServersExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "IPC servers");
        private final DeferredExclusiveAccessController fixTracingOptionsExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "tracing options");
        private final DeferredExclusiveAccessController fixMaintenanceModeExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "maintenance mode");
        private final DeferredExclusiveAccessController fixUserFriendlySystemNameExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "user friendly system name");
        private final DeferredExclusiveAccessController fixHotStandbyMastersEnabledExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "hot standby masters enabled");
        private final DeferredExclusiveAccessController fixHotStandbySlavesEnabledExclusiveAccessController = DeferredExclusiveAccessController.newInstance(this.isTrs, "hot standby slaves enabled");
        /**
         * Ties the ten value controllers to the configuration service's exclusive access. Its
         * low-level token, not the caller's token, is what each save hands to setAndSave.
         */
        private final DeferredExclusiveAccessDelegator fixDeferredExclusiveAccessDelegator;

        private SystemIdentifierFacadeImp fixSystemIdentifier;
        private ConfigFacadeImp fixConfig;
        private LicensesFacadeImp fixLicenses;
        private NetworkInterfaceConfigsFacadeImp fixNetworkInterfaceConfigs;
        private IpcServersFacadeImp fixIpcServers;
        private TracingOptionsFacadeImp fixTracingOptions;
        private MaintenanceModeFacadeImp fixMaintenanceMode;
        private UserFriendlySystemNameFacadeImp fixUserFriendlySystemName;
        private HotStandbyMastersEnabledFacadeImp fixHotStandbyMastersEnabled;
        private HotStandbySlavesEnabledFacadeImp fixHotStandbySlavesEnabled;

        /**
         * The configuration last converted, either by ActiveState or by a finished save. A new
         * configuration is converted and published only when it differs from this one.
         */
        private PbOptional<CsConfigurationSystemData> intLastCsConfiguration = PbOptional.empty();
        /**
         * Operations queued by the setters. Each task run processes all of them before the state
         * machine proceeds, and onReleaseImpl releases the list.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

        /**
         * Published partitioning. It is replaced on every conversion and has no update signal of
         * its own; readers learn of changes through the per-value signals.
         */
        private PbOptional<AnynodePartitioningSystemData> extPartitioning = PbOptional.empty();
        /**
         * Each ext value below starts empty and has a matching signal. When the value changes,
         * that signal is asserted and a new one takes its place.
         */
        private PbOptional<PbIdentifierSystemData> extSystemIdentifier = PbOptional.empty();
        private Signal extSystemIdentifierUpdatedSignal = Signal.newInstance();
        private PbOptional<AnynodeConfigSystemData> extConfig = PbOptional.empty();
        private Signal extConfigUpdatedSignal = Signal.newInstance();
        private PbOptional<PbRuntimeInfo> extRuntimeInfo = PbOptional.empty();
        private Signal extRuntimeInfoUpdatedSignal = Signal.newInstance();
        private PbOptional<LicLicenceObjectTableSystemData> extLicenses = PbOptional.empty();
        private Signal extLicensesUpdatedSignal = Signal.newInstance();
        private PbOptional<NetworkInterfaceConfigTableSystemData> extNetworkInterfaceConfigs = PbOptional.empty();
        private Signal extNetworkInterfaceConfigsUpdatedSignal = Signal.newInstance();
        private PbOptional<IpcServerRecordTableSystemData> extIpcServers = PbOptional.empty();
        private Signal extIpcServersUpdatedSignal = Signal.newInstance();
        private PbOptional<TracingOptionsSystemData> extTracingOptions = PbOptional.empty();
        private Signal extTracingOptionsUpdatedSignal = Signal.newInstance();
        private PbOptional<BooleanSystemData> extMaintenanceMode = PbOptional.empty();
        private Signal extMaintenanceModeUpdatedSignal = Signal.newInstance();
        private PbOptional<UserFriendlySystemName> extUserFriendlySystemName = PbOptional.empty();
        private Signal extUserFriendlySystemNameUpdatedSignal = Signal.newInstance();
        private PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> extHotStandbyMastersEnabled = PbOptional.empty();
        private Signal extHotStandbyMastersEnabledUpdatedSignal = Signal.newInstance();
        private PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> extHotStandbySlavesEnabled = PbOptional.empty();
        private Signal extHotStandbySlavesEnabledUpdatedSignal = Signal.newInstance();

        private Imp(final CsConfigurationService csConfigurationService, final TraceAnchorFactory anchorFactory) {
            super(SORT, AnynodeConfigService.class, anchorFactory);

            // A null service is rejected before anything is retained, so construction fails
            // without holding a reference.
            PbArguments.checkNotNull(csConfigurationService, "csConfigurationService");
            // The configuration service is retained here, so this object holds a reference it must
            // give back when it is released.
            this.fixCsConfigurationService = References.retain(csConfigurationService);
            // Completes the retained service's trace anchor from this Imp's parent anchor factory,
            // before the service is used by anything else in this constructor.
            this.fixCsConfigurationService.completeAnchor(this.isTrs.parentAnchorFactory());

            // The delegator receives the task's signalable, the service's facade, the system
            // identifier controller on its own and the nine other controllers as an array. The
            // cast fails if the service's facade is not a DeferredExclusiveAccessFacadeImpl.
            this.fixDeferredExclusiveAccessDelegator = DeferredExclusiveAccessDelegator.newInstance(this.isTrs, this.isTask.asSignalable(), (DeferredExclusiveAccessFacadeImpl) this.fixCsConfigurationService.value(), this.fixSystemIdentifierExclusiveAccessController, new DeferredExclusiveAccessController[]{this.fixConfigExclusiveAccessController, this.fixLicensesExclusiveAccessController, this.fixNetworkInterfaceConfigsExclusiveAccessController, this.fixIpcServersExclusiveAccessController, this.fixTracingOptionsExclusiveAccessController, this.fixMaintenanceModeExclusiveAccessController, this.fixUserFriendlySystemNameExclusiveAccessController, this.fixHotStandbyMastersEnabledExclusiveAccessController, this.fixHotStandbySlavesEnabledExclusiveAccessController});

            // Each Imp facade shares this Imp's monitor and receives the controller for its own
            // value, which it checks tokens against.
            this.fixSystemIdentifier = new SystemIdentifierFacadeImp(this, this.isMonitor, this.fixSystemIdentifierExclusiveAccessController);
            this.fixConfig = new ConfigFacadeImp(this, this.isMonitor, this.fixConfigExclusiveAccessController);
            this.fixLicenses = new LicensesFacadeImp(this, this.isMonitor, this.fixLicensesExclusiveAccessController);
            this.fixNetworkInterfaceConfigs = new NetworkInterfaceConfigsFacadeImp(this, this.isMonitor, this.fixNetworkInterfaceConfigsExclusiveAccessController);
            this.fixIpcServers = new IpcServersFacadeImp(this, this.isMonitor, this.fixIpcServersExclusiveAccessController);
            this.fixTracingOptions = new TracingOptionsFacadeImp(this, this.isMonitor, this.fixTracingOptionsExclusiveAccessController);
            this.fixMaintenanceMode = new MaintenanceModeFacadeImp(this, this.isMonitor, this.fixMaintenanceModeExclusiveAccessController);
            this.fixUserFriendlySystemName = new UserFriendlySystemNameFacadeImp(this, this.isMonitor, this.fixUserFriendlySystemNameExclusiveAccessController);
            this.fixHotStandbyMastersEnabled = new HotStandbyMastersEnabledFacadeImp(this, this.isMonitor, this.fixHotStandbyMastersEnabledExclusiveAccessController);
            this.fixHotStandbySlavesEnabled = new HotStandbySlavesEnabledFacadeImp(this, this.isMonitor, this.fixHotStandbySlavesEnabledExclusiveAccessController);
        }

        public boolean isStartupCompleted() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Reflects whether ActiveState has run at least once.
                return this.fixStartupCompletedSignal.isAsserted();
            }
        }

        public void addStartupCompletedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // The startup signal is never replaced, so a registration here stays attached
                // until removed.
                this.fixStartupCompletedSignal.addSignalable(signalable);
            }
        }

        public void removeStartupCompletedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        public PbOptional<AnynodePartitioningSystemData> getPartitioning() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Returned as stored; the PbOptional is replaced, never mutated, by
                // externalizePartitioning.
                return this.extPartitioning;
            }
        }

        public final PbOptional<PbRuntimeInfo> getRuntimeInfo() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.extRuntimeInfo;
            }
        }

        public final void addRuntimeInfoUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Attaches to the runtime info signal current now; externalizeRuntimeInfo replaces
                // it on each change.
                this.extRuntimeInfoUpdatedSignal.addSignalable(signalable);
            }
        }

        /**
         * Removes a listener from the runtime info signal, the same one
         * addRuntimeInfoUpdatedSignalable adds to.
         */
        public final void removeRuntimeInfoUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.extRuntimeInfoUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * The Imp facade accessors do not lock, because the fields are set once in the
         * constructor.
         */
        public SystemIdentifierFacadeImp systemIdentifier() {
            return this.fixSystemIdentifier;
        }

        public ConfigFacadeImp config() {
            return this.fixConfig;
        }

        public LicensesFacadeImp licenses() {
            return this.fixLicenses;
        }

        public NetworkInterfaceConfigsFacadeImp networkInterfaceConfigs() {
            return this.fixNetworkInterfaceConfigs;
        }

        public IpcServersFacadeImp ipcServers() {
            return this.fixIpcServers;
        }

        public TracingOptionsFacadeImp tracingOptions() {
            return this.fixTracingOptions;
        }

        /**
         * First state. It lets the task be signalled when the configuration service finishes
         * starting and hands over to ActiveState once it has.
         */
        private class WaitingForCsConfigurationServiceStartupCompletedState
                extends StateMachine.State {

            @Override
            public void enter() {
                // Entering registers the task, so the service's startup completion triggers
                // another run.
                fixCsConfigurationService.addStartupCompletedSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // The check runs on every pass. Since startImpl schedules a first run, a service
                // that had already started before registration is still noticed.
                if (fixCsConfigurationService.isStartupCompleted()) {
                    fixStateMachine.assignState(new ActiveState());
                }
            }

            @Override
            public void leave() {
                // Leaving drops the registration; from here on ActiveState follows configuration
                // updates instead.
                fixCsConfigurationService.removeStartupCompletedSignalable(isTask.asSignalable());
            }
        }

        /**
         * Final state, reached once runImpl sees a halt request.
         */
        private class EndState extends StateMachine.State {
            @Override
            public void execute() {
                // Halts the task on each pass through this state.
                haltTask();
            }
        }

        /**
         * The remaining accessors return the facade fields fixed in the constructor, without
         * locking.
         */
        public MaintenanceModeFacadeImp maintenanceMode() {
            return fixMaintenanceMode;
        }

        public UserFriendlySystemNameFacadeImp userFriendlySystemName() {
            return fixUserFriendlySystemName;
        }

        public HotStandbyMastersEnabledFacadeImp hotStandbyMastersEnabled() {
            return fixHotStandbyMastersEnabled;
        }

        public HotStandbySlavesEnabledFacadeImp hotStandbySlavesEnabled() {
            return fixHotStandbySlavesEnabled;
        }

        public PbOptional<Boolean> isCompatible() {
            synchronized (isMonitor) {
                checkReleased();
                // Asks the configuration service's facade directly, under the Imp monitor.
                return fixCsConfigurationService
                    .value()
                    .isCompatible();
            }
        }

        public void checkCompatibility() throws XzwoSystemIncompatibleException {
            synchronized (isMonitor) {
                checkReleased();
                fixCsConfigurationService
                    .value()
                    .checkCompatibility();
            }
        }

        @Override
        protected void startImpl() {
            // The state machine starts in the waiting state, and the task is scheduled at once so
            // execute can see a configuration service that has already started.
            fixStateMachine.start(new WaitingForCsConfigurationServiceStartupCompletedState());
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // The halt check comes first, so the state machine proceeds into EndState on this same
            // run and not on a later one.
            if (extHalt) {
                fixStateMachine.assignState(new EndState());
            }
            // Pending operations run before the state machine proceeds. A save that finishes here
            // updates intLastCsConfiguration before ActiveState compares against the service's
            // current configuration, so an equal configuration is not converted twice.
            intPendingOperations.processAll();
            // Runs the current state's execute, applying any state assigned just above.
            fixStateMachine.proceed();
        }

        @Override
        protected void onReleaseImpl() {
            // Pending operations are released first, while the service, controllers and delegator
            // they may refer to are still held; the rest follows, and the superclass release comes
            // last.
            References.cleanup(intPendingOperations);
            References.cleanup(fixCsConfigurationService);
            References.cleanup(fixSystemIdentifierExclusiveAccessController);
            References.cleanup(fixConfigExclusiveAccessController);
            References.cleanup(fixLicensesExclusiveAccessController);
            References.cleanup(fixNetworkInterfaceConfigsExclusiveAccessController);
            References.cleanup(fixIpcServersExclusiveAccessController);
            References.cleanup(fixTracingOptionsExclusiveAccessController);
            References.cleanup(fixMaintenanceModeExclusiveAccessController);
            References.cleanup(fixUserFriendlySystemNameExclusiveAccessController);
            References.cleanup(fixHotStandbyMastersEnabledExclusiveAccessController);
            References.cleanup(fixHotStandbySlavesEnabledExclusiveAccessController);
            References.cleanup(fixDeferredExclusiveAccessDelegator);
            // The template's own release runs after everything this Imp retained or created.
            super.onReleaseImpl();
        }

        private void externalizePartitioning(PbOptional<AnynodePartitioningSystemData> partitioning) {
            // The argument is always a PbOptional; an absent partitioning is an empty PbOptional,
            // not null.
            PbArguments.checkNotNull(partitioning, "partitioning");

            // Stored unconditionally and without a signal. Only the derived values below compare
            // and signal.
            extPartitioning = partitioning;

            // Every derived value starts empty. When the partitioning is absent, all eleven
            // published values are cleared and the signal of each one that was present fires.
            PbOptional<PbIdentifierSystemData> newSystemIdentifier = PbOptional.empty();
            PbOptional<PbRuntimeInfo> newRuntimeInfo = PbOptional.empty();
            PbOptional<AnynodeConfigSystemData> newConfig = PbOptional.empty();
            PbOptional<LicLicenceObjectTableSystemData> newLicenses = PbOptional.empty();
            PbOptional<NetworkInterfaceConfigTableSystemData> newNetworkInterfaceConfigs =
                    PbOptional.empty();
            PbOptional<IpcServerRecordTableSystemData> newIpcServers = PbOptional.empty();
            PbOptional<TracingOptionsSystemData> newTracingOptions = PbOptional.empty();
            PbOptional<BooleanSystemData> newMaintenanceMode = PbOptional.empty();
            PbOptional<UserFriendlySystemName> newUserFriendlySystemName = PbOptional.empty();
            PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> newHotStandbyMastersEnabled =
                    PbOptional.empty();
            PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> newHotStandbySlavesEnabled =
                    PbOptional.empty();

            if (partitioning.isPresent()) {
                // The partitioning's key becomes the system identifier paired with each derived
                // value. This is separate from the identifier inside the partitioning data, which
                // is what the system identifier value publishes.
                PbIdentifier systemIdentifier = partitioning
                    .get()
                    .getSystemIdentifier();

                newSystemIdentifier = PbOptional.of(PbIdentifierSystemData.newInstance(
                                                                                     systemIdentifier,
                                                                                     partitioning
                                                                                         .get()
                                                                                         .getData()
                                                                                         .getSystemIdentifier()));

                // Runtime info is taken as it is, already a PbOptional, and is not paired with the
                // key.
                newRuntimeInfo = partitioning
                    .get()
                    .getData()
                    .getConfig()
                    .getInfo();

                newConfig = PbOptional.of(
                                        AnynodeConfigSystemData.newInstance(systemIdentifier,
                                                                            partitioning
                                                                                .get()
                                                                                .getData()
                                                                                .getConfig()));

                newLicenses =
                        PbOptional.of(LicLicenceObjectTableSystemData.newInstance(systemIdentifier,
                                                                                partitioning
                                                                                    .get()
                                                                                    .getData()
                                                                                    .getLicenses()));

                newNetworkInterfaceConfigs = PbOptional.of(NetworkInterfaceConfigTableSystemData
                    .newInstance(systemIdentifier,
                                 partitioning
                                     .get()
                                     .getData()
                                     .getNetworkInterfaceConfigs()));

                newIpcServers = PbOptional.of(IpcServerRecordTableSystemData.newInstance(
                                                                                       systemIdentifier,
                                                                                       partitioning
                                                                                           .get()
                                                                                           .getData()
                                                                                           .getIpcServers()));

                newTracingOptions = PbOptional.of(TracingOptionsSystemData.newInstance(
                                                                                     systemIdentifier,
                                                                                     partitioning
                                                                                         .get()
                                                                                         .getData()
                                                                                         .getTracingOptions()));

                newMaintenanceMode = PbOptional.of(BooleanSystemData.newInstance(
                                                                               systemIdentifier,
                                                                               partitioning
                                                                                   .get()
                                                                                   .getData()
                                                                                   .isMaintenanceMode()));

                // The user friendly system name is published as it is, without the key.
                newUserFriendlySystemName = PbOptional.of(partitioning
                    .get()
                    .getData()
                    .getUserFriendlySystemName());

                newHotStandbyMastersEnabled = PbOptional
                    .of(CsObjectRecordNameToDefaultableBooleanMapSystemData
                        .newInstance(systemIdentifier,
                                     partitioning
                                         .get()
                                         .getData()
                                         .getHotStandbyMastersEnabled()));

                newHotStandbySlavesEnabled = PbOptional.of(CsObjectRecordNameToDefaultableBooleanMapSystemData
                    .newInstance(systemIdentifier,
                                 partitioning
                                     .get()
                                     .getData()
                                     .getHotStandbySlavesEnabled()));
            }

            // Values are published in this fixed order, so when several change together their
            // signals are asserted in this order.
            externalizeSystemIdentifier(newSystemIdentifier);
            externalizeRuntimeInfo(newRuntimeInfo);
            externalizeConfig(newConfig);
            externalizeLicenses(newLicenses);
            externalizeNetworkInterfaceConfigs(newNetworkInterfaceConfigs);
            externalizeIpcServers(newIpcServers);
            externalizeTracingOptions(newTracingOptions);
            externalizeMaintenanceMode(newMaintenanceMode);
            externalizeUserFriendlySystemName(newUserFriendlySystemName);
            externalizeHotStandbyMastersEnabled(newHotStandbyMastersEnabled);
            externalizeHotStandbySlavesEnabled(newHotStandbySlavesEnabled);
        }

        private void externalizeSystemIdentifier(PbOptional<PbIdentifierSystemData> newSystemIdentifier) {

            // Comparison uses equals, so a freshly built but equal value leaves the field, the
            // signal and the trace untouched.
            if (!extSystemIdentifier.equals(newSystemIdentifier)) {
                extSystemIdentifier = newSystemIdentifier;
                // Asserts the signal that current listeners are on, then installs a fresh signal
                // for later registrations.
                extSystemIdentifierUpdatedSignal.setAsserted();
                extSystemIdentifierUpdatedSignal = Signal.newInstance();
                if (extSystemIdentifier.isPresent()) {
                    // Only the identifier from the data is traced, not the paired key.
                    isTrs.appendFmt(getClass(),
                                    "externalizeSystemIdentifier",
                                    "System identifier updated: %s",
                                    new Object[] {extSystemIdentifier
                                        .get()
                                        .getData()});
                } else {
                    isTrs.append(getClass(),
                                 "externalizeSystemIdentifier",
                                 "System identifier updated: [empty]");
                }
            }
        }

        private void externalizeRuntimeInfo(PbOptional<PbRuntimeInfo> newConfig) {

            // The parameter is named newConfig but carries the new runtime info.
            if (!extRuntimeInfo.equals(newConfig)) {
                extRuntimeInfo = newConfig;
                extRuntimeInfoUpdatedSignal.setAsserted();
                extRuntimeInfoUpdatedSignal = Signal.newInstance();
                if (extRuntimeInfo.isPresent()) {
                    // The stored form of the runtime info goes into the trace as a buffer.
                    isTrs.appendBuffer(getClass(),
                                       "externalizeRuntimeInfo",
                                       "Runtime info updated: [present]",
                                       extRuntimeInfo
                                           .get()
                                           .store(),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeRuntimeInfo",
                                 "Runtime info updated: [empty]");
                }
            }
        }

        private void externalizeConfig(PbOptional<AnynodeConfigSystemData> newConfig) {

            if (!extConfig.equals(newConfig)) {
                extConfig = newConfig;
                extConfigUpdatedSignal.setAsserted();
                extConfigUpdatedSignal = Signal.newInstance();
                if (extConfig.isPresent()) {
                    // The config is traced in its stored form, produced with the flags given here.
                    isTrs.appendBuffer(getClass(),
                                       "externalizeConfig",
                                       "Config updated: [present]",
                                       extConfig
                                           .get()
                                           .store(false, false, true),
                                       false);
                } else {
                    isTrs.append(getClass(), "externalizeConfig", "Config updated: [empty]");
                }
            }
        }

        private void externalizeLicenses(PbOptional<LicLicenceObjectTableSystemData> newLicenses) {

            if (!extLicenses.equals(newLicenses)) {
                extLicenses = newLicenses;
                extLicensesUpdatedSignal.setAsserted();
                extLicensesUpdatedSignal = Signal.newInstance();
                if (extLicenses.isPresent()) {
                    // Licenses are stored for tracing with the ANYNODE configuration variant.
                    isTrs.appendBuffer(getClass(),
                                       "externalizeLicenses",
                                       "Licenses updated: [present]",
                                       extLicenses
                                           .get()
                                           .store(false, false, CsConfigurationVariant.ANYNODE),
                                       false);
                } else {
                    isTrs.append(getClass(), "externalizeLicenses", "Licenses updated: [empty]");
                }
            }
        }

        private void externalizeNetworkInterfaceConfigs(PbOptional<NetworkInterfaceConfigTableSystemData> newNetworkInterfaceConfigs) {

            if (!extNetworkInterfaceConfigs.equals(newNetworkInterfaceConfigs)) {
                extNetworkInterfaceConfigs = newNetworkInterfaceConfigs;
                extNetworkInterfaceConfigsUpdatedSignal.setAsserted();
                extNetworkInterfaceConfigsUpdatedSignal = Signal.newInstance();
                if (extNetworkInterfaceConfigs.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeNetworkInterfaceConfigs",
                                       "Network interface configurations updated: [present]",
                                       extNetworkInterfaceConfigs
                                           .get()
                                           .store(),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeNetworkInterfaceConfigs",
                                 "Network interface configurations updated: [empty]");
                }
            }
        }

        private void externalizeIpcServers(PbOptional<IpcServerRecordTableSystemData> newIpcServers) {

            if (!extIpcServers.equals(newIpcServers)) {
                extIpcServers = newIpcServers;
                extIpcServersUpdatedSignal.setAsserted();
                extIpcServersUpdatedSignal = Signal.newInstance();
                if (extIpcServers.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeIpcServers",
                                       "IPC Servers updated: [present]",
                                       extIpcServers
                                           .get()
                                           .store(false, false),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeIpcServers",
                                 "IPC Servers updated: [empty]");
                }
            }
        }

        private void externalizeTracingOptions(PbOptional<TracingOptionsSystemData> newTracingOptions) {

            if (!extTracingOptions.equals(newTracingOptions)) {
                extTracingOptions = newTracingOptions;
                extTracingOptionsUpdatedSignal.setAsserted();
                extTracingOptionsUpdatedSignal = Signal.newInstance();
                if (extTracingOptions.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeTracingOptions",
                                       "Tracing options updated: [present]",
                                       extTracingOptions
                                           .get()
                                           .store(false),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeTracingOptions",
                                 "Tracing options updated: [empty]");
                }
            }
        }

        private void externalizeMaintenanceMode(PbOptional<BooleanSystemData> newMaintenanceMode) {

            if (!extMaintenanceMode.equals(newMaintenanceMode)) {
                extMaintenanceMode = newMaintenanceMode;
                extMaintenanceModeUpdatedSignal.setAsserted();
                extMaintenanceModeUpdatedSignal = Signal.newInstance();
                if (extMaintenanceMode.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeMaintenanceMode",
                                       "Maintenance mode updated: [present]",
                                       extMaintenanceMode
                                           .get()
                                           .store(),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeMaintenanceMode",
                                 "Maintenance mode updated: [empty]");
                }
            }
        }

        private void externalizeUserFriendlySystemName(PbOptional<UserFriendlySystemName> newUserFriendlySystemName) {

            if (!extUserFriendlySystemName.equals(newUserFriendlySystemName)) {
                extUserFriendlySystemName = newUserFriendlySystemName;
                extUserFriendlySystemNameUpdatedSignal.setAsserted();
                extUserFriendlySystemNameUpdatedSignal = Signal.newInstance();
                if (extUserFriendlySystemName.isPresent()) {
                    isTrs.appendBuffer(getClass(),
                                       "externalizeUserFriendlySystemName",
                                       "User friendly system name updated: [present]",
                                       extUserFriendlySystemName
                                           .get()
                                           .store(),
                                       false);
                } else {
                    isTrs.append(getClass(),
                                 "externalizeUserFriendlySystemName",
                                 "User friendly system name updated: [empty]");
                }
            }
        }

		/**
		 * Save operation for the system identifier. All three flags are false, so its steps are:
		 * create directories, save, done.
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
				// Called once, from the save step, to build the inner operation from the token,
				// identifier and configuration fixed at construction.
				return new SetSystemIdentifierOperation(fixClosure, fixToken, fixSystemIdentifier,
						fixCsConfiguration);
			}

		}

		private static final class EnsurePreconditionsSetConfigOperation
				extends EnsurePreconditionsAndSetValueAndSaveOperation
				<AnynodeConfigSystemData,SetConfigOperation> {

			public EnsurePreconditionsSetConfigOperation(
					AnynodeConfigService.Imp closure,
					XzwoSystemSession session,
					ExclusiveAccessToken token,
					PbIdentifier systemIdentifier,
					CsConfiguration csConfiguration) {
				// Save operation for the config. The last two flags enable both cleanups, so after
				// a successful save unreferenced media source files and then unreferenced HTTP
				// server resources are deleted.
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
		 * Save operation for licenses: directories first, then the save, with no cleanup.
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

		private void externalizeHotStandbyMastersEnabled(
				PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> newHotStandbyMastersEnabled) {

			// Same compare, assert, replace and trace sequence as the other externalize methods,
			// for the masters map.
			if (!extHotStandbyMastersEnabled.equals(newHotStandbyMastersEnabled)) {
				extHotStandbyMastersEnabled = newHotStandbyMastersEnabled;
				extHotStandbyMastersEnabledUpdatedSignal.setAsserted();
				extHotStandbyMastersEnabledUpdatedSignal = Signal.newInstance();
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

		private void externalizeHotStandbySlavesEnabled(
				PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> newHotStandbySlavesEnabled) {

			// Same sequence for the slaves map.
			if (!extHotStandbySlavesEnabled.equals(newHotStandbySlavesEnabled)) {
				extHotStandbySlavesEnabled = newHotStandbySlavesEnabled;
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
		 * Imp-side system identifier facade. It reads and writes through the Imp it delegates to,
		 * under that Imp's monitor.
		 */
		public static final class SystemIdentifierFacadeImp
				extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {

			protected SystemIdentifierFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
					DeferredExclusiveAccessController controller) {
				super(delegate, delegateMonitor, controller);
			}

			public final PbOptional<PbIdentifierSystemData> get() {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					// Returns the published field as stored.
					return isDelegate.extSystemIdentifier;
				}
			}

			public PbFutureResult<PbIdentifierSystemData,PbException> set(ExclusiveAccessToken
					token, PbIdentifier systemIdentifier, PbIdentifier newValue) {

				// A null token is rejected before the monitor is taken.
				PbArguments.checkNotNull(token, "token");
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					// Ownership is checked first. A non-owner gets a future that has already ended
					// with NoExclusiveAccessException, and nothing is queued.
					if (!isDelegate.fixSystemIdentifierExclusiveAccessController.isOwner(token)) {
						return ConstFutureResult.newInstance(
								NoExclusiveAccessException.newInstance(token));
					}
					// The new configuration is built from the current partitioning, so without one
					// there is nothing to edit.
					if (!isDelegate.extPartitioning.isPresent()) {
						return ConstFutureResult.newInstance(
								MissingContextDataException.newInstance("System identifier " +
								"cannot be set because the partitioning is not present."));
					}
					// The caller must name the system the partitioning belongs to; any other
					// identifier is answered with a mismatch future.
					if (!isDelegate.extPartitioning.get().getSystemIdentifier().equals(
							systemIdentifier)) {
						return ConstFutureResult.newInstance(
								XzwoSystemIdentifierMismatchException.newInstance());
					}
					// The session reference obtained here is released by the outer finally on
					// every path, including the early returns below.
					PbOptional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.
							getSession();
					try {
						if (!session.isPresent()) {
							return ConstFutureResult.newInstance(
									NoIpcSessionAvailableException.newInstance());
						}
						// The session must point at the same system as the partitioning; otherwise
						// the save would go to a different system.
						if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
							return ConstFutureResult.newInstance(
									XzwoSystemIdentifierMismatchException.newInstance());
						}
						// Only the identifier inside the data is replaced. The operation still
						// addresses the old identifier: with key A and newValue B, the checks pass
						// on A and the saved configuration carries B.
						CsConfiguration csConfiguration = isDelegate.extPartitioning.get().getData().
								newBuilder().setSystemIdentifier(newValue).toCsConfiguration(
								isDelegate.extPartitioning.get().toCsConfigurationGenerationOptionsBuilder().
								build());
						// The operation is given the delegator's low-level token; the caller's
						// token has served only for the ownership check above.
						EnsurePreconditionsSetSystemIdentifierOperation newOperation =
								new EnsurePreconditionsSetSystemIdentifierOperation(
								isDelegate, session.get(), isDelegate.
								fixDeferredExclusiveAccessDelegator.getLowLevelToken(),
								systemIdentifier, csConfiguration);
						try {
							// The operation's constructor has already scheduled the task, so
							// queuing it here is enough for it to be processed on the next run.
							isDelegate.intPendingOperations.add(newOperation);
							// The future is handed out before any step has run; it ends when the
							// operation completes, fails or is released.
							return newOperation.getResult();
						} finally {
							// Releases only this method's reference to the operation, on both the
							// normal and the throwing path.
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
					isDelegate.extSystemIdentifierUpdatedSignal.addSignalable(signalable);
				}
			}

			public final void removeUpdatedSignalable(Signalable signalable) {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extSystemIdentifierUpdatedSignal.removeSignalable(signalable);
				}
			}

		}

		public static final class ConfigFacadeImp
				extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {

			protected ConfigFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
					DeferredExclusiveAccessController controller) {
				super(delegate, delegateMonitor, controller);
			}

			public final PbOptional<AnynodeConfigSystemData> get() {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					// Returns the published config as stored.
					return isDelegate.extConfig;
				}
			}

			public PbFutureResult<AnynodeConfigSystemData,PbException> set(ExclusiveAccessToken
					token, PbIdentifier systemIdentifier, ConfigStatusConfiguration newValue,
					boolean applyReplicationOptions) {

				PbArguments.checkNotNull(token, "token");
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					// The config has its own controller, so owning another value's controller does
					// not allow setting the config.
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
					PbOptional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.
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
						// The replication flag is set on a generation options builder taken from
						// the partitioning, so only that option differs from the partitioning's
						// own settings.
						CsConfiguration csConfiguration = isDelegate.extPartitioning.get().getData().
								newBuilder().setConfig(newValue).toCsConfiguration(
								isDelegate.extPartitioning.get().toCsConfigurationGenerationOptionsBuilder().
								setApplyReplicationOptions(applyReplicationOptions).build());
						// The config operation adds both cleanup steps after the save.
						EnsurePreconditionsSetConfigOperation newOperation =
								new EnsurePreconditionsSetConfigOperation(
								isDelegate, session.get(), isDelegate.
								fixDeferredExclusiveAccessDelegator.getLowLevelToken(),
								systemIdentifier, csConfiguration);
						try {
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

		public static final class LicensesFacadeImp
				extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {

			protected LicensesFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
					DeferredExclusiveAccessController controller) {
				super(delegate, delegateMonitor, controller);
			}

			public final PbOptional<LicLicenceObjectTableSystemData> get() {
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					// Returns the published license table as stored.
					return isDelegate.extLicenses;
				}
			}

			public PbFutureResult<LicLicenceObjectTableSystemData,PbException> set(
					ExclusiveAccessToken token, PbIdentifier systemIdentifier,
					LicLicenceObjectTable newValue) {

				PbArguments.checkNotNull(token, "token");
				synchronized (isDelegateMonitor) {
					isDelegate.checkReleased();
					// Checked against the licenses controller only.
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
					PbOptional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.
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
						// Licenses use the partitioning's generation options as they are, with no
						// builder step.
						CsConfiguration csConfiguration = isDelegate.extPartitioning.get().getData().
								newBuilder().setLicenses(newValue).toCsConfiguration(
								isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());
						// The license operation runs directory creation and the save, with no
						// cleanup.
						EnsurePreconditionsSetLicensesOperation newOperation =
								new EnsurePreconditionsSetLicensesOperation(
								isDelegate, session.get(), isDelegate.
								fixDeferredExclusiveAccessDelegator.getLowLevelToken(),
								systemIdentifier, csConfiguration);
						try {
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

        /**
         * Save operation for network interface configurations, with all three flags false.
         */
        private static final class EnsurePreconditionsSetNetworkInterfaceConfigsOperation
                extends EnsurePreconditionsAndSetValueAndSaveOperation<NetworkInterfaceConfigTableSystemData, SetNetworkInterfaceConfigsOperation> {
            public EnsurePreconditionsSetNetworkInterfaceConfigsOperation(AnynodeConfigService.Imp closure, XzwoSystemSession session,
                    ExclusiveAccessToken token, PbIdentifier systemIdentifier, CsConfiguration csConfiguration) {
                super(closure, session, token, systemIdentifier, csConfiguration, false, false, false);
            }

            @Override
            protected SetNetworkInterfaceConfigsOperation newSetValueAndSaveOperation() {
                return new SetNetworkInterfaceConfigsOperation(fixClosure, fixToken, fixSystemIdentifier,
                        fixCsConfiguration);
            }
        }

        /**
         * Save operation for IPC servers, with all three flags false.
         */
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

        /**
         * Save operation for tracing options. The caller's removeTraceDirectory decides whether
         * the trace directory removal step runs first; the cleanup flags are false.
         */
        private static final class EnsurePreconditionsSetTracingOptionsOperation
                extends EnsurePreconditionsAndSetValueAndSaveOperation<TracingOptionsSystemData, SetTracingOptionsOperation> {
            public EnsurePreconditionsSetTracingOptionsOperation(AnynodeConfigService.Imp closure, XzwoSystemSession session,
                    ExclusiveAccessToken token, PbIdentifier systemIdentifier, CsConfiguration csConfiguration,
                    boolean removeTraceDirectory) {
                super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory, false, false);
            }

            @Override
            protected SetTracingOptionsOperation newSetValueAndSaveOperation() {
                return new SetTracingOptionsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }

        /**
         * Imp-side facade for the network interface configuration table, following the same check
         * sequence as the system identifier facade.
         */
        public static final class NetworkInterfaceConfigsFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {
            protected NetworkInterfaceConfigsFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
                    DeferredExclusiveAccessController controller) {
                super(delegate, delegateMonitor, controller);
            }

            public final PbOptional<NetworkInterfaceConfigTableSystemData> get() {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    return isDelegate.extNetworkInterfaceConfigs;
                }
            }

            public PbFutureResult<NetworkInterfaceConfigTableSystemData, PbException> set(
                    ExclusiveAccessToken token, PbIdentifier systemIdentifier, NetworkInterfaceConfigTable value) {
                PbArguments.checkNotNull(token, "token");
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    // A token that does not own the network interface controller ends the call
                    // here, before the partitioning is looked at.
                    if (!isDelegate.fixNetworkInterfaceConfigsExclusiveAccessController.isOwner(token)) {
                        return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
                    }
                    if (!isDelegate.extPartitioning.isPresent()) {
                        return ConstFutureResult
                                .newInstance(MissingContextDataException.newInstance(
                                        "Network interface configurations cannot be set because the partitioning is not present."));
                    }
                    if (!isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier)) {
                        return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                    }
                    PbOptional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.getSession();
                    try {
                        if (!session.isPresent()) {
                            return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
                        }
                        if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
                            return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                        }
                        // Only the network interface table is swapped in; the partitioning's
                        // generation options are used unchanged.
                        CsConfiguration csConfiguration = isDelegate.extPartitioning.get()
                                .getData()
                                .newBuilder()
                                .setNetworkInterfaceConfigs(value)
                                .toCsConfiguration(isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());

                        EnsurePreconditionsSetNetworkInterfaceConfigsOperation operation = new EnsurePreconditionsSetNetworkInterfaceConfigsOperation(
                                isDelegate, session.get(), isDelegate.fixDeferredExclusiveAccessDelegator
                                        .getLowLevelToken(), systemIdentifier, csConfiguration);
                        try {
                            isDelegate.intPendingOperations.add(operation);
                            return operation.getResult();
                        } finally {
                            References.cleanup(operation);
                        }
                    } finally {
                        References.cleanup(session);
                    }
                }
            }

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

        /**
         * Imp-side facade for the IPC server table.
         */
        public static final class IpcServersFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {
            protected IpcServersFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
                    DeferredExclusiveAccessController controller) {
                super(delegate, delegateMonitor, controller);
            }

            public final PbOptional<IpcServerRecordTableSystemData> get() {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    return isDelegate.extIpcServers;
                }
            }

            public PbFutureResult<IpcServerRecordTableSystemData, PbException> set(
                    ExclusiveAccessToken token, PbIdentifier systemIdentifier, IpcServerRecordTable value) {
                PbArguments.checkNotNull(token, "token");
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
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
                    PbOptional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.getSession();
                    try {
                        if (!session.isPresent()) {
                            return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
                        }
                        if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
                            return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                        }
                        // Only the IPC server table is replaced before the configuration is
                        // generated.
                        CsConfiguration csConfiguration = isDelegate.extPartitioning.get()
                                .getData()
                                .newBuilder()
                                .setIpcServers(value)
                                .toCsConfiguration(isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());

                        EnsurePreconditionsSetIpcServersOperation operation = new EnsurePreconditionsSetIpcServersOperation(
                                isDelegate, session.get(), isDelegate.fixDeferredExclusiveAccessDelegator
                                        .getLowLevelToken(), systemIdentifier, csConfiguration);
                        try {
                            isDelegate.intPendingOperations.add(operation);
                            return operation.getResult();
                        } finally {
                            References.cleanup(operation);
                        }
                    } finally {
                        References.cleanup(session);
                    }
                }
            }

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

        /**
         * Imp-side facade for tracing options. It also decides whether the trace directory is
         * removed.
         */
        public static final class TracingOptionsFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {
            protected TracingOptionsFacadeImp(AnynodeConfigService.Imp delegate, Object delegateMonitor,
                    DeferredExclusiveAccessController controller) {
                super(delegate, delegateMonitor, controller);
            }

            public final PbOptional<TracingOptionsSystemData> get() {
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
                    return isDelegate.extTracingOptions;
                }
            }

            public PbFutureResult<TracingOptionsSystemData, PbException> set(ExclusiveAccessToken token,
                    PbIdentifier systemIdentifier, TracingOptions value) {
                PbArguments.checkNotNull(token, "token");
                synchronized (isDelegateMonitor) {
                    isDelegate.checkReleased();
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
                    PbOptional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.getSession();
                    try {
                        if (!session.isPresent()) {
                            return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
                        }
                        if (!session.get().getSystemIdentifier().equals(systemIdentifier)) {
                            return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                        }
                        CsConfiguration csConfiguration = isDelegate.extPartitioning.get()
                                .getData()
                                .newBuilder()
                                .setTracingOptions(value)
                                .toCsConfiguration(isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());
                        // True only when tracing goes from inactive to active. Old inactive and
                        // new active gives true; old active and new active gives false; old active
                        // and new inactive gives false.
                        boolean removeTraceDirectory = !isDelegate.extPartitioning.get().getData().getTracingOptions().isTraceActive() && value.isTraceActive();

                        // The flag travels into the first state of the operation:
                        // REMOVE_TRACE_DIRECTORY when true, CREATE_RES_DIRECTORIES when false.
                        EnsurePreconditionsSetTracingOptionsOperation operation = new EnsurePreconditionsSetTracingOptionsOperation(
                                isDelegate, session.get(), isDelegate.fixDeferredExclusiveAccessDelegator
                                        .getLowLevelToken(), systemIdentifier, csConfiguration, removeTraceDirectory);
                        try {
                            isDelegate.intPendingOperations.add(operation);
                            return operation.getResult();
                        } finally {
                            References.cleanup(operation);
                        }
                    } finally {
                        References.cleanup(session);
                    }
                }
            }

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

		/**
		 * Save operation for maintenance mode, with no trace removal or cleanup.
		 */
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

		/**
		 * Save operation for the user friendly system name, with no trace removal or cleanup.
		 */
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

		/**
		 * Save operation for the hot standby masters map, with no trace removal or cleanup.
		 */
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

		/**
		 * Imp-side facade for maintenance mode.
		 */
		public static final class MaintenanceModeFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<Imp>
		{
			protected MaintenanceModeFacadeImp(final Imp delegate, final Object delegateMonitor, final DeferredExclusiveAccessController deferredExclusiveAccessController)
			{
				super(delegate, delegateMonitor, deferredExclusiveAccessController);
			}

			public final PbOptional<BooleanSystemData> get()
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					return this.isDelegate.extMaintenanceMode;
				}
			}

			public PbFutureResult<BooleanSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final boolean maintenanceMode)
			{
				PbArguments.checkNotNull(token, "token");
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					// The maintenance mode controller decides ownership; a non-owner receives a
					// completed failure future.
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
					final PbOptional<XzwoSystemSession> session = this.isDelegate.fixCsConfigurationService.getSession();
					try
					{
						if (!session.isPresent())
							return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
						if (!session.get().getSystemIdentifier().equals(systemIdentifier))
						{
							return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
						// The flag is written with setMaintenanceMode on a builder of the current
						// partitioning data, using the partitioning's generation options.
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

		/**
		 * Imp-side facade for the user friendly system name, the only setter whose token is
		 * optional.
		 */
		public static final class UserFriendlySystemNameFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<Imp>
		{
			protected UserFriendlySystemNameFacadeImp(final Imp delegate, final Object delegateMonitor, final DeferredExclusiveAccessController deferredExclusiveAccessController)
			{
				super(delegate, delegateMonitor, deferredExclusiveAccessController);
			}

			public PbOptional<UserFriendlySystemName> get()
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					return this.isDelegate.extUserFriendlySystemName;
				}
			}

			public PbFutureResult<UserFriendlySystemName, PbException> set(final PbOptional<ExclusiveAccessToken> token, final PbIdentifier systemIdentifier, final UserFriendlySystemName userFriendlySystemName)
			{
				// No null check on the token here: the parameter is a PbOptional, and emptiness is
				// handled inside.
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					// ownership is only checked when a token is given
					if (token.isPresent())
					{
						if (!this.isDelegate.fixUserFriendlySystemNameExclusiveAccessController.isOwner(token.get()))
							return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token.get()));
					}
					// The partitioning, identifier and session checks apply whether or not a token
					// was given.
					if (!this.isDelegate.extPartitioning.isPresent())
					{
						return ConstFutureResult.newInstance(MissingContextDataException.newInstance("User Friendly System Name cannot be set because the partitioning is not present."));
					}
					if (!this.isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}
					final PbOptional<XzwoSystemSession> session = this.isDelegate.fixCsConfigurationService.getSession();
					try
					{
						if (!session.isPresent())
							return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
						if (!session.get().getSystemIdentifier().equals(systemIdentifier))
						{
							return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
						// Only the name is replaced before the configuration is generated.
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

		/**
		 * Imp-side facade for the hot standby masters map.
		 */
		public static final class HotStandbyMastersEnabledFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<Imp>
		{
			protected HotStandbyMastersEnabledFacadeImp(final Imp delegate, final Object delegateMonitor, final DeferredExclusiveAccessController deferredExclusiveAccessController)
			{
				super(delegate, delegateMonitor, deferredExclusiveAccessController);
			}

			public final PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> get()
			{
				synchronized(this.isDelegateMonitor)
				{
					this.isDelegate.checkReleased();
					return this.isDelegate.extHotStandbyMastersEnabled;
				}
			}

			public PbFutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsObjectRecordNameToDefaultableBooleanMap hotStandbyMastersEnabled)
			{
				PbArguments.checkNotNull(token, "token");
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
					final PbOptional<XzwoSystemSession> session = this.isDelegate.fixCsConfigurationService.getSession();
					try
					{
						if (!session.isPresent())
							return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
						if (!session.get().getSystemIdentifier().equals(systemIdentifier))
						{
							return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
						// The masters map is swapped in whole and the partitioning's generation
						// options are used unchanged.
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

		/**
		 * Save operation for the hot standby slaves map, with all three flags false.
		 */
		private static final class EnsurePreconditionsSetHotStandbySlavesEnabledOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<CsObjectRecordNameToDefaultableBooleanMapSystemData, SetHotStandbySlavesEnabledOperation> {
			public EnsurePreconditionsSetHotStandbySlavesEnabledOperation(final AnynodeConfigService.Imp closure, final XzwoSystemSession session, final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsConfiguration csConfiguration) {
				super(closure, session, token, systemIdentifier, csConfiguration, false, false, false);
			}
			
			@Override
			protected SetHotStandbySlavesEnabledOperation newSetValueAndSaveOperation() {
				return new SetHotStandbySlavesEnabledOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}
		}

		/**
		 * Imp-side facade for the hot standby slaves map.
		 */
		public static final class HotStandbySlavesEnabledFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<AnynodeConfigService.Imp> {
			/**
			 * Constructs an object.
			 */
			protected HotStandbySlavesEnabledFacadeImp(final AnynodeConfigService.Imp delegate, final Object delegateMonitor, final DeferredExclusiveAccessController controller) {
				super(delegate, delegateMonitor, controller);
			}
			
			public final PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> get() {
				synchronized(isDelegateMonitor) {
					isDelegate.checkReleased();
					return isDelegate.extHotStandbySlavesEnabled;
				}
			}
			
			public PbFutureResult<CsObjectRecordNameToDefaultableBooleanMapSystemData, PbException> set(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final CsObjectRecordNameToDefaultableBooleanMap value) {
				PbArguments.checkNotNull(token, "token");
				
				synchronized(isDelegateMonitor) {
					isDelegate.checkReleased();
					
					if(!isDelegate.fixHotStandbySlavesEnabledExclusiveAccessController.isOwner(token)) {
						return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
					}
					
					//
					// Determine the CsConfiguration to set.
					//
					if(!isDelegate.extPartitioning.isPresent()) {
						return ConstFutureResult.newInstance(MissingContextDataException.newInstance("Hot standby slaves enabled cannot be set because the partitioning is not present."));
					}
					if(!isDelegate.extPartitioning.get().getSystemIdentifier().equals(systemIdentifier)) {
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}
					
					final PbOptional<XzwoSystemSession> session = isDelegate.fixCsConfigurationService.getSession();
					try {
						if(!session.isPresent()) {
							return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
						}
						if(!session.get().getSystemIdentifier().equals(systemIdentifier)) {
							return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
						
						// The slaves map is swapped in whole before the configuration is
						// generated.
						final CsConfiguration csConfiguration = isDelegate.extPartitioning.get().getData().newBuilder().setHotStandbySlavesEnabled(value).toCsConfiguration(isDelegate.extPartitioning.get().toCsConfigurationGenerationOptions());
						
						//
						// Delegate the set request.
						//
						final EnsurePreconditionsSetHotStandbySlavesEnabledOperation operation = new EnsurePreconditionsSetHotStandbySlavesEnabledOperation(isDelegate, session.get(), isDelegate.fixDeferredExclusiveAccessDelegator.getLowLevelToken(), systemIdentifier, csConfiguration);
						try {
							isDelegate.intPendingOperations.add(operation);
							return operation.getResult();
						}
						finally {
							References.cleanup(operation);
						}
					}
					finally {
						References.cleanup(session);
					}
				}
			}

			public final void addUpdatedSignalable(final Signalable signalable) {
			synchronized(isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extHotStandbySlavesEnabledUpdatedSignal.addSignalable(signalable);
				}
			}

			public final void removeUpdatedSignalable(final Signalable signalable) {
			synchronized(isDelegateMonitor) {
					isDelegate.checkReleased();
					isDelegate.extHotStandbySlavesEnabledUpdatedSignal.removeSignalable(signalable);
				}
			}
		}

		/**
		 * Steady state after the configuration service has started. Each pass re-reads that
		 * service's configuration and publishes a new partitioning when it changed.
		 */
		private class ActiveState extends StateMachine.State {
			@Override
			public void execute() {
				//
				// Check CsConfiguration changes.
				//
				fixCsConfigurationService.value().addUpdatedSignalable(isTask.asSignalable());
				
				// Read on every pass, with the task already registered for updates, so a change
				// made during this pass triggers another run.
				final PbOptional<CsConfigurationSystemData> newCsConfiguration = fixCsConfigurationService.value().get();
				if(!intLastCsConfiguration.equals(newCsConfiguration)) {
					// Recorded before conversion, so a configuration that cannot be converted is
					// not retried on every pass.
					intLastCsConfiguration = newCsConfiguration;
					PbOptional<AnynodePartitioningSystemData> newPartitioning = PbOptional.empty();
					if(newCsConfiguration.isPresent()) {
						try {
							// The lambda is handed to fromCsConfiguration and throws if that
							// method calls it. On a PbConversionException the partitioning stays
							// empty, which clears every published value.
							newPartitioning = PbOptional.of(AnynodePartitioningSystemData.newInstance(newCsConfiguration.get().getSystemIdentifier(), AnynodePartitioning.fromCsConfiguration(newCsConfiguration.get().getData(), () -> { throw new AnynodePartitioningRequiresSystemIdentifierException();})));
						}
						catch(final PbConversionException e) {
							//
							// If the conversion fails nothing can be done other than to trace the problem.
							//
							isTrs.appendExceptionNotable(getClass(), "execute", "The conversion of the CsConfiguration failed.", e);
						}
					}
					// Publishes the new partitioning, or clears everything when the configuration
					// is absent or could not be converted.
					externalizePartitioning(newPartitioning);	
				}
				
				if(!fixStartupCompletedSignal.isAsserted()) {
					// Asserted after the first publication, so a startup listener finds the values
					// already set.
					fixStartupCompletedSignal.setAsserted();
				}

				// The delegator is processed on every pass of this state.
				fixDeferredExclusiveAccessDelegator.process();
			}
			
			@Override
			public void leave() {
				// Leaving ActiveState removes the task's registration on the configuration
				// service's update signal.
				fixCsConfigurationService.value().removeUpdatedSignalable(isTask.asSignalable());
			}
		}

		/**
		 * A {@link ReferenceCountedPendingOperation} removing the trace directory.
		 */
		private static final class RemoveTraceDirectoryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			/**
			 * Pending operation that removes the trace directory if it exists. Its result is an
			 * empty PbOptional on success.
			 */
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CreateResDirectoryOperation.class);
			
// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
// Attributes
// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
			
			/**
			 * The closure.
			 */
			private final AnynodeConfigService.Imp fixClosure;
			
			
			/**
			 * The {@link XzwoSystemSession} for RES operations.
			 */
			private final XzwoSystemSession fixSession;
			
			
			/**
			 * The name of the trace directory relative to the {@link AnynodeSession} user directory on the {@link XzwoSystem}.
			 */
			private final ResName fixTraceDirectory = ResNameUtils.getTraceDirectoryInstance();
			
			/**
			 * The {@link FutureResult} to inform about the result of the operation.
			 */
			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();
			
			
			/**
			 * The {@link FutureResult} to check the existence of the trace directory.
			 */
			private final PbFutureResult<Boolean, PbException> fixFileExistsResult;
			
			/**
			 * The {@link FutureResult} to delete the directory.
			 */
			private PbFutureResult<Boolean, PbException> intFileDeleteDirectoryResult;
			
			
			/**
			 * Constructs an object.
			 */
			public RemoveTraceDirectoryOperation(final AnynodeConfigService.Imp closure, final XzwoSystemSession session) {
				// Construction starts the existence request at once; process only evaluates it.
				super(SORT);
				
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(session, "session");
				
				
				//
				// Retain dependencies.
				//
				fixClosure = closure;
				
				// The session is retained for the requests below and released in onRelease.
				fixSession = References.retain(session);
				
				//
				// Send a resource file exists request.
				//
				fixClosure.isTrs.appendFmt(getClass(), "", "Checking if trace directory \"%s\" exists...", fixTraceDirectory);
				
				fixFileExistsResult = fixSession.res().fileExists(fixTraceDirectory);
				// The task is signalled when the request ends, so the next run picks up the
				// answer.
				fixFileExistsResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}
			
			
			public PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized(isMonitor) {
					checkReleased();
					
					// Ends with an empty value on success, or with the exception on failure.
					return fixResult;
				}
			}
			
			@Override
			public boolean process() {
				synchronized(isMonitor) {
					checkReleased();
					
					// Once the result is set, later calls return true without any further work.
					if(fixResult.isEnd()) {
						//
						// The result is already set.
						//
						return true;
					}
					
					// A null delete future means the existence answer has not been handled yet.
					if(intFileDeleteDirectoryResult == null ) {
						// Still waiting for the existence answer.
						if(!fixFileExistsResult.isEnd()) {
							return false;
						}
						
						//
						// Check if the trace directory exists.
						//
						final boolean traceDirectoryExists;
						try {
							traceDirectoryExists = fixFileExistsResult.get();
						}
						catch(final PbException e) {
							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmtBuffer(getClass(), "process",  "Checking if trace directory \"%s\" exists failed.", e, false, fixTraceDirectory);
							
							// A failed existence check fails the operation; no delete is
							// attempted.
							fixResult.setException(e);
							
							return true;
						}
						
						fixClosure.isTrs.appendFmt(getClass(), "process",  "Checking if directory \"%s\" exists successful. Exists: %b", fixTraceDirectory, traceDirectoryExists);
						
						
						// Nothing to remove counts as success.
						if(!traceDirectoryExists) {
							//
							// Nothing to do.
							//
							fixResult.set(PbOptional.empty());
							
							return true;
						}
						else {
							fixClosure.isTrs.appendFmt(getClass(), "", "Removing trace directory \"%s\"...", fixTraceDirectory);
							
							//
							// Add a recursive trace directory delete directory request.
							//
							intFileDeleteDirectoryResult = fixSession.res().fileDeleteDirectory(fixTraceDirectory, true);
							// The recursive delete is started and the task registered on it; the
							// rest of this method waits for it on later calls.
							intFileDeleteDirectoryResult.addEndSignalable(fixClosure.isTask.asSignalable());
						}
					}
					
					// Still waiting for the delete.
					if(!intFileDeleteDirectoryResult.isEnd()) {
						return false;
					}
					
					//
					// Check the result of the file delete directory operation.
					//
					final boolean success;
					try {
						success = intFileDeleteDirectoryResult.get();
					}
					catch(final PbException e) {
						//
						// Pass the exception to the result.
						//
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendFmtBuffer(getClass(), "process", "Removing trace directory \"%s\" failed.", e, false, fixTraceDirectory);
						
						fixResult.setException(e);
						
						return true;
					}
					
					// A delete that ends without exception but reports false is turned into a
					// PbException carrying the same message that is traced.
					if(!success) {
						final String errorMsg = String.format("Removing trace directory \"%s\" failed. Success: false", fixTraceDirectory);
								
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.append(getClass(), "process", errorMsg);
						
						fixResult.setException(PbException.newInstance(errorMsg));
						
						return true;
					}

					fixClosure.isTrs.appendFmt(getClass(), "process",  "Removing trace directory \"%s\" successful. Success: true", fixTraceDirectory);
					
					//
					// Pass the success to the result.
					//
					fixResult.set(PbOptional.empty());
					
					return true;
				}
			}
			
			@Override
			protected void onRelease() {
				// Releases the session and unregisters the task from both futures. An operation
				// released before it ends fails its result with PbHaltException.
				References.cleanup(fixSession);
				
				fixFileExistsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				
				if(intFileDeleteDirectoryResult != null) {
					intFileDeleteDirectoryResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				}
				
				if(!fixResult.isEnd()) {
					fixResult.setException(PbHaltException.newInstance());
				}
			}
		}

        /**
         * Pending operation that makes sure one directory exists. If it does not, every prefix of
         * its path is created in order, from the root down.
         */
        private static final class CreateResDirectoryOperation
                extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CreateResDirectoryOperation.class);
            private final Imp                              fixClosure;
            private final ResName                          fixDirectory;
            private final XzwoSystemSession                fixSession;
            private final PbFutureResult<Boolean, PbException> fixFileExistsResult;
            private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult
                    .newInstance();
            /**
             * Stays null until the existence check has been answered with false; it then holds the
             * paths still to create, in order.
             */
            private ResNameList.Builder intDirectoriesToCreate;
            /**
             * Holds the single create request in flight; it is reset to null after each answer so
             * the next path can be requested.
             */
            private PbFutureResult<Boolean, PbException> intCreateDirectoryResult;

            public CreateResDirectoryOperation(
                    Imp closure,
                    ResName directory,
                    XzwoSystemSession session) {
                super(SORT);
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(directory, "directory");
                PbArguments.checkNotNull(session, "session");

                fixClosure = closure;
                fixDirectory = directory;
                // The session is retained for the requests and released in onRelease.
                fixSession = References.retain(session);

                fixClosure.isTrs.appendFmt(getClass(), "", "Checking if directory " + '"' + "%s" + '"' + " exists...", fixDirectory);
                // The existence check starts in the constructor; process evaluates it later.
                fixFileExistsResult = fixSession.res().fileExists(fixDirectory);
                fixFileExistsResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            /**
             * @return future result
             */
            public PbFutureResult<PbOptional<Void>, PbException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            /**
             * Processes this operation.
             *
             * @return operation done
             */
            public boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    if (fixResult.isEnd()) {
                        return true;
                    }
                    // Existence is evaluated only once, while the list of paths to create has not
                    // been built.
                    if (intDirectoriesToCreate == null) {
                        if (!fixFileExistsResult.isEnd()) {
                            return false;
                        }
                        {
                            boolean fileExists;
                            try {
                                fileExists = fixFileExistsResult.get();
                            }
                            catch (PbException e) {
                                fixClosure.isTrs.setNotable();
                                fixClosure.isTrs.appendFmtBuffer(getClass(), "process", "Checking if directory " + '"' + "%s" + '"' + " exists failed.", e,
                                        false, fixDirectory);
                                fixResult.setException(e);
                                return true;
                            }
                            fixClosure.isTrs.appendFmt(getClass(), "process", "Checking if directory " + '"' + "%s" + '"' + " exists successful. Exists: %b",
                                    fixDirectory, fileExists);
                            // An existing directory ends the operation at once, with no create
                            // requests.
                            if (fileExists) {
                                fixResult.set(PbOptional.empty());
                                return true;
                            }
                        }
                        // Every parent path from the root down to the directory itself
                        intDirectoriesToCreate = ResNameList.Builder.newInstance(fixDirectory.getComponents().size());
                        {
                            // Builds one name per prefix under the same root: components x, y, z
                            // yield x, then x/y, then x/y/z, so parents come before children.
                            ResNameComponentList.Builder components = ResNameComponentList.Builder.newInstance(fixDirectory.getComponents().size());
                            for (ResNameComponent component : fixDirectory.getComponents()) {
                                components.add(component);
                                intDirectoriesToCreate.add(ResName.newInstance(fixDirectory.getRoot(), components.build()));
                            }
                        }
                    }
                    // Directories are created strictly one after another. A request is sent only
                    // while none is in flight, and the first list entry is removed only after its
                    // answer succeeds.
                    while (!intDirectoriesToCreate.isEmpty()) {
                        if (intCreateDirectoryResult == null) {
                            ResName directoryToCreate = intDirectoriesToCreate.get(0);
                            fixClosure.isTrs.appendFmt(getClass(), "process", "Creating directory " + '"' + "%s" + '"' + "...", fixDirectory);
                            intCreateDirectoryResult = fixSession.res().fileCreateDirectory(directoryToCreate);
                            intCreateDirectoryResult.addEndSignalable(fixClosure.isTask.asSignalable());
                        }
                        if (!intCreateDirectoryResult.isEnd()) {
                            return false;
                        }
                        {
                            boolean successful;
                            try {
                                successful = intCreateDirectoryResult.get();
                            }
                            catch (PbException e) {
                                fixClosure.isTrs.setNotable();
                                fixClosure.isTrs.appendFmtBuffer(getClass(), "process", "Creating directory " + '"' + "%s" + '"' + " failed.", e, false,
                                        fixDirectory);
                                fixResult.setException(e);
                                return true;
                            }
                            finally {
                                // Cleared in finally so that success, failure and exception all
                                // leave room for the next request.
                                intCreateDirectoryResult = null;
                            }
                            // A create that reports false fails the whole operation, and the
                            // remaining paths are not attempted.
                            if (!successful) {
                                String errorMsg = "Creating directory " + '"' + "%s" + '"' + " failed. Successful: %b";
                                fixClosure.isTrs.setNotable();
                                fixClosure.isTrs.appendFmt(getClass(), "process", errorMsg, fixDirectory, successful);
                                fixResult.setException(PbException.newInstance(String.format(errorMsg, fixDirectory, successful)));
                                return true;
                            }
                        }
                        fixClosure.isTrs.appendFmt(getClass(), "process", "Creating directory " + '"' + "%s" + '"' + " successful.", fixDirectory);
                        intDirectoriesToCreate.remove(0);
                    }
                    // Reached after the last path has been created.
                    fixResult.set(PbOptional.empty());
                    return true;
                }
            }

            @Override
            protected void onRelease() {
                // Releases the session and unregisters the task from outstanding futures; an
                // unfinished result ends with PbHaltException.
                References.cleanup(fixSession);
                fixFileExistsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                if (intCreateDirectoryResult != null) {
                    intCreateDirectoryResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                }
                if (!fixResult.isEnd()) {
                    fixResult.setException(PbHaltException.newInstance());
                }
            }
        }

        /**
         * Pending operation that runs one directory operation per name in the set, all started
         * together, and finishes when its child list is empty.
         */
        private static final class CreateResDirectoriesOperation
                extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CreateResDirectoriesOperation.class);
            private final Imp                              fixClosure;
            private final ResNameSet                       fixDirectories;
            private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult
                    .newInstance();
            private final ReferenceCountedPendingOperationList intCreateResDirectoryOperations = ReferenceCountedPendingOperationList
                    .newInstance();

            public CreateResDirectoriesOperation(
                    Imp closure,
                    ResNameSet directories,
                    XzwoSystemSession session) {
                super(SORT);
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(directories, "directories");

                fixClosure = closure;
                fixDirectories = directories;

                fixClosure.isTrs.append(getClass(), "", "Creating directories...");

                // Each child starts its own existence check in its constructor, so all directories
                // are checked in parallel. The local reference is released after adding it to the
                // list.
                if (!fixDirectories.isEmpty()) {
                    for (ResName directory : fixDirectories) {
                        CreateResDirectoryOperation operation = new CreateResDirectoryOperation(closure, directory, session);
                        try {
                            intCreateResDirectoryOperations.add(operation);
                        }
                        finally {
                            References.cleanup(operation);
                        }
                    }
                }
                else {
                    // With no directories no request will ever signal the task, so it is scheduled
                    // here so that process runs and completes.
                    fixClosure.isTask.schedule();
                }
            }

            /**
             * @return future result
             */
            public PbFutureResult<PbOptional<Void>, PbException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            /**
             * Processes this operation.
             *
             * @return operation done
             */
            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    if (fixResult.isEnd()) {
                        return true;
                    }
                    // Children are processed on every call; completion is decided by the list
                    // being empty afterwards.
                    intCreateResDirectoryOperations.processAll();
                    if (!intCreateResDirectoryOperations.isEmpty()) {
                        return false;
                    }
                    fixClosure.isTrs.append(getClass(), "", "Creating directories done.");
                    fixResult.set(PbOptional.empty());
                    return true;
                }
            }

            @Override
            protected final void onRelease() {
                // Releasing the child list also covers children that have not finished.
                References.cleanup(intCreateResDirectoryOperations);
                if (!fixResult.isEnd()) {
                    fixResult.setException(PbHaltException.newInstance());
                }
            }
        }

        /**
         * Pending operation that deletes files in the media sources directory that no media source
         * provider of the saved configuration refers to.
         */
        private static final class CleanMediaSourcesFilesOperation
                extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CleanMediaSourcesFilesOperation.class);
            private final Imp                              fixClosure;
            private final XzwoSystemSession                fixSession;
            private final MediaSourcesFileBasedProviderTable fixMediaSourcesFileBasedProviders;
            private final SimpleFutureResult<PbVoid, PbException> fixResult = SimpleFutureResult
                    .newInstance();
            private final PbFutureResult<PbOptional<ResDirectory>, PbException> intListDirectroyResult;
            private List<ResName> intMediaFiles;
            private final ReferenceCountedPendingOperationList intCleanMediaSourcesFileOperations = ReferenceCountedPendingOperationList
                    .newInstance();

            public CleanMediaSourcesFilesOperation(
                    Imp closure,
                    MediaSourcesFileBasedProviderTable mediaSourcesFileBasedProviderTable,
                    XzwoSystemSession session) {
                super(SORT);
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(mediaSourcesFileBasedProviderTable, "mediaSourcesFileBasedProviderTable");
                PbArguments.checkNotNull(session, "session");

                fixClosure = closure;
                fixSession = References.retain(session);

                fixMediaSourcesFileBasedProviders = mediaSourcesFileBasedProviderTable;

                fixClosure.isTrs.append(getClass(), "", "Cleaning media sources files...");

                // Listing starts in the constructor; the task is signalled when it ends.
                intListDirectroyResult = session.res().fileListDirectory(ResNameUtils.getMediaSourcesDirectoryInstance());
                intListDirectroyResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            /**
             * @return future result
             */
            public PbFutureResult<PbVoid, PbException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            /**
             * Processes this operation.
             *
             * @return operation done
             */
            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    if (fixResult.isEnd()) {
                        return true;
                    }
                    if (!intListDirectroyResult.isEnd()) {
                        return false;
                    }
                    // The listing is evaluated once; intMediaFiles stays null if listing failed.
                    if (intMediaFiles == null) {
                        try {
                            PbOptional<ResDirectory> directory = intListDirectroyResult.get();
                            // A missing media sources directory means there is nothing to clean,
                            // which counts as success.
                            if (!directory.isPresent()) {
                                fixClosure.isTrs.append(getClass(), "", "Media sources directory doesn't exist.");
                                fixResult.set(PbVoid.getInstance());
                                return true;
                            }
                            ArrayList<ResName> fileNames = new ArrayList<>();
                            for (Map.Entry<ResNameComponent, ResDirectoryEntry> entry : directory.get().getEntries().entrySet()) {
                                // Each entry becomes a name under the storage root made of the
                                // media directory's first component and the entry name, so it can
                                // be compared with the provider references.
                                ResName fileName = ResName
                                        .newInstance(ResRoot.STORAGE,
                                                ResNameComponentList.of(
                                                        ResNameUtils.getMediaSourcesDirectoryInstance().getComponents().get(0), entry
                                                                .getKey()));
                                fileNames.add(fileName);
                            }
                            // Files still referenced by a provider are kept
                            for (MediaSourcesFileBasedProvider mediaSourcesProvider : fixMediaSourcesFileBasedProviders) {
                                MediaSourcesFileBasedOptions mediaSourcesOptions = mediaSourcesProvider.getConfig();
                                if (!mediaSourcesOptions.getResName().isPresent()) continue;
                                ResName referencedMediaFile = mediaSourcesOptions.getResName().get();
                                // Names are compared with equals. A provider referring to a file
                                // outside the listed directory removes nothing.
                                if (fileNames.contains(referencedMediaFile)) {
                                    fileNames.remove(referencedMediaFile);
                                }
                            }
                            intMediaFiles = fileNames;

                            // One delete operation per unreferenced file, all started together;
                            // the local reference is released after queuing.
                            for (ResName fileName : intMediaFiles) {
                                CleanMediaSourcesFileOperation operation = new CleanMediaSourcesFileOperation(fixClosure, fileName, fixSession);
                                try {
                                    intCleanMediaSourcesFileOperations.add(operation);
                                }
                                finally {
                                    References.cleanup(operation);
                                }
                            }
                        }
                        catch (PbException e) {
                            // A listing failure is traced as notable and the notable flag is
                            // cleared again. With no child operations queued, the result below is
                            // still set to success.
                            fixClosure.isTrs.setNotable();
                            fixClosure.isTrs.appendBuffer(getClass(), "", "Error listing media sources files", e, false);
                            fixClosure.isTrs.delNotable();
                        }
                    }
                    // Waits until every delete operation has left the list.
                    intCleanMediaSourcesFileOperations.processAll();
                    if (!intCleanMediaSourcesFileOperations.isEmpty()) {
                        return false;
                    }
                    fixClosure.isTrs.append(getClass(), "", "Cleaning media sources files done.");
                    fixResult.set(PbVoid.getInstance());
                    return true;
                }
            }

            @Override
            protected final void onRelease() {
                // Releases the session and the child list; an unfinished result ends with
                // PbHaltException.
                References.cleanup(fixSession);
                References.cleanup(intCleanMediaSourcesFileOperations);
                if (!fixResult.isEnd()) {
                    fixResult.setException(PbHaltException.newInstance());
                }
            }
        }

        /**
         * Pending operation that deletes one media source file and only traces the outcome.
         */
        private static final class CleanMediaSourcesFileOperation
                extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CleanMediaSourcesFileOperation.class);
            private final Imp                              fixClosure;
            private final ResName                          fixFileName;
            private final XzwoSystemSession                fixSession;
            private final SimpleFutureResult<PbVoid, PbException> fixResult = SimpleFutureResult
                    .newInstance();
            private final PbFutureResult<Boolean, PbException> deleteFileResult;

            public CleanMediaSourcesFileOperation(
                    Imp closure,
                    ResName fileName,
                    XzwoSystemSession session) {
                super(SORT);
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(fileName, "directory");
                PbArguments.checkNotNull(session, "session");

                fixClosure = closure;
                fixFileName = fileName;
                // The session is retained for the delete and released in onRelease.
                fixSession = References.retain(session);

                fixClosure.isTrs.appendFmt(getClass(), "", "Deleting unused media source file: " + fileName.encode(), new Object[] {});

                // The delete request is sent at construction; the task is signalled when it ends.
                deleteFileResult = session.res().fileDelete(fileName);
                deleteFileResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            /**
             * @return future result
             */
            public PbFutureResult<PbVoid, PbException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            /**
             * Processes this operation.
             *
             * @return operation done
             */
            @Override
            public boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    if (fixResult.isEnd()) {
                        return true;
                    }
                    // Still waiting for the delete answer.
                    if (!deleteFileResult.isEnd()) {
                        return false;
                    }
                    try {
                        Boolean deleteResult = deleteFileResult.get();
                        // Both true and false answers are only traced; neither fails the parent
                        // operation.
                        if (deleteResult) {
                            fixClosure.isTrs.appendFmt(getClass(), "", "Deleted unused media source file: " + fixFileName.encode(), new Object[] {});
                        }
                        else {
                            fixClosure.isTrs.appendFmt(getClass(), "", "Couldn't delete unused media source file: " + fixFileName.encode(), new Object[] {});
                        }
                    }
                    catch (PbException e) {
                        // An exception is traced as notable and the notable flag is cleared again;
                        // processing still ends.
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(getClass(), "", "Error deleting media source file: " + fixFileName.encode(), e, false);
                        fixClosure.isTrs.delNotable();
                    }

                    // Returning true marks the operation as finished for the parent list whatever
                    // the delete answer was.
                    return true;
                }
            }

            @Override
            protected void onRelease() {
                References.cleanup(fixSession);
            }
        }

        /**
         * Pending operation that recursively deletes entries under the HTTP server resource root
         * that no HTTP server of the saved configuration uses as its root resource.
         */
        private final static class CleanHttpServerResourcesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

            public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CleanHttpServerResourcesOperation.class);

            private final AnynodeConfigService.Imp fixClosure;

            private final HttpServerTable fixHttpServerTable;

            private final XzwoSystemSession fixSession;

            private final SimpleFutureResult<PbVoid, PbException> fixResult = SimpleFutureResult.newInstance();

            private final PbFutureResult<PbOptional<ResDirectory>, PbException> intListDirectroyResult;

            private List<ResName> intHttpServerResources;

            private final List<PbFutureResult<Boolean, PbException>> intHttpServerResourcesOperations = new ArrayList<>();

            public CleanHttpServerResourcesOperation(
                final AnynodeConfigService.Imp pClosure,
                final HttpServerTable pHttpServerTable,
                final XzwoSystemSession pSession) {
                super(SORT);

                PbArguments.checkNotNull(pClosure, "closure");
                PbArguments.checkNotNull(pHttpServerTable, "httpServerTable");
                PbArguments.checkNotNull(pSession, "session");

                this.fixClosure = pClosure;
                fixSession = References.retain(pSession);
                this.fixHttpServerTable = pHttpServerTable;
                this.fixClosure.isTrs.append(this.getClass(), "", "Cleaning HTTP server resources...");
                // Listing the HTTP server root starts in the constructor; the task is signalled
                // when it ends.
                this.intListDirectroyResult = pSession.res().fileListDirectory(ResourceExplorerRoot.HTTP_SERVER.getPathPrefix());
                this.intListDirectroyResult.addEndSignalable(pClosure.isTask.asSignalable());
            }

            public PbFutureResult<PbVoid, PbException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    if (fixResult.isEnd()) return true;
                    if (!intListDirectroyResult.isEnd()) return false;
                    // The listing is evaluated once. On a listing exception nothing is queued and
                    // the operation then completes successfully.
                    if (intHttpServerResources == null) try {
                        PbOptional<ResDirectory> dir = intListDirectroyResult.get();
                        if (!dir.isPresent()) {
                            this.fixClosure.isTrs.append(this.getClass(), "", "HTTP server resources directory doesn't exist.");
                            fixResult.set(PbVoid.getInstance());
                            return true;
                        } else {
                            List<ResName> candidates = new ArrayList<>();
                            for (Map.Entry<ResNameComponent, ResDirectoryEntry> entry : dir.get().getEntries().entrySet()) {
                                // Each entry becomes a storage-root name made of the HTTP server
                                // prefix's first component and the entry name, the same form as
                                // the servers' root resources are compared in.
                                ResName candidate = ResName.newInstance(
                                    ResRoot.STORAGE,
                                    ResNameComponentList.of(ResourceExplorerRoot.HTTP_SERVER.getPathPrefix().getComponents().get(0), entry.getKey()));
                                candidates.add(candidate);
                            }
                            for (HttpServer httpServer : fixHttpServerTable) {
                                HttpServerOptions httpServerOptions = httpServer.getConfig();
                                // Servers without a root resource protect nothing.
                                if (!httpServerOptions.getRootResource().isPresent()) continue;
                                ResName referencedResources = httpServerOptions.getRootResource().get();
                                if (candidates.contains(referencedResources)) candidates.remove(referencedResources);
                            }
                            intHttpServerResources = candidates;
                            for (ResName recFileStack : intHttpServerResources) {
                                // Every unreferenced entry gets a recursive directory delete at
                                // once; only the futures are kept.
                                PbFutureResult<Boolean, PbException> intRemoveResult = fixSession.res().fileDeleteDirectory(recFileStack, true);
                                intRemoveResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
                                intHttpServerResourcesOperations.add(intRemoveResult);
                            }
                        }
                    } catch (PbException pEx) {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(this.getClass(), "", "Error listing HTTP server resources", pEx, false);
                        fixClosure.isTrs.delNotable();
                    }
                    // The operation finishes once every delete future has ended; their answers are
                    // not inspected.
                    for (PbFutureResult<Boolean, PbException> operation : intHttpServerResourcesOperations)
                        if (!operation.isEnd()) return false;
                    this.fixClosure.isTrs.append(this.getClass(), "", "Cleaning HTTP server resources done.");
                    fixResult.set(PbVoid.getInstance());
                    return true;
                }
            }

            @Override
            protected final void onRelease() {
                // Releases the session; an unfinished result ends with PbHaltException.
                References.cleanup(fixSession);
                if (!fixResult.isEnd()) fixResult.setException(PbHaltException.newInstance());
            }
        }

        /**
         * Inner save step shared by all values. It sends the configuration to the service's
         * setAndSave, then republishes the saved configuration at once and answers with the value
         * the subclass reads back.
         */
        private abstract static class SetValueAndSaveOperation<RESULT>
            extends BaseReferenceCountedObject
            implements ReferenceCountedPendingOperation {

            public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SetValueAndSaveOperation.class);

            protected final AnynodeConfigService.Imp fixClosure;

            protected final SimpleFutureResult<RESULT, PbException> fixResult = SimpleFutureResult.newInstance();

            protected final PbFutureResult<CsConfigurationSystemData, PbException> fixInnerResult;

            protected SetValueAndSaveOperation(
                final AnynodeConfigService.Imp pClosure,
                final ExclusiveAccessToken pToken,
                final PbIdentifier pSystemIdentifier,
                final CsConfiguration pCsConfiguration,
                final boolean pPreserveCsSystemIdentifier,
                final String pCauseId) {
                // The preserve flag and cause id go unchanged to setAndSave.
                super(SORT);

                PbArguments.checkNotNull(pClosure, "closure");
                PbArguments.checkNotNull(pToken, "token");
                PbArguments.checkNotNull(pSystemIdentifier, "systemIdentifier");
                PbArguments.checkNotNull(pCsConfiguration, "csConfiguration");
                PbArguments.checkNotNull(pCauseId, "causeId");

                this.fixClosure = pClosure;
                this.fixClosure.isTrs.append(this.getClass(), "", "Setting and saving value...");

                // The save request goes out at construction with the delegator's low-level token
                // that the caller of the constructor passed in.
                this.fixInnerResult = this.fixClosure.fixCsConfigurationService
                    .value()
                    .setAndSave(pToken, pSystemIdentifier, pCsConfiguration, pPreserveCsSystemIdentifier, pCauseId);
                // The task is signalled when the save ends.
                this.fixInnerResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
            }

            public final PbFutureResult<RESULT, PbException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return this.fixResult;
                }
            }

            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();

                    if (this.fixResult.isEnd()) return true;
                    // Still waiting for the save.
                    if (!this.fixInnerResult.isEnd()) return false;

                    PbOptional<CsConfigurationSystemData> newCsConfiguration;
                    try {
                        newCsConfiguration = PbOptional.of(fixInnerResult.get());
                    } catch (UnavailableException pEx) {
                        // UnavailableException is caught before PbException and treated as no
                        // saved configuration. The partitioning then becomes empty and the value
                        // read back below is unavailable.
                        newCsConfiguration = PbOptional.empty();
                    } catch (PbException pEx) {
                        this.fixClosure.isTrs.setNotable();
                        this.fixClosure.isTrs.appendBuffer(this.getClass(), "process", "Setting and saving value failed.", pEx, false);
                        // Any other failure ends the step with that exception and leaves the
                        // published values as they were.
                        this.fixResult.setException(pEx);
                        return true;
                    }

                    // The same compare and convert sequence as ActiveState, applied to the saved
                    // configuration, so the result reflects the save before ActiveState runs
                    // again.
                    if (!this.fixClosure.intLastCsConfiguration.equals(newCsConfiguration)) {
                        this.fixClosure.intLastCsConfiguration = newCsConfiguration;
                        PbOptional<AnynodePartitioningSystemData> newPartitioning = PbOptional.empty();
                        if (newCsConfiguration.isPresent()) {
                            try {
                                newPartitioning = PbOptional.of(
                                    AnynodePartitioningSystemData.newInstance(
                                        newCsConfiguration.get().getSystemIdentifier(),
                                        AnynodePartitioning.fromCsConfiguration(
                                            newCsConfiguration.get().getData(),
                                            () -> {
                                                throw new AnynodePartitioningRequiresSystemIdentifierException();
                                            })));
                            } catch (final PbConversionException pEx) {
                                this.fixClosure.isTrs.appendExceptionNotable(this.getClass(), "process", "The conversion of the CsConfiguration failed.", pEx);
                            }
                        }
                        // Publishing here also updates intLastCsConfiguration, so ActiveState will
                        // not convert the same configuration again.
                        this.fixClosure.externalizePartitioning(newPartitioning);
                    }

                    // The subclass reads its own published field, which now reflects the saved
                    // configuration.
                    PbOptional<RESULT> result = resultFromClosureImpl();
                    if (result.isPresent()) {
                        this.fixClosure.isTrs.append(this.getClass(), "process", "Setting and saving value successful.");
                        this.fixResult.set(result.get());
                    } else {
                        this.fixClosure.isTrs.setNotable();
                        this.fixClosure.isTrs.append(this.getClass(), "process", "Setting and saving value failed. New value unavailable.");
                        // An empty read-back becomes an UnavailableException result.
                        this.fixResult.setException(UnavailableException.newInstance());
                    }
                    return true;
                }
            }

            protected abstract PbOptional<RESULT> resultFromClosureImpl();

            @Override
            protected final void onRelease() {
                // Unregisters the task from the save future; an unfinished result ends with
                // PbHaltException.
                this.fixInnerResult.removeEndSignalable(this.fixClosure.isTask.asSignalable());

                if (!this.fixResult.isEnd()) this.fixResult.setException(PbHaltException.newInstance());
            }
        }

        /**
         * Outer operation queued by every setter. It runs its steps in a fixed order and stops at
         * the first failure: optional trace directory removal, directory creation, save, then
         * optional media and HTTP cleanups.
         */
        private abstract static class EnsurePreconditionsAndSetValueAndSaveOperation<RESULT, SET_VALUE_AND_SAVE_OPERATION extends SetValueAndSaveOperation<RESULT>>
            extends BaseReferenceCountedObject
            implements ReferenceCountedPendingOperation {

            public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SetValueAndSaveOperation.class);

            protected final AnynodeConfigService.Imp fixClosure;

            protected final XzwoSystemSession fixSession;

            protected final ExclusiveAccessToken fixToken;

            protected final PbIdentifier fixSystemIdentifier;

            protected final CsConfiguration fixCsConfiguration;

            /**
             * The value read back by the save step. It is non-null only after a successful save
             * and becomes the result once all later steps succeed.
             */
            private RESULT intSetValueAndSaveResult;

            private final SimpleFutureResult<RESULT, PbException> fixResult = SimpleFutureResult.newInstance();

            private final boolean cleanMediaSourcesFiles;

            private final boolean cleanHttpServerResources;

            /**
             * Current step. It only moves forward through the enum order, skipping steps whose
             * flags are off.
             */
            private State intState;

            private RemoveTraceDirectoryOperation intRemoveTraceDirectoryOperation;

            private CreateResDirectoriesOperation intCreateResDirectoriesOperation;

            private SET_VALUE_AND_SAVE_OPERATION intSetValueAndSaveOperation;

            private CleanMediaSourcesFilesOperation intCleanMediaSourcesFilesOperation;

            private CleanHttpServerResourcesOperation intCleanHttpServerResourcesOperation;

            protected EnsurePreconditionsAndSetValueAndSaveOperation(
                final AnynodeConfigService.Imp pClosure,
                final XzwoSystemSession pSession,
                final ExclusiveAccessToken pToken,
                final PbIdentifier pSystemIdentifier,
                final CsConfiguration pCsConfiguration,
                final boolean pRemoveTraceDirectory,
                final boolean pCleanMediaSourcesFiles,
                final boolean pCleanHttpServerResources) {

                super(SORT);

                PbArguments.checkNotNull(pClosure, "closure");
                PbArguments.checkNotNull(pToken, "token");
                PbArguments.checkNotNull(pSession, "session");
                PbArguments.checkNotNull(pToken, "token");
                PbArguments.checkNotNull(pSystemIdentifier, "systemIdentifier");
                PbArguments.checkNotNull(pCsConfiguration, "csConfiguration");

                this.fixClosure = pClosure;
                this.fixSession = References.retain(pSession);
                this.fixToken = pToken;
                this.fixSystemIdentifier = pSystemIdentifier;
                this.fixCsConfiguration = pCsConfiguration;

                // The first step depends only on the trace removal flag; directory creation always
                // runs.
                if (pRemoveTraceDirectory) {
                    intState = State.REMOVE_TRACE_DIRECTORY;
                } else {
                    intState = State.CREATE_RES_DIRECTORIES;
                }
                this.cleanMediaSourcesFiles = pCleanMediaSourcesFiles;
                this.cleanHttpServerResources = pCleanHttpServerResources;

                // Scheduling the task at construction makes sure process runs even though no
                // request has been sent yet.
                this.fixClosure.isTask.schedule();
            }

            public final PbFutureResult<RESULT, PbException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return this.fixResult;
                }
            }

            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    State lastState;
                    // A step that changes the state runs the loop again; an unchanged state means the step is still pending.
                    do {
                        // Example for the config value: a call where the save has just ended
                        // stores the result and moves to CLEAN_MEDIA_SOURCES_FILES. That state
                        // starts the listing, the state stays the same, the loop ends and false is
                        // returned.
                        lastState = intState;
                        switch (intState) {
                            case REMOVE_TRACE_DIRECTORY:
                                // The sub-operation is created on the first visit and kept, so
                                // later calls continue it.
                                if (intRemoveTraceDirectoryOperation == null)
                                    intRemoveTraceDirectoryOperation = new RemoveTraceDirectoryOperation(this.fixClosure, fixSession);
                                // Not finished: continue reaches the while check, the state is
                                // unchanged, and process returns false.
                                if (!intRemoveTraceDirectoryOperation.process()) continue;
                                try {
                                    intRemoveTraceDirectoryOperation.getResult().get();
                                } catch (PbException pEx) {
                                    // Any failure sets this operation's result and jumps to END;
                                    // the END branch then finds the result already set.
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                }
                                intState = State.CREATE_RES_DIRECTORIES;
                                continue;
                            case CREATE_RES_DIRECTORIES:
                                if (intCreateResDirectoriesOperation == null) {
                                    ResNameSet.Builder directories = ResNameSet.Builder.newInstance();
                                    // Directories come from the configuration being saved, not the
                                    // published one. Each rec file stack that names a directory
                                    // contributes it.
                                    for (RecFileStack recFileStack : fixCsConfiguration.getObjects().recFileStacks()) {
                                        PbOptional<ResName> directoryName = recFileStack.getConfig().getDirectoryName();
                                        if (directoryName.isPresent()) directories.add(directoryName.get());
                                    }
                                    // The trace directory is always added, which recreates it
                                    // after REMOVE_TRACE_DIRECTORY.
                                    directories.add(ResNameUtils.getTraceDirectoryInstance());
                                    intCreateResDirectoriesOperation = new CreateResDirectoriesOperation(this.fixClosure, directories.build(), fixSession);
                                }
                                if (!intCreateResDirectoriesOperation.process()) continue;
                                try {
                                    intCreateResDirectoriesOperation.getResult().get();
                                } catch (PbException pEx) {
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                }
                                intState = State.SET_VALUE_AND_SAVE;
                                continue;
                            case SET_VALUE_AND_SAVE:
                                // The save operation is created here and not earlier, so the save
                                // only starts once the directories exist.
                                if (intSetValueAndSaveOperation == null) {
                                    intSetValueAndSaveOperation = newSetValueAndSaveOperation();
                                }
                                if (!intSetValueAndSaveOperation.process()) continue;
                                try {
                                    intSetValueAndSaveResult = intSetValueAndSaveOperation.getResult().get();
                                } catch (PbException pEx) {
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                }
                                // ENSURE: SetAndSave was successful
                                if (cleanMediaSourcesFiles) {
                                    // The config save moves on to media cleanup first and then to
                                    // HTTP cleanup.
                                    intState = State.CLEAN_MEDIA_SOURCES_FILES;
                                    continue;
                                }
                                if (cleanHttpServerResources) {
                                    intState = State.CLEAN_HTTP_SERVER_RESOURCES;
                                    continue;
                                }
                                intState = State.END;
                                continue;
                            case CLEAN_MEDIA_SOURCES_FILES:
                                if (intCleanMediaSourcesFilesOperation == null) {
                                    // Both cleanups read the saved config, so they need a config
                                    // result; only the config operation enables them.
                                    PbAsserts.assertTrue(intSetValueAndSaveResult instanceof AnynodeConfigSystemData, "intSetValueAndSaveResult instanceof AnynodeConfigSystemData");
                                    // The providers come from the configuration just saved, so
                                    // files it references are kept.
                                    ConfigStatusConfiguration configuration = ((AnynodeConfigSystemData) intSetValueAndSaveResult).getData();
                                    intCleanMediaSourcesFilesOperation =
                                        new CleanMediaSourcesFilesOperation(this.fixClosure, configuration.getObjects().mediaSourcesFileBasedProviders(), fixSession);
                                }
                                if (!intCleanMediaSourcesFilesOperation.process()) continue;
                                try {
                                    intCleanMediaSourcesFilesOperation.getResult().get();
                                } catch (PbException pEx) {
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                } finally {
                                    // The cleanup operation is released in finally once it has
                                    // finished, whether it succeeded or failed.
                                    References.cleanup(intCleanMediaSourcesFilesOperation);
                                }
                                // ENSURE: Media sources files cleanup was successful.
                                if (cleanHttpServerResources) {
                                    intState = State.CLEAN_HTTP_SERVER_RESOURCES;
                                    continue;
                                }
                                intState = State.END;
                                continue;
                            case CLEAN_HTTP_SERVER_RESOURCES:
                                if (intCleanHttpServerResourcesOperation == null) {
                                    // Same requirement as the media cleanup: the saved result must
                                    // be a config.
                                    PbAsserts.assertTrue(intSetValueAndSaveResult instanceof AnynodeConfigSystemData, "intSetValueAndSaveResult instanceof AnynodeConfigSystemData");
                                    ConfigStatusConfiguration configuration = ((AnynodeConfigSystemData) intSetValueAndSaveResult).getData();
                                    intCleanHttpServerResourcesOperation =
                                        new CleanHttpServerResourcesOperation(this.fixClosure, configuration.getObjects().httpServers(), fixSession);
                                }
                                if (!intCleanHttpServerResourcesOperation.process()) continue;
                                try {
                                    intCleanHttpServerResourcesOperation.getResult().get();
                                } catch (PbException pEx) {
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                } finally {
                                    // Released in finally once finished.
                                    References.cleanup(intCleanHttpServerResourcesOperation);
                                }
                                // ENSURE: HTTP server recources cleanup was successful.
                                break;
                            case END:
                                break;
                            default:
                                // Guards against a state added to the enum without a branch here.
                                throw new UnimplementedEnumError(intState);
                        }

                        // The result is only set when a save value exists and no step failed.
                        // On a failure, the exception set in that step is the outcome.
                        if (intSetValueAndSaveResult != null && !fixResult.isEnd()) fixResult.set(intSetValueAndSaveResult);
                        return true;
                    } while (intState != lastState);
                    // Reached only when a step left the state unchanged, meaning it is still
                    // waiting.
                    return false;
                }
            }

            protected abstract SET_VALUE_AND_SAVE_OPERATION newSetValueAndSaveOperation();

            @Override
            protected final void onRelease() {
                // Releases the session and any sub-operations that were created; an unfinished
                // result ends with PbHaltException.
                References.cleanup(fixSession);
                References.cleanupNullable(intRemoveTraceDirectoryOperation);
                References.cleanupNullable(intCreateResDirectoriesOperation);
                References.cleanupNullable(intSetValueAndSaveOperation);

                if (!fixResult.isEnd()) fixResult.setException(PbHaltException.newInstance());
            }

            /**
             * Step order. An operation enters REMOVE_TRACE_DIRECTORY only when its flag is set and
             * always passes through CREATE_RES_DIRECTORIES and SET_VALUE_AND_SAVE.
             */
            private enum State {
                REMOVE_TRACE_DIRECTORY,
                CREATE_RES_DIRECTORIES,
                SET_VALUE_AND_SAVE,
                CLEAN_MEDIA_SOURCES_FILES,
                CLEAN_HTTP_SERVER_RESOURCES,
                END;
            }

        }

        /**
         * Save step for the system identifier. It is the only one that passes false as the
         * preserve flag to setAndSave.
         */
        private static final class SetSystemIdentifierOperation extends SetValueAndSaveOperation<PbIdentifierSystemData> {

            public SetSystemIdentifierOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                                final PbIdentifier fixSystemIdentifier, 
                                                final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,false,"SYSTEM_IDENTIFIER");
        }

            @Override
            protected PbOptional<PbIdentifierSystemData> resultFromClosureImpl() {
                // Reads the identifier just republished from the saved configuration.
                return fixClosure.extSystemIdentifier;
            }
        }

        /**
         * Save step for the config, passing true as the preserve flag.
         */
        private static final class SetConfigOperation extends SetValueAndSaveOperation<AnynodeConfigSystemData> {

            public SetConfigOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                      final PbIdentifier fixSystemIdentifier, 
                                      final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"CONFIG");
        }

            @Override
            protected PbOptional<AnynodeConfigSystemData> resultFromClosureImpl() {
                // The value read back is what the cleanup steps then use.
                return fixClosure.extConfig;
            }
        }

        /**
         * Save step for licenses.
         */
        private static final class SetLicensesOperation extends SetValueAndSaveOperation<LicLicenceObjectTableSystemData> {

            public SetLicensesOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                        final PbIdentifier fixSystemIdentifier, 
                                        final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"LICENSES");
        }

            @Override
            protected PbOptional<LicLicenceObjectTableSystemData> resultFromClosureImpl() {
                // Reads the republished license table.
                return fixClosure.extLicenses;
            }
        }

        /**
         * Save step for network interface configurations.
         */
        private static final class SetNetworkInterfaceConfigsOperation
            extends SetValueAndSaveOperation<NetworkInterfaceConfigTableSystemData> {

            public SetNetworkInterfaceConfigsOperation(final Imp fixClosure, 
                                                       final ExclusiveAccessToken fixToken, 
                                                       final PbIdentifier fixSystemIdentifier, 
                                                       final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"NETWORK_INTERFACE_CONFIGS");
        }

            @Override
            protected PbOptional<NetworkInterfaceConfigTableSystemData> resultFromClosureImpl() {
                // Reads the republished network interface table.
                return fixClosure.extNetworkInterfaceConfigs;
            }
        }

        /**
         * Save step for IPC servers.
         */
        private static final class SetIpcServersOperation
            extends SetValueAndSaveOperation<IpcServerRecordTableSystemData> {

            public SetIpcServersOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                          final PbIdentifier fixSystemIdentifier, 
                                          final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"IPC_SERVERS");
        }

            @Override
            protected PbOptional<IpcServerRecordTableSystemData> resultFromClosureImpl() {
                // Reads the republished IPC server table.
                return fixClosure.extIpcServers;
            }
        }

        /**
         * Save step for tracing options.
         */
        private static final class SetTracingOptionsOperation
            extends SetValueAndSaveOperation<TracingOptionsSystemData> {

            public SetTracingOptionsOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                              final PbIdentifier fixSystemIdentifier, 
                                              final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"TRACING_OPTIONS");
        }

            @Override
            protected PbOptional<TracingOptionsSystemData> resultFromClosureImpl() {
                // Reads the republished tracing options.
                return fixClosure.extTracingOptions;
            }
        }

        /**
         * Save step for maintenance mode.
         */
        private static final class SetMaintenanceModeOperation
            extends SetValueAndSaveOperation<BooleanSystemData> {

            public SetMaintenanceModeOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                               final PbIdentifier fixSystemIdentifier, 
                                               final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"MAINTENANCE_MODE");
        }

            @Override
            protected PbOptional<BooleanSystemData> resultFromClosureImpl() {
                // Reads the republished maintenance flag.
                return fixClosure.extMaintenanceMode;
            }
        }

        /**
         * Save step for the user friendly system name.
         */
        private static final class SetSystemNameOperation
            extends SetValueAndSaveOperation<UserFriendlySystemName> {

            public SetSystemNameOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                          final PbIdentifier fixSystemIdentifier, 
                                          final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"SYSTEM_NAME");
        }

            @Override
            protected PbOptional<UserFriendlySystemName> resultFromClosureImpl() {
                // Reads the republished name.
                return fixClosure.extUserFriendlySystemName;
            }
        }

        /**
         * Save step for the hot standby masters map.
         */
        private static final class SetHotStandbyMastersEnabledOperation
            extends SetValueAndSaveOperation<CsObjectRecordNameToDefaultableBooleanMapSystemData> {

            public SetHotStandbyMastersEnabledOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                                        final PbIdentifier fixSystemIdentifier, 
                                                        final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"HOT_STANDBY_MASTERS_ENABLED");
        }

            @Override
            protected PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> resultFromClosureImpl() {
                // Reads the republished masters map.
                return fixClosure.extHotStandbyMastersEnabled;
            }
        }

        /**
         * Save step for the hot standby slaves map.
         */
        private static final class SetHotStandbySlavesEnabledOperation
            extends SetValueAndSaveOperation<CsObjectRecordNameToDefaultableBooleanMapSystemData> {

            public SetHotStandbySlavesEnabledOperation(final Imp fixClosure, final ExclusiveAccessToken fixToken, 
                                                       final PbIdentifier fixSystemIdentifier, 
                                                       final CsConfiguration fixCsConfiguration) {
            super(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration,true,"HOT_STANDBY_SLAVES_ENABLED");
        }

            @Override
            protected PbOptional<CsObjectRecordNameToDefaultableBooleanMapSystemData> resultFromClosureImpl() {
                // Reads the republished slaves map.
                return fixClosure.extHotStandbySlavesEnabled;
            }
        }
    }
}
