/*
 * Carries an HTTP status code alongside an error message and optional cause, so code that handles
 * a failure can choose the response status. The factory methods build instances from plain or
 * formatted messages, and extract searches a throwable and its causes for the first instance. The
 * status code is required and fixed at construction.
 */
package de.galberex.web_server;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

public class WebServerConnectionStatusCodeException extends PbException {

  public static WebServerConnectionStatusCodeException newInstance(
      String message, HttpStatusCode statusCode, Throwable cause) {
    return new WebServerConnectionStatusCodeException(message, statusCode,
        cause);
  }

  public static WebServerConnectionStatusCodeException newInstance(
      String message, HttpStatusCode statusCode) {
    return new WebServerConnectionStatusCodeException(message, statusCode);
  }

  public static WebServerConnectionStatusCodeException newInstance(
      HttpStatusCode statusCode, Throwable cause) {
    return new WebServerConnectionStatusCodeException(statusCode, cause);
  }

  public static WebServerConnectionStatusCodeException newInstanceFmt(
      String messageFmt, HttpStatusCode statusCode, Throwable cause,
      Object... args) {
    // The message is formatted with PbStrings.format before construction; the cause is passed
    // separately and is not among the format arguments.
    return new WebServerConnectionStatusCodeException(PbStrings.format(
        messageFmt, args), statusCode, cause);
  }

  /**
   * When the first vararg is a Throwable, Java picks the overload with a cause parameter instead
   * of this one, so a throwable meant as a format argument becomes the cause.
   */
  public static WebServerConnectionStatusCodeException newInstanceFmt(
      String messageFmt, HttpStatusCode statusCode, Object... args) {
    return new WebServerConnectionStatusCodeException(PbStrings.format(
        messageFmt, args), statusCode);
  }

  public static PbOptional<WebServerConnectionStatusCodeException> extract(
      Throwable throwable) {
    PbArguments.checkNotNull(throwable, "throwable");

    Throwable exception = throwable;
    // The throwable itself is checked before its causes, so the outermost match wins; for an error
    // E1 caused by status exception S1, which is caused by S2, S1 is returned.
    do {
      if (exception instanceof WebServerConnectionStatusCodeException) {
        return PbOptional.of(
            (WebServerConnectionStatusCodeException)exception);
      }

      exception = exception.getCause();
    } while (exception != null);

    // Empty when no throwable in the chain is of this type; sendResponse then falls back to 500.
    return PbOptional.empty();
  }

  private final HttpStatusCode statusCode;

  protected WebServerConnectionStatusCodeException(String message,
      HttpStatusCode statusCode, Throwable cause) {
    super(message, cause);
    // The null check can only run after super, so a null status code fails construction after the
    // base exception is built.
    PbArguments.checkNotNull(statusCode, "statusCode");

    this.statusCode = statusCode;
  }

  protected WebServerConnectionStatusCodeException(String message,
      HttpStatusCode statusCode) {
    super(message);
    PbArguments.checkNotNull(statusCode, "statusCode");

    this.statusCode = statusCode;
  }

  protected WebServerConnectionStatusCodeException(HttpStatusCode statusCode,
      Throwable cause) {
    super(cause);
    PbArguments.checkNotNull(statusCode, "statusCode");

    this.statusCode = statusCode;
  }

  public HttpStatusCode getStatusCode() {
    return this.statusCode;
  }
}
