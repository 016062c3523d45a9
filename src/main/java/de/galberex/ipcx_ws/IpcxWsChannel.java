/*
 * Turns an HTTP WebSocket into an IPC channel that carries requests, responses and events as JSON
 * text messages. The outer class wraps each public call in the inherited monitor and a released
 * check, then forwards it to the nested Imp, which holds all state. In Imp.runImpl, received
 * packets are decoded and routed: requests go to a bounded request queue, responses are matched by
 * integer ID to pending request coroutines, and events are handed to registered event queues.
 * Outgoing requests, events and queued responses are each a coroutine in one pending list, which
 * runImpl advances on every task run. Each coroutine waits for send readiness and then for the
 * send result, and re-arms the task through alertables and signalables. The channel halts on
 * socket close, a halt request, a protocol error, or a close once no send coroutine is pending; it
 * then finishes the remaining coroutines and asserts the end signal.
 */
package de.galberex.ipcx_ws;

import de.galberex.http.ws.HttpWsBinaryMessage;
import de.galberex.http.ws.HttpWsMessage;
import de.galberex.http.ws.HttpWsSocket;
import de.galberex.http.ws.HttpWsTextMessage;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx.IpcxChannel;
import de.galberex.ipcx.IpcxChannelProperties;
import de.galberex.ipcx.IpcxChannelRequest;
import de.galberex.ipcx.IpcxChannelRequestQueue;
import de.galberex.ipcx.IpcxEmptyReceiveStream;
import de.galberex.ipcx.IpcxEventQueue;
import de.galberex.ipcx.IpcxEventQueueSet;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxFunctionRecordMap;
import de.galberex.ipcx.IpcxReceiveStream;
import de.galberex.ipcx.IpcxRequestResponder;
import de.galberex.ipcx.IpcxResponse;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.ipcx_ws.protocol.IpcxWsEventPacket;
import de.galberex.ipcx_ws.protocol.IpcxWsPacket;
import de.galberex.ipcx_ws.protocol.IpcxWsRequestPacket;
import de.galberex.ipcx_ws.protocol.IpcxWsResponseErrorPacket;
import de.galberex.ipcx_ws.protocol.IpcxWsResponsePacket;
import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntIdentifierBox;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;

import java.util.HashMap;

public abstract class IpcxWsChannel extends AsyncHaltTaskTemplate implements IpcxChannel
{
    /**
     * Hands the sort and the Imp to the task template; every delegate below reaches that Imp
     * through imp(), so the outer object holds no channel state of its own.
     */
    protected IpcxWsChannel(ReferenceCountedObjectSort sort, Imp imp)
    {
        super(sort, imp);
    }

    ////////////////////////////////////////////////////////////////////////////

