/*
 * Builds a framed message channel on top of a TCP or TLS byte stream and runs it as an
 * asynchronous task. The static factory opens the connection in the background. It completes its
 * future with a TcpIpcTransportChannel or TlsIpcTransportChannel once the stream exists. Every
 * public method locks isMonitor, rejects calls after release and delegates to the Imp. The Imp's
 * state machine runs on the task: ActiveState reads bytes into a bounded buffer, keeps at most one
 * decoded frame waiting, completes the single send in flight, and watches for the channel's end.
 * Errors pass through ErrorState, which asserts the error signal, and every path out of
 * ActiveState ends in EndState, which asserts end and halts the task.
 */
package de.galberex.ipc;

import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.in.InAddress;
import de.galberex.network.tcp.TcpChannel;
import de.galberex.network.tcp.TcpChannelEstablishment;
import de.galberex.network.tcp.TcpChannelException;
import de.galberex.network.tcp.TcpChannelOptions;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.ins.tls.TlsChannel;
import de.galberex.network.tls.TlsChannelOptions;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.rc.PbRcSimpleFutureResult;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Asynchronous transport channel from TCP or TLS that
 * lets the user transmit data frames in the form of {@link PbBuffer}s.
 */
public abstract class IpcTransportChannel extends AsyncHaltTaskTemplate {

    /**
     * The default maximum frame size.
     */
    public static final PbIntUnsigned DEFAULT_MAX_FRAME_SIZE = PbIntUnsigned.valueOf(40 * 1000 * 1000);

