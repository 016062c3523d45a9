/*
 * A PbException subtype that is created through static factories or rebuilt from a PbStore.
 * restore reads the message, the optional cause and the stack trace through PbException's helpers.
 * The Friend hooks add RESTORE_FACTORY to PbException's registry and remove it again, so the
 * registry maps this class to its restore method between startup and shutdown.
 */
package de.galberex.pb;

public class PbUnavailableException extends PbException {
	
	public static final PbRestoreThrowableFactory<PbUnavailableException> RESTORE_FACTORY;
	static {
		// The lambda only forwards to restore, which lets the registry hold it as a
		// PbRestoreThrowableFactory.
		RESTORE_FACTORY = (store,options) -> {
			return PbUnavailableException.restore(store, options);
		};
	}
	
	protected PbUnavailableException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	protected PbUnavailableException(final String message) {
		super(message);
	}
	
	protected PbUnavailableException(final Throwable cause) {
		super(cause);
	}
	
	/**
	 * Used by restore, where the cause is already a restored PbException and the stack trace is
	 * read from the store.
	 */
	protected PbUnavailableException(final String message, final PbOptional<PbException> cause, final StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}
	
	@Deprecated
	public static PbUnavailableException newInstance() {
		return new PbUnavailableException("");
	}
	
	public static PbUnavailableException newInstance(final String message, final Throwable cause) {
		return new PbUnavailableException(message, cause);
	}
	
	public static PbUnavailableException newInstance(final String message) {
		return new PbUnavailableException(message);
	}
	
	public static PbUnavailableException newInstance(final Throwable cause) {
		return new PbUnavailableException(cause);
	}
	
	public static PbUnavailableException restore(
			final PbStore store,
			final PbRestoreOptions options) throws PbRestorationException {
		// Both arguments are checked before any field is read; restore declares
		// PbRestorationException, which the restore helpers may raise.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");
		
		return new PbUnavailableException(
				PbException.restoreMessageImpl(store, options),
				PbException.restoreCauseImpl(store, options),
				PbException.restoreStackTraceImpl(store, options));
	}
	
	public static interface Friend {
		
		public static void startup() {
			PbException.registerRestoreFactory(PbUnavailableException.class, RESTORE_FACTORY);
		}
		
		public static void shutdown() {
			PbException.deregisterRestoreFactory(PbUnavailableException.class);
		}
		
	}
	
}
