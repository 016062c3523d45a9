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
 * Exception expressing that the host part of the IRI is an illegal component.
 */
public final class IriHostInvalidException extends PbConversionException
{

    // Restoration

    /**
     * Restoration creation factory.
     */
    public static final PbRestoreThrowableFactory<IriHostInvalidException> RESTORE_FACTORY =
        (store, options) -> restore(store, options);

    // Creation

    /**
     * @param host
     * @return the invalid host exception
     */
    public static IriHostInvalidException newInstance(String host)
    {
        // The message is built from the rejected host; a null host fails the argument check in the
        // message builder.
        return new IriHostInvalidException(host);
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
    public static IriHostInvalidException restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Rebuilds message, cause and stack trace as stored, without building a new message from a
        // value.
        return new IriHostInvalidException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    private static String generateMessage(String host)
    {
        // The argument name reported is "value", not "host".
        PbArguments.checkNotNull(host, "value");
        return PbStrings.format("The host part of the IRI is invalid. Value: %s", host);
    }

    /**
     * Constructor.
     *
     * @param host
     */
    protected IriHostInvalidException(String host)
    {
        super(generateMessage(host));
    }

    /**
     * Internal constructor.
     */
    protected IriHostInvalidException(String message,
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
            PbException.registerRestoreFactory(IriHostInvalidException.class, RESTORE_FACTORY);
        }

        static void shutdown()
        {
            // After this, stored instances of this type can no longer be restored through the
            // registry.
            PbException.deregisterRestoreFactory(IriHostInvalidException.class);
        }

    }

}
