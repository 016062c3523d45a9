package de.galberex.res_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.res_ipcx.jna.ResIpcxJnaLibrary;

/**
 * RES - IPCX module.
 */
public final class ResIpcxModule
extends    PbRuntimeModule {

	// ---------- static ----------
	public static final ResIpcxModule INSTANCE = new ResIpcxModule();

	// ---------- constructor ----------
	private ResIpcxModule() {
	}

	// ---------- PbRuntimeModule ----------
	@Override
	protected boolean startupImpl() {

		// The native library is registered on startup so its functions can be called while the
		// module runs.
		ResIpcxJnaLibrary._startup();

		return true;
	}

	@Override
	protected void haltImpl() {
		// nothing to do
	}

	@Override
	protected void shutdownImpl() {

		// The library is unregistered at shutdown, matching the registration made at startup.
		ResIpcxJnaLibrary._shutdown();
	}
}
