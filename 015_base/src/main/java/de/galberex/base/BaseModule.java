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

/**
 * Root runtime module of the base package. It has no dependencies and no extra startup, halt or
 * shutdown functions, so all its work happens in startupImpl and shutdownImpl.
 */
public final class BaseModule extends PbRuntimeModule {
	public final static BaseModule INSTANCE = new BaseModule();
	
	
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of();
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
		PbUncaughtExceptions._startup();
		// Sets the JDK property that makes TLS use 2048 bit ephemeral Diffie-Hellman keys. It must
		// be set before any TLS handshake reads it.
		System.setProperty("jdk.tls.ephemeralDHKeySize", "2048");
		
		PbConversionException.Friend.startup();
		DecodingException.Friend.startup();
		PbEmulatedException.Friend.startup();
		EncodingException.Friend.startup();
		PbHaltException.Friend.startup();
		PbInsufficientRemainingDataException.Friend.startup();
		MissingContextDataException.Friend.startup();
		PbParsingException.Friend.startup();
		PbRestorationException.Friend.startup();
		RevisionMismatchException.Friend.startup();
		PbTimeoutException.Friend.startup();
		UnavailableException.Friend.startup();
		PbException.Friend.startup();
		UnexpectedIOException.Friend.startup();
		PbValueMissingException.Friend.startup();
		ValueUnknownException.Friend.startup();
	}
	
	@Override
	protected void shutdownImpl() {
		// Each exception type is shut down here, mirroring startupImpl.
		PbConversionException.Friend.shutdown();
		DecodingException.Friend.shutdown();
		PbEmulatedException.Friend.shutdown();
		EncodingException.Friend.shutdown();
		PbHaltException.Friend.shutdown();
		PbInsufficientRemainingDataException.Friend.shutdown();
		MissingContextDataException.Friend.shutdown();
		PbParsingException.Friend.shutdown();
		PbRestorationException.Friend.shutdown();
		RevisionMismatchException.Friend.shutdown();
		PbTimeoutException.Friend.shutdown();
		UnavailableException.Friend.shutdown();
		PbException.Friend.shutdown();
		UnexpectedIOException.Friend.shutdown();
		PbValueMissingException.Friend.shutdown();
		ValueUnknownException.Friend.shutdown();
		
		// Uncaught exception handling shuts down last, the reverse of startup, so it still covers
		// the exception shutdown calls above.
		PbUncaughtExceptions._shutdown();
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
