/*
 * Authenticates the username and password of an HTTP auth request as an asynchronous task, either
 * through the directory users table when a login id is given or against the local users otherwise.
 * The public class only guards access with the monitor and a released check, then delegates to
 * Imp, which owns all state. Each runImpl call starts the single lookup if none is pending,
 * publishes its outcome into fixResult once ready, and halts the task when fixResult has ended or
 * an external halt was requested. Callers watch fixResult through end signalables and read it with
 * getResult; release fails a still-open result.
 */
package de.galberex.anfe.authentication;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.anfe.user_management.AuthenticationResult;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.user_management.ldap.AuthenticationLoginId;
import de.galberex.anfe.user_management.ldap.LdapUserName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.rc.PbRcSimpleFutureResult;
import de.galberex.rpc.RpcOriginator;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.auth.WebServerAuthRequest;

import java.util.concurrent.TimeUnit;

/**
 * Authenticator for HTTP authentication, either by a directory lookup or against the local users.
 * 
 * Guarantee of AsyncTask:
 * <ul>
 * <li>is thread-safe</li>
 * </ul>
 */
public final class HttpAuthenticatorDirectoryLookup extends AsyncHaltTaskTemplate
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE,
			HttpAuthenticatorDirectoryLookup.class);

	/**
	 * The finally block releases this factory's own reference to imp whether or not construction
	 * succeeds, so imp stays alive only through the task that wraps it.
	 */
	public static HttpAuthenticatorDirectoryLookup newInstance(UserManagement userManagement,
			WebServerAuthRequest authRequest, String username, String password,
			PbOptional<AuthenticationLoginId> loginId, TraceAnchorFactory anchorFactory)
	{
		Imp imp = new Imp(userManagement, authRequest, username, password, loginId, anchorFactory);
		try
		{
			return new HttpAuthenticatorDirectoryLookup(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	private HttpAuthenticatorDirectoryLookup(Imp imp)
	{
		super(SORT, imp);
	}

	public WebServerAuthRequest getAuthRequest()
	{
		// Every public method follows the same pattern of locking isMonitor and checking release
		// before delegating to Imp.
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getAuthRequest();
		}
	}

	/**
	 * Adds a signalable that is signalled when the task ends.
	 */
	public void addEndSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}

	/**
	 * Removes a signalable that was added with {@link #addEndSignalable(PbSignalable)}.
	 */
	public void removeEndSignalable(Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}

	/**
	 * If true, the task already ended and the result is available.
	 */
	public boolean isEnd()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().isEnd();
		}
	}

	/**
	 * @return result of the authentication
	 */
	public AuthenticationResult getResult() throws AuthenticationFailedException
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getResult();
		}
	}

	/**
	 * The cast holds because the only constructor receives an Imp.
	 */
	private Imp imp()
	{
		return (Imp) imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

		/**
		 * Both authentication paths require at least API access, so valid credentials without that
		 * privilege still fail.
		 */
		private final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
			.setApi(AccessPrivilege.ACCESS)
			.build();

		private final UserManagement fixUserManagement;

		private final WebServerAuthRequest fixAuthRequest;
		private final String fixUsername;
		private final String fixPassword;
		private final PbOptional<AuthenticationLoginId> fixLoginId;
		private final RpcOriginator fixOriginator;

		/**
		 * Holds the final outcome; it is set once from runImpl, or with a halt failure in
		 * onReleaseImpl if the task is released first.
		 */
		private final PbRcSimpleFutureResult<AuthenticationResult, AuthenticationFailedException> fixResult;

		/**
		 * At most one of intLdapResult and intLocalResult is set, chosen by whether fixLoginId is
		 * present; both null means no lookup has been started yet.
		 */
		private ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException> intLdapResult;
		private Timer intLocalDelayTimer;
		private ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException> intLocalResult;

		/**
		 * @param authRequest
		 *            retained by this task
		 * @param username
		 *            never null
		 * @param password
		 *            never null
		 * @param loginId
		 *            if present, it is a directory lookup
		 */
		private Imp(UserManagement userManagement, WebServerAuthRequest authRequest, String username, String password,
				PbOptional<AuthenticationLoginId> loginId, TraceAnchorFactory anchorFactory)
		{
			super(SORT, HttpAuthenticatorDirectoryLookup.class, anchorFactory);

			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(authRequest, "authRequest");
			PbArguments.checkNotNull(username, "username");
			PbArguments.checkNotNull(password, "password");
			PbArguments.checkNotNull(loginId, "loginId");

			this.fixUserManagement = References.retain(userManagement);

			this.fixAuthRequest = References.retain(authRequest);
			this.fixUsername = username;
			this.fixPassword = password;
			this.fixLoginId = loginId;
			// The originator carries the client's remote address into both authentication calls.
			this.fixOriginator = RpcOriginator.newInstance(fixAuthRequest.getRemoteAddress(), PbOptional.empty());

			this.fixResult = PbRcSimpleFutureResult.newInstance();
		}

		public WebServerAuthRequest getAuthRequest()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				// Hands out a new reference, which the caller must clean up.
				return References.retain(fixAuthRequest);
			}
		}

		/**
		 * See {@link HttpAuthenticatorDirectoryLookup#addEndSignalable(PbSignalable)}.
		 */
		public void addEndSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				fixResult.addEndSignalable(signalable);
			}
		}

		/**
		 * See {@link HttpAuthenticatorDirectoryLookup#removeEndSignalable(PbSignalable)}.
		 */
		public void removeEndSignalable(Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				fixResult.removeEndSignalable(signalable);
			}
		}

		/**
		 * See {@link HttpAuthenticatorDirectoryLookup#isEnd()}.
		 */
		public boolean isEnd()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return fixResult.isEnd();
			}
		}

		/**
		 * See {@link HttpAuthenticatorDirectoryLookup#getResult()}.
		 */
		public AuthenticationResult getResult() throws AuthenticationFailedException
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return fixResult.get();
			}
		}

		@Override
		protected void startImpl()
		{
			runImpl();
		}

		@Override
		protected void onReleaseImpl()
		{
			// Releasing before an outcome exists resolves fixResult with a failure wrapping a halt
			// exception, so waiting signalables still learn that the task ended.
			if (!fixResult.isEnd())
			{
				fixResult.setException(AuthenticationFailedException.newInstance(PbHaltException.newInstance()));
			}

			References.cleanup(fixUserManagement);

			References.cleanup(fixAuthRequest);
			References.cleanup(fixOriginator);

			// Nullable cleanup is needed because only one lookup field is set, the timer exists
			// only on the local path, and all three are null if the task never ran.
			References.cleanupNullable(intLdapResult);
			References.cleanupNullable(intLocalResult);
			References.cleanupNullable(intLocalDelayTimer);
			References.cleanup(fixResult);
		}

		@Override
		public void runImpl()
		{
			// Both fields are null only before the first lookup, so later calls skip straight to
			// checking progress instead of authenticating again.
			if (intLdapResult == null //
					&& intLocalResult == null) //
			{
				if (fixLoginId.isPresent()) //
				{
					/*
					 * Directory lookup.
					 */
					PbOptional<LdapUserName> ldapUserName = LdapUserName.fromString(fixUsername);
					// A username that LdapUserName cannot parse fails at once with a constant
					// result, without contacting the directory.
					if (ldapUserName.isPresent()) //
					{
						intLdapResult = fixUserManagement.ldapUsersTable() //
								.authenticate(fixLoginId.get(), ldapUserName.get(), fixPassword, MINIMUM_PERMISSIONS,
										fixOriginator);
					}
					else
					{
						intLdapResult = ConstReferenceCountedFutureResult
								.newInstance(AuthenticationFailedException.newInstance("Invalid username."));
					}
				}
				else
				{
					// Local authentication completes synchronously; wrapping either the result or
					// the exception in a constant future lets the later check treat success and
					// failure alike.
					AuthenticationResult authenticationResult = null;
					try
					{
						/*
						 * The local result is only passed on to 'fixResult' after a short timer delay, so that it
						 * does not come back too fast.
						 */
						authenticationResult = fixUserManagement.localUsers().authenticate(fixUsername, fixPassword,
								MINIMUM_PERMISSIONS, fixOriginator);
						intLocalResult = ConstReferenceCountedFutureResult.newInstance(authenticationResult);
					}
					catch (AuthenticationFailedException e)
					{
						intLocalResult = ConstReferenceCountedFutureResult.newInstance(e);
					}
					finally
					{
						// Releases this method's reference to the result; it stays null when
						// authenticate threw.
						References.cleanupNullable(authenticationResult);
					}

					intLocalDelayTimer = isTask.newTimer();
					// The local outcome is held back for 100 milliseconds before it is published.
					intLocalDelayTimer.schedule(100, TimeUnit.MILLISECONDS);
				}
			}

			if (intLdapResult != null) //
			{
				PbAsserts.assertNull(intLocalResult, "intLocalResult");

				// A directory lookup still in progress leaves fixResult open, so the task keeps
				// running until a later runImpl call finds it ended.
				if (intLdapResult.isEnd()) //
				{
					try
					{
						AuthenticationResult authenticationResult = intLdapResult.get();
						try
						{
							fixResult.set(authenticationResult);
						}
						finally
						{
							// The reference obtained from get is released after fixResult has been
							// given the result.
							References.cleanup(authenticationResult);
						}
					}
					catch (AuthenticationFailedException e)
					{
						fixResult.setException(e);
					}
				}
			}

			if (intLocalResult != null) //
			{
				PbAsserts.assertNull(intLdapResult, "intLdapResult");
				PbAsserts.assertNotNull(intLocalDelayTimer, "intLocalDelayTimer");

				// Both conditions must hold: for example, a local check that finishes after 5 ms
				// is published only once the 100 ms timer is no longer scheduled.
				if (!intLocalDelayTimer.isScheduled() //
						&& intLocalResult.isEnd()) //
				{
					try
					{
						AuthenticationResult authenticationResult = intLocalResult.get();
						try
						{
							fixResult.set(authenticationResult);
						}
						finally
						{
							References.cleanup(authenticationResult);
						}
					}
					catch (AuthenticationFailedException e)
					{
						fixResult.setException(e);
					}
				}
			}

			// The task halts once an outcome is published, or on an external halt request even
			// without one; otherwise it stays running and waits.
			if (fixResult.isEnd()) //
			{
				haltTask();
			}
			else if (extHalt) //
			{
				haltTask();
			}
			else
			{
				/*
				 * NOP
				 */
			}
		}
	}
}
