/*
 * Declares the base package as a runtime module and, on start and stop, calls the
 * UnexpectedIOException Friend hooks. It contributes no startup, halt, shutdown or shutdown-wait
 * functions, and each getter returns a constant built once when the class loads.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbEmulatedException;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbInsufficientRemainingDataException;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbTimeoutException;
import de.galberex.pb.PbUncaughtExceptions;
import de.galberex.pb.PbValueMissingException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbModule;

/**
 * Runtime module of the base package. It depends on PbModule, which starts uncaught exception
 * handling and the shared exception types once; this module adds only the base package's own.
 */
public final class BaseModule extends PbRuntimeModule {
	/**
	 * The only instance, because the constructor is private.
	 */
	public final static BaseModule INSTANCE = new BaseModule();
	
	
	/**
	 * getDependencies returns this set, which holds only PbModule.INSTANCE.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule>of(PbModule.INSTANCE);
	/**
	 * Empty immutable lists are built once, so each getter returns the same object on every call
	 * and callers cannot add to it.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();
	
	
	private BaseModule() {
	}
	
	
	@Override
	protected void startupImpl() {
		// Paired with the shutdown call in shutdownImpl, which stops what this starts.
		UnexpectedIOException.Friend.startup();
	}
	
	@Override
	protected void shutdownImpl() {
		UnexpectedIOException.Friend.shutdown();
	}
	
	
	/**
	 * Returns the shared set itself, not a copy, which is possible because it is immutable.
	 */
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
