/*
 * Signals that a user may not change their own password. Each static newInstance overload calls
 * the protected constructor with the same parameters, so code outside this package creates
 * instances only through the factories, while subclasses can still call the constructors. The
 * constructors that take arguments hand the message, the cause or both to UserException.
 */
package de.galberex.anfe.user_management;

/**
 * Indicates that a user cannot change its own password.
 */
public class PasswordUnchangeableByLoginPolicyException extends UserException {
    public static PasswordUnchangeableByLoginPolicyException newInstance() {
        return new PasswordUnchangeableByLoginPolicyException();
    }

    public static PasswordUnchangeableByLoginPolicyException newInstance(
            String message, Throwable cause) {
        return new PasswordUnchangeableByLoginPolicyException(
                message, cause);
    }

    public static PasswordUnchangeableByLoginPolicyException newInstance(String message) {
        return new PasswordUnchangeableByLoginPolicyException(message);
    }

    public static PasswordUnchangeableByLoginPolicyException newInstance(Throwable cause) {
        return new PasswordUnchangeableByLoginPolicyException(cause);
    }

    /**
     * The implicit super() call means UserException must keep a no-argument constructor for this
     * to compile.
     */
    protected PasswordUnchangeableByLoginPolicyException() {
    }

    protected PasswordUnchangeableByLoginPolicyException(
            String message, Throwable cause) {
        super(message, cause);
    }

    protected PasswordUnchangeableByLoginPolicyException(String message) {
        super(message);
    }

    protected PasswordUnchangeableByLoginPolicyException(Throwable cause) {
        super(cause);
    }

}
