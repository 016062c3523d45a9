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
 * Exception expressing that the hierarchy part of the IRI is an illegal component.
 */
public final class IriHierInvalidException extends PbConversionException
{

    // Restoration

    /**
     * Restoration creation factory.
     */
    public static final PbRestoreThrowableFactory<IriHierInvalidException> RESTORE_FACTORY =
        (store, options) -> restore(store, options);

    // Creation

    /**
     * @param hier
     * @return the invalid hierarchy exception
     */
    public static IriHierInvalidException newInstance(String hier)
    {
        // The message is built from the rejected value; a null value fails the argument check in
        // the message builder.
        return new IriHierInvalidException(hier);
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
    public static IriHierInvalidException restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Rebuilds message, cause and stack trace as stored, without building a new message from a
        // value.
        return new IriHierInvalidException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    private static String generateMessage(String hier)
    {
        // The argument name reported is "value", not "hier".
        PbArguments.checkNotNull(hier, "value");
        return PbStrings.format("The hierarchy part of the IRI is invalid. Value: %s", hier);
    }

    /**
     * Constructor.
     *
     * @param hier
     */
    protected IriHierInvalidException(String hier)
    {
        super(generateMessage(hier));
    }

    /**
     * Internal constructor.
     */
    protected IriHierInvalidException(String message,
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
            // Registration ties this exception type to its factory so stored instances can be
            // restored; it must run before any restore of this type.
            PbException.registerRestoreFactory(IriHierInvalidException.class, RESTORE_FACTORY);
        }

        static void shutdown()
        {
            // After this, stored instances of this type can no longer be restored through the
            // registry.
            PbException.deregisterRestoreFactory(IriHierInvalidException.class);
        }

    }

}
