/*
 * Signals a failure while a password is being verified. It follows the same pattern: each
 * newInstance overload forwards to the protected constructor with the same parameters, and those
 * constructors pass the message and cause to UserException unchanged.
 */
package de.galberex.anfe.user_management;

/**
 * Indicates that something went wrong while
 * a password was verified.
 */
public class PasswordVerificationException extends UserException {
    public static PasswordVerificationException newInstance() {
        return new PasswordVerificationException();
    }

    public static PasswordVerificationException newInstance(String message, Throwable cause) {
        return new PasswordVerificationException(message, cause);
    }

    public static PasswordVerificationException newInstance(String message) {
        return new PasswordVerificationException(message);
    }

    public static PasswordVerificationException newInstance(Throwable cause) {
        return new PasswordVerificationException(cause);
    }

    /**
     * This constructor relies on UserException's no-argument constructor, so no message or cause
     * is set.
     */
    protected PasswordVerificationException() {
    }

    protected PasswordVerificationException(
            String message, Throwable cause) {
        super(message, cause);
    }

    protected PasswordVerificationException(String message) {
        super(message);
    }

    protected PasswordVerificationException(Throwable cause) {
        super(cause);
    }

}
