package de.galberex.ipcx_ws.server;

import de.galberex.ipcx.IpcxInvocationDomain;
import de.galberex.ipcx.server.IpcxServerChannelServer;
import de.galberex.ipcx.server.IpcxServerClientChannel;
import de.galberex.ipcx.server.IpcxServerClientChannelQueue;
import de.galberex.ipcx.server.IpcxServerClientChannelQueueSet;
import de.galberex.ipcx.server.IpcxServerClientChannelSet;
import de.galberex.ipcx.server.IpcxServerClientChannelTable;
import de.galberex.ipcx.std.IpcxStdInvocationDomain;
import de.galberex.ipcx_ws.IpcxWsModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.ws.WebServerWsSocket;
import de.galberex.web_server.ws.WebServerWsSocketOptions;
import de.galberex.web_server.ws.WebServerWsSocketQueue;

import java.util.Iterator;

public final class IpcxWsServerChannelServer extends AsyncHaltTaskTemplate implements IpcxServerChannelServer {

	/**
	 * The sort of {@link IpcxWsServerChannelServer}.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE,
			IpcxWsServerChannelServer.class);

	/**
	 * The {@link WebServerRequestDomain} that handles requests for
	 * {@link IpcxWsServerChannelServer} channel requests.
	 */
	public static final WebServerRequestDomain REQUEST_DOMAIN = WebServerRequestDomain.newInstance("IPCX_WS");

	/* Public methods */

