/*
 * Turns the exception from a failed WebSocket exchange into the close state the socket will send.
 * Known failure kinds are checked in a fixed order, and the first match decides the status code
 * and reason text. Only bad-request and client-error failures pass the exception message to the
 * peer; the other cases send a fixed text.
 */
package de.galberex.ipcx_rest;

import de.galberex.http.ws.HttpWsCloseState;
import de.galberex.http.ws.HttpWsStatusCode;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxForbiddenException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreOptions;
import de.galberex.web_server.WebServerConnectionStatusCodeException;
import de.galberex.web_server.ws.WebServerWsSocket;

public final class IpcxRestWsSocketErrorUtils {

    public static void
    sendResponse(WebServerWsSocket socket, PbException error) {
        PbArguments.checkNotNull(socket, "socket");
        PbArguments.checkNotNull(error, "error");
        // Order matters when an error carries several kinds: a bad request wins over an internal
        // server error, which in turn wins over forbidden.
        if (IpcxBadRequestException.extract(error).isPresent()) {
            socket.setCloseStateToSend(HttpWsCloseState.newInstance(HttpWsStatusCode.POLICY_VIOLATION, error.getMessage()));
        } else if (IpcxInternalServerException.extract(error).isPresent()) {
            socket.setCloseStateToSend(HttpWsCloseState.newInstance(HttpWsStatusCode.INTERNAL_ERROR, "Internal server error."));
        } else if (IpcxForbiddenException.extract(error).isPresent()) {
            socket.setCloseStateToSend(HttpWsCloseState.newInstance(HttpWsStatusCode.POLICY_VIOLATION, "Forbidden."));
        } else {
            // Otherwise the HTTP status code decides; e.g. a 403 counts as a client error and
            // closes with POLICY_VIOLATION and the error's message.
            PbOptional<WebServerConnectionStatusCodeException> statusCodeException;
            if ((statusCodeException = WebServerConnectionStatusCodeException.extract(error)).isPresent()) {
                if (statusCodeException.get().getStatusCode().isServerError()) {
                    // Server error
                    socket.setCloseStateToSend(HttpWsCloseState.newInstance(HttpWsStatusCode.INTERNAL_ERROR, "Internal server error."));
                } else if (statusCodeException.get().getStatusCode().isClientError()) {
                    // Client error
                    socket.setCloseStateToSend(HttpWsCloseState.newInstance(HttpWsStatusCode.POLICY_VIOLATION, error.getMessage()));
                } else {
                    // Status codes that are neither client nor server errors also close with
                    // INTERNAL_ERROR.
                    socket.setCloseStateToSend(HttpWsCloseState.newInstance(HttpWsStatusCode.INTERNAL_ERROR, "Internal server error."));
                }
            } else {
                boolean authorized = false;
                if (authorized) {
                    String responseErrorJson = PbStoreEncode.encodeHeaderlessJsonString(error.store(PbStoreOptions.SERIALIZATION_INSTANCE));
                    socket.setCloseStateToSend(HttpWsCloseState.newInstance(HttpWsStatusCode.INTERNAL_ERROR, responseErrorJson));
                } else {
                    socket.setCloseStateToSend(HttpWsCloseState.newInstance(HttpWsStatusCode.INTERNAL_ERROR, "Internal server error."));
                }
            }
        }
    }

    /**
     * Only static methods; the private constructor keeps the class from being instantiated.
     */
    private
    IpcxRestWsSocketErrorUtils() {
    }
}
