package de.galberex.ins.tls;

import de.galberex.network.NetworkModule;
import de.galberex.network.tcp.TcpChannel;
import de.galberex.network.tcp.TcpChannelEstablishment;
import de.galberex.network.tcp.TcpChannelOptions;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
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
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.cry.pkey.CryInvalidPkeyPrivateException;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import de.galberex.network.tls.TlsChannelException;
import de.galberex.network.tls.TlsChannelOptions;

/**
 * TlsChannels are TCP channels that are encrypted using TLS.
 * <p>
 *     Aspects of the {@link TlsChannel} class and its associations:
 *     <ul>
 *         <li>
 *             Multiplexable:<br>
 *             Sending and receiving might proceed at the same time.
 *         </li>
 *         <li>
 *             Event notification:<br>
 *             The TlsChannel class uses {@link PbAlertable}s and {@link PbSignalable}s
 *             for communication with its outside world.
 *         </li>
 *         <li>
 *             Reusability:<br>
 *             Not possible. TlsChannels cannot be reused.
 *         </li>
 *     </ul>
 * </p>
 * <p>
 *     The {@link TlsChannel} objects are thread-safe.
 * </p>
 * <p><b>Do the following to enforce safety and liveness:</b></p>
 * <ul>
 *     <li>
 *         Handle the error state properly. The TlsChannel enters the error state if the underlying TCP channel is in
 *         error state or if a protocol error occurred. Either way, the TlsChannel cannot be properly closed anymore.
 *     </li>
 *     <li>
 *         Call the {@link #closeOutbound} method to close the TlsChannel properly. The TlsChannel notifies its end
 *         signal when closed but data might still be available for receiving.
 *     </li>
 *     <li>
 *         Ensure that no method calls or incoming notifications are pending when a TlsChannel is released.
 *     </li>
 * </ul>
 */
public final class TlsChannel extends AsyncHaltTaskTemplate {
    /**
     * The object sort of this class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(NetworkModule.INSTANCE, TlsChannel.class);

    /**
     * Establishes a new {@link TlsChannel} with the designated peer.
     * @param localAddress (optional) The local address from which the TCP connection shall be established.
     *     If the value is not set, a suitable local address is selected by the underlying system.
     * @param localPort (optional) The local port from which the TCP connection shall be established.
     *     If the value is not set, a suitable local port is selected by the underlying system.
     * @param remoteAddress The remote network address.
     * @param remotePort The remote network port.
     * @param options The {@link TlsChannelOptions} applied to the established TLS channel.
     * @param tcpChannelOptions The {@link TcpChannelOptions} applied to the underlying TCP channel.
     * @param anchorFactory (optional) The {@link TraceAnchorFactory} where the anchor of the establishment trace
     *     stream is created and completed. Does not take ownership.
     * @return A {@link PbRcFutureResult} that can be used to obtain the new {@link TlsChannel} instance when it becomes
     *     ready or a descriptive {@link PbException} instance when failing. The new instance is returned with an
     *     acquired reference.
     */
    public static ReferenceCountedFutureResult<TlsChannel, PbException> newInstance(PbOptional<InAddress> localAddress,
                                                                        PbOptional<TcpPort> localPort,
                                                                        InAddress remoteAddress,
                                                                        TcpPort remotePort,
                                                                        TlsChannelOptions options,
                                                                        TcpChannelOptions tcpChannelOptions,
                                                                        PbOptional<TraceAnchorFactory> anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        TraceStream trs = Trace.newStream("TLS_CHANNEL_ESTABLISHMENT");
        if (anchorFactory.isPresent()) {
            anchorFactory.get().createAndComplete(trs);
        }

        PbRcSimpleFutureResult<TlsChannel, PbException> result = PbRcSimpleFutureResult.newInstance();

        TcpChannelEstablishment tcpChannelEstablishment = TcpChannelEstablishment.newInstance(localAddress, localPort,
                remoteAddress, remotePort, tcpChannelOptions, trs.parentAnchorFactory());
        try {
            // When the TCP connection is established, a new TLS channel is initialized and returned.
            tcpChannelEstablishment.addEndSignalable(Task.newInstance(tcpChannelEstablishment,
                    new Task.TaskFunction() {
                        @Override
                        public void run(Task task) {
                            PbArguments.checkNotNull(task, "task");
                            try {
                                TcpChannel tcpChannel;
                                try {
                                    tcpChannel = tcpChannelEstablishment.getResult();
                                } catch (PbException e) {
                                    result.setException(e);
                                    return;
                                }
                                try {
                                    TlsChannel tlsChannel;
                                    try {
                                        tlsChannel = TlsChannel.newInstance(tcpChannel, true, options,
                                                trs.parentAnchorFactory());
                                    } catch (TlsChannelException e) {
                                        result.setException(e);
                                        return;
                                    }
                                    try {
                                        // result.set takes its own reference, so the local
                                        // reference is released in the finally block below.
                                        result.set(tlsChannel);
                                    } finally {
                                        References.cleanup(tlsChannel);
                                    }
                                } finally {
                                    References.cleanup(tcpChannel);
                                }
                            } finally {
                                References.cleanup(trs);
                                // This task is used only once, so it halts after delivering either
                                // a result or an exception.
                                task.halt();
                            }
                        }
                    }).asSignalable());
        } finally {
            // The establishment is kept alive by the task that observes it, so the local reference
            // can be released here.
            References.cleanup(tcpChannelEstablishment);
        }
        return result;
    }

    /**
     * Initializes a new {@link TlsChannel} instance.
     * @param channel The wrapped {@link TcpChannel}. Retained by the new instance.
     * @param useClientMode If {@code true}, the local peer will act as the client peer.
     *     If {@code false}, the local peer will act as the server peer.
     * @param options The {@link TlsChannelOptions} used to configure this {@link TlsChannel} instance.
     * @param anchorFactory The {@link TraceAnchorFactory} where the anchor of the internal {@link TraceStream} is
     *     created and completed. Does not take ownership.
     * @return The new {@link TlsChannel} instance. The instance is returned with an acquired reference.
     * @throws TlsChannelException If the SSL engine cannot be created.
     */
    public static TlsChannel newInstance(TcpChannel channel, boolean useClientMode, TlsChannelOptions options,
                                         TraceAnchorFactory anchorFactory) throws TlsChannelException {
        Imp imp = new Imp(channel, useClientMode, options, anchorFactory);
        try {
            return new TlsChannel(imp);
        } finally {
            // The TlsChannel retains imp, so the creation reference is released here.
            References.cleanup(imp);
        }
    }

    /**
     * Initializes a new {@link TlsChannel} instance.
     * Does not take ownership.
     */
    private TlsChannel(Imp imp) {
        // Pass the given imp instance to AsyncHaltTaskTemplate.
        super(SORT, imp);
    }

