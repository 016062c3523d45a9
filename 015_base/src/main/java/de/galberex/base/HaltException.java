/*
 * Defines the exception that signals a halted process and lets it be rebuilt from a Store.
 * Friend.startup registers RESTORE_FACTORY with UnexpectedException under this class, and
 * Friend.shutdown deregisters it again.
 */
package de.galberex.base;

/**
 * Signals that the process has been halted.
 * 
 */
public final class HaltException extends UnexpectedException {

	/**
	 * Registers and deregisters the restore factory of this exception.
	 */
	public interface Friend {

		public static void startup() {
			UnexpectedException.registerRestoreFactory(HaltException.class, HaltException.RESTORE_FACTORY);
		}

		public static void shutdown() {
			UnexpectedException.deregisterRestoreFactory(HaltException.class);
		}
	}

	public static final RestoreThrowableFactory<HaltException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static HaltException newInstance() {
		return new HaltException();
	}

	public static HaltException restore(final Store store, final RestoreOptions options)
		throws PbRestorationException {

		Arguments.checkNotNull(store, "store");
		Arguments.checkNotNull(options, "options");

		// Message, cause and stack trace are each read back through the inherited restore helpers,
		// which may throw PbRestorationException.
		return new HaltException(restoreMessageImpl(store, options), restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	private HaltException() {
		super("The process has been halted.");
	}

	private HaltException(final String message, final Optional<UnexpectedException> cause,
		final StackTraceElement[] stackTrace) {

		super(message, cause, stackTrace);
	}

}
