/*
 * Wraps any Throwable as an UnexpectedException that keeps the wrapped throwable's message, cause
 * and class name, so it can be written to a Store and read back. newInstance captures a live
 * throwable, storeEmulatedException and storeImpl write it, and restore rebuilds it from a Store
 * through the superclass helpers plus the ORIGINAL_NAME field. Friend.startup registers
 * RESTORE_FACTORY with UnexpectedException under this class, and Friend.shutdown removes that
 * registration.
 */
package de.galberex.base;

import de.galberex.base.deprecated.StoreField;

/**
 * Mimic of another exception.
 */
public final class EmulatedException extends UnexpectedException
{
    public static EmulatedException newInstance(
            final Throwable throwable)
    {
        Arguments.checkNotNull(throwable, "throwable");

        // A null cause selects the one-argument constructor, so the superclass never receives a
        // null cause; otherwise the wrapped throwable's cause is passed on as this exception's
        // cause.
        final Throwable cause = throwable.getCause();
        if (cause != null)
        {
            return new EmulatedException(throwable, cause);
        }
        else
        {
            return new EmulatedException(throwable);
        }
    }

    public static final RestoreThrowableFactory<EmulatedException> RESTORE_FACTORY =
            (store, options) -> restore(store, options);

    public static EmulatedException restore(
            final Store store,
            final RestoreOptions options) throws PbRestorationException
    {
        Arguments.checkNotNull(store, "store");
        Arguments.checkNotNull(options, "options");

        // Java evaluates the arguments left to right, so message, cause, stack trace and original
        // name are read in that order, and the first missing part throws PbRestorationException.
        return new EmulatedException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options),
                restoreOriginalNameImpl(store, options));
    }

    private static String restoreOriginalNameImpl(
            final Store store,
            final RestoreOptions options) throws PbRestorationException
    {
        // The name has no default: a Store written without this address cannot be restored and
        // fails with a missing-address error that names the address.
        final Optional<String> originalName =
                store.getValue(Values.ORIGINAL_NAME.getAddress());
        if (!originalName.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(
                    Values.ORIGINAL_NAME.getAddress());
        }
        return originalName.get();
    }

    private static String messageFromThrowable(
            final Throwable throwable)
    {
        Arguments.checkNotNull(throwable, "throwable");

        // A null message becomes an empty string, so the superclass always receives a non-null
        // message.
        final String message = throwable.getMessage();
        if (message != null)
        {
            return message;
        }
        else
        {
            return "";
        }
    }

    /**
     * Holds the fully qualified class name of the emulated throwable, not of this class, for
     * example "java.io.IOException".
     */
    private final String originalName;

    private EmulatedException(
            final Throwable throwable)
    {
        super(messageFromThrowable(throwable));

        this.originalName = throwable.getClass().getName();
    }

    private EmulatedException(
            final Throwable throwable,
            final Throwable cause)
    {
        super(messageFromThrowable(throwable), cause);

        this.originalName = throwable.getClass().getName();
    }

    private EmulatedException(
            final String message,
            final Optional<UnexpectedException> cause,
            final StackTraceElement[] stackTrace,
            final String originalName)
    {
        super(message, cause, stackTrace);

        Arguments.checkNotNull(originalName, "originalName");

        this.originalName = originalName;
    }

    public String getOriginalName()
    {
        return originalName;
    }

    public Store storeEmulatedException(final StoreOptions options)
    {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    protected void storeImpl(
            final Store.Builder storeBuilder,
            final StoreOptions options)
    {
        // The superclass fields are written first and the name is added at the same address that
        // restoreOriginalNameImpl reads, so both sides must use Values.ORIGINAL_NAME.
        super.storeImpl(storeBuilder, options);

        storeBuilder.setValue(Values.ORIGINAL_NAME.getAddress(), originalName);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result)
    {
        // The superclass hash is combined with originalName in the usual prime-multiply pattern.
        // equalsImpl compares the same field, so equal instances hash alike.
        result = super.hashCodeImpl(prime, result);
        result = prime * result +
                 originalName.hashCode();
        return result;
    }

    protected boolean equalsImpl(
            final EmulatedException other)
    {
        if (!super.equalsImpl(other))
        {
            return false;
        }
        if (!originalName.equals(other.originalName))
        {
            return false;
        }
        return true;
    }

    /**
     * Each constant holds the StoreAddress built once from its string. ORIGINAL_NAME is the only
     * field this class adds to the stored form.
     */
    private enum Values implements StoreField
    {
        ORIGINAL_NAME(
                "originalName");

        private final StoreAddress address;

        private Values(final String address)
        {
            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress()
        {
            return address;
        }
    }

    public interface Friend
    {
        /**
         * Registers the factory keyed by EmulatedException.class; shutdown undoes exactly this
         * registration.
         */
        public static void startup()
        {
            UnexpectedException.registerRestoreFactory(
                    EmulatedException.class,
                    EmulatedException.RESTORE_FACTORY);
        }

        public static void shutdown()
        {
            UnexpectedException.deregisterRestoreFactory(EmulatedException.class);
        }
    }
}
