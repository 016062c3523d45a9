/*
 * Wraps one incoming RPC call on the server and holds the client identifier, connection, event
 * transfer session, trace stream, function and payload it was built with. Every accessor and
 * completion method takes the object's monitor and calls checkReleased before touching state. The
 * completion methods each build one kind of protocol response and hand it to the connection, and
 * extCompletedSignal records that a response has been set and notifies registered signalables.
 * Session, user, address and header queries are forwarded to the connection, and creating a new
 * session also informs the event transfer session. On release, an uncompleted request is answered
 * with an unsupported-request response, and then the held references are cleaned up.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcModule;
import de.galberex.rpc.RpcProtocolBadRequestResponse;
import de.galberex.rpc.RpcProtocolChannelSessionEndResponse;
import de.galberex.rpc.RpcProtocolConflictErrorResponse;
import de.galberex.rpc.RpcProtocolInternalServerErrorResponse;
import de.galberex.rpc.RpcProtocolRequestErrorResponse;
import de.galberex.rpc.RpcProtocolRequestExpiredResponse;
import de.galberex.rpc.RpcProtocolServiceUnavailableErrorResponse;
import de.galberex.rpc.RpcProtocolSuccessResponse;
import de.galberex.rpc.RpcProtocolUnsupportedRequestResponse;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerSession;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Server-side view of one RPC call. It is completed at most once: the first complete or
 * completeWithXxx call sets the connection's response, and later calls do nothing. A request
 * released without being completed answers with an unsupported-request response.
 */
