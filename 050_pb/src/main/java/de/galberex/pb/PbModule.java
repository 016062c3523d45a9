/*
 * Brings the pb package's process-wide services up and down as a single runtime module.
 * startupImpl starts the JNA library first and records System.out and System.err. It then starts
 * console output, uncaught-exception handling, each exception type's friend hooks and the secure
 * identifier. shutdownImpl stops them in roughly reverse order, ending with the JNA library. The
 * recorded streams are non-null only between a startup and its shutdown.
 */
package de.galberex.pb;

import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.runtime.PbRuntimeModule;

import java.io.PrintStream;

public final class PbModule extends PbRuntimeModule {

	/**
	 * The only instance, because the constructor is private.
	 */
	public static final PbModule INSTANCE = new PbModule();
	
	private static PrintStream standardOut = null;

	public static PrintStream standardOut() {
		return standardOut;
	}

	private static PrintStream standardErr = null;

	public static PrintStream standardErr() {
		return standardErr;
	}
	
	
	
	
	
	private PbModule() {
	}

	@Override
	protected boolean startupImpl() {

		PbJnaLibrary._startup();

		// Recorded before PbConsoleOutputStream and PbUncaughtExceptions start, so standardOut()
		// and standardErr() return the streams that were in place before those hooks.
		standardOut = System.out;
		standardErr = System.err;

		PbConsoleOutputStream._startup();
		PbUncaughtExceptions._startup();

		// Key size for ephemeral Diffie-Hellman keys in TLS
		System.setProperty("jdk.tls.ephemeralDHKeySize", "2048");

		PbConversionException.Friend.startup();
		PbDecodingException.Friend.startup();
		PbEmulatedException.Friend.startup();
		PbEncodingException.Friend.startup();
		PbHaltException.Friend.startup();
		PbInsufficientRemainingDataException.Friend.startup();
		PbMissingContextDataException.Friend.startup();
		PbModuleNameInvalidException._startup();
		PbParsingException.Friend.startup();
		PbRestorationException.Friend.startup();
		PbRevisionMismatchException.Friend.startup();
		PbTimeoutException.Friend.startup();
		PbUnavailableException.Friend.startup();

		PbException.Friend.startup();
		
		PbIOException.Friend.startup();
		PbValueMissingException.Friend.startup();
		PbValueUnknownException.Friend.startup();

		PbSecureIdentifier._startup();

		// No step here returns false, so a failing step can end startup only by throwing.
		return true;
	}

	@Override
	protected void shutdownImpl() {

		PbSecureIdentifier._shutdown();

		PbConversionException.Friend.shutdown();
		PbDecodingException.Friend.shutdown();
		PbEmulatedException.Friend.shutdown();
		PbEncodingException.Friend.shutdown();
		PbHaltException.Friend.shutdown();
		PbInsufficientRemainingDataException.Friend.shutdown();
		PbMissingContextDataException.Friend.shutdown();
		PbModuleNameInvalidException._shutdown();
		PbParsingException.Friend.shutdown();
		PbRestorationException.Friend.shutdown();
		PbRevisionMismatchException.Friend.shutdown();
		PbTimeoutException.Friend.shutdown();
		PbUnavailableException.Friend.shutdown();
		
		PbException.Friend.shutdown();
		
		PbIOException.Friend.shutdown();
		PbValueMissingException.Friend.shutdown();
		PbValueUnknownException.Friend.shutdown();

		PbUncaughtExceptions._shutdown();
		PbConsoleOutputStream._shutdown();
		
		// Cleared only after the console and uncaught-exception hooks have stopped, so callers see
		// null once shutdown is done.
		standardOut = null;
		standardErr = null;
		
		PbJnaLibrary._shutdown();
	}
}