    /**
     * Establishes a TCP or TLS connection and wraps it in a transport channel.
     * @param serverCertificate The server certificate to use.
     * @param clientCertificate The client certificate to send to a server that requires a client certificate.
     * @param clientPrivateKey The client's private key to send to a server that requires a client certificate.
     */
    public static ReferenceCountedFutureResult<IpcTransportChannel, PbException> newInstance(PbOptional<InAddress> localAddress, PbOptional<TcpPort> localPort, InAddress remoteAddress, TcpPort remotePort, IpcTransport transport, PbOptional<CryX509Certificate> serverCertificate, PbOptional<CryX509Certificate> clientCertificate, PbOptional<CryPkeyPrivate> clientPrivateKey, PbIntUnsigned maxFrameSize, TraceAnchorFactory anchorFactory) {
        // Only transport and anchorFactory are checked in this method; the remaining arguments are
        // passed straight on to the establishment or the TLS factory.
        PbArguments.checkNotNull(transport, "transport");
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        // The trace stream covers the whole establishment. It is released in the completion
        // callback, not when this method returns, because the callback still creates child anchors
        // from it.
        TraceStream trs = Trace.newStream("IPC_TRANSPORT_CHANNEL_ESTABLISHMENT");
        anchorFactory.createAndComplete(trs);
        // ret is returned at once and completed later by the callback, either with the new channel
        // or with the establishment's exception.
        PbRcSimpleFutureResult<IpcTransportChannel, PbException> ret = PbRcSimpleFutureResult.newInstance();
        switch (transport) {
            case TCP:
                // The TCP branch does not use the certificate and private key arguments.
                TcpChannelEstablishment tcpChannelEstablishment = TcpChannelEstablishment.newInstance(localAddress, localPort, remoteAddress, remotePort, TcpChannelOptions.getDefaultInstance(), trs.parentAnchorFactory());
                try {
                    // The task runs once the establishment ends, whether it succeeded or failed.
                    tcpChannelEstablishment.addEndSignalable(Task.newInstance(tcpChannelEstablishment, new Task.TaskFunction() {

                        @Override
                        public void run(Task task) {
                            PbArguments.checkNotNull(task, "task");
                            try {
                                TcpChannel tcpChannel;
                                try {
                                    // On failure getResult throws the establishment's PbException,
                                    // which is forwarded unchanged to ret.
                                    tcpChannel = tcpChannelEstablishment.getResult();
                                } catch (PbException e) {
                                    ret.setException(e);
                                    return;
                                }
                                try {
                                    // The local references to the new wrapper and to the raw
                                    // channel are released in finally blocks after ret.set, even
                                    // if set or the wrapper's construction throws.
                                    TcpIpcTransportChannel ipcTransportChannel = TcpIpcTransportChannel.newInstance(tcpChannel, maxFrameSize, trs.parentAnchorFactory());
                                    try {
                                        ret.set(ipcTransportChannel);
                                    } finally {
                                        References.cleanup(ipcTransportChannel);
                                    }
                                } finally {
                                    References.cleanup(tcpChannel);
                                }
                            } finally {
                                // Releases the trace stream and halts this one-shot task on every
                                // path, including the early return after a failed establishment.
                                References.cleanup(trs);
                                task.halt();
                            }
                        }
                    }).asSignalable());
                } finally {
                    // Releases this method's reference right after the callback is registered; the
                    // callback reads the establishment later through the captured variable.
                    References.cleanup(tcpChannelEstablishment);
                }
                break;
            case TLS:
                // Builds the TLS options from the three optional credential arguments; this branch
                // is the only one that uses them.
                TlsChannelOptions tlsChannelOptions = TlsChannelOptions.Builder.newInstance().setClientCertificate(clientCertificate).setClientPrivateKey(clientPrivateKey).setServerCertificate(serverCertificate).setInboundCloseMandatory(false).build();
                ReferenceCountedFutureResult<TlsChannel, PbException> tlsChannelResult = TlsChannel.newInstance(localAddress, localPort, remoteAddress, remotePort, tlsChannelOptions, TcpChannelOptions.getDefaultInstance(), PbOptional.of(trs.parentAnchorFactory()));
                try {
                    // Same callback shape as the TCP branch, driven by the end of the TLS channel
                    // future.
                    tlsChannelResult.addEndSignalable(Task.newInstance(tlsChannelResult, new Task.TaskFunction() {

                        @Override
                        public void run(Task task) {
                            PbArguments.checkNotNull(task, "task");
                            try {
                                TlsChannel tlsChannel;
                                try {
                                    // A failure of the TLS future surfaces here as PbException and
                                    // completes ret exceptionally.
                                    tlsChannel = tlsChannelResult.get();
                                } catch (PbException e) {
                                    ret.setException(e);
                                    return;
                                }
                                try {
                                    TlsIpcTransportChannel ipcTransportChannel = TlsIpcTransportChannel.newInstance(tlsChannel, maxFrameSize, trs.parentAnchorFactory());
                                    try {
                                        ret.set(ipcTransportChannel);
                                    } finally {
                                        References.cleanup(ipcTransportChannel);
                                    }
                                } finally {
                                    References.cleanup(tlsChannel);
                                }
                            } finally {
                                References.cleanup(trs);
                                task.halt();
                            }
                        }
                    }).asSignalable());
                } finally {
                    References.cleanup(tlsChannelResult);
                }
                break;
            default:
                // A transport value with no branch fails here, before any connection is attempted.
                throw new UnimplementedEnumError(transport);
        }
        return ret;
    }

    /**
     * The subclass supplies the Imp; every public method later reaches it through imp().
     */
    protected IpcTransportChannel(ReferenceCountedObjectSort sort, Imp imp) {
        super(sort, imp);
    }

