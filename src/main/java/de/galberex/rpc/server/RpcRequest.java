package de.galberex.rpc.server;

import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcFunction;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerSession;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * A {@code RpcRequest} represents an incoming request through the RPC interface.
 *
 * @see de.galberex.rpc.server.RpcRequestHandler
 */
public interface RpcRequest
extends PbRcObject
{

	// $Request$

	String getClientIdentifier();


	// $Anker$

	public abstract void completeAnchor(TraceAnchorFactory anchorFactory);


	// $Trace Stream$

	public abstract TraceStream traceStream();

	// $Context$
	// function
	// Payload (Store)
	// EventTransferSession
	/**
	 * Returns the function of this {@code RpcRequest}.
	 *
	 * @return the function of this RpcRequest
	 */
	public abstract RpcFunction getFunction();


	// payload

	/**
	 * Returns the payload of this {@code RpcRequest}.
	 *
	 * @return the payload associated with this RpcRequest
	 */
	public abstract PbStore getPayload();


	/**
	 * Returns the event transfer session.
	 */
	public abstract RpcServerClientSession getEventTransferSession();


	/**
	 * Returns the event transfer session.
	 */
	public abstract RpcServerClientSession eventTransferSession();


	// complete

	public abstract void complete();

	/**
	 * Completes the request with a result store; complete() finishes it without a result.
	 */
	public abstract void complete(PbStore result);

	public abstract void completeWithError(RpcClientSessionRequestErrorException error);

	public abstract void completeWithBadRequest();

	public abstract void completeWithInternalServerError();

	public abstract void completeWithChannelSessionEnd();

	/**
	 * Used by the dispatcher when the target queue refuses the request.
	 */
	public abstract void completeWithServiceUnavailable();

	public abstract void completeWithConflict();

	public abstract void completeWithExpired();


	// isCompleted

	public abstract boolean isCompleted();


	// addCompletedSignalable
	// removeCompletedSignalable

	public abstract void addCompletedSignalable(Signalable signalable);

	/**
	 * Counterpart to addCompletedSignalable for signalables that should no longer be notified on
	 * completion.
	 */
	public abstract void removeCompletedSignalable(Signalable signalable);


	// $IP Adapter$

	public abstract PbOptional<WebServerSession> session();

	/**
	 * get-prefixed accessors here mirror the bare ones, in the same pairing the dispatcher code
	 * uses where the get form hands out a retained reference.
	 */
	public abstract PbOptional<WebServerSession> getSession();

	/**
	 * Unlike session(), always yields a session, creating one if none exists.
	 */
	public abstract WebServerSession sessionOrCreateSession();

	public abstract WebServerSession getSessionOrCreateSession();


	// $User-Interface$
	// initiatingUser
	// getInitiatingUser
	// getUser
	// setUser
	// setUser

	public abstract PbOptional<UsrUser> initiatingUser();

	public abstract PbOptional<UsrUser> getInitiatingUser();

	public abstract PbOptional<UsrUser> getUser();

	/**
	 * An empty Optional clears the user; the plain overload sets one directly.
	 */
	public abstract void setUser(PbOptional<UsrUser> user);

	public abstract void setUser(UsrUser user);


	// $Eingaben$

	public abstract WebServerConnectorName getConnectorName();

	public abstract PbOptional<String> getPermutationStrongName();

	public abstract InAddress getLocalAddress();

	public abstract TcpPort getLocalPort();

	public abstract InAddress getRemoteAddress();

	public abstract TcpPort getRemotePort();

	/**
	 * Empty when the named header is not present.
	 */
	public abstract PbOptional<String> getHeader(String name);
}
