package de.galberex.anfe.user_management;

/**
 * UserException raised when a custom user id is not found. Callers create it with the static
 * newInstance factories. The constructors are protected, so subclasses can still extend this
 * class.
 */
public class CustomUserIdNotFoundException extends UserException {

    /**
     * Creates a new instance without message, without cause.
     *
     * @return
     *     the newly created instance
     */
    public static CustomUserIdNotFoundException newInstance()
    {
        // Message and cause are both null here, so handlers must not expect either of them.
        return new CustomUserIdNotFoundException();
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
    public static CustomUserIdNotFoundException newInstance(String message, Throwable cause)
    {
        return new CustomUserIdNotFoundException(message, cause);
    }

    /**
     * Creates a new instance with the given message.
     * @param message
     * 	the message (may be {@code null})
     * @return
     * 	the newly created instance
     */
    public static CustomUserIdNotFoundException newInstance(String message)
    {
        return new CustomUserIdNotFoundException(message);
    }

    /**
     * Creates a new instance with the given cause.
     * @param cause
     * 	the cause (may be {@code null})
     * @return
     * 	the newly created instance
     */
    public static CustomUserIdNotFoundException newInstance(Throwable cause)
    {
        return new CustomUserIdNotFoundException(cause);
    }

    // =================================================================================================================

    /**
     * Creates a new instance without message, without cause.
     */
    protected CustomUserIdNotFoundException() { }

    /**
     * Creates a new instance with the given message and cause.
     * @param message
     * 	the message (may be {@code null})
     * @param cause
     * 	the cause (may be {@code null})
     */
    protected CustomUserIdNotFoundException(String message, Throwable cause) { super(message, cause); }

    /**
     * Creates a new instance without cause and the given message.
     * @param message
     * 	the message (may be {@code null})
     */
    protected CustomUserIdNotFoundException(String message) { super(message); }

    /**
     * Creates a new instance without message and the given cause.
     * @param cause
     * 	the cause (may be {@code null})
     */
    protected CustomUserIdNotFoundException(Throwable cause) { super(cause); }
}
