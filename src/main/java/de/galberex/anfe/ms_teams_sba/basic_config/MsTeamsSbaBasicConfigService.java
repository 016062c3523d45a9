/*
 * Keeps the SBA's basic configuration in line with local settings, run by a task-driven state
 * machine. It waits for its dependency services, then fetches the current basic config with an
 * HTTP GET. It derives the desired config from the RPC options and the node configuration: local
 * SIP address, server certificate common name and client certificate thumbprints. It installs or
 * removes the matching certificate entry in the personal and trusted trust stores, pushes the new
 * config with a PUT, and then publishes an HTTPS client domain. The public class is a thin handle
 * that forwards every call, under the shared monitor, to the private Imp, which owns all state.
 * Callers read results through getters and through update signals that are asserted and replaced
 * on each change, and setter calls schedule the task so the current state re-runs.
 */
package de.galberex.anfe.ms_teams_sba.basic_config;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaServerCertificateCommonName;
import de.galberex.anfe.win_trust_store.WinTrustStoreSession;
import de.galberex.anfe.win_trust_store.WinTrustStoreSessionEstablisher;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.BufferSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.auth.X500Name;
import de.galberex.crypt.certificate.CertificateUtils;
import de.galberex.crypt.certificate_issuance.CertificateIssuance;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateUtils;
import de.galberex.http.client.HttpClientBufferedReceiver;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientDomainTlsProtocol;
import de.galberex.http.client.HttpClientGetRequest;
import de.galberex.http.client.HttpClientPutRequest;
import de.galberex.http.client.HttpClientRequestOptions;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpHeader;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.iri.Iri;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Public handle of the service. Each public method takes isMonitor, checks that the handle is not
 * released and forwards to the matching Imp method, so all state lives in Imp and the handle keeps
 * no fields of its own.
 */
public final class MsTeamsSbaBasicConfigService extends AsyncHaltTaskTemplate
{
	/**
	 * Sort under which instances of this handle are reference counted; Imp has a separate sort of
	 * its own.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MsTeamsSbaBasicConfigService.class);

	/**
	 * Private so that instances come only from newInstance, which builds the Imp first and hands
	 * it to the superclass.
	 */
	private MsTeamsSbaBasicConfigService(Imp imp)
	{
		super(SORT, imp);
	}

	/**
	 * Builds the Imp with all dependencies and the initial options, then wraps it. Imp's
	 * constructor rejects null for the HTTP domain, both trust store establishers, the diagnostics
	 * service, the config service and the options, so such a call fails before any handle exists.
	 */
	public static MsTeamsSbaBasicConfigService newInstance(
		HttpClientDomain httpClientDomain,
		ExperimentalConfigService experimentalConfigService,
		WinTrustStoreSessionEstablisher localMachinePersonalTrustStoreSessionEstablisher,
		WinTrustStoreSessionEstablisher localMachineTrustedTrustStoreSessionEstablisher,
		MsTeamsSbaDiagnosticsService diagnosticsService,
		AnynodeConfigService anynodeConfigService,
		CertificateIssuanceTableService certificateIssuanceTableService,
		MsTeamsSbaBasicConfigServiceOptions options,
		TraceAnchorFactory anchorFactory)
	{
		var imp = new Imp(
			httpClientDomain,
			experimentalConfigService,
			localMachinePersonalTrustStoreSessionEstablisher,
			localMachineTrustedTrustStoreSessionEstablisher,
			diagnosticsService,
			anynodeConfigService,
			certificateIssuanceTableService,
			options,
			anchorFactory);
		// The service takes its own reference to imp, and the local reference is released even
		// when construction fails.
		try
		{
			return new MsTeamsSbaBasicConfigService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	/**
	 * True once Imp has asserted its startup signal, which happens on the first InactiveState pass
	 * that cannot fetch, or on the first ActiveState pass.
	 */
	public boolean isStartupCompleted()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().isStartupCompleted();
		}
	}

