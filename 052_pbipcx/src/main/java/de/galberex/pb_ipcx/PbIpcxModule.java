/*
 * Registers the pb_ipcx module with the runtime; startup and shutdown call the JNA library's
 * startup and shutdown routines, and halting does nothing.
 */
package de.galberex.pb_ipcx;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.pb_ipcx.jna.PbIpcxJnaLibrary;

public final class PbIpcxModule extends PbRuntimeModule {

	public static final PbIpcxModule INSTANCE = new PbIpcxModule();

	private PbIpcxModule() {
		// empty
	}

	@Override
	protected boolean startupImpl() {
		// Returning true reports that startup succeeded.
		PbIpcxJnaLibrary._startup();

		return true;
	}

	@Override
	protected void haltImpl() {}

	@Override
	protected void shutdownImpl() {
		// Calls the library's shutdown routine, the counterpart of startupImpl.
		PbIpcxJnaLibrary._shutdown();
	}

}
