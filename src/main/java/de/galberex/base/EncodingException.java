/*
 * An exception for encoding failures that PbException can store and rebuild. Public factories
 * cover the message/cause combinations. restore rebuilds message, cause and stack trace, in that
 * order, through the inherited PbException helpers. Friend.startup registers RESTORE_FACTORY under
 * this class, and Friend.shutdown removes that registration.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * The class is not final and its constructors are protected, so subclasses can reuse them.
 */
public class EncodingException extends PbException
{
    public static final PbRestoreThrowableFactory<EncodingException> RESTORE_FACTORY =
            (store, options) -> restore(store, options);

    public static EncodingException newInstance(
            final String message,
            final Throwable cause)
    {
        return new EncodingException(message, cause);
    }

    public static EncodingException newInstance(
            final String message)
    {
        return new EncodingException(message);
    }

    public static EncodingException newInstance(
            final Throwable cause)
    {
        return new EncodingException(cause);
    }

    public static EncodingException restore(
            final PbStore store,
            final PbRestoreOptions options) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        // Arguments are evaluated left to right, so the first part missing from the store throws
        // PbRestorationException before any later part is read.
        return new EncodingException(
                restoreMessageImpl(store, options),
                restoreCauseImpl(store, options),
                restoreStackTraceImpl(store, options));
    }

    protected EncodingException(
            final String message,
            final Throwable cause)
    {
        super(message, cause);
    }

    protected EncodingException(
            final String message)
    {
        super(message);
    }

    protected EncodingException(
            final Throwable cause)
    {
        super(cause);
    }

    /**
     * Used only by restore: a restored cause is held as a PbOptional of PbException, not as an
     * arbitrary Throwable, and the stack trace comes from the store rather than from the current
     * call site.
     */
    protected EncodingException(
            final String message,
            final PbOptional<PbException> cause,
            final StackTraceElement[] stackTrace)
    {
        super(message, cause, stackTrace);
    }

    public interface Friend
    {
        public static void startup()
        {
            // Registration is keyed by EncodingException.class, so a subclass needs its own
            // registration.
            PbException.registerRestoreFactory(
                    EncodingException.class,
                    EncodingException.RESTORE_FACTORY);
        }

        public static void shutdown()
        {
            PbException.deregisterRestoreFactory(EncodingException.class);
        }
    }
}
