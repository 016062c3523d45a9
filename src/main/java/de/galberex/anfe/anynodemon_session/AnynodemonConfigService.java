/*
 * Caches a sectioned view of a stored configuration and writes section changes back through a
 * CsConfigurationService. The public class forwards every call, under its monitor, to the nested
 * Imp. Imp is a scheduled task that waits for the configuration service's startup, then turns each
 * changed configuration into partitioning data split into cached, signalled sections. Each
 * writable section has its own exclusive access controller, and together they decide when the task
 * holds the service's single low-level exclusive access. Set calls are validated at once; a queued
 * operation then prepares the trace directory, saves the rebuilt configuration and answers from
 * the refreshed cache.
 */
package de.galberex.anfe.anynodemon_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynodemon_config.AnynodemonConfig;
import de.galberex.anfe.anynodemon_config.AnynodemonConfigSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioning;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioningSystemData;
import de.galberex.anfe.event_transport.EventTransportTable;
import de.galberex.anfe.event_transport.EventTransportTableSystemData;
import de.galberex.anfe.ipc_servers.IpcServerRecordTable;
import de.galberex.anfe.ipc_servers.IpcServerRecordTableSystemData;
import de.galberex.anfe.smtp_clients.SmtpClientRecordTable;
import de.galberex.anfe.cdr_export_client.CdrExportClientTable;
import de.galberex.anfe.cdr_export_client.CdrExportClientTableSystemData;
import de.galberex.anfe.sip_capture.SipCaptureAgentTable;
import de.galberex.anfe.sip_capture.SipCaptureAgentTableSystemData;
import de.galberex.anfe.smtp_clients.SmtpClientRecordTableSystemData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.anfe.anynodemon_config.AnynodemonToDoTasksOptions;
import de.galberex.anfe.anynodemon_config.AnynodemonToDoTasksOptionsSystemData;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.MissingContextDataException;
import de.galberex.base.Signal;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.ExclusiveAccessController;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.NoIpcSessionAvailableException;
import de.galberex.xzwo_system.XzwoSystemIdentifierMismatchException;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.pb.PbConversionException;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.pb.PbHaltException;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnavailableException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameList;
import de.galberex.xzwo.res.ResNameSet;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.trace.TraceStream;

/**
 * The public face of the service. Every method takes isMonitor, fails through checkReleased once
 * the object is released, and delegates to the Imp given to the base template, which takes its own
 * monitor again. The null checks on tokens in the ownership, release and set calls are done at
 * both levels, so a null token is rejected before any lock is taken.
 */
public final class AnynodemonConfigService extends AsyncHaltTaskTemplate {

	/**
	 * Registers this type with the reference-counting sort handed to the base template; Imp
	 * registers itself separately with its own SORT.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodemonConfigService.class);

	/**
	 * These cause IDs have the same text as the literal causes the SetValueAndSaveOperation
	 * subclasses pass to setAndSave. The partitioning and system identifier causes are the two
	 * sent with preserveCsSystemIdentifier false; the other eight are sent with true.
	 */
	public static final String PARTITIONING_ID = "PARTITIONING";
	public static final String SYSTEM_IDENTIFIER_ID = "SYSTEM_IDENTIFIER";
	public static final String CONFIG_CAUSE_ID = "CONFIG";
	public static final String IPC_SERVERS_CAUSE_ID = "IPC_SERVERS";
	public static final String SMTP_CLIENTS_CAUSE_ID = "SMTP_CLIENTS";
	public static final String CDR_EXPORT_CLIENTS_CAUSE_ID = "CDR_EXPORT_CLIENTS";
	public static final String SIP_CAPTURE_AGENTS_CAUSE_ID = "SIP_CAPTURE_AGENTS";
	public static final String EVENT_TRANSPORT_CAUSE_ID = "EVENT_TRANSPORT";
	public static final String TO_DO_TASKS_OPTIONS_CAUSE_ID = "TO_DO_TASKS_OPTIONS";
	public static final String TRACING_OPTIONS_CAUSE_ID = "TRACING_OPTIONS";

	/**
	 * The returned service owns the only lasting reference to its Imp. Work begins only when
	 * startImpl puts the state machine into its waiting state and schedules the task.
	 */
	public static AnynodemonConfigService newInstance(final CsConfigurationService csConfigurationService,
													  final TraceAnchorFactory anchorFactory) {
		// The Imp retains the configuration service in its constructor, so a null service is
		// rejected here, before any wrapper exists.
		final AnynodemonConfigService.Imp imp = new AnynodemonConfigService.Imp(csConfigurationService, anchorFactory);
		try {
			return new AnynodemonConfigService(imp);
		} finally {
			// the service holds its own reference to imp
			References.cleanup(imp);
		}
	}

