/*
 * Keeps one IPC-X websocket client channel available as an asynchronous task that reruns whenever
 * one of its watched signals fires. Each run reads options from the provider and starts a channel
 * setup when none exists or when host, port or security changed. Once a setup ends, the run
 * collects its result and publishes it as the current channel or as an exception. A failed setup
 * schedules a retry after five seconds, and a closed channel triggers a new setup at once. The
 * public wrapper checks release state and forwards to the implementation under the shared monitor.
 */
package de.galberex.ipcx_ws.client;

import de.galberex.ipcx.client.IpcxClientChannelEstablisher;
import de.galberex.ipcx_ws.IpcxWsModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.pb.rc.PbRcFieldVar;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;

import java.util.concurrent.TimeUnit;

/** IPC-X over WS client channel establisher. */
public final class IpcxWsClientChannelEstablisher extends AsyncHaltTaskTemplate
  implements IpcxClientChannelEstablisher {

  //
  // object implementation
  //

  /** The reference counting object sort. */
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, IpcxWsClientChannelEstablisher.class);

  /** Creates a new instance. */
  public static IpcxWsClientChannelEstablisher newInstance(
      IpcxWsClientChannelEstablisherOptionsProvider optionsProvider, TraceAnchorFactory trsParent) {

    // The finally block drops the local reference to the implementation, whether the wrapper is
    // returned or its constructor throws.
    Imp imp = new Imp(optionsProvider, trsParent);
    try {
      return new IpcxWsClientChannelEstablisher(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private IpcxWsClientChannelEstablisher(Imp imp) {

    super(SORT, imp);
  }

  //
  // IpcxClientChannelEstablisher
  //

  public PbRcExpected<IpcxWsClientChannel> getChannel() {

    synchronized (isMonitor) {
      checkReleased();

      // Forwards to the implementation, which returns whatever the last run published: a channel
      // or an exception.
      return imp().getChannel();
    }
  }

  public void addChannelUpdatedSignalable(Signalable signalable) {

    synchronized (isMonitor) {
      checkReleased();

      imp().addChannelUpdatedSignalable(signalable);
    }
  }

  public void removeChannelUpdatedSignalable(Signalable signalable) {

    synchronized (isMonitor) {
      checkReleased();

      imp().removeChannelUpdatedSignalable(signalable);
    }
  }

  //
  // implementation class
  //

  private Imp imp() {

    return (Imp)imp;
  }

  private static final class Imp extends AsyncHaltTaskTemplate.Imp
    implements IpcxClientChannelEstablisher {

    /** The reference counting object sort. */
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxWsModule.INSTANCE, IpcxWsClientChannelEstablisher.Imp.class);

    /**
     * Retained in the constructor and released in onReleaseImpl.
     */
    private final IpcxWsClientChannelEstablisherOptionsProvider fixOptionsProvider;

    /**
     * Null until the first run, and recreated after each assertion so that the task is woken by
     * the next options change.
     */
    private Signal intOptionsUpdatedSignal;
    /**
     * Wired to the end of the published channel; null when no channel is being watched.
     */
    private Signal intChannelEndSignal;

    private PbFieldVar<IpcxWsClientChannelEstablisherOptions> intOptions =
      PbFieldVar.newInstance();
    /**
     * Set when a fresh setup must start instead of keeping the current one; cleared when that
     * setup is created.
     */
    private boolean intReestablish;
    /**
     * Created from the task held by the base class, which is already set when field initializers
     * run.
     */
    private Timer intReestablishTimer = isTask.newTimer();
    /**
     * Records that a retry was scheduled, so a set flag on a timer that is no longer scheduled
     * means the delay has elapsed.
     */
    private boolean intReestablishTimerScheduled;
    private PbRcFieldVar<PbRcOptional<IpcxWsClientChannelSetup>> intChannelSetup =
      PbRcFieldVar.newInstance();
    private Signal intChannelSetupEndSignal;
    /**
     * Holds a setup result taken in the setup phase until the channel phase of the same run
     * publishes it; null otherwise.
     */
    private PbRcExpected<IpcxWsClientChannel> intNewChannel;

    private PbRcFieldVar<PbRcExpected<IpcxWsClientChannel>> extChannel =
      PbRcFieldVar.newInstance();
    /**
     * Asserted and then swapped for a new instance on each publish, so a signalable added
     * afterwards waits for the next publish.
     */
    private Signal extChannelUpdatedSignal = Signal.newInstance();

    private Imp(IpcxWsClientChannelEstablisherOptionsProvider optionsProvider,
        TraceAnchorFactory trsParent) {

      super(SORT, IpcxWsClientChannelEstablisher.class, trsParent);

      PbArguments.checkNotNull(optionsProvider, "optionsProvider");

      // The provider is retained for the task's lifetime and given this task's child trace anchor
      // factory.
      this.fixOptionsProvider = References.retain(optionsProvider);
      fixOptionsProvider.completeAnchor(isTrs.childAnchorFactory());
    }

    //
    // IpcxClientChannelEstablisher
    //

    public PbRcExpected<IpcxWsClientChannel> getChannel() {

      synchronized (isMonitor) {
        checkReleased();

        return extChannel.getValue();
      }
    }

    public void addChannelUpdatedSignalable(Signalable signalable) {

      synchronized (isMonitor) {
        checkReleased();

        extChannelUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeChannelUpdatedSignalable(Signalable signalable) {

      synchronized (isMonitor) {
        checkReleased();

        extChannelUpdatedSignal.removeSignalable(signalable);
      }
    }

    //
    // task implementation
    //

    @Override protected void startImpl() {

      // Starting runs the same logic as every wake-up, so the first pass registers for options and
      // creates the initial setup.
      runImpl();
    }

    protected void onReleaseImpl() {

      // Unregisters the task from the options, setup and channel signals before the held
      // references are released.
      intOptionsUpdatedSignal.removeSignalable(isTask.asSignalable());
      fixOptionsProvider.removeValueUpdatedSignalable(intOptionsUpdatedSignal.asSignalable());
      if (intChannelSetup.value().isPresent() && intChannelSetupEndSignal != null) {
        intChannelSetup.value().get().removeEndSignalable(intChannelSetupEndSignal.asSignalable());
        intChannelSetupEndSignal.removeSignalable(isTask.asSignalable());
        intChannelSetupEndSignal = null;
      }
      if (extChannel.value().isPresent() && intChannelEndSignal != null) {
        extChannel.value().get().removeEndSignalable(intChannelEndSignal.asSignalable());
        intChannelEndSignal.removeSignalable(isTask.asSignalable());
        intChannelEndSignal = null;
      }

      References.cleanup(fixOptionsProvider);
      References.cleanup(intReestablishTimer);
      References.cleanup(intChannelSetup);
      References.cleanupNullable(intNewChannel);
      References.cleanup(extChannel);
    }

    protected void runImpl() {

      String trsMethod = "runImpl";

      //
      // prepare
      //

      if (extHalt) {
        // A halt request stops the task before any options or channel work is done.
        haltTask();
        return;
      }

      // On the first run, or after the provider reported a change, a fresh signal is wired between
      // the provider and the task, and the options are marked obsolete so they are re-read below.
      if (intOptionsUpdatedSignal == null || intOptionsUpdatedSignal.isAsserted()) {

        intOptionsUpdatedSignal = Signal.newInstance();
        intOptionsUpdatedSignal.addSignalable(isTask.asSignalable());

        fixOptionsProvider.addValueUpdatedSignalable(intOptionsUpdatedSignal.asSignalable());

        intOptions.obsolete();
      }

      // The flag is still set but the timer no longer is, so the retry delay has elapsed and a new
      // setup is requested.
      if (intReestablishTimerScheduled && ! intReestablishTimer.isScheduled()) {

        intReestablish = true;
        intChannelSetup.obsolete();
        intReestablishTimerScheduled = false;
      }

      if (intOptions.updateNeeded()) {

        IpcxWsClientChannelEstablisherOptions newOptions = fixOptionsProvider.getValue();
        IpcxWsClientChannelEstablisherOptions oldOptions =
          intOptions.isInitialized() ? intOptions.getValue() : null;

        // update returns true only when the value changed, so an equal options value leaves the
        // setup as it is.
        if (intOptions.update(newOptions)) {
          isTrs.setConfiguration(intOptions.getValue().store(PbStoreOptions.TRACING_INSTANCE));

          // A new setup is forced only by the first options, by no published channel, or by a
          // change in host, port or secure flag. Moving from port 443 to 8443 reconnects, while
          // changes to other options apply only at the next setup.
          if (oldOptions == null
                || ! extChannel.isInitialized() || ! extChannel.value().isPresent()
                || ! oldOptions.getHost().equals(intOptions.getValue().getHost())
                || ! oldOptions.getPort().equals(intOptions.getValue().getPort())
                || oldOptions.isSecure() != intOptions.getValue().isSecure()) {
            intReestablish = true;
            intChannelSetup.obsolete();
          }
        }
      }

      //
      // channel setup
      //

      if (intChannelSetupEndSignal != null && intChannelSetupEndSignal.isAsserted()) {

        // A finished setup is made obsolete so the branch below can collect its result.
        intChannelEndSignal = null;
        intChannelSetup.obsolete();
      }

      if (intChannelSetup.updateNeeded()) {
        PbRcOptional<IpcxWsClientChannelSetup> newChannelSetup = References.initOptional();
        try {

          // A new setup starts on the first run or when reestablishing, and creating it also
          // cancels any pending retry timer.
          if (! intChannelSetup.isInitialized() || intReestablish) {

            intReestablish = false;
            intReestablishTimer.unschedule();
            intReestablishTimerScheduled = false;

            IpcxWsClientChannelEstablisherOptions options = intOptions.getValue();
            IpcxWsClientChannelSetupOptions.Builder setupOptions =
              IpcxWsClientChannelSetupOptions.Builder.newInstance(options.getHost())
                .setPort(options.getPort())
                .setSecure(options.isSecure())
                .setTlsProtocols(options.getTlsProtocols())
                .setClientCertificate(options.getClientCertificate())
                .setClientPrivateKey(options.getClientPrivateKey())
                .setServerCertificates(options.getServerCertificates())
                .setBuiltInServerCertificates(options.isBuiltInServerCertificates())
                .setHostnameVerification(options.isHostnameVerification())
                .setCredentials(options.getCredentials())
                .setProxySettings(options.getProxySettings());
            // The setup is started with no initiating user; this empty optional is released in the
            // finally block once the setup has been created.
            PbRcOptional<UsrUser> setupInitiatingUser = PbRcOptional.empty();
            try {
              isTrs.append(getClass(), trsMethod, "Establishing IPCX websocket channel...");
              newChannelSetup = References.set(newChannelSetup,
                IpcxWsClientChannelSetup.newInstance(setupOptions.build(),
                  setupInitiatingUser, isTrs.parentAnchorFactory()));
            } finally {
              References.cleanup(setupInitiatingUser);
            }

          } else if (! intChannelSetup.value().isPresent()
                       || ! intChannelSetup.value().get().isEnd()) {

            newChannelSetup = References.set(newChannelSetup, intChannelSetup.getValue());
          }

          PbRcOptional<IpcxWsClientChannelSetup> oldChannelSetup =
            intChannelSetup.isInitialized() ? intChannelSetup.getValue()
              : PbRcOptional.empty();
          try {

            // When the setup changes, the old one is unwired. If it ended, its result becomes the
            // pending channel and the published channel is marked obsolete.
            if (intChannelSetup.update(newChannelSetup)) {

              if (oldChannelSetup.isPresent()) {

                oldChannelSetup.get().removeEndSignalable(intChannelSetupEndSignal.asSignalable());
                intChannelSetupEndSignal.removeSignalable(isTask.asSignalable());
                intChannelSetupEndSignal = null;

                if (oldChannelSetup.get().isEnd()) {

                  // At most one result may be pending, and the channel phase of the same run
                  // clears it.
                  PbAsserts.assertNull(intNewChannel, "intNewChannel");
                  intNewChannel = oldChannelSetup.get().getResult();
                  if (intNewChannel.isPresent()) {
                    isTrs.append(getClass(), trsMethod,
                      "Establishing IPCX websocket channel successful.");
                  } else {
                    isTrs.appendNotable(getClass(), trsMethod,
                      "Establishing IPCX websocket channel failed.");

                    // A failed setup is retried after five seconds through the timer and the flag
                    // checked near the top of the run.
                    intReestablishTimer.schedule(5, TimeUnit.SECONDS);
                    intReestablishTimerScheduled = true;
                  }

                  extChannel.obsolete();
                }
              }

              // A new setup gets its own end signal, so the task wakes when the setup finishes.
              if (intChannelSetup.value().isPresent()) {

                intChannelSetupEndSignal = Signal.newInstance();
                intChannelSetupEndSignal.addSignalable(isTask.asSignalable());

                intChannelSetup.value().get()
                  .addEndSignalable(intChannelSetupEndSignal.asSignalable());
              }
            }
          } finally {
            References.cleanup(oldChannelSetup);
          }
        } finally {
          References.cleanup(newChannelSetup);
        }
      }

      //
      // channel
      //

      if (intChannelEndSignal != null && intChannelEndSignal.isAsserted()) {

        // A closed published channel forces the published value to be recomputed below.
        intChannelEndSignal = null;
        extChannel.obsolete();
      }

      if (extChannel.updateNeeded()) {

        PbRcExpected<IpcxWsClientChannel> newChannel;
        // A pending setup result takes priority. Otherwise the current value is kept, or an
        // exception is published if no setup has finished yet.
        if (intNewChannel != null) {
          newChannel = intNewChannel;
          intNewChannel = null;
        } else {
          newChannel = extChannel.isInitialized() ?
            extChannel.getValue()
              : PbRcExpected.ofException(PbException.newInstance(
              "Initial IPCX websocket channel setup not yet completed."));
        }

        // An ended channel is replaced by an exception that carries its error, and a new setup is
        // requested. isTask.schedule() is needed because this run has already passed the setup
        // phase.
        if (newChannel.isPresent() && newChannel.get().isEnd()) {

          String msg = "The current IPCX websocket channel has been closed.";
          isTrs.append(getClass(), trsMethod, msg);

          PbOptional<PbException> channelError = newChannel.get().getError();
          PbException error = ! channelError.isPresent() ? PbException.newInstance(msg)
            : PbException.newInstance(msg, channelError.get());
          newChannel = References.unset(newChannel, error);

          intReestablish = true;
          intChannelSetup.obsolete();

          isTask.schedule();
        }

        try {
          // The old channel is retained separately so it can still be unwired after update
          // replaces the held value.
          IpcxWsClientChannel oldChannel =
            extChannel.isInitialized() ? extChannel.value().orElseAndRetain(null) : null;
          try {

            if (extChannel.update(newChannel)) {

              if (oldChannel != null && intChannelEndSignal != null) {

                oldChannel.removeEndSignalable(intChannelEndSignal.asSignalable());
                intChannelEndSignal.removeSignalable(isTask.asSignalable());
                intChannelEndSignal = null;
              }

              if (extChannel.value().isPresent()) {

                intChannelEndSignal = Signal.newInstance();
                intChannelEndSignal.addSignalable(isTask.asSignalable());

                extChannel.value().get().addEndSignalable(intChannelEndSignal.asSignalable());

                isTrs.setProperty("channel", extChannel.value().get().getIdentifier());

              } else {

                isTrs.delProperty("channel");
              }

              // publish new channel
              extChannelUpdatedSignal.setAsserted();
              // Signalables registered so far stay on the asserted signal, and later registrations
              // go to this new instance.
              extChannelUpdatedSignal = Signal.newInstance();
            }
          } finally {
            References.cleanupNullable(oldChannel);
          }
        } finally {
          References.cleanup(newChannel);
        }
      }
    }
  }
}
