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
 * Exception expressing that the opaque part of the IRI is an illegal component.
 */
public final class IriOpaqueInvalidException extends PbConversionException
{

    // Restoration

    /**
     * Restoration creation factory.
     */
    public static final PbRestoreThrowableFactory<IriOpaqueInvalidException> RESTORE_FACTORY =
        (store, options) -> restore(store, options);

    // Creation

    /**
     * @param opaque
     * @return the invalid opaque exception
     */
    public static IriOpaqueInvalidException newInstance(String opaque)
    {
        // The message is built from the rejected value; null fails the argument check in the
        // message builder.
        return new IriOpaqueInvalidException(opaque);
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
    public static IriOpaqueInvalidException restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Rebuilds message, cause and stack trace as stored, without building a new message from a
        // value.
        return new IriOpaqueInvalidException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    private static String generateMessage(String opaque)
    {
        // The argument name reported is "value", not "opaque".
        PbArguments.checkNotNull(opaque, "value");
        return PbStrings.format("The opaque part of the IRI is invalid. Value: %s", opaque);
    }

    /**
     * Constructor.
     *
     * @param opaque
     */
    protected IriOpaqueInvalidException(String opaque)
    {
        super(generateMessage(opaque));
    }

    /**
     * Internal constructor.
     */
    protected IriOpaqueInvalidException(String message,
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
            PbException.registerRestoreFactory(IriOpaqueInvalidException.class, RESTORE_FACTORY);
        }

        static void shutdown()
        {
            // After this, stored instances of this type can no longer be restored through the
            // registry.
            PbException.deregisterRestoreFactory(IriOpaqueInvalidException.class);
        }

    }

}
