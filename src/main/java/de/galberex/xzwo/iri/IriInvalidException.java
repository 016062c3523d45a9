/*
 * Reports an IRI string that failed validation, with a message that embeds the rejected value.
 * Instances can be rebuilt from a PbStore: restore reassembles the message, optional cause and
 * stack trace through inherited helpers. RESTORE_FACTORY wraps restore so that Friend.startup can
 * register it with PbException, and Friend.shutdown removes that registration again.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

/**
 * Exception expressing that the IRI is an illegal component.
 */
public final class IriInvalidException extends PbConversionException
{

    // Restoration

    /**
     * Restoration creation factory.
     */
    public static final PbRestoreThrowableFactory<IriInvalidException> RESTORE_FACTORY =
        (store, options) -> restore(store, options);

    // Creation

    /**
     * @param uri
     * @return the invalid IRI exception
     */
    public static IriInvalidException newInstance(String uri)
    {
        // Goes through the message-building constructor, so a null argument is rejected by the
        // check in generateMessage.
        return new IriInvalidException(uri);
    }

    // Restoration methods

    /**
     * Restores from a store.
     *
     * @param store
     * @param options
     * @return the restored exception
     * @throws PbRestorationException
     */
    public static IriInvalidException restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Uses the three-argument constructor so the stored message is kept exactly as stored,
        // instead of being wrapped again in the "The IRI is invalid" text.
        return new IriInvalidException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    private static String generateMessage(String uri)
    {
        PbArguments.checkNotNull(uri, "value");
        return PbStrings.format("The IRI is invalid. Value: %s", uri);
    }

    /**
     * Constructor.
     *
     * @param value
     */
    protected IriInvalidException(String value)
    {
        // generateMessage runs before the superclass constructor and supplies its message.
        super(generateMessage(value));
    }

    /**
     * Internal constructor.
     */
    protected IriInvalidException(String message,
        PbOptional<PbException> cause,
        StackTraceElement[] stackTrace)
    {
        super(message, cause, stackTrace);
    }

    /**
     * Internal friends.
     */
    public static interface Friend
    {

        static void startup()
        {
            // Registers under this class object, the same key that shutdown later removes.
            PbException.registerRestoreFactory(IriInvalidException.class, RESTORE_FACTORY);
        }

        static void shutdown()
        {
            PbException.deregisterRestoreFactory(IriInvalidException.class);
        }

    }

}
