package de.galberex.anfe.paths.login_page;

/**
 * Single shared instance; the private constructor means getInstance is the only way to obtain one.
 */
@SuppressWarnings("PMD.TooManyMethods")
public final class LoginPagePath {

  /**
   * Value returned by getQualification for the login page path.
   */
  public static final String QUALIFIER = "login";

  private static final LoginPagePath INSTANCE = new LoginPagePath();

  /**
   * Returns the instance of this class.
   *
   * @return the instance of this class.
   */
  public static LoginPagePath getInstance() {
    return INSTANCE;
  }

  /**
   * Constructor.
   */
  private LoginPagePath() {
  }

  /**
   * Return qualification
   * @return the qualification.
   */
  public final String getQualification() {
    return QUALIFIER;
  }

}
