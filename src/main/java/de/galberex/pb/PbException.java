package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.annotations.GwtIncompatible;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import de.galberex.base.StackTraceUtils;

/**
 * Immutable base exception type for the PocketBob framework.
 */
public class PbException extends Exception implements PbToStoreConvertible
{
    /**
     * Default restore factory.
     */
    public static final PbRestoreThrowableFactory<PbException> RESTORE_FACTORY =
        (store, options) -> restoreOneself(store, options);

    /**
     * Returns a new instance of {@link PbException} with an empty message.
     *
     * @return A new instance of {@link PbException} with an empty message.
     */
    @Deprecated
    public static PbException newInstance()
    {
        return new PbException("");
    }

    /**
     * Returns a new instance of {@link PbException} with a given message and a cause.
     *
     * @param message Exception message.
     * @param cause Exception cause.
     * @return A new instance of {@link PbException} with an given message and cause.
     */
    public static PbException newInstance(String message, Throwable cause)
    {
        return new PbException(message, cause);
    }

    /**
     * Returns a new instance of {@link PbException} with a given formatted message and a cause.
     *
     * @param messageFmt Exception message format.
     * @param cause Exception cause.
     * @param args Parameters for the formatted message.
     * @return A new instance of {@link PbException} with a given formatted message and cause.
     */
    public static PbException newInstanceFmt(String messageFmt, Throwable cause, Object... args)
    {
        return new PbException(PbStrings.format(messageFmt, args), cause);
    }

    /**
     * Returns a new instance of {@link PbException} with a given message.
     *
     * @param message Exception message.
     * @return A new instance of {@link PbException} with a given message.
     */
    public static PbException newInstance(String message)
    {
        return new PbException(message);
    }

    /**
     * Returns a new instance of {@link PbException} with a given formatted message.
     *
     * @param messageFmt Exception message format.
     * @param args Parameters for the formatted message.
     * @return A new instance of {@link PbException} with a given formatted message.
     */
    public static PbException newInstanceFmt(String messageFmt, Object... args)
    {
        return new PbException(PbStrings.format(messageFmt, args));
    }

    /**
     * Returns a new instance of {@link PbException} with a given cause.
     *
     * @param cause Exception cause.
     * @return A new instance of {@link PbException} with an given cause.
     */
    public static PbException newInstance(Throwable cause)
    {
        return new PbException(cause);
    }

    /**
     * Creates a exception object from a {@link PbStore}.
     *
     * @param store The {@code store} from which the exception will be deserialized.
     * @param options Restore options for the {@link Throwable} type.
     * @return The created object.
     * @throws PbRestorationException If the store could not be restored.
     */
    public static PbException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
    {
        checkNotNull(store, "store");
        // The stored class name selects the factory, so a store lacking it fails before any
        // lookup.
        String clazz = restoreClassImpl(store, options);
        PbRestoreThrowableFactory<? extends PbException> restoreFactory = restoreFactories.get(clazz);
        // Only classes registered through registerRestoreFactory can be restored; any other stored
        // class name is reported as a missing class address.
        if (restoreFactory == null)
        {
            throw PbRestorationException.newMissingAddressInstance(Values.CLASS.getAddress());
        }
        return restoreFactory.restore(store, options);
    }

    /**
     * Register a given restore factory for a given exception class type.
     *
     * @param clazz Information about the exception class type for which the factory should be registered.
     * @param restoreFactory The restore factory.
     */
    public static <T extends PbException> void registerRestoreFactory(Class<T> clazz,
        PbRestoreThrowableFactory<T> restoreFactory)
    {
        checkNotNull(clazz, "clazz");
        checkNotNull(restoreFactory, "restoreFactory");
        // Keyed by the binary class name, which must match the name written by storeImpl; a second
        // registration for the same class replaces the first.
        restoreFactories.put(clazz.getName(), restoreFactory);
    }

    /**
     * De-register a given restore factory for a given exception class type.
     *
     * @param clazz Information about the exception class type for which the factory should be de-registered.
     */
    public static <T extends PbException> void deregisterRestoreFactory(Class<T> clazz)
    {
        checkNotNull(clazz, "clazz");
        restoreFactories.remove(clazz.getName());
    }

    /**
     * Concurrent map so registration at startup or shutdown can run alongside store and restore
     * calls on other threads.
     */
    private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends PbException>> restoreFactories =
        new ConcurrentHashMap<>();

    protected static String restoreMessageImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException
    {
        // storeImpl omits empty messages, so an absent message restores as the empty string and
        // round-trips unchanged.
        return store.getValue(Values.MESSAGE.getAddress()).orElse("");
    }

