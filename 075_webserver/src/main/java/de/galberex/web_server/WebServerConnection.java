/*
 * Wraps one asynchronous servlet request and response as a task-driven connection. The Imp
 * constructor copies the request data, starts async mode and counts the connection, then a state
 * machine (INIT, ACTIVE, ERROR, END) run by the base task moves body bytes between the servlet
 * streams, an internal receive buffer and a single pending send buffer. Servlet read, write and
 * async listener callbacks only set flags or the state under isMonitor and schedule the task.
 * Callers follow progress through receive-ready and send-ready alerts, a send future, and
 * receive-finished, error and end signals. Outer-class methods check release under isMonitor and
 * delegate to Imp.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.http.client.HttpHeader;
import de.galberex.http.client.HttpHeaderList;
import de.galberex.http.url.Url;
import de.galberex.pb.PbAlert;
import de.galberex.pb.PbAlertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbSimpleFutureResult;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.server.Request;

/**
 * @threadsafe
 */
public final class WebServerConnection extends AsyncHaltTaskTemplate {

    /**
     * Sort handed to the base constructor for the wrapper object; Imp declares its own SORT for
     * the implementation object it wraps.
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
        WebServerModule.INSTANCE,
        WebServerConnection.class);

    /**
     * Building the Imp already starts async processing on the request, registers the shutdown
     * signal and increments the connection counter. Nothing here schedules the task; the first run
     * is scheduled in startImpl.
     */
    public static WebServerConnection newInstance(
            PbOptional<String> pathSpecMatched,
            HttpServletRequest request,
            HttpServletResponse response,
            WebServerConnectorName connectName,
            PbIntUnsigned receiveBufferSize,
            WebServerConnectionCounter connectionCounter,
            PbAlert shutdownAlert,
            TraceAnchorFactory anchorFactory) {
        // Only methods known to WebServerHttpMethod are accepted; any other method is refused before
        // the imp is built, so no count or shutdown registration is left behind for it.
        if (!WebServerHttpMethod.fromString(request.getMethod()).isPresent()) {
            throw new IllegalArgumentException("Unsupported request method: " + request.getMethod());
        }
        Imp imp = new Imp(
            pathSpecMatched,
            request,
            response,
            connectName,
            receiveBufferSize,
            connectionCounter,
            shutdownAlert,
            anchorFactory);
        // The finally block gives the factory's local imp reference to PbRcReferences.cleanup
        // whether or not the wrapper constructor returns normally.
        try {
            return new WebServerConnection(imp);
        } finally {
            PbRcReferences.cleanup(imp);
        }
    }

    private WebServerConnection(Imp imp) {
        // The imp stored by the base class is read back through imp(), which casts it to Imp.
        super(SORT, imp);
    }

