package de.galberex.anfe.user_management;

/**
 * UserException raised for a custom user id conflict. Callers create it with the static
 * newInstance factories. The constructors are protected, so subclasses can still extend this
 * class.
 */
public class CustomUserIdConflictException extends UserException {

    /**
     * Creates a new instance without message, without cause.
     *
     * @return
     *     the newly created instance
     */
    public static CustomUserIdConflictException newInstance()
    {
        // Message and cause are both null here, so handlers must not expect either of them.
        return new CustomUserIdConflictException();
    }

    /**
     * Creates a new instance with the given message and cause.
     * @param message
     * 	the message (may be {@code null})
     * @param cause
     * 	the cause (may be {@code null})
     * @return
     * 	the newly created instance
     */
    public static CustomUserIdConflictException newInstance(String message, Throwable cause)
    {
        return new CustomUserIdConflictException(message, cause);
    }

    /**
     * Creates a new instance with the given message.
     * @param message
     * 	the message (may be {@code null})
     * @return
     * 	the newly created instance
     */
    public static CustomUserIdConflictException newInstance(String message)
    {
        return new CustomUserIdConflictException(message);
    }

    /**
     * Creates a new instance with the given cause.
     * @param cause
     * 	the cause (may be {@code null})
     * @return
     * 	the newly created instance
     */
    public static CustomUserIdConflictException newInstance(Throwable cause)
    {
        return new CustomUserIdConflictException(cause);
    }

    // =================================================================================================================

    /**
     * Creates a new instance without message, without cause.
     */
    protected CustomUserIdConflictException() { }

    /**
     * Creates a new instance with the given message and cause.
     * @param message
     * 	the message (may be {@code null})
     * @param cause
     * 	the cause (may be {@code null})
     */
    protected CustomUserIdConflictException(String message, Throwable cause) { super(message, cause); }

    /**
     * Creates a new instance without cause and the given message.
     * @param message
     * 	the message (may be {@code null})
     */
    protected CustomUserIdConflictException(String message) { super(message); }

    /**
     * Creates a new instance without message and the given cause.
     * @param cause
     * 	the cause (may be {@code null})
     */
    protected CustomUserIdConflictException(Throwable cause) { super(cause); }
}
