/*
 * Turns a failure into the HTTP response sent on a connection. When the error or any of its causes
 * is a status code exception, that status is used; client errors expose the exception's message,
 * while server errors and other statuses send a fixed text. Errors without a status code become
 * 500 with the same fixed text. The returned future is the connection's send result.
 */
package de.galberex.web_server;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreOptions;

public final class WebServerConnectionErrorUtils {

  public static PbFutureResult<PbOptional<Void>, PbException> sendResponse(
      WebServerConnection httpRequest, PbException error) {
    PbArguments.checkNotNull(httpRequest, "httpRequest");
    PbArguments.checkNotNull(error, "error");

    PbFutureResult<PbOptional<Void>, PbException> result;
    PbOptional<WebServerConnectionStatusCodeException> statusCodeException;

    // extract walks the cause chain, so a status code exception wrapped inside another error still
    // decides the response status.
    if ((statusCodeException = WebServerConnectionStatusCodeException.extract(
        error)).isPresent()) {
      httpRequest.setResponseContentType("text/plain; charset=utf-8");
      httpRequest.setResponseStatus(statusCodeException.get().getStatusCode());

      if (statusCodeException.get().getStatusCode().isServerError()) {
        result = httpRequest.sendUtf8String("Internal server error.");
      } else if (statusCodeException.get().getStatusCode().isClientError()) {
        // Only 4xx messages reach the client, so message text given to client-error exceptions is
        // visible to callers, while 5xx messages stay hidden.
        result = httpRequest.sendUtf8String(
            statusCodeException.get().getMessage());
      } else {
        result = httpRequest.sendUtf8String("Internal server error.");
      }
    } else {
      httpRequest.setResponseStatus(HttpStatusCode.INTERNAL_SERVER_ERROR);

      boolean authorized = false; // Detailed error output is disabled.

      if (authorized) {
        httpRequest.setResponseContentType("application/json; charset=utf-8");

        PbBuffer responseErrorJson = PbStoreEncode.encodeHeaderlessJson(
            error.store(PbStoreOptions.SERIALIZATION_INSTANCE));
        result = httpRequest.send(responseErrorJson);
      } else {
        httpRequest.setResponseContentType("text/plain; charset=utf-8");
        result = httpRequest.sendUtf8String("Internal server error.");
      }
    }

    return result;
  }

  private WebServerConnectionErrorUtils() {
    super();
  }
}