    /**
     * Each accessor below takes isMonitor, calls checkReleased so a released wrapper fails the
     * call, and then delegates to the Imp, which repeats the same guard.
     */
    public WebServerHttpMethod getMethod() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getMethod();
        }
    }

    public WebServerConnectorName getConnectorName() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getConnectorName();
        }
    }

    // Session /////////////////////////////////////////////////////////////////

    public PbOptional<WebServerSession> session() {
        // Returns the session without retaining it, so the caller must not release it; getSession
        // is the retaining variant.
        synchronized (isMonitor) {
            checkReleased();
            return imp().session();
        }
    }

    public PbOptional<WebServerSession> getSession() {
        // The returned optional carries a newly retained reference, unlike session().
        synchronized (isMonitor) {
            checkReleased();
            return imp().getSession();
        }
    }

    public WebServerSession sessionOrCreateSession() {
        // May create a session on the request; the returned session is not retained.
        synchronized (isMonitor) {
            checkReleased();
            return imp().sessionOrCreateSession();
        }
    }

    public WebServerSession getSessionOrCreateSession() {
        // May create a session on the request; the returned session carries a new reference.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getSessionOrCreateSession();
        }
    }

    public PbOptional<UsrUser> initiatingUser() {
        // Fixed when the Imp was built; later setUser calls do not change it.
        synchronized (isMonitor) {
            checkReleased();
            return imp().initiatingUser();
        }
    }

    public PbOptional<UsrUser> getInitiatingUser() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getInitiatingUser();
        }
    }

    public PbOptional<UsrUser> getUser() {
        // Reads the user from the current session, so after setUser it can differ from
        // initiatingUser.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getUser();
        }
    }

    public void setUser(PbOptional<UsrUser> user) {
        // An absent user only clears the user of an existing session; a present one may create a
        // session first.
        synchronized (isMonitor) {
            checkReleased();
            imp().setUser(user);
        }
    }

    public void setUser(UsrUser user) {
        // Always ends with a session, creating one if none exists.
        synchronized (isMonitor) {
            checkReleased();
            imp().setUser(user);
        }
    }

    // Request /////////////////////////////////////////////////////////////////

    public Locale getRequestLocale() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestLocale();
        }
    }

    public PbOptional<String> getRequestContentType() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestContentType();
        }
    }

    public InAddress getRequestLocalAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestLocalAddress();
        }
    }

    public TcpPort getRequestLocalPort() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestLocalPort();
        }
    }

    public InAddress getRequestRemoteAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestRemoteAddress();
        }
    }

    public TcpPort getRequestRemotePort() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestRemotePort();
        }
    }

    public PbOptional<PbLongUnsigned> getRequestContentLength() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestContentLength();
        }
    }

    public PbOptional<String> getRequestCharacterEncoding() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestCharacterEncoding();
        }
    }

    public PbOptional<String> getRequestHeader(String name) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestHeader(name);
        }
    }

    /**
     * Returns the array captured at construction, the same instance on every call; it is empty
     * rather than null when the request had no cookies.
     */
    public Cookie[] getRequestCookies() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestCookies();
        }
    }

    /**
     * Returns a new array built from the cookies added through addResponseCookie.
     */
    public Cookie[] getResponseCookies() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getResponseCookies();
        }
    }

    public ImmutableMap<String, String[]> getRequestParameters() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestParameters();
        }
    }

    public String[] getRequestParameterValues(String name) {
        // The null check runs before the monitor is taken, so a null name fails without locking.
        PbArguments.checkNotNull(name, "name");
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestParameterValues(name);
        }
    }

    public PbOptional<String> getRequestParameterValue(String name) {
        PbArguments.checkNotNull(name, "name");
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRequestParameterValue(name);
        }
    }

    /**
     * With true, the query captured from the request is inserted only if the request had one.
     */
    public Iri getIri(boolean inlcudeQuery) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getIri(inlcudeQuery);
        }
    }

    public String getUri() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getUri();
        }
    }

    public Url getBaseUrl() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getBaseUrl();
        }
    }

    // Response ////////////////////////////////////////////////////////////////

    public Locale getResponseLocale() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getResponseLocale();
        }
    }

    public void setResponseLocale(Locale locale) {
        PbArguments.checkNotNull(locale, "locale");
        synchronized (isMonitor) {
            checkReleased();
            imp().setResponseLocale(locale);
        }
    }

    public PbOptional<String> getResponseContentType() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getResponseContentType();
        }
    }

    public void setResponseContentType(String contentType) {
        synchronized (isMonitor) {
            checkReleased();
            // The Imp overload for a String rejects null, so this cannot be used to clear the
            // content type.
            imp().setResponseContentType(contentType);
        }
    }

    public PbOptional<PbLongUnsigned> getResponseContentLength() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getResponseContentLength();
        }
    }

    public void setResponseContentLength(PbOptional<PbLongUnsigned> contentLength) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setResponseContentLength(contentLength);
        }
    }

    public void setResponseContentLength(PbLongUnsigned contentLength) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setResponseContentLength(contentLength);
        }
    }

    public void setResponseContentLength(long contentLength) {
        synchronized (isMonitor) {
            checkReleased();
            // Goes through PbLongUnsigned.valueOf in the Imp before it reaches the response.
            imp().setResponseContentLength(contentLength);
        }
    }

    public PbOptional<String> getResponseCharacterEncoding() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getResponseCharacterEncoding();
        }
    }

    public void setResponseCharacterEncoding(PbOptional<String> characterEncoding) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setResponseCharacterEncoding(characterEncoding);
        }
    }

    public void setResponseCharacterEncoding(String characterEncoding) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setResponseCharacterEncoding(characterEncoding);
        }
    }

    public void addResponseCookie(Cookie cookie) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addResponseCookie(cookie);
        }
    }

    public void addResponseHeader(String name, String value) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addResponseHeader(name, value);
        }
    }

    public void addResponseHeaderAsInt(String name, int value) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addResponseHeaderAsInt(name, value);
        }
    }

    public void addResponseHeaderAsTimestamp(String name, long timestamp) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addResponseHeaderAsTimestamp(name, timestamp);
        }
    }

    public void setResponseHeader(String name, String value) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setResponseHeader(name, value);
        }
    }

    public void setResponseHeaderAsInt(String name, int value) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setResponseHeaderAsInt(name, value);
        }
    }

    public void setResponseHeaderAsTimestamp(String name, long timestamp) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setResponseHeaderAsTimestamp(name, timestamp);
        }
    }

    public void removeResponseHeader(String name) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeResponseHeader(name);
        }
    }

    public void setResponseStatus(int status) {
        synchronized (isMonitor) {
            checkReleased();
            // Passes the code straight to the servlet response without range checks.
            imp().setResponseStatus(status);
        }
    }

    public void setResponseLocationHeader(String location) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setResponseLocationHeader(location);
        }
    }

    // Receive /////////////////////////////////////////////////////////////////

    public boolean isReceiveReady() {
        synchronized (isMonitor) {
            checkReleased();
            // True while bytes wait in the receive buffer; it drops again once receive drains the
            // buffer.
            return imp().isReceiveReady();
        }
    }

    public void addReceiveReadyAlertable(PbAlertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addReceiveReadyAlertable(alertable);
        }
    }

    public void removeReceiveReadyAlertable(PbAlertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeReceiveReadyAlertable(alertable);
        }
    }

    public boolean isReceiveFinished() {
        synchronized (isMonitor) {
            checkReleased();
            // True only after the request body has ended and every buffered byte has been taken by
            // receive.
            return imp().isReceiveFinished();
        }
    }

    public void addReceiveFinishedSignalable(PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addReceiveFinishedSignalable(signalable);
        }
    }

    public void removeReceiveFinishedSignalable(PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeReceiveFinishedSignalable(signalable);
        }
    }

    public int available() {
        synchronized (isMonitor) {
            checkReleased();
            // Counts bytes already read into the receive buffer, not bytes still waiting in the
            // servlet stream.
            return imp().available();
        }
    }

    public PbBuffer receive() {
        synchronized (isMonitor) {
            checkReleased();
            // Drains the whole receive buffer; an empty result is possible when nothing has
            // arrived yet.
            return imp().receive();
        }
    }

    public PbBuffer receive(int maxBytesCount) {
        synchronized (isMonitor) {
            checkReleased();
            // Takes at most maxBytesCount bytes and leaves the rest buffered for later calls.
            return imp().receive(maxBytesCount);
        }
    }

    public PbLongUnsigned getTotalReceived() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalReceived();
        }
    }

    // Send ////////////////////////////////////////////////////////////////////

    public boolean isSendReady() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isSendReady();
        }
    }

    public void sendReadyWait() throws InterruptedException {
        // Only the release check holds isMonitor; the wait runs after it is let go.
        synchronized (isMonitor) {
            checkReleased();
        }
        // Waiting outside the monitor lets the write listener and the task take isMonitor and set
        // the send-ready alert; holding it here would keep them out.
        imp().sendReadyWait();
    }

    public void addSendReadyAlertable(PbAlertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addSendReadyAlertable(alertable);
        }
    }

    public void removeSendReadyAlertable(PbAlertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeSendReadyAlertable(alertable);
        }
    }

    public PbFutureResult<PbOptional<Void>, WebServerConnectionException> sendUtf8String(
            String str) {
        // The string is encoded outside the monitor; only the send call itself is guarded.
        return send(PbBuffer.Builder.newInstance().appendUtf8(str).build());
    }

    public PbFutureResult<PbOptional<Void>, WebServerConnectionException> send(
            PbBuffer buffer) {
        synchronized (isMonitor) {
            checkReleased();
            // At most one send may be pending; a second call before the returned future completes
            // throws IllegalStateException.
            return imp().send(buffer);
        }
    }

    public PbLongUnsigned getTotalSent() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalSent();
        }
    }

    // Control /////////////////////////////////////////////////////////////////

    public boolean isShutdownGracefully() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isShutdownGracefully();
        }
    }

    public void setShutdownGracefully(boolean shutdownGracefully) {
        synchronized (isMonitor) {
            checkReleased();
            // Switching this while the connection is open moves it in or out of the connection
            // counter.
            imp().setShutdownGracefully(shutdownGracefully);
        }
    }

    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isError();
        }
    }

    public void addErrorSignalable(PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeErrorSignalable(signalable);
        }
    }

    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    public void addEndSignalable(PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    // Type ////////////////////////////////////////////////////////////////////

    private Imp imp() {
        // The cast holds because the only constructor receives an Imp built by newInstance.
        return (Imp)imp;
    }

    /**
     * Carries the connection state and the state machine. Public methods only touch fields and
     * signals under isMonitor; the servlet listener classes set flags or the state and schedule
     * the task, and runImpl steps through the states until one stays the same.
     */
    static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public  static final PbRcObjectSort SORT              = PbRcObjectSort.newInstance(
            WebServerModule.INSTANCE,
            Imp.class);

        /**
         * Integer.MAX_VALUE bounds each write; since the remaining count is an int it never
         * exceeds this, so each write offers all remaining bytes.
         */
        private static final int            MAX_BYTES_PER_WRITE = Integer.MAX_VALUE;

        /**
         * The fix fields from here down are filled once in the constructor from the servlet
         * request and only read afterwards, so request data stays available after async processing
         * has ended.
         */
        private final PbOptional<String>        fixPathSpecMatched;
        private final WebServerHttpMethod       fixMethod;
        private final Locale                    fixRequestLocale;
        private final PbOptional<String>        fixRequestContentType;
        private final InAddress                 fixRequestLocalAddress;
        private final TcpPort                   fixRequestLocalPort;
        private final InAddress                 fixRequestRemoteAddress;
        private final TcpPort                   fixRequestRemotePort;
        private final PbOptional<PbLongUnsigned> fixRequestContentLength;
        private final PbOptional<String>        fixRequestCharacterEncoding;
        private final HttpHeaderList            fixRequestHeaders;
        private final Cookie[]                  fixRequestCookies;
        private final ImmutableMap<String, String[]>
                                                fixRequestParameters;
        private final Iri                       fixIri;
        private final PbOptional<IriQuery>      fixQuery;
        private final String                    fixUri;
        private final Url                       fixBaseUrl;

        /**
         * The servlet request and response; response setters write through to fixResponse, while
         * request data is read from the snapshot fields above.
         */
        private final HttpServletRequest             fixRequest;
        private final HttpServletResponse            fixResponse;
        private final WebServerConnectorName         fixConnectorName;
        /**
         * Counts this connection while it is graceful and has not ended; the constructor,
         * setShutdownGracefully and stateEnd keep that balance.
         */
        private final WebServerConnectionCounter     fixConnectionCounter;
        private final PbAlert                        fixShutdownAlert;
        /**
         * Added to the shared shutdown alert in the constructor; startImpl attaches the task to it
         * so a shutdown wakes the task, and onReleaseImpl detaches both.
         */
        private final PbSignal                       fixShutdownSignal = PbSignal.newInstance();
        /**
         * Taken from the session found at construction and kept as is; cleaned up in
         * onReleaseImpl.
         */
        private final PbOptional<UsrUser>            fixInitiatingUser;
        /**
         * Advanced by the state methods and moved to ERROR by listener callbacks; runImpl
         * dispatches on it.
         */
        private       State                          intState          = State.INIT;
        private final AsyncContext                   intAsyncContext;
        /**
         * Stays null when the receive buffer size is zero, so the body is never read; otherwise
         * opened in stateInit.
         */
        private       ServletInputStream             intInputStream;
        /**
         * Opened lazily in stateActive when the first send is pending, so a connection that never
         * sends never opens the output stream.
         */
        private       ServletOutputStream            intOutputStream;
        /**
         * Set by onDataAvailable and cleared once isReady reports false, following the
         * non-blocking read rule that read may only be called after isReady is true.
         */
        private       boolean                        intReadPossible;
        /**
         * Holds received bytes in positions 0 to intReceiveBufferOffset; it is swapped for an
         * empty array once input has finished and the buffer is drained.
         */
        private       byte[]                         intReceiveBuffer;
        private       int                            intReceiveBufferOffset;
        /**
         * True once the input stream is done or the connection failed; extReceiveFinishedSignal is
         * asserted only when, in addition, no buffered bytes are left.
         */
        private       boolean                        intReceiveFinished;
        /**
         * Set by onWritePossible and cleared once isReady reports false, so writes happen only
         * while the container allows them.
         */
        private       boolean                        intWritePossible;
        /**
         * Not null exactly while intSendBuffer is not null; every path that clears the buffer also
         * completes this future and clears it.
         */
        private       PbSimpleFutureResult<PbOptional<Void>, WebServerConnectionException>
                                                     intSendResult;
        /**
         * Bytes of the single pending send, with intSendBufferOffset marking how many are already
         * written.
         */
        private       byte[]                         intSendBuffer;
        private       int                            intSendBufferOffset = 0;

        /**
         * Kept here because HttpServletResponse offers no way to read back the cookies added to
         * it.
         */
        private final ArrayList<Cookie>              responseCookies = new ArrayList<>();

        /**
         * Set whenever a read adds bytes and unset when receive leaves the buffer empty.
         */
        private final PbAlert                        extReceiveReadyAlert        = PbAlert.newInstance();
        private final PbSignal                       extReceiveFinishedSignal    = PbSignal.newInstance();
        /**
         * Grows as bytes are read from the stream, before the consumer takes them.
         */
        private       long                           extTotalReceived;
        /**
         * Set at construction, unset by send and set again when a send completes, so it signals
         * that a new send may be started.
         */
        private final PbAlert                        extSendReadyAlert           = PbAlert.newInstance();
        private       long                           extTotalSent;
        /**
         * Replaced through PbRcReferences.set when a session is created and cleaned up in
         * onReleaseImpl.
         */
        private       PbOptional<WebServerSession>   extSession;
        /**
         * Starts as true, matching the counter increment in the constructor.
         */
        private       boolean                        extShutdownGracefully;
        private final PbSignal                       extErrorSignal              = PbSignal.newInstance();
        private final PbSignal                       extEndSignal                = PbSignal.newInstance();

        private Imp(
                PbOptional<String> pathSpecMatched,
                HttpServletRequest request,
                HttpServletResponse response,
                WebServerConnectorName connectName,
                PbIntUnsigned receiveBufferSize,
                WebServerConnectionCounter connectionCounter,
                PbAlert shutdownAlert,
                TraceAnchorFactory anchorFactory) {
            super(SORT, WebServerConnection.class, anchorFactory);
            PbArguments.checkNotNull(pathSpecMatched, "pathSpecMatched");
            PbArguments.checkNotNull(request, "request");
            PbArguments.checkNotNull(response, "response");
            PbArguments.checkNotNull(connectName, "connectName");
            PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
            PbArguments.checkNotNull(connectionCounter, "connectionCounter");
            PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");
            this.fixPathSpecMatched = pathSpecMatched;
            this.fixRequest = request;
            this.fixResponse = response;
            this.fixConnectorName = connectName;
            this.fixConnectionCounter = connectionCounter;
            // This increment is undone in stateEnd only while extShutdownGracefully is true;
            // setShutdownGracefully moves the count when that flag changes before the end.
            this.fixConnectionCounter.increment();
            this.extShutdownGracefully = true;
            this.fixShutdownAlert = shutdownAlert;
            // The shutdown signal is attached to the shared alert now, but the task listens to it
            // only from startImpl onwards.
            this.fixShutdownAlert.addSignal(fixShutdownSignal);
            // newInstance has refused the methods WebServerHttpMethod does not know.
            this.fixMethod = WebServerHttpMethod.fromString(request.getMethod()).get();
            // Looks up an existing session without creating one; sessions are created later only
            // by the create-or-set methods.
            this.extSession = WebServerSessionUtils.getSession(fixRequest);
            if (this.extSession.isPresent()) {
                this.fixInitiatingUser = extSession.get().getUser();
            } else {
                this.fixInitiatingUser = PbOptional.empty();
            }
            // Async mode starts before the snapshot below, so from here on the request stays open
            // until stateEnd calls complete.
            this.intAsyncContext = request.startAsync();
            // In the servlet API a timeout of zero or less means the container applies no async
            // timeout, so the connection stays open until this task completes it.
            this.intAsyncContext.setTimeout(0);
            this.intAsyncContext.addListener(new AsyncListenerImpl());
            this.intReceiveBuffer = new byte[receiveBufferSize.intValue()];
            // With a zero-size buffer the body is never read: input counts as finished and the
            // finished signal is asserted at once, and stateInit opens no input stream.
            if (intReceiveBuffer.length == 0) {
                intReceiveFinished = true;
                extReceiveFinishedSignal.setAsserted();
            }
            // Starting set lets the first send go without waiting.
            extSendReadyAlert.set();
            isTrs.setProperty("localAddress", fixRequest.getLocalAddr());
            isTrs.setProperty("remoteAddress", fixRequest.getRemoteAddr());
            this.fixRequestLocale = fixRequest.getLocale();
            PbAsserts.assertNotNull(fixRequestLocale, "fixRequestLocale");
            this.fixRequestContentType = PbOptional.ofNullable(fixRequest.getContentType());
            String localAddr = fixRequest.getLocalAddr();
            PbAsserts.assertNotNull(localAddr, "localAddr");
            try {
                // A local address the container reports but InAddress cannot parse is turned into
                // an AssertionError and so escapes newInstance.
                this.fixRequestLocalAddress = InAddress.valueOfHost(localAddr);
            } catch (PbParsingException e) {
                throw new AssertionError(String.format(
                    "Parsing local address failed. Address: %s",
                    localAddr),
                    e);
            }
            int localPort = fixRequest.getLocalPort();
            PbAsserts.assertNotNull(localPort, "localPort");
            // Both ports must pass TcpPort.isOk before a TcpPort is built; the remote port below
            // is checked the same way.
            PbAsserts.assertTrue(TcpPort.isOk(localPort), "TcpPort.isOk(localPort)");
            this.fixRequestLocalPort = TcpPort.newInstance(localPort);
            String remoteAddr = fixRequest.getRemoteAddr();
            PbAsserts.assertNotNull(remoteAddr, "remoteAddr");
            try {
                this.fixRequestRemoteAddress = InAddress.valueOfHost(remoteAddr);
            } catch (PbParsingException e) {
                throw new AssertionError(String.format(
                    "Parsing remote address failed. Address: %s",
                    remoteAddr),
                    e);
            }
            int remotePort = fixRequest.getRemotePort();
            PbAsserts.assertNotNull(remotePort, "remotePort");
            PbAsserts.assertTrue(TcpPort.isOk(remotePort), "TcpPort.isOk(remotePort)");
            this.fixRequestRemotePort = TcpPort.newInstance(remotePort);
            long contentLength = fixRequest.getContentLengthLong();
            // getContentLengthLong returns -1 when the length is unknown, which maps to Absent; a
            // length of 0 stays Present(0).
            if (contentLength < 0) {
                this.fixRequestContentLength = PbOptional.empty();
            } else {
                this.fixRequestContentLength = PbOptional.of(PbLongUnsigned.valueOf(contentLength));
            }
            this.fixRequestCharacterEncoding = PbOptional.ofNullable(fixRequest.getCharacterEncoding());
            // Headers come from Jetty's base request so every field is copied in order, duplicates
            // included; getRequestHeader later returns the first match by name.
            Request baseRequest = Request.getBaseRequest(request);
            HttpFields httpFields = baseRequest.getHttpFields();
            HttpHeaderList.Builder builder = HttpHeaderList.Builder.newInstance(httpFields.size());
            for (HttpField httpField : httpFields) {
                builder.add(HttpHeader.newInstance(httpField.getName(), httpField.getValue()));
            }
            this.fixRequestHeaders = builder.build();
            Cookie[] cookies = fixRequest.getCookies();
            // getCookies returns null when the request has none, so an empty array is stored to
            // spare callers a null check.
            if (cookies == null) {
                cookies = new Cookie[0];
            }
            this.fixRequestCookies = cookies;
            this.fixRequestParameters = ImmutableMap.copyOf(fixRequest.getParameterMap());
            // getRequestURL excludes the query string, so the IRI is built without it and the
            // query is kept separately for getIri.
            this.fixIri = Iri.newInstance(fixRequest.getRequestURL().toString());
            this.fixQuery = IriQuery.fromString(PbOptional.ofNullable(fixRequest.getQueryString()));
            this.fixUri = fixRequest.getRequestURI();
            PbAsserts.assertNotNull(fixUri, "fixUri");
            String scheme = fixRequest.getScheme();
            String serverName = fixRequest.getServerName();
            int port = fixRequest.getServerPort();
            Url.Builder builder1 = Url.Builder.newInstance(scheme, serverName);
            // Default ports are left out of the base URL: http with 80 or https with 443 gives
            // scheme and host only, while https with 8443 gets the port set.
            boolean defaultPort = (scheme.equalsIgnoreCase("http") && port == 80
                    || (scheme.equalsIgnoreCase("https") && port == 443));
            if (!defaultPort) {
                builder1.setPort(port);
            }
            this.fixBaseUrl = builder1.build();
        }

        /**
         * @return {@code Present(pathSpecMatched)}: The given request parameter
         *         {@code pathSpecMatched}. This might be {@code Absent()}!
         */
        public PbOptional<String> getPathSpecMatched() {
            synchronized (isMonitor) {
                checkReleased();
                return fixPathSpecMatched;
            }
        }

        public WebServerHttpMethod getMethod() {
            synchronized (isMonitor) {
                checkReleased();
                return fixMethod;
            }
        }

        public WebServerConnectorName getConnectorName() {
            synchronized (isMonitor) {
                checkReleased();
                return fixConnectorName;
            }
        }

        // Session /////////////////////////////////////////////////////////////

        /**
         * Returns the present {@link WebServerSession} without retaining it or
         * {@link PbOptional#empty() Absent} if there is no session for this
         * request.
         */
        public PbOptional<WebServerSession> session() {
            synchronized (isMonitor) {
                checkReleased();
                return extSession;
            }
        }

        /**
         * Returns a new reference to the present session, if any.
         */
        public PbOptional<WebServerSession> getSession() {
            synchronized (isMonitor) {
                checkReleased();
                // The retained optional belongs to the caller; the copy in extSession keeps its
                // own reference until onReleaseImpl.
                return PbRcReferences.retain(extSession);
            }
        }

        public WebServerSession sessionOrCreateSession() {
            synchronized (isMonitor) {
                checkReleased();
                // A session is created only when none is held; PbRcReferences.set then puts it in
                // place of the empty value.
                if (!extSession.isPresent()) {
                    extSession = PbRcReferences.set(
                        extSession,
                        WebServerSessionUtils.getSessionOrCreate(fixRequest));
                    PbAsserts.assertPresent(extSession, "extSession");
                }
                return extSession.get();
            }
        }

        /**
         * Returns a new reference to the session, creating it if needed.
         */
        public WebServerSession getSessionOrCreateSession() {
            synchronized (isMonitor) {
                checkReleased();
                if (!extSession.isPresent()) {
                    extSession = PbRcReferences.set(
                        extSession,
                        WebServerSessionUtils.getSessionOrCreate(fixRequest));
                    PbAsserts.assertPresent(extSession, "extSession");
                }
                // Unlike sessionOrCreateSession, the returned session carries an extra reference
                // for the caller.
                return PbRcReferences.retain(extSession.get());
            }
        }

        /**
         * Returns the {@link UsrUser} that was set at the session when this
         * connection was created or the {@link PbOptional#empty() Absent}
         * object if there was no session or no user information at the session.
         */
        public PbOptional<UsrUser> initiatingUser() {
            synchronized (isMonitor) {
                checkReleased();
                return fixInitiatingUser;
            }
        }

        /**
         * Returns a new reference to the initiating user, if any.
         */
        public PbOptional<UsrUser> getInitiatingUser() {
            synchronized (isMonitor) {
                checkReleased();
                return PbRcReferences.retain(fixInitiatingUser);
            }
        }

        /**
         * Gets the user information from the session.
         *
         * @return {@code Absent()} if this request has no session or the session
         *         has no user information.
         */
        public PbOptional<UsrUser> getUser() {
            synchronized (isMonitor) {
                checkReleased();
                // Without a session there is no user, and none is created just to read it.
                if (!extSession.isPresent()) {
                    return PbOptional.empty();
                }
                return extSession.get().getUser();
            }
        }

        /**
         * Sets user information.
         * If there is no session for this request and {@code user} is
         * {@code Present(...)} a new session will be created.
         */
        public void setUser(PbOptional<UsrUser> user) {
            PbArguments.checkNotNull(user, "user");
            synchronized (isMonitor) {
                checkReleased();
                // A present user forces a session to exist first; an absent user only clears the
                // user on a session that already exists.
                if (user.isPresent()) {
                    if (!extSession.isPresent()) {
                        extSession = PbRcReferences.set(
                            extSession,
                            WebServerSessionUtils.getSessionOrCreate(fixRequest));
                        PbAsserts.assertPresent(extSession, "extSession");
                    }
                    extSession.get().setUser(user);
                } else {
                    if (!extSession.isPresent()) {
                        // Clearing a user when there is no session is a no-op, so no session is
                        // created for it.
                        return;
                    }
                    extSession.get().setUser(user);
                }
            }
        }

        /**
         * Sets user information.
         * If there is no session for this request a new session will be created.
         */
        public void setUser(UsrUser user) {
            synchronized (isMonitor) {
                checkReleased();
                // Unlike the optional overload, this always ensures a session exists.
                if (!extSession.isPresent()) {
                    extSession = PbRcReferences.set(
                        extSession,
                        WebServerSessionUtils.getSessionOrCreate(fixRequest));
                    PbAsserts.assertPresent(extSession, "extSession");
                }
                extSession.get().setUser(user);
            }
        }

        // Request /////////////////////////////////////////////////////////////

        public Locale getRequestLocale() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestLocale;
            }
        }

        public PbOptional<String> getRequestContentType() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestContentType;
            }
        }

        public InAddress getRequestLocalAddress() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestLocalAddress;
            }
        }

        public TcpPort getRequestLocalPort() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestLocalPort;
            }
        }

        public InAddress getRequestRemoteAddress() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestRemoteAddress;
            }
        }

        public TcpPort getRequestRemotePort() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestRemotePort;
            }
        }

        /**
         * Gets the length of the body content in the request
         * (content length).
         *
         * @return {@link PbOptional#of(Object)
         *         Present(PbLongUnsigned.valueOf(<i>n</i>))} where <i>n</i> ≥
         *         {@code 0} for a known length and {@link
         *         PbOptional#empty() Absent} if no content
         *         length is set at the request.
         */
        public PbOptional<PbLongUnsigned> getRequestContentLength() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestContentLength;
            }
        }

        public PbOptional<String> getRequestCharacterEncoding() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestCharacterEncoding;
            }
        }

        /**
         * Returns the value of the specified request header as a String.
         * If the request did not include a header of the specified
         * name, this method returns
         * {@link PbOptional#empty() Absent}. If there are multiple
         * headers with the same name, this method returns the first head in
         * the request, {@link HttpHeaderList#getFirstByName(String)}.
         *
         * @return  {@code Present(value)} the value of the specified header
         *          or {@code Absent()} if there is no header with the
         *          specified name.
         * @pre     name != null
         */
        public PbOptional<String> getRequestHeader(String name) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                checkReleased();
                // The first header with a matching name wins; later duplicates can only be seen
                // through other code.
                HttpHeader httpHeader = fixRequestHeaders.getFirstByName(name).orElse(null);
                if (httpHeader != null) {
                    return PbOptional.of(httpHeader.getValue());
                }
                return PbOptional.empty();
            }
        }

        /**
         * Returns the array of request cookies. An empty array will be returned
         * if there are no cookies.
         */
        public Cookie[] getRequestCookies() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestCookies;
            }
        }

        public ImmutableMap<String, String[]> getRequestParameters() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRequestParameters;
            }
        }

        public String[] getRequestParameterValues(String name) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                checkReleased();
                String[] result = fixRequestParameters.get(name);
                // A missing parameter yields an empty array rather than null.
                if (result == null) {
                    result = new String[0];
                }
                return result;
            }
        }

        public PbOptional<String> getRequestParameterValue(String name) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                checkReleased();
                String[] result = fixRequestParameters.get(name);
                if (result == null) {
                    return PbOptional.empty();
                }
                // Absent is returned both for a missing name and for a name mapped to an empty
                // array; otherwise only the first value is returned.
                if (result.length > 0) {
                    return PbOptional.of(result[0]);
                }
                return PbOptional.empty();
            }
        }

        /**
         * @param inlcudeQuery  {@code true} appends the request's query if
         *                      present.
         */
        public Iri getIri(boolean inlcudeQuery) {
            synchronized (isMonitor) {
                checkReleased();
                Iri result = fixIri;
                // The query is inserted only when asked for and when the request carried one;
                // otherwise the IRI built from the request URL is returned as is.
                if (inlcudeQuery && fixQuery.isPresent()) {
                    result = result.insertQuery(fixQuery.get());
                }
                return result;
            }
        }

        /**
         * Returns the part of {@code request}'s {@link Iri request IRI}:
         * The URI describes the path component of this IRI.
         */
        public String getUri() {
            synchronized (isMonitor) {
                checkReleased();
                return fixUri;
            }
        }

        /**
         * Returns the base for fully specified urls.
         */
        public Url getBaseUrl() {
            synchronized (isMonitor) {
                checkReleased();
                return fixBaseUrl;
            }
        }

        // Response ////////////////////////////////////////////////////////////

        public Locale getResponseLocale() {
            synchronized (isMonitor) {
                checkReleased();
                // Read from the live response, so it reflects earlier setResponseLocale calls.
                return fixResponse.getLocale();
            }
        }

        public void setResponseLocale(Locale locale) {
            PbArguments.checkNotNull(locale, "locale");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setLocale(locale);
            }
        }

        public PbOptional<String> getResponseContentType() {
            synchronized (isMonitor) {
                checkReleased();
                return PbOptional.ofNullable(fixResponse.getContentType());
            }
        }

        /**
         * @param contentType   the MIME type of the content
         */
        public void setResponseContentType(PbOptional<String> contentType) {
            PbArguments.checkNotNull(contentType, "contentType");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setContentType(contentType.orElse(null));
            }
        }

        public void setResponseContentType(String contentType) {
            PbArguments.checkNotNull(contentType, "contentType");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setContentType(contentType);
            }
        }

        public PbOptional<PbLongUnsigned> getResponseContentLength() {
            synchronized (isMonitor) {
                checkReleased();
                // The length is read back from the header rather than stored here. A missing
                // header, a value such as "abc" or a negative value such as "-1" gives Absent;
                // "42" gives Present(42).
                String contentLengthStr = fixResponse.getHeader("Content-Length");
                if (contentLengthStr == null) {
                    return PbOptional.empty();
                }
                long contentLengthLong;
                try {
                    contentLengthLong = Long.parseLong(contentLengthStr);
                } catch (NumberFormatException e) {
                    return PbOptional.empty();
                }
                if (contentLengthLong < 0L) {
                    return PbOptional.empty();
                }
                return PbOptional.of(PbLongUnsigned.valueOf(contentLengthLong));
            }
        }

        /**
         * Sets the length of the content body in the response
         * In HTTP servlets, this method sets the HTTP Content-Length header.
         * If contentLength == {@link PbOptional#empty() Absent} an
         * eventually set header will be removed from the response.
         */
        public void setResponseContentLength(PbOptional<PbLongUnsigned> contentLength) {
            PbArguments.checkNotNull(contentLength, "contentLength");
            synchronized (isMonitor) {
                checkReleased();
                if (contentLength.isPresent()) {
                    fixResponse.setContentLengthLong(contentLength.get().longValue());
                } else {
                    // Setting the header to null is the path used to drop a Content-Length set
                    // earlier.
                    fixResponse.setHeader("Content-Length", null);
                }
            }
        }

        /**
         * @pre contentLength ≥ 0
         */
        public void setResponseContentLength(PbLongUnsigned contentLength) {
            PbArguments.checkNotNull(contentLength, "contentLength");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setContentLengthLong(contentLength.longValue());
            }
        }

        public void setResponseContentLength(long contentLength) {
            setResponseContentLength(PbLongUnsigned.valueOf(contentLength));
        }

        public PbOptional<String> getResponseCharacterEncoding() {
            synchronized (isMonitor) {
                checkReleased();
                return PbOptional.ofNullable(fixResponse.getCharacterEncoding());
            }
        }

        public void setResponseCharacterEncoding(PbOptional<String> characterEncoding) {
            PbArguments.checkNotNull(characterEncoding, "characterEncoding");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setCharacterEncoding(characterEncoding.orElse(null));
            }
        }

        public void setResponseCharacterEncoding(String characterEncoding) {
            PbArguments.checkNotNull(characterEncoding, "characterEncoding");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setCharacterEncoding(characterEncoding);
            }
        }

        /**
         * @return a copy of response cookies
         */
        public Cookie[] getResponseCookies() {
            synchronized (isMonitor) {
                checkReleased();
                // A copy is returned so callers cannot change the tracked list.
                Cookie[] result = new Cookie[responseCookies.size()];
                responseCookies.toArray(result);
                return result;
            }
        }

        public void addResponseCookie(Cookie cookie) {
            PbArguments.checkNotNull(cookie, "cookie");
            synchronized (isMonitor) {
                checkReleased();
                // The cookie is recorded locally before it goes to the response, so
                // getResponseCookies can list it.
                responseCookies.add(cookie);
                fixResponse.addCookie(cookie);
            }
        }

        /**
         * Adds the specified header to the response.
         * Setting an already set header will result in the header gets
         * added twice.
         * <p>This method allows response headers to have multiple values.</p>
         */
        public void addResponseHeader(String name, String value) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(value, "value");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.addHeader(name, value);
            }
        }

        /**
         * Adds the specified header with an int value.
         * Setting an already set header will result in the header gets
         * added twice.
         * <p>This method allows response headers to have multiple values.</p>
         *
         * @pre name != null
         */
        public void addResponseHeaderAsInt(String name, int value) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.addIntHeader(name, value);
            }
        }

        /**
         * Adds the specified date header.
         * Setting an already set header will result in the header gets
         * added twice.
         * <p>This method allows response headers to have multiple values.</p>
         *
         * @pre name != null
         */
        public void addResponseHeaderAsTimestamp(String name, long timestamp) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(timestamp, "timestamp");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.addDateHeader(name, timestamp);
            }
        }

        /**
         * Sets a response header with the given name and value.
         * A response must have a header with the given name
         * before method returns.
         * <p>Headers set after committing a response will be ignored.</p>
         *
         * @see #addResponseHeader(String, String)
         */
        public void setResponseHeader(String name, String value) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(value, "value");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setHeader(name, value);
            }
        }

        /**
         * Sets a response header with the given name and integer value.
         * A response must have a header with the given name
         * before method returns.
         * <p>Headers set after committing a response will be ignored.</p>
         *
         * @see #addResponseHeaderAsInt(String, int)
         */
        public void setResponseHeaderAsInt(String name, int value) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setIntHeader(name, value);
            }
        }

        /**
         * Sets a response header with the given name and date value.
         * A response must have a header with the given name
         * before method returns.
         * <p>Headers set after committing a response will be ignored.</p>
         *
         * @pre name != null
         *
         * @see #addResponseHeaderAsTimestamp(String, long)
         */
        public void setResponseHeaderAsTimestamp(String name, long timestamp) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(timestamp, "timestamp");
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setDateHeader(name, timestamp);
            }
        }

        /**
         * Removes a response header by name.
         *
         * @pre name != null
         */
        public void removeResponseHeader(String name) {
            PbArguments.checkNotNull(name, "name");
            synchronized (isMonitor) {
                checkReleased();
                // Passing null as the value is how a header is removed.
                fixResponse.setHeader(name, null);
            }
        }

        /**
         * Sets response status code.
         */
        public void setResponseStatus(int status) {
            synchronized (isMonitor) {
                checkReleased();
                fixResponse.setStatus(status);
            }
        }

        /**
         * Sets the Location response header to the given location.
         */
        public void setResponseLocationHeader(String location) {
            synchronized (isMonitor) {
                checkReleased();
                // The Location header is built by WebServerHttpResponseUtils, which also gets the
                // request.
                WebServerHttpResponseUtils.setLocationHeader(
                    fixRequest,
                    fixResponse,
                    location);
            }
        }

        // Receive /////////////////////////////////////////////////////////////

        public boolean isReceiveReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extReceiveReadyAlert.isSet();
            }
        }

        public void addReceiveReadyAlertable(PbAlertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveReadyAlert.addAlertable(alertable);
            }
        }

        public void removeReceiveReadyAlertable(PbAlertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveReadyAlert.removeAlertable(alertable);
            }
        }

        public boolean isReceiveFinished() {
            synchronized (isMonitor) {
                checkReleased();
                return extReceiveFinishedSignal.isAsserted();
            }
        }

        public void addReceiveFinishedSignalable(PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.addSignalable(signalable);
            }
        }

        public void removeReceiveFinishedSignalable(PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Gets the number of currently available bytes of the current
         * receive buffer.
         */
        public int available() {
            synchronized (isMonitor) {
                checkReleased();
                // The offset is also the count of buffered bytes, because bytes always start at
                // position 0.
                return intReceiveBufferOffset;
            }
        }

        public PbBuffer receive() {
            synchronized (isMonitor) {
                checkReleased();
                boolean schedule = false;
                // The copy covers every buffered byte; for example with 5 bytes buffered the
                // result has those 5 and the offset goes back to 0.
                PbBuffer result = PbBuffer.copyOf(
                    intReceiveBuffer,
                    0,
                    intReceiveBufferOffset);
                // When the buffer was full, stateActive stopped reading with intReadPossible still
                // true, so the task must be rescheduled to read on now that space is free; nothing
                // else would wake it.
                schedule = (intReceiveBufferOffset == intReceiveBuffer.length)
                        && !intReceiveFinished;
                intReceiveBufferOffset = 0;
                extReceiveReadyAlert.unset();
                // Once input has ended, draining the buffer is the last step: the buffer becomes
                // empty and the finished signal is asserted.
                if (intReceiveFinished) {
                    intReceiveBuffer = new byte[0];
                    extReceiveFinishedSignal.setAsserted();
                }
                if (schedule) {
                    isTask.schedule();
                }
                return result;
            }
        }

        /**
         * Receives the next {@code maxBytesCount} bytes.
         * If there are less than {@code maxBytesCount} bytes available
         * in the current stream buffer, the result will contain all bytes
         * of the current stream buffer.
         *
         * @return A copy of the first <i>n</i> (<i>n</i> ≤
         *         {@code maxBytesCount}) bytes of this input stream's
         *         data.
         * @pre maxBytesCount ≥ 0
         * @post return.length == min(available(), maxBytesCount)
         */
        public PbBuffer receive(int maxBytesCount) {
            PbArguments.checkGreaterOrEqual(maxBytesCount, "maxBytesCount", 0, "0");
            synchronized (isMonitor) {
                checkReleased();
                if (maxBytesCount == 0) {
                    // A zero request returns at once without touching the buffer or rescheduling.
                    return PbBuffer.getEmptyInstance();
                }
                boolean schedule = false;
                // Example: a buffer of length 8 holding 8 bytes and maxBytesCount 3 returns bytes
                // 0 to 2, shifts bytes 3 to 7 down to 0 to 4, leaves the offset at 5 and
                // reschedules because the buffer had been full.
                int count = Math.min(intReceiveBufferOffset, maxBytesCount);
                PbBuffer result = PbBuffer.copyOf(intReceiveBuffer, 0, count);
                schedule = (intReceiveBufferOffset == intReceiveBuffer.length)
                        && !intReceiveFinished;
                intReceiveBufferOffset -= count;
                System.arraycopy(intReceiveBuffer, count, intReceiveBuffer, 0, intReceiveBufferOffset);
                // The ready alert is cleared and the end is signalled only when the buffer is
                // fully drained; a partial take keeps it ready.
                if (intReceiveBufferOffset == 0) {
                    extReceiveReadyAlert.unset();
                    if (intReceiveFinished) {
                        intReceiveBuffer = new byte[0];
                        extReceiveFinishedSignal.setAsserted();
                    }
                }
                if (schedule) {
                    isTask.schedule();
                }
                return result;
            }
        }

        public PbLongUnsigned getTotalReceived() {
            synchronized (isMonitor) {
                checkReleased();
                return PbLongUnsigned.valueOf(extTotalReceived);
            }
        }

        // Send ////////////////////////////////////////////////////////////////

        public boolean isSendReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extSendReadyAlert.isSet();
            }
        }

        public void sendReadyWait() throws InterruptedException {
            synchronized (isMonitor) {
                checkReleased();
            }
            // Waits without the monitor so listener callbacks and the task can still take it and
            // set the alert.
            extSendReadyAlert.waitSet();
        }

        public void addSendReadyAlertable(PbAlertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extSendReadyAlert.addAlertable(alertable);
            }
        }

        public void removeSendReadyAlertable(PbAlertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extSendReadyAlert.removeAlertable(alertable);
            }
        }

        public PbFutureResult<PbOptional<Void>, WebServerConnectionException> send(PbBuffer buffer) {
            PbArguments.checkNotNull(buffer, "buffer");
            synchronized (isMonitor) {
                checkReleased();
                // After ERROR or END a send fails through a completed future instead of an
                // exception, so callers see failures the same way as write errors.
                if (intState != State.INIT && intState != State.ACTIVE) {
                    return PbConstFutureResult.newInstance(WebServerConnectionException.newInstance(
                        String.format("Sending is no longer possible. State: %s", intState)));
                }
                // Only one send may be pending; callers must wait for the future or for send-ready
                // before sending again.
                if (intSendBuffer != null) {
                    throw new IllegalStateException("Send pending.");
                }
                PbAsserts.assertNull(intSendResult, "intSendResult");
                PbAsserts.assertEqual(intSendBufferOffset, "intSendBufferOffset", 0, "0");
                extSendReadyAlert.unset();
                // The buffer is copied to a byte array at call time, so later use of the caller's
                // buffer does not affect the bytes written.
                intSendBuffer = buffer.toByteArray();
                intSendResult = PbSimpleFutureResult.newInstance();
                // The task writes the data in stateActive; the future completes there, in
                // stateError or in stateEnd.
                isTask.schedule();
                return intSendResult;
            }
        }

        public PbLongUnsigned getTotalSent() {
            synchronized (isMonitor) {
                checkReleased();
                return PbLongUnsigned.valueOf(extTotalSent);
            }
        }

        // Control /////////////////////////////////////////////////////////////

        public boolean isShutdownGracefully() {
            synchronized (isMonitor) {
                checkReleased();
                return extShutdownGracefully;
            }
        }

        public void setShutdownGracefully(boolean shutdownGracefully) {
            synchronized (isMonitor) {
                checkReleased();
                // Calling with the current value does nothing, so the counter moves only on a real
                // change.
                if (extShutdownGracefully == shutdownGracefully) {
                    return;
                }
                if (shutdownGracefully) {
                    extShutdownGracefully = true;
                    // After the end the counter has already been settled in stateEnd, so only open
                    // connections move it.
                    if (!extEndSignal.isAsserted()) {
                        fixConnectionCounter.increment();
                    }
                } else {
                    extShutdownGracefully = false;
                    if (!extEndSignal.isAsserted()) {
                        fixConnectionCounter.decrement();
                    }
                }
            }
        }

        /**
         * @return whether an error occurred on this connection.
         */
        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();
                return extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.removeSignalable(signalable);
            }
        }

        /**
         * @return whether this connection has ended.
         */
        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(PbSignalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        // Methods /////////////////////////////////////////////////////////////

        @Override
        protected void onReleaseImpl() {
            // Detaching in this order undoes startImpl and then the constructor's registration on
            // the shared alert.
            fixShutdownSignal.removeSignalable(isTask.asSignalable());
            fixShutdownAlert.removeSignal(fixShutdownSignal);
            // Both the session and the initiating user hold references that are given up here.
            PbRcReferences.cleanup(extSession);
            PbRcReferences.cleanup(fixInitiatingUser);
        }

        @Override
        protected void startImpl() {
            // Attaching the task to the shutdown signal makes a shutdown wake the task so
            // stateActive can check it.
            fixShutdownSignal.addSignalable(isTask.asSignalable());
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            State oldState;
            // Each pass runs the handler of the current state; when a handler changes the state
            // the loop runs the new handler at once, so one run can go INIT to ACTIVE to END. It
            // stops when a handler leaves the state unchanged.
            do {
                oldState = intState;
                switch (intState) {
                case INIT:
                    stateInit();
                    break;
                case ACTIVE:
                    stateActive();
                    break;
                case ERROR:
                    stateError();
                    break;
                case END:
                    stateEnd();
                    break;
                default:
                    // Reached only if State gains a value this switch does not handle.
                    throw new PbUnimplementedEnumError(intState);
                }
            } while (oldState != intState);
        }

        // States //////////////////////////////////////////////////////////////

        private void stateInit() {
            PbAsserts.assertNull(intInputStream, "intInputStream");
            // A zero-size receive buffer skips opening the input stream entirely, so the body is
            // never read.
            if (intReceiveBuffer.length > 0) {
                try {
                    intInputStream = intAsyncContext.getRequest().getInputStream();
                } catch (IOException e) {
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(
                        getClass(),
                        "stateInit",
                        "Creating input stream failed: %s",
                        e,
                        false,
                        e.getMessage());
                    intState = State.ERROR;
                    return;
                }
                try {
                    // Setting the read listener makes the container call onDataAvailable, which
                    // enables reading in stateActive.
                    intInputStream.setReadListener(new ReadListenerImpl());
                } catch (IllegalStateException e) {
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(
                        getClass(),
                        "stateInit",
                        "Setting the read listener failed: %s",
                        e,
                        false,
                        e.getMessage());
                    intState = State.ERROR;
                    return;
                }
            }
            // Both with and without an input stream the machine continues straight to ACTIVE in
            // the same run.
            intState = State.ACTIVE;
        }

        private void stateActive() {
            // Reading runs only while the stream is open and the container has signalled data.
            if (intInputStream != null && !intInputStream.isFinished()) {
                while (intReadPossible) {
                    isTrs.append(getClass(), "stateActive", "intReadPossible == true");
                    PbIntegers.assertSubOk(intReceiveBuffer.length, "intReceiveBuffer.length", intReceiveBufferOffset, "intReceiveBufferOffset");
                    int remaining = intReceiveBuffer.length - intReceiveBufferOffset;
                    PbAsserts.assertGreaterOrEqual(remaining, "remaining", 0, "0");
                    // A full buffer stops reading with intReadPossible left true; receive
                    // reschedules the task once space is freed.
                    if (remaining == 0) {
                        break;
                    }
                    int res;
                    try {
                        // Reads straight into the free tail of the buffer, at most the free space.
                        res = intInputStream.read(intReceiveBuffer, intReceiveBufferOffset, remaining);
                    } catch (IOException e) {
                        isTrs.setNotable();
                        isTrs.appendFmtBuffer(
                            getClass(),
                            "stateActive",
                            "Reading failed: %s",
                            e,
                            false,
                            e.getMessage());
                        intState = State.ERROR;
                        isTask.schedule();
                        return;
                    }
                    // End of stream stops the loop; the finished check below then sees isFinished.
                    if (res == -1) {
                        break;
                    }
                    if (res > 0) {
                        isTrs.append(getClass(), "stateActive", "Bytes read: " + res);
                        PbIntegers.assertAddOk(intReceiveBufferOffset, "intReceiveBufferOffset", res, "res");
                        intReceiveBufferOffset += res;
                        PbLongs.assertAddOk(extTotalReceived, "intTotalReceived", res, "res");
                        extTotalReceived += res;
                        // The consumer sees data only after the offset and total are updated.
                        extReceiveReadyAlert.set();
                    }
                    // Once isReady is false the loop stops, and reading resumes only after the
                    // next onDataAvailable.
                    if (!intInputStream.isReady()) {
                        intReadPossible = false;
                        isTrs.append(getClass(), "stateActive", "intReadPossible:= false");
                    }
                }
            }
            // A null input stream means the zero-size buffer case, which counts as finished. The
            // finished signal is asserted now only if nothing is buffered; otherwise the receive
            // call that drains the buffer asserts it.
            if (   !intReceiveFinished
                   && (intInputStream == null || intInputStream.isFinished())) {
                isTrs.append(getClass(), "stateActive", "Total bytes read: " + extTotalReceived);
                intReceiveFinished = true;
                if (intReceiveBufferOffset == 0) {
                    intReceiveBuffer = new byte[0];
                    extReceiveFinishedSignal.setAsserted();
                }
            }
            if (intSendBuffer != null) {
                isTrs.append(getClass(), "stateActive", "Send buffer exists.");
                // The output stream and its write listener are set up on the first pending send;
                // writing starts only after onWritePossible sets intWritePossible.
                if (intOutputStream == null) {
                    try {
                        intOutputStream = intAsyncContext.getResponse().getOutputStream();
                    } catch (IOException e) {
                        isTrs.setNotable();
                        isTrs.appendFmtBuffer(
                            getClass(),
                            "stateActive",
                            "Creating output stream failed: %s",
                            e,
                            false,
                            e.getMessage());
                        intState = State.ERROR;
                        return;
                    }
                    try {
                        intOutputStream.setWriteListener(new WriteListenerImpl());
                    } catch (IllegalStateException e) {
                        isTrs.setNotable();
                        isTrs.appendFmtBuffer(
                            getClass(),
                            "stateActive",
                            "Setting the write listener failed: %s",
                            e,
                            false,
                            e.getMessage());
                        intState = State.ERROR;
                        return;
                    }
                }
                // A pending send buffer always comes with its future, set together in send.
                PbAsserts.assertNotNull(intSendResult, "intSendResult");
                while (intWritePossible) {
                    isTrs.append(getClass(), "stateActive", "intWritePossible == true");
                    // Completion is checked at the top of an iteration, so after the last write it
                    // needs another pass with writes still possible; if isReady went false, the
                    // future completes on the next onWritePossible. An empty send completes on the
                    // first pass.
                    if (intSendBufferOffset == intSendBuffer.length) {
                        extSendReadyAlert.set();
                        intSendBuffer = null;
                        intSendBufferOffset = 0;
                        intSendResult.set(PbOptional.empty());
                        intSendResult = null;
                        break;
                    }
                    PbIntegers.assertSubOk(intSendBuffer.length, "intSendBuffer.length", intSendBufferOffset, "intSendBufferOffset");
                    int remaining = intSendBuffer.length - intSendBufferOffset;
                    PbAsserts.assertGreaterOrEqual(remaining, "remaining", 0, "0");
                    // The write is bounded by the remaining bytes and MAX_BYTES_PER_WRITE.
                    int size = remaining > MAX_BYTES_PER_WRITE
                            ? MAX_BYTES_PER_WRITE : (int)remaining;
                    try {
                        intOutputStream.write(
                            intSendBuffer,
                            intSendBufferOffset,
                            size);
                    } catch (IOException e) {
                        isTrs.setNotable();
                        isTrs.appendFmtBuffer(
                            getClass(),
                            "stateActive",
                            "Writing failed: %s",
                            e,
                            false,
                            e.getMessage());
                        // On a failed write the pending send is dropped and its future fails
                        // before the state moves to ERROR, so stateError finds no send to abort.
                        intSendBuffer = null;
                        intSendBufferOffset = 0;
                        intSendResult.setException(
                                WebServerConnectionException.newInstance(e));
                        intSendResult = null;
                        intState = State.ERROR;
                        return;
                    }
                    isTrs.append(getClass(), "stateActive", "Bytes written: " + size);
                    PbIntegers.assertAddOk(intSendBufferOffset, "intSendBufferOffset", size, "size");
                    intSendBufferOffset += size;
                    PbLongs.assertAddOk(extTotalSent, "extTotalSent", size, "size");
                    extTotalSent += size;
                    // When the container cannot take more, writing waits for the next
                    // onWritePossible.
                    if (!intOutputStream.isReady()) {
                        intWritePossible = false;
                        isTrs.append(getClass(), "stateActive", "intWritePossible:= false");
                    }
                }
            }
            // A halt waits until no send is pending, so a graceful end still flushes the current
            // send.
            if (extHalt && intSendBuffer == null) {
                intState = State.END;
                return;
            }
            // A shutdown ends the connection here only when graceful shutdown was switched off; a
            // graceful connection keeps running until it is halted.
            if (   fixShutdownSignal.isAsserted()
                   && !extShutdownGracefully) {
                intState = State.END;
                return;
            }
        }

        private void stateError() {
            // The error signal is asserted before the end signal, which stateEnd asserts next.
            extErrorSignal.setAsserted();
            // Input is treated as finished; buffered bytes stay available to receive, which then
            // asserts the finished signal.
            intReceiveFinished = true;
            if (intReceiveBufferOffset == 0) {
                intReceiveBuffer = new byte[0];
                extReceiveFinishedSignal.setAsserted();
            }
            // A pending send fails here so it cannot be left open when the task ends.
            if (intSendBuffer != null) {
                PbAsserts.assertNotNull(intSendResult, "intSendResult");
                isTrs.append(
                    getClass(),
                    "stateError",
                    "Writing aborted because connection is in error state.");
                intSendBuffer = null;
                intSendBufferOffset = 0;
                intSendResult.setException(WebServerConnectionException.newInstance(
                    "Send aborted because connection is in error state."));
                intSendResult = null;
            }
            // ERROR always moves on to END in the same run.
            intState = State.END;
        }

        private void stateEnd() {
            isTrs.append(
                getClass(),
                "stateEnd",
                "Disconnecting...");
            // A send is still pending here only on the non-graceful shutdown path, since the halt
            // path needs no pending send and ERROR clears it; the assertion checks that.
            if (intSendBuffer != null) {
                PbAsserts.assertNotNull(intSendResult, "intSendResult");
                PbAsserts.assertFalse(extShutdownGracefully, "extShutdownGracefully");
                isTrs.append(
                    getClass(),
                    "stateEnd",
                    "Writing aborted because gracefull shutdown is deactivated.");
                intSendBuffer = null;
                intSendBufferOffset = 0;
                intSendResult.setException(WebServerConnectionException.newInstance(
                    "Send aborted because gracefull shutdown is deactivated."));
                intSendResult = null;
            }
            if (intInputStream != null) {
                try {
                    // A failure to close either stream is only traced, so the async request is
                    // still completed below.
                    intInputStream.close();
                } catch (IOException e) {
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(
                        getClass(),
                        "stateEnd",
                        "Closing input stream failed: %s",
                        e,
                        false,
                        e.getMessage());
                }
            }
            if (intOutputStream != null) {
                try {
                    intOutputStream.close();
                } catch (IOException e) {
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(
                        getClass(),
                        "stateEnd",
                        "Closing output stream failed: %s",
                        e,
                        false,
                        e.getMessage());
                }
            }
            isTrs.append(
                getClass(),
                "stateEnd",
                "Completing async request...");
            try {
                // complete ends the servlet async cycle; an IllegalStateException is traced, not
                // rethrown, so the counter and end signal below are still handled.
                intAsyncContext.complete();
                isTrs.append(
                    getClass(),
                    "stateEnd",
                    "Async request completed.");
            } catch (IllegalStateException e) {
                isTrs.setNotable();
                isTrs.appendFmtBuffer(
                    getClass(),
                    "stateEnd",
                    "Completing async request failed: %s",
                    e,
                    false,
                    e.getMessage());
            }
            // Only a graceful connection is still counted, so only then is the count lowered.
            if (extShutdownGracefully) {
                fixConnectionCounter.decrement();
            }
            extEndSignal.setAsserted();
            isTrs.append(
                getClass(),
                "stateEnd",
                "Task halt.");
            // After the halt the listeners' isEnded checks make later container callbacks return
            // early.
            isTask.halt();
        }

        // typedefs ////////////////////////////////////////////////////////////

        private static enum State {
            INIT,
            ACTIVE,
            ERROR,
            END;
        }

        /**
         * Async callbacks take isMonitor and ignore events after the task ended; a timeout or
         * error moves INIT or ACTIVE to ERROR and wakes the task, while start and complete are
         * only traced.
         */
        private final class AsyncListenerImpl implements AsyncListener {

            public void onStartAsync(AsyncEvent event) throws IOException {
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.append(
                        getClass(),
                        "onStartAsync",
                        "onStartAsync");
                }
            }

            public void onComplete (AsyncEvent event) throws IOException {
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.append(
                        getClass(),
                        "onComplete",
                        "onComplete");
                }
            }

            public void onTimeout(AsyncEvent event) throws IOException {
                PbArguments.checkNotNull(event, "event");
                Throwable throwable = event.getThrowable();
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.setNotable();
                    if (throwable != null) {
                        isTrs.appendFmtBuffer(
                            getClass(),
                            "onTimeout",
                            "Async request timeout error: %s",
                            throwable,
                            false,
                            throwable.getMessage());
                    } else {
                        isTrs.append(
                            getClass(),
                            "onTimeout",
                            "Async request timeout error.");
                    }
                    // A later state already leads to END, so a timeout then is only traced.
                    if (intState == State.INIT
                            || intState == State.ACTIVE) {
                        intState = State.ERROR;
                        isTask.schedule();
                    }
                }
            }

            public void onError(AsyncEvent event) throws IOException {
                PbArguments.checkNotNull(event, "event");
                Throwable throwable = event.getThrowable();
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.setNotable();
                    if (throwable != null) {
                        isTrs.appendBuffer(
                            getClass(),
                            "onError",
                            "Async request error: " + throwable.getMessage(),
                            throwable,
                            false);
                    } else {
                        isTrs.append(
                            getClass(),
                            "onError",
                            "Async request error.");
                    }
                    if (intState == State.INIT
                            || intState == State.ACTIVE) {
                        intState = State.ERROR;
                        isTask.schedule();
                    }
                }
            }

        }

        /**
         * Read callbacks set intReadPossible or wake the task; stateActive does the reading
         * itself.
         */
        private final class ReadListenerImpl implements ReadListener {

            public void onDataAvailable() throws IOException {
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.append(
                        getClass(),
                        "onDataAvailable",
                        "Reading is possible. State: " + intState);
                    // Data events outside ACTIVE are dropped without setting intReadPossible.
                    if (intState != State.ACTIVE) {
                        return;
                    }
                    intReadPossible = true;
                    isTrs.append(
                        getClass(),
                        "onDataAvailable",
                        "intReadPossible:= true");
                    isTask.schedule();
                }
            }

            public void onAllDataRead() throws IOException {
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.append(
                        getClass(),
                        "onAllDataRead",
                        "All data is read.");
                    // Only wakes the task; stateActive sees isFinished on the input stream and
                    // marks input as finished.
                    isTask.schedule();
                }
            }

            public void onError(Throwable throwable) {
                PbArguments.checkNotNull(throwable, "throwable");
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(
                        getClass(),
                        "onError",
                        "Read listener error: %s",
                        throwable,
                        false,
                        throwable.getMessage());
                    // Only an ACTIVE connection is moved to ERROR; in other states the error is
                    // only traced.
                    if (intState == State.ACTIVE) {
                        intState = State.ERROR;
                        isTask.schedule();
                    }
                }
            }

        }

        /**
         * Write callbacks set intWritePossible and wake the task; the write loop in stateActive
         * does the writing.
         */
        private final class WriteListenerImpl implements WriteListener {

            public void onWritePossible() throws IOException {
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.append(
                        getClass(),
                        "onWritePossible",
                        "Writing is possible. State: " + intState);
                    if (intState != State.ACTIVE) {
                        return;
                    }
                    // With no pending send the event does not set intWritePossible.
                    if (intSendBuffer == null) {
                        return;
                    }
                    intWritePossible = true;
                    isTrs.append(
                        getClass(),
                        "onWritePossible",
                        "intWritePossible:= true");
                    isTask.schedule();
                }
            }

            public void onError(Throwable throwable) {
                PbArguments.checkNotNull(throwable, "throwable");
                synchronized (isMonitor) {
                    if (isTask.isEnded()) {
                        return;
                    }
                    isTrs.setNotable();
                    isTrs.appendFmtBuffer(
                        getClass(),
                        "onError",
                        "Write listener error: %s",
                        throwable,
                        false,
                        throwable.getMessage());
                    // As with read errors, only an ACTIVE connection moves to ERROR, which fails
                    // any pending send in stateError.
                    if (intState == State.ACTIVE) {
                        intState = State.ERROR;
                        isTask.schedule();
                    }
                }
            }

        }

    }

}
