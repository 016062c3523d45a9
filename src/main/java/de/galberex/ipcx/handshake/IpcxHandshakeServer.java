/*
 * Queues the handshake requests of an IPCX client endpoint and handles them one at a time on the
 * task of the async template. The outer class's public methods lock isMonitor, check release and
 * pass each call to Imp. Imp only enqueues requests; runImpl polls one request at a time into one
 * of three slots and then drives a HandshakeCoroutine. A start request replaces any running
 * handshake and is answered with a fresh random identifier, which is published through
 * getIdentifier and the identifier signal. Credentials requests run inside that coroutine under a
 * ten-minute timeout, and an end request halts it, which clears the identifier again.
 */
package de.galberex.ipcx.handshake;

import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxChannel;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx.IpcxRequestQueue;
import de.galberex.ipcx.client.IpcxClientEndpointPlugin;
import de.galberex.main.std.MainStdStorageService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrCredentials;

import java.util.concurrent.TimeUnit;

/**
 * A client endpoint plugin which handles the requests of an IPCX handshake.
 */
public final class IpcxHandshakeServer extends AsyncHaltTaskTemplate implements IpcxClientEndpointPlugin {
	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxHandshakeServer.class);
	
	/**
	 * The finally block releases the local Imp reference on both the normal path and the failure
	 * path, so a constructor that throws does not leave it counted.
	 */
	public static IpcxHandshakeServer newInstance(IpcxChannel channel,
			IpcxHandshakeServerCredentialsContainer credentialsContainer, TraceAnchorFactory anchorFactory) {
		Imp imp = new Imp(channel, credentialsContainer, anchorFactory);
		try {
			return new IpcxHandshakeServer(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	private IpcxHandshakeServer(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Empty until a handshake coroutine first runs, and emptied again when that coroutine is
	 * released.
	 */
	public PbOptional<PbSecureIdentifier> getIdentifier() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getIdentifier();
		}
	}
	
	/**
	 * The signal object is replaced after each assertion, so a signalable added here sits only on
	 * the current signal and must be added again to hear a later update.
	 */
	public void addIdentifierUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addIdentifierUpdatedSignalable(signalable);
		}
	}
	
	public void removeIdentifierUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeIdentifierUpdatedSignalable(signalable);
		}
	}
	
	/**
	 * All three request methods feed the same queue; runImpl later routes each request by its
	 * function, not by which method received it.
	 */
	public void startHandshake(IpcxRequest request) {
		synchronized (isMonitor) {
			checkReleased();
			imp().startHandshake(request);
		}
	}
	
	public void setCredentials(IpcxRequest request) {
		synchronized (isMonitor) {
			checkReleased();
			imp().setCredentials(request);
		}
	}
	
	public void endHandshake(IpcxRequest request) {
		synchronized (isMonitor) {
			checkReleased();
			imp().endHandshake(request);
		}
	}
	
	private Imp imp() {
		return (Imp)imp;
	}
	
	private static final class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxClientEndpointPlugin {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Imp.class);
		
		/**
		 * The int* fields are touched by the task only, and each slot holds at most one request.
		 * The ext* fields are also read by callers under isMonitor.
		 */
		private final IpcxChannel fixChannel;
		private final IpcxHandshakeServerCredentialsContainer fixCredentialsContainer;
		
		private IpcxRequest intStartHandshakeRequest;
		private IpcxRequest intSetCredentialsRequest;
		private IpcxRequest intEndHandshakeRequest;
		private HandshakeCoroutine intHandshakeCoroutine;
		
		/**
		 * Shared between callers, who offer requests, and the task, which polls them; it is
		 * released in onReleaseImpl.
		 */
		private final IpcxRequestQueue extRequestQueue = IpcxRequestQueue.newInstance();
		private PbOptional<PbSecureIdentifier> extIdentifier = PbOptional.empty();
		/**
		 * Replaced by a new instance right after each assertion.
		 */
		private Signal extIdentifierUpdatedSignal = Signal.newInstance();
		
		/**
		 * The channel and the container are retained here and released in onReleaseImpl.
		 */
		private Imp(IpcxChannel channel, IpcxHandshakeServerCredentialsContainer credentialsContainer,
				TraceAnchorFactory anchorFactory) {
			super(SORT, IpcxHandshakeServer.class, anchorFactory);
			PbArguments.checkNotNull(channel, "channel");
			fixChannel = References.retain(channel);
			fixChannel.completeAnchor(isTrs.parentAnchorFactory());
			fixCredentialsContainer = References.retain(credentialsContainer);
			fixCredentialsContainer.completeAnchor(isTrs.parentAnchorFactory());
		}
		
		public PbOptional<PbSecureIdentifier> getIdentifier() {
			synchronized (isMonitor) {
				checkReleased();
				return extIdentifier;
			}
		}
		
		public void addIdentifierUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extIdentifierUpdatedSignal.addSignalable(signalable);
			}
		}
		
		public void removeIdentifierUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extIdentifierUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		public void startHandshake(IpcxRequest request) {
			PbArguments.checkNotNull(request, "request");
			synchronized (isMonitor) {
				checkReleased();
				// A full queue answers the request at once with an error, so it never reaches
				// runImpl.
				if (!extRequestQueue.offer(request))
					request.setResponseError(PbException.newInstance("The request queue is full."));
			}
		}

		public void setCredentials(IpcxRequest request) {
			PbArguments.checkNotNull(request, "request");
			synchronized (isMonitor) {
				checkReleased();
				if (!extRequestQueue.offer(request))
					request.setResponseError(PbException.newInstance("The request queue is full."));
			}
		}

		public void endHandshake(IpcxRequest request) {
			PbArguments.checkNotNull(request, "request");
			synchronized (isMonitor) {
				checkReleased();
				if (!extRequestQueue.offer(request))
					request.setResponseError(PbException.newInstance("The request queue is full."));
			}
		}
		
		@Override
		protected void startImpl() {
			// Runs one pass immediately so the first poll registers the queue alert.
			runImpl();
		}
		
		@Override
		protected void onReleaseImpl() {
			References.cleanup(fixChannel);
			References.cleanup(fixCredentialsContainer);
			References.cleanup(extRequestQueue);
		}
		
		@Override
		protected void runImpl() {
			final String trsMethod = "runImpl";
			// On halt, a running coroutine is told to halt and is driven until process reports it
			// finished. Until then the method returns and waits to be run again, and haltTask is
			// only reached after that.
			if (extHalt) {
				if (intHandshakeCoroutine != null) {
					intHandshakeCoroutine.setHalt2();
					if (!intHandshakeCoroutine.process())
						return;
					intHandshakeCoroutine = null;
				}
				
				haltTask();
				return;
			}
			
			// A request is polled only when all slots are empty, and at most one per pass. A
			// set-credentials slot stays filled until the coroutine answers it, which blocks
			// further polling meanwhile. An empty queue registers the task as an alertable so an
			// arriving request runs it again. A function other than the three handshake ones
			// raises PbUnreachableCodeError.
			if (intStartHandshakeRequest == null && intSetCredentialsRequest == null && intEndHandshakeRequest == null) {
				PbOptional<IpcxRequest> request = extRequestQueue.poll();
				try {
					if (!request.isPresent()) {
						extRequestQueue.addCanPollAlertable(isTask.asAlertable());
					} else if (request.get().getFunction().equals(IpcxHandshakeServerStartHandshakeFunc.FUNCTION)) {
						intStartHandshakeRequest = References.copyNullable(intStartHandshakeRequest, request.get());
						isTrs.append(getClass(), trsMethod, "\"Start Handshake\" request received.");
					} else if (request.get().getFunction().equals(IpcxHandshakeServerSetCredentialsFunc.FUNCTION)) {
						intSetCredentialsRequest = References.copyNullable(intSetCredentialsRequest, request.get());
						isTrs.append(getClass(), trsMethod, "\"Set Credentials\" request received.");
					} else if (request.get().getFunction().equals(IpcxHandshakeServerEndHandshakeFunc.FUNCTION)) {
						intEndHandshakeRequest = References.copyNullable(intEndHandshakeRequest, request.get());
						isTrs.append(getClass(), trsMethod, "\"End Handshake\" request received.");
					} else {
						throw new PbUnreachableCodeError();
					}
				} finally {
					References.cleanup(request);
				}
			}
			
			// With a handshake running, a start request first halts the old coroutine so a new
			// identifier can be issued below. An end request halts it and is answered with success
			// only after the halt has completed.
			if (intHandshakeCoroutine != null) {
				if (intStartHandshakeRequest != null) {
					intHandshakeCoroutine.setHalt2();
					if (!intHandshakeCoroutine.process())
						return;
					intHandshakeCoroutine = null;
				}
				if (intEndHandshakeRequest != null) {
					intHandshakeCoroutine.setHalt2();
					if (!intHandshakeCoroutine.process())
						return;
					intHandshakeCoroutine = null;
					intEndHandshakeRequest.setResponse();
					intEndHandshakeRequest = References.unsetNullable(intEndHandshakeRequest);
				}
			}
			
			// Without a handshake, a start request creates the coroutine and answers at once with
			// the identifier string under the key "result". A credentials request is refused, and
			// an end request is answered with success because there is nothing to end.
			if (intHandshakeCoroutine == null) {
				if (intStartHandshakeRequest != null) {
					PbSecureIdentifier identifier = PbSecureIdentifier.newRandomInstance();
					intHandshakeCoroutine = new HandshakeCoroutine(identifier);
					PbStore.Builder payload = PbStore.Builder.newInstance();
					payload.setValue("result", identifier.toString());
					intStartHandshakeRequest.setResponse(payload.build());
					intStartHandshakeRequest = References.unsetNullable(intStartHandshakeRequest);
				}
				if (intSetCredentialsRequest != null) {
					String errorMsg = "Setting credentials failed. Server handshake has not been started yet.";
					isTrs.appendNotable(getClass(), trsMethod, errorMsg);
					intSetCredentialsRequest.setResponseError(PbException.newInstance(errorMsg));
					intSetCredentialsRequest = References.unsetNullable(intSetCredentialsRequest);
				}
				if (intEndHandshakeRequest != null) {
					intEndHandshakeRequest.setResponse();
					intEndHandshakeRequest = References.unsetNullable(intEndHandshakeRequest);
				}
			}
			
			// process returns true once the coroutine has ended, for example after its timeout. It
			// is then dropped so the next start request begins fresh.
			if (intHandshakeCoroutine != null && intHandshakeCoroutine.process())
				intHandshakeCoroutine = null;
			
			// If requests are waiting and no slot is busy, the task reschedules itself to poll the
			// next one. If a slot is busy, the task waits for the timer or a future to signal it.
			if (extRequestQueue.isEmpty())
				extRequestQueue.addCanPollAlertable(isTask.asAlertable());
			else if (intStartHandshakeRequest == null && intSetCredentialsRequest == null && intEndHandshakeRequest == null)
				isTask.schedule();
		}
		
		/**
		 * Holds one handshake session: it publishes its identifier, enforces the timeout and
		 * serves set-credentials requests taken from the outer slot.
		 */
		private final class HandshakeCoroutine extends PbNoExceptCoroutine<PbVoid> {
			private final PbSecureIdentifier fixIdentifier;
			/**
			 * Created from isTask, so the task is the one driven when the timer fires.
			 */
			private final Timer intTimeoutTimer = isTask.newTimer();
			private boolean intTimeoutTimerScheduled;
			private SetCredentialsCoroutine intSetCredentialsCoroutine;
			
			public HandshakeCoroutine(PbSecureIdentifier identifier) {
				PbArguments.checkNotNull(identifier, "identifier");
				fixIdentifier = identifier;
			}
			
			@Override
			protected void processImpl() {
				final String trsMethod = "processImpl";
				if (extHalt2) {
					setHaltException();
					return;
				}
				
				try {
					// Publishes the identifier only once per session, asserting the signal and
					// then swapping in a fresh one.
					if (!extIdentifier.isPresent()) {
						extIdentifier = PbOptional.of(fixIdentifier);
						extIdentifierUpdatedSignal.setAsserted();
						extIdentifierUpdatedSignal = Signal.newInstance();
					}
					
					// The first pass arms the timer. Later passes find it no longer scheduled once
					// it has fired and throw, which ends the session through the outer catch.
					if (!intTimeoutTimerScheduled) {
						intTimeoutTimer.schedule(10, TimeUnit.MINUTES);
						intTimeoutTimerScheduled = true;
					}
					
					if (!intTimeoutTimer.isScheduled())
						throw PbException.newInstance("Handshake timeout occurred.");
					
					// Bad parameters become an invalid-payload bad request, and any failure is
					// answered as an error. In both cases the slot is cleared and the timer is
					// re-armed, so each credentials request restarts the ten-minute window.
					if (intSetCredentialsRequest != null) {
						try {
							if (intSetCredentialsCoroutine == null) {
								UsrCredentials credentials;
								try {
									credentials = UsrCredentials.restore(intSetCredentialsRequest.getParams());
								} catch (PbRestorationException e) {
									throw IpcxBadRequestException.newInvalidPayloadInstance(e);
								}
								
								isTrs.append(getClass(), trsMethod, "Setting credentials...");
								intSetCredentialsCoroutine = new SetCredentialsCoroutine(credentials);
							}
							
							if (!intSetCredentialsCoroutine.process())
								return;
							
							// getResult rethrows the nested coroutine's exception. The finally
							// block clears the field on both paths, which the assertion below
							// relies on.
							try {
								intSetCredentialsCoroutine.getResult();
							} finally {
								intSetCredentialsCoroutine = null;
							}
							
							isTrs.append(getClass(), trsMethod, "Setting credentials successful.");
							intSetCredentialsRequest.setResponse();
						} catch (PbException e) {
							PbException exception = PbException.newInstance("Setting credentials failed.", e);
							isTrs.appendExceptionNotable(getClass(), trsMethod, exception);
							intSetCredentialsRequest.setResponseError(exception);
						}
						
						PbAsserts.assertNull(intSetCredentialsCoroutine, "intSetCredentialsCoroutine");
						intSetCredentialsRequest = References.unsetNullable(intSetCredentialsRequest);
						intTimeoutTimer.schedule(10, TimeUnit.MINUTES);
					}
				} catch (PbException e) {
					isTrs.appendExceptionNotable(getClass(), trsMethod, PbException.newInstance("IPCX handshake aborted.", e));
					setResult(PbVoid.getInstance());
				}
			}
			
			@Override
			protected boolean releaseImpl() {
				final String trsMethod = "releaseImpl";
				if (intSetCredentialsCoroutine != null) {
					intSetCredentialsCoroutine.setHalt2();
					if (!intSetCredentialsCoroutine.process())
						return false;
					intSetCredentialsCoroutine = null;
				}
				
				if (intSetCredentialsRequest != null) {
					String errorMsg = "Setting credentials aborted.";
					isTrs.appendNotable(getClass(), trsMethod, errorMsg);
					intSetCredentialsRequest.setResponseError(PbException.newInstance(errorMsg));
					intSetCredentialsRequest = References.unsetNullable(intSetCredentialsRequest);
				}
				
				if (extIdentifier.isPresent()) {
					extIdentifier = PbOptional.empty();
					extIdentifierUpdatedSignal.setAsserted();
					extIdentifierUpdatedSignal = Signal.newInstance();
				}
				
				References.cleanup(intTimeoutTimer);
				
				return true;
			}
		}
		
		/**
		 * Runs two steps in order: it stores the credentials in the container, then saves the
		 * configuration. The done flag keeps the first step from being repeated while the save is
		 * pending.
		 */
		private final class SetCredentialsCoroutine extends Coroutine<PbVoid> {
			private final UsrCredentials fixCredentials;
			private boolean intSetContainerCredentialsDone;
			private PbFutureResult<PbVoid, PbException> intSetContainerCredentialsResult;
			private PbFutureResult<PbVoid, PbException> intSaveConfigResult;
			
			public SetCredentialsCoroutine(UsrCredentials credentials) {
				PbArguments.checkNotNull(credentials, "credentials");
				fixCredentials = credentials;
			}
			
			@Override
			protected void processImpl() {
				final String trsMethod = "processImpl";
				if (extHalt2) {
					setHaltException();
					return;
				}
				
				try {
					if (!intSetContainerCredentialsDone) {
						if (intSetContainerCredentialsResult == null) {
							isTrs.appendFmt(getClass(), trsMethod, "Setting container user name and password... " +
									"User name: %s", fixCredentials.getUserName());
							// The originator is read from the outer pending set-credentials
							// request, so that slot must stay filled while this coroutine runs.
							intSetContainerCredentialsResult = fixCredentialsContainer.setValue(fixCredentials,
									intSetCredentialsRequest.getOriginator());
							// When the future completes, the task is signalled; that task then
							// drives this coroutine again.
							intSetContainerCredentialsResult.addEndSignalable(isTask.asSignalable());
						}
						if (!intSetContainerCredentialsResult.isEnd())
							return;
						// get rethrows the stored PbException, which the catch below turns into
						// this coroutine's exception.
						intSetContainerCredentialsResult.get();
						isTrs.append(getClass(), trsMethod, "Setting container user name and password successful.");
						intSetContainerCredentialsDone = true;
					}
					
					if (intSaveConfigResult == null) {
						intSaveConfigResult = MainStdStorageService.instance.get().saveConfig();
						intSaveConfigResult.addEndSignalable(isTask.asSignalable());
						isTrs.append(getClass(), trsMethod, "Saving configuration...");
					}
					// While the save is pending, a halt request ends the coroutine with a
					// PbHaltException instead of waiting for the save.
					if (!intSaveConfigResult.isEnd()) {
						if (extHalt2)
							throw PbHaltException.newInstance();
						return;
					}
					intSaveConfigResult.get();
					isTrs.append(getClass(), trsMethod, "Saving configuration successful.");
					
					setResult(PbVoid.getInstance());
				} catch (PbException e) {
					setException(e);
				}
			}
			
			@Override
			protected boolean releaseImpl() {
				if (intSetContainerCredentialsResult != null)
					intSetContainerCredentialsResult.removeEndSignalable(isTask.asSignalable());
				if (intSaveConfigResult != null)
					intSaveConfigResult.removeEndSignalable(isTask.asSignalable());
				return true;
			}
		}
	}
}
