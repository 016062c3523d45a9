/*
 * PbConversionException raised for a string that is not a valid module name, with a message that
 * carries the rejected value. _startup registers RESTORE_FACTORY with PbException for this class
 * and _shutdown removes it. restore rebuilds an instance from the message, cause and stack trace
 * held in a PbStore.
 */
package de.galberex.pb;

// DisableCheckTableTests
// DisableCheckTableTestsRestore
// DisableCheckTableTestsRestoreCopy
public final class PbModuleNameInvalidException extends PbConversionException
{
    public static final PbRestoreThrowableFactory<PbModuleNameInvalidException> RESTORE_FACTORY =
        (store, options) -> PbModuleNameInvalidException.restore(store, options);

    public static void _startup()
    {
        PbException.registerRestoreFactory(PbModuleNameInvalidException.class, RESTORE_FACTORY);
    }

    public static void _shutdown()
    {
        PbException.deregisterRestoreFactory(PbModuleNameInvalidException.class);
    }

    // DisableCheckTableTests
    // DisableCheckTableTestsRestore
    // DisableCheckTableTestsRestoreCopy
    public static PbModuleNameInvalidException newInstance(String value)
    {
        return new PbModuleNameInvalidException(value);
    }

    public static PbModuleNameInvalidException restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // The stored message is used as it is, bypassing generateMessage, so it is not prefixed a
        // second time.
        return new PbModuleNameInvalidException(restoreMessageImpl(store, options),
                                                restoreCauseImpl(store, options),
                                                restoreStackTraceImpl(store, options));
    }

    private static String generateMessage(String value)
    {
        // DisableCheckNonNullArguments:off
        PbArguments.checkNotNull(value, "value");

        // For the value x the message reads: The module name is invalid. Value: x
        return PbStrings.format("The module name is invalid. Value: %s",
                                                  value);
    }

    // DisableCheckTableTests
    protected PbModuleNameInvalidException(String value)
    {
        // generateMessage runs before super, so a null value fails in checkNotNull before the
        // exception is built.
        super(generateMessage(value));
    }

    protected PbModuleNameInvalidException(String message,
                                           PbOptional<PbException> cause,
                                           StackTraceElement[] stackTrace)
    {
        super(message, cause, stackTrace);
    }
}
