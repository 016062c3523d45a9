/*
 * Reference-counted async task that reads binary WebSocket messages and offers their payload
 * buffers to a bounded IpcxBufferQueue, which consumers get through getBufferQueue. The public
 * class is a thin handle; the private Imp does the work. startImpl hooks the task to the socket's
 * signals and schedules it. Each runImpl pass moves buffers until the socket is empty or the queue
 * is full, then waits on an alertable. Closing or failure of the socket closes the queue and halts
 * the task.
 */
package de.galberex.ipcx_rest;

import de.galberex.http.ws.HttpWsMessage;
import de.galberex.ipcx.IpcxBufferProducer;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.ws.WebServerWsSocket;

public final class IpcxRestWsSocketBufferProducer
        extends AsyncHaltTaskTemplate
        implements IpcxBufferProducer
{
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            IpcxRestModule.INSTANCE,
            IpcxRestWsSocketBufferProducer.class);

    public static IpcxRestWsSocketBufferProducer
    newInstance(
            WebServerWsSocket socket,
            PbIntPositive bufferQueueSize,
            TraceAnchorFactory anchorFactory) {
        // The local reference to imp is cleaned up in finally, on success and on failure alike;
        // the wrapper receives imp through the superclass constructor.
        Imp imp = new Imp(socket, bufferQueueSize, anchorFactory);
        try {
            return new IpcxRestWsSocketBufferProducer(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private
    IpcxRestWsSocketBufferProducer(Imp imp) {
        super(SORT, imp);
    }

    public IpcxBufferQueue
    getBufferQueue() {
        // Checked under the monitor so the queue is not handed out after release.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getBufferQueue();
        }
    }

    private Imp
    imp() {
        return (Imp) imp;
    }

    private static final class Imp
            extends AsyncHaltTaskTemplate.Imp
            implements IpcxBufferProducer
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                IpcxRestModule.INSTANCE,
                Imp.class);

        private final WebServerWsSocket fixSocket;
        private final IpcxBufferQueue fixBufferQueue;
        /**
         * A received buffer the queue has not yet accepted; it survives between runs so it is
         * offered again before another message is read.
         */
        private PbBuffer intBuffer;

        private
        Imp(WebServerWsSocket socket, PbIntPositive bufferQueueSize, TraceAnchorFactory anchorFactory) {
            super(SORT, IpcxRestWsSocketBufferProducer.class, anchorFactory);
            PbArguments.checkNotNull(socket, "socket");
            PbArguments.checkNotNull(bufferQueueSize, "bufferQueueSize");
            this.fixSocket = (WebServerWsSocket) References.retain(socket);
            this.fixSocket.completeAnchor(isTrs.parentAnchorFactory());
            this.fixBufferQueue = IpcxBufferQueue.newInstance(bufferQueueSize);
        }

        public IpcxBufferQueue
        getBufferQueue() {
            synchronized (isMonitor) {
                checkReleased();
                return fixBufferQueue;
            }
        }

        protected void
        startImpl() {
            // Error and close signals wake the task, so it can close the queue even while no
            // receive-ready or can-offer alert is registered.
            fixSocket.addErrorSignalable(isTask.asSignalable());
            fixSocket.addClosedSignalable(isTask.asSignalable());
            isTask.schedule();
        }

        @Override
        protected void
        onReleaseImpl() {
            // Removes every registration made by this task so a released producer is not run again
            // through the socket or the queue.
            fixBufferQueue.removeCanOfferAlertable(isTask.asAlertable());
            fixSocket.removeReceiveReadyAlertable(isTask.asAlertable());
            fixSocket.removeErrorSignalable(isTask.asSignalable());
            fixSocket.removeClosedSignalable(isTask.asSignalable());
            References.cleanup(fixSocket);
        }

        protected void
        runImpl() {
            final String trsMethod = "runImpl";
            try {
                do {
                    if (extHalt) {
                        throw PbHaltException.newInstance();
                    }
                    PbOptional<PbException> error = fixSocket.getError();
                    if (error.isPresent()) {
                        throw error.get();
                    }
                    if (intBuffer == null) {
                        // Closed is read before receive: if the socket was already closed and
                        // receive still finds nothing, no more messages can arrive and the loop
                        // ends.
                        boolean closed = fixSocket.isClosed();
                        PbOptional<HttpWsMessage> message = fixSocket.receive();
                        if (!message.isPresent()) {
                            if (closed) {
                                break;
                            }
                            // Nothing to read yet: the task waits for the socket to signal receive
                            // readiness and returns, to continue in a later run.
                            fixSocket.addReceiveReadyAlertable(isTask.asAlertable());
                            return;
                        }
                        // Only binary messages are accepted here; a message of another kind makes
                        // asBinaryOrThrow throw.
                        intBuffer = message.get().asBinaryOrThrow().getMessage();
                        isTrs.appendFmt(getClass(), trsMethod, "Buffer received: %d byte(s)", intBuffer.size());
                    }
                    // Queue full: intBuffer keeps the buffer, and the task returns until the queue
                    // alerts that it can accept more.
                    if (!fixBufferQueue.offer(intBuffer)) {
                        fixBufferQueue.addCanOfferAlertable(isTask.asAlertable());
                        return;
                    }
                    isTrs.append(getClass(), trsMethod, "Buffer offered.");
                    intBuffer = null;
                } while (!fixSocket.isClosed());
                // Normal end of input: the queue is closed so consumers see the end after the
                // buffers already offered.
                fixBufferQueue.close();
            } catch (PbException e) {
                // Failures thrown as PbException, such as the socket's own error, close the queue
                // with a wrapped error for consumers.
                fixBufferQueue.closeWithError(
                        PbException.newInstance(
                                "Producing buffers from binary WebSocket messages failed.",
                                e));
            }
            // Reached only after the queue was closed; the early returns above leave the task
            // waiting for an alert instead.
            haltTask();
        }
    }
}
