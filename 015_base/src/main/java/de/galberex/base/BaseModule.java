package de.galberex.base;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.refcount.RuntimeModule;

/**
 * Root runtime module of the base package. It has no dependencies and no extra startup, halt or
 * shutdown functions, so all its work happens in startupImpl and shutdownImpl.
 */
public final class BaseModule extends RuntimeModule {
	public final static BaseModule INSTANCE = new BaseModule();
	
	
	private static final ImmutableSet<RuntimeModule> DEPENDENCIES = ImmutableSet.of();
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();
	
	
	private BaseModule() {
	}
	
	
	@Override
	protected void startupImpl() {
		// Uncaught exception handling starts first, so failures in the steps below can already be
		// handled.
		UncaughtExceptions._startup();
		// Sets the JDK property that makes TLS use 2048 bit ephemeral Diffie-Hellman keys. It must
		// be set before any TLS handshake reads it.
		System.setProperty("jdk.tls.ephemeralDHKeySize", "2048");
		
		ConversionException.Friend.startup();
		DecodingException.Friend.startup();
		EmulatedException.Friend.startup();
		EncodingException.Friend.startup();
		HaltException.Friend.startup();
		InsufficientRemainingDataException.Friend.startup();
		MissingContextDataException.Friend.startup();
		ParsingException.Friend.startup();
		PbRestorationException.Friend.startup();
		RevisionMismatchException.Friend.startup();
		TimeoutException.Friend.startup();
		UnavailableException.Friend.startup();
		UnexpectedException.Friend.startup();
		UnexpectedIOException.Friend.startup();
		ValueMissingException.Friend.startup();
		ValueUnknownException.Friend.startup();
	}
	
	@Override
	protected void shutdownImpl() {
		// Each exception type is shut down here, mirroring startupImpl.
		ConversionException.Friend.shutdown();
		DecodingException.Friend.shutdown();
		EmulatedException.Friend.shutdown();
		EncodingException.Friend.shutdown();
		HaltException.Friend.shutdown();
		InsufficientRemainingDataException.Friend.shutdown();
		MissingContextDataException.Friend.shutdown();
		ParsingException.Friend.shutdown();
		PbRestorationException.Friend.shutdown();
		RevisionMismatchException.Friend.shutdown();
		TimeoutException.Friend.shutdown();
		UnavailableException.Friend.shutdown();
		UnexpectedException.Friend.shutdown();
		UnexpectedIOException.Friend.shutdown();
		ValueMissingException.Friend.shutdown();
		ValueUnknownException.Friend.shutdown();
		
		// Uncaught exception handling shuts down last, the reverse of startup, so it still covers
		// the exception shutdown calls above.
		UncaughtExceptions._shutdown();
	}
	
	
	@Override
	public ImmutableSet<RuntimeModule> getDependencies() {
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
