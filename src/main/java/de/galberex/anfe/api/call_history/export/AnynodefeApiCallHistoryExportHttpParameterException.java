/*
 * A separate checked type, not a subclass of the export exception, so catching one does not catch
 * the other; its constructors pass message and cause straight to Exception.
 */
package de.galberex.anfe.api.call_history.export;

public class AnynodefeApiCallHistoryExportHttpParameterException extends Exception {

  public AnynodefeApiCallHistoryExportHttpParameterException() {
  }

  public AnynodefeApiCallHistoryExportHttpParameterException(String message, Throwable cause) {
    super(message, cause);
  }

  public AnynodefeApiCallHistoryExportHttpParameterException(String message) {
    super(message);
  }

  public AnynodefeApiCallHistoryExportHttpParameterException(Throwable cause) {
    super(cause);
  }
}
