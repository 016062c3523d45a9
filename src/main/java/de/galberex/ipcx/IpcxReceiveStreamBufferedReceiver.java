/*
 * Collects everything a receive stream delivers into one buffer and publishes it as a PbExpected
 * when the stream ends or the run fails. The public class locks isMonitor, checks that it is not
 * released and forwards to Imp, which holds the stream reference and all state. startImpl
 * registers the task on the stream's error and end signals and schedules it. Each runImpl pass
 * drains bytes, registers for readiness again, and then either returns to wait or records the
 * result, asserts the end signal and halts. getResult is valid only once isEnd is true.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Receives all data of an IPCX receive stream into a buffer of limited size.
 *
 */
public final class IpcxReceiveStreamBufferedReceiver
    extends AsyncHaltTaskTemplate
{
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
                                 IpcxReceiveStreamBufferedReceiver.class);

  public static IpcxReceiveStreamBufferedReceiver
      newInstance(final IpcxReceiveStream receiveStream,
                  final PbIntUnsigned maxBufferSize,
                  final TraceAnchorFactory anchorFactory)
  {
    // The finally releases this method's reference to the new Imp, both when the wrapper is
    // returned and when its construction throws.
    final Imp imp = new Imp(receiveStream, maxBufferSize, anchorFactory);
    try {
      return new IpcxReceiveStreamBufferedReceiver(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  /**
   * Throws IllegalStateException until the end state has been entered.
   */
  public PbExpected<PbBuffer> getResult()
  {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getResult();
    }
  }

  public boolean isEnd()
  {
    synchronized (isMonitor) {
      checkReleased();
      return imp().isEnd();
    }
  }

  public void addEndSignalable(final Signalable signalable)
  {
    synchronized (isMonitor) {
      checkReleased();
      imp().addEndSignalable(signalable);
    }
  }

  public void removeEndSignalable(final Signalable signalable)
  {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeEndSignalable(signalable);
    }
  }

  /**
   * The cast holds because the only constructor takes an Imp.
   */
  private Imp imp()
  {
    return (Imp)imp;
  }

  private IpcxReceiveStreamBufferedReceiver(final Imp imp)
  {
    super(SORT, imp);
  }

  /**
   * The implementation of the {@link IpcxReceiveStreamBufferedReceiver}.
   *
   */
  private final static class Imp
      extends AsyncHaltTaskTemplate.Imp
  {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Imp.class);

    /**
     * Retained in the constructor and released in onReleaseImpl.
     */
    private final IpcxReceiveStream fixReceiveStream;
    private final PbIntUnsigned fixMaxBufferSize;

    private final PbBuffer.Builder intBuffer = PbBuffer.Builder.newInstance();

    /**
     * Stays null until runImpl records a success or a failure.
     */
    private PbExpected<PbBuffer> extResult;
    private final Signal extEndSignal = Signal.newInstance();

    private Imp(final IpcxReceiveStream receiveStream,
                final PbIntUnsigned maxBufferSize,
                final TraceAnchorFactory anchorFactory)
    {
      super(SORT, IpcxReceiveStreamBufferedReceiver.class, anchorFactory);
      PbArguments.checkNotNull(receiveStream, "receiveStream");
      PbArguments.checkNotNull(maxBufferSize, "maxBufferSize");

      this.fixReceiveStream = References.retain(receiveStream);
      // Links the stream's tracing to this task's trace as its parent.
      fixReceiveStream.completeAnchor(isTrs.parentAnchorFactory());

      this.fixMaxBufferSize = maxBufferSize;
    }

    public PbExpected<PbBuffer> getResult()
    {
      synchronized (isMonitor) {
        checkReleased();
        if (extResult == null) {
          throw new IllegalStateException(
              "The end state has not yet been entered.");
        }
        return extResult;
      }
    }

    public boolean isEnd()
    {
      synchronized (isMonitor) {
        checkReleased();
        return extEndSignal.isAsserted();
      }
    }

    public void addEndSignalable(final Signalable signalable)
    {
      synchronized (isMonitor) {
        checkReleased();
        extEndSignal.addSignalable(signalable);
      }
    }

    public void removeEndSignalable(final Signalable signalable)
    {
      synchronized (isMonitor) {
        checkReleased();
        extEndSignal.removeSignalable(signalable);
      }
    }

    @Override
    protected void startImpl()
    {
      // The required signals of the receiver are added here; the execution of the job is
      // then started.

      fixReceiveStream.addErrorSignalable(isTask.asSignalable());
      fixReceiveStream.addEndSignalable(isTask.asSignalable());

      isTask.schedule();
    }

    @Override
    protected void onReleaseImpl()
    {
      // The signalables added in startImpl are removed and the receive stream is
      // released.

      fixReceiveStream.removeErrorSignalable(isTask.asSignalable());
      fixReceiveStream.removeEndSignalable(isTask.asSignalable());

      References.cleanup(fixReceiveStream);
    }

    @Override
    protected void runImpl()
    {
      final String trsMethod = "runImpl";
      try {
        // The error is checked first, so bytes from a failed stream are never appended.
        final PbOptional<PbException> error = fixReceiveStream.getError();
        if (error.isPresent()) {
          throw PbException
                    .newInstance("Error inside the receive stream.", error.get());
        }

        final PbBuffer receiveBuffer = fixReceiveStream.receive();
        if (!receiveBuffer.isEmpty()) {
          intBuffer.append(receiveBuffer);
          isTrs.setProperty("received", intBuffer.size());
        }

        // Registered on every pass, before the end check, so that data arriving after this pass
        // wakes the task again.
        fixReceiveStream.addReceiveReadyAlertable(isTask.asAlertable());

        // The limit is checked after appending. With a maximum of 1000 and 900 bytes buffered, a
        // further 200 bytes gives 1100 and fails, while exactly 1000 is accepted.
        if (intBuffer.size() > fixMaxBufferSize.intValue()) {
          throw IpcxBadRequestException
                    .newInstanceFmt("Maximum buffer size exceeded. Maximum buffer size: %d, Current buffer size: %d",
                                    fixMaxBufferSize.intValue(),
                                    intBuffer.size());
        }

        // If the stream has not ended, the pass returns and waits for the next wakeup, unless a
        // halt was requested, in which case the run ends with PbHaltException.
        if (!fixReceiveStream.isEnd()) {
          if (extHalt) {
            throw PbHaltException.newInstance();
          }
          return;
        }

        isTrs.appendFmt(Imp.class,
                        trsMethod,
                        "Receiving and buffering of binary data finished. Total buffer size: %d",
                        intBuffer.size());

        extResult = PbExpected.of(intBuffer.build());
      } catch (final PbException e) {
        final String message = "Receiving and buffering of binary data failed.";

        isTrs.appendExceptionNotable(Imp.class, trsMethod, message, e);

        // The recorded failure carries only the message, and the caught exception goes to the
        // trace alone.
        extResult = PbExpected.<PbBuffer>ofException(PbException.newInstance(
            message));
      }

      // The result is set before the signal is asserted, so a signalable that sees the end can
      // call getResult without an IllegalStateException.
      extEndSignal.setAsserted();
      haltTask();
    }
  }
}
