/*
 * Sets up an IPCX client channel over a WebSocket as an asynchronous task. The public class
 * forwards each query to the private Imp, which holds all state, under its monitor and after a
 * release check. Imp's runImpl runs at start and again whenever the underlying WebSocket socket
 * setup signals its end. The first run builds that socket setup from the options; later runs
 * return until it has ended. The finished socket is then wrapped in an IpcxWsClientChannel,
 * registered with the standard invocation domain and stored as the result, or a failure is stored;
 * then the end signal is asserted and the task halts.
 */
package de.galberex.ipcx_ws.client;

import de.galberex.http.auth.HttpAuthBasicCredentials;
import de.galberex.http.auth.HttpAuthBasicPassword;
import de.galberex.http.auth.HttpAuthBasicUserName;
import de.galberex.http.ws.client.HttpWsClientSocket;
import de.galberex.http.ws.client.HttpWsClientSocketSetup;
import de.galberex.http.ws.client.HttpWsClientSocketSetupOptions;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.ipcx.client.IpcxClientChannelSetup;
import de.galberex.ipcx.std.IpcxStdInvocationDomain;
import de.galberex.ipcx_ws.IpcxWsModule;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStringList;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.usr.auth.UsrAuthBackendNameAndUserName;

public final class IpcxWsClientChannelSetup extends AsyncHaltTaskTemplate implements IpcxClientChannelSetup {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE,
			IpcxWsClientChannelEstablisher.class);

	/**
	 * The local reference to imp from construction is released in the finally block, whether or
	 * not building the facade succeeds.
	 */
	public static IpcxWsClientChannelSetup newInstance(final IpcxWsClientChannelSetupOptions options,
			final PbRcOptional<UsrUser> initiatingUser, final TraceAnchorFactory anchorFactory) {
		final IpcxWsClientChannelSetup.Imp imp = new IpcxWsClientChannelSetup.Imp(options, initiatingUser, anchorFactory);
		try {
			return new IpcxWsClientChannelSetup(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private IpcxWsClientChannelSetup(final IpcxWsClientChannelSetup.Imp imp) {
		super(SORT, imp);
	}

	public IpcxWsClientChannelSetupOptions getOptions() {
		final IpcxWsClientChannelSetupOptions ret;
		synchronized (isMonitor) {
			checkReleased();
			ret = imp().getOptions();
		}
		return ret;
	}

	/**
	 * Valid only once isEnd returns true; before that Imp throws IllegalStateException. The caller
	 * receives a retained reference to the result.
	 */
	public PbRcExpected<IpcxWsClientChannel> getResult() {
		final PbRcExpected ret;
		synchronized (isMonitor) {
			checkReleased();
			ret = imp().getResult();
		}
		return ret;
	}

	public boolean isEnd() {
		final boolean ret;
		synchronized (isMonitor) {
			checkReleased();
			ret = imp().isEnd();
		}
		return ret;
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

	private IpcxWsClientChannelSetup.Imp imp() {
		return (IpcxWsClientChannelSetup.Imp) imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxClientChannelSetup {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE,
				IpcxWsClientChannelSetup.Imp.class);

		/**
		 * Both limits are 10 * 1024 * 1024 = 10,485,760 and are passed unchanged to the WebSocket
		 * socket options.
		 */
		private static final int MAX_BINARY_MESSAGE_SIZE = 10 * 1024 * 1024;

		private static final int MAX_TEXT_MESSAGE_SIZE = 10 * 1024 * 1024;

		private final IpcxWsClientChannelSetupOptions fixOptions;

		private final PbRcOptional<UsrUser> fixInitiatingUser;

		/**
		 * Stays null until the first run of runImpl; a non-null value marks that the socket setup
		 * has already been started, so later runs only check it.
		 */
		private HttpWsClientSocketSetup intSetup;

		/**
		 * Null until runImpl finishes, then holds either the channel or the failure; released in
		 * onReleaseImpl.
		 */
		private PbRcExpected<IpcxWsClientChannel> extResult;

		/**
		 * Asserted exactly once, after extResult is set, so listeners woken by it can call
		 * getResult safely.
		 */
		private Signal extEndSignal = Signal.newInstance();

		public Imp(final IpcxWsClientChannelSetupOptions options, final PbRcOptional<UsrUser> initiatingUser,
				final TraceAnchorFactory anchorFactory) {
			super(SORT, IpcxWsClientChannelSetup.class, anchorFactory);
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(initiatingUser, "initiatingUser");
			fixOptions = options;
			// Retained here because it is handed on to the socket setup; the reference is released
			// in onReleaseImpl.
			fixInitiatingUser = References.retain(initiatingUser);
			isTrs.setConfiguration(fixOptions.store(PbStoreOptions.TRACING_INSTANCE));
		}

		public IpcxWsClientChannelSetupOptions getOptions() {
			final IpcxWsClientChannelSetupOptions ret;
			synchronized (isMonitor) {
				checkReleased();
				ret = fixOptions;
			}
			return ret;
		}

		public PbRcExpected<IpcxWsClientChannel> getResult() {
			final PbRcExpected ret;
			synchronized (isMonitor) {
				checkReleased();
				// Guards callers that ask before the end signal was asserted.
				if (extResult == null) {
					throw new IllegalStateException("Setup is not completed.");
				}
				ret = References.retain(extResult);
			}
			return ret;
		}

		public boolean isEnd() {
			final boolean ret;
			synchronized (isMonitor) {
				checkReleased();
				ret = extEndSignal.isAsserted();
			}
			return ret;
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
			// Starting the task performs the first step at once, which creates the socket setup.
			runImpl();
		}

		protected void runImpl() {
			final String trsMethod = "runImpl";
			try {
				// A halt request stops the work before any further step, including on a rerun.
				if (extHalt) {
					throw PbHaltException.newInstance();
				}

				if (intSetup == null) {
					isTrs.append(this.getClass(), trsMethod, "Setting up the IPCX connection...");

					// The secure flag picks both the scheme and, when no port is given, the
					// default port.
					final String httpWsScheme;
					if (!fixOptions.isSecure()) {
						httpWsScheme = "ws";
					} else {
						httpWsScheme = "wss";
					}
					final InAddressOrDomainNameHost httpWsHost = fixOptions.getHost();
					final TcpPort httpWsPort = fixOptions.getPort().orDefault(
							IpcxWsClientChannelSetupOptions.getPortDefault(fixOptions.isSecure()));
					final Iri httpWsIri = Iri.newInstance(
							httpWsScheme + "://" + httpWsHost + ":" + httpWsPort + "/ipcx");
					PbOptional<HttpAuthBasicCredentials> basicCredentials = PbOptional.empty();
					// Without credentials the socket is opened without basic authentication; with
					// them, the backend name and user name are combined into one printed basic
					// user name.
					if (fixOptions.getCredentials().isPresent()) {
						final UsrAuthBackendNameAndUserName backendNameAndUserName = UsrAuthBackendNameAndUserName
								.newInstance(fixOptions.getCredentials().get().getBackendName(),
										fixOptions.getCredentials().get().getUserName());
						final HttpAuthBasicUserName basicUserName = HttpAuthBasicUserName
								.fromStringOrFail(backendNameAndUserName.print()).getOrThrow();
						final HttpAuthBasicPassword basicPassword = HttpAuthBasicPassword
								.fromStringOrFail(fixOptions.getCredentials().get().getPassword().toString())
								.getOrThrow();
						basicCredentials = PbOptional.of(HttpAuthBasicCredentials.Builder
								.newInstance(basicUserName, basicPassword).build());
					}
					final HttpWsClientSocketSetupOptions httpWsOptions = HttpWsClientSocketSetupOptions.Builder
							.newInstance(httpWsIri).setProtocols(PbStringList.getEmptyInstance())
							.setTlsProtocols(fixOptions.getTlsProtocols())
							.setClientCertificate(fixOptions.getClientCertificate())
							.setClientPrivateKey(fixOptions.getClientPrivateKey())
							.setServerCertificates(fixOptions.getServerCertificates())
							.setBuiltInServerCertificates(fixOptions.isBuiltInServerCertificates())
							.setHostnameVerification(fixOptions.isHostnameVerification())
							.setMaxBinaryMessageSize(MAX_BINARY_MESSAGE_SIZE)
							.setMaxTextMessageSize(MAX_TEXT_MESSAGE_SIZE)
							.setIdleTimeout(PbOptional.empty())
							.setBasicCredentials(basicCredentials)
							.setProxySettings(fixOptions.getProxySettings()).build();

					intSetup = HttpWsClientSocketSetup.newInstance(httpWsOptions, fixInitiatingUser,
							isTrs.parentAnchorFactory());
					// The task is signaled when the socket setup ends, which runs runImpl again
					// and passes the isEnd check below.
					intSetup.addEndSignalable(isTask.asSignalable());
				}

				// Wait until the socket setup has ended; the task is signaled again then.
				if (!intSetup.isEnd()) {
					return;
				}

				// A failed socket setup surfaces here through getOrThrow.
				final HttpWsClientSocket socket = intSetup.getResult().getOrThrow();
				try {
					final IpcxWsClientChannel channel = IpcxWsClientChannel.newInstance(socket,
							isTrs.parentAnchorFactory());
					try {
						extResult = PbRcExpected.of(channel);
					} finally {
						// Only the local reference from creation is dropped here; extResult keeps
						// the channel.
						References.cleanup(channel);
					}

					// The channel is made available to the standard invocation domain before the
					// end is signaled.
					IpcxStdInvocationDomain.instance.get().addChannel(extResult.get());
				} finally {
					// The socket reference obtained from getResult is released on every path once
					// the channel has been built or has failed.
					References.cleanup(socket);
				}

				isTrs.append(this.getClass(), trsMethod, "Setting up the IPCX connection successful.");
			} catch (final PbException e) {
				// The failure is wrapped, traced and stored as the result, so callers see it
				// through getResult rather than as a thrown exception.
				final PbException exception = PbException.newInstance("Setting up the IPCX connection failed.",
						e);
				isTrs.appendExceptionNotable(this.getClass(), trsMethod, exception);
				extResult = PbRcExpected.ofException(exception);
			}

			// Reached after success or after a caught PbException; asserting the signal before
			// halting lets listeners read the stored result.
			extEndSignal.setAsserted();
			haltTask();
		}

		/**
		 * Releases every reference Imp holds; intSetup and extResult may still be null if the task
		 * never ran far enough to set them.
		 */
		protected void onReleaseImpl() {
			References.cleanup(fixInitiatingUser);
			References.cleanupNullable(intSetup);
			References.cleanupNullable(extResult);
		}

	}

}
