/*
 * Wraps an UnboundID LDAPConnection so that searches run asynchronously inside a task. Each public
 * method takes isMonitor, checks that the object is not released and delegates to Imp. Imp.search
 * starts an LdapSearch wrapped in a LdapSearchCoroutine, which carries a response-timeout timer,
 * and keeps that coroutine in a pending list. The end of a search or the disconnect signal wakes
 * the task, and runImpl then drives the pending coroutines. DisconnectInformation is filled
 * through setValue, which asserts the disconnect signal; on release all coroutines are halted and
 * drained before the connection is closed.
 */
package de.galberex.ldap;

import com.unboundid.ldap.sdk.DisconnectType;
import com.unboundid.ldap.sdk.LDAPConnection;

import de.galberex.cry.auth.X500Name;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPendingNoExceptCoroutineList;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;

import java.util.concurrent.TimeUnit;

/**
 * The {@code LdapConnection} is a wrapper for an UnboundID {@code LDAPConnection}.
 * It dispatches search requests asynchronously, each guarded by a response
 * timeout, and tracks the disconnect state of the underlying connection.
 *
 * @see #search(X500Name, LdapSearchScope, String, PbOptional,
 *      PbIntUnsigned, String...)
 */
public final class LdapConnection extends SyncHaltTaskTemplate {
	/////////////////////////////////////////////////////////////////////////
	//
	// STATICS
	//
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a new LdapConnection instance from the given arguments.
	 *
	 * @param connection The {@code LDAPConnection} to encapsulate.
	 * @param disconnectInformation Information about a disconnect of the
	 *        connection.
	 * @param responseTimeout Response timeout in milliseconds until considering
	 *        a request as failing.
	 * @param anchorFactory The Trace Anchor Factory to be used.
	 *
	 * @return A new {@code LdapConnection} instance.
	 */
	static LdapConnection newInstance( LDAPConnection connection,
			DisconnectInformation disconnectInformation, PbIntPositive responseTimeout,
			TraceAnchorFactory anchorFactory ) {
		// Imp is built first so that its argument checks run before the wrapper exists.
		Imp imp = new Imp( connection, disconnectInformation, responseTimeout, anchorFactory );
		try {
			return new LdapConnection( imp );
		}
		finally {
			// The finally block drops this method's own reference to imp on both the normal path
			// and the exception path.
			PbRcReferences.cleanup( imp );
		}
	}

	/////////////////////////////////////////////////////////////////////////
	//
	// CONSTANTS
	//
	/////////////////////////////////////////////////////////////////////////

	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance( LdapModule.INSTANCE, LdapConnection.class );

	/////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR (Private)
	//
	/////////////////////////////////////////////////////////////////////////

	private LdapConnection( Imp imp ) {
		super( SORT, imp );
	}

	/////////////////////////////////////////////////////////////////////////
	//
	// PUBLIC METHODS
	//
	/////////////////////////////////////////////////////////////////////////

	public PbFutureResult<LdapSearchResult, LdapException> search( X500Name baseDistinguishedName, LdapSearchScope searchScope, String filter, PbOptional<PbIntUnsigned> maxResults, PbIntUnsigned pageSize, String... attributeNames ) {
		// Every public method follows the same pattern: lock isMonitor, call checkReleased, then
		// delegate, so a released connection rejects calls instead of reaching Imp.
		synchronized ( isMonitor ) {
			checkReleased();

			return imp().search( baseDistinguishedName, searchScope, filter, maxResults, pageSize, attributeNames );
		}
	}

	public boolean isDisconnected() {
		synchronized ( isMonitor ) {
			checkReleased();

			return imp().isDisconnected();
		}
	}

	public void addDisconnectedSignalable( PbSignalable signalable ) {
		synchronized ( isMonitor ) {
			checkReleased();

			imp().addDisconnectedSignalable( signalable );
		}
	}

	public void removeDisconnectedSignalable( PbSignalable signalable ) {
		synchronized ( isMonitor ) {
			checkReleased();

			imp().removeDisconnectedSignalable( signalable );
		}
	}

	/**
	 * The cast holds because the only constructor passes an Imp to the superclass.
	 */
	private Imp imp() {
		return (Imp)imp;
	}

