/*
 * Works out which IPC access data a live trace connection to a UCMA telephony stack should use,
 * taking it from the running configuration and keeping the result up to date. The public class is
 * a thin, monitor-guarded wrapper that forwards every call to Imp, a task that re-reads the
 * configuration each time the configuration service signals an update. Each run scans the
 * configured UCMA stacks, builds access data from each stack's IPC client settings and, for TLS,
 * from its network security profile. It stores the result and fires a one-shot signal only when
 * the result differs from the previous one.
 */
package de.galberex.anfe.anynodeucma_live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.client.IpcClientOptionsHost;
import de.galberex.ipc.transport.IpcTransport;

public final class AnynodeucmaLiveTraceAccessDataPickingService extends SyncHaltTaskTemplate
{
	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, AnynodeucmaLiveTraceAccessDataPickingService.class);

	/**
	 * Creates the task body first and hands it to the wrapper constructor.
	 */
	public static AnynodeucmaLiveTraceAccessDataPickingService newInstance(final AnynodeConfigService anynodeConfigService, final TraceAnchorFactory anchorFactory)
	{
		final Imp imp = new Imp(anynodeConfigService, anchorFactory);
		try
		{
			return new AnynodeucmaLiveTraceAccessDataPickingService(imp);
		}
		finally
		{
			// Runs whether or not construction throws, so the factory's own reference to imp is
			// always given up.
			References.cleanup(imp);
		}
	}

	private AnynodeucmaLiveTraceAccessDataPickingService(final Imp imp)
	{
		super(SORT, imp);
	}

	/**
	 * Returns the last value computed by the task; it stays empty until the first run has found a
	 * usable stack.
	 */
	public PbOptional<IpcAccessData> getValue()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getValue();
		}
	}

	/**
	 * A signalable added here hears only the next change, because Imp swaps in a new signal after
	 * each assertion.
	 */
	public void addValueUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeValueUpdatedSignalable(signalable);
		}
	}

	private Imp imp()
	{
		return (Imp) imp;
	}

	/**
	 * Holds the computed access data and its update signal, both guarded by isMonitor, and does
	 * the work when the task runs.
	 */
	static final class Imp extends SyncHaltTaskTemplate.Imp
	{
		public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		private final AnynodeConfigService fixAnynodeConfigService;

		private PbOptional<IpcAccessData> extValue = PbOptional.empty();
		/**
		 * Replaced by a fresh instance each time it is asserted, so each signal object fires once.
		 */
		private Signal extValueUpdatedSignal = Signal.newInstance();

		private Imp(final AnynodeConfigService anynodeConfigService, final TraceAnchorFactory anchorFactory)
		{
			super(SORT, AnynodeucmaLiveTraceAccessDataPickingService.class, anchorFactory);

			PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
			// Retained here and released in onReleaseImpl after the config update signalable has
			// been removed.
			fixAnynodeConfigService = References.retain(anynodeConfigService);
		}

		public PbOptional<IpcAccessData> getValue()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return extValue;
			}
		}

		public void addValueUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extValueUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeValueUpdatedSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				extValueUpdatedSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void onReleaseImpl()
		{
			// Unregisters the task from config updates before the config service reference is
			// dropped, since the registration reaches the service through that reference.
			fixAnynodeConfigService.config().removeUpdatedSignalable(isTask.asSignalable());

			References.cleanup(fixAnynodeConfigService);
		}

		@Override
		protected void startImpl()
		{
			// Schedules the first run, which computes the initial value and registers for config
			// updates.
			isTask.schedule();
		}

		protected void runImpl()
		{
			// Registers again on every run because the update registration has to be renewed after
			// each notification, matching the one-shot signal pattern this class uses for its own
			// listeners.
			fixAnynodeConfigService.config().addUpdatedSignalable(isTask.asSignalable());

			// get current ConfigStatusObjectTable (or empty instance)
			final PbOptional<AnynodeConfigSystemData> runningConfig = fixAnynodeConfigService.config().get();
			// With no running config the table is empty, the loop does nothing and the value
			// becomes empty.
			ConfigStatusObjectTable objectTable = ConfigStatusObjectTable.getEmptyInstance();
			if (runningConfig.isPresent())
			{
				objectTable = runningConfig.get().getData().getObjects();
			}

			PbOptional<IpcAccessData> newValue = PbOptional.empty();

			for (final TelephonyViaUcmaStack telephonyViaUcmaStack : objectTable.telephonyViaUcmaStacks())
			{
				// get InterprocessCommunicationClient of current TelephonyViaUcmaStack
				final PbOptional<InterprocessCommunicationClient> client = objectTable
						.interprocessCommunicationClients() //
						.get(telephonyViaUcmaStack.getConfig().getInterprocessCommunicationClientName());
				// Stacks whose named IPC client is missing, or whose client has no host, are
				// skipped.
				if (!client.isPresent())
				{
					continue;
				}

				// get Host from current InterprocessCommunicationClient
				final PbOptional<IpcClientOptionsHost> clientHost = client.get().getConfig().getHost();
				if (!clientHost.isPresent())
				{
					continue;
				}

				/*
				 * local host detection
				 */
				// check if host is an ip address
				boolean localhost = false;
				// The host is parsed first as an IP address; if that works, address is set and
				// host stays empty.
				final PbOptional<InAddress> address = InAddress.fromString(clientHost.get().toString());
				PbOptional<IdnaDomainName> host = PbOptional.empty();
				// Otherwise the host must parse as a domain name; only then is host set, with
				// address left empty, and the builder receives both optionals.
				if (!address.isPresent())
				{
					// check if host is "localhost"
					host = IdnaDomainName.fromString(clientHost.get().toString());
					if (!host.isPresent())
					{
						continue;
					}
					// Trimmed and lower-cased so that, for example, " LocalHost" is still taken as
					// local.
					final String hostStr = host.get().toString().trim().toLowerCase();
					localhost = "localhost".equals(hostStr);
				}
				else
				{
					// check if address is a loopback address
					localhost = address.get().isLoopback();
				}

				/*
				 * check port and transport and optional TLS parameters
				 */
				final IpcTransport transport = client.get().getConfig().getTransport()
						.orDefault(InterprocessCommunicationClientOptions.getTransportDefault());
				// The default port depends on the transport, so the transport has to be resolved
				// first.
				final TcpPort port = client.get().getConfig().getPort()
						.orDefault(InterprocessCommunicationClientOptions.getPortDefault(transport));

				// These stay empty for plain TCP; only the TLS branch fills them.
				PbOptional<CryX509Certificate> clientCertificate = PbOptional.empty();
				PbOptional<CryPkeyPrivate> clientPrivateKey = PbOptional.empty();
				PbOptional<CryX509Certificate> serverCertificate = PbOptional.empty();

				switch (transport)
				{
				case TCP:
					// nothing to do
					break;
				case TLS:
					// get NetworkSecurityProfile from InterprocessCommunicationClientOptions (if available)
					final PbOptional<NetworkSecurityProfile> networkSecurityProfile = objectTable
							.networkSecurityProfiles() //
							.get(client.get().getConfig().getNetworkSecurityProfileName());
					if (!networkSecurityProfile.isPresent())
					{
						// Inside the switch, continue goes on to the next stack in the loop, so a
						// TLS client lacking any part of its identity or trust is skipped
						// entirely.
						continue;
					}

					final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions = networkSecurityProfile
							.get().getConfig().getRelevantDigitalIdentityAndTrustOptions(objectTable);
					if (!digitalIdentityAndTrustOptions.isPresent())
					{
						continue;
					}

					final PbOptional<CryX509Identity> identity = digitalIdentityAndTrustOptions.get().getIdentity();
					if (!identity.isPresent())
					{
						continue;
					}

					clientCertificate = identity.get().getCertificate();
					if (!clientCertificate.isPresent())
					{
						continue;
					}

					clientPrivateKey = identity.get().getPrivateKey();
					if (!clientPrivateKey.isPresent())
					{
						continue;
					}

					// Only the first trusted certificate of the profile is used as the server
					// certificate.
					serverCertificate = digitalIdentityAndTrustOptions.get().getTrustedCertificates().getFirst();
					if (!serverCertificate.isPresent())
					{
						continue;
					}
					break;
				default:
					// Any transport other than TCP or TLS stops the run with an error instead of
					// being skipped.
					throw new UnimplementedEnumError(transport);
				}

				final IpcAccessData currentAccessData = IpcAccessData.Builder.newInstance()
						.setAddress(address)
						.setHost(host)
						.setPort(port)
						.setTransport(transport)
						.setClientCertificate(clientCertificate)
						.setClientPrivateKey(clientPrivateKey)
						.setServerCertificate(serverCertificate)
						.build();

				// A local stack replaces any earlier remote choice.
				if (localhost)
				{
					newValue = PbOptional.of(currentAccessData);
					break;
				}

				// Keeps the first remote candidate, so later remote stacks never override it.
				if (!newValue.isPresent())
				{
					newValue = PbOptional.of(currentAccessData);
				}
			}

			// Unchanged results produce no trace output and no signal, so listeners are woken only
			// by real changes.
			if (!newValue.equals(extValue))
			{
				if (newValue.isPresent())
				{
					isTrs.appendBuffer(
							getClass(),
							"run",
							"IPC access data changed.",
							newValue.get().store(),
							false);
				}
				else
				{
					isTrs.append(getClass(), "run", "IPC access data not available.");
				}

				extValue = newValue;
				// Wakes the listeners registered so far, then starts an empty signal for the next
				// change.
				extValueUpdatedSignal.setAsserted();
				extValueUpdatedSignal = Signal.newInstance();
			}
		}
	}
}
