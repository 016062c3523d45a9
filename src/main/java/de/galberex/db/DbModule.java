package de.galberex.db;

import de.galberex.db.jna.DbJnaLibrary;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class DbModule extends PbRuntimeModule
{
	/**
	 * There is a single shared instance, since the constructor is private.
	 */
	public static final DbModule INSTANCE = new DbModule();

	private DbModule() {
	}

	@Override
	protected void startupImpl()
	{
		// Loads the native library when the module starts; a throw here ends startup.
		DbJnaLibrary._startup();
	}

	@Override
	protected void shutdownImpl() {
		DbJnaLibrary._shutdown();
	}
}
