/*
 * Runs a remote command through an IPC client session channel and exposes its output lines, exit
 * value and end state to callers. The public outer class takes its monitor, checks it is not
 * released, and delegates each call to the inner Imp, which owns the channel and a Task. A
 * caller's send only queues a buffer and schedules the task. The task's run forwards queued
 * buffers to the channel, pulls read results into a receive queue and sets an alert; an exit
 * value, channel end or halt moves it to END, where it asserts the end signal and halts itself.
 * Releasing the outer object halts Imp first and then cleans it up.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.rexec;

import de.galberex.anynodead.AnynodeadModule;
import de.galberex.anynodead.ana_admin.rexec.AnaAdminRexecOptions;
import de.galberex.anynodead.ana_admin.rexec.AnaAdminRexecReadResult;
import de.galberex.ipc.IpcClientSession;
import de.galberex.ipc.IpcClientSessionChannel;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.LinkedList;

public final class AnaAdminRexecClient extends BaseReferenceCountedObject {

  /**
   * Passes an empty anchor factory, so Imp does not complete its trace stream at construction and
   * completeAnchor can supply one later.
   */
  public static AnaAdminRexecClient newInstance(IpcClientSession ipcSession, AnaAdminRexecOptions serverOptions) {
    return newInstance(ipcSession, serverOptions, PbOptional.empty());
  }

  public static AnaAdminRexecClient newInstance(IpcClientSession ipcSession, AnaAdminRexecOptions serverOptions,
      TraceAnchorFactory anchorFactory) {
    return newInstance(ipcSession, serverOptions, PbOptional.of(anchorFactory));
  }

  /**
   * Every overload ends here; the factory stays optional all the way into Imp.
   */
  public static AnaAdminRexecClient newInstance(IpcClientSession ipcSession, AnaAdminRexecOptions serverOptions,
      PbOptional<TraceAnchorFactory> anchorFactory) {
    return new AnaAdminRexecClient(ipcSession, serverOptions, anchorFactory);
  }

  private AnaAdminRexecClient(IpcClientSession ipcSession, AnaAdminRexecOptions serverOptions,
      PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    PbArguments.checkNotNull(serverOptions, "options");

    // Imp.newInstance also wires the task to the channel, so channel events are handled from
    // construction on.
    imp = Imp.newInstance(ipcSession, serverOptions, anchorFactory);
  }

  /**
   * Forwards the factory to both the channel and Imp's own trace stream.
   */
  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    synchronized (isMonitor) {
      checkReleased();

      imp.completeAnchor(anchorFactory);
    }
  }

  public boolean isReceiveFinished() {
    synchronized (isMonitor) {
      checkReleased();
      return imp.isReceiveFinished();
    }
  }

  /**
   * Receive one line of command output.
   */
  public PbOptional<String> receive() {
    // Never blocks: returns empty when no line is queued, so callers wait on a receive alertable
    // and then call again.
    synchronized (isMonitor) {
      checkReleased();

      return imp.receive();
    }
  }

  public void addReceiveAlertable(Alertable alertable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addReceiveAlertable(alertable);
    }
  }

  public void removeReceiveAlertable(Alertable alertable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeReceiveAlertable(alertable);
    }
  }

  public PbIntUnsigned getMaxSendMessageSize() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getMaxSendMessageSize();
    }
  }

  /**
   * The buffer is only queued here; it reaches the channel when the task next runs in RUNNING
   * state.
   */
  public void send(PbBuffer message) {
    synchronized (isMonitor) {
      checkReleased();

      imp.send(message);
    }
  }

  /**
   * Stays empty unless a read result carried an exit value, so it is also empty after an end
   * caused by halt or by the channel ending.
   */
  public PbOptional<Long> getExitValue() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.getExitValue();
    }
  }

  /**
   * True once stateEnd has asserted the end signal, which may be before every queued line has been
   * received.
   */
  public boolean isEnd() {
    synchronized (isMonitor) {
      checkReleased();

      return imp.isEnd();
    }
  }

  public void addEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addEndSignalable(signalable);
    }
  }

  public void removeEndSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeEndSignalable(signalable);
    }
  }

  // internal elements

  @Override
  protected void onRelease() {
    // Halt must run before cleanup because Imp.halt itself calls checkReleased; it also asserts
    // extHalt is false, so it can only succeed once per Imp.
    imp.halt();
    References.cleanup(imp);
  }

  // private static final Fields for assembling.

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodeadModule.INSTANCE,
      AnaAdminRexecClient.class);

  /**
   * These three limits are handed unchanged to IpcClientSessionChannel.newInstance and are used
   * nowhere else here.
   */
  private static final PbIntPositive MAX_RECEIVE_BUFFER = PbIntPositive.valueOf(10);
  private static final PbIntPositive MIN_RECEIVE_REQUEST = PbIntPositive.valueOf(1);
  private static final PbIntUnsigned SEND_INTERVAL = PbIntUnsigned.valueOf(20);

  private final Imp imp;

  // internal Imp

  public static final class Imp extends BaseReferenceCountedObject {

    /**
     * start runs after the constructor returns, so the task's closure and the channel
     * registrations refer to a fully built Imp.
     */
    public static Imp newInstance(IpcClientSession ipcSession, AnaAdminRexecOptions serverOptions,
        PbOptional<TraceAnchorFactory> anchorFactory) {
      Imp instance = new Imp(ipcSession, serverOptions, anchorFactory);
      instance.start();
      return instance;
    }

    /**
     * Returns the options.
     */
    public AnaAdminRexecOptions getOptions() {
      synchronized (isMonitor) {
        checkReleased();
        return fixOptions;
      }
    }

    public boolean isReceiveFinished() {
      synchronized (isMonitor) {
        checkReleased();

        return extReceiveFinished;
      }
    }

    /**
     * Takes the oldest line. When that empties the queue, the alert is cleared so alertables are
     * not raised again for nothing. If the state is already END, receiving is marked finished.
     * Example: END is reached with two lines queued; the first call leaves one, the second empties
     * the queue and sets extReceiveFinished. A call on an already empty queue changes nothing.
     */
    public PbOptional<String> receive() {
      synchronized (isMonitor) {
        checkReleased();

        PbOptional<String> result = PbOptional.ofNullable(extReceiveQueue.poll());

        if (result.isPresent()) {
          if (extReceiveQueue.isEmpty()) {
            extReceiveAlert.unset();

            if (intState.equals(State.END)) {
              extReceiveFinished = true;
            }
          }
        }

        return result;
      }
    }

    public void addReceiveAlertable(Alertable alertable) {
      synchronized (isMonitor) {
        checkReleased();

        extReceiveAlert.addAlertable(alertable);
      }
    }

    public void removeReceiveAlertable(Alertable alertable) {
      synchronized (isMonitor) {
        checkReleased();

        extReceiveAlert.removeAlertable(alertable);
      }
    }

    public PbIntUnsigned getMaxSendMessageSize() {
      synchronized (isMonitor) {
        checkReleased();

        return fixChannel.getMaxSendMessageSize();
      }
    }

    /**
     * Scheduling wakes the task even when the channel raised no alert, so a send is not held back
     * until the next read result.
     */
    public void send(PbBuffer message) {
      synchronized (isMonitor) {
        checkReleased();

        extSendQueue.add(message);

        isTask.schedule();
      }
    }

    public PbOptional<Long> getExitValue() {
      synchronized (isMonitor) {
        checkReleased();

        return extExitValue;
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

    /**
     * Only sets a flag and schedules the task; the task's next run sees extHalt and moves to END.
     * A second call fails the assertFalse.
     */
    public void halt() {
      synchronized (isMonitor) {
        checkReleased();

        PbAsserts.assertFalse(extHalt, "extHalt");

        extHalt = true;

        isTrs.append(getClass(), "halt", "Initiate Halt...");

        isTask.schedule();
      }
    }

    // internal elements

    @Override
    protected void onRelease() {
      // Releases the channel and trace stream owned by this Imp.
      References.cleanup(fixChannel);
      References.cleanup(isTrs);
    }

    // private static final Fields for assembling.

    private enum State {

      RUNNING,
      END
    }

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodeadModule.INSTANCE, Imp.class);

    // private Fields.
    private final TraceStream isTrs = Trace.newStream(AnaAdminRexecClient.class);

    private final Task isTask = Task.newInstance(new TaskFunc());
    /**
     * Read and written only under isMonitor, inside the task's run.
     */
    private State intState = State.RUNNING;

    /**
     * Set each time a line is queued and unset only by receive when it empties the queue.
     */
    private final Alert extReceiveAlert = Alert.newInstance();
    private final LinkedList<String> extReceiveQueue = new LinkedList<>();

    private final LinkedList<PbBuffer> extSendQueue = new LinkedList<>();

    /**
     * Becomes true only after END and with an empty receive queue, set either by stateEnd or by
     * the receive that takes the last line.
     */
    private boolean extReceiveFinished = false;
    private PbOptional<Long> extExitValue = PbOptional.empty();
    private final Signal extEndSignal = Signal.newInstance();
    /**
     * Set by halt and never reset.
     */
    private boolean extHalt;

    private final IpcClientSessionChannel<AnaAdminRexecStartRequest, AnaAdminRexecStopRequest, AnaAdminRexecReadRequest, AnaAdminRexecWriteRequest, AnaAdminRexecReadResult> fixChannel;

    private final AnaAdminRexecOptions fixOptions;

    private Imp(IpcClientSession ipcSession, AnaAdminRexecOptions serverOptions,
        PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);
      PbArguments.checkNotNull(serverOptions, "options");

      // Traces the command, using the buffer-formatting variant when parameters are present.
      if (serverOptions.getParameters().isPresent()) {
        isTrs.appendFmtBuffer(getClass(), "Imp", "Sending command: %s", serverOptions.getParameters().get(), false,
            serverOptions.getCommand());
      } else {
        isTrs.appendFmt(getClass(), "Imp", "Sending command: %s", serverOptions.getCommand());
      }

      // With a factory, the trace stream is anchored now; without one, completeAnchor has to
      // supply it later.
      if (anchorFactory.isPresent()) {
        anchorFactory.get().createAndComplete(isTrs);
      }

      // The four adapters turn the channel's start, stop, read and write steps into the rexec
      // request classes; the channel's traces are anchored under this stream.
      fixChannel = IpcClientSessionChannel.newInstance(ipcSession, isTrs.parentAnchorFactory(),
          new RexecStartRequestAdapter(serverOptions), new RexecStopRequestAdapter(), new RexecReceiveRequestAdapter(),
          new RexecSendRequestAdapter(), MAX_RECEIVE_BUFFER, MIN_RECEIVE_REQUEST,
          SEND_INTERVAL);

      fixOptions = serverOptions;
    }

    /**
     * Supply a new {@code TraceAnchorFactory} to a waiting {@code TraceStream}.
     *
     * @param anchorFactory new {@code TraceAnchorFactory}.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {
        checkReleased();

        fixChannel.completeAnchor(anchorFactory);
        anchorFactory.createAndComplete(isTrs);
      }
    }

    /**
     * The closure is set before the task is registered for channel receive alerts and the end
     * signal, so reads and channel end both schedule run.
     */
    private void start() {
      isTask.setClosure(this);
      fixChannel.addReceiveAlertable(isTask.asAlertable());
      fixChannel.addEndSignalable(isTask.asSignalable());
    }

    // private classes
    private static final class RexecSendRequestAdapter implements IpcClientSessionChannel.SendRequestAdapter<AnaAdminRexecWriteRequest> {

      // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
      @Override
      public AnaAdminRexecWriteRequest newSendRequest(IpcClientSession session, String channelIdentifier, PbBuffer buffer) {
        return AnaAdminRexecWriteRequest.newInstance(session, channelIdentifier, buffer);
      }

      // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
      @Override
      public PbFutureResult<PbOptional<Void>, PbException> getResult(AnaAdminRexecWriteRequest sendRequest) {
        PbArguments.checkNotNull(sendRequest, "sendRequest");
        return sendRequest.getResult();
      }

    }

    private static final class RexecReceiveRequestAdapter
        implements IpcClientSessionChannel.ReceiveRequestAdapter<AnaAdminRexecReadRequest, AnaAdminRexecReadResult> {

      // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
      @Override
      public AnaAdminRexecReadRequest newReceiveRequest(IpcClientSession session, String channelIdentifier) {
        return AnaAdminRexecReadRequest.newInstance(session, channelIdentifier);
      }

      // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
      @Override
      public PbFutureResult<AnaAdminRexecReadResult, PbException> getResult(AnaAdminRexecReadRequest receiveRequest) {
        PbArguments.checkNotNull(receiveRequest, "receiveRequest");
        return PbTransformedFutureResult
            .newInstance(receiveRequest.getResult(),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminRexecReadResult, PbException, PbException>() {

                  // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
                  @Override
                  public AnaAdminRexecReadResult transform(PbBuffer data) throws PbException {
                    // An empty reply becomes the default read result instead of a decode error.
                    if (data.isEmpty()) {
                      return AnaAdminRexecReadResult.getDefaultInstance();
                    } else {
                      PbStore store;
                      try {
                        // A parse failure is rethrown as PbException, keeping the future's error
                        // type uniform.
                        store = PbStore.decodeFromBuffer(data);
                      } catch (PbParsingException e) {
                        throw PbException.newInstance(e);
                      }
                      return AnaAdminRexecReadResult.restore(store);
                    }
                  }

                  // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
                  @Override
                  public PbException transform(PbException exception) {
                    // Errors from the call pass through unchanged.
                    return exception;
                  }
                });
      }

    }

    private static final class RexecStopRequestAdapter
        implements IpcClientSessionChannel.StopRequestAdapter<AnaAdminRexecStopRequest> {

      // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
      @Override
      public AnaAdminRexecStopRequest newStopRequest(IpcClientSession session, String channelIdentifier) {
        return AnaAdminRexecStopRequest.newInstance(session, channelIdentifier);
      }

      // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
      @Override
      public PbFutureResult<PbOptional<Void>, PbException> getResult(AnaAdminRexecStopRequest stopRequest) {
        PbArguments.checkNotNull(stopRequest, "stopRequest");
        return stopRequest.getResult();
      }

    }

    private final class RexecStartRequestAdapter implements IpcClientSessionChannel.StartRequestAdapter<AnaAdminRexecStartRequest> {

      private final AnaAdminRexecOptions options;

      public RexecStartRequestAdapter(AnaAdminRexecOptions options) {
        PbArguments.checkNotNull(options, "options");
        this.options = options;
      }

      // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
      @Override
      public AnaAdminRexecStartRequest newStartRequest(IpcClientSession session, String channelIdentifier) {
        return AnaAdminRexecStartRequest.newInstance(session, channelIdentifier, options);
      }

      // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
      @Override
      public PbFutureResult<PbOptional<Void>, PbException> getResult(AnaAdminRexecStartRequest startRequest) {
        PbArguments.checkNotNull(startRequest, "startRequest");
        return startRequest.getResult();
      }
    }

    private final class TaskFunc implements Task.TaskFunction {
      public TaskFunc() {
      }

      // CHECKSTYLE IGNORE JavadocMethod FOR NEXT 1 LINE
      @Override
      public void run(Task task) {
        PbArguments.checkNotNull(task, "task");

        synchronized (isMonitor) {
          checkReleased();

          // Halt is checked before channel end, so a halted run does not log the channel-end note.
          if (extHalt) {
            intState = State.END;
          } else if (fixChannel.isEnd()) {
            isTrs.setNotable();
            isTrs.append(getClass(), "run", "Channel is ended.");
            intState = State.END;
          }

          State oldState;
          // Repeats while a handler changes the state. Example: stateRunning finds an exit value
          // and sets END, so the loop runs again and stateEnd asserts the end signal in the same
          // run.
          do {
            oldState = intState;

            switch (intState) {
            case RUNNING:
              stateRunning();
              break;

            case END:
              stateEnd();
              break;

            default:
              throw new UnimplementedEnumError(intState);
            }
          } while (oldState != intState);
        }
      }

      /**
       * Forwards queued sends in order, then drains every read result the channel has ready.
       * Output lines in a result are queued before its exit value is checked, so lines arriving
       * with the exit value are not lost. Returning on an exit value skips the re-registration
       * below.
       */
      private void stateRunning() {
        while (!extSendQueue.isEmpty()) {
          fixChannel.send(extSendQueue.removeFirst());
        }

        for (PbOptional<AnaAdminRexecReadResult> receivedResult = fixChannel.receive(); receivedResult.isPresent(); receivedResult = fixChannel.receive()) {
          PbOptional<PbStringList> output = receivedResult.get().getOutput();

          if (output.isPresent()) {
            for (String outputStr : output.get()) {
              isTrs.appendFmt(getClass(), "stateRunning", "Output: %s", outputStr);
              extReceiveQueue.add(outputStr);
              extReceiveAlert.set();
            }
          }

          if (receivedResult.get().getExitValue().isPresent()) {
            extExitValue = receivedResult.get().getExitValue();
            isTrs.appendFmt(getClass(), "stateRunning", "Ended with exit value: %d", extExitValue.get());

            intState = State.END;
            return;
          }
        }

        // Add receive alertable and return.
        fixChannel.addReceiveAlertable(isTask.asAlertable());
      }

      /**
       * If lines are still queued, receive sets extReceiveFinished when it takes the last one.
       * Halting the task stops further runs, so this is the final step.
       */
      private void stateEnd() {
        if (extReceiveQueue.isEmpty()) {
          extReceiveFinished = true;
        }

        extEndSignal.setAsserted();

        isTask.halt();
        isTrs.append(getClass(), "stateEnd", "Task halt.");
      }
    }

  }
}
