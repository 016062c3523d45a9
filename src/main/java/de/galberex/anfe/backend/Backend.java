/*
 * Builds, owns and exposes the backend services for the anynode, anynodead and anynodemon
 * products. Per product this is a chain from session establisher through main control session,
 * configuration store and configuration service, plus shared services for licensing, updates,
 * migrations, to-do tasks and event logging. Backend methods lock isMonitor, call checkReleased
 * and forward to the Imp, which holds every service in a fix field. setOptions stores extOptions
 * and schedules the task, and runImpl pushes them into the services. When a service raises
 * intOptionsUpdatedAlert, runImpl composes new options and signals listeners. Calls run in the
 * order constructor, startImpl, runs, onReleasePreparationImpl, then onReleaseImpl.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.object_information.ObjectInformationDbApplicationToDoTaskService;
import de.galberex.anfe.pki_update.PkiUpdateReadAgreementToDoTaskService;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.object_information.ObjectInformationDbApplicationService;
import de.galberex.anfe.object_information.ObjectInformationDbService;
import de.galberex.anfe.pki_update.PkiUpdateService;
import de.galberex.xzwo_system.cry.CryVaultConfigService;
import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.base.refcount.References.cleanup;
import static de.galberex.base.refcount.References.retain;

import de.galberex.anfe.admn.shutdown.BackendShutdownService;
import de.galberex.anfe.admn.timezone.TimezoneService;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.anynode_session.AnynodeInModuleInfoService;
import de.galberex.anfe.anynode_session.AnynodeLicModuleInfoService;
import de.galberex.anfe.anynode_session.AnynodeLicModuleStatusService;
import de.galberex.anfe.anynode_session.AnynodeLicensesProvider;
import de.galberex.anfe.anynodead_session.AnynodeadConfigService;
import de.galberex.anfe.anynodead_session.AnynodeadSystemIdentifierFacadeAdapter;
import de.galberex.anfe.anynodemon_session.AnynodemonConfigService;
import de.galberex.anfe.anynodemon_session.AnynodemonSystemIdentifierFacadeAdapter;
import de.galberex.anfe.anynodeucma_live_trace.AnynodeucmaLiveTraceAccessDataPickingService;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend.anynode.object_table_status.AnynodeConfigObjectTableStatusService;
import de.galberex.anfe.backend.anynode.object_table_status.AnynodeHotStandbyStatusIpcProxyEventLogLogGuard;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance.DigitalIdentityAndTrustIdentityVaultMapService;
import de.galberex.anfe.backend.system_identifier_status.SystemIdentifierStatusService;
import de.galberex.anfe.community.CommunityRequestService;
import de.galberex.anfe.community.CommunityUrlService;
import de.galberex.anfe.community_license_updater.CommunityLicenseUpdateService;
import de.galberex.anfe.event_log.AnynodeConfigCommitLogger;
import de.galberex.anfe.event_log.BackendEventsToEventLogForwarder;
import de.galberex.anfe.event_log.BackendShutdownLogger;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.license_status_aggregation.LicenseAndStatusAggregationService;
import de.galberex.anfe.licenses.DemoLicenseInserterService;
import de.galberex.anfe.media_recording.BackendMediaRecordingStateService;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.planned_migrations.migration20220110.Migration20220110Service;
import de.galberex.anfe.planned_migrations.migration20220110.Migration20220110ToDoTaskService;
import de.galberex.anfe.planned_migrations.migration20220201.Migration20220201Service;
import de.galberex.anfe.planned_migrations.migration20220201.Migration20220201ToDoTaskService;
import de.galberex.anfe.planned_migrations.migration20220419.Migration20220419Service;
import de.galberex.anfe.planned_migrations.migration20220419.Migration20220419ToDoTaskService;
import de.galberex.anfe.planned_migrations.migration20220629.Migration20220629Service;
import de.galberex.anfe.planned_migrations.migration20220629.Migration20220629ToDoTaskService;
import de.galberex.anfe.planned_migrations.migration20220907.Migration20220907Service;
import de.galberex.anfe.planned_migrations.migration20220907.Migration20220907ToDoTaskService;
import de.galberex.anfe.product_update.AvailableProductUpdatesEvent;
import de.galberex.anfe.product_update.AvailableProductUpdatesService;
import de.galberex.anfe.product_update.ProductUpdateExecutionService;
import de.galberex.anfe.product_update.ProductUpdateFailedEvent;
import de.galberex.anfe.product_update.ProductUpdateStartedEvent;
import de.galberex.anfe.product_update.ProductUpdateSuccessfulEvent;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.search.CertificateControlSearchDataService;
import de.galberex.anfe.soundfile.BuiltinSoundfilesService;
import de.galberex.anfe.soundfile.SoundfilesTable;
import de.galberex.anfe.system_info.SystemInfoService;
import de.galberex.anfe.tracing.TraceFilesSizeService;
import de.galberex.anfe.user_experience_program.UserExperienceProgramAgreementToDoTaskService;
import de.galberex.anfe.user_experience_program.UserExperienceProgramService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Alert;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.events.EventQueue;
import de.galberex.base.events.EventQueueRegistrar;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.rpc.server.RpcServer;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.xzwo_system.AnynodeSessionEstablisher;
import de.galberex.xzwo_system.AnynodeadSessionEstablisher;
import de.galberex.xzwo_system.AnynodemonSessionEstablisher;
import de.galberex.xzwo_system.CsConfigurationBackupService;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationStoreService;
import de.galberex.xzwo_system.XzwoSystemMainControlSessionEstablisher;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptionsSupplierImpl;
import de.galberex.xzwo_system.XzwoSystemSystemIdentifierStatusService;
import de.galberex.xzwo_system.an_standby.AnStandbyMasterLinkIdentifierStatusService;
import de.galberex.xzwo_system.an_standby.AnStandbySlaveLinkIdentifierStatusService;
import de.galberex.xzwo_system.cs.CsObjectTableStatusService;

/**
 * Abstract façade over an Imp holding all backend services for the three products (anynode,
 * anynodead, anynodemon). Every public method takes isMonitor, rejects calls after release through
 * checkReleased(), and delegates to the Imp. Accessors come in pairs: the plain-named one returns
 * a borrowed reference that the caller must not clean up and must not use after this backend is
 * released. The get-prefixed one returns a retained reference that the caller owns and must pass
 * to cleanup.
 */
