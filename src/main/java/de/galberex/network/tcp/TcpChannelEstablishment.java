/*
 * Runs one asynchronous, non-blocking TCP connect as a reference-counted task and hands back
 * either a connected TcpChannel or a TcpChannelException. The factories build an Imp, wrap it in
 * the public handle and drop their own Imp reference. Every public method takes the monitor,
 * checks for release and delegates to the Imp. The Imp's runImpl runs again each time the task is
 * signalled. It opens and optionally binds the socket, registers it for a connectable event and
 * connects. It then polls finishConnect, re-registering, until success, failure, channel domain
 * end or a one-minute timeout, and finally asserts the end signal that callers wait on before
 * calling getResult.
 */
package de.galberex.network.tcp;

import de.galberex.network.ChannelDomain;
import de.galberex.network.NetworkModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.AlreadyBoundException;
import java.nio.channels.AlreadyConnectedException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ConnectionPendingException;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;
import java.util.concurrent.TimeUnit;

public final class TcpChannelEstablishment extends AsyncHaltTaskTemplate {
  // ####################################################################################################################

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(NetworkModule.INSTANCE, TcpChannelEstablishment.class);

  /**
   * Neither local address nor local port is given, so the socket is not bound before connect and
   * the operating system picks the local endpoint.
   */
  public static TcpChannelEstablishment newInstance(final InAddress remoteAddress, final TcpPort remotePort, final TcpChannelOptions tcpChannelOptions, final TraceAnchorFactory anchorFactory) {
    return newInstance(PbOptional.empty(), PbOptional.empty(), remoteAddress, remotePort, tcpChannelOptions, anchorFactory);
  }

  /**
   * Uses the default channel domain for registration and connectable events.
   */
  public static TcpChannelEstablishment newInstance(final PbOptional<InAddress> localAddress, final PbOptional<TcpPort> localPort, final InAddress remoteAddress, final TcpPort remotePort, final TcpChannelOptions tcpChannelOptions, final TraceAnchorFactory anchorFactory) {
    return newInstance(ChannelDomain.getDefaultChannelDomain(), localAddress, localPort, remoteAddress, remotePort, tcpChannelOptions, anchorFactory);
  }

  public static TcpChannelEstablishment newInstance(final ChannelDomain channelDomain, final PbOptional<InAddress> localAddress, final PbOptional<TcpPort> localPort, final InAddress remoteAddress, final TcpPort remotePort, final TcpChannelOptions tcpChannelOptions, final TraceAnchorFactory anchorFactory) {
    // The new Imp starts with a reference owned by this method.
    final Imp imp = new Imp(channelDomain, localAddress, localPort, remoteAddress, remotePort, tcpChannelOptions, anchorFactory);

    try {
      return new TcpChannelEstablishment(imp);
    } finally {
      // Releases this method's reference to the Imp on both the normal and the exceptional path.
      References.cleanup(imp);
    }
  }

  // ====================================================================================================================

  private TcpChannelEstablishment(final Imp imp) {
    super(SORT, imp);
  }

  // ####################################################################################################################

