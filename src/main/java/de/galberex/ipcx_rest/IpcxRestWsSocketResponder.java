/*
 * Sends exactly one response over a web socket: a payload encoded by the outbound mapping, a
 * caller-supplied receive stream, or an error. The outer class is a thin wrapper whose public
 * methods lock the shared monitor, check release and delegate to Imp. The first setResponse or
 * setResponseError call in Imp stores a coroutine and schedules the task, and runImpl then drives
 * that coroutine across repeated runs until it finishes or a module halt stops it. Stream
 * responses are forwarded chunk by chunk as binary messages, waiting on readiness alerts between
 * steps. The returned future completes when sending succeeds, fails or is aborted by release.
 */
package de.galberex.ipcx_rest;

import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxEmptyReceiveStream;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxReceiveStream;
import de.galberex.ipcx.IpcxRequestResponder;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.Signal;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreEncoding;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.ws.WebServerWsSocket;

public final class IpcxRestWsSocketResponder extends AsyncHaltTaskTemplate implements IpcxRequestResponder
{
	// MEMBERS

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		IpcxRestModule.INSTANCE,
		IpcxRestWsSocketResponder.class);
	/**
	 * Key read as a string for MAP_TO_TEXT payloads; BINARY_ADDRESS uses the same key name but
	 * reads a nested store from it.
	 */
	private static final PbStoreAddress TEXT_ADDRESS = PbStoreAddress.newInstance("value");
	private static final PbStoreAddress BINARY_ADDRESS = PbStoreAddress.newInstance("value");
	/**
	 * Parameter key whose string value picks the content mapping when the outbound mapping is
	 * MAP_TO_DYNAMIC_CONTENT.
	 */
	private static final PbStoreAddress CONTENT_MAPPING_ADDRESS = PbStoreAddress.newInstance("contentMapping");


	// CONSTRUCTION

	public static IpcxRestWsSocketResponder newInstance(
		final WebServerWsSocket socket,
		final IpcxFunction function,
		final IpcxRestWsOutboundMapping outpoundMapping,
		final TraceAnchorFactory anchorFactory)
	{
		// Imp is built first, so its argument checks throw before any wrapper exists.
		final Imp imp = new Imp(
			socket,
			function,
			outpoundMapping,
			anchorFactory);

		try
		{
			return new IpcxRestWsSocketResponder(imp);
		}
		finally
		{
			// Releases this method's own reference to imp on both the success and the exception
			// path.
			References.cleanup(imp);
		}
	}

	private IpcxRestWsSocketResponder(final Imp imp)
	{
		super(SORT, imp);
	}


	// PUBLIC

	public boolean hasResponse()
	{
		synchronized (isMonitor)
		{
			// Checks.
			this.checkReleased();

			// Reports.
			return this.imp().hasResponse();
		}
	}

	public PbFutureResult<PbVoid, PbException> setResponse(
		final PbStore params,
		final PbStore payload)
	{
		synchronized (isMonitor)
		{
			// Checks.
			this.checkReleased();

			// Changes.
			return this.imp().setResponse(
				params,
				payload);
		}
	}

	public PbFutureResult<PbVoid, PbException> setResponse(
		final PbStore params,
		final IpcxReceiveStream stream)
	{
		synchronized (isMonitor)
		{
			// Checks.
			this.checkReleased();

			// Changes.
			return this.imp().setResponse(
				params,
				stream);
		}
	}

	public PbFutureResult<PbVoid, PbException> setResponseError(final PbException error)
	{
		synchronized (isMonitor)
		{
			// Checks.
			this.checkReleased();

			// Changes.
			return this.imp().setResponseError(error);
		}
	}


	// INTERNALS

	private IpcxRestWsSocketResponder.Imp imp()
	{
		// The cast goes through Object because the base field has the base Imp type; the private
		// constructor only ever receives this class's Imp.
		return (IpcxRestWsSocketResponder.Imp)(Object)this.imp;
	}


	// NESTED TYPES

	private static final class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxRequestResponder
	{
		// MEMBERS

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			IpcxRestModule.INSTANCE,
			Imp.class);
		/**
		 * Local signal that the module halt feeds into; it wakes the task and runImpl polls it to
		 * request a coroutine halt.
		 */
		private final Signal isModuleHalt = Signal.newInstance();

		private final WebServerWsSocket fixSocket;
		private final IpcxFunction fixFunction;
		private final IpcxRestWsOutboundMapping fixOutpoundMapping;

		/**
		 * Set once by the first setResponse or setResponseError; while non-null, hasResponse is
		 * true and later set calls throw IllegalStateException.
		 */
		private PbNoExceptCoroutine<PbVoid> intResponseCoroutine;


		// CONSTRUCTION

		private Imp(
			final WebServerWsSocket socket,
			final IpcxFunction function,
			final IpcxRestWsOutboundMapping outpoundMapping,
			final TraceAnchorFactory anchorFactory)
		{
			// Base.
			super(
				SORT,
				IpcxRestWsSocketResponder.class,
				anchorFactory);

			// Checks.
			PbArguments.checkNotNull(socket, "socket");
			PbArguments.checkNotNull(function, "function");
			PbArguments.checkNotNull(outpoundMapping, "outpoundMapping");

			// Adds.
			this.fixSocket = References.retain(socket);
			// The socket's trace anchor is attached under this responder's parent anchor.
			this.fixSocket.completeAnchor(isTrs.parentAnchorFactory());

			// Retains.
			this.fixFunction = function;
			this.fixOutpoundMapping = outpoundMapping;

			// TRS - Set.
			this.isTrs.setProperty("function", this.fixFunction);
			// Recorded only as trace properties.
			this.isTrs.setProperty("outpoundMapping", this.fixOutpoundMapping);
		}


		// PUBLIC

		public boolean hasResponse()
		{
			synchronized (isMonitor)
			{
				// Checks.
				this.checkReleased();

				// Reports.
				return this.intResponseCoroutine != null;
			}
		}

		/**
		 * Encodes the whole payload into a stream immediately, using the content mapping chosen
		 * from params, then schedules the task to send it.
		 */
		public PbFutureResult<PbVoid, PbException> setResponse(
			final PbStore params,
			final PbStore payload)
		{
			// Checks.
			PbArguments.checkNotNull(params, "params");
			PbArguments.checkNotNull(payload, "payload");

			synchronized (isMonitor)
			{
				// Checks.
				this.checkReleased();

				// The check runs under the monitor, so two concurrent callers cannot both install
				// a response.
				if (this.intResponseCoroutine != null)
				{
					throw new IllegalStateException("Response payload already set.");
				}

				// Creates.
				final SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();
				final IpcxRestWsOutboundContentMapping contentMapping = this.createContentMapping(params);
				final IpcxReceiveStream stream = this.createResponseStream(
					result,
					payload,
					contentMapping);

				// The coroutine retains the stream itself; the finally releases this method's
				// reference even if construction throws.
				try
				{
					// Creates.
					this.intResponseCoroutine = new ResponseStreamCoroutine(
						result,
						params,
						contentMapping,
						stream);
				}
				finally
				{
					// Cleanup.
					References.cleanup(stream);
				}

				// Schedules.
				this.isTask.schedule();

				// Reports.
				return result;
			}
		}

		/**
		 * The caller's stream is retained by the coroutine; this method took no reference of its
		 * own, so nothing is cleaned up here.
		 */
		public PbFutureResult<PbVoid, PbException> setResponse(
			final PbStore params,
			final IpcxReceiveStream stream)
		{
			// Checks.
			PbArguments.checkNotNull(params, "params");
			PbArguments.checkNotNull(stream, "stream");

			synchronized (isMonitor)
			{
				// Checks.
				this.checkReleased();

				if (this.intResponseCoroutine != null)
				{
					throw new IllegalStateException("Response payload already set.");
				}

				// Creates.
				final SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();
				final IpcxRestWsOutboundContentMapping contentMapping = this.createContentMapping(params);

				this.intResponseCoroutine = new ResponseStreamCoroutine(
					result,
					params,
					contentMapping,
					stream);

				// Schedules.
				this.isTask.schedule();

				// Reports.
				return result;
			}
		}

		/**
		 * Schedules a coroutine that hands the error to IpcxRestWsSocketErrorUtils in a single
		 * step.
		 */
		public PbFutureResult<PbVoid, PbException> setResponseError(final PbException error)
		{
			// Checks.
			PbArguments.checkNotNull(error, "error");

			synchronized (isMonitor)
			{
				// Checks.
				this.checkReleased();

				if (this.intResponseCoroutine != null)
				{
					throw new IllegalStateException("Response payload already set.");
				}

				// Creates.
				final SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();

				this.intResponseCoroutine = new ResponseErrorCoroutine(
					result,
					error);

				// Schedules.
				this.isTask.schedule();

				// Reports.
				return result;
			}
		}


		// OVERRIDE - AsyncHaltTaskTemplate.Imp

		@Override
		protected void startImpl()
		{
			// Adds.
			this.isModuleHalt.addSignalable(this.isTask.asSignalable());
			// The module halt is routed through isModuleHalt so that onReleaseImpl can detach it
			// and runImpl can query it.
			IpcxRestModule.INSTANCE.addHaltSignalable(this.isModuleHalt.asSignalable());
		}


		// OVERRIDE - AsyncHaltTaskTemplate.Imp

		@Override
		protected void onReleaseImpl()
		{
			// Removes.
			this.isModuleHalt.removeSignalable(this.isTask.asSignalable());
			// Mirrors startImpl, so a released responder is no longer signalled by the module
			// halt.
			IpcxRestModule.INSTANCE.removeHaltSignalable(this.isModuleHalt.asSignalable());

			// Cleanup.
			References.cleanup(this.fixSocket);

			// Base.
			super.onReleaseImpl();
		}


		// OVERRIDE - AsyncHaltTaskTemplate.Imp

		@Override
		protected void runImpl()
		{
			// Each run either waits, advances the coroutine a step, or reaches haltTask; a
			// PbHaltException from either branch also falls through to haltTask.
			try
			{
				if (this.intResponseCoroutine == null)
				{
					// With no response chosen yet, only an external halt ends the task; otherwise
					// it returns and waits for a set call to schedule it again.
					if (this.extHalt)
					{
						throw PbHaltException.newInstance();
					}

					return;
				}

				if (this.isModuleHalt.isAsserted())
				{
					// Asks the coroutine to halt; it checks extHalt2 only when it would otherwise
					// wait.
					this.intResponseCoroutine.setHalt2();
				}

				// False means the coroutine is still waiting on a signal or alert that will
				// reschedule the task.
				if (!this.intResponseCoroutine.process())
				{
					return;
				}

				// Reads the finished result, rethrowing a halt so it is swallowed below.
				this.intResponseCoroutine.getResult();
			}
			catch (PbHaltException e)
			{}

			this.haltTask();
		}


		// INTERNALS

		private IpcxRestWsOutboundContentMapping createContentMapping(final PbStore params)
		{
			// Checks.
			PbArguments.checkNotNull(params, "params");

			// Creates.
			switch (this.fixOutpoundMapping)
			{
			// Fixed outbound mappings map one-to-one; only the dynamic case reads params.
			case MAP_TO_NOTHING:
				return IpcxRestWsOutboundContentMapping.MAP_TO_NOTHING;
			case MAP_TO_JSON:
				return IpcxRestWsOutboundContentMapping.MAP_TO_JSON;
			case MAP_TO_TEXT:
				return IpcxRestWsOutboundContentMapping.MAP_TO_TEXT;
			case MAP_TO_STORE:
				return IpcxRestWsOutboundContentMapping.MAP_TO_STORE;
			case MAP_TO_BINARY:
				return IpcxRestWsOutboundContentMapping.MAP_TO_BINARY;
			case MAP_TO_DYNAMIC_CONTENT:
				// A missing or unrecognised name falls back to MAP_TO_NOTHING, so params without
				// contentMapping produce an empty response stream.
				return IpcxRestWsOutboundContentMapping.fromString(
					params.getValue(IpcxRestWsSocketResponder.CONTENT_MAPPING_ADDRESS)).orElse(
						IpcxRestWsOutboundContentMapping.MAP_TO_NOTHING);
			default:
				throw new UnimplementedEnumError(this.fixOutpoundMapping);
			}
		}

		/**
		 * Every case except MAP_TO_NOTHING builds the complete payload as one buffer before
		 * anything is sent.
		 */
		private IpcxReceiveStream createResponseStream(
			final SimpleFutureResult<PbVoid, PbException> result,
			final PbStore payload,
			final IpcxRestWsOutboundContentMapping contentMapping)
		{
			// Checks.
			PbArguments.checkNotNull(contentMapping, "contentMapping");

			// Creates.
			PbBuffer payloadBuffer;

			switch (contentMapping)
			{
			case MAP_TO_NOTHING:
				return IpcxEmptyReceiveStream.newInstance();
			case MAP_TO_JSON:
				payloadBuffer = PbStoreEncode.encodeHeaderlessJson(payload);
				break;
			case MAP_TO_TEXT:
				// A payload without the text value is sent as an empty UTF-8 buffer.
				payloadBuffer = PbBuffer.fromStringUtf8(payload.getValue(IpcxRestWsSocketResponder.TEXT_ADDRESS).orElse(""));
				break;
			case MAP_TO_STORE:
				payloadBuffer = PbStoreEncode.encodeHeaderless(payload, PbStoreEncoding.HEADERLESS_LEGACY_TEXT);
				break;
			case MAP_TO_BINARY:
				try
				{
					// A missing store restores from the empty store, and an unreadable one yields
					// an empty buffer rather than an error.
					payloadBuffer = PbBuffer.restore(payload.getStore(IpcxRestWsSocketResponder.BINARY_ADDRESS).orElse(
						PbStore.getEmptyInstance()));
				}
				catch (PbRestorationException e)
				{
					payloadBuffer = PbBuffer.getEmptyInstance();
				}
				break;
			default:
				throw new UnimplementedEnumError(contentMapping);
			}

			return IpcxBufferReceiveStream.newInstance(payloadBuffer);
		}


		// NESTED TYPES

		private final class ResponseStreamCoroutine extends PbNoExceptCoroutine<PbVoid>
		{
			// MEMBERS

			private final PbStore fixParams;
			private final IpcxRestWsOutboundContentMapping fixContentMapping;
			private final IpcxReceiveStream fixStream;
			/**
			 * Guards the one-time listener registration on the first processImpl call.
			 */
			private boolean intStarted;
			/**
			 * Pending send; while non-null, its completion is awaited before the next chunk is
			 * received from the stream.
			 */
			private PbFutureResult<PbVoid, PbException> intSendResult;
			/**
			 * Future handed back to the setResponse caller.
			 */
			private final SimpleFutureResult<PbVoid, PbException> extResult;


			// CONSTRUCTION

			public ResponseStreamCoroutine(
				final SimpleFutureResult<PbVoid, PbException> result,
				final PbStore params,
				final IpcxRestWsOutboundContentMapping contentMapping,
				final IpcxReceiveStream stream)
			{
				// Base.
				super();

				// Checks.
				PbArguments.checkNotNull(result, "result");
				PbArguments.checkNotNull(params, "params");
				PbArguments.checkNotNull(contentMapping, "contentMapping");
				PbArguments.checkNotNull(stream, "stream");

				// Retains.
				this.fixParams = params;
				this.fixContentMapping = contentMapping;
				this.fixStream = References.retain(stream);
				// The stream's trace anchor is attached under the responder's parent anchor.
				this.fixStream.completeAnchor(Imp.this.isTrs.parentAnchorFactory());
				this.extResult = result;
			}


			// OVERRIDE - PbNoExceptCoroutine<PbVoid>

			@Override
			protected void processImpl()
			{
				// TRS - Method.
				final String trsMethod = "processImpl";

				// Called on each task run and resumes where the previous call stopped, using
				// intStarted and intSendResult as its state.
				try
				{
					if (!this.intStarted)
					{
						// TRS - Append.
						Imp.this.isTrs.append(this.getClass(), trsMethod, "Sending response...");

						// Adds.
						this.fixStream.addEndSignalable(Imp.this.isTask.asSignalable());
						// Stream end and socket error both reschedule the task so the loop below
						// re-evaluates.
						Imp.this.fixSocket.addErrorSignalable(Imp.this.isTask.asSignalable());

						// Sets.
						this.intStarted = true;
					}

					// Checks.
					final PbOptional<PbException> socketError = Imp.this.fixSocket.getError();

					// Checked on every call, so a socket error at any stage fails the response.
					if (socketError.isPresent())
					{
						throw PbException.newInstance("Socket error occurred.", socketError.get());
					}

					// Runs until the stream has ended and no send is still pending.
					while (!this.fixStream.isEnd() || this.intSendResult != null)
					{
						if (this.intSendResult == null)
						{
							// No chunk is available yet, so it registers for the receive-ready
							// alert and yields.
							if (!this.fixStream.isReceiveReady())
							{
								// Adds.
								this.fixStream.addReceiveReadyAlertable(Imp.this.isTask.asAlertable());

								// When a halt was requested, this wait ends the coroutine with a
								// halt instead.
								if (this.extHalt2)
								{
									this.setHaltException();
								}

								return;
							}

							// Sends.
							this.intSendResult = Imp.this.fixSocket.sendBinaryMessage(this.fixStream.receive()).orElse(null);

							// An empty result from sendBinaryMessage means the socket cannot send
							// now; the task waits for the send-ready alert.
							if (this.intSendResult == null)
							{
								Imp.this.fixSocket.addSendReadyAlertable(Imp.this.isTask.asAlertable());

								if (this.extHalt2)
								{
									this.setHaltException();
								}

								return;
							}

							// Completion of the send reschedules the task.
							this.intSendResult.addEndSignalable(Imp.this.isTask.asSignalable());
						}

						if (!this.intSendResult.isEnd())
						{
							if (this.extHalt2)
							{
								this.setHaltException();
							}

							return;
						}

						// get rethrows a failed send as PbException, which reaches the catch
						// below.
						this.intSendResult.get();

						// Clears.
						this.intSendResult = null;
					}

					// After the stream ends, a stream error still fails the response.
					final PbOptional<PbException> streamError = this.fixStream.getError();

					if (streamError.isPresent())
					{
						throw PbException.newInstance("Response stream error occurred.", streamError.get());
					}
				}
				catch (PbException e)
				{
					// TRS - Append.
					final String message = "Sending response failed.";

					// The failure goes to the caller's future while the coroutine itself completes
					// normally with PbVoid.
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.appendException(this.getClass(), trsMethod, message, e);

					// Sets result.
					this.extResult.setException(PbException.newInstance(message, e));
					this.setResult(PbVoid.getInstance());
					return;
				}

				// TRS - Append.
				Imp.this.isTrs.append(this.getClass(), trsMethod, "Sending response successful.");

				// Sets result.
				this.extResult.set(PbVoid.getInstance());
				this.setResult(PbVoid.getInstance());
			}


			// OVERRIDE - PbNoExceptCoroutine<PbVoid>

			@Override
			protected boolean releaseImpl()
			{
				// TRS - Method.
				final String trsMethod = "releaseImpl";

				// Removes.
				this.fixStream.removeEndSignalable(Imp.this.isTask.asSignalable());
				// Every listener processImpl may have registered is removed, whatever point it
				// reached.
				this.fixStream.removeReceiveReadyAlertable(Imp.this.isTask.asAlertable());
				Imp.this.fixSocket.removeErrorSignalable(Imp.this.isTask.asSignalable());
				Imp.this.fixSocket.removeSendReadyAlertable(Imp.this.isTask.asAlertable());

				if (this.intSendResult != null)
				{
					this.intSendResult.removeEndSignalable(Imp.this.isTask.asSignalable());
				}

				// If released before finishing, for example after a halt, the caller's future
				// fails with an aborted exception instead of staying open.
				if (!this.extResult.isEnd())
				{
					final String message = "Sending response aborted.";

					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.append(this.getClass(), trsMethod, message);
					this.extResult.setException(PbException.newInstance(message));
				}

				// Cleanup.
				References.cleanup(this.fixStream);

				return true;
			}
		}

		/**
		 * Sends the error in one processImpl call and completes both futures.
		 */
		private final class ResponseErrorCoroutine extends PbNoExceptCoroutine<PbVoid>
		{
			private final PbException fixError;
			private final SimpleFutureResult<PbVoid, PbException> extResult;

			public ResponseErrorCoroutine(
				final SimpleFutureResult<PbVoid, PbException> result,
				final PbException error)
			{
				super();

				PbArguments.checkNotNull(result, "result");
				PbArguments.checkNotNull(error, "error");

				this.extResult = result;
				this.fixError = error;
			}

			@Override
			protected void processImpl()
			{
				final String trsMethod = "processImpl";

				// TRS - Append.
				Imp.this.isTrs.appendException(this.getClass(), trsMethod, "Sending error response...", this.fixError);

				// Sends.
				IpcxRestWsSocketErrorUtils.sendResponse(Imp.this.fixSocket, this.fixError);

				// TRS - Append.
				Imp.this.isTrs.append(this.getClass(), trsMethod, "Sending error response successful.");

				// Sets result.
				this.extResult.set(PbVoid.getInstance());
				this.setResult(PbVoid.getInstance());
			}

			@Override
			protected boolean releaseImpl()
			{
				final String trsMethod = "releaseImpl";

				// Same abort rule as the stream coroutine: an unfinished future is failed on
				// release.
				if (!this.extResult.isEnd())
				{
					final String message = "Sending error response aborted.";

					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.append(this.getClass(), trsMethod, message);
					this.extResult.setException(PbException.newInstance(message));
				}

				return true;
			}
		}
	}
}
