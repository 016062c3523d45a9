/*
 * Concrete checked subtype of RoleException built through static newInstance factories. Each
 * factory calls the protected constructor with the same parameters, and that constructor hands
 * message and cause to RoleException. Because the class is not final, subclasses may extend it
 * through those constructors.
 */
package de.galberex.anfe.user_management;

public class RoleIdNotFoundException
    extends RoleException {
  public static RoleIdNotFoundException newInstance() {
    return new RoleIdNotFoundException();
  }

  public static RoleIdNotFoundException newInstance(String message,
      Throwable cause) {
    return new RoleIdNotFoundException(message, cause);
  }

  public static RoleIdNotFoundException newInstance(String message) {
    return new RoleIdNotFoundException(message);
  }

  public static RoleIdNotFoundException newInstance(Throwable cause) {
    return new RoleIdNotFoundException(cause);
  }

  protected RoleIdNotFoundException() {
  }

  protected RoleIdNotFoundException(String message,
      Throwable cause) {
    super(message, cause);
  }

  protected RoleIdNotFoundException(String message) {
    super(message);
  }

  protected RoleIdNotFoundException(Throwable cause) {
    super(cause);
  }
}
