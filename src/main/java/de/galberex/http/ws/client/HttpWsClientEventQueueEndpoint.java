/*
 * Turns Jetty's WebSocketListener callbacks into events on an HttpWsEventQueue, so a consumer
 * reads close, error, binary and text events from the queue returned by getEventQueue instead of
 * handling callbacks itself. Each callback builds one event and blocks in offerWait until the
 * queue takes it, while connect produces no event. If the calling thread is interrupted while
 * waiting, that event is dropped and the interrupt flag is set again.
 */
package de.galberex.http.ws.client;

import de.galberex.http.ws.HttpWsBinaryMessageEvent;
import de.galberex.http.ws.HttpWsCloseEvent;
import de.galberex.http.ws.HttpWsErrorEvent;
import de.galberex.http.ws.HttpWsEventQueue;
import de.galberex.http.ws.HttpWsStatusCode;
import de.galberex.http.ws.HttpWsTextMessageEvent;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;

public final class HttpWsClientEventQueueEndpoint implements WebSocketListener {

    /**
     * Created once in the constructor with the size given to newInstance; this listener only
     * writes to it, and readers get the same instance through getEventQueue.
     */
    private final HttpWsEventQueue fixEventQueue;

    /**
     * Rejects a null size before any queue is built.
     */
    public static HttpWsClientEventQueueEndpoint newInstance(PbIntPositive eventQueueSize) {
        PbArguments.checkNotNull(eventQueueSize, "eventQueueSize");
        return new HttpWsClientEventQueueEndpoint(eventQueueSize);
    }

    private HttpWsClientEventQueueEndpoint(PbIntPositive eventQueueSize) {
        fixEventQueue = HttpWsEventQueue.newInstance(eventQueueSize);
    }

    public HttpWsEventQueue getEventQueue() {
        return fixEventQueue;
    }

    @Override
    public void onWebSocketConnect(Session session) {
        // Nothing to do.
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        // A null reason becomes empty, so neither the event nor the error text below carries the
        // word null.
        if (reason == null) {
            reason = "";
        }

        HttpWsCloseEvent event;

        // fromInt gives an empty optional for an int that HttpWsStatusCode does not map.
        PbOptional<HttpWsStatusCode> statusCodeObj = HttpWsStatusCode.fromInt(statusCode);

        if (statusCodeObj.isPresent()) {
            event = HttpWsCloseEvent.newInstance(statusCodeObj.get(), reason);
        } else {
            // An unmapped code is reported as PROTOCOL_ERROR, with the raw number and the reason
            // kept in the text so the peer's values are not lost.
            event = HttpWsCloseEvent.newInstance(HttpWsStatusCode.PROTOCOL_ERROR
                    , "Close status code is invalid. Status code: " + statusCode + ", Reason: \"" + reason + "\"");
        }

        try {
            fixEventQueue.offerWait(event);
        } catch (InterruptedException e) {
            // Restoring the flag lets Jetty's calling thread still see the interruption; the event
            // is not queued.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onWebSocketError(Throwable cause) {
        // The cause is kept inside a PbException with a fixed message, so the consumer sees one
        // error type.
        final HttpWsErrorEvent event = HttpWsErrorEvent.newInstance(PbException.newInstance("Websocket connection failed.", cause));

        try {
            fixEventQueue.offerWait(event);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onWebSocketBinary(byte[] payload, int offset, int len) {
        // Only the offset and len window of Jetty's array becomes the message, since the array may
        // hold more than this message.
        final HttpWsBinaryMessageEvent event = HttpWsBinaryMessageEvent
                .newInstance(PbBuffer.copyOf(payload, offset, len));

        try {
            fixEventQueue.offerWait(event);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onWebSocketText(String message) {
        final HttpWsTextMessageEvent event = HttpWsTextMessageEvent.newInstance(message);

        try {
            fixEventQueue.offerWait(event);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
