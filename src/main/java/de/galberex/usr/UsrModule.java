/*
 * Starts and stops the user module within the runtime module lifecycle. startupImpl starts the
 * native library, the key types and the default factories, then builds the shared options provider
 * and registers a backend that wraps it with the native module. haltImpl halts the standard
 * service singletons. shutdownImpl releases the backend and the provider, then shuts down the
 * factories, keys and native library in roughly the reverse of startup order. The provider field
 * is set only in startupImpl and set back to null in shutdownImpl.
 */
package de.galberex.usr;

import de.galberex.cs.jna.CsJnaModuleBackend;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.usr.app_user.UsrAppUserKey;
import de.galberex.usr.custom_user.UsrCustomUserKey;
import de.galberex.usr.jna.UsrJnaLibrary;
import de.galberex.usr.std.UsrStdAppUserEntityMapService;
import de.galberex.usr.std.UsrStdAppUserEntityMapServiceDefaultFactory;
import de.galberex.usr.std.UsrStdAppUserEntityMapServiceOptionsProvider;
import de.galberex.usr.std.UsrStdAppUserMapServiceOptionsProviderDefaultFactory;
import de.galberex.usr.std.UsrStdAppUserPluginFactories;
import de.galberex.usr.std.UsrStdAppUserPluginFactoriesDefaultFactory;
import de.galberex.usr.std.UsrStdAuthenticator;
import de.galberex.usr.std.UsrStdAuthenticatorDefaultFactory;
import de.galberex.usr.std.UsrStdCustomUserEntityMapService;
import de.galberex.usr.std.UsrStdCustomUserEntityMapServiceDefaultFactory;
import de.galberex.usr.std.UsrStdCustomUserEntityMapServiceOptionsProvider;
import de.galberex.usr.std.UsrStdCustomUserMapServiceOptionsProviderDefaultFactory;
import de.galberex.usr.std.UsrStdCustomUserPluginFactories;
import de.galberex.usr.std.UsrStdCustomUserPluginFactoriesDefaultFactory;
import de.galberex.usr.std.UsrStdSuperUserEntity;
import de.galberex.usr.std.UsrStdSuperUserEntityDefaultFactory;
import de.galberex.usr.std.UsrStdSuperUserEntityOptionsProvider;
import de.galberex.usr.std.UsrStdSuperUserOptionsProviderDefaultFactory;
import de.galberex.usr.std.UsrStdSuperUserPluginFactories;
import de.galberex.usr.std.UsrStdSuperUserPluginFactoriesDefaultFactory;
import de.galberex.usr.super_user.UsrSuperUserKey;

public final class UsrModule extends PbRuntimeModule
{
	public static final UsrModule	INSTANCE	= new UsrModule();

	/**
	 * Wraps the native module handle from the JNA library on each call; startupImpl passes the
	 * result to CsJnaModuleBackend.create.
	 */
	public static PbJnaModule module()
	{
		return PbJnaModule.wrap(UsrJnaLibrary.j_usrModule());
	}

	/**
	 * Returns the shared provider without taking a reference, so callers must not release it;
	 * getOptionsProvider hands out an owned reference instead. Null before startup or after
	 * shutdown.
	 */
	public static UsrOptionsRootProvider optionsProvider()
	{
		return optionsProvider;
	}

	/**
	 * Retains the provider before returning it, so each caller owns one reference and must release
	 * it.
	 */
	public static UsrOptionsRootProvider getOptionsProvider()
	{
		return (UsrOptionsRootProvider)References.retain(optionsProvider);
	}

	private static volatile UsrOptionsRootProvider	optionsProvider;

	private static volatile CsJnaModuleBackend		csModuleBackend;

	private UsrModule()
	{
		super();
	}

	@Override
	protected void startupImpl()
	{
		// The native library starts before anything that calls into it, including module() below.
		UsrJnaLibrary._startup();
		UsrAppUserKey._startup();
		UsrCustomUserKey._startup();
		UsrSuperUserKey._startup();
		UsrStdAppUserEntityMapServiceDefaultFactory._startup();
		UsrStdAppUserMapServiceOptionsProviderDefaultFactory._startup();
		UsrStdAppUserPluginFactoriesDefaultFactory._startup();
		UsrStdAuthenticatorDefaultFactory._startup();
		UsrStdCustomUserEntityMapServiceDefaultFactory._startup();
		UsrStdCustomUserMapServiceOptionsProviderDefaultFactory._startup();
		UsrStdCustomUserPluginFactoriesDefaultFactory._startup();
		UsrStdSuperUserEntityDefaultFactory._startup();
		UsrStdSuperUserOptionsProviderDefaultFactory._startup();
		UsrStdSuperUserPluginFactoriesDefaultFactory._startup();
		optionsProvider =
			UsrOptionsRootProvider.newInstance(UsrOptions.getDefaultInstance(), NoOpTraceAnchorFactory.instance());
		final UsrModuleBackend moduleBackend = UsrModuleBackend.newInstance(optionsProvider);
		try
		{
			csModuleBackend = CsJnaModuleBackend.create(module(), moduleBackend);
		}
		finally
		{
			// Releases this method's reference to the local backend whether or not create throws;
			// csModuleBackend keeps whatever create returned.
			References.cleanup(moduleBackend);
		}
	}

	@Override
	protected void haltImpl()
	{
		UsrStdAppUserEntityMapService.instance._halt();
		UsrStdAppUserEntityMapServiceOptionsProvider.instance._halt();
		UsrStdAppUserPluginFactories.instance._halt();
		UsrStdAuthenticator.instance._halt();
		UsrStdCustomUserEntityMapService.instance._halt();
		UsrStdCustomUserEntityMapServiceOptionsProvider.instance._halt();
		UsrStdCustomUserPluginFactories.instance._halt();
		UsrStdSuperUserEntity.instance._halt();
		UsrStdSuperUserEntityOptionsProvider.instance._halt();
		UsrStdSuperUserPluginFactories.instance._halt();
	}

	@Override
	protected void shutdownImpl()
	{
		// The backend is released before the provider it was built from, and both fields are set
		// to null so the accessors stop handing out released objects.
		References.cleanup(csModuleBackend);
		csModuleBackend = null;
		References.cleanup(optionsProvider);
		optionsProvider = null;
		UsrStdAppUserEntityMapServiceDefaultFactory._shutdown();
		UsrStdAppUserMapServiceOptionsProviderDefaultFactory._shutdown();
		UsrStdAppUserPluginFactoriesDefaultFactory._shutdown();
		UsrStdAuthenticatorDefaultFactory._shutdown();
		UsrStdCustomUserEntityMapServiceDefaultFactory._shutdown();
		UsrStdCustomUserMapServiceOptionsProviderDefaultFactory._shutdown();
		UsrStdCustomUserPluginFactoriesDefaultFactory._shutdown();
		UsrStdSuperUserEntityDefaultFactory._shutdown();
		UsrStdSuperUserOptionsProviderDefaultFactory._shutdown();
		UsrStdSuperUserPluginFactoriesDefaultFactory._shutdown();
		UsrAppUserKey._shutdown();
		UsrCustomUserKey._shutdown();
		UsrSuperUserKey._shutdown();
		UsrJnaLibrary._shutdown();
	}
}
