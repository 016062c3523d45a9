/*
 * Exception type, derived from UnexpectedException, that can be saved to a Store and rebuilt from
 * it. The newInstance factories wrap the protected constructors. restore reads the message, cause
 * and stack trace back through inherited helpers. The Friend startup and shutdown pair adds and
 * removes this class's restore factory in UnexpectedException's registry.
 */
package de.galberex.base;

public class ValueMissingException extends UnexpectedException {

	/**
	 * Lambda that forwards to restore, in the form that Friend.startup hands to the registry.
	 */
	public static final RestoreThrowableFactory<ValueMissingException> RESTORE_FACTORY = (store, options) -> restore(store,
			options);

	public static ValueMissingException newInstance(String message, Throwable cause) {
		return new ValueMissingException(message, cause);
	}

	public static ValueMissingException newInstance(String message) {
		return new ValueMissingException(message);
	}

	public static ValueMissingException newInstance(Throwable cause) {
		return new ValueMissingException(cause);
	}

	/**
	 * Both arguments are null-checked before any store read. A PbRestorationException thrown by
	 * the helpers propagates unchanged.
	 */
	public static ValueMissingException restore(Store store, RestoreOptions options) throws PbRestorationException {
		Arguments.checkNotNull(store, "store");
		Arguments.checkNotNull(options, "options");

		return new ValueMissingException(
				restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options));
	}

	protected ValueMissingException(String message, Throwable cause) {
		super(message, cause);
	}

	protected ValueMissingException(String message) {
		super(message);
	}

	protected ValueMissingException(Throwable cause) {
		super(cause);
	}

	protected ValueMissingException(
			String message,
			Optional<UnexpectedException> cause,
			StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	public interface Friend {

		static void startup() {
			// shutdown undoes exactly this registration, using the same class key.
			UnexpectedException.registerRestoreFactory(ValueMissingException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			UnexpectedException.deregisterRestoreFactory(ValueMissingException.class);
		}

	}

}
