/*
 * Adapts one servlet request/response pair into a reference-counted asynchronous task that the
 * rest of the server uses as a connection. The public class is a thin facade: most methods take
 * the inherited isMonitor lock, call checkReleased and delegate to the private Imp, which holds
 * all state. Imp reads the request's fixed data once in its constructor. Its task then runs a
 * small state machine (ACTIVE, ERROR, END) that moves bytes between the servlet non-blocking
 * streams, a fixed-size receive buffer and a single pending send buffer. The servlet read, write
 * and async listeners only set flags or the state under the same monitor and reschedule the task.
 * A connection counter and a shared shutdown alert tie each connection's lifetime to server
 * shutdown.
 */
package de.galberex.web_server;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.http.client.HttpHeader;
import de.galberex.http.client.HttpHeaderList;
import de.galberex.http.url.Url;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriQuery;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStringToStringListMap;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserKeyAndDisplayName;

import jakarta.servlet.AsyncContext;
import jakarta.servlet.AsyncEvent;
import jakarta.servlet.AsyncListener;
import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.server.Request;

/**
 * A web connection backed by a HTTP request and response.
 */
public final class WebServerConnection extends AsyncHaltTaskTemplate {

    /**
     * Sort under which facade instances are reference counted; it is handed to the template
     * constructor, while Imp registers its own sort for the implementation object.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
            WebServerConnection.class);

    /**
     * Builds the implementation first and then wraps it, so every side effect of construction
     * happens inside Imp: the request snapshot, the counter increment and the shutdown signal
     * registration. Arguments other than the request method are null-checked there, not here.
     * Example: a request whose method string WebServerHttpMethod.fromString cannot map fails with
     * "Unsupported request method: " followed by that string.
     */
    public static WebServerConnection newInstance(
            final PbOptional<String> pathSpecMatched,
            final HttpServletRequest request,
            final HttpServletResponse response,
            final WebServerConnectorName connectorName,
            final PbIntUnsigned receiveBufferSize,
            final WebServerConnectionCounter connectionCounter,
            final Alert shutdownAlert,
            final TraceAnchorFactory anchorFactory) {
        // Request methods that WebServerHttpMethod does not know are refused before the imp is
        // built, so no connection, count or shutdown registration is left behind for them.
        if (WebServerHttpMethod.fromString(request.getMethod()).isPresent() == false) {
            throw new IllegalArgumentException("Unsupported request method: " + request.getMethod());
        }
        final Imp imp = new Imp(
                pathSpecMatched,
                request,
                response,
                connectorName,
                receiveBufferSize,
                connectionCounter,
                shutdownAlert,
                anchorFactory);
        // The try/finally makes sure this factory's own reference to imp is given up on both
        // paths, whether the facade constructor returns normally or throws.
        try {
            return new WebServerConnection(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Private so that connections only come from newInstance, which validates the request method
     * before the implementation exists.
     */
    private WebServerConnection(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Empty when no servlet path spec matched the request; the value is fixed at construction.
     */
    public PbOptional<String> getPathSpecMatched() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getPathSpecMatched();
        }
    }

    /**
     * Never fails for a constructed connection, because newInstance refuses methods that
     * WebServerHttpMethod cannot map.
     */
    public WebServerHttpMethod getMethod() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getMethod();
        }
    }