	static final class Imp
			extends SyncHaltTaskTemplate.Imp {
		public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance( LdapModule.INSTANCE, Imp.class );

		private final LDAPConnection fixConnection;

		private final DisconnectInformation fixDisconnectInformation;

		private final PbIntPositive fixResponseTimeout;

		/**
		 * Holds one coroutine per search that has not yet finished; runImpl advances them and
		 * onReleaseImpl drains them.
		 */
		private final PbPendingNoExceptCoroutineList intPendingCoroutines = PbPendingNoExceptCoroutineList.newInstance();

		private Imp( LDAPConnection connection, DisconnectInformation disconnectInformation, PbIntPositive responseTimeout,
				TraceAnchorFactory anchorFactory ) {
			super( SORT, LdapConnection.class, anchorFactory );
			PbArguments.checkNotNull( connection, "connection" );
			PbArguments.checkNotNull( disconnectInformation, "disconnectInformation" );
			PbArguments.checkNotNull( responseTimeout, "responseTimeout" );

			this.fixConnection = connection;
			this.fixDisconnectInformation = disconnectInformation;
			this.fixResponseTimeout = responseTimeout;
		}

		/////////////////////////////////////////////////////////////////////
		//
		// PUBLIC METHODS
		//
		/////////////////////////////////////////////////////////////////////

		public boolean isDisconnected() {
			synchronized ( isMonitor ) {
				checkReleased();

				// True once setValue has asserted the signal.
				return fixDisconnectInformation.disconnectSignal.isAsserted();
			}
		}

		public void addDisconnectedSignalable( PbSignalable signalable ) {
			synchronized ( isMonitor ) {
				checkReleased();

				fixDisconnectInformation.disconnectSignal.addSignalable( signalable );
			}
		}

		public void removeDisconnectedSignalable( PbSignalable signalable ) {
			synchronized ( isMonitor ) {
				checkReleased();

				fixDisconnectInformation.disconnectSignal.removeSignalable( signalable );
			}
		}

		public PbFutureResult<LdapSearchResult, LdapException> search( X500Name baseDistinguishedName, LdapSearchScope searchScope, String filter, PbOptional<PbIntUnsigned> maxResults, PbIntUnsigned pageSize, String... attributeNames ) {
			synchronized ( isMonitor ) {
				checkReleased();

				// The coroutine constructor already schedules the timeout timer and starts the
				// LdapSearch, so the request is under way before search returns.
				LdapSearchCoroutine coroutine = new LdapSearchCoroutine( baseDistinguishedName, searchScope, filter, maxResults, pageSize, attributeNames );

				intPendingCoroutines.add( coroutine );

				// The caller receives the LdapSearch's own future; the coroutine only watches it
				// for end, timeout or halt and never completes it itself.
				return coroutine.getLdapResult();
			}
		}

		/////////////////////////////////////////////////////////////////////
		//
		// PROTECTED METHODS
		//
		/////////////////////////////////////////////////////////////////////

		@Override
		protected void startImpl() {
			// Registering the task on the disconnect signal makes setValue's assertion trigger a
			// run of runImpl.
			fixDisconnectInformation.disconnectSignal.addSignalable( isTask.asSignalable() );
		}

		@Override
		protected void runImpl() {
			// Handle disconnect processing.
			if ( fixDisconnectInformation.disconnectSignal.isAsserted() ) {
				// Logs the host, port, type, message and cause that setValue stored before it
				// asserted the signal.
				isTrs.appendFmtBuffer( getClass(), "handleDisconnect", "Disconnected from %s:%d, DisconnectType: %s, Message: %s", fixDisconnectInformation.cause, false, fixDisconnectInformation.host, fixDisconnectInformation.port, fixDisconnectInformation.disconnectType, fixDisconnectInformation.message );
			}
			// Called on every wake-up, whether it came from a search end signal or from the
			// disconnect signal.
			intPendingCoroutines.processOneByOne();
		}

		@Override
		protected void onReleaseImpl() {
			// Set halt for all coroutines.
			for ( PbNoExceptCoroutine<PbVoid> intPendingCoroutine : intPendingCoroutines ) {
				((LdapSearchCoroutine)intPendingCoroutine).setHalt();
			}
			fixDisconnectInformation.disconnectSignal.removeSignalable( isTask.asSignalable() );
			intPendingCoroutines.processAllAndAssertEmpty();
			// Halts are set first so that processAllAndAssertEmpty can finish coroutines whose
			// searches are still pending, via setHaltException; the connection is closed only
			// after every coroutine is done.
			fixConnection.close();
		}

		/////////////////////////////////////////////////////////////////////////
		//
		// SEARCH COROUTINE
		//
		/////////////////////////////////////////////////////////////////////////

		private final class LdapSearchCoroutine
				extends PbNoExceptCoroutine<PbVoid> {
			/////////////////////////////////////////////////////////////////////
			//
			// MEMBERS
			//
			/////////////////////////////////////////////////////////////////////

			private final Timer fixTimeoutTimer = isTask.newTimer();

			/**
			 * Created in the constructor and cleaned up in releaseImpl; its result is also the
			 * future handed back by Imp.search.
			 */
			private final LdapSearch intLdapSearch;

			/**
			 * Set only from onReleaseImpl; processImpl reads it only while the search is still
			 * pending.
			 */
			private boolean extHalt;

			/////////////////////////////////////////////////////////////////////
			//
			// CONSTRUCTOR
			//
			/////////////////////////////////////////////////////////////////////

			public LdapSearchCoroutine( X500Name baseDistinguishedName, LdapSearchScope searchScope, String filter, PbOptional<PbIntUnsigned> maxResults, PbIntUnsigned pageSize, String... attributeNames ) {
				isTrs.appendFmt( getClass(), "", "Starting search request for baseDN: %s ...", baseDistinguishedName );

				// processImpl treats a timer that is no longer scheduled as a timeout; with a
				// responseTimeout of 5000 the search has five seconds to end.
				fixTimeoutTimer.schedule( fixResponseTimeout.intValue(), TimeUnit.MILLISECONDS );
				intLdapSearch = LdapSearch.newInstance( fixConnection, isTrs.parentAnchorFactory(), baseDistinguishedName, searchScope, filter, maxResults, pageSize, attributeNames );
				// The end signal wakes the owning task, which then runs processImpl for this
				// coroutine.
				intLdapSearch.getResult().addEndSignalable( isTask.asSignalable() );
			}

			/////////////////////////////////////////////////////////////////////
			//
			// PUBLIC METHODS
			//
			/////////////////////////////////////////////////////////////////////

			public void setHalt() {
				extHalt = true;
			}

			public PbFutureResult<LdapSearchResult, LdapException> getLdapResult() {
				return intLdapSearch.getResult();
			}

			/////////////////////////////////////////////////////////////////////////
			//
			// INHERITED METHODS
			//
			/////////////////////////////////////////////////////////////////////////

			@Override
			protected void processImpl() {
				// Timeout is checked before halt, so a search that is both timed out and halted
				// completes with a void result rather than with a halt exception.
				if ( !intLdapSearch.getResult().isEnd() ) {
					// In case the LDAP search request action is still pending, wait for its end.
					if ( !fixTimeoutTimer.isScheduled() ) {
						isTrs.appendNotable( getClass(), "", "Timeout for search request." );

						setResult( PbVoid.getInstance() );

						return;
					}
					// A still-pending search with neither a timeout nor a halt returns without a
					// result and waits for the next wake-up.
					if ( extHalt ) {
						isTrs.appendNotable( getClass(), "", "Search request aborted." );
						setHaltException();

						return;
					}
					return;
				}
				try {
					// get rethrows a failed search; the failure is only logged here, and the
					// caller sees it through the future returned by search.
					intLdapSearch.getResult().get();
				}
				catch ( PbException ldapException ) {
					isTrs.appendExceptionNotable( getClass(), "", "Error on search request.", ldapException );
				}
				// The coroutine completes normally whether the search succeeded or failed.
				setResult( PbVoid.getInstance() );
			}

			@Override
			protected boolean releaseImpl() {
				// Undoes the constructor's setup: drops the timer, detaches the task from the
				// search's end signal and releases the search.
				PbRcReferences.cleanup( fixTimeoutTimer );

				intLdapSearch.getResult().removeEndSignalable( isTask.asSignalable() );
				PbRcReferences.cleanup( intLdapSearch );

				return true;
			}
		}
	}

	/**
	 * Shared between the code that records a disconnect and Imp, which reads the values after the
	 * signal is asserted.
	 */
	static final class DisconnectInformation {
		/////////////////////////////////////////////////////////////////////////
		//
		// MEMBERS
		//
		/////////////////////////////////////////////////////////////////////////

		private String host;

		private int port;

		private DisconnectType disconnectType;

		private String message;

		private Throwable cause;

		/**
		 * Asserted only by setValue; Imp subscribes the task to it in startImpl and unsubscribes
		 * in onReleaseImpl.
		 */
		private final PbSignal disconnectSignal = PbSignal.newInstance();

		/////////////////////////////////////////////////////////////////////////
		//
		// PUBLIC METHODS
		//
		/////////////////////////////////////////////////////////////////////////

		void setValue( String host, int port, DisconnectType disconnectType, String message, Throwable cause ) {
			this.host = host;
			this.port = port;
			this.disconnectType = disconnectType;
			this.message = message;
			this.cause = cause;
			// The signal is asserted last, so a run woken by it already sees all five stored
			// values.
			disconnectSignal.setAsserted();
		}
	}
}
