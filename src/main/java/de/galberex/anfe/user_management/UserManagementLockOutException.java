/*
 * Signals a user-management lockout and extends UserException. Because its constructors are
 * protected, code outside this package and its subclasses obtains instances only through the
 * static factories.
 */
package de.galberex.anfe.user_management;

// User management lock out exception.
public class UserManagementLockOutException extends UserException {

    /**
     * Each factory forwards its arguments unchanged to the matching protected constructor, with
     * the same message and cause combinations as Exception itself.
     */
    public static UserManagementLockOutException newInstance() {
        return new UserManagementLockOutException();
    }

    public static UserManagementLockOutException newInstance(String message, Throwable cause) {
        return new UserManagementLockOutException(message, cause);
    }

    public static UserManagementLockOutException newInstance(String message) {
        return new UserManagementLockOutException(message);
    }

    public static UserManagementLockOutException newInstance(Throwable cause) {
        return new UserManagementLockOutException(cause);
    }

    protected UserManagementLockOutException() {
    }

    protected UserManagementLockOutException(String message, Throwable cause) {
        super(message, cause);
    }

    protected UserManagementLockOutException(String message) {
        super(message);
    }

    protected UserManagementLockOutException(Throwable cause) {
        super(cause);
    }
}
