package de.galberex.network.tcp;

import de.galberex.network.ChannelDomain;
import de.galberex.network.NetworkModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SocketChannel;

/**
 * Represents communication between local and remote address and port.
 * <p>
 * This is a network domain object which manages a socket channel on the local side and a target
 * address and port on the remote side.
 */
public final class TcpChannel extends AsyncHaltTaskTemplate {
    
    /**
     * The reference counted object sort of this class.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(NetworkModule.INSTANCE, TcpChannel.class);
    
    TcpChannel(final Imp imp) {
        super(SORT, imp);
    }
    
    /**
     * Gets the options of this TCP channel.
     * 
     * @return the options of this TCP channel.
     */
    public TcpChannelOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }
    
    /**
     * Gets the local address of the channel as input address type.
     * <p>
     * The local address may be not available due to error.
     * 
     * @return the local address of the channel as input address type.
     */
    public PbOptional<InAddress> getLocalAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLocalAddress();
        }
    }

    /**
     * Gets the local port of the channel as TCP port type.
     * <p>
     * The local port may be not available due to error.
     * 
     * @return the local port of the channel as TCP port type.
     */
    public PbOptional<TcpPort> getLocalPort() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLocalPort();
        }
    }

    /**
     * Gets the remote address of this TCP channel.
     * 
     * The remote address is specified at creation time and unchangeable after creation.
     * 
     * @return the remote address of this TCP channel.
     */
    public InAddress getRemoteAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRemoteAddress();
        }
    }
    
    /**
     * Gets the remote port of this TCP channel.
     * 
     * The remote port is specified at creation time and unchangeable after creation.
     * 
     * @return the remote port of this TCP channel.
     */
    public TcpPort getRemotePort() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRemotePort();
        }
    }
    
    /**
     * Receives the bytes which arrived in receive buffer.
     * <p>
     * If available() returned a value greater than zero before this call the same number of bytes
     * is returned as buffer.
     * 
     * @return the bytes which arrived in receive buffer.
     */
    public PbBuffer receive() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().receive();
        }
    }

    /**
     * Receives at most the given number of bytes which arrived in receive buffer.
     * <p>
     * If available() returned a value greater than zero before this call the same or less number
     * of bytes is returned as buffer.
     * 
     * @param maxBytesCount the maximum of bytes to be returned.
     * 
     * @return the bytes which arrived in receive buffer.
     */
    public PbBuffer receive(final int maxBytesCount) {
        PbArguments.checkGreaterOrEqual(maxBytesCount, "maxBytesCount", 0, "0");
        synchronized (isMonitor) {
            checkReleased();
            return imp().receive(maxBytesCount);
        }
    }
    
    /**
     * Tests if data is available in receive buffer.
     * 
     * @return true if receive is possible, i.e., data has arrived and can be read by receive,
     *         otherwise false.
     */
    public boolean isReceiveReady() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isReceiveReady();
        }
    }
    
    public void addReceiveReadyAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addReceiveReadyAlertable(alertable);
        }
    }

    public void removeReceiveReadyAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeReceiveReadyAlertable(alertable);
        }
    }

    /**
     * Gets the available bytes in receive buffer.
     * 
     * @return the available bytes in receive buffer.
     */
    public int available() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().available();
        }
    }
    
    /**
     * Gets the total received bytes count as saved in receive buffer.
     * 
     * @return the total received bytes count as saved in receive buffer.
     */
    public long getTotalReceived() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalReceived();
        }
    }

    /**
     * Tests if receive finished.
     * 
     * @return true if receive is finished, false otherwise.
     */
    public boolean isReceiveFinished() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isReceiveFinished();
        }
    }

    public void addReceiveFinishedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addReceiveFinishedSignalable(signalable);
        }
    }

    public void removeReceiveFinishedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeReceiveFinishedSignalable(signalable);
        }
    }
    
    /**
     * Sends the given bytes in buffer.
     * 
     * @param buffer bytes to be sent.
     * 
     * @return the future result of the send operation. The result is empty if sending was
     *         successful, otherwise it holds an exception.
     * 
     * @throws IllegalStateException if shutdown or pending send operations exist.
     */
    public PbFutureResult<PbOptional<Void>, PbException> send(final PbBuffer buffer) {
        PbArguments.checkNotNull(buffer, "buffer");
        synchronized (isMonitor) {
            checkReleased();
            return imp().send(buffer);
        }
    }
    
    /**
     * Tests if sending is possible without blocking.
     * 
     * @return true if sending is possible without blocking otherwise false.
     */
    public boolean isSendReady() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isSendReady();
        }
    }
    
    public void addSendReadyAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addSendReadyAlertable(alertable);
        }
    }
    
    public void removeSendReadyAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeSendReadyAlertable(alertable);
        }
    }
    
    /**
     * Gets the total sent bytes count as written to remote address and port.
     * 
     * @return the total sent bytes count as written to remote address and port.
     */
    public long getTotalSent() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalSent();
        }
    }
    
    /**
     * Tests if input is shutdown meaning receiving further data is not possible.
     * <p>
     * Note that there may be still data available in receive buffer.
     * 
     * @return true if input is shutdown meaning receiving further data is not possible.
     */
    public boolean isShutdownInput() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isShutdownInput();
        }
    }
    
    /**
     * Shutdowns input without waiting for further data to be received.
     * <p>
     * If shutdown input was already called the future result of the first call is returned.
     * 
     * @return the future result with empty or exception.
     */
    public PbFutureResult<PbOptional<Void>, PbException> shutdownInput() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().shutdownInput();
        }
    }
    
    /**
     * Tests if output is shutdown meaning no further data can be sent.
     * <p>
     * Note that there may be still data to be written to remote address and port (as shown by
     * total sent).
     * 
     * @return true if output is shutdown, otherwise false.
     */
    public boolean isShutdownOutput() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isShutdownOutput();
        }
    }
    
    /**
     * Shutdowns output after pending data has been sent.
     * <p>
     * If shutdown output was already called the future result of the first call is returned.
     * 
     * @return the future result with empty or exception.
     */
    public PbFutureResult<PbOptional<Void>, PbException> shutdownOutput() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().shutdownOutput();
        }
    }
    
    /**
     * Tests if channel error occurred.
     * 
     * @return true if an error occurred, otherwise false.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isError();
        }
    }

    public void addErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeErrorSignalable(signalable);
        }
    }

    /**
     * Tests if the task is end and send/shutdown operations are no longer possible.
     * 
     * @return true if the task is end and send/shutdown operations are no longer possible,
     *         otherwise false.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    public void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }
    
    private Imp imp() {
        return (Imp) imp;
    }
    
    static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * The reference counted object sort of this class.
         */
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(NetworkModule.INSTANCE, TcpChannel.Imp.class);
        /**
         * This socket channel.
         */
        private final SocketChannel fixChannel;
        /**
         * The options of this TCP channel.
         */
        private final TcpChannelOptions fixOptions;
        /**
         * The remote address of this TCP channel.
         */
        private final InAddress fixRemoteAddess;
        /**
         * The remote port of this TCP channel.
         */
        private final TcpPort fixRemotePort;
        /**
         * The local address of the channel as input address type.
         */
        private final PbOptional<InAddress> fixLocalAddess;
        /**
         * The local port of the channel as TCP port type.
         */
        private final PbOptional<TcpPort> fixLocalPort;
        /**
         * The channel domain is used for waiting for read/write/connection events.
         */
        private final ChannelDomain fixChannelDomain;
        /**
         * This state machine.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        /**
         * The receive buffer of read data.
         */
        private ByteBuffer intReceiveBuffer;
        /**
         * Tests if receive of incoming data is finished.
         */
        private boolean intReceiveFinished;
        /**
         * The currently active send operation.
         */
        private ByteBuffer intSendBuffer;
        /**
         * Alerts if data is available in receive buffer.
         */
        private final Alert extReceiveReadyAlert = Alert.newInstance();
        /**
         * The total received bytes count as saved in receive buffer.
         */
        private long extTotalReceived;
        /**
         * Tests when receive is finished.
         */
        private final Signal extReceiveFinishedSignal = Signal.newInstance();
        /**
         * Alerts if sending is possible without blocking.
         */
        private final Alert extSendReadyAlert = Alert.newInstance();
        /**
         * The total sent bytes count as written to remote address and port.
         */
        private long extTotalSent;
        /**
         * The future result of the currently active send operation.
         */
        private SimpleFutureResult<PbOptional<Void>, PbException> extSendResult;
        /**
         * Tests if input of socket is shutdown meaning receiving further data is not possible.
         */
        private boolean extShutdownInput;
        /**
         * The future result of shutting down input.
         */
        private final SimpleFutureResult<PbOptional<Void>, PbException> extShutdownInputResult =
            SimpleFutureResult.newInstance();
        /**
         * Tests if output of socket is shutdown meaning no further data can be sent.
         */
        private boolean extShutdownOutput;
        /**
         * The future result of shutting down output.
         */
        private final SimpleFutureResult<PbOptional<Void>, PbException> extShutdownOutputResult =
            SimpleFutureResult.newInstance();
        /**
         * Tests if channel error happened.
         */
        private final Signal extErrorSignal = Signal.newInstance();
        /**
         * Tests if this channel task is end and send/shutdown operations are no longer
         * possible.
         */
        private final Signal extEndSignal = Signal.newInstance();
        
        /**
         * Creates a channel with initial socket channel.
         * 
         * @param channelDomain the channel domain for waiting for read/write/connection events.
         * @param channel the connected socket channel managed by the created channel.
         * @param remoteAddress the remote address of this TCP channel, unchangeable after
         *                      creation.
         * @param remotePort the remote port of this TCP channel, unchangeable after creation.
         * @param options the options of this TCP channel, unchangeable after creation.
         * @param anchorFactory the anchor factory used in this channel.
         */
        Imp(
            final ChannelDomain channelDomain,
            final SocketChannel channel,
            final InAddress remoteAddress,
            final TcpPort remotePort,
            final TcpChannelOptions options,
            final TraceAnchorFactory anchorFactory) {
            // Arguments are checked after the super call because Java requires the super
            // constructor call to come first.
            super(SORT, TcpChannel.class, anchorFactory);
            PbArguments.checkNotNull(channelDomain, "channelDomain");
            PbArguments.checkNotNull(channel, "channel");
            PbArguments.checkNotNull(remoteAddress, "remoteAddress");
            PbArguments.checkNotNull(remotePort, "remotePort");
            PbArguments.checkNotNull(options, "options");
            // The channel domain is retained here and released in onReleaseImpl(), so it stays
            // valid as long as this object.
            this.fixChannelDomain = References.retain(channelDomain);
            this.fixChannelDomain.completeAnchor(isTrs.parentAnchorFactory());
            this.fixChannel = channel;
            this.fixOptions = options;
            // The receive buffer has a fixed capacity; available() and one receive() call never
            // return more than this size.
            this.intReceiveBuffer =
                ByteBuffer.allocate(
                    fixOptions.getReceiveBufferSize().orDefault(
                    TcpChannelOptions.getReceiveBufferSizeDefault()).intValue());
            this.fixRemoteAddess = remoteAddress;
            this.fixRemotePort = remotePort;
            isTrs.setProperty("remoteAddress", fixRemoteAddess);
            isTrs.setProperty("remotePort", fixRemotePort);
            // The local endpoint is read once at creation; if that fails, both local values stay
            // empty for the lifetime of the object.
            final PbOptional<Pair<InAddress, TcpPort>> local = createLocalAddressAndPort();
            if (local.isPresent()) {
                this.fixLocalAddess = PbOptional.of(local.get().getValue0());
                this.fixLocalPort = PbOptional.of(local.get().getValue1());
                isTrs.setProperty("localAddress", fixLocalAddess.get());
                isTrs.setProperty("localPort", fixLocalPort.get());
            }
            else {
                this.fixLocalAddess = PbOptional.empty();
                this.fixLocalPort = PbOptional.empty();
            }
            // saves configuration
            isTrs.setConfiguration(fixOptions.store(false));
            // Sending is allowed from the start, because no send is pending.
            this.extSendReadyAlert.set();
        }
        
        /**
         * Gets the options of this TCP channel.
         * 
         * @return the options of this TCP channel.
         */
        public TcpChannelOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return fixOptions;
            }
        }

        /**
         * @see #getLocalAddress()
         */
        public PbOptional<InAddress> getLocalAddress() {
            synchronized (isMonitor) {
                checkReleased();
                return fixLocalAddess;
            }
        }

        /**
         * @see #getLocalPort()
         */
        public PbOptional<TcpPort> getLocalPort() {
            synchronized (isMonitor) {
                checkReleased();
                return fixLocalPort;
            }
        }

        /**
         * @see #getRemoteAddress()
         */
        public InAddress getRemoteAddress() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRemoteAddess;
            }
        }
        
        /**
         * @see #getRemotePort()
         */
        public TcpPort getRemotePort() {
            synchronized (isMonitor) {
                checkReleased();
                return fixRemotePort;
            }
        }
        
        /**
         * @see #receive()
         */
        public PbBuffer receive() {
            synchronized (isMonitor) {
                checkReleased();
                boolean schedule = false;
                // A full buffer means reading stopped for lack of space; once space is freed, the
                // task must be scheduled again to continue reading.
                final boolean filled = !intReceiveBuffer.hasRemaining();
                intReceiveBuffer.flip();
                // Returns all unread bytes, possibly an empty buffer. compact() then restores
                // write mode, with the buffer position back at zero.
                final PbBuffer result = PbBuffer.copyOf(intReceiveBuffer, true);
                intReceiveBuffer.compact();
                schedule = filled && !intReceiveFinished;
                extReceiveReadyAlert.unset();
                // When end of stream was already seen and all data has now been drained, receive
                // is finished.
                if (intReceiveFinished) {
                    extReceiveFinishedSignal.setAsserted();
                }
                if (schedule) {
                    isTask.schedule();
                }
                return result;
            }
        }

        /**
         * @see #receive(int)
         */
        public PbBuffer receive(final int maxBytesCount) {
            PbArguments.checkGreaterOrEqual(maxBytesCount, "maxBytesCount", 0, "0");
            synchronized (isMonitor) {
                checkReleased();
                // Zero returns an empty buffer without touching receive state or alerts.
                if (maxBytesCount == 0) {
                    return PbBuffer.getEmptyInstance();
                }
                boolean schedule = false;
                final boolean filled = !intReceiveBuffer.hasRemaining();
                intReceiveBuffer.flip();
                // Example: 100 unread bytes and maxBytesCount 30 give 30 bytes; compact() keeps
                // the other 70 at the front.
                final int count = Math.min(intReceiveBuffer.remaining(), maxBytesCount);
                final PbBuffer result = PbBuffer.copyOf(intReceiveBuffer, count, true);
                final boolean receiveBufferEmpty = !intReceiveBuffer.hasRemaining();
                intReceiveBuffer.compact();
                schedule = filled && !intReceiveFinished;
                // Ready and finished change only when this call drained all unread bytes; with
                // data left, the alert stays set.
                if (receiveBufferEmpty) {
                    extReceiveReadyAlert.unset();
                    if (intReceiveFinished) {
                        extReceiveFinishedSignal.setAsserted();
                    }
                }
                if (schedule) {
                    isTask.schedule();
                }
                return result;
            }
        }

        /**
         * @see #isReceiveReady()
         */
        public boolean isReceiveReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extReceiveReadyAlert.isSet();
            }
        }

        /**
         * @see #addReceiveReadyAlertable(PbAlertable)
         */
        public void addReceiveReadyAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveReadyAlert.addAlertable(alertable);
            }
        }

        /**
         * @see #removeReceiveReadyAlertable(PbAlertable)
         */
        public void removeReceiveReadyAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveReadyAlert.removeAlertable(alertable);
            }
        }

        /**
         * @see #available()
         */
        public int available() {
            synchronized (isMonitor) {
                checkReleased();
                // the receive buffer is kept in write mode, so its position is the data count
                return intReceiveBuffer.position();
            }
        }
        
        /**
         * @see #getTotalReceived()
         */
        public long getTotalReceived() {
            synchronized (isMonitor) {
                checkReleased();
                return extTotalReceived;
            }
        }
        
        /**
         * @see #isReceiveFinished()
         */
        public boolean isReceiveFinished() {
            synchronized (isMonitor) {
                checkReleased();
                return extReceiveFinishedSignal.isAsserted();
            }
        }
        
        /**
         * @see #addReceiveFinishedSignalable(PbSignalable)
         */
        public void addReceiveFinishedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.addSignalable(signalable);
            }
        }

        /**
         * @see #removeReceiveFinishedSignalable(PbSignalable)
         */
        public void removeReceiveFinishedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.removeSignalable(signalable);
            }
        }
        
        /**
         * @see #send(PbBuffer)
         */
        public PbFutureResult<PbOptional<Void>, PbException> send(final PbBuffer buffer) {
            PbArguments.checkNotNull(buffer, "buffer");
            synchronized (isMonitor) {
                checkReleased();
                // Checks are ordered so that misuse (send after shutdown, or a second send while
                // one is pending) throws, while sending after the channel has left the active
                // state returns a failed future.
                if (extShutdownOutput) {
                    throw new IllegalStateException("Shutdown output already called.");
                }
                if (intSendBuffer != null) {
                    throw new IllegalStateException("Send pending.");
                }
                if (!fixStateMachine.isIn(ActiveState.class)) {
                    return ConstFutureResult.newInstance(
                        TcpChannelException.newInstance(String.format(
                            "Sending is no longer possible. State: %s",
                            fixStateMachine.getStateTrsName())));
                }
                // An empty buffer succeeds at once and takes no send slot.
                if (buffer.isEmpty()) {
                    return ConstFutureResult.newInstance(PbOptional.empty());
                }
                // The send slot and its result are set together; the earlier null check of the
                // send buffer implies no result is pending.
                PbAsserts.assertNull(extSendResult, "extSendResult");
                extSendReadyAlert.unset();
                // The caller's bytes are copied into a buffer of exact size, then flipped to read
                // mode for channel writes.
                intSendBuffer = ByteBuffer.allocate(buffer.size());
                buffer.read(intSendBuffer);
                intSendBuffer.flip();
                extSendResult = SimpleFutureResult.newInstance();
                isTask.schedule();
                return extSendResult;
            }
        }
        
        public boolean isSendReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extSendReadyAlert.isSet();
            }
        }

        public void addSendReadyAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extSendReadyAlert.addAlertable(alertable);
            }
        }

        public void removeSendReadyAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extSendReadyAlert.removeAlertable(alertable);
            }
        }

        /**
         * @see #getTotalSent()
         */
        public long getTotalSent() {
            synchronized (isMonitor) {
                checkReleased();
                return extTotalSent;
            }
        }
        
        public boolean isShutdownInput() {
            synchronized (isMonitor) {
                checkReleased();
                return extShutdownInput;
            }
        }
        
        /**
         * Helper for testing shutdown input done.
         * 
         * @return true if receive shutdown input done, otherwise false.
         */
        public boolean isShutdownInputDone() {
            synchronized (isMonitor) {
                checkReleased();
                return extShutdownInputResult.isEnd();
            }
        }

        /**
         * @see #shutdownInput()
         */
        public PbFutureResult<PbOptional<Void>, PbException> shutdownInput() {
            synchronized (isMonitor) {
                checkReleased();
                // Repeated calls return the same result and do not schedule the task again.
                if (extShutdownInput) {
                    return extShutdownInputResult;
                }
                extShutdownInput = true;
                isTask.schedule();
                return extShutdownInputResult;
            }
        }
        
        public boolean isShutdownOutput() {
            synchronized (isMonitor) {
                checkReleased();
                return extShutdownOutput;
            }
        }
        
        /**
         * Helper for testing shutdown output done.
         * 
         * @return true if receive shutdown output done, otherwise false.
         */
        public boolean isShutdownOutputDone() {
            synchronized (isMonitor) {
                checkReleased();
                return extShutdownOutputResult.isEnd();
            }
        }

        /**
         * @see #shutdownOutput()
         */
        public PbFutureResult<PbOptional<Void>, PbException> shutdownOutput() {
            synchronized (isMonitor) {
                checkReleased();
                // Repeated calls return the same result; the shutdown itself waits for the pending
                // send in the active state.
                if (extShutdownOutput) {
                    return extShutdownOutputResult;
                }
                extShutdownOutput = true;
                isTask.schedule();
                return extShutdownOutputResult;
            }
        }
        
        /**
         * @see #isError()
         */
        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();
                return extErrorSignal.isAsserted();
            }
        }
        
        /**
         * @see #addErrorSignalable(PbSignalable)
         */
        public void addErrorSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.addSignalable(signalable);
            }
        }

        /**
         * @see #removeErrorSignalable(PbSignalable)
         */
        public void removeErrorSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.removeSignalable(signalable);
            }
        }

        /**
         * @see #isEnd()
         */
        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }
        
        /**
         * @see #addEndSignalable(PbSignalable)
         */
        public void addEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        /**
         * @see #removeEndSignalable(PbSignalable)
         */
        public void removeEndSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }
        
        @Override
        protected void startImpl() {
            fixStateMachine.start(new ActiveState());
            //schedule this task when channel domain ends
            fixChannelDomain.addEndSignalable(isTask.asSignalable());
            isTrs.setProperty("receiveFinished", false);
            isTask.schedule();
        }
        
        @Override
        protected void runImpl() {
            fixStateMachine.proceed();
        }
        
        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixChannelDomain);
            // The buffer reference is dropped on release; the public methods check for release
            // first, so they cannot reach it.
            intReceiveBuffer = null;
            super.onReleaseImpl();
        }
        
        /**
         * Creates local address and port if possible.
         * 
         * @return local address and port if possible.
         */
        private PbOptional<Pair<InAddress, TcpPort>> createLocalAddressAndPort() {
            final SocketAddress socketAddress;
            try {
                socketAddress = fixChannel.getLocalAddress();
            }
            catch (final IOException ex) {
                isTrs.setNotable();
                isTrs.appendBuffer(
                    this.getClass(),
                    "createLocalAddress",
                    "Could not convert local address.",
                    ex,
                    false);
                return PbOptional.empty();
            }
            // Besides other address types, a channel that is not bound has no socket address here,
            // and a null fails this instanceof check.
            if (!(socketAddress instanceof InetSocketAddress)) {
                isTrs.setNotable();
                isTrs.append(
                    this.getClass(),
                    "createLocalAddress",
                    "Could not convert local address: Invalid InetSocketAddress.");
                return PbOptional.empty();
            }
            final InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
            final InetAddress inetAddress = inetSocketAddress.getAddress();
            if (inetAddress == null) {
                isTrs.setNotable();
                isTrs.append(
                    this.getClass(),
                    "createLocalAddress",
                    "Could not convert local address: InetAddress is null.");
                return PbOptional.empty();
            }
            final int port = inetSocketAddress.getPort();
            // A bound socket reports a port between 0 and 65535.
            PbAsserts.assertTrue(TcpPort.isOk(port), "port");
            return PbOptional.of(Pair.newInstance(
                InAddress.valueOfInetAddress(inetAddress),
                TcpPort.newInstance(port)));
        }
        
        private void traceTotalBytesSent() {
            isTrs.append(this.getClass(), "execute", "Total bytes sent: " + extTotalSent);
        }
        
        private void traceTotalBytesReceived() {
            isTrs.append(this.getClass(), "execute", "Total bytes received: " + extTotalReceived);
        }
        
        /**
         * Drives all channel I/O on each task run: writes pending send data, applies a requested
         * output shutdown, checks halt, reads into the receive buffer, applies a requested input
         * shutdown, then registers for readiness events. Write comes before the halt check so a
         * halt never leaves a partly sent buffer behind.
         */
        private class ActiveState extends StateMachine.State {
            
            @Override
            public void execute() {
                //handle abort
                if (fixChannelDomain.isEnd()) {
                    isTrs.setNotable();
                    isTrs.append(this.getClass(), "execute", "Channel domain end.");
                    fixStateMachine.assignState(new ErrorState());
                    return;
                }
                //initialize registered signalables for channel domain
                ChannelDomain.RegisteredSignalables registeredSignalables =
                    ChannelDomain.RegisteredSignalables.getEmptyInstance();
                //write
                if (!extShutdownOutputResult.isEnd()) {
                    boolean sendReady = true;
                    // Loops until the pending buffer is fully written or the socket accepts no
                    // more bytes; a zero-byte write ends the loop without blocking.
                    while ((intSendBuffer != null) &&
                        intSendBuffer.hasRemaining() &&
                        sendReady) {
                        //write with trace
                        if (fixOptions.isTraceWriteBuffers()) {
                            // mark position to be able to reset after write
                            intSendBuffer.mark();
                        }
                        final int write;
                        try {
                            // A non-blocking write may take only part of the buffer; the buffer
                            // position advances by the written count, so the next loop pass
                            // continues from there.
                            write = fixChannel.write(intSendBuffer);
                        }
                        catch (final NotYetConnectedException | ClosedChannelException ex) {
                            // The managed channel is handed over connected and is closed only in
                            // the end state, so these exceptions break an internal rule and are
                            // not reported as a channel error.
                            throw new AssertionError(ex);
                        }
                        catch (final IOException ex) {
                            isTrs.setNotable();
                            isTrs.appendBuffer(
                                this.getClass(),
                                "execute",
                                "Channel write error occurred.",
                                ex,
                                false);
                            fixStateMachine.assignState(new ErrorState());
                            return;
                        }
                        // Zero written bytes means the socket send buffer is full; the task asks
                        // to be scheduled again once the channel becomes writable.
                        if (write == 0) {
                            sendReady = false;
                            isTrs.setProperty("sendReady", false);
                            registeredSignalables =
                                registeredSignalables.addWritableSignalable(isTask.asSignalable());
                        }
                        else {
                            isTrs.setProperty("sendReady", true);
                            PbAsserts.assertGreater(write, "write", 0, "0");
                            //trace write buffers
                            if (fixOptions.isTraceWriteBuffers()) {
                                //reset to position before call to method
                                intSendBuffer.reset();
                                final PbBuffer sentBuffer =
                                    PbBuffer.copyOf(intSendBuffer, write, true);
                                isTrs.appendFmtBuffer(
                                    this.getClass(),
                                    "execute",
                                    "Bytes sent: %d",
                                    sentBuffer,
                                    true,
                                    write);
                            }
                            else {
                                isTrs.appendFmt(this.getClass(), "execute", "Bytes sent: %d", write);
                            }
                            // Guards the running total against long overflow before it is
                            // increased.
                            PbLongs.assertAddOk(extTotalSent, "extTotalSent", write, "write");
                            extTotalSent += write;
                        }
                        // Only a fully written buffer completes the send result and frees the
                        // single send slot; a partial write keeps the result pending.
                        if (!intSendBuffer.hasRemaining()) {
                            intSendBuffer = null;
                            extSendResult.set(PbOptional.<Void>empty());
                            extSendResult = null;
                            // sending is possible again
                            extSendReadyAlert.set();
                        }
                    }
                    //shutdown output if requested and buffer is now empty
                    if ((intSendBuffer == null) && extShutdownOutput) {
                        // The result is set before the socket call; if the socket shutdown fails,
                        // the error state finds the result already completed and does not set an
                        // exception on it.
                        extShutdownOutputResult.set(PbOptional.<Void>empty());
                        traceTotalBytesSent();
                        isTrs.append(this.getClass(), "execute", "Shutting down output...");
                        try {
                            fixChannel.shutdownOutput();
                        }
                        catch (final NotYetConnectedException | ClosedChannelException ex) {
                            throw new AssertionError(ex);
                        }
                        catch (final IOException ex) {
                            isTrs.setNotable();
                            isTrs.appendBuffer(
                                this.getClass(),
                                "execute",
                                "Shutting down output failed.",
                                ex,
                                false);
                            fixStateMachine.assignState(new ErrorState());
                            return;
                        }
                        isTrs.append(this.getClass(), "execute", "Shutting down output successful.");
                    }
                }
                //handle stop halt condition
                if ((intSendBuffer == null) && extHalt) {
                    fixStateMachine.assignState(new EndState());
                    return; // return from state machine
                }
                //read
                if (!extShutdownInputResult.isEnd()) {
                    boolean receiveReady = true;
                    // Reading stops when the receive buffer is full; receive() schedules the task
                    // again after it frees space from a full buffer, so reading resumes.
                    while ((intReceiveBuffer.hasRemaining() &&
                        !intReceiveFinished &&
                        receiveReady)) {
                        //read with trace
                        if (fixOptions.isTraceReadBuffers()) {
                            // mark position to be able to reset after read
                            intReceiveBuffer.mark();
                        }
                        final int read;
                        try {
                            // The receive buffer is kept in write mode: position is the count of
                            // unread bytes, and read appends after them.
                            read = fixChannel.read(intReceiveBuffer);
                        }
                        catch (final NotYetConnectedException | ClosedChannelException ex) {
                            throw new AssertionError(ex);
                        }
                        catch (final IOException ex) {
                            isTrs.setNotable();
                            isTrs.appendBuffer(
                                this.getClass(),
                                "execute",
                                "Channel read error occurred.",
                                ex,
                                false);
                            fixStateMachine.assignState(new ErrorState());
                            return;
                        }
                        // -1 means end of stream. The finished signal is asserted here only when
                        // no unread data is left; otherwise receive() asserts it once the buffer
                        // has been drained.
                        if (read == -1) {
                            isTrs.setProperty("receiveReady", false);
                            isTrs.setProperty("receiveFinished", true);
                            intReceiveFinished = true;
                            if (intReceiveBuffer.position() == 0) {
                                extReceiveFinishedSignal.setAsserted();
                            }
                        }
                        else if (read == 0) {
                            isTrs.setProperty("receiveReady", false);
                            receiveReady = false;
                            // channel not ready now, just add signalable of this task
                            registeredSignalables =
                                registeredSignalables.addReadableSignalable(isTask.asSignalable());
                        }
                        else {
                            PbAsserts.assertGreater(read, "read", 0, "0");
                            isTrs.setProperty("receiveReady", true);
                            //trace read buffers
                            if (fixOptions.isTraceReadBuffers()) {
                                //reset to position before call to method
                                intReceiveBuffer.reset();
                                final PbBuffer receivedBuffer =
                                    PbBuffer.copyOf(intReceiveBuffer, read, true);
                                isTrs.appendFmtBuffer(
                                    this.getClass(),
                                    "execute",
                                    "Bytes read: %d",
                                    receivedBuffer,
                                    true,
                                    read);
                            }
                            else {
                                isTrs.appendFmt(this.getClass(), "execute", "Bytes read: %d", read);
                            }
                            // Guards the running total against long overflow before it is
                            // increased.
                            PbLongs.assertAddOk(extTotalReceived, "intTotalReceived", read, "read");
                            extTotalReceived += read;
                            // Set on every successful read; receive() unsets it after draining.
                            extReceiveReadyAlert.set();
                        }
                    }
                    //shutdown input if requested
                    if (extShutdownInput) {
                        // The readable interest is dropped, because after shutdown no more read
                        // events are wanted.
                        registeredSignalables = registeredSignalables.removeReadableSignalable();
                        extShutdownInputResult.set(PbOptional.<Void>empty());
                        traceTotalBytesReceived();
                        isTrs.append(this.getClass(), "execute", "Shutting down input...");
                        try {
                            fixChannel.shutdownInput();
                        }
                        catch (final NotYetConnectedException | ClosedChannelException ex) {
                            throw new AssertionError(ex);
                        }
                        catch (final IOException ex) {
                            isTrs.setNotable();
                            isTrs.appendBuffer(
                                this.getClass(),
                                "execute",
                                "Shutting down input failed.",
                                ex,
                                false);
                            fixStateMachine.assignState(new ErrorState());
                            return;
                        }
                        isTrs.append(this.getClass(), "execute", "Shutting down input successful");
                    }
                }
                // register ready signalables for channel domain
                if (!registeredSignalables.isEmpty()) {
                    fixChannelDomain.registerChannel(fixChannel, registeredSignalables);
                }
                //handle finish condition: input and output shutdowns done
                if (extShutdownInputResult.isEnd() && extShutdownOutputResult.isEnd()) {
                    fixStateMachine.assignState(new EndState());
                }
            }
            
            @Override
            public void leave() {
                fixChannelDomain.deregisterChannel(fixChannel);
            }

        }
        
        /**
         * Marks the channel as failed, then completes any open shutdown results with a halt
         * exception, so waiters see the failure. Results completed earlier keep their value.
         */
        private class ErrorState extends StateMachine.State {

            @Override
            public void execute() {
                extErrorSignal.setAsserted();
                if (!extShutdownOutputResult.isEnd()) {
                    extShutdownOutputResult.setException(PbHaltException.newInstance());
                    traceTotalBytesSent();
                }
                if (!extShutdownInputResult.isEnd()) {
                    extShutdownInputResult.setException(PbHaltException.newInstance());
                    traceTotalBytesReceived();
                }
                fixStateMachine.assignState(new EndState());
            }
            
        }
        
        /**
         * Final state: completes the open shutdown results normally, fails a still pending send,
         * asserts end, closes the socket and halts the task. It is reached from the active state
         * or through the error state.
         */
        private class EndState extends StateMachine.State {

            @Override
            public void execute() {
                //remove end signalable
                fixChannelDomain.removeEndSignalable(isTask.asSignalable());
                //complete shutdown results that are not completed
                if (!extShutdownOutputResult.isEnd()) {
                    extShutdownOutputResult.set(PbOptional.<Void>empty());
                    traceTotalBytesSent();
                }
                if (!extShutdownInputResult.isEnd()) {
                    extShutdownInputResult.set(PbOptional.<Void>empty());
                    traceTotalBytesReceived();
                }
                //cancel pending result
                if (intSendBuffer != null) {
                    intSendBuffer = null;
                    PbAsserts.assertNotNull(extSendResult, "extSendResult");
                    if (!extSendResult.isEnd()) {
                        extSendResult.setException(PbHaltException.newInstance());
                    }
                }
                // Asserted before the close, so observers see end even if closing the socket
                // fails.
                extEndSignal.setAsserted();
                //close channel
                try {
                    // A close failure is only traced, because the channel is ending anyway.
                    fixChannel.close();
                }
                catch (final IOException ex) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(
                        this.getClass(),
                        "execute",
                        "Closing the socket channel failed.",
                        ex,
                        false);
                }
                haltTask();
            }
            
        }
        
    }
    
}
