package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;

/**
 * Signals an unexpected error for a Microsoft Graph API request.
 * <p>
 * 
 */
public final class GraphApiRequestException extends PbException {

  /**
   * Both fields are guaranteed non-null by the constructors.
   */
  private final String errorCode;
  private final String errorMessage;

  /**
   * Constructs a new <code>GraphApiRequestException</code> with the specified error code, error
   * message, detail message and cause.
   * <p>
   * 
   * @param errorCode the Microsoft Graph API error code
   * @param errorMessage the Microsoft Graph API error message
   * @param message the detail message (which is saved for later retrieval by the
   *          {@link #getMessage()} method).
   * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
   */
  public GraphApiRequestException(final String errorCode,
                                  final String errorMessage,
                                  final String message,
                                  final Throwable cause) {
    // The super call has to come first in a Java constructor, so the null checks below run only
    // after the superclass is initialised. A null error code or message still aborts construction.
    super(message, cause);
    // The code and message may be empty but not null. getErrorCode() and getErrorMessage()
    // therefore never return null.
    PbArguments.checkNotNull(errorCode, "errorCode");
    PbArguments.checkNotNull(errorMessage, "errorMessage");
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /**
   * Constructs a new <code>GraphApiRequestException</code> with the specified error code, error
   * message and detail message.
   * <p>
   * 
   * @param errorCode the Microsoft Graph API error code
   * @param errorMessage the Microsoft Graph API error message
   * @param message the detail message (which is saved for later retrieval by the
   *          {@link #getMessage()} method).
   */
  public GraphApiRequestException(final String errorCode,
                                  final String errorMessage,
                                  final String message) {
    // Same order as in the four-argument constructor: the superclass is built first, then the
    // Graph fields are checked.
    super(message);
    PbArguments.checkNotNull(errorCode, "errorCode");
    PbArguments.checkNotNull(errorMessage, "errorMessage");
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /**
   * Returns the Microsoft Graph API error code.
   * <p>
   * 
   * @return the Microsoft Graph API error code
   */
  public String getErrorCode() {
    return errorCode;
  }

  /**
   * Returns the Microsoft Graph API error message.
   * <p>
   * 
   * @return the Microsoft Graph API error message
   */
  public String getErrorMessage() {
    return errorMessage;
  }

}