  public PbOptional<InAddress> getLocalAddress() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getLocalAddress();
    }
  }

  public PbOptional<TcpPort> getLocalPort() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getLocalPort();
    }
  }

  public InAddress getRemoteAddress() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getRemoteAddress();
    }
  }

  public TcpPort getRemotePort() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getRemotePort();
    }
  }

  public TcpChannelOptions getTcpChannelOptions() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getTcpChannelOptions();
    }
  }

  /**
   * Valid only once isEnd is true; the returned channel carries a reference the caller must
   * release.
   */
  public TcpChannel getResult() throws PbException {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getResult();
    }
  }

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

  // ####################################################################################################################

  private Imp imp() {
    // The field is typed as the template's Imp; the only constructor passes an Imp of this class,
    // so the downcast holds.
    return (Imp) (AsyncHaltTaskTemplate.Imp) imp;
  }

  // ####################################################################################################################
  // ####################################################################################################################
  // ####################################################################################################################

  private static final class Imp extends AsyncHaltTaskTemplate.Imp {
    // ##################################################################################################################

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(NetworkModule.INSTANCE, Imp.class);

    // ==================================================================================================================

    private final ChannelDomain fixChannelDomain;
    /**
     * Immutable connect parameters, set once in the constructor.
     */
    private final PbOptional<InAddress> fixLocalAddress;
    private final PbOptional<TcpPort> fixLocalPort;
    private final InAddress fixRemoteAddress;
    private final TcpPort fixRemotePort;
    private final TcpChannelOptions fixTcpChannelOptions;

    /**
     * Progress state of runImpl: each non-null or true value marks a finished step, so a later run
     * resumes where the previous one returned.
     */
    private SocketChannel intSocketChannel;
    private PbFutureResultNoThrow<PbOptional<Void>> intRegisterResult;
    /**
     * Replaced by a fresh signal before each re-registration, because an asserted signal stays
     * asserted.
     */
    private Signal intConnectableSignal = Signal.newInstance();
    private boolean intConnecting;
    /**
     * Non-null only while a re-registration is pending; cleared once it ends so the loop can check
     * again.
     */
    private PbFutureResultNoThrow<PbOptional<Void>> intReregisterResult;
    /**
     * Created and scheduled at the first false finishConnect; once it is no longer scheduled, the
     * minute has passed.
     */
    private Timer intConnectableSignalTimeoutTimer;
    /**
     * Stays true until a TcpChannel takes over the socket; onReleaseImpl deregisters and closes
     * the socket only while it is true.
     */
    private boolean intCloseSocketChannel = true;

    /**
     * At most one of extResult and extException is set, always just before extEndSignal is
     * asserted.
     */
    private TcpChannel extResult;
    private PbException extException;
    private final Signal extEndSignal = Signal.newInstance();

    // ####################################################################################################################

    private Imp(final ChannelDomain channelDomain, final PbOptional<InAddress> localAddress, final PbOptional<TcpPort> localPort, final InAddress remoteAddress, final TcpPort remotePort, final TcpChannelOptions tcpChannelOptions, final TraceAnchorFactory anchorFactory) {
      super(SORT, TcpChannelEstablishment.class, anchorFactory);

      PbArguments.checkNotNull(channelDomain, "channelDomain");
      PbArguments.checkNotNull(localAddress, "localAddress");
      PbArguments.checkNotNull(localPort, "localPort");
      PbArguments.checkNotNull(remoteAddress, "remoteAddress");
      PbArguments.checkNotNull(remotePort, "remotePort");
      PbArguments.checkNotNull(tcpChannelOptions, "tcpChannelOptions");

      // The channel domain is retained here and released in onReleaseImpl; the other inputs are
      // stored as given.
      this.fixChannelDomain = References.retain(channelDomain);
      this.fixLocalAddress = localAddress;
      this.fixLocalPort = localPort;
      this.fixRemoteAddress = remoteAddress;
      this.fixRemotePort = remotePort;
      this.fixTcpChannelOptions = tcpChannelOptions;
    }

    // ==================================================================================================================

    public PbOptional<InAddress> getLocalAddress() {
      synchronized (isMonitor) {
        checkReleased();
        return fixLocalAddress;
      }
    }

    public PbOptional<TcpPort> getLocalPort() {
      synchronized (isMonitor) {
        checkReleased();
        return fixLocalPort;
      }
    }

    public InAddress getRemoteAddress() {
      synchronized (isMonitor) {
        checkReleased();
        return fixRemoteAddress;
      }
    }

    public TcpPort getRemotePort() {
      synchronized (isMonitor) {
        checkReleased();
        return fixRemotePort;
      }
    }

    public TcpChannelOptions getTcpChannelOptions() {
      synchronized (isMonitor) {
        checkReleased();
        return fixTcpChannelOptions;
      }
    }

    public TcpChannel getResult() throws PbException {
      synchronized (isMonitor) {
        checkReleased();
        // The stored failure is checked first; with neither value set the task has not ended (or
        // was halted), which is a caller error.
        if (extException != null) {
          throw extException;
        } else if (extResult == null) {
          throw new IllegalStateException();
        }
        // Retained for the caller; the Imp keeps its own reference and releases it on release.
        return References.retain(extResult);
      }
    }

    public boolean isEnd() {
      synchronized (isMonitor) {
        checkReleased();
        return extEndSignal.isAsserted();
      }
    }

    public void addEndSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extEndSignal.addSignalable(signalable);
      }
    }

    public void removeEndSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extEndSignal.removeSignalable(signalable);
      }
    }

    // ==================================================================================================================

    protected void startImpl() {
      // Only schedules the task; all connect work happens in runImpl.
      isTask.schedule();
    }

    /**
     * Re-entrant step machine: it returns early whenever it must wait, and signalables added to
     * the registration results, the domain and the connectable signal schedule it again.
     */
    protected void runImpl() {
      final String trsMethod = "runImpl";

      try {
        // First run only: open, switch to non-blocking, optionally bind. Each failure stores a
        // TcpChannelException, asserts end and returns, and the finally block halts the task.
        if (intSocketChannel == null) {
          try {
            intSocketChannel = SocketChannel.open();
          } catch (IOException ex) {
            isTrs.setNotable();
            isTrs.appendBuffer(getClass(), trsMethod, "Opening socket channel failed.", ex, false);
            extException = TcpChannelException.newInstance(ex);
            extEndSignal.setAsserted();
            return;
          }

          try {
            // In non-blocking mode connect returns at once and completion is later polled with
            // finishConnect.
            intSocketChannel.configureBlocking(false);
          } catch (IOException ex) {
            isTrs.setNotable();
            isTrs.appendBuffer(getClass(), trsMethod, "Setting socket channel to non-blocking mode failed.", ex, false);
            extException = TcpChannelException.newInstance(ex);
            extEndSignal.setAsserted();
            return;
          }

          // Binds only if a local address or port was given; a missing port becomes 0 so the OS
          // picks one. Example: only port 5000 binds the wildcard address on port 5000, only an
          // address binds that address on an ephemeral port.
          if (fixLocalPort.isPresent() || fixLocalAddress.isPresent()) {
            int fixLocalPortInt = 0;
            if (fixLocalPort.isPresent()) {
              fixLocalPortInt = fixLocalPort.get().intValue();
            }

            final SocketAddress localSocketAddress;
            if (fixLocalAddress.isPresent()) {
              if (fixLocalAddress.get().isLoopback() != fixRemoteAddress.isLoopback()) {
                final String msg = String.format("Connecting failed: No connection can be established between a loopback address and a non-loopback address. LocalAddress: %s, RemoteAddress: %s", fixLocalAddress.get(), fixRemoteAddress);
                isTrs.setNotable();
                isTrs.append(getClass(), trsMethod, msg);
                extException = TcpChannelException.newInstance(msg);
                extEndSignal.setAsserted();
                return;
              }

              localSocketAddress = new InetSocketAddress(fixLocalAddress.get().toInetAddress(), fixLocalPortInt);
            } else {
              localSocketAddress = new InetSocketAddress(fixLocalPortInt);
            }

            try {
              intSocketChannel.bind(localSocketAddress);
            } catch (ConnectionPendingException | AlreadyBoundException | ClosedChannelException ex) {
              // The channel was just opened and never bound or connected, so these states are
              // treated as impossible.
              throw new AssertionError(ex); // should never happen
            } catch (UnsupportedAddressTypeException | IOException ex) {
              isTrs.setNotable();
              isTrs.appendBuffer(getClass(), trsMethod, "Binding socket channel failed.", ex, false);
              extException = TcpChannelException.newInstance(ex);
              extEndSignal.setAsserted();
              return;
            }
          }
        }

        // Registration happens once; the task signalable on both the result and the domain makes
        // either ending rerun this method.
        if (intRegisterResult == null) {
          isTrs.append(getClass(), trsMethod, "Registering for connectable event...");

          intRegisterResult = fixChannelDomain.registerChannel(intSocketChannel, ChannelDomain.RegisteredSignalables.getEmptyInstance().addConnectableSignalable(intConnectableSignal.asSignalable()));
          intRegisterResult.addEndSignalable(isTask.asSignalable());
          fixChannelDomain.addEndSignalable(isTask.asSignalable());
        }
        // Connecting waits until registration has completed.
        if (!intRegisterResult.isEnd()) {
          return;
        }

        // intConnecting makes connect run only once across reruns.
        if (!intConnecting) {
          isTrs.append(getClass(), trsMethod, "Registering for connectable event done.");

          isTrs.appendFmt(getClass(), trsMethod, "Connecting (Remote Address: %s, Remote Port: %d)...", fixRemoteAddress, fixRemotePort.intValue());

          final SocketAddress remoteSocketAddress = new InetSocketAddress(fixRemoteAddress.toInetAddress(), fixRemotePort.intValue());

          final boolean connected;
          try {
            // Returns true if the connection is set up immediately; false means it is pending and
            // must be completed with finishConnect.
            connected = intSocketChannel.connect(remoteSocketAddress);
          } catch (AsynchronousCloseException ex) {
            throw new AssertionError(ex); // should never happen
          } catch (AlreadyConnectedException | ConnectionPendingException | ClosedChannelException | UnresolvedAddressException ex) {
            throw new AssertionError(ex); // should never happen
          } catch (UnsupportedAddressTypeException | SecurityException | IOException ex) {
            isTrs.setNotable();
            isTrs.appendBuffer(getClass(), trsMethod, "Connecting failed.", ex, false);
            extException = TcpChannelException.newInstance(ex);
            extEndSignal.setAsserted();
            return;
          }

          // Set before checking the result so no rerun ever calls connect again.
          intConnecting = true;

          if (connected) {
            isTrs.append(getClass(), trsMethod, "Connecting immediately successful.");

            final TcpChannel.Imp imp = new TcpChannel.Imp(fixChannelDomain, intSocketChannel, fixRemoteAddress, fixRemotePort, fixTcpChannelOptions, isTrs.parentAnchorFactory());
            try {
              // Cleared before the TcpChannel is built so that releasing this task leaves the
              // socket to the new channel.
              intCloseSocketChannel = false;
              extResult = new TcpChannel(imp);
            } finally {
              // Drops the local Imp reference.
              References.cleanup(imp);
            }
            extEndSignal.setAsserted();
            return;
          }

          // A connectable event now reruns this method.
          intConnectableSignal.addSignalable(isTask.asSignalable());
        }

        // Each pass either returns to wait or finishes a re-registration and loops back to check
        // the timeout, the domain and the signal again.
        for (; ; ) {
          if (intReregisterResult == null) {
            // The timer exists only after a first false finishConnect, so a timeout can only end
            // the wait that follows it.
            if (intConnectableSignalTimeoutTimer != null) {
              if (!intConnectableSignalTimeoutTimer.isScheduled()) {
                isTrs.setNotable();
                isTrs.append(getClass(), trsMethod, "Connecting failed: Connectable event timeout");
                extException = TcpChannelException.newInstance("Connectable event timeout.");
                extEndSignal.setAsserted();
                return;
              }
            }

            if (fixChannelDomain.isEnd()) {
              // The domain has ended, so the socket is deregistered and the connect fails.
              fixChannelDomain.deregisterChannel(intSocketChannel);

              isTrs.setNotable();
              isTrs.append(getClass(), trsMethod, "Connecting failed. Channel domain end.");
              extException = TcpChannelException.newInstance("Channel domain end.");
              extEndSignal.setAsserted();
              return;
            }

            // No connectable event yet; the signalable added earlier reruns this method when it
            // fires.
            if (!intConnectableSignal.isAsserted()) {
              return;
            }

            final boolean connected;
            try {
              // Completes the pending connection; an IOException such as a refused connection ends
              // the task with that failure.
              connected = intSocketChannel.finishConnect();
            } catch (IOException ex) {
              isTrs.setNotable();
              isTrs.appendBuffer(getClass(), trsMethod, "Connecting failed.", ex, false);
              extException = TcpChannelException.newInstance(ex);
              extEndSignal.setAsserted();
              return;
            }

            if (connected) {
              isTrs.append(getClass(), trsMethod, "Connecting successful.");

              final TcpChannel.Imp imp = new TcpChannel.Imp(fixChannelDomain, intSocketChannel, fixRemoteAddress, fixRemotePort, fixTcpChannelOptions, isTrs.parentAnchorFactory());
              try {
                intCloseSocketChannel = false;
                extResult = new TcpChannel(imp);
              } finally {
                References.cleanup(imp);
              }
              extEndSignal.setAsserted();
              return;
            }

            // Started only once, at the first false result, so re-registrations do not reset it.
            // Example: false at 0 s and again at 40 s still times out at 60 s.
            if (intConnectableSignalTimeoutTimer == null) {
              intConnectableSignalTimeoutTimer = isTask.newTimer();
              intConnectableSignalTimeoutTimer.schedule(1, TimeUnit.MINUTES);
            }
            // A new signal is needed because the old one stays asserted and would let the loop
            // call finishConnect again without a new event.
            intConnectableSignal = Signal.newInstance();
            intConnectableSignal.addSignalable(isTask.asSignalable());

            isTrs.append(getClass(), trsMethod, "finishConnect() returned \"false\". Re-registering for connectable event again...");

            // Re-registers the socket with the new connectable signal; the loop waits until this
            // finishes.
            intReregisterResult = fixChannelDomain.registerChannel(intSocketChannel, ChannelDomain.RegisteredSignalables.getEmptyInstance().addConnectableSignalable(intConnectableSignal.asSignalable()));
            intReregisterResult.addEndSignalable(isTask.asSignalable());
          }
          if (!intReregisterResult.isEnd()) {
            return;
          }

          isTrs.append(getClass(), trsMethod, "Re-registering for connectable event done.");

          // Clearing this lets the next pass run the timeout, domain and signal checks for the new
          // signal.
          intReregisterResult = null;
        }
      } finally {
        // Runs on every return and exception, halting the task once the end is reached or a halt
        // was requested.
        if (extHalt || extEndSignal.isAsserted()) {
          haltTask();
        }
      }
    }

    @Override
    protected void onReleaseImpl() {
      final String trsMethod = "onReleaseImpl";

      // Unhooked first so a late connectable event no longer schedules the released task.
      intConnectableSignal.removeSignalable(isTask.asSignalable());
      // With no socket opened, nothing was registered or hooked to the domain.
      if (intSocketChannel != null) {
        if (intRegisterResult != null) {
          intRegisterResult.removeEndSignalable(isTask.asSignalable());
        }
        if (intReregisterResult != null) {
          intReregisterResult.removeEndSignalable(isTask.asSignalable());
        }
        if (intConnectableSignalTimeoutTimer != null) {
          References.cleanup(intConnectableSignalTimeoutTimer);
        }
        fixChannelDomain.removeEndSignalable(isTask.asSignalable());
        // Closes only a socket that no TcpChannel has taken over.
        if (intCloseSocketChannel) {
          fixChannelDomain.deregisterChannel(intSocketChannel);
          try {
            intSocketChannel.close();
          } catch (IOException ex) {
            isTrs.setNotable();
            isTrs.appendBuffer(getClass(), trsMethod, "Closing the socket channel failed.", ex, false);
          }
        }
      }

      // Releases the domain reference taken in the constructor and the Imp's own reference to the
      // result, if any.
      References.cleanup(fixChannelDomain);
      References.cleanupNullable(extResult);

      // The template's release runs after this class's own resources are freed.
      super.onReleaseImpl();
    }
  }
}