public abstract class Backend<OPTIONS extends BackendOptions, OPTIONS_BUILDER extends BackendOptions.Builder>
	extends SyncHaltTaskTemplate {

	/**
	 * System identifiers that the anynode identifier status service must not accept as valid;
	 * applied in the Imp constructor.
	 */
	public static final PbIdentifierSet ANYNODE_SYSTEM_IDENTIFIER_BLACKLIST;

	/**
	 * Empty set, so no anynodead identifier is rejected by listing.
	 */
	public static final PbIdentifierSet ANYNODEAD_SYSTEM_IDENTIFIER_BLACKLIST;

	/**
	 * Empty set, so no anynodemon identifier is rejected by listing.
	 */
	public static final PbIdentifierSet ANYNODEMON_SYSTEM_IDENTIFIER_BLACKLIST;

	static {
		// The three blacklists are built once when the class loads and are shared by every Backend
		// instance. Only the anynode set gets entries, through the local builder declared here.
		PbIdentifierSet.Builder anynodeSystemIdentifierBlacklistBuilder = PbIdentifierSet.Builder.newInstance();
		{
			// System identifiers that must not be considered as valid ones.
			anynodeSystemIdentifierBlacklistBuilder.add(PbIdentifier.newInstance("6473341C70B9DDE012D409C44C1BE7A1"));
			// Adding or removing an entry only changes which anynode identifiers the status
			// service built in the Imp constructor rejects. The anynodead and anynodemon status
			// services receive their own sets and are unaffected.
			anynodeSystemIdentifierBlacklistBuilder.add(PbIdentifier.newInstance("3AEFABA201CD1DEA7C0606B3C0B35EA2"));
		}
		// build() turns the builder's entries into the set stored in the constant. The builder is
		// a local and is not touched afterwards, so changes to the blacklist have to be made in
		// the block above.
		ANYNODE_SYSTEM_IDENTIFIER_BLACKLIST = anynodeSystemIdentifierBlacklistBuilder.build();

		// Both empty sets are still passed to their status services in the Imp constructor. All
		// three XzwoSystemSystemIdentifierStatusService instances are therefore created with the
		// same argument shape, and an entry could be added here without touching the constructor.
		ANYNODEAD_SYSTEM_IDENTIFIER_BLACKLIST = PbIdentifierSet.getEmptyInstance();

		ANYNODEMON_SYSTEM_IDENTIFIER_BLACKLIST = PbIdentifierSet.getEmptyInstance();
	}

	/**
	 * The Imp passed here becomes the inherited imp field that the private imp() casts back to its
	 * generic type. The sort argument goes to the template unchanged.
	 */
	protected Backend(final ReferenceCountedObjectSort sort, final Imp<OPTIONS, OPTIONS_BUILDER> imp) {
		super(sort, imp);
	}

	/**
	 * Returns the externally visible options. These can be newer than the options already applied
	 * internally until the task has run.
	 */
	public final OPTIONS getOptions() {
		// Every façade method follows this shape: hold isMonitor, fail through checkReleased once
		// the backend is released, then forward to the Imp. The Imp repeats the release check
		// under its own isMonitor before touching any field.
		synchronized (isMonitor) {
			checkReleased();

			// Reads extOptions from the Imp rather than intOptions. Options passed to setOptions a
			// moment ago are therefore returned here even though runImpl has not yet pushed them
			// into the services.
			return imp().getOptions();
		}
	}

	/**
	 * Stores the options for the task to apply later; it does not push them into the services
	 * synchronously.
	 */
	public final void setOptions(final OPTIONS options) {
		synchronized (isMonitor) {
			checkReleased();

			// An equal value is a no-op in the Imp. A different value asserts the options signal
			// before runImpl has applied it, so a listener that reacts by reading a service may
			// still see that service's previous settings until the task has run.
			imp().setOptions(options);
		}
	}

	/**
	 * The signal behind this fires once per change and is then replaced, so a signalable is
	 * notified at most once and must be added again to hear about later changes.
	 */
	public final void addOptionsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// Example: a signalable is added once, then setOptions(a) and setOptions(b) follow,
			// with a and b different from each other and from the current options. It is notified
			// for a only, because the second assertion goes to the fresh signal, which it was
			// never added to.
			imp().addOptionsUpdatedSignalable(signalable);
		}
	}

	public final void removeOptionsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// Removal acts on the signal now in place. After a notification the signalable belongs
			// only to the replaced signal, so removing it then changes nothing.
			imp().removeOptionsUpdatedSignalable(signalable);
		}
	}

	public final String getDisplayName() {
		synchronized (isMonitor) {
			checkReleased();

			// The display name and its signal are left to the concrete subclass's Imp. This class
			// only adds the lock and the release check.
			return imp().getDisplayName();
		}
	}

	public final void addDisplayNameUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// Whether this signal fires once or repeatedly is decided by the subclass, not by the
			// one-shot replacement used for the options signal.
			imp().addDisplayNameUpdatedSignalable(signalable);
		}
	}

	public final void removeDisplayNameUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeDisplayNameUpdatedSignalable(signalable);
		}
	}

	/**
	 * Borrowed reference; do not clean up.
	 */
	public final XzwoSystemSessionEstablisher anynodeSessionEstablisher() {
		synchronized (isMonitor) {
			checkReleased();

			// The Imp returns its field without retain, so the reference count is unchanged. The
			// establisher is guaranteed alive only until onReleaseImpl calls cleanup on it.
			return imp().anynodeSessionEstablisher();
		}
	}

	/**
	 * Retained reference; the caller must clean it up.
	 */
	public final XzwoSystemSessionEstablisher getAnynodeSessionEstablisher() {
		synchronized (isMonitor) {
			checkReleased();

			// Each call adds one reference through retain, so three calls need three cleanup calls
			// by the caller. The return type is the general XzwoSystemSessionEstablisher even
			// though the field holds an AnynodeSessionEstablisher.
			return imp().getAnynodeSessionEstablisher();
		}
	}

	public final CsConfigurationStoreService anynodeCsConfigurationStoreService() {
		synchronized (isMonitor) {
			checkReleased();

			// This store service reads through the anynode main control session establisher, not
			// the plain session establisher returned above.
			return imp().anynodeCsConfigurationStoreService();
		}
	}

	public final CsConfigurationStoreService getAnynodeCsConfigurationStoreService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeCsConfigurationStoreService();
		}
	}

	public final CsConfigurationService anynodeCsConfigurationService() {
		synchronized (isMonitor) {
			checkReleased();

			// This one CsConfigurationService instance feeds the object table status, standby
			// link, backup and anynode config services. Its options round-trip through
			// composeOptionsImpl and decomposeOptionsImpl.
			return imp().anynodeCsConfigurationService();
		}
	}

	public final CsConfigurationService getAnynodeCsConfigurationService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeCsConfigurationService();
		}
	}

	public final AnStandbyMasterLinkIdentifierStatusService anynodeAnStandbyMasterLinkIdentifierStatusService() {
		synchronized (isMonitor) {
			checkReleased();

			// Built from the anynode CsConfigurationService and the CsObjectTableStatusService.
			// The slave link service below takes the same two inputs.
			return imp().anynodeAnStandbyMasterLinkIdentifierStatusService();
		}
	}

	public final AnStandbyMasterLinkIdentifierStatusService getAnynodeAnStandbyMasterLinkIdentifierStatusService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeAnStandbyMasterLinkIdentifierStatusService();
		}
	}

	public final AnStandbySlaveLinkIdentifierStatusService anynodeAnStandbySlaveLinkIdentifierStatusService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().anynodeAnStandbySlaveLinkIdentifierStatusService();
		}
	}

	public final AnStandbySlaveLinkIdentifierStatusService getAnynodeAnStandbySlaveLinkIdentifierStatusService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeAnStandbySlaveLinkIdentifierStatusService();
		}
	}

	public final CsConfigurationBackupService anynodeCsConfigurationBackupService() {
		synchronized (isMonitor) {
			checkReleased();

			// The backup service takes the anynode configuration service, ANYNODEFE as a second
			// product and a PbIntPositive value fixed at construction. None of its settings are
			// part of the backend options.
			return imp().anynodeCsConfigurationBackupService();
		}
	}

	public final CsConfigurationBackupService getAnynodeCsConfigurationBackupService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeCsConfigurationBackupService();
		}
	}

	public final AnynodeConfigService anynodeConfigService() {
		synchronized (isMonitor) {
			checkReleased();

			// Many shared services take this config service, among them the licenses provider and
			// the working copy service. The shutdown, available product updates, system info,
			// media recording, PKI update and object information DB services take it as well.
			return imp().anynodeConfigService();
		}
	}

	public final AnynodeConfigService getAnynodeConfigService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeConfigService();
		}
	}

	public final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService() {
		synchronized (isMonitor) {
			checkReleased();

			// Built on the config service. The migration services and their to-do services read
			// this working copy. So do the certificate search data service, the commit logger,
			// both object information application services and the
			// BackendIpcxRequestHandleService.
			return imp().anynodeConfigWorkingCopyService();
		}
	}

	public final AnynodeConfigWorkingCopyService getAnynodeConfigWorkingCopyService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeConfigWorkingCopyService();
		}
	}

	public final AnynodeConfigObjectTableStatusService anynodeConfigObjectTableStatusService() {
		synchronized (isMonitor) {
			checkReleased();

			// Combines the session establisher, the CsObjectTableStatusService, the config and
			// working copy services, and a log guard created from the anynodemon establisher.
			return imp().anynodeConfigObjectTableStatusService();
		}
	}

	public final AnynodeConfigObjectTableStatusService getAnynodeConfigObjectTableStatusService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeConfigObjectTableStatusService();
		}
	}

	public final AnynodeLicensesProvider anynodeLicensesProvider() {
		synchronized (isMonitor) {
			checkReleased();

			// Reads licenses from the config service. The aggregation, community license update,
			// demo license inserter and BackendIpcxRequestHandleService all receive this same
			// provider instance.
			return imp().anynodeLicensesProvider();
		}
	}

	public final AnynodeLicensesProvider getAnynodeLicensesProvider() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeLicensesProvider();
		}
	}

	public final AnynodeInModuleInfoService anynodeInModuleInfo() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().anynodeInModuleInfo();
		}
	}

	public final AnynodeInModuleInfoService getAnynodeInModuleInfo() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeInModuleInfo();
		}
	}

	public final AnynodeLicModuleInfoService anynodeLicModuleInfo() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().anynodeLicModuleInfo();
		}
	}

	public final AnynodeLicModuleInfoService getAnynodeLicModuleInfo() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeLicModuleInfo();
		}
	}

	public final AnynodeLicModuleStatusService anynodeLicModuleStatus() {
		synchronized (isMonitor) {
			checkReleased();

			// Besides being returned here, the status service is passed to
			// CommunityLicenseUpdateService and BackendIpcxRequestHandleService, so all three see
			// the same instance.
			return imp().anynodeLicModuleStatus();
		}
	}

	public final AnynodeLicModuleStatusService getAnynodeLicModuleStatus() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeLicModuleStatus();
		}
	}

	public final AnynodeBackend anynodeBackend() {
		synchronized (isMonitor) {
			checkReleased();

			// Built from the anynode session establisher alone. BackendShutdownService takes it
			// together with the anynodead backend.
			return imp().anynodeBackend();
		}
	}

	public final AnynodeBackend getAnynodeBackend() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeBackend();
		}
	}

	public final DigitalIdentityAndTrustIdentityVaultMapService anynodeDigitalIdentityAndTrustIdentityVaultMapService() {
		synchronized (isMonitor) {
			checkReleased();

			// The certificate issuance table reaches this service straight from the constructor
			// parameter. The Imp neither retains nor releases that table.
			return imp().anynodeDigitalIdentityAndTrustIdentityVaultMapService();
		}
	}

	public final DigitalIdentityAndTrustIdentityVaultMapService getAnynodeDigitalIdentityAndTrustIdentityVaultMapService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeDigitalIdentityAndTrustIdentityVaultMapService();
		}
	}

	public final XzwoSystemSessionEstablisher anynodeadSessionEstablisher() {
		synchronized (isMonitor) {
			checkReleased();

			// The anynodead establisher also feeds AvailableProductUpdatesService,
			// UserExperienceProgramService and ObjectInformationDbService. Both trace services
			// take it too.
			return imp().anynodeadSessionEstablisher();
		}
	}

	public final XzwoSystemSessionEstablisher getAnynodeadSessionEstablisher() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeadSessionEstablisher();
		}
	}

	public final CsConfigurationStoreService anynodeadCsConfigurationStoreService() {
		synchronized (isMonitor) {
			checkReleased();

			// The anynodead store service reads through its own main control session establisher.
			// That establisher is built from the anynodead establisher with the anynodead main
			// control options.
			return imp().anynodeadCsConfigurationStoreService();
		}
	}

	public final CsConfigurationStoreService getAnynodeadCsConfigurationStoreService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeadCsConfigurationStoreService();
		}
	}

	public final CsConfigurationService anynodeadCsConfigurationService() {
		synchronized (isMonitor) {
			checkReleased();

			// Its options come from options.getAnynodeadCsConfigurationService() at construction
			// and afterwards only through decomposeOptionsImpl. composeOptionsImpl reads them back
			// with getOptions.
			return imp().anynodeadCsConfigurationService();
		}
	}

	public final CsConfigurationService getAnynodeadCsConfigurationService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeadCsConfigurationService();
		}
	}

	public final AnynodeadConfigService anynodeadConfigService() {
		synchronized (isMonitor) {
			checkReleased();

			// The façade name anynodeadConfigService forwards to the Imp method
			// anynodeadConfigurationService; both return fixAnynodeadConfigService.
			return imp().anynodeadConfigurationService();
		}
	}

	public final AnynodeadConfigService getAnynodeadConfigService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeadConfigurationService();
		}
	}

	public final AnynodeadBackend anynodeadBackend() {
		synchronized (isMonitor) {
			checkReleased();

			// The AnynodeadBackend returned here is the same instance the shutdown, product update
			// execution, system info and timezone services were built with.
			return imp().anynodeadBackend();
		}
	}

	public final AnynodeadBackend getAnynodeadBackend() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeadBackend();
		}
	}

	public final XzwoSystemSessionEstablisher anynodemonSessionEstablisher() {
		synchronized (isMonitor) {
			checkReleased();

			// The anynodemon establisher also feeds
			// AnynodeHotStandbyStatusIpcProxyEventLogLogGuard in the anynode chain, the
			// BackendIpcxRequestHandleService and both trace services.
			return imp().anynodemonSessionEstablisher();
		}
	}

	public final XzwoSystemSessionEstablisher getAnynodemonSessionEstablisher() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodemonSessionEstablisher();
		}
	}

	public final CsConfigurationStoreService anynodemonCsConfigurationStoreService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().anynodemonCsConfigurationStoreService();
		}
	}

	public final CsConfigurationStoreService getAnynodemonCsConfigurationStoreService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodemonCsConfigurationStoreService();
		}
	}

	public final CsConfigurationService anynodemonCsConfigurationService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().anynodemonCsConfigurationService();
		}
	}

	public final CsConfigurationService getAnynodemonCsConfigurationService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodemonCsConfigurationService();
		}
	}

	public final AnynodemonConfigService anynodemonConfigService() {
		synchronized (isMonitor) {
			checkReleased();

			// AnynodemonConfigService is read by BackendIpcxRequestHandleService. It is also
			// wrapped by an adapter for the anynodemon identifier status service.
			return imp().anynodemonConfigService();
		}
	}

	public final AnynodemonConfigService getAnynodemonConfigService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodemonConfigService();
		}
	}

	public final MonitorBackend anynodemonBackend() {
		synchronized (isMonitor) {
			checkReleased();

			// The anynodemon backend is a MonitorBackend. The event log forwarder, commit logger,
			// shutdown logger, community license update, demo license inserter, system info and
			// user experience services all take this same instance.
			return imp().anynodemonBackend();
		}
	}

	public final MonitorBackend getAnynodemonBackend() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodemonBackend();
		}
	}

	public final CommunityLicenseUpdateService communityLicenseUpdateService() {
		synchronized (isMonitor) {
			checkReleased();

			// This service is not wired to intOptionsUpdatedAlert. Options changed directly on it
			// are copied into the backend options only on a run that composes because another
			// service raised the alert.
			return imp().communityLicenseUpdateService();
		}
	}

	public final CommunityLicenseUpdateService getCommunityLicenseUpdateService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getCommunityLicenseUpdateService();
		}
	}

	public final LicenseAndStatusAggregationService licenseAndStatusAggregationService() {
		synchronized (isMonitor) {
			checkReleased();

			// LicenseAndStatusAggregationService combines the anynode session establisher with the
			// licenses provider. It is itself an input of CommunityLicenseUpdateService and
			// BackendIpcxRequestHandleService.
			return imp().licenseAndStatusAggregationService();
		}
	}

	public final LicenseAndStatusAggregationService getLicenseAndStatusAggregationService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getLicenseAndStatusAggregationService();
		}
	}

	public final CertificateControlSearchDataService certificateControlSearchDataService() {
		synchronized (isMonitor) {
			checkReleased();

			// Built from the working copy service rather than from the config service directly.
			return imp().certificateControlSearchDataService();
		}
	}

	public final CertificateControlSearchDataService getCertificateControlSearchDataService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getCertificateControlSearchDataService();
		}
	}

	public final AnynodeucmaLiveTraceAccessDataPickingService anynodeucmaLiveTraceAccessDataPickingService() {
		synchronized (isMonitor) {
			checkReleased();

			// Built from the anynode config service alone and has no part in the backend options.
			return imp().anynodeucmaLiveTraceAccessDataPickingService();
		}
	}

	public final AnynodeucmaLiveTraceAccessDataPickingService getAnynodeucmaLiveTraceAccessDataPickingService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeucmaLiveTraceAccessDataPickingService();
		}
	}

	public final CommunityRequestService communityRequestService() {
		synchronized (isMonitor) {
			checkReleased();

			// One CommunityRequestService, built from the community URL and proxy configuration
			// services, is shared by several services. These are the community license update,
			// available product updates, user experience, object information DB and
			// BackendIpcxRequestHandleService.
			return imp().communityRequestService();
		}
	}

	public final CommunityRequestService getCommunityRequestService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getCommunityRequestService();
		}
	}

	public final Migration20220110Service migration20220110Service() {
		synchronized (isMonitor) {
			checkReleased();

			// Each of the five migration services has a to-do task counterpart built on the same
			// working copy. Only those counterparts, not these services, are aggregated by
			// BackendToDoTaskService.
			return imp().migration20220110Service();
		}
	}

	public final Migration20220110Service getMigration20220110Service() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getMigration20220110Service();
		}
	}

	public final Migration20220201Service migration20220201Service() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().migration20220201Service();
		}
	}

	public final Migration20220201Service getMigration20220201Service() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getMigration20220201Service();
		}
	}

	public final Migration20220419Service migration20220419Service() {
		synchronized (isMonitor) {
			checkReleased();

			// All migration accessors follow the borrowed and retained pair pattern. The Imp
			// releases each migration service in onReleaseImpl independently of any references
			// handed out here.
			return imp().migration20220419Service();
		}
	}

	public final Migration20220419Service getMigration20220419Service() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getMigration20220419Service();
		}
	}

	public final Migration20220629Service migration20220629Service() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().migration20220629Service();
		}
	}

	public final Migration20220629Service getMigration20220629Service() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getMigration20220629Service();
		}
	}

	public final Migration20220907Service migration20220907Service() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().migration20220907Service();
		}
	}

	public final Migration20220907Service getMigration20220907Service() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getMigration20220907Service();
		}
	}

	public final BackendShutdownService shutdownService() {
		synchronized (isMonitor) {
			checkReleased();

			// BackendShutdownService takes the anynode backend, the config service and the
			// anynodead backend. BackendShutdownLogger is built on it and has no accessor.
			return imp().shutdownService();
		}
	}

	public final BackendShutdownService getShutdownService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getShutdownService();
		}
	}

	public final AvailableProductUpdatesService availableProductUpdatesService() {
		synchronized (isMonitor) {
			checkReleased();

			// AvailableProductUpdatesEvent instances from this service go to the event log
			// forwarder's queue. That queue was registered on a registrar just before the service
			// was constructed.
			return imp().availableProductUpdatesService();
		}
	}

	public final AvailableProductUpdatesService getAvailableProductUpdatesService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAvailableProductUpdatesService();
		}
	}

	public final ProductUpdateExecutionService productUpdateExecutionService() {
		synchronized (isMonitor) {
			checkReleased();

			// Depends on the available updates service, the community URL service, the anynodead
			// backend, the community license update service and the proxy configuration. Its
			// started, successful and failed events go to the forwarder queue.
			return imp().productUpdateExecutionService();
		}
	}

	public final ProductUpdateExecutionService getProductUpdateExecutionService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getProductUpdateExecutionService();
		}
	}

	public final SystemInfoService systemInfoService() {
		synchronized (isMonitor) {
			checkReleased();

			// SystemInfoService combines the anynode config service with the anynodemon and
			// anynodead backends.
			return imp().systemInfoService();
		}
	}

	public final SystemInfoService getSystemInfoService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getSystemInfoService();
		}
	}

	public final UserExperienceProgramService userExperienceProgramService() {
		synchronized (isMonitor) {
			checkReleased();

			// The user experience program service is one of the three services whose option
			// changes reach the backend options through intOptionsUpdatedAlert.
			return imp().userExperienceProgramService();
		}
	}

	public final UserExperienceProgramService getUserExperienceProgramService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getUserExperienceProgramService();
		}
	}

	public final TimezoneService timezoneService() {
		synchronized (isMonitor) {
			checkReleased();

			// The last set timezone is part of the backend options. The service's updated signal
			// is wired to intOptionsUpdatedAlert, so runImpl folds a change back into extOptions.
			return imp().timezoneService();
		}
	}

	public final TimezoneService getTimezoneService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getTimezoneService();
		}
	}

	public final BackendMediaRecordingStateService mediaRecordingStateService() {
		synchronized (isMonitor) {
			checkReleased();

			// Built on the anynode config service only, and not part of the backend options.
			return imp().mediaRecordingStateService();
		}
	}

	public final BackendMediaRecordingStateService getMediaRecordingStateService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getMediaRecordingStateService();
		}
	}

	public final PbOptional<Boolean> getAnynodeTraceDownloadDataAvailable() {
		synchronized (isMonitor) {
			checkReleased();

			// Unlike the other services, BackendTraceDownloadDataAvailableService is never handed
			// out. The façade exposes only its per-product value, signal and refresh methods.
			return imp().getAnynodeTraceDownloadDataAvailable();
		}
	}

	public final void addAnynodeTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
		}
	}

	public final void removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
		}
	}

	public final void refreshAnynodeTraceDownloadDataAvailable() {
		synchronized (isMonitor) {
			checkReleased();

			// Each of the three refresh methods forwards to the refresh method for one product
			// only; the values of the other two products are not touched.
			imp().refreshAnynodeTraceDownloadDataAvailable();
		}
	}

	public final PbOptional<Boolean> getAnynodeadTraceDownloadDataAvailable() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeadTraceDownloadDataAvailable();
		}
	}

	public final void addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(signalable);
		}
	}

	public final void removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(signalable);
		}
	}

	public final void refreshAnynodeadTraceDownloadDataAvailable() {
		synchronized (isMonitor) {
			checkReleased();

			imp().refreshAnynodeadTraceDownloadDataAvailable();
		}
	}

	public final PbOptional<Boolean> getAnynodemonTraceDownloadDataAvailable() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodemonTraceDownloadDataAvailable();
		}
	}

	public final void addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(signalable);
		}
	}

	public final void removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(signalable);
		}
	}

	public final void refreshAnynodemonTraceDownloadDataAvailable() {
		synchronized (isMonitor) {
			checkReleased();

			imp().refreshAnynodemonTraceDownloadDataAvailable();
		}
	}

	/**
	 * Unlike most façade methods, the four built-in soundfile methods are not final, so a subclass
	 * may override them.
	 */
	public SoundfilesTable getBuiltinSoundfiles() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getBuiltinSoundfiles();
		}
	}

	/**
	 * Forwards to BuiltinSoundfilesService.refresh. That service is built on the anynode session
	 * establisher only.
	 */
	public void refreshBuiltinSoundfiles() {
		synchronized (isMonitor) {
			checkReleased();

			imp().refreshBuiltinSoundfiles();
		}
	}

	public void addBuiltinSoundfilesChangedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addBuiltinSoundfilesChangedSignalable(signalable);
		}
	}

	public void removeBuiltinSoundfilesChangedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeBuiltinSoundfilesChangedSignalable(signalable);
		}
	}

	public final SystemIdentifierStatusService systemIdentifierStatusService() {
		synchronized (isMonitor) {
			checkReleased();

			// SystemIdentifierStatusService combines the three per-product identifier status
			// services. Those three are otherwise reachable only through the Imp's own accessors.
			return imp().systemIdentifierStatusService();
		}
	}

	public final TraceFilesSizeService traceFilesSizeService() {
		synchronized (isMonitor) {
			checkReleased();

			// Only a borrowed accessor exists for the trace files size service. Neither the façade
			// nor the Imp offers a get-prefixed retained variant.
			return imp().traceFilesSizeService();
		}
	}

	public final SystemIdentifierStatusService getSystemIdentifierStatusService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getSystemIdentifierStatusService();
		}
	}

	public final UserExperienceProgramAgreementToDoTaskService userExperienceProgramAgreementToDoTaskService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().userExperienceProgramAgreementToDoTaskService();
		}
	}

	public final UserExperienceProgramAgreementToDoTaskService getUserExperienceProgramAgreementToDoTaskService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getUserExperienceProgramAgreementToDoTaskService();
		}
	}

	public final BackendToDoTaskService backendToDoTaskService() {
		synchronized (isMonitor) {
			checkReleased();

			// BackendToDoTaskService aggregates eight to-do services. These are the five migration
			// ones, the user experience agreement one, the PKI read agreement one and the object
			// information application one.
			return imp().backendToDoTaskService();
		}
	}

	public final BackendToDoTaskService getBackendToDoTaskService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getBackendToDoTaskService();
		}
	}

	public final PkiUpdateService pkiUpdateService() {
		synchronized (isMonitor) {
			checkReleased();

			// PkiUpdateService is the third service wired to intOptionsUpdatedAlert, so its option
			// changes flow back into extOptions.
			return imp().pkiUpdateService();
		}
	}

	public final PkiUpdateService getPkiUpdateService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getPkiUpdateService();
		}
	}

	public final CryVaultConfigService anynodeCryVaultConfigService() {
		synchronized (isMonitor) {
			checkReleased();

			// CryVaultConfigService is built on the anynode session establisher alone and has no
			// part in the backend options.
			return imp().anynodeCryVaultConfigService();
		}
	}

	public final CryVaultConfigService getAnynodeCryVaultConfigService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getAnynodeCryVaultConfigService();
		}
	}

	public final ObjectInformationDbService objectInformationDbService() {
		synchronized (isMonitor) {
			checkReleased();

			// ObjectInformationDbService gets an EventQueueRegistrar with no queue registered. It
			// also takes the resource file cache, community request service, anynodead
			// establisher, config service and community license update service.
			return imp().objectInformationDbService();
		}
	}

	public final ObjectInformationDbService getObjectInformationDbService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getObjectInformationDbService();
		}
	}

	public final ObjectInformationDbApplicationService objectInformationDbApplicationService() {
		synchronized (isMonitor) {
			checkReleased();

			// Built from the working copy and the object information DB service. The matching
			// to-do service takes the same two inputs.
			return imp().objectInformationDbApplicationService();
		}
	}

	public final ObjectInformationDbApplicationService getObjectInformationDbApplicationService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getObjectInformationDbApplicationService();
		}
	}

	public final BackendIpcxRequestHandleService backendIpcxRequestHandleService() {
		synchronized (isMonitor) {
			checkReleased();

			// BackendIpcxRequestHandleService takes the largest set of inputs of any service here.
			// These include configUploadConfigService, which no other service receives.
			return imp().backendIpcxRequestHandleService();
		}
	}

	public final BackendIpcxRequestHandleService getBackendIpcxRequestHandleService() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getBackendIpcxRequestHandleService();
		}
	}

	/**
	 * The unchecked cast holds because the constructor only accepts an Imp with the same type
	 * parameters.
	 */
	@SuppressWarnings("unchecked")
	private Imp<OPTIONS, OPTIONS_BUILDER> imp() {
		return (Imp<OPTIONS, OPTIONS_BUILDER>) imp;
	}

	/**
	 * Owns every service of the backend. Fields prefixed "fix" are assigned once in the
	 * constructor and released in onReleaseImpl. The constructor builds them in dependency order,
	 * so a service is always created after the services passed into it.
	 */
	protected abstract static class Imp<OPTIONS extends BackendOptions, OPTIONS_BUILDER extends BackendOptions.Builder>
		extends SyncHaltTaskTemplate.Imp {

		/**
		 * Retained in the constructor and released in onReleaseImpl. None of the services built
		 * here receive it.
		 */
		protected final XzwoSystemSessionEstablisherOptionsSupplierImpl fixAnynodeSessionEstablisherOptionsSupplier;

		/**
		 * Retained once by the constructor. Every borrowed accessor relies on that single
		 * reference staying alive until onReleaseImpl.
		 */
		protected final AnynodeSessionEstablisher fixAnynodeSessionEstablisher;

		protected final XzwoSystemSessionEstablisherOptionsSupplierImpl fixAnynodeadSessionEstablisherOptionsSupplier;

		protected final AnynodeadSessionEstablisher fixAnynodeadSessionEstablisher;

		protected final XzwoSystemSessionEstablisherOptionsSupplierImpl fixAnynodemonSessionEstablisherOptionsSupplier;

		protected final AnynodemonSessionEstablisher fixAnynodemonSessionEstablisher;

		/**
		 * Receives the temporary event queue created in the constructor and has no accessor.
		 */
		protected final BackendEventsToEventLogForwarder fixBackendEventsToEventLogForwarder;

		protected final XzwoSystemMainControlSessionEstablisher fixAnynodeMainControlSessionEstablisher;

		protected final CsConfigurationStoreService fixAnynodeCsConfigurationStoreService;

		protected final CsConfigurationService fixAnynodeCsConfigurationService;

		/**
		 * Exposed only through the Imp's own accessor pair; the façade has no method for it.
		 */
		protected final CsObjectTableStatusService fixAnynodeCsObjectTableStatusService;

		protected final AnStandbyMasterLinkIdentifierStatusService fixAnynodeAnStandbyMasterLinkIdentifierStatusService;

		protected final AnStandbySlaveLinkIdentifierStatusService fixAnynodeAnStandbySlaveLinkIdentifierStatusService;

		protected final CsConfigurationBackupService fixAnynodeCsConfigurationBackupService;

		protected final AnynodeConfigService fixAnynodeConfigService;

		protected final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;

		protected final AnynodeConfigObjectTableStatusService fixAnynodeConfigObjectTableStatusService;

		/**
		 * Built on the working copy service; exposed by the Imp but not by the façade.
		 */
		protected final AnynodeConfigCommitLogger fixAnynodeConfigCommitLogger;

		protected final AnynodeLicensesProvider fixAnynodeLicensesProvider;

		protected final AnynodeInModuleInfoService fixAnynodeInModuleInfo;

		protected final AnynodeLicModuleInfoService fixAnynodeLicModuleInfo;

		protected final AnynodeLicModuleStatusService fixAnynodeLicModuleStatus;

		protected final AnynodeBackend fixAnynodeBackend;

		/**
		 * Reachable through the Imp's accessor pair and through the aggregating
		 * SystemIdentifierStatusService.
		 */
		protected final XzwoSystemSystemIdentifierStatusService fixAnynodeSystemIdentifierStatusService;

		protected final DigitalIdentityAndTrustIdentityVaultMapService fixAnynodeDigitalIdentityAndTrustIdentityVaultMapService;

		protected final XzwoSystemMainControlSessionEstablisher fixAnynodeadMainControlSessionEstablisher;

		protected final CsConfigurationStoreService fixAnynodeadCsConfigurationStoreService;

		protected final CsConfigurationService fixAnynodeadCsConfigurationService;

		protected final AnynodeadConfigService fixAnynodeadConfigService;

		protected final AnynodeadBackend fixAnynodeadBackend;

		protected final XzwoSystemSystemIdentifierStatusService fixAnynodeadSystemIdentifierStatusService;

		protected final XzwoSystemMainControlSessionEstablisher fixAnynodemonMainControlSessionEstablisher;

		protected final CsConfigurationStoreService fixAnynodemonCsConfigurationStoreService;

		protected final CsConfigurationService fixAnynodemonCsConfigurationService;

		protected final AnynodemonConfigService fixAnynodemonConfigService;

		protected final MonitorBackend fixAnynodemonBackend;

		protected final XzwoSystemSystemIdentifierStatusService fixAnynodemonSystemIdentifierStatusService;

		protected final CertificateControlSearchDataService fixCertificateControlSearchDataService;

		protected final CommunityLicenseUpdateService fixCommunityLicenseUpdateService;

		protected final LicenseAndStatusAggregationService fixLicenseAndStatusAggregationService;

		/**
		 * No accessor exists, so the field only keeps the inserter alive until onReleaseImpl.
		 */
		protected final DemoLicenseInserterService fixDemoLicenseInserterService;

		protected final CommunityRequestService fixCommunityRequestService;

		protected final AnynodeucmaLiveTraceAccessDataPickingService fixAnynodeucmaLiveTraceAccessDataPickingService;

		protected final Migration20220110Service fixMigration20220110Service;

		protected final Migration20220201Service fixMigration20220201Service;

		protected final Migration20220419Service fixMigration20220419Service;

		protected final Migration20220629Service fixMigration20220629Service;

		protected final Migration20220907Service fixMigration20220907Service;

		protected final BackendShutdownService fixShutdownService;

		/**
		 * Has no accessor. It is created right after the shutdown service it takes and released in
		 * onReleaseImpl.
		 */
		protected final BackendShutdownLogger fixShutdownLogger;

		protected final AvailableProductUpdatesService fixAvailableProductUpdatesService;

		protected final ProductUpdateExecutionService fixProductUpdateExecutionService;

		protected final SystemInfoService fixSystemInfoService;

		protected final UserExperienceProgramService fixUserExperienceProgramService;

		protected final TimezoneService fixTimezoneService;

		protected final BackendMediaRecordingStateService fixMediaRecordingStateService;

		/**
		 * Accessed only through the trace download value, signal and refresh methods of this Imp.
		 */
		protected final BackendTraceDownloadDataAvailableService fixTraceDownloadDataAvailableService;

		protected final TraceFilesSizeService fixTraceFilesSizeService;

		protected final BuiltinSoundfilesService fixBuiltinSoundfilesService;

		protected final SystemIdentifierStatusService fixSystemIdentifierStatusService;

		protected final Migration20220110ToDoTaskService fixMigration20220110ToDoTaskService;

		protected final Migration20220201ToDoTaskService fixMigration20220201ToDoTaskService;

		protected final Migration20220419ToDoTaskService fixMigration20220419ToDoTaskService;

		protected final Migration20220629ToDoTaskService fixMigration20220629ToDoTaskService;

		protected final Migration20220907ToDoTaskService fixMigration20220907ToDoTaskService;

		protected final UserExperienceProgramAgreementToDoTaskService fixUserExperienceProgramAgreementToDoTaskService;

		protected final BackendToDoTaskService fixBackendToDoTaskService;

		protected final PkiUpdateService fixPkiUpdateService;

		protected final CryVaultConfigService fixAnynodeCryVaultConfigService;

		protected final ObjectInformationDbService fixObjectInformationDbService;

		protected final ObjectInformationDbApplicationService fixObjectInformationDbApplicationService;

		/**
		 * Neither this nor the object information application to-do service has an accessor. Both
		 * reach callers only through BackendToDoTaskService.
		 */
		protected final PkiUpdateReadAgreementToDoTaskService fixPkiUpdateReadAgreementToDoTaskService;

		protected final ObjectInformationDbApplicationToDoTaskService fixObjectInformationDbApplicationToDoTaskService;

		protected final BackendIpcxRequestHandleService fixBackendIpcxRequestHandleService;

		/**
		 * Options last applied to the services. runImpl is the only place that changes this.
		 */
		protected OPTIONS intOptions;

		/**
		 * Set by services whose state feeds back into the options. runImpl then rebuilds the
		 * options from the services.
		 */
		protected final Alert intOptionsUpdatedAlert = Alert.newInstance();

		/**
		 * Options as last set from outside, or as rebuilt by runImpl. When this differs from
		 * intOptions, runImpl has work to do.
		 */
		protected OPTIONS extOptions;

		/**
		 * Not final, because it is replaced after every assertion to drop the signalables that
		 * have already been notified.
		 */
		protected Signal extOptionsUpdatedSignal = Signal.newInstance();

		/**
		 * Every fix field is final, so Java requires each to be assigned exactly once before the
		 * constructor returns. The assignments below therefore list the whole service graph.
		 */
		@SuppressWarnings({"rawtypes", "unchecked"})
		protected Imp(
			final ReferenceCountedObjectSort sort,
			final Class<?> clazz,
			final RpcServer rpcServer,
			final UserManagement userManagement,
			final CommunityUrlService communityUrlService,
			final OPTIONS options,
			final ExperimentalConfigService experimentalConfigService,
			final ProxyServerConfigurationService proxyServerConfigurationService,
			final CertificateIssuanceTableService certificateIssuanceTableService,
			final ResourceFileCachingService resourceFileCachingService,
			final ConfigUploadConfigService configUploadConfigService,
			final XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier,
			final AnynodeSessionEstablisher anynodeSessionEstablisher,
			final XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier,
			final AnynodeadSessionEstablisher anynodeadSessionEstablisher,
			final XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier,
			final AnynodemonSessionEstablisher anynodemonSessionEstablisher,
			final TraceAnchorFactory anchorFactory) {
			// The raw Class cast bridges the generic parameter of the template constructor.
			super(sort, (Class) clazz, anchorFactory);

			// A null in any checked argument stops construction before any service is retained or
			// created, so nothing needs releasing on that path.
			checkNotNull(rpcServer, "rpcServer");
			checkNotNull(userManagement, "userManagement");
			checkNotNull(communityUrlService, "communityUrlService");
			checkNotNull(options, "options");
			checkNotNull(experimentalConfigService, "experimentalConfigService");
			checkNotNull(proxyServerConfigurationService, "proxyServerConfigurationService");
			checkNotNull(certificateIssuanceTableService, "certificateIssuanceTableService");
			checkNotNull(anynodeSessionEstablisherOptionsSupplier, "anynodeSessionEstablisherOptionsSupplier");
			checkNotNull(anynodeSessionEstablisher, "anynodeSessionEstablisher");
			checkNotNull(anynodeadSessionEstablisherOptionsSupplier, "anynodeadSessionEstablisherOptionsSupplier");
			checkNotNull(anynodeadSessionEstablisher, "anynodeadSessionEstablisher");
			checkNotNull(anynodemonSessionEstablisherOptionsSupplier, "anynodemonSessionEstablisherOptionsSupplier");
			checkNotNull(anynodemonSessionEstablisher, "anynodemonSessionEstablisher");
			checkNotNull(anchorFactory, "anchorFactory");

			// Both start equal, so the first run does not re-apply options that the services
			// already received through their constructors below.
			intOptions = options;
			extOptions = options;

			// Retained because these parameters belong to the caller. Each is matched by a cleanup
			// in onReleaseImpl.
			fixAnynodeSessionEstablisherOptionsSupplier = retain(anynodeSessionEstablisherOptionsSupplier);
			fixAnynodeSessionEstablisher = retain(anynodeSessionEstablisher);
			fixAnynodeadSessionEstablisherOptionsSupplier = retain(anynodeadSessionEstablisherOptionsSupplier);
			fixAnynodeadSessionEstablisher = retain(anynodeadSessionEstablisher);
			fixAnynodemonSessionEstablisherOptionsSupplier = retain(anynodemonSessionEstablisherOptionsSupplier);
			// The anynodemon establisher is retained here, ahead of the anynode chain, because the
			// anynode log guard further down already needs it.
			fixAnynodemonSessionEstablisher = retain(anynodemonSessionEstablisher);

			// Every per-product chain is built in the same order: main control session, config
			// store, config service, then the services that read from it. Reordering would pass a
			// field that has not been assigned yet.
			fixAnynodeMainControlSessionEstablisher =
				XzwoSystemMainControlSessionEstablisher.newInstance(
					XzwoProduct.ANYNODE,
					fixAnynodeSessionEstablisher,
					PbFlagSet.getEmptyInstance(),
					options.getAnynodeMainControlSessionEstablisher(),
					isTrs.parentAnchorFactory());
			// The product constant ANYNODE goes to each Cs service of this chain. The anynodead
			// and anynodemon chains below repeat the same calls with their own constant and option
			// parts.
			fixAnynodeCsConfigurationStoreService =
				CsConfigurationStoreService.newInstance(
					XzwoProduct.ANYNODE,
					fixAnynodeMainControlSessionEstablisher,
					isTrs.parentAnchorFactory());
			// The initial configuration service options come from the constructor's options. This
			// is why intOptions can start equal to extOptions without a first decompose.
			fixAnynodeCsConfigurationService =
				CsConfigurationService.newInstance(
					XzwoProduct.ANYNODE,
					fixAnynodeCsConfigurationStoreService,
					options.getAnynodeCsConfigurationService(),
					isTrs.parentAnchorFactory());
			// Uses both the plain session establisher and the configuration service, unlike the
			// store service, which uses only the main control session.
			fixAnynodeCsObjectTableStatusService =
				CsObjectTableStatusService.newInstance(
					XzwoProduct.ANYNODE,
					fixAnynodeSessionEstablisher,
					fixAnynodeCsConfigurationService,
					isTrs.parentAnchorFactory());
			// The master and slave link status services take identical inputs and differ only in
			// their class.
			fixAnynodeAnStandbyMasterLinkIdentifierStatusService =
				AnStandbyMasterLinkIdentifierStatusService.newInstance(
					XzwoProduct.ANYNODE,
					fixAnynodeCsConfigurationService,
					fixAnynodeCsObjectTableStatusService,
					isTrs.parentAnchorFactory());
			fixAnynodeAnStandbySlaveLinkIdentifierStatusService =
				AnStandbySlaveLinkIdentifierStatusService.newInstance(
					XzwoProduct.ANYNODE,
					fixAnynodeCsConfigurationService,
					fixAnynodeCsObjectTableStatusService,
					isTrs.parentAnchorFactory());
			// Backups are taken of the anynode configuration, with ANYNODEFE as the second product
			// argument.
			fixAnynodeCsConfigurationBackupService =
				CsConfigurationBackupService.newInstance(
					XzwoProduct.ANYNODE,
					fixAnynodeCsConfigurationService,
					XzwoProduct.ANYNODEFE,
					PbIntPositive.valueOf(25),
					isTrs.parentAnchorFactory());
			fixAnynodeConfigService =
				AnynodeConfigService.newInstance(
					fixAnynodeCsConfigurationService,
					isTrs.parentAnchorFactory());
			fixAnynodeConfigWorkingCopyService =
				AnynodeConfigWorkingCopyService.newInstance(
					fixAnynodeConfigService,
					isTrs.parentAnchorFactory());
			{
				// Passed to the log guard so that errors do not abort.
				final boolean abortOnError = false;

				// The guard uses the anynodemon establisher and the user management passed in,
				// although it serves the anynode object table status service.
				final AnynodeHotStandbyStatusIpcProxyEventLogLogGuard logGuard =
					AnynodeHotStandbyStatusIpcProxyEventLogLogGuard.newInstance(
						userManagement,
						fixAnynodemonSessionEstablisher,
						abortOnError,
						isTrs.parentAnchorFactory());
				// The local guard reference is released in finally, even if the service
				// constructor throws.
				try {
					// This service and SystemIdentifierStatusService receive the constructor's
					// anchorFactory directly. The other services here get
					// isTrs.parentAnchorFactory().
					fixAnynodeConfigObjectTableStatusService =
						AnynodeConfigObjectTableStatusService.newInstance(
							fixAnynodeSessionEstablisher,
							fixAnynodeCsObjectTableStatusService,
							fixAnynodeConfigService,
							fixAnynodeConfigWorkingCopyService,
							logGuard,
							anchorFactory);
				} finally {
					// This cleanup drops only the constructor's local reference. From here on the
					// guard lives only through references held elsewhere.
					cleanup(logGuard);
				}
			}
			// Reads licenses from the anynode config service, so it must follow that service's
			// creation.
			fixAnynodeLicensesProvider = AnynodeLicensesProvider.newInstance(fixAnynodeConfigService, isTrs.parentAnchorFactory());
			// These three info and status services each take the anynode session establisher and a
			// PbIntUnsigned value fixed at construction. None of these values is part of the
			// backend options.
			fixAnynodeInModuleInfo =
				AnynodeInModuleInfoService.newInstance(
					fixAnynodeSessionEstablisher,
					PbIntUnsigned.valueOf(5000),
					isTrs.parentAnchorFactory());
			fixAnynodeLicModuleInfo =
				AnynodeLicModuleInfoService.newInstance(
					fixAnynodeSessionEstablisher,
					PbIntUnsigned.valueOf(5000),
					isTrs.parentAnchorFactory());
			fixAnynodeLicModuleStatus =
				AnynodeLicModuleStatusService.newInstance(
					fixAnynodeSessionEstablisher,
					PbIntUnsigned.valueOf(2000),
					isTrs.parentAnchorFactory());
			// AnynodeBackend needs only the session establisher, so its place here is not forced
			// by a dependency. It must still precede BackendShutdownService, which takes it.
			fixAnynodeBackend = AnynodeBackend.newInstance(fixAnynodeSessionEstablisher, isTrs.parentAnchorFactory());
			// Reads the identifier from the anynode config service and rejects those in
			// ANYNODE_SYSTEM_IDENTIFIER_BLACKLIST.
			fixAnynodeSystemIdentifierStatusService =
				XzwoSystemSystemIdentifierStatusService.newInstance(
					XzwoProduct.ANYNODE,
					fixAnynodeConfigService.systemIdentifier(),
					ANYNODE_SYSTEM_IDENTIFIER_BLACKLIST,
					isTrs.parentAnchorFactory());
			// Takes certificateIssuanceTableService straight from the parameter, unlike the
			// session establishers, which are retained first.
			fixAnynodeDigitalIdentityAndTrustIdentityVaultMapService =
				DigitalIdentityAndTrustIdentityVaultMapService.newInstance(
					fixAnynodeSessionEstablisher,
					certificateIssuanceTableService,
					fixAnynodeConfigService,
					isTrs.parentAnchorFactory());
			// The anynodead chain mirrors the anynode one up to the configuration service. It has
			// no object table status, standby link or backup services.
			fixAnynodeadMainControlSessionEstablisher =
				XzwoSystemMainControlSessionEstablisher.newInstance(
					XzwoProduct.ANYNODEAD,
					fixAnynodeadSessionEstablisher,
					PbFlagSet.getEmptyInstance(),
					options.getAnynodeadMainControlSessionEstablisher(),
					isTrs.parentAnchorFactory());
			fixAnynodeadCsConfigurationStoreService =
				CsConfigurationStoreService.newInstance(
					XzwoProduct.ANYNODEAD,
					fixAnynodeadMainControlSessionEstablisher,
					isTrs.parentAnchorFactory());
			fixAnynodeadCsConfigurationService =
				CsConfigurationService.newInstance(
					XzwoProduct.ANYNODEAD,
					fixAnynodeadCsConfigurationStoreService,
					options.getAnynodeadCsConfigurationService(),
					isTrs.parentAnchorFactory());
			fixAnynodeadConfigService =
				AnynodeadConfigService.newInstance(
					fixAnynodeadCsConfigurationService,
					isTrs.parentAnchorFactory());
			// AnynodeadBackend takes the CsConfigurationService directly, not the
			// AnynodeadConfigService built just above.
			fixAnynodeadBackend =
				AnynodeadBackend.newInstance(
					fixAnynodeadSessionEstablisher,
					fixAnynodeadCsConfigurationService,
					isTrs.parentAnchorFactory());
			{
				// The adapter exposes the anynodead config as an identifier source. Only this
				// local reference is released in finally.
				final AnynodeadSystemIdentifierFacadeAdapter adapter = AnynodeadSystemIdentifierFacadeAdapter.newInstance(fixAnynodeadConfigService);
				// The anynode status service takes fixAnynodeConfigService.systemIdentifier(). The
				// anynodead one instead reads its identifier through this adapter.
				try {
					fixAnynodeadSystemIdentifierStatusService =
						XzwoSystemSystemIdentifierStatusService.newInstance(
							XzwoProduct.ANYNODEAD,
							adapter,
							ANYNODEAD_SYSTEM_IDENTIFIER_BLACKLIST,
							isTrs.parentAnchorFactory());
				} finally {
					cleanup(adapter);
				}
			}
			fixAnynodemonMainControlSessionEstablisher =
				XzwoSystemMainControlSessionEstablisher.newInstance(
					XzwoProduct.ANYNODEMON,
					fixAnynodemonSessionEstablisher,
					PbFlagSet.getEmptyInstance(),
					options.getAnynodemonMainControlSessionEstablisher(),
					isTrs.parentAnchorFactory());
			fixAnynodemonCsConfigurationStoreService =
				CsConfigurationStoreService.newInstance(
					XzwoProduct.ANYNODEMON,
					fixAnynodemonMainControlSessionEstablisher,
					isTrs.parentAnchorFactory());
			fixAnynodemonCsConfigurationService =
				CsConfigurationService.newInstance(
					XzwoProduct.ANYNODEMON,
					fixAnynodemonCsConfigurationStoreService,
					options.getAnynodemonCsConfigurationService(),
					isTrs.parentAnchorFactory());
			fixAnynodemonConfigService =
				AnynodemonConfigService.newInstance(
					fixAnynodemonCsConfigurationService,
					isTrs.parentAnchorFactory());
			// MonitorBackend follows the same pattern as AnynodeadBackend: a session establisher
			// plus the configuration service.
			fixAnynodemonBackend =
				MonitorBackend.newInstance(
					fixAnynodemonSessionEstablisher,
					fixAnynodemonCsConfigurationService,
					isTrs.parentAnchorFactory());
			// The boolean this setter returns is ignored here. decomposeOptionsImpl later uses it
			// to count a changed wait time as an update.
			fixAnynodemonBackend.setNotifyChangesMinimumWaitTime(options.getAnynodemonNotifyChangesMinimumWaitTime());
			{
				// The same pattern as for anynodead, applied to the anynodemon config.
				final AnynodemonSystemIdentifierFacadeAdapter adapter = AnynodemonSystemIdentifierFacadeAdapter.newInstance(fixAnynodemonConfigService);
				try {
					fixAnynodemonSystemIdentifierStatusService =
						XzwoSystemSystemIdentifierStatusService.newInstance(
							XzwoProduct.ANYNODEMON,
							adapter,
							ANYNODEMON_SYSTEM_IDENTIFIER_BLACKLIST,
							isTrs.parentAnchorFactory());
				} finally {
					cleanup(adapter);
				}
			}
			{
				// The queue lives only for the construction below. The forwarder receives it, and
				// the product update services register their events into it. It is released in the
				// outer finally, even if any of these constructions throws.
				final EventQueue backendEventsToEventLogForwarderEventQueue = EventQueue.newInstance();
				// The try opened here guards every construction up to
				// BackendIpcxRequestHandleService. The queue reference is dropped whether
				// construction completes or throws.
				try {
					// The forwarder is given the queue before any registrar routes product update
					// events into it.
					fixBackendEventsToEventLogForwarder =
						BackendEventsToEventLogForwarder.newInstance(
							backendEventsToEventLogForwarderEventQueue,
							userManagement,
							fixAnynodemonBackend,
							isTrs.parentAnchorFactory());
					fixAnynodeConfigCommitLogger =
						AnynodeConfigCommitLogger.newInstance(
							fixAnynodeConfigWorkingCopyService,
							userManagement,
							fixAnynodemonBackend,
							isTrs.parentAnchorFactory());
					// Created ahead of the services that share it: community license update,
					// available product updates, user experience, object information DB and
					// BackendIpcxRequestHandleService.
					fixCommunityRequestService =
						CommunityRequestService.newInstance(
							communityUrlService,
							proxyServerConfigurationService,
							isTrs.parentAnchorFactory());
					fixLicenseAndStatusAggregationService =
						LicenseAndStatusAggregationService.newInstance(
							fixAnynodeSessionEstablisher,
							fixAnynodeLicensesProvider,
							PbIntUnsigned.valueOf(4000),
							isTrs.parentAnchorFactory());
					fixCertificateControlSearchDataService =
						CertificateControlSearchDataService.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					// Needs the request service, licenses provider, config service, lic module
					// status, aggregation service and anynodemon backend, so it comes after all
					// six.
					fixCommunityLicenseUpdateService =
						CommunityLicenseUpdateService.newInstance(
							fixCommunityRequestService,
							fixAnynodeLicensesProvider,
							fixAnynodeConfigService,
							fixAnynodeLicModuleStatus,
							fixLicenseAndStatusAggregationService,
							fixAnynodemonBackend,
							isTrs.parentAnchorFactory());
					// Options are applied immediately after creation, because this constructor
					// takes none.
					fixCommunityLicenseUpdateService.setOptions(options.getCommunityLicenseUpdate());
					// Takes the community license update service, so it must follow that service
					// and the setOptions call that seeds it.
					fixDemoLicenseInserterService =
						DemoLicenseInserterService.newInstance(
							fixAnynodeConfigService,
							fixAnynodemonBackend,
							fixCommunityLicenseUpdateService,
							fixAnynodeLicensesProvider,
							isTrs.parentAnchorFactory());
					fixAnynodeucmaLiveTraceAccessDataPickingService =
						AnynodeucmaLiveTraceAccessDataPickingService.newInstance(
							fixAnynodeConfigService,
							isTrs.parentAnchorFactory());
					// The five migration services each take only the working copy service, so
					// their order among themselves is not forced by a dependency.
					fixMigration20220110Service =
						Migration20220110Service.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					fixMigration20220201Service =
						Migration20220201Service.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					fixMigration20220419Service =
						Migration20220419Service.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					fixMigration20220629Service =
						Migration20220629Service.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					fixMigration20220907Service =
						Migration20220907Service.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					fixShutdownService =
						BackendShutdownService.newInstance(
							fixAnynodeBackend,
							fixAnynodeConfigService,
							fixAnynodeadBackend,
							isTrs.parentAnchorFactory());
					fixShutdownLogger =
						BackendShutdownLogger.newInstance(
							fixShutdownService,
							userManagement,
							fixAnynodemonBackend,
							isTrs.parentAnchorFactory());
					{
						// Registering before creating the service means
						// AvailableProductUpdatesEvent instances are routed to the event log
						// forwarder queue from the start. The registrar itself is released
						// afterwards.
						final EventQueueRegistrar eventQueueRegistrar = EventQueueRegistrar.newInstance();
						// Using a fresh registrar per service keeps the registrations separate.
						// This one routes only AvailableProductUpdatesEvent.
						try {
							eventQueueRegistrar.registerQueue(backendEventsToEventLogForwarderEventQueue, AvailableProductUpdatesEvent.class);
							fixAvailableProductUpdatesService =
								AvailableProductUpdatesService.newInstance(
									options.getProductUpdatesRefreshService(),
									eventQueueRegistrar,
									fixCommunityRequestService,
									fixAnynodeadSessionEstablisher,
									fixAnynodeConfigService,
									isTrs.parentAnchorFactory());
						} finally {
							// Released in finally whether or not the service constructor throws.
							// The queue itself is released later by the outer finally.
							cleanup(eventQueueRegistrar);
						}
					}
					{
						// Routes the started, successful and failed update events to the same
						// forwarder queue.
						final EventQueueRegistrar eventQueueRegistrar = EventQueueRegistrar.newInstance();
						try {
							// One call registers all three event classes with the same forwarder
							// queue.
							eventQueueRegistrar.registerQueue(
								backendEventsToEventLogForwarderEventQueue,
								ProductUpdateStartedEvent.class,
								ProductUpdateSuccessfulEvent.class,
								ProductUpdateFailedEvent.class);
							// Must follow AvailableProductUpdatesService, which it receives, and
							// CommunityLicenseUpdateService.
							fixProductUpdateExecutionService =
								ProductUpdateExecutionService.newInstance(
									eventQueueRegistrar,
									fixAvailableProductUpdatesService,
									communityUrlService,
									fixAnynodeadBackend,
									fixCommunityLicenseUpdateService,
									proxyServerConfigurationService,
									isTrs.parentAnchorFactory());
						} finally {
							cleanup(eventQueueRegistrar);
						}
					}
					fixSystemInfoService =
						SystemInfoService.newInstance(
							fixAnynodeConfigService,
							fixAnynodemonBackend,
							fixAnynodeadBackend,
							isTrs.parentAnchorFactory());
					// The user experience options are passed at construction. Afterwards
					// decomposeOptionsImpl sets them without counting the result.
					fixUserExperienceProgramService =
						UserExperienceProgramService.newInstance(
							options.getUserExperienceProgramService(),
							fixAnynodeConfigService,
							fixAnynodeadSessionEstablisher,
							fixCommunityRequestService,
							fixAnynodemonBackend,
							isTrs.parentAnchorFactory());
					fixTimezoneService = TimezoneService.newInstance(fixAnynodeadBackend, isTrs.parentAnchorFactory());
					// The last set timezone from the options is seeded here, because the
					// constructor does not receive it.
					fixTimezoneService.setLastSetTimezone(options.getLastSetTimezone());
					fixMediaRecordingStateService = BackendMediaRecordingStateService.newInstance(fixAnynodeConfigService, isTrs.parentAnchorFactory());
					// The trace download and trace file size services both take all three session
					// establishers, so they follow all three chains.
					fixTraceDownloadDataAvailableService =
						BackendTraceDownloadDataAvailableService.newInstance(
							fixAnynodeSessionEstablisher,
							fixAnynodeadSessionEstablisher,
							fixAnynodemonSessionEstablisher,
							isTrs.parentAnchorFactory());
					fixTraceFilesSizeService =
						TraceFilesSizeService.newInstance(
							fixAnynodeSessionEstablisher,
							fixAnynodeadSessionEstablisher,
							fixAnynodemonSessionEstablisher,
							isTrs.parentAnchorFactory());
					fixBuiltinSoundfilesService = BuiltinSoundfilesService.newInstance(fixAnynodeSessionEstablisher, isTrs.parentAnchorFactory());
					// The three per-product status services must already exist, which is why the
					// aggregating service comes after the anynodemon chain.
					fixSystemIdentifierStatusService =
						SystemIdentifierStatusService.newInstance(
							fixAnynodeSystemIdentifierStatusService,
							fixAnynodeadSystemIdentifierStatusService,
							fixAnynodemonSystemIdentifierStatusService,
							anchorFactory);
					// Each migration to-do service takes the same working copy as its migration
					// service. BackendToDoTaskService collects them further down.
					fixMigration20220110ToDoTaskService =
						Migration20220110ToDoTaskService.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					fixMigration20220201ToDoTaskService =
						Migration20220201ToDoTaskService.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					fixMigration20220419ToDoTaskService =
						Migration20220419ToDoTaskService.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					fixMigration20220629ToDoTaskService =
						Migration20220629ToDoTaskService.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					fixMigration20220907ToDoTaskService =
						Migration20220907ToDoTaskService.newInstance(
							fixAnynodeConfigWorkingCopyService,
							isTrs.parentAnchorFactory());
					// Takes the user experience program service, so it follows that service.
					fixUserExperienceProgramAgreementToDoTaskService =
						UserExperienceProgramAgreementToDoTaskService.newInstance(
							fixUserExperienceProgramService,
							isTrs.parentAnchorFactory());
					fixAnynodeCryVaultConfigService =
						CryVaultConfigService.newInstance(
							fixAnynodeSessionEstablisher,
							isTrs.parentAnchorFactory());
					// Created before the PKI read agreement to-do service, which takes it. Its
					// initial options come from options.getPkiUpdateService().
					fixPkiUpdateService =
						PkiUpdateService.newInstance(
							options.getPkiUpdateService(),
							fixAnynodeConfigService,
							isTrs.parentAnchorFactory());
					{
						// No queue is registered: the updated-database events are not forwarded
						// to the event log; RPC clients follow the value through the service.
						final EventQueueRegistrar eventQueueRegistrar = EventQueueRegistrar.newInstance();
						try {
							// Besides the registrar with no queue, it takes
							// resourceFileCachingService, which no other service receives.
							fixObjectInformationDbService =
								ObjectInformationDbService.newInstance(
									options.getObjectInformationDbService(),
									eventQueueRegistrar,
									resourceFileCachingService,
									fixCommunityRequestService,
									fixAnynodeadSessionEstablisher,
									fixAnynodeConfigService,
									fixCommunityLicenseUpdateService,
									isTrs.parentAnchorFactory());
						} finally {
							cleanup(eventQueueRegistrar);
						}
					}
					fixObjectInformationDbApplicationService =
						ObjectInformationDbApplicationService.newInstance(
							fixAnynodeConfigWorkingCopyService,
							fixObjectInformationDbService,
							isTrs.parentAnchorFactory());
					fixPkiUpdateReadAgreementToDoTaskService =
						PkiUpdateReadAgreementToDoTaskService.newInstance(
							fixAnynodeConfigService,
							fixPkiUpdateService,
							isTrs.parentAnchorFactory());
					fixObjectInformationDbApplicationToDoTaskService =
						ObjectInformationDbApplicationToDoTaskService.newInstance(
							fixAnynodeConfigWorkingCopyService,
							fixObjectInformationDbService,
							isTrs.parentAnchorFactory());
					// Aggregates the migration, user experience, PKI update and object information
					// to-do services, so it must be created after all of them.
					fixBackendToDoTaskService =
						BackendToDoTaskService.newInstance(
							fixMigration20220110ToDoTaskService,
							fixMigration20220201ToDoTaskService,
							fixMigration20220419ToDoTaskService,
							fixMigration20220629ToDoTaskService,
							fixMigration20220907ToDoTaskService,
							fixUserExperienceProgramAgreementToDoTaskService,
							fixPkiUpdateReadAgreementToDoTaskService,
							fixObjectInformationDbApplicationToDoTaskService,
							isTrs.parentAnchorFactory());
					// The last service built. After it, the outer finally releases the event
					// queue.
					fixBackendIpcxRequestHandleService =
						BackendIpcxRequestHandleService.newInstance(
							fixAnynodeConfigService,
							fixAnynodeConfigWorkingCopyService,
							fixAnynodemonConfigService,
							fixAnynodeInModuleInfo,
							fixAnynodeLicModuleStatus,
							fixAnynodeLicensesProvider,
							configUploadConfigService,
							fixCommunityRequestService,
							fixLicenseAndStatusAggregationService,
							fixAnynodeSessionEstablisher,
							fixAnynodemonSessionEstablisher,
							isTrs.parentAnchorFactory());
				} finally {
					cleanup(backendEventsToEventLogForwarderEventQueue);
				}
			}
		}

		/**
		 * Returns the external value, which runImpl sets equal to intOptions after composing.
		 * Between a setOptions and the next run the two differ.
		 */
		public final OPTIONS getOptions() {
			synchronized (isMonitor) {
				checkReleased();

				return extOptions;
			}
		}

		/**
		 * Ignores options equal to the current external ones, so no signal fires and no run is
		 * scheduled. A null argument fails at equals.
		 */
		public final void setOptions(final OPTIONS options) {
			synchronized (isMonitor) {
				checkReleased();

				// Example: with extOptions a, setOptions(a) returns at once. setOptions(b) stores
				// b, notifies subscribers and schedules a run, and a second setOptions(b) before
				// that run is a no-op.
				if (!options.equals(extOptions)) {
					extOptions = options;

					// Notifies the current subscribers once. The fresh signal then starts with no
					// subscribers.
					extOptionsUpdatedSignal.setAsserted();
					extOptionsUpdatedSignal = Signal.newInstance();

					// Application to the services happens asynchronously in runImpl.
					isTask.schedule();
				}
			}
		}

		public final void addOptionsUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				// Adds to whichever signal is current, so a subscription made after an assertion
				// waits for the next change.
				extOptionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public final void removeOptionsUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Subclasses supply the display name and its signal handling, and the façade forwards to
		 * these without extra logic.
		 */
		public abstract String getDisplayName();

		public abstract void addDisplayNameUpdatedSignalable(final Signalable signalable);

		public abstract void removeDisplayNameUpdatedSignalable(final Signalable signalable);

		public final XzwoSystemSessionEstablisher anynodeSessionEstablisher() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeSessionEstablisher;
			}
		}

		public final XzwoSystemSessionEstablisher getAnynodeSessionEstablisher() {
			synchronized (isMonitor) {
				checkReleased();

				// Retained under the lock after checkReleased, so a released Imp never hands out a
				// new reference.
				return retain(fixAnynodeSessionEstablisher);
			}
		}

		public final CsConfigurationStoreService anynodeCsConfigurationStoreService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeCsConfigurationStoreService;
			}
		}

		public final CsConfigurationStoreService getAnynodeCsConfigurationStoreService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeCsConfigurationStoreService);
			}
		}

		public final CsConfigurationService anynodeCsConfigurationService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeCsConfigurationService;
			}
		}

		public final CsConfigurationService getAnynodeCsConfigurationService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeCsConfigurationService);
			}
		}

		/**
		 * The façade has no counterpart for this pair, the commit logger pair or the per-product
		 * identifier status pairs. Only code holding the Imp can use them.
		 */
		public final CsObjectTableStatusService anynodeCsObjectTableStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeCsObjectTableStatusService;
			}
		}

		public final CsObjectTableStatusService getAnynodeCsObjectTableStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeCsObjectTableStatusService);
			}
		}

		public final AnStandbyMasterLinkIdentifierStatusService anynodeAnStandbyMasterLinkIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeAnStandbyMasterLinkIdentifierStatusService;
			}
		}

		public final AnStandbyMasterLinkIdentifierStatusService getAnynodeAnStandbyMasterLinkIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeAnStandbyMasterLinkIdentifierStatusService);
			}
		}

		public final AnStandbySlaveLinkIdentifierStatusService anynodeAnStandbySlaveLinkIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeAnStandbySlaveLinkIdentifierStatusService;
			}
		}

		public final AnStandbySlaveLinkIdentifierStatusService getAnynodeAnStandbySlaveLinkIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeAnStandbySlaveLinkIdentifierStatusService);
			}
		}

		public final CsConfigurationBackupService anynodeCsConfigurationBackupService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeCsConfigurationBackupService;
			}
		}

		public final CsConfigurationBackupService getAnynodeCsConfigurationBackupService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeCsConfigurationBackupService);
			}
		}

		public final AnynodeConfigService anynodeConfigService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeConfigService;
			}
		}

		public final AnynodeConfigService getAnynodeConfigService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeConfigService);
			}
		}

		public final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeConfigWorkingCopyService;
			}
		}

		public final AnynodeConfigWorkingCopyService getAnynodeConfigWorkingCopyService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeConfigWorkingCopyService);
			}
		}

		public final AnynodeConfigObjectTableStatusService anynodeConfigObjectTableStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeConfigObjectTableStatusService;
			}
		}

		public final AnynodeConfigObjectTableStatusService getAnynodeConfigObjectTableStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeConfigObjectTableStatusService);
			}
		}

		/**
		 * Reachable only through this Imp pair. A reference retained from here is released by its
		 * caller independently of the Imp's own reference.
		 */
		public final AnynodeConfigCommitLogger anynodeConfigCommitLogger() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeConfigCommitLogger;
			}
		}

		public final AnynodeConfigCommitLogger getAnynodeConfigCommitLogger() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeConfigCommitLogger);
			}
		}

		public final AnynodeLicensesProvider anynodeLicensesProvider() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeLicensesProvider;
			}
		}

		public final AnynodeLicensesProvider getAnynodeLicensesProvider() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeLicensesProvider);
			}
		}

		public final AnynodeInModuleInfoService anynodeInModuleInfo() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeInModuleInfo;
			}
		}

		public final AnynodeInModuleInfoService getAnynodeInModuleInfo() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeInModuleInfo);
			}
		}

		public final AnynodeLicModuleInfoService anynodeLicModuleInfo() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeLicModuleInfo;
			}
		}

		public final AnynodeLicModuleInfoService getAnynodeLicModuleInfo() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeLicModuleInfo);
			}
		}

		public final AnynodeLicModuleStatusService anynodeLicModuleStatus() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeLicModuleStatus;
			}
		}

		public final AnynodeLicModuleStatusService getAnynodeLicModuleStatus() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeLicModuleStatus);
			}
		}

		public final AnynodeBackend anynodeBackend() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeBackend;
			}
		}

		public final AnynodeBackend getAnynodeBackend() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeBackend);
			}
		}

		/**
		 * The service rejects the identifiers in ANYNODE_SYSTEM_IDENTIFIER_BLACKLIST. This pair
		 * and the aggregating service are the only ways to reach it.
		 */
		public final XzwoSystemSystemIdentifierStatusService anynodeSystemIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeSystemIdentifierStatusService;
			}
		}

		public final XzwoSystemSystemIdentifierStatusService getAnynodeSystemIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeSystemIdentifierStatusService);
			}
		}

		public final DigitalIdentityAndTrustIdentityVaultMapService anynodeDigitalIdentityAndTrustIdentityVaultMapService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeDigitalIdentityAndTrustIdentityVaultMapService;
			}
		}

		public final DigitalIdentityAndTrustIdentityVaultMapService getAnynodeDigitalIdentityAndTrustIdentityVaultMapService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeDigitalIdentityAndTrustIdentityVaultMapService);
			}
		}

		public final XzwoSystemSessionEstablisher anynodeadSessionEstablisher() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeadSessionEstablisher;
			}
		}

		public final XzwoSystemSessionEstablisher getAnynodeadSessionEstablisher() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeadSessionEstablisher);
			}
		}

		public final CsConfigurationStoreService anynodeadCsConfigurationStoreService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeadCsConfigurationStoreService;
			}
		}

		public final CsConfigurationStoreService getAnynodeadCsConfigurationStoreService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeadCsConfigurationStoreService);
			}
		}

		public final CsConfigurationService anynodeadCsConfigurationService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeadCsConfigurationService;
			}
		}

		public final CsConfigurationService getAnynodeadCsConfigurationService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeadCsConfigurationService);
			}
		}

		/**
		 * The Imp names this pair anynodeadConfigurationService, while the façade calls it
		 * anynodeadConfigService.
		 */
		public final AnynodeadConfigService anynodeadConfigurationService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeadConfigService;
			}
		}

		public final AnynodeadConfigService getAnynodeadConfigurationService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeadConfigService);
			}
		}

		public final AnynodeadBackend anynodeadBackend() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeadBackend;
			}
		}

		public final AnynodeadBackend getAnynodeadBackend() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeadBackend);
			}
		}

		public final XzwoSystemSessionEstablisher anynodemonSessionEstablisher() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodemonSessionEstablisher;
			}
		}

		public final XzwoSystemSystemIdentifierStatusService anynodeadSystemIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeadSystemIdentifierStatusService;
			}
		}

		public final XzwoSystemSystemIdentifierStatusService getAnynodeadSystemIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeadSystemIdentifierStatusService);
			}
		}

		public final XzwoSystemSessionEstablisher getAnynodemonSessionEstablisher() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodemonSessionEstablisher);
			}
		}

		public final CsConfigurationStoreService anynodemonCsConfigurationStoreService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodemonCsConfigurationStoreService;
			}
		}

		public final CsConfigurationStoreService getAnynodemonCsConfigurationStoreService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodemonCsConfigurationStoreService);
			}
		}

		public final CsConfigurationService anynodemonCsConfigurationService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodemonCsConfigurationService;
			}
		}

		public final CsConfigurationService getAnynodemonCsConfigurationService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodemonCsConfigurationService);
			}
		}

		public final AnynodemonConfigService anynodemonConfigService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodemonConfigService;
			}
		}

		public final AnynodemonConfigService getAnynodemonConfigService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodemonConfigService);
			}
		}

		public final MonitorBackend anynodemonBackend() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodemonBackend;
			}
		}

		public final MonitorBackend getAnynodemonBackend() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodemonBackend);
			}
		}

		public final XzwoSystemSystemIdentifierStatusService anynodemonSystemIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodemonSystemIdentifierStatusService;
			}
		}

		public final XzwoSystemSystemIdentifierStatusService getAnynodemonSystemIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodemonSystemIdentifierStatusService);
			}
		}

		public final CommunityLicenseUpdateService communityLicenseUpdateService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixCommunityLicenseUpdateService;
			}
		}

		public final CommunityLicenseUpdateService getCommunityLicenseUpdateService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixCommunityLicenseUpdateService);
			}
		}

		public final LicenseAndStatusAggregationService licenseAndStatusAggregationService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixLicenseAndStatusAggregationService;
			}
		}

		public final LicenseAndStatusAggregationService getLicenseAndStatusAggregationService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixLicenseAndStatusAggregationService);
			}
		}

		public final CertificateControlSearchDataService certificateControlSearchDataService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixCertificateControlSearchDataService;
			}
		}

		public final CertificateControlSearchDataService getCertificateControlSearchDataService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixCertificateControlSearchDataService);
			}
		}

		public final AnynodeucmaLiveTraceAccessDataPickingService anynodeucmaLiveTraceAccessDataPickingService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeucmaLiveTraceAccessDataPickingService;
			}
		}

		public final AnynodeucmaLiveTraceAccessDataPickingService getAnynodeucmaLiveTraceAccessDataPickingService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeucmaLiveTraceAccessDataPickingService);
			}
		}

		public final CommunityRequestService communityRequestService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixCommunityRequestService;
			}
		}

		public final CommunityRequestService getCommunityRequestService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixCommunityRequestService);
			}
		}

		public final Migration20220110Service migration20220110Service() {
			synchronized (isMonitor) {
				checkReleased();

				return fixMigration20220110Service;
			}
		}

		public final Migration20220110Service getMigration20220110Service() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixMigration20220110Service);
			}
		}

		public final Migration20220201Service migration20220201Service() {
			synchronized (isMonitor) {
				checkReleased();

				return fixMigration20220201Service;
			}
		}

		public final Migration20220201Service getMigration20220201Service() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixMigration20220201Service);
			}
		}

		public final Migration20220419Service migration20220419Service() {
			synchronized (isMonitor) {
				checkReleased();

				return fixMigration20220419Service;
			}
		}

		public final Migration20220419Service getMigration20220419Service() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixMigration20220419Service);
			}
		}

		public final Migration20220629Service migration20220629Service() {
			synchronized (isMonitor) {
				checkReleased();

				return fixMigration20220629Service;
			}
		}

		public final Migration20220629Service getMigration20220629Service() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixMigration20220629Service);
			}
		}

		public final Migration20220907Service migration20220907Service() {
			synchronized (isMonitor) {
				checkReleased();

				return fixMigration20220907Service;
			}
		}

		public final Migration20220907Service getMigration20220907Service() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixMigration20220907Service);
			}
		}

		public final BackendShutdownService shutdownService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixShutdownService;
			}
		}

		public final BackendShutdownService getShutdownService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixShutdownService);
			}
		}

		public final AvailableProductUpdatesService availableProductUpdatesService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAvailableProductUpdatesService;
			}
		}

		public final AvailableProductUpdatesService getAvailableProductUpdatesService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAvailableProductUpdatesService);
			}
		}

		public final ProductUpdateExecutionService productUpdateExecutionService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixProductUpdateExecutionService;
			}
		}

		public final ProductUpdateExecutionService getProductUpdateExecutionService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixProductUpdateExecutionService);
			}
		}

		public final SystemInfoService systemInfoService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixSystemInfoService;
			}
		}

		public final SystemInfoService getSystemInfoService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixSystemInfoService);
			}
		}

		public final UserExperienceProgramService userExperienceProgramService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixUserExperienceProgramService;
			}
		}

		public final UserExperienceProgramService getUserExperienceProgramService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixUserExperienceProgramService);
			}
		}

		public final TimezoneService timezoneService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixTimezoneService;
			}
		}

		public final TimezoneService getTimezoneService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixTimezoneService);
			}
		}

		public final BackendMediaRecordingStateService mediaRecordingStateService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixMediaRecordingStateService;
			}
		}

		public final BackendMediaRecordingStateService getMediaRecordingStateService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixMediaRecordingStateService);
			}
		}

		/**
		 * The value comes straight from the service under this Imp's lock, and the service's own
		 * state decides whether it is present.
		 */
		public final PbOptional<Boolean> getAnynodeTraceDownloadDataAvailable() {
			synchronized (isMonitor) {
				checkReleased();

				return fixTraceDownloadDataAvailableService.getAnynodeTraceDownloadDataAvailable();
			}
		}

		public final void addAnynodeTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixTraceDownloadDataAvailableService.addAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
			}
		}

		public final void removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixTraceDownloadDataAvailableService.removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
			}
		}

		public final void refreshAnynodeTraceDownloadDataAvailable() {
			synchronized (isMonitor) {
				checkReleased();

				fixTraceDownloadDataAvailableService.refreshAnynodeTraceDownloadDataAvailable();
			}
		}

		public final PbOptional<Boolean> getAnynodeadTraceDownloadDataAvailable() {
			synchronized (isMonitor) {
				checkReleased();

				return fixTraceDownloadDataAvailableService.getAnynodeadTraceDownloadDataAvailable();
			}
		}

		public final void addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixTraceDownloadDataAvailableService.addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(signalable);
			}
		}

		public final void removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixTraceDownloadDataAvailableService.removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(signalable);
			}
		}

		public final void refreshAnynodeadTraceDownloadDataAvailable() {
			synchronized (isMonitor) {
				checkReleased();

				fixTraceDownloadDataAvailableService.refreshAnynodeadTraceDownloadDataAvailable();
			}
		}

		public final PbOptional<Boolean> getAnynodemonTraceDownloadDataAvailable() {
			synchronized (isMonitor) {
				checkReleased();

				return fixTraceDownloadDataAvailableService.getAnynodemonTraceDownloadDataAvailable();
			}
		}

		public final void addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixTraceDownloadDataAvailableService.addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(signalable);
			}
		}

		public final void removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixTraceDownloadDataAvailableService.removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(signalable);
			}
		}

		public final void refreshAnynodemonTraceDownloadDataAvailable() {
			synchronized (isMonitor) {
				checkReleased();

				fixTraceDownloadDataAvailableService.refreshAnynodemonTraceDownloadDataAvailable();
			}
		}

		/**
		 * The built-in soundfile methods map to the generic getValue, refresh and value-changed
		 * signal methods of BuiltinSoundfilesService.
		 */
		public SoundfilesTable getBuiltinSoundfiles() {
			synchronized (isMonitor) {
				checkReleased();

				return fixBuiltinSoundfilesService.getValue();
			}
		}

		public void refreshBuiltinSoundfiles() {
			synchronized (isMonitor) {
				checkReleased();

				fixBuiltinSoundfilesService.refresh();
			}
		}

		public void addBuiltinSoundfilesChangedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixBuiltinSoundfilesService.addValueChangedSignalable(signalable);
			}
		}

		public void removeBuiltinSoundfilesChangedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixBuiltinSoundfilesService.removeValueChangedSignalable(signalable);
			}
		}

		public final SystemIdentifierStatusService systemIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixSystemIdentifierStatusService;
			}
		}

		public final TraceFilesSizeService traceFilesSizeService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixTraceFilesSizeService;
			}
		}

		public final SystemIdentifierStatusService getSystemIdentifierStatusService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixSystemIdentifierStatusService);
			}
		}

		public final UserExperienceProgramAgreementToDoTaskService userExperienceProgramAgreementToDoTaskService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixUserExperienceProgramAgreementToDoTaskService;
			}
		}

		public final UserExperienceProgramAgreementToDoTaskService getUserExperienceProgramAgreementToDoTaskService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixUserExperienceProgramAgreementToDoTaskService);
			}
		}

		public final BackendToDoTaskService backendToDoTaskService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixBackendToDoTaskService;
			}
		}

		public final BackendToDoTaskService getBackendToDoTaskService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixBackendToDoTaskService);
			}
		}

		public final PkiUpdateService pkiUpdateService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixPkiUpdateService;
			}
		}

		public final PkiUpdateService getPkiUpdateService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixPkiUpdateService);
			}
		}

		public final CryVaultConfigService anynodeCryVaultConfigService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixAnynodeCryVaultConfigService;
			}
		}

		public final CryVaultConfigService getAnynodeCryVaultConfigService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixAnynodeCryVaultConfigService);
			}
		}

		public final ObjectInformationDbService objectInformationDbService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixObjectInformationDbService;
			}
		}

		public final ObjectInformationDbService getObjectInformationDbService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixObjectInformationDbService);
			}
		}

		public final ObjectInformationDbApplicationService objectInformationDbApplicationService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixObjectInformationDbApplicationService;
			}
		}

		public final ObjectInformationDbApplicationService getObjectInformationDbApplicationService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixObjectInformationDbApplicationService);
			}
		}

		public final BackendIpcxRequestHandleService backendIpcxRequestHandleService() {
			synchronized (isMonitor) {
				checkReleased();

				return fixBackendIpcxRequestHandleService;
			}
		}

		public final BackendIpcxRequestHandleService getBackendIpcxRequestHandleService() {
			synchronized (isMonitor) {
				checkReleased();

				return retain(fixBackendIpcxRequestHandleService);
			}
		}

		/**
		 * Subscribes the task to the alert before the services, so a change reported by a service
		 * schedules a run.
		 */
		@Override
		protected void startImpl() {
			intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
			// The services' signals are wired to the alert only after the task listens on it. The
			// same add is repeated in every run that finds the alert set.
			addOptionsUpdatedAlertImpl();
		}

		/**
		 * Two phases per run. First, pushes externally set options into the services. Second, if a
		 * service has raised the alert, rebuilds the options from the services and publishes them
		 * if they changed.
		 */
		protected void runImpl() {
			// Phase one compares with equals, so options equal in value to intOptions touch no
			// service.
			if (!(intOptions.equals(extOptions))) {
				intOptions = extOptions;
				// The trace configuration is updated before the services, using the same options.
				isTrs.setConfiguration(optionsToTrsStoreImpl(intOptions));
				// Each service setter returns a boolean, and the combined result is discarded
				// here.
				decomposeOptionsImpl(intOptions);
			}
			// The alert is unset and its alertable and signalables are added again before
			// composing. This way a change that arrives while composing triggers another run
			// instead of being lost.
			if (intOptionsUpdatedAlert.isSet()) {
				intOptionsUpdatedAlert.unset();
				intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
				addOptionsUpdatedAlertImpl();
				// The subclass creates and builds the builder, and composeOptionsImpl fills only
				// the service-owned parts in between. Any other parts are the subclass's
				// responsibility in these hooks or in an override of composeOptionsImpl.
				final OPTIONS_BUILDER builder = createOptionsBuilderImpl();
				composeOptionsImpl(builder);
				final OPTIONS newOptions = buildOptionsBuilderImpl(builder);
				// Equal options are not republished, which avoids a signal and a loop in which the
				// options feed back into themselves.
				if (!(intOptions.equals(newOptions))) {
					// Example: the last set timezone changes, so the timezone signal sets the
					// alert and the task runs. Phase one finds intOptions equal to extOptions and
					// skips. Phase two composes options that differ only in that timezone, so they
					// are stored in both fields and the options signal fires.
					intOptions = newOptions;
					// The trace configuration follows the composed options too, so both phases
					// keep isTrs in step with intOptions.
					isTrs.setConfiguration(optionsToTrsStoreImpl(intOptions));
					// ext is set equal to int, so the first phase of the next run sees nothing to
					// apply.
					extOptions = newOptions;

					// Listeners are notified only here and in setOptions. A decomposition in phase
					// one never asserts this signal by itself.
					extOptionsUpdatedSignal.setAsserted();
					extOptionsUpdatedSignal = Signal.newInstance();
				}
			}
		}

		/**
		 * Unsubscribes from the services first, then detaches the task, so no alert reaches a task
		 * that is being released.
		 */
		@Override
		protected void onReleasePreparationImpl() {
			// Mirrors startImpl in reverse order: the services' signalables are removed first,
			// then the task's alertable.
			removeOptionsUpdatedAlertImpl();
			intOptionsUpdatedAlert.removeAlertable(isTask.asAlertable());
			// The template's own preparation runs last, after this Imp has detached from the
			// alert.
			super.onReleasePreparationImpl();
		}

		/**
		 * Releases every service created or retained in the constructor. A field added there needs
		 * a matching cleanup here.
		 */
		@Override
		protected void onReleaseImpl() {
			// The retained option suppliers and establishers are released alongside their product
			// chains. cleanup is called once for each reference taken in the constructor, whether
			// by retain or by newInstance.
			cleanup(fixAnynodeSessionEstablisherOptionsSupplier);
			cleanup(fixAnynodeSessionEstablisher);
			cleanup(fixAnynodeMainControlSessionEstablisher);
			cleanup(fixAnynodeCsConfigurationStoreService);
			cleanup(fixAnynodeCsConfigurationService);
			cleanup(fixAnynodeCsObjectTableStatusService);
			cleanup(fixAnynodeAnStandbyMasterLinkIdentifierStatusService);
			cleanup(fixAnynodeAnStandbySlaveLinkIdentifierStatusService);
			cleanup(fixAnynodeCsConfigurationBackupService);
			cleanup(fixAnynodeConfigService);
			cleanup(fixAnynodeConfigWorkingCopyService);
			cleanup(fixAnynodeConfigObjectTableStatusService);
			// The event queue itself is not released here, because the constructor's finally
			// already dropped that reference.
			cleanup(fixBackendEventsToEventLogForwarder);
			cleanup(fixAnynodeConfigCommitLogger);
			cleanup(fixAnynodeLicensesProvider);
			cleanup(fixAnynodeInModuleInfo);
			cleanup(fixAnynodeLicModuleInfo);
			cleanup(fixAnynodeLicModuleStatus);
			cleanup(fixAnynodeBackend);
			cleanup(fixAnynodeSystemIdentifierStatusService);
			cleanup(fixAnynodeDigitalIdentityAndTrustIdentityVaultMapService);
			cleanup(fixAnynodeadSessionEstablisherOptionsSupplier);
			cleanup(fixAnynodeadSessionEstablisher);
			cleanup(fixAnynodeadMainControlSessionEstablisher);
			cleanup(fixAnynodeadCsConfigurationStoreService);
			cleanup(fixAnynodeadCsConfigurationService);
			cleanup(fixAnynodeadConfigService);
			cleanup(fixAnynodeadBackend);
			cleanup(fixAnynodeadSystemIdentifierStatusService);
			cleanup(fixAnynodemonSessionEstablisherOptionsSupplier);
			cleanup(fixAnynodemonSessionEstablisher);
			cleanup(fixAnynodemonMainControlSessionEstablisher);
			cleanup(fixAnynodemonCsConfigurationStoreService);
			cleanup(fixAnynodemonCsConfigurationService);
			cleanup(fixAnynodemonConfigService);
			cleanup(fixAnynodemonBackend);
			cleanup(fixAnynodemonSystemIdentifierStatusService);
			cleanup(fixCommunityLicenseUpdateService);
			cleanup(fixLicenseAndStatusAggregationService);
			cleanup(fixCertificateControlSearchDataService);
			cleanup(fixDemoLicenseInserterService);
			cleanup(fixCommunityRequestService);
			cleanup(fixAnynodeucmaLiveTraceAccessDataPickingService);
			cleanup(fixMigration20220110Service);
			cleanup(fixMigration20220201Service);
			cleanup(fixMigration20220419Service);
			cleanup(fixMigration20220629Service);
			cleanup(fixMigration20220907Service);
			cleanup(fixShutdownService);
			cleanup(fixShutdownLogger);
			cleanup(fixAvailableProductUpdatesService);
			cleanup(fixProductUpdateExecutionService);
			cleanup(fixSystemInfoService);
			cleanup(fixUserExperienceProgramService);
			cleanup(fixTimezoneService);
			cleanup(fixMediaRecordingStateService);
			cleanup(fixTraceDownloadDataAvailableService);
			cleanup(fixTraceFilesSizeService);
			cleanup(fixBuiltinSoundfilesService);
			cleanup(fixSystemIdentifierStatusService);
			cleanup(fixMigration20220110ToDoTaskService);
			cleanup(fixMigration20220201ToDoTaskService);
			cleanup(fixMigration20220419ToDoTaskService);
			cleanup(fixMigration20220629ToDoTaskService);
			cleanup(fixMigration20220907ToDoTaskService);
			cleanup(fixUserExperienceProgramAgreementToDoTaskService);
			cleanup(fixBackendToDoTaskService);
			cleanup(fixPkiUpdateService);
			cleanup(fixAnynodeCryVaultConfigService);
			cleanup(fixObjectInformationDbService);
			cleanup(fixObjectInformationDbApplicationService);
			cleanup(fixPkiUpdateReadAgreementToDoTaskService);
			cleanup(fixObjectInformationDbApplicationToDoTaskService);
			cleanup(fixBackendIpcxRequestHandleService);

			// The template's own release runs after every service above has been cleaned up.
			super.onReleaseImpl();
		}

		/**
		 * Called in both phases of runImpl to derive the trace configuration from the options the
		 * services now hold.
		 */
		protected abstract PbStore optionsToTrsStoreImpl(final OPTIONS options);

		/**
		 * Phase two of runImpl calls this and buildOptionsBuilderImpl around composeOptionsImpl.
		 */
		protected abstract OPTIONS_BUILDER createOptionsBuilderImpl();

		protected abstract OPTIONS buildOptionsBuilderImpl(final OPTIONS_BUILDER builder);

		/**
		 * Only the options parts owned by services are set. Subclasses may override this to add
		 * their own parts, and should call this method as well.
		 */
		protected void composeOptionsImpl(final OPTIONS_BUILDER builder) {
			// A null builder fails here, before any service is read.
			checkNotNull(builder, "builder");

			// These getters are the counterpart of the setters in decomposeOptionsImpl, one part
			// per service. Adding a service-owned option part therefore needs a line in both
			// methods.
			builder
				.setAnynodeMainControlSessionEstablisher(fixAnynodeMainControlSessionEstablisher.getOptions())
				.setAnynodeCsConfigurationService(fixAnynodeCsConfigurationService.getOptions())
				.setAnynodeadMainControlSessionEstablisher(fixAnynodeadMainControlSessionEstablisher.getOptions())
				.setAnynodeadCsConfigurationService(fixAnynodeadCsConfigurationService.getOptions())
				.setAnynodemonMainControlSessionEstablisher(fixAnynodemonMainControlSessionEstablisher.getOptions())
				.setAnynodemonCsConfigurationService(fixAnynodemonCsConfigurationService.getOptions())
				.setAnynodemonNotifyChangesMinimumWaitTime(fixAnynodemonBackend.getNotifyChangesMinimumWaitTime())
				.setCommunityLicenseUpdate(fixCommunityLicenseUpdateService.getOptions())
				.setProductUpdatesRefreshService(fixAvailableProductUpdatesService.getOptions())
				.setUserExperienceProgramService(fixUserExperienceProgramService.getOptions())
				.setLastSetTimezone(fixTimezoneService.getLastSetTimezone());
			// The PKI and object information parts are set by separate calls on the same builder
			// after the chain.
			builder.setPkiUpdateService(fixPkiUpdateService.getOptions());
			builder.setObjectInformationDbService(fixObjectInformationDbService.getOptions());
		}

		/**
		 * Returns true if any service reported a change. The user experience and timezone settings
		 * are applied but never count toward that result. runImpl ignores the return value.
		 */
		protected boolean decomposeOptionsImpl(final OPTIONS options) {
			// Example: if only fixCommunityLicenseUpdateService.setOptions returns true, updated
			// ends true, but runImpl discards the result.
			boolean updated = false;

			if (fixAnynodeMainControlSessionEstablisher.setOptions(options.getAnynodeMainControlSessionEstablisher())) {
				updated = true;
			}
			if (fixAnynodeCsConfigurationService.setOptions(options.getAnynodeCsConfigurationService())) {
				updated = true;
			}
			if (fixAnynodeadMainControlSessionEstablisher.setOptions(options.getAnynodeadMainControlSessionEstablisher())) {
				updated = true;
			}
			if (fixAnynodeadCsConfigurationService.setOptions(options.getAnynodeadCsConfigurationService())) {
				updated = true;
			}
			if (fixAnynodemonMainControlSessionEstablisher.setOptions(options.getAnynodemonMainControlSessionEstablisher())) {
				updated = true;
			}
			if (fixAnynodemonCsConfigurationService.setOptions(options.getAnynodemonCsConfigurationService())) {
				updated = true;
			}
			if (fixAnynodemonBackend.setNotifyChangesMinimumWaitTime(options.getAnynodemonNotifyChangesMinimumWaitTime())) {
				updated = true;
			}
			if (fixCommunityLicenseUpdateService.setOptions(options.getCommunityLicenseUpdate())) {
				updated = true;
			}
			if (fixAvailableProductUpdatesService.setOptions(options.getProductUpdatesRefreshService())) {
				updated = true;
			}
			// Its result is not checked, so a change here never sets updated.
			fixUserExperienceProgramService.setOptions(options.getUserExperienceProgramService());
			// Seeding the last set timezone here mirrors the constructor, which sets it once right
			// after creating the timezone service.
			fixTimezoneService.setLastSetTimezone(options.getLastSetTimezone());
			if (fixPkiUpdateService.setOptions(options.getPkiUpdateService())) {
				updated = true;
			}
			if (fixObjectInformationDbService.setOptions(options.getObjectInformationDbService())) {
				updated = true;
			}

			return updated;
		}

		/**
		 * Only these three services report option changes through the alert. The other option parts
		 * are read only when composing. Each add must be mirrored in
		 * removeOptionsUpdatedAlertImpl.
		 */
		protected void addOptionsUpdatedAlertImpl() {
			// asSignalable lets a service signal set the alert. With the task registered as the
			// alert's alertable, that is what schedules runImpl.
			fixUserExperienceProgramService.addOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
			fixTimezoneService.addLastSetTimezoneUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
			// The read agreement is decided at run time, so its changes must reach the options.
			fixPkiUpdateService.addOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
		}

		protected void removeOptionsUpdatedAlertImpl() {
			// Removes from the same three services as the add, so a service left out here would
			// keep signalling the alert during release.
			fixUserExperienceProgramService.removeOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
			fixTimezoneService.removeLastSetTimezoneUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
			fixPkiUpdateService.removeOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
		}

	}

}