public final class RpcRequestImpl extends BaseReferenceCountedObject implements
        RpcRequest {

    /**
     * One sort value is shared by all instances and passed to the reference-counting base class,
     * tying these objects to RpcModule.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(RpcModule.INSTANCE, RpcRequestImpl.class);

    private final String fixClientIdentifier;
    /**
     * This is an owned reference: it is retained in the constructor, cleaned up in onRelease, and
     * it receives the response set by whichever completion path runs first.
     */
    private final RpcServerConnection fixConnection;
    /**
     * Declared with the implementation type because setSessionOfNewConnection and setSession,
     * called below, are not part of the RpcServerClientSession interface.
     */
    private final RpcServerClientSessionImpl fixEventTransferSession;
    /**
     * Taken from the connection's getUser once and cleaned up in onRelease together with the other
     * held references.
     */
    private final PbOptional<UsrUser> fixInitiatingUser;
    private final TraceStream fixTrs;
    private final RpcFunction fixFunction;
    private final PbStore fixPayload;

    /**
     * Serves both as the completed flag that every completion path and onRelease check, and as the
     * notification point for signalables added through addCompletedSignalable.
     */
    private final Signal extCompletedSignal = Signal.newInstance();

    /**
     * Package-private, so requests are created only from within this package, and every one of the
     * six arguments must be non-null.
     */
    RpcRequestImpl(String clientIdentifier, RpcServerConnection connection,
            RpcServerClientSessionImpl eventTransferSession,
            TraceStream trs, RpcFunction function, PbStore payload) {
        super(SORT);

        // The argument checks run before any retain, so if one fails, no reference has been taken
        // yet that would need cleaning up.
        PbArguments.checkNotNull(clientIdentifier, "clientIdentifier");
        PbArguments.checkNotNull(connection, "connection");
        PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(function, "function");
        PbArguments.checkNotNull(payload, "payload");

        this.fixClientIdentifier = clientIdentifier;
        // The connection, event transfer session and trace stream are retained here and cleaned up
        // in onRelease, so they stay usable for this request's whole lifetime.
        this.fixConnection = References.retain(connection);
        this.fixEventTransferSession = References.retain(eventTransferSession);
        // This runs only after the connection is retained, so the event transfer session sees the
        // session the connection already carries.
        this.fixEventTransferSession.setSessionOfNewConnection(this.fixConnection.session());
        this.fixTrs = References.retain(trs);
        this.fixFunction = function;
        this.fixPayload = payload;
        // The user is captured once at construction. Later setUser calls on this request do not
        // change initiatingUser, only getUser.
        this.fixInitiatingUser = this.fixConnection.getUser();
    }

    @Override
    public String getClientIdentifier() {
        // Each accessor repeats this pattern: lock isMonitor, call checkReleased, then return or
        // forward. This puts it in the same lock order as the completion methods and the fallback
        // answer in onRelease.
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixClientIdentifier;
        }
    }

    @Override
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // The null check runs before the monitor is taken, so an invalid argument is rejected
        // without locking.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (this.isMonitor) {
            this.checkReleased();
            // The anchor is attached to this request's own trace stream, the same one traceStream
            // returns.
            anchorFactory.createAndComplete(this.fixTrs);
        }
    }

    @Override
    public TraceStream traceStream() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // Returned without retain, so the caller borrows it and must not clean it up; it stays
            // usable only while this request holds its reference.
            return this.fixTrs;
        }
    }

    @Override
    public RpcFunction getFunction() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixFunction;
        }
    }

    @Override
    public PbStore getPayload() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixPayload;
        }
    }

    @Override
    public RpcServerClientSession getEventTransferSession() {
        // Holding the monitor while checkReleased and the following retain run keeps the release
        // check and the new reference in one step with respect to other synchronized calls.
        synchronized (this.isMonitor) {
            this.checkReleased();
            // The get prefix hands the caller its own reference, which the caller must release.
            // eventTransferSession below returns a borrowed one instead.
            return (RpcServerClientSession) References.retain(this.fixEventTransferSession);
        }
    }

    @Override
    public RpcServerClientSession eventTransferSession() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // Borrowed counterpart of getEventTransferSession, with no retain, so the caller must
            // not clean this reference up.
            return this.fixEventTransferSession;
        }
    }

    @Override
    public void complete() {
        // An empty store is the success payload when there is no result.
        this.complete(PbStore.getEmptyInstance());
    }

    @Override
    public void complete(PbStore result) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // This guard makes every completion path idempotent: only the first outcome reaches
            // the connection, and signalables fire once.
            if (this.extCompletedSignal.isAsserted()) {
                return;
            }
            // Example: complete() followed by completeWithConflict(). The first call builds a
            // success response with an empty store, sets it and asserts the signal. The second
            // finds the signal asserted and returns, so the client sees the success response.
            this.fixConnection
            .setResponse(RpcProtocolSuccessResponse.newInstance(result));
            // The signal is asserted only after setResponse returns, so an exception there leaves
            // the request uncompleted and open to another attempt.
            this.extCompletedSignal.setAsserted();
        }
    }

    @Override
    public void completeWithError(
            RpcClientSessionRequestErrorException exception) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            if (this.extCompletedSignal.isAsserted()) {
                return;
            }
            // The exception is not thrown here; only its name and payload go into a request-error
            // response for the client.
            this.fixConnection
            .setResponse(RpcProtocolRequestErrorResponse.newInstance(
                    exception.getName(), exception.getPayload()));
            this.extCompletedSignal.setAsserted();
        }
    }

    /**
     * This and the remaining completeWith methods repeat complete's guard, setResponse and assert
     * steps, and differ only in the response type built.
     */
    @Override
    public void completeWithBadRequest() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            if (this.extCompletedSignal.isAsserted()) {
                return;
            }
            this.fixConnection
            .setResponse(RpcProtocolBadRequestResponse.newInstance());
            this.extCompletedSignal.setAsserted();
        }
    }

    @Override
    public void completeWithInternalServerError() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            if (this.extCompletedSignal.isAsserted()) {
                return;
            }
            this.fixConnection
            .setResponse(RpcProtocolInternalServerErrorResponse
                    .newInstance());
            this.extCompletedSignal.setAsserted();
        }
    }

    @Override
    public void completeWithChannelSessionEnd() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            if (this.extCompletedSignal.isAsserted()) {
                return;
            }
            this.fixConnection
            .setResponse(RpcProtocolChannelSessionEndResponse
                    .newInstance());
            this.extCompletedSignal.setAsserted();
        }
    }

    @Override
    public void completeWithServiceUnavailable() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            if (this.extCompletedSignal.isAsserted()) {
                return;
            }
            this.fixConnection
            .setResponse(RpcProtocolServiceUnavailableErrorResponse
                    .newInstance());
            this.extCompletedSignal.setAsserted();
        }
    }

    @Override
    public void completeWithConflict() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            if (this.extCompletedSignal.isAsserted()) {
                return;
            }
            this.fixConnection
            .setResponse(RpcProtocolConflictErrorResponse
                    .newInstance());
            this.extCompletedSignal.setAsserted();
        }
    }

    @Override
    public void completeWithExpired() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            if (this.extCompletedSignal.isAsserted()) {
                return;
            }
            this.fixConnection
            .setResponse(RpcProtocolRequestExpiredResponse
                    .newInstance());
            this.extCompletedSignal.setAsserted();
        }
    }

    @Override
    public boolean isCompleted() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // True once any completion method has set a response.
            return this.extCompletedSignal.isAsserted();
        }
    }

    @Override
    public void addCompletedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // Signalables added here are notified when extCompletedSignal is asserted, either by a
            // completion method or by the fallback answer in onRelease.
            this.extCompletedSignal.addSignalable(signalable);
        }
    }

    @Override
    public void removeCompletedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.extCompletedSignal.removeSignalable(signalable);
        }
    }

    @Override
    public PbOptional<WebServerSession> session() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // Forwarded without retain; getSession below uses the connection's get variant
            // instead.
            return this.fixConnection.session();
        }
    }

    @Override
    public PbOptional<WebServerSession> getSession() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixConnection.getSession();
        }
    }

    @Override
    public WebServerSession sessionOrCreateSession() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // The connection decides whether to return an existing session or create one, and
            // isNew tells the two cases apart.
            WebServerSession session = this.fixConnection.sessionOrCreateSession();
            // Only a freshly created session is passed to the event transfer session; an existing
            // one is assumed to be known to it already.
            if (session.isNew()) {
                this.fixEventTransferSession.setSession(session);
            }
            return session;
        }
    }

    @Override
    public WebServerSession getSessionOrCreateSession() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // Same flow as sessionOrCreateSession, but it uses the connection's get variant for
            // the returned session.
            WebServerSession session = this.fixConnection.getSessionOrCreateSession();
            if (session.isNew()) {
                this.fixEventTransferSession.setSession(session);
            }
            return session;
        }
    }

    @Override
    public PbOptional<UsrUser> initiatingUser() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixInitiatingUser;
        }
    }

    @Override
    public PbOptional<UsrUser> getInitiatingUser() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // The caller owns the returned reference, unlike initiatingUser, which returns a
            // borrowed one.
            return References.retain(this.fixInitiatingUser);
        }
    }

    @Override
    public PbOptional<UsrUser> getUser() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // Reads the connection's current user on every call, so it reflects setUser calls made
            // through this request or elsewhere on the same connection.
            return this.fixConnection.getUser();
        }
    }

    @Override
    public void setUser(PbOptional<UsrUser> user) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // The user is stored on the connection rather than on this request, so any other
            // holder of the same connection observes the change too.
            this.fixConnection.setUser(user);
        }
    }

    @Override
    public void setUser(UsrUser user) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // Same as the Optional variant, but it passes a plain user through to the connection.
            this.fixConnection.setUser(user);
        }
    }

    @Override
    public WebServerConnectorName getConnectorName() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // The connection details below are plain forwards; this class adds only the lock and
            // the release check.
            return this.fixConnection.getConnectorName();
        }
    }

    @Override
    public PbOptional<String> getPermutationStrongName() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixConnection.getPermutationStrongName();
        }
    }

    @Override
    public InAddress getLocalAddress() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixConnection.getLocalAddress();
        }
    }

    @Override
    public TcpPort getLocalPort() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixConnection.getLocalPort();
        }
    }

    @Override
    public InAddress getRemoteAddress() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixConnection.getRemoteAddress();
        }
    }

    @Override
    public TcpPort getRemotePort() {
        synchronized (this.isMonitor) {
            this.checkReleased();
            return this.fixConnection.getRemotePort();
        }
    }

    @Override
    public PbOptional<String> getHeader(String headerName) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            // headerName is forwarded as given, and the Optional result, empty or not, comes
            // straight from the connection.
            return this.fixConnection.getHeader(headerName);
        }
    }

    @Override
    protected void onRelease() {
        // The fallback answer is set under the same monitor as the completion methods, so it
        // cannot interleave with a completion running on another thread.
        synchronized (this.isMonitor) {
            // Nobody completed the request, so the client gets an unsupported-request answer
            // instead of none.
            if (!this.extCompletedSignal.isAsserted()) {
                this.fixConnection
                .setResponse(RpcProtocolUnsupportedRequestResponse
                        .newInstance());
                this.extCompletedSignal.setAsserted();
            }
        }

        // The payload and function are not retained in the constructor, so they are not cleaned up
        // here either.
        References.cleanup(this.fixConnection);
        References.cleanup(this.fixEventTransferSession);
        // The initiating user is cleaned up here like the connection, the session and the trace
        // stream, because it came from the connection's get-prefixed getUser in the constructor.
        References.cleanup(this.fixInitiatingUser);
        References.cleanup(this.fixTrs);
    }
}
