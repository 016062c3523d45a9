/*
 * Fetches a fresh anti-CSRF token from the server's "api/csrf/newToken" endpoint with a GWT POST
 * and caches it for later reads. The outer class only checks release under the monitor and
 * delegates to the inner Imp. Imp holds the cached token, a listener signal and at most one
 * pending renew result. renewToken creates that future and schedules the task. runImpl then sends
 * the request, and the callbacks parse the JSON reply, store the token and complete the future.
 */
package de.galberex.anfe.csrf.gwt;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import de.galberex.anfe.AnfeModule;
import de.galberex.gwt.GwtClientUtils;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStrings;
import de.galberex.base.JsonObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.NoOpTraceAnchorFactory;

public final class CsrfTokenService extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, CsrfTokenService.class);
	
	
	/**
	 * The finally block runs References.cleanup on the local Imp whether construction returns or
	 * throws.
	 */
	public static CsrfTokenService newInstance() {
		final Imp imp = new Imp();
		
		try {
			return new CsrfTokenService(imp);
			
		} finally {
			References.cleanup(imp);
		}
	}
	
	
	private CsrfTokenService(Imp imp) {
		super(SORT, imp);
	}
	

	/**
	 * Returns null until a response has been handled, since extToken starts unset. After a reply
	 * that fails to parse it returns an empty optional instead.
	 */
	public PbOptional<PbSecureIdentifier> getToken() {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp().getToken();
		}
	}

	public void addTokenUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			
			imp().addTokenUpdatedSignalable(signalable);
		}
	}

	public void removeTokenUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			
			imp().removeTokenUpdatedSignalable(signalable);
		}
	}
	
	public PbFutureResult<PbSecureIdentifier, PbException> renewToken() {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp().renewToken();
		}
	}
	
	
	private Imp imp() {
		return (Imp) imp;
	}
	
	
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);
		
		
		/**
		 * Non-null while a POST is in flight, so runImpl never sends a second request for the same
		 * renewal.
		 */
		private Request intCsrfTokenRequest;
		
		private PbOptional<PbSecureIdentifier> extToken;
		
		private Signal extTokenUpdatedSignal = Signal.newInstance();
		
		/**
		 * Non-null while a renewal is pending. Every caller asking during that time shares this
		 * one future.
		 */
		private SimpleFutureResult<PbSecureIdentifier, PbException> extRenewResult;
		
		
		private Imp() {
			super(SORT, CsrfTokenService.class, NoOpTraceAnchorFactory.instance());
		}
		
		
		// CsrfTokenService
		
		public PbOptional<PbSecureIdentifier> getToken() {
			synchronized (isMonitor) {
				checkReleased();
				
				return extToken;
			}
		}

		public void addTokenUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				extTokenUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeTokenUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				
				extTokenUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		public PbFutureResult<PbSecureIdentifier, PbException> renewToken() {
			synchronized (isMonitor) {
				checkReleased();
				
				// Two calls before the server answers both get this same future, so only one
				// request is sent.
				if (extRenewResult != null) {
					return extRenewResult;
				}
				
				extRenewResult = SimpleFutureResult.newInstance();
				
				// The request is not sent here but in runImpl, once the scheduled task runs.
				isTask.schedule();
				
				return extRenewResult;
			}
		}
		
		
		// AsyncHaltTaskTemplate.Imp
		
		@Override
		protected void startImpl() {
			// nothing to do
		}
		
		@Override
		protected void runImpl() {
			if (extHalt) {
				haltTask();
				
				return;
			}
			
			// Sends only when a renewal is pending and no request is outstanding. A task run with
			// nothing pending does nothing.
			if ((intCsrfTokenRequest == null) && (extRenewResult != null)) {
				final RequestBuilder builder = new RequestBuilder(RequestBuilder.POST, GwtClientUtils.getBaseUrl(true) + "api/csrf/newToken");
				
				try {
					// The body is empty. The callback runs later and takes the monitor itself,
					// because it touches the same fields as renewToken.
					intCsrfTokenRequest = builder.sendRequest("", new RequestCallback() {
						@Override
						public void onResponseReceived(Request request, Response response) {
							synchronized (isMonitor) {
								// Once halted, the response is dropped and no field is touched.
								if (extHalt) {
									return;
								}
								

								try {
									String csrfTokenJsonStr = response.getText();
	
									JsonObject csrfTokenJson;
									try {
										csrfTokenJson = JsonObject.parse(csrfTokenJsonStr);
										
									} catch (PbParsingException e) {
										throw PbException.newInstance("The new requested anti CSRF token JSON object could not be parsed.", e);
									}
									
									String csrfTokenStr;
									try {
										csrfTokenStr = csrfTokenJson.getString2("csrfToken");
										
									} catch (PbConversionException e) {
										throw PbException.newInstance("The new requested anti CSRF token could not be extracted from JSON field \"csrfToken\".", e);
									}
									
									// A malformed token string yields an empty optional. It is
									// turned into a PbException, so every parse failure reaches
									// the single catch below.
									PbOptional<PbSecureIdentifier> newToken = PbSecureIdentifier.fromString(csrfTokenStr);
									
									if (!newToken.isPresent()) {
										throw PbException.newInstance(PbStrings.format("The new requested anti CSRF token is invalid. Token: %s", csrfTokenStr));
									}
									
									
									extToken = newToken;
									
									extRenewResult.set(newToken.get());
									
								} catch (PbException e) {
									// A bad reply clears the cached token, so readers do not keep
									// using the previous one.
									extToken = PbOptional.empty();
									
									extRenewResult.setException(e);
									
								} finally {
									// Clearing both fields in finally lets the next renewToken
									// start a new request, whether this one succeeded or failed.
									extRenewResult = null;
									intCsrfTokenRequest = null;
								}
							}
						}
						
						@Override
						public void onError(Request request, Throwable exception) {
							synchronized (isMonitor) {
								if (extHalt) {
									return;
								}
								
								
								// Unlike a bad reply, a transport error leaves the previously
								// cached token in place.
								extRenewResult.setException(PbException.newInstance("The new requested anti CSRF token could not be retrieved.", exception));
								
								extRenewResult = null;
								intCsrfTokenRequest = null;
							}
						}
					});
					
				} catch (RequestException e) {
					// The request was never sent, so intCsrfTokenRequest is still null. Only the
					// pending result needs clearing.
					extRenewResult.setException(PbException.newInstance("The new requested anti CSRF token request could not be executed."));
					extRenewResult = null;
				}
			}
		}
		
		@Override
		protected void onReleaseImpl() {
			// Callers still waiting on a renewal when the object is released receive a halt
			// exception instead of a token.
			if (extRenewResult != null) {
				extRenewResult.setException(PbHaltException.newInstance());
			}
		}
	}
}
