package de.galberex.xzwo.build;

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
 * The {@link BuildFileNameUnrestricted BuildFileNameUnrestricted} is invalid.
 *
 */
public final class BuildFileNameUnrestrictedInvalidException extends PbConversionException {

    //////////////
    // INTERNAL //
    //////////////

    public static final PbRestoreThrowableFactory<BuildFileNameUnrestrictedInvalidException> RESTORE_FACTORY =
        (store, options) -> restore(store, options);

    /**
     * Registers the restore factory so a stored instance of this exception can be rebuilt by type.
     * Must run before any restore of this class is attempted.
     */
    public static void _startup()
    {
        PbException.registerRestoreFactory(BuildFileNameUnrestrictedInvalidException.class, RESTORE_FACTORY);
    }

    /**
     * Removes the registration made by _startup; after this, stored instances of this class can no
     * longer be restored through PbException.
     */
    public static void _shutdown()
    {
        PbException.deregisterRestoreFactory(BuildFileNameUnrestrictedInvalidException.class);
    }

    /////////////////////////
    // public constructors //
    /////////////////////////

    /**
     * Constructs a new {@link BuildFileNameUnrestrictedInvalidException BuildFileNameUnrestrictedInvalidException}.
     *
     * @param value The value.
     * @return The {@link BuildFileNameUnrestrictedInvalidException BuildFileNameUnrestrictedInvalidException}.
     * @throws NullPointerException If the provided {@code value} was <code>null</code>.
     */
    public static BuildFileNameUnrestrictedInvalidException newInstance(final String value)
    {
        // The message is built from the value at construction time, so a null value fails here
        // with NullPointerException.
        return new BuildFileNameUnrestrictedInvalidException(value);
    }

    /////////////////////////
    // public static utils //
    /////////////////////////

    /**
     * Restores a {@link BuildFileNameUnrestrictedInvalidException BuildFileNameUnrestrictedInvalidException} from a {@link PbStore PbStore}.
     *
     * @throws NullPointerException If the {@code store} or {@code options} was <code>null</code>.
     */
    public static BuildFileNameUnrestrictedInvalidException restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Rebuilds the exception from stored parts only; the original value is not restored
        // separately, it survives only inside the message text.
        return new BuildFileNameUnrestrictedInvalidException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
    }

    ///////////
    // utils //
    ///////////

    private static String generateMessage(final String value)
    {
        // Checked here because the constructor passes the value straight into the message.
        PbArguments.checkNotNull(value, "value");
        return PbStrings.format("The build unrestricted file name is invalid. Value: %s", value);
    }

    ///////////////////////
    // protected members //
    ///////////////////////

    /**
     * Constructs a new {@link BuildFileNameUnrestrictedInvalidException BuildFileNameUnrestrictedInvalidException}
     *
     * @param value The value.
     * @throws NullPointerException If the provided {@code value} was <code>null</code>.
     */
    protected BuildFileNameUnrestrictedInvalidException(final String value)
    {
        super(generateMessage(value));
    }

    /**
     * Used only by restore, so the message is kept as stored instead of being generated again.
     */
    protected BuildFileNameUnrestrictedInvalidException(final String message, final PbOptional<PbException> cause, final StackTraceElement[] stackTrace)
    {
        super(message, cause, stackTrace);
    }

}
