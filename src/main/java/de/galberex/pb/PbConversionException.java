package de.galberex.pb;

/**
 * An exception which is thrown when a type conversion fails.
 */
public class PbConversionException extends PbException {
    public interface Friend {
	/**
	 * startup must run before a stored PbConversionException can be restored through PbException;
	 * shutdown removes that registration again.
	 */
	static void startup() {
	    PbException.registerRestoreFactory(PbConversionException.class, RESTORE_FACTORY);
	}
	static void shutdown() {
	    PbException.deregisterRestoreFactory(PbConversionException.class);
	}
    }
    /**
     * Passes straight to restore, so it has the same null checks and the same
     * PbRestorationException behaviour.
     */
    public static final PbRestoreThrowableFactory<PbConversionException> RESTORE_FACTORY = (store, options) -> restore(store, options);

    /**
     * Constructor.
     * 
     * @param cause The original cause.
     */
    public static PbConversionException newInstance(String message, Throwable cause) {
	return new PbConversionException(message, cause);
    }

    /**
     * Constructor.
     * In this constructor a cause is not available and so {@code null} is used.
     */
    public static PbConversionException newInstance(String message) {
	return new PbConversionException(message);
    }

    /**
     * Constructor.
     * Automatically gets the message from the given throwable.
     */
    public static PbConversionException newInstance(Throwable cause) {
	return new PbConversionException(cause);
    }

    /**
     * Rebuilds the message, cause and stack trace from the store; the cause comes back as a
     * PbException, if one is present.
     */
    public static PbConversionException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Uses the restore constructor, so the saved stack trace is reused instead of being taken
        // from the current call.
        return new PbConversionException(
        	restoreMessageImpl(store, options), 
        	restoreCauseImpl(store, options), 
        	restoreStackTraceImpl(store, options));
    }

    /**
     * Constructor!
     * 
     * @param cause The original cause.
     */
    protected PbConversionException(String message, Throwable cause) {
	super(message, cause);
    }

    /**
     * Constructor!
     * In this constructor a cause is not available and so {@code null} is used.
     */
    protected PbConversionException(String message) {
	super(message);
    }

    /**
     * Constructor!
     * Automatically gets the message from the given throwable.
     */
    protected PbConversionException(Throwable cause) {
	super(cause);
    }

    /**
     * Constructor for restore after restart.
     */
    protected PbConversionException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
	// The cause is a PbOptional, so an empty optional means no cause.
	super(message, cause, stackTrace);
    }
}
