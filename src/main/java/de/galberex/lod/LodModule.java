/*
 * Declares the LOD runtime module as a singleton that names its dependencies and contributes no
 * lifecycle work, since every startup, halt, shutdown and shutdown-wait hook returns an empty
 * list.
 */
package de.galberex.lod;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo.XzwoModule;

/**
 * Runtime module of the LOD package, depending on the
 * {@link BaseModule} and the {@link XzwoModule}.
 */
public final class LodModule
		extends PbRuntimeModule {
	
	/**
	 * Single instance of the {@link LodModule}.
	 */
	public static final LodModule INSTANCE = new LodModule();
	
	/**
	 * Built once at class load and returned unchanged by each getDependencies call.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES =
			ImmutableSet.of(BaseModule.INSTANCE, XzwoModule.INSTANCE);
	/**
	 * Empty immutable lists, so the module has nothing to run at any lifecycle stage; behaviour
	 * would be added by listing functions here.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	/**
	 * Private so that INSTANCE stays the only object of this class.
	 */
	private LodModule() {
		//nothing to do here
	}

	@Override
	public ImmutableSet<PbRuntimeModule> getDependencies() {
		return DEPENDENCIES;
	}

	@Override
	protected ImmutableList<StartupFunction> getStartupFunctions() {
		return STARTUP_FUNCTIONS;
	}

	@Override
	protected ImmutableList<HaltFunction> getHaltFunctions() {
		return HALT_FUNCTIONS;
	}

	@Override
	protected ImmutableList<ShutdownFunction> getShutdownFunctions() {
		return SHUTDOWN_FUNCTIONS;
	}

	@Override
	protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() {
		return SHUTDOWN_WAIT_FUNCTIONS;
	}
}
