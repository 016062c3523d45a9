package de.galberex.main;

import de.galberex.main.jna.MainJnaLibrary;
import de.galberex.main.std.MainStdStorageService;
import de.galberex.main.std.MainStdStorageServiceDefaultFactory;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * A PB runtime module.
 */
public final class MainModule extends PbRuntimeModule {

	/**
	 * Sole instance; the constructor is private.
	 */
	public static final MainModule INSTANCE = new MainModule();

	public static PbJnaModule module() {
		return PbJnaModule.wrap(MainJnaLibrary.j_mainModule());
	}

	private MainModule() {
	}

	/**
	 * The native library is started before the default storage factory, which is presumably built
	 * on it.
	 */
	@Override
	protected boolean startupImpl() {
		MainJnaLibrary._startup();
		MainStdStorageServiceDefaultFactory._startup();

		return true;
	}

	/**
	 * Only the storage service instance is halted here; the library and factory stay up until
	 * shutdown.
	 */
	@Override
	protected void haltImpl() {

		MainStdStorageService.instance._halt();
	}

	@Override
	protected void shutdownImpl() {

		MainStdStorageServiceDefaultFactory._startup();
		MainJnaLibrary._shutdown();
	}
}
