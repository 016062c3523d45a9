/*
 * Exception signalling an unknown value, created either directly through newInstance or rebuilt
 * from a PbStore by restore. Friend.startup registers RESTORE_FACTORY with PbException so that
 * stored exceptions of this class can be restored, and Friend.shutdown removes that registration.
 */
package de.galberex.pb;

public class PbValueUnknownException extends PbException {
	public interface Friend {

		static void startup() {
			PbException.registerRestoreFactory(
					PbValueUnknownException.class,
					PbValueUnknownException.RESTORE_FACTORY
					);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(
					PbValueUnknownException.class
					);
		}

	}

	/**
	 * The lambda forwards to restore so the registry can rebuild this type from a store and its
	 * options.
	 */
	public static final PbRestoreThrowableFactory<PbValueUnknownException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static PbValueUnknownException newInstance() {
		// Only this overload supplies a fixed message and passes false for the stack-trace flag.
		return new PbValueUnknownException("The value is unknown.", false);
	}

	public static PbValueUnknownException newInstance(String message, Throwable cause) {
		return new PbValueUnknownException(message, cause);
	}

	public static PbValueUnknownException newInstance(String message) {
		return new PbValueUnknownException(message);
	}

	public static PbValueUnknownException newInstance(Throwable cause) {
		return new PbValueUnknownException(cause);
	}

	public static PbValueUnknownException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		// Message, cause and stack trace are each read back by the PbException helpers, and a
		// failure in any of them surfaces as PbRestorationException.
		return new PbValueUnknownException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options)
			);
	}

	protected PbValueUnknownException(String message, Throwable cause) {
		super(message, cause);
	}

	protected PbValueUnknownException(String message) {
		super(message);
	}

	private PbValueUnknownException(String message, boolean writableStackTrace) {
		super(message, writableStackTrace);
	}

	protected PbValueUnknownException(Throwable cause) {
		super(cause);
	}

	protected PbValueUnknownException(String message, PbOptional<PbException> cause, StackTraceElement[] writableStackTrace) {
		super(message, cause, writableStackTrace);
	}

}
