/*
 * Concrete checked subtype of RoleException. Each public static newInstance factory forwards to
 * the protected constructor with the same parameters, which passes message and cause up unchanged.
 * The class is not final, so subclasses can reuse those constructors.
 */
package de.galberex.anfe.user_management;

public class RoleIdConflictException
    extends RoleException {
  public static RoleIdConflictException newInstance() {
    return new RoleIdConflictException();
  }

  public static RoleIdConflictException newInstance(String message,
      Throwable cause) {
    return new RoleIdConflictException(message, cause);
  }

  public static RoleIdConflictException newInstance(String message) {
    return new RoleIdConflictException(message);
  }

  public static RoleIdConflictException newInstance(Throwable cause) {
    return new RoleIdConflictException(cause);
  }

  protected RoleIdConflictException() {
  }

  protected RoleIdConflictException(String message,
      Throwable cause) {
    super(message, cause);
  }

  protected RoleIdConflictException(String message) {
    super(message);
  }

  protected RoleIdConflictException(Throwable cause) {
    super(cause);
  }
}
