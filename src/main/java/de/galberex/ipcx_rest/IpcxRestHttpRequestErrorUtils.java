/*
 * Turns a PbException into an HTTP error response on the given connection and returns the future
 * of the send. Bad requests get the error's message with a JSON content type, internal server
 * errors and forbidden errors get fixed plain-text bodies, and every other error is passed to
 * WebServerConnectionErrorUtils.sendResponse.
 */
package de.galberex.ipcx_rest;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxForbiddenException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionErrorUtils;

public final class IpcxRestHttpRequestErrorUtils {


  /*
  Response
   */

  public static PbFutureResult<PbOptional<Void>, PbException> sendResponse(WebServerConnection httpRequest, PbException error) {
    PbArguments.checkNotNull(httpRequest, "httpRequest");
    PbArguments.checkNotNull(error, "error");
    PbFutureResult<PbOptional<Void>, PbException> result;
    // The checks run in this order, and the first extract that is present decides the status and
    // body.
    if (IpcxBadRequestException.extract(error).isPresent()) {
      httpRequest.setResponseContentType("application/json; charset=utf-8");
      httpRequest.setResponseStatus(HttpStatusCode.BAD_REQUEST);
      // Only this branch sends the error's own message as the body.
      result = httpRequest.sendUtf8String(error.getMessage());
    } else if (IpcxInternalServerException.extract(error).isPresent()) {
      httpRequest.setResponseContentType("text/plain; charset=utf-8");
      httpRequest.setResponseStatus(HttpStatusCode.INTERNAL_SERVER_ERROR);
      // A fixed text is sent in place of the error's message.
      result = httpRequest.sendUtf8String("Internal server error.");
    } else if (IpcxForbiddenException.extract(error).isPresent()) {
      httpRequest.setResponseContentType("text/plain; charset=utf-8");
      httpRequest.setResponseStatus(HttpStatusCode.FORBIDDEN);
      result = httpRequest.sendUtf8String("Forbidden.");
    } else {
      // Let WebServerConnectionErrorUtils take care of anything else.
      result = WebServerConnectionErrorUtils.sendResponse(httpRequest, error);
    }
    return result;
  }


  /*
  Object.
   */

  private IpcxRestHttpRequestErrorUtils() {
  }

}