    /**
     * The name of the connector that accepted this connection. Never returns null.
     */
    public WebServerConnectorName getConnectorName() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getConnectorName();
        }
    }

    /**
     * Returns the session entity without retaining it. Use {@link #getSessionEntity()} or
     * {@link #getSessionEntityOrCreate()} to get a retained entity.
     */
    public PbOptional<WebServerSessionEntity> sessionEntity() {
        synchronized (isMonitor) {
            this.checkReleased();
            // The entity remains owned by this connection and is cleaned up on its release, so the
            // caller must not clean up the returned value.
            return this.imp().sessionEntity();
        }
    }

    /**
     * The caller receives its own retained reference and is responsible for cleaning it up,
     * independent of the connection's lifetime.
     */
    public PbOptional<WebServerSessionEntity> getSessionEntity() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getSessionEntity();
        }
    }

    /**
     * Creates a session through the request on first call when none exists yet; later calls return
     * the same stored entity without retaining it.
     */
    public WebServerSessionEntity sessionEntityOrCreate() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().sessionEntityOrCreate();
        }
    }

    /**
     * Same creation rule as sessionEntityOrCreate, but the result is retained for the caller, who
     * must clean it up.
     */
    public WebServerSessionEntity getSessionEntityOrCreate() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getSessionEntityOrCreate();
        }
    }

    /**
     * Unlike sessionOrCreate, this never creates a session; without an entity the result is empty.
     */
    public PbOptional<WebServerSession> session() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().session();
        }
    }

    /**
     * Returns the session through the entity's getSession, so a present result is a reference the
     * caller owns.
     */
    public PbOptional<WebServerSession> getSession() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getSession();
        }
    }

    /**
     * May create the session entity as a side effect; the returned session stays owned by the
     * connection.
     */
    public WebServerSession sessionOrCreate() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().sessionOrCreate();
        }
    }

    /**
     * May create the session entity as a side effect; the returned session is handed to the caller
     * as an owned reference.
     */
    public WebServerSession getSessionOrCreate() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getSessionOrCreate();
        }
    }

    /**
     * Alias that behaves exactly like sessionOrCreate.
     */
    public WebServerSession sessionOrCreateSession() {
        return sessionOrCreate();
    }

    /**
     * Alias that behaves exactly like getSessionOrCreate.
     */
    public WebServerSession getSessionOrCreateSession() {
        return getSessionOrCreate();
    }

    /**
     * Returns the user to that the session belonged when the request has been received. If there had no session
     * existed yet, returns no user.
     */
    public PbOptional<UsrUser> initiatingUser() {
        // Fixed at construction from the session present then; later setUser calls change getUser
        // but not this value.
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().initiatingUser();
        }
    }

    public PbOptional<UsrUser> getInitiatingUser() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getInitiatingUser();
        }
    }

    /**
     * Read from the current session each time, so it reflects setUser calls made on this
     * connection; empty when no session entity exists.
     */
    public PbOptional<UsrUser> getUser() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getUser();
        }
    }

    /**
     * @param user Passing no user clears the user of an existing session; no session is created then.
     */
    public void setUser(final PbOptional<UsrUser> user) {
        // A present user creates the session when needed before storing the user.
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setUser(user);
        }
    }

    /**
     * Always ensures a session exists before storing the user, unlike the optional overload with
     * an empty value.
     */
    public void setUser(final UsrUser user) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setUser(user);
        }
    }

    /**
     * Taken once from the request; the servlet API returns the server's default locale when the
     * request carries no Accept-Language header.
     */
    public Locale getRequestLocale() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestLocale();
        }
    }

    /**
     * Empty when the request carried no content type.
     */
    public PbOptional<String> getRequestContentType() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestContentType();
        }
    }

    /**
     * Parsed once from the servlet's local address string.
     */
    public InAddress getRequestLocalAddress() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestLocalAddress();
        }
    }

    /**
     * Validated as a TCP port once at construction.
     */
    public TcpPort getRequestLocalPort() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestLocalPort();
        }
    }

    /**
     * Parsed once from the servlet's remote address string; it also feeds the originator bundle.
     */
    public InAddress getRequestRemoteAddress() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestRemoteAddress();
        }
    }

    /**
     * Validated as a TCP port once at construction.
     */
    public TcpPort getRequestRemotePort() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestRemotePort();
        }
    }

    /**
     * Empty when the servlet reports an unknown length, which it signals with a negative value.
     */
    public PbOptional<PbLongUnsigned> getRequestContentLength() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestContentLength();
        }
    }

    /**
     * Empty when the request declared no character encoding.
     */
    public PbOptional<String> getRequestCharacterEncoding() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestCharacterEncoding();
        }
    }

    /**
     * Snapshot of the raw header fields, in the order the container holds them; repeated names
     * stay as separate entries.
     */
    public HttpHeaderList getRequestHeaders() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestHeaders();
        }
    }

    /**
     * Returns the value of the first header with the given name, or empty when there is none.
     */
    public PbOptional<String> getRequestHeader(final String name) {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestHeader(name);
        }
    }

    /**
     * Never null: an empty array stands for a request without cookies. The same array instance is
     * returned on every call.
     */
    public Cookie[] getRequestCookies() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestCookies();
        }
    }

    /**
     * Returns the originator bundle built from the initiating user and the remote address.
     */
    public WebServerConnectionOriginator getRequestOriginator() {
        // Built once at construction, so it keeps the initiating user even after setUser changes
        // the session user.
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestOriginator();
        }
    }

    /**
     * Lists only cookies added through addResponseCookie, as a fresh array on each call.
     */
    public Cookie[] getResponseCookies() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getResponseCookies();
        }
    }

    /**
     * Snapshot of all request parameters, each name mapped to its list of values.
     */
    public PbStringToStringListMap getRequestParameters() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getRequestParameters();
        }
    }

    public PbStringList getRequestParameterValues(final String name) {
        // The null check runs before the monitor is taken, so a null name fails even on a released
        // connection.
        PbArguments.checkNotNull(name, "name");
        synchronized (isMonitor) {
            this.checkReleased();
            // A missing parameter yields the shared empty list rather than an empty optional.
            return this.imp().getRequestParameterValues(name);
        }
    }

    public PbOptional<String> getRequestParameterValue(final String name) {
        PbArguments.checkNotNull(name, "name");
        synchronized (isMonitor) {
            this.checkReleased();
            // Yields only the first value of a parameter; empty for a missing parameter or one
            // with no values.
            return this.imp().getRequestParameterValue(name);
        }
    }

    /**
     * @param inlcudeQuery If true, inserts the query into the IRI.
     */
    public Iri getIri(final boolean inlcudeQuery) {
        // The stored IRI is built without the query; passing true adds the query only when the
        // request had one.
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getIri(inlcudeQuery);
        }
    }

    /**
     * The servlet request URI, which excludes the query string.
     */
    public String getUri() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getUri();
        }
    }

    /**
     * Scheme, host and, only when it is not the scheme's default, the port.
     */
    public Url getBaseUrl() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getBaseUrl();
        }
    }

    /**
     * Read live from the response, unlike the request-side getters that return construction-time
     * snapshots.
     */
    public Locale getResponseLocale() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getResponseLocale();
        }
    }

    public void setResponseLocale(final Locale locale) {
        // The null check runs before the monitor and release check.
        PbArguments.checkNotNull(locale, "locale");
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseLocale(locale);
        }
    }

    public PbOptional<String> getResponseContentType() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getResponseContentType();
        }
    }

    /**
     * An empty optional is passed on to the response as a null content type.
     */
    public void setResponseContentType(final PbOptional<String> contentType) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseContentType(contentType);
        }
    }

    public void setResponseContentType(final String contentType) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseContentType(contentType);
        }
    }

    /**
     * Derived from the current Content-Length response header, not from a stored field.
     */
    public PbOptional<PbLongUnsigned> getResponseContentLength() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getResponseContentLength();
        }
    }

    /**
     * An empty optional writes a null Content-Length header value instead of setting a length.
     */
    public void setResponseContentLength(final PbOptional<PbLongUnsigned> contentLength) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseContentLength(contentLength);
        }
    }

    public void setResponseContentLength(final PbLongUnsigned contentLength) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseContentLength(contentLength);
        }
    }

    /**
     * Converted through PbLongUnsigned.valueOf before it reaches the response.
     */
    public void setResponseContentLength(final long contentLength) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseContentLength(contentLength);
        }
    }

    public PbOptional<String> getResponseCharacterEncoding() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getResponseCharacterEncoding();
        }
    }

    /**
     * An empty optional is passed on to the response as a null encoding.
     */
    public void setResponseCharacterEncoding(final PbOptional<String> characterEncoding) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseCharacterEncoding(characterEncoding);
        }
    }

    public void setResponseCharacterEncoding(final String characterEncoding) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseCharacterEncoding(characterEncoding);
        }
    }

    /**
     * The cookie is both recorded for getResponseCookies and added to the response.
     */
    public void addResponseCookie(final Cookie cookie) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().addResponseCookie(cookie);
        }
    }

    /**
     * Adds another value; existing headers with the same name remain.
     */
    public void addResponseHeader(final String name, final String value) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().addResponseHeader(name, value);
        }
    }

    public void addResponseHeaderAsInt(final String name, final int value) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().addResponseHeaderAsInt(name, value);
        }
    }

    /**
     * Following the servlet date header API, the timestamp is milliseconds since the epoch.
     */
    public void addResponseHeaderAsTimestamp(final String name, final long timestamp) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().addResponseHeaderAsTimestamp(name, timestamp);
        }
    }

    /**
     * Replaces all earlier values of the header.
     */
    public void setResponseHeader(final String name, final String value) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseHeader(name, value);
        }
    }

    public void setResponseHeaderAsInt(final String name, final int value) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseHeaderAsInt(name, value);
        }
    }

    public void setResponseHeaderAsTimestamp(final String name, final long timestamp) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseHeaderAsTimestamp(name, timestamp);
        }
    }

    /**
     * Implemented as setting the header with a null value.
     */
    public void removeResponseHeader(final String name) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().removeResponseHeader(name);
        }
    }

    public void setResponseStatus(final HttpStatusCode status) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseStatus(status);
        }
    }

    public void setResponseStatus(final int status) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseStatus(status);
        }
    }

    /**
     * The request is passed along with the response so the helper can take request data into
     * account when setting Location.
     */
    public void setResponseLocationHeader(final String location) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().setResponseLocationHeader(location);
        }
    }

    /**
     * True if received bytes are available.
     * <p>
     * False means not (yet) or no longer.
     * <p>
     * If true, the user has to check {@link #available()}.
     */
    public boolean isReceiveReady() {
        synchronized (isMonitor) {
            this.checkReleased();
            // Reflects the receive-ready alert, which the task sets after reading bytes and
            // receive clears once the buffer is drained.
            return this.imp().isReceiveReady();
        }
    }

    public void addReceiveReadyAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            this.checkReleased();
            // Registers with the receive-ready alert, so the alertable observes its set and unset
            // changes.
            this.imp().addReceiveReadyAlertable(alertable);
        }
    }

    public void removeReceiveReadyAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().removeReceiveReadyAlertable(alertable);
        }
    }

    /**
     * True if receiving is finished and all received bytes have been taken by {@link #receive()} or
     * {@link #receive(int)}.
     * <p>
     * It is impossible that false is returned once true has been returned before.
     */
    public boolean isReceiveFinished() {
        synchronized (isMonitor) {
            this.checkReleased();
            // True only after receiving stopped and the buffer was emptied; bytes still buffered
            // delay it.
            return this.imp().isReceiveFinished();
        }
    }

    public void addReceiveFinishedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            this.checkReleased();
            // The finished signal is asserted at most once per connection, at construction for a
            // zero-size buffer or when the last bytes are taken.
            this.imp().addReceiveFinishedSignalable(signalable);
        }
    }

    public void removeReceiveFinishedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().removeReceiveFinishedSignalable(signalable);
        }
    }

    /**
     * Counts bytes waiting in the receive buffer; it can be nonzero after the input stream has
     * finished.
     */
    public int available() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().available();
        }
    }

    /**
     * Receives all currently buffered bytes.
     * <p>
     * If {@link #isReceiveReady()} is false, nothing will be received.
     * <p>
     * If the receive buffer was full and receiving is not finished, then this call will schedule the task: A read
     * from the stream will be requested.
     */
    public PbBuffer receive() {
        synchronized (isMonitor) {
            this.checkReleased();
            // Takes everything buffered at once; see Imp.receive for how a full buffer restarts
            // reading.
            return this.imp().receive();
        }
    }

    /**
     * Receives and removes up to `maxBytesCount` bytes.
     * <p>
     * If {@link #isReceiveReady()} is false, nothing will be received.
     * <p>
     * If the receive buffer was full and receiving is not finished, then this call will schedule the task: A read
     * from the stream will be requested.
     *
     * @param maxBytesCount Count of bytes to receive.
     */
    public PbBuffer receive(final int maxBytesCount) {
        synchronized (isMonitor) {
            this.checkReleased();
            // Takes a prefix of the buffered bytes and keeps the rest for later calls.
            return this.imp().receive(maxBytesCount);
        }
    }

    /**
     * Counts bytes read from the input stream into the buffer, including bytes not yet taken by
     * receive.
     */
    public PbLongUnsigned getTotalReceived() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getTotalReceived();
        }
    }

    /**
     * False from a send call until its whole buffer has been written.
     */
    public boolean isSendReady() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().isSendReady();
        }
    }

    /**
     * The monitor is held only for the release check, so the listeners can still take it while the
     * caller waits.
     */
    public void sendReadyWait() throws InterruptedException {
        synchronized (isMonitor) {
            this.checkReleased();
        }
        // Blocks outside the lock; waiting inside it would stop onWritePossible from marking
        // writing as possible and thus from completing the send.
        this.imp().sendReadyWait();
    }

    /**
     * Registers with the send-ready alert, so the alertable observes it being cleared by send and
     * set when a buffer is fully written.
     */
    public void addSendReadyAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().addSendReadyAlertable(alertable);
        }
    }

    public void removeSendReadyAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().removeSendReadyAlertable(alertable);
        }
    }

    /**
     * Sends a string encoded as UTF-8.
     * <p>
     * If the connection is no longer active, the returned future result contains an exception immediately.
     * <p>
     * Sending again before the returned future result has been set throws an {@link IllegalStateException}.
     */
    public PbFutureResult<PbOptional<Void>, PbException> sendUtf8String(final String str) {
        // Encodes the string into a new buffer and uses send, so the state and pending-send rules
        // are the same.
        return this.send(PbBuffer.Builder.newInstance().appendUtf8(str).build());
    }

    /**
     * Sends a buffer.
     * <p>
     * If the connection is no longer active, the returned future result contains an exception immediately.
     * <p>
     * Sending again before the returned future result has been set throws an {@link IllegalStateException}.
     */
    public PbFutureResult<PbOptional<Void>, PbException> send(final PbBuffer buffer) {
        // Returns at once; the future is completed later by the task when the bytes are written or
        // the send is aborted.
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().send(buffer);
        }
    }

    /**
     * Counts bytes handed to the output stream's write calls.
     */
    public PbLongUnsigned getTotalSent() {
        synchronized (isMonitor) {
            this.checkReleased();
            return this.imp().getTotalSent();
        }
    }

    /**
     * Initially true. While true, the connection is counted by the connection counter until it has ended, and a
     * shutdown does not end the connection.
     */
    public boolean isShutdownGracefully() {
        synchronized (isMonitor) {
            this.checkReleased();
            // While true the connection holds one count in the connection counter and a shutdown
            // alone does not end it.
            return this.imp().isShutdownGracefully();
        }
    }

    public void setShutdownGracefully(final boolean shutdownGracefully) {
        synchronized (isMonitor) {
            this.checkReleased();
            // Changing the value adjusts the connection counter while the connection has not
            // ended.
            this.imp().setShutdownGracefully(shutdownGracefully);
        }
    }

    /**
     * True if the connection has entered error state.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            this.checkReleased();
            // Asserted by the error state, which is entered after stream failures or listener
            // errors.
            return this.imp().isError();
        }
    }

    public void addErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().removeErrorSignalable(signalable);
        }
    }

    /**
     * True if there will be no progress with sending and receiving.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            this.checkReleased();
            // Asserted at the end of stateEnd, after the streams have been closed and the async
            // request completed.
            return this.imp().isEnd();
        }
    }

    public void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            this.checkReleased();
            // The signalable is attached to the end signal, which stateEnd asserts once.
            this.imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            this.checkReleased();
            this.imp().removeEndSignalable(signalable);
        }
    }

    /**
     * Starts async usage of the request, unless it has already been started.
     */
    public void _startAsyncUsage() {
        synchronized (isMonitor) {
            this.checkReleased();
            // Idempotent: the task's first active run reuses an async context created here instead
            // of starting another.
            this.imp()._startAsyncUsage();
        }
    }

    /**
     * The inherited imp field holds the object passed to the template constructor, which is always
     * an Imp.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Final fields with a fix prefix are set once in the constructor; int fields hold buffer and
     * stream state used by the task and the listeners; ext fields back what the facade reports.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Separate sort so the implementation object is counted apart from its facade.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);

        /**
         * Count of bytes to write at one time to the stream.
         */
        private static final int MAX_BYTES_PER_WRITE = Integer.MAX_VALUE;

        private final PbOptional<String> fixPathSpecMatched;
        private final WebServerHttpMethod fixMethod;
        private final Locale fixRequestLocale;
        private final PbOptional<String> fixRequestContentType;
        private final InAddress fixRequestLocalAddress;
        private final TcpPort fixRequestLocalPort;
        private final InAddress fixRequestRemoteAddress;
        private final TcpPort fixRequestRemotePort;
        private final PbOptional<PbLongUnsigned> fixRequestContentLength;
        private final PbOptional<String> fixRequestCharacterEncoding;
        private final HttpHeaderList fixRequestHeaders;
        private final Cookie[] fixRequestCookies;
        private final WebServerConnectionOriginator fixRequestOriginator;
        private final PbStringToStringListMap fixRequestParameters;
        private final Iri fixIri;
        private final PbOptional<IriQuery> fixQuery;
        private final String fixUri;
        private final Url fixBaseUrl;
        private final Alert fixShutdownAlert;
        /**
         * Added to the shutdown alert in the constructor; startImpl attaches the task to it and
         * onReleaseImpl detaches both again.
         */
        private final Signal fixShutdownSignal = Signal.newInstance();
        private final PbOptional<UsrUser> fixInitiatingUser;

        private final HttpServletRequest fixRequest;
        private final HttpServletResponse fixResponse;

        private final WebServerConnectorName fixConnectorName;

        private final WebServerConnectionCounter fixConnectionCounter;

        /**
         * Starts ACTIVE and only moves forward: ACTIVE to ERROR or END, ERROR to END. The
         * listeners move only an ACTIVE connection to ERROR.
         */
        private State intState;

        /**
         * Created lazy.
         */
        private AsyncContext intAsyncContext;

        /**
         * Created lazy.
         */
        private ServletInputStream intInputStream;

        /**
         * Created lazy.
         */
        private ServletOutputStream intOutputStream;

        //THREADSAVETY: access must be synchronized by {@link #isMonitor}
        private boolean intReadPossible;

        /**
         * The buffer for received bytes. Replaced by an empty array once receiving has finished and all received bytes
         * have been taken.
         *
         * THREADSAVETY: access must be synchronized by {@link #isMonitor}
         */
        private byte[] intReceiveBuffer;

        /**
         * Offset within the {@link #intReceiveBuffer} buffer to write the received bytes to.
         *
         * THREADSAVETY: access must be synchronized by {@link #isMonitor}
         */
        private int intReceiveBufferOffset;

        /**
         * If true, no more bytes will be read from the input stream.
         *
         * THREADSAVETY: access must be synchronized by {@link #isMonitor}
         */
        private boolean intReceiveFinished;

        /**
         * Set by onWritePossible only while a send is pending, and cleared when the output stream
         * reports it is not ready.
         */
        private boolean intWritePossible;

        /**
         * Non-null exactly while intSendBuffer is non-null; send asserts this and every path that
         * clears one also clears the other.
         */
        private SimpleFutureResult<PbOptional<Void>, PbException> intSendResult;

        /**
         * If null, there is no pending write job.
         */
        private byte[] intSendBuffer;

        /**
         * Count of intSendBuffer bytes already written; reset to zero whenever the send buffer is
         * dropped.
         */
        private int intSendBufferOffset = 0;

        /**
         * Kept because the response API offers no way to read back the cookies added to it.
         */
        private final ArrayList<Cookie> responseCookies = new ArrayList<Cookie>();

        /**
         * See {@link WebServerConnection#isReceiveReady()}.
         */
        private final Alert extReceiveReadyAlert = Alert.newInstance();

        private final Signal extReceiveFinishedSignal = Signal.newInstance();

        /**
         * Only increased by the task after successful reads.
         */
        private long extTotalReceived;

        /**
         * Set at construction and after a completed send, cleared by send; on failed or aborted
         * sends it stays cleared.
         */
        private final Alert extSendReadyAlert = Alert.newInstance();

        private long extTotalSent;

        /**
         * Owned reference that is replaced only when a session gets created, and cleaned up in
         * onReleaseImpl.
         */
        private PbOptional<WebServerSessionEntity> extSessionEntity;

        /**
         * True from construction; every change goes through setShutdownGracefully so the
         * connection counter stays balanced.
         */
        private boolean extShutdownGracefully;

        private final Signal extErrorSignal = Signal.newInstance();

        /**
         * @see WebServerConnection#isEnd()
         */
        private final Signal extEndSignal = Signal.newInstance();

        /**
         * @param pathSpecMatched If present, is the servlet path spec that matched the request.
         * @param request The servlet request.
         * @param response The servlet response.
         * @param connectorName The connector that accepted the connection.
         * @param receiveBufferSize The size of client -> server buffer. Zero means that nothing is received.
         * @param connectionCounter Is retained, incremented at beginning and decremented when ended.
         * @param shutdownAlert Shutdown alert.
         */
        private Imp(final PbOptional<String> pathSpecMatched,
                final HttpServletRequest request,
                final HttpServletResponse response,
                final WebServerConnectorName connectorName,
                final PbIntUnsigned receiveBufferSize,
                final WebServerConnectionCounter connectionCounter,
                final Alert shutdownAlert,
                final TraceAnchorFactory anchorFactory) {
            // The template receives this implementation's sort, the facade class and the anchor
            // factory.
            super(SORT, WebServerConnection.class, anchorFactory);
            // All argument checks come before the counter increment and the shutdown registration,
            // so a null argument leaves no side effects.
            PbArguments.checkNotNull(pathSpecMatched, "pathSpecMatched");
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(response, "response");
            PbArguments.checkNotNull(connectorName, "connectorName");
            PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
            PbArguments.checkNotNull(connectionCounter, "connectionCounter");
            PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");

            // A new connection starts active; the task runs only after startImpl schedules it.
            this.intState = State.ACTIVE;

            this.fixPathSpecMatched = pathSpecMatched;

            this.fixRequest = request;

            this.fixResponse = response;

            this.fixConnectorName = connectorName;

            /*
             * Connection counter.
             */
            this.fixConnectionCounter = References.retain(connectionCounter);
            // Balanced by a decrement either in stateEnd while graceful or when
            // setShutdownGracefully(false) is called before the end. Example: +1 here, false gives
            // -1, true again gives +1, and stateEnd then gives -1, so the net is zero.
            this.fixConnectionCounter.increment();

            /*
             * Shutdown signal.
             */
            this.extShutdownGracefully = true;
            this.fixShutdownAlert = shutdownAlert;
            // The signal is registered with the alert now, but the task only listens to it from
            // startImpl on.
            this.fixShutdownAlert.addSignal(this.fixShutdownSignal);

            /*
             * Request method. newInstance has refused the methods WebServerHttpMethod does not know.
             */
            this.fixMethod = WebServerHttpMethod.fromString(request.getMethod()).get();

            // Looks up an existing session entity without creating one, so a request without a
            // session stays sessionless until a create method or setUser needs one.
            this.extSessionEntity = WebServerSessionUtils.getSessionEntity(this.fixRequest);
            if (this.extSessionEntity.isPresent()) {
                // The initiating user is whatever user the existing session held when the request
                // arrived.
                this.fixInitiatingUser = this.extSessionEntity.get().session().getUser();
            } else {
                this.fixInitiatingUser = PbOptional.empty();
            }

            /*
             * Receive buffer. A size of zero means that receiving is finished right away.
             */
            this.intReceiveBuffer = new byte[receiveBufferSize.intValue()];
            // A zero-size buffer means nothing is ever read; receive-finished is asserted right
            // away and the task never creates an input stream.
            if (this.intReceiveBuffer.length == 0) {
                this.intReceiveFinished = true;
                this.extReceiveFinishedSignal.setAsserted();
            }

            /*
             * Sending is initially ready.
             */
            this.extSendReadyAlert.set();

            /*
             * Trace properties.
             */
            this.isTrs.setProperty("localAddress", this.fixRequest.getLocalAddr());
            // Both trace properties use the raw address strings from the request, before parsing.
            this.isTrs.setProperty("remoteAddress", this.fixRequest.getRemoteAddr());

            /**
             * Request locale access.
             */
            this.fixRequestLocale = this.fixRequest.getLocale();
            // The servlet API promises a locale, so a null here is treated as an internal failure.
            PbAsserts.assertNotNull(this.fixRequestLocale, "fixRequestLocale");

            /**
             * Request content type
             */
            this.fixRequestContentType = PbOptional.ofNullable(this.fixRequest.getContentType());

            final String localAddr = this.fixRequest.getLocalAddr();
            PbAsserts.assertNotNull(localAddr, "localAddr");
            // A parse failure of the container's own address string is treated as impossible and
            // turned into an AssertionError.
            try {
                this.fixRequestLocalAddress = InAddress.valueOfHost(localAddr);
            } catch (final PbParsingException e) {
                throw new AssertionError(String.format(
                        "Parsing local address failed. Address: %s",
                        localAddr), e);
            }

            final int localPort = this.fixRequest.getLocalPort();
            PbAsserts.assertNotNull(localPort, "localPort");
            // The servlet reports ports as plain ints; TcpPort.isOk guards the range before the
            // value is wrapped.
            PbAsserts.assertTrue(TcpPort.isOk(localPort), "TcpPort.isOk(localPort)");
            this.fixRequestLocalPort = TcpPort.newInstance(localPort);

            final String remoteAddr = this.fixRequest.getRemoteAddr();
            PbAsserts.assertNotNull(remoteAddr, "remoteAddr");
            // Same treatment as the local address: a parse failure becomes an AssertionError.
            try {
                this.fixRequestRemoteAddress = InAddress.valueOfHost(remoteAddr);
            } catch (final PbParsingException e) {
                throw new AssertionError(String.format(
                        "Parsing remote address failed. Address: %s",
                        remoteAddr), e);
            }

            final int remotePort = this.fixRequest.getRemotePort();
            PbAsserts.assertNotNull(remotePort, "remotePort");
            // Checked the same way as the local port before wrapping.
            PbAsserts.assertTrue(TcpPort.isOk(remotePort), "TcpPort.isOk(remotePort)");
            this.fixRequestRemotePort = TcpPort.newInstance(remotePort);

            /*
             * Request content length
             */
            final long contentLength = this.fixRequest.getContentLengthLong();
            // The servlet uses -1 for an unknown length; any negative value becomes empty, and
            // zero stays present.
            if (contentLength < 0) {
                this.fixRequestContentLength = PbOptional.empty();
            } else {
                this.fixRequestContentLength = PbOptional.of(PbLongUnsigned.valueOf(contentLength));
            }

            /*
             * Request character encoding
             */
            this.fixRequestCharacterEncoding = PbOptional.ofNullable(this.fixRequest.getCharacterEncoding());

            /*
             * Request headers
             */
            final Request baseRequest = org.eclipse.jetty.server.Request.getBaseRequest(request);
            // Reads the header fields from Jetty's base request; the builder is sized to the field
            // count so each field becomes one entry.
            final HttpFields httpFields = baseRequest.getHttpFields();
            final HttpHeaderList.Builder builder = HttpHeaderList.Builder.newInstance(httpFields.size());
            for (final HttpField httpField : httpFields) {
                builder.add(HttpHeader.newInstance(
                        httpField.getName(),
                        httpField.getValue()));
            }
            this.fixRequestHeaders = builder.build();

            /*
             * Cookies
             */
            Cookie[] cookies = this.fixRequest.getCookies();
            // The servlet API returns null rather than an empty array when no cookies were sent.
            if (cookies == null) {
                /*
                 * The request has no cookies.
                 */
                cookies = new Cookie[]{};
            }
            this.fixRequestCookies = cookies;

            /*
             * Originator bundle.
             */
            {
                // The originator bundle holds only the key and display name of the initiating
                // user, or no user when the request had no session.
                PbOptional<UsrUserKeyAndDisplayName> user = PbOptional.empty();
                if (this.fixInitiatingUser.isPresent()) {
                    user = PbOptional.of(UsrUserKeyAndDisplayName.newInstance(
                            this.fixInitiatingUser.get().getKey(),
                            this.fixInitiatingUser.get().getDisplayName()));
                }
                this.fixRequestOriginator = WebServerConnectionOriginator.Builder
                        .newInstance()
                        .setUser(user)
                        .setRemoteAddress(this.fixRequestRemoteAddress)
                        .build();
            }

            /*
             * Parameters
             */
            {
                final PbStringToStringListMap.Builder builder1 = PbStringToStringListMap.Builder.newInstance();
                // For a form-encoded POST, the servlet container reads the request body to fill
                // this map, so that body is then not available to the task's input stream.
                final Map<String, String[]> parameterMap = this.fixRequest.getParameterMap();
                for (final Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
                    final String name = entry.getKey();

                    // Each name keeps every value the request supplied, in the container's order.
                    final PbStringList values = PbStringList.of(entry.getValue());

                    builder1.put(name, values);
                }
                this.fixRequestParameters = builder1.build();
            }

            // The request URL excludes the query, which is kept separately so getIri can insert it
            // on demand.
            this.fixIri = Iri.newInstance(this.fixRequest.getRequestURL().toString());
            // A missing query string becomes an empty optional before parsing, so
            // IriQuery.fromString gets an optional input.
            this.fixQuery = IriQuery.fromString(PbOptional.ofNullable(this.fixRequest.getQueryString()));

            this.fixUri = this.fixRequest.getRequestURI();
            PbAsserts.assertNotNull(this.fixUri, "fixUri");

            {
                final String scheme = this.fixRequest.getScheme();
                final String serverName = this.fixRequest.getServerName();
                final int port = this.fixRequest.getServerPort();
                final Url.Builder builder2 = Url.Builder.newInstance(scheme, serverName);
                // The scheme comparison ignores case. Example: http on 80 or https on 443 leaves
                // the port out, while http on 8080 or https on 80 keeps it.
                final boolean defaultPort = (scheme.equalsIgnoreCase("http") && port == 80)
                        || (scheme.equalsIgnoreCase("https") && port == 443);
                if (defaultPort == false) {
                    builder2.setPort(port);
                }
                this.fixBaseUrl = builder2.build();
            }
        }

        public PbOptional<String> getPathSpecMatched() {
            synchronized (isMonitor) {
                // The value is final, but the release check still makes access after release fail.
                this.checkReleased();
                return this.fixPathSpecMatched;
            }
        }

        public WebServerHttpMethod getMethod() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixMethod;
            }
        }

        public WebServerConnectorName getConnectorName() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixConnectorName;
            }
        }

        /** Returns the member without retaining it. */
        public PbOptional<WebServerSessionEntity> sessionEntity() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.extSessionEntity;
            }
        }

        /** Returns the retained member. */
        public PbOptional<WebServerSessionEntity> getSessionEntity() {
            synchronized (isMonitor) {
                this.checkReleased();
                return References.retain(this.extSessionEntity);
            }
        }

        /** Returns the member without retaining it. */
        public WebServerSessionEntity sessionEntityOrCreate() {
            synchronized (isMonitor) {
                this.checkReleased();
                // Creation happens at most once per connection; after this the entity field stays
                // present.
                if (this.extSessionEntity.isPresent() == false) {
                    // The request-based helper creates or finds the session entity, which is then
                    // stored in the owned field.
                    this.extSessionEntity = References.set(
                            this.extSessionEntity,
                            WebServerSessionUtils.getSessionEntityOrCreate(this.fixRequest));
                    // The helper is expected to always yield an entity.
                    PbAsserts.assertPresent(this.extSessionEntity, "extSessionEntity");
                }
                return this.extSessionEntity.get();
            }
        }

        /** Returns the retained member. */
        public WebServerSessionEntity getSessionEntityOrCreate() {
            synchronized (isMonitor) {
                this.checkReleased();
                if (this.extSessionEntity.isPresent() == false) {
                    this.extSessionEntity = References.set(
                            this.extSessionEntity,
                            WebServerSessionUtils.getSessionEntityOrCreate(this.fixRequest));
                    PbAsserts.assertPresent(this.extSessionEntity, "extSessionEntity");
                }
                // The stored entity keeps the connection's reference; the extra retain belongs to
                // the caller.
                return References.retain(this.extSessionEntity.get());
            }
        }

        /** Returns the member without retaining it. */
        public PbOptional<WebServerSession> session() {
            synchronized (isMonitor) {
                this.checkReleased();
                if (this.extSessionEntity.isPresent() == false) {
                    return PbOptional.empty();
                }
                // The session is read through the entity without retaining it.
                return PbOptional.of(this.extSessionEntity.get().session());
            }
        }

        /** Returns the retained member. */
        public PbOptional<WebServerSession> getSession() {
            synchronized (isMonitor) {
                this.checkReleased();
                if (this.extSessionEntity.isPresent() == false) {
                    return PbOptional.empty();
                }
                // The entity's getSession hands back a session reference owned by the caller.
                return PbOptional.of(this.extSessionEntity.get().getSession());
            }
        }

        /** Returns the member without retaining it. */
        public WebServerSession sessionOrCreate() {
            synchronized (isMonitor) {
                this.checkReleased();
                if (this.extSessionEntity.isPresent() == false) {
                    this.extSessionEntity = References.set(
                            this.extSessionEntity,
                            WebServerSessionUtils.getSessionEntityOrCreate(this.fixRequest));
                    PbAsserts.assertPresent(this.extSessionEntity, "extSessionEntity");
                }
                // Creation works as in sessionEntityOrCreate; the session is returned unretained.
                return this.extSessionEntity.get().session();
            }
        }

        /** Returns the retained member. */
        public WebServerSession getSessionOrCreate() {
            synchronized (isMonitor) {
                this.checkReleased();
                if (this.extSessionEntity.isPresent() == false) {
                    this.extSessionEntity = References.set(
                            this.extSessionEntity,
                            WebServerSessionUtils.getSessionEntityOrCreate(this.fixRequest));
                    PbAsserts.assertPresent(this.extSessionEntity, "extSessionEntity");
                }
                // Creation works as in sessionEntityOrCreate; the session comes from the entity's
                // getSession.
                return this.extSessionEntity.get().getSession();
            }
        }

        /** Returns the member without retaining it. */
        public PbOptional<UsrUser> initiatingUser() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixInitiatingUser;
            }
        }

        /** Returns the retained member. */
        public PbOptional<UsrUser> getInitiatingUser() {
            synchronized (isMonitor) {
                this.checkReleased();
                // The initiating user field keeps its own reference until release; this adds one
                // for the caller.
                return References.retain(this.fixInitiatingUser);
            }
        }

        public PbOptional<UsrUser> getUser() {
            synchronized (isMonitor) {
                this.checkReleased();
                if (this.extSessionEntity.isPresent() == false) {
                    return PbOptional.empty();
                }
                // A missing session means no user, without creating a session.
                return this.extSessionEntity.get().session().getUser();
            }
        }

        public void setUser(final PbOptional<UsrUser> user) {
            PbArguments.checkNotNull(user, "user");
            synchronized (isMonitor) {
                this.checkReleased();
                // Example: a present user on a sessionless request creates the session and stores
                // the user; an empty user on a sessionless request returns without creating one;
                // an empty user with a session clears it there.
                if (user.isPresent()) {
                    /*
                     * Create session only if a user is set.
                     */
                    if (this.extSessionEntity.isPresent() == false) {
                        this.extSessionEntity = References.set(
                                this.extSessionEntity,
                                WebServerSessionUtils.getSessionEntityOrCreate(this.fixRequest));
                        PbAsserts.assertPresent(this.extSessionEntity, "extSessionEntity");
                    }
                    this.extSessionEntity.get().session().setUser(user);
                } else {
                    if (this.extSessionEntity.isPresent() == false) {
                        return;
                    }
                    this.extSessionEntity.get().session().setUser(user);
                }
            }
        }

        public void setUser(final UsrUser user) {
            synchronized (isMonitor) {
                this.checkReleased();
                // This overload creates the session whenever needed.
                if (this.extSessionEntity.isPresent() == false) {
                    this.extSessionEntity = References.set(
                            this.extSessionEntity,
                            WebServerSessionUtils.getSessionEntityOrCreate(this.fixRequest));
                    PbAsserts.assertPresent(this.extSessionEntity, "extSession");
                }
                this.extSessionEntity.get().session().setUser(user);
            }
        }

        public Locale getRequestLocale() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestLocale;
            }
        }

        public PbOptional<String> getRequestContentType() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestContentType;
            }
        }

        public InAddress getRequestLocalAddress() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestLocalAddress;
            }
        }

        public TcpPort getRequestLocalPort() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestLocalPort;
            }
        }

        public InAddress getRequestRemoteAddress() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestRemoteAddress;
            }
        }

        public TcpPort getRequestRemotePort() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestRemotePort;
            }
        }

        public PbOptional<PbLongUnsigned> getRequestContentLength() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestContentLength;
            }
        }

        public PbOptional<String> getRequestCharacterEncoding() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestCharacterEncoding;
            }
        }

        public HttpHeaderList getRequestHeaders() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestHeaders;
            }
        }

        public PbOptional<String> getRequestHeader(final String name) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                this.checkReleased();
                // Looks at the first header with the name and ignores later headers with the same
                // name.
                final HttpHeader header = this.fixRequestHeaders.getFirstByName(name).orElse(null);
                if (header != null) {
                    return PbOptional.of(header.getValue());
                }
                return PbOptional.empty();
            }
        }

        public Cookie[] getRequestCookies() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestCookies;
            }
        }

        public WebServerConnectionOriginator getRequestOriginator() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestOriginator;
            }
        }

        public PbStringToStringListMap getRequestParameters() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixRequestParameters;
            }
        }

        public PbStringList getRequestParameterValues(final String name) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                this.checkReleased();
                final PbOptional<PbStringList> result = this.fixRequestParameters.get(name);
                if (result.isPresent() == false) {
                    // Returns the shared empty list so callers can iterate without a presence
                    // check.
                    return PbStringList.getEmptyInstance();
                }
                return result.get();
            }
        }

        public PbOptional<String> getRequestParameterValue(final String name) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                this.checkReleased();
                final PbOptional<PbStringList> result = this.fixRequestParameters.get(name);
                if (result.isPresent() == false) {
                    return PbOptional.empty();
                }
                // A parameter present with zero values yields empty, the same as a missing one.
                if (result.get().size() > 0) {
                    return PbOptional.of(result.get().get(0));
                }
                return PbOptional.empty();
            }
        }

        public Iri getIri(final boolean inlcudeQuery) {
            synchronized (isMonitor) {
                this.checkReleased();
                Iri iri = this.fixIri;
                // Both conditions are needed: true for inlcudeQuery with no query returns the
                // stored IRI unchanged.
                if (inlcudeQuery && this.fixQuery.isPresent()) {
                    iri = iri.insertQuery(this.fixQuery.get());
                }
                return iri;
            }
        }

        public String getUri() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.fixUri;
            }
        }

        public Url getBaseUrl() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixBaseUrl;
            }
        }

        public Locale getResponseLocale() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Read live from the response, so it reflects any setResponseLocale call.
                return this.fixResponse.getLocale();
            }
        }

        public void setResponseLocale(final Locale locale) {
            PbArguments.checkNotNull(locale, "locale");
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixResponse.setLocale(locale);
            }
        }

        public PbOptional<String> getResponseContentType() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Null from the response becomes empty.
                return PbOptional.ofNullable(this.fixResponse.getContentType());
            }
        }

        public void setResponseContentType(final PbOptional<String> contentType) {
            PbArguments.checkNotNull(contentType, "contentType");
            synchronized (this.isMonitor) {
                this.checkReleased();
                // An empty optional is passed on as null.
                this.fixResponse.setContentType(contentType.orElse(null));
            }
        }

        public void setResponseContentType(final String contentType) {
            PbArguments.checkNotNull(contentType, "contentType");
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixResponse.setContentType(contentType);
            }
        }

        public PbOptional<PbLongUnsigned> getResponseContentLength() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Example: a missing header, "abc" or "-5" each yield empty, while "1024" yields
                // 1024.
                final String contentLengthStr = this.fixResponse.getHeader("Content-Length");
                if (contentLengthStr == null) {
                    return PbOptional.empty();
                }
                final long contentLengthLong;
                try {
                    contentLengthLong = Long.parseLong(contentLengthStr);
                } catch (final NumberFormatException e) {
                    //TODO TraceSummary not expected contentLengthStr
                    return PbOptional.empty();
                }
                if (contentLengthLong < 0) {
                    //TODO TraceSummary not expected contentLengthStr
                    return PbOptional.empty();
                }
                return PbOptional.of(PbLongUnsigned.valueOf(contentLengthLong));
            }
        }

        public void setResponseContentLength(final PbOptional<PbLongUnsigned> contentLength) {
            PbArguments.checkNotNull(contentLength, "contentLength");
            synchronized (this.isMonitor) {
                this.checkReleased();
                if (contentLength.isPresent()) {
                    // A present length goes through the servlet long setter.
                    this.fixResponse.setContentLengthLong(contentLength.get().longValue());
                } else {
                    //TODO Is it possible to remove Content-Length header?
                    this.fixResponse.setHeader("Content-Length", null);
                }
            }
        }

        public void setResponseContentLength(final PbLongUnsigned contentLength) {
            PbArguments.checkNotNull(contentLength, "contentLength");
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixResponse.setContentLengthLong(contentLength.longValue());
            }
        }

        public void setResponseContentLength(final long contentLength) {
            // The long overload passes through PbLongUnsigned.valueOf.
            this.setResponseContentLength(PbLongUnsigned.valueOf(contentLength));
        }

        public PbOptional<String> getResponseCharacterEncoding() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Null from the response becomes empty.
                return PbOptional.ofNullable(this.fixResponse.getCharacterEncoding());
            }
        }

        public void setResponseCharacterEncoding(final PbOptional<String> characterEncoding) {
            PbArguments.checkNotNull(characterEncoding, "characterEncoding");
            synchronized (this.isMonitor) {
                this.checkReleased();
                // An empty optional is passed on as null.
                this.fixResponse.setCharacterEncoding(characterEncoding.orElse(null));
            }
        }

        public void setResponseCharacterEncoding(final String characterEncoding) {
            PbArguments.checkNotNull(characterEncoding, "characterEncoding");
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixResponse.setCharacterEncoding(characterEncoding);
            }
        }

        public Cookie[] getResponseCookies() {
            synchronized (isMonitor) {
                this.checkReleased();
                // Copies the list into a new array, so callers cannot change the stored list.
                final Cookie[] result = new Cookie[this.responseCookies.size()];
                this.responseCookies.toArray(result);
                return result;
            }
        }

        public void addResponseCookie(final Cookie cookie) {
            PbArguments.checkNotNull(cookie, "cookie");
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.responseCookies.add(cookie);
                // Recorded first, then added to the response; both hold the same cookie object.
                this.fixResponse.addCookie(cookie);
            }
        }

        public void addResponseHeader(final String name, final String value) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(value, "value");
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixResponse.addHeader(name, value);
            }
        }

        public void addResponseHeaderAsInt(final String name, final int value) {
            PbArguments.checkNotNull(name, "name");
            synchronized (this.isMonitor) {
                this.checkReleased();
                // The int goes through the servlet int header setter.
                this.fixResponse.addIntHeader(name, value);
            }
        }

        public void addResponseHeaderAsTimestamp(final String name, final long timestamp) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(timestamp, "timestamp");
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Passed through to the servlet date header setter.
                this.fixResponse.addDateHeader(name, timestamp);
            }
        }

        public void setResponseHeader(final String name, final String value) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(value, "value");
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixResponse.setHeader(name, value);
            }
        }

        public void setResponseHeaderAsInt(final String name, final int value) {
            PbArguments.checkNotNull(name, "name");
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Replaces earlier values through the servlet int header setter.
                this.fixResponse.setIntHeader(name, value);
            }
        }

        public void setResponseHeaderAsTimestamp(final String name, final long timestamp) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(timestamp, "timestamp");
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Replaces earlier values through the servlet date header setter.
                this.fixResponse.setDateHeader(name, timestamp);
            }
        }

        public void removeResponseHeader(final String name) {
            PbArguments.checkNotNull(name, "name");
            synchronized (this.isMonitor) {
                this.checkReleased();
                // A null value is what this class uses to remove a header.
                this.fixResponse.setHeader(name, null);
            }
        }

        public void setResponseStatus(final HttpStatusCode status) {
            PbArguments.checkNotNull(status, "status");
            synchronized (this.isMonitor) {
                this.checkReleased();
                // The status enum is reduced to its int code.
                this.fixResponse.setStatus(status.intValue());
            }
        }

        public void setResponseStatus(final int status) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.fixResponse.setStatus(status);
            }
        }

        public void setResponseLocationHeader(final String location) {
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Both request and response go to the helper, which sets the header.
                WebServerHttpResponseUtils.setLocationHeader(this.fixRequest, this.fixResponse, location);
            }
        }

        public boolean isReceiveReady() {
            synchronized (isMonitor) {
                this.checkReleased();
                // The alert is the only source; there is no separate flag.
                return this.extReceiveReadyAlert.isSet();
            }
        }

        public void addReceiveReadyAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                this.checkReleased();
                this.extReceiveReadyAlert.addAlertable(alertable);
            }
        }

        public void removeReceiveReadyAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                this.checkReleased();
                this.extReceiveReadyAlert.removeAlertable(alertable);
            }
        }

        public boolean isReceiveFinished() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.extReceiveFinishedSignal.isAsserted();
            }
        }

        public void addReceiveFinishedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                this.checkReleased();
                this.extReceiveFinishedSignal.addSignalable(signalable);
            }
        }

        public void removeReceiveFinishedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                this.checkReleased();
                this.extReceiveFinishedSignal.removeSignalable(signalable);
            }
        }

        public int available() {
            synchronized (isMonitor) {
                this.checkReleased();
                // The write offset doubles as the count of buffered bytes, because received bytes
                // always start at index zero.
                return this.intReceiveBufferOffset;
            }
        }

        public PbBuffer receive() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                boolean schedule = false;
                // Copies the bytes before the offset is reset. Example: buffer length 8 holding 8
                // bytes with receiving not finished: all 8 are returned, the offset drops to 0 and
                // the task is scheduled, because reading had stopped on a full buffer.
                final PbBuffer result = PbBuffer.copyOf(this.intReceiveBuffer, 0, this.intReceiveBufferOffset);
                /*
                 * Schedule if the buffer was full and more is to be read.
                 */
                schedule = this.intReceiveBufferOffset == this.intReceiveBuffer.length
                        && this.intReceiveFinished == false;
                /*
                 * Update members.
                 */
                this.intReceiveBufferOffset = 0;
                // Clearing the alert here is what makes isReceiveReady false until the task reads
                // again.
                this.extReceiveReadyAlert.unset();
                // Once the stream has finished, draining everything is the moment receive-finished
                // is asserted and the buffer shrinks to zero length.
                if (this.intReceiveFinished) {
                    this.intReceiveBuffer = new byte[0];
                    this.extReceiveFinishedSignal.setAsserted();
                }
                /*
                 * Schedule if required.
                 */
                if (schedule) {
                    // Scheduled after the state updates so the task sees the emptied buffer.
                    this.isTask.schedule();
                }
                return result;
            }
        }

        public PbBuffer receive(final int maxBytesCount) {
            // Negative counts are rejected before locking.
            PbArguments.checkGreaterOrEqual(maxBytesCount, "maxBytesCount", 0, "0");
            synchronized (isMonitor) {
                this.checkReleased();
                // A zero request returns without touching the buffer or scheduling the task.
                if (maxBytesCount == 0) {
                    return PbBuffer.getEmptyInstance();
                }
                boolean schedule = false;
                // Example: buffer length 8 holding 8 bytes, maxBytesCount 3: count is 3, the first
                // 3 bytes are returned, 5 remain and the task is scheduled because the buffer was
                // full.
                final int count = Math.min(this.intReceiveBufferOffset, maxBytesCount);
                final PbBuffer result = PbBuffer.copyOf(this.intReceiveBuffer, 0, count);
                /*
                 * Schedule if the buffer was full and more is to be read.
                 */
                schedule = this.intReceiveBufferOffset == this.intReceiveBuffer.length
                        && this.intReceiveFinished == false;
                /*
                 * Update member.
                 */
                this.intReceiveBufferOffset -= count;
                // Shifts the remaining bytes to the front so the data always starts at index zero;
                // in the example bytes 3 to 7 move to 0 to 4.
                System.arraycopy(this.intReceiveBuffer, count, this.intReceiveBuffer, 0, this.intReceiveBufferOffset);
                // The ready alert stays set while bytes remain; finished is asserted only once the
                // stream has finished and nothing is left.
                if (this.intReceiveBufferOffset == 0) {
                    this.extReceiveReadyAlert.unset();
                    if (this.intReceiveFinished) {
                        this.intReceiveBuffer = new byte[0];
                        this.extReceiveFinishedSignal.setAsserted();
                    }
                }
                /*
                 * Schedule if required.
                 */
                if (schedule) {
                    // The full-buffer check was taken before the offset changed, so taking even
                    // one byte from a full buffer restarts reading.
                    this.isTask.schedule();
                }
                return result;
            }
        }

        public PbLongUnsigned getTotalReceived() {
            synchronized (isMonitor) {
                this.checkReleased();
                // Converted on each call; the long is only read under the monitor.
                return PbLongUnsigned.valueOf(this.extTotalReceived);
            }
        }

        public boolean isSendReady() {
            synchronized (isMonitor) {
                this.checkReleased();
                // The alert is the only source of this flag.
                return this.extSendReadyAlert.isSet();
            }
        }

        /**
         * Waits until sending is ready, without holding the monitor while waiting.
         */
        public void sendReadyWait() throws InterruptedException {
            synchronized (isMonitor) {
                this.checkReleased();
            }
            // Waits on the alert without the monitor; the alert is set when a send completes.
            this.extSendReadyAlert.waitSet();
        }

        public void addSendReadyAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                this.checkReleased();
                // Registers on the same alert that sendReadyWait waits on.
                this.extSendReadyAlert.addAlertable(alertable);
            }
        }

        public void removeSendReadyAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                this.checkReleased();
                this.extSendReadyAlert.removeAlertable(alertable);
            }
        }

        public PbFutureResult<PbOptional<Void>, PbException> send(final PbBuffer buffer) {
            PbArguments.checkNotNull(buffer, "buffer");
            synchronized (isMonitor) {
                this.checkReleased();

                /*
                 * State check.
                 */
                if (this.intState != State.ACTIVE) {
                    // Sending after leaving ACTIVE does not throw; it returns a future that
                    // already holds the exception.
                    return ConstFutureResult.newInstance(PbException.newInstanceFmt(
                            "Sending is no longer possible. State: %s",
                            this.intState));
                }

                /*
                 * Pending write check.
                 */
                if (this.intSendBuffer != null) {
                    // Only one send may be pending; a second call before completion throws instead
                    // of queueing.
                    throw new IllegalStateException("Send pending.");
                }
                // These asserts state the idle send invariant: no result and offset zero when no
                // buffer is pending.
                PbAsserts.assertNull(this.intSendResult, "intSendResult");
                PbAsserts.assertEqual(this.intSendBufferOffset, "intSendBufferOffset", 0, "0");

                /*
                 * Non-ready and set future result.
                 */
                this.extSendReadyAlert.unset();
                // The buffer contents are taken as a byte array and the send-ready alert was
                // cleared just before.
                this.intSendBuffer = buffer.toByteArray();
                this.intSendResult = SimpleFutureResult.newInstance();
                // The task creates the async context and output stream if needed and writes once
                // writing is possible.
                this.isTask.schedule();
                return this.intSendResult;
            }
        }

        public PbLongUnsigned getTotalSent() {
            synchronized (isMonitor) {
                this.checkReleased();
                return PbLongUnsigned.valueOf(this.extTotalSent);
            }
        }

        public boolean isShutdownGracefully() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.extShutdownGracefully;
            }
        }

        public void setShutdownGracefully(final boolean shutdownGracefully) {
            synchronized (isMonitor) {
                this.checkReleased();
                /*
                 * Apply member value change and keep the connection counter in line.
                 */
                if (this.extShutdownGracefully == shutdownGracefully) {
                    // Repeating the current value must not touch the counter, or it would drift.
                    return;
                }
                if (shutdownGracefully) {
                    this.extShutdownGracefully = true;
                    // After the end signal, stateEnd has already settled the counter, so later
                    // changes only update the flag.
                    if (this.extEndSignal.isAsserted() == false) {
                        this.fixConnectionCounter.increment();
                    }
                } else {
                    this.extShutdownGracefully = false;
                    if (this.extEndSignal.isAsserted() == false) {
                        // Giving up graceful shutdown releases this connection's count at once;
                        // stateEnd then skips its decrement.
                        this.fixConnectionCounter.decrement();
                    }
                }
            }
        }

        public boolean isError() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                this.checkReleased();
                this.extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                this.checkReleased();
                this.extErrorSignal.removeSignalable(signalable);
            }
        }

        public boolean isEnd() {
            synchronized (isMonitor) {
                this.checkReleased();
                return this.extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                this.checkReleased();
                this.extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                this.checkReleased();
                this.extEndSignal.removeSignalable(signalable);
            }
        }

        public void _startAsyncUsage() {
            synchronized (this.isMonitor) {
                this.checkReleased();

                /*
                 * Create the async context if not yet done.
                 */
                if (this.intAsyncContext == null) {
                    // Shares the same context creation as stateActive, so the timeout setting and
                    // listener are the same.
                    this.intAsyncContext = this.createAsyncContext();
                }
            }
        }

        /**
         * Task/release entry point: detaches the shutdown signal and cleans up the held references.
         */
        @Override
        protected void onReleaseImpl() {
            // The task is detached before the signal leaves the alert, so a shutdown during
            // release no longer reaches the task.
            this.fixShutdownSignal.removeSignalable(this.isTask.asSignalable());
            this.fixShutdownAlert.removeSignal(this.fixShutdownSignal);

            // Each reference taken in the constructor or by session creation is given up here.
            References.cleanup(this.fixConnectionCounter);
            References.cleanup(this.fixInitiatingUser);
            References.cleanup(this.extSessionEntity);
        }

        /**
         * Task/start entry point: Makes signals available and schedules this task.
         */
        @Override
        protected void startImpl() {
            // Attaches the task to the shutdown signal and schedules the first run, which decides
            // whether an async context is needed.
            this.fixShutdownSignal.addSignalable(this.isTask.asSignalable());
            this.isTask.schedule();
        }

        /**
         * Task/run entry point: runs the state handlers until the state no longer changes.
         */
        protected void runImpl() {
            // Example: a read fails in ACTIVE, so the state becomes ERROR and the loop runs
            // stateError, which sets END; stateEnd leaves the state unchanged, so the loop stops
            // after it.
            State oldState;
            do {
                oldState = this.intState;
                switch (this.intState) {
                case ACTIVE:
                    this.stateActive();
                    break;
                case ERROR:
                    this.stateError();
                    break;
                case END:
                    this.stateEnd();
                    break;
                default:
                    // Guards against a State constant without a handler.
                    throw new UnimplementedEnumError(this.intState);
                }
            } while (oldState != this.intState);
        }

        /**
         * @return The started async context, without timeout and with an {@link AsyncListenerImpl} added.
         */
        private AsyncContext createAsyncContext() {
            // Starting async keeps the response open after the servlet returns; a timeout of zero
            // means no timeout under the servlet API.
            final AsyncContext result = this.fixRequest.startAsync();
            /*
             * Configure the async request context: no timeout for async connection.
             */
            result.setTimeout(0L);
            /*
             * Create the async listener.
             */
            result.addListener(new AsyncListenerImpl());
            return result;
        }

        /**
         * Runs on each task pass: ensures the async context and streams, reads while possible,
         * detects the end of input, writes a pending buffer, then checks halt and shutdown.
         */
        private void stateActive() {
            final String trsMethod = "stateActive";

            // Without a pending send and with a zero-size receive buffer, no async context is
            // started and no streams are opened.
            if (this.intAsyncContext == null) {
                /*
                 * Start async if there is still work to do.
                 */
                if (this.intSendBuffer != null || this.intReceiveBuffer.length > 0) {
                    this.intAsyncContext = this.createAsyncContext();
                }
            }

            // The input stream is created once and only when a receive buffer exists.
            if (this.intInputStream == null && this.intReceiveBuffer.length > 0) {
                /*
                 * Create input stream, there is still work to do.
                 */
                PbAsserts.assertNotNull(this.intAsyncContext, "intAsyncContext");
                try {
                    // The stream comes from the async context's request.
                    this.intInputStream = this.intAsyncContext.getRequest().getInputStream();
                } catch (final IOException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Creating input stream failed: %s", e, false, e.getMessage());
                    // Entering ERROR and returning lets runImpl notice the change and run
                    // stateError in the same pass.
                    this.intState = State.ERROR;
                    return;
                }
                /*
                 * Setting the read listener activates it.
                 */
                try {
                    // The container then calls onDataAvailable, onAllDataRead or onError on the
                    // listener, which sets intReadPossible or the state.
                    this.intInputStream.setReadListener(new ReadListenerImpl());
                } catch (final IllegalStateException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Setting the read listener failed: %s", e, false, e.getMessage());
                    this.intState = State.ERROR;
                    return;
                }
            }

            // Once the stream reports finished, the read loop is skipped and only the end
            // detection below runs.
            if (this.intInputStream != null && this.intInputStream.isFinished() == false) {

                /**
                 * Read data as long as possible.
                 */
                while (this.intReadPossible) {
                    // The loop runs only while the listener or the last isReady call allowed
                    // reading.
                    this.isTrs.append(this.getClass(), trsMethod, "intReadPossible == true");

                    /*
                     * The desired count is the entire remaining buffer space.
                     */
                    PbIntegers.assertSubOk(this.intReceiveBuffer.length, "intReceiveBuffer.length", this.intReceiveBufferOffset, "intReceiveBufferOffset");
                    // Reads aim to fill the whole free space behind the buffered bytes.
                    final int remaining = this.intReceiveBuffer.length - this.intReceiveBufferOffset;

                    PbAsserts.assertGreaterOrEqual(remaining, "remaining", 0, "0");
                    // A full buffer stops reading but leaves intReadPossible set; receive
                    // reschedules the task once it takes bytes from a full buffer.
                    if (remaining == 0) {
                        /*
                         * The buffer is full.
                         */

                        break;
                    }

                    /**
                     * Retrieve bytes.
                     */
                    final int res;
                    try {
                        // Reads directly into the buffer at the current offset.
                        res = this.intInputStream.read(this.intReceiveBuffer, this.intReceiveBufferOffset, remaining);
                    } catch (final IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Reading failed: %s", e, false, e.getMessage());
                        this.intState = State.ERROR;
                        // Besides entering ERROR, this path also schedules the task before
                        // returning.
                        this.isTask.schedule();
                        return;
                    }

                    /**
                     * Check if the stream has ended.
                     */
                    if (res == -1) {
                        // End of stream; the finish check below then relies on isFinished.
                        break;
                    }

                    /*
                     * Modify buffer offset.
                     */
                    if (res > 0) {
                        // A zero-byte read changes nothing but still reaches the readiness check.
                        this.isTrs.append(this.getClass(), trsMethod, "Bytes read: " + res);
                        PbIntegers.assertAddOk(this.intReceiveBufferOffset, "intReceiveBufferOffset", res, "res");
                        // The overflow assert guards the int offset before it grows.
                        this.intReceiveBufferOffset += res;

                        /*
                         * Increment received bytes count.
                         */
                        PbLongs.assertAddOk(this.extTotalReceived, "intTotalReceived", res, "res");
                        // The long total is checked for overflow before adding.
                        this.extTotalReceived += res;

                        /*
                         * Set receive ready.
                         */
                        this.extReceiveReadyAlert.set();
                    }

                    /*
                     * Stop reading until the read listener reports that reading is possible again.
                     */
                    if (this.intInputStream.isReady() == false) {
                        // Clearing the flag ends the loop; the container calls onDataAvailable
                        // again when more data can be read.
                        this.intReadPossible = false;
                        this.isTrs.append(this.getClass(), trsMethod, "intReadPossible:= false");
                    }
                }
            }

            /**
             * Receiving is finished when there is no input stream or the input stream is finished.
             */
            if (this.intReceiveFinished == false
                    && (this.intInputStream == null || this.intInputStream.isFinished())) {
                // Runs at most once, guarded by intReceiveFinished. Example: the stream finishes
                // with 100 bytes still buffered, so only the flag is set; receive asserts finished
                // once those bytes are taken.
                this.isTrs.append(this.getClass(), trsMethod, "Total bytes read: " + this.extTotalReceived);

                this.intReceiveFinished = true;
                if (this.intReceiveBufferOffset == 0) {
                    this.intReceiveBuffer = new byte[0];
                    this.extReceiveFinishedSignal.setAsserted();
                }
            }

            // A pending send implies an async context, because the first block of this method
            // starts one when a send buffer exists.
            if (this.intSendBuffer != null) {
                PbAsserts.assertNotNull(this.intAsyncContext, "intAsyncContext");
                /**
                 * Check if output stream has to be created.
                 */
                this.isTrs.append(this.getClass(), trsMethod, "Send buffer exists.");
                // The output stream is created lazily on the first send.
                if (this.intOutputStream == null) {
                    try {
                        this.intOutputStream = this.intAsyncContext.getResponse().getOutputStream();
                    } catch (final IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Creating output stream failed: %s", e, false, e.getMessage());
                        this.intState = State.ERROR;
                        return;
                    }
                    try {
                        // The container then calls onWritePossible, which sets intWritePossible
                        // while a send is pending.
                        this.intOutputStream.setWriteListener(new WriteListenerImpl());
                    } catch (final IllegalStateException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Setting the write listener failed: %s", e, false, e.getMessage());
                        this.intState = State.ERROR;
                        return;
                    }
                }

                // A pending buffer always comes with its result object.
                PbAsserts.assertNotNull(this.intSendResult, "intSendResult");

                /**
                 * Write data as long as possible.
                 */
                while (this.intWritePossible) {
                    // The loop only runs while writing is allowed; otherwise the task waits for
                    // onWritePossible.
                    this.isTrs.append(this.getClass(), trsMethod, "intWritePossible == true");

                    /*
                     * Check if entire buffer has been sent.
                     */
                    if (this.intSendBufferOffset == this.intSendBuffer.length) {
                        // Completion is detected at the top of the loop on the pass after the last
                        // write, once writing is possible again. The alert is set before the
                        // future so a waiting sender can send again.
                        this.extSendReadyAlert.set();
                        this.intSendBuffer = null;
                        this.intSendBufferOffset = 0;
                        this.intSendResult.set(PbOptional.empty());
                        this.intSendResult = null;
                        break;
                    }

                    /*
                     * Calculate and correct max. bytes to send byte count.
                     */
                    PbIntegers.assertSubOk(this.intSendBuffer.length, "intSendBuffer.length", this.intSendBufferOffset, "intSendBufferOffset");
                    // Bytes still to write.
                    final int remaining = this.intSendBuffer.length - this.intSendBufferOffset;

                    PbAsserts.assertGreaterOrEqual(remaining, "remaining", 0, "0");
                    // Because the limit is Integer.MAX_VALUE, size always equals remaining: 5000
                    // bytes left means one write of 5000 bytes.
                    final int size = (remaining > Imp.MAX_BYTES_PER_WRITE
                            ? Imp.MAX_BYTES_PER_WRITE
                            : remaining);

                    /**
                     * Write bytes to the stream.
                     */
                    try {
                        // Writes from the current offset; non-blocking output may leave isReady
                        // false afterwards.
                        this.intOutputStream.write(this.intSendBuffer, this.intSendBufferOffset, size);
                    } catch (final IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Writing failed: %s", e, false, e.getMessage());
                        // The send is failed here, so stateError finds no pending buffer and does
                        // not fail it again.
                        this.intSendBuffer = null;
                        this.intSendBufferOffset = 0;
                        this.intSendResult.setException(PbException.newInstance("Writing failed.", e));
                        this.intSendResult = null;
                        this.intState = State.ERROR;
                        return;
                    }
                    /*
                     * Modify buffer offset.
                     */
                    this.isTrs.append(this.getClass(), trsMethod, "Bytes written: " + size);
                    PbIntegers.assertAddOk(this.intSendBufferOffset, "intSendBufferOffset", size, "size");
                    // The offset grows by what was written; reaching the buffer length triggers
                    // completion on the next pass.
                    this.intSendBufferOffset += size;

                    /*
                     * Increment sent bytes count.
                     */
                    PbLongs.assertAddOk(this.extTotalSent, "extTotalSent", size, "size");
                    // The sent total is checked for overflow before adding.
                    this.extTotalSent += size;

                    /*
                     * Stop writing until the write listener reports that writing is possible again.
                     */
                    if (this.intOutputStream.isReady() == false) {
                        // Clearing the flag ends the loop; onWritePossible sets it again while the
                        // send is still pending.
                        this.intWritePossible = false;
                        this.isTrs.append(this.getClass(), trsMethod, "intWritePossible:= false");
                    }
                }
            }

            // The inherited extHalt flag ends the connection only when no send is pending, so a
            // pending buffer is still written first. Receiving is not waited for.
            if (this.extHalt && this.intSendBuffer == null) {
                this.intState = State.END;
                return;
            }

            // A shutdown ends the connection only when graceful shutdown is off; graceful
            // connections continue until halted or failed.
            if (this.fixShutdownSignal.isAsserted() && this.extShutdownGracefully == false) {
                this.intState = State.END;
                return;
            }
        }

        /**
         * Marks the error, finishes receiving, fails any pending send and always moves on to END.
         */
        private void stateError() {
            final String trsMethod = "stateError";

            // Asserted before the cleanup, so observers see the error even when nothing else is
            // pending.
            this.extErrorSignal.setAsserted();

            /*
             * Finish receiving and abort a pending send.
             */
            this.intReceiveFinished = true;
            // Bytes already buffered stay available for receive; the finished signal waits until
            // they are taken.
            if (this.intReceiveBufferOffset == 0) {
                this.intReceiveBuffer = new byte[0];
                this.extReceiveFinishedSignal.setAsserted();
            }
            {
                // A pending send is failed with an exception rather than dropped silently.
                if (this.intSendBuffer != null) {
                    PbAsserts.assertNotNull(this.intSendResult, "intSendResult");
                    this.isTrs.append(this.getClass(), trsMethod, "Writing aborted because connection is in error state.");
                    this.intSendBuffer = null;
                    this.intSendBufferOffset = 0;
                    this.intSendResult.setException(PbException.newInstance("Send aborted because connection is in error state."));
                    this.intSendResult = null;
                }
            }

            // ERROR always continues to END in the same runImpl pass.
            this.intState = State.END;
        }

        /**
         * Final cleanup: fails a leftover send, closes both streams, completes the async request,
         * settles the counter, signals end and halts the task.
         */
        private void stateEnd() {
            final String trsMethod = "stateEnd";

            this.isTrs.append(this.getClass(), trsMethod, "Disconnecting...");

            /*
             * Make available sending future result.
             */
            {
                // A send can only remain here when a non-graceful shutdown ended an active
                // connection, because the halt path waits for sends and stateError clears them;
                // the assert states this.
                if (this.intSendBuffer != null) {
                    PbAsserts.assertNotNull(this.intSendResult, "intSendResult");
                    PbAsserts.assertFalse(this.extShutdownGracefully, "extShutdownGracefully");
                    this.isTrs.append(this.getClass(), trsMethod, "Writing aborted because gracefull shutdown is deactivated.");
                    this.intSendBuffer = null;
                    this.intSendBufferOffset = 0;
                    this.intSendResult.setException(PbException.newInstance("Send aborted because gracefull shutdown is deactivated."));
                    this.intSendResult = null;
                }
            }

            /*
             * Close input stream
             */
            if (this.intInputStream != null) {
                // Closing failures are only traced so the remaining steps still run.
                try {
                    this.intInputStream.close();
                } catch (final IOException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Closing input stream failed: %s", e, false, e.getMessage());
                    // Continue ending, no rethrow.
                }
            }

            /*
             * Close output stream
             */
            if (this.intOutputStream != null) {
                // Closing failures are only traced so completion and the end signal still happen.
                try {
                    this.intOutputStream.close();
                } catch (final IOException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Closing output stream failed: %s", e, false, e.getMessage());
                    // Continue ending, no rethrow.
                }
            }

            /*
             * Complete async request
             */
            if (this.intAsyncContext != null) {
                // Only an async context that was started is completed.
                this.isTrs.append(this.getClass(), trsMethod, "Completing async request...");
                try {
                    this.intAsyncContext.complete();
                    this.isTrs.append(this.getClass(), trsMethod, "Async request completed.");
                } catch (final IllegalStateException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmtBuffer(this.getClass(), trsMethod, "Completing async request failed: %s", e, false, e.getMessage());
                    // Continue ending, no rethrow.
                }
            }

            /*
             * Update connection counter.
             */
            if (this.extShutdownGracefully) {
                // Only a graceful connection still holds its count here; a non-graceful one
                // already gave it up in setShutdownGracefully.
                this.fixConnectionCounter.decrement();
            }

            /*
             * Signal end.
             */
            this.extEndSignal.setAsserted();

            this.isTrs.append(this.getClass(), trsMethod, "Task halt.");
            // After halt the listeners see isTask.isEnded and ignore later callbacks; the state
            // stays END.
            this.isTask.halt();
        }

        /**
         * The three phases handled by runImpl.
         */
        private enum State {
            /**
             * Sending and receiving are possible.
             */
            ACTIVE,
            /**
             * Asserts {@link #extErrorSignal}, aborts pending work and moves to {@link #END}.
             */
            ERROR,
            /**
             * Final state: stateEnd performs the cleanup and halts the task without changing the
             * state.
             */
            END,
        }

        /**
         * Listener for async context events. Calls after the task has ended are ignored.
         */
        private final class AsyncListenerImpl implements AsyncListener {

            /**
             * Each callback returns early once the task has ended, so late container events cannot
             * touch released state.
             */
            @Override
            public void onStartAsync(final AsyncEvent event) throws IOException {
                // Only traced; starting async needs no action.
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.append(this.getClass(), "onStartAsync", "onStartAsync");
                }
            }

            @Override
            public void onComplete(final AsyncEvent event) throws IOException {
                // Only traced; the end is driven by stateEnd, not by this callback.
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.append(this.getClass(), "onComplete", "onComplete");
                }
            }

            /**
             * Switches an active connection to error state.
             */
            @Override
            public void onTimeout(final AsyncEvent event) throws IOException {
                // The throwable is read before locking; it may be null, which the tracing below
                // handles.
                PbArguments.checkNotNull(event, "event");
                final Throwable throwable = event.getThrowable();

                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }

                    isTrs.setNotable();
                    if (throwable != null) {
                        isTrs.appendFmtBuffer(this.getClass(), "onTimeout", "Async request timeout error: %s", throwable, false, throwable.getMessage());
                    } else {
                        isTrs.append(this.getClass(), "onTimeout", "Async request timeout error.");
                    }

                    // Only an active connection moves to ERROR; in ERROR or END the state is
                    // unchanged.
                    if (intState == State.ACTIVE) {
                        intState = State.ERROR;
                        isTask.schedule();
                    }
                }
            }

            /**
             * Switches an active connection to error state.
             */
            @Override
            public void onError(final AsyncEvent event) throws IOException {
                PbArguments.checkNotNull(event, "event");
                // The throwable is read before locking and may be null.
                final Throwable throwable = event.getThrowable();

                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }

                    isTrs.setNotable();
                    if (throwable != null) {
                        isTrs.appendBuffer(this.getClass(), "onError", "Async request error: " + throwable.getMessage(), throwable, false);
                    } else {
                        isTrs.append(this.getClass(), "onError", "Async request error.");
                    }

                    // Same rule as onTimeout: only ACTIVE changes to ERROR, followed by a
                    // schedule.
                    if (intState == State.ACTIVE) {
                        intState = State.ERROR;
                        isTask.schedule();
                    }
                }
            }
        }

        /**
         * Bridges the container's write readiness to intWritePossible and the task schedule.
         */
        private final class WriteListenerImpl implements WriteListener {

            /**
             * Marks writing as possible and schedules the task while a send is pending.
             */
            @Override
            public void onWritePossible() throws IOException {
                synchronized (isMonitor) {
                    /*
                     * Ignore calls after the task has ended.
                     */
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.append(this.getClass(), "onWritePossible", "Writing is possible. State: " + intState);
                    // Outside ACTIVE no further writing happens, so the flag is left alone.
                    if (intState != State.ACTIVE) {
                        return;
                    }

                    // With no pending send there is nothing to write; the flag keeps its value,
                    // which is true after a completed send, so the next send can write on the
                    // task's next run.
                    if (intSendBuffer == null) {
                        return;
                    }

                    intWritePossible = true;
                    isTrs.append(this.getClass(), "onWritePossible", "intWritePossible:= true");
                    // Scheduling lets the task continue the write loop or detect completion.
                    isTask.schedule();
                }
            }

            /**
             * Switches an active connection to error state.
             */
            @Override
            public void onError(final Throwable throwable) {
                // The container reports a write failure; the pending send is then failed by
                // stateError.
                PbArguments.checkNotNull(throwable, "throwable");
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(this.getClass(), "onError", "Write listener error: %s", throwable, false, throwable.getMessage());
                    // Only ACTIVE moves to ERROR.
                    if (intState == State.ACTIVE) {
                        intState = State.ERROR;
                        isTask.schedule();
                    }
                }
            }
        }

        /**
         * Bridges the container's read events to intReadPossible and the task schedule.
         */
        private final class ReadListenerImpl implements ReadListener {

            /**
             * Marks reading as possible and schedules the task.
             */
            @Override
            public void onDataAvailable() throws IOException {
                synchronized (isMonitor) {
                    /*
                     * Ignore calls after the task has ended.
                     */
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.append(this.getClass(), "onDataAvailable", "Reading is possible. State: " + intState);
                    // Outside ACTIVE nothing more is read, so the flag is left alone.
                    if (intState != State.ACTIVE) {
                        return;
                    }

                    // Setting the flag makes the next task run read until the buffer is full or
                    // isReady turns false.
                    intReadPossible = true;
                    isTrs.append(this.getClass(), "onDataAvailable", "intReadPossible:= true");
                    isTask.schedule();
                }
            }

            /**
             * Schedules the task so that the end of the input is processed.
             */
            @Override
            public void onAllDataRead() throws IOException {
                synchronized (isMonitor) {
                    /*
                     * Ignore calls after the task has ended.
                     */
                    if (isTask.isEnded()) {
                        return;
                    }
                    // Runs even outside ACTIVE. Once the stream has finished, the task skips the
                    // read loop and only performs end detection.
                    intReadPossible = true;
                    isTrs.append(this.getClass(), "onAllDataRead", "All data is read.");
                    isTask.schedule();
                }
            }

            /**
             * Switches an active connection to error state.
             */
            @Override
            public void onError(final Throwable throwable) {
                // The container reports a read failure; stateError then finishes receiving.
                PbArguments.checkNotNull(throwable, "throwable");
                synchronized (isMonitor) {
                    /*
                     * Ignore calls after the task has ended.
                     */
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(this.getClass(), "onError", "Read listener error: %s", throwable, false, throwable.getMessage());
                    // Only ACTIVE moves to ERROR, and the task is scheduled to process it.
                    if (intState == State.ACTIVE) {
                        intState = State.ERROR;
                        isTask.schedule();
                    }
                }
            }
        }
    }
}
