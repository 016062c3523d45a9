/*
 * Checked exception for call history export failures; each of its four constructors passes its
 * message and cause straight to Exception.
 */
package de.galberex.anfe.api.call_history.export;

public class AnynodefeApiCallHistoryExportException extends Exception {

  public AnynodefeApiCallHistoryExportException() {
  }

  public AnynodefeApiCallHistoryExportException(String message, Throwable cause) {
    super(message, cause);
  }

  public AnynodefeApiCallHistoryExportException(String message) {
    super(message);
  }

  public AnynodefeApiCallHistoryExportException(Throwable cause) {
    super(cause);
  }
}
