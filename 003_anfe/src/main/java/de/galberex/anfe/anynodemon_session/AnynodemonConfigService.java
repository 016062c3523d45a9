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
import de.galberex.anfe.smtp_clients.SmtpClientRecordTableSystemData;
import de.galberex.base.Arguments;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signalable;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;

/**
 * Public facade over an Imp that owns the state. Every public method takes isMonitor, then calls
 * checkReleased() before it delegates to imp(). A call made after the service is released
 * therefore fails at that check and never reaches the Imp.
 */
public final class AnynodemonConfigService extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodemonConfigService.class);

	public static final String PARTITIONING_ID = "PARTITIONING";
	public static final String SYSTEM_IDENTIFIER_ID = "SYSTEM_IDENTIFIER";
	public static final String CONFIG_CAUSE_ID = "CONFIG";
	public static final String IPC_SERVERS_CAUSE_ID = "IPC_SERVERS";
	public static final String SMTP_CLIENTS_CAUSE_ID = "SMTP_CLIENTS";
	public static final String EVENT_TRANSPORT_CAUSE_ID = "EVENT_TRANSPORT";
	public static final String TO_DO_TASKS_OPTIONS_CAUSE_ID = "TO_DO_TASKS_OPTIONS";
	public static final String TRACING_OPTIONS_CAUSE_ID = "TRACING_OPTIONS";

	public static AnynodemonConfigService newInstance(final CsConfigurationService csConfigurationService,
													  final TraceAnchorFactory anchorFactory) {
		// The Imp is built first and handed to the private constructor. The constructor is
		// private, so newInstance is the only way to obtain a service.
		final AnynodemonConfigService.Imp imp = new AnynodemonConfigService.Imp(csConfigurationService, anchorFactory);
		// The try/finally drops the local reference whether or not construction succeeds. If the
		// constructor throws, the Imp is not leaked.
		try {
			return new AnynodemonConfigService(imp);
		} finally {
			// the service holds its own reference to imp
			References.cleanup(imp);
		}
	}

	/**
	 * super(SORT, imp) gives the template the Imp it forwards to through imp(). The template keeps
	 * its own reference, which is why newInstance can clean up its local one.
	 */
	private AnynodemonConfigService(final AnynodemonConfigService.Imp imp) {
		super(SORT, imp);
	}

	/**
	 * This reads and the methods below it run under isMonitor. A caller therefore never sees the
	 * startup state while a release is in progress.
	 */
	public final boolean isStartupCompleted() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isStartupCompleted();
		}
	}

	public final void addStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addStartupCompletedSignalable(signalable);
		}
	}

	public final void removeStartupCompletedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeStartupCompletedSignalable(signalable);
		}
	}

	/**
	 * The token is checked for null before the monitor is taken. The argument error is then raised
	 * even on a released service and without holding the lock.
	 */
	public boolean isPartitioningExclusiveAccessOwner(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isPartitioningExclusiveAccessOwner(token);
		}
	}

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
	 * Unlike release and set, acquire does not null-check the token here. Its value checks are
	 * left to the Imp. The returned future completes on its own schedule, outside this monitor.
	 */
	public FutureResult<Optional<Void>, UnexpectedException> acquirePartitioningExclusiveAccess(final ExclusiveAccessToken token,
																								final boolean enforce,
																								final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquirePartitioningExclusiveAccess(token, enforce, priority);
		}
	}

	public void releasePartitioningExclusiveAccess(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releasePartitioningExclusiveAccess(token);
		}
	}

	public final Optional<AnynodemonPartitioningSystemData> getPartitioning() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getPartitioning();
		}
	}

	/**
	 * Setters need a non-null token and return a future of the stored system data. How the token
	 * must relate to a prior acquire is enforced by the Imp, not by this facade.
	 */
	public FutureResult<AnynodemonPartitioningSystemData, UnexpectedException>
	setPartitioning(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final AnynodemonPartitioning value) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setPartitioning(token, systemIdentifier, value);
		}
	}

	/**
	 * The system identifier has its own exclusive-access lock, separate from the partitioning
	 * lock. Holding one grants nothing on the other.
	 */
	public boolean isSystemIdentifierExclusiveAccessOwner(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isSystemIdentifierExclusiveAccessOwner(token);
		}
	}

	public void addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public void removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public FutureResult<Optional<Void>, UnexpectedException> acquireSystemIdentifierExclusiveAccess(final ExclusiveAccessToken token,
																								final boolean enforce,
																								final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireSystemIdentifierExclusiveAccess(token, enforce, priority);
		}
	}

	public void releaseSystemIdentifierExclusiveAccess(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseSystemIdentifierExclusiveAccess(token);
		}
	}

	public final Optional<PbIdentifierSystemData> getSystemIdentifier() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSystemIdentifier();
		}
	}

	/**
	 * The systemIdentifier argument is passed on next to the new value. Both are forwarded
	 * unchanged, and only the token is checked at this layer.
	 */
	public FutureResult<PbIdentifierSystemData, UnexpectedException>
	setSystemIdentifier(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final PbIdentifier value) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setSystemIdentifier(token, systemIdentifier, value);
		}
	}

	/**
	 * Changes to the system identifier value itself are signalled separately from changes to its
	 * exclusive-access owner.
	 */
	public final void addSystemIdentifierUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSystemIdentifierUpdatedSignalable(signalable);
		}
	}

	public final void removeSystemIdentifierUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSystemIdentifierUpdatedSignalable(signalable);
		}
	}

	/**
	 * Config follows the same pattern as partitioning: an owner query, owner-change signalables,
	 * acquire, release, get, set and update signalables.
	 */
	public boolean isConfigExclusiveAccessOwner(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isConfigExclusiveAccessOwner(token);
		}
	}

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

	public FutureResult<Optional<Void>, UnexpectedException> acquireConfigExclusiveAccess(final ExclusiveAccessToken token,
																	  					   final boolean enforce,
																	  					   final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireConfigExclusiveAccess(token, enforce, priority);
		}
	}

	public void releaseConfigExclusiveAccess(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseConfigExclusiveAccess(token);
		}
	}

	public final Optional<AnynodemonConfigSystemData> getConfig() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getConfig();
		}
	}

	public FutureResult<AnynodemonConfigSystemData, UnexpectedException>
	setConfig(final ExclusiveAccessToken token, final PbIdentifier systemIdentifier, final AnynodemonConfig value) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setConfig(token, systemIdentifier, value);
		}
	}

	public final void addConfigUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addConfigUpdatedSignalable(signalable);
		}
	}

	public final void removeConfigUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeConfigUpdatedSignalable(signalable);
		}
	}

	/**
	 * Runtime info is read-only here. There is no acquire, set or token for it, only a getter and
	 * update signalables.
	 */
	public final Optional<PbRuntimeInfo> getRuntimeInfo() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getRuntimeInfo();
		}
	}

	public final void addRuntimeInfoUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addRuntimeInfoUpdatedSignalable(signalable);
		}
	}

	/**
	 * This removes a signalable added with addRuntimeInfoUpdatedSignalable, despite its different
	 * name. Callers must pair the two by meaning, not by name.
	 */
	public final void removeConfigRuntimeInfoUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeConfigRuntimeInfoUpdatedSignalable(signalable);
		}
	}

	/**
	 * Each resource guarded here (IPC servers, SMTP clients, event transports, to-do task options)
	 * has its own exclusive-access lock. A token that owns one lock is not an owner of any other.
	 */
	public boolean isIpcServersExclusiveAccessOwner(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isIpcServersExclusiveAccessOwner(token);
		}
	}

	public void addIpcServersExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addIpcServersExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public void removeIpcServersExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeIpcServersExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public FutureResult<Optional<Void>, UnexpectedException> acquireIpcServersExclusiveAccess(final ExclusiveAccessToken token,
																 final boolean enforce,
																 final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireIpcServersExclusiveAccess(token, enforce, priority);
		}
	}

	public void releaseIpcServersExclusiveAccess(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseIpcServersExclusiveAccess(token);
		}
	}

	public final Optional<IpcServerRecordTableSystemData> getIpcServers() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getIpcServers();
		}
	}

	public FutureResult<IpcServerRecordTableSystemData, UnexpectedException>
	setIpcServers(final ExclusiveAccessToken token,
				  final PbIdentifier systemIdentifier,
				  final IpcServerRecordTable value) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setIpcServers(token, systemIdentifier, value);
		}
	}

	public final void addIpcServersUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addIpcServersUpdatedSignalable(signalable);
		}
	}

	public final void removeIpcServersUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeIpcServersUpdatedSignalable(signalable);
		}
	}

	public boolean isSmtpClientsExclusiveAccessOwner(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isSmtpClientsExclusiveAccessOwner(token);
		}
	}

	public void addSmtpClientsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSmtpClientsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public void removeSmtpClientsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSmtpClientsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public FutureResult<Optional<Void>, UnexpectedException> acquireSmtpClientsExclusiveAccess(final ExclusiveAccessToken token,
																 							   final boolean enforce,
																 							   final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireSmtpClientsExclusiveAccess(token, enforce, priority);
		}
	}

	public void releaseSmtpClientsExclusiveAccess(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseSmtpClientsExclusiveAccess(token);
		}
	}

	public final Optional<SmtpClientRecordTableSystemData> getSmtpClients() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSmtpClients();
		}
	}

	public FutureResult<SmtpClientRecordTableSystemData, UnexpectedException>
	setSmtpClients(final ExclusiveAccessToken token,
				   final PbIdentifier systemIdentifier,
				   final SmtpClientRecordTable value) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setSmtpClients(token, systemIdentifier, value);
		}
	}

	public final void addSmtpClientsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addSmtpClientsUpdatedSignalable(signalable);
		}
	}

	public final void removeSmtpClientsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeSmtpClientsUpdatedSignalable(signalable);
		}
	}

	/**
	 * Event transports use the plural "EventTransports" in these method names, while the cause
	 * constant spells it "EVENT_TRANSPORT".
	 */
	public boolean isEventTransportsExclusiveAccessOwner(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEventTransportsExclusiveAccessOwner(token);
		}
	}

	public void addEventTransportsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEventTransportsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public void removeEventTransportsExclusiveAccessOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEventTransportsExclusiveAccessOwnerUpdatedSignalable(signalable);
		}
	}

	public FutureResult<Optional<Void>, UnexpectedException> acquireEventTransportsExclusiveAccess(final ExclusiveAccessToken token,
																									final boolean enforce,
																									final ExclusiveAccessPriority priority) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().acquireEventTransportsExclusiveAccess(token, enforce, priority);
		}
	}

	public void releaseEventTransportsExclusiveAccess(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			imp().releaseEventTransportsExclusiveAccess(token);
		}
	}

	public final Optional<EventTransportTableSystemData> getEventTransports() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getEventTransports();
		}
	}

	public FutureResult<EventTransportTableSystemData, UnexpectedException>
	setEventTransports(final ExclusiveAccessToken token,
					   final PbIdentifier systemIdentifier,
					   final EventTransportTable value) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().setEventTransports(token, systemIdentifier, value);
		}
	}

	public final void addEventTransportsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEventTransportsUpdatedSignalable(signalable);
		}
	}

	public final void removeEventTransportsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEventTransportsUpdatedSignalable(signalable);
		}
	}

	/**
	 * To-do task options has only an owner query at this layer. No getter, setter or signalables
	 * for it are exposed through this facade.
	 */
	public boolean isToDoTasksOptionsExclusiveAccessOwner(final ExclusiveAccessToken token) {
		Arguments.checkNotNull(token, "token");
		synchronized (isMonitor) {
			checkReleased();
			return imp().isToDoTasksOptionsExclusiveAccessOwner(token);
		}
	}
}
