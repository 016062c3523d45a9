package de.galberex.anfe.backend.anynode.media_sources_file_handling;

/**
 * Checked exception for the Media Sources file cleaner. All constructors are private, so instances
 * come only from the static newInstance factories.
 */
public final class FeAnynodeMediaSourcesFileCleanerException extends Exception
{
    /**
     * Creates a new FeAnynodeMediaSourcesFileCleanerException without message and without cause.
     */

    public static FeAnynodeMediaSourcesFileCleanerException newInstance()
    {
        return new FeAnynodeMediaSourcesFileCleanerException();
    }

    /**
     * Creates a new FeAnynodeMediaSourcesFileCleanerException with the specified message and cause.
     *
     * @param message
     *        The message or {@code null} for no message.
     * @param cause
     *        The cause or {@code null} for no cause.
     */

    public static FeAnynodeMediaSourcesFileCleanerException newInstance(String message, Throwable cause)
    {
        return new FeAnynodeMediaSourcesFileCleanerException(message, cause);
    }

    /**
     * Creates a new FeAnynodeMediaSourcesFileCleanerException with the specified message.
     *
     * @param message
     *        The message or {@code null} for no message.
     */

    public static FeAnynodeMediaSourcesFileCleanerException newInstance(String message)
    {
        return new FeAnynodeMediaSourcesFileCleanerException(message);
    }

    /**
     * Creates a new FeAnynodeMediaSourcesFileCleanerException with the specified cause.
     *
     * @param cause
     *        The cause or {@code null} for no cause.
     */

    public static FeAnynodeMediaSourcesFileCleanerException newInstance(Throwable cause)
    {
        return new FeAnynodeMediaSourcesFileCleanerException(cause);
    }
    
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private FeAnynodeMediaSourcesFileCleanerException()
    {
    }

    /**
     * Message and cause are passed unchanged to Exception; either may be null.
     */
    private FeAnynodeMediaSourcesFileCleanerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    private FeAnynodeMediaSourcesFileCleanerException(String message)
    {
        super(message);
    }

    /**
     * Exception derives the message from the cause's toString() when the cause is not null.
     */
    private FeAnynodeMediaSourcesFileCleanerException(Throwable cause)
    {
        super(cause);
    }
}
