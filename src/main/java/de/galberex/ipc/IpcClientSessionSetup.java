/*
 * Sets up an IPC client session asynchronously: it checks the options, then either connects
 * straight to a configured address or resolves a host name through DNS and tries each resolved
 * address in turn, and on the first transport channel that opens it creates an IpcClientSession.
 * The public wrapper only takes isMonitor, checks that it has not been released and delegates to
 * Imp. Imp drives a StateMachine: startImpl picks the first state and schedules the task, and
 * runImpl calls proceed on every run. States register the task on their pending futures, so each
 * completion runs the task again. The outcome is read through getResult and the end signal.
 */
package de.galberex.ipc;

import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressList;
import de.galberex.network.dns.DnsQuery;
import de.galberex.network.dns.DnsQueryException;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class IpcClientSessionSetup extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, IpcClientSessionSetup.class);

	public static final TcpPort DEFAULT_PORT = TcpPort.newInstance(12101);


	public static IpcClientSessionSetup newInstance(final IpcClientSessionSetupOptions options, final IpcClientSessionOptions sessionOptions, final TraceAnchorFactory anchorFactory) {

		// The finally block releases this method's local reference to imp on both paths, whether
		// the wrapper constructor returns or throws.
		var imp = new Imp(options, sessionOptions, anchorFactory);
		try {
			return new IpcClientSessionSetup(imp);
		}
		finally {
			References.cleanup(imp);
		}
	}


	private IpcClientSessionSetup(final Imp imp) {

		super(SORT, imp);
	}


	public IpcClientSessionSetupOptions getOptions() {

		// Every public accessor follows the same pattern: lock, checkReleased, then delegate, so a
		// released wrapper fails before Imp is touched.
		synchronized (isMonitor) {
			checkReleased();
			return imp().getOptions();
		}
	}


	public IpcClientSession getResult() throws PbException {

		synchronized (isMonitor) {
			checkReleased();
			return imp().getResult();
		}
	}


	public boolean isEnd() {

		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}


	public void addEndSignalable(final Signalable signalable) {

		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}


	public void removeEndSignalable(final Signalable signalable) {

		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}


	private Imp imp() {

		return (Imp)imp;
	}


	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, Imp.class);


		/**
		 * Fields prefixed fix are assigned once in the constructor. Fields prefixed ext are
		 * written by the states and read by the accessors under isMonitor.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();

		private final IpcClientSessionSetupOptions fixOptions;
		private final IpcClientSessionOptions fixSessionOptions;

		/**
		 * Set only on the success path of ConnectingToAddressState, and released in onReleaseImpl.
		 */
		private IpcClientSession extResult;
		/**
		 * Set on missing options, on a DNS failure, when the address list runs out, or when the
		 * last possible connect fails.
		 */
		private PbException extException;
		private final Signal extEndSignal = Signal.newInstance();


		private Imp(final IpcClientSessionSetupOptions options, final IpcClientSessionOptions sessionOptions, final TraceAnchorFactory anchorFactory) {

			super(SORT, IpcClientSessionSetup.class, anchorFactory);

			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(sessionOptions, "sessionOptions");

			fixOptions = options;
			fixSessionOptions = sessionOptions;
		}


		public IpcClientSessionSetupOptions getOptions() {

			synchronized (isMonitor) {
				checkReleased();
				return fixOptions;
			}
		}


		public IpcClientSession getResult() throws PbException {

			synchronized (isMonitor) {
				checkReleased();
				// The exception is checked first, so a failed setup reports its cause. If the task
				// halted before either field was set, for example because extHalt was seen in an
				// enter method, the method falls through to IllegalStateException.
				if (extException != null) throw extException;
				if (extResult == null) throw new IllegalStateException();
				// The caller receives its own retained reference, separate from the one Imp keeps
				// and releases in onReleaseImpl.
				return References.retain(extResult);
			}
		}


		public boolean isEnd() {

			synchronized (isMonitor) {
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}


		public void addEndSignalable(final Signalable signalable) {

			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}


		public void removeEndSignalable(final Signalable signalable) {

			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}


		@Override
		protected void startImpl() {

			isTrs.setConfiguration(fixOptions.store(false));

			var transport = fixOptions.getTransport().orDefault(IpcClientSessionSetupOptions.getTransportDefault());

			// An address or a host is always required, and TLS also needs the client certificate,
			// the client private key and the server certificate. For example, TLS with a host but
			// no private key marks the end and halts without ever starting the state machine.
			boolean insufficentData = false;
			if (!fixOptions.getAddress().isPresent() && !fixOptions.getHost().isPresent()) insufficentData = true;
			if (transport == IpcTransport.TLS) {
				if (!fixOptions.getClientCertificate().isPresent()) insufficentData = true;
				if (!fixOptions.getClientPrivateKey().isPresent()) insufficentData = true;
				if (!fixOptions.getServerCertificate().isPresent()) insufficentData = true;
			}
			if (insufficentData) {
				extException = new IpcClientSessionInsufficientDataException();
				extEndSignal.setAsserted();
				haltTask();
				return;
			}

			// The default port is chosen per transport, so it is looked up only after the
			// transport has been settled.
			var remotePort = fixOptions.getPort().orDefault( IpcClientSessionSetupOptions.getPortDefault(transport));

			// A configured address takes precedence. The optional host is passed along as
			// remoteHost, so a failed direct connect can fall back to resolving that host.
			// remainingAddresses is empty because there is no resolved list yet.
			if (fixOptions.getAddress().isPresent()) {
				fixStateMachine.start(new ConnectingToAddressState(
					fixOptions.getLocalAddress(),
					fixOptions.getLocalPort(),
					fixOptions.getAddress().get(),
					PbOptional.empty(),
					fixOptions.getHost(),
					remotePort,
					transport
				));
			}
			else if (fixOptions.getHost().isPresent()) {
				fixStateMachine.start(new ResolvingHostState(
					fixOptions.getLocalAddress(),
					fixOptions.getLocalPort(),
					fixOptions.getHost().get(),
					remotePort,
					transport
				));
			}
			else throw new PbUnreachableCodeError();

			// Scheduling the task lets runImpl begin driving the machine through proceed.
			isTask.schedule();
		}


		@Override
		protected void runImpl() {

			// A state whose future is still pending returns at once, and it runs again when that
			// future's end signal wakes the task.
			fixStateMachine.proceed();
		}


		@Override
		protected void onReleaseImpl() {

			// The nullable cleanup is used because extResult stays null whenever setup failed or
			// was halted.
			References.cleanupNullable(extResult);

			super.onReleaseImpl();
		}


		/**
		 * Runs a DNS query for the host and passes the whole address list to
		 * GettingNextHostAddressState. A DNS error ends the setup with that exception.
		 */
		private class ResolvingHostState extends StateMachine.State {

			private final PbOptional<InAddress> localAddress;
			private final PbOptional<TcpPort> localPort;
			private final IdnaDomainName host;
			private final TcpPort remotePort;
			private final IpcTransport transport;

			private PbFutureResult<InAddressList, DnsQueryException> addressesResult;


			private ResolvingHostState(final PbOptional<InAddress> localAddress, final PbOptional<TcpPort> localPort, final IdnaDomainName host, final TcpPort remotePort, final IpcTransport transport) {

				PbArguments.checkNotNull(localAddress, "localAddress");
				PbArguments.checkNotNull(localPort, "localPort");
				PbArguments.checkNotNull(host, "host");
				PbArguments.checkNotNull(remotePort, "remotePort");
				PbArguments.checkNotNull(transport, "transport");

				this.localAddress = localAddress;
				this.localPort = localPort;
				this.host = host;
				this.remotePort = remotePort;
				this.transport = transport;
			}


			@Override
			public void enter() {

				// If a halt was requested, the state goes straight to EndState without starting a
				// query, and neither result nor exception is set.
				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				isTrs.appendFmt(getClass(), "enter", "Resolving hostname (Hostname: %s)...", host);

				addressesResult = DnsQuery.getAddresses(host, PbOptional.of(isTrs.parentAnchorFactory()));
				// Registering the task's signalable makes the completion of the DNS query run
				// execute again.
				addressesResult.addEndSignalable(isTask.asSignalable());
			}


			@Override
			public void execute() {

				if (!addressesResult.isEnd()) return;

				InAddressList addresses;
				try {
					addresses = addressesResult.get();
				}
				catch (final DnsQueryException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), "execute", "Resolving hostname failed.", e, false);
					extException = e;
					fixStateMachine.assignState(new EndState());
					return;
				}
				isTrs.appendBuffer(getClass(), "execute", "Resolving hostname successful.", addresses.store(), false);

				fixStateMachine.assignState(new GettingNextHostAddressState(localAddress, localPort, addresses, remotePort, transport));
			}


			@Override
			public void leave() {

				// The null check covers the halt path in enter, which leaves addressesResult
				// unassigned. Unregistering stops the query from waking the task after this state
				// has been left.
				if (addressesResult != null) addressesResult.removeEndSignalable(isTask.asSignalable());
			}
		}


		/**
		 * Takes the first remaining address and carries the rest forward. Example: [A, B] connects
		 * to A with [B] remaining. If A fails, this state runs again with [B] and connects to B
		 * with [] remaining. If B fails, it runs with [] and ends with "Address list exhausted."
		 */
		private class GettingNextHostAddressState extends StateMachine.State {

			private final PbOptional<InAddress> localAddress;
			private final PbOptional<TcpPort> localPort;
			private final InAddressList remainingAddresses;
			private final TcpPort remotePort;
			private final IpcTransport transport;


			private GettingNextHostAddressState(final PbOptional<InAddress> localAddress, final PbOptional<TcpPort> localPort, final InAddressList remainingAddresses, final TcpPort remotePort, final IpcTransport transport) {

				PbArguments.checkNotNull(localAddress, "localAddress");
				PbArguments.checkNotNull(localPort, "localPort");
				PbArguments.checkNotNull(remainingAddresses, "remainingAddresses");
				PbArguments.checkNotNull(remotePort, "remotePort");
				PbArguments.checkNotNull(transport, "transport");

				this.localAddress = localAddress;
				this.localPort = localPort;
				this.remainingAddresses = remainingAddresses;
				this.remotePort = remotePort;
				this.transport = transport;
			}


			@Override
			public void execute() {

				if (remainingAddresses.isEmpty()) {
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "Address list exhausted.");
					extException = new IpcClientSessionException("Address list exhausted.");
					fixStateMachine.assignState(new EndState());
					return;
				}

				var remainingAddressesBuilder = remainingAddresses.newBuilder();
				var nextAddress = remainingAddressesBuilder.remove(0);

				// remoteHost is left empty here, so a failed connect to a resolved address never
				// triggers another DNS resolution and the loop cannot repeat.
				fixStateMachine.assignState(new ConnectingToAddressState(localAddress, localPort, nextAddress, PbOptional.of(remainingAddressesBuilder.build()), PbOptional.empty(), remotePort, transport));
			}
		}


		/**
		 * Opens a transport channel to one address and turns it into a session. On failure it
		 * decides whether to try the next address, resolve the host, or give up.
		 */
		private class ConnectingToAddressState extends StateMachine.State {

			private final PbOptional<InAddress> localAddress;
			private final PbOptional<TcpPort> localPort;
			private final InAddress remoteAddress;
			private final PbOptional<InAddressList> remainingAddresses;
			private final PbOptional<IdnaDomainName> remoteHost;
			private final TcpPort remotePort;
			private final IpcTransport transport;

			private ReferenceCountedFutureResult<IpcTransportChannel, PbException> ipcTransportChannelResult;


			private ConnectingToAddressState(final PbOptional<InAddress> localAddress, final PbOptional<TcpPort> localPort, final InAddress remoteAddress, final PbOptional<InAddressList> remainingAddresses, final PbOptional<IdnaDomainName> remoteHost, final TcpPort remotePort, final IpcTransport transport) {

				PbArguments.checkNotNull(localAddress, "localAddress");
				PbArguments.checkNotNull(localPort, "localPort");
				PbArguments.checkNotNull(remoteAddress, "remoteAddress");
				PbArguments.checkNotNull(remainingAddresses, "remainingAddresses");
				PbArguments.checkNotNull(remoteHost, "remoteHost");
				PbArguments.checkNotNull(remotePort, "remotePort");
				PbArguments.checkNotNull(transport, "transport");

				this.localAddress = localAddress;
				this.localPort = localPort;
				this.remoteAddress = remoteAddress;
				this.remainingAddresses = remainingAddresses;
				this.remoteHost = remoteHost;
				this.remotePort = remotePort;
				this.transport = transport;
			}


			@Override
			public void enter() {

				// As in ResolvingHostState, a halt skips the connect attempt and goes straight to
				// EndState.
				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				isTrs.appendFmt(getClass(), "enter", "Connecting (LocalAddress: %s, LocalPort: %s, RemoteAddress: %s, RemotePort: %d, Transport: %s)...",
					localAddress.toString("-"),
					localPort.toString("-"),
					remoteAddress,
					remotePort.intValue(),
					transport
				);

				ipcTransportChannelResult = IpcTransportChannel.newInstance(
					localAddress,
					localPort,
					remoteAddress,
					remotePort,
					transport,
					fixOptions.getServerCertificate(),
					fixOptions.getClientCertificate(),
					fixOptions.getClientPrivateKey(),
					IpcTransportChannel.DEFAULT_MAX_FRAME_SIZE,
					isTrs.parentAnchorFactory()
				);
				// The task is woken when the channel future completes, and execute then picks up
				// the outcome.
				ipcTransportChannelResult.addEndSignalable(isTask.asSignalable());
			}


			@Override
			public void execute() {

				if (!ipcTransportChannelResult.isEnd()) return;

				IpcTransportChannel ipcTransportChannel;
				try {
					ipcTransportChannel = ipcTransportChannelResult.get();
				}
				catch (final PbException e) {
					// Fallbacks are tried in this order: the remaining resolved addresses, then
					// resolving the host (only possible when setup began from a configured
					// address), then failing with this connect exception.
					if (remainingAddresses.isPresent()) {
						fixStateMachine.assignState(new GettingNextHostAddressState(localAddress, localPort, remainingAddresses.get(), remotePort, transport));
					}
					else if (remoteHost.isPresent()) {
						fixStateMachine.assignState(new ResolvingHostState(localAddress, localPort, remoteHost.get(), remotePort, transport));
					}
					else {
						extException = e;
						fixStateMachine.assignState(new EndState());
						isTrs.setNotable();
					}
					isTrs.appendBuffer(getClass(), "execute", "Connecting failed.", e, false);
					return;
				}

				try {
					isTrs.append(getClass(), "execute", "Connecting successful.");

					// This is the only place where extResult is assigned. The session is built
					// from the opened channel and both option sets.
					extResult = IpcClientSession.newInstance(
						ipcTransportChannel,
						fixSessionOptions,
						fixOptions,
						isTrs.parentAnchorFactory()
					);
					fixStateMachine.assignState(new EndState());
				}
				finally {
					// This state's reference to the channel is released whether or not session
					// creation succeeds. If IpcClientSession.newInstance throws, extResult stays
					// unset.
					References.cleanup(ipcTransportChannel);
				}
			}


			@Override
			public void leave() {

				// The null check covers the halt path in enter. Unregistering and releasing the
				// future here means every exit from this state, including fallbacks, drops its
				// hold on the pending channel result.
				if (ipcTransportChannelResult != null) {
					ipcTransportChannelResult.removeEndSignalable(isTask.asSignalable());
					References.cleanup(ipcTransportChannelResult);
				}
			}
		}


		/**
		 * The terminal state for every path except a failed option check, which performs the same
		 * two steps directly in startImpl. The end signal is asserted before the task halts.
		 */
		private class EndState extends StateMachine.State {

			@Override
			public void execute() {

				extEndSignal.setAsserted();
				haltTask();
			}
		}
	}
}