    /**
     * The maximum frame size that is applied.
     */
    public final PbIntUnsigned getMaxFrameSize() {
        // Like every method below, this locks isMonitor and rejects calls after release before
        // delegating to the Imp, which checks release again under its own monitor.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getMaxFrameSize();
        }
    }

    /**
     * The local address that is used.
     */
    public final PbOptional<InAddress> getLocalAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLocalAddress();
        }
    };

    /**
     * The local port that is used.
     */
    public final PbOptional<TcpPort> getLocalPort() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLocalPort();
        }
    };

    /**
     * The remote address that is used.
     */
    public final PbOptional<InAddress> getRemoteAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRemoteAddress();
        }
    };

    /**
     * The remote port that is used.
     */
    public final PbOptional<TcpPort> getRemotePort() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRemotePort();
        }
    };

    /**
     * Receives and returns a frame if one has been completely received.
     * @return Completely received frame. May be empty, if no frame is left to consume.
     */
    public final PbOptional<PbBuffer> receive() {
        // Taking a frame clears receive readiness and schedules the task to decode the next one;
        // no reading or decoding happens in the caller's thread.
        synchronized (isMonitor) {
            checkReleased();
            return imp().receive();
        }
    }

    /**
     * @return {@code true} if {@link #receive()} would not return an empty result.
     */
    public final boolean isReceiveReady() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isReceiveReady();
        }
    }

    /**
     * The alertable is triggered when a decoded frame is waiting, that is, when receive() would
     * return a value.
     */
    public final void addReceiveReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addReceiveReadyAlertable(alertable);
        }
    }

    public final void removeReceiveReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeReceiveReadyAlertable(alertable);
        }
    }

    /**
     * @return The total number of frames received from this channel.
     */
    public final long getTotalFramesReceived() {
        // Frames are counted when they are decoded, not when receive() hands them out, so this can
        // be one ahead of the frames consumed.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalFramesReceived();
        }
    }

    /**
     * @return {@code true} if the receiving has completed.
     */
    public final boolean isReceiveFinished() {
        // Becomes true once the channel has finished delivering bytes and no further complete
        // frame can be decoded from what is buffered.
        synchronized (isMonitor) {
            checkReleased();
            return imp().isReceiveFinished();
        }
    }

    public final void addReceiveFinishedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addReceiveFinishedSignalable(signalable);
        }
    }

    public final void removeReceiveFinishedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeReceiveFinishedSignalable(signalable);
        }
    }

    /**
     * Sends a frame.
     *
     * @param frame The byte buffer to send.
     * @return Variable that completes after the frame has been sent, or with an exception if sending is not possible or failed.
     * @throws IllegalStateException if already sending
     */
    public final PbFutureResult<PbOptional<Void>, PbException> send(PbBuffer frame) {
        // The null check runs before taking the lock, so a null frame is rejected even on a
        // released channel.
        PbArguments.checkNotNull(frame, "frame");
        synchronized (isMonitor) {
            checkReleased();
            return imp().send(frame);
        }
    }

    /**
     * @return {@code true} if {@link #send(PbBuffer)} will be accepted at the current time. {@code false} if an active send is still in progress.
     */
    public final boolean isSendReady() {
        // Turns false when a send starts and true again once its outcome has been reported to the
        // caller.
        synchronized (isMonitor) {
            checkReleased();
            return imp().isSendReady();
        }
    }

    public final void addSendReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addSendReadyAlertable(alertable);
        }
    }

    public final void removeSendReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeSendReadyAlertable(alertable);
        }
    }

    /**
     * @return the number of frames sent.
     */
    public final long getTotalFramesSent() {
        // Counts only sends whose channel future completed without exception; empty frames are not
        // counted.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalFramesSent();
        }
    }

    /**
     * Becomes true when the Imp passes through ErrorState, which happens just before the end
     * signal is asserted.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isError();
        }
    }

    public void addErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeErrorSignalable(signalable);
        }
    }

    /**
     * Asserted by EndState, right before the task is halted.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * The base class stores the Imp under a wider type; this cast relies on the constructor having
     * received an Imp.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds all channel state and runs the framing logic under the task. Subclasses supply the
     * channel* hooks for the concrete stream.
     */
    protected static abstract class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Limits both the bytes buffered while reading and the frame size passed to the decoder.
         */
        private final PbIntUnsigned fixMaxFrameSize;
        /**
         * Moves from ActiveState, optionally through ErrorState, to EndState; startImpl starts it.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * Bytes read from the channel that no decoded frame has consumed yet; never larger than
         * fixMaxFrameSize.
         */
        private PbBuffer intReceiveBuffer = PbBuffer.getEmptyInstance();
        /**
         * Set once the channel reports it has finished receiving; no further reads are made after
         * that.
         */
        private boolean intReceiveFinished;
        /**
         * The channel's future for the frame in flight. It is non-null exactly while a send is
         * pending, and a second send is rejected while it is set.
         */
        private PbFutureResult<PbOptional<Void>, PbException> intSendResult;
        /**
         * The one decoded frame waiting for receive(); while it is present, no further frame is
         * decoded.
         */
        private PbOptional<PbBuffer> extReceiveFrame = PbOptional.empty();
        /**
         * Set whenever extReceiveFrame holds a frame, cleared when receive() takes it.
         */
        private final Alert extReceiveReadyAlert = Alert.newInstance();
        private long extTotalFramesReceived;
        /**
         * Asserted once no more frames can come, either by receive() or by ActiveState.execute.
         */
        private final Signal extReceiveFinishedSignal = Signal.newInstance();
        private final Alert extSendReadyAlert = Alert.newInstance();
        private long extTotalFramesSent;
        /**
         * The caller's future for the pending send. ActiveState completes it from intSendResult's
         * outcome, or leave fails it with a halt exception.
         */
        private SimpleFutureResult<PbOptional<Void>, PbException> extSendResult;
        private final Signal extErrorSignal = Signal.newInstance();
        private final Signal extEndSignal = Signal.newInstance();

        protected Imp(ReferenceCountedObjectSort rcRT, Class<?> rcRTClass, PbIntUnsigned maxFrameSize, TraceAnchorFactory anchorFactory) {
            super(rcRT, rcRTClass, anchorFactory);
            PbArguments.checkNotNull(maxFrameSize, "maxFrameSize");
            fixMaxFrameSize = maxFrameSize;
            // A new channel has nothing in flight, so it starts out send-ready.
            extSendReadyAlert.set();
        }

        public final PbIntUnsigned getMaxFrameSize() {
            synchronized (isMonitor) {
                checkReleased();
                return fixMaxFrameSize;
            }
        }

        public final PbOptional<InAddress> getLocalAddress() {
            synchronized (isMonitor) {
                checkReleased();
                // The address and port getters ask the concrete channel on every call; nothing is
                // cached here.
                return channelGetLocalAddress();
            }
        };

        public final PbOptional<TcpPort> getLocalPort() {
            synchronized (isMonitor) {
                checkReleased();
                return channelGetLocalPort();
            }
        };

        public final PbOptional<InAddress> getRemoteAddress() {
            synchronized (isMonitor) {
                checkReleased();
                return channelGetRemoteAddress();
            }
        };

        public final PbOptional<TcpPort> getRemotePort() {
            synchronized (isMonitor) {
                checkReleased();
                return channelGetRemotePort();
            }
        };

        public final PbOptional<PbBuffer> receive() {
            synchronized (isMonitor) {
                checkReleased();

                PbOptional<PbBuffer> result = PbOptional.<PbBuffer>empty();
                if (extReceiveFrame.isPresent()) {
                    result = extReceiveFrame;
                    extReceiveFrame = PbOptional.<PbBuffer>empty();
                    extReceiveReadyAlert.unset();
                    // If the channel has finished and nothing is left in the buffer, this was the
                    // last frame, so finished is asserted immediately instead of waiting for the
                    // task.
                    if (intReceiveFinished && intReceiveBuffer.isEmpty()) {
                        extReceiveFinishedSignal.setAsserted();
                    }
                    // Schedules the task to decode the next frame from intReceiveBuffer; the task
                    // skips decoding while a frame is still waiting.
                    isTask.schedule();
                }
                return result;
            }
        }

        public final boolean isReceiveReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extReceiveReadyAlert.isSet();
            }
        }

        public final void addReceiveReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveReadyAlert.addAlertable(alertable);
            }
        }

        public final void removeReceiveReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveReadyAlert.removeAlertable(alertable);
            }
        }

        public final long getTotalFramesReceived() {
            synchronized (isMonitor) {
                checkReleased();
                return extTotalFramesReceived;
            }
        }

        public final boolean isReceiveFinished() {
            synchronized (isMonitor) {
                checkReleased();
                return extReceiveFinishedSignal.isAsserted();
            }
        }

        public final void addReceiveFinishedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.addSignalable(signalable);
            }
        }

        public final void removeReceiveFinishedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.removeSignalable(signalable);
            }
        }

        public final PbFutureResult<PbOptional<Void>, PbException> send(PbBuffer frame) {
            PbArguments.checkNotNull(frame, "frame");
            synchronized (isMonitor) {
                checkReleased();
                // A second send while one is pending is a caller error and throws, unlike the
                // state check below, which reports through the returned future.
                if (intSendResult != null) {
                    throw new IllegalStateException("Send pending.");
                }
                if (!fixStateMachine.isIn(ActiveState.class)) {
                    // After ActiveState has been left through error, end or halt, send returns an
                    // already failed future naming the current state instead of throwing.
                    return ConstFutureResult.newInstance(TcpChannelException.newInstance(String.format("Sending is no longer possible. State: %s", fixStateMachine.getStateTrsName())));
                } else if (frame.isEmpty()) {
                    // An empty frame completes at once with an empty value; nothing is written and
                    // totalFramesSent is unchanged.
                    return ConstFutureResult.newInstance(PbOptional.<Void>empty());
                } else {
                    // extSendResult and intSendResult are set and cleared together, so with
                    // intSendResult null here, extSendResult must be null too.
                    PbAsserts.assertNull(extSendResult, "extSendResult");
                    // Encodes the frame into the same buffer encoding that ActiveState.execute
                    // decodes with tryDecodeBuffer on the receiving side, so frame boundaries
                    // survive the byte stream.
                    PbBuffer buffer = PbEncoder.newInstance().encodeBuffer(frame).toBuffer();
                    extSendReadyAlert.unset();
                    intSendResult = channelSend(buffer);
                    // The task runs when the channel's send ends; ActiveState.execute then
                    // completes extSendResult.
                    intSendResult.addEndSignalable(isTask.asSignalable());
                    extSendResult = SimpleFutureResult.newInstance();
                    // Logs the unencoded frame size, not the size of the encoded buffer.
                    isTrs.appendFmt(getClass(), "send", "Sending frame (Size: %d Bytes)...", frame.size());
                    return extSendResult;
                }
            }
        }

        public final boolean isSendReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extSendReadyAlert.isSet();
            }
        }

        public final void addSendReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extSendReadyAlert.addAlertable(alertable);
            }
        }

        public final void removeSendReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extSendReadyAlert.removeAlertable(alertable);
            }
        }

        public final long getTotalFramesSent() {
            synchronized (isMonitor) {
                checkReleased();
                return extTotalFramesSent;
            }
        }

        public final boolean isError() {
            synchronized (isMonitor) {
                checkReleased();
                return extErrorSignal.isAsserted();
            }
        }

        public final void addErrorSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.addSignalable(signalable);
            }
        }

        public final void removeErrorSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.removeSignalable(signalable);
            }
        }

        public final boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public final void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public final void removeEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        protected abstract PbOptional<InAddress> channelGetLocalAddress();

        protected abstract PbOptional<TcpPort> channelGetLocalPort();

        protected abstract PbOptional<InAddress> channelGetRemoteAddress();

        protected abstract PbOptional<TcpPort> channelGetRemotePort();

        /**
         * execute calls this with the room left in the receive buffer and stops reading at the
         * first empty result.
         */
        protected abstract PbBuffer channelReceive(int size);

        protected abstract void channelAddReceiveReadyAlertable(Alertable alertable);

        protected abstract void channelRemoveReceiveReadyAlertable(Alertable alertable);

        protected abstract boolean channelIsReceiveFinished();

        /**
         * Receives the already encoded frame; the outcome of the returned future is what the
         * caller's send future reports.
         */
        protected abstract PbFutureResult<PbOptional<Void>, PbException> channelSend(PbBuffer buffer);

        protected abstract boolean channelIsError();

        protected abstract boolean channelIsEnd();

        protected abstract void channelAddEndSignalable(Signalable signalable);

        protected abstract void channelRemoveEndSignalable(Signalable signalable);

        /**
         * Called from onReleaseImpl before the base class's release handling.
         */
        protected abstract void channelCleanup();

        @Override
        protected final void startImpl() {
            // Enters ActiveState, whose enter registers the task on the channel's end. It then
            // schedules a first run so reading starts without waiting for a receive alert.
            fixStateMachine.start(new ActiveState());
            isTask.schedule();
        }

        @Override
        protected final void runImpl() {
            // A halt request jumps straight to EndState from any state. When ActiveState is left
            // this way, its leave aborts any pending send.
            if (extHalt) {
                fixStateMachine.assignState(new EndState());
            }
            fixStateMachine.proceed();
        }

        @Override
        protected final void onReleaseImpl() {
            channelCleanup();
            super.onReleaseImpl();
        }

        private class ActiveState extends StateMachine.State {

            @Override
            public void enter() {
                // Registers the task on the channel's end so execute runs again when the stream
                // ends and can choose between ErrorState and EndState.
                channelAddEndSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // A completed send is handled first, so its outcome is reported even on the run in
                // which a halt or the channel's end is detected.
                if ((intSendResult != null) && intSendResult.isEnd()) {
                    try {
                        // get rethrows the channel's send failure; the caller's future gets the
                        // same exception and the whole channel moves to ErrorState.
                        intSendResult.get();
                    } catch (PbException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "execute", "Sending frame failed.", e, false);
                        intSendResult = null;
                        extSendResult.setException(e);
                        extSendResult = null;
                        // Readiness is restored before the state change so waiting senders wake
                        // up; their next send then gets the failed future from the state check.
                        extSendReadyAlert.set();
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    }
                    isTrs.append(getClass(), "execute", "Sending frame successful.");
                    // Guards the long counter against overflow before incrementing it.
                    PbLongs.assertAddOk(extTotalFramesSent, "extTotalFramesSent", 1, "1");
                    extTotalFramesSent += 1;
                    intSendResult = null;
                    extSendResult.set(PbOptional.<Void>empty());
                    extSendResult = null;
                    extSendReadyAlert.set();
                }

                if (extHalt) {
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                // Reading stops for good once the channel has reported that it finished receiving.
                if (!intReceiveFinished) {
                    PbAsserts.assertLessOrEqual(intReceiveBuffer.size(), "intReceiveBuffer.size()", fixMaxFrameSize.intValue(), "fixMaxFrameSize.intValue()");
                    // Each read asks for fixMaxFrameSize minus the bytes already buffered, so the
                    // buffer never grows past the maximum. With the default 40,000,000 and
                    // 39,999,000 bytes buffered, at most 1,000 more bytes are requested. The loop
                    // drains what is available until channelReceive returns an empty buffer.
                    for (PbBuffer buffer = channelReceive(fixMaxFrameSize.intValue() - intReceiveBuffer.size()); !buffer.isEmpty(); buffer = channelReceive(fixMaxFrameSize.intValue() - intReceiveBuffer.size())) {
                        intReceiveBuffer = intReceiveBuffer.append(buffer);
                        PbAsserts.assertLessOrEqual(intReceiveBuffer.size(), "intReceiveBuffer.size()", fixMaxFrameSize.intValue(), "fixMaxFrameSize.intValue()");
                    }

                    // The task registers for the next receive-ready alert only while the channel
                    // has not finished; after that, reading needs no further wakeup.
                    if (channelIsReceiveFinished()) {
                        intReceiveFinished = true;
                    } else {
                        channelAddReceiveReadyAlertable(isTask.asAlertable());
                    }
                }

                // Decoding runs only when no frame is waiting. This keeps at most one frame
                // outside the buffer and lets the pace of receive() calls set the pace of
                // decoding.
                if (!extReceiveFrame.isPresent() && !extReceiveFinishedSignal.isAsserted()) {
                    PbDecoder decoder = PbDecoder.newInstance(intReceiveBuffer);
                    try {
                        // tryDecodeBuffer yields an empty result while the buffer does not yet
                        // hold a complete frame and is bounded by fixMaxFrameSize. A
                        // PbParsingException from it ends the channel through ErrorState.
                        extReceiveFrame = decoder.<PbBuffer>tryDecodeBuffer(fixMaxFrameSize.intValue());
                    } catch (PbParsingException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "execute", "Decoding frame failed.", e, false);
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    }
                    if (extReceiveFrame.isPresent()) {
                        isTrs.appendFmt(getClass(), "execute", "Frame received. Size: %d Bytes", extReceiveFrame.get().size());
                        // Drops the bytes the decoder consumed. With 100 bytes buffered and 40
                        // remaining after decoding, the first 60 are removed and the start of the
                        // next frame stays.
                        intReceiveBuffer = intReceiveBuffer.removeLeading(intReceiveBuffer.size() - decoder.remaining());
                        PbLongs.assertAddOk(extTotalFramesReceived, "extTotalFramesReceived", 1, "1");
                        extTotalFramesReceived += 1;
                        extReceiveReadyAlert.set();
                    } else {
                        // With no complete frame and no more input coming, no frame can arrive any
                        // more, so receiving is marked finished. Leftover partial bytes are then
                        // caught by the end check below once the channel ends.
                        if (intReceiveFinished) {
                            extReceiveFinishedSignal.setAsserted();
                        }
                    }
                }

                // When the channel ends, a channel error or bytes that never formed a frame lead
                // to ErrorState. Only a clean end with an empty buffer goes straight to EndState,
                // and a decoded frame still waiting does not delay this.
                if (channelIsEnd()) {
                    if (channelIsError()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "execute", "Transport channel error.");
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    } else if (!intReceiveBuffer.isEmpty()) {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "execute", "Transport channel end although there is still data in the receive buffer. ReceiveBuffer: %d", intReceiveBuffer.size());
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    } else {
                        isTrs.append(getClass(), "execute", "Transport channel end.");
                        fixStateMachine.assignState(new EndState());
                        return;
                    }
                }
            }

            @Override
            public void leave() {
                // Runs when the machine moves out of ActiveState. It removes both of the task's
                // registrations on the channel so later channel events no longer schedule it.
                channelRemoveEndSignalable(isTask.asSignalable());
                channelRemoveReceiveReadyAlertable(isTask.asAlertable());
                // A send still pending is abandoned whatever the reason for leaving. The task
                // stops listening to the channel's future, and the caller's future fails with a
                // halt exception.
                if (intSendResult != null) {
                    intSendResult.removeEndSignalable(isTask.asSignalable());
                    intSendResult = null;
                    isTrs.setNotable();
                    isTrs.append(getClass(), "leave", "Sending frame aborted.");
                    extSendResult.setException(PbHaltException.newInstance());
                    extSendResult = null;
                    extSendReadyAlert.set();
                }
            }
        }

        private class ErrorState extends StateMachine.State {

            @Override
            public void execute() {
                // Reached only from ActiveState. It asserts the error signal and moves on, so an
                // error is always followed by the end signal.
                extErrorSignal.setAsserted();
                fixStateMachine.assignState(new EndState());
            }
        }

        private class EndState extends StateMachine.State {

            @Override
            public void execute() {
                // Publishes the final counters on the trace, then asserts end before halting the
                // task.
                isTrs.setProperty("totalFramesSent", extTotalFramesSent);
                isTrs.setProperty("totalFramesReceived", extTotalFramesReceived);
                extEndSignal.setAsserted();
                haltTask();
            }
        }
    }
}
