/*
 * A PbException subclass with no state of its own, whose instances can be rebuilt from a PbStore.
 * Friend.startup registers RESTORE_FACTORY with PbException under this class and Friend.shutdown
 * deregisters it, so the factory is registered only between those two calls. The public
 * newInstance methods wrap the protected constructors. restore reads the message, cause and stack
 * trace back out of a store and passes them to the three-part constructor.
 */
package de.galberex.pb;

// DisableCheckTableTests:begin
// DisableCheckTableTestsRestore:begin
// DisableCheckTableTestsRestoreCopy:begin
// DisableCheckTableTestsRestore:end
// DisableCheckTableTestsRestoreCopy:end
// DisableCheckTableTests:end
public class PbMissingContextDataException extends PbException
{
    public interface Friend
    {
        static void startup()
        {
            PbException.registerRestoreFactory(PbMissingContextDataException.class,
                                               RESTORE_FACTORY);
        }

        static void shutdown()
        {
            PbException.deregisterRestoreFactory(PbMissingContextDataException.class);
        }

    }

    /**
     * Delegates to restore, so a stored instance comes back as this exact class rather than as a
     * generic PbException.
     */
    public static final PbRestoreThrowableFactory<PbMissingContextDataException> RESTORE_FACTORY =
        (store, options) -> PbMissingContextDataException.restore(store, options);

    // DisableCheckTableTests:begin
    // DisableCheckTableTestsRestore:begin
    public static PbMissingContextDataException newInstance(String message, Throwable cause)
    {
        return new PbMissingContextDataException(message, cause);
    }

    public static PbMissingContextDataException newInstance(String message)
    {
        return new PbMissingContextDataException(message);
    }

    public static PbMissingContextDataException newInstance(Throwable cause)
    {
        return new PbMissingContextDataException(cause);
    }

    public static PbMissingContextDataException restore(PbStore store, PbRestoreOptions options)
          throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // The cause is read as a PbOptional<PbException>, which is why the three-part constructor
        // is used here rather than the (String, Throwable) one.
        return new PbMissingContextDataException(restoreMessageImpl(store, options),
                                                 restoreCauseImpl(store, options),
                                                 restoreStackTraceImpl(store, options));
    }
    // DisableCheckTableTestsRestore:end

    protected PbMissingContextDataException(String message, Throwable cause)
    {
        super(message, cause);
    }

    protected PbMissingContextDataException(String message)
    {
        super(message);
    }

    protected PbMissingContextDataException(Throwable cause)
    {
        super(cause);
    }
    // DisableCheckTableTests:end

    protected PbMissingContextDataException(String message,
                                            PbOptional<PbException> cause,
                                            StackTraceElement[] stackTrace)
    {
        // Within this class only restore calls this constructor, and it hands the stored stack
        // trace through to PbException.
        super(message, cause, stackTrace);
    }
}
