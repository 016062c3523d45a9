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
 * Exception expressing that the path part of the IRI is an illegal component.
 */
public final class IriPathInvalidException extends PbConversionException
{

    // Restoration

    /**
     * Restoration creation factory.
     */
    public static final PbRestoreThrowableFactory<IriPathInvalidException> RESTORE_FACTORY =
        (store, options) -> restore(store, options);

    // Creation

    /**
     * @param path
     * @return the invalid path exception
     */
    public static IriPathInvalidException newInstance(String path)
    {
        // The message is built from the rejected path; null fails the argument check in the
        // message builder.
        return new IriPathInvalidException(path);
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
    public static IriPathInvalidException restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Rebuilds message, cause and stack trace as stored, without building a new message from a
        // value.
        return new IriPathInvalidException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    private static String generateMessage(String path)
    {
        // The argument name reported is "value", not "path".
        PbArguments.checkNotNull(path, "value");
        return PbStrings.format("The path part of the IRI is invalid. Value: %s", path);
    }

    /**
     * Constructor.
     *
     * @param path
     */
    protected IriPathInvalidException(String path)
    {
        super(generateMessage(path));
    }

    /**
     * Internal constructor.
     */
    protected IriPathInvalidException(String message,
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
            // Must run before any stored instance of this type is restored.
            PbException.registerRestoreFactory(IriPathInvalidException.class, RESTORE_FACTORY);
        }

        static void shutdown()
        {
            // After this, stored instances of this type can no longer be restored through the
            // registry.
            PbException.deregisterRestoreFactory(IriPathInvalidException.class);
        }

    }

}
