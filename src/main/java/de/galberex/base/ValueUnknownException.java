/*
 * PbException subtype for a value that is not known, restorable from a PbStore. restore rebuilds
 * the message, cause and stack trace. Friend.startup and Friend.shutdown add and remove
 * RESTORE_FACTORY in PbException's registry for this class.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class ValueUnknownException extends PbException {

	public static final PbRestoreThrowableFactory<ValueUnknownException> RESTORE_FACTORY = (store, options) -> restore(store,
			options);

	/**
	 * The only factory with a fixed message. It passes false for the boolean that the superclass
	 * constructor takes, which the local names writableStackTrace.
	 */
	public static ValueUnknownException newInstance() {
		boolean writableStackTrace = false;
		return new ValueUnknownException(
				"The value is unknown.",
				writableStackTrace);
	}

	public static ValueUnknownException newInstance(String message, Throwable cause) {
		return new ValueUnknownException(message, cause);
	}

	public static ValueUnknownException newInstance(String message) {
		return new ValueUnknownException(message);
	}

	public static ValueUnknownException newInstance(Throwable cause) {
		return new ValueUnknownException(cause);
	}

	/**
	 * Arguments are null-checked before any store read, and a PbRestorationException from the
	 * inherited helpers propagates.
	 */
	public static ValueUnknownException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new ValueUnknownException(
				restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options));
	}

	protected ValueUnknownException(String message, Throwable cause) {
		super(message, cause);
	}

	protected ValueUnknownException(String message) {
		super(message);
	}

	/**
	 * Private, so the boolean variant is reached only through the no-argument newInstance.
	 */
	private ValueUnknownException(String message, boolean stackTrace) {
		super(message, stackTrace);
	}

	protected ValueUnknownException(Throwable cause) {
		super(cause);
	}

	/**
	 * Restore-side constructor: the cause is optional because a stored exception may carry none,
	 * and the array from restoreStackTraceImpl goes straight to the superclass.
	 */
	protected ValueUnknownException(
			String message,
			PbOptional<PbException> cause,
			StackTraceElement[] writableStackTrace) {
		super(message, cause, writableStackTrace);
	}

	public interface Friend {

		static void startup() {
			PbException.registerRestoreFactory(ValueUnknownException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(ValueUnknownException.class);
		}

	}

}
