/*
 * A UserException subtype for reporting that a password did not satisfy a password policy. Static
 * factories cover each combination of message and cause and forward them to protected constructors
 * that pass them on to UserException.
 */
package de.galberex.anfe.user_management;

public class PasswordPolicyVerificationException extends UserException {

    public static PasswordPolicyVerificationException newInstance() {
        return new PasswordPolicyVerificationException();
    }

    public static PasswordPolicyVerificationException newInstance(final String message, final Throwable cause) {
        return new PasswordPolicyVerificationException(message, cause);
    }

    public static PasswordPolicyVerificationException newInstance(final String message) {
        return new PasswordPolicyVerificationException(message);
    }

    public static PasswordPolicyVerificationException newInstance(final Throwable cause) {
        return new PasswordPolicyVerificationException(cause);
    }

    /**
     * Passes nothing on, so any default message or cause is whatever UserException's no-argument
     * constructor sets.
     */
    protected PasswordPolicyVerificationException() {
    }

    protected PasswordPolicyVerificationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    protected PasswordPolicyVerificationException(final String message) {
        super(message);
    }

    protected PasswordPolicyVerificationException(final Throwable cause) {
        super(cause);
    }
}