    protected static PbOptional<PbException> restoreCauseImpl(PbStore store, PbRestoreOptions options)
        throws PbRestorationException
    {
        PbOptional<PbStore> causeStore = store.getStore(Stores.CAUSE.getAddress());
        if (!causeStore.isPresent())
        {
            return PbOptional.empty();
        }
        // Causes are restored recursively through the registry, so every class in the cause chain
        // needs a registered factory.
        return PbOptional.of(restore(causeStore.get(), options));
    }

    protected static StackTraceElement[] restoreStackTraceImpl(PbStore store, PbRestoreOptions options)
        throws PbRestorationException
    {
        PbOptional<PbStore> stackTraceStore = store.getStore(Stores.STACK_TRACE.getAddress());
        if (stackTraceStore.isPresent())
        {
            // Passes the stackTrace sub-store, not the outer store; the utility is given only the
            // stored stack trace.
            return StackTraceUtils.restoreStackTrace(stackTraceStore.get());
        }
        return new StackTraceElement[0];
    }

    private static String restoreClassImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException
    {
        PbOptional<String> clazz = store.getValue(Values.CLASS.getAddress());
        if (!clazz.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.CLASS.getAddress());
        }
        return clazz.get();
    }

    /**
     * Used by RESTORE_FACTORY for plain PbException; subclasses register their own factories to
     * restore their own type.
     */
    private static PbException restoreOneself(PbStore store, PbRestoreOptions options) throws PbRestorationException
    {
        checkNotNull(store, "store");
        checkNotNull(options, "options");
        return new PbException(restoreMessageImpl(store, options), restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    private static String messageFromCause(Throwable cause)
    {
        checkNotNull(cause, "cause");
        String message = cause.getMessage();
        if (message != null)
        {
            return message;
        }
        // Gives a non-null message when the cause has none, since the other constructors reject
        // null messages.
        return cause.getClass().getName() + " was thrown.";
    }

    /**
     * Zero means not yet computed; a computed hash that happens to be zero is just recomputed each
     * call.
     */
    protected int hash;

    /**
     * Constructor for an exception with a given message and cause.
     *
     * @param message Exception message.
     * @param cause Exception cause.
     */
    protected PbException(String message, Throwable cause)
    {
        super(checkNotNull(message, "message"), cause);
    }

    /**
     * Constructor for an exception with a given message.
     *
     * @param message Exception message.
     */
    protected PbException(String message)
    {
        super(checkNotNull(message, "message"));
    }

    /**
     * Constructor for an exception with a given message and no cause.
     *
     * @param message Exception message.
     * @param writableStackTrace Flag indicating whether or not the stack trace should be writable.
     */
    protected PbException(String message, boolean writableStackTrace)
    {
        // Suppression stays enabled; with writableStackTrace false the stack trace is not filled
        // in at construction.
        super(checkNotNull(message, "message"), null, true, writableStackTrace);
    }

    /**
     * Constructor for an exception with a given cause.
     *
     * @param cause Exception cause.
     */
    protected PbException(Throwable cause)
    {
        super(messageFromCause(cause), cause);
    }

    /**
     * Constructor for an exception with a given message, a cause, and a stack trace.
     *
     * @param message Exception message.
     * @param cause Exception cause.
     * @param stackTrace Exception stack trace.
     */
    protected PbException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace)
    {
        super(checkNotNull(message, "message"));
        checkNotNull(cause, "cause");
        checkNotNull(stackTrace, "stackTrace");
        if (cause.isPresent())
        {
            // Calls the Throwable versions directly because this class overrides initCause and
            // setStackTrace to always throw.
            super.initCause(cause.get());
        }
        super.setStackTrace(stackTrace);
    }

    /**
     * Always throws, since this exception is immutable.
     */
    public final synchronized Throwable initCause(Throwable cause)
    {
        // Final so subclasses cannot reopen mutation of the cause after construction.
        throw new PbImmutableInstanceError();
    }

    /**
     * Always throws, since this exception is immutable.
     */
    public final void setStackTrace(StackTraceElement[] stackTrace)
    {
        throw new PbImmutableInstanceError();
    }

    /**
     * Tries to extract an exception object from the exception chain.
     *
     * @param clazz The extraction exception class.
     * @return The extracted exception optional.
     */
    @GwtIncompatible
    public final <T extends Throwable> PbOptional<T> extract(Class<T> clazz)
    {
        checkNotNull(clazz, "clazz");
        if (clazz.isInstance(this))
        {
            T thisCasted = (T) this;
            return PbOptional.of(thisCasted);
        }
        Throwable cause = getCause();
        while (cause != null)
        {
            if (clazz.isInstance(cause))
            {
                T causeCasted = (T) cause;
                return PbOptional.of(causeCasted);
            }
            cause = cause.getCause();
        }
        return PbOptional.empty();
    }

    @Override
    public final PbStore store(PbStoreOptions options)
    {
        if (!restoreFactories.containsKey(getClass().getName()))
        {
            // Classes without a registered factory are stored as emulated exceptions, since
            // restore could not rebuild their own type.
            return PbEmulatedException.newInstance(this).storeEmulatedException(options);
        }
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public final int hashCode()
    {
        // Lazily cached; the hash covers message, cause and stack trace, which do not change after
        // construction.
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof PbException))
        {
            return false;
        }
        PbException other = (PbException)obj;
        // Cached hashes are compared only when both are computed, as a quick reject before the
        // full comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
        {
            return false;
        }
        if (!equalsImpl(other))
        {
            return false;
        }
        return true;
    }

    @Override
    public final String toString()
    {
        return super.toString();
    }

    /**
     * Implementation for {@link #store(PbStoreOptions)}.
     *
     * @param storeBuilder The store's builder.
     * @param options Store options for the {@link Throwable} type.
     */
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options)
    {
        checkNotNull(storeBuilder, "storeBuilder");
        checkNotNull(options, "options");
        storeBuilder.setValue(Values.CLASS.getAddress(), getClass().getName());
        String message = getMessage();
        // Empty messages are left out; restoreMessageImpl maps a missing message back to "".
        if (!message.isEmpty())
        {
            storeBuilder.setValue(Values.MESSAGE.getAddress(), message);
        }
        Throwable cause = getCause();
        if (cause != null)
        {
            // Causes that are PbException store themselves and may in turn fall back to emulation;
            // any other Throwable is always emulated.
            if (cause instanceof PbException)
            {
                storeBuilder.setStore(Stores.CAUSE.getAddress(), ((PbException)cause).store(options));
            }
            else
            {
                storeBuilder.setStore(Stores.CAUSE.getAddress(),
                    PbEmulatedException.newInstance(cause).storeEmulatedException(options));
            }
        }
        // With stack traces excluded, restoreStackTraceImpl produces an empty trace, so a round
        // trip is not equal under equalsImpl.
        if (options.isIncludeStackTraces())
        {
            StackTraceElement[] stackTrace = getStackTrace();
            if (stackTrace.length != 0)
            {
                storeBuilder.setStore(Stores.STACK_TRACE.getAddress(),
                    StackTraceUtils.storeStackTrace(stackTrace));
            }
        }
    }

    /**
     * Base hash code implementation for {@link #hashCode()}.
     *
     * @param prime The prime.
     * @param result Current result.
     * @return Hash code result.
     */
    protected int hashCodeImpl(int prime, int result)
    {
        result = prime * result + (getClass().hashCode());
        result = prime * result + (getMessage().hashCode());
        Throwable cause = getCause();
        if (cause != null)
        {
            // A null cause adds nothing, so no cause and a cause hashing to 0 combine the same
            // way.
            result = prime * result + (cause.hashCode());
        }
        result = prime * result + Arrays.hashCode(getStackTrace());
        return result;
    }

    /**
     * Base equals implementation for {@link #equals(Object)}.
     *
     * @param other The compared object relative to this.
     * @return Equals result.
     */
    protected boolean equalsImpl(PbException other)
    {
        checkNotNull(other, "other");
        // Exact class match, so a subclass instance is never equal to a base instance with the
        // same data.
        if (!getClass().equals(other.getClass()))
        {
            return false;
        }
        if (!getMessage().equals(other.getMessage()))
        {
            return false;
        }
        if (!PbObjects.equalOfNullables(getCause(), other.getCause()))
        {
            return false;
        }
        if (!Arrays.equals(getStackTrace(), other.getStackTrace()))
        {
            return false;
        }
        return true;
    }

    /**
     * Used for friend classes.
     */
    public static interface Friend
    {
        /**
         * To be called from friend classes.
         */
        public static void startup()
        {
            // Registers the base type so plain PbException instances are stored natively instead
            // of emulated.
            registerRestoreFactory(PbException.class, RESTORE_FACTORY);
        }

        /**
         * To be called from friend classes.
         */
        public static void shutdown()
        {
            deregisterRestoreFactory(PbException.class);
        }
    }

    private static enum Values implements PbStoreField
    {
        CLASS("class"),
        MESSAGE("message"),
        ;

        private final PbStoreAddress address;

        private Values(String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    private static enum Stores implements PbStoreField
    {
        CAUSE("cause"),
        STACK_TRACE("stackTrace"),
        ;

        private final PbStoreAddress address;

        private Stores(String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
}
