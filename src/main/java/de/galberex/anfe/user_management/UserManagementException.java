/*
 * Serves as the checked base type for this package's exceptions; it cannot be instantiated
 * directly, and subclasses choose among the four standard Exception constructors.
 */
package de.galberex.anfe.user_management;

// Abstract user management exception.
public abstract class UserManagementException extends Exception {

    protected UserManagementException() {
    }

    protected UserManagementException(String message, Throwable cause) {
        super(message, cause);
    }

    protected UserManagementException(String message) {
        super(message);
    }

    protected UserManagementException(Throwable cause) {
        super(cause);
    }
}
