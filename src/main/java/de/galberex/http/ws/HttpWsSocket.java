/*
 * Declares the operations of a WebSocket-style connection: who initiated it and which user it is
 * currently bound to, the remote peer's address, port and user agent, receiving and sending text
 * or binary messages, and the error and close state. Each observable condition pairs a query with
 * add and remove methods for an Alertable or Signalable listener, so callers can either poll or
 * register for notification. Sends hand back an optional future result, and sendReadyWait is the
 * one method declared to throw InterruptedException.
 */
package de.galberex.http.ws;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.iri.Iri;
import de.galberex.base.Alertable;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;

public interface HttpWsSocket extends PbRcObject {
    public void completeAnchor(TraceAnchorFactory traceAnchorFactory);

    public PbRcOptional<UsrUser> initiatingUser();

    public PbRcOptional<UsrUser> getInitiatingUser();

    public PbRcOptional<UsrUser> getUser();

    /**
     * Two overloads: one takes a PbRcOptional of the user, the other a UsrUser directly.
     */
    public void setUser(PbRcOptional<UsrUser> user);

    public void setUser(UsrUser user);

    public void addUserUpdatedSignalable(Signalable p);

    public void removeUserUpdatedSignalable(Signalable p);

    public Iri getIri();

    public PbOptional<InAddress> getRemoteAddress();

    public PbOptional<TcpPort> getRemotePort();

    public PbOptional<String> getRemoteUserAgent();

    public boolean isReceiveReady();

    public void addReceiveReadyAlertable(Alertable p);

    public void removeReceiveReadyAlertable(Alertable p);

    public PbOptional<HttpWsMessage> receive();

    public boolean isSendReady();

    /**
     * Guava's GwtIncompatible annotation excludes this from GWT compilation, and because it is
     * declared to throw InterruptedException, callers on a waiting thread must handle
     * interruption.
     */
    @GwtIncompatible
    public void sendReadyWait() throws InterruptedException;

    public void addSendReadyAlertable(Alertable p);

    public void removeSendReadyAlertable(Alertable p);

    public PbOptional<PbFutureResult<PbVoid, PbException>> sendBinaryMessage(PbBuffer buffer);

    public PbOptional<PbFutureResult<PbVoid, PbException>> sendTextMessage(String text);

    public PbOptional<PbException> getError();

    public void addErrorSignalable(Signalable p);

    public void removeErrorSignalable(Signalable p);

    public HttpWsCloseState getCloseStateToSend();

    public void setCloseStateToSend(HttpWsCloseState closeState);

    public boolean isClosed();

    public PbOptional<HttpWsCloseState> getClosedState();

    public void addClosedSignalable(Signalable p);

    public void removeClosedSignalable(Signalable p);
}