    public final PbIdentifier getIdentifier()
    {
        // The same pattern repeats in every delegate below: take isMonitor, fail through
        // checkReleased if the object was already released, then forward to the Imp under the
        // lock.
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getIdentifier();
        }
    }

    /**
     * Forwards to the Imp, which in turn returns the socket's initiatingUser result unchanged.
     */
    public final PbRcOptional<UsrUser> initiatingUser()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().initiatingUser();
        }
    }

    public final PbRcOptional<UsrUser> getInitiatingUser()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getInitiatingUser();
        }
    }

    public final PbRcOptional<UsrUser> getUser()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getUser();
        }
    }

    /**
     * The user is stored on the socket rather than on the channel, so a change made here is also
     * what later incoming requests record as their originator's user key.
     */
    public final void setUser(PbRcOptional<UsrUser> user)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().setUser(user);
        }
    }

    public final void setUser(UsrUser user)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().setUser(user);
        }
    }

    public final void addUserUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addUserUpdatedSignalable(signalable);
        }
    }

    public final void removeUserUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removeUserUpdatedSignalable(signalable);
        }
    }

    public final IpcxChannelProperties getProperties()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getProperties();
        }
    }

    public final void addPropertiesUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addPropertiesUpdatedSignalable(signalable);
        }
    }

    public final void removePropertiesUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removePropertiesUpdatedSignalable(signalable);
        }
    }

    public final PbOptional<PbTimestamp> getExpirationTimestamp()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getExpirationTimestamp();
        }
    }

    public final void addExpirationTimestampUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addExpirationTimestampUpdatedSignalable(signalable);
        }
    }

    public final void removeExpirationTimestampUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removeExpirationTimestampUpdatedSignalable(signalable);
        }
    }

    /**
     * Returns the queue without retaining it, so the caller must not release it; getRequestQueue
     * is the variant that hands out an owned reference.
     */
    public final IpcxChannelRequestQueue requestQueue()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().requestQueue();
        }
    }

    /**
     * The Imp retains the queue before returning it, so the caller owns this reference and has to
     * release it.
     */
    public final IpcxChannelRequestQueue getRequestQueue()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getRequestQueue();
        }
    }

    /**
     * The returned future completes once the peer answers or the send fails. Before the channel
     * ends it is not completed by this call itself, because sending happens later in the task.
     */
    public final PbFutureResult<PbStore, PbException> sendRequest( IpcxFunction function
                                                                 , IpcxVersion version
                                                                 , PbStore params
                                                                 , PbStore payload
                                                                 )
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().sendRequest(function, version, params, payload);
        }
    }

    public final PbFutureResult<PbStore, PbException> sendRequest( IpcxFunction function
                                                                 , IpcxVersion version
                                                                 , PbStore params
                                                                 , PbStore payload
                                                                 , IpcxReceiveStream receiveStream
                                                                 )
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().sendRequest(function, version, params, payload, receiveStream);
        }
    }

    public final ReferenceCountedFutureResult<IpcxResponse, PbException> sendRequestReceiveStream( IpcxFunction function
                                                                                     , IpcxVersion version
                                                                                     , PbStore params
                                                                                     , PbStore payload
                                                                                     )
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().sendRequestReceiveStream(function, version, params, payload);
        }
    }

    public final ReferenceCountedFutureResult<IpcxResponse, PbException> sendRequestReceiveStream( IpcxFunction function
                                                                                     , IpcxVersion version
                                                                                     , PbStore params
                                                                                     , PbStore payload
                                                                                     , IpcxReceiveStream receiveStream
                                                                                     )
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().sendRequestReceiveStream(function, version, params, payload, receiveStream);
        }
    }

    /**
     * The future completes once the event text message has been handed to the socket and its send
     * result has ended; the peer sends no acknowledgement.
     */
    public final PbFutureResult<PbVoid, PbException> sendEvent(PbIdentifier eventChannelIdentifier, PbStore event)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().sendEvent(eventChannelIdentifier, event);
        }
    }

    /**
     * Queues registered here receive the payload of every event packet that arrives later with the
     * same event channel identifier.
     */
    public final void addEventQueue(PbIdentifier eventChannelIdentifier, IpcxEventQueue queue)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addEventQueue(eventChannelIdentifier, queue);
        }
    }

    public final void removeEventQueue(PbIdentifier eventChannelIdentifier, IpcxEventQueue queue)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removeEventQueue(eventChannelIdentifier, queue);
        }
    }

    /**
     * Closing does not end the channel at once; the task keeps sending pending requests, events
     * and responses and only halts when the pending list is empty.
     */
    public final void close()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().close();
        }
    }

    /**
     * Stays empty unless runImpl caught a protocol error; after that it holds a PbException
     * wrapping the cause.
     */
    public final PbOptional<PbException> getError()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getError();
        }
    }

    public final void addErrorSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addErrorSignalable(signalable);
        }
    }

    public final void removeErrorSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removeErrorSignalable(signalable);
        }
    }

    /**
     * Becomes true only at the very end of runImpl, after every pending send coroutine has
     * finished following the halt.
     */
    public final boolean isEnd()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().isEnd();
        }
    }

    public final void addEndSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addEndSignalable(signalable);
        }
    }

    public final void removeEndSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removeEndSignalable(signalable);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    private Imp imp()
    { return (Imp)imp; }

    ////////////////////////////////////////////////////////////////////////////

    protected static abstract class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxChannel
    {
        /**
         * Called by subclasses with the already accepted socket. The socket is retained here and
         * released again in onReleaseImpl, and the initial properties snapshot is filled from the
         * socket's remote address, port and user agent.
         */
        protected Imp( ReferenceCountedObjectSort sort
                     , Class<?> clazz
                     , HttpWsSocket socket
                     , TraceAnchorFactory anchorFactory
                     )
        {
            // The template base must be set up first, because the lines below use isTrs, which it
            // provides.
            super(sort, clazz, anchorFactory);

            // A null socket is rejected before anything is retained, so a failed construction
            // leaves no reference to clean up.
            PbArguments.checkNotNull(socket, "socket");

            this.fixSocket = (HttpWsSocket)References.retain(socket);

            // Links the socket's tracing to this channel's parent anchor so that socket trace
            // records appear beneath the channel.
            this.fixSocket.completeAnchor(isTrs.parentAnchorFactory());

            // The creation time and the remote endpoint data are fixed in this first snapshot;
            // getProperties hands it out until runImpl publishes a changed one.
            extProperties = IpcxWsChannelProperties.Builder.newInstance(DateTime.newInstanceNow())
                                                              .setRemoteAddress(fixSocket.getRemoteAddress())
                                                              .setRemotePort(fixSocket.getRemotePort())
                                                              .setRemoteUserAgent(fixSocket.getRemoteUserAgent())
                                                              .build();

            // Kept for the channel's lifetime and cleaned up in onReleaseImpl together with the
            // socket and the request queue.
            fixFunctionRecords = Ipcx.getFunctionRecords();
        }

        ////////////////////////////////////////////////////////////////////////////

        /**
         * The property is immutable and therefore synchronization is not needed.
         */
        private final PbIdentifier fixIdentifier = PbIdentifier.newRandomInstance();

        /**
         * Owned reference retained in the constructor; all receiving and sending goes through it,
         * and the task registers and removes its alertables and signalables on it.
         */
        private final HttpWsSocket fixSocket;

        private final IpcxFunctionRecordMap fixFunctionRecords;

        /**
         * Supplies integer IDs for outgoing requests: SendRequestCoroutine pops one on its first
         * step and pushes it back in releaseImpl, so IDs get reused once a request is finished.
         */
        private final PbIntIdentifierBox fixIdentifierBox = PbIntIdentifierBox.newInstance();

        /**
         * Holds at most 100 incoming requests; when offer fails because the queue is full, runImpl
         * treats this as a protocol error and the whole channel ends.
         */
        private final IpcxChannelRequestQueue fixRequestQueue = IpcxChannelRequestQueue.newInstance(PbIntPositive.valueOf(100));

        /**
         * Responders created for incoming requests put their responses here; runImpl drains it,
         * turning each response into a SendResponseCoroutine, and registers the task to be alerted
         * when more can be polled.
         */
        private final IpcxWsChannelResponseQueue fixResponseQueue = IpcxWsChannelResponseQueue.newInstance(PbIntPositive.valueOf(10000));

        /**
         * This property is used internally and therefore synchronization is not needed.
         */
        private boolean intStartDone;

        /**
         * This property is used internally and therefore synchronization is not needed.
         */
        private final PbFieldVar<IpcxWsChannelProperties> intProperties = PbFieldVar.newInstance();

        /**
         * This property is used internally and therefore synchronization is not needed.
         */
        private final HashMap<Integer,SendRequestCoroutine> intSendRequestCoroutines = new HashMap<>();

        /**
         * This property is used internally and therefore synchronization is not needed.
         */
        private boolean intHalt;

        /**
         * This property has to be accessed with synchronization.
         */
        private IpcxWsChannelProperties extProperties;

        /**
         * This property has to be accessed with synchronization.
         */
        private Signal extPropertiesUpdatedSignal = Signal.newInstance();

        /**
         * This property has to be accessed with synchronization.
         */
        private final PendingNoExceptCoroutineList extSendCoroutines = PendingNoExceptCoroutineList.newInstance();

        /**
         * This property has to be accessed with synchronization.
         */
        private final HashMap<PbIdentifier,IpcxEventQueueSet.Builder> extEventQueues = new HashMap<>();

        /**
         * This property has to be accessed with synchronization.
         */
        private boolean extClose;

        /**
         * This property has to be accessed with synchronization.
         */
        private PbOptional<PbException> extError = PbOptional.empty();

        /**
         * This property has to be accessed with synchronization.
         */
        private final Signal extErrorSignal = Signal.newInstance();

        /**
         * This property has to be accessed with synchronization.
         */
        private final Signal extEndSignal = Signal.newInstance();

        ////////////////////////////////////////////////////////////////////////////

        @Override
        public final PbIdentifier getIdentifier()
        {
            // The identifier is final and never changes, so no monitor is taken here.
            checkReleased();

            return fixIdentifier;
        }

        ////////////////////////////////////////////////////////////////////////////

        @Override
        public PbRcOptional<UsrUser> initiatingUser()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // The user methods from here on delegate to the socket, so the channel and its
                // socket always report the same user.
                return fixSocket.initiatingUser();
            }
        }

        @Override
        public PbRcOptional<UsrUser> getInitiatingUser()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return fixSocket.getInitiatingUser();
            }
        }

        @Override
        public PbRcOptional<UsrUser> getUser()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return fixSocket.getUser();
            }
        }

        @Override
        public void setUser(PbRcOptional<UsrUser> user)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                fixSocket.setUser(user);
            }
        }

        @Override
        public void setUser(UsrUser user)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                fixSocket.setUser(user);
            }
        }

        @Override
        public void addUserUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                fixSocket.addUserUpdatedSignalable(signalable);
            }
        }

        @Override
        public void removeUserUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                fixSocket.removeUserUpdatedSignalable(signalable);
            }
        }

        ////////////////////////////////////////////////////////////////////////////

        @Override
        public IpcxChannelProperties getProperties()
        {
            synchronized(isMonitor)
            {
                checkReleased();

                // Returns the snapshot that is current now; runImpl can replace it later, which
                // callers learn of through the properties-updated signal.
                return extProperties;
            }
        }

        @Override
        public void addPropertiesUpdatedSignalable(Signalable signalable)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                // Adds to the current signal instance; since runImpl swaps in a new instance after
                // asserting it, the registration covers the next update only.
                extPropertiesUpdatedSignal.addSignalable(signalable);
            }
        }

        @Override
        public void removePropertiesUpdatedSignalable(Signalable signalable)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                extPropertiesUpdatedSignal.removeSignalable(signalable);
            }
        }

        ////////////////////////////////////////////////////////////////////////////

        @Override
        public IpcxChannelRequestQueue requestQueue()
        {
            synchronized(isMonitor)
            {
                checkReleased();

                return fixRequestQueue;
            }
        }

        @Override
        public IpcxChannelRequestQueue getRequestQueue()
        {
            synchronized(isMonitor)
            {
                checkReleased();

                // Retained so that the caller's release leaves the channel's own reference intact;
                // onReleaseImpl releases the channel's reference.
                return (IpcxChannelRequestQueue)References.retain(fixRequestQueue);
            }
        }

        ////////////////////////////////////////////////////////////////////////////

        @Override
        public final PbFutureResult<PbStore, PbException> sendRequest( IpcxFunction function
                                                                     , IpcxVersion version
                                                                     , PbStore params
                                                                     , PbStore payload
                                                                     )
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // A channel that has ended returns an already failed future instead of throwing,
                // so callers handle this the same way as a failed send.
                if (extEndSignal.isAsserted())
                {
                    return ConstFutureResult.newInstance(PbException.newInstance("Channel already ended."));
                }

                // A halting channel is rejected as well, because runImpl would only finish the
                // coroutines already pending and the request would never get an answer.
                if (intHalt)
                {
                    return ConstFutureResult.newInstance(PbException.newInstance("Channel is already ending."));
                }

                // Create a new coroutine to send the request.
                SendRequestCoroutine sendCoroutine = new SendRequestCoroutine
                (
                    function
                  , version
                  , params
                  , payload
                );

                // The coroutine does not run here; it is only queued, and scheduling the task
                // makes runImpl call processAll on it soon afterwards.
                extSendCoroutines.add(sendCoroutine);
                isTrs.setProperty("sendCoroutines", extSendCoroutines.size());
                isTask.schedule();

                // This future is completed by the coroutine with the response payload, with the
                // restored remote exception, or with a halt exception when it is released before
                // finishing.
                return sendCoroutine.getExternalResult();
            }
        }

        @Override
        public final PbFutureResult<PbStore, PbException> sendRequest( IpcxFunction function
                                                                     , IpcxVersion version
                                                                     , PbStore params
                                                                     , PbStore payload
                                                                     , IpcxReceiveStream receiveStream
                                                                     )
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // TODO: Add functionality.
                throw new UnsupportedOperationException();
            }
        }

        @Override
        public final ReferenceCountedFutureResult<IpcxResponse, PbException> sendRequestReceiveStream( IpcxFunction function
                                                                                         , IpcxVersion version
                                                                                         , PbStore params
                                                                                         , PbStore payload
                                                                                         )
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // TODO: Add functionality.
                throw new UnsupportedOperationException();
            }
        }

        @Override
        public final ReferenceCountedFutureResult<IpcxResponse, PbException> sendRequestReceiveStream( IpcxFunction function
                                                                                         , IpcxVersion version
                                                                                         , PbStore params
                                                                                         , PbStore payload
                                                                                         , IpcxReceiveStream receiveStream
                                                                                         )
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // TODO: Add functionality.
                throw new UnsupportedOperationException();
            }
        }

        @Override
        public final PbFutureResult<PbVoid, PbException> sendEvent(PbIdentifier eventChannelIdentifier, PbStore event)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Same rejection order as in sendRequest: an ended channel first, then a halting
                // one; both return a completed failed future.
                if (extEndSignal.isAsserted())
                {
                    return ConstFutureResult.newInstance(PbException.newInstance("Channel has already ended."));
                }

                if (intHalt)
                {
                    return ConstFutureResult.newInstance(PbException.newInstance("Channel is already ending."));
                }

                // Create a new coroutine to send the event.
                SendEventCoroutine sendCoroutine = new SendEventCoroutine(eventChannelIdentifier, event);

                // Queued together with request and response coroutines, so the task sends events
                // through the same send-ready wait on the socket.
                extSendCoroutines.add(sendCoroutine);
                isTrs.setProperty("sendCoroutines", extSendCoroutines.size());
                isTask.schedule();

                return sendCoroutine.getExternalResult();
            }
        }

        @Override
        public void addEventQueue(PbIdentifier eventChannelIdentifier, IpcxEventQueue queue)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // The builder for a channel identifier is created lazily, so an identifier gets a
                // map entry only while at least one queue listens to it.
                IpcxEventQueueSet.Builder eventChannelQueues = extEventQueues.get(eventChannelIdentifier);

                if (eventChannelQueues == null)
                {
                    eventChannelQueues = IpcxEventQueueSet.Builder.newInstance();
                    extEventQueues.put(eventChannelIdentifier, eventChannelQueues);
                }

                eventChannelQueues.add(queue);
            }
        }

        @Override
        public final void removeEventQueue(PbIdentifier eventChannelIdentifier, IpcxEventQueue queue)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                IpcxEventQueueSet.Builder eventChannelQueues = extEventQueues.get(eventChannelIdentifier);
                // Removing from an identifier that has no queues registered does nothing.
                if (eventChannelQueues == null)
                {
                    return;
                }

                eventChannelQueues.remove(queue);

                // Drops the empty builder so that incoming events for this identifier are skipped
                // at once and the map does not grow with unused identifiers.
                if (eventChannelQueues.isEmpty())
                {
                    extEventQueues.remove(eventChannelIdentifier);
                }
            }
        }

        ////////////////////////////////////////////////////////////////////////////

        @Override
        public void close()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Repeated calls are no-ops; only the first one marks the channel and schedules
                // the task.
                if (extClose)
                {
                    return;
                }

                extClose = true;
                // Scheduling lets runImpl check the halt condition, which may already hold if
                // nothing is pending.
                isTask.schedule();
            }
        }

        @Override
        public final PbOptional<PbException> getError()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extError;
            }
        }

        @Override
        public final void addErrorSignalable(Signalable signalable)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                extErrorSignal.addSignalable(signalable);
            }
        }

        @Override
        public final void removeErrorSignalable(Signalable signalable)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                extErrorSignal.removeSignalable(signalable);
            }
        }

        @Override
        public final boolean isEnd()
        {
            synchronized(isMonitor)
            {
                checkReleased();

                // The end signal is asserted only in runImpl's last step, so this turns true after
                // halting has finished, not when it begins.
                return extEndSignal.isAsserted();
            }
        }

        @Override
        public void addEndSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extEndSignal.addSignalable(signalable);
            }
        }

        @Override
        public final void removeEndSignalable(Signalable signalable)
        {
            synchronized(isMonitor)
            {
                checkReleased();

                extEndSignal.removeSignalable(signalable);
            }
        }

        ////////////////////////////////////////////////////////////////////////////

        protected HttpWsSocket socket()
        {
            // Lets subclasses reach the socket without taking ownership; the Imp keeps the only
            // reference it retained.
            return fixSocket;
        }

        ////////////////////////////////////////////////////////////////////////////

        @Override
        protected final void startImpl()
        {
            // Starting the task is simply a first run; later runs come from the alertables and
            // signalables that runImpl registers.
            runImpl();
        }

        protected final void onReleaseImpl()
        {
            // The task's alertable and signalable are removed from the socket before it is
            // released, so the socket no longer calls into this released task.
            fixSocket.removeReceiveReadyAlertable(isTask.asAlertable());
            fixSocket.removeClosedSignalable(isTask.asSignalable());

            // Releases the references owned by the Imp: the socket retained in the constructor,
            // the function records and the request queue.
            References.cleanup(fixSocket);
            References.cleanup(fixFunctionRecords);
            References.cleanup(fixRequestQueue);
        }

        protected final void runImpl()
        {
            // When intHalt is already set, receiving and sending are skipped and control goes
            // straight to the shutdown part below.
            if (!intHalt)
            {
                try
                {
                    if (!intStartDone)
                    {
                        // Added once so that a socket close schedules the task, which then sees
                        // isClosed and halts.
                        fixSocket.addClosedSignalable(isTask.asSignalable());

                        intStartDone = true;
                    }

                    // Reads every message that is available now; receive returns empty when
                    // nothing is waiting, which ends the loop.
                    while(true)
                    {
                        PbOptional<HttpWsMessage> message = fixSocket.receive();
                        if (!message.isPresent())
                        {
                            break;
                        }

                        if (message.get().isText())
                        {
                            HttpWsTextMessage textMessage = message.get().asText();

                            // Malformed JSON makes getOrThrow throw a PbException, which the outer
                            // catch turns into a protocol error that ends the channel.
                            PbStore store = PbStoreDecode.decodeHeaderlessJsonString(textMessage.getMessage()).getOrThrow();
                            IpcxWsPacket packet = IpcxWsPacket.restore(store, PbRestoreOptions.SERIALIZATION_INSTANCE);

                            if (packet.isRequestPacket())
                            {
                                IpcxWsRequestPacket requestPacket = packet.asRequestPacket();

                                // Requests coming over this transport carry no stream data, so
                                // each one gets an empty receive stream; the local reference is
                                // released in the outermost finally.
                                IpcxReceiveStream stream = IpcxEmptyReceiveStream.newInstance();
                                try
                                {
                                    // The responder is tied to the response queue and the request
                                    // packet ID, so the answer it posts is sent back later with
                                    // the same ID.
                                    IpcxRequestResponder responder = IpcxWsRequestResponder.newInstance(fixResponseQueue, requestPacket.getId(), isTrs.parentAnchorFactory());
                                    try
                                    {
                                        IpcxWsRequestProperties requestProperties = IpcxWsRequestProperties.Builder.newInstance()
                                                                                                                      .build();

                                        IpcxWsOriginator.Builder originator = IpcxWsOriginator.Builder.newInstance();

                                        // getUser hands out a reference, which the finally below
                                        // releases whether or not a user is present.
                                        PbRcOptional<UsrUser> user = fixSocket.getUser();
                                        try
                                        {
                                            if (user.isPresent())
                                            {
                                                // Only the user's key is copied into the originator,
                                                // so the originator does not keep the user object.
                                                originator.setUserKey(user.get().getKey());
                                            }
                                        }
                                        finally
                                        {
                                            References.cleanup(user);
                                        }

                                        originator.setRemoteAddress(fixSocket.getRemoteAddress())
                                                  .setRemoteUserAgent(fixSocket.getRemoteUserAgent());

                                        // Combines the packet's function, version, params and
                                        // payload with the empty stream, properties, originator
                                        // and responder into one request for the queue.
                                        IpcxChannelRequest request = IpcxChannelRequest.newInstance
                                        (
                                            requestPacket.getFunction()
                                          , requestPacket.getVersion()
                                          , requestPacket.getParams()
                                          , requestPacket.getPayload()
                                          , stream
                                          , requestProperties
                                          , originator.build()
                                          , responder
                                        );
                                        try
                                        {
                                            // With the queue holding 100 requests, a 101st request
                                            // that arrives before any is taken makes offer fail;
                                            // the exception ends the whole channel, not just this
                                            // request.
                                            if (!fixRequestQueue.offer(request))
                                            {
                                                throw PbException.newInstanceFmt("Request packet rejected because the request queue is full. ID: %d", requestPacket.getId());
                                            }
                                        }
                                        finally
                                        {
                                            // The local reference is released whether or not offer
                                            // succeeded.
                                            References.cleanup(request);
                                        }
                                    }
                                    finally
                                    {
                                        References.cleanup(responder);
                                    }
                                }
                                finally
                                {
                                    // The cast lets References.cleanup release the stream through
                                    // the reference-counted object type.
                                    References.cleanup((PbRcObject)stream);
                                }
                            }
                            else if (packet.isResponsePacket())
                            {
                                IpcxWsResponsePacket responsePacket = packet.asResponsePacket();

                                // Response IDs are looked up in the map of pending outgoing
                                // requests; an ID that was never sent, or whose coroutine was
                                // already released, is a protocol error.
                                SendRequestCoroutine sendRequestCoroutine = intSendRequestCoroutines.get(responsePacket.getId());
                                if (sendRequestCoroutine == null)
                                {
                                    throw PbException.newInstanceFmt("Response packet ID is unknown. ID: %d", responsePacket.getId());
                                }

                                // setResponse refuses a second payload. For example, two response
                                // packets with ID 7 arrive: the first stores its payload and
                                // schedules the task; the second finds a response already set,
                                // gets false and ends the channel.
                                if (!sendRequestCoroutine.setResponse(responsePacket.getPayload()))
                                {
                                    throw PbException.newInstanceFmt("Response for ID \"%d\" already received.", responsePacket.getId());
                                }
                            }
                            else if (packet.isResponseErrorPacket())
                            {
                                IpcxWsResponseErrorPacket responseErrorPacket = packet.asResponseErrorPacket();

                                // Error responses use the same ID lookup as normal responses, so
                                // an unknown ID ends the channel in the same way.
                                SendRequestCoroutine sendRequestCoroutine = intSendRequestCoroutines.get(responseErrorPacket.getId());
                                if (sendRequestCoroutine == null)
                                {
                                    throw PbException.newInstanceFmt("Response error packet ID is unknown. ID: %d", responseErrorPacket.getId());
                                }

                                // setResponseError also fails if a normal response was already
                                // stored, so one ID can be answered only once either way.
                                if (!sendRequestCoroutine.setResponseError(responseErrorPacket.getPayload()))
                                {
                                    throw PbException.newInstanceFmt("Response for ID \"%d\" already received.", responseErrorPacket.getId());
                                }
                            }
                            else if (packet.isEventPacket())
                            {
                                IpcxWsEventPacket eventPacket = packet.asEventPacket();

                                // extEventQueues is changed by addEventQueue and removeEventQueue,
                                // which run under isMonitor, so it is read here under the same
                                // lock.
                                synchronized (isMonitor)
                                {
                                    IpcxEventQueueSet.Builder eventChannelQueues = extEventQueues.get(eventPacket.getEventChannelIdentifier());
                                    // Events for an identifier that no queue has subscribed to are
                                    // dropped without any error.
                                    if (eventChannelQueues != null)
                                    {
                                        for (IpcxEventQueue queue : eventChannelQueues)
                                        {
                                            // Each registered queue is offered the same payload;
                                            // offer's result is not checked.
                                            queue.offer(eventPacket.getPayload());
                                        }
                                    }
                                }
                            }
                            else
                            {
                                throw new PbUnreachableCodeError();
                            }
                        }
                        else if (message.get().isBinary())
                        {
                            HttpWsBinaryMessage binaryMessage = message.get().asBinary();

                            // The protocol uses only text messages, so any binary message is
                            // treated as a protocol error and ends the channel.
                            throw PbException.newInstanceFmt("Unexpected binary message received. Size: %d", binaryMessage.getMessage().size());
                        }
                        else
                        {
                            throw new PbUnreachableCodeError();
                        }
                    }

                    // Registered after draining so that the next incoming message wakes the task
                    // again.
                    fixSocket.addReceiveReadyAlertable(isTask.asAlertable());

                    // Handle updated properties if any.
                    if (intProperties.updateNeeded())
                    {
                        // update compares against the current snapshot; only a real change is
                        // traced and reported.
                        if (intProperties.update(extProperties))
                        {
                            isTrs.setProperty("properties", extProperties);

                            // Asserts the old signal and then installs a fresh one, so later
                            // registrations wait for the next change.
                            extPropertiesUpdatedSignal.setAsserted();
                            extPropertiesUpdatedSignal = Signal.newInstance();
                        }
                    }

                    // Move all pending responses to the send coroutines.
                    for (PbOptional<IpcxWsChannelResponse> response = fixResponseQueue.poll();
                         response.isPresent();
                         response = fixResponseQueue.poll())
                    {
                        // Responses posted by responders since the last run become send coroutines
                        // here; until then they wait in the response queue.
                        extSendCoroutines.add(new SendResponseCoroutine(response.get()));
                        isTrs.setProperty("sendCoroutines", extSendCoroutines.size());
                    }

                    // Wakes the task when a responder posts a new response after the queue was
                    // drained.
                    fixResponseQueue.addCanPollAlertable(isTask.asAlertable());

                    // Process all send coroutines.
                    extSendCoroutines.processAll();
                    isTrs.setProperty("sendCoroutines", extSendCoroutines.size());

                    // Halt when the socket is closed, a halt is requested, or the channel is closed
                    // and all send coroutines are processed.
                    if (fixSocket.isClosed() || extHalt || (extClose && extSendCoroutines.isEmpty()))
                    {
                        intHalt = true;
                        isTrs.setProperty("halt", intHalt);
                    }
                }
                catch (PbException e)
                {
                    isTrs.setNotable();
                    isTrs.setProperty("error", e);

                    extError = PbOptional.of(PbException.newInstance("Protocol error.", e));
                    extErrorSignal.setAsserted();

                    intHalt = true;
                    isTrs.setProperty("halt", intHalt);
                }

                // While not halting, this run ends here; the task runs again when a registered
                // alertable or signalable fires.
                if (!intHalt)
                {
                    return;
                }
            }

            // From here on the pending coroutines are told to halt through setHalt2 and processed
            // again; while processAll reports false this run returns, and a later run repeats this
            // step.
            extSendCoroutines.setHalt2();
            if (!extSendCoroutines.processAll())
            {
                return;
            }

            // Reached only once processAll reports true, so the end signal is asserted only after
            // the pending list has been worked off.
            extEndSignal.setAsserted();

            haltTask();
        }

        ////////////////////////////////////////////////////////////////////////////

        private final class SendRequestCoroutine extends PbNoExceptCoroutine<PbVoid>
        {
            ////////////////////////////////////////////////////////////////////////

            public SendRequestCoroutine( IpcxFunction function
                                       , IpcxVersion version
                                       , PbStore params
                                       , PbStore payload
                                       )
            {
                PbArguments.checkNotNull(function, "function");
                PbArguments.checkNotNull(version, "version");
                PbArguments.checkNotNull(params, "params");
                PbArguments.checkNotNull(payload, "payload");

                this.fixFunction = function;
                this.fixVersion = version;
                this.fixParams = params;
                this.fixPayload = payload;
            }

            ////////////////////////////////////////////////////////////////////////

            private final IpcxFunction fixFunction;

            private final IpcxVersion fixVersion;

            private final PbStore fixParams;

            private final PbStore fixPayload;

            /**
             * Handed out by getExternalResult. It is completed with the response payload, with a
             * wrapped exception, or in releaseImpl with a halt exception if nothing completed it
             * before.
             */
            private final SimpleFutureResult<PbStore,PbException> fixExternalResult = SimpleFutureResult.newInstance();

            /**
             * Null until the first processing step; once set, the ID is registered in
             * intSendRequestCoroutines until releaseImpl returns it.
             */
            private Integer intId;

            private String intMessage;

            private PbFutureResult<PbVoid,PbException> intSendResult;

            private boolean intSendDone;

            /**
             * Set by setResponseError so that processImpl turns the stored payload into an
             * exception instead of a result.
             */
            private boolean extResponseError;

            /**
             * A non-null value means an answer has arrived; runImpl fills it through setResponse
             * or setResponseError.
             */
            private PbStore extResponse;

            ////////////////////////////////////////////////////////////////////////

            public PbFutureResult<PbStore,PbException> getExternalResult()
            {
                return fixExternalResult;
            }

            /**
             * Returns false when any answer is already stored, which runImpl reports as a
             * duplicate; otherwise it stores the payload and schedules the task so processImpl can
             * complete the future.
             */
            public boolean setResponse(PbStore payload)
            {
                if (extResponse != null)
                {
                    return false;
                }

                extResponse = payload;

                isTask.schedule();

                return true;
            }

            /**
             * Shares the duplicate check with setResponse because both use extResponse, so an
             * error after a success, or the other way round, is also refused.
             */
            public boolean setResponseError(PbStore payload)
            {
                if (extResponse != null)
                {
                    return false;
                }

                extResponseError = true;

                extResponse = payload;

                isTask.schedule();

                return true;
            }

            @Override
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                try
                {
                    // Once the halt has begun, a request that has not yet finished stops with a
                    // halt exception instead of waiting for an answer.
                    if (extHalt2)
                    {
                        throw PbHaltException.newInstance();
                    }

                    if (intId == null)
                    {
                        // Registering before the send ensures the map already holds the ID when
                        // the peer's answer arrives.
                        intId = fixIdentifierBox.pop();

                        intSendRequestCoroutines.put(intId, this);
                    }

                    if (intMessage == null)
                    {
                        IpcxWsRequestPacket packet = IpcxWsRequestPacket.newInstance(fixFunction, intId, fixVersion, fixParams, fixPayload);

                        // Encoded once and kept, so a retry after a full send queue sends the same
                        // text without building the packet again.
                        intMessage = PbStoreEncode.encodeHeaderlessJsonString(packet.store(PbStoreOptions.SERIALIZATION_INSTANCE));
                    }

                    if (intSendResult == null)
                    {
                        // When the socket cannot send yet, the task is alerted once it can, and
                        // this step is tried again on the next run.
                        if (!fixSocket.isSendReady())
                        {
                            fixSocket.addSendReadyAlertable(isTask.asAlertable());

                            return;
                        }

                        isTrs.append(getClass(), trsMethod, "Sending request...");

                        // An empty optional means the socket's send queue is full; the send is
                        // retried after the next send-ready alert.
                        intSendResult = fixSocket.sendTextMessage(intMessage).orElse(null);
                        if (intSendResult == null)
                        {
                            isTrs.append(getClass(), trsMethod, "Sending the request is currently not possible. The send queue is full.");

                            fixSocket.addSendReadyAlertable(isTask.asAlertable());

                            return;
                        }
                    }

                    if (!intSendDone)
                    {
                        if (!intSendResult.isEnd())
                        {
                            // The task is scheduled again when the send result ends; until then
                            // the coroutine stays pending.
                            intSendResult.addEndSignalable(isTask.asSignalable());

                            return;
                        }

                        // Throw an exception if the send result ended exceptionally.
                        intSendResult.get();

                        isTrs.append(getClass(), trsMethod, "Sending request successful.");

                        intSendDone = true;
                    }

                    // The request stays pending with intSendDone set; setResponse or
                    // setResponseError schedules the task, and the next call continues below.
                    if (extResponse == null)
                    {
                        // Waiting for the response.
                        return;
                    }

                    if (extResponseError)
                    {
                        // The peer's error payload is restored into a PbException and thrown, so
                        // it reaches the catch below and fails the external future, wrapped as
                        // "Sending request failed.".
                        throw PbException.restore(extResponse, PbRestoreOptions.SERIALIZATION_INSTANCE);
                    }

                    fixExternalResult.set(extResponse);
                }
                catch (PbException e)
                {
                    final String msg = "Sending request failed.";

                    isTrs.appendExceptionNotable(getClass(), trsMethod, msg, e);

                    // Send failures and remote errors both end up here, wrapped with the same
                    // message around the original cause.
                    fixExternalResult.setException(PbException.newInstance(msg, e));
                }

                // Reached only after the future was completed; each early return above skips it
                // and leaves the coroutine pending.
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl()
            {
                if (intId != null)
                {
                    // The ID goes back to the box for reuse, and the map entry is removed so that
                    // a late answer with this ID counts as unknown.
                    fixIdentifierBox.push(intId);

                    intSendRequestCoroutines.remove(intId);
                }

                if (intSendResult != null)
                {
                    intSendResult.removeEndSignalable(isTask.asSignalable());
                }

                // Removed whether or not it was added, so a coroutine released while waiting for
                // send readiness is not alerted afterwards.
                fixSocket.removeSendReadyAlertable(isTask.asAlertable());

                if (!fixExternalResult.isEnd())
                {
                    // Callers still waiting on an unfinished request get a halt exception when the
                    // coroutine is released.
                    fixExternalResult.setException(PbHaltException.newInstance());
                }

                return true;
            }
        }

        /**
         * Sends one event packet through the same send-ready and send-result steps as a request,
         * but finishes once the socket reports the send ended, because events get no reply.
         */
        private final class SendEventCoroutine extends PbNoExceptCoroutine<PbVoid>
        {
            ////////////////////////////////////////////////////////////////////////

            public SendEventCoroutine(PbIdentifier eventChannelIdentifier, PbStore event)
            {
                this.fixEventChannelIdentifier = eventChannelIdentifier;
                this.fixEvent = event;
            }

            ////////////////////////////////////////////////////////////////////////

            private final PbIdentifier fixEventChannelIdentifier;

            private final PbStore fixEvent;

            private final SimpleFutureResult<PbVoid,PbException> fixExternalResult = SimpleFutureResult.newInstance();

            /**
             * Encoded only on the first call and reused when the send has to be retried.
             */
            private String intMessage;

            private PbFutureResult<PbVoid,PbException> intSendResult;

            ////////////////////////////////////////////////////////////////////////

            public PbFutureResult<PbVoid,PbException> getExternalResult()
            {
                return fixExternalResult;
            }

            @Override
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                try
                {
                    if (intMessage == null)
                    {
                        IpcxWsEventPacket packet = IpcxWsEventPacket.newInstance(fixEventChannelIdentifier, fixEvent);

                        intMessage = PbStoreEncode.encodeHeaderlessJsonString(packet.store(PbStoreOptions.SERIALIZATION_INSTANCE));
                    }

                    if (intSendResult == null)
                    {
                        if (!fixSocket.isSendReady())
                        {
                            fixSocket.addSendReadyAlertable(isTask.asAlertable());

                            return;
                        }

                        isTrs.append(getClass(), trsMethod, "Sending event...");

                        // An empty optional means the socket's send queue is full; the send-ready
                        // alertable retries it later.
                        intSendResult = fixSocket.sendTextMessage(intMessage).orElse(null);
                        if (intSendResult == null)
                        {
                            isTrs.append(getClass(), trsMethod, "Sending the event is currently not possible. The send queue is full.");

                            fixSocket.addSendReadyAlertable(isTask.asAlertable());

                            return;
                        }

                        // Registered right after the send starts, so the task runs again when the
                        // send result ends.
                        intSendResult.addEndSignalable(isTask.asSignalable());
                    }

                    if (!intSendResult.isEnd())
                    {
                        return;
                    }

                    // Throws if the send ended with an error, which leads to the failure path
                    // below.
                    intSendResult.get();

                    isTrs.append(getClass(), trsMethod, "Sending event successful.");

                    fixExternalResult.set(PbVoid.getInstance());
                }
                catch (PbHaltException e)
                {
                    // This is an expected exception.
                }
                catch (PbException e)
                {
                    final String msg = "Sending event failed.";

                    isTrs.setNotable();
                    isTrs.appendException(getClass(), trsMethod, msg, e);

                    // The caller's future fails with the wrapped send error.
                    fixExternalResult.setException(PbException.newInstance(msg, e));
                }

                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl()
            {
                fixSocket.removeSendReadyAlertable(isTask.asAlertable());

                if (intSendResult != null)
                {
                    intSendResult.removeEndSignalable(isTask.asSignalable());
                }

                // Makes sure the caller's future is completed even if the event was never sent.
                if (!fixExternalResult.isEnd())
                {
                    fixExternalResult.setException(PbHaltException.newInstance());
                }

                return true;
            }
        }

        /**
         * Sends one response that a responder put into the response queue and reports the outcome
         * through the response's own result future, so the responder learns whether the reply was
         * sent.
         */
        private final class SendResponseCoroutine extends PbNoExceptCoroutine<PbVoid>
        {
            ////////////////////////////////////////////////////////////////////////

            public SendResponseCoroutine(IpcxWsChannelResponse response)
            {
                PbArguments.checkNotNull(response, "response");

                this.fixResponse = response;
            }

            ////////////////////////////////////////////////////////////////////////

            private final IpcxWsChannelResponse fixResponse;

            /**
             * The encoded response packet, built once on the first call and reused for retries.
             */
            private String intResponseMessage;

            private PbFutureResult<PbVoid,PbException> intSendResult;

            ////////////////////////////////////////////////////////////////////////

            @Override
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                try
                {
                    if (intResponseMessage == null)
                    {
                        // The packet already holds the ID of the request being answered, so
                        // nothing has to be added here.
                        intResponseMessage = PbStoreEncode.encodeHeaderlessJsonString(fixResponse.getPacket().store(PbStoreOptions.SERIALIZATION_INSTANCE));
                    }

                    if (intSendResult == null)
                    {
                        if (!fixSocket.isSendReady())
                        {
                            fixSocket.addSendReadyAlertable(isTask.asAlertable());

                            return;
                        }

                        // The packet ID in the trace links this send to the incoming request it
                        // answers.
                        isTrs.appendFmt(getClass(), trsMethod, "Sending response... Id: %s", fixResponse.getPacket().getId());

                        // Empty means the socket's send queue is full; the send is retried after
                        // the next send-ready alert.
                        intSendResult = fixSocket.sendTextMessage(intResponseMessage).orElse(null);
                        if (intSendResult == null)
                        {
                            isTrs.appendFmt(getClass(), trsMethod, "Sending the response is currently not possible. The send queue is full. Id: %s", fixResponse.getPacket().getId());

                            fixSocket.addSendReadyAlertable(isTask.asAlertable());

                            return;
                        }

                        // The task is scheduled again when the send ends, so the check below can
                        // complete the response's result.
                        intSendResult.addEndSignalable(isTask.asSignalable());
                    }

                    if (!intSendResult.isEnd())
                    {
                        return;
                    }

                    intSendResult.get();

                    isTrs.appendFmt(getClass(), trsMethod, "Sending response successful. Id: %s", fixResponse.getPacket().getId());

                    // Success is reported on the result object carried by the queued response,
                    // which is also where releaseImpl and the failure path report.
                    fixResponse.getResult().set(PbVoid.getInstance());
                }
                catch (PbHaltException e)
                {
                    // This is an expected exception.
                }
                catch (PbException e)
                {
                    final String msg = PbStrings.format("Sending response failed. Id: %s", fixResponse.getPacket().getId());

                    isTrs.setNotable();
                    isTrs.appendException(getClass(), trsMethod, msg, e);

                    // The failure message includes the packet ID so that a trace links it to the
                    // request it answers.
                    fixResponse.getResult().setException(PbException.newInstance(msg, e));
                }

                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl()
            {
                fixSocket.removeSendReadyAlertable(isTask.asAlertable());

                if (intSendResult != null)
                {
                    intSendResult.removeEndSignalable(isTask.asSignalable());
                }

                if (!fixResponse.getResult().isEnd())
                {
                    // A response released before its send finished reports a halt exception, so
                    // its result is always completed on release.
                    fixResponse.getResult().setException(PbHaltException.newInstance());
                }

                return true;
            }
        }
    }
}
