/*
 * Routes authentication requests to a backend chosen by name. The reserved local backend name
 * always maps to a local backend built from the super-user, custom-user and app-user entity
 * services. Any other name is looked up in a registry of external backends that callers add and
 * remove at runtime. The public class is a thin shell over the reference-counted Imp: each public
 * call locks the shell's monitor, rejects use after release, and delegates. As an asynchronous
 * halt task, its run step drains pending coroutines and completes a halt only once they report
 * being fully processed.
 */
package de.galberex.usr.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOriginator;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserName;
import de.galberex.usr.app_user.UsrAppUserEntityMapService;
import de.galberex.usr.custom_user.UsrCustomUserEntityMapService;
import de.galberex.usr.local.UsrLocalAuthBackend;
import de.galberex.usr.local.UsrLocalAuthBackendName;
import de.galberex.usr.super_user.UsrSuperUserEntity;

public final class UsrAuthAuthenticator extends AsyncHaltTaskTemplate
{
	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrAuthAuthenticator.class);

	public static UsrAuthAuthenticator newInstance(UsrSuperUserEntity fixSuperUserEntity,
			UsrCustomUserEntityMapService customUserEntities, UsrAppUserEntityMapService appUserEntities,
			TraceAnchorFactory parentAnchorFactory) {
		final UsrAuthAuthenticator.Imp imp = new UsrAuthAuthenticator.Imp(fixSuperUserEntity,
				customUserEntities, appUserEntities, parentAnchorFactory);

		try {
			return new UsrAuthAuthenticator(imp);
		} finally {
			// Runs whether or not the constructor throws, dropping the factory's own reference to
			// imp; on success the new object keeps imp through the superclass field that imp()
			// reads.
			References.cleanup(imp);
		}
	}

	private UsrAuthAuthenticator(UsrAuthAuthenticator.Imp imp)
	{
		super(SORT, imp);
	}

	public void addAuthBackend(UsrAuthBackendName authBackendName,
			UsrAuthBackend authBackend) throws PbException
	{
		// Locks the shell and checks release before delegating, so no call reaches Imp after this
		// object is released; Imp repeats the null and release checks under its own monitor.
		synchronized (isMonitor)
		{
			checkReleased();

			imp().addAuthBackend(authBackendName, authBackend);
		}
	}

	public boolean removeAuthBackend(UsrAuthBackendName authBackendName) throws PbException
	{
		synchronized (isMonitor)
		{
			checkReleased();

			return imp().removeAuthBackend(authBackendName);
		}
	}

	public ReferenceCountedFutureResult<UsrUser, PbException> authenticate(UsrUserName userName,
			UsrPassword password, UsrAuthBackendName authBackendName, PbOriginator originator)
	{
		synchronized (isMonitor)
		{
			checkReleased();

			// An unknown backend name does not throw here; it comes back as an already completed
			// future that carries the exception.
			return imp().authenticate(userName, password, authBackendName, originator);
		}
	}

	private UsrAuthAuthenticator.Imp imp()
	{
		return (UsrAuthAuthenticator.Imp)super.imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrAuthAuthenticator.Imp.class);

		private final UsrLocalAuthBackend fixLocalAuthBackend;
		/**
		 * Registry of external backends keyed by name; it never holds the local backend name
		 * because add and remove reject it.
		 */
		private final UsrAuthBackendNameBackendMap.Builder extAuthBackends =
				UsrAuthBackendNameBackendMap.Builder.newInstance();

		private final PendingNoExceptCoroutineList intPendingCoroutines =
				PendingNoExceptCoroutineList.newInstance();

		private Imp(UsrSuperUserEntity fixSuperUserEntity, UsrCustomUserEntityMapService customUserEntities,
				UsrAppUserEntityMapService appUserEntities, TraceAnchorFactory parentAnchorFactory)
		{
			super(SORT, UsrAuthAuthenticator.class, parentAnchorFactory);

			fixLocalAuthBackend =
					UsrLocalAuthBackend.newInstance(fixSuperUserEntity, customUserEntities,
							appUserEntities, isTrs.parentAnchorFactory());
		}

		public void addAuthBackend(UsrAuthBackendName authBackendName, UsrAuthBackend authBackend)
				throws PbException
		{
			PbArguments.checkNotNull(authBackendName, "authBackendName");

			synchronized (isMonitor)
			{
				checkReleased();

				checkNotLocalBackendName(authBackendName);

				// Fails if the name is already registered or if put reports false, so a second add
				// under the same name throws instead of replacing the first backend.
				if (extAuthBackends.containsKey(authBackendName) || extAuthBackends.put(authBackendName, authBackend) == false)
				{
					throw PbException.newInstanceFmt(
							"An authenticator backend already exists for the backend name \"%s\"",
							authBackendName);
				}
			}
		}

		public boolean removeAuthBackend(UsrAuthBackendName authBackendName) throws PbException
		{
			PbArguments.checkNotNull(authBackendName, "authBackendName");

			synchronized (isMonitor)
			{
				checkReleased();

				checkNotLocalBackendName(authBackendName);

				return extAuthBackends.remove(authBackendName);
			}
		}

		public ReferenceCountedFutureResult<UsrUser, PbException> authenticate(UsrUserName userName,
				UsrPassword password, UsrAuthBackendName authBackendName, PbOriginator originator)
		{
			PbArguments.checkNotNull(authBackendName, "authBackendName");

			synchronized (isMonitor)
			{
				checkReleased();

				UsrAuthBackend authBackend = null;
				try
				{
					// The reserved local name bypasses the registry and selects the fixed local
					// backend; any other name is looked up, giving null when it is absent.
					if (authBackendName.equals(UsrLocalAuthBackendName.getInstance()))
					{
						authBackend = References.copyNullable(authBackend, fixLocalAuthBackend);
					}
					else
					{
						authBackend = References.setNullable(authBackend,
								extAuthBackends.get(authBackendName).orElse(null));
					}

					if (authBackend == null)
					{
						// An unregistered name, for example one removed since the caller chose it,
						// yields a completed failed future instead of a thrown exception.
						return ConstReferenceCountedFutureResult.newInstance(PbException.newInstanceFmt(
								"There is no authenticator backend for the selected backend name. Backend name: %s",
								authBackendName));
					}

					return authBackend.authenticate(userName, password, originator);
				}
				finally
				{
					// Releases the reference this method took on the selected backend on every
					// path, after the backend has returned its future.
					References.cleanupNullable(authBackend);
				}
			}
		}

		@Override
		protected void startImpl()
		{
		}

		@Override
		protected void runImpl()
		{
			// On halt the coroutine list is marked halting and drained; if processAll reports
			// false, the method returns without calling haltTask.
			if (extHalt)
			{
				intPendingCoroutines.setHalt2();

				if (intPendingCoroutines.processAll() == false)
				{
					return;
				}

				super.haltTask();

				return;
			}

			// While not halting, each run processes whatever coroutines are pending and ignores
			// the result.
			intPendingCoroutines.processAll();
		}

		@Override
		protected void onReleaseImpl()
		{
			References.cleanup(fixLocalAuthBackend);
			References.cleanup(extAuthBackends);
		}

		/**
		 * Guards add and remove so the reserved local name can never be registered or
		 * unregistered; authenticate handles that name separately.
		 */
		private void checkNotLocalBackendName(UsrAuthBackendName authBackendName) throws PbException
		{
			PbArguments.checkNotNull(authBackendName, "authBackendName");

			if (authBackendName.equals(UsrLocalAuthBackendName.getInstance()))
			{
				throw PbException.newInstanceFmt("An authenticator backend cannot be set "
						+ "for the local backend name \"%s\".", UsrLocalAuthBackendName.getInstance());
			}
		}
	}
}
