/*
 * Serves RPC over two HTTP POST paths. A reference-counted facade locks its monitor, rejects calls
 * after release and forwards each call to an inner Imp. Imp registers both paths so that they feed
 * one connection queue. A scheduled task drains that queue and sends each parsed request either to
 * the existing session named by its id or, for a start request, to a newly created session, up to
 * a maximum number of sessions. Registered functions live in a map that is rebuilt on each add or
 * remove and handed to every session. A cached snapshot of event transfer sessions is dropped, and
 * a signal is asserted and replaced, whenever sessions are added or ended.
 */
package de.galberex.rpc.server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcApi;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcModule;
import de.galberex.rpc.RpcProtocolIdBasedPacket;
import de.galberex.rpc.RpcProtocolRequest;
import de.galberex.rpc.RpcProtocolStartRequest;
import de.galberex.rpc.RpcProtocolStartResponse;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Each public method holds isMonitor, calls checkReleased and then delegates to imp, which repeats
 * the same check under its own monitor, so no call reaches Imp after this object is released.
 */
public final class RpcServer extends BaseReferenceCountedObject implements RpcFunctionRegistrar
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, RpcServer.class);

	/**
	 * Created with this object's reference in the constructor and released in onRelease after Imp
	 * has been told to halt.
	 */
	private final Imp imp;

	/**
	 * Without an anchor factory, Imp leaves its trace stream uncompleted; completeAnchor can
	 * supply a factory later.
	 */
	public static RpcServer newInstance(WebServerRequestQueueRegistrar registrar, RpcServerOptions options)
	{
		return newInstance(registrar, options, PbOptional.empty());
	}

	public static RpcServer newInstance(WebServerRequestQueueRegistrar registrar, RpcServerOptions options, TraceAnchorFactory anchorFactory)
	{
		return newInstance(registrar, options, PbOptional.of(anchorFactory));
	}

	public static RpcServer newInstance(WebServerRequestQueueRegistrar registrar, RpcServerOptions options, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new RpcServer(registrar, options, anchorFactory);
	}

	/**
	 * Imp.newInstance already schedules Imp's task, so connection handling can begin before this
	 * constructor returns.
	 */
	private RpcServer(WebServerRequestQueueRegistrar registrar, RpcServerOptions options, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		imp = Imp.newInstance(registrar, options, anchorFactory);
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	public RpcServerOptions getOptions()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.getOptions();
		}
	}

	/**
	 * Takes effect asynchronously: Imp stores the options and schedules its task, which applies
	 * them on its next run.
	 */
	public void setOptions(RpcServerOptions options)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.setOptions(options);
		}
	}

	/**
	 * Requests for the function are offered to queue; a request the queue refuses completes as
	 * service unavailable. The default timeout applies.
	 */
	public void addFunction(RpcFunction function, RpcRequestQueue queue)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.addFunction(function, queue);
		}
	}

	public void addFunction(RpcFunction function, RpcRequestQueue queue, PbDefaultable<PbDuration> timeout)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.addFunction(function, queue, timeout);
		}
	}

	public void addFunction(RpcRequestHandler handler)
	{
		addFunction(handler, PbDefaultable.getDefault());
	}

	public void addFunction(RpcRequestHandler handler, PbDuration timeout)
	{
		addFunction(handler, PbDefaultable.of(timeout));
	}

	public void addFunction(RpcRequestHandler handler, PbDefaultable<PbDuration> timeout)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.addFunction(handler, timeout);
		}
	}

	public void removeFunction(RpcFunction function)
	{
		PbArguments.checkNotNull(function, "function");
		synchronized (isMonitor)
		{
			checkReleased();
			imp.removeFunction(function);
		}
	}

	/**
	 * The returned map carries a reference the caller must release; it is a snapshot that stays
	 * cached until a session is added or ended.
	 */
	public ReferenceCountedObjectMap<String, RpcServerClientSession> getEventTransferSessions()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.getEventTransferSessions();
		}
	}

	/**
	 * The signalable is added to the current signal only, and that signal is asserted and then
	 * replaced by a new one when a session is added or ended.
	 */
	public void addEventTransferSessionsUpdatedSignalable(Signalable signalable)
	{
		PbArguments.checkNotNull(signalable, "signalable");
		synchronized (isMonitor)
		{
			checkReleased();
			imp.addEventTransferSessionsUpdatedSignalable(signalable);
		}
	}

	public void removeEventTransferSessionsUpdatedSignalable(Signalable signalable)
	{
		PbArguments.checkNotNull(signalable, "signalable");
		synchronized (isMonitor)
		{
			checkReleased();
			imp.removeEventTransferSessionsUpdatedSignalable(signalable);
		}
	}

	/**
	 * The event session holds a reference to Imp and sends each event to the sessions present at
	 * the moment of sending.
	 */
	public RpcEventSession newEventSession(RpcEventName name)
	{
		PbArguments.checkNotNull(name, "name");
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.newEventSession(name);
		}
	}

	/**
	 * halt sets the flag and schedules the task's final run before this object's reference to Imp
	 * is dropped.
	 */
	@Override protected void onRelease()
	{
		imp.halt();
		References.cleanup(imp);
	}

	/**
	 * Holds all mutable state; the task and the public methods both work under this object's
	 * isMonitor.
	 */
	private static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, Imp.class);
		private static final String REQUEST_HTTP_PATH_SPEC = "/app/services/rpcRequest";
		private static final String EVENT_WAIT_HTTP_PATH_SPEC = "/app/services/rpcEventWait";
		/**
		 * Receive buffer size passed to addRequestQueue for both paths; 131072 is 2 to the 17th
		 * power.
		 */
		private static final PbIntUnsigned RECEIVE_BUFFER_SIZE = PbIntUnsigned.valueOf(131072);

		/**
		 * start runs only after the constructor has finished, so the task is scheduled once every
		 * field is set.
		 */
		public static Imp newInstance(WebServerRequestQueueRegistrar registrar, RpcServerOptions options, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			Imp instance = new Imp(registrar, options, anchorFactory);
			instance.start();
			return instance;
		}

		private final TraceStream isTrs = Trace.newStream("RPC_SERVER");
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final WebServerRequestQueueRegistrar fixRegistrar;
		private final SecureRandom fixRandom = new SecureRandom();
		/**
		 * Options the task applied last; it compares them by reference with extOptions on each
		 * run, starting from the defaults.
		 */
		private RpcServerOptions intOptions = RpcServerOptions.getDefaultInstance();
		/**
		 * Connections taken from intQueue that have not yet been handed on or ended; each
		 * reference is released when its entry is removed.
		 */
		private final HashSet<RpcServerConnection> intConnections = new HashSet<>();
		/**
		 * Sessions keyed by their identifier; newSessionId checks this map to keep identifiers
		 * unique.
		 */
		private final ReferenceCountedObjectMap.Builder<String, RpcServerSession> intSessions = ReferenceCountedObjectMap.Builder.newInstance();
		/**
		 * Passed to every new connection and asserted in onRelease before the connections are
		 * released.
		 */
		private final Signal intConnectionsAbortSignal = Signal.newInstance();
		/**
		 * Shared by both registered paths, so the task handles connections from either path in the
		 * same way.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();
		/**
		 * Set once by halt; the task halts itself at the end of its next run.
		 */
		private boolean extHalt;
		private RpcServerOptions extOptions;
		/**
		 * Null means the snapshot must be rebuilt by the next getEventTransferSessions call.
		 */
		private ReferenceCountedObjectMap<String, RpcServerClientSession> extEventTransferSessions;
		private Signal extSessionsUpdatedSignal = Signal.newInstance();
		/**
		 * Replaced by a newly built map on each add or remove and then pushed to every session.
		 */
		private ReferenceCountedObjectMap<RpcFunction, RpcFuctionRecord> extFunctions = ReferenceCountedObjectMap.newEmptyInstance();

		private Imp(WebServerRequestQueueRegistrar registrar, RpcServerOptions options, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);
			PbArguments.checkNotNull(registrar, "registrar");
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			// Retained for the life of Imp and released in onRelease, after both paths have been
			// removed.
			fixRegistrar = References.retain(registrar);
			extOptions = options;
			if (anchorFactory.isPresent())
			{
				anchorFactory.get().createAndComplete(isTrs);
			}
			// Anchors the registrar's tracing with this stream's parent anchor factory.
			fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
			isTrs.appendFmt(getClass(), "Imp", "Adding request handler for URL \"%s\".", REQUEST_HTTP_PATH_SPEC);
			// Both paths accept only POST within the RPC request domain and hand connections to
			// intQueue.
			fixRegistrar.addRequestQueue(REQUEST_HTTP_PATH_SPEC, ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RpcApi.WEB_SERVER_REQUEST_DOMAIN), intQueue, RECEIVE_BUFFER_SIZE);
			isTrs.appendFmt(getClass(), "Imp", "Adding request handler for URL \"%s\".", EVENT_WAIT_HTTP_PATH_SPEC);
			fixRegistrar.addRequestQueue(EVENT_WAIT_HTTP_PATH_SPEC, ImmutableSet.of(WebServerHttpMethod.POST), WebServerRequestDomainSet.newInstance(RpcApi.WEB_SERVER_REQUEST_DOMAIN), intQueue, RECEIVE_BUFFER_SIZE);
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor)
			{
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}

		public RpcServerOptions getOptions()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return extOptions;
			}
		}

		public void setOptions(RpcServerOptions options)
		{
			PbArguments.checkNotNull(options, "options");
			synchronized (isMonitor)
			{
				checkReleased();
				// A reference comparison; the task compares by reference too, so a distinct but
				// equal instance still makes it reapply the trace configuration.
				if (extOptions != options)
				{
					extOptions = options;
				}
				// Scheduled even when the options did not change.
				isTask.schedule();
			}
		}

		public void addFunction(RpcFunction function, RpcRequestQueue queue)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				// The finally releases only this method's reference to the wrapper once
				// addFunctionInternal has returned or thrown.
				RequestQueueRequestHandler requestHandler = new RequestQueueRequestHandler(function, queue);
				try
				{
					addFunctionInternal(requestHandler, PbDefaultable.getDefault());
				}
				finally
				{
					References.cleanup(requestHandler);
				}
			}
		}

		public void addFunction(RpcFunction function, RpcRequestQueue queue, PbDefaultable<PbDuration> timeoutMsec)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				RequestQueueRequestHandler requestHandler = new RequestQueueRequestHandler(function, queue);
				try
				{
					addFunctionInternal(requestHandler, timeoutMsec);
				}
				finally
				{
					References.cleanup(requestHandler);
				}
			}
		}

		public void addFunction(RpcRequestHandler handler, PbDefaultable<PbDuration> timeoutMsec)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				addFunctionInternal(handler, timeoutMsec);
			}
		}

		public void removeFunction(RpcFunction function)
		{
			PbArguments.checkNotNull(function, "function");
			synchronized (isMonitor)
			{
				checkReleased();
				// The builder starts from the current map; the built map replaces the old one
				// through References.set, and then each session is given the new map.
				ReferenceCountedObjectMap.Builder<RpcFunction, RpcFuctionRecord> builder = extFunctions.newBuilder();
				try
				{
					isTrs.appendFmt(getClass(), "removeFunction", "Function remove: %s", function);
					builder.remove(function);
					extFunctions = References.set(extFunctions, builder.build());
				}
				finally
				{
					References.cleanup(builder);
				}
				for (RpcServerSession session : intSessions.values())
				{
					session.setFunctions(extFunctions);
				}
			}
		}

		public ReferenceCountedObjectMap<String, RpcServerClientSession> getEventTransferSessions()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				// Built lazily from each session's event transfer session; handleConnections and
				// removeEndedSessions reset it to null when the session set changes.
				if (extEventTransferSessions == null)
				{
					ReferenceCountedObjectMap.Builder<String, RpcServerClientSession> builder = ReferenceCountedObjectMap.Builder.newInstance();
					for (RpcServerSession session : intSessions.values())
					{
						builder.put(session.getIdentifier(), session.eventTransferSession());
					}
					// buildAndReleaseReference gives the built map's reference to the cache; the
					// retain below gives the caller a separate one.
					extEventTransferSessions = builder.buildAndReleaseReference();
				}
				return References.retain(extEventTransferSessions);
			}
		}

		public void addEventTransferSessionsUpdatedSignalable(Signalable signalable)
		{
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized (isMonitor)
			{
				checkReleased();
				extSessionsUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeEventTransferSessionsUpdatedSignalable(Signalable signalable)
		{
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized (isMonitor)
			{
				checkReleased();
				extSessionsUpdatedSignal.removeSignalable(signalable);
			}
		}

		public RpcEventSession newEventSession(RpcEventName name)
		{
			PbArguments.checkNotNull(name, "name");
			synchronized (isMonitor)
			{
				checkReleased();
				// The new object retains this Imp, so Imp stays allocated until every event
				// session is released.
				return new RpcEventSessionImpl(name, this);
			}
		}

		public void halt()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				// A second call fails this assertion; the facade calls halt only from its own
				// onRelease.
				PbAsserts.assertFalse(extHalt, "extHalt");
				extHalt = true;
				isTrs.append(getClass(), "halt", "Initiate Halt...");
				// The task sees extHalt on its next run and halts only after a final pass over
				// connections and sessions.
				isTask.schedule();
			}
		}

		@Override protected void onRelease()
		{
			synchronized (isMonitor)
			{
				isTrs.append(getClass(), "onRelease", "Release");
				isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", REQUEST_HTTP_PATH_SPEC);
				// Paths are removed first, so no new connections reach intQueue while the rest is
				// released.
				fixRegistrar.removeRequestQueue(REQUEST_HTTP_PATH_SPEC);
				isTrs.appendFmt(getClass(), "onRelease", "Removing request handler for URL \"%s\".", EVENT_WAIT_HTTP_PATH_SPEC);
				fixRegistrar.removeRequestQueue(EVENT_WAIT_HTTP_PATH_SPEC);
				// Asserted before the connections are released, so each connection is signalled to
				// abort first.
				intConnectionsAbortSignal.setAsserted();
				References.cleanup(extFunctions);
				for (RpcServerConnection connection : intConnections)
				{
					References.cleanup(connection);
				}
				intConnections.clear();
				References.cleanup(fixRegistrar);
				References.cleanup(intSessions);
				References.cleanup(intQueue);
				References.cleanupNullable(extEventTransferSessions);
				References.cleanup(isTrs);
			}
		}

		private void start()
		{
			// The closure is set before the first schedule so that the task's first run has it.
			isTask.setClosure(this);
			isTask.schedule();
		}

		private void addFunctionInternal(RpcRequestHandler handler, PbDefaultable<PbDuration> timeoutMsec)
		{
			PbArguments.checkNotNull(handler, "handler");
			PbArguments.checkNotNull(timeoutMsec, "timeoutMsec");
			// The finally releases only this method's reference to the record, whether the update
			// succeeds or throws.
			RpcFuctionRecord record = RpcFuctionRecord.newInstance(handler, timeoutMsec);
			try
			{
				// Reentrant: every caller already holds this monitor.
				synchronized (isMonitor)
				{
					ReferenceCountedObjectMap.Builder<RpcFunction, RpcFuctionRecord> builder = extFunctions.newBuilder();
					try
					{
						isTrs.appendFmt(getClass(), "addFunctionInternal", "Function added: %s", record.handler().getFunction());
						builder.put(record.handler().getFunction(), record);
						extFunctions = References.set(extFunctions, builder.build());
					}
					finally
					{
						References.cleanup(builder);
					}
					for (RpcServerSession session : intSessions.values())
					{
						session.setFunctions(extFunctions);
					}
				}
			}
			finally
			{
				References.cleanup(record);
			}
		}

		// Builds a base-36 identifier from two non-negative random longs, unique among the current sessions.
		public String newSessionId()
		{
			// Negative draws are negated when isMulOk allows; Long.MIN_VALUE cannot be negated,
			// stays negative and fails the test below, so a new value is drawn.
			for (;;)
			{
				long upper = fixRandom.nextLong();
				if (upper < 0L && PbLongs.isMulOk(upper, -1L))
				{
					upper = -upper;
				}
				if (upper >= 0L)
				{
					// Reseeds with 8 bytes from generateSeed whenever the upper part ends in 00001
					// in decimal, for example 200001.
					if (upper % 100000L == 1L)
					{
						fixRandom.setSeed(fixRandom.generateSeed(8));
					}
					long lower;
					do
					{
						lower = fixRandom.nextLong();
						// Same negation as for upper; only Long.MIN_VALUE stays negative and is
						// drawn again.
						if (lower < 0L && PbLongs.isMulOk(lower, -1L))
						{
							lower = -lower;
						}
					} while (lower < 0L);
					// No separator: upper 35 and lower 36 give "z" + "10" = "z10", and other pairs
					// can form the same string, so the check below rejects any identifier already
					// in use.
					String id = Long.toString(upper, 36) + Long.toString(lower, 36);
					if (!intSessions.containsKey(id))
					{
						return id;
					}
				}
			}
		}

		private final class TaskFunc implements Task.TaskFunction
		{
			/**
			 * Each run applies new options, drains intQueue into connections, routes requests,
			 * prunes ended connections and sessions, and halts when asked.
			 */
			@Override public void run(Task task)
			{
				synchronized (isMonitor)
				{
					checkReleased();
					if (extOptions != intOptions)
					{
						intOptions = extOptions;
						isTrs.setConfiguration(intOptions.store());
					}
					for (;;)
					{
						// The finally releases the Optional even on the break, so the empty result
						// is released as well.
						PbOptional<WebServerConnection> connection = intQueue.poll();
						try
						{
							if (!connection.isPresent())
							{
								break;
							}
							isTrs.append(getClass(), "run", "Handle request: " + connection.get().getMethod());
							// Each connection gets the shared abort signal and wakes the task when
							// a request arrives or the connection ends.
							RpcServerConnection rpcConnection = RpcServerConnection.newInstance(connection.get(), intConnectionsAbortSignal, isTrs.parentAnchorFactory());
							rpcConnection.addRequestAvailableSignalable(isTask.asSignalable());
							rpcConnection.addEndSignalable(isTask.asSignalable());
							intConnections.add(rpcConnection);
						}
						finally
						{
							References.cleanup(connection);
						}
					}
					// Registers the task to be alerted when intQueue can be polled again after
					// this drain.
					intQueue.addCanPollAlertable(isTask.asAlertable());
					// Requests are routed first; connections that ended without a request are
					// pruned next, then ended sessions.
					handleConnections();
					removeEndedConnections();
					removeEndedSessions();
					if (extHalt)
					{
						isTask.halt();
						isTrs.append(getClass(), "run", "Task halt.");
					}
				}
			}

			/**
			 * Each connection with a request leaves intConnections in the finally, whether it was
			 * handed to a session, answered or dropped; those still waiting for a request stay for
			 * a later run.
			 */
			private void handleConnections()
			{
				for (Iterator<RpcServerConnection> connectionIterator = intConnections.iterator(); connectionIterator.hasNext();)
				{
					RpcServerConnection connection = connectionIterator.next();
					PbOptional<RpcProtocolRequest> request = connection.getRequest();
					if (!request.isPresent())
					{
						continue;
					}
					try
					{
						if (request.get() instanceof RpcProtocolIdBasedPacket)
						{
							RpcProtocolIdBasedPacket idBasedPacket = (RpcProtocolIdBasedPacket) request.get();
							// An id that matches no session is logged as notable and the
							// connection is dropped; the continue still runs both finally blocks.
							PbOptional<RpcServerSession> session = intSessions.get(idBasedPacket.getId());
							try
							{
								if (!session.isPresent())
								{
									isTrs.setNotable();
									isTrs.appendFmt(getClass(), "handleConnections", "Request with invalid session identifier received. Session ID: %s", idBasedPacket.getId());
									continue;
								}
								session.get().transferConnection(connection);
							}
							finally
							{
								References.cleanup(session);
							}
						}
						else if (request.get() instanceof RpcProtocolStartRequest)
						{
							RpcProtocolStartRequest startRequest = (RpcProtocolStartRequest) request.get();
							int sessionCount = intSessions.size();
							// With a limit of 10 and 10 sessions, a start request is refused: it
							// is logged and the connection is released with no response set.
							if (sessionCount < intOptions.getMaxSessions().intValue())
							{
								String sessionId = newSessionId();
								// The new session starts with the current function map; later adds
								// and removes reach it through setFunctions.
								RpcServerSession session = RpcServerSession.newInstance(sessionId, startRequest.getSequenceNumber(), intOptions.getSession(), extFunctions);
								try
								{
									session.addEndSignalable(isTask.asSignalable());
									intSessions.put(session.getIdentifier(), session);
									// Drops the cached snapshot and wakes listeners, then replaces
									// the signal so it can be asserted again on the next change.
									References.cleanupNullable(extEventTransferSessions);
									extEventTransferSessions = null;
									extSessionsUpdatedSignal.setAsserted();
									extSessionsUpdatedSignal = Signal.newInstance();
									connection.setResponse(RpcProtocolStartResponse.newInstance(session.getIdentifier()));
									isTrs.appendFmt(getClass(), "handleConnections", "New session added. Session ID: %s", sessionId);
								}
								finally
								{
									// Releases this method's reference to the session once it is
									// in intSessions and the response is set.
									References.cleanup(session);
								}
							}
							else
							{
								isTrs.setNotable();
								isTrs.appendFmt(getClass(), "handleConnections", "Max sessions limit reached: %d/%d", sessionCount, intOptions.getMaxSessions().intValue());
							}
						}
						else
						{
							// Any other request type is logged with its contents and the
							// connection is dropped.
							isTrs.setNotable();
							isTrs.appendBuffer(getClass(), "handleConnections", "Invalid request received.", request.get(), false);
						}
					}
					finally
					{
						connectionIterator.remove();
						References.cleanup(connection);
					}
				}
			}

			private void removeEndedConnections()
			{
				int connectionsRemoved = 0;
				for (Iterator<RpcServerConnection> connectionIt = intConnections.iterator(); connectionIt.hasNext();)
				{
					RpcServerConnection connection = connectionIt.next();
					// Ended connections are removed through the iterator and released; the count
					// is traced only when nonzero.
					if (connection.isEnd())
					{
						connectionIt.remove();
						References.cleanup(connection);
						connectionsRemoved++;
					}
				}
				if (connectionsRemoved != 0)
				{
					isTrs.appendFmt(getClass(), "removeEndedConnections", "Removal of ended connections (Connections: %d, Connections removed: %d)", intConnections.size(), connectionsRemoved);
				}
			}

			private void removeEndedSessions()
			{
				int sessionsRemoved = 0;
				// Removal runs through the values iterator of intSessions.
				for (Iterator<RpcServerSession> sessionIt = intSessions.values().iterator(); sessionIt.hasNext();)
				{
					RpcServerSession session = sessionIt.next();
					if (session.isEnd())
					{
						sessionsRemoved++;
						sessionIt.remove();
					}
				}
				// Any removal also drops the snapshot cache and asserts and replaces the signal,
				// as adding a session does.
				if (sessionsRemoved != 0)
				{
					isTrs.appendFmt(getClass(), "removeEndedSessions", "Removal of ended sessions (Sessions: %d, Sessions removed: %d)", intSessions.size(), sessionsRemoved);
					References.cleanupNullable(extEventTransferSessions);
					extEventTransferSessions = null;
					extSessionsUpdatedSignal.setAsserted();
					extSessionsUpdatedSignal = Signal.newInstance();
				}
			}
		}

		/**
		 * Fans an event out to every current session of the Imp it retains.
		 */
		private static final class RpcEventSessionImpl extends BaseReferenceCountedObject implements RpcEventSession
		{
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, RpcEventSessionImpl.class);
			private final RpcEventName name;
			private final Imp imp;

			public RpcEventSessionImpl(RpcEventName name, Imp imp)
			{
				super(SORT);
				PbArguments.checkNotNull(name, "name");
				PbArguments.checkNotNull(imp, "imp");
				this.name = name;
				this.imp = References.retain(imp);
			}

			@Override public void send(int compatibility, PbStore payload)
			{
				synchronized (imp.isMonitor)
				{
					// After Imp is released, checkReleased stops the send before any session is
					// reached.
					imp.checkReleased();
					for (RpcServerSession session : imp.intSessions.values())
					{
						session.sendEvent(name, payload);
					}
				}
			}

			@Override protected void onRelease()
			{
				References.cleanup(imp);
			}
		}

		/**
		 * Adapts an RpcFunction and an RpcRequestQueue to RpcRequestHandler; the queue is retained
		 * until release.
		 */
		private static final class RequestQueueRequestHandler extends RpcRequestHandler
		{
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, RequestQueueRequestHandler.class);
			private final RpcFunction fixFunction;
			private final RpcRequestQueue fixQueue;

			private RequestQueueRequestHandler(RpcFunction function, RpcRequestQueue queue)
			{
				super(SORT);
				PbArguments.checkNotNull(function, "function");
				PbArguments.checkNotNull(queue, "queue");
				fixFunction = function;
				fixQueue = References.retain(queue);
			}

			@Override public RpcFunction getFunction()
			{
				return fixFunction;
			}

			@Override public void handle(RpcRequest request)
			{
				// A full queue refuses the offer, so the request is marked notable and completed
				// at once as service unavailable.
				if (!fixQueue.offer(request))
				{
					request.traceStream().setNotable();
					request.traceStream().append(getClass(), "handle", "Service unavailable. Queue is full.");
					request.completeWithServiceUnavailable();
				}
			}

			@Override protected void onRelease()
			{
				References.cleanup(fixQueue);
			}
		}
	}
}