    /**
     * Returns the {@link TlsChannelOptions} instance used to configure this {@link TlsChannel} instance.
     */
    public TlsChannelOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    /**
     * Returns the local IP address info associated with this {@link TlsChannel} instance.
     */
    public PbOptional<InAddress> getLocalAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLocalAddress();
        }
    }

    /**
     * Returns the local port info associated with this {@link TlsChannel} instance.
     */
    public PbOptional<TcpPort> getLocalPort() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLocalPort();
        }
    }

    /**
     * Returns the remote address associated with this {@link TlsChannel} instance.
     */
    public InAddress getRemoteAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRemoteAddress();
        }
    }

    /**
     * Returns the remote port info associated with this {@link TlsChannel} instance.
     */
    public TcpPort getRemotePort() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getRemotePort();
        }
    }

    /**
     * Queries the receive-ready status.
     * @return If {@code true} is returned, then decrypted data is available for reading. If {@code false} is
     * returned, then currently no data is buffered and the receive methods return an empty buffer.
     */
    public boolean isReceiveReady() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isReceiveReady();
        }
    }

    /**
     * Adds the given {@link PbAlertable} to the receive-ready alert list.
     * The alertable will be notified when data is available for reading.
     */
    public void addReceiveReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addReceiveReadyAlertable(alertable);
        }
    }

    /**
     * Removes the given {@link PbAlertable} from the receive-ready alert list of this {@link TlsChannel} instance.
     */
    public void removeReceiveReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeReceiveReadyAlertable(alertable);
        }
    }

    /**
     * Reads all currently buffered data from this {@link TlsChannel} instance. Does not block.
     * @return A {@link PbBuffer} instance with the read data. If no data is buffered or no more data can be expected
     * from this {@link TlsChannel} instance, an empty {@link PbBuffer} instance is returned.
     */
    public PbBuffer receive() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().receive();
        }
    }

    /**
     * Reads at most as many Bytes as specified from the currently buffered data of this {@link TlsChannel} instance.
     * Does not block.
     * @param maxBytesCount The maximum number of Bytes to read.
     * @return A {@link PbBuffer} instance with the read data.
     * If no data is buffered or no more data can be expected from this {@link TlsChannel} instance, an empty
     * {@link PbBuffer} instance is returned.
     * If the argument is set to zero, the method will always return an empty {@link PbBuffer} instance.
     * @throws IllegalArgumentException If the specified maximum number of bytes is negative.
     */
    public PbBuffer receive(int maxBytesCount) {
        PbArguments.checkGreaterOrEqual(maxBytesCount, "maxBytesCount", 0, "0");
        synchronized (isMonitor) {
            checkReleased();
            return imp().receive((maxBytesCount));
        }
    }

    /**
     * Returns the number of Bytes that are provided for reading instantly,
     * i.e. how many bytes can currently be read by invoking the {@link #receive(int)} method.
     */
    public int available() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().available();
        }
    }

    /**
     * Returns the total number of decrypted bytes received by this {@link TlsChannel} instance.
     */
    public long getTotalReceived() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalReceived();
        }
    }

    /**
     * Returns the total number of bytes received from the associated {@link TcpChannel} instance.
     */
    public long getTotalTcpReceived() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalTcpReceived();
        }
    }

    /**
     * Queries whether the receive-finished signal has been asserted.
     * @return {@code true} if the inbound connection has been finished and all buffered data has been read, i.e.
     * no more data can be expected. Otherwise {@code false} is returned.
     */
    public boolean isReceiveFinished() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isReceiveFinished();
        }
    }

    /**
     * Adds the given {@link PbSignalable} to the receive-finished signal list.
     */
    public void addReceiveFinishedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addReceiveFinishedSignalable(signalable);
        }
    }

    /**
     * Removes the given {@link PbSignalable} from the receive-finished signal list of this {@link TlsChannel} instance.
     */
    public void removeReceiveFinishedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeReceiveFinishedSignalable(signalable);
        }
    }

    /**
     * Queries whether a truncated closure of the inbound connection was detected.
     * A truncated closure occurs when the peer closes the TCP connection without closing the TLS connection properly.
     * If a truncated closure is detected, then the data returned by the {@link #receive} methods may not be complete
     * and the {@link #isError} method will return {@code true}.
     * If the receive-finished signal has not been asserted yet, then this method always returns {@code false}.
     */
    public boolean isTruncationDetected() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isTruncationDetected();
        }
    }

    /**
     * Queries the send-ready status.
     * @return If {@code true} is returned, then no send operation is pending and {@link #send} may be called.
     * If {@code false} is returned, then a send operation is still pending.
     */
    public boolean isSendReady() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isSendReady();
        }
    }

    /**
     * Adds the given {@link PbAlertable} to the send-ready alert list.
     */
    public void addSendReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addSendReadyAlertable(alertable);
        }
    }

    /**
     * Removes the given {@link PbAlertable} from the send-ready alert list of this {@link TlsChannel} instance.
     */
    public void removeSendReadyAlertable(Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeSendReadyAlertable(alertable);
        }
    }

    /**
     * Sends the given data buffer.
     * The data gets encrypted and then sent using the wrapped {@link TcpChannel} instance.
     * Only one send operation may be pending at a time.
     * @param buffer The data to be sent.
     * @return A {@link PbFutureResult} instance that can be used to wait for or query the processing result.
     * @throws IllegalStateException If closing the outbound connection was already requested or a send is pending.
     */
    public PbFutureResult<PbOptional<Void>, PbException> send(PbBuffer buffer) {
        PbArguments.checkNotNull(buffer, "buffer");
        synchronized (isMonitor) {
            checkReleased();
            return imp().send(buffer);
        }
    }

    /**
     * Returns the total number of bytes sent.
     */
    public long getTotalSent() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalSent();
        }
    }

    /**
     * Returns the total number of bytes sent to the associated {@link TcpChannel} instance.
     */
    public long getTotalTcpSent() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getTotalTcpSent();
        }
    }

    /**
     * Queries whether the closure of the outbound connection was requested.
     * @return {@code true} is returned if the {@link #closeOutbound()} method has been invoked; otherwise
     * {@code false} is returned.
     */
    public boolean isCloseOutbound() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isCloseOutbound();
        }
    }

    /**
     * Queries whether the outbound connection closure process is done.
     * @return {@code true} is returned if the outbound connection closure process has ended, successfully or not;
     * otherwise {@code false} is returned.
     */
    public boolean isCloseOutboundDone() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isCloseOutboundDone();
        }
    }

    /**
     * Closes the outbound connection explicitly.
     * Sending data is disabled after this method has been invoked.
     * @return A {@link PbFutureResult} instance that can be used to wait for or query the processing result.
     * If closing the outbound connection fails, the result holds an exception.
     * The returned instance is always the same.
     */
    public PbFutureResult<PbOptional<Void>, PbException> closeOutbound() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().closeOutbound();
        }
    }

    /**
     * Queries the error status.
     * @return When {@code true} is returned, either this {@link TlsChannel} instance or its wrapped {@link TcpChannel}
     * instance ran into an error and all TLS protocol interactions stopped. This method returns
     * {@code false} until an error occurs.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isError();
        }
    }

    /**
     * Adds the given {@link PbSignalable} to the error signal list.
     * The signal notifies the signalable when an error occurs, i.e. when {@link #isError()} becomes {@code true}.
     */
    public void addErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addErrorSignalable(signalable);
        }
    }

    /**
     * Removes the given {@link PbSignalable} from the error signal list of this {@link TlsChannel} instance.
     */
    public void removeErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeErrorSignalable(signalable);
        }
    }

    /**
     * Queries the end signal assertion.
     * @return If this {@link TlsChannel} is in the end state, {@code true} is returned, otherwise {@code false}.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    /**
     * Adds the given {@link PbSignalable} to the end signal list.
     * The signal is asserted when this {@link TlsChannel} instance has entered its end state.
     */
    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    /**
     * Removes the given {@link PbSignalable} from the end signal list of this {@link TlsChannel} instance.
     */
    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * Casts down the internal {@link AsyncHaltTaskTemplate.Imp} instance to {@link TlsChannel.Imp}.
     */
    private TlsChannel.Imp imp() {
        return (TlsChannel.Imp) imp;
    }

    /**
     * The {@link TlsChannel.Imp} class implements the functions offered by the {@link TlsChannel} class.
     * The {@link TlsChannel.Imp} instances retain one reference to their wrapped {@link TcpChannel}
     * instances.
     */
    static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * The object sort of this class.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(NetworkModule.INSTANCE, TlsChannel.Imp.class);


        /**
         * The {@link PbStateMachine} instance that represents the internal state of this {@link TlsChannel.Imp} instance.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();

        /**
         * The internal {@link SSLEngine} instance.
         */
        private final SSLEngine fixEngine;

        /**
         * Wrapped {@link TcpChannel} instance.
         */
        private final TcpChannel fixChannel;

        /**
         * The {@link TlsChannelOptions} instance of this {@link TlsChannel.Imp} instance.
         */
        private final TlsChannelOptions fixOptions;

        /**
         * Buffer for encrypted data received from the TCP channel before unwrapping.
         */
        private final ByteBuffer intTcpInBuffer;

        /**
         * Buffer for encrypted data produced by wrapping before sending it to the TCP channel.
         */
        private final ByteBuffer intTcpOutBuffer;

        /**
         * Buffer for the decrypted data produced by unwrapping.
         * Twice the application buffer size of the session.
         */
        private final ByteBuffer intAppInBuffer;

        /**
         * Buffer with plain data to be wrapped and sent. Empty with zero capacity if no send is pending.
         */
        private ByteBuffer intAppOutBuffer;

        /**
         * The last handshake status returned by the SSL Engine.
         * May be {@code null}.
         */
        private SSLEngineResult.HandshakeStatus intHandshakeStatus;

        /**
         * {@code true} if the handshake is in progress, {@code false} otherwise.
         */
        private boolean intHandshaking;

        /**
         * {@code true} if unwrapping requires more data in the TCP input buffer.
         */
        private boolean intUnwrapNeedsTcpInBufferContent;

        /**
         * {@code true} if unwrapping requires more space in the application input buffer.
         */
        private boolean intUnwrapNeedsAppInBufferSpace;

        /**
         * {@code true} if wrapping requires more space in the TCP output buffer.
         */
        private boolean intWrapNeedsTcpOutBufferSpace;

        /**
         * {@code true} if the wrapping requires more data in the application output buffer.
         */
        private boolean intWrapNeedsAppOutBufferContent;

        /**
         * {@code true} if the inbound connection has finished, i.e. no more data can be received.
         */
        private boolean intReceiveFinished;

        /**
         * {@code true} if the inbound connection at the TLS level has not been closed properly.
         */
        private boolean intTruncationDetected;

        /**
         * {@code true} if the closing of the outbound connection has been initiated at the SSL engine.
         */
        private boolean intCloseOutboundInitiated;

        /**
         * The timer used to detect TLS handshake timeouts.
         */
        private Timer intHandshakeTimer = isTask.newTimer();

        /**
         * {@code true} if the handshake timer is scheduled, i.e. the TLS handshake timeout must be observed.
         */
        private boolean intHandshakeTimerScheduled;

        /**
         * The result of the last send operation forwarded to the {@link TcpChannel} instance.
         * Might be {@code null}.
         */
        private PbFutureResult<PbOptional<Void>, PbException> intTcpSendResult;

        /**
         * {@code true} if the close timer has been scheduled, {@code false} otherwise.
         */
        private boolean intCloseTimerScheduled;

        /**
         * The timer used to detect TLS close timeouts.
         */
        private Timer intCloseTimer = isTask.newTimer();

        /**
         * Alert used to signify data is available for reading.
         */
        private final Alert extReceiveReadyAlert = Alert.newInstance();

        /**
         * Total number of bytes received.
         */
        private long extTotalReceived;

        /**
         * The receive-finished signal. User-visible.
         */
        private final Signal extReceiveFinishedSignal = Signal.newInstance();

        /**
         * {@code true} if a truncated closure has been detected. User-visible.
         */
        private boolean extTruncationDetected;

        /**
         * Alert used to signify that no send is pending.
         */
        private final Alert extSendReadyAlert = Alert.newInstance();

        /**
         * Total number of bytes sent.
         */
        private long extTotalSent;

        /**
         * The result returned by the pending {@link #send} call.
         * May be {@code null}.
         */
        private SimpleFutureResult<PbOptional<Void>, PbException> extSendResult;

        /**
         * {@code true} if closing the outbound connection has been requested by the user.
         */
        private boolean extCloseOutbound;

        /**
         * Result of the outbound connection closure.
         */
        private final SimpleFutureResult<PbOptional<Void>, PbException> extCloseOutboundResult =
                SimpleFutureResult.newInstance();

        /**
         * Error signal.
         */
        private final Signal extErrorSignal = Signal.newInstance();

        /**
         * End signal.
         */
        private final Signal extEndSignal = Signal.newInstance();

        /**
         * Initializes a new {@link TlsChannel.Imp} instance.
         * @param channel The wrapped {@link TcpChannel}. Retained by this instance.
         * @throws TlsChannelException If the SSL engine cannot be created.
         */
        private Imp(TcpChannel channel, boolean useClientMode, TlsChannelOptions options,
                    TraceAnchorFactory anchorFactory) throws TlsChannelException {
            super(SORT, TlsChannel.class, anchorFactory);
            PbArguments.checkNotNull(channel,"channel");
            PbArguments.checkNotNull(options,"options");

            fixChannel = (TcpChannel) References.retain(channel);
            fixOptions = options;
            isTrs.setConfiguration(fixOptions.store(false));

            // Create the SSL engine.
            fixEngine = createSslEngine();
            // The client or server mode is set on the engine before the handshake starts.
            fixEngine.setUseClientMode(useClientMode);
            isTrs.append(getClass(), "", "SSL Engine created.");

            // Forward all memory handling anchors to the given factory.
            fixChannel.completeAnchor(isTrs.parentAnchorFactory());

            // Allocate buffers according to session info.
            SSLSession session = fixEngine.getSession();
            intTcpInBuffer = ByteBuffer.allocate(session.getPacketBufferSize());
            intTcpOutBuffer = ByteBuffer.allocate(session.getPacketBufferSize());
            intAppInBuffer = ByteBuffer.allocate(2 * session.getApplicationBufferSize());
            intAppOutBuffer = ByteBuffer.allocate(0);
            isTrs.appendFmt(getClass(), "", "Buffers created. TcpInBuffer: %d Bytes, TcpOutBuffer: %d Bytes, " +
                            "AppInBuffer: %d Bytes, AppOutBuffer: %d Bytes", intTcpInBuffer.capacity(),
                    intTcpOutBuffer.capacity(), intAppInBuffer.capacity(), intAppOutBuffer.capacity());
            isTrs.setProperty("tcpInBuffer", intTcpInBuffer.position());
            isTrs.setProperty("tcpOutBuffer", intTcpOutBuffer.position());
            isTrs.setProperty("appInBuffer", intAppInBuffer.position());
            isTrs.setProperty("appOutBuffer", intAppOutBuffer.remaining());

            // Start handshake.
            try {
                // The handshake is only started on the engine here. It does not move until the
                // task runs the protocol.
                fixEngine.beginHandshake();
            } catch (SSLException e) {
                // The SSL engine has just been created and therefore cannot be closed yet.
                throw new AssertionError(e);
            }
            isTrs.append(getClass(), "", "Initial handshake started.");

            // No send is pending initially.
            extSendReadyAlert.set();
        }

        /**
         * Returns the {@link TlsChannelOptions} instance of this {@link TlsChannel.Imp} instance.
         */
        public TlsChannelOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return fixOptions;
            }
        }

        public PbOptional<InAddress> getLocalAddress() {
            synchronized (isMonitor) {
                checkReleased();
                return fixChannel.getLocalAddress();
            }
        }

        public PbOptional<TcpPort> getLocalPort() {
            synchronized (isMonitor) {
                checkReleased();
                return fixChannel.getLocalPort();
            }
        }

        public InAddress getRemoteAddress() {
            synchronized (isMonitor) {
                checkReleased();
                return fixChannel.getRemoteAddress();
            }
        }

        public TcpPort getRemotePort() {
            synchronized (isMonitor) {
                checkReleased();
                return fixChannel.getRemotePort();
            }
        }

        /**
         * Releases the timers and the wrapped TCP channel.
         */
        @Override
        protected void onReleaseImpl() {
            // Release the timer objects.
            References.cleanup(intHandshakeTimer);
            // The timers are released before the TCP channel, because they belong to this
            // instance's task.
            References.cleanup(intCloseTimer);

            // The TCP channel is no longer required and can be released.
            References.cleanup(fixChannel);
            super.onReleaseImpl();
        }

        public boolean isReceiveReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extReceiveReadyAlert.isSet();
            }
        }

        public void addReceiveReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveReadyAlert.addAlertable(alertable);
            }
        }

        public void removeReceiveReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveReadyAlert.removeAlertable(alertable);
            }
        }

        public PbBuffer receive() {
            synchronized (isMonitor) {
                checkReleased();
                // No more data once the receive-finished signal has been asserted.
                if (extReceiveFinishedSignal.isAsserted()) {
                    return PbBuffer.getEmptyInstance();
                }

                boolean schedule = false;

                // Prepare buffer to be read from.
                intAppInBuffer.flip();

                // Get a copy of the content of the current application input buffer.
                PbBuffer result = PbBuffer.copyOf(intAppInBuffer,
                        true);

                // Compact the current application input buffer, i.e. remove the part of the buffer that has just been
                // read. After the compaction, subsequent unwrap operations should become possible.
                intAppInBuffer.compact();
                isTrs.setProperty("appInBuffer", intAppInBuffer.position());
                // Space has been freed, so unwrapping may proceed again.
                intUnwrapNeedsAppInBufferSpace = false;
                isTrs.setProperty("unwrapNeedsAppInBufferSpace", intUnwrapNeedsAppInBufferSpace);

                if (!intReceiveFinished) {
                    schedule = true;
                }

                // All buffered data has been read.
                extReceiveReadyAlert.unset();

                // If the inbound connection has finished, the receive-finished signal can be asserted now since all
                // application input buffer data has been read.
                if (intReceiveFinished) {
                    // The truncation flag becomes visible to users together with receive-finished,
                    // matching the documented contract.
                    extTruncationDetected = intTruncationDetected;
                    extReceiveFinishedSignal.setAsserted();
                }

                // Resume the protocol since buffer space has been freed.
                if (schedule) {
                    isTask.schedule();
                }
                return result;
            }
        }

        public PbBuffer receive(int maxBytesCount) {
            PbArguments.checkGreaterOrEqual(maxBytesCount, "maxBytesCount", 0, "0");
            synchronized (isMonitor) {
                checkReleased();
                // If zero Bytes are requested, nothing is read.
                if (maxBytesCount == 0) {
                    return PbBuffer.getEmptyInstance();
                }
                // No more data once the receive-finished signal has been asserted.
                if (extReceiveFinishedSignal.isAsserted()) {
                    return PbBuffer.getEmptyInstance();
                }

                boolean schedule = false;

                // Prepare buffer to be read from.
                intAppInBuffer.flip();

                // Get a copy of the content of the current application input buffer, but not more than requested.
                int count = Math.min(intAppInBuffer.remaining(), maxBytesCount);
                PbBuffer result = PbBuffer.copyOf(intAppInBuffer, count,
                        true);

                // Determine whether the application input buffer becomes empty.
                // Must be calculated before the application input buffer is compacted.
                boolean receiveBufferEmpty = !intAppInBuffer.hasRemaining();

                // Compact the current application input buffer, i.e. remove the part of the buffer that has just been
                // read. After the compaction, subsequent unwrap operations should become possible.
                intAppInBuffer.compact();
                isTrs.setProperty("appInBuffer", intAppInBuffer.position());
                // Space has been freed, so unwrapping may proceed again.
                intUnwrapNeedsAppInBufferSpace = false;
                isTrs.setProperty("unwrapNeedsAppInBufferSpace", intUnwrapNeedsAppInBufferSpace);

                if (!intReceiveFinished) {
                    schedule = true;
                }
                if (receiveBufferEmpty) {
                    // All buffered data has been read. If the inbound connection has finished, the receive-finished
                    // signal can be asserted now.
                    extReceiveReadyAlert.unset();
                    if (intReceiveFinished) {
                        extTruncationDetected = intTruncationDetected;
                        extReceiveFinishedSignal.setAsserted();
                    }
                }

                // Resume the protocol since buffer space has been freed.
                if (schedule) {
                    isTask.schedule();
                }
                return result;
            }
        }

        public int available() {
            synchronized (isMonitor) {
                checkReleased();
                // The buffer is in write mode, so its position is the number of buffered Bytes.
                return intAppInBuffer.position();
            }
        }

        public long getTotalReceived() {
            synchronized (isMonitor) {
                checkReleased();
                return extTotalReceived;
            }
        }

        public long getTotalTcpReceived() {
            synchronized (isMonitor) {
                checkReleased();
                return fixChannel.getTotalReceived();
            }
        }

        public boolean isReceiveFinished() {
            synchronized (isMonitor) {
                checkReleased();
                return extReceiveFinishedSignal.isAsserted();
            }
        }

        public void addReceiveFinishedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.addSignalable(signalable);
            }
        }

        public void removeReceiveFinishedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extReceiveFinishedSignal.removeSignalable(signalable);
            }
        }

        public boolean isTruncationDetected() {
            synchronized (isMonitor) {
                checkReleased();
                return extTruncationDetected;
            }
        }

        public boolean isSendReady() {
            synchronized (isMonitor) {
                checkReleased();
                return extSendReadyAlert.isSet();
            }
        }

        public void addSendReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extSendReadyAlert.addAlertable(alertable);
            }
        }

        public void removeSendReadyAlertable(Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extSendReadyAlert.removeAlertable(alertable);
            }
        }

        public PbFutureResult<PbOptional<Void>, PbException> send(PbBuffer buffer) {
            PbArguments.checkNotNull(buffer, "buffer");
            synchronized (isMonitor) {
                checkReleased();

                // Sending is not possible if closing the outbound connection has already been requested.
                if (extCloseOutbound) {
                    throw new IllegalStateException("Outbound connection closure already requested.");
                }

                // Only one send may be pending at a time.
                if (intAppOutBuffer.capacity() > 0) {
                    throw new IllegalStateException("Send pending.");
                }

                // The send process ends early, when the outbound connection has already been closed by the SSL engine
                // without a request by the application.
                if (fixEngine.isOutboundDone()) {
                    return (PbFutureResult) ConstFutureResult.newInstance(TlsChannelException.newInstance("Implicit outbound " +
                            "connection closure due to a protocol error already in progress. "));
                }

                // Sending is only possible in the active state or while engine tasks are running.
                if (!fixStateMachine.isIn(ActiveState.class, RunningTasksState.class)) {
                    return (PbFutureResult) ConstFutureResult.newInstance(TlsChannelException.newInstance(
                            String.format("Sending is no longer possible. State: %s", fixStateMachine.getStateTrsName())));
                }

                // Quickly return if the application wants to send an empty buffer.
                if (buffer.isEmpty()) {
                    return (PbFutureResult) ConstFutureResult.newInstance(PbOptional.<Void>empty());
                }

                // No send result may be pending here.
                PbAsserts.assertNull(extSendResult, "extSendResult");

                // Not ready for sending until this buffer has been wrapped.
                extSendReadyAlert.unset();

                // Prepare the buffer for a send process.
                intAppOutBuffer = buffer.toByteBuffer();
                extSendResult = SimpleFutureResult.newInstance();
                isTrs.setProperty("appOutBuffer", intAppOutBuffer.remaining());
                // New content is available for wrapping.
                intWrapNeedsAppOutBufferContent = false;
                isTrs.setProperty("wrapNeedsAppOutBufferContent", intWrapNeedsAppOutBufferContent);

                // Explicitly schedule the protocol.
                isTask.schedule();

                return extSendResult;
            }
        }

        public long getTotalSent() {
            synchronized (isMonitor) {
                checkReleased();
                return extTotalSent;
            }
        }

        public long getTotalTcpSent() {
            synchronized (isMonitor) {
                checkReleased();
                return fixChannel.getTotalSent();
            }
        }

        public boolean isCloseOutbound() {
            synchronized (isMonitor) {
                checkReleased();
                return extCloseOutbound;
            }
        }

        public boolean isCloseOutboundDone() {
            synchronized (isMonitor) {
                checkReleased();
                return extCloseOutboundResult.isEnd();
            }
        }

        public PbFutureResult<PbOptional<Void>, PbException> closeOutbound() {
            synchronized (isMonitor) {
                checkReleased();

                // Repeated calls return the same result and do not schedule the task again.
                if (extCloseOutbound) {
                    // Closing already requested. Just return the future result.
                    // Do not schedule the task again!
                    return extCloseOutboundResult;
                } else {
                    extCloseOutbound = true;

                    // Schedule the protocol task.
                    isTask.schedule();

                    // Return the future result, not a new future result instance!
                    return extCloseOutboundResult;
                }

            }
        }

        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();
                return extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorSignal.removeSignalable(signalable);
            }
        }

        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // The protocol has just started.
            fixStateMachine.start(new ActiveState());

            // Add information about the initial protocol state.
            isTrs.setProperty("unwrapNeedsTcpInBufferContent", intUnwrapNeedsTcpInBufferContent);
            isTrs.setProperty("unwrapNeedsAppInBufferSpace", intUnwrapNeedsAppInBufferSpace);
            isTrs.setProperty("wrapNeedsTcpOutBufferSpace", intWrapNeedsTcpOutBufferSpace);
            isTrs.setProperty("wrapNeedsAppOutBufferContent", intWrapNeedsAppOutBufferContent);

            // Make sure that the protocol will run.
            isTask.schedule();
        }

        /**
         * Runs the protocol of this {@link TlsChannel.Imp} instance.
         * Invoked by the associated {@link Task} object.
         */
        @Override
        protected void runImpl() {
            // Proceed with the task.
            fixStateMachine.proceed();
        }

        /**
         * The {@link ActiveState} class defines the data exchange state of the TLS protocol.
         */
        private class ActiveState extends StateMachine.State {
            @Override
            public void enter() {
                // Observe a pending TCP send result and the error signal of the TCP channel.
                if (intTcpSendResult != null && !intTcpSendResult.isEnd()) {
                    intTcpSendResult.addEndSignalable(isTask.asSignalable());
                }
                fixChannel.addErrorSignalable(isTask.asSignalable());
            }

            @Override
            public void execute() {
                // Process TCP and application data until no further progress is possible.
                boolean suspend = false;
                while (!suspend) {

                    // If the TCP channel is in an error state, this error condition is also active on the TLS channel level.
                    if (fixChannel.isError()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "execute", "TCP channel error.");
                        setError();
                        fixStateMachine.assignState(new EndState());
                        return;
                    }

                    // Receive:
                    // Loop until the TCP input buffer is full or no more TCP data is available.
                    while (intTcpInBuffer.remaining() > 0) {

                        // Receive data with a maximum chunk size not larger than the free space in the intTcpInBuffer.
                        PbBuffer recvBuffer = fixChannel.receive(intTcpInBuffer.remaining());
                        if (recvBuffer.isEmpty()) {
                            // No more TCP data for now; resume when the TCP channel is ready again.
                            fixChannel.addReceiveReadyAlertable(isTask.asAlertable());
                            break;
                        }

                        // Fill the intTcpInBuffer.
                        recvBuffer.read(intTcpInBuffer);

                        // The TCP receive buffer has changed, indicate this in the trace.
                        isTrs.setProperty("tcpInBuffer", intTcpInBuffer.position());

                        // After receiving some data, the unwrap methods might succeed, again.
                        if (intUnwrapNeedsTcpInBufferContent) {
                            intUnwrapNeedsTcpInBufferContent = false;
                            isTrs.setProperty("unwrapNeedsTcpInBufferContent", intUnwrapNeedsTcpInBufferContent);
                            intHandshakeTimer.unschedule();
                            intHandshakeTimerScheduled = false;
                            isTrs.setProperty("handshakeTimerScheduled", intHandshakeTimerScheduled);
                        }

                        isTrs.appendFmt(getClass(), "execute", "TCP data received. Received: %d Bytes", recvBuffer.size());
                    }

                    // If closing the outbound connection is requested or the channel halts, initiate the closure
                    // once all application data has been wrapped.
                    if (!intAppOutBuffer.hasRemaining() && (extCloseOutbound || extHalt)) {
                        // This sets the 'closeOutboundInitiated' field to true.
                        closeOutboundExplicitly();
                    }

                    // Handle the current handshake status. Possible mandatory actions:
                    // * If a wrap is mandatory, then wrap.
                    // * If an unwrap is mandatory, then check possibility and unwrap.
                    // * If engine tasks are needed, then run them.
                    // * If the handshake has been finished or is not in progress at all, then wrap and unwrap as
                    //   possible.
                    // Store last observed handshake status.
                    SSLEngineResult.HandshakeStatus lastHandshakeStatus = intHandshakeStatus;

                    // Get the current handshake status.
                    intHandshakeStatus = fixEngine.getHandshakeStatus();

                    // Handshake info must be updated to stop the handshake timer if required.
                    updateHandshakeInfo(intHandshakeStatus, lastHandshakeStatus);

                    switch (intHandshakeStatus) {
                        case NEED_UNWRAP:
                            // A handshake that needs input after inbound is done can never
                            // complete, so it ends with an error.
                            if (fixEngine.isInboundDone()) {
                                // An unwrap is required, but the SSL engine does not accept any more TCP data.
                                isTrs.setNotable();
                                isTrs.append(getClass(), "execute", "Unwrap needed but inbound connection " +
                                        "already closed.");
                                setError();
                                fixStateMachine.assignState(new EndState());
                                return;
                            }
                            // Unwrap is retried only after one of these flags has been cleared,
                            // either by new TCP data or by receive(). Without this check the loop
                            // would spin on the same underflow or overflow.
                            if (!(intUnwrapNeedsTcpInBufferContent || intUnwrapNeedsAppInBufferSpace)) {
                                if (!unwrap()) {
                                    setError();
                                    fixStateMachine.assignState(new EndState());
                                    return;
                                }
                            } else {

                                // Unwrapping has to wait for more TCP data or application input buffer space.
                                suspend = true;
                            }
                            break;

                        case NEED_WRAP:
                            if (fixEngine.isOutboundDone()) {
                                // A wrap is required, but the SSL engine does not accept any more data.
                                isTrs.setNotable();
                                isTrs.append(getClass(), "execute", "Wrap needed but outbound connection " +
                                        "already closed.");
                                setError();
                                fixStateMachine.assignState(new EndState());
                                return;
                            }
                            if (intWrapNeedsTcpOutBufferSpace) {

                                // The TCP output buffer must be drained before a wrap is possible (again).
                                suspend = true;
                                break;
                            }

                            if (!wrap()) {
                                setError();
                                fixStateMachine.assignState(new EndState());
                                return;
                            }
                            break;

                        // Delegated tasks run outside this task, and the engine must not be driven
                        // until they end.
                        case NEED_TASK:

                            // Run the delegated engine tasks and resume when they end.
                            fixStateMachine.assignState(new RunningTasksState());
                            return;

                        case FINISHED:
                        case NOT_HANDSHAKING:

                            // If neither unwrapping nor wrapping is possible now, the protocol is suspended.
                            final boolean unwrapPossible =
                                    !intUnwrapNeedsTcpInBufferContent && !intUnwrapNeedsAppInBufferSpace &&
                                            !fixEngine.isInboundDone();
                            final boolean wrapPossible =
                                    !intWrapNeedsTcpOutBufferSpace && !intWrapNeedsAppOutBufferContent &&
                                            !fixEngine.isOutboundDone();
                            if (unwrapPossible || wrapPossible) {
                                if (unwrapPossible) {
                                    if (!unwrap()) {
                                        setError();
                                        fixStateMachine.assignState(new EndState());
                                        return;
                                    }
                                }
                                if (wrapPossible) {
                                    if (!wrap()) {
                                        setError();
                                        fixStateMachine.assignState(new EndState());
                                        return;
                                    }
                                }
                            } else {

                                // There is no action left.
                                suspend = true;
                            }
                            break;

                        default:
                            throw new UnimplementedEnumError(intHandshakeStatus);
                    }

                    // Evaluate finished TCP sends and send pending TCP output.
                    while (true) {
                        // Only one TCP send is in flight at a time. Its result is checked before
                        // the next buffer is sent, so bytes stay in order and a failure stops
                        // further sends.
                        if (intTcpSendResult != null && intTcpSendResult.isEnd()) {
                            try {
                                // If the TCP channel fails, then the whole TlsChannel instance fails.
                                intTcpSendResult.get();
                            } catch (PbException e) {
                                isTrs.setNotable();
                                isTrs.appendBuffer(getClass(), "execute", "Sending TCP data failed.", e, false);
                                setError();
                                fixStateMachine.assignState(new EndState());
                                return;
                            } finally {
                                // The current result is not needed anymore.
                                intTcpSendResult = null;
                            }
                            isTrs.append(getClass(), "execute", "Sending TCP data successful.");
                        }

                        // Send only if no TCP send is pending and there is encrypted data to send.
                        if (intTcpSendResult != null || intTcpOutBuffer.position() <= 0) {
                            break;
                        }
                        isTrs.appendFmt(getClass(), "execute", "Sending TCP data (TcpOutBuffer: %d Bytes)... ",
                                intTcpOutBuffer.position());
                        intTcpOutBuffer.flip();
                        // A copy is sent so that intTcpOutBuffer can be compacted and reused right
                        // away by later wraps.
                        intTcpSendResult = fixChannel.send(PbBuffer.copyOf(intTcpOutBuffer, true));
                        intTcpSendResult.addEndSignalable(isTask.asSignalable());

                        intTcpOutBuffer.compact();
                        isTrs.setProperty("tcpOutBuffer", intTcpOutBuffer.position());

                        // The TCP output buffer has been drained. Wrapping is possible again.
                        intWrapNeedsTcpOutBufferSpace = false;
                        isTrs.setProperty("wrapNeedsTcpOutBufferSpace", intWrapNeedsTcpOutBufferSpace);
                    }

                    // Close the TLS channel properly once the outbound connection is done.
                    if (fixEngine.isOutboundDone()) {

                        // Set the outbound connection closure result as soon as the final TLS packet has been sent.
                        if (!extCloseOutboundResult.isEnd() && intTcpSendResult == null && intTcpOutBuffer.position() == 0) {
                            isTrs.append(getClass(), "execute", "Closing outbound connection done");
                            extCloseOutboundResult.set(PbOptional.<Void>empty());

                            // The TCP output can be shut down since all TCP output data has been sent.
                            fixChannel.shutdownOutput();
                        }

                        // If the closure of the inbound connection is mandatory, then wait until the inbound
                        // connection is done as well.
                        if (!fixOptions.isInboundCloseMandatory() || fixEngine.isInboundDone()) {

                            // All TCP output data must have been sent.
                            if (intTcpSendResult == null && intTcpOutBuffer.position() == 0) {
                                isTrs.append(getClass(), "execute", "TLS connection properly closed.");
                                fixStateMachine.assignState(new EndState());
                                return;
                            }
                        }

                        // Start the close timer once.
                        if (!intCloseTimerScheduled) {
                            final PbDuration closeTimeout =
                                    fixOptions.getCloseTimeout().orDefault(TlsChannelOptions.getCloseTimeoutDefault());
                            intCloseTimerScheduled = true;
                            intCloseTimer.schedule(closeTimeout, TimeUnit.MILLISECONDS);
                        }

                        // The close timer has expired without a proper closure.
                        if (intCloseTimerScheduled && !intCloseTimer.isScheduled()) {
                            isTrs.setNotable();
                            isTrs.append(getClass(), "execute", "TLS connection could not be closed properly. " +
                                    "Timeout occurred.");
                            setError();
                            fixStateMachine.assignState(new EndState());
                            return;
                        }
                    }

                    // To support handshake timeouts, the handshake timer is scheduled when the handshake waits
                    // for more TCP data. It is reset when TCP data is received or the handshake ends.
                    if (!intHandshakeTimerScheduled && intUnwrapNeedsTcpInBufferContent && intHandshaking) {
                        PbDuration handshakeTimeout =
                                fixOptions.getHandshakeTimeout().orDefault(TlsChannelOptions.getHandshakeTimeoutDefault());
                        intHandshakeTimer.schedule(handshakeTimeout, TimeUnit.MILLISECONDS);
                        intHandshakeTimerScheduled = true;
                        isTrs.setProperty("handshakeTimerScheduled", intHandshakeTimerScheduled);
                    }

                    // A timer that was scheduled but is no longer pending has expired, because the
                    // code clears the flag whenever it unschedules the timer.
                    if (intHandshakeTimerScheduled && !intHandshakeTimer.isScheduled()) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "execute", "TLS handshake timeout occurred.");
                        setError();
                        fixStateMachine.assignState(new EndState());
                        return;
                    }
                }
            }

            @Override
            public void leave() {
                // Stop observing the TCP channel and the pending TCP send result.
                fixChannel.removeReceiveReadyAlertable(isTask.asAlertable());
                if (intTcpSendResult != null) {
                    intTcpSendResult.removeEndSignalable(isTask.asSignalable());
                }
                fixChannel.removeErrorSignalable(isTask.asSignalable());
            }
        }

        private class RunningTasksState extends StateMachine.State {
            private final ArrayList<EngineTaskFunc> engineTaskFuncs = new ArrayList<>();

            @Override
            public void enter() {
                // All delegated tasks are collected before waiting. The state returns to active
                // only after every one of them has ended.
                Runnable delegatedTask = fixEngine.getDelegatedTask();
                while (delegatedTask != null) {
                    // Wrap each delegated engine task in a task function.
                    EngineTaskFunc engineTaskFunc = new EngineTaskFunc(isTrs, delegatedTask);

                    // Resume the protocol when the engine task ends.
                    engineTaskFunc.addEndSignalable(isTask.asSignalable());
                    engineTaskFuncs.add(engineTaskFunc);

                    // Schedule the engine task-function.
                    Task.scheduleExclusive(TlsChannel.Imp.this, engineTaskFunc);

                    delegatedTask = fixEngine.getDelegatedTask();
                }

                isTrs.appendFmt(getClass(), "execute", "Engine tasks created. Count: %d", engineTaskFuncs.size());
            }

            @Override
            public void execute() {
                if (!engineTaskFuncs.isEmpty()) {
                    // Wait until all engine tasks have ended.
                    for (EngineTaskFunc taskFunc : engineTaskFuncs) {
                        // The task is rescheduled by each engine task's end signal, so returning
                        // early here just waits for the next one.
                        if (!taskFunc.isEnd()) {
                            return;
                        }
                    }

                    // The engine tasks are no longer required and can be cleaned up now.
                    engineTaskFuncs.clear();
                }

                isTrs.append(getClass(), "execute", "Engine tasks done");

                // Engine tasks ended. So we go back to the data exchange state.
                fixStateMachine.assignState(new ActiveState());
            }
        }

        /**
         * The end state is reached when the TLS protocol has ended, properly or due to an error.
         */
        private class EndState extends StateMachine.State {
            @Override
            public void execute() {
                // The timers must stop.
                intHandshakeTimer.unschedule();
                intCloseTimer.unschedule();

                // Fail a pending close result.
                if (!extCloseOutboundResult.isEnd()) {
                    extCloseOutboundResult.setException(PbHaltException.newInstance());
                }

                // Fail a pending send result.
                if (extSendResult != null && !extSendResult.isEnd()) {
                    extSendResult.setException(PbHaltException.newInstance());
                }

                // Shut down the TCP channel in both directions.
                fixChannel.shutdownInput();
                fixChannel.shutdownOutput();

                // Assert the end signal of this TLS channel.
                extEndSignal.setAsserted();

                // Halt the task as the protocol does not need to be run anymore.
                haltTask();
            }
        }

        /**
         * Task function running a delegated engine task.
         */
        private static final class EngineTaskFunc implements Task.TaskFunction {
            private final TraceStream fixTrs;
            private final Runnable fixDelegatedTask;
            private final Signal extEndSignal = Signal.newInstance();

            private EngineTaskFunc(TraceStream trs, Runnable delegatedTask) {
                PbArguments.checkNotNull(trs, "trs");
                PbArguments.checkNotNull(delegatedTask, "delegatedTask");
                fixTrs = trs;
                fixDelegatedTask = delegatedTask;
            }

            @Override
            public void run(Task task) {
                try {
                    fixTrs.append(getClass(), "run", "Running delegated engine task...");
                    fixDelegatedTask.run();
                    extEndSignal.setAsserted();
                    fixTrs.append(getClass(), "run", "Running delegated engine task done.");
                } finally {
                    task.halt();
                }
            }

            public boolean isEnd() {
                return extEndSignal.isAsserted();
            }

            public void addEndSignalable(Signalable signalable) {
                extEndSignal.addSignalable(signalable);
            }

            public void removeEndSignalable(Signalable signalable) {
                extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Creates the {@link SSLEngine} instance.
         * A key store is populated with the client certificate and private key and the server certificate.
         * Afterwards, a new SSL engine is created from an SSL context initialized with the key managers and the
         * trust managers of this key store.
         * @throws TlsChannelException If the internal SSL engine cannot be created.
         */
        private SSLEngine createSslEngine() throws TlsChannelException {
            // Check mandatory TLS options.
            if (!fixOptions.getServerCertificate().isPresent()) {
                throw TlsChannelException.newInstance("No server certificate submitted.");
            }
            if (!fixOptions.getClientCertificate().isPresent()) {
                throw TlsChannelException.newInstance("No client certificate submitted.");
            }
            if (!fixOptions.getClientPrivateKey().isPresent()) {
                throw TlsChannelException.newInstance("No client private key submitted.");
            }

            // Get the server certificate.
            Certificate serverCertificate;
            try {
                serverCertificate = fixOptions.getServerCertificate().get().toCertificate();
            } catch (CryInvalidX509CertificateException e) {
                throw TlsChannelException.newInstance(e);
            }
            isTrs.appendFmtBuffer(getClass(), "createSslEngine", "Server certificate: %s", serverCertificate,
                    false, serverCertificate.getClass());

            // Get the client certificate.
            Certificate clientCertificate;
            try {
                clientCertificate = fixOptions.getClientCertificate().get().toCertificate();
            } catch (CryInvalidX509CertificateException e) {
                throw TlsChannelException.newInstance(e);
            }
            isTrs.appendFmtBuffer(getClass(), "createSslEngine", "Client certificate: %s", clientCertificate,
                    false, clientCertificate.getClass());

            // Preliminary validity checks. Failures are only traced.
            if (serverCertificate instanceof X509Certificate) {
                X509Certificate x509Certificate = (X509Certificate) serverCertificate;

                try {
                    x509Certificate.checkValidity();
                } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "createSslEngine",
                            "The preliminary check to see if the server certificate is valid failed.", e, false);
                }
            }

            if (clientCertificate instanceof X509Certificate) {
                X509Certificate x509Certificate = (X509Certificate) clientCertificate;

                try {
                    x509Certificate.checkValidity();
                } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "createSslEngine",
                            "The preliminary check to see if the client certificate is valid failed.", e, false);
                }
            }

            // Get the private key.
            PrivateKey privateKey;
            try {
                privateKey = fixOptions.getClientPrivateKey().get().toPrivateKey();
            } catch (CryInvalidPkeyPrivateException e) {
                throw TlsChannelException.newInstance(e);
            }
            isTrs.appendFmt(getClass(), "createSslEngine", "Client Private key (hidden): %s", privateKey.getClass());
            // Password of the key store, which only exists in memory.
            final String pass = "dummy";

            // Get the key store.
            KeyStore ks;
            try {
                ks = KeyStore.getInstance("JKS");
            } catch (KeyStoreException e) {
                throw TlsChannelException.newInstance(e);
            }

            // Initialize an empty key store.
            try {
                // Loading with a null stream creates an empty key store.
                ks.load(null, pass.toCharArray());
            } catch (NoSuchAlgorithmException e) {
                throw TlsChannelException.newInstance(e);
            } catch (CertificateException e) {
                // Not expected when loading an empty key store.
                throw new AssertionError(e);
            } catch (IOException e) {
                // Not expected when loading an empty key store.
                throw new AssertionError(e);
            }

            // Store client certificate chain and server certificate.
            Certificate[] chain = new Certificate[1];
            chain[0] = clientCertificate;
            try {
                // The key store serves both factories. The client entry supplies the key manager,
                // and the server certificate entry is the only trust anchor.
                ks.setKeyEntry("client", privateKey, pass.toCharArray(), chain);
                ks.setCertificateEntry("serverCertificate", serverCertificate);
            } catch (KeyStoreException e) {
                throw TlsChannelException.newInstance(e);
            }

            // Get the SSL context.
            SSLContext ctx;
            try {
                ctx = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
                throw TlsChannelException.newInstance(e);
            }

            // Create the key manager factory and the trust manager factory.
            KeyManagerFactory kmf;
            try {
                kmf = KeyManagerFactory.getInstance("SunX509");
            } catch (NoSuchAlgorithmException e) {
                throw TlsChannelException.newInstance(e);
            }
            TrustManagerFactory tmf;
            try {
                tmf = TrustManagerFactory.getInstance("SunX509");
            } catch (NoSuchAlgorithmException e) {
                throw TlsChannelException.newInstance(e);
            }

            // Initialize the key manager factory and the trust manager factory with the key store.
            try {
                kmf.init(ks, pass.toCharArray());
            } catch (UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException e) {
                throw TlsChannelException.newInstance(e);
            }
            try {
                tmf.init(ks);
            } catch (KeyStoreException e) {
                throw TlsChannelException.newInstance(e);
            }
            try {
                ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            } catch (KeyManagementException e) {
                throw TlsChannelException.newInstance(e);
            }

            // Construct an SSL engine.
            if (fixOptions.getVerificationHostname().isPresent()) {
                // When a hostname is given, it is passed to the engine as the peer host, and
                // "HTTPS" endpoint identification checks the server certificate against that host.
                SSLEngine engine = ctx.createSSLEngine(fixOptions.getVerificationHostname().get(),
                        fixChannel.getRemotePort().intValue());

                // Enables the SSL engine to check hostnames automatically.
                final SSLParameters sslParams = new SSLParameters();
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                engine.setSSLParameters(sslParams);
                return engine;
            }

            // Without a verification hostname, no endpoint identification is done.
            return ctx.createSSLEngine();
        }

        /**
         * Traces the handshake status and updates the handshaking state.
         * When the handshake ends, the handshake timer is stopped.
         * @param handshakeStatus The current handshake status.
         * @param lastHandshakeStatus The last handshake status. May be {@code null}.
         */
        private void updateHandshakeInfo(SSLEngineResult.HandshakeStatus handshakeStatus,
                                         SSLEngineResult.HandshakeStatus lastHandshakeStatus) {
            if (lastHandshakeStatus == null || !lastHandshakeStatus.equals(handshakeStatus)) {
                isTrs.setProperty("handshakeStatus", handshakeStatus);
            }

            // Only NEED_WRAP and NEED_UNWRAP start handshake tracking. NEED_TASK leaves the
            // current state unchanged.
            if (!intHandshaking &&
                    (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP
                            || handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_WRAP)) {
                intHandshaking = true;
                isTrs.setProperty("handshaking", intHandshaking);
            } else if (intHandshaking &&
                    (handshakeStatus == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING
                            || handshakeStatus == SSLEngineResult.HandshakeStatus.FINISHED)) {
                intHandshaking = false;
                isTrs.setProperty("handshaking", intHandshaking);
                intHandshakeTimer.unschedule();
                intHandshakeTimerScheduled = false;
                isTrs.setProperty("handshakeTimerScheduled", intHandshakeTimerScheduled);
            }
        }
        /**
         * Traces the total amount of bytes sent.
         */
        private void traceTotalBytesSent() {
            isTrs.setProperty("totalSent", extTotalSent);
        }
        /**
         * Traces the total amount of bytes received.
         */
        private void traceTotalBytesReceived() {
            isTrs.setProperty("totalReceived", extTotalReceived);
        }
        /**
         * Unwraps the encrypted data in the intTcpInBuffer field into the intAppInBuffer field.
         * @return {@code true} if unwrapping was successful and {@code false} if the channel must enter the error state.
         */
        private boolean unwrap() {
            int lastAppInBufferPosition = intAppInBuffer.position();
            SSLEngineResult result;

            // Prepare this buffer to be read from.
            intTcpInBuffer.flip();
            try {
                // The engine consumes whole TLS records only. Bytes of an incomplete record stay
                // in intTcpInBuffer and are kept by the compact that follows.
                result = fixEngine.unwrap(intTcpInBuffer, intAppInBuffer);
            } catch (SSLException e) {
                // Unwrapping failed; the caller enters the error state.
                isTrs.setNotable();
                isTrs.appendBuffer(getClass(), "unwrap", "Unwrap failed.", e, false);
                return false;
            } finally {
                // Switch back to write mode, keeping the unconsumed data.
                intTcpInBuffer.compact();
            }

            isTrs.setProperty("tcpInBuffer", intTcpInBuffer.position());
            isTrs.setProperty("appInBuffer", intAppInBuffer.position());

            // Update the total-received bytes. It must be done before the receive-ready alert is set.
            int read = intAppInBuffer.position() - lastAppInBufferPosition;
            PbAsserts.assertGreaterOrEqual(read, "read", 0, "0");
            PbLongs.assertAddOk(extTotalReceived, "extTotalReceived", read, "read");
            extTotalReceived += read;

            // If the application input buffer contains data after the current unwrap operation,
            // then the receive-ready alert must be set.
            if (intAppInBuffer.position() > 0) {
                extReceiveReadyAlert.set();
            }

            isTrs.appendFmt(getClass(), "unwrap", "Unwrap called. Result: %s", result.getStatus());

            switch (result.getStatus()) {
                case BUFFER_OVERFLOW:
                    // Not enough space in the application input buffer.
                    if (intAppInBuffer.position() == 0) {
                        // The buffer is empty, so the SSL engine needs more space than the "application" buffer
                        // size allocated here.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "unwrap", "SSLEngine needs more AppInBuffer space than " +
                                "initially expected. AppInBuffer: %d Bytes, Expected: %d Bytes", intAppInBuffer.capacity(),
                                fixEngine.getSession().getApplicationBufferSize());
                        return false;
                    }
                    // Unwrapping must wait until the application has read data from the buffer.
                    intUnwrapNeedsAppInBufferSpace = true;
                    isTrs.setProperty("unwrapNeedsAppInBufferSpace", intUnwrapNeedsAppInBufferSpace);
                    break;
                case BUFFER_UNDERFLOW:
                    // Not enough data in the TCP input buffer.
                    if (!intTcpInBuffer.hasRemaining()) {
                        // The buffer is full, so the SSL engine needs more data than the "packet" buffer size
                        // allocated here.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "unwrap", "SSLEngine needs more TcpInBuffer content " +
                                "than initially expected. TcpInBuffer: %d Bytes, Expected: %d Bytes", intTcpInBuffer.capacity(),
                                fixEngine.getSession().getPacketBufferSize());
                        return false;
                    }
                    // The TCP side has finished, but the engine has not seen a close_notify.
                    // Without this branch the channel would wait for TCP data that can never
                    // arrive.
                    if (fixChannel.isReceiveFinished() && !fixEngine.isInboundDone()) {
                        // No more TCP data can arrive, but the TLS inbound connection has not been closed.
                        intReceiveFinished = true;
                        isTrs.setProperty("receiveFinished", intReceiveFinished);

                        // closeInbound fails if the peer did not close the TLS connection properly.
                        try {
                            fixEngine.closeInbound();
                        } catch (SSLException e) {
                            // The received data may be truncated.
                            intTruncationDetected = true;
                            isTrs.setNotable();
                            isTrs.appendFmtBuffer(getClass(), "unwrap", "Inbound connection not properly closed " +
                                    "by peer (Truncation detected). TcpInBuffer: %d Bytes", e, false,
                                    intTcpInBuffer.position());
                            // The truncation is reported through the error signal, but true is
                            // returned so that the caller does not also run its own error path.
                            setError();
                            traceTotalBytesReceived();
                            return true;
                        }

                        isTrs.appendFmt(getClass(), "unwrap", "Inbound connection unexpectedly closed by peer. " +
                                "TcpInBuffer: %d Bytes", intTcpInBuffer.position());
                        traceTotalBytesReceived();
                    }

                    // Unwrapping must wait until more TCP data has been received.
                    intUnwrapNeedsTcpInBufferContent = true;
                    isTrs.setProperty("unwrapNeedsTcpInBufferContent", intUnwrapNeedsTcpInBufferContent);
                    break;
                case CLOSED:
                    intReceiveFinished = true;
                    isTrs.setProperty("receiveFinished", intReceiveFinished);
                    isTrs.append(getClass(), "unwrap", "Inbound connection closed.");
                    traceTotalBytesReceived();
                    break;
                case OK:
                    // Data processed successfully.
                    break;
                default:
                    throw new UnimplementedEnumError(result.getStatus());
            }

            return true;
        }

        /**
         * Wraps the data in the intAppOutBuffer field into the intTcpOutBuffer field.
         * Completes the pending send result once all application output data has been wrapped.
         * @return {@code true} if wrapping was successful, {@code false} if the channel must enter the error state.
         */
        private boolean wrap() {
            SSLEngineResult result;
            int appOutBufferRemaining = intAppOutBuffer.remaining();

            try {
                result = fixEngine.wrap(intAppOutBuffer, intTcpOutBuffer);
            } catch (SSLException e) {
                // Wrapping failed; the caller enters the error state.
                isTrs.setNotable();
                isTrs.appendBuffer(getClass(), "wrap", "Wrap failed.", e, false);
                return false;
            }

            isTrs.setProperty("tcpOutBuffer", intTcpOutBuffer.position());
            isTrs.setProperty("appOutBuffer", intAppOutBuffer.remaining());

            // Update the total-sent bytes.
            int written = appOutBufferRemaining - intAppOutBuffer.remaining();
            PbAsserts.assertGreaterOrEqual(written, "written", 0, "0");
            PbLongs.assertAddOk(extTotalSent, "extTotalSent", written, "written");
            extTotalSent += written;

            // If the pending application output buffer has been wrapped completely, then complete the send.
            if (intAppOutBuffer.capacity() > 0 && !intAppOutBuffer.hasRemaining()) {

                // Replace it with an empty buffer, marking that no send is pending.
                intAppOutBuffer = ByteBuffer.allocate(0);

                PbAsserts.assertNotNull(extSendResult, "extSendResult");
                extSendResult.set(PbOptional.<Void>empty());
                extSendResult = null;
                extSendReadyAlert.set();
            }

            isTrs.appendFmt(getClass(), "wrap", "Wrap called. Result: %s", result.getStatus());

            switch (result.getStatus()) {
                case BUFFER_OVERFLOW:
                    // Not enough space in the TCP output buffer.
                    if (intTcpOutBuffer.position() == 0) {
                        // The buffer is empty, so the SSL engine needs more space than the "packet" buffer size
                        // allocated here.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "wrap", "SSLEngine needs more TcpOutBuffer space than " +
                                "initially expected. TcpOutBuffer: %d Bytes, Expected: %d Bytes", intTcpOutBuffer.capacity(),
                                fixEngine.getSession().getPacketBufferSize());
                        return false;
                    }
                    // Wrapping must wait until the TCP output buffer has been sent.
                    intWrapNeedsTcpOutBufferSpace = true;
                    isTrs.setProperty("wrapNeedsTcpOutBufferSpace", intWrapNeedsTcpOutBufferSpace);
                    break;
                case BUFFER_UNDERFLOW:
                    // Wrapping never reports an underflow.
                    throw new AssertionError(String.format("Wrap returned an unexpected engine status. Status: %s",
                            result.getStatus()));
                case CLOSED:
                    // The outbound connection is closed; the closure data produced is sent like any other data.
                    break;
                case OK:
                    // Data processed successfully.
                    // Without pending application data, wrapping waits for new content.
                    if (intAppOutBuffer.capacity() == 0) {
                        intWrapNeedsAppOutBufferContent = true;
                        isTrs.setProperty("wrapNeedsAppOutBufferContent", intWrapNeedsAppOutBufferContent);
                    }
                    break;
                default:
                    throw new UnimplementedEnumError(result.getStatus());
            }

            return true;
        }
        /**
         * Initiates the closure of the outbound connection at the SSL engine, at most once.
         */
        private void closeOutboundExplicitly() {
            // Initiate the closure only once.
            if (intCloseOutboundInitiated) {
                return;
            }

            isTrs.append(getClass(), "closeOutboundImpl", "Closing outbound connection explicitly...");

            // The engine produces its close record on the next wrap, which the NEED_WRAP branch
            // then sends.
            fixEngine.closeOutbound();
            intCloseOutboundInitiated = true;
            isTrs.setProperty("closeOutboundInitiated", intCloseOutboundInitiated);

            // Trace the total bytes sent.
            traceTotalBytesSent();
        }

        private void setError() {
            isTrs.setProperty("error", true);
            extErrorSignal.setAsserted();
        }
    }
}
