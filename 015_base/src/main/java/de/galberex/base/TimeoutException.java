/*
 * Timeout error in the UnexpectedException family that can be rebuilt from a Store. restore reads
 * the message, cause and stack trace back through the inherited restore helpers. RESTORE_FACTORY
 * refers to restore, so a registry can choose it by class.
 */
package de.galberex.base;

public class TimeoutException extends UnexpectedException {

	/**
	 * startup registers RESTORE_FACTORY under this class, and shutdown removes that entry again.
	 */
	public interface Friend {

		static void startup() {
			registerRestoreFactory(TimeoutException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			deregisterRestoreFactory(TimeoutException.class);
		}

	}

	public static final RestoreThrowableFactory<TimeoutException> RESTORE_FACTORY = TimeoutException::restore;

	public static TimeoutException newInstance(final String message, final Throwable cause) {
		return new TimeoutException(message, cause);
	}

	public static TimeoutException newInstance(final String message) {
		return new TimeoutException(message);
	}

	public static TimeoutException newInstance(final Throwable cause) {
		return new TimeoutException(cause);
	}

	public static TimeoutException restore(final Store store, final RestoreOptions options)
			throws PbRestorationException {
		Arguments.checkNotNull(store, "store");
		Arguments.checkNotNull(options, "options");
		return new TimeoutException(
				restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options));
	}

	protected TimeoutException(final String message, final Throwable cause) {
		super(message, cause);
	}

	protected TimeoutException(final String message) {
		super(message);
	}

	protected TimeoutException(final Throwable cause) {
		super(cause);
	}

	protected TimeoutException(
			final String message,
			final Optional<UnexpectedException> cause,
			final StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

}
