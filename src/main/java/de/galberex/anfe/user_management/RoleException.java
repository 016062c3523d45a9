/*
 * Abstract checked base for role errors, whose protected constructors mirror those of Exception
 * for subclasses.
 */
package de.galberex.anfe.user_management;

public abstract class RoleException
    extends Exception {
  protected RoleException() {
  }

  protected RoleException(String message, Throwable cause) {
    super(message, cause);
  }

  protected RoleException(String message) {
    super(message);
  }

  protected RoleException(Throwable cause) {
    super(cause);
  }
}
