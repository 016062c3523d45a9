/*
 * Adapts a TlsChannel to the IpcTransportChannel base class in the same way the TCP variant does:
 * newInstance wraps a private Imp around the channel, and each channel hook in Imp forwards
 * straight to the TlsChannel. maxFrameSize and anchorFactory are handed to the base class
 * unchanged. The channel is retained when Imp is built and released in channelCleanup. The outer
 * object and Imp each register their own ReferenceCountedObjectSort.
 */
package de.galberex.ipc;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.ins.tls.TlsChannel;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class TlsIpcTransportChannel extends IpcTransportChannel {
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, TlsIpcTransportChannel.class);
  public static final TcpPort DEFAULT_PORT = TcpPort.newInstance(12100);

  /**
   * Creates Imp, then the wrapper around it. The finally block drops this method's reference to
   * imp whether or not the wrapper constructor succeeds.
   */
  public static TlsIpcTransportChannel newInstance(final TlsChannel channel,
      final PbIntUnsigned maxFrameSize, final TraceAnchorFactory anchorFactory) {
    final TlsIpcTransportChannel.Imp imp =
        new TlsIpcTransportChannel.Imp(channel, maxFrameSize, anchorFactory);
    try {
      return new TlsIpcTransportChannel(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private TlsIpcTransportChannel(final TlsIpcTransportChannel.Imp imp) {
    super(SORT, imp);
  }

  /**
   * Casts the inherited imp back to this class's Imp, which is the only type the private
   * constructor accepts.
   */
  private TlsIpcTransportChannel.Imp imp() {
    return (TlsIpcTransportChannel.Imp)imp;
  }

  /**
   * Keeps the retained TlsChannel and answers every base-class hook by calling it directly, with
   * no extra state.
   */
  private static final class Imp extends IpcTransportChannel.Imp {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, TlsIpcTransportChannel.Imp.class);

    private final TlsChannel fixChannel;

    /**
     * The channel reference is retained here and released in channelCleanup, so the TLS channel
     * stays alive as long as this Imp does. completeAnchor ties its tracing to the parent anchor
     * factory from the inherited isTrs.
     */
    private Imp(final TlsChannel channel, final PbIntUnsigned maxFrameSize,
        final TraceAnchorFactory anchorFactory) {
      super(SORT, TlsIpcTransportChannel.class, maxFrameSize, anchorFactory);
      PbArguments.checkNotNull(channel, "channel");
      fixChannel = References.retain(channel);
      fixChannel.completeAnchor(isTrs.parentAnchorFactory());
    }

    @Override
    protected PbOptional<InAddress> channelGetLocalAddress() {
      return fixChannel.getLocalAddress();
    }

    @Override
    protected PbOptional<TcpPort> channelGetLocalPort() {
      return fixChannel.getLocalPort();
    }

    /**
     * Local endpoint getters already return PbOptional, while the remote ones return plain values
     * and are wrapped here.
     */
    @Override
    protected PbOptional<InAddress> channelGetRemoteAddress() {
      return PbOptional.of(fixChannel.getRemoteAddress());
    }

    @Override
    protected PbOptional<TcpPort> channelGetRemotePort() {
      return PbOptional.of(fixChannel.getRemotePort());
    }

    @Override
    protected PbBuffer channelReceive(final int maxBytesCount) {
      return fixChannel.receive();
    }

    @Override
    protected void channelAddReceiveReadyAlertable(final Alertable alertable) {
      fixChannel.addReceiveReadyAlertable(alertable);
    }

    @Override
    protected void channelRemoveReceiveReadyAlertable(final Alertable alertable) {
      fixChannel.removeReceiveReadyAlertable(alertable);
    }

    @Override
    protected boolean channelIsReceiveFinished() {
      return fixChannel.isReceiveFinished();
    }

    @Override
    protected PbFutureResult<PbOptional<Void>, PbException> channelSend(final PbBuffer buffer) {
      return fixChannel.send(buffer);
    }

    @Override
    protected boolean channelIsError() {
      return fixChannel.isError();
    }

    @Override
    protected boolean channelIsEnd() {
      return fixChannel.isEnd();
    }

    @Override
    protected void channelAddEndSignalable(final Signalable signalable) {
      fixChannel.addEndSignalable(signalable);
    }

    @Override
    protected void channelRemoveEndSignalable(final Signalable signalable) {
      fixChannel.removeEndSignalable(signalable);
    }

    /**
     * Balances the retain in the constructor; fixChannel should not be used by other hooks after
     * this runs.
     */
    @Override
    protected void channelCleanup() {
      References.cleanup(fixChannel);
    }
  }
}
