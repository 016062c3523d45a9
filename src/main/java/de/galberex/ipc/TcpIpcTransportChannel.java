/*
 * Adapts a TcpChannel to the IpcTransportChannel base class: newInstance wraps a private Imp
 * around the channel, and each channel hook in Imp forwards to the matching TcpChannel call.
 * maxFrameSize and anchorFactory go to the base class unchanged. Imp retains the channel in its
 * constructor and releases it in channelCleanup. The outer object and Imp each register their own
 * ReferenceCountedObjectSort.
 */
package de.galberex.ipc;

import de.galberex.xzwo.in.InAddress;
import de.galberex.network.tcp.TcpChannel;
import de.galberex.xzwo.in.tcp.TcpPort;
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

public final class TcpIpcTransportChannel extends IpcTransportChannel {
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, TcpIpcTransportChannel.class);
  public static final TcpPort DEFAULT_PORT = TcpPort.newInstance(12101);

  /**
   * Builds the Imp first, then the public wrapper. The finally block releases this method's own
   * reference to imp on both paths, so imp is released even if the wrapper constructor throws.
   */
  public static TcpIpcTransportChannel newInstance(final TcpChannel channel,
      final PbIntUnsigned maxFrameSize, final TraceAnchorFactory anchorFactory) {
    final TcpIpcTransportChannel.Imp imp =
        new TcpIpcTransportChannel.Imp(channel, maxFrameSize, anchorFactory);
    try {
      return new TcpIpcTransportChannel(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private TcpIpcTransportChannel(final TcpIpcTransportChannel.Imp imp) {
    super(SORT, imp);
  }

  /**
   * Narrows the inherited imp field to this class's Imp; the cast holds because the only
   * constructor accepts only that type.
   */
  private TcpIpcTransportChannel.Imp imp() {
    return (TcpIpcTransportChannel.Imp)imp;
  }

  /**
   * Holds the retained channel and implements the base class's hooks by delegation; none of them
   * adds state or checks of its own.
   */
  private static final class Imp extends IpcTransportChannel.Imp {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(IpcModule.INSTANCE, TcpIpcTransportChannel.Imp.class);

    private final TcpChannel fixChannel;

    /**
     * Retains the channel so it outlives the caller's reference; the matching release is in
     * channelCleanup. completeAnchor places the channel's tracing under the parent anchor factory
     * taken from the inherited isTrs.
     */
    private Imp(final TcpChannel channel, final PbIntUnsigned maxFrameSize,
        final TraceAnchorFactory anchorFactory) {
      super(SORT, TcpIpcTransportChannel.class, maxFrameSize, anchorFactory);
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
     * The TCP channel reports its local endpoint as optional values but its remote endpoint as
     * plain values, so the remote ones are wrapped to fit the PbOptional return type.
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
     * Releases the reference taken by References.retain in the constructor; after this the hooks
     * above must not touch fixChannel.
     */
    @Override
    protected void channelCleanup() {
      References.cleanup(fixChannel);
    }
  }
}
