/*
 * Exception signalling a missing value, created directly through newInstance or rebuilt from a
 * PbStore by restore. Friend.startup registers RESTORE_FACTORY with PbException so that stored
 * instances of this class can be restored, and Friend.shutdown removes that registration again.
 */
package de.galberex.pb;

public class PbValueMissingException extends PbException {
	public interface Friend {

		static void startup() {
			PbException.registerRestoreFactory(
					PbValueMissingException.class,
					PbValueMissingException.RESTORE_FACTORY
					);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(
					PbValueMissingException.class
					);
		}

	}

	/**
	 * Forwards to restore so the registry can rebuild this type from stored data.
	 */
	public static final PbRestoreThrowableFactory<PbValueMissingException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static PbValueMissingException newInstance(String message, Throwable cause) {
		return new PbValueMissingException(message, cause);
	}

	public static PbValueMissingException newInstance(String message) {
		return new PbValueMissingException(message);
	}

	public static PbValueMissingException newInstance(Throwable cause) {
		return new PbValueMissingException(cause);
	}

	public static PbValueMissingException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		// Each part comes from a PbException helper; any part that fails to restore raises
		// PbRestorationException.
		return new PbValueMissingException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options)
			);
	}

	protected PbValueMissingException(String message, Throwable cause) {
		super(message, cause);
	}

	protected PbValueMissingException(String message) {
		super(message);
	}

	protected PbValueMissingException(Throwable cause) {
		super(cause);
	}

	protected PbValueMissingException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

}
