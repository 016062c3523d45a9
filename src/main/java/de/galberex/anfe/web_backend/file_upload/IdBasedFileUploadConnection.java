/*
 * Exposes a file upload whose data connection is attached later by file identifier. Callers can
 * read status and register signalables at once, while the real FileUploadConnection arrives
 * through transfer. The outer class is a reference-counted facade that checks release and forwards
 * each call to an inner Imp under its monitor; releasing it halts and cleans up the Imp. Imp runs
 * a task-driven state machine: it waits for a connection until an expiration timer lapses,
 * forwards the connection's signals while active, and reaches EndState directly on halt or through
 * ErrorState on expiry or connection error. EndState drops the connection, asserts end and halts
 * the task.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.concurrent.TimeUnit;

/**
 * Reference-counted facade whose methods each take its own monitor, reject calls after release,
 * and delegate to the Imp; the Imp checks its own release state again under its own monitor.
 */
public final class IdBasedFileUploadConnection
extends BaseReferenceCountedObject
implements FileUploadConnectionBase
{
  /**
   * Returns an IdBasedFileUploadConnection without trace anchor.
   *
   * @param fileIdentifier file identifier
   * @param options options
   * @return IdBasedFileUploadConnection
   */
  public static IdBasedFileUploadConnection newInstance(
      final int fileIdentifier,
      final IdBasedFileUploadConnectionOptions options) {
    // An empty optional makes the Imp constructor skip anchoring; completeAnchor can still attach
    // a trace anchor later.
    return newInstance(fileIdentifier, options, PbOptional.empty());
  }

  /**
   * Returns an IdBasedFileUploadConnection with trace anchor.
   *
   * @param fileIdentifier file identifier
   * @param options options
   * @param anchorFactory anchorFactory
   * @return IdBasedFileUploadConnection
   */
  public static IdBasedFileUploadConnection newInstance(
      final int fileIdentifier,
      final IdBasedFileUploadConnectionOptions options,
      final TraceAnchorFactory anchorFactory) {
    return newInstance(fileIdentifier, options, PbOptional.of(anchorFactory));
  }

  /**
   * Both convenience overloads funnel through here; anchorFactory must not be null itself, though
   * it may be empty.
   */
  public static IdBasedFileUploadConnection newInstance(
      final int fileIdentifier,
      final IdBasedFileUploadConnectionOptions options,
      final PbOptional<TraceAnchorFactory> anchorFactory) {

    return new IdBasedFileUploadConnection(
        fileIdentifier,
        options,
        anchorFactory);
  }

  private IdBasedFileUploadConnection(
      final int fileIdentifier,
      final IdBasedFileUploadConnectionOptions options,
      final PbOptional<TraceAnchorFactory> anchorFactory) {

    // SORT is static, so it is already initialized here even though it is declared at the end of
    // the class.
    super(SORT);

    // Imp.newInstance also starts the state machine in WaitForConnectionState, so the wrapper is
    // live and waiting as soon as it is constructed.
    this.imp =
        Imp.newInstance(
            fileIdentifier,
            options,
            anchorFactory);
  }



  @Override
  public void completeAnchor(final TraceAnchorFactory anchorFactory) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.completeAnchor(anchorFactory);
    }
  }



  public IdBasedFileUploadConnectionOptions getOptions() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.getOptions();
    }
  }

  public int getFileIdentifier() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.getFileIdentifier();
    }
  }



  @Override
  public PbOptional<String> getFileName() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.getFileName();
    }
  }

  @Override
  public boolean isFileNameReady() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.isFileNameReady();
    }
  }

  @Override
  public void addFileNameReadySignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.addFileNameReadySignalable(signalable);
    }
  }

  @Override
  public void removeFileNameReadySignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.removeFileNameReadySignalable(signalable);
    }
  }



  /**
   * Empty before a connection exists; afterwards the connection's own value is returned.
   */
  @Override
  public PbOptional<PbLongUnsigned> getTotalBytes() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.getTotalBytes();
    }
  }

  @Override
  public void addTotalBytesAvailableSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.addTotalBytesAvailableSignalable(signalable);
    }
  }

  @Override
  public void removeTotalBytesAvailableSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.removeTotalBytesAvailableSignalable(signalable);
    }
  }

  /**
   * Reports 0 while no connection is attached rather than failing.
   */
  @Override
  public PbLongUnsigned getUploadedBytes() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.getUploadedBytes();
    }
  }



  /**
   * Reflects the Imp's own alert, which the connection sets while ActiveState is registered on it.
   */
  @Override
  public boolean isReceiveReady() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.isReceiveReady();
    }
  }

  @Override
  public void addReceiveReadyAlertable(final Alertable alertable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.addReceiveReadyAlertable(alertable);
    }
  }

  @Override
  public void removeReceiveReadyAlertable(final Alertable alertable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.removeReceiveReadyAlertable(alertable);
    }
  }

  @Override
  public boolean isReceiveFinished() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.isReceiveFinished();
    }
  }

  @Override
  public void addReceiveFinishedSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.addReceiveFinishedSignalable(signalable);
    }
  }

  @Override
  public void removeReceiveFinishedSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.removeReceiveFinishedSignalable(signalable);
    }
  }



  /**
   * Returns 0 without a connection, so callers polling before transfer see no data.
   */
  @Override
  public int available() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.available();
    }
  }



  @Override
  public PbBuffer receive() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.receive();
    }
  }



  @Override
  public PbBuffer receive(final int maxBytesCount) {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.receive(maxBytesCount);
    }
  }



  /**
   * True only after EndState has run, whether reached by halt, expiry or connection error.
   */
  @Override
  public boolean isEnd() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.isEnd();
    }
  }

  @Override
  public void addEndSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.addEndSignalable(signalable);
    }
  }

  @Override
  public void removeEndSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.removeEndSignalable(signalable);
    }
  }

  /**
   * Asserted for both expiry and connection error; isExpirationError tells the two apart.
   */
  @Override
  public boolean isError() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.isError();
    }
  }

  @Override
  public void addErrorSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.addErrorSignalable(signalable);
    }
  }

  @Override
  public void removeErrorSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.removeErrorSignalable(signalable);
    }
  }

  /**
   * True only when the wait for a connection timed out, not when an attached connection failed.
   */
  public boolean isExpirationError() {
    synchronized (this.isMonitor) {
      checkReleased();
      return this.imp.isExpirationError();
    }
  }



  /**
   * Package-private: the connection is supplied from inside this package once it is matched to the
   * file identifier.
   */
  void transfer(final FileUploadConnection connection) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp.transfer(connection);
    }
  }



  @Override
  protected void onRelease() {
    // Halt must precede cleanup so the task can still run to EndState and release the connection;
    // in the shown code this is the only caller of halt, which asserts it runs once.
    this.imp.halt();
    References.cleanup(this.imp);
  }



  /**
   * Holds all mutable state and the task; every field access happens under its monitor, including
   * from the task function.
   */
  static final class Imp
  extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            Imp.class);



    public static Imp newInstance(
        final int fileIdentifier,
        final IdBasedFileUploadConnectionOptions options,
        final PbOptional<TraceAnchorFactory> anchorFactory) {

      // The state machine is started only after the constructor returns, so the task and the first
      // state never see a half-built Imp.
      final Imp imp = new Imp(fileIdentifier, options, anchorFactory);
      imp.start();
      return imp;
    }



    private final TraceStream isTrs =
        Trace.<IdBasedFileUploadConnection>newStream(IdBasedFileUploadConnection.class);

    /**
     * Each schedule of this task runs TaskFunc, which advances the state machine by one proceed.
     */
    private final Task isTask = Task.newInstance(new TaskFunc());

    private final int fixFileIdentifier;
    private final IdBasedFileUploadConnectionOptions fixOptions;

    private final StateMachine fixStateMachine =
        StateMachine.newInstance();

    /**
     * Created from the task; WaitForConnectionState treats a timer that is no longer scheduled as
     * expiry.
     */
    private final Timer fixExpirationTimer =
        this.isTask.newTimer();

    /**
     * Null until transfer, retained while set, and released and cleared again by EndState.
     */
    private FileUploadConnection extConnection;

    /**
     * These signals and the alert belong to the Imp so callers can register before any connection
     * exists; ActiveState attaches them to the connection.
     */
    private final Signal extFileNameReadySignal =
        Signal.newInstance();

    private final Signal extTotalBytesAvailableSignal =
        Signal.newInstance();

    private final Signal extReceiveFinishedSignal =
        Signal.newInstance();

    private final Alert extReceiveReadyAlert =
        Alert.newInstance();

    /**
     * Set once by halt; the states read it on their next execute.
     */
    private boolean extHalt;

    /**
     * Set only when the wait for a connection expires; a connection error leaves it false.
     */
    private boolean extExpirationError;
    private final Signal extErrorSignal = Signal.newInstance();

    private final Signal extEndSignal = Signal.newInstance();

    private Imp(
        final int fileIdentifier,
        final IdBasedFileUploadConnectionOptions options,
        final PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);

      // Check parameters.
      PbArguments.checkNotNull(options, "options");
      // The optional itself must be present as an object; being empty is allowed and just skips
      // anchoring.
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      // Assign parameters.
      this.fixFileIdentifier = fileIdentifier;
      this.fixOptions = options;

      // Complete trace anchor.
      if (anchorFactory.isPresent()) {
        anchorFactory.get().createAndComplete(this.isTrs);
      }
    }



    /**
     * The argument is checked before the lock is taken, so a null factory fails even on a released
     * Imp.
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (this.isMonitor) {
        checkReleased();

        anchorFactory.createAndComplete(this.isTrs);
      }
    }



    public IdBasedFileUploadConnectionOptions getOptions() {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.fixOptions;
      }
    }

    public int getFileIdentifier() {
      synchronized (this.isMonitor) {
        checkReleased();
        return this.fixFileIdentifier;
      }
    }



    public PbOptional<String> getFileName() {
      synchronized (this.isMonitor) {
        checkReleased();
        // Reads through to the connection rather than caching, so the value follows the
        // connection's progress.
        return this.extConnection != null
            ? this.extConnection.getFileName()
            : PbOptional.empty();
      }
    }

    public boolean isFileNameReady() {
      synchronized (this.isMonitor) {
        checkReleased();
        // The file name is ready only once a connection is present and reports it.
        return this.extConnection != null && this.extConnection.isFileNameReady();
      }
    }

    public void addFileNameReadySignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extFileNameReadySignal.addSignalable(signalable);
      }
    }

    public void removeFileNameReadySignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extFileNameReadySignal.removeSignalable(signalable);
      }
    }




    public PbOptional<PbLongUnsigned> getTotalBytes() {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.extConnection != null
            ? this.extConnection.getTotalBytes()
            : PbOptional.empty();
      }
    }

    public void addTotalBytesAvailableSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extTotalBytesAvailableSignal.addSignalable(signalable);
      }
    }

    public void removeTotalBytesAvailableSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extTotalBytesAvailableSignal.removeSignalable(signalable);
      }
    }

    public PbLongUnsigned getUploadedBytes() {
      synchronized (this.isMonitor) {
        checkReleased();

        // Zero both before transfer and after EndState has dropped the connection.
        return this.extConnection != null
            ? this.extConnection.getUploadedBytes()
            : PbLongUnsigned.valueOf(0L);
      }
    }

    public boolean isReceiveReady() {
      synchronized (this.isMonitor) {
        checkReleased();
        // Uses the local alert, not the connection, so the answer holds even after the connection
        // is gone.
        return this.extReceiveReadyAlert.isSet();
      }
    }

    public void addReceiveReadyAlertable(final Alertable alertable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extReceiveReadyAlert.addAlertable(alertable);
      }
    }

    public void removeReceiveReadyAlertable(final Alertable alertable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extReceiveReadyAlert.removeAlertable(alertable);
      }
    }

    public boolean isReceiveFinished() {
      synchronized (this.isMonitor) {
        checkReleased();
        // Mirrors the connection's receive-finished signal only while ActiveState has it attached.
        return this.extReceiveFinishedSignal.isAsserted();
      }
    }

    public void addReceiveFinishedSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extReceiveFinishedSignal.addSignalable(signalable);
      }
    }

    public void removeReceiveFinishedSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extReceiveFinishedSignal.removeSignalable(signalable);
      }
    }



    public int available() {
      synchronized (this.isMonitor) {
        checkReleased();

        return this.extConnection != null
            ? this.extConnection.available()
            : 0;
      }
    }



    public PbBuffer receive() {
      synchronized (this.isMonitor) {
        checkReleased();

        // Same empty result before transfer and after EndState, so consumers need no null
        // handling.
        if (this.extConnection == null) {
          return PbBuffer.getEmptyInstance();
        }

        final PbBuffer result = this.extConnection.receive();
        // The alert is cleared after reading and registered again on the connection, so readiness
        // is reported anew by the connection instead of staying set from an earlier alert.
        this.extReceiveReadyAlert.unset();
        this.extConnection.addReceiveReadyAlertable(this.extReceiveReadyAlert.asAlertable());
        return result;
      }
    }



    public PbBuffer receive(final int maxBytesCount) {
      // Lower bound is inclusive: receive(0) passes the check, while receive(-1) is rejected
      // before locking.
      PbArguments.checkGreaterOrEqual(maxBytesCount, "maxBytesCount", 0, "0");

      synchronized (this.isMonitor) {
        checkReleased();

        if (this.extConnection == null) {
          return PbBuffer.getEmptyInstance();
        }

        final PbBuffer result = this.extConnection.receive(maxBytesCount);
        this.extReceiveReadyAlert.unset();
        this.extConnection.addReceiveReadyAlertable(this.extReceiveReadyAlert.asAlertable());
        return result;
      }
    }



    public boolean isEnd() {
      synchronized (this.isMonitor) {
        checkReleased();
        // Set only in EndState, after the connection has been released.
        return this.extEndSignal.isAsserted();
      }
    }

    public void addEndSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extEndSignal.addSignalable(signalable);
      }
    }

    public void removeEndSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extEndSignal.removeSignalable(signalable);
      }
    }

    public boolean isError() {
      synchronized (this.isMonitor) {
        checkReleased();
        return this.extErrorSignal.isAsserted();
      }
    }

    public void addErrorSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extErrorSignal.addSignalable(signalable);
      }
    }

    public void removeErrorSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.extErrorSignal.removeSignalable(signalable);
      }
    }

    public boolean isExpirationError() {
      synchronized (this.isMonitor) {
        checkReleased();
        // Written only in WaitForConnectionState on expiry and never cleared.
        return this.extExpirationError;
      }
    }



    /**
     * Accepts the connection that carries the data for this file identifier. Only one transfer is
     * allowed; a second one throws. The connection is retained here and released in EndState; once
     * EndState has run it is not taken. The task is scheduled so that WaitForConnectionState can
     * move to ActiveState.
     */
    public void transfer(final FileUploadConnection connection) {
      PbArguments.checkNotNull(connection, "connection");

      synchronized (this.isMonitor) {
        checkReleased();

        // A second transfer throws even if the first connection has since been dropped by
        // EndState, because only the null check guards here.
        if (this.extConnection != null) {
          throw new IllegalStateException("You cannot set a connection more than once.");
        }

        // After EndState the connection is ignored silently and not retained, so the caller keeps
        // ownership of its reference.
        if (this.extEndSignal.isAsserted()) {
          return;
        }

        // Retained so the connection outlives the caller's reference; EndState releases it with
        // unsetNullable.
        this.extConnection = References.retain(connection);
        // Anchors the connection's trace under this stream, linking their trace output.
        this.extConnection.completeAnchor(this.isTrs.parentAnchorFactory());

        // Wakes the task so WaitForConnectionState sees the connection on its next execute.
        this.isTask.schedule();
      }
    }



    public void halt() {
      synchronized (this.isMonitor) {
        checkReleased();

        // A second halt trips this assertion.
        PbAsserts.assertFalse(this.extHalt, "extHalt");

        this.extHalt = true;
        this.isTrs.append(getClass(), "halt", "Initiate Halt...");
        // The flag alone does nothing until the task runs and the current state reads extHalt.
        this.isTask.schedule();
      }
    }



    @Override
    protected void onRelease() {
      synchronized (this.isMonitor) {
        this.isTrs.append(getClass(), "onRelease", "Release");

        // Only the timer and trace stream are cleaned here; the connection is released by
        // EndState.
        References.cleanup(this.fixExpirationTimer);
        References.cleanup(this.isTrs);
      }
    }



    /**
     * Must run once, right after construction, before any schedule of the task can call proceed.
     */
    private void start() {
      this.isTask.setClosure(this);
      this.fixStateMachine.start(new WaitForConnectionState());
    }



    private final class TaskFunc
    implements Task.TaskFunction {
      @Override
      public void run(final Task task) {
        // Runs under the same monitor as the public methods, so state transitions never interleave
        // with reads or transfer.
        synchronized (Imp.this.isMonitor) {
          checkReleased();
          Imp.this.fixStateMachine.proceed();
        }
      }
    }



    private class WaitForConnectionState
    extends StateMachine.State {
      @Override
      public void enter() {
        Imp.this.isTrs.append(getClass(), "enter", "Waiting for connection...");
        // The timeout is taken from options in seconds; with a value of 30 the timer is scheduled
        // for 30 seconds from entering this state.
        Imp.this.fixExpirationTimer.schedule(
            Imp.this.fixOptions.getExpirationTimeoutSeconds(),
            TimeUnit.SECONDS);

      }

      @Override
      public void execute() {
        // Checks run in priority order: an attached connection wins over a pending halt, and both
        // win over expiry, so a connection arriving as the timer lapses is still used.
        if(Imp.this.extConnection != null) {
          Imp.this.isTrs.append(
              getClass(),
              "execute",
              "Connection established.");

          Imp.this.fixStateMachine.assignState(new ActiveState(Imp.this.extConnection));
        } else if (Imp.this.extHalt) {
          Imp.this.isTrs.append(
              getClass(),
              "execute",
              "Waiting for connection aborted.");

          Imp.this.fixStateMachine.assignState(new EndState());
        } else if (!Imp.this.fixExpirationTimer.isScheduled()) {
          Imp.this.isTrs.setNotable();
          Imp.this.isTrs.append(
              getClass(),
              "execute",
              "Waiting for connection expired.");

          // Set before moving to ErrorState so isExpirationError is already true when the error
          // signal is asserted.
          Imp.this.extExpirationError = true;

          Imp.this.fixStateMachine.assignState(new ErrorState());
        }
      }

      @Override
      public void leave() {
        // Unscheduled on every exit so the timer cannot lapse after a connection or halt has been
        // handled.
        Imp.this.fixExpirationTimer.unschedule();
      }
    }



    private class ActiveState
    extends StateMachine.State {
      /**
       * Kept apart from extConnection so leave can still unregister after EndState clears that
       * field.
       */
      private final FileUploadConnection connection;

      public ActiveState(final FileUploadConnection connection) {
        PbArguments.checkNotNull(connection, "connection");

        this.connection = connection;
      }

      @Override
      public void enter() {
        // The four status notifications are forwarded straight into the Imp's own signals and
        // alert, so callers registered on the wrapper are notified by the connection directly.
        this.connection.addFileNameReadySignalable(Imp.this.extFileNameReadySignal.asSignalable());
        this.connection.addTotalBytesAvailableSignalable(Imp.this.extTotalBytesAvailableSignal.asSignalable());
        this.connection.addReceiveReadyAlertable(Imp.this.extReceiveReadyAlert.asAlertable());
        this.connection.addReceiveFinishedSignalable(Imp.this.extReceiveFinishedSignal.asSignalable());
        // Connection errors go to the task instead of a forwarded signal, so execute can decide
        // between error and end.
        this.connection.addErrorSignalable(Imp.this.isTask.asSignalable());
      }

      @Override
      public void execute() {
        // Halt is checked first, so a halted connection that also errored ends without asserting
        // the error signal.
        if (Imp.this.extHalt) {
          Imp.this.fixStateMachine.assignState(new EndState());
        } else if (this.connection.isError()) {
          Imp.this.isTrs.setNotable();
          Imp.this.isTrs.append(
              getClass(),
              "execute",
              "Unexpected connection error.");

          Imp.this.fixStateMachine.assignState(new ErrorState());
        }
      }

      @Override
      public void leave() {
        // Unregisters in the reverse order of enter, removing exactly the five registrations enter
        // made.
        this.connection.removeErrorSignalable(Imp.this.isTask.asSignalable());
        this.connection.removeReceiveFinishedSignalable(Imp.this.extReceiveFinishedSignal.asSignalable());
        this.connection.removeReceiveReadyAlertable(Imp.this.extReceiveReadyAlert.asAlertable());
        this.connection.removeTotalBytesAvailableSignalable(Imp.this.extTotalBytesAvailableSignal.asSignalable());
        this.connection.removeFileNameReadySignalable(Imp.this.extFileNameReadySignal.asSignalable());
      }
    }



    private class ErrorState
    extends StateMachine.State {
      @Override
      public void execute() {
        // The error signal is asserted before ending, so error observers fire before end
        // observers.
        Imp.this.extErrorSignal.setAsserted();
        Imp.this.fixStateMachine.assignState(new EndState());
      }
    }



    private class EndState
    extends StateMachine.State {
      @Override
      public void execute() {
        // Nullable cleanup because a halt or expiry can reach this state before any connection was
        // transferred. The field is cleared, so the accessors no longer reach the released connection.
        Imp.this.extConnection = References.unsetNullable(Imp.this.extConnection);

        // Asserted only after the connection is released, so observers of end see no connection.
        Imp.this.extEndSignal.setAsserted();

        Imp.this.isTrs.append(
            getClass(),
            "execute",
            "Task halt.");

        // Stops the task so no further proceed runs after the terminal state.
        Imp.this.isTask.halt();
      }
    }



  }

  /**
   * Set once in the constructor and never replaced; cleaned up in onRelease.
   */
  private final Imp imp;

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(
          AnynodefeModule.INSTANCE,
          IdBasedFileUploadConnection.class);
}
