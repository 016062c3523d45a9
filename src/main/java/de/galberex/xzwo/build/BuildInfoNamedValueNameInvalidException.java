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
 * The {@link BuildInfoNamedValueName BuildInfoNamedValueName} is invalid.
 *
 */
public final class BuildInfoNamedValueNameInvalidException extends PbConversionException {

    //////////////
    // INTERNAL //
    //////////////

    public static final PbRestoreThrowableFactory<BuildInfoNamedValueNameInvalidException> RESTORE_FACTORY =
        (store, options) -> restore(store, options);

    /**
     * Registers the restore factory so a stored instance of this exception can be rebuilt by type.
     * Must run before any restore of this class is attempted.
     */
    public static void _startup()
    {
        PbException.registerRestoreFactory(BuildInfoNamedValueNameInvalidException.class, RESTORE_FACTORY);
    }

    /**
     * Removes the registration made by _startup; after this, stored instances of this class can no
     * longer be restored through PbException.
     */
    public static void _shutdown()
    {
        PbException.deregisterRestoreFactory(BuildInfoNamedValueNameInvalidException.class);
    }

    /////////////////////////
    // public constructors //
    /////////////////////////

    /**
     * Constructs a new {@link BuildInfoNamedValueNameInvalidException BuildInfoNamedValueNameInvalidException}.
     *
     * @param value The value.
     * @return The {@link BuildInfoNamedValueNameInvalidException BuildInfoNamedValueNameInvalidException}.
     * @throws NullPointerException If the provided {@code value} was <code>null</code>.
     */
    public static BuildInfoNamedValueNameInvalidException newInstance(final String value)
    {
        // The message is built from the value at construction time, so a null value fails here
        // with NullPointerException.
        return new BuildInfoNamedValueNameInvalidException(value);
    }

    /////////////////////////
    // public static utils //
    /////////////////////////

    /**
     * Restores a {@link BuildInfoNamedValueNameInvalidException BuildInfoNamedValueNameInvalidException} from a {@link PbStore PbStore}.
     *
     * @throws NullPointerException If the {@code store} or {@code options} was <code>null</code>.
     */
    public static BuildInfoNamedValueNameInvalidException restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException
    {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        // Rebuilds the exception from stored parts only; the value survives only inside the
        // restored message text.
        return new BuildInfoNamedValueNameInvalidException(restoreMessageImpl(store, options), restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options));
    }

    ///////////
    // utils //
    ///////////

    private static String generateMessage(final String value)
    {
        // Checked here because the constructor passes the value straight into the message.
        PbArguments.checkNotNull(value, "value");
        return PbStrings.format("The build info named value name is invalid. Value: %s", value);
    }

    ///////////////////////
    // protected members //
    ///////////////////////

    /**
     * Constructs a new {@link BuildInfoNamedValueNameInvalidException BuildInfoNamedValueNameInvalidException}
     *
     * @param value The value.
     * @throws NullPointerException If the provided {@code value} was <code>null</code>.
     */
    protected BuildInfoNamedValueNameInvalidException(final String value)
    {
        super(generateMessage(value));
    }

    /**
     * Used only by restore, so the message is kept as stored instead of being generated again.
     */
    protected BuildInfoNamedValueNameInvalidException(final String message, final PbOptional<PbException> cause, final StackTraceElement[] stackTrace)
    {
        super(message, cause, stackTrace);
    }

}