	/**
	 * Forwards to the startup signal, which Imp asserts once and never replaces, unlike the other
	 * update signals in this class.
	 */
	public void addStartupCompletedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addStartupCompletedSignalable(signalable);
		}
	}

	public void removeStartupCompletedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeStartupCompletedSignalable(signalable);
		}
	}

	public MsTeamsSbaBasicConfigServiceOptions getOptions()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getOptions();
		}
	}

	/**
	 * Replacing the options also replaces the record of installed trust store entries and may
	 * change the RPC view; Imp.setOptions shows the steps.
	 */
	public void setOptions(MsTeamsSbaBasicConfigServiceOptions options)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().setOptions(options);
		}
	}

	public void addOptionsUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addOptionsUpdatedSignalable(signalable);
		}
	}

	public void removeOptionsUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeOptionsUpdatedSignalable(signalable);
		}
	}

	public MsTeamsSbaBasicRpcOptions getRpcOptions()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getRpcOptions();
		}
	}

	/**
	 * Changing the RPC options also rewrites the full options, so options listeners are signalled
	 * as well as RPC listeners.
	 */
	public void setRpcOptions(MsTeamsSbaBasicRpcOptions rpcOptions)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().setRpcOptions(rpcOptions);
		}
	}

	public void addRpcOptionsUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addRpcOptionsUpdatedSignalable(signalable);
		}
	}

	public void removeRpcOptionsUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeRpcOptionsUpdatedSignalable(signalable);
		}
	}

	/**
	 * The returned optional holds a reference retained for the caller. It stays empty until the
	 * first successful config push and is emptied again whenever the service drops back to
	 * InactiveState.
	 */
	public PbOptional<HttpClientDomain> getHttpsClientDomain()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getHttpsClientDomain();
		}
	}

	public void addHttpsClientDomainUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addHttpsClientDomainUpdatedSignalable(signalable);
		}
	}

	public void removeHttpsClientDomainUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeHttpsClientDomainUpdatedSignalable(signalable);
		}
	}

	/**
	 * Returns the last externalized status; a new instance appears only when a state or a derived
	 * value actually differs.
	 */
	public MsTeamsSbaBasicConfigServiceStatus getStatus()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getStatus();
		}
	}

	public void addStatusUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addStatusUpdatedSignalable(signalable);
		}
	}

	public void removeStatusUpdatedSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeStatusUpdatedSignalable(signalable);
		}
	}

	/**
	 * The superclass stores the Imp under its general type; this cast holds because the only
	 * constructor passes an Imp.
	 */
	private Imp imp()
	{
		return (Imp) imp;
	}

	/**
	 * Holds all service state. The final fields hold dependencies and helpers, the int fields are
	 * working values used only by the states, and the ext fields are what the getters return, each
	 * paired with a signal that is asserted and replaced on change.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Endpoint for both the GET that reads the basic config and the PUT that writes it. Both
		 * requests go through fixHttpClientDomain, not through the HTTPS domain this service
		 * publishes.
		 */
		private static final Iri URL = Iri.newInstance("http://localhost:8081/api/v1/diagnostics/configurations/basic");
		/**
		 * Size limit passed to every buffered receiver, for the GET response and the PUT response
		 * alike.
		 */
		private static final PbIntUnsigned MAX_BUFFER_SIZE = PbIntUnsigned.valueOf(8192);
		/**
		 * Back-off delay in seconds; InactiveState and ActiveState schedule fixRetryTimer with it
		 * whenever they find intError set on entry.
		 */
		private static final PbDuration ERROR_TIMEOUT_SECONDS = PbDuration.valueOf(30);

		private final HttpClientDomain fixHttpClientDomain;
		private final ExperimentalConfigService fixExperimentalConfigService;
		private final WinTrustStoreSessionEstablisher fixLocalMachinePersonalTrustStoreSessionEstablisher;
		private final WinTrustStoreSessionEstablisher fixLocalMachineTrustedTrustStoreSessionEstablisher;
		private final MsTeamsSbaDiagnosticsService fixDiagnosticsService;
		private final AnynodeConfigService fixAnynodeConfigService;
		private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
		/**
		 * One timer shared by all states. While it is scheduled, InactiveState does not fetch and
		 * ActiveState starts no action. A change to SBA availability, read-only mode or RPC
		 * options unschedules it early, and EndState unschedules it on halt.
		 */
		private final Timer fixRetryTimer = isTask.newTimer();
		/**
		 * Drives the states below; runImpl advances it on every task wakeup.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		/**
		 * Asserted once and never replaced, so it reports startup as a lasting fact rather than a
		 * one-shot change.
		 */
		private final Signal fixStartupCompletedSignal = Signal.newInstance();

		/**
		 * Last availability seen by InactiveState. It starts false, so the first available reading
		 * is traced as a change.
		 */
		private boolean intSbaAvailable;
		/**
		 * Last read-only flag seen by ActiveState. While true, ActiveState still updates derived
		 * values and status but starts no store or push action.
		 */
		private boolean intReadOnly;
		/**
		 * Last present config from fixAnynodeConfigService; ActiveState keeps it when the service
		 * later reports none.
		 */
		private PbOptional<AnynodeConfigSystemData> intAnynodeConfig = PbOptional.empty();
		/**
		 * Set by a failing request or store action just before it enters InactiveState or
		 * ActiveState; the entered state clears it and starts the back-off.
		 */
		private boolean intError;
		/**
		 * Sessions held by ActiveState and handed to the trust store states, which retain a
		 * reference of their own. Both are released in onReleaseImpl.
		 */
		private PbOptional<WinTrustStoreSession> intPersonalTrustStoreSession = PbOptional.empty();
		private PbOptional<WinTrustStoreSession> intTrustedTrustStoreSession = PbOptional.empty();
		/**
		 * RPC options that ActiveState last applied. Only ActiveState copies extRpcOptions into
		 * it, so a setter call takes effect on the next ActiveState pass.
		 */
		private MsTeamsSbaBasicRpcOptions intRpcOptions;
		/**
		 * Entries the service records as installed in each store. The options supply the initial
		 * value and setOptions replaces it; the trust store states change it and persist it
		 * through externalizeOptions.
		 */
		private PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> intPersonalTrustStoreEntry = PbOptional.empty();
		private PbOptional<MsTeamsSbaBasicConfigTrustStoreEntry> intTrustedTrustStoreEntry = PbOptional.empty();
		/**
		 * Config the SBA is known to hold, set from a successful GET or PUT and cleared in
		 * InactiveState. ActiveState asserts it is present.
		 */
		private PbOptional<MsTeamsSbaBasicConfig> intBasicConfig = PbOptional.empty();

		/**
		 * RPC part of extOptions, kept in step with it by setOptions, setRpcOptions and
		 * externalizeOptions.
		 */
		private MsTeamsSbaBasicRpcOptions extRpcOptions;
		private Signal extRpcOptionsUpdatedSignal = Signal.newInstance();

		private MsTeamsSbaBasicConfigServiceOptions extOptions;
		private Signal extOptionsUpdatedSignal = Signal.newInstance();
		/**
		 * Published HTTPS client domain, owned by Imp. Present only between a successful push and
		 * the next InactiveState.
		 */
		private PbOptional<HttpClientDomain> extHttpsClientDomain = PbOptional.empty();
		private Signal extHttpsClientDomainUpdatedSignal = Signal.newInstance();
		/**
		 * Starts as the default status; InactiveState sets the first real state.
		 */
		private MsTeamsSbaBasicConfigServiceStatus extStatus = MsTeamsSbaBasicConfigServiceStatus.getDefaultInstance();
		private Signal extStatusUpdatedSignal = Signal.newInstance();

		/**
		 * Runs before the task starts. It retains each dependency, ties its trace anchor to this
		 * service and takes the initial options; no state runs until startImpl.
		 */
		private Imp(
			HttpClientDomain httpClientDomain,
			ExperimentalConfigService experimentalConfigService,
			WinTrustStoreSessionEstablisher localMachinePersonalTrustStoreSessionEstablisher,
			WinTrustStoreSessionEstablisher localMachineTrustedTrustStoreSessionEstablisher,
			MsTeamsSbaDiagnosticsService diagnosticsService,
			AnynodeConfigService anynodeConfigService,
			CertificateIssuanceTableService certificateIssuanceTableService,
			MsTeamsSbaBasicConfigServiceOptions options,
			TraceAnchorFactory anchorFactory)
		{
			super(
				SORT, //
				MsTeamsSbaBasicConfigService.class, //
				anchorFactory);

			PbArguments.checkNotNull(httpClientDomain, "httpClientDomain");
			PbArguments.checkNotNull(localMachinePersonalTrustStoreSessionEstablisher, "localMachinePersonalTrustStoreSessionEstablisher");
			PbArguments.checkNotNull(localMachineTrustedTrustStoreSessionEstablisher, "localMachineTrustedTrustStoreSessionEstablisher");
			PbArguments.checkNotNull(diagnosticsService, "diagnosticsService");
			PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
			PbArguments.checkNotNull(options, "options");

			// Every dependency is retained here and released in onReleaseImpl.
			fixHttpClientDomain = References.retain(httpClientDomain);
			// Each retained dependency has its trace anchored under this service's trace, in the
			// same way for all seven.
			fixHttpClientDomain.completeAnchor(isTrs.parentAnchorFactory());
			fixExperimentalConfigService = References.retain(experimentalConfigService);
			fixExperimentalConfigService.completeAnchor(isTrs.parentAnchorFactory());
			fixLocalMachinePersonalTrustStoreSessionEstablisher = References.retain(localMachinePersonalTrustStoreSessionEstablisher);
			fixLocalMachinePersonalTrustStoreSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
			fixLocalMachineTrustedTrustStoreSessionEstablisher = References.retain(localMachineTrustedTrustStoreSessionEstablisher);
			fixLocalMachineTrustedTrustStoreSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
			fixDiagnosticsService = References.retain(diagnosticsService);
			fixDiagnosticsService.completeAnchor(isTrs.parentAnchorFactory());
			fixAnynodeConfigService = References.retain(anynodeConfigService);
			fixAnynodeConfigService.completeAnchor(isTrs.parentAnchorFactory());
			fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);
			fixCertificateIssuanceTableService.completeAnchor(isTrs.parentAnchorFactory());

			extOptions = options;
			extRpcOptions = MsTeamsSbaBasicRpcOptions.extractFrom(extOptions);
			// Starting equal means the first ActiveState pass sees no RPC change and leaves the
			// retry timer alone. Derived values are still computed there, because its fields start
			// null.
			intRpcOptions = extRpcOptions;
			// Records the RPC options as a trace property; ActiveState rewrites it whenever
			// intRpcOptions changes.
			isTrs.setProperty("rpcOptions", intRpcOptions.store(false));
			// The options carry the entries installed by an earlier run, so ActiveState can detect
			// outdated ones and remove them.
			intPersonalTrustStoreEntry = extOptions.getPersonalTrustStoreEntry();
			intTrustedTrustStoreEntry = extOptions.getTrustedTrustStoreEntry();
		}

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

		public MsTeamsSbaBasicConfigServiceOptions getOptions()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return extOptions;
			}
		}

		/**
		 * Takes the new options as given, including their record of installed trust store entries.
		 * ActiveState then compares that record with the entry derived from the RPC options.
		 */
		public void setOptions(MsTeamsSbaBasicConfigServiceOptions options)
		{
			PbArguments.checkNotNull(options, "options");

			synchronized (isMonitor)
			{
				checkReleased();

				// option: options

				if (extOptions.equals(options))
				{
					// unchanged
					return;
				}
				// The asserted signal is replaced, so each signalable fires once per change and
				// must be re-added to hear the next one.
				extOptions = options;
				extOptionsUpdatedSignal.setAsserted();
				extOptionsUpdatedSignal = Signal.newInstance();

				// [opt] extRpcOptions

				var newRpcOptions = MsTeamsSbaBasicRpcOptions.extractFrom(extOptions);
				// The RPC view is recomputed from the new options, and its listeners are signalled
				// only when it actually differs.
				if (!extRpcOptions.equals(newRpcOptions))
				{
					extRpcOptions = newRpcOptions;
					extRpcOptionsUpdatedSignal.setAsserted();
					extRpcOptionsUpdatedSignal = Signal.newInstance();
				}

				// [opt] intPersonalTrustStoreEntry

				intPersonalTrustStoreEntry = extOptions.getPersonalTrustStoreEntry();

				// [opt] intTrustedTrustStoreEntry

				intTrustedTrustStoreEntry = extOptions.getTrustedTrustStoreEntry();
				// Wakes the task so ActiveState picks up the new entries and any RPC change on its
				// next pass. In other states the values wait until ActiveState runs.
				isTask.schedule();
			}
		}

		public void addOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extOptionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		public MsTeamsSbaBasicRpcOptions getRpcOptions()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return extRpcOptions;
			}
		}

		/**
		 * Only the RPC part changes; the installed entries stay as recorded and are carried into
		 * the rebuilt options.
		 */
		public void setRpcOptions(MsTeamsSbaBasicRpcOptions rpcOptions)
		{
			PbArguments.checkNotNull(rpcOptions, "rpcOptions");

			synchronized (isMonitor)
			{
				checkReleased();

				// option: rpcOptions

				if (extRpcOptions.equals(rpcOptions))
				{
					// unchanged
					return;
				}
				extRpcOptions = rpcOptions;
				extRpcOptionsUpdatedSignal.setAsserted();
				extRpcOptionsUpdatedSignal = Signal.newInstance();
				// An RPC change is folded back into the full options, so that getOptions stays
				// consistent with getRpcOptions.
				externalizeOptions();
				// Wakes the task. ActiveState compares extRpcOptions with intRpcOptions,
				// unschedules any back-off and recomputes from the new options.
				isTask.schedule();
			}
		}

		public void addRpcOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extRpcOptionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeRpcOptionsUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extRpcOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		public PbOptional<HttpClientDomain> getHttpsClientDomain()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				// Callers get their own reference and must release it.
				return References.retain(extHttpsClientDomain);
			}
		}

		public void addHttpsClientDomainUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extHttpsClientDomainUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeHttpsClientDomainUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extHttpsClientDomainUpdatedSignal.removeSignalable(signalable);
			}
		}

		public MsTeamsSbaBasicConfigServiceStatus getStatus()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return extStatus;
			}
		}

		public void addStatusUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extStatusUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeStatusUpdatedSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extStatusUpdatedSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void startImpl()
		{
			// The task runs the state machine: each wakeup calls proceed, which executes the
			// current state.
			fixStateMachine.start(new WaitingForServicesStartupCompletedState());
			// Schedules the first run so the waiting state checks its services at once instead of
			// waiting for a signal.
			isTask.schedule();
		}

		@Override
		protected void runImpl()
		{
			// Runs the current state's work for this wakeup. States that are waiting simply return
			// and are woken again by the signalables they registered.
			fixStateMachine.proceed();
		}

		/**
		 * Releases every retained dependency, the timer, both sessions and the published domain;
		 * the option and status values hold no references.
		 */
		@Override
		protected void onReleaseImpl()
		{
			References.cleanup(fixHttpClientDomain);
			References.cleanup(fixExperimentalConfigService);
			References.cleanup(fixLocalMachinePersonalTrustStoreSessionEstablisher);
			References.cleanup(fixLocalMachineTrustedTrustStoreSessionEstablisher);
			References.cleanup(fixDiagnosticsService);
			References.cleanup(fixAnynodeConfigService);
			References.cleanup(fixCertificateIssuanceTableService);
			References.cleanup(fixRetryTimer);

			References.cleanup(intPersonalTrustStoreSession);
			References.cleanup(intTrustedTrustStoreSession);
			// intRpcOptions: unmanaged
			// intPersonalTrustStoreEntry: unmanaged
			// intTrustedTrustStoreEntry: unmanaged
			// intBasicConfig: unmanaged

			// extRpcOptions: unmanaged
			// extOptions: unmanaged
			References.cleanup(extHttpsClientDomain);
			// extStatus: unmanaged

			super.onReleaseImpl();
		}

		/**
		 * Example: the first successful push creates a domain and signals. A later push with
		 * identical domain options keeps it silently. A push with a new RPC certificate builds new
		 * options, so the old domain is released and replaced.
		 */
		private void setHttpsClientDomain(HttpClientDomainOptions domainOptions)
		{
			// A new domain is created only when its options change, because listeners are
			// signalled on every replacement.
			if ((!extHttpsClientDomain.isPresent())
					|| (!extHttpsClientDomain.get().getOptions().equals(domainOptions)))
			{
				// set releases the previous domain and takes ownership of the new one.
				extHttpsClientDomain = References.set(
					extHttpsClientDomain,
					HttpClientDomain.newInstance(domainOptions));
				extHttpsClientDomainUpdatedSignal.setAsserted();
				extHttpsClientDomainUpdatedSignal = Signal.newInstance();

				// The trace property mirrors the options of the published domain.
				isTrs.setProperty("httpsClientDomain", domainOptions.store(false, false));
			}
		}

		/**
		 * Does nothing when no domain is published, so InactiveState can call it on every entry
		 * without signalling listeners for nothing.
		 */
		private void delHttpsClientDomain()
		{
			if (extHttpsClientDomain.isPresent())
			{
				extHttpsClientDomain = References.unset(extHttpsClientDomain);
				extHttpsClientDomainUpdatedSignal.setAsserted();
				extHttpsClientDomainUpdatedSignal = Signal.newInstance();

				isTrs.delProperty("httpsClientDomain");
			}
		}

		/**
		 * Builds a comma-separated list of subjects for tracing. Unreadable certificates appear as
		 * "<invalid>".
		 */
		private String createTrsCertificatesNames(
			CryX509Certificate certificate, //
			CryX509CertificateList extraCertificates)
		{
			var sb = new StringBuilder();
			try
			{
				sb.append(CryX509CertificateUtils.getSubject(certificate));
			}
			catch (CryInvalidX509CertificateException e)
			{
				sb.append("<invalid>");
			}
			// Example: a main certificate and two extra certificates give "S0, S1, S2", with
			// "<invalid>" in place of any subject that cannot be read.
			for (var extraCertificate: extraCertificates)
			{
				sb.append(", ");
				try
				{
					sb.append(CryX509CertificateUtils.getSubject(extraCertificate));
				}
				catch (CryInvalidX509CertificateException e)
				{
					sb.append("<invalid>");
				}
			}
			return sb.toString();
		}

		/**
		 * A certificate whose fingerprint cannot be computed is traced and left out, so the
		 * returned set may hold fewer entries than the certificates given.
		 */
		private BufferSet createCertificateFingerprints(CryX509Certificate certificate, CryX509CertificateList extraCertificates)
		{
			PbArguments.checkNotNull(certificate, "certificate");
			PbArguments.checkNotNull(extraCertificates, "extraCertificates");

			var fingerprints = BufferSet.Builder.newInstance();
			try
			{
				fingerprints.add(CryX509CertificateUtils.toFingerprintBuffer(certificate));
			}
			catch (CertificateEncodingException | CryInvalidX509CertificateException e)
			{
				isTrs.appendExceptionNotable(
					getClass(),
					"execute",
					"Could not determine certificate fingerprint.",
					e);
			}
			for (var extraCertificate: extraCertificates)
			{
				try
				{
					fingerprints.add(CryX509CertificateUtils.toFingerprintBuffer(extraCertificate));
				}
				catch (CertificateEncodingException | CryInvalidX509CertificateException e)
				{
					isTrs.appendExceptionNotable(
						getClass(),
						"execute",
						"Could not determine certificate fingerprint.",
						e);
				}
			}
			return fingerprints.build();
		}

		/**
		 * Rebuilds the options from the installed trust store entries plus the current RPC
		 * options, and always signals listeners, even when nothing differs.
		 */
		private void externalizeOptions()
		{
			// Built only from the two recorded entries and extRpcOptions, so after a store change
			// getOptions reports exactly what the service believes is installed.
			var newOptions = MsTeamsSbaBasicConfigServiceOptions.Builder
				.newInstance()
				.setPersonalTrustStoreEntry(intPersonalTrustStoreEntry)
				.setTrustedTrustStoreEntry(intTrustedTrustStoreEntry);
			extRpcOptions.integrateInto(newOptions);
			extOptions = newOptions.build();
			extOptionsUpdatedSignal.setAsserted();
			extOptionsUpdatedSignal = Signal.newInstance();
		}

		/**
		 * Every state builds its status from extStatus.newBuilder(), so fields a state does not
		 * set keep their previous values.
		 */
		private void externalizeStatus(MsTeamsSbaBasicConfigServiceStatus status)
		{
			PbArguments.checkNotNull(status, "status");

			// The status is replaced and listeners signalled only on a real change, so repeated
			// identical updates from ActiveState stay silent.
			if (!status.equals(extStatus))
			{
				extStatus = status;
				extStatusUpdatedSignal.setAsserted();
				extStatusUpdatedSignal = Signal.newInstance();

				isTrs.setProperty("status", extStatus.store());
			}
		}

		//
		// state: waiting for services startup completed
		//

		private class WaitingForServicesStartupCompletedState extends StateMachine.State
		{
			/**
			 * Registers the task with all four services, so any of them completing startup wakes
			 * it; leave removes these registrations.
			 */
			@Override
			public void enter()
			{
				isTrs.append(getClass(), "enter", "Waiting  for the services to complete their startup...");
				fixDiagnosticsService.addStartupCompletedSignalable(isTask.asSignalable());
				fixLocalMachinePersonalTrustStoreSessionEstablisher.addStartupCompletedSignalable(isTask.asSignalable());
				fixLocalMachineTrustedTrustStoreSessionEstablisher.addStartupCompletedSignalable(isTask.asSignalable());
				fixAnynodeConfigService.addStartupCompletedSignalable(isTask.asSignalable());
			}

			@Override
			public void execute()
			{
				// Halting is checked in every waiting state, so EndState can stop the timer and
				// finish the halt.
				if (extHalt)
				{
					fixStateMachine.assignState(new EndState());
					return;
				}

				// All four must report completion. Until then each wakeup returns here and waits
				// for the next signal.
				if (//
					fixDiagnosticsService.isStartupCompleted() //
							&& fixLocalMachinePersonalTrustStoreSessionEstablisher.isStartupCompleted()
							&& fixLocalMachineTrustedTrustStoreSessionEstablisher.isStartupCompleted()
							&& fixAnynodeConfigService.isStartupCompleted())
				{
					// Startup of this service is not signalled here; that happens in InactiveState
					// or ActiveState.
					fixStateMachine.assignState(new InactiveState());
					isTrs.append(getClass(), "execute", "Waiting for the services to complete their startup successful.");
				}
			}

			@Override
			public void leave()
			{
				fixDiagnosticsService.removeStartupCompletedSignalable(isTask.asSignalable());
				fixLocalMachinePersonalTrustStoreSessionEstablisher.removeStartupCompletedSignalable(isTask.asSignalable());
				fixLocalMachineTrustedTrustStoreSessionEstablisher.removeStartupCompletedSignalable(isTask.asSignalable());
				fixAnynodeConfigService.removeStartupCompletedSignalable(isTask.asSignalable());
			}
		}

		//
		// state: inactive
		//

		private class InactiveState extends StateMachine.State
		{
			/**
			 * Resets the status to INACTIVE with all up-to-date flags false and no basic config or
			 * last request info, so listeners never see stale results after the SBA is lost or a
			 * fetch fails.
			 */
			@Override
			public void enter()
			{
				externalizeStatus(
					extStatus.newBuilder()
						.setState(MsTeamsSbaBasicConfigServiceState.INACTIVE)
						.setPersonalTrustStoreUpToDate(false)
						.setTrustedTrustStoreUpToDate(false)
						.setBasicConfigUpToDate(false)
						.setBasicConfig(PbOptional.empty())
						.setLastRequestInfo(PbOptional.empty())
						.build());
				// Coming back to inactive discards the fetched config and the HTTPS domain built
				// from it, so a later activation always starts from a fresh GET.
				intBasicConfig = PbOptional.empty();
				delHttpsClientDomain();

				// intError is consumed here. A failure in any request state sets it and then
				// enters this state, which starts one 30 second back-off per failure.
				if (intError)
				{
					intError = false;
					// Example: a failing GET sets intError, InactiveState starts the 30 second
					// timer, and the next fetch is tried when the timer fires, unless the SBA
					// becomes unavailable first and cancels it.
					fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
				}
			}

			@Override
			public void execute()
			{
				if (extHalt)
				{
					fixStateMachine.assignState(new EndState());
					return;
				}

				// intSbaAvailable
				fixDiagnosticsService.addSbaAvailableUpdatedSignalable(isTask.asSignalable());
				// Registration happens on every pass, so availability changes keep waking the task
				// while it stays here; leave removes it.
				var newSbaAvailable = fixDiagnosticsService.isSbaAvailable();
				if (newSbaAvailable != intSbaAvailable)
				{
					intSbaAvailable = newSbaAvailable;
					if (intSbaAvailable)
					{
						isTrs.append(getClass(), "execute", "Connection to SBA service is available.");
					}
					else
					{
						isTrs.append(getClass(), "execute", "Connection to SBA service is not available.");
						// Losing the SBA cancels the back-off, so reconnection triggers an
						// immediate fetch.
						fixRetryTimer.unschedule();
					}
				}

				// Moves on only when the SBA is reachable and no error back-off is pending. The
				// timer firing reschedules the task, which re-checks this.
				if ((intSbaAvailable) //
						&& (!fixRetryTimer.isScheduled()))
				{
					// Leaving before the startup assertion below means that, when the SBA is
					// reachable right away, startup completes only in ActiveState after a
					// successful GET.
					fixStateMachine.assignState(new GettingBasicConfigState());
					return;
				}

				// Startup counts as completed once the first pass found the SBA unavailable or in
				// back-off, or in ActiveState. Dependents do not wait for the SBA itself.
				if (!fixStartupCompletedSignal.isAsserted())
				{
					fixStartupCompletedSignal.setAsserted();
				}
			}

			/**
			 * Removes the availability registration that execute added.
			 */
			@Override
			public void leave()
			{
				fixDiagnosticsService.removeSbaAvailableUpdatedSignalable(isTask.asSignalable());
			}
		}

		//
		// state: getting basic config
		//

		private class GettingBasicConfigState extends StateMachine.State
		{
			/**
			 * Created in enter and released in leave.
			 */
			private HttpClientGetRequest request;
			/**
			 * Stays null until the request ends with a response; leave checks for null before
			 * detaching it.
			 */
			private HttpClientBufferedReceiver bufferedReceiver;

			@Override
			public void enter()
			{
				externalizeStatus(
					extStatus.newBuilder()
						.setState(MsTeamsSbaBasicConfigServiceState.GETTING_BASIC_CONFIG)
						.build());

				// The GET needs only the endpoint; no headers and no body are set.
				final var requestOptions = HttpClientRequestOptions.Builder //
					.newInstance(URL)
					.build();
				isTrs.appendBuffer(//
					getClass(), //
					"enter", //
					"Getting basic config...", //
					requestOptions.store(false), //
					false);

				// The request runs on fixHttpClientDomain, and its end signalable wakes the task
				// when a response or an error is ready.
				request = HttpClientGetRequest.newInstance(fixHttpClientDomain, requestOptions, isTrs.parentAnchorFactory());
				request.addEndSignalable(isTask.asSignalable());
			}

			@Override
			public void execute()
			{
				// A null receiver means the request has not yet ended. The response is handed to
				// the buffered receiver and its own reference released at once.
				if (bufferedReceiver == null)
				{
					if (!request.isEnd())
					{
						return;
					}

					final HttpClientResponse response;
					try
					{
						// A request that fails with PbException here goes through the
						// InactiveState back-off.
						response = request.getResponse();
					}
					catch (PbException e)
					{
						isTrs.appendExceptionNotable(//
							getClass(), //
							"execute", //
							"Getting basic config failed: Request error.", //
							e);
						intError = true;
						fixStateMachine.assignState(new InactiveState());
						return;
					}
					try
					{
						bufferedReceiver = HttpClientBufferedReceiver
							.newInstance(response, MAX_BUFFER_SIZE, isTrs.parentAnchorFactory());
						// From here on, the task is woken by the receiver's end instead of the
						// request's.
						bufferedReceiver.addEndSignalable(isTask.asSignalable());
					}
					finally
					{
						References.cleanup(response);
					}
				}

				// Later wakeups skip straight here while the body is still arriving.
				if (!bufferedReceiver.isEnd())
				{
					return;
				}

				// An absent receive buffer is treated as a response error, with the same back-off
				// as the other failures.
				var receiveBuffer = bufferedReceiver.getReceiveBuffer();
				if (!receiveBuffer.isPresent())
				{
					isTrs.appendNotable(//
						getClass(), //
						"execute", //
						"Getting basic config failed: Response error.");
					intError = true;
					fixStateMachine.assignState(new InactiveState());
					return;
				}

				final var statusLine = bufferedReceiver.getStatusLine();
				// Only 200 is accepted for the GET. Every other status counts as an error and goes
				// through the inactive back-off.
				if (statusLine.getStatusCode() != 200)
				{
					isTrs.appendFmtNotable(
						getClass(),
						"execute",
						"Getting basic config failed: Unexpected status code. Status code: %d, Reason: %s",
						statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
					intError = true;
					fixStateMachine.assignState(new InactiveState());
					return;
				}

				JsonObject json;
				try
				{
					// Decoded with the charset reported for the response; malformed JSON counts as
					// an error, just like a bad status.
					json = JsonObject.parse(receiveBuffer.get(), bufferedReceiver.getCharset());
				}
				catch (PbParsingException e)
				{
					isTrs.appendExceptionNotable(//
						getClass(), //
						"execute", //
						"Getting basic config failed: JSON parsing error.", //
						e);
					intError = true;
					fixStateMachine.assignState(new InactiveState());
					return;
				}

				// The fetched config is published in the status at once, even though ActiveState
				// may later replace it with a push.
				intBasicConfig = PbOptional.of(MsTeamsSbaBasicConfig.fromJson(json));
				externalizeStatus(
					extStatus.newBuilder()
						.setBasicConfig(intBasicConfig)
						.build());
				isTrs.appendBuffer(//
					getClass(), //
					"execute", //
					"Getting basic config successful.", //
					json.toString(), //
					false);

				// ActiveState compares this config with the one it derives, and pushes only when
				// they differ or no HTTPS domain is published.
				fixStateMachine.assignState(new ActiveState());
			}

			/**
			 * Runs on every exit from this state; the receiver is still null when the request
			 * itself failed.
			 */
			@Override
			public void leave()
			{
				request.removeEndSignalable(isTask.asSignalable());
				if (bufferedReceiver != null)
				{
					bufferedReceiver.removeEndSignalable(isTask.asSignalable());
				}
				References.cleanup(request);
				References.cleanupNullable(bufferedReceiver);
			}
		}

		//
		// state: active
		//

		private class ActiveState extends StateMachine.State
		{
			/**
			 * Every field of ActiveState starts null or empty in each new instance. Null means not
			 * yet computed in this instance, so the first pass of every new ActiveState, for
			 * example after a trust store state, derives all values afresh.
			 */
			private PbOptional<X509Certificate> intClientAndServerCertificate;
			private PbOptional<String> intClientAndServerCertificateFingerprint = PbOptional.empty();
			private PbOptional<MsTeamsSbaServerCertificateCommonName> intServerCommonName;
			private PbOptional<DigitalIdentityAndTrustOptions> intNodeDigitalIdentityAndTrustOptions;
			private PbOptional<CertificateIssuance> intCertificateIssuance = PbOptional.empty();
			private Signal intCertificateIssuanceCertificateUpdatedSignal;
			private PbOptional<CryX509Certificate> intCertificateIssuanceCertificate;
			private PbOptional<CryX509Certificate> intCertificate;
			private PbOptional<String> intFingerprint;
			private PbStringList intClientCertificateThumbprints;
			private PbOptional<MsTeamsSbaBasicConfig> intNewBasicConfig;

			@Override
			public void enter()
			{
				externalizeStatus(
					extStatus.newBuilder()
						.setState(MsTeamsSbaBasicConfigServiceState.ACTIVE)
						.build());

				// Same back-off as in InactiveState, used by failed trust store installs and
				// failed config pushes that return here.
				if (intError)
				{
					intError = false;
					fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
				}
			}

			/**
			 * Runs the whole pipeline on every pass. It reads the external inputs, recomputes each
			 * derived value whose inputs changed, publishes status and refreshes the trust store
			 * sessions. Finally it starts at most one action by switching state. Each value step
			 * raises flags for the steps that depend on it, and reassigns only when the result
			 * differs.
			 */
			@Override
			public void execute()
			{
				final var trsMethod = "execute";

				// Every state that enters ActiveState has set intBasicConfig first:
				// GettingBasicConfigState on success, SettingBasicConfigState on success, and the
				// trust store states only return here from ActiveState. InactiveState clears it,
				// so ActiveState must never be reached from InactiveState directly.
				PbAsserts.assertPresent(intBasicConfig, "intBasicConfig");

				if (extHalt)
				{
					fixStateMachine.assignState(new EndState());
					return;
				}

				// When the SBA was reachable from the start, InactiveState moved on before
				// asserting, so startup completes here.
				if (!fixStartupCompletedSignal.isAsserted())
				{
					fixStartupCompletedSignal.setAsserted();
				}

				// sba available
				fixDiagnosticsService.addSbaAvailableUpdatedSignalable(isTask.asSignalable());
				// Losing the SBA leads to InactiveState, which drops the fetched config and the
				// HTTPS domain.
				if (!fixDiagnosticsService.isSbaAvailable())
				{
					fixStateMachine.assignState(new InactiveState());
					return;
				}

				// readonly
				fixDiagnosticsService.addReadOnlyUpdatedSignalable(isTask.asSignalable());
				// Registered on each pass, so a read-only change wakes the task.
				var newReadOnly = fixDiagnosticsService.isReadOnly();
				// Leaving read-only cancels a pending retry, so blocked actions run on this pass.
				if (newReadOnly != intReadOnly)
				{
					intReadOnly = newReadOnly;
					isTrs.setProperty("readOnly", intReadOnly);
					if (!intReadOnly)
					{
						fixRetryTimer.unschedule();
					}
				}

				// update
				var updateClientAndServerCertificate = false;
				var updateClientAndServerCertificateFingerprint = false;
				var updateServerCommonName = false;
				var updateNodeDigitalIdentityAndTrustOptions = false;
				var updateCertificateIssuanceCertificate = false;
				var updateCertificate = false;
				var updateNodeCertificateFingerprint = false;
				var updateClientCertificateThumbprints = false;
				var updateNewBasicConfig = false;

				///////////////////////////////////////////////////////////////////////////////
				// anynode config
				///////////////////////////////////////////////////////////////////////////////

				// anynodeConfig
				fixAnynodeConfigService.config().addUpdatedSignalable(isTask.asSignalable());
				// The config's updated signal wakes the task when the node configuration changes.
				PbOptional<AnynodeConfigSystemData> newAnynodeConfig = fixAnynodeConfigService.config().get();
				// An empty config does not replace the last present one, so a temporary outage of
				// the config service keeps the previously derived node identity. The update flag
				// is still raised, and the recomputation gives the same result.
				if (!newAnynodeConfig.equals(intAnynodeConfig))
				{
					if (newAnynodeConfig.isPresent())
					{
						intAnynodeConfig = newAnynodeConfig;
						isTrs.append(//
							getClass(), //
							"execute", //
							"The anynode configuration changed.");
					}
					else
					{
						isTrs.append(//
							getClass(), //
							"execute", //
							"The anynode configuration is not available but the service is keeping the last available configuration.");
					}
					updateNodeDigitalIdentityAndTrustOptions = true;
				}

				///////////////////////////////////////////////////////////////////////////////
				// certificate
				///////////////////////////////////////////////////////////////////////////////

				// extRpcOptions
				if (!extRpcOptions.equals(intRpcOptions))
				{
					intRpcOptions = extRpcOptions;
					// A changed RPC option cancels any pending error retry, so the new settings
					// are tried at once instead of after the 30 second back-off.
					isTrs.setProperty("rpcOptions", intRpcOptions.store(false));
					fixRetryTimer.unschedule();
					// An RPC change can alter the certificate, the node lookup, the fingerprint
					// source and the local SIP address, so every dependent step is flagged.
					updateClientAndServerCertificate = true;
					updateNodeDigitalIdentityAndTrustOptions = true;
					updateNodeCertificateFingerprint = true;
					updateNewBasicConfig = true;
				}

				// clientAndServerCertificate
				if ((intClientAndServerCertificate == null) //
						|| (updateClientAndServerCertificate))
				{
					// Left empty when no certificate is configured or it cannot be converted; an
					// unreadable certificate is traced and treated as absent.
					var newClientAndServerCertificate = PbOptional.<X509Certificate> empty();
					if (intRpcOptions.getCertificate().isPresent())
					{
						try
						{
							newClientAndServerCertificate = PbOptional.of(intRpcOptions.getCertificate().get().toCertificate());
						}
						catch (CryInvalidX509CertificateException e)
						{
							isTrs.appendBuffer(//
								getClass(), //
								"execute", //
								"Invalid client & server certificate is ignored.", //
								e, //
								false);
						}
					}
					// A changed certificate invalidates both its fingerprint and the server common
					// name taken from its subject.
					if ((intClientAndServerCertificate == null) //
							|| (!newClientAndServerCertificate.equals(intClientAndServerCertificate)))
					{
						intClientAndServerCertificate = newClientAndServerCertificate;
						isTrs.setProperty("clientAndServerCertificate", intClientAndServerCertificate);
						updateClientAndServerCertificateFingerprint = true;
						updateServerCommonName = true;
					}
				}

				// clientAndServerCertificateFingerprint
				if ((intClientAndServerCertificateFingerprint == null) //
						|| (updateClientAndServerCertificateFingerprint))
				{
					// The fingerprint of the RPC certificate becomes the first client certificate
					// thumbprint.
					var clientAndServerCertificateFingerprint = PbOptional.<String> empty();
					if (intClientAndServerCertificate.isPresent())
					{
						try
						{
							clientAndServerCertificateFingerprint = PbOptional.of(
								CertificateUtils.toFingerprintString(intClientAndServerCertificate.get()));
						}
						catch (CertificateEncodingException e)
						{
							isTrs.appendBuffer(//
								getClass(), //
								"execute", //
								"Invalid client certificate fingerprint is ignored.", //
								e, //
								false);
						}
					}
					if ((intClientAndServerCertificateFingerprint == null) //
							|| (!clientAndServerCertificateFingerprint.equals(intClientAndServerCertificateFingerprint)))
					{
						intClientAndServerCertificateFingerprint = clientAndServerCertificateFingerprint;
						isTrs.setProperty("clientAndServerCertificateFingerprint", intClientAndServerCertificateFingerprint);
						updateClientCertificateThumbprints = true;
					}
				}

				// serverCommonName
				if ((intServerCommonName == null) //
						|| (updateServerCommonName))
				{
					// The common name comes from the RPC certificate's subject, so without an RPC
					// certificate it stays empty and no new basic config is built.
					var newServerCommonName = PbOptional.<MsTeamsSbaServerCertificateCommonName> empty();
					if (intClientAndServerCertificate.isPresent())
					{
						// The subject is read in its string form and parsed; a parse failure is
						// traced and leaves the name empty.
						var name = intClientAndServerCertificate.get().getSubjectX500Principal().getName();
						X500Name x500Name = null;
						try
						{
							x500Name = X500Name.parse(name);
						}
						catch (PbParsingException e)
						{
							isTrs.appendFmtBuffer(//
								getClass(), //
								"execute", //
								"Invalid subject X500 name is ignored. Subject: %s", //
								e, //
								false, //
								name);
						}
						if (x500Name != null)
						{
							if (x500Name.getCommonName().isPresent())
							{
								// A name rejected by isOk is traced and ignored, which leaves the
								// name empty.
								if (MsTeamsSbaServerCertificateCommonName.isOk(x500Name.getCommonName().get()))
								{
									newServerCommonName = PbOptional.of(MsTeamsSbaServerCertificateCommonName.newInstance(x500Name.getCommonName().get()));
								}
								else
								{
									isTrs.appendFmt(//
										getClass(), //
										"execute", //
										"Invalid common name is ignored. Common name: %s",
										x500Name.getCommonName().get());
								}
							}
							else
							{
								isTrs.append(//
									getClass(), //
									"execute", //
									"Common name is not present.");
							}
						}
					}
					// Only a changed name flags the config for rebuilding.
					if ((intServerCommonName == null) //
							|| (!newServerCommonName.equals(intServerCommonName)))
					{
						intServerCommonName = newServerCommonName;
						isTrs.setProperty("serverCommonName", intServerCommonName);
						updateNewBasicConfig = true;
					}
				}

				// anynodeConfig: nodeDigitalIdentityAndTrustOptions
				if ((intNodeDigitalIdentityAndTrustOptions == null) //
						|| (updateNodeDigitalIdentityAndTrustOptions))
				{
					// Both start empty and are filled only if every lookup below succeeds; for any
					// other fingerprint source they stay empty.
					var nodeDigitalIdentityAndTrustOptions = PbOptional.<DigitalIdentityAndTrustOptions> empty();
					var newCertificateIssuance = PbOptional.<CertificateIssuance> empty();
					try
					{
						// The node identity is resolved only for the MS_TEAMS_NODE fingerprint
						// source. It follows the chain telephony stack → tenant → connectivity →
						// SIP node → SIP user agent → SIP stack → network security profile. Any
						// missing link leaves both the options and the issuance empty.
						if (intRpcOptions.getFingerprintSource() == MsTeamsSbaBasicFingerprintSource.MS_TEAMS_NODE)
						{
							// Without any node config, the empty table makes the first lookup
							// miss.
							var objects = (intAnynodeConfig.isPresent()) //
								? intAnynodeConfig.get().getData().getObjects()
								: ConfigStatusObjectTable.getEmptyInstance();
							// The chain starts at the telephony stack named by the RPC options.
							var msTeamsNode = objects.telephonyStacks().get(intRpcOptions.getMsTeamsNodeName());
							if (msTeamsNode.isPresent())
							{
								var msTeamsTenant = objects.msTeamsTenants().get(msTeamsNode.get().getConfig().getBackendStackName());
								if (msTeamsTenant.isPresent())
								{
									var msTeamsConnectivity = objects.msTeamsConnectivitys().get(msTeamsTenant.get().getConfig().getConnectivityName());
									if (msTeamsConnectivity.isPresent())
									{
										var sipNode = objects.telephonyViaSipStacks().get(msTeamsConnectivity.get().getConfig().getCloudSipNodeName());
										if (sipNode.isPresent())
										{
											var sipUserAgent = objects.sipUserAgentStacks().get(sipNode.get().getConfig().getBaseSipUserAgentStackName());
											if (sipUserAgent.isPresent())
											{
												var sipTransport = objects.sipStacks()
													.get(sipUserAgent.get().getConfig().getBaseSipStackName());
												if (sipTransport.isPresent())
												{
													var networkSecurityProfile = objects.networkSecurityProfiles()
														.get(sipTransport.get()
															.getConfig()
															.getTransportOptions()
															.getNetworkSecurityProfileName());
													if (networkSecurityProfile.isPresent())
													{
														// The profile resolves its effective identity and
														// trust options against the same object table.
														nodeDigitalIdentityAndTrustOptions = networkSecurityProfile//
															.get().getConfig()
															.getRelevantDigitalIdentityAndTrustOptions(objects);
														if (nodeDigitalIdentityAndTrustOptions.isPresent())
														{
															// A certificate issuance is looked up only when
															// those options name an issuance key.
															var key = nodeDigitalIdentityAndTrustOptions.get().getIdentityCertificateIssuanceKey();
															if (key.isPresent())
															{
																// The map entry is held in newCertificateIssuance
																// and released in the finally block.
																// intCertificateIssuance takes its own reference
																// through initOrCopy.
																newCertificateIssuance = References.set(newCertificateIssuance, fixCertificateIssuanceTableService.getMapEntry(key.get()));
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}

						// intCertificateIssuance
						if ((intCertificateIssuance == null) //
								|| (!newCertificateIssuance.equals(intCertificateIssuance)))
						{
							// The value-updated signalable is detached from the old issuance
							// before the reference is replaced. Otherwise the old issuance would
							// keep waking this task.
							if ((intCertificateIssuance != null) //
									&& (intCertificateIssuance.isPresent()))
							{
								if (intCertificateIssuanceCertificateUpdatedSignal != null)
								{
									intCertificateIssuance.get().removeValueUpdatedSignalable(intCertificateIssuanceCertificateUpdatedSignal.asSignalable());
								}
							}
							// initOrCopy tolerates the null first-run value and manages the
							// reference counts of the old and new optionals. ActiveState.leave
							// releases the result.
							intCertificateIssuance = References.initOrCopy(intCertificateIssuance, newCertificateIssuance);
							// The trace property records only the issuance key, or empty when
							// there is no issuance.
							var certificateIssuanceKey = PbOptional.<CertificateIssuanceKey> empty();
							if (intCertificateIssuance.isPresent())
							{
								certificateIssuanceKey = PbOptional.of(intCertificateIssuance.get().getKey());
							}
							isTrs.setProperty("certificateIssuance", certificateIssuanceKey);
							updateCertificateIssuanceCertificate = true;
						}

						// intNodeDigitalIdentityAndTrustOptions
						if ((intNodeDigitalIdentityAndTrustOptions == null) //
								|| (!nodeDigitalIdentityAndTrustOptions.equals(intNodeDigitalIdentityAndTrustOptions)))
						{
							// Changed identity options force the node certificate to be chosen
							// again.
							intNodeDigitalIdentityAndTrustOptions = nodeDigitalIdentityAndTrustOptions;
							isTrs.setProperty("nodeDigitalIdentityAndTrustOptions", intNodeDigitalIdentityAndTrustOptions);
							updateCertificate = true;
						}
					}
					finally
					{
						References.cleanup(newCertificateIssuance);
					}
				}

				// intCertificateIssuanceCertificate
				if ((intCertificateIssuanceCertificate == null) //
						|| (updateCertificateIssuanceCertificate) //
						|| ((intCertificateIssuanceCertificateUpdatedSignal != null) //
								&& (intCertificateIssuanceCertificateUpdatedSignal.isAsserted())))
				{
					// Also runs when the private issuance signal has fired, which means the
					// issuance got a new value since the last pass.
					var newCertificateIssuanceCertificate = PbOptional.<CryX509Certificate> empty();
					if (intCertificateIssuance.isPresent())
					{
						// A new signal for each recomputation starts unasserted, so the check
						// above fires only for value updates after this point. Its signalable
						// wakes the task when the issuance reports one.
						intCertificateIssuanceCertificateUpdatedSignal = Signal.newInstance();
						intCertificateIssuanceCertificateUpdatedSignal.addSignalable(isTask.asSignalable());
						intCertificateIssuance.get().addValueUpdatedSignalable(intCertificateIssuanceCertificateUpdatedSignal.asSignalable());
						var value = intCertificateIssuance.get().getValue();
						// An issuance without a value yet leaves the certificate empty until its
						// value updated signal fires.
						if (value.isPresent())
						{
							newCertificateIssuanceCertificate = PbOptional.of(value.get().getCertificate());
						}
					}
					// A changed issuance certificate matters only in VAULT mode, but the node
					// certificate step is flagged in every mode.
					if ((intCertificateIssuanceCertificate == null) //
							|| (!newCertificateIssuanceCertificate.equals(intCertificateIssuanceCertificate)))
					{
						intCertificateIssuanceCertificate = newCertificateIssuanceCertificate;
						isTrs.setProperty("certificateIssuanceCertificate", intCertificateIssuanceCertificate);
						updateCertificate = true;
					}
				}

				// intCertificate
				if ((intCertificate == null) //
						|| (updateCertificate))
				{
					// Stays empty unless node identity options exist; the default identity mode
					// applies when the options set none.
					var newCertificate = PbOptional.<CryX509Certificate> empty();
					if (intNodeDigitalIdentityAndTrustOptions.isPresent())
					{
						var identityMode = intNodeDigitalIdentityAndTrustOptions.get()
							.getIdentityMode().orDefault(DigitalIdentityAndTrustOptions.getIdentityModeDefault());
						switch (identityMode)
						{
							// VAULT takes the certificate from the certificate issuance, FIXED
							// uses the configured identity, and GENERATE leaves the node
							// certificate empty.
							case VAULT:
								newCertificate = intCertificateIssuanceCertificate;
								break;
							case FIXED:
								var identity = intNodeDigitalIdentityAndTrustOptions.get().getIdentity();
								if (identity.isPresent())
								{
									newCertificate = identity.get().getCertificate();
								}
								break;
							case GENERATE:
								break;
							default:
								throw new UnimplementedEnumError(identityMode);
						}
					}
					if ((intCertificate == null) //
							|| (!newCertificate.equals(intCertificate)))
					{
						intCertificate = newCertificate;
						isTrs.setProperty("certificate", intCertificate);
						updateNodeCertificateFingerprint = true;
					}
				}

				// intFingerprint
				if ((intFingerprint == null) //
						|| (updateNodeCertificateFingerprint))
				{
					// The second thumbprint depends on the fingerprint source: MS_TEAMS_NODE uses
					// the node certificate, CUSTOM uses the configured string as given, and NONE
					// adds nothing.
					var fingerprint = PbOptional.<String> empty();
					switch (intRpcOptions.getFingerprintSource())
					{
						case MS_TEAMS_NODE:
							if (intCertificate.isPresent())
							{
								try
								{
									fingerprint = PbOptional.of(CryX509CertificateUtils.toFingerprintString(intCertificate.get()));
								}
								catch (CertificateEncodingException | CryInvalidX509CertificateException e)
								{
									isTrs.appendBuffer(//
										getClass(), //
										"execute", //
										"Invalid Microsoft Teams Node certificate fingerprint is ignored.", //
										e, //
										false);
								}
							}
							break;
						case CUSTOM:
							fingerprint = intRpcOptions.getCustomFingerprint();
							break;
						case NONE:
							break;
						default:
							throw new UnimplementedEnumError(intRpcOptions.getFingerprintSource());
					}
					if ((intFingerprint == null) //
							|| (!fingerprint.equals(intFingerprint)))
					{
						intFingerprint = fingerprint;
						isTrs.setProperty("fingerprint", intFingerprint);
						updateClientCertificateThumbprints = true;
					}
				}

				// intClientCertificateThumbprint
				if ((intClientCertificateThumbprints == null) //
						|| (updateClientCertificateThumbprints))
				{
					// Capacity 2 fits the only two possible thumbprints: the client/server
					// certificate and the node or custom fingerprint. Either may be absent, so the
					// list can be empty.
					var builder = PbStringList.Builder.newInstance(2);
					// Example: with an RPC certificate fingerprint F1 and source CUSTOM set to F2,
					// the list is [F1, F2]; with source NONE it is [F1].
					if (intClientAndServerCertificateFingerprint.isPresent())
					{
						builder.add(intClientAndServerCertificateFingerprint.get());
					}
					if (intFingerprint.isPresent())
					{
						builder.add(intFingerprint.get());
					}
					var newClientCertificateThumbprints = builder.build();
					if ((intClientCertificateThumbprints == null) //
							|| (!newClientCertificateThumbprints.equals(intClientCertificateThumbprints)))
					{
						intClientCertificateThumbprints = newClientCertificateThumbprints;
						isTrs.setProperty("clientCertificateThumbprints", intClientCertificateThumbprints);
						updateNewBasicConfig = true;
					}
				}

				// newBasicConfig
				if ((intNewBasicConfig == null) //
						|| (updateNewBasicConfig))
				{
					var newNewBasicConfig = PbOptional.<MsTeamsSbaBasicConfig> empty();
					// Without a valid server common name no new config is produced, and the push
					// step and "up to date" status both stay false.
					if (intServerCommonName.isPresent())
					{
						// The desired config combines the local SIP address from the RPC options,
						// the server common name and the thumbprint list.
						var builder = MsTeamsSbaBasicConfig.Builder.newInstance()
							.setLocalSipIpAddress(intRpcOptions.getLocalSipAddress())
							.setServerCertificateCommonName(intServerCommonName)
							.setClientCertificateThumbprints(intClientCertificateThumbprints);
						newNewBasicConfig = PbOptional.of(builder.build());
					}
					// Only a change is traced; the push step below compares with intBasicConfig on
					// every pass.
					if ((intNewBasicConfig == null) //
							|| (!newNewBasicConfig.equals(intNewBasicConfig)))
					{
						intNewBasicConfig = newNewBasicConfig;
						isTrs.setProperty("newBasicConfig", intNewBasicConfig);
					}
				}

				///////////////////////////////////////////////////////////////////////////////
				// trust store
				///////////////////////////////////////////////////////////////////////////////

				// status: ...TrustStoreUpToDate
				var newEntry = MsTeamsSbaBasicConfigTrustStoreEntry.extractFrom(intRpcOptions);
				// Example: when the RPC options yield entry E and the personal store is recorded
				// with E but the trusted store with nothing, personal shows up to date and trusted
				// does not. With no configured entry, a flag is true only when nothing is recorded
				// for that store.
				externalizeStatus(
					extStatus.newBuilder()
						.setPersonalTrustStoreUpToDate(intPersonalTrustStoreEntry.equals(newEntry))
						.setTrustedTrustStoreUpToDate(intTrustedTrustStoreEntry.equals(newEntry))
						.setBasicConfigUpToDate((intNewBasicConfig.isPresent()) //
								&& (intBasicConfig.get().equals(intNewBasicConfig.get())))
						.build());

				// intPersonalTrustStoreSession
				fixLocalMachinePersonalTrustStoreSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
				// The session updated signal wakes the task when a store session appears or
				// changes, so actions blocked on a missing session resume.
				var newPersonalTrustStoreSession = fixLocalMachinePersonalTrustStoreSessionEstablisher.getSession();
				try
				{
					if (!newPersonalTrustStoreSession.equals(intPersonalTrustStoreSession))
					{
						// copy replaces the held session and adjusts reference counts. The
						// temporary returned by getSession is always released in the finally
						// block.
						intPersonalTrustStoreSession = References.copy(intPersonalTrustStoreSession, newPersonalTrustStoreSession);
						// A newly held session has its trace anchored under this service.
						if (intPersonalTrustStoreSession.isPresent())
						{
							intPersonalTrustStoreSession.get().completeAnchor(isTrs.parentAnchorFactory());
						}
					}
				}
				finally
				{
					References.cleanup(newPersonalTrustStoreSession);
				}

				// intTrustedTrustStoreSession
				fixLocalMachineTrustedTrustStoreSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
				// Same handling as the personal session, for the trusted store.
				var newTrustedTrustStoreSession = fixLocalMachineTrustedTrustStoreSessionEstablisher.getSession();
				try
				{
					if (!newTrustedTrustStoreSession.equals(intTrustedTrustStoreSession))
					{
						intTrustedTrustStoreSession = References.copy(intTrustedTrustStoreSession, newTrustedTrustStoreSession);
						if (intTrustedTrustStoreSession.isPresent())
						{
							intTrustedTrustStoreSession.get().completeAnchor(isTrs.parentAnchorFactory());
						}
					}
				}
				finally
				{
					References.cleanup(newTrustedTrustStoreSession);
				}

				///////////////////////////////////////////////////////////////////////////////
				// actions
				///////////////////////////////////////////////////////////////////////////////

				// statemachine: no actions while read-only or waiting for a retry
				if (intReadOnly)
				{
					// Derived values and status above are still refreshed while read-only; only
					// store changes and pushes wait.
					return;
				}
				// While a back-off is pending no action starts; the timer firing wakes the task to
				// try again.
				if (fixRetryTimer.isScheduled())
				{
					return;
				}

				// statemachine: remove outdated personal trust store entry
				if (intPersonalTrustStoreEntry.isPresent() //
						&& ((!newEntry.isPresent()) //
								|| (!intPersonalTrustStoreEntry.get().equals(newEntry.get()))))
				{
					// State: RemovingPersonalTrustStoreEntryState
					if (intPersonalTrustStoreSession.isPresent())
					{
						// Example: after the RPC certificate changes while both stores hold the
						// old entry, successive ActiveState passes remove the personal entry, then
						// the trusted one, then install the new entry into the personal store,
						// then into the trusted store, and only then push the config. Each step
						// runs in its own state and returns to a fresh ActiveState.
						fixStateMachine.assignState(new RemovingPersonalTrustStoreEntryState(intPersonalTrustStoreSession.get()));
					}
					// Without a session this returns without changing state, so the later actions
					// wait too until the session updated signal arrives.
					return;
				}

				// statemachine: remove outdated trusted trust store entry
				if (intTrustedTrustStoreEntry.isPresent() //
						&& ((!newEntry.isPresent()) //
								|| (!intTrustedTrustStoreEntry.get().equals(newEntry.get()))))
				{
					// State: RemovingTrustedTrustStoreEntryState
					if (intTrustedTrustStoreSession.isPresent())
					{
						// Reached only once the personal entry is no longer outdated.
						fixStateMachine.assignState(new RemovingTrustedTrustStoreEntryState(intTrustedTrustStoreSession.get()));
					}
					return;
				}

				// statemachine: install personal trust store entry
				if (newEntry.isPresent() //
						&& ((!intPersonalTrustStoreEntry.isPresent()) //
								|| (!newEntry.get().equals(intPersonalTrustStoreEntry.get()))))
				{
					// State: SettingPersonalTrustStoreEntryState
					if (intPersonalTrustStoreSession.isPresent())
					{
						// Installation starts only after both outdated entries are gone.
						fixStateMachine.assignState(new SettingPersonalTrustStoreEntryState(intPersonalTrustStoreSession.get(), newEntry.get()));
					}
					return;
				}

				// statemachine: install trusted trust store entry
				if (newEntry.isPresent() //
						&& ((!intTrustedTrustStoreEntry.isPresent()) //
								|| (!newEntry.get().equals(intTrustedTrustStoreEntry.get()))))
				{
					// State: SettingTrustedTrustStoreEntryState
					if (intTrustedTrustStoreSession.isPresent())
					{
						// The trusted store receives the same entry as the personal store.
						fixStateMachine.assignState(new SettingTrustedTrustStoreEntryState(intTrustedTrustStoreSession.get(), newEntry.get()));
					}
					return;
				}

				// statemachine: update basic config (also when a fresh GET found it already set: the
				// HTTPS domain is only built by a successful push, and InactiveState dropped it)
				if ((intNewBasicConfig.isPresent()) //
						&& ((!intNewBasicConfig.get().equals(intBasicConfig.get())) //
								|| (!extHttpsClientDomain.isPresent())))
				{
					// State: SettingBasicConfigState
					fixStateMachine.assignState(//
						new SettingBasicConfigState(//
							intNewBasicConfig.get(), //
							intRpcOptions.getCertificate(), //
							intRpcOptions.getPrivateKey(), //
							intRpcOptions.getCertificate()));
					return;
				}
			}

			/**
			 * Removes every registration that execute made; the private issuance signal is
			 * detached from the issuance below.
			 */
			@Override
			public void leave()
			{
				fixDiagnosticsService.removeSbaAvailableUpdatedSignalable(isTask.asSignalable());
				fixDiagnosticsService.removeReadOnlyUpdatedSignalable(isTask.asSignalable());
				fixAnynodeConfigService.config().removeUpdatedSignalable(isTask.asSignalable());
				fixLocalMachinePersonalTrustStoreSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());
				fixLocalMachineTrustedTrustStoreSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());

				// The issuance may still be null if the first pass never reached it. Otherwise its
				// signalable is detached and the reference dropped.
				if (intCertificateIssuance != null)
				{
					if ((intCertificateIssuance.isPresent()) //
							&& (intCertificateIssuanceCertificateUpdatedSignal != null))
					{
						intCertificateIssuance.get().removeValueUpdatedSignalable(intCertificateIssuanceCertificateUpdatedSignal.asSignalable());
					}
					References.cleanup(intCertificateIssuance);
				}
			}
		}

		//
		// state: RemovingPersonalTrustStoreEntryState
		//

		private class RemovingPersonalTrustStoreEntryState extends StateMachine.State
		{
			/**
			 * Retained in the constructor and released in leave, so it stays valid even if
			 * ActiveState's session is replaced meanwhile.
			 */
			private final WinTrustStoreSession personalTrustStoreSession;
			/**
			 * One future per computed fingerprint, filled in enter.
			 */
			private ArrayList<PbFutureResult<PbOptional<Void>, PbException>> removeEntryResults;

			private RemovingPersonalTrustStoreEntryState(
				WinTrustStoreSession personalTrustStoreSession)
			{
				PbArguments.checkNotNull(personalTrustStoreSession, "personalTrustStoreSession");

				this.personalTrustStoreSession = References.retain(personalTrustStoreSession);
			}

			@Override
			public void enter()
			{
				// ActiveState enters this state only while a personal entry is recorded.
				PbAsserts.assertPresent(intPersonalTrustStoreEntry, "intPersonalTrustStoreInstalledEntry");

				externalizeStatus(
					extStatus.newBuilder()
						.setState(MsTeamsSbaBasicConfigServiceState.REMOVING_PERSONAL_TRUST_STORE_ENTRY)
						.build());

				isTrs.appendFmt(//
					getClass(), //
					"enter", //
					"Removing personal trust store entry... Certificate(s): %s", //
					createTrsCertificatesNames(//
						intPersonalTrustStoreEntry.get().getCertificate(), //
						intPersonalTrustStoreEntry.get().getExtraCertificates()));
				var fingerprints = createCertificateFingerprints(//
					intPersonalTrustStoreEntry.get().getCertificate(), //
					intPersonalTrustStoreEntry.get().getExtraCertificates());
				// One remove request per fingerprint, covering the main certificate and every
				// extra certificate. Fingerprints that could not be computed are skipped and only
				// traced.
				removeEntryResults = new ArrayList<>(fingerprints.size());
				// Example: an entry with one main and one extra certificate issues two remove
				// requests. If neither fingerprint can be computed, the list is empty and the
				// entry is forgotten without any store call.
				for (var fingerprint: fingerprints)
				{
					var removeEntryResult = personalTrustStoreSession.removeEntry(fingerprint);
					removeEntryResult.addEndSignalable(isTask.asSignalable());
					removeEntryResults.add(removeEntryResult);
				}
			}

			@Override
			public void execute()
			{
				final var trsMethod = "execute";

				// Waits until every removal has ended. Only then are the results checked, so a
				// failure never leaves a request running with its signalable still attached.
				for (var removeEntryResult: removeEntryResults)
				{
					if (!removeEntryResult.isEnd())
					{
						return;
					}
				}

				// Results are read only after all have ended, and the first failure ends the
				// state.
				for (var removeEntryResult: removeEntryResults)
				{
					try
					{
						removeEntryResult.get();
					}
					catch (PbException e)
					{
						isTrs.appendExceptionNotable(//
							getClass(), //
							"execute", //
							"Removing personal trust store entry failed. Maybe is was already removed.", //
							e);
						// A failed removal is treated as done so that a removal already made
						// elsewhere cannot loop forever. The entry is forgotten and persisted
						// through externalizeOptions.
						intPersonalTrustStoreEntry = PbOptional.empty();
						externalizeOptions();
						fixStateMachine.assignState(new ActiveState());
						return;
					}
				}

				isTrs.append(//
					getClass(), //
					"execute", //
					"Removing personal trust store entry was successful.");
				// Forgetting the entry and rebuilding the options lets the next ActiveState pass
				// move on to the next removal or the install.
				intPersonalTrustStoreEntry = PbOptional.empty();
				externalizeOptions();
				fixStateMachine.assignState(new ActiveState());
			}

			/**
			 * Detaches every future and releases the retained session.
			 */
			@Override
			public void leave()
			{
				for (var removeEntryResult: removeEntryResults)
				{
					removeEntryResult.removeEndSignalable(isTask.asSignalable());
				}
				References.cleanup(personalTrustStoreSession);
			}
		}

		//
		// state: RemovingTrustedTrustStoreEntryState
		//

		private class RemovingTrustedTrustStoreEntryState extends StateMachine.State
		{
			/**
			 * Mirrors the personal removal state, for the trusted store.
			 */
			private final WinTrustStoreSession trustedTrustStoreSession;
			private ArrayList<PbFutureResult<PbOptional<Void>, PbException>> removeEntryResults;

			private RemovingTrustedTrustStoreEntryState(
				WinTrustStoreSession trustedTrustStoreSession)
			{
				PbArguments.checkNotNull(trustedTrustStoreSession, "trustedTrustStoreSession");

				this.trustedTrustStoreSession = References.retain(trustedTrustStoreSession);
			}

			@Override
			public void enter()
			{
				PbAsserts.assertPresent(intTrustedTrustStoreEntry, "intTrustedTrustStoreInstalledEntry");

				externalizeStatus(
					extStatus.newBuilder()
						.setState(MsTeamsSbaBasicConfigServiceState.REMOVING_TRUSTED_TRUST_STORE_ENTRY)
						.build());

				isTrs.appendFmt(//
					getClass(), //
					"enter", //
					"Removing trusted trust store entry... Certificate(s): %s", //
					createTrsCertificatesNames(//
						intTrustedTrustStoreEntry.get().getCertificate(), //
						intTrustedTrustStoreEntry.get().getExtraCertificates()));
				var fingerprints = createCertificateFingerprints(//
					intTrustedTrustStoreEntry.get().getCertificate(), //
					intTrustedTrustStoreEntry.get().getExtraCertificates());
				// Same sizing and the same skipping of fingerprints that could not be computed as
				// in the personal removal.
				removeEntryResults = new ArrayList<>(fingerprints.size());
				for (var fingerprint: fingerprints)
				{
					var removeEntryResult = trustedTrustStoreSession.removeEntry(fingerprint);
					removeEntryResult.addEndSignalable(isTask.asSignalable());
					removeEntryResults.add(removeEntryResult);
				}
			}

			@Override
			public void execute()
			{
				for (var removeEntryResult: removeEntryResults)
				{
					if (!removeEntryResult.isEnd())
					{
						return;
					}
				}

				for (var removeEntryResult: removeEntryResults)
				{
					try
					{
						removeEntryResult.get();
					}
					catch (PbException e)
					{
						isTrs.appendExceptionNotable(//
							getClass(), //
							"execute", //
							"Removing trusted trust store entry failed. Maybe is was already removed.", //
							e);
						// As for the personal store, a failure counts as removed, so the removal
						// cannot repeat endlessly.
						intTrustedTrustStoreEntry = PbOptional.empty();
						externalizeOptions();
						fixStateMachine.assignState(new ActiveState());
						return;
					}
				}

				isTrs.append(//
					getClass(), //
					"execute", //
					"Removing trusted trust store entry was successful.");
				intTrustedTrustStoreEntry = PbOptional.empty();
				externalizeOptions();
				fixStateMachine.assignState(new ActiveState());
			}

			@Override
			public void leave()
			{
				for (var removeEntryResult: removeEntryResults)
				{
					removeEntryResult.removeEndSignalable(isTask.asSignalable());
				}
				References.cleanup(trustedTrustStoreSession);
			}
		}

		//
		// state: SettingPersonalTrustStoreEntryState
		//

		private class SettingPersonalTrustStoreEntryState extends StateMachine.State
		{
			/**
			 * Session retained for this state; the entry to install comes from the RPC options.
			 */
			private final WinTrustStoreSession personalTrustStoreSession;
			private final MsTeamsSbaBasicConfigTrustStoreEntry newEntry;
			private PbFutureResult<PbOptional<Void>, PbException> putEntryResult;

			private SettingPersonalTrustStoreEntryState(
				WinTrustStoreSession personalTrustStoreSession,
				MsTeamsSbaBasicConfigTrustStoreEntry newEntry)
			{
				PbArguments.checkNotNull(newEntry, "newEntry");
				PbArguments.checkNotNull(personalTrustStoreSession, "personalTrustStoreSession");

				// The session is retained for the life of this state and released in leave.
				this.personalTrustStoreSession = References.retain(personalTrustStoreSession);
				this.newEntry = newEntry;
			}

			@Override
			public void enter()
			{
				externalizeStatus(
					extStatus.newBuilder()
						.setState(MsTeamsSbaBasicConfigServiceState.SETTING_PERSONAL_TRUST_STORE_ENTRY)
						.build());

				isTrs.appendFmt(//
					getClass(), //
					"enter", //
					"Setting personal trust store entry... Certificate(s): %s", //
					createTrsCertificatesNames(//
						newEntry.getCertificate(), //
						newEntry.getExtraCertificates()));
				// Puts the certificate, its extra certificates and the private key as one entry.
				putEntryResult = personalTrustStoreSession.putEntry(//
					newEntry.getCertificate(), //
					newEntry.getExtraCertificates(),
					newEntry.getPrivateKey());
				putEntryResult.addEndSignalable(isTask.asSignalable());
			}

			@Override
			public void execute()
			{
				// Waits for the single put result before reading it.
				if (!putEntryResult.isEnd())
				{
					return;
				}

				try
				{
					putEntryResult.get();
				}
				catch (PbException e)
				{
					isTrs.appendExceptionNotable(//
						getClass(), //
						"execute", //
						"Setting personal trust store entry failed.", //
						e);
					// A failed install keeps the old entry and sets intError, so ActiveState
					// starts the retry back-off before trying again.
					intError = true;
					fixStateMachine.assignState(new ActiveState());
					return;
				}

				isTrs.append(//
					getClass(), //
					"execute", //
					"Setting personal trust store entry was successful.");
				// The installed entry is recorded and written to the externalized options, so it
				// can be removed after a restart.
				intPersonalTrustStoreEntry = PbOptional.of(newEntry);
				externalizeOptions();
				fixStateMachine.assignState(new ActiveState());
			}

			@Override
			public void leave()
			{
				// Detaches the put result and releases the session.
				putEntryResult.removeEndSignalable(isTask.asSignalable());
				References.cleanup(personalTrustStoreSession);
			}
		}

		//
		// state: SettingTrustedTrustStoreEntryState
		//

		private class SettingTrustedTrustStoreEntryState extends StateMachine.State
		{
			/**
			 * Mirrors the personal setting state, for the trusted store.
			 */
			private final WinTrustStoreSession trustedTrustStoreSession;
			private final MsTeamsSbaBasicConfigTrustStoreEntry newEntry;
			private PbFutureResult<PbOptional<Void>, PbException> putEntryResult;

			private SettingTrustedTrustStoreEntryState(
				WinTrustStoreSession trustedTrustStoreSession,
				MsTeamsSbaBasicConfigTrustStoreEntry newEntry)
			{
				PbArguments.checkNotNull(newEntry, "newEntry");
				PbArguments.checkNotNull(trustedTrustStoreSession, "trustedTrustStoreSession");

				this.trustedTrustStoreSession = References.retain(trustedTrustStoreSession);
				this.newEntry = newEntry;
			}

			@Override
			public void enter()
			{
				externalizeStatus(
					extStatus.newBuilder()
						.setState(MsTeamsSbaBasicConfigServiceState.SETTING_TRUSTED_TRUST_STORE_ENTRY)
						.build());

				isTrs.appendFmt(//
					getClass(), //
					"enter", //
					"Setting trusted trust store entry... Certificate(s): %s", //
					createTrsCertificatesNames(//
						newEntry.getCertificate(), //
						newEntry.getExtraCertificates()));
				// The trusted store gets the same certificate, chain and key as the personal
				// store.
				putEntryResult = trustedTrustStoreSession.putEntry(//
					newEntry.getCertificate(), //
					newEntry.getExtraCertificates(),
					newEntry.getPrivateKey());
				putEntryResult.addEndSignalable(isTask.asSignalable());
			}

			@Override
			public void execute()
			{
				if (!putEntryResult.isEnd())
				{
					return;
				}

				try
				{
					putEntryResult.get();
				}
				catch (PbException e)
				{
					isTrs.appendExceptionNotable(//
						getClass(), //
						"execute", //
						"Setting trusted trust store entry failed.", //
						e);
					intError = true;
					fixStateMachine.assignState(new ActiveState());
					return;
				}

				isTrs.append(//
					getClass(), //
					"execute", //
					"Setting trusted trust store entry was successful.");
				// Recording the entry makes the trusted-store up-to-date flag true on the next
				// ActiveState pass.
				intTrustedTrustStoreEntry = PbOptional.of(newEntry);
				externalizeOptions();
				fixStateMachine.assignState(new ActiveState());
			}

			@Override
			public void leave()
			{
				putEntryResult.removeEndSignalable(isTask.asSignalable());
				References.cleanup(trustedTrustStoreSession);
			}
		}

		//
		// state: SettingBasicConfigState
		//

		private class SettingBasicConfigState extends StateMachine.State
		{
			/**
			 * Start time of the PUT, reported in every lastRequestInfo this state writes.
			 */
			private DateTime executionTime;
			private final MsTeamsSbaBasicConfig newBasicConfig;
			/**
			 * Client certificate, key and server certificate for the HTTPS domain published after
			 * success; the PUT itself does not use them.
			 */
			private final PbOptional<CryX509Certificate> clientCertificate;
			private final PbOptional<CryPkeyPrivate> clientPrivateKey;
			private final PbOptional<CryX509Certificate> serverCertificate;
			private HttpClientPutRequest request;
			private HttpClientBufferedReceiver bufferedReceiver;

			/**
			 * All four values are fixed at entry, so a config change made during the PUT is picked
			 * up by the next ActiveState pass instead.
			 */
			private SettingBasicConfigState(
				MsTeamsSbaBasicConfig newBasicConfig, //
				PbOptional<CryX509Certificate> clientCertificate, //
				PbOptional<CryPkeyPrivate> clientPrivateKey,
				PbOptional<CryX509Certificate> serverCertificate)
			{
				PbArguments.checkNotNull(newBasicConfig, "newBasicConfig");
				PbArguments.checkNotNull(clientCertificate, "clientCertificate");
				PbArguments.checkNotNull(clientPrivateKey, "clientPrivateKey");
				PbArguments.checkNotNull(serverCertificate, "serverCertificate");

				this.newBasicConfig = newBasicConfig;
				this.clientCertificate = clientCertificate;
				this.clientPrivateKey = clientPrivateKey;
				this.serverCertificate = serverCertificate;
			}

			@Override
			public void enter()
			{
				externalizeStatus(
					extStatus.newBuilder()
						.setState(MsTeamsSbaBasicConfigServiceState.SETTING_BASIC_CONFIG)
						.build());

				final var requestOptions = HttpClientRequestOptions.Builder //
					.newInstance(URL)
					.setHeaders(HttpHeader.ContentType.APPLICATION_JSON_CHARSET_UTF8)
					.build();
				// The JSON is encoded as UTF-8, which matches the content type header set above.
				var newConfigJson = newBasicConfig.toJson();
				var newConfigBuffer = newConfigJson.toBuffer(StandardCharsets.UTF_8);
				isTrs.appendBuffer(//
					getClass(), //
					"enter", //
					"Setting basic config...", //
					requestOptions.store(false), //
					false);
				isTrs.appendFmtBuffer(//
					getClass(), //
					"enter", //
					"Basic config: %d Bytes", //
					newConfigJson, //
					false, //
					newConfigBuffer.size());

				// Taken before the request is created, so the error and success records share this
				// start time.
				executionTime = DateTime.newInstanceNow();
				request = HttpClientPutRequest.newInstance(fixHttpClientDomain, requestOptions, isTrs.parentAnchorFactory());
				request.send(newConfigBuffer);
				// The whole JSON body is sent at once and the send is closed before waiting for
				// the response.
				request.setSendCompleted();
				request.addEndSignalable(isTask.asSignalable());
			}

			@Override
			public void execute()
			{
				if (bufferedReceiver == null)
				{
					if (!request.isEnd())
					{
						return;
					}

					final HttpClientResponse response;
					try
					{
						response = request.getResponse();
					}
					catch (PbException e)
					{
						isTrs.appendNotable(//
							getClass(), //
							"execute", //
							"Setting basic config failed: Request error.");
						// No status line exists for a request error, so only the error text is
						// recorded.
						externalizeStatus(
							extStatus.newBuilder()
								.setLastRequestInfo(
									MsTeamsSbaHttpRequestInfo.newInstance(
										executionTime,
										PbOptional.empty(),
										PbOptional.of("HTTP request error.")))
								.build());
						// Unlike the GET, a failed PUT returns to ActiveState. The back-off starts
						// there and the fetched config stays in place.
						intError = true;
						fixStateMachine.assignState(new ActiveState());
						return;
					}
					try
					{
						bufferedReceiver = HttpClientBufferedReceiver
							.newInstance(response, MAX_BUFFER_SIZE, isTrs.parentAnchorFactory());
						bufferedReceiver.addEndSignalable(isTask.asSignalable());
					}
					finally
					{
						References.cleanup(response);
					}
				}

				if (!bufferedReceiver.isEnd())
				{
					return;
				}

				var receiveBuffer = bufferedReceiver.getReceiveBuffer();
				if (!receiveBuffer.isPresent())
				{
					isTrs.appendNotable(//
						getClass(), //
						"process", //
						"Setting basic config failed: Response error.");
					// The status line is known here, so it is recorded together with the error
					// text.
					externalizeStatus(
						extStatus.newBuilder()
							.setLastRequestInfo(
								MsTeamsSbaHttpRequestInfo.newInstance(
									executionTime,
									PbOptional.of(bufferedReceiver.getStatusLine()),
									PbOptional.of("HTTP response error.")))
							.build());
					intError = true;
					fixStateMachine.assignState(new ActiveState());
					return;
				}

				final var statusLine = bufferedReceiver.getStatusLine();
				// The PUT accepts both 200 and 202.
				if ((statusLine.getStatusCode() != 200) //
						&& (statusLine.getStatusCode() != 202))
				{
					isTrs.appendFmtNotable(
						getClass(),
						"execute",
						"Setting basic config failed: Unexpected status code. Status code: %d, Reason: %s",
						statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
					// The response body, decoded with the response charset, is recorded as the
					// error description.
					externalizeStatus(
						extStatus.newBuilder()
							.setLastRequestInfo(
								MsTeamsSbaHttpRequestInfo.newInstance(
									executionTime,
									PbOptional.of(statusLine),
									PbOptional.of(receiveBuffer.get().readString(bufferedReceiver.getCharset()))))
							.build());
					intError = true;
					fixStateMachine.assignState(new ActiveState());
					return;
				}

				isTrs.append(//
					getClass(), //
					"execute", //
					"Setting basic config successful.");

				// set new HttpsClientDomain

				var serverCertificates = CryX509CertificateSet.Builder.newInstance();
				// Without an RPC certificate the server certificate set stays empty.
				if (serverCertificate.isPresent())
				{
					serverCertificates.add(serverCertificate.get());
				}
				// Once the push succeeds, an HTTPS domain is published that pins the RPC
				// certificate as the only server certificate. Built-in roots and hostname checks
				// are off, TLS 1.2 is used, and the same certificate with its key serves as the
				// client identity.
				setHttpsClientDomain(
					HttpClientDomainOptions
						.Builder
						.newInstance()
						.setProtocols(HttpClientDomainTlsProtocol.TLSv1_2)
						.setClientCertificate(clientCertificate)
						.setClientPrivateKey(clientPrivateKey)
						.setServerCertificates(serverCertificates.build())
						.setBuiltInServerCertificates(false)
						.setHostnameVerification(false)
						.build());

				// set new basic config

				intBasicConfig = PbOptional.of(newBasicConfig);
				// With intBasicConfig equal to the pushed config and a domain published, the next
				// ActiveState pass finds nothing to push.
				externalizeStatus(
					extStatus.newBuilder()
						.setBasicConfig(intBasicConfig)
						.setLastRequestInfo(
							MsTeamsSbaHttpRequestInfo.newInstance(
								executionTime,
								PbOptional.of(statusLine),
								PbOptional.empty()))
						.build());

				fixStateMachine.assignState(new ActiveState());
			}

			/**
			 * Same cleanup as the GET state; the receiver is still null when the request failed.
			 */
			@Override
			public void leave()
			{
				request.removeEndSignalable(isTask.asSignalable());
				if (bufferedReceiver != null)
				{
					bufferedReceiver.removeEndSignalable(isTask.asSignalable());
				}
				References.cleanup(request);
				References.cleanupNullable(bufferedReceiver);
			}
		}

		//
		// state: end
		//

		private class EndState extends StateMachine.State
		{
			/**
			 * Reached from the waiting, inactive and active states once extHalt is set. It stops
			 * the back-off timer and finishes the halt through haltTask.
			 */
			@Override
			public void execute()
			{
				fixRetryTimer.unschedule();
				haltTask();
			}
		}
	}
}
