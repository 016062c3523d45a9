/*
 * Singleton runtime module to which the login and logout function identifiers belong. Its startup,
 * halt and shutdown hooks do nothing.
 */
package de.galberex.usr_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * Functionality for using user services via ipcx.
 */
public final class UsrIpcxModule extends PbRuntimeModule {

	public static final UsrIpcxModule INSTANCE = new UsrIpcxModule();

	private UsrIpcxModule() {
	}

	@Override
	protected void startupImpl() {
	}

	@Override
	protected void haltImpl() {
	}

	@Override
	protected void shutdownImpl() {
	}

}