	/**
	 * Creates a new instance of {@link IpcxWsServerChannelServer}.
	 * 
	 * @param webServer
	 *            The fix {@link WebServer}.
	 * @param parentTraceAnchorFactory
	 *            The fix parent {@link TraceAnchorFactory}.
	 * @return The new {@link IpcxWsServerChannelServer}.
	 */
	public static IpcxWsServerChannelServer newInstance(final WebServer webServer,
			final TraceAnchorFactory parentTraceAnchorFactory) {
		// The wrapper takes its own reference to imp, so the local reference is dropped in every
		// case, including when construction fails.
		final Imp imp = new Imp(webServer, parentTraceAnchorFactory);
		try {
			return new IpcxWsServerChannelServer(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	@Override
	public void addChannelQueue(final IpcxServerClientChannelQueue channelQueue) {
		// Every call fails once this wrapper is released, before it is passed to the
		// implementation.
		synchronized (isMonitor) {
			checkReleased();
			imp().addChannelQueue(channelQueue);
		}
	}

	@Override
	public void removeChannelQueue(final IpcxServerClientChannelQueue channelQueue) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeChannelQueue(channelQueue);
		}
	}

	@Override
	public PbOptional<IpcxServerClientChannel> findChannel(final PbIdentifier identifier) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().findChannel(identifier);
		}
	}

	@Override
	public IpcxServerClientChannelSet getChannels() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getChannels();
		}
	}

	@Override
	public void addChannelsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addChannelsUpdatedSignalable(signalable);
		}
	}

	@Override
	public void removeChannelsUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeChannelsUpdatedSignalable(signalable);
		}
	}

	/* Private methods */

	private IpcxWsServerChannelServer(final Imp imp) {
		super(SORT, imp);
	}

	private Imp imp() {
		return (Imp) imp;
	}

	/* Implementation class */

	private static final class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxServerChannelServer {

		/**
		 * The sort of {@link Imp}.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, Imp.class);

		/**
		 * The URL path that is used by the server.
		 */
		private static final String PATH_SPEC = "/ipcx";

		/**
		 * The max binary message size.
		 */
		private static final int MAX_BINARY_MESSAGE_SIZE = 1024 * 1024 * 10;

		/**
		 * The max text message size.
		 */
		private static final int MAX_TEXT_MESSAGE_SIZE = 1024 * 1024 * 10;

		/**
		 * The fix {@link WebServer}.
		 */
		private final WebServer fixWebServer;

		/**
		 * The fix {@link IpcxInvocationDomain}.
		 */
		private final IpcxInvocationDomain fixInvocationDomain;

		/**
		 * The int {@link WebServerWsSocketQueue} of new {@link WebServerWsSocket}s.
		 * It is registered with the web server in {@link #startImpl}; its elements are
		 * polled and turned into channels in {@link #runImpl}.
		 */
		private final WebServerWsSocketQueue intQueue = WebServerWsSocketQueue.newInstance();

		/**
		 * The int {@link IpcxWsServerClientChannel}s. 
		 */
		private final IpcxServerClientChannelTable.Builder intChannels = IpcxServerClientChannelTable.Builder.newInstance();
		
		/**
		 * The int {@link IpcxServerClientChannelQueue}s that each new channel is offered to.
		 */
		private final IpcxServerClientChannelQueueSet.Builder intChannelQueues = IpcxServerClientChannelQueueSet.Builder.newInstance();
		
		/**
		 * The ext {@link IpcxServerClientChannelSet}.
		 */
		private IpcxServerClientChannelSet extChannels;

		/**
		 * The ext {@link PbSignal} that gets asserted when {@link #extChannels} get updated.
		 */
		private Signal extChannelsUpdatedSignal = Signal.newInstance();

		/* Public methods */

		@Override
		public void addChannelQueue(final IpcxServerClientChannelQueue channelQueue) {
			synchronized (isMonitor) {
				checkReleased();
				intChannelQueues.add(channelQueue);
			}
		}

		@Override
		public void removeChannelQueue(final IpcxServerClientChannelQueue channelQueue) {
			synchronized (isMonitor) {
				checkReleased();
				intChannelQueues.remove(channelQueue);
			}
		}

		@Override
		public PbOptional<IpcxServerClientChannel> findChannel(final PbIdentifier identifier) {
			synchronized (isMonitor) {
				checkReleased();
				return intChannels.get(identifier);
			}
		}

		@Override
		public IpcxServerClientChannelSet getChannels() {
			synchronized (isMonitor) {
				checkReleased();
				// The set is built lazily and cached until the next update, so repeated calls
				// between updates share one retained snapshot.
				if (extChannels == null) {
					extChannels = IpcxServerClientChannelSet.copyOf(intChannels.values());
				}
				// Each caller receives its own retained reference and must clean it up.
				return References.retain(extChannels);
			}
		}

		@Override
		public void addChannelsUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extChannelsUpdatedSignal.addSignalable(signalable);
			}
		}

		@Override
		public void removeChannelsUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extChannelsUpdatedSignal.removeSignalable(signalable);
			}
		}

		/* Protected methods */

		@Override
		protected void startImpl() {

			super.startImpl();

			/* Add WS URL request handler to web server */

			final String threadName = "startImpl";

			isTrs.appendFmt(getClass(), threadName, "Adding request handler for URL \"%s\".", PATH_SPEC);

			// Both message limits are 10 MiB (1024 * 1024 * 10 = 10485760 bytes); the idle timeout
			// is left empty.
			final WebServerWsSocketOptions socketOptions = WebServerWsSocketOptions.Builder.newInstance()
					.setMaxBinaryMessageSize(MAX_BINARY_MESSAGE_SIZE).setMaxTextMessageSize(MAX_TEXT_MESSAGE_SIZE)
					.setIdleTimeout(PbOptional.empty()).build();
			fixWebServer.addWsSocketQueue(PATH_SPEC,
					PbOptional.of(WebServerRequestDomainSet.newInstance(REQUEST_DOMAIN)), PbOptional.empty(), intQueue,
					socketOptions);

			/* Subscribe to webserver socket queue. */

			intQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void onReleasePreparationImpl() {

			/* Remove WS URL request handler from webserver */

			final String threadName = "onReleasePreparationImpl";

			isTrs.appendFmt(getClass(), threadName, "Removing request handler for URL \"%s\".", PATH_SPEC);

			// The handler is removed before the base preparation runs, so no new sockets are
			// queued while the task shuts down.
			fixWebServer.removeWsSocketQueue(PATH_SPEC);

			super.onReleasePreparationImpl();
		}

		@Override
		protected void onReleaseImpl() {
			// This releases the references taken in the constructor and by the fields; extChannels
			// may still be null if getChannels was never called.
			References.cleanup(fixWebServer);
			References.cleanup(fixInvocationDomain);
			References.cleanup(intQueue);
			References.cleanup(intChannels);
			References.cleanup(intChannelQueues);
			References.cleanupNullable(extChannels);
		}

		@Override
		protected void runImpl() {

			final String threadName = "runImpl";

			// On halt, the end subscriptions are removed before the table is cleared so ended
			// channels no longer wake a halted task.
			if (extHalt) {

				/* Halt task. Remove int channels and unset ext channels. */

				for (final IpcxServerClientChannel channel : intChannels) {
					channel.removeEndSignalable(isTask.asSignalable());
					fixInvocationDomain.removeChannel(channel);
				}

				intChannels.clear();
				// The cached set is released too, so nothing keeps the dropped channels alive.
				extChannels = References.unsetNullable(extChannels);
				haltTask();
				return;
			}

			// This flag batches all adds and removes of one run into a single cache reset and
			// signal.
			boolean updated = false;

			/* Poll client web socket connection requests and create ipcx channels. */

			while (true) {
				// Every polled optional is cleaned up in the finally below, including the empty
				// one that ends the loop.
				final PbOptional<WebServerWsSocket> socketOpt = intQueue.poll();
				try {
					if (socketOpt.isPresent() == false) {
						break;
					}
					
					final WebServerWsSocket socket = socketOpt.get();

					// The channel's own reference is released in the finally; the table,
					// invocation domain and queues keep the channel alive through their own
					// references.
					final IpcxWsServerClientChannel channel = IpcxWsServerClientChannel.newInstance(socket, isTrs.parentAnchorFactory());
					try {

						isTrs.appendFmt(getClass(), threadName, "Channel added. Identifier: %s", channel.getIdentifier());

						intChannels.add(channel);
						// The end signal wakes this task so the sweep below can drop the channel
						// once it has ended.
						channel.addEndSignalable(isTask.asSignalable());

						updated = true;
						
						/* Add channel to the shared invocation domain. */
						
						fixInvocationDomain.addChannel(channel);
						
						/* Add channel to all channel queues. */
						
						for (final IpcxServerClientChannelQueue channelQueue : intChannelQueues) {
							channelQueue.offer(channel);
						}
					} finally {
						References.cleanup(channel);
					}
				} finally {
					References.cleanup(socketOpt);
				}
			}

			/* Subscribe to new webserver sockets. */

			intQueue.addCanPollAlertable(isTask.asAlertable());
			
			/* Remove ended channels. */

			for (final Iterator<IpcxServerClientChannel> i = intChannels.iterator(); i.hasNext();) {
				final IpcxServerClientChannel channel = i.next();
				if (channel.isEnd()) {

					isTrs.appendFmt(getClass(), threadName, "Channel removed. Identifier: %s", channel.getIdentifier());
					
					/* Remove channel from the shared invocation domain. */
					
					fixInvocationDomain.removeChannel(channel);
					
					/* Remove channel from table. */
					
					i.remove();
					updated = true;
				}
			}
			
			/* If necessary, update ext channel set. */

			if (updated) {
				// Dropping the cached set makes the next getChannels call build a fresh copy, so
				// readers never see a stale snapshot.
				extChannels = References.unsetNullable(extChannels);
				// Listeners are notified once per update; the asserted signal is then replaced so
				// later subscribers wait for the next change rather than seeing an
				// already-asserted signal.
				extChannelsUpdatedSignal.setAsserted();
				extChannelsUpdatedSignal = Signal.newInstance();
			}
		}

		private Imp(final WebServer webServer, final TraceAnchorFactory parentTraceAnchorFactory) {
			super(SORT, IpcxWsServerChannelServer.class, parentTraceAnchorFactory);

			PbArguments.checkNotNull(webServer, "webServer");

			// The web server is retained here and released in onReleaseImpl.
			fixWebServer = References.retain(webServer);
			fixWebServer.completeAnchor(isTrs.parentAnchorFactory());

			// All servers share one standard invocation domain; this reference is released in
			// onReleaseImpl.
			fixInvocationDomain = IpcxStdInvocationDomain.instance.getAndRetain();
		}
	}
}
