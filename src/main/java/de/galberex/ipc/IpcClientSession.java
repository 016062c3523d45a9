package de.galberex.ipc;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbTimeoutException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * The class represents an IPC client session to handle input/output connection
 * operations between two communication partners.
 */
public final class IpcClientSession extends AsyncHaltTaskTemplate {
	/* -- PUBLIC ----------------------------------------------------------- */

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, IpcClientSession.class);

	/**
	 * Instantiates a new IPC client session.
	 * 
	 * @param transportChannel      The transport channel.
	 * @param options               The IPC client session options.
	 * @param establishmentOptions  The IPC client session establishment options.
	 * @param anchorFactory         The anchor factory.
	 * @return The IPC client session.
	 */
	public static IpcClientSession newInstance(IpcTransportChannel transportChannel, IpcClientSessionOptions options,
		IpcClientSessionSetupOptions establishmentOptions, TraceAnchorFactory anchorFactory)
	{
		// The session takes its own reference to the implementation, so the local reference is
		// released whether or not construction succeeds.
		Imp imp = new Imp(transportChannel, options, establishmentOptions, anchorFactory);
		try {
			return new IpcClientSession(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	/* -- METHODS -- */

	/**
	 * Returns the options.
	 * 
	 * @return The options.
	 */
	public IpcClientSessionOptions getOptions() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getOptions();
		}
	}

	/**
	 * Returns the establishment options.
	 * 
	 * @return The establishment options.
	 */
	public IpcClientSessionSetupOptions getEstablishmentOptions() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getEstablishmentOptions();
		}
	}

	/**
	 * Returns the identifier.
	 * 
	 * @return The identifier.
	 */
	public PbIdentifier getIdentifier() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getIdentifier();
		}
	}

	/**
	 * Returns the local address.
	 * 
	 * @return The local address.
	 */
	public PbOptional<InAddress> getLocalAddress() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getLocalAddress();
		}
	}

	/**
	 * Returns the remote address.
	 * 
	 * @return The remote address.
	 */
	public PbOptional<InAddress> getRemoteAddress() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getRemoteAddress();
		}
	}

	/**
	 * Returns the max frame size.
	 * 
	 * @return The max frame size.
	 */
	public PbIntUnsigned getMaxFrameSize() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getMaxFrameSize();
		}
	}

	/**
	 * Sends a request to the IPC server.
	 * 
	 * @param function  The function.
	 * @param payload   The request payload.
	 * @return The future result.
	 */
	public PbFutureResult<PbBuffer, PbException> send(IpcFunction function, PbBuffer payload) {
		synchronized (isMonitor) {
			checkReleased();

			return imp().send(function, payload);
		}
	}

	/**
	 * Sends a request to the IPC server and applies a specified timeout.
	 * 
	 * @param function  The function.
	 * @param payload   The request payload.
	 * @param timeout   The timeout expressed in milliseconds.
	 * @return The future result.
	 */
	public PbFutureResult<PbBuffer, PbException> send(IpcFunction function, PbBuffer payload,
		PbOptional<PbDuration> timeout)
	{
		synchronized (isMonitor) {
			checkReleased();

			return imp().send(function, payload, timeout);
		}
	}

	/**
	 * Adds a notify event queue.
	 *
	 * If a server-side notify event is received the event is added to the specified
	 * notify event queue.
	 * 
	 * @param channel  The channel identifier.
	 * @param queue    The queue.
	 */
	public void addNotifyEventQueue(PbIdentifier channel, PbConcurrentQueue<IpcClientNotify> queue) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addNotifyEventQueue(channel, queue);
		}
	}

	/**
	 * Removes a notify event queue.
	 * 
	 * @param channel  The channel identifier.
	 * @param queue    The queue.
	 */
	public void removeNotifyEventQueue(PbIdentifier channel, PbConcurrentQueue<IpcClientNotify> queue) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeNotifyEventQueue(channel, queue);
		}
	}

	/**
	 * Returns true if an error occurred. Returns false otherwise.
	 * 
	 * @return True if an error occurred, false otherwise.
	 */
	public boolean isError() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().isError();
		}
	}

	/**
	 * Adds an error signalable.
	 * 
	 * @param signalable  The signalable.
	 */
	public void addErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addErrorSignalable(signalable);
		}
	}

	/**
	 * Removes an error signalable.
	 * 
	 * @param signalable  The signalable.
	 */
	public void removeErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeErrorSignalable(signalable);
		}
	}

	/**
	 * Returns true if the session has ended. Returns false otherwise.
	 * 
	 * @return True if the session has ended, false otherwise.
	 */
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().isEnd();
		}
	}

	/**
	 * Adds an end signalable.
	 * 
	 * @param signalable  The signalable.
	 */
	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addEndSignalable(signalable);
		}
	}

	/**
	 * Removes an end signalable.
	 * 
	 * @param signalable  The signalable.
	 */
	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeEndSignalable(signalable);
		}
	}

	/* -- IMPLEMENTATION -------------------------------------------------- */

	/**
	 * The constructor.
	 * 
	 * @param imp  The implementation.
	 */
	private IpcClientSession(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Returns the implementation.
	 * 
	 * @return The implementation.
	 */
	private Imp imp() {
		return (Imp) imp;
	}

	/**
	 * The implementation.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, Imp.class);

		private static final int SESSION_REQUEST = 1;
		private static final int SESSION_SUCCESS_RESPONSE = 2;

		private static final int SESSION_ERROR_RESPONSE = 3;

		private static final int SESSION_NOTIFY = 4;

		private final StateMachine fixStateMachine = StateMachine.newInstance();
		private final IpcTransportChannel intTransportChannel;
		private final IpcClientSessionOptions fixOptions;
		private final IpcClientSessionSetupOptions fixEstablishmentOptions;
		private final PbIdentifier fixIdentifier = PbIdentifier.newRandomInstance();
		private final PbOptional<InAddress> fixRemoteAddess;
		private final PbOptional<InAddress> fixLocalAddess;
		private final PbIntUnsigned fixMaxFrameSize;
		private final IpcRequestIdentifierBox fixIdentifierBox = IpcRequestIdentifierBox.newInstance();
		private final HashMap<Long, Request> intPendingRequestMap = new HashMap<Long, Request>();
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
		private boolean intFatalRequestError;
		private boolean intPredecessorsCompletedSending;
		private final HashMap<PbIdentifier, HashSet<PbConcurrentQueue<IpcClientNotify>>> extNotifyEventQueues =
			new HashMap<PbIdentifier, HashSet<PbConcurrentQueue<IpcClientNotify>>>();

		private final Signal extErrorSignal = Signal.newInstance();
		private final Signal extEndSignal = Signal.newInstance();

		/**
		 * The constructor.
		 * 
		 * @param transportChannel      The transport channel.
		 * @param options               The IPC client session options.
		 * @param establishmentOptions  The IPC client session establishment options.
		 * @param anchorFactory         The anchor factory.
		 */
		private Imp(IpcTransportChannel transportChannel, IpcClientSessionOptions options,
			IpcClientSessionSetupOptions establishmentOptions, TraceAnchorFactory anchorFactory)
		{
			super(SORT, IpcClientSession.class, anchorFactory);
			PbArguments.checkNotNull(transportChannel, "transportChannel");
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(establishmentOptions, "establishmentOptions");

			intTransportChannel = References.retain(transportChannel);
			intTransportChannel.completeAnchor(isTrs.parentAnchorFactory());
			fixOptions = options;
			fixEstablishmentOptions = establishmentOptions;
			fixLocalAddess = intTransportChannel.getLocalAddress();
			fixRemoteAddess = intTransportChannel.getRemoteAddress();
			fixMaxFrameSize = intTransportChannel.getMaxFrameSize();

			isTrs.setProperty("identifier", fixIdentifier);
		}

		/**
		 * Returns the options.
		 * 
		 * @return The options.
		 */
		public IpcClientSessionOptions getOptions() {
			synchronized (isMonitor) {
				checkReleased();

				return fixOptions;
			}
		}

		/**
		 * Returns the establishment options.
		 * 
		 * @return The establishment options.
		 */
		public IpcClientSessionSetupOptions getEstablishmentOptions() {
			synchronized (isMonitor) {
				checkReleased();

				return fixEstablishmentOptions;
			}
		}

		/**
		 * Returns the identifier.
		 * 
		 * @return The identifier.
		 */
		public PbIdentifier getIdentifier() {
			synchronized (isMonitor) {
				checkReleased();

				return fixIdentifier;
			}
		}

		/**
		 * Returns the local address.
		 * 
		 * @return The local address.
		 */
		public PbOptional<InAddress> getLocalAddress() {
			synchronized (isMonitor) {
				checkReleased();

				return fixLocalAddess;
			}
		}

		/**
		 * Returns the remote address.
		 * 
		 * @return The remote address.
		 */
		public PbOptional<InAddress> getRemoteAddress() {
			synchronized (isMonitor) {
				checkReleased();

				return fixRemoteAddess;
			}
		}

		/**
		 * Returns the max frame size.
		 * 
		 * @return The max frame size.
		 */
		public PbIntUnsigned getMaxFrameSize() {
			synchronized (isMonitor) {
				checkReleased();

				return fixMaxFrameSize;
			}
		}

		/**
		 * Sends a request to the IPC server.
		 * 
		 * @param function  The function.
		 * @param payload   The request payload.
		 * @return The future result.
		 */
		public PbFutureResult<PbBuffer, PbException> send(IpcFunction function, PbBuffer payload) {
			return send(function, payload, PbOptional.<PbDuration>empty());
		}

		/**
		 * Sends a request to the IPC server and applies a specified timeout.
		 * 
		 * @param function  The function.
		 * @param payload   The request payload.
		 * @param timeout   The timeout expressed in milliseconds.
		 * @return The future result.
		 */
		public PbFutureResult<PbBuffer, PbException> send(IpcFunction function, PbBuffer payload,
			PbOptional<PbDuration> timeout)
		{
			PbArguments.checkNotNull(timeout, "timeout");
			synchronized (isMonitor) {
				checkReleased();

				// An explicit timeout takes precedence; otherwise the option value is used, and
				// the module default applies when the option is unset.
				Request request = new Request(this, function, payload,
					timeout.orElse(fixOptions.getRequestTimeout().orDefault(IpcClientSessionOptions.getRequestTimeoutDefault())));
				try {
					
					/* -- Check if allowed -- */

					if (extEndSignal.isAsserted()) {
						// After the session has ended, nothing would process the request, so an
						// already-failed result is returned at once. The request built above is
						// still cleaned up in the finally block.
						return ConstFutureResult.newInstance(IpcClientSessionException.newInstance("Session ended"));
					}

					/* -- Process request -- */

					intPendingOperations.add(request);
					// Scheduling makes the task run the active state, which is the only place
					// pending requests are sent.
					isTask.schedule();

					/* -- Return future result -- */

					return request.getResult();
				} finally {
					// The pending list holds its own reference to the request; this releases only
					// the local one, so the request survives until processing finishes.
					References.cleanup(request);
				}
			}
		}

		/**
		 * Adds a notify event queue.
		 *
		 * If a server-side notify event is received the event is added to the specified
		 * notify event queue.
		 * 
		 * @param channel  The channel identifier.
		 * @param queue    The queue.
		 */
		public void addNotifyEventQueue(PbIdentifier channel, PbConcurrentQueue<IpcClientNotify> queue) {
			PbArguments.checkNotNull(channel, "channel");
			PbArguments.checkNotNull(queue, "queue");
			synchronized (isMonitor) {
				checkReleased();

				HashSet<PbConcurrentQueue<IpcClientNotify>> channelQueues = extNotifyEventQueues.get(channel);
				// Each channel lazily gets its own set, so adding the same queue twice has no
				// extra effect.
				if (channelQueues == null) {
					channelQueues = new HashSet<PbConcurrentQueue<IpcClientNotify>>();
					extNotifyEventQueues.put(channel, channelQueues);
				}
				channelQueues.add(queue);
			}
		}

		/**
		 * Removes a notify event queue.
		 * 
		 * @param channel  The channel identifier.
		 * @param queue    The queue.
		 */
		public void removeNotifyEventQueue(PbIdentifier channel, PbConcurrentQueue<IpcClientNotify> queue) {
			synchronized (isMonitor) {
				checkReleased();

				HashSet<PbConcurrentQueue<IpcClientNotify>> channelQueues = extNotifyEventQueues.get(channel);
				if (channelQueues != null) {
					channelQueues.remove(queue);
					if (channelQueues.isEmpty()) {
						// An empty set is removed so the map only holds channels that have at
						// least one queue.
						extNotifyEventQueues.remove(channel);
					}
				}
			}
		}

		/**
		 * Returns true if an error occurred. Returns false otherwise.
		 * 
		 * @return True if an error occurred, false otherwise.
		 */
		public boolean isError() {
			synchronized (isMonitor) {
				checkReleased();

				return extErrorSignal.isAsserted();
			}
		}

		/**
		 * Adds an error signalable.
		 * 
		 * @param signalable  The signalable.
		 */
		public void addErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extErrorSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes an error signalable.
		 * 
		 * @param signalable  The signalable.
		 */
		public void removeErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extErrorSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Returns true if the session has ended. Returns false otherwise.
		 * 
		 * @return True if the session has ended, false otherwise.
		 */
		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();

				return extEndSignal.isAsserted();
			}
		}

		/**
		 * Adds an end signalable.
		 * 
		 * @param signalable  The signalable.
		 */
		public void addEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extEndSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes an end signalable.
		 * 
		 * @param signalable  The signalable.
		 */
		public void removeEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extEndSignal.removeSignalable(signalable);
			}
		}

		/* -- AsyncHaltTaskTemplate.Imp --------------------------------------------------------- */

		@Override
		protected void startImpl() {
			fixStateMachine.start(new ActiveState());
			intTransportChannel.addEndSignalable(isTask.asSignalable());
			isTask.schedule();
		}

		@Override
		protected void runImpl() {

			/* -- Check halting -- */

			if (extHalt) {
				// Halting skips ahead to the end state without the error state, so the error
				// signal stays clear on a requested halt.
				fixStateMachine.assignState(new EndState());
			}

			/* -- Execute state machine -- */

			fixStateMachine.proceed();
		}

		/* -- PbRcBaseObject ---------------------------------------------------------------------------------------- */

		@Override
		protected void onReleaseImpl() {
			// Cleaning up the pending list releases every unfinished request, and each release
			// fails its result with a halt exception.
			References.cleanup(intPendingOperations);
			super.onReleaseImpl();
		}

		/* -- (States) ----------------------------------------------------------------------------------------------- */

		/**
		 * The active state.
		 */
		private class ActiveState extends StateMachine.State {
			/* -- PbStateMachine.State ----------------------------------------------------------------------------- */

			@Override
			public void execute() {

				/* -- Check for end -- */

				if (intTransportChannel.isEnd()) {
					// The end of the transport is checked before receiving, so frames still
					// buffered on a channel that has ended are not read.
					isTrs.setNotable();
					isTrs.append(getClass(), "execute", "Transport channel end.");

					fixStateMachine.assignState(new EndState());
					return;
				}

				/* -- Receive frames -- */

				for (PbOptional<PbBuffer> frame = intTransportChannel.receive(); frame.isPresent(); frame = intTransportChannel.receive()) {
					PbDecoder decoder = PbDecoder.newInstance(frame.get());

					/* -- Decode type -- */

					int type;
					try {
						// The first byte selects the frame type. Any frame that is malformed or
						// unexpected moves the whole session to the error state instead of
						// skipping just that frame.
						type = decoder.readByte();
					} catch (PbParsingException e) {
						isTrs.setNotable();
						isTrs.appendBuffer(getClass(), "execute", "Decoding response type failed.", e, false);

						fixStateMachine.assignState(new ErrorState());
						return;
					}

					switch (type) {

						// Only the server sends requests; receiving one means the peer breaks the
						// protocol.
						case SESSION_REQUEST: {
							isTrs.setNotable();
							isTrs.append(getClass(), "execute", "Invalid response type received. Type: SESSION_REQUEST");

							fixStateMachine.assignState(new ErrorState());
							return;
						}

						/* -- Success -- */

						case SESSION_SUCCESS_RESPONSE:
							long identifier;

							/* -- Decode identifier -- */

							try {
								identifier = decoder.decodeLong();
							} catch (PbParsingException e) {
								isTrs.setNotable();
								isTrs.appendBuffer(getClass(), "execute", "Decoding success response identifier failed.", e, false);

								fixStateMachine.assignState(new ErrorState());
								return;
							}

							/* -- Check response identifier -- */

							Request request = intPendingRequestMap.get(identifier);
							if (request == null) {
								isTrs.setNotable();
								isTrs.appendFmt(getClass(), "execute", "Invalid success response identifier received. Identifier: %d", identifier);

								fixStateMachine.assignState(new ErrorState());
								return;
							}

							/* -- Decode payload -- */

							PbBuffer payload;
							try {
								payload = decoder.decodeBuffer();
								// Trailing bytes after the payload count as a malformed frame.
								decoder.ensureEof();
							} catch (PbParsingException e) {
								isTrs.setNotable();
								isTrs.appendBuffer(getClass(), "execute", "Decoding success response payload failed.", e, false);

								fixStateMachine.assignState(new ErrorState());
								return;
							}

							/* -- Set response payload -- */

							request.setResponsePayload(payload);

							break;

						/* -- Error -- */

						case SESSION_ERROR_RESPONSE:
							try {
								identifier = decoder.decodeLong();
								decoder.ensureEof();
							} catch (PbParsingException e) {
								isTrs.setNotable();
								isTrs.appendBuffer(getClass(), "execute", "Decoding error response identifier failed.", e, false);

								fixStateMachine.assignState(new ErrorState());
								return;
							}

							request = intPendingRequestMap.get(identifier);
							if (request == null) {
								isTrs.setNotable();
								isTrs.appendFmt(getClass(), "execute", "Invalid error response identifier received. Identifier: %d", identifier);

								fixStateMachine.assignState(new ErrorState());
								return;
							}

							/* -- Set response error -- */

							request.setResponseError();

							break;

						/* -- Notify -- */

						case SESSION_NOTIFY:
							PbBuffer channelBuffer;
							try {
								channelBuffer = decoder.decodeBuffer();
							} catch (PbParsingException e) {
								isTrs.setNotable();
								isTrs.appendBuffer(getClass(), "execute", "Decoding notify event channel buffer failed.", e, false);

								fixStateMachine.assignState(new ErrorState());
								return;
							}

							/* -- Decode notify channel -- */

							PbOptional<PbIdentifier> channel = PbIdentifier.fromBuffer(channelBuffer);
							if (!channel.isPresent()) {
								isTrs.setNotable();
								isTrs.append(getClass(), "execute", "Decoding notify event channel identifier failed.");

								fixStateMachine.assignState(new ErrorState());
								return;
							}

							try {
								payload = decoder.decodeBuffer();
								decoder.ensureEof();
							} catch (PbParsingException e) {
								isTrs.setNotable();
								isTrs.appendFmt(getClass(), "execute", "Decoding notify event channel payload failed. Channel: %s", channel.get());

								fixStateMachine.assignState(new ErrorState());
								return;
							}

							isTrs.appendFmt(getClass(), "execute", "Notify event received. Channel: %s, Payload: %d Bytes", channel.get(), payload.size());

							// Notify events for a channel with no registered queues are dropped.
							// Every queue of the channel receives the same event object.
							HashSet<PbConcurrentQueue<IpcClientNotify>> channelQueues = extNotifyEventQueues.get(channel.get());
							if (channelQueues != null) {
								IpcClientNotify notifyEvent = IpcClientNotify.newInstance(payload);
								for (PbConcurrentQueue<IpcClientNotify> channelQueue : channelQueues) {
									channelQueue.offer(notifyEvent);
								}
							}

							break;

						/* -- Invalid type -- */

						default: {
							isTrs.setNotable();
							isTrs.appendFmt(getClass(), "execute", "Invalid response type received. Type: %d", type);

							fixStateMachine.assignState(new ErrorState());
							return;
						}

					}
				}

				// Registration happens only after the receive loop has drained every frame, so new
				// data arriving later reschedules the task. The registration is undone in leave.
				intTransportChannel.addReceiveReadyAlertable(isTask.asAlertable());

				/* -- Process pending operations -- */

				intPredecessorsCompletedSending = true;
				intPendingOperations.processAll();

				/* -- Check if errors occurred -- */

				if (intFatalRequestError) {
					fixStateMachine.assignState(new ErrorState());
					return;
				}
			}

			@Override
			public void leave() {
				intTransportChannel.removeReceiveReadyAlertable(isTask.asAlertable());
				intTransportChannel.removeSendReadyAlertable(isTask.asAlertable());
			}

		}

		/**
		 * The error state.
		 */
		private class ErrorState extends StateMachine.State {
			/* -- PbStateMachine.State ----------------------------------------------------------------------------- */

			@Override
			public void execute() {
				// The error signal is asserted before the move to the end state, so observers of
				// the end signal already see isError as true.
				extErrorSignal.setAsserted();
				fixStateMachine.assignState(new EndState());
			}

		}

		/**
		 * The end state.
		 */
		private class EndState extends StateMachine.State {
			/* -- PbStateMachine.State ----------------------------------------------------------------------------- */

			@Override
			public void execute() {
				// Clearing the pending list releases the requests and fails every unresolved
				// result before the end signal is raised.
				intPendingOperations.clear();
				intTransportChannel.removeEndSignalable(isTask.asSignalable());
				// The transport channel reference is released here, after the end signalable has
				// been removed from it.
				References.cleanup(intTransportChannel);

				extEndSignal.setAsserted();
				haltTask();
			}

		}

		/* -- (Data structures) -------------------------------------------------------------------------------------- */

		/**
		 * The request.
		 */
		private static final class Request extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, Request.class);

			private final Imp fixClosure;
			private final IpcFunction fixFunction;
			private final PbBuffer fixPayload;
			private final PbDuration fixTimeout;
			private final long fixIdentifier;
			private final SimpleFutureResult<PbBuffer, PbException> fixResult;
			private PbFutureResult<PbOptional<Void>, PbException> intSendResult;
			private boolean intSendDone;
			private Timer intTimer;
			private PbBuffer extResponsePayload;
			private boolean extResponseError;

			/**
			 * The constructor.
			 * 
			 * @param closure  The IPC client session actor.
			 */
			public Request(Imp closure, IpcFunction function, PbBuffer payload, PbDuration timeout) {
				super(SORT);
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(function, "function");
				PbArguments.checkNotNull(payload, "payload");

				fixClosure = closure;
				fixFunction = function;
				fixPayload = payload;
				fixTimeout = timeout;
				fixIdentifier = fixClosure.fixIdentifierBox.pop();
				fixResult = SimpleFutureResult.newInstance();

				// Identifiers come from the box and must be unique among pending requests; a
				// duplicate would let one response resolve the wrong request, so it is asserted
				// away.
				boolean exists = fixClosure.intPendingRequestMap.put(fixIdentifier, this) != null;
				PbAsserts.assertFalse(exists, "exists");
			}

			/**
			 * Returns the result.
			 * 
			 * @return The result.
			 */
			public PbFutureResult<PbBuffer, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();

					return fixResult;
				}
			}

			/**
			 * Sets a response payload.
			 * 
			 * @param payload
			 *            The response byte buffer.
			 */
			public void setResponsePayload(PbBuffer payload) {
				PbArguments.checkNotNull(payload, "payload");
				// Each request accepts exactly one response. A second response frame for the same
				// identifier throws here and is not silently overwritten.
				if (extResponsePayload != null || extResponseError) {
					throw new IllegalStateException("Response already set.");
				}

				extResponsePayload = payload;
			}

			/**
			 * Sets a response error.
			 */
			public void setResponseError() {
				if (extResponsePayload != null || extResponseError) {
					throw new IllegalStateException("Response already set.");
				}

				extResponseError = true;
			}

			/* -- PbRcPendingOperation --------------------------------------------------------------------------------- */

			@Override
			public boolean process() {
				synchronized (isMonitor) {
					checkReleased();

					// A result that has already ended returns true, which lets the pending list
					// drop this request.
					if (fixResult.isEnd()) {
						return true;
					}

					/* -- Send request -- */

					if (!intSendDone) {

						/* -- Send -- */

						if (intSendResult == null) {

							/* -- Check if predecessor has sent message -- */

							if (!fixClosure.intPredecessorsCompletedSending) {
								// Requests are processed in list order, and this flag is reset
								// whenever one request finds the channel not send-ready. Every
								// later request in the same pass then waits, so frames leave in
								// submission order and no request overtakes one blocked on the
								// channel.
								fixClosure.isTrs.appendNotable(getClass(), "process", "It could not be sent because the predecessor has not yet completed sending.");
								return false;
							}

							/* -- Check if ready for sending -- */

							if (!fixClosure.intTransportChannel.isSendReady()) {
								fixClosure.intTransportChannel.addSendReadyAlertable(fixClosure.isTask.asAlertable());
								// Clearing the flag blocks the requests behind this one until the
								// next run of the active state sets it again before processing the
								// list.
								fixClosure.intPredecessorsCompletedSending = false;
								return false;
							}

							/* -- Build frame -- */

							PbBuffer frame =
								PbEncoder.newInstance()
									.writeByte(SESSION_REQUEST)
									.encodeLong(fixIdentifier)
									.encodeString(fixFunction.toString())
									.encodeBuffer(fixPayload)
									.toBuffer();

							/* -- Trace -- */

							boolean tracePayload;
							// Trace mode decides whether the payload bytes are traced: a blacklist
							// traces every function not listed, a whitelist only the listed ones.
							switch (fixClosure.fixOptions.getTraceFunctionsMode()) {
								case BLACKLIST:
									tracePayload = !fixClosure.fixOptions.getTraceFunctions().contains(fixFunction);
									break;
								case WHITELIST:
									tracePayload = fixClosure.fixOptions.getTraceFunctions().contains(fixFunction);
									break;
								default:
									throw new UnimplementedEnumError(fixClosure.fixOptions.getTraceFunctionsMode());
							}
							if (tracePayload) {
								fixClosure.isTrs.appendFmtBuffer(getClass(), "process","\"%s\": Sending request (Identifier: %d, Payload: %d Bytes)...",fixPayload,true, fixFunction, fixIdentifier, fixPayload.size());																												
							} else {
								fixClosure.isTrs.appendFmt(getClass(), "process", "\"%s\": Sending request (Identifier: %d, Payload: %d Bytes)...", fixFunction, fixIdentifier, fixPayload.size());															
							}

							/* -- Send -- */

							intSendResult = fixClosure.intTransportChannel.send(frame);
							// The task is rescheduled when the send ends, so this request is
							// processed again to check the result.
							intSendResult.addEndSignalable(fixClosure.isTask.asSignalable());

							/* -- Create timer -- */

							intTimer = fixClosure.isTask.newTimer();
							// The timeout is interpreted in milliseconds. For example, a duration
							// of 5000 aborts the request five seconds after its frame is passed to
							// the channel.
							intTimer.schedule(fixTimeout, TimeUnit.MILLISECONDS);
						}

						/* -- Wait for sending completion -- */

						if (!intSendResult.isEnd()) {
							return false;
						}

						/* -- Check result -- */

						try {
							intSendResult.get();
						} catch (PbException e) {
							fixClosure.isTrs.setNotable();
							fixClosure.isTrs.appendFmtBuffer(getClass(), "process", "\"%s\": Sending failed. Identifier: %d", e, false, fixFunction, fixIdentifier);

							// A failed send leaves the stream in an unknown state, so the whole
							// session moves to the error state after this pass, not just this
							// request.
							fixClosure.intFatalRequestError = true;
							fixResult.setException(e);
							return true;
						} finally {
							// The send result is dropped on both the success and the failure path,
							// so a later process call never waits on the same send again.
							intSendResult = null;
						}

						fixClosure.isTrs.appendFmt(getClass(), "process", "\"%s\": Sending done. Identifier: %d", fixFunction, fixIdentifier);

						intSendDone = true;
					}

					/* -- Check for response payload -- */

					if (extResponsePayload != null) {
						
						boolean tracePayload;
						switch (fixClosure.fixOptions.getTraceFunctionsMode()) {
							case BLACKLIST:
								tracePayload = !fixClosure.fixOptions.getTraceFunctions().contains(fixFunction);
								break;
							case WHITELIST:
								tracePayload = fixClosure.fixOptions.getTraceFunctions().contains(fixFunction);
								break;
							default:
								throw new UnimplementedEnumError(fixClosure.fixOptions.getTraceFunctionsMode());
						}
						if (tracePayload) {						
							fixClosure.isTrs.appendFmtBuffer(getClass(),"process", "\"%s\": Response received. Identifier: %d, Payload: %d Bytes", extResponsePayload, true, fixFunction, fixIdentifier, extResponsePayload.size());																											
						} else {	
							fixClosure.isTrs.appendFmt(getClass(),"process", "\"%s\": Response received. Identifier: %d, Payload: %d Bytes", fixFunction, fixIdentifier, extResponsePayload.size());																												
						}
						fixResult.set(extResponsePayload);
						return true;
					}

					/* -- Check for response error -- */

					if (extResponseError) {
						fixClosure.isTrs.appendFmt(getClass(), "process", "\"%s\": Error response received. Identifier: %d", fixFunction, fixIdentifier);

						fixResult.setException(IpcResponseErrorException.newInstance());
						return true;
					}

					/* -- Check timeout -- */

					if (intTimer != null && !intTimer.isScheduled()) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendFmt(getClass(), "process", "\"%s\": Timeout occurred. Identifier: %d", fixFunction, fixIdentifier);

						// A timeout is treated as fatal for the session, because a late response
						// would otherwise arrive for an identifier that may already have been
						// reused.
						fixClosure.intFatalRequestError = true;
						fixResult.setException(PbTimeoutException.newInstance(
							PbStrings.format("The IPC request was aborted because no response was received after %d milliseconds.", fixTimeout.intValue())));
						return true;
					}

					return false;
				}
			}

			/* -- PbRcBaseObject --------------------------------------------------------------------------------------- */

			@Override
			protected void onRelease() {
				// Release returns the identifier to the box for reuse, so it is removed from the
				// pending map first; a late response carrying it then finds no request and moves
				// the session to the error state.
				fixClosure.intPendingRequestMap.remove(fixIdentifier);
				fixClosure.fixIdentifierBox.push(fixIdentifier);

				References.cleanupNullable(intTimer);
				if (intSendResult != null) {
					intSendResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				}

				// Any request still unresolved when released, for example one cleared by the end
				// state, completes with a halt exception so no caller waits forever.
				if (!fixResult.isEnd()) {
					fixClosure.isTrs.setNotable();
					fixClosure.isTrs.appendFmt(getClass(), "onRelease", "\"%s\": Request aborted. Identifier: %d", fixFunction, fixIdentifier);
					fixResult.setException(PbHaltException.newInstance());
				}
			}

		}

	}

}
