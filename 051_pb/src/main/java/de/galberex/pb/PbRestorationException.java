/*
 * Signals that an object could not be restored from a PbStore, and can itself be rebuilt from a
 * store. Static factories cover the plain message and cause forms, plus "Missing: " and
 * "Restoration failed: " messages that name a PbStoreAddress. Friend.startup registers
 * RESTORE_FACTORY for this class and Friend.shutdown deregisters it.
 */
package de.galberex.pb;

public class PbRestorationException extends PbConversionException {
	/**
	 * Adapts restore(store, options) to the factory interface so that it can be registered under
	 * this class.
	 */
	public static final PbRestoreThrowableFactory<PbRestorationException> RESTORE_FACTORY = 
			(store, options) -> restore(store, options);
	
	public static PbRestorationException newInstance( 
			final String message,
			final Throwable cause) {
		return new PbRestorationException(message, cause);
	}
	
	public static PbRestorationException newInstance(
			final String message) {
		return new PbRestorationException(message);
	}
	
	public static PbRestorationException newInstance(
			final Throwable cause) {
		return new PbRestorationException(cause);
	}
	
	public static PbRestorationException newMissingAddressInstance(
			final PbStoreAddress address) {
		return newInstance("Missing: " + address);
	}
	
	public static PbRestorationException newMissingAddressInstance(final String address) {
		return newMissingAddressInstance(PbStoreAddress.newInstance(address));
	}

	public static PbRestorationException newRestorationFailedInstance(
			final PbStoreAddress address,
			final Exception cause) {
		return newInstance("Restoration failed: " + address, cause);
	}
	
	/**
	 * Rejects null arguments, then uses inherited helpers to rebuild the message, the optional
	 * cause and the stack trace from the same store and options, and hands all three to the
	 * protected constructor.
	 */
	public static PbRestorationException restore(final PbStore store,
			final PbRestoreOptions options) 
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");
		
		return 
				new PbRestorationException(
						restoreMessageImpl(store, options),
						restoreCauseImpl(store, options),
						restoreStackTraceImpl(store, options));
	}
	
	protected PbRestorationException(
			final String message,
			final Throwable cause) {
		super(message, cause);
	}
	
	protected PbRestorationException(final String message) {
		super(message);
	}
	
	protected PbRestorationException(Throwable cause) {
		super(cause);
	}
	
	protected PbRestorationException(
			final String message,
			final PbOptional<PbException> cause,
			final StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	public interface Friend {
		static void startup() {
			registerRestoreFactory(PbRestorationException.class, RESTORE_FACTORY);
		}
		
		static void shutdown() {
			deregisterRestoreFactory(PbRestorationException.class);
		}
	}
}