	/**
	 * Reachable only from newInstance, which always passes an Imp, so the cast in imp() holds.
	 */
	private AnynodemonConfigService(final AnynodemonConfigService.Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Becomes true on the first ActiveState pass, after the configuration service has completed
	 * startup and the first configuration has been externalized. This code never clears the
	 * startup signal, so once true the answer stays true.
	 */
	public final boolean isStartupCompleted() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isStartupCompleted();
		}
	}

	/**
	 * The startup signal is a single final Signal. A signalable added here therefore stays
	 * attached to it across runs, unlike the per-section update signals, which are swapped after
	 * each change.
	 */
	public final void addStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addStartupCompletedSignalable(signalable);
		}
	}

	/**
	 * Removal targets the same final signal that additions went to, so it works at any time before
	 * release.
	 */
	public final void removeStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeStartupCompletedSignalable(signalable);
		}
	}

	/**
	 * Answers from the partitioning controller alone. Owning partitioning access grants nothing
	 * for the other sections, each of which has its own controller.
	 */
	public boolean isPartitioningExclusiveAccessOwner(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isPartitioningExclusiveAccessOwner(token);
		}
	}

	/**
	 * The signalable is registered on the partitioning controller and is notified when that
	 * controller's owner changes, including the removals it traces through ownerRemoved.
	 */
	public void addPartitioningExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addPartitioningExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public void removePartitioningExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removePartitioningExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * The future comes straight from the partitioning controller. Granting it can depend on the
	 * low-level access to the configuration service, which ActiveState requests on a later task
	 * run once this controller reports NEEDED.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquirePartitioningExclusiveAccess(final ExclusiveAccessToken token,
																								final boolean enforce,
																								final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquirePartitioningExclusiveAccess(token, enforce, priority);
		}
	}

	/**
	 * Forwards to the partitioning controller. The low-level access is not released here;
	 * ActiveState releases it on a later pass once no controller reports NEEDED.
	 */
	public void releasePartitioningExclusiveAccess(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releasePartitioningExclusiveAccess(token);
		}
	}

	/**
	 * Empty until ActiveState has converted a present configuration. It becomes empty again
	 * whenever the configuration is absent or fails to convert.
	 */
	public final PbOptional<AnynodemonPartitioningSystemData> getPartitioning() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getPartitioning();
		}
	}

	/**
	 * A failed precondition yields an already finished future that carries the exception.
	 * Otherwise the future finishes when the queued save ends, with the partitioning read back
	 * from the refreshed cache.
	 */
	public PbFutureResult<AnynodemonPartitioningSystemData, PbException>
	setPartitioning(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final AnynodemonPartitioning value) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setPartitioning(token, systemIdentifier, value);
		}
	}

	/**
	 * This ownership is independent of partitioning ownership, even though both sections save the
	 * whole configuration when written.
	 */
	public boolean isSystemIdentifierExclusiveAccessOwner(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isSystemIdentifierExclusiveAccessOwner(token);
		}
	}

	/**
	 * Registered on the system identifier controller, not on the section's value update signal.
	 */
	public void addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes the signalable from the system identifier controller's owner notifications.
	 */
	public void removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Follows the same flow as acquirePartitioningExclusiveAccess, but against the system
	 * identifier controller.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquireSystemIdentifierExclusiveAccess(final ExclusiveAccessToken token,
																								final boolean enforce,
																								final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireSystemIdentifierExclusiveAccess(token, enforce, priority);
		}
	}

	/**
	 * Gives up system identifier ownership for this token; the other controllers are unaffected.
	 */
	public void releaseSystemIdentifierExclusiveAccess(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseSystemIdentifierExclusiveAccess(token);
		}
	}

	/**
	 * Derived from the partitioning's own system identifier on every externalization, so it is
	 * empty exactly when the partitioning is empty.
	 */
	public final PbOptional<PbIdentifierSystemData> getSystemIdentifier() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSystemIdentifier();
		}
	}

	/**
	 * systemIdentifier must equal the currently cached identifier, and value is the identifier
	 * that will be written. After a successful save the cache reports whatever identifier the
	 * service returns, and later calls must pass that one as systemIdentifier.
	 */
	public PbFutureResult<PbIdentifierSystemData, PbException>
	setSystemIdentifier(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final PbIdentifier value) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setSystemIdentifier(token, systemIdentifier, value);
		}
	}

	/**
	 * After each change the update signal is asserted and replaced with a fresh one, so a
	 * signalable added here is attached to the signal that is current at this moment.
	 */
	public final void addSystemIdentifierUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSystemIdentifierUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removal reaches only the current signal. A signalable added before the last change stays
	 * with the signal that was asserted then.
	 */
	public final void removeSystemIdentifierUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSystemIdentifierUpdatedSignalable(signalable);
		}
	}

	/**
	 * The config setter rejects any token that this controller does not report as owner.
	 */
	public boolean isConfigExclusiveAccessOwner(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isConfigExclusiveAccessOwner(token);
		}
	}

	/**
	 * Owner notifications for the config section come from its own controller only.
	 */
	public void addConfigExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addConfigExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public void removeConfigExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeConfigExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Same flow as the partitioning acquire, but against the config controller; the low-level
	 * access is requested by ActiveState when needed.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquireConfigExclusiveAccess(final ExclusiveAccessToken token,
																	  					   final boolean enforce,
																	  					   final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireConfigExclusiveAccess(token, enforce, priority);
		}
	}

	/**
	 * Releases config ownership; the low-level access follows on a later ActiveState pass.
	 */
	public void releaseConfigExclusiveAccess(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseConfigExclusiveAccess(token);
		}
	}

	/**
	 * Holds the monitor configuration part of the cached partitioning, tagged with the
	 * partitioning's system identifier.
	 */
	public final PbOptional<AnynodemonConfigSystemData> getConfig() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getConfig();
		}
	}

	/**
	 * Replaces only the monitor configuration part; every other section is written back as it
	 * stands in the cached partitioning.
	 */
	public PbFutureResult<AnynodemonConfigSystemData, PbException>
	setConfig(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final AnynodemonConfig value) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setConfig(token, systemIdentifier, value);
		}
	}

	/**
	 * Notified when the cached config changes after a load or a save, not when a set request is
	 * accepted.
	 */
	public final void addConfigUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addConfigUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes from the current config update signal only.
	 */
	public final void removeConfigUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeConfigUpdatedSignalable(signalable);
		}
	}

	/**
	 * Runtime info is read-only here. It comes from the info of the remaining configuration part
	 * of the partitioning and has neither a setter nor an exclusive access controller.
	 */
	public final PbOptional<PbRuntimeInfo> getRuntimeInfo() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getRuntimeInfo();
		}
	}

	/**
	 * Fires when the runtime info derived from a newly externalized partitioning differs from the
	 * cached one.
	 */
	public final void addRuntimeInfoUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addRuntimeInfoUpdatedSignalable(signalable);
		}
	}

	/**
	 * This removes a signalable added with addRuntimeInfoUpdatedSignalable.
	 */
	public final void removeRuntimeInfoUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeRuntimeInfoUpdatedSignalable(signalable);
		}
	}

	/**
	 * IPC server ownership is checked against its own controller only.
	 */
	public boolean isIpcServersExclusiveAccessOwner(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isIpcServersExclusiveAccessOwner(token);
		}
	}

	/**
	 * Owner change notifications for the IPC servers controller.
	 */
	public void addIpcServersExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addIpcServersExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes the signalable from the IPC servers controller's owner notifications.
	 */
	public void removeIpcServersExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeIpcServersExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * The future completes through the IPC servers controller; ActiveState provides the low-level
	 * access that the controller may need.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquireIpcServersExclusiveAccess(final ExclusiveAccessToken token,
																 final boolean enforce,
																 final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireIpcServersExclusiveAccess(token, enforce, priority);
		}
	}

	/**
	 * Releases IPC servers ownership for this token.
	 */
	public void releaseIpcServersExclusiveAccess(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseIpcServersExclusiveAccess(token);
		}
	}

	/**
	 * The IPC server table of the cached partitioning, empty while the partitioning is empty.
	 */
	public final PbOptional<IpcServerRecordTableSystemData> getIpcServers() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getIpcServers();
		}
	}

	/**
	 * value replaces the IPC server table of the cached partitioning, and the result is the table
	 * read back from the cache after the save.
	 */
	public PbFutureResult<IpcServerRecordTableSystemData, PbException>
	setIpcServers(final ExclusiveAccessToken token,
				  final PbIdentifier systemIdentifier,
				  final IpcServerRecordTable value) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setIpcServers(token, systemIdentifier, value);
		}
	}

	/**
	 * Fires only when the externalized IPC server table differs from the cached one.
	 */
	public final void addIpcServersUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addIpcServersUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes from the current IPC servers update signal.
	 */
	public final void removeIpcServersUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeIpcServersUpdatedSignalable(signalable);
		}
	}

	/**
	 * SMTP client ownership is checked against its own controller.
	 */
	public boolean isSmtpClientsExclusiveAccessOwner(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isSmtpClientsExclusiveAccessOwner(token);
		}
	}

	/**
	 * Owner notifications for the SMTP clients controller.
	 */
	public void addSmtpClientsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSmtpClientsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes the signalable from the SMTP clients controller's owner notifications.
	 */
	public void removeSmtpClientsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSmtpClientsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Same flow as the other acquires, against the SMTP clients controller.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquireSmtpClientsExclusiveAccess(final ExclusiveAccessToken token,
																 							   final boolean enforce,
																 							   final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireSmtpClientsExclusiveAccess(token, enforce, priority);
		}
	}

	/**
	 * Releases SMTP clients ownership for this token.
	 */
	public void releaseSmtpClientsExclusiveAccess(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseSmtpClientsExclusiveAccess(token);
		}
	}

	/**
	 * The SMTP client table of the cached partitioning, tagged with its system identifier.
	 */
	public final PbOptional<SmtpClientRecordTableSystemData> getSmtpClients() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSmtpClients();
		}
	}

	/**
	 * Replaces the SMTP client table only; the save is queued and the result comes from the
	 * refreshed cache.
	 */
	public PbFutureResult<SmtpClientRecordTableSystemData, PbException>
	setSmtpClients(final ExclusiveAccessToken token,
				   final PbIdentifier systemIdentifier,
				   final SmtpClientRecordTable value) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setSmtpClients(token, systemIdentifier, value);
		}
	}

	/**
	 * Fires when the externalized SMTP client table changes.
	 */
	public final void addSmtpClientsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSmtpClientsUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes from the current SMTP clients update signal.
	 */
	public final void removeSmtpClientsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSmtpClientsUpdatedSignalable(signalable);
		}
	}

	/**
	 * CDR export client ownership is checked against its own controller.
	 */
	public boolean isCdrExportClientsExclusiveAccessOwner(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isCdrExportClientsExclusiveAccessOwner(token);
		}
	}

	/**
	 * Owner notifications for the CDR export clients controller.
	 */
	public void addCdrExportClientsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addCdrExportClientsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes the signalable from the CDR export clients controller's owner notifications.
	 */
	public void removeCdrExportClientsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeCdrExportClientsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Same flow as the other acquires, against the CDR export clients controller.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquireCdrExportClientsExclusiveAccess(final ExclusiveAccessToken token,
																 							   final boolean enforce,
																 							   final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireCdrExportClientsExclusiveAccess(token, enforce, priority);
		}
	}

	/**
	 * Releases CDR export clients ownership for this token.
	 */
	public void releaseCdrExportClientsExclusiveAccess(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseCdrExportClientsExclusiveAccess(token);
		}
	}

	/**
	 * The CDR export client table of the cached partitioning.
	 */
	public final PbOptional<CdrExportClientTableSystemData> getCdrExportClients() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getCdrExportClients();
		}
	}

	/**
	 * Replaces the CDR export client table only; the other sections come from the cached
	 * partitioning.
	 */
	public PbFutureResult<CdrExportClientTableSystemData, PbException>
	setCdrExportClients(final ExclusiveAccessToken token,
				   final PbIdentifier systemIdentifier,
				   final CdrExportClientTable value) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setCdrExportClients(token, systemIdentifier, value);
		}
	}

	/**
	 * Fires when the externalized CDR export client table changes.
	 */
	public final void addCdrExportClientsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addCdrExportClientsUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes from the current CDR export clients update signal.
	 */
	public final void removeCdrExportClientsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeCdrExportClientsUpdatedSignalable(signalable);
		}
	}

	/**
	 * SIP capture agent ownership is checked against its own controller.
	 */
	public boolean isSipCaptureAgentsExclusiveAccessOwner(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isSipCaptureAgentsExclusiveAccessOwner(token);
		}
	}

	/**
	 * Owner notifications for the SIP capture agents controller.
	 */
	public void addSipCaptureAgentsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSipCaptureAgentsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes the signalable from the SIP capture agents controller's owner notifications.
	 */
	public void removeSipCaptureAgentsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSipCaptureAgentsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Same flow as the other acquires, against the SIP capture agents controller.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquireSipCaptureAgentsExclusiveAccess(final ExclusiveAccessToken token,
																 							   final boolean enforce,
																 							   final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireSipCaptureAgentsExclusiveAccess(token, enforce, priority);
		}
	}

	/**
	 * Releases SIP capture agents ownership for this token.
	 */
	public void releaseSipCaptureAgentsExclusiveAccess(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseSipCaptureAgentsExclusiveAccess(token);
		}
	}

	/**
	 * The SIP capture agent table of the cached partitioning.
	 */
	public final PbOptional<SipCaptureAgentTableSystemData> getSipCaptureAgents() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSipCaptureAgents();
		}
	}

	/**
	 * Replaces the SIP capture agent table only, through the same queued save as the other
	 * sections.
	 */
	public PbFutureResult<SipCaptureAgentTableSystemData, PbException>
	setSipCaptureAgents(final ExclusiveAccessToken token,
				   final PbIdentifier systemIdentifier,
				   final SipCaptureAgentTable value) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setSipCaptureAgents(token, systemIdentifier, value);
		}
	}

	/**
	 * Fires when the externalized SIP capture agent table changes.
	 */
	public final void addSipCaptureAgentsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSipCaptureAgentsUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes from the current SIP capture agents update signal.
	 */
	public final void removeSipCaptureAgentsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSipCaptureAgentsUpdatedSignalable(signalable);
		}
	}

	/**
	 * Event transport ownership is checked against its own controller.
	 */
	public boolean isEventTransportsExclusiveAccessOwner(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEventTransportsExclusiveAccessOwner(token);
		}
	}

	/**
	 * Owner notifications for the event transports controller.
	 */
	public void addEventTransportsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEventTransportsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes the signalable from the event transports controller's owner notifications.
	 */
	public void removeEventTransportsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEventTransportsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * Same flow as the other acquires, against the event transports controller.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquireEventTransportsExclusiveAccess(final ExclusiveAccessToken token,
																									final boolean enforce,
																									final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireEventTransportsExclusiveAccess(token, enforce, priority);
		}
	}

	/**
	 * Releases event transports ownership for this token.
	 */
	public void releaseEventTransportsExclusiveAccess(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseEventTransportsExclusiveAccess(token);
		}
	}

	/**
	 * The event transport table of the cached partitioning.
	 */
	public final PbOptional<EventTransportTableSystemData> getEventTransports() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getEventTransports();
		}
	}

	/**
	 * Replaces the event transport table; the save is sent with the cause text EVENT_TRANSPORT.
	 */
	public PbFutureResult<EventTransportTableSystemData, PbException>
	setEventTransports(final ExclusiveAccessToken token,
					   final PbIdentifier systemIdentifier,
					   final EventTransportTable value) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setEventTransports(token, systemIdentifier, value);
		}
	}

	/**
	 * Fires when the externalized event transport table changes.
	 */
	public final void addEventTransportsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEventTransportsUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes from the current event transports update signal.
	 */
	public final void removeEventTransportsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEventTransportsUpdatedSignalable(signalable);
		}
	}

	/**
	 * To-do tasks options ownership is checked against its own controller.
	 */
	public boolean isToDoTasksOptionsExclusiveAccessOwner(final ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isToDoTasksOptionsExclusiveAccessOwner(token);
		}
	}

    /**
     * Owner notifications for the to-do tasks options controller.
     */
    public void addToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes the signalable from the to-do tasks options controller's owner notifications.
     */
    public void removeToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    /**
     * Only the to-do tasks options and tracing options sections expose this query. It asks the
     * controller whether an acquire with these arguments could succeed, without acquiring
     * anything.
     */
    public boolean isToDoTasksOptionsExclusiveAccessAcquirable(boolean shallEnforce, ExclusiveAccessPriority priority)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isToDoTasksOptionsExclusiveAccessAcquirable(shallEnforce, priority);
        }
    }

    /**
     * shallEnforce is passed to the controller in the same position as enforce in the other
     * acquire methods.
     */
    public PbFutureResult<PbOptional<Void>, PbException> acquireToDoTasksOptionsExclusiveAccess(ExclusiveAccessToken token, boolean shallEnforce,
            ExclusiveAccessPriority priority)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().acquireToDoTasksOptionsExclusiveAccess(token, shallEnforce, priority);
        }
    }

    /**
     * Releases to-do tasks options ownership for this token.
     */
    public void releaseToDoTasksOptionsExclusiveAccess(ExclusiveAccessToken token)
    {
        PbArguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().releaseToDoTasksOptionsExclusiveAccess(token);
        }
    }

    /**
     * The to-do tasks options of the cached partitioning.
     */
    public final PbOptional<AnynodemonToDoTasksOptionsSystemData> getToDoTasksOptions()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getToDoTasksOptions();
        }
    }

    /**
     * Replaces the to-do tasks options only; the result is the options read back from the cache
     * after the save.
     */
    public PbFutureResult<AnynodemonToDoTasksOptionsSystemData, PbException> setToDoTasksOptions(ExclusiveAccessToken token, PbIdentifier systemIdentifier,
            AnynodemonToDoTasksOptions anynodemonToDoTasksOptions)
    {
        PbArguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().setToDoTasksOptions(token, systemIdentifier, anynodemonToDoTasksOptions);
        }
    }

    /**
     * Fires when the externalized to-do tasks options change.
     */
    public final void addToDoTasksOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addToDoTasksOptionsUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes from the current to-do tasks options update signal.
     */
    public final void removeToDoTasksOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeToDoTasksOptionsUpdatedSignalable(signalable);
        }
    }

    /**
     * Tracing options ownership is checked against its own controller.
     */
    public boolean isTracingOptionsExclusiveAccessOwner(ExclusiveAccessToken token)
    {
        PbArguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isTracingOptionsExclusiveAccessOwner(token);
        }
    }

    /**
     * Owner notifications for the tracing options controller.
     */
    public void addTracingOptionsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addTracingOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes the signalable from the tracing options controller's owner notifications.
     */
    public void removeTracingOptionsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeTracingOptionsExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    /**
     * Asks the tracing options controller whether an acquire could succeed; Imp receives
     * shallEnforce in the parameter it names ignoreFifoLock.
     */
    public boolean isTracingOptionsExclusiveAccessAcquirable(boolean shallEnforce, ExclusiveAccessPriority priority)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isTracingOptionsExclusiveAccessAcquirable(shallEnforce, priority);
        }
    }

    /**
     * shallEnforce reaches the controller's acquire in the enforce position.
     */
    public PbFutureResult<PbOptional<Void>, PbException> acquireTracingOptionsExclusiveAccess(ExclusiveAccessToken token, boolean shallEnforce,
            ExclusiveAccessPriority priority)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().acquireTracingOptionsExclusiveAccess(token, shallEnforce, priority);
        }
    }

    /**
     * Releases tracing options ownership for this token.
     */
    public void releaseTracingOptionsExclusiveAccess(ExclusiveAccessToken token)
    {
        PbArguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().releaseTracingOptionsExclusiveAccess(token);
        }
    }

    /**
     * The tracing options of the cached partitioning.
     */
    public final PbOptional<TracingOptionsSystemData> getTracingOptions()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getTracingOptions();
        }
    }

    /**
     * The only setter whose save can start by removing the trace directory, which happens when the
     * call switches tracing from inactive to active.
     */
    public PbFutureResult<TracingOptionsSystemData, PbException> setTracingOptions(ExclusiveAccessToken token, PbIdentifier systemIdentifier,
            TracingOptions anynodemonConfigTracingOptions)
    {
        PbArguments.checkNotNull(token, "token");
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().setTracingOptions(token, systemIdentifier, anynodemonConfigTracingOptions);
        }
    }

    /**
     * Fires when the externalized tracing options change.
     */
    public final void addTracingOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addTracingOptionsUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes from the current tracing options update signal.
     */
    public final void removeTracingOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeTracingOptionsUpdatedSignalable(signalable);
        }
    }

    /**
     * The base template stores the implementation as its general type; newInstance always supplies
     * an Imp, so this cast is valid.
     */
    private Imp imp()
    {
        return (Imp) imp;
    }

    /**
     * Holds all state of the service, guarded by its own isMonitor. Work is done in runImpl on
     * task runs, triggered by the signalables the task registers on futures, controllers and the
     * configuration service.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Binds the shared ensure-and-save flow to the partitioning section.
         * newSetValueAndSaveOperation is called only in the SET_VALUE_AND_SAVE step, so the save
         * starts after the directory steps have succeeded.
         */
        private static final class EnsurePreconditionsSetPartitioningOperation extends EnsurePreconditionsAndSetValueAndSaveOperation<AnynodemonPartitioningSystemData, SetPartitioningOperation>
        {
            public EnsurePreconditionsSetPartitioningOperation(Imp closure, XzwoSystemSession session, ExclusiveAccessToken token, PbIdentifier systemIdentifier,
                    CsConfiguration csConfiguration, boolean removeTraceDirectory)
            {
                super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
            }

            @Override
            protected SetPartitioningOperation newSetValueAndSaveOperation()
            {
                // fixToken holds the low-level owner token supplied by setPartitioning, not the
                // caller's partitioning token.
                return new SetPartitioningOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
            }
        }

        /**
         * Runs the waiting state, then ActiveState, then EndState once extHalt is seen.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * Retained in the constructor and released in onReleaseImpl; every save and every
         * low-level access request goes through it.
         */
        private final CsConfigurationService fixCsConfigurationService;
        /**
         * One random token is used for every low-level acquire and release on the configuration
         * service. It is copied into intLowLevelOwnerToken when an acquire succeeds.
         */
        private final ExclusiveAccessToken fixLowLevelAcquireToken = ExclusiveAccessToken.newRandomInstance();
        /**
         * Asserted once by ActiveState and never replaced, which is why it can be final.
         */
        private final Signal fixStartupCompletedSignal = Signal.newInstance();
        /**
         * Each section controller gets a trace output that writes its own label. ActiveState
         * registers all ten controllers for process-needed notifications and processes them on
         * each pass.
         */
        private final ExclusiveAccessController fixPartitioningExclusiveAccessController = ExclusiveAccessController.newInstance(new PartitioningExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixSystemIdentifierExclusiveAccessController = ExclusiveAccessController.newInstance(new SystemIdentifierExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixConfigExclusiveAccessController = ExclusiveAccessController.newInstance(new ConfigExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixIpcServersExclusiveAccessController = ExclusiveAccessController.newInstance(new IpcServersExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixSmtpClientsExclusiveAccessController = ExclusiveAccessController.newInstance(new SmtpClientsExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixCdrExportClientsExclusiveAccessController = ExclusiveAccessController.newInstance(new CdrExportClientsExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixSipCaptureAgentsExclusiveAccessController = ExclusiveAccessController.newInstance(new SipCaptureAgentsExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixEventTransportsExclusiveAccessController = ExclusiveAccessController.newInstance(new EventTransportsExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixToDoTasksOptionsExclusiveAccessController = ExclusiveAccessController.newInstance(new ToDoTasksOptionsExclusiveAccessControllerTraceOutputImpl(isTrs));
        private final ExclusiveAccessController fixTracingOptionsExclusiveAccessController = ExclusiveAccessController.newInstance(new TracingOptionsExclusiveAccessControllerTraceOutputImpl(isTrs));

        /**
         * The configuration that was last externalized. ActiveState and SetValueAndSaveOperation
         * both compare against it and update it, so the same configuration is never externalized
         * twice.
         */
        private PbOptional<CsConfigurationSystemData> intLastCsConfiguration = PbOptional.empty();

        /**
         * Holds the queued set operations. runImpl processes them on every run, before the state
         * machine.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
        /**
         * Non-null while a low-level acquire is in flight, and until ActiveState has consumed its
         * outcome.
         */
        private PbFutureResult<PbOptional<Void>, PbException> intLowLevelAcquireResult;
        /**
         * Present while the low-level access is believed held. Every set operation passes it to
         * setAndSave, which is why the setters assert it.
         */
        private PbOptional<ExclusiveAccessToken> intLowLevelOwnerToken = PbOptional.empty();

        /**
         * Replaced only by externalizePartitioning. It has no update signal of its own; listeners
         * follow the derived sections instead.
         */
        private PbOptional<AnynodemonPartitioningSystemData> extPartitioning = PbOptional.empty();
        private PbOptional<PbIdentifierSystemData> extSystemIdentifier = PbOptional.empty();
        /**
         * Not final, because each change asserts the current signal and installs a fresh one; the
         * same holds for the other update signals below.
         */
        private Signal extSystemIdentifierUpdatedSignal = Signal.newInstance();
        private PbOptional<AnynodemonConfigSystemData> extConfig = PbOptional.empty();
        private Signal extConfigUpdatedSignal = Signal.newInstance();
        /**
         * Taken as an already optional value from the partitioning's remaining configuration.
         */
        private PbOptional<PbRuntimeInfo> extRuntimeInfo = PbOptional.empty();
        private Signal extRuntimeInfoUpdatedSignal = Signal.newInstance();
        private PbOptional<IpcServerRecordTableSystemData> extIpcServers = PbOptional.empty();
        private Signal extIpcServersUpdatedSignal = Signal.newInstance();
        private PbOptional<SmtpClientRecordTableSystemData> extSmtpClients = PbOptional.empty();
        private Signal extSmtpClientsUpdatedSignal = Signal.newInstance();
        private PbOptional<CdrExportClientTableSystemData> extCdrExportClients = PbOptional.empty();
        private Signal extCdrExportClientsUpdatedSignal = Signal.newInstance();
        private PbOptional<SipCaptureAgentTableSystemData> extSipCaptureAgents = PbOptional.empty();
        private Signal extSipCaptureAgentsUpdatedSignal = Signal.newInstance();
        private PbOptional<EventTransportTableSystemData> extEventTransports = PbOptional.empty();
        private Signal extEventTransportsUpdatedSignal = Signal.newInstance();
        private PbOptional<AnynodemonToDoTasksOptionsSystemData> extToDoTasksOptions = PbOptional.empty();
        private Signal extToDoTasksOptionsUpdatedSignal = Signal.newInstance();
        private PbOptional<TracingOptionsSystemData> extTracingOptions = PbOptional.empty();
        private Signal extTracingOptionsUpdatedSignal = Signal.newInstance();

        /**
         * The base constructor runs first, so isTrs exists when the controller trace outputs are
         * built in the field initialisers. The service reference is retained before its anchor is
         * completed with this trace stream's parent anchor factory.
         */
        private Imp(CsConfigurationService csConfigurationService, TraceAnchorFactory anchorFactory)
        {
            super(SORT, AnynodemonConfigService.class, anchorFactory);
            PbArguments.checkNotNull(csConfigurationService, "csConfigurationService");
            fixCsConfigurationService = References.retain(csConfigurationService);
            fixCsConfigurationService.completeAnchor(isTrs.parentAnchorFactory());
        }

        /**
         * True once ActiveState has run for the first time.
         */
        public final boolean isStartupCompleted()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return fixStartupCompletedSignal.isAsserted();
            }
        }

        /**
         * Adds to the startup signal directly, so it fires at once if startup has already
         * completed, provided Signal behaves that way; this code does not check.
         */
        public final void addStartupCompletedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixStartupCompletedSignal.addSignalable(signalable);
            }
        }

        /**
         * Removes the signalable from the startup signal.
         */
        public final void removeStartupCompletedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        /**
         * A partitioning owner is required by setPartitioning and by nothing else.
         */
        public boolean isPartitioningExclusiveAccessOwner(ExclusiveAccessToken token)
        {
            PbArguments.checkNotNull(token, "token");
            synchronized (isMonitor)
            {
                checkReleased();
                return fixPartitioningExclusiveAccessController.isOwner(token);
            }
        }

        /**
         * Forwards to the partitioning controller's owner-updated notifications.
         */
        public void addPartitioningExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixPartitioningExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
            }
        }

        /**
         * Forwards removal to the partitioning controller.
         */
        public void removePartitioningExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixPartitioningExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
            }
        }

        /**
         * The controller may leave the future pending until ActiveState has obtained low-level
         * access and processed the controller.
         */
        public PbFutureResult<PbOptional<Void>, PbException> acquirePartitioningExclusiveAccess(ExclusiveAccessToken token, boolean shallEnforce,
                ExclusiveAccessPriority priority)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return fixPartitioningExclusiveAccessController.acquire(token, shallEnforce, priority);
            }
        }

        /**
         * After release the controller can report that low-level access is no longer needed, which
         * ActiveState acts on.
         */
        public void releasePartitioningExclusiveAccess(ExclusiveAccessToken token)
        {
            PbArguments.checkNotNull(token, "token");
            synchronized (isMonitor)
            {
                checkReleased();
                fixPartitioningExclusiveAccessController.release(token);
            }
        }

        /**
         * Returns the stored optional itself, so callers see a snapshot that is replaced, never
         * modified, by externalizePartitioning.
         */
        public final PbOptional<AnynodemonPartitioningSystemData> getPartitioning()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                // The Optional is returned as stored, so a value passed to setPartitioning appears
                // here only after its save has completed.
                return extPartitioning;
            }
        }

        /// Builds the new partitioning and starts a pending operation that saves it through the current session.
        public PbFutureResult<AnynodemonPartitioningSystemData, PbException> setPartitioning(ExclusiveAccessToken token, PbIdentifier systemIdentifier,
                AnynodemonPartitioning anynodemonPartitioning)
        {
            // Checks run in a fixed order: ownership, cached partitioning, its identifier,
            // low-level token, session, then the session's identifier. The first failure is
            // returned as a finished future, so no save starts.
            PbArguments.checkNotNull(token, "token");
            synchronized (isMonitor)
            {
                checkReleased();

                // Only the current partitioning owner may write; the token is checked, not the
                // caller.
                if (!fixPartitioningExclusiveAccessController.isOwner(token))
                {
                    return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
                }

                /* The current partitioning must be present. */
                if (!extPartitioning.isPresent())
                {
                    return ConstFutureResult.newInstance(MissingContextDataException.newInstance("Partitioning cannot be set because the current partitioning is not present."));
                }

                // systemIdentifier must match the cached partitioning. A caller working with an
                // outdated identifier is refused before any session is fetched.
                if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
                {
                    return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                }

                // Section ownership is expected only while the low-level token is held, so a
                // missing token is asserted rather than reported as a failed future.
                PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

                // The session is released in the finally block on every path, including the early
                // returns below.
                final PbOptional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
                try
                {
                    // Without an IPC session no directory work or save can run, so the request
                    // fails at once.
                    if (!session.isPresent())
                    {
                        return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
                    }

                    // The session must belong to the same system as the cached partitioning, so
                    // the save cannot reach another system.
                    if (!session.get().getSystemIdentifier().equals(systemIdentifier))
                    {
                        return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
                    }

                    // The new partitioning is kept local; the cached value is only replaced once
                    // the pending operation has saved it.
                    final AnynodemonPartitioningSystemData newPartitioning = AnynodemonPartitioningSystemData.newInstance(systemIdentifier, anynodemonPartitioning);

                    // The configuration to save is derived from the new partitioning and its own
                    // generation options, so both come from the same value.
                    final CsConfiguration csConfiguration = newPartitioning.getData().toCsConfiguration(
                            newPartitioning.toCsConfigurationGenerationOptions());

                    // Partitioning saves never remove the trace directory; they only ensure that
                    // it exists.
                    boolean removeTraceDirectory = false;

                    // The operation receives the low-level owner token, since setAndSave is
                    // authorised by the low-level access rather than by the section token.
                    final EnsurePreconditionsSetPartitioningOperation operation = new EnsurePreconditionsSetPartitioningOperation(this, session.get(),
                            intLowLevelOwnerToken.get(), systemIdentifier, csConfiguration, removeTraceDirectory);
                    try
                    {
                        // The pending list takes its own reference, so the operation lives on
                        // until it finishes or the list is released.
                        intPendingOperations.add(operation);

                        return operation.getResult();
                    }
                    finally
                    {
                        // Drops only this method's reference; the returned future stays valid
                        // because the operation in the list still holds it.
                        References.cleanup(operation);
                    }
                }
                finally
                {
                    // The operation retained the session in its constructor, so releasing this
                    // reference does not end the session it uses.
                    References.cleanup(session);
                }
            }
        }

        /**
         * System identifier ownership is checked against its own controller.
         */
        public boolean isSystemIdentifierExclusiveAccessOwner(ExclusiveAccessToken token)
        {
            PbArguments.checkNotNull(token, "token");
            synchronized (isMonitor)
            {
                checkReleased();
                return fixSystemIdentifierExclusiveAccessController.isOwner(token);
            }
        }

        /**
         * Forwards to the system identifier controller's owner-updated notifications.
         */
        public void addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixSystemIdentifierExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
            }
        }

        /**
         * Forwards removal to the system identifier controller.
         */
        public void removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                fixSystemIdentifierExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
            }
        }

        /**
         * The future comes from the system identifier controller and may wait for ActiveState to
         * obtain low-level access.
         */
        public PbFutureResult<PbOptional<Void>, PbException> acquireSystemIdentifierExclusiveAccess(ExclusiveAccessToken token, boolean shallEnforce,
                ExclusiveAccessPriority priority)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return fixSystemIdentifierExclusiveAccessController.acquire(token, shallEnforce, priority);
            }
        }

    /**
     * Binds the ensure-and-save flow to the system identifier section; the save is built from
     * fixCsConfiguration when the flow reaches that step.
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

    /**
     * Binds the ensure-and-save flow to the config section.
     */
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

    /**
     * Binds the ensure-and-save flow to the IPC servers section.
     */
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

    /**
     * Gives up system identifier ownership for this token.
     */
    public void releaseSystemIdentifierExclusiveAccess(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixSystemIdentifierExclusiveAccessController.release(token);
      }
    }

    /**
     * Returns the cached optional, replaced only when a newly externalized identifier differs.
     */
    public final PbOptional<PbIdentifierSystemData> getSystemIdentifier()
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
     * and an IPC session exist for the same system. The checks compare against systemIdentifier;
     * value is the new identifier.
     */
    public PbFutureResult<PbIdentifierSystemData,PbException> setSystemIdentifier(ExclusiveAccessToken token, PbIdentifier systemIdentifier,PbIdentifier value)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        // Each failing check returns a finished future; the else-if chain gives the same order as
        // in setPartitioning.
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
          // Section ownership implies that the low-level token is held; this assert states that
          // rule.
          PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");
          PbOptional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
          try
          {
            // A missing session fails the request with NoIpcSessionAvailableException, and nothing
            // is saved.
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
              // Copies the cached partitioning data with only the system identifier replaced, and
              // generates the configuration with the cached partitioning's generation options.
              // Example: cached identifier A and value B produce a configuration for B, checked
              // against A.
              CsConfiguration csConfiguration = extPartitioning.get().getData().newBuilder().setSystemIdentifier(value).build().toCsConfiguration(extPartitioning.get().toCsConfigurationGenerationOptions());

              boolean removeTraceDirectory = false;
              // The operation is validated against the old systemIdentifier.
              // SetSystemIdentifierOperation sends preserveCsSystemIdentifier false, so the
              // service is not told to keep the old identifier.
              EnsurePreconditionsSetSystemIdentifierOperation operation = new EnsurePreconditionsSetSystemIdentifierOperation(this,session.get(),intLowLevelOwnerToken.get(),systemIdentifier,csConfiguration,removeTraceDirectory);
              try
              {
                // From here the task drives the operation; the caller only watches the returned
                // future.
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

    /**
     * Registers on the current system identifier signal, which is asserted and swapped when the
     * identifier changes.
     */
    public final void addSystemIdentifierUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extSystemIdentifierUpdatedSignal.addSignalable(signalable);
      }
    }

    /**
     * Removes the signalable from the current system identifier signal.
     */
    public final void removeSystemIdentifierUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extSystemIdentifierUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * Config ownership is checked against its own controller.
     */
    public boolean isConfigExclusiveAccessOwner(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixConfigExclusiveAccessController.isOwner(token);
      }
    }

    /**
     * Forwards to the config controller's owner-updated notifications.
     */
    public void addConfigExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixConfigExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * Forwards removal to the config controller.
     */
    public void removeConfigExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixConfigExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * The future comes from the config controller and may wait for low-level access.
     */
    public PbFutureResult<PbOptional<Void>,PbException> acquireConfigExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixConfigExclusiveAccessController.acquire(token,enforce,priority);
      }
    }

    /**
     * Releases config ownership for this token.
     */
    public void releaseConfigExclusiveAccess(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixConfigExclusiveAccessController.release(token);
      }
    }

    /**
     * The cached config, derived from the partitioning's monitor configuration.
     */
    public final PbOptional<AnynodemonConfigSystemData> getConfig()
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return extConfig;
      }
    }

    /**
     * Same check chain as the other setters, guarded by the config controller.
     */
    public PbFutureResult<AnynodemonConfigSystemData,PbException> setConfig(ExclusiveAccessToken token, PbIdentifier systemIdentifier,AnynodemonConfig value)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        // A token without config ownership fails at once with NoExclusiveAccessException.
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
          // The low-level token must exist whenever a section owner exists.
          PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");
          PbOptional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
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
              // Only the monitor configuration is replaced in a copy of the cached partitioning;
              // the configuration is generated with the cached generation options.
              CsConfiguration csConfiguration = extPartitioning.get().getData().newBuilder().setMonitorConfig(value).build().toCsConfiguration(extPartitioning.get().toCsConfigurationGenerationOptions());

              // Config saves never remove the trace directory.
              boolean removeTraceDirectory = false;
              EnsurePreconditionsSetConfigOperation operation = new EnsurePreconditionsSetConfigOperation(this,session.get(),intLowLevelOwnerToken.get(),systemIdentifier,csConfiguration,removeTraceDirectory);
              try
              {
                // The queued operation first ensures the trace directory and then calls setAndSave
                // with cause CONFIG.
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

    /**
     * Registers on the current config update signal.
     */
    public final void addConfigUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extConfigUpdatedSignal.addSignalable(signalable);
      }
    }

    /**
     * Removes the signalable from the current config update signal.
     */
    public final void removeConfigUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extConfigUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * Read-only cached runtime info; there is no setter for it.
     */
    public final PbOptional<PbRuntimeInfo> getRuntimeInfo()
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return extRuntimeInfo;
      }
    }

    /**
     * Registers on the current runtime info update signal.
     */
    public final void addRuntimeInfoUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extRuntimeInfoUpdatedSignal.addSignalable(signalable);
      }
    }

    /**
     * This removes a signalable from the runtime info signal.
     */
    public final void removeRuntimeInfoUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extRuntimeInfoUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * IPC servers ownership is checked against its own controller.
     */
    public boolean isIpcServersExclusiveAccessOwner(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixIpcServersExclusiveAccessController.isOwner(token);
      }
    }

    /**
     * Forwards to the IPC servers controller's owner-updated notifications.
     */
    public void addIpcServersExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixIpcServersExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * Forwards removal to the IPC servers controller.
     */
    public void removeIpcServersExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixIpcServersExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * The future comes from the IPC servers controller.
     */
    public PbFutureResult<PbOptional<Void>,PbException> acquireIpcServersExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixIpcServersExclusiveAccessController.acquire(token,enforce,priority);
      }
    }

    /**
     * Releases IPC servers ownership for this token.
     */
    public void releaseIpcServersExclusiveAccess(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixIpcServersExclusiveAccessController.release(token);
      }
    }

    /**
     * The cached IPC server table.
     */
    public final PbOptional<IpcServerRecordTableSystemData> getIpcServers()
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return extIpcServers;
      }
    }

    /**
     * Same check chain as the other setters, guarded by the IPC servers controller.
     */
    public PbFutureResult<IpcServerRecordTableSystemData,PbException> setIpcServers(ExclusiveAccessToken token, PbIdentifier systemIdentifier,IpcServerRecordTable value)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        // Fails at once when the token does not own IPC servers access.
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
          // Section ownership requires the low-level token.
          PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");
          PbOptional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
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
              // The IPC server table is the only part replaced in the copy of the cached
              // partitioning data.
              CsConfiguration csConfiguration = extPartitioning.get().getData().newBuilder().setIpcServers(value).build().toCsConfiguration(extPartitioning.get().toCsConfigurationGenerationOptions());

              // IPC server saves never remove the trace directory.
              boolean removeTraceDirectory = false;
              EnsurePreconditionsSetIpcServersOperation operation = new EnsurePreconditionsSetIpcServersOperation(this,session.get(),intLowLevelOwnerToken.get(),systemIdentifier,csConfiguration,removeTraceDirectory);
              try
              {
                // The pending list keeps the operation alive until it ends.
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

    /**
     * Registers on the current IPC servers update signal.
     */
    public final void addIpcServersUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extIpcServersUpdatedSignal.addSignalable(signalable);
      }
    }

    /**
     * Removes the signalable from the current IPC servers update signal.
     */
    public final void removeIpcServersUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        extIpcServersUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * SMTP clients ownership is checked against its own controller.
     */
    public boolean isSmtpClientsExclusiveAccessOwner(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixSmtpClientsExclusiveAccessController.isOwner(token);
      }
    }

    /**
     * Forwards to the SMTP clients controller's owner-updated notifications.
     */
    public void addSmtpClientsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixSmtpClientsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * Forwards removal to the SMTP clients controller.
     */
    public void removeSmtpClientsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixSmtpClientsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * The future comes from the SMTP clients controller.
     */
    public PbFutureResult<PbOptional<Void>,PbException> acquireSmtpClientsExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixSmtpClientsExclusiveAccessController.acquire(token,enforce,priority);
      }
    }

		/**
		 * Binds the ensure-and-save flow to the SMTP clients section; the inner save gets the
		 * low-level token.
		 */
		private static final class EnsurePreconditionsSetSmtpClientsOperation
												extends
												EnsurePreconditionsAndSetValueAndSaveOperation<SmtpClientRecordTableSystemData, 
																							SetSmtpClientsOperation>
		{

			public EnsurePreconditionsSetSmtpClientsOperation(
														final Imp closure,
														final XzwoSystemSession session,
														final ExclusiveAccessToken token,
														final PbIdentifier systemIdentifier,
														final CsConfiguration csConfiguration,
														final boolean removeTraceDirectory)
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetSmtpClientsOperation newSetValueAndSaveOperation()
			{
				// Created only when the flow reaches SET_VALUE_AND_SAVE, because its constructor
				// starts setAndSave at once.
				return new SetSmtpClientsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}

		}

		/**
		 * Releases SMTP clients ownership for this token.
		 */
		public void releaseSmtpClientsExclusiveAccess(
													final ExclusiveAccessToken token)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				fixSmtpClientsExclusiveAccessController.release(token);
			}
		}

		/**
		 * The cached SMTP client table.
		 */
		public final PbOptional<SmtpClientRecordTableSystemData> getSmtpClients()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extSmtpClients;
			}
		}

		/**
		 * Same check chain as the other setters, guarded by the SMTP clients controller.
		 */
		public PbFutureResult<SmtpClientRecordTableSystemData, PbException> setSmtpClients(
																									final ExclusiveAccessToken token,
																									final PbIdentifier systemIdentifier,
																									final SmtpClientRecordTable value)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				// Ownership is the first check; a non-owner learns nothing about the partitioning
				// state.
				if (!fixSmtpClientsExclusiveAccessController.isOwner(token))
				{
					return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}

				// A missing partitioning fails with MissingContextDataException.
				if (!extPartitioning.isPresent())
				{
					return ConstFutureResult.newInstance(MissingContextDataException.newInstance("SMTP Clients cannot be set because the partitioning is not present."));
				}

				// The caller's identifier must match the cached partitioning.
				if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
				{
					return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
				}

				// Section ownership requires the low-level token.
				PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

				// The session reference is released in the finally block below.
				final PbOptional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
				try
				{
					if (!session.isPresent())
					{
						return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
					}

					if (!session.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}

					// Copies the cached partitioning data, replaces the SMTP clients and generates
					// the configuration with the cached generation options.
					final CsConfiguration csConfiguration = extPartitioning.get().getData()
																			.newBuilder()
																			.setSmtpClients(value)
																			.build()
																			.toCsConfiguration(extPartitioning.get()
																											.toCsConfigurationGenerationOptions());

					// SMTP client saves never remove the trace directory.
					final boolean removeTraceDirectory = false;
					// The operation gets the low-level owner token, not the caller's SMTP token.
					final EnsurePreconditionsSetSmtpClientsOperation operation =
																new EnsurePreconditionsSetSmtpClientsOperation(
																												this,
																												session.get(),
																												intLowLevelOwnerToken.get(),
																												systemIdentifier,
																												csConfiguration,
																												removeTraceDirectory);
					try
					{
						// The list takes its own reference before the local one is dropped.
						intPendingOperations.add(operation);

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

		/**
		 * Registers on the current SMTP clients update signal.
		 */
		public final void addSmtpClientsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extSmtpClientsUpdatedSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes the signalable from the current SMTP clients update signal.
		 */
		public final void removeSmtpClientsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extSmtpClientsUpdatedSignal.removeSignalable(signalable);
			}
		}

    /**
     * CDR export clients ownership is checked against its own controller.
     */
    public boolean isCdrExportClientsExclusiveAccessOwner(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixCdrExportClientsExclusiveAccessController.isOwner(token);
      }
    }

    /**
     * Forwards to the CDR export clients controller's owner-updated notifications.
     */
    public void addCdrExportClientsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixCdrExportClientsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * Forwards removal to the CDR export clients controller.
     */
    public void removeCdrExportClientsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixCdrExportClientsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * Same as acquireConfigExclusiveAccess, but for the CDR Event Notification clients controller.
     */
    public PbFutureResult<PbOptional<Void>,PbException> acquireCdrExportClientsExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixCdrExportClientsExclusiveAccessController.acquire(token,enforce,priority);
      }
    }

		/**
		 * Binds the shared ensure-preconditions, set and save flow to the CDR Event Notification clients section;
		 * the inner set operation is created with the low-level owner token, not the caller's
		 * section token.
		 */
		private static final class EnsurePreconditionsSetCdrExportClientsOperation
												extends
												EnsurePreconditionsAndSetValueAndSaveOperation<CdrExportClientTableSystemData, 
																							SetCdrExportClientsOperation>
		{

			/**
			 * Passes everything through to the shared flow; removeTraceDirectory is always false
			 * for this section's callers.
			 */
			public EnsurePreconditionsSetCdrExportClientsOperation(
														final Imp closure,
														final XzwoSystemSession session,
														final ExclusiveAccessToken token,
														final PbIdentifier systemIdentifier,
														final CsConfiguration csConfiguration,
														final boolean removeTraceDirectory)
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetCdrExportClientsOperation newSetValueAndSaveOperation()
			{
				// Built lazily by the shared flow, so the save starts only after the trace
				// directory exists.
				return new SetCdrExportClientsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}

		}

		/**
		 * Releases CDR export clients ownership for this token.
		 */
		public void releaseCdrExportClientsExclusiveAccess(
													final ExclusiveAccessToken token)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				fixCdrExportClientsExclusiveAccessController.release(token);
			}
		}

		/**
		 * Empty until CDR Event Notification client data has been received; callers must handle the absent case.
		 */
		public final PbOptional<CdrExportClientTableSystemData> getCdrExportClients()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extCdrExportClients;
			}
		}

		/**
		 * Same check chain as the other setters, guarded by the CDR export clients controller.
		 */
		public PbFutureResult<CdrExportClientTableSystemData, PbException> setCdrExportClients(
																									final ExclusiveAccessToken token,
																									final PbIdentifier systemIdentifier,
																									final CdrExportClientTable value)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				// A token without CDR export clients ownership fails at once.
				if (!fixCdrExportClientsExclusiveAccessController.isOwner(token))
				{
					return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}

				// A missing partitioning fails with MissingContextDataException.
				if (!extPartitioning.isPresent())
				{
					return ConstFutureResult.newInstance(MissingContextDataException.newInstance("CDR Event Notification Clients cannot be set because the partitioning is not present."));
				}

				// The caller's identifier must match the cached partitioning.
				if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
				{
					return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
				}

				// Section ownership requires the low-level token.
				PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

				final PbOptional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
				try
				{
					// Without a session nothing can be saved.
					if (!session.isPresent())
					{
						return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
					}

					// The session must be for the same system as the cached partitioning.
					if (!session.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}

					// The new configuration is the current partitioning data with only the
					// clients replaced, so every other section is written back unchanged from the
					// cached partitioning.
					final CsConfiguration csConfiguration = extPartitioning.get().getData()
																			.newBuilder()
																			.setCdrExportClients(value)
																			.build()
																			.toCsConfiguration(extPartitioning.get()
																											.toCsConfigurationGenerationOptions());

					// CDR export client saves never remove the trace directory.
					final boolean removeTraceDirectory = false;
					// The operation receives the low-level owner token for setAndSave.
					final EnsurePreconditionsSetCdrExportClientsOperation operation =
																new EnsurePreconditionsSetCdrExportClientsOperation(
																												this,
																												session.get(),
																												intLowLevelOwnerToken.get(),
																												systemIdentifier,
																												csConfiguration,
																												removeTraceDirectory);
					try
					{
						// The pending list owns the operation from here on.
						intPendingOperations.add(operation);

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

		/**
		 * Registered signalables are notified when the cached CDR Event Notification clients change, not when a set
		 * request is accepted.
		 */
		public final void addCdrExportClientsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extCdrExportClientsUpdatedSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes the signalable from the current CDR export clients update signal.
		 */
		public final void removeCdrExportClientsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extCdrExportClientsUpdatedSignal.removeSignalable(signalable);
			}
		}

    /**
     * SIP capture agents ownership is checked against its own controller.
     */
    public boolean isSipCaptureAgentsExclusiveAccessOwner(ExclusiveAccessToken token)
    {
      PbArguments.checkNotNull(token, "token");
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixSipCaptureAgentsExclusiveAccessController.isOwner(token);
      }
    }

    /**
     * Forwards to the SIP capture agents controller's owner-updated notifications.
     */
    public void addSipCaptureAgentsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixSipCaptureAgentsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * Forwards removal to the SIP capture agents controller.
     */
    public void removeSipCaptureAgentsExclusiveAccessOwnerUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        fixSipCaptureAgentsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
      }
    }

    /**
     * Same as acquireConfigExclusiveAccess, but for the SIP capture agents controller.
     */
    public PbFutureResult<PbOptional<Void>,PbException> acquireSipCaptureAgentsExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority)
    {
      synchronized(isMonitor)
      {
        this.checkReleased();

        return fixSipCaptureAgentsExclusiveAccessController.acquire(token,enforce,priority);
      }
    }

		/**
		 * Binds the shared ensure-preconditions, set and save flow to the SIP capture agents section;
		 * the inner set operation is created with the low-level owner token, not the caller's
		 * section token.
		 */
		private static final class EnsurePreconditionsSetSipCaptureAgentsOperation
												extends
												EnsurePreconditionsAndSetValueAndSaveOperation<SipCaptureAgentTableSystemData, 
																							SetSipCaptureAgentsOperation>
		{

			/**
			 * Passes everything through to the shared flow; removeTraceDirectory is always false
			 * for this section's callers.
			 */
			public EnsurePreconditionsSetSipCaptureAgentsOperation(
														final Imp closure,
														final XzwoSystemSession session,
														final ExclusiveAccessToken token,
														final PbIdentifier systemIdentifier,
														final CsConfiguration csConfiguration,
														final boolean removeTraceDirectory)
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetSipCaptureAgentsOperation newSetValueAndSaveOperation()
			{
				// Built lazily, so setAndSave runs only after the directory steps.
				return new SetSipCaptureAgentsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}

		}

		/**
		 * Releases SIP capture agents ownership for this token.
		 */
		public void releaseSipCaptureAgentsExclusiveAccess(
													final ExclusiveAccessToken token)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				fixSipCaptureAgentsExclusiveAccessController.release(token);
			}
		}

		/**
		 * Empty until SIP capture agent data has been received; callers must handle the absent case.
		 */
		public final PbOptional<SipCaptureAgentTableSystemData> getSipCaptureAgents()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extSipCaptureAgents;
			}
		}

		/**
		 * Same check chain as the other setters, guarded by the SIP capture agents controller.
		 */
		public PbFutureResult<SipCaptureAgentTableSystemData, PbException> setSipCaptureAgents(
																									final ExclusiveAccessToken token,
																									final PbIdentifier systemIdentifier,
																									final SipCaptureAgentTable value)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				// A token without SIP capture agents ownership fails at once.
				if (!fixSipCaptureAgentsExclusiveAccessController.isOwner(token))
				{
					return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}

				// A missing partitioning fails with MissingContextDataException.
				if (!extPartitioning.isPresent())
				{
					return ConstFutureResult.newInstance(MissingContextDataException.newInstance("SIP Capture Agents cannot be set because the partitioning is not present."));
				}

				// The caller's identifier must match the cached partitioning.
				if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
				{
					return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
				}

				// Section ownership requires the low-level token.
				PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

				final PbOptional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
				try
				{
					// Without a session nothing can be saved.
					if (!session.isPresent())
					{
						return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
					}

					// The session must be for the same system.
					if (!session.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}

					// The new configuration is the current partitioning data with only the
					// clients replaced, so every other section is written back unchanged from the
					// cached partitioning.
					final CsConfiguration csConfiguration = extPartitioning.get().getData()
																			.newBuilder()
																			.setSipCaptureAgents(value)
																			.build()
																			.toCsConfiguration(extPartitioning.get()
																											.toCsConfigurationGenerationOptions());

					// SIP capture agent saves never remove the trace directory.
					final boolean removeTraceDirectory = false;
					// The operation receives the low-level owner token for setAndSave.
					final EnsurePreconditionsSetSipCaptureAgentsOperation operation =
																new EnsurePreconditionsSetSipCaptureAgentsOperation(
																												this,
																												session.get(),
																												intLowLevelOwnerToken.get(),
																												systemIdentifier,
																												csConfiguration,
																												removeTraceDirectory);
					try
					{
						// The pending list owns the operation from here on.
						intPendingOperations.add(operation);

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

		/**
		 * Registered signalables are notified when the cached SIP capture agents change, not when a set
		 * request is accepted.
		 */
		public final void addSipCaptureAgentsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extSipCaptureAgentsUpdatedSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes the signalable from the current SIP capture agents update signal.
		 */
		public final void removeSipCaptureAgentsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extSipCaptureAgentsUpdatedSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Event transports ownership is checked against its own controller.
		 */
		public boolean isEventTransportsExclusiveAccessOwner(
															final ExclusiveAccessToken token)
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				return fixEventTransportsExclusiveAccessController.isOwner(token);
			}
		}

		/**
		 * Forwards to the event transports controller's owner-updated notifications.
		 */
		public void addEventTransportsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixEventTransportsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
			}
		}

		/**
		 * Forwards removal to the event transports controller.
		 */
		public void removeEventTransportsExclusiveAccessOwnerUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixEventTransportsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
			}
		}

		/**
		 * The future comes from the event transports controller.
		 */
		public PbFutureResult<PbOptional<Void>, PbException> acquireEventTransportsExclusiveAccess(
				final ExclusiveAccessToken token,
				final boolean enforce,
				final ExclusiveAccessPriority priority)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return fixEventTransportsExclusiveAccessController.acquire(token, enforce, priority);
			}
		}

		/**
		 * Releases event transports ownership for this token.
		 */
		public void releaseEventTransportsExclusiveAccess(
																			final ExclusiveAccessToken token)
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				fixEventTransportsExclusiveAccessController.release(token);
			}
		}

		/**
		 * Binds the ensure-and-save flow to the event transports section.
		 */
		private static final class EnsurePreconditionsSetEventTransportsOperation
									extends
									EnsurePreconditionsAndSetValueAndSaveOperation<EventTransportTableSystemData, SetEventTransportsOperation>
		{
			public EnsurePreconditionsSetEventTransportsOperation(
																final Imp closure,
																final XzwoSystemSession session,
																final ExclusiveAccessToken token,
																final PbIdentifier systemIdentifier,
																final CsConfiguration csConfiguration,
																final boolean removeTraceDirectory)	
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetEventTransportsOperation newSetValueAndSaveOperation()
			{
				// Built lazily so the save follows the directory steps.
				return new SetEventTransportsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}
		}

		/**
		 * The cached event transport table.
		 */
		public final PbOptional<EventTransportTableSystemData> getEventTransports()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extEventTransports;
			}
		}

		/**
		 * Same check chain as the other setters, guarded by the event transports controller.
		 */
		public PbFutureResult<EventTransportTableSystemData, PbException> setEventTransports(
																									final ExclusiveAccessToken token,
																									final PbIdentifier systemIdentifier,
																									final EventTransportTable value)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				// A token without event transports ownership fails at once.
				if (!fixEventTransportsExclusiveAccessController.isOwner(token))
				{
					return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}

				// A missing partitioning fails with MissingContextDataException.
				if (!extPartitioning.isPresent())
				{
					return ConstFutureResult.newInstance(MissingContextDataException.newInstance("Event transports cannot be set because the partitioning is not present."));
				}

				// The caller's identifier must match the cached partitioning.
				if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
				{
					return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
				}

				// Section ownership requires the low-level token.
				PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

				final PbOptional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
				try
				{
					// Without a session nothing can be saved.
					if (!session.isPresent())
					{
						return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
					}

					if (!session.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}

					// Only the event transports are replaced in the copy of the cached
					// partitioning data.
					final CsConfiguration csConfiguration = extPartitioning.get().getData()
																			.newBuilder()
																			.setEventTransports(value)
																			.build()
																			.toCsConfiguration(extPartitioning.get()
																											.toCsConfigurationGenerationOptions());

					// Event transport saves never remove the trace directory.
					final boolean removeTraceDirectory = false;
					final EnsurePreconditionsSetEventTransportsOperation operation =
																new EnsurePreconditionsSetEventTransportsOperation(
																												this,
																												session.get(),
																												intLowLevelOwnerToken.get(),
																												systemIdentifier,
																												csConfiguration,
																												removeTraceDirectory);
					try
					{
						// The pending list owns the operation from here on.
						intPendingOperations.add(operation);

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

		/**
		 * Registers on the current event transports update signal.
		 */
		public final void addEventTransportsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extEventTransportsUpdatedSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes the signalable from the current event transports update signal.
		 */
		public final void removeEventTransportsUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extEventTransportsUpdatedSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Binds the ensure-and-save flow to the to-do tasks options section.
		 */
		private static final class EnsurePreconditionsSetToDoTasksOptionsOperation
												extends
												EnsurePreconditionsAndSetValueAndSaveOperation<AnynodemonToDoTasksOptionsSystemData,
																														SetToDoTasksOptionsOperation>
		{
			public EnsurePreconditionsSetToDoTasksOptionsOperation(
																final Imp closure,
																final XzwoSystemSession session,
																final ExclusiveAccessToken token,
																final PbIdentifier systemIdentifier,
																final CsConfiguration csConfiguration,
																final boolean removeTraceDirectory)	
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetToDoTasksOptionsOperation newSetValueAndSaveOperation()
			{
				// Built lazily so the save follows the directory steps.
				return new SetToDoTasksOptionsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}
		}

		/**
		 * To-do tasks options ownership is checked against its own controller.
		 */
		public boolean isToDoTasksOptionsExclusiveAccessOwner(
															final ExclusiveAccessToken token)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				return fixToDoTasksOptionsExclusiveAccessController.isOwner(token);
			}
		}

		/**
		 * Forwards to the to-do tasks options controller's owner-updated notifications.
		 */
		public void addToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixToDoTasksOptionsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
			}
		}

		/**
		 * Forwards removal to the to-do tasks options controller.
		 */
		public void removeToDoTasksOptionsExclusiveAccessOwnerUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixToDoTasksOptionsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
			}
		}

		/**
		 * Answers from the controller without changing ownership; the result can be out of date by
		 * the time an acquire follows.
		 */
		public boolean isToDoTasksOptionsExclusiveAccessAcquirable(final boolean enforce, final ExclusiveAccessPriority priority)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return fixToDoTasksOptionsExclusiveAccessController.isAcquirable(enforce, priority);
			}
		}

		/**
		 * The future comes from the to-do tasks options controller.
		 */
		public PbFutureResult<PbOptional<Void>, PbException> acquireToDoTasksOptionsExclusiveAccess(
																									final ExclusiveAccessToken token,
																									final boolean enforce,
																									final ExclusiveAccessPriority priority)	
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return fixToDoTasksOptionsExclusiveAccessController.acquire(token, enforce, priority);
			}
		}

		/**
		 * Releases to-do tasks options ownership for this token.
		 */
		public void releaseToDoTasksOptionsExclusiveAccess(
															final ExclusiveAccessToken token)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				fixToDoTasksOptionsExclusiveAccessController.release(token);
			}
		}

		/**
		 * The cached to-do tasks options.
		 */
		public final PbOptional<AnynodemonToDoTasksOptionsSystemData> getToDoTasksOptions()
		{
			synchronized (isMonitor)
			{
				checkReleased();

				return extToDoTasksOptions;
			}
		}

		/**
		 * Same check chain as the other setters, guarded by the to-do tasks options controller.
		 */
		public PbFutureResult<AnynodemonToDoTasksOptionsSystemData, PbException> setToDoTasksOptions(
																														final ExclusiveAccessToken token,
																														final PbIdentifier systemIdentifier,
																														final AnynodemonToDoTasksOptions value)
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				// A token without to-do tasks options ownership fails at once.
				if (!fixToDoTasksOptionsExclusiveAccessController.isOwner(token))
				{
					return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}

				// A missing partitioning fails with MissingContextDataException.
				if (!extPartitioning.isPresent())
				{
					return ConstFutureResult.newInstance(MissingContextDataException.newInstance("ToDoTasks options cannot be set because the partitioning is not present."));
				}

				// The caller's identifier must match the cached partitioning.
				if (!extPartitioning.get().getSystemIdentifier().equals(systemIdentifier))
				{
					return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
				}

				// Section ownership requires the low-level token.
				PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");

				final PbOptional<XzwoSystemSession> session = fixCsConfigurationService.getSession();
				try
				{
					if (!session.isPresent())
					{
						// Without a session nothing can be saved.
						return ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
					}

					if (!session.get().getSystemIdentifier().equals(systemIdentifier))
					{
						return ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
					}

					// Only the to-do tasks options are replaced in the copy of the cached
					// partitioning data.
					final CsConfiguration csConfiguration = extPartitioning.get().getData()
																			.newBuilder()
																			.setToDoTasksOptions(value)
																			.build()
																			.toCsConfiguration(extPartitioning.get()
																											.toCsConfigurationGenerationOptions());

					// To-do tasks option saves never remove the trace directory.
					final boolean removeTraceDirectory = false;
					final EnsurePreconditionsSetToDoTasksOptionsOperation operation =
																new EnsurePreconditionsSetToDoTasksOptionsOperation(
																												this,
																												session.get(),
																												intLowLevelOwnerToken.get(),
																												systemIdentifier,
																												csConfiguration,
																												removeTraceDirectory);
					try
					{
						// The pending list owns the operation from here on.
						intPendingOperations.add(operation);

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

		/**
		 * Registers on the current to-do tasks options update signal.
		 */
		public final void addToDoTasksOptionsUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extToDoTasksOptionsUpdatedSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes the signalable from the current to-do tasks options update signal.
		 */
		public final void removeToDoTasksOptionsUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				extToDoTasksOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Tracing options ownership is checked against its own controller.
		 */
		public boolean isTracingOptionsExclusiveAccessOwner(
															final ExclusiveAccessToken token)	
		{
			PbArguments.checkNotNull(token, "token");

			synchronized (isMonitor)
			{
				checkReleased();

				return fixTracingOptionsExclusiveAccessController.isOwner(token);
			}
		}

		/**
		 * Forwards to the tracing options controller's owner-updated notifications.
		 */
		public void addTracingOptionsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixTracingOptionsExclusiveAccessController.addOwnerUpdatedSignalable(signalable);
			}
		}

		/**
		 * Forwards removal to the tracing options controller.
		 */
		public void removeTracingOptionsExclusiveAccessOwnerUpdatedSignalable(	final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();

				fixTracingOptionsExclusiveAccessController.removeOwnerUpdatedSignalable(signalable);
			}
		}

		/**
		 * The first state. It reacts only to the configuration service's startup signal and moves
		 * to ActiveState once startup has completed.
		 */
		private class WaitingForCsConfigurationServiceStartupCompletedState
			extends StateMachine.State
		{
			/**
			 * Registering the task's signalable means a startup completion reschedules the task,
			 * so execute runs again.
			 */
			public void enter()
			{
				fixCsConfigurationService.addStartupCompletedSignalable(isTask.asSignalable());
			}
			
			/**
			 * When startup is still incomplete, nothing happens and the state waits for the next
			 * signal.
			 */
			public void execute()
			{
				if (fixCsConfigurationService.isStartupCompleted())
				{
					fixStateMachine.assignState(new ActiveState());
				}
			}
			
			/**
			 * Unregisters on leaving, so later startup signals no longer wake the task for this
			 * state.
			 */
			public void leave()
			{
				fixCsConfigurationService.removeStartupCompletedSignalable(isTask.asSignalable());
			}
		}

		/**
		 * Entered from runImpl when extHalt is set; it only halts the task.
		 */
		private class EndState
			extends StateMachine.State
		{
			public void execute()
			{
				haltTask();
			}
		}

		/**
		 * Binds the ensure-and-save flow to the tracing options section; this section's caller is
		 * the only one that can ask for trace directory removal.
		 */
		private static final class EnsurePreconditionsSetTracingOptionsOperation
			extends EnsurePreconditionsAndSetValueAndSaveOperation<TracingOptionsSystemData, SetTracingOptionsOperation>
		{
			public EnsurePreconditionsSetTracingOptionsOperation(Imp closure, 
																 XzwoSystemSession session, 
																 ExclusiveAccessToken token, 
																 PbIdentifier systemIdentifier, 
																 CsConfiguration csConfiguration, 
																 boolean removeTraceDirectory)
			{
				super(closure, session, token, systemIdentifier, csConfiguration, removeTraceDirectory);
			}

			@Override
			protected SetTracingOptionsOperation newSetValueAndSaveOperation()
			{
				// Built lazily, so any removal and re-creation of the trace directory happen
				// before the save.
				return new SetTracingOptionsOperation(fixClosure, fixToken, fixSystemIdentifier, fixCsConfiguration);
			}
		}

		/**
		 * Returns the controller's answer computed under the monitor; ignoreFifoLock is handed to
		 * the controller in its enforce position.
		 */
		public boolean isTracingOptionsExclusiveAccessAcquirable(boolean ignoreFifoLock, ExclusiveAccessPriority ownerPriority)
		{
			boolean				result;
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				result	= fixTracingOptionsExclusiveAccessController.isAcquirable(ignoreFifoLock, ownerPriority);
			}
			
			return result;
		}

		/**
		 * ignoreFifoLock and ownerPriority go to the controller's acquire in the positions other
		 * sections use for enforce and priority.
		 */
		public PbFutureResult<PbOptional<Void>, PbException> acquireTracingOptionsExclusiveAccess(ExclusiveAccessToken token, 
																						 							boolean ignoreFifoLock, 
																						 							ExclusiveAccessPriority ownerPriority)
		{
			PbFutureResult<PbOptional<Void>, PbException>	result;
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				result	= fixTracingOptionsExclusiveAccessController.acquire(token, ignoreFifoLock, ownerPriority);
			}
			
			return result;
		}

		/**
		 * Releases tracing options ownership for this token.
		 */
		public void releaseTracingOptionsExclusiveAccess(ExclusiveAccessToken token)
		{
			PbArguments.checkNotNull(token, "token");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				fixTracingOptionsExclusiveAccessController.release(token);
			}
		}

		/**
		 * Returns the cached tracing options read under the monitor.
		 */
		public final PbOptional<TracingOptionsSystemData> getTracingOptions()
		{
			PbOptional<TracingOptionsSystemData>	result;
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				result	= extTracingOptions;
			}
			
			return result;
		}

		/**
		 * Same checks as the other setters, written as nested conditions that assign result and
		 * return once after the monitor block, instead of returning early.
		 */
		public PbFutureResult<TracingOptionsSystemData, PbException> setTracingOptions(ExclusiveAccessToken token,
																  				 			 PbIdentifier systemIdentifier,
																  				 			 TracingOptions value)
		{
			PbOptional<XzwoSystemSession>								session;
			EnsurePreconditionsSetTracingOptionsOperation			operation;
			
			PbFutureResult<TracingOptionsSystemData, PbException>						result;
			
			PbArguments.checkNotNull(token, "token");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				// Ownership first; a non-owner gets NoExclusiveAccessException.
				if (fixTracingOptionsExclusiveAccessController.isOwner(token) == true)
				{
					// The cached partitioning is needed to copy the untouched sections.
					if (extPartitioning.isPresent() == true)
					{
						// The caller's identifier must match the cached partitioning.
						if (extPartitioning.get().getSystemIdentifier().equals(systemIdentifier) == true)
						{
							// Section ownership requires the low-level token.
							PbAsserts.assertPresent(intLowLevelOwnerToken, "intLowLevelOwnerToken");
							
							// The session is released in the finally block whether or not an
							// operation is queued.
							session		= fixCsConfigurationService.getSession();
							
							try
							{
								// A missing session gives NoIpcSessionAvailableException.
								if (session.isPresent() == true)
								{
									// A session for another system gives
									// XzwoSystemIdentifierMismatchException.
									if (session.get().getSystemIdentifier().equals(systemIdentifier) == true)
									{
										// The last argument asks for trace directory removal only
										// when the cached options are inactive and the new ones
										// active. Example: cached inactive and value active gives
										// true; cached active and value active gives false; cached
										// active and value inactive gives false.
										operation	= new EnsurePreconditionsSetTracingOptionsOperation(this, 
																										session.get(), 
																										intLowLevelOwnerToken.get(), 
																										systemIdentifier,
																										extPartitioning.get().getData().newBuilder().setTracingOptions(value).build().toCsConfiguration(extPartitioning.get().toCsConfigurationGenerationOptions()),
																										extTracingOptions.get().getData().isTraceActive() != true && value.isTraceActive() == true);
										
										try
										{
											// The pending list takes its own reference; the
											// operation's future becomes the result.
											intPendingOperations.add(operation);
											
											result	= operation.getResult();
										}
										finally
										{
											References.cleanup(operation);
										}
									}
									else
									{
										// The session's system differs from the caller's
										// identifier.
										result	= ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
									}
								}
								else
								{
									result	= ConstFutureResult.newInstance(NoIpcSessionAvailableException.newInstance());
								}
							}
							finally
							{
								References.cleanup(session);
							}
						}
						else
						{
							// The caller's identifier differs from the cached partitioning's.
							result	= ConstFutureResult.newInstance(XzwoSystemIdentifierMismatchException.newInstance());
						}
					}
					else
					{
						// No cached partitioning to build from.
						result	= ConstFutureResult.newInstance(MissingContextDataException.newInstance("Tracing options cannot be set because the partitioning is not present."));
					}
				}
				else
				{
					// The token does not own tracing options access.
					result	= ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
				}
			}
			
			// Every branch above assigned result before the monitor was released.
			return result;
		}

		public final void addTracingOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized(isMonitor)
			{
				checkReleased();
			
				extTracingOptionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public final void removeTracingOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized(isMonitor)
			{
				checkReleased();
			
				extTracingOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Starts the lifecycle; the state machine begins waiting for the configuration service.
		 */
		@Override
		protected void startImpl()
		{
			// The waiting state's enter registers for startup completion before the first run.
			fixStateMachine.start(new WaitingForCsConfigurationServiceStartupCompletedState());
			
			// Forces a first run, so a configuration service that has already started is noticed
			// without waiting for a signal.
			isTask.schedule();
		}

		/**
		 * Every task run first handles halting, then the queued operations, then the state
		 * machine.
		 */
		@Override
		protected void runImpl()
		{
			// Switching to EndState here makes the proceed call below halt the task on this same
			// run.
			if (extHalt == true)
			{
				fixStateMachine.assignState(new EndState());
			}
			
			// Queued operations run before ActiveState, so a save they externalize updates
			// intLastCsConfiguration first and ActiveState sees no change to process again.
			intPendingOperations.processAll();
			
			// Runs the current state's execute, or moves through pending state transitions.
			fixStateMachine.proceed();
		}

		/**
		 * Releases what the constructor and fields acquired, then lets the base class finish.
		 */
		@Override
		protected void onReleaseImpl()
		{
			// Releasing the list releases queued operations; their onRelease completes unfinished
			// results with PbHaltException.
			References.cleanup(intPendingOperations);
			
			References.cleanup(fixSmtpClientsExclusiveAccessController);
			References.cleanup(fixCdrExportClientsExclusiveAccessController);
			References.cleanup(fixSipCaptureAgentsExclusiveAccessController);
			References.cleanup(fixEventTransportsExclusiveAccessController);
			
			// Drops the reference retained in the constructor.
			References.cleanup(fixCsConfigurationService);
			
			References.cleanup(fixPartitioningExclusiveAccessController);
			References.cleanup(fixSystemIdentifierExclusiveAccessController);
			References.cleanup(fixConfigExclusiveAccessController);
			References.cleanup(fixIpcServersExclusiveAccessController);
			References.cleanup(fixToDoTasksOptionsExclusiveAccessController);
			References.cleanup(fixTracingOptionsExclusiveAccessController);
			
			// The base release runs last, after this class's own resources are gone.
			super.onReleaseImpl();
		}

		/**
		 * Stores the partitioning and derives all ten sections from it, tagging each with the
		 * partitioning's system identifier. An empty partitioning makes every section empty.
		 */
		private void externalizePartitioning(PbOptional<AnynodemonPartitioningSystemData> partitioning)
		{
			PbIdentifier												systemIdentifier;
			PbOptional<PbIdentifierSystemData>							newSystemIdentifier;
			PbOptional<PbRuntimeInfo>										newRuntimeInfo;
			PbOptional<AnynodemonConfigSystemData>						newConfig;
			PbOptional<IpcServerRecordTableSystemData>					newIpcServers;
			PbOptional<SmtpClientRecordTableSystemData>					newSmtpClients;
			PbOptional<CdrExportClientTableSystemData>					newCdrExportClients;
			PbOptional<SipCaptureAgentTableSystemData>					newSipCaptureAgents;
			PbOptional<EventTransportTableSystemData>						newEventTransports;
			PbOptional<AnynodemonToDoTasksOptionsSystemData>				newToDoTasksOptions;
			PbOptional<TracingOptionsSystemData>							newTracingOptions;
			
			// The optional itself must be non-null; an empty optional is valid and clears the
			// sections.
			PbArguments.checkNotNull(partitioning, "partitioning");
			
			// Stored without comparison or signal; only the derived sections signal changes.
			extPartitioning		= partitioning;
			
			// Every section defaults to empty, so the absent case below needs no separate branch.
			newSystemIdentifier		= PbOptional.empty();
			newRuntimeInfo			= PbOptional.empty();
			newConfig				= PbOptional.empty();
			newIpcServers			= PbOptional.empty();
			newSmtpClients			= PbOptional.empty();
			newCdrExportClients			= PbOptional.empty();
			newSipCaptureAgents			= PbOptional.empty();
			newEventTransports		= PbOptional.empty();
			newToDoTasksOptions		= PbOptional.empty();
			newTracingOptions		= PbOptional.empty();
			
			// Only a present partitioning yields present sections.
			if (partitioning.isPresent() == true)
			{
				systemIdentifier		= partitioning.get().getSystemIdentifier();
				
				// The system identifier section holds the identifier both as its tag and as its
				// data.
				newSystemIdentifier		= PbOptional.of(PbIdentifierSystemData.newInstance(systemIdentifier, partitioning.get().getSystemIdentifier()));
				// Already optional, so runtime info can be empty even when the partitioning is
				// present.
				newRuntimeInfo			= partitioning.get().getData().getRemainingCsConfiguration().getInfo();
				newConfig				= PbOptional.of(AnynodemonConfigSystemData.newInstance(systemIdentifier, partitioning.get().getData().getMonitorConfig()));
				newIpcServers			= PbOptional.of(IpcServerRecordTableSystemData.newInstance(systemIdentifier, partitioning.get().getData().getIpcServers()));
				newEventTransports		= PbOptional.of(EventTransportTableSystemData.newInstance(systemIdentifier, partitioning.get().getData().getEventTransports()));
				newSmtpClients			= PbOptional.of(SmtpClientRecordTableSystemData.newInstance(systemIdentifier, partitioning.get().getData().getSmtpClients()));
				newCdrExportClients			= PbOptional.of(CdrExportClientTableSystemData.newInstance(systemIdentifier, partitioning.get().getData().getCdrExportClients()));
				newSipCaptureAgents			= PbOptional.of(SipCaptureAgentTableSystemData.newInstance(systemIdentifier, partitioning.get().getData().getSipCaptureAgents()));
				newToDoTasksOptions		= PbOptional.of(AnynodemonToDoTasksOptionsSystemData.newInstance(systemIdentifier, partitioning.get().getData().getToDoTasksOptions()));
				newTracingOptions		= PbOptional.of(TracingOptionsSystemData.newInstance(systemIdentifier, partitioning.get().getData().getTracingOptions()));
			}
			
			// Each section compares and signals on its own, so only the sections that actually
			// changed notify their listeners.
			externalizeSystemIdentifier(newSystemIdentifier);
			externalizeRuntimeInfo(newRuntimeInfo);
			externalizeConfig(newConfig);
			externalizeIpcServers(newIpcServers);
			externalizeSmtpClients(newSmtpClients);
			externalizeCdrExportClients(newCdrExportClients);
			externalizeSipCaptureAgents(newSipCaptureAgents);
			externalizeEventTransports(newEventTransports);
			externalizeToDoTasksOptions(newToDoTasksOptions);
			externalizeTracingOptions(newTracingOptions);
		}

		/**
		 * Updates the cache, asserts the current signal and installs a fresh one, but only when
		 * the new value differs.
		 */
		private void externalizeSystemIdentifier(PbOptional<PbIdentifierSystemData> newSystemIdentifier)
		{
			// Equal values cause no signal, so reloading an unchanged configuration does not wake
			// listeners.
			if (extSystemIdentifier.equals(newSystemIdentifier) != true)
			{
				extSystemIdentifier	= newSystemIdentifier;
	
				// Listeners registered so far are notified through the signal that was current
				// until now.
				extSystemIdentifierUpdatedSignal.setAsserted();
				// Later registrations attach to this fresh signal and wait for the next change.
				extSystemIdentifierUpdatedSignal	= Signal.newInstance();
				
				// The trace records the new identifier, or [empty] when the partitioning is
				// absent.
				if (extSystemIdentifier.isPresent() == true)
				{
					isTrs.appendFmt(getClass(), "externalizeSystemIdentifier", "System identifier updated: %s", extSystemIdentifier.get().getData());
				}
				else
				{
					isTrs.append(getClass(), "externalizeSystemIdentifier", "System identifier updated: [empty]");
				}
			}
		}

		/**
		 * Same compare, assert and swap pattern for runtime info; the parameter holds the new
		 * runtime info.
		 */
		private void externalizeRuntimeInfo(PbOptional<PbRuntimeInfo> newConfig)
		{
			if (extRuntimeInfo.equals(newConfig) != true)
			{
				extRuntimeInfo	= newConfig;
	
				extRuntimeInfoUpdatedSignal.setAsserted();
				extRuntimeInfoUpdatedSignal	= Signal.newInstance();
				
				if (extRuntimeInfo.isPresent() == true)
				{
					// The runtime info is traced as a buffer from store().
					isTrs.appendBuffer(getClass(), "externalizeRuntimeInfo", "Runtime info updated: [present]", extRuntimeInfo.get().store(), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeRuntimeInfo", "Runtime info updated: [empty]");
				}
			}
		}

		/**
		 * Same compare, assert and swap pattern for the config section.
		 */
		private void externalizeConfig(PbOptional<AnynodemonConfigSystemData> newConfig)
		{
			if (extConfig.equals(newConfig) != true)
			{
				extConfig	= newConfig;
	
				extConfigUpdatedSignal.setAsserted();
				extConfigUpdatedSignal	= Signal.newInstance();
				
				if (extConfig.isPresent() == true)
				{
					// The config is traced as a buffer from store(false, false).
					isTrs.appendBuffer(getClass(), "externalizeConfig", "Config updated: [present]", extConfig.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeConfig", "Config updated: [empty]");
				}
			}
		}

		/**
		 * Same compare, assert and swap pattern for the IPC server table.
		 */
		private void externalizeIpcServers(PbOptional<IpcServerRecordTableSystemData> newIpcServers)
		{
			if (extIpcServers.equals(newIpcServers) != true)
			{
				extIpcServers	= newIpcServers;
	
				extIpcServersUpdatedSignal.setAsserted();
				extIpcServersUpdatedSignal	= Signal.newInstance();
				
				if (extIpcServers.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeIpcServers", "IPC Servers updated: [present]", extIpcServers.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeIpcServers", "IPC Servers updated: [empty]");
				}
			}
		}

		/**
		 * Same compare, assert and swap pattern for the SMTP client table.
		 */
		private void externalizeSmtpClients(PbOptional<SmtpClientRecordTableSystemData> newSmtpClients)
		{
			if (extSmtpClients.equals(newSmtpClients) != true)
			{
				extSmtpClients	= newSmtpClients;
	
				extSmtpClientsUpdatedSignal.setAsserted();
				extSmtpClientsUpdatedSignal	= Signal.newInstance();
				
				if (extSmtpClients.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeSmtpClients", "SMTP Clients updated: [present]", extSmtpClients.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeSmtpClients", "SMTP Clients updated: [empty]");
				}
			}
		}

		/**
		 * Same compare, assert and swap pattern for the CDR export client table.
		 */
		private void externalizeCdrExportClients(PbOptional<CdrExportClientTableSystemData> newCdrExportClients)
		{
			if (extCdrExportClients.equals(newCdrExportClients) != true)
			{
				extCdrExportClients	= newCdrExportClients;
	
				extCdrExportClientsUpdatedSignal.setAsserted();
				extCdrExportClientsUpdatedSignal	= Signal.newInstance();
				
				if (extCdrExportClients.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeCdrExportClients", "CDR Event Notification Clients updated: [present]", extCdrExportClients.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeCdrExportClients", "CDR Event Notification Clients updated: [empty]");
				}
			}
		}

		/**
		 * Same compare, assert and swap pattern for the SIP capture agent table.
		 */
		private void externalizeSipCaptureAgents(PbOptional<SipCaptureAgentTableSystemData> newSipCaptureAgents)
		{
			if (extSipCaptureAgents.equals(newSipCaptureAgents) != true)
			{
				extSipCaptureAgents	= newSipCaptureAgents;
	
				extSipCaptureAgentsUpdatedSignal.setAsserted();
				extSipCaptureAgentsUpdatedSignal	= Signal.newInstance();
				
				if (extSipCaptureAgents.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeSipCaptureAgents", "SIP Capture Agents updated: [present]", extSipCaptureAgents.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeSipCaptureAgents", "SIP Capture Agents updated: [empty]");
				}
			}
		}

		/**
		 * Same compare, assert and swap pattern for the event transport table.
		 */
		private void externalizeEventTransports(PbOptional<EventTransportTableSystemData> newEventTransports)
		{
			if (extEventTransports.equals(newEventTransports) != true)
			{
				extEventTransports	= newEventTransports;
	
				extEventTransportsUpdatedSignal.setAsserted();
				extEventTransportsUpdatedSignal	= Signal.newInstance();
				
				if (extEventTransports.isPresent() == true)
				{
					isTrs.appendBuffer(getClass(), "externalizeEventTransports", "Event Transports updated: [present]", extEventTransports.get().store(false, false), false);
				}
				else
				{
					isTrs.append(getClass(), "externalizeEventTransports", "Event Transports updated: [empty]");
				}
			}
		}

		/**
		 * Same compare, assert and swap pattern for the to-do tasks options, traced from store().
		 */
		private void externalizeToDoTasksOptions(PbOptional<AnynodemonToDoTasksOptionsSystemData> newToDoTasksOptions) {
			if (!this.extToDoTasksOptions.equals(newToDoTasksOptions)) {
				this.extToDoTasksOptions = newToDoTasksOptions;
				this.extToDoTasksOptionsUpdatedSignal.setAsserted();
				this.extToDoTasksOptionsUpdatedSignal = Signal.newInstance();
				if (this.extToDoTasksOptions.isPresent()) {
					this.isTrs.appendBuffer(this.getClass(), "externalizeToDoTasksOptions", "ToDoTasks options updated: [present]", this.extToDoTasksOptions.get().store(), false);
				}
				else {
					this.isTrs.append(this.getClass(), "externalizeToDoTasksOptions", "ToDoTasks options updated: [empty]");
				}
			}
		}

		/**
		 * Same compare, assert and swap pattern for the tracing options, traced from store(false).
		 */
		private void externalizeTracingOptions(PbOptional<TracingOptionsSystemData> newTracingOptions) {
			if (!this.extTracingOptions.equals(newTracingOptions)) {
				this.extTracingOptions = newTracingOptions;
				this.extTracingOptionsUpdatedSignal.setAsserted();
				this.extTracingOptionsUpdatedSignal = Signal.newInstance();
				if (this.extTracingOptions.isPresent()) {
					this.isTrs.appendBuffer(this.getClass(), "externalizeTracingOptions", "Tracing options updated: [present]", this.extTracingOptions.get().store(false), false);
				}
				else {
					this.isTrs.append(this.getClass(), "externalizeTracingOptions", "Tracing options updated: [empty]");
				}
			}
		}

		/**
		 * The main working state. Each execute loads any changed configuration, completes startup,
		 * settles the low-level acquire, checks that ownership is still held, and processes all
		 * ten controllers, then acquires or releases low-level access as they require.
		 */
		private class ActiveState extends StateMachine.State {

			@Override
			public void execute() {
				// Registered on every pass, so a configuration update reschedules the task; leave
				// removes it again.
				Imp.this.fixCsConfigurationService.value().addUpdatedSignalable(Imp.this.isTask.asSignalable());
				PbOptional<CsConfigurationSystemData> newCsConfiguration = Imp.this.fixCsConfigurationService.value().get();
				// Only a configuration differing from the last externalized one is converted, so
				// repeated runs do no work for an unchanged configuration.
				if (!Imp.this.intLastCsConfiguration.equals(newCsConfiguration)) {
					Imp.this.intLastCsConfiguration = newCsConfiguration;
					PbOptional<AnynodemonPartitioningSystemData> newPartitioning = PbOptional.empty();
					if (newCsConfiguration.isPresent()) {
						try {
							// Combines the configuration's system identifier with the partitioning
							// converted from its data.
							newPartitioning = PbOptional.of(AnynodemonPartitioningSystemData.newInstance(newCsConfiguration.get().getSystemIdentifier(), AnynodemonPartitioning.fromCsConfiguration(newCsConfiguration.get().getData())));
						}
						catch (PbConversionException e) {
							// A conversion failure is traced as notable and leaves newPartitioning
							// empty, so all sections are cleared rather than left stale.
							Imp.this.isTrs.appendExceptionNotable(this.getClass(), "execute", "The conversion of the CsConfiguration failed.", e);
						}
					}
					// Runs even for an empty configuration, clearing the cache and signalling
					// every section that had a value.
					externalizePartitioning(newPartitioning);
				}
				// Asserted after the first externalization, so a startup listener can already read
				// the sections.
				if (!Imp.this.fixStartupCompletedSignal.isAsserted()) {
					Imp.this.fixStartupCompletedSignal.setAsserted();
				}
				// Non-null only when an acquire was started on an earlier pass.
				if (Imp.this.intLowLevelAcquireResult != null) {
					// While the acquire is in flight nothing below runs, so no controller is
					// processed until its outcome is known. The end signalable registered with the
					// request reschedules the task.
					if (!Imp.this.intLowLevelAcquireResult.isEnd()) {
						return;
					}
					PbException exception = null;
					try {
						// get either returns or throws the failure; the outcome matters, not the
						// value.
						Imp.this.intLowLevelAcquireResult.get();
					}
					catch (PbException e) {
						exception = e;
					}
					finally {
						// Cleared in finally so the next acquire can start, whatever the outcome.
						Imp.this.intLowLevelAcquireResult = null;
					}
					// A request is started only when no token is held, so no token can be present
					// when its outcome arrives.
					PbAsserts.assertNotPresent(Imp.this.intLowLevelOwnerToken, "intLowLevelOwnerToken");
					if (exception == null) {
						Imp.this.isTrs.append(this.getClass(), "execute", "Aquiring low level exclusive access successful.");
						// The token is recorded only on success; the set methods pass it to
						// setAndSave.
						Imp.this.intLowLevelOwnerToken = PbOptional.of(Imp.this.fixLowLevelAcquireToken);
					}
					else {
						// NoExclusiveAccessException is an expected refusal and is traced
						// normally; any other failure marks the trace as notable.
						if (!(exception instanceof NoExclusiveAccessException)) {
							Imp.this.isTrs.setNotable();
						}
						Imp.this.isTrs.appendBuffer(this.getClass(), "execute", "Aquiring low level exclusive access failed.", exception, false);
					}
				}
				// Owner changes on the configuration service also reschedule the task.
				Imp.this.fixCsConfigurationService.value().addExclusiveAccessOwnerUpdatedSignalable(Imp.this.isTask.asSignalable());
				// Drops the token once the service no longer reports it as owner. This also clears
				// the token after this state's own release below, which leaves the field set.
				if (Imp.this.intLowLevelOwnerToken.isPresent() && !Imp.this.fixCsConfigurationService.value().isExclusiveAccessOwner(Imp.this.intLowLevelOwnerToken.get())) {
					Imp.this.isTrs.appendFmt(this.getClass(), "execute", "Low level exclusive access removed. Token: %s", new Object[]{Imp.this.intLowLevelOwnerToken.get()});
					Imp.this.intLowLevelOwnerToken = PbOptional.empty();
				}
				// Each controller gets the task's signalable on every pass, so any controller that
				// needs processing reschedules the task.
				Imp.this.fixPartitioningExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixSystemIdentifierExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixConfigExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixIpcServersExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixSmtpClientsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixCdrExportClientsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixSipCaptureAgentsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixEventTransportsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixToDoTasksOptionsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixTracingOptionsExclusiveAccessController.addProcessNeededSignalable(Imp.this.isTask.asSignalable());
				// Two branches: with the token held, decide whether to keep it; without it, decide
				// whether to request it.
				if (Imp.this.intLowLevelOwnerToken.isPresent()) {
					boolean lowLevelAccessNeeded = false;
					// All ten controllers are processed without short-circuiting, since each call
					// does that controller's own work; NEEDED from any one of them keeps the
					// access.
					if (Imp.this.fixPartitioningExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixSystemIdentifierExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixConfigExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixIpcServersExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixSmtpClientsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixCdrExportClientsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixSipCaptureAgentsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixEventTransportsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixToDoTasksOptionsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					if (Imp.this.fixTracingOptionsExclusiveAccessController.processWhileLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
					}
					// No controller needs low-level access any more, so it is released; the token
					// is cleared on a later pass by the ownership check.
					if (!lowLevelAccessNeeded) {
						Imp.this.fixCsConfigurationService.value().releaseExclusiveAccess(Imp.this.intLowLevelOwnerToken.get());
					}
				}
				else {
					// Collects whether any controller needs low-level access and what enforce flag
					// and priority the single request should carry.
					boolean lowLevelAccessNeeded = false;
					boolean lowLevelAccessEnforce = false;
					// Starts at STANDARD. Each controller reporting NEEDED folds its own wishes
					// into the running values through orAcquireEnforce and orAcquirePriority, so
					// one request covers all of them.
					ExclusiveAccessPriority lowLevelAccessPriority = ExclusiveAccessPriority.STANDARD;
					if (Imp.this.fixPartitioningExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixPartitioningExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixPartitioningExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixSystemIdentifierExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixSystemIdentifierExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixSystemIdentifierExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixConfigExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixConfigExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixConfigExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixIpcServersExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixIpcServersExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixIpcServersExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixSmtpClientsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixSmtpClientsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixSmtpClientsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixCdrExportClientsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixCdrExportClientsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixCdrExportClientsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixSipCaptureAgentsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixSipCaptureAgentsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixSipCaptureAgentsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixEventTransportsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixEventTransportsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixEventTransportsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixToDoTasksOptionsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixToDoTasksOptionsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixToDoTasksOptionsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					if (Imp.this.fixTracingOptionsExclusiveAccessController.processWhileNotLowLevelExclusiveAccessOwner() == ExclusiveAccessController.Ownership.NEEDED) {
						lowLevelAccessNeeded = true;
						lowLevelAccessEnforce = Imp.this.fixTracingOptionsExclusiveAccessController.orAcquireEnforce(lowLevelAccessEnforce);
						lowLevelAccessPriority = Imp.this.fixTracingOptionsExclusiveAccessController.orAcquirePriority(lowLevelAccessPriority);
					}
					// At most one request is started per pass, however many controllers need
					// access.
					if (lowLevelAccessNeeded) {
						// Holds because a pending result returned early above and a finished one
						// was set to null.
						PbAsserts.assertNull(Imp.this.intLowLevelAcquireResult, "intLowLevelAcquireResult");
						Imp.this.isTrs.append(this.getClass(), "execute", "Aquiring low level exclusive access...");
						// The same fixLowLevelAcquireToken is used for every request, so a success
						// always records this one token.
						Imp.this.intLowLevelAcquireResult = Imp.this.fixCsConfigurationService.value().acquireExclusiveAccess(Imp.this.fixLowLevelAcquireToken, lowLevelAccessEnforce, lowLevelAccessPriority);
						// Completion of the request reschedules the task, and the outcome is
						// handled at the top of the next pass.
						Imp.this.intLowLevelAcquireResult.addEndSignalable(Imp.this.isTask.asSignalable());
					}
				}
			}

			/**
			 * Only the configuration update signalable is removed; the other registrations made in
			 * execute stay.
			 */
			@Override
			public void leave() {
				Imp.this.fixCsConfigurationService.value().removeUpdatedSignalable(Imp.this.isTask.asSignalable());
			}
		}

		/**
		 * This non-public static operation can be used to remove a possible
		 * trace directory.
		 */
		private static final class RemoveTraceDirectoryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
					CreateResDirectoryOperation.class);



			/**
			 * This field contains the <code>Closure</code>. It is thereby
			 * assumed that the <code>Closure</code> is directly directly owned
			 * by this operation so that no additional reference needs to be
			 * registered to the <code>Closure</code>.
			 */
			private final AnynodemonConfigService.Imp fixClosure;

			/**
			 * This stores the session used by this operation. Because this
			 * operation here uses a session directly which is <i>not</i> owned
			 * by this operation or the <code>Closure</code> object (normally
			 * the operation uses the session of the caller and therefore the
			 * caller must always be referenced instead) this field must contain
			 * a retained reference to the session.
			 */
			private final XzwoSystemSession fixSession;

			/**
			 * Resolved once at construction; the existence check and the delete both use this
			 * name.
			 */
			private final ResName fixTraceDirectory = ResNameUtils.getTraceDirectoryInstance();

			/**
			 * This field contains the (strong) reference to the operation
			 * result. This operation here contains a <i>strong</i> reference
			 * because the <code>Closure</code> contains only a <i>strong</i>
			 * reference and needs to keep control over the operation result.
			 * The <i>strong</i> reference is never cleared automatically and is
			 * only cleared explicitly by clearing this field if necessary and
			 * appropriate.
			 */
			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult =
					SimpleFutureResult.newInstance();

			/**
			 * This strongly stores the file exists result.
			 */
			private final PbFutureResult<Boolean, PbException> fixFileExistsResult;

			/**
			 * Null until the existence check reports true; a non-null value means the delete has
			 * been started.
			 */
			private PbFutureResult<Boolean, PbException> intFileDeleteDirectoryResult;



			/**
			 * Starts the existence check at once and has its end signal reschedule the closure's
			 * task.
			 */
			public RemoveTraceDirectoryOperation(AnynodemonConfigService.Imp closure, XzwoSystemSession session) {
				super(SORT);


				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(session, "session");


				fixClosure = closure;
				// Retained because the operation can outlive the caller's session reference;
				// released in onRelease.
				fixSession = References.retain(session);


				fixClosure.isTrs.appendFmt(getClass(), "",
						"Checking if trace directory \"%s\" exists...",
						fixTraceDirectory);
				this.fixFileExistsResult = this.fixSession.res().fileExists(fixTraceDirectory);
				this.fixFileExistsResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}



			/**
			 * The same future is returned every time; process completes it.
			 */
			public PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();

					return fixResult;
				}
			}

			/**
			 * Returns true once the result is final and false while waiting on the existence check
			 * or the delete. Calls after completion return true at once.
			 */
			@Override
			public boolean process() {
				synchronized (isMonitor) {
					checkReleased();


					// get out if result is available

					if (fixResult.isEnd())
						return true;


					// The first phase waits for the existence check and decides whether a delete
					// is needed.
					if (intFileDeleteDirectoryResult == null) {
						// deleting trace directory not yet initiated

						// get out if file exists result is not available

						if (!(fixFileExistsResult.isEnd()))
							return false;


						boolean traceDirectoryExists;
						try {
							traceDirectoryExists = fixFileExistsResult.get();
						}
						catch (PbException e) {
							// an unexpected exception occured

							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmtBuffer(getClass(), "process",
									"Checking if trace directory \"%s\" exists failed.",
									e, false, fixTraceDirectory);

							// A failed existence check ends the operation with that exception, and
							// nothing is deleted.
							fixResult.setException(e);

							return true;
						}

						fixClosure.isTrs.appendFmt(getClass(), "process",
								"Checking if directory \"%s\" exists successful. Exists: %b",
								fixTraceDirectory, traceDirectoryExists);


						// When the directory is absent the operation succeeds without deleting
						// anything.
						if (!traceDirectoryExists) {
							// no trace directory => nothing to do

							fixResult.set(PbOptional.empty());

							return true;
						}


						// trace directory exists => delete trace directory

						fixClosure.isTrs.appendFmt(getClass(), "",
								"Removing trace directory \"%s\"...",
								fixTraceDirectory);

						// The delete is issued with the flag true. Its end signal reschedules the
						// closure's task, which later resumes at the wait below.
						intFileDeleteDirectoryResult = fixSession.res().fileDeleteDirectory(fixTraceDirectory, true);
						intFileDeleteDirectoryResult.addEndSignalable(fixClosure.isTask.asSignalable());
					}


					// get out if delete trace directory result is not available

					if (!(intFileDeleteDirectoryResult.isEnd()))
						return false;


					boolean success;
					try {
						success = intFileDeleteDirectoryResult.get();
					}
					catch (PbException e) {
						// an unexpected exception occured

						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendFmtBuffer(getClass(), "process",
								"Removing trace directory \"%s\" failed.",
								e, false, fixTraceDirectory);

						fixResult.setException(e);

						return true;
					}


					// A delete that returns false without throwing becomes a PbException with the
					// same text that was traced.
					if (!success) {
						// deleting trace directory failed

						final String errorMsg = String.format(
								"Removing trace directory \"%s\" failed. Success: false",
								fixTraceDirectory);

						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.append(getClass(), "process", errorMsg);

						fixResult.setException(PbException.newInstance(errorMsg));

						return true;

					}


					// deleting trace directory successful

					fixClosure.isTrs.appendFmt(getClass(), "process",
							"Removing trace directory \"%s\" successful. Success: true",
							fixTraceDirectory);

					// The delete succeeded; the result carries an empty optional.
					fixResult.set(PbOptional.empty());

					return true;
				}
			}



			/**
			 * Detaches both end signalables from the closure's task. If released before finishing,
			 * the result is completed with PbHaltException so waiters are not left pending.
			 */
			@Override
			protected void onRelease() {
				References.cleanup(fixSession);
				fixFileExistsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (intFileDeleteDirectoryResult != null)
					intFileDeleteDirectoryResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (!fixResult.isEnd())
					fixResult.setException(PbHaltException.newInstance());
			}
		}

		/**
		 * Creates one directory together with its parent paths, one call at a time, after first
		 * checking whether the full path exists.
		 */
		private static final class CreateResDirectoryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
					CreateResDirectoryOperation.class);



			/**
			 * This field contains the <code>Closure</code>. It is thereby
			 * assumed that the <code>Closure</code> is directly directly owned
			 * by this operation so that no additional reference needs to be
			 * registered to the <code>Closure</code>.
			 */
			private final AnynodemonConfigService.Imp fixClosure;

			/**
			 * The full path to ensure; its root and components make up the parent paths.
			 */
			private final ResName fixDirectory;

			/**
			 * This stores the session used by this operation. Because this
			 * operation here uses a session directly which is <i>not</i> owned
			 * by this operation or the <code>Closure</code> object (normally
			 * the operation uses the session of the caller and therefore the
			 * caller must always be referenced instead) this field must contain
			 * a retained reference to the session.
			 */
			private final XzwoSystemSession fixSession;

			/**
			 * This strongly stores the file exists result.
			 */
			private final PbFutureResult<Boolean, PbException> fixFileExistsResult;

			/**
			 * This field contains the (strong) reference to the operation
			 * result. This operation here contains a <i>strong</i> reference
			 * because the <code>Closure</code> contains only a <i>strong</i>
			 * reference and needs to keep control over the operation result.
			 * The <i>strong</i> reference is never cleared automatically and is
			 * only cleared explicitly by clearing this field if necessary and
			 * appropriate.
			 */
			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();

			/**
			 * Null until the existence check reports false. It then holds the paths still to
			 * create, shortest first, and shrinks from the front as each one succeeds.
			 */
			private ResNameList.Builder intDirectoriesToCreate;
			/**
			 * Null between creations; set while one fileCreateDirectory call is in flight.
			 */
			private PbFutureResult<Boolean, PbException> intCreateDirectoryResult;



			/**
			 * Retains the session and starts the existence check for the full path.
			 */
			public CreateResDirectoryOperation(AnynodemonConfigService.Imp closure, ResName directory, XzwoSystemSession session) {
				super(SORT);


				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(directory, "directory");
				PbArguments.checkNotNull(session, "session");


				fixClosure = closure;
				fixDirectory = directory;
				fixSession = References.retain(session);


				fixClosure.isTrs.appendFmt(getClass(), "",
						"Checking if directory \"%s\" exists...",
						fixDirectory);
				// The check's end signal reschedules the closure's task so process can continue.
				this.fixFileExistsResult = this.fixSession.res().fileExists(fixDirectory);
				this.fixFileExistsResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}



			public PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();

					return fixResult;
				}
			}

			/**
			 * Returns true once the result is set and false while a check or creation is still
			 * pending.
			 */
			@Override
			public boolean process() {
				synchronized (isMonitor) {
					checkReleased();


					// get out if result is available

					if (fixResult.isEnd())
						return true;


					// A null list means the existence check has not been evaluated yet.
					if (intDirectoriesToCreate == null) {
						// Create directory instruction list not yet initiated

						// get out if file exists result is not available

						if (!(fixFileExistsResult.isEnd()))
							return false;


						boolean fileExists;
						try {
							fileExists = fixFileExistsResult.get();
						}
						catch (PbException e) {
							// an unexpected exception occured

							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmtBuffer(getClass(), "process",
									"Checking if directory \"%s\" exists failed.",
									e, false, fixDirectory);

							fixResult.setException(e);

							return true;
						}

						fixClosure.isTrs.appendFmt(getClass(), "process",
								"Checking if directory \"%s\" exists successful. Exists: %b",
								fixDirectory, fileExists);


						// When the full path exists the operation succeeds without creating
						// anything; the parents are not checked separately.
						if (fileExists) {
							// directory exists => nothing to do

							fixResult.set(PbOptional.empty());

							return true;
						}


						// directory not exists => create instruction list

						intDirectoriesToCreate = ResNameList.Builder.newInstance(fixDirectory.getComponents().size());
						// components grows by one component per step and is built each time, so
						// each entry holds the root plus a longer prefix.
						final ResNameComponentList.Builder components = ResNameComponentList.Builder.newInstance(fixDirectory.getComponents().size());

						// Example: root R with components a, b, c yields R/a, R/a/b and R/a/b/c,
						// in that order, so parents come before children.
						for (ResNameComponent component : fixDirectory.getComponents()) {
							components.add(component);
							intDirectoriesToCreate.add(ResName.newInstance(fixDirectory.getRoot(), components.build()));
						}
					}


					// Continues until every listed path has been created or one creation fails.
					while (!(intDirectoriesToCreate.isEmpty())) {


						// A creation starts only after the previous result has been consumed and
						// cleared in the finally block below.
						if (intCreateDirectoryResult == null) {
							// Curent Create directory operation is not started

							final ResName directoryToCreate = intDirectoriesToCreate.get(0);

							fixClosure.isTrs.appendFmt(getClass(), "process",
									"Creating directory \"%s\"...",
									fixDirectory);

							// Creates the first remaining path; its end signal reschedules the
							// task.
							intCreateDirectoryResult = fixSession.res().fileCreateDirectory(directoryToCreate);
							intCreateDirectoryResult.addEndSignalable(fixClosure.isTask.asSignalable());
						}


						// get out if Create directory result is not available

						if (!(intCreateDirectoryResult.isEnd()))
							return false;


						boolean successful;
						try {
							// get either returns the success flag or throws the failure.
							successful = intCreateDirectoryResult.get();
						}
						catch (PbException e) {
							// an unexpected exception occured

							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmtBuffer(getClass(), "process",
									"Creating directory \"%s\" failed.",
									e, false, fixDirectory);

							fixResult.setException(e);

							return true;
						}
						finally {
							// Cleared on success, false and exception alike, so the next iteration
							// starts the next path.
							intCreateDirectoryResult = null;
						}


						// A false result ends the operation with a PbException that carries the
						// path and flag.
						if (!successful) {
							// creating directory failed

							final String errorMsg = "Creating directory \"%s\" failed. Successful: %b";

							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmt(getClass(), "process",
									errorMsg, fixDirectory, successful);

							fixResult.setException(PbException.newInstance(String.format(errorMsg, fixDirectory, successful)));

							return true;

						}


						// creating directory successful

						fixClosure.isTrs.appendFmt(getClass(), "process",
								"Creating directory \"%s\" successful.",
								fixDirectory);

						// Removes the created path; the next iteration starts the following one.
						intDirectoriesToCreate.remove(0);
					}


					// Every path was created, so the operation succeeds.
					fixResult.set(PbOptional.empty());

					return true;
				}
			}



			/**
			 * Releases the session, detaches the end signalables and fails an unfinished result
			 * with PbHaltException.
			 */
			@Override
			protected void onRelease() {
				References.cleanup(fixSession);
				fixFileExistsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (intCreateDirectoryResult != null)
					intCreateDirectoryResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (!fixResult.isEnd())
					fixResult.setException(PbHaltException.newInstance());
			}
		}

		/**
		 * Runs one CreateResDirectoryOperation per name in a set side by side, and finishes once
		 * its pending list of children is empty.
		 */
		private static final class CreateResDirectoriesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
					CreateResDirectoriesOperation.class);



			/**
			 * This field contains the <code>Closure</code>. It is thereby
			 * assumed that the <code>Closure</code> is directly directly owned
			 * by this operation so that no additional reference needs to be
			 * registered to the <code>Closure</code>.
			 */
			private final AnynodemonConfigService.Imp fixClosure;

			/**
			 * The names to ensure; the constructor uses it only to create the children.
			 */
			private final ResNameSet fixDirectories;

			/**
			 * This field contains the (strong) reference to the operation
			 * result. This operation here contains a <i>strong</i> reference
			 * because the <code>Closure</code> contains only a <i>strong</i>
			 * reference and needs to keep control over the operation result.
			 * The <i>strong</i> reference is never cleared automatically and is
			 * only cleared explicitly by clearing this field if necessary and
			 * appropriate.
			 */
			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();

			/**
			 * Owns the children; process treats an empty list as all children done.
			 */
			private final ReferenceCountedPendingOperationList intCreateResDirectoryOperations = ReferenceCountedPendingOperationList.newInstance();



			/**
			 * The session is not retained here; each child retains it for as long as it runs.
			 */
			public CreateResDirectoriesOperation(
					AnynodemonConfigService.Imp closure,
					ResNameSet directories,
					XzwoSystemSession session) {
				super(SORT);


				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(directories, "directories");


				fixClosure = closure;
				fixDirectories = directories;


				fixClosure.isTrs.append(getClass(), "", "Creating directories...");


				// With an empty set no child would signal the task, so the task is scheduled
				// directly and process can finish the operation.
				if (!(fixDirectories.isEmpty())) {
					for (ResName directory : fixDirectories) {
						// Each child starts its own existence check in its constructor.
						final CreateResDirectoryOperation operation = new CreateResDirectoryOperation(closure, directory, session);


						try {
							intCreateResDirectoryOperations.add(operation);
						}
						finally {
							// finally drops the constructor's reference whether or not add
							// succeeds; the list keeps the child alive.
							References.cleanup(operation);
						}
					}
				}
				else
					fixClosure.isTask.schedule();
			}



			public PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();

					return fixResult;
				}
			}

			/**
			 * Drives the children on each call and completes with success once the list is empty.
			 */
			@Override
			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();


					// get out if result is available

					if (fixResult.isEnd())
						return true;


					// Lets every child make progress on this run.
					intCreateResDirectoryOperations.processAll();


					// get out if Result is not available

					if (!(intCreateResDirectoryOperations.isEmpty()))
						return false;


					fixClosure.isTrs.append(getClass(), "", "Creating directories done.");


					// Completes with an empty optional once no children remain.
					fixResult.set(PbOptional.empty());

					return true;
				}
			}



			/**
			 * Releasing the list releases any unfinished children, whose own onRelease fails their
			 * results with PbHaltException.
			 */
			@Override
			protected final void onRelease() {
				References.cleanup(intCreateResDirectoryOperations);
				if (!fixResult.isEnd())
					fixResult.setException(PbHaltException.newInstance());

			}
		}

		/**
		 * Base for the per-section saves. It starts setAndSave at construction, then on completion
		 * refreshes the closure's cache from the returned configuration and answers with the
		 * section the subclass reads from that cache.
		 */
		private abstract static class SetValueAndSaveOperation<RESULT> extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
					SetValueAndSaveOperation.class);



			/**
			 * This field contains the <code>Closure</code>. It is thereby
			 * assumed that the <code>Closure</code> is directly directly owned
			 * by this operation so that no additional reference needs to be
			 * registered to the <code>Closure</code>.
			 */
			protected final AnynodemonConfigService.Imp fixClosure;

			/**
			 * This field contains the (strong) reference to the operation
			 * result. This operation here contains a <i>strong</i> reference
			 * because the <code>Closure</code> contains only a <i>strong</i>
			 * reference and needs to keep control over the operation result.
			 * The <i>strong</i> reference is never cleared automatically and is
			 * only cleared explicitly by clearing this field if necessary and
			 * appropriate.
			 */
			protected final SimpleFutureResult<RESULT, PbException> fixResult = SimpleFutureResult.newInstance();


			/**
			 * The future of setAndSave; its end signal reschedules the closure's task.
			 */
			protected final PbFutureResult<CsConfigurationSystemData, PbException> fixInnerResult;



			/**
			 * Subclasses fix preserveCsSystemIdentifier and causeId; the others arrive from the
			 * ensure-and-save flow.
			 */
			protected SetValueAndSaveOperation(AnynodemonConfigService.Imp closure, ExclusiveAccessToken token, PbIdentifier systemIdentifier, CsConfiguration csConfiguration, boolean preserveCsSystemIdentifier, String causeId) {
				super(SORT);


				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(token, "token");
				PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
				PbArguments.checkNotNull(csConfiguration, "csConfiguration");
				PbArguments.checkNotNull(causeId, "causeId");


				fixClosure = closure;


				fixClosure.isTrs.append(getClass(), "", "Setting and saving value...");

				// The save starts here, not in process, which is why the shared flow builds
				// subclasses only on reaching its save step.
				fixInnerResult = fixClosure.fixCsConfigurationService.value().setAndSave(token, systemIdentifier, csConfiguration, preserveCsSystemIdentifier, causeId);
				// Lets the end of the save reschedule the task, so the queued operation is
				// processed again.
				fixInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}



			public final PbFutureResult<RESULT, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();

					return fixResult;
				}
			}

			/**
			 * Returns true once the result is set and false while setAndSave is pending.
			 */
			@Override
			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();


					// get out if result is available

					if (fixResult.isEnd())
						return true;


					// Waits for the save; the end signal brings the task back here.
					if (!(fixInnerResult.isEnd()))
						return false;


					PbOptional<CsConfigurationSystemData> newCsConfiguration;
					try {
						// The saved configuration as returned by the service.
						newCsConfiguration = PbOptional.of(fixInnerResult.get());
					}
					catch (UnavailableException e) {
						// Handled before the general PbException clause: no configuration is
						// cached as empty, which clears every section, and the result below then
						// fails with UnavailableException.
						newCsConfiguration = PbOptional.empty();
					}
					catch (PbException e) {
						// an unexpected exception occurred

						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendBuffer(getClass(), "process", "Setting and saving value failed.", e, false);

						// Any other save failure ends the operation with that exception, and the
						// cache is left untouched.
						fixResult.setException(e);

						return true;
					}


					// Uses the same equality gate as ActiveState. Updating intLastCsConfiguration
					// here keeps ActiveState from externalizing this configuration a second time.
					if (!(fixClosure.intLastCsConfiguration.equals(newCsConfiguration))) {
						fixClosure.intLastCsConfiguration = newCsConfiguration;

						PbOptional<AnynodemonPartitioningSystemData> newPartitioning = PbOptional.empty();
						if (newCsConfiguration.isPresent()) {
							try {
								// Converts the returned configuration as ActiveState does, with
								// its system identifier.
								newPartitioning = PbOptional.of(AnynodemonPartitioningSystemData.newInstance(newCsConfiguration.get().getSystemIdentifier(),
										AnynodemonPartitioning.fromCsConfiguration(newCsConfiguration.get().getData())));
							}
							catch (PbConversionException e) {
								fixClosure.isTrs.appendExceptionNotable(getClass(), "process", "The conversion of the CsConfiguration failed.", e);
							}
						}

						// Refreshes all sections and signals those that changed, before the
						// caller's future completes.
						fixClosure.externalizePartitioning(newPartitioning);
					}


					// The answer comes from the refreshed cache rather than the caller's value, so
					// it reflects what the service returned.
					final PbOptional<RESULT> result = resultFromClosureImpl();
					if (result.isPresent()) {
						fixClosure.isTrs.append(getClass(), "process", "Setting and saving value successful.");

						fixResult.set(result.get());
					}
					else {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.append(getClass(), "process", "Setting and saving value failed. New value unavailable.");

						// An absent section after the save, for example after a failed conversion,
						// fails the operation with UnavailableException.
						fixResult.setException(UnavailableException.newInstance());
					}


					return true;
				}
			}


			/**
			 * Returns the closure's cached field for the subclass's section.
			 */
			protected abstract PbOptional<RESULT> resultFromClosureImpl();




			/**
			 * Detaches the end signalable and fails an unfinished result with PbHaltException.
			 */
			@Override
			protected final void onRelease() {
				fixInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (!fixResult.isEnd())
					fixResult.setException(PbHaltException.newInstance());
			}
		}

        // Optionally removes the trace directory, (re)creates it and then runs the set-value-and-save operation.
        private static abstract class EnsurePreconditionsAndSetValueAndSaveOperation<RESULT,SET_VALUE_AND_SAVE_OPERATION extends SetValueAndSaveOperation<RESULT>>
            extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
        {
            /**
             * The reference-counting sort for this operation type.
             */
            public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,SetValueAndSaveOperation.class);

            /**
             * Steps run in declaration order; a failing step jumps straight to END.
             */
            private enum State
            {
                REMOVE_TRACE_DIRECTORY,
                CREATE_RES_DIRECTORIES,
                SET_VALUE_AND_SAVE,
                END,
            }

            /**
             * The owning Imp, whose task and trace stream the sub-operations use.
             */
            protected final AnynodemonConfigService.Imp fixClosure;
            protected final XzwoSystemSession fixSession;
            /**
             * The low-level owner token supplied by the setter and handed on to the save.
             */
            protected final ExclusiveAccessToken fixToken;
            protected final PbIdentifier fixSystemIdentifier;
            /**
             * The complete configuration to save, built by the setter from the cached
             * partitioning.
             */
            protected final CsConfiguration fixCsConfiguration;

            /**
             * Completed once, with the save's section or with the first failure.
             */
            private final SimpleFutureResult<RESULT,PbException> fixResult = SimpleFutureResult.newInstance();
            /**
             * The current step, chosen in the constructor from removeTraceDirectory.
             */
            private State intState;
            private RemoveTraceDirectoryOperation intRemoveTraceDirectoryOperation;
            private CreateResDirectoriesOperation intCreateResDirectoriesOperation;
            private SET_VALUE_AND_SAVE_OPERATION intSetValueAndSaveOperation;

            /**
             * Retains the session and picks the first step; no sub-operation is created until
             * process runs.
             */
            protected EnsurePreconditionsAndSetValueAndSaveOperation(
                AnynodemonConfigService.Imp closure,
                XzwoSystemSession session,
                ExclusiveAccessToken token,
                PbIdentifier systemIdentifier,
                CsConfiguration csConfiguration,
                boolean removeTraceDirectory)
            {
                super(SORT);

                PbArguments.checkNotNull(closure,"closure");
                PbArguments.checkNotNull(token,"token");
                PbArguments.checkNotNull(session,"session");
                PbArguments.checkNotNull(token,"token");
                PbArguments.checkNotNull(systemIdentifier,"systemIdentifier");
                PbArguments.checkNotNull(csConfiguration,"csConfiguration");

                fixClosure = closure;
                fixSession = References.retain(session);
                fixToken = token;
                fixSystemIdentifier = systemIdentifier;
                fixCsConfiguration = csConfiguration;

                // Only a tracing change that turns tracing on asks for removal; all other callers
                // start at CREATE_RES_DIRECTORIES.
                if ( removeTraceDirectory )
                {
                    intState = State.REMOVE_TRACE_DIRECTORY;
                }
                else
                {
                    intState = State.CREATE_RES_DIRECTORIES;
                }

                // Nothing has started yet, so scheduling the task is what brings about the first
                // process call through the closure's pending list.
                fixClosure.isTask.schedule();
            }

            public final PbFutureResult<RESULT,PbException> getResult()
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    return fixResult;
                }
            }

            /**
             * Returns true at END and false while a sub-operation is still waiting.
             */
            public final boolean process()
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    // Loops so that one call can pass through several steps when their
                    // sub-operations are already finished, and returns as soon as one is still
                    // waiting.
                    for (;;)
                    {
                        // Remembered so the end of the loop can detect a pass that changed
                        // nothing.
                        final State oldState = intState;

                        switch (intState)
                        {
                            case REMOVE_TRACE_DIRECTORY:
                                // Created on the first pass through this step and then driven
                                // directly, not through the pending list.
                                if ( intRemoveTraceDirectoryOperation == null )
                                {
                                    intRemoveTraceDirectoryOperation = new RemoveTraceDirectoryOperation(fixClosure,fixSession);
                                }

                                // Still waiting for the existence check or the delete.
                                if ( !intRemoveTraceDirectoryOperation.process() )
                                {
                                    return false;
                                }

                                try
                                {
                                    // get rethrows the sub-operation's failure, which ends this
                                    // operation with that exception and skips the save.
                                    intRemoveTraceDirectoryOperation.getResult().get();
                                }
                                catch (final PbException ex)
                                {
                                    fixResult.setException(ex);
                                    intState = State.END;
                                    break;
                                }

                                // The removal succeeded or was not needed, so the directory is
                                // ensured next.
                                intState = State.CREATE_RES_DIRECTORIES;
                                break;

                            case CREATE_RES_DIRECTORIES:
                                // Created once, on first entry to this step.
                                if ( intCreateResDirectoriesOperation == null )
                                {
                                    final ResNameSet.Builder directories = ResNameSet.Builder.newInstance();
                                    // The set holds only the trace directory, so it is created
                                    // again after any removal and before the save.
                                    directories.add(ResNameUtils.getTraceDirectoryInstance());

                                    intCreateResDirectoriesOperation = new CreateResDirectoriesOperation(fixClosure,directories.build(),fixSession);
                                }

                                // Still waiting for the directory children.
                                if ( !intCreateResDirectoriesOperation.process() )
                                {
                                    return false;
                                }

                                try
                                {
                                    intCreateResDirectoriesOperation.getResult().get();
                                }
                                catch (final PbException ex)
                                {
                                    fixResult.setException(ex);
                                    intState = State.END;
                                    break;
                                }

                                // The directories are in place, so the save can start.
                                intState = State.SET_VALUE_AND_SAVE;
                                break;

                            case SET_VALUE_AND_SAVE:
                                // The save is created only now, because its constructor starts
                                // setAndSave at once.
                                if ( intSetValueAndSaveOperation == null )
                                {
                                    intSetValueAndSaveOperation = newSetValueAndSaveOperation();
                                }

                                if ( !intSetValueAndSaveOperation.process() )
                                {
                                    return false;
                                }

                                final RESULT result;

                                try
                                {
                                    // The section read back from the cache, or the save's failure.
                                    result = intSetValueAndSaveOperation.getResult().get();
                                }
                                catch (final PbException ex)
                                {
                                    fixResult.setException(ex);
                                    intState = State.END;
                                    break;
                                }

                                // Passes the section on to the setter's caller.
                                fixResult.set(result);

                                intState = State.END;
                                break;

                            // Reached after success or failure; the result is already set.
                            case END:
                                return true;

                            // Guards against a State value this switch does not handle.
                            default:
                                throw new UnimplementedEnumError(intState);
                        }

                        // Stops when a pass leaves the step unchanged, so the loop cannot spin.
                        if ( intState == oldState )
                        {
                            return false;
                        }
                    }
                }
            }

            /**
             * Subclasses pass fixClosure, fixToken, fixSystemIdentifier and fixCsConfiguration to
             * their SetValueAndSaveOperation.
             */
            protected abstract SET_VALUE_AND_SAVE_OPERATION newSetValueAndSaveOperation();

            /**
             * Releases the retained session and whichever sub-operations were created; an
             * unfinished result is failed with PbHaltException.
             */
            @Override
            protected final void onRelease()
            {
                References.cleanup(fixSession);
                References.cleanupNullable(intRemoveTraceDirectoryOperation);
                References.cleanupNullable(intCreateResDirectoriesOperation);
                References.cleanupNullable(intSetValueAndSaveOperation);

                if ( !fixResult.isEnd() )
                {
                    fixResult.setException(PbHaltException.newInstance());
                }
            }
        }

        /**
         * Answers with the whole cached partitioning after the save.
         */
        private static final class SetPartitioningOperation extends SetValueAndSaveOperation<AnynodemonPartitioningSystemData>
        {
            public SetPartitioningOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                // preserveCsSystemIdentifier is false here and in the system identifier save; the
                // other eight sections pass true.
                super(closure,token,systemIdentifier,csConfiguration,false,"PARTITIONING");
            }

            @Override
            protected PbOptional<AnynodemonPartitioningSystemData> resultFromClosureImpl()
            {
                // The result is the partitioning externalized from the saved configuration.
                return fixClosure.extPartitioning;
            }
        }

        /**
         * Answers with the cached system identifier after the save.
         */
        private static final class SetSystemIdentifierOperation extends SetValueAndSaveOperation<PbIdentifierSystemData>
        {
            public SetSystemIdentifierOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                // Sent with preserveCsSystemIdentifier false, so the saved configuration may carry
                // the new identifier.
                super(closure,token,systemIdentifier,csConfiguration,false,"SYSTEM_IDENTIFIER");
            }

            @Override
            protected PbOptional<PbIdentifierSystemData> resultFromClosureImpl()
            {
                // Reports the identifier the service returned, which may differ from the one the
                // caller checked against.
                return fixClosure.extSystemIdentifier;
            }
        }

        /**
         * Answers with the cached config after the save.
         */
        private static final class SetConfigOperation extends SetValueAndSaveOperation<AnynodemonConfigSystemData>
        {
            public SetConfigOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                // Sent with preserveCsSystemIdentifier true and cause CONFIG.
                super(closure,token,systemIdentifier,csConfiguration,true,"CONFIG");
            }

            @Override
            protected PbOptional<AnynodemonConfigSystemData> resultFromClosureImpl()
            {
                return fixClosure.extConfig;
            }
        }

        /**
         * Answers with the cached IPC server table after the save.
         */
        private static final class SetIpcServersOperation extends SetValueAndSaveOperation<IpcServerRecordTableSystemData>
        {
            public SetIpcServersOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                // Sent with preserveCsSystemIdentifier true and cause IPC_SERVERS.
                super(closure,token,systemIdentifier,csConfiguration,true,"IPC_SERVERS");
            }

            @Override
            protected PbOptional<IpcServerRecordTableSystemData> resultFromClosureImpl()
            {
                return fixClosure.extIpcServers;
            }
        }

        /**
         * Answers with the cached SMTP client table after the save.
         */
        private static final class SetSmtpClientsOperation extends SetValueAndSaveOperation<SmtpClientRecordTableSystemData>
        {
            public SetSmtpClientsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                // Sent with preserveCsSystemIdentifier true and cause SMTP_CLIENTS.
                super(closure,token,systemIdentifier,csConfiguration,true,"SMTP_CLIENTS");
            }

            @Override
            protected PbOptional<SmtpClientRecordTableSystemData> resultFromClosureImpl()
            {
                return fixClosure.extSmtpClients;
            }
        }

        /**
         * Stores the CDR Event Notification client table and reads its result from the closure.
         */
        private static final class SetCdrExportClientsOperation extends SetValueAndSaveOperation<CdrExportClientTableSystemData>
        {
            /**
             * Sent with preserveCsSystemIdentifier true and cause CDR_EXPORT_CLIENTS.
             */
            public SetCdrExportClientsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,true,"CDR_EXPORT_CLIENTS");
            }

            @Override
            protected PbOptional<CdrExportClientTableSystemData> resultFromClosureImpl()
            {
                return fixClosure.extCdrExportClients;
            }
        }

        /**
         * Stores the SIP capture agent table and reads its result from the closure.
         */
        private static final class SetSipCaptureAgentsOperation extends SetValueAndSaveOperation<SipCaptureAgentTableSystemData>
        {
            /**
             * Sent with preserveCsSystemIdentifier true and cause SIP_CAPTURE_AGENTS.
             */
            public SetSipCaptureAgentsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                super(closure,token,systemIdentifier,csConfiguration,true,"SIP_CAPTURE_AGENTS");
            }

            @Override
            protected PbOptional<SipCaptureAgentTableSystemData> resultFromClosureImpl()
            {
                return fixClosure.extSipCaptureAgents;
            }
        }

        /**
         * Answers with the cached event transport table after the save.
         */
        private static final class SetEventTransportsOperation extends SetValueAndSaveOperation<EventTransportTableSystemData>
        {
            public SetEventTransportsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                // The cause text is EVENT_TRANSPORT, in the singular, matching
                // EVENT_TRANSPORT_CAUSE_ID.
                super(closure,token,systemIdentifier,csConfiguration,true,"EVENT_TRANSPORT");
            }

            @Override
            protected PbOptional<EventTransportTableSystemData> resultFromClosureImpl()
            {
                return fixClosure.extEventTransports;
            }
        }

        /**
         * Answers with the cached to-do tasks options after the save.
         */
        private static final class SetToDoTasksOptionsOperation extends SetValueAndSaveOperation<AnynodemonToDoTasksOptionsSystemData>
        {
            public SetToDoTasksOptionsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                // Sent with preserveCsSystemIdentifier true and cause TO_DO_TASKS_OPTIONS.
                super(closure,token,systemIdentifier,csConfiguration,true,"TO_DO_TASKS_OPTIONS");
            }

            @Override
            protected PbOptional<AnynodemonToDoTasksOptionsSystemData> resultFromClosureImpl()
            {
                return fixClosure.extToDoTasksOptions;
            }
        }

        /**
         * Answers with the cached tracing options after the save.
         */
        private static final class SetTracingOptionsOperation extends SetValueAndSaveOperation<TracingOptionsSystemData>
        {
            public SetTracingOptionsOperation(AnynodemonConfigService.Imp closure,ExclusiveAccessToken token,PbIdentifier systemIdentifier,CsConfiguration csConfiguration)
            {
                // Sent with preserveCsSystemIdentifier true and cause TRACING_OPTIONS.
                super(closure,token,systemIdentifier,csConfiguration,true,"TRACING_OPTIONS");
            }

            @Override
            protected PbOptional<TracingOptionsSystemData> resultFromClosureImpl()
            {
                return fixClosure.extTracingOptions;
            }
        }

        /**
         * Turns the partitioning controller's trace callbacks into messages on the Imp's trace
         * stream, each labelled as partitioning access.
         */
        private static final class PartitioningExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Receives the Imp's trace stream during field initialisation, so controller messages
             * land in the service's own trace.
             */
            private PartitioningExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Called when an acquire begins; records the token, the enforce flag and the priority.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            /**
             * Called when an acquire fails because low-level access was unavailable.
             */
            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access failed. Priority too low. Token: %s", token);
            }

            /**
             * Called when an acquire fails because obtaining low-level access failed.
             */
            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access failed. Aborted. Token: %s", token);
            }

            /**
             * Called when the token has become owner.
             */
            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive partitioning access successful. Token: %s", token);
            }

            /**
             * Called when the controller removes the owner's access.
             */
            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive partitioning access removed. Token: %s", token);
            }
        }

        /**
         * Labels the system identifier controller's trace messages.
         */
        private static final class SystemIdentifierExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Holds the Imp's trace stream; a null stream is rejected.
             */
            private SystemIdentifierExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Records the start of a system identifier acquire with its token, enforce flag and
             * priority.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            /**
             * A system identifier acquire refused on priority.
             */
            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive system identifier access successful. Token: %s", token);
            }

            /**
             * System identifier ownership was taken away from the token.
             */
            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive system identifier access removed. Token: %s", token);
            }
        }

        /**
         * Labels the config controller's trace messages.
         */
        private static final class ConfigExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Holds the Imp's trace stream; a null stream is rejected.
             */
            private ConfigExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Records the start of a config acquire.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            /**
             * A config acquire was aborted.
             */
            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive config access successful. Token: %s", token);
            }

            /**
             * Config ownership was taken away from the token.
             */
            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive config access removed. Token: %s", token);
            }
        }

        /**
         * Labels the IPC servers controller's trace messages.
         */
        private static final class IpcServersExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Holds the Imp's trace stream; a null stream is rejected.
             */
            private IpcServersExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Records the start of an IPC servers acquire.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access failed. Aborted. Token: %s", token);
            }

            /**
             * The token now owns IPC servers access.
             */
            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive IPC servers access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive IPC servers access removed. Token: %s", token);
            }
        }

        /**
         * Labels the SMTP clients controller's trace messages.
         */
        private static final class SmtpClientsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Holds the Imp's trace stream; a null stream is rejected.
             */
            private SmtpClientsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Records the start of an SMTP clients acquire.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access failed. Priority too low. Token: %s", token);
            }

            /**
             * An SMTP clients acquire failed while obtaining low-level access.
             */
            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SMTP Clients access successful. Token: %s", token);
            }

            /**
             * SMTP clients ownership was taken away from the token.
             */
            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive SMTP Clients access removed. Token: %s", token);
            }
        }

        /**
         * Trace adapter for the CDR Event Notification clients resource. Its label is written "CDR Event Notification Clients" in
         * every message, and any trace filter that matches on the text has to use that exact
         * spelling.
         */
        private static final class CdrExportClientsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Holds the Imp's trace stream; a null stream is rejected.
             */
            private CdrExportClientsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Records the start of a CDR export clients acquire.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive CDR Event Notification Clients access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive CDR Event Notification Clients access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive CDR Event Notification Clients access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive CDR Event Notification Clients access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive CDR Event Notification Clients access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive CDR Event Notification Clients access successful. Token: %s", token);
            }

            /**
             * CDR export clients ownership was taken away from the token.
             */
            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive CDR Event Notification Clients access removed. Token: %s", token);
            }
        }

        /**
         * Trace adapter for the SIP capture agents resource. Its label is written "SIP Capture Agents" in
         * every message, and any trace filter that matches on the text has to use that exact
         * spelling.
         */
        private static final class SipCaptureAgentsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Holds the Imp's trace stream; a null stream is rejected.
             */
            private SipCaptureAgentsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Records the start of a SIP capture agents acquire.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SIP Capture Agents access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SIP Capture Agents access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SIP Capture Agents access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SIP Capture Agents access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SIP Capture Agents access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive SIP Capture Agents access successful. Token: %s", token);
            }

            /**
             * SIP capture agents ownership was taken away from the token.
             */
            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive SIP Capture Agents access removed. Token: %s", token);
            }
        }

        /**
         * Labels the event transports controller's trace messages.
         */
        private static final class EventTransportsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Holds the Imp's trace stream; a null stream is rejected.
             */
            private EventTransportsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Records the start of an event transports acquire.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            /**
             * An event transports acquire refused on priority.
             */
            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive Event Transports access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive Event Transports access removed. Token: %s", token);
            }
        }

        /**
         * Labels the to-do tasks options controller's trace messages with the text "to do tasks
         * options".
         */
        private static final class ToDoTasksOptionsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Holds the Imp's trace stream; a null stream is rejected.
             */
            private ToDoTasksOptionsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Records the start of a to-do tasks options acquire.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access failed. Aborted. Token: %s", token);
            }

            /**
             * The token now owns to-do tasks options access.
             */
            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive to do tasks options access successful. Token: %s", token);
            }

            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive to do tasks options access removed. Token: %s", token);
            }
        }

        /**
         * Labels the tracing options controller's trace messages.
         */
        private static final class TracingOptionsExclusiveAccessControllerTraceOutputImpl
                implements ExclusiveAccessController.TraceOutput {

            private final TraceStream isTrs;


            /**
             * Holds the Imp's trace stream; a null stream is rejected.
             */
            private TracingOptionsExclusiveAccessControllerTraceOutputImpl(final TraceStream trs) {
                PbArguments.checkNotNull(trs, "trs");
                isTrs = trs;
            }

            /**
             * Records the start of a tracing options acquire.
             */
            @Override
            public void acquireStart(final Class<?> clazz, final String method, final ExclusiveAccessToken token, final boolean enforce, final ExclusiveAccessPriority override) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access... Token: %s, Enforce: %b, Override: %b", token, enforce, override);
            }

            @Override
            public void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Low level exclusive access unavailable. Token: %s", token);
            }

            @Override
            public void acquireFailedBecausePriorityTooLow(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Priority too low. Token: %s", token);
            }

            @Override
            public void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Getting low level exclusive access failed. Token: %s", token);
            }

            /**
             * A tracing options acquire was aborted.
             */
            @Override
            public void acquireFailedBecauseAborted(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access failed. Aborted. Token: %s", token);
            }

            @Override
            public void acquireEnd(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Acquiring exclusive tracing options access successful. Token: %s", token);
            }

            /**
             * Tracing options ownership was taken away from the token.
             */
            @Override
            public void ownerRemoved(final Class<?> clazz, final String method, final ExclusiveAccessToken token) {
                isTrs.appendFmt(clazz, method, "Exclusive tracing options access removed. Token: %s", token);
            }
        }
    }
}
