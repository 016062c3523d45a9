/*
 * Lets a request pass only when a user is already assigned to its connection. Otherwise it answers
 * with status 401, the body "Unauthorized" and the configured WWW-Authenticate challenges. The
 * public class is a thin wrapper: each accessor takes the wrapper's monitor, checks that the
 * wrapper is not released, and delegates to the inner Imp. Imp holds the challenge state under its
 * own monitor and implements pass.
 */
package de.galberex.web_server.auth;

import de.galberex.http.auth.HttpAuthenticate;
import de.galberex.http.auth.HttpAuthenticateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerRequestQueueFilter;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class CheckUnauthorizedWebFilter extends WebServerRequestQueueFilter {
	static public final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, CheckUnauthorizedWebFilter.class);

	//region Static Factory Methods
	static public CheckUnauthorizedWebFilter newInstance(WebServerRequestQueueRegistrar registrar, HttpAuthenticate challenge) {
		// An empty optional means no trace anchor factory is handed to the base filter.
		return newInstance(registrar, challenge, PbOptional.empty());
	}

	static public CheckUnauthorizedWebFilter newInstance(WebServerRequestQueueRegistrar registrar, HttpAuthenticate challenge, TraceAnchorFactory anchorFactory) {
		return newInstance(registrar, challenge, PbOptional.of(anchorFactory));
	}

	static public CheckUnauthorizedWebFilter newInstance(WebServerRequestQueueRegistrar registrar, HttpAuthenticate challenge, PbOptional<TraceAnchorFactory> anchorFactory) {
		Imp imp = new Imp(registrar, challenge, anchorFactory);
		try {
			return new CheckUnauthorizedWebFilter(imp);
		}
		finally {
			// Releases this method's local reference to imp both after the wrapper is built and
			// when the constructor throws.
			References.cleanup(imp);
		}
	}
	//endregion

	private CheckUnauthorizedWebFilter(Imp imp) {
		super(SORT, imp);
	}

	//region Instance Public Methods
	public HttpAuthenticate getChallenge() {
		synchronized(isMonitor) {
			checkReleased();
			return ((Imp) imp).getChallenge();
		}
	}

	public void setChallenge(HttpAuthenticate challenge) {
		synchronized(isMonitor) {
			checkReleased();
			((Imp) imp).setChallenge(challenge);
		}
	}

	public HttpAuthenticateList getAdditionalChallenges() {
		synchronized(isMonitor) {
			checkReleased();
			return ((Imp) imp).getAdditionalChallenges();
		}
	}

	public void setAdditionalChallenges(HttpAuthenticateList additionalChallenges) {
		synchronized(isMonitor) {
			checkReleased();
			((Imp) imp).setAdditionalChallenges(additionalChallenges);
		}
	}
	//endregion

	//region Inner Class
	static private final class Imp extends WebServerRequestQueueFilter.Imp {
		static public final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);

		//region Instance Fields
		private HttpAuthenticate extChallenge;						// monitor isMonitor // default none
		/**
		 * Starts as the empty list, so pass writes only the primary challenge until additional
		 * challenges are set.
		 */
		private HttpAuthenticateList extAdditionalChallenges = HttpAuthenticateList.getEmptyInstance();
		//endregion

		//region Constructor
		public Imp(WebServerRequestQueueRegistrar registrar, HttpAuthenticate challenge, PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT, CheckUnauthorizedWebFilter.class, registrar, anchorFactory);
			// A null challenge is rejected before it is stored, so pass can always encode a
			// primary challenge.
			PbArguments.checkNotNull(challenge, "challenge");
			this.extChallenge = challenge;
		}
		//endregion

		//region Instance Methods
		public HttpAuthenticate getChallenge() {
			synchronized(isMonitor) {
				checkReleased();
				return extChallenge;
			}
		}

		public void setChallenge(HttpAuthenticate challenge) {
			// The argument is checked before the monitor is taken, so a null fails without locking
			// and leaves the old challenge in place.
			PbArguments.checkNotNull(challenge, "challenge");
			synchronized(isMonitor) {
				checkReleased();
				extChallenge = challenge;
			}
		}

		public HttpAuthenticateList getAdditionalChallenges() {
			synchronized(isMonitor) {
				checkReleased();
				return extAdditionalChallenges;
			}
		}

		public void setAdditionalChallenges(HttpAuthenticateList additionalChallenges) {
			PbArguments.checkNotNull(additionalChallenges, "additionalChallenges");
			synchronized(isMonitor) {
				checkReleased();
				extAdditionalChallenges = additionalChallenges;
			}
		}
		//endregion

		@Override
		protected boolean pass(WebServerConnection connection) {
			PbArguments.checkNotNull(connection, "connection");
			// The optional user is a counted reference; the finally releases it on both the pass
			// and the reject path.
			PbOptional<UsrUser> user = connection.getUser();
			try {
				if (user.isPresent()) {
					return true;
				}
				else {
					isTrs.appendFmt(getClass(), "run", "No user assigned. Sending \"Unauthorized\". URI: %s", connection.getUri());
					// The primary challenge is set, replacing any earlier WWW-Authenticate header,
					// and the extras are then added after it. For example, challenge A with
					// additional [B, C] yields three headers in the order A, B, C.
					connection.setResponseHeader("WWW-Authenticate", extChallenge.encode());
					if (!extAdditionalChallenges.isEmpty()) {
						for (HttpAuthenticate challenge : extAdditionalChallenges) {
							connection.addResponseHeader("WWW-Authenticate", challenge.encode());
						}
					}
					connection.setResponseStatus(401);
					connection.sendUtf8String("Unauthorized");
					// The response is already complete at this point; returning false keeps the
					// request from passing this filter.
					return false;
				}
			}
			finally {
				References.cleanup(user);
			}
		}
	}
	//endregion
}
