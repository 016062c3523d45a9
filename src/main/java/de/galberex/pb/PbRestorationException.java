/*
 * Exception for failures while restoring data from a PbStore, with factories that build standard
 * messages and a restore path that recreates such an exception from its stored form.
 * Friend.startup registers RESTORE_FACTORY with PbException for this class and Friend.shutdown
 * removes it again, so the pair brackets the period in which PbException holds this factory.
 */
package de.galberex.pb;

/**
 * Base class for all PB internal restoration errors.
 */
public class PbRestorationException extends PbConversionException
{
    public interface Friend
    {
        static void startup()
        {
            PbException.registerRestoreFactory(PbRestorationException.class,
                    PbRestorationException.RESTORE_FACTORY);
        }

        static void shutdown()
        {
            PbException.deregisterRestoreFactory(PbRestorationException.class);
        }
    }

    public static PbRestorationException newInstance(String message, Throwable cause)
    {
        return new PbRestorationException(message, cause);
    }

    public static PbRestorationException newInstance(String message)
    {
        return new PbRestorationException(message);
    }

    public static PbRestorationException newInstance(Throwable cause)
    {
        return new PbRestorationException(cause);
    }

    public static PbRestorationException newMissingAddressInstance(PbStoreAddress address)
    {
        return newInstance("Missing: " + address);
    }

    public static PbRestorationException newInvalidValueInstance(String value,
            PbStoreAddress address)
    {
        // Quotes the value before the address, so value abc at address x gives the message "abc"
        // invalid for: x.
        return newInstance(PbStrings.format("\"%s\" invalid for: %s", value, address.toString()));
    }

    /**
     * Wraps the string in a PbStoreAddress, so the message matches the one built by the
     * PbStoreAddress overload.
     */
    public static PbRestorationException newMissingAddressInstance(String address)
    {
        return newMissingAddressInstance(PbStoreAddress.newInstance(address));
    }

    public static PbRestorationException newRestorationFailedInstance(PbStoreAddress address,
            Exception cause)
    {
        return newInstance("Restoration failed: " + address, cause);
    }

    /**
     * @throws PbRestorationException
     *             on failure
     */
    public static PbRestorationException restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // Message, cause and stack trace are each read from the store by inherited helpers and
        // passed to the protected constructor that takes all three; both arguments are
        // null-checked before any reading.
        return new PbRestorationException(restoreMessageImpl(store, options),
                restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
    }

    /**
     * Delegates to restore; Friend.startup passes this factory to
     * PbException.registerRestoreFactory.
     */
    public static final PbRestoreThrowableFactory<PbRestorationException> RESTORE_FACTORY =
            (store, options) -> PbRestorationException.restore(store, options);

    protected PbRestorationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    protected PbRestorationException(String message)
    {
        super(message);
    }

    protected PbRestorationException(Throwable cause)
    {
        super(cause);
    }

    protected PbRestorationException(String message, PbOptional<PbException> cause,
            StackTraceElement[] stackTrace)
    {
        super(message, cause, stackTrace);
    }
}
